package il.co.quatevo.old_lib.tasks.udf;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link AsyncTask} that implements sending {@link JSONObject} via HTTPS Post to the API DocumentUDF.<br>
 * The Task is implemented to be instantiate from {@link Activity}'s that implements {@link Post_Run_Callback}.<br>
 * The Task response return via interface when Task finished.
 */

public class Task_Get_Document_UDF_List extends AsyncTask<String, Integer, String> {

    private String SERVER_URL, TOKEN;
    private ProgressDialog mProgressDialog;
    /**
     * Weak reference, so the task does not keep a closed activity alive. Once the context is
     * collected, the dialog and callback steps are skipped.
     */
    private WeakReference<Context> mWeakReference;
    private Post_Run_Callback listener;

    /**
     * Public constructor.<br>
     * Instantiate a {@link AsyncTask} for sending {@link JSONObject} via HTTPS Post to the API DocumentUDF.<br>
     * Return a JSON string contain the Document UDF info matched the document number the send to the server.<br>
     * Need to implements first public constructor interface implements {@link Post_Run_Callback}.
     *
     * @param context       The container {@link Activity}.<br>
     */
    public Task_Get_Document_UDF_List(Context context) {
        // With this constructor listener stays null, so the context itself must implement
        // Post_Run_Callback.
        this.mWeakReference = new WeakReference<>(context);
        // The URL and token are captured here, so later changes to them are not seen by this task.
        this.SERVER_URL = AppUtils.getServerURL(mWeakReference.get());
        this.TOKEN = AppUtils.getToken(mWeakReference.get());
    }

    /**
     * Public constructor.<br>
     * Instantiate a {@link AsyncTask} for sending {@link JSONObject} via HTTPS Post to the API DocumentUDF.<br>
     * Return a JSON string contain the Document UDF info matched the document number the send to the server.<br>
     * In this public constructor implements {@link Post_Run_Callback} interface not needed.
     *
     * @param context           The container {@link Activity}.<br>
     * @param post_Run_Callback The {@link Post_Run_Callback} interface callback.<br>
     */
    public Task_Get_Document_UDF_List(Context context, Post_Run_Callback post_Run_Callback) {
        this.mWeakReference = new WeakReference<>(context);
        this.SERVER_URL = AppUtils.getServerURL(mWeakReference.get());
        this.TOKEN = AppUtils.getToken(mWeakReference.get());
        this.listener = post_Run_Callback;
    }

    // ========================================================================
    // ================================= Override ============================= 
    // ========================================================================

    @Override
    protected void onPreExecute() {
        Context context = mWeakReference.get();
        // If the context is already gone, no dialog is shown. The null check in onPostExecute then
        // skips the dismissal.
        if (context == null) return;

        mProgressDialog = new ProgressDialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
        mProgressDialog.setMessage(context.getString(R.string.global_dialog_please_wait));
        mProgressDialog.show();
    }

    @Override
    protected String doInBackground(String... params) {
        HttpsURLConnection urlConnection = null;
        String result = null;

        try {
            // The catch below takes any Exception, so every failure, including missing arguments,
            // yields "Fail".
            if (!Const_Lib.prepareSecurityCertificate(mWeakReference.get())) return "Fail";

            URL url = new URL(SERVER_URL + "/DocumentUDF");
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setConnectTimeout(240000);
            urlConnection.setReadTimeout(240000);

            JSONObject jObj_Param = new JSONObject();

            try {
                jObj_Param.put("Token", TOKEN);
                // params[0] is the document number and params[1] the document type. Fewer than two
                // arguments throw, and the task returns "Fail".
                jObj_Param.put("DocumentNumber", params[0]);
                jObj_Param.put("DocumentType", params[1]);
            } catch (JSONException jEx) {
                return "Fail";
            }

            OutputStream os = urlConnection.getOutputStream();
            os.write(jObj_Param.toString().getBytes());
            os.flush();

            int HttpResult = urlConnection.getResponseCode();
            if (HttpResult == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                result = sb.toString();
                urlConnection.disconnect();

            } else {
                return "Fail";
            }

        } catch (Exception ex) {
            return "Fail";
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // The dialog is dismissed before the context check, so it closes even if the context has
        // been collected.
        if (mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();

        Context context = mWeakReference.get();
        // When the context is collected, the result is dropped and neither callback runs.
        if (context == null) return;

        if (listener != null) listener.on_Get_Document_UDF_List_Finished(result);
        else {
            // This cast throws ClassCastException when no listener was given and the context does
            // not implement Post_Run_Callback.
            Post_Run_Callback cb = (Post_Run_Callback) context;
            cb.on_Get_Document_UDF_List_Finished(result);
        }
    }

    // ========================================================================
    // ================================= Interfaces ============================= 
    // ========================================================================

    public interface Post_Run_Callback {
        void on_Get_Document_UDF_List_Finished(String result);
    }
}
