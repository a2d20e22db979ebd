/*
 * Reports this device to the server's Information endpoint by posting its device id, FCM token and
 * location along with the stored API token as JSON, then returns the response text, or "Fail", to
 * the activity together with the checkType given at construction. checkType is never sent to the
 * server; it is only carried through to the callback. The task attaches no progress UI and does
 * not override onProgressUpdate, so the publishProgress calls in doInBackground have no visible
 * effect.
 */
package il.co.quatevo.old_lib.tasks;

import android.app.Activity;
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

public class Task_Get_Server_Info extends AsyncTask<String, Integer, String> {

    private final int maxProgress = 5;
    private Activity activity;
    private Post_Run_Callback callback;
    private String SERVER_URL;
    private String TOKEN;
    /**
     * Value from the constructor, passed back unchanged with the result so the callback can relate
     * the response to the request.
     */
    private int checkType;

    public interface Post_Run_Callback {
        void on_Get_Server_Info_Finished(String result, int checkType);
    }

    public Task_Get_Server_Info(Activity activity, int checkType) {
        this.activity = activity;
        // Throws ClassCastException at construction if the activity does not implement
        // Post_Run_Callback.
        callback = (Post_Run_Callback) activity;

        this.checkType = checkType;

        SharedPreferences preferences = activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        // Without saved values these fall back to Const_Lib.SERVER_DEMO_URL and a fixed default
        // token.
        SERVER_URL = preferences.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
        TOKEN = preferences.getString("TOKEN_API", "easySale");
    }

    @Override
    protected String doInBackground(String... strings) {
        HttpsURLConnection connection = null;
        try {
            if (!Const_Lib.prepareSecurityCertificate(activity))
                return "Fail";

            publishProgress(1);

            // Unlike the opportunity tasks, this path adds its own leading slash to the base URL.
            URL url = new URL(SERVER_URL + "/Information");

            connection = (HttpsURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            connection.setConnectTimeout(240000);
            connection.setReadTimeout(240000);

            JSONObject jsonObject = new JSONObject();
            try {
                // Each device value comes from AppUtils with the activity as context; a
                // JSONException from any put returns "Fail".
                jsonObject.put("DeviceId", AppUtils.getDeviceID(activity));
                jsonObject.put("FCM_Token", AppUtils.getFCMToken(activity));
                jsonObject.put("Location", AppUtils.getLocation(activity));
                jsonObject.put("Token", TOKEN);
            } catch (JSONException e) {
                return "Fail";
            }

            OutputStream os = connection.getOutputStream();
            os.write(jsonObject.toString().getBytes());
            os.flush();

            // Any status other than 200 returns "Fail" before the body is read.
            if (connection.getResponseCode()!=HttpsURLConnection.HTTP_OK)
                return "Fail";

            BufferedReader br = new BufferedReader(new InputStreamReader((connection.getInputStream())));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);

                // Published values go nowhere because this task has no onProgressUpdate override.
                publishProgress(0);
            }
            publishProgress(maxProgress);

            connection.disconnect();

            publishProgress(maxProgress*10);

            return sb.toString();

        } catch (IOException e) {
            // Timeouts after 240000 ms and stream errors produce the same "Fail" as a bad status.
            return "Fail";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // checkType is returned exactly as given to the constructor, whether the result is a body
        // or "Fail".
        callback.on_Get_Server_Info_Finished(result, checkType);
    }

}
