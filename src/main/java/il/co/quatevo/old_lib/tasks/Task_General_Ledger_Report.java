package il.co.quatevo.old_lib.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.db.Const_Lib;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task that loads the general ledger report.
 */
public class Task_General_Ledger_Report extends AsyncTask<String, Integer, String> {

    /**
     * The activity is held strongly until the task finishes. It is used for the certificate check,
     * the dialog and the preferences.
     */
    private Activity mActivity;

    private String SERVER_URL;
    private String TOKEN;

    /**
     * The callback is passed in rather than cast from the activity, and may be null.
     */
    private Post_Run_Callback mCallback;

    private ProgressDialog mProgressDialog;

    public interface Post_Run_Callback {
        void on_General_Ledger_Report_Finished(String result);
    }

    /**
     * @param activity called activity
     */
    public Task_General_Ledger_Report(Activity activity, Post_Run_Callback callback) {
        // passing activity as an argument
        mActivity = activity;

        mCallback = callback;

        SharedPreferences sharedPreferences = mActivity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SERVER_URL = sharedPreferences.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
        // If TOKEN_API is not stored, a fixed default token is sent.
        TOKEN = sharedPreferences.getString("TOKEN_API", "easySale");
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

        // create a connection to web api
        try {
            // make sure that SSL security certificate is valid
            if (!Const_Lib.prepareSecurityCertificate(mActivity)) {
                return "Fail";
            }

            // connect to web API
            url = new URL(SERVER_URL + "/GeneralLedger");
            connection = (HttpsURLConnection) url.openConnection();

            // set connection properties
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            connection.setConnectTimeout(240000);    // 4 Minutes
            connection.setReadTimeout(240000);       // 4 Minutes

            JSONObject jsonObjectData = new JSONObject();

            try {
                jsonObjectData.put("Token", TOKEN);
                // params[0] is the card number, and params[1] and params[2] are the date range.
                // They are sent as given, so the caller decides their format.
                jsonObjectData.put("CardNum", params[0]);
                jsonObjectData.put("FromDate", params[1]);
                jsonObjectData.put("ToDate", params[2]);
            } catch (JSONException e) {
                return "Fail";
            }

            // send to web API data is a form of a string in json format
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(jsonObjectData.toString().getBytes());
            outputStream.flush();

            // in case that response code is different from 200, return to the caller with fail flag.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // Every failure returns the literal "Fail", which the callback receives in place
                // of the JSON body.
                return "Fail";
            } else {
                // read InputStream from server and convert it to string
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                stringBuilder = new StringBuilder();
                String temp;

                while ((temp = bufferedReader.readLine()) != null) {
                    stringBuilder.append(temp);
                }

                connection.disconnect();
            }
        } catch (IOException e) {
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

        // With a null callback the dialog is still dismissed, but the result is dropped.
        if (mCallback != null) {
            mCallback.on_General_Ledger_Report_Finished(result);
        }
    }

}
