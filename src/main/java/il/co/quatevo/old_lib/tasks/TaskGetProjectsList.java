/*
 * Requests the projects list from the server on a background thread while a please-wait dialog is
 * shown. The Context is held through a WeakReference, and each phase re-reads it. onPreExecute
 * shows the dialog only if the Context is still alive. doInBackground posts the token, device id,
 * FCM token and location as JSON and returns the body or "Fail". onPostExecute closes the dialog,
 * checks Error.ErrorCode, and either passes the raw JSON to the listener or shows the server's
 * error in an alert.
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

/**
 * A simple {@link AsyncTask} subclass.
 * This AsyncTask is used to access server and get the projects list.
 */
public class TaskGetProjectsList extends AsyncTask<String, Integer, String> {

    private String SERVER_URL;
    private String TOKEN;
    /**
     * Held weakly so the owning Context can be collected while the request is in flight; each
     * get() may therefore return null.
     */
    private WeakReference<Context> mWeakReference;
    private ProgressDialog mProgressDialog;
    private GetProjectsListListener mListener;

    public TaskGetProjectsList(Context context, GetProjectsListListener listener) {
        mWeakReference = new WeakReference<>(context);
        mListener = listener;
        SERVER_URL = AppUtils.getServerURL(context);
        // Base URL and token are read once at construction, so later preference changes do not
        // affect a task that already exists.
        TOKEN = AppUtils.getToken(context);
    }

    @Override
    protected void onPreExecute() {
        Context context = mWeakReference.get();
        if (context != null) {
            mProgressDialog = new ProgressDialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
            mProgressDialog.setMessage(context.getString(R.string.global_dialog_please_wait));
            mProgressDialog.show();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        // The endpoint name is appended directly, so the base URL must end with a separator.
        String URL_STRING = SERVER_URL + "ProjectsList";

        HttpsURLConnection httpURLConnection = null;
        try {
            // If the Context has already been collected, null is passed here and to the AppUtils
            // helpers below.
            if (Const_Lib.prepareSecurityCertificate(mWeakReference.get())) {
                URL url = new URL(URL_STRING);
                httpURLConnection = (HttpsURLConnection) url.openConnection();

                httpURLConnection.setDoOutput(true);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setRequestProperty("Content-Type", "application/json");
                httpURLConnection.setRequestProperty("Accept", "application/json");
                // Timeouts are in milliseconds: up to four minutes for connecting and another four
                // for reading.
                httpURLConnection.setConnectTimeout(240000);
                httpURLConnection.setReadTimeout(240000);

                JSONObject postDataParams = new JSONObject();
                try {
                    postDataParams.put("Token", TOKEN);
                    postDataParams.put("DeviceId", AppUtils.getDeviceID(mWeakReference.get()));
                    postDataParams.put("FCM_Token", AppUtils.getFCMToken(mWeakReference.get()));
                    postDataParams.put("Location", AppUtils.getLocation(mWeakReference.get()));
                } catch (JSONException e) {
                    return "Fail";
                }

                OutputStream os = httpURLConnection.getOutputStream();
                os.write(postDataParams.toString().getBytes());
                os.flush();

                // Reading the status code sends the request and waits for the server's reply.
                int HttpResult = httpURLConnection.getResponseCode();
                if (HttpResult == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));

                    StringBuilder sb = new StringBuilder();
                    String line;
                    // Lines are appended without their terminators, which keeps JSON intact but
                    // drops newlines inside the body.
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }

                    httpURLConnection.disconnect();
                    return sb.toString();
                } else {
                    return "Fail";
                }
            } else {
                return "Fail";
            }
        } catch (IOException e) {
            // request failed; reported as "Fail" below
        } finally {
            // Releases the connection on every exit, including the IOException path that falls
            // through to the final "Fail".
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return "Fail";
    }

    @Override
    protected void onPostExecute(String result) {
        // Dismissed before the Context check, so the dialog closes even when no further handling
        // happens.
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();

        Context context = mWeakReference.get();
        // A collected Context stops all result handling, so neither the listener nor an alert is
        // reached.
        if (context == null)
            return;

        try {
            // A "Fail" result cannot be parsed, so it lands in the catch and is only logged.
            JSONObject mainJsonObj = new JSONObject(result);
            JSONObject errorJsonObj = mainJsonObj.getJSONObject("Error");
            // Only ErrorCode 0 reaches the listener, which receives the full raw body, not the
            // parsed object; any other code shows an alert through AppUtils.
            if (errorJsonObj.getInt("ErrorCode") == 0) {
                if (mListener != null) {
                    mListener.OnGetProjectsListListener(result);

                }
            } else {
                AppUtils.showJsonAlertDialog(context, mainJsonObj, true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Listener Interface used to retrieve server data
     */
    public interface GetProjectsListListener {
        void OnGetProjectsListListener(String result);
    }
}
