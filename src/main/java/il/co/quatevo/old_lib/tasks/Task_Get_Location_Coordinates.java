/*
 * Geocodes an address with a GET request to the Google Geocoding API and passes the raw JSON to
 * the activity when it implements Post_Run_Callback. The URL is rebuilt into SERVER_URL on each
 * run from the first execute argument, and no preferences are read.
 */
package il.co.quatevo.old_lib.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import il.co.quatevo.old_lib.db.Const_Lib;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class Task_Get_Location_Coordinates extends AsyncTask<String, Void, String> {

    private Activity activity;
    private Post_Run_Callback callback;
    private String SERVER_URL;

    public interface Post_Run_Callback {
        void on_Get_Location_Coordinates_Finished(String result);
    }

    public Task_Get_Location_Coordinates(Activity activity) {
        this.activity = activity;
        // The callback is optional here: an activity without the interface is accepted, and
        // onPostExecute then skips the notification.
        if (activity instanceof Post_Run_Callback) {
            this.callback = (Post_Run_Callback) activity;
        }
    }

    @Override
    protected String doInBackground(String... strings) {
        HttpsURLConnection conn = null;
        BufferedReader reader = null;

        String forecastJsonStr = null;

        try {
            // A failed certificate preparation returns "Fail", while I/O errors and empty
            // responses below return null, so a callback has to handle both.
            boolean secCert = Const_Lib.prepareSecurityCertificate(activity);
            if (!secCert) {
                return "Fail";
            }
            // Define the URL from which the data will be pulled.
            SERVER_URL = "https://maps.googleapis.com/maps/api/geocode/json?address=" + strings[0]
                    + "&key=YOUR_API_KEY";
            // strings[0] is concatenated into the query without encoding, so the address must
            // already be URL-safe.
            URL reqURL = new URL(SERVER_URL);
            conn = (HttpsURLConnection) reqURL.openConnection();
            conn.setRequestMethod("GET");
            // Four-minute connect and read timeouts, the same as the POST tasks.
            conn.setConnectTimeout(240000);//4 min
            conn.setReadTimeout(240000);
            conn.setRequestProperty("Accept", "application/json");
            conn.connect();

            // For an error status, getInputStream throws an IOException, which the catch turns
            // into null.
            InputStream inputStream = conn.getInputStream();
            StringBuffer buffer = new StringBuffer();
            if (inputStream == null) {
                // Nothing to do.
                return null;
            }
            reader = new BufferedReader(new InputStreamReader(inputStream));

            String line;
            while ((line = reader.readLine()) != null) {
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
            // Disconnect and reader close run on every path, including the early returns.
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
        super.onPostExecute(result);
        if (callback != null) {
            callback.on_Get_Location_Coordinates_Finished(result);
        }
    }
}
