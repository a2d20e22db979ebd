/*
 * Requests the list of stock counting documents from the server while a progress dialog is shown.
 * The request body carries only the session token, device id, push token and location, and the
 * execute arguments are not read. The background step returns the response text or the sentinel
 * "Fail". onPostExecute dismisses the dialog and then either alerts on a non-zero Error.ErrorCode
 * or passes the raw text to Callback.
 */
package il.co.quatevo.old_lib.tasks.stock_counting;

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

public class TaskGetStockCountingList extends AsyncTask<String, Integer, String>
{
    /**
     * Weak so the screen can be collected during the request; get() may return null in any
     * callback.
     */
    private WeakReference<Context> mWeakReference;
    private Callback mListener;
    /**
     * Created only if a context existed in onPreExecute, hence the null check when dismissing.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Resolved once in the constructor on the calling thread; TOKEN goes into the body as "Token".
     */
    private String SERVER_URL;
    private String TOKEN;

    //=================================================================================================
    public TaskGetStockCountingList(Context context, Callback listener)
    {
        mWeakReference = new WeakReference<>(context);
        mListener = listener;

        SERVER_URL = AppUtils.getServerURL(context);
        TOKEN = AppUtils.getToken(context);
    }

    //=================================================================================================
    @Override
    protected void onPreExecute()
    {
        Context context = mWeakReference.get();

        if (context != null)
        {
            mProgressDialog = new ProgressDialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
            mProgressDialog.setMessage(context.getString(R.string.global_dialog_please_wait));
            mProgressDialog.show();
        }
    }

    //=================================================================================================
    @Override
    protected String doInBackground(String... arg)
    {
        // The arg values are never read; the request is the same for every call.
        HttpsURLConnection conn = null;
        try
        {
            // Certificate handle
            if (!Const_Lib.prepareSecurityCertificate(mWeakReference.get()))
                return "Fail"; // Exit the task

            URL myUrl = new URL(SERVER_URL + "InventoryCountTransactionsList");
            conn = (HttpsURLConnection) myUrl.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            conn.setConnectTimeout(240000);
            // 240000 ms is four minutes for connect and read.
            conn.setReadTimeout(240000);

            JSONObject jsonParam = new JSONObject();
            try
            {
                // These four identity fields are the whole body; they are read from the context
                // when the task runs.
                jsonParam.put("Token", TOKEN);
                jsonParam.put("DeviceId", AppUtils.getDeviceID(mWeakReference.get()));
                jsonParam.put("FCM_Token", AppUtils.getFCMToken(mWeakReference.get()));
                jsonParam.put("Location", AppUtils.getLocation(mWeakReference.get()));
            }
            catch (JSONException e) {
                return "Fail";
            }

            // Send the JSONObject
            OutputStream os = conn.getOutputStream();
            os.write(jsonParam.toString().getBytes());
            // String.getBytes uses the platform default charset, UTF-8 on Android.
            os.flush();

            StringBuilder stringBuilder = new StringBuilder();

            // Any status other than 200 gives "Fail" without reading the body.
            if (conn.getResponseCode() != HttpsURLConnection.HTTP_OK)
                return "Fail";

            BufferedReader br = new BufferedReader(new InputStreamReader((conn.getInputStream())));

            String output;
            // readLine drops line terminators, so a multi-line body is joined into one string.
            while ((output = br.readLine()) != null)
                stringBuilder.append(output);

            conn.disconnect();
            return stringBuilder.toString();
        }
        catch (IOException e) {
            // I/O failures also give "Fail"; the finally block disconnects on every path.
            return "Fail";
        }
        finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    //=================================================================================================
    @Override
    protected void onPostExecute(String result)
    {
        // The dialog is dismissed first so it closes even when the context is gone.
        if(mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();

        Context context = mWeakReference.get();
        if (context == null)
            return;

        try
        {
            // "Fail" is not checked separately: it does not parse as JSON, so the JSONException is
            // logged and neither alert nor callback runs.
            JSONObject jsonObj = new JSONObject(result);
            int errorCode = jsonObj.getJSONObject("Error").getInt("ErrorCode");
            // A non-zero code sends the whole response to the alert helper and skips the listener.
            if (errorCode != 0)
                AppUtils.showJsonAlertDialog(context, jsonObj, true);
            else
            {
                // Response is perfect
                if (mListener != null)
                    mListener.OnTaskFinished(result);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //=================================================================================================
    public interface Callback
    {
        /**
         * Called on the UI thread with the raw response text when Error.ErrorCode is 0.
         */
        void OnTaskFinished(String result);
    }
}
