/*
 * Fetches one production receipt's details from the server's ProductionReceipt_Details endpoint,
 * using a document number, and passes a successful response to a listener. The constructor reads
 * the server URL and token. onPreExecute shows a wait dialog. doInBackground posts the token,
 * device fields and DocNum and returns the body, or returns "Fail" on any checked failure.
 * onPostExecute closes the dialog and parses the result. A nonzero ErrorCode opens an alert, 0
 * calls the listener, and "Fail", being no JSON, ends in the JSONException handler with a stack
 * trace.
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

public class TaskGetProductionReceiptDetails extends AsyncTask<String, Integer, String> {

    /**
     * The context is held weakly, so get() may return null after the Activity is collected.
     */
    private WeakReference<Context> mWeakReference;
    private ProductionDetailsListener mListener;
    private ProgressDialog mProgressDialog;
    private String SERVER_URL;
    private String TOKEN;

    /**
     * The URL and token are captured once here.
     */
    public TaskGetProductionReceiptDetails(Context context, ProductionDetailsListener listener) {
        this.mWeakReference = new WeakReference<>(context);
        this.mListener = listener;
        this.SERVER_URL = AppUtils.getServerURL(context);
        this.TOKEN = AppUtils.getToken(context);
    }

    @Override
    protected void onPreExecute() {
        Context context = mWeakReference.get();
        // Without a context no dialog exists, hence the null checks before each dismiss.
        if (context != null) {
            mProgressDialog = new ProgressDialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
            mProgressDialog.setMessage(context.getString(R.string.global_dialog_please_wait));
            mProgressDialog.show();
        }
    }

    /**
     * Reads only params[0] as DocNum. Running with no arguments throws
     * ArrayIndexOutOfBoundsException outside the IOException handler.
     */
    @Override
    protected String doInBackground(String... params) {
        HttpsURLConnection httpsURLConnection = null;
        try {
            // A false result from prepareSecurityCertificate means no request is made and "Fail"
            // is returned.
            if (Const_Lib.prepareSecurityCertificate(mWeakReference.get())) {
                URL url = new URL(SERVER_URL + "ProductionReceipt_Details");
                httpsURLConnection = (HttpsURLConnection) url.openConnection();
                httpsURLConnection.setDoOutput(true);
                httpsURLConnection.setRequestMethod("POST");
                httpsURLConnection.setRequestProperty("Content-Type", "application/json");
                httpsURLConnection.setRequestProperty("Accept", "application/json");
                // 240000 ms means four minutes each to connect and to read.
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

                // A non-200 status returns "Fail" before the body is read.
                if (httpsURLConnection.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                    return "Fail";
                }

                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader((httpsURLConnection.getInputStream())));

                StringBuilder stringBuilder = new StringBuilder();
                String line;
                // readLine removes line terminators, so the joined text is the body's JSON on a
                // single line.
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
            // Runs on every exit once the connection is open, closing it on the early "Fail"
            // returns too.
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

        // If the context is gone the result is dropped; the dialog is already closed.
        Context context = mWeakReference.get();
        if (context == null) {
            return;
        }

        try {
            JSONObject result = new JSONObject(s);
            // An absent Error object or non-integer ErrorCode throws, so the catch below is
            // reached and nothing is shown.
            int errorCode = result.getJSONObject("Error").getInt("ErrorCode");
            if (errorCode != 0) {
                AppUtils.showJsonAlertDialog(context, result, true);
            } else if (mListener != null) {
                // The listener is handed the unparsed response string.
                mListener.onProductionDetailsFinished(s);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCancelled() {
        // onPostExecute is skipped after cancellation, so the dialog is closed here.
        super.onCancelled();
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * This nested listener is separate from the one in TaskGetProductionOrderDetails even though
     * its method has the same name. It is called only when ErrorCode is 0.
     */
    public interface ProductionDetailsListener {
        void onProductionDetailsFinished(String data);
    }
}
