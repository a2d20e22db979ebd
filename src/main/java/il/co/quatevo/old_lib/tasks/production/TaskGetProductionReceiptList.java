/*
 * Fetches the list of production receipts from the server's ProductionReceipt_List endpoint and
 * hands a successful response to a listener. The constructor reads the server URL and token.
 * onPreExecute shows a wait dialog. doInBackground posts only the token and device fields and
 * returns the body, or returns "Fail" on any checked failure. onPostExecute closes the dialog and
 * parses the result. ErrorCode 0 calls the listener, any other code opens an alert, and a "Fail"
 * string ends in the JSONException handler with a stack trace.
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

public class TaskGetProductionReceiptList extends AsyncTask<String, Integer, String> {

    /**
     * This is a weak reference, so every get() may return null once the Activity is gone.
     */
    private WeakReference<Context> mWeakReference;
    private ProductionReceiptListListener mListener;
    private ProgressDialog mProgressDialog;
    private String SERVER_URL;
    private String TOKEN;

    /**
     * The server URL and token are read once, at construction.
     */
    public TaskGetProductionReceiptList(Context context, ProductionReceiptListListener listener) {
        this.mWeakReference = new WeakReference<>(context);
        this.mListener = listener;
        this.SERVER_URL = AppUtils.getServerURL(context);
        this.TOKEN = AppUtils.getToken(context);
    }

    @Override
    protected void onPreExecute() {
        Context context = mWeakReference.get();
        // Without a context no dialog is created, and the dismiss in onPostExecute checks for
        // that.
        if (context != null) {
            mProgressDialog = new ProgressDialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
            mProgressDialog.setMessage(context.getString(R.string.global_dialog_please_wait));
            mProgressDialog.show();
        }
    }

    /**
     * params is ignored, so execute may be called without arguments.
     */
    @Override
    protected String doInBackground(String... params) {
        HttpsURLConnection httpsURLConnection = null;
        try {
            // When prepareSecurityCertificate returns false, no request is sent and "Fail" is
            // returned.
            if (Const_Lib.prepareSecurityCertificate(mWeakReference.get())) {
                URL url = new URL(SERVER_URL + "ProductionReceipt_List");
                httpsURLConnection = (HttpsURLConnection) url.openConnection();
                httpsURLConnection.setDoOutput(true);
                httpsURLConnection.setRequestMethod("POST");
                httpsURLConnection.setRequestProperty("Content-Type", "application/json");
                httpsURLConnection.setRequestProperty("Accept", "application/json");
                // The connect and read limits are 240000 ms, or four minutes each.
                httpsURLConnection.setConnectTimeout(240000);
                httpsURLConnection.setReadTimeout(240000);

                JSONObject mainObject = new JSONObject();
                try {
                    mainObject.put("Token", TOKEN);
                    mainObject.put("DeviceId", AppUtils.getDeviceID(mWeakReference.get()));

                    mainObject.put("FCM_Token", AppUtils.getFCMToken(mWeakReference.get()));
                    mainObject.put("Location", AppUtils.getLocation(mWeakReference.get()));
                } catch (JSONException e) {
                    return "Fail";
                }

                OutputStream outputStream = httpsURLConnection.getOutputStream();
                outputStream.write(mainObject.toString().getBytes());
                outputStream.flush();

                // Any status except 200 returns "Fail" without reading the body.
                if (httpsURLConnection.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                    return "Fail";
                }

                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader((httpsURLConnection.getInputStream())));

                StringBuilder stringBuilder = new StringBuilder();
                String line;
                // Line breaks are dropped as lines are appended, which leaves the JSON content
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
            // The connection is closed on every exit from the try, including the early returns.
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

        // A collected context means the parsed result is never delivered.
        Context context = mWeakReference.get();
        if (context == null) {
            return;
        }

        try {
            JSONObject result = new JSONObject(s);
            // A missing Error object or ErrorCode throws JSONException, so neither branch below
            // runs.
            int errorCode = result.getJSONObject("Error").getInt("ErrorCode");
            if (errorCode != 0) {
                AppUtils.showJsonAlertDialog(context, result, true);
            } else if (mListener != null) {
                // The listener gets the raw response text and parses it itself.
                mListener.onProductionReceiptListFinished(s);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The callback runs on the UI thread only for responses whose ErrorCode is 0.
     */
    public interface ProductionReceiptListListener {
        void onProductionReceiptListFinished(String data);
    }
}
