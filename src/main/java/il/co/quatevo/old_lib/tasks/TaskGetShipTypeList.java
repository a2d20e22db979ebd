/*
 * Fetches the ship type list from the server in the background. The constructor reads the server
 * URL and token, and onPreExecute shows a wait dialog. doInBackground posts a JSON request over
 * HTTPS and returns the raw body or "Fail". onPostExecute closes the dialog, then passes the body
 * to the listener only when its Error.ErrorCode is 0, and shows any other code in an alert.
 */
package il.co.quatevo.old_lib.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskGetShipTypeList extends AsyncTask<String, Integer, String> {
    /**
     * Held weakly so the task does not keep its Context reachable; get() may return null in any
     * later step.
     */
    private WeakReference<Context> mWeakReference;
    private String SERVER_URL, TOKEN;
    private ProgressDialog mProgressDialog;
    private GetShipTypeListListener mListener;

    public TaskGetShipTypeList(Context context, GetShipTypeListListener listener) {
        mWeakReference = new WeakReference<>(context);
        mListener = listener;

        // Read once on the calling thread, so the request uses the URL and token in effect when
        // the task was created.
        SERVER_URL = AppUtils.getServerURL(context);
        TOKEN = AppUtils.getToken(context);
    }

    @Override
    protected void onPreExecute() {
        Context context = mWeakReference.get();
        if (context != null) {
            // Skipped when the Context is already gone; mProgressDialog then stays null, which
            // onPostExecute checks before dismissing.
            mProgressDialog = new ProgressDialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
            mProgressDialog.setMessage(context.getString(R.string.global_dialog_please_wait));
            mProgressDialog.show();
        }
    }

    @Override
    protected String doInBackground(String... strings) {
        HttpsURLConnection con = null;
        try {
            // Certificate setup must succeed before any connection is opened; otherwise the task
            // ends with "Fail" and sends nothing.
            if (!Const_Lib.prepareSecurityCertificate(mWeakReference.get()))
                return "Fail";

            URL url = new URL(SERVER_URL + "ShipTypeList");

            con = (HttpsURLConnection) url.openConnection();
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("Accept", "application/json");
            con.setConnectTimeout(240000); //set timeout to 4 minutes
            con.setReadTimeout(240000);

            JSONObject jsonParam = new JSONObject();
            try {
                jsonParam.put("Token", TOKEN);
                jsonParam.put("DeviceId", AppUtils.getDeviceID(mWeakReference.get()));
                jsonParam.put("FCM_Token", AppUtils.getFCMToken(mWeakReference.get()));
                jsonParam.put("Location", AppUtils.getLocation(mWeakReference.get()));
            } catch (JSONException e) {
                return "Fail";
            }
            OutputStream os = con.getOutputStream();
            os.write(jsonParam.toString().getBytes());
            os.flush();

            // Only HTTP 200 yields a body; every other status, and any IOException, becomes the
            // literal "Fail".
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                StringBuilder response = new StringBuilder();
                String line;
                // readLine drops line breaks, so a multi-line body is joined into one string,
                // which still parses as JSON.
                while ((line = in.readLine()) != null) {
                    response.append(line);
                }
                con.disconnect();
                return response.toString();

            } else {
                return "Fail";
            }

        } catch (IOException ignored) {
            return "Fail";
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs before the Context check so the dialog is closed even when the caller has gone
        // away.
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();

        Context context = mWeakReference.get();
        if (context == null)
            return;

        JSONObject jsonObjectList;
        try {
            // "Fail", or a body without an Error object, throws here; the catch only prints the
            // trace, so neither the listener nor the alert runs.
            jsonObjectList = new JSONObject(result);
            JSONObject jsonObjectError = jsonObjectList.getJSONObject("Error");
            int errorCode = jsonObjectError.getInt("ErrorCode");
            if (errorCode == 0) {
                if (mListener != null)
                    mListener.OnGetShipTypeListListener(result);
            } else {
                // A non-zero ErrorCode sends the whole response object to the alert helper.
                AppUtils.showJsonAlertDialog(context, jsonObjectList, true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public interface GetShipTypeListListener {
        void OnGetShipTypeListListener(String result);
    }
}
