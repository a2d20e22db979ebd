/*
 * Fetches bin allocation data for one item in one warehouse from the server on a background thread
 * and hands the raw JSON text to a Callback on the UI thread. onPreExecute shows a wait dialog,
 * doInBackground posts a JSON request over HTTPS and returns the response body or the literal
 * "Fail", and onPostExecute dismisses the dialog and then shows a toast, shows an alert built from
 * the response, or calls the listener. The Context is held only through a WeakReference, and both
 * UI steps check that it still exists before using it.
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

public class TaskGetBinAllocationList extends AsyncTask<String, Void, String> {
    /**
     * Held weakly so the task does not keep the Context reachable; onPreExecute skips the dialog
     * and onPostExecute skips all result handling once it has been cleared.
     */
    private WeakReference<Context> mWeakReference;
    private Callback mListener;
    /**
     * Stays null when the Context was already gone in onPreExecute, which is why onPostExecute
     * checks it before dismissing.
     */
    private ProgressDialog mProgressDialog;

    public TaskGetBinAllocationList(Context context, Callback listener) {
        mWeakReference = new WeakReference<>(context);
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {

        Context context = mWeakReference.get();
        if(context  != null) {
            mProgressDialog = new ProgressDialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
            mProgressDialog.setMessage(context.getString(R.string.global_dialog_please_wait));
            mProgressDialog.show();
        }
    }

    @Override
    protected String doInBackground(String... params) {

        StringBuilder sb = new StringBuilder();
        HttpsURLConnection connection = null;

        try {
            // Certificate setup has to succeed before a connection is opened; otherwise the task
            // ends with "Fail" and sends nothing.
            if(!Const_Lib.prepareSecurityCertificate(mWeakReference.get())) {

                return "Fail";
            }

            // The endpoint name is appended with no separator, so a base URL ending in "/api/"
            // gives ".../api/BinAlloctionList".
            String serverUrl = AppUtils.getServerURL(mWeakReference.get()) + "BinAlloctionList";

            URL url = new URL(serverUrl);
            connection = (HttpsURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept","application/json");
            // Both timeouts are 240000 ms, four minutes each for connecting and for reading.
            connection.setConnectTimeout(240000);
            connection.setReadTimeout(240000);

            JSONObject req = new JSONObject();
            try {
                req.put("Token", AppUtils.getToken(mWeakReference.get()));
                req.put("DeviceId", AppUtils.getDeviceID(mWeakReference.get()));
                req.put("FCM_Token", AppUtils.getFCMToken(mWeakReference.get()));
                req.put("Location", AppUtils.getLocation(mWeakReference.get()));
                req.put("ItemCode", params[0]);
                req.put("WhsCode", params[1]);

            } catch (JSONException e) {

                return "Fail";
            }

            OutputStream os = connection.getOutputStream();
            // getBytes() uses the platform default charset, which is UTF-8 on Android.
            os.write(req.toString().getBytes());
            os.flush();
            os.close();

            // Any status other than 200 ends the task with "Fail" without reading the error body.
            if(connection.getResponseCode() != HttpsURLConnection.HTTP_OK) { // Response is not success

                return "Fail";
            }

            // Response is success
            BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));


            String line;
            // readLine drops line terminators, so a multi-line body is joined into one string;
            // line breaks between JSON tokens do not matter to the parser.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();

            connection.disconnect();

        } catch (IOException e) {
            // Every failure returns the literal "Fail", which onPostExecute reports with a toast;
            // the listener is not called.
            return "Fail";
        } finally {
            // The finally block runs on every path once a connection exists, including the early
            // "Fail" returns, so each of them is disconnected.
            if(connection != null)
                connection.disconnect();
        }


        return sb.toString();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Dismissal is guarded because dismissing a dialog whose window has already gone can
        // throw.
        try {
            if(mProgressDialog != null && mProgressDialog.isShowing())
                mProgressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Context context = mWeakReference.get();
        if(context  == null)
            return;

        if("Fail".equals(result)) {
            AppUtils.showToast(context, "Unable to load bin locations");
            return;
        }

        try {
            JSONObject json = new JSONObject(result);

            // A nonzero ErrorCode shows the server's message instead of calling the listener; a
            // body without Error or ErrorCode throws JSONException, which is only printed, so
            // neither a dialog nor the listener is reached.
            if(json.getJSONObject("Error").getInt("ErrorCode") != 0) {
                AppUtils.showJsonAlertDialog(context, json, true);


            } else {


                // The listener gets the full response text, not the parsed JSONObject.
                if(mListener != null)
                    mListener.OnTaskFinished(result);
            }


        } catch (JSONException e) {
            e.printStackTrace();

        }

    }


    public interface Callback {
        public void OnTaskFinished(String result);
    }
}
