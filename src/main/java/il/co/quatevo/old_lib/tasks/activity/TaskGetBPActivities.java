/*
 * Asks the server's ActivityList endpoint for the activities of one card code and call id, then
 * hands the raw reply to a dialog or to the hosting context. onPreExecute shows a wait dialog, and
 * doInBackground posts a small JSON body over HTTPS, returning the reply text or "Fail".
 * onPostExecute reads the nested error code. It shows an alert on a non-zero code and otherwise
 * passes the reply on. Whichever receiver gets the result must implement Post_Run_Callback.
 */
package il.co.quatevo.old_lib.tasks.activity;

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

public class TaskGetBPActivities extends AsyncTask<String, Integer, String> {
    private String SERVER_URL;
    private String TOKEN;
    private ProgressDialog mProgressDialog;
    /**
     * Weak so the request does not keep a closed screen alive; checked before the dialog and
     * before the result is used.
     */
    private WeakReference<Context> mWeakReference;
    /**
     * Optional second receiver, held strongly; null with the one-argument constructor, so the
     * context gets the result.
     */
    private DialogFragment mDialogFragment;

    public TaskGetBPActivities(Context mContext) {
        mDialogFragment = null;
        this.mWeakReference = new WeakReference<>(mContext);
        SERVER_URL = AppUtils.getServerURL(mContext);
        TOKEN = AppUtils.getToken(mContext);
    }
    public TaskGetBPActivities(Context mContext, DialogFragment dialogFragment) {
        mDialogFragment = dialogFragment;
        this.mWeakReference = new WeakReference<>(mContext);
        SERVER_URL = AppUtils.getServerURL(mContext);
        TOKEN = AppUtils.getToken(mContext);
    }

    /**
     * The receiver is cast to this interface, so a dialog or context without it throws
     * ClassCastException on success.
     */
    public interface Post_Run_Callback {
        void on_Get_BP_Activity_List_Finished(String ActivityList);
    }

    @Override
    protected void onPreExecute() {
        Context mContext = mWeakReference.get();
        if (mContext != null) {
            // If the context is already gone, no dialog is created and the request still runs.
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
            // If certificate setup returns false, no connection is opened and "Fail" is returned.
            if (!Const_Lib.prepareSecurityCertificate(mWeakReference.get())) {
                return "Fail";
            }

            // Same endpoint as the general activity list, joined with a leading slash.
            URL obj = new URL(SERVER_URL + "/ActivityList");

            mConnection = (HttpsURLConnection) obj.openConnection();
            mConnection.setDoOutput(true);
            mConnection.setRequestMethod("POST");
            mConnection.setRequestProperty("Content-Type", "application/json");
            mConnection.setRequestProperty("Accept","application/json");
            mConnection.setConnectTimeout(240000);
            // Both timeouts are 240000 ms, four minutes each.
            mConnection.setReadTimeout(240000);


            JSONObject jsonParam = new JSONObject();
            try {
                jsonParam.put("Token", TOKEN);
                // params must hold at least two values, card code then call id. A null value
                // leaves its key out of the body instead of sending null.
                jsonParam.put("CardCode", params[0]);
                jsonParam.put("CallId", params[1]);
            } catch (JSONException e) {
                return "Fail";
            }

            // Writing the body before getResponseCode matters, since reading the status sends the
            // request.
            OutputStream os = mConnection.getOutputStream();
            os.write(jsonParam.toString().getBytes());
            os.flush();

            // Any status other than 200 leaves the result at "Fail".
            if (mConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader((mConnection.getInputStream())));

                StringBuilder sb = new StringBuilder();
                String output;
                // Reply lines are concatenated without line breaks.
                while ((output = br.readLine()) != null) {
                    sb.append(output);
                }

                resultString = sb.toString();
                mConnection.disconnect();
            }
        } catch (IOException e) {
            // Only I/O failures become "Fail"; the finally block still closes the connection.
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
        // A collected context drops the result, even if a dialog fragment was supplied.
        if (mContext == null) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(resultString);
            // A missing "Error" object or code throws JSONException, and the catch below handles
            // it.
            if (jsonObject.getJSONObject("Error").getInt("ErrorCode") != 0) {
                AppUtils.showJsonAlertDialog(mContext, jsonObject, true);
            } else {
                // The result goes to the dialog when one was given, otherwise to the hosting context
                if (mDialogFragment != null) {
                    ((Post_Run_Callback) mDialogFragment).on_Get_BP_Activity_List_Finished(resultString);
                } else {
                    ((Post_Run_Callback) mContext).on_Get_BP_Activity_List_Finished(resultString);
                }
            }
        } catch (JSONException e) {
            // "Fail" and unparseable replies end here, with only a stack trace and no message to
            // the user.
            e.printStackTrace();
        }
    }
}
