/*
 * Requests the list of credit card payment codes from the server over HTTPS and delivers the raw
 * JSON response to a Callback. The constructor reads the base URL and API token from the
 * "Parameters" shared preferences once. doInBackground posts them with device details and returns
 * the body or "Fail", and onPostExecute routes the result to a toast, an error alert or the
 * callback. No progress dialog is shown.
 */
package il.co.quatevo.old_lib.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskGetCreditCardPaymentCodes extends AsyncTask<String, Void, String> {

    /**
     * A strong reference: onPostExecute uses it without any null check, and the Context stays
     * reachable as long as the task is.
     */
    private Context mContext;
    private Callback mCallback;
    private String SERVER_URL, TOKEN;

    public TaskGetCreditCardPaymentCodes(Context context, Callback callback) {
        mContext = context;
        mCallback = callback;

        // Read once at construction, so later preference changes do not affect this request;
        // missing keys fall back to Const_Lib.SERVER_DEMO_URL and the token "easySale".
        SharedPreferences prefs = mContext.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SERVER_URL = prefs.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
        TOKEN = prefs.getString("TOKEN_API", "easySale");
    }

    @Override
    protected String doInBackground(String... arg) {

        // sb stays null until a 200 response is being read; every path that leaves it null returns
        // "Fail" first, so the final toString only runs after it is set.
        StringBuilder sb = null;
        HttpsURLConnection connection = null;

        try {
            if(!Const_Lib.prepareSecurityCertificate(mContext)) {

                return "Fail";
            }

            String serverUrl = SERVER_URL + "/CreditCardPaymentCodes";

            URL url = new URL(serverUrl);
            connection = (HttpsURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept","application/json");
            connection.setConnectTimeout(240000);
            connection.setReadTimeout(240000);

            JSONObject req = new JSONObject();
            try {
                // No arguments are used; the body is built only from the stored token and device
                // data.
                req.put("Token", TOKEN);
                req.put("DeviceId", AppUtils.getDeviceID(mContext));
                req.put("FCM_Token", AppUtils.getFCMToken(mContext));
                req.put("Location", AppUtils.getLocation(mContext));

            } catch (JSONException e) {

                return "Fail";
            }


            OutputStream os = connection.getOutputStream();
            os.write(req.toString().getBytes());
            os.flush();
            os.close();

            // On a non-200 status the connection is closed before returning, because there is no
            // finally block to do it.
            if(connection.getResponseCode() != HttpsURLConnection.HTTP_OK) { // Response is not success

                connection.disconnect();
                return "Fail";

            } else { // Response is success

                BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                sb = new StringBuilder();

                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }

                connection.disconnect();
            }

        } catch (IOException e) {
            // The IOException can come from any step after openConnection, so the connection is
            // disconnected here when it exists.
            e.printStackTrace();
            if(connection != null)
                connection.disconnect();
            return "Fail";
        }

        return sb.toString();
    }

    @Override
    protected void onPostExecute(String result) {


        // A failure shows a toast and the callback is skipped.
        if ("Fail".equals(result)) {
            AppUtils.showToast(mContext, "Unable to load payment codes");
            return;
        }

        try {
            JSONObject json = new JSONObject(result);

            // ErrorCode 0 is success; a body without Error or ErrorCode throws JSONException,
            // which is only printed, leaving the user with no message.
            if(json.getJSONObject("Error").getInt("ErrorCode") == 0) {

                if(mCallback != null)
                    mCallback.OnTaskFinished(result);
            } else {

                AppUtils.showJsonAlertDialog(mContext, json, true);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    public interface Callback {
        public void OnTaskFinished(String result);
    }
}
