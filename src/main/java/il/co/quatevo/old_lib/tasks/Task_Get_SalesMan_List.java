/*
 * Fetches the salesman list by posting the stored token as JSON to the SalesManList endpoint on a
 * background thread, then passes the response text, or "Fail", to a Post_Run_Callback. Three
 * constructors decide who receives the result: the activity itself, an AlertDialog or a
 * DialogFragment, each cast to the callback interface. Only the first constructor supplies a
 * ProgressBar and a TextView; with the other two pBar stays null and onProgressUpdate draws
 * nothing. Every constructor reads the server base URL and token from the "Parameters" shared
 * preferences.
 */
package il.co.quatevo.old_lib.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.TextView;

import il.co.quatevo.old_lib.db.Const_Lib;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class Task_Get_SalesMan_List extends AsyncTask<String, Integer, String> {

    /**
     * Maximum of the progress bar and the denominator of the percentage shown in the label.
     */
    private final int maxProgress = 5;
    private Activity activity;
    private Post_Run_Callback callback;
    private ProgressBar pBar;
    private TextView percent;
    private String SERVER_URL;
    private String TOKEN;

    public interface Post_Run_Callback {
        void on_Get_SalesMan_List_Finished(String result);
    }

    /**
     * Used when the activity both shows progress and receives the result; the activity must
     * implement Post_Run_Callback.
     */
    public Task_Get_SalesMan_List(Activity activity, ProgressBar pBar, TextView percent) {
        this.activity = activity;
        callback = (Post_Run_Callback) activity;

        this.percent = percent;

        this.pBar = pBar;
        // The maximum is set at once so later published values map onto 0..maxProgress; pBar must
        // not be null here, and percent must be non-null whenever pBar is, because
        // onProgressUpdate writes to both.
        pBar.setMax(maxProgress);

        SharedPreferences preferences = this.activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SERVER_URL = preferences.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
        TOKEN = preferences.getString("TOKEN_API", "easySale");
    }

    public Task_Get_SalesMan_List(Activity activity, AlertDialog alertDialog) {
        this.activity = activity;
        // Here the dialog, not the activity, must implement Post_Run_Callback; the activity is
        // still kept for the preferences and the certificate check.
        callback = (Post_Run_Callback) alertDialog;

        SharedPreferences preferences = activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SERVER_URL = preferences.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
        TOKEN = preferences.getString("TOKEN_API", "easySale");
    }

    public Task_Get_SalesMan_List(Activity activity, DialogFragment dialog) {
        this.activity = activity;
        // Same as the AlertDialog variant: the DialogFragment receives the result and no progress
        // widgets are attached.
        callback = (Post_Run_Callback) dialog;

        SharedPreferences preferences = activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SERVER_URL = preferences.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
        TOKEN = preferences.getString("TOKEN_API", "easySale");
    }

    @Override
    protected void onProgressUpdate(Integer... values) {

        // pBar is null for both dialog constructors, which skips the bar and the label alike.
        if (pBar != null) {
            pBar.setProgress(values[0]);

            // Worked example: a published value of 2 gives x = 2 / 5 = 0.4 and p = 40, so the
            // label shows 2 of 5 and 40%; the int cast truncates rather than rounds.
            double x = Double.valueOf(values[0]) / (double) maxProgress;
            int p = (int) (x * 100);
            // The fixed label text has the current value, maxProgress and p spliced into it.
            percent.setText("מוריד בלוק " + values[0] + " מיתוך " + maxProgress + "               %" + p + " ");
        }
    }

    @Override
    protected String doInBackground(String... strings) {
        HttpsURLConnection connection = null;
        try {
            if (!Const_Lib.prepareSecurityCertificate(activity))
                return "Fail";

            publishProgress(1);

            URL url = new URL(SERVER_URL + "/SalesManList");

            connection = (HttpsURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            connection.setConnectTimeout(240000);
            connection.setReadTimeout(240000);

            JSONObject jsonObject = new JSONObject();
            try {
                // Only the token is sent; this task reads none of the execute arguments.
                jsonObject.put("Token", TOKEN);
            } catch (JSONException e) {
                return "Fail";
            }

            OutputStream os = connection.getOutputStream();
            os.write(jsonObject.toString().getBytes());
            os.flush();

            // No status check precedes this read; for an error status getInputStream throws
            // IOException, which the catch below turns into "Fail".
            BufferedReader br = new BufferedReader(new InputStreamReader((connection.getInputStream())));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
                // Every line read sets progress to 2, so a multi-line body keeps the bar at 2
                // until reading ends.
                publishProgress(2);
            }
            // Reaching maxProgress fills the bar and shows 100% once the body is read.
            publishProgress(maxProgress);

            connection.disconnect();

            publishProgress(maxProgress);

            return sb.toString();

        } catch (IOException e) {
            // Timeouts, HTTP error statuses and stream failures all end here as the same "Fail"
            // string.
            return "Fail";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {

        // The result goes to whichever receiver the constructor chose; this task has no dialog of
        // its own to dismiss.
        callback.on_Get_SalesMan_List_Finished(result);
    }

}
