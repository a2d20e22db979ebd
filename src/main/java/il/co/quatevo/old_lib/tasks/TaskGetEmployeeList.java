/*
 * Fetches the employee list from the server's EmployeeList endpoint over HTTPS on a background
 * thread, posting the session token and, for a technicians-only request, a roleID of -2. A wait
 * dialog is shown while the request runs. When the reply's Error.ErrorCode is 0, the raw string
 * goes to the listener given to the constructor; if none was given, it goes to the Context, which
 * is cast to Callback, so the constructors without a listener need a context that implements it.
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
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskGetEmployeeList extends AsyncTask<String, Integer, String> {
    private Callback mListener;
    private WeakReference<Context> mWeakReference;
    private ProgressDialog mProgressDialog;
    /**
     * Set only by the two-argument boolean constructor; the listener constructor leaves it false.
     */
    private boolean isOnlyTechnician;

    /**
     * No listener is stored, so onPostExecute delivers the result by casting the context to
     * Callback.
     */
    public TaskGetEmployeeList(Context context, boolean onlyTechnician) {
        mWeakReference = new WeakReference<>(context);
        this.isOnlyTechnician = onlyTechnician;
    }

    public TaskGetEmployeeList(Context context) {
        this(context, false);
    }

    /**
     * The listener receives the result, and roleID is not sent because isOnlyTechnician stays
     * false.
     */
    public TaskGetEmployeeList(Context context, Callback mListener) {
        mWeakReference = new WeakReference<>(context);
        this.mListener = mListener;
    }

    @Override
    protected void onPreExecute() {
        Context context = mWeakReference.get();
        if (context != null) {
            mProgressDialog = new ProgressDialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
            mProgressDialog.setMessage(context.getString(R.string.global_dialog_please_wait));
            // setCancelable is not called, so the back key can close the dialog while the task
            // keeps running.
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        }
    }

    @Override
    protected String doInBackground(String... strings) {
        HttpsURLConnection conn = null;
        try {

            if (!Const_Lib.prepareSecurityCertificate(mWeakReference.get())) {
                return "Fail";
            }

            // The endpoint path is appended with a leading slash.
            URL url = new URL(AppUtils.getServerURL(mWeakReference.get()) + "/EmployeeList");
            conn = (HttpsURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            conn.setConnectTimeout(240000); //4 minutes
            conn.setReadTimeout(240000);

            JSONObject js = new JSONObject();
            try {
                js.put("Token", AppUtils.getToken(mWeakReference.get()));

                // -2 requests technicians only; for null, Android's JSONObject.put removes the
                // key, so roleID is omitted.
                js.put("roleID", isOnlyTechnician ? -2 : null);

            } catch (JSONException e) {
                return "Fail";
            }

            OutputStream os = conn.getOutputStream();
            os.write(js.toString().getBytes());
            os.flush();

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

        } catch (IOException e) {
            return "Fail";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        Context context = mWeakReference.get();
        if (context == null)
            return;

        try {

            // "Fail" is not JSON, so parsing throws and only a stack trace is logged; no toast is
            // shown and no callback runs.
            JSONObject jMain = new JSONObject(result);
            JSONObject jError = jMain.getJSONObject("Error");

            if (jError.getInt("ErrorCode") == 0) {
                // An explicit listener takes precedence; otherwise the context must implement
                // Callback.
                if (mListener != null) {
                    mListener.onGetEmployeeListFinished(result);
                } else {
                    ((Callback) context).onGetEmployeeListFinished(result);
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
        void onGetEmployeeListFinished(String result);
    }
}
