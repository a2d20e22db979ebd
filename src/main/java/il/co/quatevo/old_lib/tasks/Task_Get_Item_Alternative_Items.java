/*
 * Looks up alternative items for one item code through the server's ItemAlternative endpoint. It
 * returns the response text to the activity together with the code that was requested. That code
 * is stored in a field during doInBackground and read in onPostExecute, so the callback can match
 * the results to the queried item. The server address and token come from the "Parameters"
 * preferences, and failures are logged under TAG and reported as "Fail".
 */
package il.co.quatevo.old_lib.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import il.co.quatevo.old_lib.db.Const_Lib;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class Task_Get_Item_Alternative_Items extends AsyncTask< String, Integer, String> {
    /**
     * This prefix is used for every Log.d call in this task.
     */
    private  final static String TAG = "ItemAlternative: ";

    private Activity activity;
    private Post_Run_Callback callback;

    private String SERVER_URL;
    private String TOKEN;

    /**
     * This stays null if doInBackground returns before assigning it, for example when certificate
     * preparation fails. In that case the callback receives a null code.
     */
    private String originalItemCode;




    public Task_Get_Item_Alternative_Items(Activity activity) {
        this.activity=activity;
        // The activity must implement Post_Run_Callback, or this cast throws ClassCastException.
        callback= (Post_Run_Callback) activity;


        // Get the preference/parameters file
        SharedPreferences pref_parameters = this.activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);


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
            if (!Const_Lib.prepareSecurityCertificate(activity)) return "Fail";

            // params[1] holds the item code, and params[0] is not read.
            originalItemCode = params[1];



             // The endpoint name is appended with no slash, so the ending of the stored base URL
             // decides the separator.
             String ITEM_ALTERNATIVE_URL = SERVER_URL  + "ItemAlternative";


             URL url = new URL(ITEM_ALTERNATIVE_URL);



            conection = (HttpsURLConnection) url.openConnection();
            conection.setDoOutput(true);
            conection.setRequestMethod("POST");
            conection.setRequestProperty("Content-Type", "application/json");
            conection.setRequestProperty("Accept", "application/json");
            // Both timeouts are 480000 ms, eight minutes each.
            conection.setConnectTimeout(480000);
            conection.setReadTimeout(480000);

            // Create JSON object
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("Token", TOKEN);
                jsonObject.put("ItemCode", params[1]); // the item number / barcode


            } catch (JSONException e) {

                return "Fail";
            }

            // Send RestfulPost
            OutputStream os = conection.getOutputStream();
            os.write(jsonObject.toString().getBytes());
            os.flush();

            if (conection.getResponseCode() == HttpURLConnection.HTTP_OK) { // 200
                // we got the results
                BufferedReader in = new BufferedReader(new InputStreamReader(conection.getInputStream()));
                String line;

                // After reading, only the first 50 characters are logged. A shorter body, for
                // example one of 20 characters, is logged whole.
                StringBuilder response = new StringBuilder();
                while ((line = in.readLine()) != null) {
                    // readLine removes line terminators, so the lines are joined with no newlines.
                    response.append(line);
                }
                // Close the connection
                conection.disconnect();

                // log the start of the response
                Log.d(TAG,response.toString().substring(0,Math.min(50, response.length())));
                return response.toString();
            }
            return "Fail";

        } catch (MalformedURLException e) {
            // MalformedURLException is a subclass of IOException, so it must be caught first to
            // get its own log message.
            Log.d(TAG,"Fail: MalformedURLException");
            return "Fail";
        } catch (IOException e) {
            Log.d(TAG,"Fail: IOException");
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
        // The requested code is passed alongside the result, which is either the body or "Fail".
        callback.on_Get_Item_Alternatives_Finished(result,originalItemCode);
    }

    // Declare our interface that will be implemented by any container activity
    public interface Post_Run_Callback {
         void on_Get_Item_Alternatives_Finished(String result, String originalItemCode);
    }

}
