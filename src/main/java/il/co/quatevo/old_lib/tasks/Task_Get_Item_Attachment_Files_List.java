package il.co.quatevo.old_lib.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import il.co.quatevo.old_lib.db.Const_Lib;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts an attachment entry to AttachmentsFiles and hands the raw response text, or "Fail", to the
 * activity.
 */
public class Task_Get_Item_Attachment_Files_List extends AsyncTask<String, Integer, String> {
    private  Activity mActivity;
    private Post_Run_Callback callback;
    private  final int maxProgress = 5;

    private String SERVER_URL;
    private String TOKEN;


    public Task_Get_Item_Attachment_Files_List(Activity activity) {
        mActivity = activity;
        // The activity must implement Post_Run_Callback, or this cast throws ClassCastException at
        // construction.
        callback= (Post_Run_Callback) activity;


        // Get the preference/parameters file
        SharedPreferences pref_parameters = mActivity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);


        // try to get SERVER_URL from parameter list
        SERVER_URL=pref_parameters.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);

        // try to get TOKEN from parameter list
        TOKEN=pref_parameters.getString("TOKEN_API","easySale");
    }

    @Override
    protected String doInBackground(String... params) {
        HttpsURLConnection conection = null;
        try {
            // prepare the certificate required by https
            if (!Const_Lib.prepareSecurityCertificate(mActivity)) return "Fail";


            // set progress to step 1
            publishProgress(1);

            URL url = new URL( SERVER_URL + "AttachmentsFiles");
            conection = (HttpsURLConnection) url.openConnection();
            conection.setDoOutput(true);
            conection.setRequestMethod("POST");
            conection.setRequestProperty("Content-Type", "application/json");
            conection.setRequestProperty("Accept", "application/json");
            conection.setConnectTimeout(240000);
            conection.setReadTimeout(240000);

            // Create JSON object
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("Token", TOKEN);
                // params[0] is not read. params[1] is sent as a string, unparsed.
                jsonObject.put("AttachmentEntry", params[1]); // the attachment entry

            } catch (JSONException e) {
                return "Fail";
            }

            // Send RestfulPost
            OutputStream os = conection.getOutputStream();
            os.write(jsonObject.toString().getBytes());
            os.flush();

            // Any status other than 200 yields "Fail".
            if (conection.getResponseCode() == HttpURLConnection.HTTP_OK) { // 200
                BufferedReader in = new BufferedReader(new InputStreamReader(conection.getInputStream()));
                String line;

                StringBuilder response = new StringBuilder();
                while ((line = in.readLine()) != null) {
                    // set progress to step 2 while reading the results
                    publishProgress(2);
                    response.append(line);
                }

                // set progress to step 5 => finished
                publishProgress(5);

                conection.disconnect();
                publishProgress(5);
                return response.toString();
            }
            return "Fail";


        } catch (IOException e) {

            return "Fail";
        } finally {
            if (conection != null) {
                conection.disconnect();
            }
        }
    }


    // This is in the UI thread, so we can mess with the UI
    @Override
    protected void onPostExecute(String result) {
        // This runs on the UI thread with either the response body or "Fail".
        callback.on_Get_Item_Attachment_Files_List_Finished(result);

    }

    // Declare our interface that will be implemented by any container activity
    public interface Post_Run_Callback {
         void on_Get_Item_Attachment_Files_List_Finished(String result);
    }
}
