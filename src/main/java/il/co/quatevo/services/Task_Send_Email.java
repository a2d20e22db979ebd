/*
 * Runs one HTTPS POST off the main thread and reports the outcome as a broadcast from the main
 * thread. doInBackground builds the body from the intent's extras and the stored token, sends it,
 * and reduces every outcome to one string: the server's message, an error code with its message,
 * or "Fail" for a certificate, network, HTTP or parsing failure. onPostExecute puts that string in
 * the error_message extra, so receivers must tell success from failure by its content.
 */
package il.co.quatevo.services;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks the server (SendDocumentEmail on the intent's SERVER_BASE_URL) to e-mail a document as PDF
 * to the recipients the intent carries. The outcome goes back as the EmailBroadcastReceiver
 * broadcast: the server's ErrorMessage, "ErrorCode: n" and its message on an error, or "Fail".
 */
public class Task_Send_Email extends AsyncTask<String, Void, String> {

    private Context mContext;
    private Intent mIntent;

    public Task_Send_Email(Context context, Intent intent) {
        mContext = context;
        mIntent = intent;
    }

    @Override
    protected String doInBackground(String... params) {
        HttpsURLConnection conn = null;
        try {
            // The certificate setup must succeed before any connection opens; otherwise no request
            // is made.
            if (!Const_Lib.prepareSecurityCertificate(mContext)) return "Fail";

            URL url = new URL(mIntent.getStringExtra("SERVER_BASE_URL") + "SendDocumentEmail");
            conn = (HttpsURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            // Four minutes (240000 ms) each for connecting and for reading the reply.
            conn.setConnectTimeout(4 * 60 * 1000);
            conn.setReadTimeout(4 * 60 * 1000);

            JSONObject body = new JSONObject();
            body.put("Token", AppUtils.getToken(mContext));
            // Absent int extras are sent as 0 and an absent draft flag as false.
            body.put("DocumentType", mIntent.getIntExtra("document_type", 0));
            body.put("DocumentNumber", mIntent.getIntExtra("document_number", 0));
            body.put("IsDraft", mIntent.getBooleanExtra("is_draft", false));
            body.put("From", mIntent.getStringExtra("fromEmail"));
            // Absent recipient arrays go out as empty JSON arrays through toJSONArray, never as
            // null.
            body.put("To", toJSONArray(mIntent.getStringArrayExtra("toEmail")));
            body.put("Cc", toJSONArray(mIntent.getStringArrayExtra("cc_emails")));
            body.put("Bcc", toJSONArray(mIntent.getStringArrayExtra("bcc_emails")));
            body.put("Subject", mIntent.getStringExtra("subject"));
            body.put("Body", mIntent.getStringExtra("bodyText"));
            body.put("FileName", mIntent.getStringExtra("fileName"));

            OutputStream os = conn.getOutputStream();
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            os.write(body.toString().getBytes());
            os.flush();

            // Any status other than 200 is reported as Fail without reading the body.
            if (conn.getResponseCode() != HttpsURLConnection.HTTP_OK) return "Fail";

            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            conn.disconnect();

            JSONObject reply = new JSONObject(sb.toString());
            // getInt throws when ErrorCode is missing, which also ends in Fail. Example: ErrorCode
            // 3 with ErrorMessage "x" yields "ErrorCode: 3\nx"; code 0 yields the message alone,
            // which may be empty.
            int errorCode = reply.getInt("ErrorCode");
            String errorMessage = reply.optString("ErrorMessage", "");
            return errorCode == 0 ? errorMessage : "ErrorCode: " + errorCode + "\n" + errorMessage;
        } catch (Exception e) {
            return "Fail";
        } finally {
            // Runs on every path, including the early returns and after the disconnect above.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static JSONArray toJSONArray(String[] values) {
        return values == null ? new JSONArray() : new JSONArray(Arrays.asList(values));
    }

    @Override
    protected void onPostExecute(String result) {
        Intent broadcast = new Intent("il.co.quatevo.services.EmailBroadcastReceiver");
        broadcast.putExtra("error_message", result);
        // Sent for success and failure alike; onPostExecute runs on the main thread.
        mContext.sendBroadcast(broadcast);
    }
}
