/*
 * Looks up serial numbers for an item by POSTing the token, item code, manufacturer serial and
 * serial to the "ItemSerialNumbers" endpoint on a background thread. A progress dialog covers the
 * request, and onPostExecute passes the raw JSON to the Callback only when Error.ErrorCode is 0,
 * otherwise showing an alert.
 */
package il.co.quatevo.old_lib.tasks;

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
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskGetSerialNumbers extends AsyncTask<String, Integer, String> {

    private WeakReference<Context> mWeakReference;
    private Callback mListener;
    /**
     * The server URL and token are read once in the constructor, so later changes to them do not
     * affect a task that was already built.
     */
    private String SERVER_URL;
    private String TOKEN;
    private ProgressDialog mProgressDialog;

    public interface Callback {
        void OnTaskFinished(String result);
    }

    public TaskGetSerialNumbers(Context context, Callback callback) {

        mWeakReference = new WeakReference<Context>(context);
        mListener = callback;
        SERVER_URL = AppUtils.getServerURL(context);
        TOKEN = AppUtils.getToken(context);
    }

    @Override
    protected void onPreExecute() {
        Context context = mWeakReference.get();
        if (context == null) return;

        mProgressDialog = new ProgressDialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
        mProgressDialog.setMessage(context.getString(R.string.global_dialog_please_wait));
        // Only outside touches are blocked; the back key can still close the dialog, but nothing
        // is attached to cancel the request, so it runs on.
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    @Override
    protected String doInBackground(String... params) {
        HttpsURLConnection httpsURLConnection = null;
        try {
            if (!Const_Lib.prepareSecurityCertificate(mWeakReference.get())) return "Fail";

            // Unlike the other tasks here, a slash is placed before the endpoint name, so the path
            // is built from whatever SERVER_URL holds plus "/ItemSerialNumbers".
            URL url = new URL(SERVER_URL + "/ItemSerialNumbers");
            httpsURLConnection = (HttpsURLConnection) url.openConnection();
            httpsURLConnection.setDoOutput(true);                       // indicates POST method
            httpsURLConnection.setRequestMethod("POST");
            httpsURLConnection.setRequestProperty("Content-Type", "application/json");
            httpsURLConnection.setRequestProperty("Accept", "application/json");
            httpsURLConnection.setConnectTimeout(240000);
            httpsURLConnection.setReadTimeout(240000);

            // create JSONObject from parameters
            JSONObject postParams = new JSONObject();
            try {
                postParams.put("Token", TOKEN);     // Token
                postParams.put("ItemCode", params[0]);             // ItemCode
                postParams.put("MnfSerialNumber", params[1]);      // MNFNumber
                postParams.put("SerialNumber", params[2]);         // Serial
            } catch (JSONException e) {
                return "Fail";
            }

            // write output stream
            OutputStream writer = httpsURLConnection.getOutputStream();
            writer.write(postParams.toString().getBytes());
            writer.flush();

            // read response, if not HTTP_OK, return FAIL
            int responseCode = httpsURLConnection.getResponseCode();
            // Any status other than 200 yields "Fail"; the finally block still disconnects.
            if (responseCode != HttpURLConnection.HTTP_OK) return "Fail";

            // get data from response as string
            StringBuilder sb = new StringBuilder();
            String line;
            BufferedReader br = new BufferedReader(new InputStreamReader(httpsURLConnection.getInputStream()));
            // Lines are concatenated without separators into the JSON text.
            while ((line = br.readLine()) != null) { sb.append(line); }

            httpsURLConnection.disconnect();

            return sb.toString();
        } catch (MalformedURLException e) {
            return "Fail";
        } catch (IOException e) {
            e.printStackTrace();
            return "Fail";
        } finally {
            if (httpsURLConnection != null) {
                httpsURLConnection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String string) {

        if (mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();

        Context context = mWeakReference.get();
        if (context == null) return;

        try {
            JSONObject jsonObject = new JSONObject(string);
            // Parsing "Fail" throws JSONException, which is only logged, so the listener is called
            // only for well-formed replies with ErrorCode 0.
            if (jsonObject.getJSONObject("Error").getInt("ErrorCode") == 0) {
                if (mListener != null) {
                    mListener.OnTaskFinished(string);
                }
            } else {
                AppUtils.showJsonAlertDialog(context, jsonObject, true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
