/*
 * Fetches time clock records for a date range and a numeric code by POSTing JSON to the
 * configuration server's TimeClockGet endpoint, and returns the raw body or "Fail". Only a weak
 * reference to the caller's context is kept, so the task doesn't hold that context alive. The
 * context is cast to Callback only when the result arrives, and a context that has already been
 * collected gets no result. The base URL comes from the configuration URL key of the "Parameters"
 * preferences rather than the main server key; the token comes from the same preferences.
 */
package il.co.quatevo.old_lib.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import il.co.quatevo.old_lib.db.Const_Lib;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class Task_Get_Time_Clock_List extends AsyncTask<String, Integer, String> {

    private WeakReference<Context> mWeakReference;
    private String SERVER_URL;
    private String TOKEN;

    public interface Callback {
        void on_Get_Time_Clock_List_Finished(String result);
    }

    public Task_Get_Time_Clock_List(Context context){
        mWeakReference = new WeakReference<>(context);
        SharedPreferences preferences = context.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SERVER_URL = preferences.getString("SERVER_BASE_CONF_URL", Const_Lib.SERVER_DEMO_CONF_API);
        TOKEN = preferences.getString("TOKEN_API","YOUR_API_TOKEN");
    }

    @Override
    protected String doInBackground(String... strings) {
        HttpsURLConnection urlConnection = null;
        try {
            // If the context has already been collected, get() passes null into the certificate
            // step.
            if(!Const_Lib.prepareSecurityCertificate(mWeakReference.get())) return "Fail";
            URL url = new URL(SERVER_URL + "/TimeClockGet");
            urlConnection = (HttpsURLConnection) url.openConnection();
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
                jsonBody.put("Token", TOKEN);
                // Arguments are read from index 1 to 3, so execute needs at least four strings;
                // strings[0] isn't read here.
                jsonBody.put("FromDate", strings[1]);
                jsonBody.put("ToDate", strings[2]);
                // Integer.valueOf throws NumberFormatException for non-numeric text, and neither
                // the JSONException nor the IOException handler catches it.
                jsonBody.put("SlpCode", Integer.valueOf(strings[3]));
            } catch (JSONException e) {
                return "Fail";
            }

            // Send Request and get Response
            OutputStream os = urlConnection.getOutputStream();
            os.write(jsonBody.toString().getBytes());
            os.flush();

            // Any status other than 200 returns "Fail" without reading the error body.
            if (urlConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                urlConnection.disconnect();
                return sb.toString();
            }
            return "Fail";
        } catch (IOException e) {
            return "Fail";
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        Context context = mWeakReference.get();
        // If the context has been collected, the result is dropped without notice; a live context
        // that doesn't implement Callback throws ClassCastException here.
        if(context == null) return;
        ((Callback)context).on_Get_Time_Clock_List_Finished(result);
    }
}
