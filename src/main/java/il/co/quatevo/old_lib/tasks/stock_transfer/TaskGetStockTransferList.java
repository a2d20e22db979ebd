/*
 * Sends the filters from a StockTransferRequest, plus the session token and device identity, to
 * the StockTransferList endpoint and delivers the JSON reply. A wait dialog covers the request. On
 * success the reply goes to the listener if one was given, or else to the context cast to
 * CallBack. A non-zero Error.ErrorCode shows an alert, while network failures and the "Fail"
 * marker end with only a logged parse exception.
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

public class TaskGetStockTransferList extends AsyncTask<StockTransferRequest, Integer, String> {

    private CallBack listener;
    private ProgressDialog mProgressDialog;
    private WeakReference<Context> mWeakReference;

    public interface CallBack {
        void onStockTransferListFinished(String response);
    }

    /**
     * Without a listener, success casts the context to CallBack, so the context must implement it
     * or a ClassCastException follows.
     */
    public TaskGetStockTransferList(Context context) {
        this.mWeakReference = new WeakReference<>(context);
    }

    public TaskGetStockTransferList(Context context, CallBack listener) {
        this.mWeakReference = new WeakReference<>(context);
        this.listener = listener;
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

    @Override
    protected String doInBackground(StockTransferRequest... params) {
        StringBuilder sb = null;
        // Only the first request is used, and at least one must be passed.
        StockTransferRequest request = params[0];
        HttpsURLConnection urlConnection = null;
        try {
            if (!Const_Lib.prepareSecurityCertificate(mWeakReference.get())) {
                return "Fail";
            }
            URL url = new URL(AppUtils.getServerURL(mWeakReference.get()) +"/StockTransferList");
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            // 480000 ms is eight minutes, for both connecting and reading.
            urlConnection.setConnectTimeout(480000);
            urlConnection.setReadTimeout(480000);

            JSONObject jsonParam = new JSONObject();
            try {
                jsonParam.put("DeviceId", AppUtils.getDeviceID(mWeakReference.get()));
                jsonParam.put("FCM_Token", AppUtils.getFCMToken(mWeakReference.get()));
                jsonParam.put("Location", AppUtils.getLocation(mWeakReference.get()));
                jsonParam.put("Token", AppUtils.getToken(mWeakReference.get()));
                // org.json removes a key when put with a null value, so any String filter left
                // null by the Builder is absent from the body. Unset ints are sent as 0 and
                // isDraft as false.
                jsonParam.put("CardCode", request.cardCode);
                jsonParam.put("DocType", request.docType);
                jsonParam.put("DocNum", request.docNum);
                jsonParam.put("FromDocDate", request.fromDocDate);
                jsonParam.put("IsDraft", request.isDraft);
                jsonParam.put("SlpCode", request.slpCode);
                jsonParam.put("TillDocDate", request.tillDocDate);
            } catch (JSONException e) {
                // A JSONException is only logged, and the partly built body is still sent.
                e.printStackTrace();
            }

            OutputStream outputStream = urlConnection.getOutputStream();
            outputStream.write(jsonParam.toString().getBytes());
            outputStream.flush();

            // Any status other than 200 is reported as "Fail", and the body is not read.
            if (urlConnection.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                return "Fail";
            }

            BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            sb = new StringBuilder();
            String line;

            while ((line = in.readLine()) != null) {
                sb.append(line);
            }

            // The finally block disconnects again because the early returns above skip this line.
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

        // sb is set on the 200 path, the only one that reaches this return.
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
            // "Fail" and other non-JSON replies throw here and are only logged, so no alert or
            // callback follows.
            JSONObject jsonObject = new JSONObject(response);
            // The error code is nested under "Error"; a missing key also throws and lands in the
            // catch.
            if (jsonObject.getJSONObject("Error").getInt("ErrorCode") != 0) {  //show JSON error code.
                AppUtils.showJsonAlertDialog(context, jsonObject, true);
            } else {
                if (listener != null)
                    listener.onStockTransferListFinished(response);
                else
                    ((CallBack)context).onStockTransferListFinished(response);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
