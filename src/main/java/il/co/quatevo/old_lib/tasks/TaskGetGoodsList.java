/*
 * Requests the goods list for one object type, given as the first execute() argument, from the
 * server's GoodsList endpoint over HTTPS, with no dialog. The server URL and token are read once
 * in the constructor. Device ID, FCM token and location are read during the background request
 * through the weak context. Whatever string results, the reply body or "Fail", is passed to the
 * listener unchecked.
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
import java.lang.ref.WeakReference;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskGetGoodsList extends AsyncTask<String, Integer, String> {

    private Callback mListener;
    private WeakReference<Context> mWeakReference;
    /**
     * Captured at construction, so a later change of server or token does not affect this task.
     */
    private String SERVER_URL;
    private String TOKEN;

    public TaskGetGoodsList(Context context, Callback listener) {
        mWeakReference = new WeakReference<>(context);
        mListener = listener;
        SERVER_URL = AppUtils.getServerURL(context);
        TOKEN = AppUtils.getToken(context);
    }

    @Override
    protected String doInBackground(String... strings) {
        HttpsURLConnection conn = null;
        try {

            // Certificate preparation must succeed before the connection is opened.
            if (!Const_Lib.prepareSecurityCertificate(mWeakReference.get())) {
                return "Fail";
            }

            URL url = new URL(SERVER_URL + "GoodsList");
            conn = (HttpsURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            conn.setConnectTimeout(240000); //4 minutes
            conn.setReadTimeout(240000);

            JSONObject js = new JSONObject();
            try {
                js.put("Token", TOKEN);
                js.put("DeviceId", AppUtils.getDeviceID(mWeakReference.get()));
                js.put("FCM_Token", AppUtils.getFCMToken(mWeakReference.get()));
                js.put("Location", AppUtils.getLocation(mWeakReference.get()));
                // execute() must be given at least one argument, the object type.
                js.put("ObjectType", strings[0]);

            } catch (JSONException e) {
                return "Fail";
            }

            OutputStream os = conn.getOutputStream();
            os.write(js.toString().getBytes());
            os.flush();

            // Any status other than 200 gives "Fail" without reading the body.
            if (conn.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                return "Fail";
            }

            BufferedReader br = new BufferedReader(new InputStreamReader(
                    (conn.getInputStream())));

            StringBuilder output = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                output.append(line);
            }
            conn.disconnect();

            return output.toString();

        } catch (IOException e) {
            return "Fail";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // No Error check is made here, so the listener receives "Fail" and server error replies as
        // well as successful ones.
        if (mListener != null) {
            mListener.OnTaskFinished(result);
        }
    }

    public interface Callback {
        void OnTaskFinished(String result);
    }
}
