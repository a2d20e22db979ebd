/*
 * Deletes one service call on the server. The constructor reads the base URL and API token from
 * the "Parameters" shared preferences. doInBackground posts a JSON body with the token and the
 * call id from params[0] to the ServiceCallDelete endpoint. onPostExecute hands the raw response
 * text, or "Fail", to the activity that started the task. That activity must implement
 * Post_Run_Callback, because the constructor casts it at once. No dialog or progress is shown,
 * since both the pre-execute and progress hooks are empty.
 */
package il.co.quatevo.old_lib.tasks.service_call;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import il.co.quatevo.old_lib.db.Const_Lib;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class Task_Delete_Service_Call extends AsyncTask<String, Integer, String> {

    private String SERVER_URL;
    private String TOKEN;

    public interface Post_Run_Callback {
        void on_Delete_Service_Call_Finished(String result);
    }

    private Post_Run_Callback callback;
    private Activity         activity;

    public Task_Delete_Service_Call(Activity context) {
        this.activity = context;
        // The cast happens at construction, so an activity that does not implement
        // Post_Run_Callback throws ClassCastException here rather than when the result arrives.
        this.callback = (Post_Run_Callback) context;

        // Load user settings //
        SharedPreferences settings = activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        // Falls back to the library's demo URL when no base URL is stored. The endpoint name is
        // appended directly below, with no separator added here.
        SERVER_URL = settings.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
        TOKEN      = settings.getString("TOKEN_API",       "easySale");
    }

    @Override
    protected void onPreExecute() {}

    @Override
    protected String doInBackground(String... params) {

        HttpsURLConnection conn = null;
        try {

            // A false result from the certificate setup aborts before any connection is opened,
            // and the callback gets "Fail".
            if (!Const_Lib.prepareSecurityCertificate(activity))
                return "Fail";

            // Posts to onProgressUpdate on the UI thread, which does nothing here.
            publishProgress(1);

            // build JSON request
            URL url = new URL(SERVER_URL + "ServiceCallDelete");
            conn = (HttpsURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty( "Accept", "application/json");
            // 4*60*1000 = 240000 ms, four minutes each for connecting and for reading.
            conn.setConnectTimeout(4*60*1000);
            conn.setReadTimeout(4*60*1000);

            JSONObject body;
            try {
                body = new JSONObject();
                body.put("Token",              TOKEN);
                body.put("callID",             params[0]); // the call to delete
            } catch (JSONException ex) {
                return "Fail";
            }

            // send body
            OutputStream os = conn.getOutputStream();
            os.write(body.toString().getBytes());
            os.flush();

            // Any status other than 200 yields "Fail" without reading the body. The finally block
            // still disconnects.
            if (conn.getResponseCode() != HttpsURLConnection.HTTP_OK)
                return "Fail";

            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine strips line breaks, so the returned text holds the reply joined into one
            // line.
            while ((line = br.readLine()) != null)
                sb.append(line);

            conn.disconnect();

            return sb.toString();

        } catch (IOException ex) {
            return "Fail";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the UI thread with whatever doInBackground returned: the server's response text
        // or "Fail".
        callback.on_Delete_Service_Call_Finished(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {}
}
