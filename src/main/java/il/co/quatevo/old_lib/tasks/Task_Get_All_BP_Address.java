/*
 * Downloads every business-partner address from the server's BPAddressAll endpoint and returns the
 * raw reply to the launching activity. The request is a JSON POST over HTTPS that carries only the
 * token. The server URL and token come from the "Parameters" shared preferences, with defaults
 * when unset. The activity must implement Post_Run_Callback, because the constructor casts it.
 * onPostExecute calls it on the UI thread with the body, or with the literal "Fail" that every
 * failure returns.
 */
package il.co.quatevo.old_lib.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import il.co.quatevo.old_lib.db.Const_Lib;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class Task_Get_All_BP_Address extends AsyncTask <String, Integer, String> {

    private Activity activity;
    private Post_Run_Callback callback;
    private String SERVER_URL, TOKEN;

    public Task_Get_All_BP_Address(Activity activity){
        this.activity = activity;
        // The cast throws ClassCastException during construction if the activity does not
        // implement Post_Run_Callback.
        this.callback = (Post_Run_Callback)activity;
        SharedPreferences preferences = activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SERVER_URL = preferences.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
        TOKEN = preferences.getString("TOKEN_API", "easySale");
    }

    @Override
    protected String doInBackground(String... params) {
        HttpsURLConnection connection = null;

        try {

            //Prepare The SSL certificate for use
            if(!Const_Lib.prepareSecurityCertificate(activity)){
                // If certificate setup fails, the task stops before a connection exists, so the
                // finally block has nothing to disconnect.
                return "Fail";
            }

            publishProgress(1);


            URL url = new URL(SERVER_URL + "/BPAddressAll");

            // Connecting to the server
            connection = (HttpsURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            connection.setConnectTimeout(240000);
            // Connect and read each get 240000 ms, four minutes, which matters when the full
            // address list is large.
            connection.setReadTimeout(240000);




            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("Token",TOKEN);
            } catch (JSONException e) {
                return "Fail";
            }

            OutputStream os = connection.getOutputStream();
            os.write(jsonObject.toString().getBytes());
            os.flush();

            // Any status other than 200 is reported as "Fail" and the body is never read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Fail";
            }

            // Get result from Server
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String input;
            StringBuilder output = new StringBuilder();
            // readLine strips the line breaks, so the reply arrives as one concatenated string.
            while ((input = reader.readLine()) != null) {
                output.append(input);
            }

            connection.disconnect();
            return output.toString();

        } catch (IOException e) {
            return "Fail";
        } finally {
            // Disconnects on every exit once the connection was opened, including the early "Fail"
            // returns.
            if (connection != null) {
                connection.disconnect();
            }
        }

    }

    @Override
    protected void onPostExecute(String jSonReplay) {

        // Called on the UI thread with the body or "Fail"; the activity must check for "Fail"
        // before parsing JSON.
        this.callback.on_Get_All_BP_Address_Finished(jSonReplay);
    }

    public interface Post_Run_Callback{
        void on_Get_All_BP_Address_Finished(String jSonReplay);
    }

}
