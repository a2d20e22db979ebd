/*
 * Fetches a list of activities from the server's ActivityList endpoint and delivers the raw reply
 * to a listener or to the hosting context. Filters come from two places: CardCode, the closed flag
 * and the attendee key are fixed at construction, while the attendee value, dates and optional
 * extras arrive as execute parameters. onPreExecute shows a wait dialog. doInBackground posts only
 * the filters that are set, and onPostExecute checks the nested error code before handing the
 * reply on.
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

public class TaskGetActivityList extends AsyncTask<String, Integer, String> {

    private String SERVER_URL;
    private String TOKEN;
    private String CardCode;
    private String attended_types;
    private ProgressDialog mProgressDialog;
    private WeakReference<Context> mWeakReference;
    /**
     * When true, the body gets Closed set to "Y"; when false, no Closed key is sent at all.
     */
    private boolean closed;
    /**
     * Null with the four-argument constructor; the result then goes to the context, which must
     * implement Post_Run_Callback.
     */
    private Post_Run_Callback listener;

    public TaskGetActivityList(Context mContext, boolean closed, String CardCode, String attended_types) {
        this.mWeakReference = new WeakReference<>(mContext);
        this.attended_types = attended_types;
        this.CardCode = CardCode;
        this.closed = closed;
        SERVER_URL = AppUtils.getServerURL(mContext);
        TOKEN = AppUtils.getToken(mContext);
    }

    /**
     * The listener receives the result instead of the hosting context.
     */
    public TaskGetActivityList(Context mContext, boolean closed, String CardCode, String attended_types, Post_Run_Callback listener) {
        this.mWeakReference = new WeakReference<>(mContext);
        this.attended_types = attended_types;
        this.CardCode = CardCode;
        this.closed = closed;
        this.listener = listener;
        SERVER_URL = AppUtils.getServerURL(mContext);
        TOKEN = AppUtils.getToken(mContext);
    }

    public interface Post_Run_Callback {
        void on_Get_Activity_List_Finished(String ActivityList);
    }

    @Override
    protected void onPreExecute() {
        Context mContext = mWeakReference.get();
        // If the context was already collected, no dialog is created and the request still runs.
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
            // A false result from certificate setup ends the task with "Fail" before connecting.
            if (!Const_Lib.prepareSecurityCertificate(mWeakReference.get())) {
                return "Fail";
            }

            // Unlike the add, update and delete tasks, this path is joined with a leading slash.
            URL obj = new URL(SERVER_URL + "/ActivityList");

            mConnection = (HttpsURLConnection) obj.openConnection();
            mConnection.setDoOutput(true);
            mConnection.setRequestMethod("POST");
            mConnection.setRequestProperty("Content-Type", "application/json");
            mConnection.setRequestProperty("Accept","application/json");
            // Both timeouts are 240000 ms, four minutes each.
            mConnection.setConnectTimeout(240000);
            mConnection.setReadTimeout(240000);


            JSONObject jsonParam = new JSONObject();
            try {
                jsonParam.put("Token", TOKEN);
                // params[0] is never read. Indexes 1 to 3 are required, so at least four values
                // must be passed, or an uncaught ArrayIndexOutOfBoundsException is thrown.
                jsonParam.put(attended_types, params[1]);
                // A null CardCode from the constructor leaves the key out entirely, so no customer
                // filter is sent.
                if (CardCode != null) {
                    jsonParam.put("CardCode", CardCode);
                }
                // Null dates are left out rather than sent as null. For example, execute(a, "5",
                // null, "x") sends the attendee value "5" and UntilDate "x", and omits FromDate.
                if (params[2] != null) {
                    jsonParam.put("FromDate", params[2]);
                }
                if (params[3] != null) {
                    jsonParam.put("UntilDate", params[3]);
                }
                // Indexes 4 to 6 are optional: the length check lets callers pass four, five or
                // six values without going out of bounds.
                if (params.length > 4 && params[4] != null) {
                    jsonParam.put("IncludeLeads", params[4]);
                }
                if (params.length > 5 && params[5] != null) {
                    jsonParam.put("slpCode", params[5]);
                }
                if (params.length > 6 && params[6] != null) {
                    jsonParam.put("ClgCode", params[6]);
                }
                if (closed) {
                    jsonParam.put("Closed", "Y");
                }
            } catch (JSONException e) {
                return "Fail";
            }

            // The body must be written before getResponseCode, which sends the request.
            OutputStream os = mConnection.getOutputStream();
            os.write(jsonParam.toString().getBytes());
            os.flush();

            // A non-200 status keeps "Fail" without reading the body.
            if (mConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader((mConnection.getInputStream())));

                StringBuilder sb = new StringBuilder();
                String output;
                // Reply lines are joined without their line breaks.
                while ((output = br.readLine()) != null) {
                    sb.append(output);
                }

                resultString = sb.toString();
                mConnection.disconnect();
            }
        } catch (IOException e) {
            // I/O failures become "Fail"; the finally block still disconnects.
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
        // With the context gone, the reply is dropped even when a listener was given.
        if (mContext == null) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(resultString);
            // The error code is read from a nested "Error" object. Any non-zero code shows the
            // shared JSON alert, and the listener is not called.
            if (jsonObject.getJSONObject("Error").getInt("ErrorCode") != 0) {
                AppUtils.showJsonAlertDialog(mContext, jsonObject, true);
            } else {
                // An explicit listener takes priority over the context, so the context needs the
                // interface only when no listener was given.
                if (listener != null)
                    listener.on_Get_Activity_List_Finished(resultString);
                else
                    ((Post_Run_Callback) mContext).on_Get_Activity_List_Finished(resultString);
            }
        } catch (JSONException e) {
            // A "Fail" result, or a reply without the Error object, lands here and shows nothing
            // to the user.
            e.printStackTrace();
        }
    }
}
