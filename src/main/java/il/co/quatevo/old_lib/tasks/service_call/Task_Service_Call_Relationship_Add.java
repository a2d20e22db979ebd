/*
 * Links a document to a service call on the server, with a please-wait dialog shown while the
 * request runs. The constructor reads the base URL and API token from the "Parameters" shared
 * preferences. doInBackground posts them with params[1] to params[3] to the
 * ServiceCallRelationshipAdd endpoint, and onPostExecute closes the dialog and reports the
 * outcome. "Fail" shows a toast, a nonzero Error.ErrorCode shows an alert with the code and the
 * server's message, and success passes the raw reply to the context, which must implement
 * Post_Run_Callback. The context is held weakly, so a collected context gets no dialog, toast or
 * callback.
 */
package il.co.quatevo.old_lib.tasks.service_call;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.db.Const_Lib;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class Task_Service_Call_Relationship_Add extends AsyncTask<String, Integer, String> {

    // Callback interface //
    public interface Post_Run_Callback {
        void on_Service_Call_Relationship_Add_Finished(String ret);
    }

    private String SERVER_URL;
    private String TOKEN;

    private ProgressDialog mProgressDialog;

    /**
     * Weak, so the task does not keep the context alive. Both UI-thread hooks return early when it
     * is gone.
     */
    private WeakReference<Context> mWeakReference;

    public Task_Service_Call_Relationship_Add(Context context) {

        mWeakReference = new WeakReference<>(context);

        // Load user settings //
        SharedPreferences settings = context.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        // Falls back to the library's demo URL when no base URL has been stored.
        SERVER_URL = settings.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
        TOKEN      = settings.getString("TOKEN_API",       "easySale");
    }

    @Override
    protected void onPreExecute() {

        // With no context, no dialog is created, and the null check on mProgressDialog in
        // onPostExecute handles that.
        Context context = mWeakReference.get();
        if (context == null)
            return;

        // Prepare progress dialog //
        mProgressDialog = new ProgressDialog(
                context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
        mProgressDialog.setMessage(context.getString(R.string.global_dialog_please_wait));
        mProgressDialog.show();
    }

    @Override
    protected String doInBackground(String... params) {

        HttpsURLConnection conn = null;
        try {

            // A false result skips the request, so the user sees the failure toast.
            if (!Const_Lib.prepareSecurityCertificate(mWeakReference.get()))
                return "Fail";

            // build JSON request
            URL url = new URL(SERVER_URL + "/ServiceCallRelationshipAdd");
            conn = (HttpsURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty( "Accept", "application/json");
            conn.setConnectTimeout(4*60*1000);
            // Four minutes (4*60*1000 = 240000 ms) each for connect and read, and the dialog stays
            // up the whole time.
            conn.setReadTimeout(4*60*1000);

            JSONObject body;
            try {
                body = new JSONObject();
                body.put("Token",              TOKEN);
                // params[0] is not read. The call id, document number and document type come from
                // params[1] to params[3], so at least four values are needed, or an uncaught
                // ArrayIndexOutOfBoundsException is thrown.
                body.put("calll_id",           params[1]);
                body.put("documentNumber",     params[2]);
                body.put("documentType",       params[3]);
            } catch (JSONException ex) {
                return "Fail";
            }

            // send body
            OutputStream os = conn.getOutputStream();
            os.write(body.toString().getBytes());
            os.flush();

            // Non-200 replies and I/O errors both return "Fail", which onPostExecute turns into
            // the toast.
            if (conn.getResponseCode() != HttpsURLConnection.HTTP_OK)
                return "Fail";

            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null)
                sb.append(line);

            conn.disconnect();

            return sb.toString();

        } catch (IOException ex) {
            return "Fail";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String ret) {

        // dismiss waiting dialog //
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();

        // The dialog is dismissed before this check, so it closes even when no result can be
        // shown.
        Context context = mWeakReference.get();
        if (context == null)
            return;

        // Checked before parsing, since "Fail" is not JSON and would otherwise end silently in the
        // catch block.
        if ("Fail".equals(ret)) {
            Toast.makeText(context, context.getString(R.string.sales_snack_bar_relationship_add_fail), Toast.LENGTH_LONG).show();
            return;
        }

        try {
            // Parse returned JSONObject //
            JSONObject json = new JSONObject(ret);

            // An Error object missing ErrorMessage throws JSONException. The exception is only
            // logged, so no alert or callback appears.
            if (json.getJSONObject("Error").getInt("ErrorCode") != 0) {
                // The ErrorCode is read again from the same object for the title, so code 5 gives
                // "ErrorCode: 5". The message puts the server's ErrorMessage above the local
                // failure text.
                new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                        .setTitle("ErrorCode: " + json.getJSONObject("Error").getInt("ErrorCode"))
                        .setMessage(json.getJSONObject("Error").getString("ErrorMessage") +
                                "\n\n" + context.getString(R.string.sales_snack_bar_relationship_add_fail))
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            } else {
                ((Task_Service_Call_Relationship_Add.Post_Run_Callback) context).on_Service_Call_Relationship_Add_Finished(ret);
            }

        } catch (JSONException ex) {
            // Reached for a reply that is not JSON or lacks the Error object or its integer
            // ErrorCode. Nothing is shown to the user.
            ex.printStackTrace();
        }
    }

}
