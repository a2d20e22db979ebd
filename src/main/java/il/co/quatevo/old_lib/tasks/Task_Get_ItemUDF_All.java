/*
 * Downloads all item UDF data from the server's ItemUDF_ALL endpoint in a single POST and passes
 * the raw response or "Fail" to the activity through Post_Run_CallBack. The request carries the
 * token and device identification. Progress goes to a caller-supplied ProgressBar and TextView
 * rather than a dialog: steps 1, 2 and 5 out of 5 are published from the background thread and
 * drawn in onProgressUpdate. The constructor reads the server address and token from the
 * "Parameters" preferences and sets the bar's maximum.
 */
package il.co.quatevo.old_lib.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.TextView;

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

public class Task_Get_ItemUDF_All extends AsyncTask<String, Integer, String> {
    private Activity activity;
    private Post_Run_CallBack callback;
    private ProgressBar pBar;
    private TextView percent;

    /**
     * This fixed step count is both the bar maximum and the denominator of the displayed
     * percentage.
     */
    private final int maxProgress = 5;

    private SharedPreferences pref_permissions;
    private String SERVER_URL;
    private String TOKEN;


    public Task_Get_ItemUDF_All(Activity activity, ProgressBar pBar, TextView percent) {
        this.activity = activity;
        this.pBar = pBar;
        this.percent = percent;
        // This throws ClassCastException at construction time if the activity does not implement
        // Post_Run_CallBack.
        callback = (Task_Get_ItemUDF_All.Post_Run_CallBack) activity;
        // The maximum is set here in the constructor, so pBar must be non-null before the task is
        // created.
        pBar.setMax(maxProgress);


        // Permissions preference/parameters file
        pref_permissions = activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);


        // try to get SERVER_URL from parameter list
        SERVER_URL = pref_permissions.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);

        // try to get TOKEN from parameter list
        TOKEN = pref_permissions.getString("TOKEN_API", "easySale");


    }


    @Override
    protected void onProgressUpdate(Integer... progress) {
        pBar.setProgress(progress[0]);

        // The step is converted to double before dividing so integer division does not truncate it
        // to zero. For example, step 2 gives 2.0 / 5 * 100 = 40, and step 5 gives 100.
        int per = (int) ((Double.valueOf(progress[0]) / maxProgress) * 100);
        // The label shows the current step, the maximum of 5 and the computed percentage.
        percent.setText("מוריד בלוק " + progress[0] + " מיתוך " + maxProgress + "               %" + per + " ");
    }

    @Override
    protected String doInBackground(String... params) {

        HttpsURLConnection conection = null;
        try {
            // prepare the certificate required by https
            if (!Const_Lib.prepareSecurityCertificate(activity)) return "Fail";

            // set progress to step 1
            publishProgress(1);

            URL url = new URL(SERVER_URL + "/ItemUDF_ALL");

            conection = (HttpsURLConnection) url.openConnection();
            conection.setDoOutput(true);
            conection.setRequestMethod("POST");
            conection.setRequestProperty("Content-Type", "application/json");
            conection.setRequestProperty("Accept", "application/json");
            // Both timeouts are 480000 ms (eight minutes), twice the 240000 ms used by the
            // inventory and bin location tasks.
            conection.setConnectTimeout(480000);
            conection.setReadTimeout(480000);

            // Create JSON object
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("Token", TOKEN);
                jsonObject.put("DeviceId", AppUtils.getDeviceID(activity));
                jsonObject.put("FCM_Token", AppUtils.getFCMToken(activity));
                jsonObject.put("Location", AppUtils.getLocation(activity));


            } catch (JSONException e) {

                return "Fail";
            }

            // Send RestfulPost
            OutputStream os = conection.getOutputStream();
            os.write(jsonObject.toString().getBytes());
            os.flush();


            if (conection.getResponseCode() == HttpURLConnection.HTTP_OK) { // 200
                BufferedReader in = new BufferedReader(new InputStreamReader(conection.getInputStream()));
                String line;

                StringBuilder response = new StringBuilder();
                // publishProgress(2) is posted once for every line read, so a long body re-posts
                // the same step many times. readLine also drops the line terminators.
                while ((line = in.readLine()) != null) {
                    // set progress to step 2 while reading the results
                    publishProgress(2);
                    response.append(line);
                }

                // set progress to step 5 => finished
                publishProgress(5);

                conection.disconnect();
                publishProgress(5);
                return response.toString();
            }
            // Any non-200 status returns "Fail" without reading the body.
            return "Fail";


        } catch (IOException e) {

            return "Fail";
        } finally {
            if (conection != null) {
                conection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        // The callback receives either the response body or the literal "Fail".
        callback.on_Get_ItemUDFAll_finished(s);

    }


    // Declare our interface that will be implemented by any container activity
    public interface Post_Run_CallBack {
        public void on_Get_ItemUDFAll_finished(String result);
    }
}
