/*
 * Reports the app version to the licence server and gives the raw response, or "Fail", to the
 * listener. The version string is the first execute() argument. The token is read from the
 * "Parameters" preferences when the task is created, while the device ID and push token are
 * fetched inside doInBackground.
 */
package il.co.quatevo.old_lib.tasks;

import android.app.Activity;
import android.content.SharedPreferences;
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

public class TaskSendAppVersion extends AsyncTask<String, Integer, String> {
    private Activity activity;
    private Callback mListener;
    private String TOKEN;

    public TaskSendAppVersion(Activity activity, Callback listener) {
        this.activity = activity;
        mListener = listener;
        SharedPreferences shared = activity.getSharedPreferences("Parameters", Activity.MODE_PRIVATE);
        TOKEN = shared.getString("TOKEN_API", "easySale");
    }

    @Override
    protected String doInBackground(String... strings) {
        HttpsURLConnection con = null;
        try {
            if (!Const_Lib.prepareSecurityCertificate(activity))
                return "Fail";

            // Sent to the licence server (Parameters SERVER_LIC_URL), not to SERVER_BASE_URL.
            URL url = new URL(AppUtils.getLICServerURL(activity) + "UpdateAppVersion");

            // Unlike the other request tasks, no connect or read timeout is set here, so the
            // connection's defaults apply.
            con = (HttpsURLConnection) url.openConnection();
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("Accept", "application/json");

            JSONObject jsonParam = new JSONObject();
            try {
                // This body uses the key FireBaseToken for the value the other tasks send as
                // FCM_Token, and it carries no Location.
                jsonParam.put("DeviceId", AppUtils.getDeviceID(activity));
                jsonParam.put("FireBaseToken", AppUtils.getFCMToken(activity));
                jsonParam.put("Token", TOKEN);
                // strings[0] must be present; without it an ArrayIndexOutOfBoundsException escapes
                // the IOException handler.
                jsonParam.put("VersionNum", strings[0]);
            } catch (JSONException e) {
                return "Fail";
            }
            OutputStream os = con.getOutputStream();
            os.write(jsonParam.toString().getBytes());
            os.flush();
            os.close();

            // Only status 200 returns the body; other statuses give "Fail".
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = in.readLine()) != null) {
                    response.append(line);
                }
                in.close();
                con.disconnect();
                return response.toString();

            } else {
                return "Fail";
            }

        } catch (IOException ignored) {
            return "Fail";
        } finally {
            if (con != null)
                con.disconnect();
        }
    }

    @Override
    protected void onPostExecute(String json) {
        // The result is passed on without checking for "Fail" or an error object.
        if (mListener != null)
            mListener.onSendAppVersionFinished(json);
    }

    public interface Callback {
        void onSendAppVersionFinished(String json);
    }
}
