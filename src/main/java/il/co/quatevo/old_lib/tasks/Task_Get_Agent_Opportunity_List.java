/*
 * Requests an opportunity list, filtered by sales agent and status, from the server's
 * OpportunityList endpoint and delivers the raw reply to the launching activity. The constructor
 * takes the server URL and token from the "Parameters" shared preferences, with fallbacks.
 * doInBackground sends them with the filter values as a JSON POST over HTTPS. onPostExecute casts
 * the activity to Callback and hands over the body, or the literal "Fail" that every error path
 * returns.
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
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class Task_Get_Agent_Opportunity_List extends AsyncTask<String, Integer, String> {

    private Activity mActivity;
    private String SERVER_URL, TOKEN;

    public Task_Get_Agent_Opportunity_List(Activity activity){
        this.mActivity = activity;
        SharedPreferences preferences = mActivity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SERVER_URL = preferences.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
        TOKEN = preferences.getString("TOKEN_API", "easySale");
    }

    @Override
    protected String doInBackground(String... params) {
        // connection stays null until the URL is opened, so the finally block only disconnects a
        // connection that exists.
        HttpsURLConnection connection = null;
        try {

            //Prepare The SSL certificate for use
            if (!Const_Lib.prepareSecurityCertificate(mActivity)) {
                return "Fail";
            }
            URL url = new URL(SERVER_URL + "OpportunityList");

            // Connecting to the server
            connection = (HttpsURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            connection.setConnectTimeout(240000);
            connection.setReadTimeout(240000);

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("Token", TOKEN);
                // The filter values are read from params[1] and params[2], so execute needs at
                // least three arguments; params[0] is not read here.
                jsonObject.put("SlpCode", params[1]);
                jsonObject.put("Status", params[2]);
            } catch (JSONException e) {
                // A JSON error yields "Fail" before anything is written to the server.
                return "Fail";
            }

            OutputStream os = connection.getOutputStream();
            os.write(jsonObject.toString().getBytes());
            os.flush();

            // Any status other than 200 returns "Fail" without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Fail";
            }

            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String input;
            StringBuilder output = new StringBuilder();
            while ((input = reader.readLine()) != null) {
                output.append(input);
            }

            // The finally block disconnects again on this path as well as on every early return.
            connection.disconnect();

            return output.toString();

        } catch (IOException e) {
            return "Fail";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The activity is cast only when the task finishes, so an activity that does not implement
     * Callback fails here, after the request has already run.
     */
    @Override
    protected void onPostExecute(String jsonReply) {
        ((Callback)mActivity).on_Get_Agent_Opportunity_List_Finished(jsonReply);
    }

    /**
     * Implemented by the activity passed to the constructor; receives the reply body or "Fail" on
     * the UI thread.
     */
    public interface Callback{
        void on_Get_Agent_Opportunity_List_Finished(String jsonReply);
    }
}
