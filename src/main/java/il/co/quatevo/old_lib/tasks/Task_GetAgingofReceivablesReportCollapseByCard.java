/*
 * Posts a card code and a month count to the server's AgingofReceivablesReportCollapseByCard
 * endpoint over HTTPS and hands the raw reply text to a listener supplied by the caller. The
 * constructor reads the server base URL and API token from the "Parameters" shared preferences,
 * falling back to Const_Lib.SERVER_DEMO_URL and a fixed token when they are unset. onPreExecute
 * shows a progress dialog on the UI thread and doInBackground makes the request off it.
 * onPostExecute then dismisses the dialog and passes on either the response body or the literal
 * "Fail".
 */
package il.co.quatevo.old_lib.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class Task_GetAgingofReceivablesReportCollapseByCard extends AsyncTask<String, Integer, String> {

    private Activity mActivity;
    private ProgressDialog mProgressDialog;
    private Post_Run_Callback listener;

    private String SERVER_URL, TOKEN;

    public Task_GetAgingofReceivablesReportCollapseByCard(Activity myActivity, Post_Run_Callback myListener) {
        this.mActivity = myActivity;
        this.listener = myListener;
        SharedPreferences preferences = mActivity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SERVER_URL = preferences.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
        TOKEN = preferences.getString("TOKEN_API", "easySale");
    }

    @Override
    protected void onPreExecute() {
        mProgressDialog = new ProgressDialog(mActivity,
                android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
        mProgressDialog.setMessage(mActivity.getString(R.string.global_dialog_please_wait));
        // Back dismisses only the dialog; the background request keeps running and the listener is
        // still called when it ends.
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
    }

    @Override
    protected String doInBackground(String... params) {
        HttpsURLConnection connection = null;
        try {
            // Prepare The SSL certificate for use
            if (!Const_Lib.prepareSecurityCertificate(mActivity)) {
                // Every failure path returns the literal string "Fail" instead of throwing, so
                // listeners must test for it before parsing the reply as JSON.
                return "Fail";
            }
            URL url = new URL(SERVER_URL + "/AgingofReceivablesReportCollapseByCard");
            connection = (HttpsURLConnection) url.openConnection();

            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            // Both timeouts are 240000 ms, four minutes each, so a stalled server can keep the
            // dialog up for several minutes.
            connection.setConnectTimeout(240000);
            connection.setReadTimeout(240000);

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("Token", TOKEN);
                jsonObject.put("DeviceId", AppUtils.getDeviceID(mActivity));
                jsonObject.put("FCM_Token", AppUtils.getFCMToken(mActivity));
                jsonObject.put("Location", AppUtils.getLocation(mActivity));
                // Callers pass the card code in params[0] and the month count in params[1] as a
                // decimal string; for example, "6" is sent as the JSON number 6.
                jsonObject.put("CardCode", params[0]);
                jsonObject.put("NumOfMonth", Integer.parseInt(params[1]));
            } catch (JSONException e) {
                return "Fail";
            }

            OutputStream os = connection.getOutputStream();
            // getBytes() uses the default charset, which is UTF-8 on Android, matching the JSON
            // content type.
            os.write(jsonObject.toString().getBytes());
            os.flush();

            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Fail";
            }

            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String input;
            StringBuilder output = new StringBuilder();
            // readLine drops line breaks, so a multi-line reply is joined into one string; JSON
            // parsing is unaffected.
            while ((input = reader.readLine()) != null) {
                output.append(input);
            }
            connection.disconnect();
            return output.toString();
        } catch (IOException e) {
            return "Fail";
        } finally {
            // Runs on every exit once the connection has been opened, including the early "Fail"
            // returns.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String s) {
        // The null and isShowing checks cover a dialog the user has already dismissed with Back.
        if (mProgressDialog != null && mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
        }
        // The listener may be null, in which case the result is simply dropped.
        if (listener != null) {
            listener.onGetResults(s);
        }
    }

    /**
     * Receives, on the UI thread, either the joined reply body or "Fail".
     */
    public interface Post_Run_Callback{
        void onGetResults(String jSonReplay);
    }
}
