package il.co.quatevo.old_lib.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Task that generate document.
 *</br></br>
 * If there is a problem with the task, it will create a log at the phone.
 */
public class Task_Create_Document_Invoice_Payment extends AsyncTask<String, Integer, String> {

    /**
     * The activity is held strongly and must implement Callback, because onPostExecute casts it to
     * Callback without checking.
     */
    private Activity mActivity;
    private String SERVER_URL;
    private ProgressDialog mProgressDialog;


    /**
     * call back to parent activity
     * has only one method to override.
     */
    public interface Callback {
        /**
         * called after task finished running
         * @param result Receives a JSON string as a response message.
         */
        void On_Create_Document_Invoice_Payment(String result);
    }

    /**
     * @param activity called activity
     */
    public Task_Create_Document_Invoice_Payment(Activity activity) {
        // passing activity as an argument
        mActivity = activity;

        // The base URL is read once, when the task is built, from the "Parameters" preferences,
        // and falls back to the demo URL if SERVER_BASE_URL is not stored. Below it is joined with
        // a leading "/".
        SERVER_URL = mActivity.getSharedPreferences("Parameters", Context.MODE_PRIVATE).getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // prepare the progress dialog before it starts to run
        mProgressDialog = new ProgressDialog(mActivity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
        mProgressDialog.setMessage(mActivity.getString(R.string.global_dialog_please_wait));
        mProgressDialog.show();
    }

    @Override
    protected String doInBackground(String... params) {

        HttpsURLConnection connection = null;

        URL url;

        StringBuilder stringBuilder;

        try {
            // make sure that SSL security certificate is valid
            if (!Const_Lib.prepareSecurityCertificate(mActivity)) {
                // Every failure path returns the literal "Fail", so the callback gets either the
                // response body or that exact string.
                return "Fail";
            }

            // connect to web API
            url = new URL(SERVER_URL + "/DocumentInvoicePaymentCreate");
            // The base URL must be https for this cast to succeed.
            connection = (HttpsURLConnection) url.openConnection();

            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            // 240000 ms is 4 minutes each for connecting and for reading, so a stalled server can
            // hold the task for about 8 minutes before "Fail".
            connection.setConnectTimeout(240000);    // 4 Minutes
            connection.setReadTimeout(240000);       // 4 Minutes

            // write the request log
            AppUtils.insertLog(mActivity, params[0], url);

            // send to web API data is a form of a string in json format
            OutputStream outputStream = connection.getOutputStream();
            // params[0] must hold the JSON request body. It is encoded with the default charset,
            // which is UTF-8 on Android.
            outputStream.write(params[0].getBytes());
            outputStream.flush();
            outputStream.close();

            // This call sends the request and blocks until the status line arrives.
            int HttpResponse = connection.getResponseCode();

            // In case that response code is different from 200, return to the caller with fail flag.
            if (HttpResponse != HttpURLConnection.HTTP_OK) {
                return "Fail";
            } else {
                // read InputStream from server and convert it to string
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                stringBuilder = new StringBuilder();
                String temp;

                // readLine drops the line breaks, so a multi-line response is joined into one
                // line. This is harmless for JSON.
                while ((temp = bufferedReader.readLine()) != null) {
                    stringBuilder.append(temp);
                }
                bufferedReader.close();

                connection.disconnect();
            }
        } catch (MalformedURLException e) {
            Log.e("SAPremum_Log_Tag", "Class Task_Create_Document Method doInBackground - MalformedURLException 100 " + e.getMessage() + " Data { " + (params[0]) + " } ");
            return "Fail";
        } catch (IOException e) {
            Log.e("SAPremum_Log_Tag", "Class Task_Create_Document Method doInBackground - IOException 101 " + e.getMessage() + " Data { " + (params[0]) + " } ");
            return "Fail";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        // This is only reached after a 200 response, so stringBuilder is always assigned here.
        return stringBuilder.toString();
    }

    @Override
    protected void onPostExecute(String result) {
        // check if progressDialog is valid
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            // dismiss the progressDialog after running
            mProgressDialog.dismiss();
        }

        // call back to parent activity with JSONObject in a form of a string.
        ((Callback) mActivity).On_Create_Document_Invoice_Payment(result);
    }
}
