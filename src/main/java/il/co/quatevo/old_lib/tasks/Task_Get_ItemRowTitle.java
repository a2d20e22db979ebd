/*
 * Requests row title descriptions from the server's RowTitleDescription endpoint and delivers the
 * response text or "Fail" to the context. The request carries only the token and device
 * identification. The constructor resolves the server address and token through AppUtils.
 * doInBackground fills the response only on HTTP 200, and onPostExecute casts the context to
 * Post_Run_Callback at delivery time. No progress is reported and params is not read.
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
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class Task_Get_ItemRowTitle extends AsyncTask<String, Integer, String> {

    private Context context;



    private String SERVER_URL;
    private String TOKEN;

    // Shared preference for permissions and settings values
    private SharedPreferences mPermissionsPreferences, mSettingsPreferences;


    public Task_Get_ItemRowTitle(Context context) {

        // set global variables
        this.context = context;
        SERVER_URL = AppUtils.getServerURL(context);
        TOKEN = AppUtils.getToken(context);
        mPermissionsPreferences = context.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);
        mSettingsPreferences = context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
    }


    @Override
    protected String doInBackground(String... params) {
        // This stays null unless a 200 response was read. Null becomes "Fail" at the end, covering
        // non-200 statuses.
        StringBuilder response = null;
        HttpsURLConnection conection = null;

        try {
            // prepare the certificate required by https
            if (!Const_Lib.prepareSecurityCertificate(context)) return "Fail";





            URL url;


            // The endpoint name is appended with no slash, so the ending of the base URL decides
            // the separator.
            url = new URL( SERVER_URL + "RowTitleDescription");



            conection = (HttpsURLConnection) url.openConnection();
            conection.setDoOutput(true);
            conection.setRequestMethod("POST");
            conection.setRequestProperty("Content-Type", "application/json");
            conection.setRequestProperty("Accept", "application/json");
            conection.setConnectTimeout(240000);
            // Both the connect and read timeouts are 240000 ms, four minutes each.
            conection.setReadTimeout(240000);

            // Create JSON object
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("Token", TOKEN);

                // The device ID, FCM token and location make up the rest of the body; no item data
                // is sent.
                jsonObject.put("DeviceId", AppUtils.getDeviceID(context));
                jsonObject.put("FCM_Token", AppUtils.getFCMToken(context));
                jsonObject.put("Location", AppUtils.getLocation(context));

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

                response = new StringBuilder();
                // readLine drops line terminators, so the returned text has no newlines.
                while ((line = in.readLine()) != null) {

                    response.append(line);
                }

                // close the connection
                conection.disconnect();


            }

        } catch (IOException e) {
            // Any IOException, including connection and timeout errors, is printed with its stack
            // trace and reported as "Fail".
            e.printStackTrace();
            return "Fail";
        } finally {
            // The connection is disconnected on every exit from the try block, including the early
            // "Fail" returns.
            if (conection != null) {
                conection.disconnect();
            }
        }

        return response == null ? "Fail" : response.toString();
    }


    // This is in the UI thread, so we can mess with the UI
    @Override
    protected void onPostExecute(String result) {
        ((Task_Get_ItemRowTitle.Post_Run_Callback) context).on_Get_Item_Row_Title_Finished(result);

    }

    // Declare our interface that will be implemented by any container activity
    public interface Post_Run_Callback {
        /**
         * The Context given to the constructor must implement this interface. The cast happens
         * only in onPostExecute, so a mismatch shows up as a ClassCastException after the request
         * has finished.
         */
        public void on_Get_Item_Row_Title_Finished(String result);
    }
}
