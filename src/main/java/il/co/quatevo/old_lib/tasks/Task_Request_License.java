/*
 * Submits a license request by POSTing eight device, company and agent fields as JSON to the
 * license server's requestAdd endpoint over a plain HttpURLConnection. It then passes the raw
 * body, or "Fail", to the activity. The server base is read from the "Parameters" preferences,
 * falling back to a built-in default, and the constructor extends it with a fixed service path.
 * The request carries no API token and skips the certificate step. The activity is cast to
 * Post_Run_Callback at construction, so it must implement that interface.
 */
package il.co.quatevo.old_lib.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class Task_Request_License extends AsyncTask<String, Integer, String> {

    private final int maxProgress = 5;
    private Activity activity;
    private Post_Run_Callback callback;
    private ProgressDialog mDialog;
    private String SERVER_URL;

    public interface Post_Run_Callback {
        void on_Request_License_Finished(String result);
    }

    public Task_Request_License(Activity activity) {
        this.activity = activity;
        callback = (Post_Run_Callback)activity;
        mDialog = new ProgressDialog(this.activity);
        // The request URL is built in three parts: the stored or default base, then the fixed
        // service path, then the endpoint name added in doInBackground.
        SERVER_URL = activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE).getString("SERVER_LICENSE_SERVER_URL", "http://license-server.example:8080/") + "SAPremum_Support/rest/srv/";
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        double percent = ((Double.valueOf(values[0]) / maxProgress) * 100);
    }



    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            publishProgress(1);
            URL url = new URL(SERVER_URL + "requestAdd");
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setConnectTimeout(4 * 60 * 1000);
            urlConnection.setReadTimeout(4 * 60 * 1000);

            // Build Post Data
            JSONObject jsonBody = new JSONObject();
            try {
                // Common Data
                jsonBody.put("device_id",strings[0]);
                jsonBody.put("company_id", strings[1]);
                jsonBody.put("company_name",strings[2]);
                jsonBody.put("agent_name",strings[3]);
                jsonBody.put("agent_phone",strings[4]);
                jsonBody.put("status",strings[5]);
                jsonBody.put("time_stamp_request",strings[6]);
                jsonBody.put("fire_base_token",strings[7]);
            } catch (JSONException e) {
                return "Fail";
            }

            // Send Request and get Response
            OutputStream os = urlConnection.getOutputStream();
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            os.write(jsonBody.toString().getBytes());
            os.flush();

            // Only status 200 is read; any other status gives "Fail" without reading the error
            // body.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                StringBuilder sb = new StringBuilder();
                String line;

                // Stage 2 is reported for each line, and line terminators are dropped, so the body
                // is returned as one joined string.
                while ((line = br.readLine()) != null) {
                    publishProgress(2);
                    sb.append(line);
                }
                publishProgress(5);
                urlConnection.disconnect();
                publishProgress(5);
                return sb.toString();
            }
            return "Fail";
        } catch (IOException e) {
            return "Fail";
        }

    }

    /**
     * Runs on the UI thread and forwards the result to the activity that was cast at construction.
     */
    protected void onPostExecute(String result) {
        callback.on_Request_License_Finished(result);
    }
}
