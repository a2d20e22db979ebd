/*
 * Runs a sales-analysis query on the server, for business partners or for items, while a
 * please-wait dialog is shown. The constructor fixes the endpoint choice and reads the base URL
 * and token. execute() must supply eight filter values that doInBackground copies into the JSON
 * body along with token, device id, FCM token and location. onPostExecute dismisses the dialog and
 * ignores "Fail". It then checks Error.ErrorCode and either passes the raw body to the listener or
 * shows the server's error.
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
 */
public class TaskGetSalesAnalysis extends AsyncTask<Object, Integer, String> {

    /**
     * Weakly held so the caller's Context can be collected during the request; each phase re-reads
     * it and may see null.
     */
    private WeakReference<Context> mWeakReference;
    private ProgressDialog mProgressDialog;
    private GetSalesAnalysisBPListener mListener;

    private String SERVER_URL;
    private String TOKEN;
    /**
     * 1 selects the business-partner endpoint; every other value, including 0 or 2, selects the
     * items endpoint.
     */
    private int mTaskType;

    public TaskGetSalesAnalysis(Context context, int type, GetSalesAnalysisBPListener listener) {
        mWeakReference = new WeakReference<>(context);
        SERVER_URL = AppUtils.getServerURL(context);
        TOKEN = AppUtils.getToken(context);
        mTaskType = type;
        mListener = listener;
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
    protected String doInBackground(Object... params) {
        String URL_STRING;
        // For example, type 1 with a base URL ending in a slash yields base + "SalesAnalysisBP",
        // while type 2 yields base + "SalesAnalysisItems".
        if (mTaskType == 1) { // For BP
            URL_STRING = SERVER_URL + "SalesAnalysisBP";
        } else { // For Items
            URL_STRING = SERVER_URL + "SalesAnalysisItems";
        }

        HttpsURLConnection httpURLConnection = null;
        try {
            // If the Context was collected, null is passed into certificate preparation and the
            // AppUtils helpers.
            if (Const_Lib.prepareSecurityCertificate(mWeakReference.get())) {
                URL url = new URL(URL_STRING);
                httpURLConnection = (HttpsURLConnection) url.openConnection();

                httpURLConnection.setDoOutput(true);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setRequestProperty("Content-Type", "application/json");
                httpURLConnection.setRequestProperty("Accept", "application/json");
                // Timeouts are in milliseconds, giving up to four minutes each for connecting and
                // reading.
                httpURLConnection.setConnectTimeout(240000);
                httpURLConnection.setReadTimeout(240000);


                JSONObject postDataParams = new JSONObject();
                try {
                    postDataParams.put("Token", TOKEN);
                    postDataParams.put("DeviceId", AppUtils.getDeviceID(mWeakReference.get()));
                    postDataParams.put("FCM_Token", AppUtils.getFCMToken(mWeakReference.get()));
                    postDataParams.put("Location", AppUtils.getLocation(mWeakReference.get()));
                    // params must hold at least eight values in this order. Too few throws
                    // ArrayIndexOutOfBoundsException, and a non-String in the first four throws
                    // ClassCastException; neither is caught here. A null value leaves its key out
                    // of the body.
                    postDataParams.put("FromDocDate", (String) params[0]);
                    postDataParams.put("TillDocDate", (String) params[1]);
                    postDataParams.put("ItemCode", (String) params[2]);
                    postDataParams.put("CardCode", (String) params[3]);
                    // The last four are stored as given, so their JSON type follows the caller's
                    // objects; an Integer becomes a JSON number, for example.
                    postDataParams.put("SlpCode", params[4]);
                    postDataParams.put("CardGrpCode", params[5]);
                    postDataParams.put("ItemsGrpCode", params[6]);
                    postDataParams.put("DocType", params[7]);
                } catch (JSONException e) {
                    return "Fail";
                }

                OutputStream os = httpURLConnection.getOutputStream();
                os.write(postDataParams.toString().getBytes());
                os.flush();

                // Reading the status code sends the request and blocks until the server responds
                // or the timeout expires.
                int HttpResult = httpURLConnection.getResponseCode();
                if (HttpResult == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    // Line terminators are dropped while the body is joined into one string.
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
            // Releases the connection on every return path and after an IOException.
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }

        return "Fail";
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Dismissed first so that every later early return still leaves the dialog closed.
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();

        // A failed request returns here with no alert and no listener call.
        if (result.equals("Fail"))
            return;

        Context context = mWeakReference.get();
        if (context == null)
            return;

        try {
            // A body that is not JSON, or lacks an Error object with an integer ErrorCode, throws
            // and is only logged.
            JSONObject mainJsonObj = new JSONObject(result);
            JSONObject errorJsonObj = mainJsonObj.getJSONObject("Error");
            if (errorJsonObj.getInt("ErrorCode") == 0) {
                // Called for both endpoint types with the full raw body whenever ErrorCode is 0;
                // any other code shows an alert instead.
                if (mListener != null)
                    mListener.onGetSalesAnalysisBPFinished(result);
            } else {
                AppUtils.showJsonAlertDialog(context, mainJsonObj, true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public interface GetSalesAnalysisBPListener {
        void onGetSalesAnalysisBPFinished(String result);
    }
}
