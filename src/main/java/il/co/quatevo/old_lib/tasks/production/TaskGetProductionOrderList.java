/*
 * Fetches the list of production orders from the server's ProductionOrder_List endpoint and hands
 * a successful response to a listener. The constructor reads the server URL and token.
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

public class TaskGetProductionOrderList extends AsyncTask<String, Integer, String> {

    /**
     * This is a weak reference, so each get() may yield null after the Activity is gone.
     */
    private WeakReference<Context> mWeakReference;
    private ProductionOrderListListener mListener;
    private ProgressDialog mProgressDialog;
    private String SERVER_URL;
    private String TOKEN;

    /**
     * The server URL and token are fixed for this task at construction.
     */
    public TaskGetProductionOrderList(Context context, ProductionOrderListListener listener) {
        this.mWeakReference = new WeakReference<>(context);
        this.mListener = listener;
        this.SERVER_URL = AppUtils.getServerURL(context);
        this.TOKEN = AppUtils.getToken(context);
    }

    @Override
    protected void onPreExecute() {
        Context context = mWeakReference.get();
        // No dialog is created without a context, and the later dismiss checks for that null.
        if (context != null) {
            mProgressDialog = new ProgressDialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
            mProgressDialog.setMessage(context.getString(R.string.global_dialog_please_wait));
            mProgressDialog.show();
        }
    }

    /**
     * params is not read, so the task can be started with no arguments.
     */
    @Override
    protected String doInBackground(String... params) {
        HttpsURLConnection httpsURLConnection = null;
        try {
            // A false return from prepareSecurityCertificate skips the request and yields "Fail".
            if (Const_Lib.prepareSecurityCertificate(mWeakReference.get())) {
                URL url = new URL(SERVER_URL + "ProductionOrder_List");
                httpsURLConnection = (HttpsURLConnection) url.openConnection();
                httpsURLConnection.setDoOutput(true);
                httpsURLConnection.setRequestMethod("POST");
                httpsURLConnection.setRequestProperty("Content-Type", "application/json");
                httpsURLConnection.setRequestProperty("Accept", "application/json");
                // Each timeout is 240000 ms, or four minutes.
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

                // Only status 200 continues. Any other status returns "Fail" unread.
                if (httpsURLConnection.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                    return "Fail";
                }

                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader((httpsURLConnection.getInputStream())));

                StringBuilder stringBuilder = new StringBuilder();
                String line;
                // readLine strips line breaks, so a multi-line JSON body is joined into a single
                // line with the same content.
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
            // The finally block also disconnects when an early "Fail" return or an IOException
            // leaves the try.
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

        // The result is discarded when the context has been collected.
        Context context = mWeakReference.get();
        if (context == null) {
            return;
        }

        try {
            JSONObject result = new JSONObject(s);
            // JSONException from a missing Error object or ErrorCode lands in the catch below, and
            // neither the alert nor the listener is reached.
            int errorCode = result.getJSONObject("Error").getInt("ErrorCode");
            if (errorCode != 0) {
                AppUtils.showJsonAlertDialog(context, result, true);
            } else if (mListener != null) {
                // The listener receives the raw JSON text, not the parsed object.
                mListener.onProductionOrderListFinished(s);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The callback runs on the UI thread for responses with ErrorCode 0.
     */
    public interface ProductionOrderListListener {
        void onProductionOrderListFinished(String data);
    }
}
