/*
 * Fetches an equipment card from the server while a please-wait dialog is shown. onPreExecute
 * opens the dialog. doInBackground posts the token, device id, FCM token, location and the four
 * lookup values params[0] to params[3] to the EquipmentCard endpoint. onPostExecute closes the
 * dialog and checks the reply's Error.ErrorCode: a nonzero code shows the JSON alert dialog, and
 * zero passes the raw reply to the dialog fragment if one was given, otherwise to the context. The
 * context is held weakly, so a context collected before completion gets no dialog and no callback.
 */
package il.co.quatevo.old_lib.tasks.service_call;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import androidx.fragment.app.DialogFragment;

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

public class Task_Get_Equipment_Card extends AsyncTask<String, Integer, String> {

    // Callback interface //
    public interface Post_Run_Callback {
        void on_Get_Equipment_Card_Finished(String ret);
    }

    private String SERVER_URL;
    private String TOKEN;

    // Progress message //
    private ProgressDialog mProgressDialog;

    /**
     * Weak, so a running task does not keep the context alive. onPreExecute and onPostExecute
     * check it for null, while doInBackground passes get() on as is, which may be null.
     */
    private WeakReference<Context> mWeakReference;
    /**
     * When set, this receives the success callback in place of the context, and it must implement
     * Post_Run_Callback.
     */
    private DialogFragment mDialogFragment;

    public Task_Get_Equipment_Card(Context context) {
        // With no fragment, the result goes to the context itself.
        this(context, null);
    }

    public Task_Get_Equipment_Card(Context context, DialogFragment dialogFragment) {
        mWeakReference  = new WeakReference<Context>(context);
        SERVER_URL      = AppUtils.getServerURL(context);
        TOKEN           = AppUtils.getToken(context);
        mDialogFragment = dialogFragment;
    }

    @Override
    protected void onPreExecute() {

        // If the context is already gone, no dialog is created, and the null check on
        // mProgressDialog in onPostExecute covers that case.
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

            if (!Const_Lib.prepareSecurityCertificate(mWeakReference.get()))
                return "Fail";

            // build JSON request
            URL url = new URL(SERVER_URL + "/EquipmentCard");
            conn = (HttpsURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept",       "application/json");
            // Four minutes (240000 ms) each for connect and read, and the dialog stays up the
            // whole time.
            conn.setConnectTimeout(4*60*1000);
            conn.setReadTimeout(4*60*1000);

            JSONObject body;
            try {
                body = new JSONObject();
                body.put("Token",     TOKEN);
                // Device id, FCM token and location are fetched from the weakly held context on
                // the background thread.
                body.put("DeviceId",  AppUtils.getDeviceID(mWeakReference.get()));
                body.put("FCM_Token", AppUtils.getFCMToken(mWeakReference.get()));
                body.put("Location",  AppUtils.getLocation(mWeakReference.get()));
                // params must hold at least four entries. A shorter array throws
                // ArrayIndexOutOfBoundsException, which neither catch block handles.
                body.put("CardCode",     params[0]);
                body.put("ItemCode",     params[1]);
                body.put("MnfNumber",     params[2]);
                body.put("SerialNumber", params[3]);
            } catch (JSONException ex) {
                return "Fail";
            }

            // send body
            OutputStream os = conn.getOutputStream();
            os.write(body.toString().getBytes());
            os.flush();

            // Non-200 replies become "Fail", as do I/O errors caught below.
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

        Context context = mWeakReference.get();
        if (context == null)
            return;

        try {
            // A "Fail" result is not JSON, so this throws and the exception is only logged. The
            // user sees the dialog close with no alert and no callback.
            JSONObject json = new JSONObject(ret);
            // A reply without an Error object, or without an integer ErrorCode in it, also ends in
            // the catch block.
            JSONObject errorDetails = json.getJSONObject("Error");

            if (errorDetails.getInt("ErrorCode") != 0) {
                AppUtils.showJsonAlertDialog(context, json, true);
            } else {
                // The fragment takes priority over the context. A target that does not implement
                // Post_Run_Callback throws ClassCastException here.
                if (mDialogFragment != null) {
                    ((Task_Get_Equipment_Card.Post_Run_Callback) mDialogFragment).on_Get_Equipment_Card_Finished(ret);
                } else {
                    ((Task_Get_Equipment_Card.Post_Run_Callback) context).on_Get_Equipment_Card_Finished(ret);
                }
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }
}
