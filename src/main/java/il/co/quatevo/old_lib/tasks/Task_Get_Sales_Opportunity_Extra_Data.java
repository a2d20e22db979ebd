/*
 * Posts only the stored API token as JSON to the OpportunityExtraData endpoint on a background
 * thread and returns the response text, or "Fail", to the calling activity through
 * Post_Run_Callback. The constructor casts the activity to that interface, configures a horizontal
 * ProgressDialog and reads the server base URL and token from the "Parameters" shared preferences.
 */
package il.co.quatevo.old_lib.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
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

public class Task_Get_Sales_Opportunity_Extra_Data extends AsyncTask<String, Integer, String> {

    /**
     * Maximum configured on the dialog's bar; doInBackground publishes 1, then 2 per line, then
     * this value.
     */
    private final int maxProgress = 5;
    private Activity activity;
    private Post_Run_Callback callback;
    private String SERVER_URL;
    private String TOKEN;
    private ProgressDialog mDialog;

    public interface Post_Run_Callback {
        void on_Get_Sales_Opportunity_Extra_Data_Finished(String result);
    }

    public Task_Get_Sales_Opportunity_Extra_Data(Activity activity) {
        this.activity = activity;
        // Throws ClassCastException at construction if the activity does not implement
        // Post_Run_Callback.
        callback = (Post_Run_Callback) activity;

        mDialog = new ProgressDialog(this.activity);
        mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDialog.setCancelable(true);
        mDialog.setMessage("Loading...");
        mDialog.setProgress(0);
        mDialog.setMax(maxProgress);

        SharedPreferences preferences = this.activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        // Without saved values these fall back to Const_Lib.SERVER_DEMO_URL and a fixed default
        // token.
        SERVER_URL = preferences.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
        TOKEN = preferences.getString("TOKEN_API", "easySale");
    }

    @Override
    protected String doInBackground(String... strings) {
        HttpsURLConnection connection = null;
        try {
            // Returns "Fail" before any network work whenever Const_Lib.prepareSecurityCertificate
            // reports false.
            if (!Const_Lib.prepareSecurityCertificate(activity))
                return "Fail";

            publishProgress(1);

            // No separator is added before the endpoint name, so the address depends on how the
            // stored base URL ends.
            URL url = new URL(SERVER_URL + "OpportunityExtraData");

            connection = (HttpsURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            connection.setConnectTimeout(240000);
            connection.setReadTimeout(240000);

            JSONObject jsonObject = new JSONObject();
            try {
                // The token is the whole request body; execute arguments are not read.
                jsonObject.put("Token", TOKEN);
            } catch (JSONException e) {
                return "Fail";
            }

            OutputStream os = connection.getOutputStream();
            os.write(jsonObject.toString().getBytes());
            os.flush();

            // Any status other than 200 yields "Fail" without reading the body; finally still
            // disconnects.
            if (connection.getResponseCode()!=HttpsURLConnection.HTTP_OK)
                return "Fail";

            BufferedReader br = new BufferedReader(new InputStreamReader((connection.getInputStream())));
            StringBuilder sb = new StringBuilder();
            String line;
            // Lines are joined without their line breaks, which keeps a JSON body intact.
            while ((line = br.readLine()) != null) {
                publishProgress(2);
                sb.append(line);
            }
            publishProgress(maxProgress);

            connection.disconnect();

            publishProgress(maxProgress);

            return sb.toString();

        } catch (IOException e) {
            // Timeouts after 240000 ms and stream failures both become "Fail", the same value as a
            // non-200 status.
            return "Fail";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // Hands the activity either the body text or "Fail"; parsing is left to the callback.
        callback.on_Get_Sales_Opportunity_Extra_Data_Finished(result);
    }

}
