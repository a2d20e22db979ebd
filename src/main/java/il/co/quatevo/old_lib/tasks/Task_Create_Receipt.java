package il.co.quatevo.old_lib.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a receipt JSON to ReceiptCreate. It passes the response to the context only when the
 * server's ErrorCode is 0, and otherwise shows the error.
 */
public class Task_Create_Receipt extends AsyncTask<String, Integer, String> {

    /**
     * A weak reference keeps the task from holding the screen alive, so every get() may return
     * null.
     */
    private WeakReference<Context> mWeakReference;
    private String SERVER_URL;
    private ProgressDialog mProgressDialog;

    /**
     * call back to parent activity
     * has only one method to override.
     */
    public interface Post_Run_Callback {
        /**
         * called after task finished running
         * @param result Receives a JSON string as a response message.
         */
        void on_Create_Receipt_Finished(String result);
    }

    /**
     * @param context called context
     */
    public Task_Create_Receipt(Context context) {
        mWeakReference = new WeakReference<>(context);
        // Paths are appended to this value with no separator, unlike the tasks that read the
        // "Parameters" preference directly.
        SERVER_URL = AppUtils.getServerURL(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // prepare the progress dialog before it starts to run
        Context context = mWeakReference.get();
        // If the context is already gone, no dialog is created; onPostExecute checks for null
        // before dismissing.
        if (context != null) {
            mProgressDialog = new ProgressDialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
            mProgressDialog.setMessage(context.getString(R.string.global_dialog_please_wait));
            // Touching outside does not close the dialog, but the back key still can, and that
            // does not stop the task.
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        }
    }

    @Override
    protected String doInBackground(String... params) {

        HttpsURLConnection connection = null;

        URL url;

        StringBuilder stringBuilder;

        try {
            // make sure that SSL security certificate is valid
            if (!Const_Lib.prepareSecurityCertificate(mWeakReference.get())) {
                return "Fail";
            }

            // connect to web API
            url = new URL(SERVER_URL + "ReceiptCreate");
            connection = (HttpsURLConnection) url.openConnection();

            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            connection.setConnectTimeout(240000);    // 4 Minutes
            connection.setReadTimeout(240000);       // 4 Minutes

            // write the request log
            AppUtils.insertLog(mWeakReference.get(), params[0], url);

            // send to web API data is a form of a string in json format
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(params[0].getBytes());
            outputStream.flush();

            // In case that response code is different from 200, return to the caller with fail flag.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Fail";
            } else {
                // read InputStream from server and convert it to string
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                stringBuilder = new StringBuilder();
                String temp;

                while ((temp = bufferedReader.readLine()) != null) {
                    stringBuilder.append(temp);
                }

                bufferedReader.close();
                connection.disconnect();
            }
        } catch (IOException e) {
            return "Fail";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return stringBuilder.toString();
    }

    @Override
    protected void onPostExecute(String result) {
        // check if progressDialog is valid
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            // dismiss the progressDialog after running
            mProgressDialog.dismiss();
        }

        // get reference to parent activity
        Context context = mWeakReference.get();

        // parent activity no longer exist
        if (context == null) {
            // With no context left, the result is dropped and no callback is made.
            return;
        }

        if ("Fail".equals(result)) {
            Toast.makeText(context, "The receipt was not saved.", Toast.LENGTH_LONG).show();
            return;
        }

        // generate object in json format from the argument object in a form of string
        JSONObject jsonObject;
        try {
            // create jsonObject from result string
            jsonObject = new JSONObject(result);

            // an ErrorCode of 0 means success
            if (jsonObject.getJSONObject("Error").getInt("ErrorCode") == 0) {
                ((Post_Run_Callback) context).on_Create_Receipt_Finished(result);
            } else {
                // A non-zero ErrorCode goes to an alert instead of the callback, so
                // on_Create_Receipt_Finished only ever sees successful responses.
                AppUtils.showJsonAlertDialog(context, jsonObject, true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
