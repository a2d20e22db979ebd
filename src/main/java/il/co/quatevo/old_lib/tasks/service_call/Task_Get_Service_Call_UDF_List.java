/*
 * Fetches the user-defined field list for service calls, optionally for a single call.
 * doInBackground posts the API token, plus callID from params[1] when that value is not empty, to
 * the ServiceCallUDF endpoint, and returns the reply text or "Fail". onPostExecute parses the
 * reply and shows the JSON alert dialog for a nonzero Error.ErrorCode. Otherwise it passes the raw
 * text to the dialog fragment if one was given, else to the context. The context is held weakly,
 * and no progress dialog is shown.
 */
package il.co.quatevo.old_lib.tasks.service_call;

import android.content.Context;
import android.os.AsyncTask;

import androidx.fragment.app.DialogFragment;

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

public class Task_Get_Service_Call_UDF_List extends AsyncTask<String, Integer, String> {

    //  Callback interface  //
    public interface Post_Run_Callback {
        void on_Get_Service_Call_UDF_List_Finished(String ret);
    }

    private String SERVER_URL;
    private String TOKEN;

    /**
     * Checked for null in onPostExecute, so a collected context receives no alert or callback.
     */
    private WeakReference<Context> mWeakReference;
    private DialogFragment mDialogFragment;

    public Task_Get_Service_Call_UDF_List(Context context) {
        // Without a fragment, the context itself must implement Post_Run_Callback.
        this(context, null);
    }

    public Task_Get_Service_Call_UDF_List(Context context, DialogFragment dialogFragment) {
        mWeakReference  = new WeakReference<>(context);
        mDialogFragment = dialogFragment;
        SERVER_URL      = AppUtils.getServerURL(context);
        TOKEN           = AppUtils.getToken(context);
    }

    @Override
    protected String doInBackground(String... params) {

        HttpsURLConnection conn = null;
        try {

            if (!Const_Lib.prepareSecurityCertificate(mWeakReference.get()))
                return "Fail";

            // build JSON request
            URL url = new URL(SERVER_URL + "/ServiceCallUDF");
            conn = (HttpsURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty( "Accept",      "application/json");
            conn.setConnectTimeout(4*60*1000);
            conn.setReadTimeout(4*60*1000);

            JSONObject body;
            try {
                body = new JSONObject();
                body.put("Token",      TOKEN);
                // An empty params[1] sends only the token: params ["", ""] posts {"Token": …} with
                // no callID. params[1] must not be null, since equals is called on it, and
                // params[0] is not read.
                if(!params[1].equals("")) {
                    body.put("callID",        params[1]);
                }
            } catch (JSONException ex) {
                return "Fail";
            }

            // send body
            OutputStream os = conn.getOutputStream();
            os.write(body.toString().getBytes());
            os.flush();


            // Statuses other than 200 return "Fail" and skip reading the body.
            if (conn.getResponseCode() != HttpsURLConnection.HTTP_OK)
                return "Fail";

            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null)
                sb.append(line);

            // The finally block disconnects again, which also covers the early returns.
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

        Context context = mWeakReference.get();
        if (context == null)
            return;

        // A "Fail" result throws on parsing and is only logged, so the user gets neither an alert
        // nor a callback.
        try {
            // Parse returned JSONObject //
            JSONObject json = new JSONObject(ret);
            JSONObject errorDetails = json.getJSONObject("Error");

            if (errorDetails.getInt("ErrorCode") != 0) {
                AppUtils.showJsonAlertDialog(context, json, true);
            } else {
                // A given fragment receives the result instead of the context. Either one must
                // implement Post_Run_Callback, or the cast throws ClassCastException.
                if (mDialogFragment != null) {
                    ((Task_Get_Service_Call_UDF_List.Post_Run_Callback) mDialogFragment).on_Get_Service_Call_UDF_List_Finished(ret);
                } else {
                    ((Task_Get_Service_Call_UDF_List.Post_Run_Callback) context).on_Get_Service_Call_UDF_List_Finished(ret);
                }
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }
}
