/*
 * Posts a card transaction, built by CreditCardRequest, to the card server's CCTransaction
 * endpoint in the background and returns the raw reply to the context that started it. The flow
 * matches the supplier task: a blocking progress dialog before, an HTTPS POST of the request's
 * JSON with eight-minute timeouts, then dismissal and a callback. The result is the reply body
 * joined into one line or the literal "Fail" when certificate setup, I/O or a non-200 status stops
 * it. Callers must pass a context that implements CallBack, because the result is delivered by
 * casting that context rather than through a separate listener.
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

import org.json.JSONObject;

public class TaskCreditCardTransaction extends AsyncTask<Object, Void, String>
{
    private WeakReference<Context> mWeakReference;
    /**
     * Stays null if the context was collected before onPreExecute, so dismissal is guarded.
     */
    private ProgressDialog mProgressDialog;

    public TaskCreditCardTransaction(Context context)
    {
        mWeakReference = new WeakReference<>(context);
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
    protected String doInBackground(Object... params)
    {
        // execute must be called with a CreditCardRequest as its first argument; anything else
        // fails this cast on the worker thread.
        CreditCardRequest creditCardRequest = (CreditCardRequest) params[0];
        HttpsURLConnection con = null;

        try
        {
            // Nothing is sent unless the certificate setup reports success.
            if (!Const_Lib.prepareSecurityCertificate(mWeakReference.get())) return "Fail";
            URL url = new URL(AppUtils.getCCServerURL(mWeakReference.get()) + "/CCTransaction");
            con = (HttpsURLConnection) url.openConnection();
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("Accept", "application/json");
            con.setConnectTimeout(480000);
            con.setReadTimeout(480000);

            // The body comes entirely from the request object, so the wire format is decided by
            // CreditCardRequest.createJSONObject.
            JSONObject jsonParam = creditCardRequest.createJSONObject();
            OutputStream os = con.getOutputStream();
            os.write(jsonParam.toString().getBytes());

            os.flush();

            // Only an exact 200 is treated as success; every other status returns "Fail" without
            // reading the body.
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
            if (con != null) con.disconnect();
        }
    }

    @Override
    protected void onPostExecute(String response)
    {
        if (mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();

        Context context = mWeakReference.get();
        // When the context survives, it is cast to CallBack on the next line, so a context that
        // does not implement it throws ClassCastException here on the UI thread.
        if (context == null) return;

        ((CallBack) context).onCreditCardTransactionFinished(response);
    }

    public interface CallBack
    {
        void onCreditCardTransactionFinished(String response);
    }
}
