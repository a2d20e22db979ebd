/*
 * Downloads the UDF1Table list by POSTing only the stored token, and reports download stages on a
 * ProgressBar and a TextView supplied by the caller. The constructor casts the activity to
 * Post_Run_Callback and sets the bar's maximum to 5, so it needs a non-null bar. doInBackground
 * publishes stage values 1, 2 and 5, and onProgressUpdate turns each one into a bar position and a
 * percentage label on the UI thread. The response body, or "Fail", goes to the activity in
 * onPostExecute.
 */
package il.co.quatevo.old_lib.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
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

public class Task_Get_Udf_List extends AsyncTask<String, Integer, String> {

    /**
     * One shared scale, used both as the bar maximum and as the divisor for the percentage.
     */
    private final int maxProgress = 5;
    private Activity activity;
    private Post_Run_Callback callback;
    private ProgressBar pBar;
    private TextView percent;
    private ProgressDialog mDialog;
    private String SERVER_URL;
    private String TOKEN;

    public interface Post_Run_Callback {
        void on_Get_Udf_Finished(String result);
    }

    public Task_Get_Udf_List(Activity activity, ProgressBar pBar, TextView percent) {
        this.activity = activity;
        callback = (Post_Run_Callback)activity;
        this.percent = percent;
        this.pBar=pBar;
        pBar.setMax(maxProgress);
        SharedPreferences preferences = this.activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SERVER_URL = preferences.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
        TOKEN = preferences.getString("TOKEN_API","YOUR_API_TOKEN");
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        pBar.setProgress(values[0]);
        // The Integer is widened to double before dividing, so the result isn't truncated by
        // integer division: stage 1 gives 20, stage 2 gives 2 / 5 * 100 = 40, and stage 5 gives
        // 100.
        int percentVal = (int) ((Double.valueOf(values[0]) / maxProgress) * 100);
        // The label shows the stage number, the maximum and the percentage, for example 2, 5 and
        // 40.
        percent.setText("\u05de\u05d5\u05e8\u05d9\u05d3 \u05d1\u05dc\u05d5\u05e7 " + values[0]+ " \u05de\u05d9\u05ea\u05d5\u05da " + maxProgress + "               %" + percentVal + " ");
    }

    @Override
    protected String doInBackground(String... strings) {
        HttpsURLConnection urlConnection = null;
        try {
            if(!Const_Lib.prepareSecurityCertificate(activity)) return "Fail";
            // Stage 1 is reported only after the certificate step succeeds.
            publishProgress(1);
            // The endpoint name is appended straight to the stored base URL, so any path separator
            // has to come from that value.
            URL url = new URL(SERVER_URL + "UDF1Table");
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setConnectTimeout(4 * 60 * 1000);
            urlConnection.setReadTimeout(4 * 60 * 1000);

            // Build Post Data
            JSONObject jsonBody = new JSONObject();
            try {
                // Common Data
                jsonBody.put("Token",TOKEN);
            } catch (JSONException e) {
                return "Fail";
            }

            // Send Request and get Response
            OutputStream os = urlConnection.getOutputStream();
            os.write(jsonBody.toString().getBytes());
            os.flush();
            if (urlConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    // Each line read reports stage 2 again, so the bar stays at 2 of 5 however
                    // long the body is.
                    publishProgress(2);
                    sb.append(line);
                }
                // Reaching 5 fills the bar before the result is delivered.
                publishProgress(5);
                urlConnection.disconnect();
                publishProgress(5);
                return sb.toString();
            }
            return "Fail";
        } catch (IOException e) {
            return "Fail";
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result){
        callback.on_Get_Udf_Finished(result);
    }
}
