/*
 * Asks the "SerialNumbersUniqueDefaultSystem" endpoint for a serial-number setting by POSTing the
 * token and device details, with a progress dialog shown meanwhile. The body holds no caller
 * input: the execute() arguments are ignored and the values come from AppUtils and the stored
 * context. onPostExecute dismisses the dialog and passes the raw JSON to the Callback when
 * Error.ErrorCode is 0, or shows the server's error alert otherwise.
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

public class TaskGetSerialNumbersUniqueDefaultSystem extends AsyncTask<String, Integer, String> {

    public interface Callback {
        void OnTaskFinished(String result);
    }

    private WeakReference<Context> mWeakReference;
    private Callback mListener;

    private ProgressDialog mProgressDialog;

    /**
     * Captured in the constructor from the context; later changes to the stored URL or token are
     * not seen by this instance.
     */
    private String SERVER_URL;
    private String TOKEN;

    public TaskGetSerialNumbersUniqueDefaultSystem(Context context, Callback callback)
    {
        mWeakReference = new WeakReference<Context>(context);
        mListener = callback;
        this.SERVER_URL = AppUtils.getServerURL(context);
        this.TOKEN = AppUtils.getToken(context);
    }

    @Override
    protected void onPreExecute() {
        Context context = mWeakReference.get();
        // With no context left, no dialog is created; onPostExecute's null check on
        // mProgressDialog covers that case.
        if (context == null) return;

        mProgressDialog = new ProgressDialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
        mProgressDialog.setMessage(context.getString(R.string.global_dialog_please_wait));
        // No cancel behaviour is configured, so closing the dialog does not stop the request.
        mProgressDialog.show();
    }

    @Override
    protected String doInBackground(String... params) {

        try {

            if(!Const_Lib.prepareSecurityCertificate(mWeakReference.get()))
            {
                return "Fail";
            }


            // The endpoint name is appended directly, so SERVER_URL is expected to end with a
            // separator.
            URL url = new URL(SERVER_URL + "SerialNumbersUniqueDefaultSystem");

            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();

            urlConnection.setDoOutput(true); // indicates POST method
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setConnectTimeout(240000);
            urlConnection.setReadTimeout(240000);

            // Create JSONObject from parameters
            JSONObject jsonParam = new JSONObject();
            try {
                jsonParam.put("Token", this.TOKEN);                  // Token
                // The device ID, FCM token and location are read from the weakly held context at
                // send time, not at construction.
                jsonParam.put("DeviceId", AppUtils.getDeviceID(mWeakReference.get()));            // device id
                jsonParam.put("FCM_Token", AppUtils.getFCMToken(mWeakReference.get()));            // FCM_Token
                jsonParam.put("Location", AppUtils.getLocation(mWeakReference.get()));


            } catch (JSONException e) {
                return "Fail";
            }


            // Write output stream
            OutputStream os = urlConnection.getOutputStream();
            os.write(jsonParam.toString().getBytes());
            os.flush();

            // Get response, if not HTTP_OK, return FAIL
            int responseCode = urlConnection.getResponseCode();
            // On a non-200 status, the stream is closed and the connection dropped before "Fail"
            // is returned.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                os.close();
                urlConnection.disconnect();
                return "Fail";
            }
            // get data from response as string
            StringBuilder sb = new StringBuilder();
            String line;
            // The body is read line by line and joined without newlines before being returned as
            // the JSON text.
            BufferedReader br = new BufferedReader(new InputStreamReader((urlConnection.getInputStream())));
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            urlConnection.disconnect();
            return sb.toString();

        } catch (MalformedURLException e) {
            return "Fail";
        } catch (IOException e1) {
            e1.printStackTrace();
            return "Fail";
        }
    }


    @Override
    protected void onPostExecute(String string) {

        if (mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();

        Context context = mWeakReference.get();
        if (context == null) return;

        try {
            JSONObject jsonObject = new JSONObject(string);
            // "Fail" is not JSON, so a failed request ends in a logged JSONException with neither
            // callback nor alert.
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
