/*
 * Fetches the server's current date and time by POSTing the token and device details to
 * "ServerDateTime" on the sync server. On success, it passes only the "DataTime" string to the
 * Callback. No dialog is shown, and failures are silent.
 */
package il.co.quatevo.old_lib.tasks;

import android.content.Context;
import android.os.AsyncTask;

import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskGetServerDateTime extends AsyncTask<String, Void, String> {

    /**
     * A strong reference, unlike the other tasks here, so the context stays reachable until the
     * task finishes.
     */
    private Context mContext;
    private Callback mListener;

    public interface Callback {
        public void onTaskFinished(String dataTime);
    }

    public TaskGetServerDateTime(Context context, Callback callback) {
        this.mContext = context;
        this.mListener = callback;
    }

    @Override
    protected String doInBackground(String... params) {

        HttpsURLConnection httpsURLConnection = null;
        try {
            // The certificate is prepared first; if that fails, no request is made.
            if (!Const_Lib.prepareSecurityCertificate(mContext)) return "Fail";

            // Uses the sync server URL from AppUtils, not the main server URL.
            URL url = new URL(AppUtils.getSYNCServerURL(mContext) + "ServerDateTime");
            httpsURLConnection = (HttpsURLConnection) url.openConnection();
            httpsURLConnection.setDoOutput(true);                       // indicates POST method
            httpsURLConnection.setRequestMethod("POST");
            httpsURLConnection.setRequestProperty("Content-Type", "application/json");
            httpsURLConnection.setRequestProperty("Accept", "application/json");
            httpsURLConnection.setConnectTimeout(240000);
            httpsURLConnection.setReadTimeout(240000);

            // create JSONObject from param
            JSONObject postParams = new JSONObject();
            try {
                // Token, device ID, FCM token and location are read at send time from the held
                // context.
                postParams.put("Token", AppUtils.getToken(mContext));                   // Token
                postParams.put("DeviceId", AppUtils.getDeviceID(mContext));             // DeviceId
                postParams.put("FCM_Token", AppUtils.getFCMToken(mContext));            // FCM_Token
                postParams.put("Location", AppUtils.getLocation(mContext));             // Location
            } catch(JSONException e) {
                return "Fail";
            }

            // write output stream
            OutputStream writer = httpsURLConnection.getOutputStream();
            writer.write(postParams.toString().getBytes());
            writer.flush();

            // read response, if not HTTP_OK, return FAIL
            int responseCode = httpsURLConnection.getResponseCode();
            // Any non-200 status gives "Fail"; the finally block still disconnects.
            if (responseCode != HttpURLConnection.HTTP_OK) return "Fail";

            // get data from response as string
            StringBuilder sb = new StringBuilder();
            String line;
            BufferedReader br = new BufferedReader(new InputStreamReader(httpsURLConnection.getInputStream()));
            // Response lines are joined without separators into one JSON string.
            while ((line = br.readLine()) != null) { sb.append(line); }

            httpsURLConnection.disconnect();

            return sb.toString();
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
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        // "Fail" or any reply that is not JSON throws and is only logged, so the listener is
        // simply not called.
        try {
            JSONObject jsonObject = new JSONObject(s);
            if (jsonObject.getJSONObject("Error").getInt("ErrorCode") == 0) {

                // The value is read from the key "DataTime"; a success reply without that key
                // throws JSONException, and no callback follows.
                String dataTime = jsonObject.getString("DataTime");
                if (mListener != null) {
                    mListener.onTaskFinished(dataTime);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
