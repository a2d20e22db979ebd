/*
 * Fetches the expenses of one service call. doInBackground posts the API token and the call id,
 * taken from params[1] and sent under the key "calll_id", to the ServiceCallExpenses endpoint, and
 * returns the reply text or "Fail". onPostExecute parses that text and shows the JSON alert dialog
 * when Error.ErrorCode is nonzero. Otherwise it hands the raw text to the given dialog fragment
 * or, without one, to the context. No progress dialog is shown, and the context is held weakly, so
 * a collected context gets nothing.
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

public class Task_Get_Service_Call_Expenses extends AsyncTask<String, Integer, String> {

    // Callback interface //
    public interface Post_Run_Callback {
        void on_Get_Service_Call_Expenses_Finished(String ret);
    }

    /**
     * Weak, so the task does not keep the context alive. onPostExecute drops the result if the
     * context has been collected.
     */
    private WeakReference<Context> mWeakReference;
    private DialogFragment mDialogFragment;
    private String SERVER_URL;
    private String TOKEN;

    public Task_Get_Service_Call_Expenses(Context context) {
        this(context, null);
    }

    public Task_Get_Service_Call_Expenses(Context context, DialogFragment dialogFragment) {
        mWeakReference = new WeakReference<>(context);
        mDialogFragment = dialogFragment;
        // The server URL and token are read once here, on the calling thread, so later setting
        // changes do not affect a task already created.
        SERVER_URL = AppUtils.getServerURL(context);
        TOKEN = AppUtils.getToken(context);
    }


    @Override
    protected String doInBackground(String... params) {

        HttpsURLConnection conn = null;
        try {

            if (!Const_Lib.prepareSecurityCertificate(mWeakReference.get()))
                return "Fail";

            // build JSON request
            URL url = new URL(SERVER_URL + "/ServiceCallExpenses");
            conn = (HttpsURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            conn.setConnectTimeout(4 * 60 * 1000);
            conn.setReadTimeout(4 * 60 * 1000);

            JSONObject body;
            try {
                body = new JSONObject();
                body.put("Token", TOKEN);
                // Only params[1] is read and params[0] is ignored, so callers must pass at least
                // two values.
                body.put("calll_id", params[1]);

            } catch (JSONException ex) {
                return "Fail";
            }

            // send body
            OutputStream os = conn.getOutputStream();
            os.write(body.toString().getBytes());
            os.flush();

            // Any status other than 200 maps to "Fail" and skips reading the body.
            if (conn.getResponseCode() != HttpsURLConnection.HTTP_OK)
                return "Fail";

            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null)
                sb.append(line);

            // The finally block disconnects again, which also covers every early return above.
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

        // A "Fail" result is not valid JSON and lands in the catch block, so failures are only
        // logged and no callback fires.
        try {
            // Parse returned JSONObject //
            JSONObject json = new JSONObject(ret);
            JSONObject errorDetails = json.getJSONObject("Error");

            if (errorDetails.getInt("ErrorCode") != 0) {
                AppUtils.showJsonAlertDialog(context, json, true);
            } else {
                // The fragment, when given, wins over the context. Whichever receives the call
                // must implement Post_Run_Callback, or a ClassCastException is thrown.
                if (mDialogFragment != null) {
                    ((Task_Get_Service_Call_Expenses.Post_Run_Callback) mDialogFragment).on_Get_Service_Call_Expenses_Finished(ret);
                } else {
                    ((Task_Get_Service_Call_Expenses.Post_Run_Callback) context).on_Get_Service_Call_Expenses_Finished(ret);
                }
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }
}
