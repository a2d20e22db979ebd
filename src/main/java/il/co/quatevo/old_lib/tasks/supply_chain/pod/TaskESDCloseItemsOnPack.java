/*
 * Tells the ESD server to close the items packed for an order and passes the raw reply, or the
 * literal "Fail", to a listener. The JSON body carries the session token, device data and two
 * integer entries. The server URL is read once in the constructor, while the token and device data
 * are fetched again from the weakly held Context on the background thread. No dialog is shown, so
 * the listener alone decides how to treat the result.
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

public class TaskESDCloseItemsOnPack extends AsyncTask<Integer, Integer, String> {

    private String SERVER_URL;
    private String TOKEN;
    /**
     * Weak so the task does not keep the Context alive; if the Context has been collected, the
     * AppUtils calls in doInBackground receive null.
     */
    private WeakReference<Context> mWeakReference;
    private Callback mListener;

    public TaskESDCloseItemsOnPack(Context context, Callback listener) {
        mWeakReference = new WeakReference<>(context);
        mListener = listener;
        // Resolved on the calling thread at construction, so a later change of the server setting
        // does not affect this task.
        SERVER_URL = AppUtils.getESDServerURL(context);
        TOKEN = AppUtils.getToken(context);
    }

    @Override
    protected String doInBackground(Integer... params) {
        HttpsURLConnection connection = null;
        try {
            if (Const_Lib.prepareSecurityCertificate(mWeakReference.get())) {
                URL url = new URL(SERVER_URL + "/ESDCloseItemsOnPack");
                connection = (HttpsURLConnection) url.openConnection();
                //set the output to true
                connection.setDoOutput(true);
                //set http post request
                connection.setRequestMethod("POST");
                //setting the content type to application json
                connection.setRequestProperty("Content-Type", "application/json");
                //set accepted response type
                connection.setRequestProperty("Accept", "application/json");
                // 240 * 1000 ms = 240000 ms, four minutes each for connect and read.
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
                    // params[0] is the new draft delivery note entry and params[1] the order
                    // entry; at least two values are required, or an uncaught
                    // ArrayIndexOutOfBoundsException ends the task.
                    postDataParams.put("NewDraftDeliveryNoteEntry", params[0]);
                    postDataParams.put("OrderEntry", params[1]);
                } catch (JSONException e) {
                    // A JSON build error aborts with "Fail" before anything is written to the
                    // connection.
                    return "Fail";
                }
                OutputStream os = connection.getOutputStream();
                os.write(postDataParams.toString().getBytes());
                os.flush();
                int responseCode = connection.getResponseCode();
                // Only a 200 status returns the body; other statuses give "Fail" and the body is
                // not read.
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
            // Runs on every exit path, so the connection is released even after an early "Fail".
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String output) {
        // Called on the UI thread with either the body or "Fail"; nothing is checked here, so the
        // listener must handle both.
        if (mListener != null) {
            mListener.OnTaskFinished(output);
        }
    }

    public interface Callback {
        void OnTaskFinished(String output);
    }
}
