/*
 * Requests a loading-and-distribution list by POSTing a due-date range, a document type and an
 * optional group code as JSON to the configured HTTPS server. The response text, or "Fail", goes
 * to the activity's callback. The constructor reads the server URL and token from the "Parameters"
 * preferences, and the activity must implement Post_Run_Callback. Progress is published in fixed
 * steps: 1 before connecting, 2 for each response line, and maxProgress once reading ends.
 */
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
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class Task_Get_Loading_And_Distribution_List extends AsyncTask<String, Integer, String> {

    private Activity activity;
    private Post_Run_Callback callback;
    private String SERVER_URL;
    private String TOKEN;
    /**
     * Final progress value, published once the whole response has been read.
     */
    private final int maxProgress = 5;
    public interface Post_Run_Callback {
        public void on_Get_Loading_And_Distribution_List_Finished(String result);
    }

    public Task_Get_Loading_And_Distribution_List(Activity activity) {
        this.activity = activity;
        // Throws ClassCastException at construction if the activity does not implement
        // Post_Run_Callback.
        this.callback = (Post_Run_Callback) activity;
        SharedPreferences mParametersPreferences = this.activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SERVER_URL = mParametersPreferences.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
        TOKEN = mParametersPreferences.getString("TOKEN_API","easySale");
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
    }

    @Override
    protected String doInBackground(String... params) {
        OutputStream os = null;
        URL url = null;
        BufferedReader reader = null;
        StringBuilder jsonString;
        HttpsURLConnection connection = null;

        try {
            // Certificate preparation must succeed before any connection opens; otherwise the task
            // ends with "Fail" and no progress is published.
            boolean secCert = Const_Lib.prepareSecurityCertificate(activity);
            if (secCert == false) {
                return "Fail";
            }

            // Update progress indication.
            publishProgress(1);

            // Create URL connection.
            url = new URL(SERVER_URL +"/LoadingAndDistribution");
            connection = (HttpsURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept","application/json");
            connection.setConnectTimeout(240000);//4 min
            connection.setReadTimeout(240000);
            // Set JSON parameters.
            JSONObject jsonBody = new JSONObject();
            try {
                jsonBody.put("Token", TOKEN);
                // params[0] and params[1] bound the due-date range and params[2] is the document
                // type. All four params must be present, since params[3] is read below.
                jsonBody.put("DocDueDate_start",params[0]);
                jsonBody.put("DocDueDate_end",params[1]);
                jsonBody.put("DocType",params[2]);
                // A group code of "0" means no group filter, so GroupCode is left out of the body.
                // For example, "0" sends four keys, while "12" sends five.
                if (!params[3].equals("0")) {
                    jsonBody.put("GroupCode", params[3]);
                }

            } catch (JSONException e) {
                return "Fail";
            }
            // Write parameters to POST request
            os = connection.getOutputStream();
            os.write(jsonBody.toString().getBytes());
            os.flush();

            // Make the connection and fetch the response.
            int status = connection.getResponseCode();
            // Any status other than 200 is reported as "Fail", including other 2xx codes.
            if (status != HttpsURLConnection.HTTP_OK) {
                return "Fail";
            }
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            jsonString = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null){
                // Update progress indication.
                publishProgress(2);
                jsonString.append(line);
            }
            // Update progress indication.
            publishProgress(maxProgress);

            connection.disconnect();

        } catch (IOException e) {
            return "Fail";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        // Reached only after a successful read, so maxProgress is published a second time just
        // before the body is returned.
        publishProgress(maxProgress);
        return (jsonString.toString());
    }

    @Override
    protected void onPostExecute(String result) {
        callback.on_Get_Loading_And_Distribution_List_Finished(result);
    }
}
