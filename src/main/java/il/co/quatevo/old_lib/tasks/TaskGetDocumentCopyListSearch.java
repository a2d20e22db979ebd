/*
 * Posts a document search as JSON over HTTPS to the server's DocumentListSearch endpoint on a
 * background thread, while a wait dialog that cannot be dismissed by the user is shown. The body
 * carries the device and session fields from the request plus DocContainNumber, DocType, IsDraft
 * and NumAtCard. When the reply's Error.ErrorCode is 0, the raw string goes to the Callback.
 * "Fail", returned for certificate, network, status or request-building failures, ends in a toast.
 */
package il.co.quatevo.old_lib.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.DocumentListSearchRequest;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskGetDocumentCopyListSearch extends AsyncTask<DocumentListSearchRequest, Integer, String> {
    private Callback mListener;
    /**
     * The context is held weakly so the task does not keep it alive; each use reads it again.
     */
    private WeakReference<Context> mWeakReference;
    private ProgressDialog mProgressDialog;

    public TaskGetDocumentCopyListSearch(Context context, Callback mListener) {
        mWeakReference = new WeakReference<>(context);
        this.mListener = mListener;
    }

    @Override
    protected void onPreExecute() {
        Context context = mWeakReference.get();
        if (context != null) {
            mProgressDialog = new ProgressDialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
            mProgressDialog.setMessage(context.getString(R.string.global_dialog_please_wait));
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        }
    }

    @Override
    protected String doInBackground(DocumentListSearchRequest... requests) {
        return getDocumentList(requests);
    }

    private String getDocumentList(DocumentListSearchRequest... requests) {
        // Only the first request object passed to execute() is used.
        DocumentListSearchRequest params = requests[0];
        HttpsURLConnection conn = null;

        try {

            // Certificate preparation must succeed before the connection is opened.
            if (!Const_Lib.prepareSecurityCertificate(mWeakReference.get())) {
                return "Fail";
            }

            URL url = new URL(AppUtils.getServerURL(mWeakReference.get()) + "DocumentListSearch");
            conn = (HttpsURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            // Connect and read timeouts are 240000 ms each.
            conn.setConnectTimeout(240000); //4 minutes
            conn.setReadTimeout(240000);

            JSONObject js = new JSONObject();
            try {
                js.put("Token", params.Token);
                js.put("DeviceId", params.DeviceId);
                js.put("FCM_Token", params.FCM_Token);
                js.put("Location", params.Location);

                // Fields whose value is null are left out, because Android's JSONObject.put
                // removes the key for null.
                js.put("DocContainNumber", params.DocContainNumber);
                js.put("DocType", params.DocType);
                js.put("IsDraft", params.IsDraft);
                js.put("NumAtCard", params.NumAtCard);

            } catch (JSONException e) {
                return "Fail";
            }

            OutputStream os = conn.getOutputStream();
            os.write(js.toString().getBytes());
            os.flush();

            // Any status other than 200 gives "Fail" without reading the body.
            if (conn.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                return "Fail";
            }

            BufferedReader br = new BufferedReader(new InputStreamReader(
                    (conn.getInputStream())));

            StringBuilder output = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                output.append(line);
            }
            conn.disconnect();

            return output.toString();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return "Fail";
    }

    /**
     * "Fail" shows a toast and the callback is not called. A nonzero ErrorCode shows an alert
     * instead.
     */
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        Context context = mWeakReference.get();
        if (context == null)
            return;

        // "Fail" ends in a toast; the callback is not called.
        if ("Fail".equals(result)) {
            AppUtils.showToast(context, "Unable to load documents");
            return;
        }

        try {

            JSONObject jMain = new JSONObject(result);
            // A reply without an Error object throws here, and that exception is only logged.
            JSONObject jError = jMain.getJSONObject("Error");

            if (jError.getInt("ErrorCode") == 0) {
                if (mListener != null) {
                    mListener.onTaskFinished(result);
                }

            } else {
                AppUtils.showJsonAlertDialog(context, jMain, true);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The result is the full reply string, Error object included.
     */
    public interface Callback {
        void onTaskFinished(String result);
    }
}
