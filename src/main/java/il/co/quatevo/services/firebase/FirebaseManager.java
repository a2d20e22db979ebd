/*
 * Keeps this device's Firebase Cloud Messaging state: it subscribes to a topic named after the
 * stored company number, stores the registration token in default shared preferences, and posts
 * the token with the device ID to a configured server. Every method is static and reads
 * ApplicationLoader.context, so that context must be set before any call. The server call runs on
 * AsyncTask's thread pool, sends a JSON body, and yields either the response text or "Fail".
 * onPostExecute only calls super, so that result is not used here.
 */
package il.co.quatevo.services.firebase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessaging;

import il.co.quatevo.ApplicationLoader;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseManager {

    /**
     * Preference key shared by saveToken and getToken; both must use the same key to see the same
     * value.
     */
    private static final String FCM_TOKEN = "fcm_token";

    public static void subscribeToTopic() {
        SharedPreferences settingsPreferences =
                ApplicationLoader.context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        String companyNumber = settingsPreferences.getString("companyNumber", "");
        // The topic name is the company number itself, e.g. "1234" subscribes to topic "1234"; a
        // missing or empty number skips the subscription entirely.
        if (!TextUtils.isEmpty(companyNumber))
            FirebaseMessaging.getInstance().subscribeToTopic(companyNumber);
    }

    public static void saveToken(String token) {
       // apply() updates the in-memory preferences at once and writes to disk later, so an
       // immediate getToken already returns the new value.
       PreferenceManager.getDefaultSharedPreferences(ApplicationLoader.context).edit().putString(FCM_TOKEN, token).apply();
    }

    public static String getToken() {
       // Returns null until saveToken has stored a token.
       return PreferenceManager.getDefaultSharedPreferences(ApplicationLoader.context).getString(FCM_TOKEN, null);

    }

    @SuppressLint("StaticFieldLeak")
    public static void sendRegistrationToServer(String token) {

        new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... strings) {

                HttpsURLConnection con = null;
                try {

                    // If certificate preparation fails, the task returns "Fail" before any
                    // connection is opened.
                    if (!Const_Lib.prepareSecurityCertificate(ApplicationLoader.context)) return "Fail";

                    // The base URL is read from the "Parameters" preferences, with a fixed
                    // default, and the endpoint name is appended with no separator, so a stored
                    // URL must end with "/".
                    String stringURL = ApplicationLoader.context.getSharedPreferences("Parameters", Context.MODE_PRIVATE).getString("SERVER_VENDOR_CONF_URL", String.format(
                            Locale.getDefault(),
                            "https://%s:955/CONF_API.svc/",
                            "203.0.113.10")) + "RegisterFCMToken";

                    OutputStream httpRequestBodyOutputStream;
                    BufferedReader in;

                    URL url = new URL(stringURL);
                    con = (HttpsURLConnection) url.openConnection();
                    con.setDoOutput(true);
                    con.setRequestMethod("POST");
                    con.setRequestProperty("Content-Type", "application/json");
                    con.setRequestProperty("Accept", "application/json");
                    // 4 × 60000 ms = 240000 ms, so connecting and reading may each wait up to four
                    // minutes.
                    con.setConnectTimeout(4 * 60000);
                    con.setReadTimeout(4 * 60000);

                    JSONObject jsonObject = new JSONObject();
                    try {
                        // strings[0] is the token passed to executeOnExecutor below.
                        jsonObject.put("FCM_Token", strings[0]);
                        jsonObject.put("DeviceId", AppUtils.getDeviceID(ApplicationLoader.context));
                    } catch (JSONException e) {
                        return "Fail";
                    }


                    httpRequestBodyOutputStream = con.getOutputStream();
                    httpRequestBodyOutputStream.write(jsonObject.toString().getBytes());
                    httpRequestBodyOutputStream.flush();

                    // Any status other than 200, such as 201 or 204, is reported as "Fail" and the
                    // body is not read.
                    if (con.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                        return "Fail";
                    } else {

                        String inputLine;
                        in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                        StringBuilder response = new StringBuilder();
                        // readLine strips line endings, so a multi-line response comes back joined
                        // into one string.
                        while ((inputLine = in.readLine()) != null) {
                            response.append(inputLine);
                        }

                        con.disconnect();
                        return response.toString();
                    }

                } catch (IOException e) {
                    // Connection errors, timeouts and malformed URLs (MalformedURLException is an
                    // IOException) all collapse into the same "Fail" result.
                    return "Fail";
                } finally {
                    if (con != null) {
                        con.disconnect();
                    }
                }

            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, token);
    }
}
