/*
 * Deletes one activity on the server through the ActivityDelete endpoint, using the same
 * background pattern as the other activity tasks. A wait dialog is shown first, then a JSON body
 * with the token and the activity key is posted over HTTPS. The reply text, or "Fail", goes back
 * to the UI thread. There a zero ErrorCode calls the hosting context's Post_Run_Callback, and
 * anything else shows an alert.
 */
package il.co.quatevo.old_lib.tasks.activity;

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

public class TaskActivityDelete extends AsyncTask<String, Integer, String> {

    private String SERVER_URL;
    private String TOKEN;
    private ProgressDialog mProgressDialog;
    /**
     * Weak so the request does not pin the screen; checked for null before the dialog and before
     * the result is used.
     */
    private WeakReference<Context> mWeakReference;

    public TaskActivityDelete(Context mContext) {
        this.mWeakReference = new WeakReference<>(mContext);
        SERVER_URL = AppUtils.getServerURL(mContext);
        TOKEN = AppUtils.getToken(mContext);
    }

    /**
     * The hosting context must implement this, or the cast in onPostExecute throws
     * ClassCastException; no data is passed back.
     */
    public interface Post_Run_Callback {
        void on_Delete_Activity_Event_Finished();
    }

    @Override
    protected void onPreExecute() {
        Context mContext = mWeakReference.get();
        if (mContext != null) {
            mProgressDialog = new ProgressDialog(mContext, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
            mProgressDialog.setMessage(mContext.getString(R.string.global_dialog_please_wait));
            mProgressDialog.show();
        }
    }

    @Override
    protected String doInBackground(String... params) {

        String resultString = "Fail";

        HttpsURLConnection mConnection = null;
        try {
            // A false result from certificate setup ends the task with "Fail" before any
            // connection is made.
            if (!Const_Lib.prepareSecurityCertificate(mWeakReference.get())) {
                return "Fail";
            }

            URL obj = new URL(SERVER_URL + "ActivityDelete");

            mConnection = (HttpsURLConnection) obj.openConnection();
            mConnection.setDoOutput(true);
            mConnection.setRequestMethod("POST");
            mConnection.setRequestProperty("Content-Type", "application/json");
            mConnection.setRequestProperty("Accept", "application/json");
            // Both timeouts are 240000 ms, four minutes each.
            mConnection.setConnectTimeout(240000);
            mConnection.setReadTimeout(240000);


            JSONObject jsonParam = new JSONObject();
            try {
                jsonParam.put("Token", TOKEN);
                // Only params[1] is read, so callers must pass at least two values, with the key
                // in the second slot.
                jsonParam.put("ClgCode", params[1]);
            } catch (JSONException e) {
                return "Fail";
            }

            // Writing the body before getResponseCode is required, since reading the status sends
            // the request.
            OutputStream os = mConnection.getOutputStream();
            os.write(jsonParam.toString().getBytes());
            os.flush();

            // A non-200 status leaves the result at "Fail", which later fails to parse and shows
            // the deletion alert.
            if (mConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader((mConnection.getInputStream())));

                StringBuilder sb = new StringBuilder();
                String output;
                // Lines are appended without their breaks, so the reply arrives as one string.
                while ((output = br.readLine()) != null) {
                    sb.append(output);
                }

                resultString = sb.toString();
                mConnection.disconnect();
            }
        } catch (IOException e) {
            // Only I/O errors become "Fail"; the finally block still disconnects.
            return "Fail";
        } finally {
            if (mConnection != null) {
                mConnection.disconnect();
            }
        }
        return resultString;
    }

    @Override
    protected void onPostExecute(String resultString) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        Context mContext = mWeakReference.get();
        // A collected context means the user sees nothing, because the screen is already gone.
        if (mContext == null) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(resultString);
            // This reply carries ErrorCode at the top level, not under an "Error" object. A "Fail"
            // result or a missing key throws JSONException, and the user is told so.
            if (jsonObject.getInt("ErrorCode") == 0) {
                ((Post_Run_Callback) mContext).on_Delete_Activity_Event_Finished();
            } else {
                // Any non-zero ErrorCode passes the whole reply to the shared alert helper.
                AppUtils.showJsonAlertDialog(mContext, jsonObject, false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Reached for "Fail" and for replies that are not JSON or lack ErrorCode.
            AppUtils.showAlertDialog(mContext, "Error", "The activity could not be deleted.");
        }
    }
}
