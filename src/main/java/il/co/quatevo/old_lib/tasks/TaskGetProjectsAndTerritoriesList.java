/*
 * Fetches the projects and territories list from the server while a please-wait dialog is shown.
 * The constructor takes the base URL and token from AppUtils. onPreExecute shows the dialog on the
 * main thread, and doInBackground posts a JSON body with token, device id, FCM token and location,
 * returning the response text or "Fail". onPostExecute dismisses the dialog and checks the
 * response's Error.ErrorCode, then either hands the raw JSON to the listener or shows an alert.
 * The task keeps a strong reference to the Context for its whole run.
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
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link AsyncTask} subclass.
 * This AsyncTask is used to access server and get the projects and territories list.
 */
public class TaskGetProjectsAndTerritoriesList extends AsyncTask<String, Integer, String> {

    private String SERVER_URL;
    private String TOKEN;
    private ProgressDialog mProgressDialog;
    private Context mContext;
    /**
     * May be null; a successful response is then dropped, while error responses still raise an
     * alert.
     */
    private GetProjectsAndTerritoriesList mListener;

    public TaskGetProjectsAndTerritoriesList(Context context, GetProjectsAndTerritoriesList listener) {
        mContext = context;
        mListener = listener;
        SERVER_URL = AppUtils.getServerURL(context);
        TOKEN = AppUtils.getToken(context);
    }

    @Override
    protected void onPreExecute() {
        if (mContext != null) {
            // Built only when a Context exists; onPostExecute then returns early for a null
            // Context without parsing anything.
            mProgressDialog = new ProgressDialog(mContext, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
            mProgressDialog.setMessage(mContext.getString(R.string.global_dialog_please_wait));
            mProgressDialog.show();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        // The endpoint name is appended with no separator, so the stored base URL must already end
        // with a slash for the path to form correctly.
        String URL_STRING = SERVER_URL + "ProjectsAndTerritoriesList";

        HttpsURLConnection httpURLConnection = null;
        try {
            // A false result returns "Fail" without opening a connection.
            if (Const_Lib.prepareSecurityCertificate(mContext)) {
                URL url = new URL(URL_STRING);
                // The cast requires an https URL; an http URL would make it throw
                // ClassCastException, which is not caught here.
                httpURLConnection = (HttpsURLConnection) url.openConnection();

                httpURLConnection.setDoOutput(true);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setRequestProperty("Content-Type", "application/json");
                httpURLConnection.setRequestProperty("Accept", "application/json");
                httpURLConnection.setConnectTimeout(240000);
                httpURLConnection.setReadTimeout(240000);

                JSONObject postDataParams = new JSONObject();
                try {
                    postDataParams.put("Token", TOKEN);
                    postDataParams.put("DeviceId", AppUtils.getDeviceID(mContext));
                    postDataParams.put("FCM_Token", AppUtils.getFCMToken(mContext));
                    postDataParams.put("Location", AppUtils.getLocation(mContext));
                } catch (JSONException e) {
                    return "Fail";
                }

                OutputStream os = httpURLConnection.getOutputStream();
                os.write(postDataParams.toString().getBytes());
                os.flush();

                // This call sends the buffered body and blocks until the status line arrives or
                // the four-minute read timeout expires.
                int HttpResult = httpURLConnection.getResponseCode();
                if (HttpResult == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));

                    StringBuilder sb = new StringBuilder();
                    String line;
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
            // Runs on every return path and after an IOException, so the connection is always
            // released.
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return "Fail";
    }

    @Override
    protected void onPostExecute(String result) {
        // The dialog is dismissed first, so every later return path leaves it closed.
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();

        if (mContext == null)
            return;

        try {
            // "Fail" is not JSON, so it throws here and the failure is only logged; the same
            // happens when the body lacks an Error object or an integer ErrorCode.
            JSONObject mainJsonObj = new JSONObject(result);
            JSONObject errorJsonObj = mainJsonObj.getJSONObject("Error");
            // ErrorCode 0 means success. For example, {"Error":{"ErrorCode":0},...} reaches the
            // listener as the whole unparsed string, while a code such as 3 shows the server's
            // error in an alert.
            if (errorJsonObj.getInt("ErrorCode") == 0) {
                if (mListener != null) {
                    mListener.OnGetProjectsAndTerritoriesListListener(result);
                }
            } else {
                AppUtils.showJsonAlertDialog(mContext, mainJsonObj, true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Listener Interface used to retrieve server data
     */
    public interface GetProjectsAndTerritoriesList {
        void OnGetProjectsAndTerritoriesListListener(String result);
    }
}
