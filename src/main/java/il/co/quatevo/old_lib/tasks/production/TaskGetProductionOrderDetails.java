/*
 * Fetches one production order's details from the server's ProductionOrder_Details endpoint, using
 * a document number, and passes a successful response to a listener. The constructor reads the
 * server URL and token. onPreExecute shows a wait dialog. doInBackground posts the token, device
 * fields and DocNum and returns the body, or returns "Fail" on any checked failure. onPostExecute
 * closes the dialog and parses the result. An ErrorCode other than 0 opens an alert, 0 calls the
 * listener, and a "Fail" string, being no JSON, ends in the JSONException handler with only a
 * stack trace.
 */
package il.co.quatevo.old_lib.tasks.production;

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
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskGetProductionOrderDetails extends AsyncTask<String, Integer, String> {

    /**
     * The context is held weakly so the task does not keep an Activity alive. get() may return
     * null once it is collected.
     */
    private WeakReference<Context> mWeakReference;
    private ProductionDetailsListener mListener;
    private ProgressDialog mProgressDialog;
    private String SERVER_URL;
    private String TOKEN;

    /**
     * The URL and token are captured here, not at execute time.
     */
    public TaskGetProductionOrderDetails(Context context, ProductionDetailsListener listener) {
        this.mWeakReference = new WeakReference<>(context);
        this.mListener = listener;
        this.SERVER_URL = AppUtils.getServerURL(context);
        this.TOKEN = AppUtils.getToken(context);
    }

    @Override
    protected void onPreExecute() {
        Context context = mWeakReference.get();
        // With no context there is no dialog, which is why the later dismiss calls check for null.
        if (context != null) {
            mProgressDialog = new ProgressDialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
            mProgressDialog.setMessage(context.getString(R.string.global_dialog_please_wait));
            mProgressDialog.show();
        }
    }

    /**
     * Reads only params[0], sent as DocNum. Calling execute with no arguments throws
     * ArrayIndexOutOfBoundsException, which is not caught here.
     */
    @Override
    protected String doInBackground(String... params) {
        HttpsURLConnection httpsURLConnection = null;
        try {
            // If prepareSecurityCertificate returns false, no connection is opened and "Fail" is
            // returned.
            if (Const_Lib.prepareSecurityCertificate(mWeakReference.get())) {
                URL url = new URL(SERVER_URL + "ProductionOrder_Details");
                httpsURLConnection = (HttpsURLConnection) url.openConnection();
                httpsURLConnection.setDoOutput(true);
                httpsURLConnection.setRequestMethod("POST");
                httpsURLConnection.setRequestProperty("Content-Type", "application/json");
                httpsURLConnection.setRequestProperty("Accept", "application/json");
                // 240000 ms gives four minutes for connecting and four for reading.
                httpsURLConnection.setConnectTimeout(240000);
                httpsURLConnection.setReadTimeout(240000);

                JSONObject mainObject = new JSONObject();
                try {
                    mainObject.put("Token", TOKEN);
                    mainObject.put("DeviceId", AppUtils.getDeviceID(mWeakReference.get()));
                    mainObject.put("FCM_Token", AppUtils.getFCMToken(mWeakReference.get()));
                    mainObject.put("Location", AppUtils.getLocation(mWeakReference.get()));
                    mainObject.put("DocNum", params[0]);
                } catch (JSONException e) {
                    return "Fail";
                }

                OutputStream outputStream = httpsURLConnection.getOutputStream();
                outputStream.write(mainObject.toString().getBytes());
                outputStream.flush();

                // A non-200 status returns "Fail" without reading the body.
                if (httpsURLConnection.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                    return "Fail";
                }

                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader((httpsURLConnection.getInputStream())));

                StringBuilder stringBuilder = new StringBuilder();
                String line;
                // Lines are joined without their terminators, which leaves the JSON content
                // unchanged.
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }

                httpsURLConnection.disconnect();

                return stringBuilder.toString();
            }

            return "Fail";

        } catch (IOException e) {
            return "Fail";
        } finally {
            // This runs after every return once the connection exists, so the early "Fail" paths
            // are closed as well.
            if (httpsURLConnection != null) {
                httpsURLConnection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String s) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        // The dialog has already been closed, so a lost context just drops the result.
        Context context = mWeakReference.get();
        if (context == null) {
            return;
        }

        try {
            JSONObject result = new JSONObject(s);
            // A missing Error object or a non-integer ErrorCode throws JSONException, so neither
            // the alert nor the listener runs.
            int errorCode = result.getJSONObject("Error").getInt("ErrorCode");
            if (errorCode != 0) {
                AppUtils.showJsonAlertDialog(context, result, true);
            } else if (mListener != null) {
                // The listener gets the raw string and must parse it again itself.
                mListener.onProductionDetailsFinished(s);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCancelled() {
        // After cancel, AsyncTask skips onPostExecute, so the dialog is closed here.
        super.onCancelled();
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Called on the UI thread only when ErrorCode is 0.
     */
    public interface ProductionDetailsListener {
        void onProductionDetailsFinished(String data);
    }
}
