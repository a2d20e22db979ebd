/*
 * Requests the details of one receipt from the ReceiptDetails endpoint and checks the error block
 * in the JSON reply before handing the raw body to the activity. The activity is cast to
 * Post_Run_Callback only on success, so an activity that does not implement it fails at that
 * point, not at construction. Network failures produce "Fail", which does not parse as JSON and
 * ends in a short toast. Errors reported by the server show an alert with their code and message
 * instead.
 */
package il.co.quatevo.old_lib.tasks;

import android.app.Activity;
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
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class Task_Get_Receipt_Details extends AsyncTask<String, Integer, String> {

    private Activity mActivity;
    private String SERVER_URL;
    private String TOKEN;

    public interface Post_Run_Callback {
        void on_Get_Receipt_Details_Finished(String receiptDetails);
    }

    private ProgressDialog mProgressDialog;

    public Task_Get_Receipt_Details(Activity mActivity) {
        this.mActivity = mActivity;
        SharedPreferences pref = mActivity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        this.SERVER_URL = pref.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL); // getting String
        this.TOKEN = pref.getString("TOKEN_API", "easySale"); // getting String
    }

    @Override
    protected void onPreExecute() {
        mProgressDialog = new ProgressDialog(mActivity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
        mProgressDialog.setMessage(mActivity.getString(R.string.global_dialog_please_wait));
        mProgressDialog.show();
    }

    /**
     * Only params[1], the receipt number, is read, so params needs at least two entries.
     */
    @Override
    protected String doInBackground(String... params) {
        HttpsURLConnection urlConnection = null;
        try {

            if (Const_Lib.prepareSecurityCertificate(mActivity)) {
                URL url = new URL(SERVER_URL + "/ReceiptDetails");
                urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setDoOutput(true);
                //set headers and method
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");
                //set connection timeout
                urlConnection.setConnectTimeout(240000);
                urlConnection.setReadTimeout(240000);
                // json data
                JSONObject jsonParam = new JSONObject();
                try {
                    jsonParam.put("Token", TOKEN);
                    // If params[1] is null, JSONObject.put removes the key, so ReceiptNumber is
                    // left out of the body.
                    jsonParam.put("ReceiptNumber", params[1]);
                } catch (JSONException e) {
                    return "Fail";
                }

                OutputStream os = urlConnection.getOutputStream();
                os.write(jsonParam.toString().getBytes());
                os.flush();

                int statusCode = urlConnection.getResponseCode();
                if (statusCode != HttpsURLConnection.HTTP_OK) {
                    return "Fail";
                }

                BufferedReader br = new BufferedReader(new InputStreamReader((urlConnection.getInputStream())));
                String line = "";
                StringBuilder responseArray = new StringBuilder();
                while ((line = br.readLine()) != null) {
                    responseArray.append(line);
                }
                urlConnection.disconnect();

                return responseArray.toString();

            } else {
                // Returned when certificate preparation reports false; onPostExecute then shows
                // the toast.
                return "Fail";
            }
        } catch (IOException e) {
            return "Fail";
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
        try {
            // "Fail" or any other non-JSON body throws JSONException here and goes to the toast.
            JSONObject jsonStringObject = new JSONObject(result);
            // The reply must hold an "Error" object with an integer "ErrorCode". If either is
            // missing, the toast branch runs too.
            JSONObject ErrorResponse = jsonStringObject.getJSONObject("Error");
            int ErrorCode = ErrorResponse.getInt("ErrorCode");
            // Zero means success, and the whole body, not just the error block, goes to the
            // callback for parsing.
            if (ErrorCode == 0) {
                Post_Run_Callback callback = (Post_Run_Callback) mActivity;
                callback.on_Get_Receipt_Details_Finished(result);
            } else {
                // An ErrorCode of 5 shows the title "ErrorCode: 5" with ErrorMessage as the text.
                // If ErrorMessage is missing, JSONException is thrown before the dialog is shown,
                // so the toast appears instead.
                new AlertDialog.Builder(mActivity)
                        .setTitle("ErrorCode: " + ErrorResponse.getInt("ErrorCode"))
                        .setMessage(ErrorResponse.getString("ErrorMessage"))
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(mActivity,"failed to get document details",Toast.LENGTH_SHORT).show();
        }

    }
}
