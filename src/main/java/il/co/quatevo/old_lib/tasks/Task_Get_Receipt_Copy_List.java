/*
 * Posts a receipt-list request with optional filters to the ReceiptList endpoint and hands the raw
 * body, or "Fail", to the launching activity. The activity is both the UI context and the
 * callback, so the constructor throws ClassCastException if it does not implement
 * Post_Run_Callback. The server base URL and token come from the "Parameters" preferences at
 * construction. A wait dialog is shown before the request and dismissed before the callback runs.
 */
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
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class Task_Get_Receipt_Copy_List extends AsyncTask<String, Integer, String> {

    private Post_Run_Callback callback;
    private Activity mActivity;
    private String SERVER_URL;
    private String TOKEN;

    public interface Post_Run_Callback {
        void on_Receipt_Copy_List_Finished(String receiptList);
    }

    private ProgressDialog mProgressDialog;

    public Task_Get_Receipt_Copy_List(Activity mActivity) {
        this.mActivity = mActivity;
        this.callback = (Post_Run_Callback) mActivity;
        SharedPreferences pref = mActivity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        // The default URL and the "easySale" token are used only when their keys are missing from
        // the preferences.
        this.SERVER_URL = pref.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL); // getting String
        this.TOKEN = pref.getString("TOKEN_API", "easySale"); // getting String
    }

    @Override
    protected void onPreExecute() {
        mProgressDialog = new ProgressDialog(mActivity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
        mProgressDialog.setMessage(mActivity.getString(R.string.global_dialog_please_wait));
        mProgressDialog.show();
    }

    @Override
    protected String doInBackground(String... params) {
        HttpsURLConnection urlConnection = null;
        try {

            if (Const_Lib.prepareSecurityCertificate(mActivity)) {
                publishProgress(1);
                // This path puts a "/" between the base URL and the endpoint name, unlike the
                // query-results and HTML tasks.
                URL url = new URL(SERVER_URL + "/ReceiptList");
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
                    if (params[1] != null)
                        jsonParam.put("CardCode", params[1]);
                    // SlpCode is also left out when it holds the four-character text "null", not
                    // only when it is a null reference.
                    if (params[2] != null && !params[2].equals("null"))
                        jsonParam.put("SlpCode", params[2]);
                    if (params[3] != null)
                        jsonParam.put("FromDate", params[3]);
                    if (params[4] != null)
                        jsonParam.put("ToDate", params[4]);
                } catch (JSONException e) {
                    return "Fail";
                }

                OutputStream os = urlConnection.getOutputStream();
                os.write(jsonParam.toString().getBytes());
                os.flush();

                // A non-200 status returns "Fail" without reading the body.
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

                publishProgress(50);

                return responseArray.toString();

            } else {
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
        // The callback runs in every case, with "Fail" on any error, so the activity has to check
        // for that string before parsing.
        callback.on_Receipt_Copy_List_Finished(result);
    }
}
