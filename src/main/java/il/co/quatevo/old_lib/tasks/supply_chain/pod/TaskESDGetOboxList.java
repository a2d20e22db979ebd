/*
 * Fetches the obox list from the ESD server and passes the raw JSON reply, or the literal "Fail",
 * to a listener. The request posts only the session token, device id, FCM token and location, and
 * no task arguments go into the body. It runs on a background thread once certificate preparation
 * succeeds, and the result arrives on the UI thread through Callback.
 */
package il.co.quatevo.old_lib.tasks.supply_chain.pod;

import android.content.Context;
import android.os.AsyncTask;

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

public class TaskESDGetOboxList extends AsyncTask<String, Integer, String> {

    private String SERVER_URL;
    private String TOKEN;
    private WeakReference<Context> mWeakReference;
    private Callback mListener;

    /**
     * The Context is kept weakly, so token and device lookups on the worker thread may receive
     * null if it has gone.
     */
    public TaskESDGetOboxList(Context context, Callback listener) {
        mWeakReference = new WeakReference<>(context);
        mListener = listener;
        // Captured now, so later changes of the configured ESD server URL are not seen by this
        // task.
        SERVER_URL = AppUtils.getESDServerURL(context);
        TOKEN = AppUtils.getToken(context);
    }

    /**
     * Any String arguments given to execute are ignored; the body is built the same way for every
     * call.
     */
    @Override
    protected String doInBackground(String... params) {
        HttpsURLConnection connection = null;
        try {
            if (Const_Lib.prepareSecurityCertificate(mWeakReference.get())) {
                URL url = new URL(SERVER_URL + "/ESDGetOboxList");
                connection = (HttpsURLConnection) url.openConnection();
                //set the output to true
                connection.setDoOutput(true);
                //set http post request
                connection.setRequestMethod("POST");
                //setting the content type to application json
                connection.setRequestProperty("Content-Type", "application/json");
                //set accepted response type
                connection.setRequestProperty("Accept", "application/json");
                // Four-minute connect and read timeouts (240 * 1000 ms).
                connection.setConnectTimeout(240 * 1000);
                connection.setReadTimeout(240 * 1000);
                //create the json object
                JSONObject postDataParams = new JSONObject();
                try {
                    //set parameters
                    postDataParams.put("Token", AppUtils.getToken(mWeakReference.get()));
                    postDataParams.put("DeviceId", AppUtils.getDeviceID(mWeakReference.get()));
                    postDataParams.put("FCM_Token", AppUtils.getFCMToken(mWeakReference.get()));
                    postDataParams.put("Location", AppUtils.getLocation(mWeakReference.get()));
                } catch (JSONException e) {
                    // A JSON error while building aborts with "Fail" before sending.
                    return "Fail";
                }
                OutputStream os = connection.getOutputStream();
                os.write(postDataParams.toString().getBytes());
                os.flush();
                int responseCode = connection.getResponseCode();
                // Non-200 statuses yield "Fail"; the error body is not read.
                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    //fetch the output from server
                    BufferedReader in = new BufferedReader(new InputStreamReader(
                            connection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = in.readLine()) != null) {
                        sb.append(line);
                    }
                    connection.disconnect();
                    return sb.toString();
                } else {
                    return "Fail";
                }
            } else {
                return "Fail";
            }
        } catch (MalformedURLException e) {
            return "Fail";
        } catch (IOException e) {
            e.printStackTrace();
            return "Fail";
        } finally {
            // Executed on every exit path, so the connection is released after early returns too.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String output) {
        // With a null listener the result is discarded.
        if (mListener != null) {
            mListener.OnTaskFinished(output);
        }
    }

    public interface Callback {
        void OnTaskFinished(String result);
    }
}
