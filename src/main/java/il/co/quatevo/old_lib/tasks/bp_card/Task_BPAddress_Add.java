/*
 * Adds one address to a business-partner card on the server and passes the raw reply back to the
 * starting Activity. The constructor casts the Activity to Post_Run_Callback and reads the server
 * URL and token from the "Parameters" preferences. doInBackground wraps the token, a card code and
 * the address JSON into one request body. Each failure collapses to the string "Fail", which
 * onPostExecute forwards unchanged, just as it forwards error replies.
 */
package il.co.quatevo.old_lib.tasks.bp_card;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.BPAddresses;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class Task_BPAddress_Add extends AsyncTask<String, Integer, String> {
    private Activity activity;
    private Post_Run_Callback callback;

    private String TOKEN;
    private String SERVER_URL;

    private BPAddresses bpAddresses;

    public Task_BPAddress_Add(Activity activity, BPAddresses bpAddresses) {
        this.activity = activity;
        // Throws ClassCastException at construction if the Activity does not implement
        // Post_Run_Callback.
        this.callback = (Post_Run_Callback) activity;
        this.bpAddresses = bpAddresses;

        // GetStrings
        SharedPreferences sp = activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        // Without the stored keys, the demo server URL and the built-in default token are used.
        SERVER_URL = sp.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);

        TOKEN = sp.getString("TOKEN_API", "easySale");
    }

    @Override
    protected String doInBackground(String... strings) {
        HttpsURLConnection connection = null;
        try {
            if (Const_Lib.prepareSecurityCertificate(activity)) {
                // The path is appended directly, so any separator must come from the stored URL.
                URL url = new URL(SERVER_URL + "BPAddressesAdd");
                connection = (HttpsURLConnection) url.openConnection();
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Accept", "application/json");
                connection.setConnectTimeout(240000);
                // Four minutes (240000 ms) each for connecting and reading.
                connection.setReadTimeout(240000);

                // Build JSON Object
                JSONObject obj = new JSONObject();
                try {
                    obj.put("Token", TOKEN);
                    // The card code is the second execute argument; strings[0] is not read, but
                    // callers must still pass at least two values.
                    obj.put("CardCode", strings[1]);
                    // The address is nested as an object, giving a body shaped like
                    // {"Token":…,"CardCode":…,"Address":{…}}.
                    obj.put("Address", bpAddresses.createJSONObject());
                } catch (JSONException e) {
                    return "Fail";
                }

                OutputStream os = connection.getOutputStream();
                os.write(obj.toString().getBytes());
                os.flush();

                // A status other than 200 becomes "Fail" without reading the error stream.
                int code = connection.getResponseCode();
                if (code != HttpsURLConnection.HTTP_OK) {
                    return "Fail";
                }
                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String output;
                while ((output = in.readLine()) != null) {
                    sb.append(output);
                }
                connection.disconnect();
                return sb.toString();
            }
        } catch (IOException e) {
            return "Fail";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Reached only when certificate preparation returns false.
        return "Fail";
    }

    @Override
    protected void onPostExecute(String result) {
        // Nothing is checked here; the callback gets "Fail", an error reply or a success reply
        // alike.
        callback.on_BPAddress_Add_Finished(result);
    }

    public interface Post_Run_Callback {
        void on_BPAddress_Add_Finished(String result);
    }
}
