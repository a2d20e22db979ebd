/*
 * Requests a general ledger report for a card code, format and start date from the
 * GeneralLedgerReport_CR endpoint, and passes the raw response to the hosting activity. The
 * activity must implement Post_Run_Callback, because the constructor casts it. The server URL and
 * token come straight from the "Parameters" preferences, with fallbacks when the keys are absent.
 */
package il.co.quatevo.old_lib.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import il.co.quatevo.old_lib.db.Const_Lib;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class Task_Get_GeneralLedgerReport_CR extends AsyncTask<String, Integer, String> {

    private Activity activity;
    private Post_Run_Callback callback;
    private String SERVER_URL, TOKEN;

    public interface Post_Run_Callback {
        void on_Get_GeneralLedgerReport_CR_Finished(String result);
    }

    public Task_Get_GeneralLedgerReport_CR(Activity activity) {
        this.activity = activity;
        // Throws ClassCastException at construction if the activity does not implement
        // Post_Run_Callback.
        callback = (Post_Run_Callback) activity;
        SharedPreferences preferences = this.activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        // Reads SERVER_BASE_CR_URL, falling back to Const_Lib.SERVER_DEMO_CR_API when the key is
        // absent.
        this.SERVER_URL = preferences.getString("SERVER_BASE_CR_URL", Const_Lib.SERVER_DEMO_CR_API);
        this.TOKEN = preferences.getString("TOKEN_API", "easySale");
    }

    @Override
    protected String doInBackground(String... strings) {

        HttpsURLConnection conn = null;
        OutputStream os;
        StringBuilder sb = null;
        try {

            //Prepare security certificate
            if (!Const_Lib.prepareSecurityCertificate(activity))
                return "Fail";

            URL url = new URL(SERVER_URL + "GeneralLedgerReport_CR");
            conn = (HttpsURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            conn.setConnectTimeout(240000);
            conn.setReadTimeout(240000);
            JSONObject jBodyParam = new JSONObject();
            try {
                jBodyParam.put("Token", TOKEN);
                // Arguments are read by position as card code, format, from date. Fewer than three
                // throws ArrayIndexOutOfBoundsException, which is not caught here.
                jBodyParam.put("CardCode", strings[0]);
                jBodyParam.put("Format", strings[1]);
                jBodyParam.put("FromDate", strings[2]);

            } catch (JSONException e) {
                return "Fail";
            }

            //Write body
            os = conn.getOutputStream();
            os.write(jBodyParam.toString().getBytes());
            os.flush();

            //Read result
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Fail";
            }
            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            sb = new StringBuilder();
            String output;
            while ((output = br.readLine()) != null) {
                sb.append(output);
            }
            conn.disconnect();


        } catch (IOException e) {
            // The IOException is dropped without logging, so the only trace is the "Fail" result.
            return "Fail";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        if (sb == null) {
            return "Fail";
        } else {
            return sb.toString();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // The callback receives "Fail" as well as real bodies, and no toast is shown, so the
        // activity must check for "Fail" itself.
        callback.on_Get_GeneralLedgerReport_CR_Finished(result);
    }
}
