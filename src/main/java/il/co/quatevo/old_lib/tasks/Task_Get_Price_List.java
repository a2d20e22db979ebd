/*
 * Downloads the full price list as one JSON response from the Price_List_Full endpoint and reports
 * progress on a ProgressBar and TextView supplied by the caller. The activity passed in must
 * implement Post_Run_Callback, which receives either the response body or "Fail" on the UI thread.
 * Progress is coarse: it moves in fixed steps out of a maximum of five rather than by bytes read.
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

public class Task_Get_Price_List extends AsyncTask<String, Integer, String> {

    private Activity activity;
    private Post_Run_Callback callback;
    /**
     * Fixed step count that both the progress bar and the percentage are scaled against.
     */
    final private int maxProgress = 5;
    private ProgressBar pBar;
    private TextView percent;
    private ProgressDialog mDialog;
    private boolean showProgressDialog = false;
    private String SERVER_URL;
    private String TOKEN;

    public Task_Get_Price_List(Activity activity, ProgressBar pp_bar, TextView percent_num) {
        this.activity = activity;
        // The cast throws ClassCastException at construction if the activity does not implement
        // Post_Run_Callback.
        callback = ((Post_Run_Callback) activity);
        showProgressDialog = false;
        percent = percent_num;
        pBar = pp_bar;
        // pp_bar must be non-null, because setMax is called on it here without a check.
        pBar.setMax(maxProgress);

        SharedPreferences preferences = this.activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);//get settings
        // Falls back to the demo server URL and a default token when the preferences hold no
        // values.
        SERVER_URL = preferences.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);//get url
        TOKEN = preferences.getString("TOKEN_API", "easySale");
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... strings) {
        HttpsURLConnection con = null;

        BufferedReader in;
        StringBuilder response;
        URL obj;
        try {
            if (!Const_Lib.prepareSecurityCertificate(activity)) {
                return "Fail";
            }
            // Step 1 of 5 is reported once the certificate is ready and before the request is
            // opened.
            publishProgress(1);
            obj = new URL(SERVER_URL + "Price_List_Full");
            con = (HttpsURLConnection) obj.openConnection();
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("Accept", "application/json");

            // 480000 ms gives eight minutes each to connect and to read.
            con.setConnectTimeout(480000);
            con.setReadTimeout(480000);

            JSONObject mJsonObject = new JSONObject();
            try {
                mJsonObject.put("Token", TOKEN);
                // Only the second execute argument is read: when present, it is sent as
                // Sync_From_Date. The first argument is never used.
                if (strings.length > 1) {
                    mJsonObject.put("Sync_From_Date", strings[1]);
                }
            } catch (JSONException ignored) {
                return "Fail";
            }

            OutputStream os = con.getOutputStream();
            os.write(mJsonObject.toString().getBytes());
            os.flush();

            int responseCode = con.getResponseCode();
            if (responseCode != HttpsURLConnection.HTTP_OK) {
                return "Fail";
            }

            in = new BufferedReader(new InputStreamReader(con.getInputStream()));
            String inputLine;
            response = new StringBuilder();
            while ((inputLine = in.readLine()) != null) {
                // Each line read reports step 2, so the bar stays at 2 of 5 for the whole read and
                // jumps to 5 when the stream ends.
                publishProgress(2);
                response.append(inputLine);
            }
            publishProgress(5);
            con.disconnect();
        } catch (IOException e) {
            return "Fail";
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        // Reached only after a successful read, since every failure path returns early; response
        // is therefore always assigned here.
        publishProgress(5);
        return response.toString();
    }

    @Override
    protected void onPostExecute(String integer) {
        if (showProgressDialog) {
            mDialog.dismiss();
        }

        // The callback gets either "Fail" or the unparsed body and must tell the two apart itself.
        callback.on_Get_Price_List_Finished(integer);
    }


    @Override
    protected void onProgressUpdate(Integer... values) {
        if (showProgressDialog) {
            mDialog.show();
            mDialog.setProgress(values[0]);
        } else {
            pBar.setProgress(values[0]);
            // The percentage is step divided by maxProgress, times 100, truncated: step 1 gives
            // 20, step 2 gives 40 and step 5 gives 100.
            int i = (int) ((Double.valueOf(values[0]) / maxProgress) * 100);
            // The label shows the current step, the maximum and the percentage.
            percent.setText("מוריד בלוק " + values[0] + " מיתוך " + maxProgress + "               %" + i + " ");
        }
    }


    public interface Post_Run_Callback {
        public void on_Get_Price_List_Finished(String result);
    }
}
