/*
 * Requests the details of one stock transfer document by posting its number, type and target
 * document, together with the session token and device identity, to the StockTransferDetails
 * endpoint. A wait dialog covers the request. The reply is handed to the listener only when it
 * parses and its nested Error.ErrorCode is 0; a non-zero code shows an alert instead. Any failure,
 * including the "Fail" marker, ends without a callback, because "Fail" does not parse as JSON and
 * the exception is only logged.
 */
package il.co.quatevo.old_lib.tasks.stock_transfer;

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
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskGetStockTransferDetails extends AsyncTask<String, Integer, String> {

    /**
     * Optional in practice: if null, a successful reply is dropped after the dialog closes.
     */
    private CallBack mListener;
    private ProgressDialog mProgressDialog;
    private WeakReference<Context> mWeakReference;

    public interface CallBack {
        void OnStockTransferListFinished(String response);
    }

    public TaskGetStockTransferDetails(Context context, CallBack listener) {
        this.mWeakReference = new WeakReference<>(context);
        this.mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        Context context = mWeakReference.get();
        if (context != null) {
            mProgressDialog = new ProgressDialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
            mProgressDialog.setMessage(context.getString(R.string.global_dialog_please_wait));
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        }
    }

    //params[0] = document number, params[1] = doc type, params[2] = Target Doc
    @Override
    protected String doInBackground(String... params) {
        StringBuilder sb = null;
        HttpsURLConnection urlConnection = null;
        try {
            if (!Const_Lib.prepareSecurityCertificate(mWeakReference.get())) {
                return "Fail";
            }

            // 480000 ms timeouts are set below, so a stalled server keeps the dialog up for up to
            // eight minutes.
            URL url = new URL(AppUtils.getServerURL(mWeakReference.get()) +"/StockTransferDetails");
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setConnectTimeout(480000);
            urlConnection.setReadTimeout(480000);

            // Token, DeviceId, FCM_Token and Location come from AppUtils with the weakly held
            // context, followed by the three positional arguments sent as strings.
            JSONObject jsonParam = new JSONObject();
            try {
                jsonParam.put("Token", AppUtils.getToken(mWeakReference.get()));
                jsonParam.put("DeviceId", AppUtils.getDeviceID(mWeakReference.get()));
                jsonParam.put("FCM_Token", AppUtils.getFCMToken(mWeakReference.get()));
                jsonParam.put("Location", AppUtils.getLocation(mWeakReference.get()));
                // At least three arguments are required; fewer throws
                // ArrayIndexOutOfBoundsException, which neither catch block handles.
                jsonParam.put("DocumentNumber", params[0]);
                jsonParam.put("DocumentType", params[1]);
                jsonParam.put("TargetDocument", params[2]);
            } catch (JSONException e) {
                // A JSONException is only logged, and the request is still sent with whatever keys
                // were added before it.
                e.printStackTrace();
            }

            OutputStream outputStream = urlConnection.getOutputStream();
            outputStream.write(jsonParam.toString().getBytes());
            outputStream.flush();

            // A non-200 status returns "Fail" without reading the body.
            if (urlConnection.getResponseCode() != HttpsURLConnection.HTTP_OK)
                return "Fail";
            BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            sb = new StringBuilder();
            String line;

            while ((line = in.readLine()) != null) {
                sb.append(line);
            }

            // The finally block disconnects again; both calls are needed, since early returns skip
            // this line.
            urlConnection.disconnect();

        } catch (MalformedURLException e) {
            e.printStackTrace();
            return "Fail";
        } catch (IOException e) {
            e.printStackTrace();
            return "Fail";
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        // sb is non-null here because the only path that reaches this line is the 200 path that
        // built it.
        return sb.toString();
    }

    @Override
    protected void onPostExecute(String response) {
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();

        Context context = mWeakReference.get();
        if (context == null)
            return;

        try {
            // "Fail" is not valid JSON, so this throws and the catch below only logs it; the user
            // sees just the dialog closing.
            JSONObject jsonObject = new JSONObject(response);
            // The error code is nested under "Error"; true tells showJsonAlertDialog to use that
            // layout.
            if (jsonObject.getJSONObject("Error").getInt("ErrorCode") != 0) {  //show JSON error code.
                AppUtils.showJsonAlertDialog(context, jsonObject, true);
            } else {
                if (mListener != null)
                    mListener.OnStockTransferListFinished(response);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
