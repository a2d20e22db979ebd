/*
 * Reads the server's date as plain text with an HTTP GET to "getServerDate" under a base URL taken
 * from the "Parameters" preferences. No context is passed in; the application-wide context is used
 * instead. The callback always receives the body, or null on failure.
 */
package il.co.quatevo.old_lib.tasks;

import android.content.Context;
import android.os.AsyncTask;

import il.co.quatevo.ApplicationLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class TaskGetServerDate extends AsyncTask<String, Void, String> {

    public interface Callback {
        void OnGetServerDateFinished(String result);
    }

    private Callback mListener;

    /**
     * Read once at construction; a value saved later is used only by tasks created afterwards.
     */
    private String SERVER_URL;

    public TaskGetServerDate(Callback callback)
    {
        mListener = callback;
        // When "SERVER_DATE_URL" is not stored, the built-in default address is used; either value
        // must end with "/" because "getServerDate" is appended directly.
        SERVER_URL = ApplicationLoader.context.getSharedPreferences("Parameters", Context.MODE_PRIVATE).getString("SERVER_DATE_URL", "http://" + "support.example:8080/service/rest/srv" + "/");
    }

    @Override
    protected String doInBackground(String... params) {

        HttpURLConnection conn = null;
        BufferedReader reader = null;

        try {
            URL url = new URL(SERVER_URL + "getServerDate");

            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // Short 10-second timeouts, so a missing server yields null quickly rather than
            // holding the thread.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);

            conn.setRequestProperty("Accept", "text/html");
            conn.connect();

            InputStream stream = conn.getInputStream();

            StringBuffer buffer = new StringBuffer();
            if (stream == null) return null;

            reader = new BufferedReader(new InputStreamReader(stream));

            String line;
            while ((line = reader.readLine()) != null) buffer.append(line + "\n");
            // An empty body gives null rather than an empty string.
            if (buffer.length() == 0) return null;

            return buffer.toString();
        } catch (IOException e) {
            // Any I/O failure, including an error status reported through getInputStream, gives
            // null; the finally block still disconnects and closes the reader.
            return null;
        } finally {
            if (conn != null) conn.disconnect();

            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {}
            }
        }
    }

    @Override
    protected void onPostExecute(String string) {
        super.onPostExecute(string);

        if (mListener != null) {
            // The listener is called for success and failure alike, so it must handle a null
            // result.
            mListener.OnGetServerDateFinished(string);
        }
    }

}
