/*
 * Sends a device-identification request to the card server's CreditCardSupplier endpoint on a
 * background thread and passes the raw reply to a Callback. onPreExecute shows a blocking progress
 * dialog, doInBackground builds a JSON body from AppUtils values and posts it over HTTPS, and
 * onPostExecute dismisses the dialog and reports the result. The body is returned as one string
 * with line breaks removed, or the literal "Fail" when the certificate setup, connection or status
 * check fails. The context is held weakly, so a destroyed activity is not kept alive and simply
 * receives no callback.
 */
package il.co.quatevo.credit_cards;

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
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskCreditCardSupplier extends AsyncTask<String, Void, String>
{
    /**
     * Read on both the UI thread and the worker thread; any get() may return null once the context
     * has been collected.
     */
    private WeakReference<Context> mWeakReference;
    /**
     * Optional; when null the request still runs but its result is discarded.
     */
    private Callback mListener;
    /**
     * Null when the context was already gone in onPreExecute, which is why onPostExecute checks it
     * before dismissing.
     */
    private ProgressDialog mProgressDialog;

    public TaskCreditCardSupplier(Context context, Callback listener)
    {
        mWeakReference = new WeakReference<>(context);
        this.mListener = listener;
    }

    @Override
    protected void onPreExecute()
    {
        Context context = mWeakReference.get();
        if (context != null)
        {
            mProgressDialog = new ProgressDialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
            mProgressDialog.setMessage(context.getString(R.string.global_dialog_please_wait));
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        }
    }

    @Override
    protected String doInBackground(String... params)
    {
        // Declared outside the try so the finally block can disconnect it on every exit path.
        HttpsURLConnection con = null;

        try
        {
            // Certificate preparation must succeed before any connection is opened; otherwise the
            // task ends with "Fail" without touching the network.
            if (!Const_Lib.prepareSecurityCertificate(mWeakReference.get())) return "Fail";
            URL url = new URL(AppUtils.getCCServerURL(mWeakReference.get()) + "/CreditCardSupplier");
            con = (HttpsURLConnection) url.openConnection();
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("Accept", "application/json");
            // Both timeouts are 480000 ms, eight minutes each, so a stalled server keeps the
            // progress dialog up for a long time.
            con.setConnectTimeout(480000);
            con.setReadTimeout(480000);

            // A JSONException on any put is only printed, so the request is still sent with
            // whatever fields were added before it.
            JSONObject jsonParam = new JSONObject();
            try
            {
                jsonParam.put("Token", AppUtils.getToken(mWeakReference.get()));
                jsonParam.put("DeviceId", AppUtils.getDeviceID(mWeakReference.get()));
                jsonParam.put("FCM_Token", AppUtils.getFCMToken(mWeakReference.get()));
                jsonParam.put("Location", AppUtils.getLocation(mWeakReference.get()));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            // getBytes uses the platform default charset for the JSON text.
            OutputStream os = con.getOutputStream();
            os.write(jsonParam.toString().getBytes());

            os.flush();

            // Any status other than 200, including other 2xx codes, is reported as "Fail" and the
            // body is not read.
            if (con.getResponseCode() != HttpsURLConnection.HTTP_OK) return "Fail";

            BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));

            StringBuilder sb = new StringBuilder();
            String inputLine;
            while ((inputLine = in.readLine()) != null) sb.append(inputLine);

            con.disconnect();
            return sb.toString();
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
            return "Fail";
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return "Fail";
        }
        finally
        {
            // Runs after the early returns too, so the connection is released even when the status
            // check fails.
            if (con != null) con.disconnect();
        }
    }

    @Override
    protected void onPostExecute(String response)
    {
        if (mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();

        Context context = mWeakReference.get();
        // A collected context means the screen is gone, so the listener is not called.
        if (context == null) return;

        if (mListener != null) mListener.onCreditCardSupplierFinished(response);
    }

    /**
     * Receives either the raw server body or the literal "Fail"; callers must check for that
     * string.
     */
    public interface Callback
    {
        void onCreditCardSupplierFinished(String response);
    }
}
