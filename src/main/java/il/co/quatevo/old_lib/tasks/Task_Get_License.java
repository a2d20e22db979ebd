/*
 * Fetches a license document with a plain HTTP GET from the license server set in the "Parameters"
 * preferences. It passes the response text to the activity, which must implement Post_Run_Callback
 * or the constructor throws ClassCastException. Unlike the other tasks, it prepares no certificate
 * and reports every failure as null rather than "Fail".
 */
package il.co.quatevo.old_lib.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class Task_Get_License extends AsyncTask<String, Void, String> {

    private Activity activity;
    private Post_Run_Callback callback;
    private String SERVER_URL;

    public interface Post_Run_Callback {
        void on_Get_License_Finished(String result);
    }

    public Task_Get_License(Activity activity) {
        this.activity = activity;
        this.callback = (Post_Run_Callback) activity;
        // The base comes from SERVER_LICENSE_SERVER_URL, with a default when unset, and always
        // gets "support/rest/srv/" appended, so a stored value needs its trailing slash.
        SERVER_URL = activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE).getString("SERVER_LICENSE_SERVER_URL", "http://license-server.example:8080/") + "support/rest/srv/";
    }

    @Override
    protected String doInBackground(String... strings) {
        HttpURLConnection conn = null;
        BufferedReader reader = null;

        String forecastJsonStr = null;

        try {
            // Define the URL from which the data will be pulled.
            URL reqURL = new URL(SERVER_URL + "getLicense/" + strings[0]);
            conn = (HttpURLConnection) reqURL.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Accept", "application/json");
            conn.connect();

            // For an error status, getInputStream throws an IOException, which the catch turns
            // into a null result.
            InputStream inputStream = conn.getInputStream();
            StringBuffer buffer = new StringBuffer();
            if (inputStream == null) {
                // Nothing to do.
                return null;
            }
            reader = new BufferedReader(new InputStreamReader(inputStream));

            String line;
            while ((line = reader.readLine()) != null) {
                // Unlike the POST tasks, each line keeps a trailing newline, so a non-empty
                // response always ends with "\n".
                buffer.append(line + "\n");
            }

            if (buffer.length() == 0) {
                // Stream was empty.  No point in parsing.
                return null;
            }
            forecastJsonStr = buffer.toString();
        } catch (IOException e) {
            return null;
        } finally {
            // Disconnecting and closing the reader happen on every path, including the early null
            // returns.
            if (conn != null) {
                conn.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (final IOException e) {
                }
            }
        }

        return forecastJsonStr;
    }

    @Override
    protected void onPostExecute(String result) {
        callback.on_Get_License_Finished(result);
    }
}
