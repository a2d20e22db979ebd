/*
 * Posts a JSON body with the stored token and a card code to the server's RecieptOpenBalances
 * endpoint on a background thread, then hands the raw response text, or the string "Fail", to the
 * activity that created the task. The constructor casts the activity to Post_Run_Callback and
 * reads the server base URL and token from the "Parameters" shared preferences. onPreExecute shows
 * a horizontal progress dialog, doInBackground feeds progress into it, and onPostExecute delivers
 * the result and then dismisses the dialog.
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

public class Task_Get_Reciept_Open_Balances extends AsyncTask<String, Integer, String> {

    /**
     * Upper bound of the dialog's bar, applied in onPreExecute; doInBackground publishes 1 for
     * each line read and this value once the whole body is in.
     */
    private final int maxProgress = 5;
    private Activity activity;
    private Post_Run_Callback callback;
    private String SERVER_URL;
    private String TOKEN;
    private ProgressDialog mDialog;

    public interface Post_Run_Callback {
        void on_Reciept_Open_Balances_Finished(String result);
    }

    public Task_Get_Reciept_Open_Balances(Activity activity) {
        this.activity = activity;
        // The cast runs at construction, so an activity that does not implement Post_Run_Callback
        // throws ClassCastException before the task is ever executed.
        callback = (Post_Run_Callback) activity;

        mDialog = new ProgressDialog(this.activity);

        SharedPreferences preferences = this.activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        // When no base URL has been saved, Const_Lib.SERVER_DEMO_URL is used; the endpoint path
        // below is appended with its own leading slash.
        SERVER_URL = preferences.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
        TOKEN = preferences.getString("TOKEN_API", "easySale");
    }

    @Override
    protected void onPreExecute() {
        mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDialog.setCancelable(true);
        mDialog.setMessage("Loading...");
        mDialog.setProgress(0);
        mDialog.setMax(maxProgress);
        mDialog.show();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (mDialog != null && activity != null) {
            // publishProgress is always called here with a single value, so only values[0] is
            // read.
            mDialog.setProgress(values[0]);
        }
    }

    @Override
    protected String doInBackground(String... strings) {
        // Declared outside the try so the finally block can disconnect on every exit, including
        // the early "Fail" returns.
        HttpsURLConnection connection = null;
        try {
            // Returns "Fail" before any network work whenever Const_Lib.prepareSecurityCertificate
            // reports false.
            if (!Const_Lib.prepareSecurityCertificate(activity))
                return "Fail";

            publishProgress(1);

            URL url = new URL(SERVER_URL + "/RecieptOpenBalances");

            connection = (HttpsURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            // Connect and read timeouts are 240000 ms each, four minutes, so a stalled server
            // holds the task that long before the timeout's IOException becomes "Fail".
            connection.setConnectTimeout(240000);
            connection.setReadTimeout(240000);

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("Token", TOKEN);
                // The card code comes from the second execute argument and strings[0] is not read,
                // so callers must pass at least two strings or this throws
                // ArrayIndexOutOfBoundsException.
                jsonObject.put("CardCode", strings[1]);
            } catch (JSONException e) {
                return "Fail";
            }

            OutputStream os = connection.getOutputStream();
            os.write(jsonObject.toString().getBytes());
            os.flush();

            // Any status other than 200, even another 2xx code, returns "Fail" without reading the
            // body.
            if (connection.getResponseCode() != HttpsURLConnection.HTTP_OK)
                return "Fail";

            BufferedReader br = new BufferedReader(new InputStreamReader((connection.getInputStream())));
            StringBuilder sb = new StringBuilder();
            String line;
            // Lines are concatenated without their line breaks, which leaves a JSON body intact;
            // each line publishes progress 1.
            while ((line = br.readLine()) != null) {
                sb.append(line);
                publishProgress(1);
            }
            publishProgress(maxProgress);

            connection.disconnect();

            publishProgress(maxProgress * 10);

            return sb.toString();

        } catch (IOException e) {
            // Network, timeout and stream errors all collapse into the same "Fail" string,
            // indistinguishable for the callback from a non-200 response.
            return "Fail";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {

        // The callback runs before the dialog is dismissed and receives either the body text or
        // "Fail".
        callback.on_Reciept_Open_Balances_Finished(result);

        if (mDialog != null && activity != null && mDialog.isShowing())
            mDialog.dismiss();

    }

}
