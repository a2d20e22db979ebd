/*
 * Requests the query list from the SapQueryList endpoint while a modal progress dialog is shown,
 * then passes the raw body to a GetQueryList listener. The request body carries the token, device
 * ID, FCM token and location. The dialog opens in onPreExecute and closes in onPostExecute before
 * the result is handled. On "Fail" the user sees an alert and the listener is not called, so
 * callers get no notice of the failure.
 */
package il.co.quatevo.old_lib.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class Task_Get_QueryList extends AsyncTask<String, Integer, String> {
    private Context context;
    private ProgressDialog mProgressDialog;
    private String TOKEN;
    private String SERVER_URL;
    private GetQueryList mListener;
    private SharedPreferences mPermissionsPreferences;
    private SharedPreferences mSettingsPreferences;

    public Task_Get_QueryList(Context pContext, GetQueryList pListener) {
        context = pContext;
        mListener = pListener;

        // The URL and token are fixed when the task is built.
        SERVER_URL = AppUtils.getServerURL(context);
        TOKEN = AppUtils.getToken(context);
        mPermissionsPreferences = context.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);
        mSettingsPreferences = context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
    }

    @Override
    protected void onPreExecute() {
        // The context must be able to host a dialog, such as an Activity, because the dialog is
        // created and shown here on the UI thread.
        mProgressDialog = new ProgressDialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
        mProgressDialog.setMessage(context.getString(R.string.global_dialog_please_wait));
        mProgressDialog.show();
    }

    @Override
    protected String doInBackground(String... strings) {
        URL obj = null;
        HttpsURLConnection con = null;
        BufferedReader in;
        StringBuilder response;
        try {
            // If certificate preparation fails, the dialog still closes and the alert appears, as
            // with any other failure.
            if (!Const_Lib.prepareSecurityCertificate(context)) {
                return "Fail";
            }

            obj = new URL(SERVER_URL + "SapQueryList");
            con = (HttpsURLConnection) obj.openConnection();
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("Accept", "application/json");

            // Four-minute connect and read timeouts, in milliseconds.
            con.setConnectTimeout(240000);
            con.setReadTimeout(240000);

            JSONObject mJsonObject = new JSONObject();
            try {
                mJsonObject.put("Token", TOKEN);
                //put Device ID
                mJsonObject.put("DeviceId", AppUtils.getDeviceID(context));
                //put FCM Token
                mJsonObject.put("FCM_Token", AppUtils.getFCMToken(context));
                //put location parameter
                mJsonObject.put("Location", AppUtils.getLocation(context));
            } catch (JSONException ignored) {
                return "Fail";
            }

            OutputStream os = con.getOutputStream();
            os.write(mJsonObject.toString().getBytes());
            os.flush();

            int responseCode = con.getResponseCode();
            // Only status 200 is accepted; anything else leads to the failure alert.
            if (responseCode != HttpsURLConnection.HTTP_OK) {
                return "Fail";
            }

            in = new BufferedReader(new InputStreamReader(con.getInputStream()));
            String inputLine;
            response = new StringBuilder();
            // Lines are joined without separators.
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            con.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
            // Setting response to null maps I/O errors to "Fail" below.
            response = null;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        if (response == null)
            return "Fail";
        else
            return response.toString();

    }

    @Override
    protected void onPostExecute(String s) {
        // Closed on both outcomes, before either the alert or the listener runs.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (s == null || s.equals("Fail")) {
            // Shows a fixed Hebrew message with an OK button that only closes the alert; the
            // listener is not told about the failure.
            new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                    .setMessage("לצפייה בשאילתות סאפ, יש להגדיר את מנגנון השאילתות ב-AddOn")
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } else {
            if (mListener != null) {
                // Called only with a successful body, never with "Fail".
                mListener.onGetQueryList(s);
            }
        }
    }

    public interface GetQueryList {
        /**
         * result is the raw, unparsed response text.
         */
        void onGetQueryList(String result);
    }
}
