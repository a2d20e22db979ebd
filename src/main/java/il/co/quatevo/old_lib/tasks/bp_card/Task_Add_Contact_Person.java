/*
 * Posts a new contact person to the server in the background and always returns the outcome to the
 * starting Activity. The constructor casts the Activity to Post_Run_Callback and reads the server
 * URL and token from the "Parameters" shared preferences, with defaults when they are missing.
 * doInBackground sends the contact's own JSON and returns the raw reply or "Fail". onPostExecute
 * forwards that unchecked, together with the contact and the flag.
 */
package il.co.quatevo.old_lib.tasks.bp_card;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.ContactPerson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class Task_Add_Contact_Person extends AsyncTask<String, Integer, String> {
    private String TOKEN;
    private String SERVER_URL;

    private ContactPerson cpPerson;
    /**
     * Not used in the request; passed back unchanged through the callback.
     */
    private boolean is_only_contact = false;

    /**
     * Held strongly until the task ends.
     */
    private Activity mActivity;
    private Post_Run_Callback callback;

    public Task_Add_Contact_Person(Activity activity, ContactPerson cpPerson, boolean is_only_contact) {
        mActivity = activity;
        this.cpPerson = cpPerson;
        this.is_only_contact = is_only_contact;

        // Throws ClassCastException here, at construction, if the Activity does not implement
        // Post_Run_Callback.
        callback = (Post_Run_Callback) activity;

        SharedPreferences sp = activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        // Missing keys fall back to Const_Lib.SERVER_DEMO_URL and the built-in token default.
        SERVER_URL = sp.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
        TOKEN = sp.getString("TOKEN_API", "easySale");
    }

    @Override
    protected String doInBackground(String... strings) {
        HttpsURLConnection connection = null;
        try {
            if (Const_Lib.prepareSecurityCertificate(mActivity)) {
                // Reports progress value 1 once the certificate step succeeds, before any
                // connection is opened.
                publishProgress(1);

                URL url = new URL(SERVER_URL + "BPContactPersonAdd");
                connection = (HttpsURLConnection) url.openConnection();
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Accept", "application/json");
                connection.setConnectTimeout(240000);
                // 240000 ms gives four minutes each for connecting and reading.
                connection.setReadTimeout(240000);

                // Build JSON Object
                JSONObject obj = cpPerson.createJSONObject(TOKEN);

                OutputStream os = connection.getOutputStream();
                os.write(obj.toString().getBytes());
                os.flush();

                // Any status other than 200 becomes "Fail" without reading the error stream.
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
        // Reached when prepareSecurityCertificate returns false.
        return "Fail";
    }

    @Override
    protected void onPostExecute(String result) {
        // Called for every outcome, so the callback itself must handle "Fail" and error replies.
        callback.on_Add_Contact_Person_Finished(result, cpPerson, is_only_contact);
    }

    public interface Post_Run_Callback {
        void on_Add_Contact_Person_Finished(String result, ContactPerson cpPerson, boolean is_only_contact);
    }
}
