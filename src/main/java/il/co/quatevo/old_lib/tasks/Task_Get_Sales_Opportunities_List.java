/*
 * Requests the sales opportunity list by posting a JSON filter to the OpportunityList endpoint on
 * a background thread, then returns the response text, or "Fail", to the activity through
 * Post_Run_Callback. The constructor stores the filter values, configures a horizontal
 * ProgressDialog and reads the server base URL and token from the "Parameters" shared preferences.
 * doInBackground builds the request body from those stored values plus an optional salesperson
 * code passed to execute.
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

public class Task_Get_Sales_Opportunities_List extends AsyncTask<String, Integer, String> {

    private final int maxProgress = 5;
    private Activity activity;
    private Post_Run_Callback callback;
    private String SERVER_URL;
    private String TOKEN;

    private ProgressDialog mDialog;

    /**
     * Filter values copied verbatim into the request body; from_date is optional and only sent
     * when non-null.
     */
    private int step_last;
    private String from_date;
    private int territory_id;
    private boolean is_show_closed_opportunities;

    public interface Post_Run_Callback {
        void on_Get_Sales_Opportunities_List_Finished(String result);
    }

    public Task_Get_Sales_Opportunities_List(Activity activity, String from_date, int territory_id,
                                             boolean is_show_closed_opportunities,
                                             int step_last) {

        this.activity = activity;
        // Throws ClassCastException at construction if the activity does not implement
        // Post_Run_Callback.
        callback = (Post_Run_Callback) activity;

        this.from_date = from_date;
        this.territory_id = territory_id;
        this.is_show_closed_opportunities = is_show_closed_opportunities;
        this.step_last = step_last;

        mDialog = new ProgressDialog(this.activity);
        mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDialog.setCancelable(true);
        mDialog.setMessage("Loading...");
        mDialog.setProgress(0);
        mDialog.setMax(maxProgress);

        SharedPreferences preferences = this.activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SERVER_URL = preferences.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
        TOKEN = preferences.getString("TOKEN_API", "easySale");
    }

    @Override
    protected String doInBackground(String... strings) {
        HttpsURLConnection connection = null;
        try {
            if (!Const_Lib.prepareSecurityCertificate(activity))
                return "Fail";

            publishProgress(1);

            // No separator is added before the endpoint name, so the final address depends on how
            // the stored base URL ends.
            URL url = new URL(SERVER_URL + "OpportunityList");

            connection = (HttpsURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            connection.setConnectTimeout(240000);
            connection.setReadTimeout(240000);

            // Worked example: with one execute argument, from_date null, territory 3, closed
            // opportunities requested and step_last 0, the body holds Token, Territory 3, Status
            // "C" and StepLast 0, with no SlpCode or Sync_From_Date.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("Token", TOKEN);
                // SlpCode is sent only when at least two execute arguments are given; strings[0]
                // is never read.
                if (strings.length > 1)
                    jsonObject.put("SlpCode", strings[1]);

                // When from_date is null the key is left out entirely rather than sent as null.
                if (from_date != null)
                    jsonObject.put("Sync_From_Date", from_date);

                // Territory and StepLast are always sent, with whatever ints the caller passed.
                jsonObject.put("Territory", territory_id);

                // Status is added as "C" only when closed opportunities are requested; otherwise
                // the key is absent.
                if (is_show_closed_opportunities)
                    jsonObject.put("Status", "C");
                jsonObject.put("StepLast", step_last);

            } catch (JSONException e) {
                return "Fail";
            }

            OutputStream os = connection.getOutputStream();
            os.write(jsonObject.toString().getBytes());
            os.flush();

            // A non-200 status returns "Fail" before the body is read; the finally block still
            // disconnects.
            if (connection.getResponseCode()!=HttpsURLConnection.HTTP_OK)
                return "Fail";

            BufferedReader br = new BufferedReader(new InputStreamReader((connection.getInputStream())));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                // Progress is set to 2 for each line read, then to maxProgress after the last one.
                publishProgress(2);
                sb.append(line);
            }
            publishProgress(maxProgress);

            connection.disconnect();

            publishProgress(maxProgress);

            return sb.toString();

        } catch (IOException e) {
            // Every IOException, including a timeout after 240000 ms, is reported as "Fail".
            return "Fail";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // The callback receives either the concatenated body text or "Fail" and parses nothing
        // here.
        callback.on_Get_Sales_Opportunities_List_Finished(result);
    }

}
