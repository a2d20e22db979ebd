/*
 * Posts the device's token, device id, FCM token and location as JSON to the printers-list
 * endpoint on a background thread. The raw response body, or "Fail", goes to the Context that
 * created the task. The constructor reads the server base URL and token from the "Parameters"
 * preferences, and doInBackground builds and sends the request. onPostExecute runs on the main
 * thread and forwards the string to Callback without parsing it.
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

/**
 * A simple {@link AsyncTask} subclass.
 */
public class TaskGetPrintersList extends AsyncTask<String, String, String> {

    private String SERVER_URL;
    private String TOKEN;
    private Callback mCallback;
    private Context mContext;

    public TaskGetPrintersList(Context context) {
        mContext = context;
        // The Context must implement Callback, otherwise this cast throws ClassCastException
        // during construction, before the task can be executed.
        mCallback = (Callback) context;
        SharedPreferences preferences = context.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        // Without a saved base URL, the library's demo server constant is used; the endpoint path
        // is appended with a leading slash in doInBackground.
        SERVER_URL = preferences.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
        TOKEN = preferences.getString("TOKEN_API", "easySale");
    }

    @Override
    protected String doInBackground(String... params) {
        String URL_STRING = SERVER_URL + "/PrintersList";

        HttpsURLConnection httpURLConnection = null;
        try {
            // No connection is opened unless certificate preparation returns true; a false result
            // yields "Fail" without any network access.
            if (Const_Lib.prepareSecurityCertificate(mContext)) {
                URL url = new URL(URL_STRING);
                httpURLConnection = (HttpsURLConnection) url.openConnection();

                httpURLConnection.setDoOutput(true);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setRequestProperty("Content-Type", "application/json");
                httpURLConnection.setRequestProperty("Accept", "application/json");
                // Both timeouts are in milliseconds, so connecting and reading may each wait up to
                // four minutes.
                httpURLConnection.setConnectTimeout(240000);
                httpURLConnection.setReadTimeout(240000);

                JSONObject postDataParams = new JSONObject();
                try {
                    postDataParams.put("Token", TOKEN);
                    postDataParams.put("DeviceId", AppUtils.getDeviceID(mContext));
                    postDataParams.put("FCM_Token", AppUtils.getFCMToken(mContext));
                    postDataParams.put("Location", AppUtils.getLocation(mContext));
                } catch (JSONException e) {
                    return "Fail";
                }

                OutputStream os = httpURLConnection.getOutputStream();
                os.write(postDataParams.toString().getBytes());
                os.flush();

                int HttpResult = httpURLConnection.getResponseCode();

                if (HttpResult == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;

                    // readLine strips line terminators, so a multi-line body is concatenated into
                    // one line; JSON content stays parseable.
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }

                    httpURLConnection.disconnect();
                    return sb.toString();
                } else {
                    return "Fail";
                }
            } else {
                return "Fail";
            }
        } catch (IOException e) {
            // request failed; reported as "Fail" below
        } finally {
            // Runs on every exit path, including the early returns and the IOException path, so
            // the connection is released in each case.
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }

        return "Fail";
    }

    @Override
    protected void onPostExecute(String result) {
        if (mCallback != null) {
            // The callback receives either the server body or the literal "Fail", and must
            // distinguish them itself.
            mCallback.OnPrintersListFinished(result);
        }
    }

    public interface Callback {
        void OnPrintersListFinished(String result);
    }
}
