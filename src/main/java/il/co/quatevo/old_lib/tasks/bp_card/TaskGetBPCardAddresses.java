/*
 * Fetches the addresses of one business-partner card from the server in the background and hands
 * the raw JSON reply to a Callback on the UI thread. The constructor captures the server URL and
 * token from AppUtils and keeps the context only weakly. doInBackground posts a JSON body that
 * carries the card code, given as the first execute argument, and returns the reply text.
 * onPostExecute checks the reply's nested Error.ErrorCode to choose between an alert dialog and
 * the listener. Any transport, certificate or HTTP failure comes back as the string "Fail".
 */
package il.co.quatevo.old_lib.tasks.bp_card;

import android.content.Context;
import android.os.AsyncTask;

import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskGetBPCardAddresses extends AsyncTask<String, Integer, String> {
    /**
     * Weak so a finished Activity can be collected while the request runs; every use must tolerate
     * null.
     */
    private WeakReference<Context> mWeakReference;
    private String TOKEN;
    private String SERVER_URL;
    private Callback mListener;

    public interface Callback {
        void OnTaskFinished(String result);
    }

    public TaskGetBPCardAddresses(Context context, Callback listener) {
        mWeakReference = new WeakReference<>(context);
        mListener = listener;

        // Read once on the calling thread, so later changes to the stored URL or token do not
        // reach a task already created.
        SERVER_URL = AppUtils.getServerURL(context);
        TOKEN = AppUtils.getToken(context);
    }

    @Override
    protected String doInBackground(String... strings) {
        // The switch always enters case 1, so every path returns inside it; the return after it
        // exists only because Java's reachability rules need one.
        switch (1) {
            case 1:
                HttpsURLConnection connection = null;
                try {
                    if (Const_Lib.prepareSecurityCertificate(mWeakReference.get())) {
                        URL url = new URL(SERVER_URL + "/BPAddresses");
                        connection = (HttpsURLConnection) url.openConnection();
                        connection.setDoOutput(true);
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type", "application/json");
                        connection.setRequestProperty("Accept", "application/json");
                        // 240000 ms is four minutes, applied to both connecting and reading.
                        connection.setConnectTimeout(240000);
                        connection.setReadTimeout(240000);

                        // Build JSON Object
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("Token", TOKEN);
                            obj.put("DeviceId", AppUtils.getDeviceID(mWeakReference.get()));
                            obj.put("FCM_Token", AppUtils.getFCMToken(mWeakReference.get()));
                            obj.put("Location", AppUtils.getLocation(mWeakReference.get()));

                            // Callers pass the card code as the first execute argument; with no
                            // arguments this index throws.
                            obj.put("CardCode", strings[0]);
                        } catch (JSONException e) {
                            return "Fail";
                        }

                        OutputStream os = connection.getOutputStream();
                        os.write(obj.toString().getBytes());
                        os.flush();

                        // Any status other than 200 is reported as "Fail" without reading the
                        // error body.
                        int code = connection.getResponseCode();
                        if (code != HttpsURLConnection.HTTP_OK) {
                            return "Fail";
                        }
                        BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        StringBuilder sb = new StringBuilder();
                        String output;
                        // Lines are concatenated with their line breaks dropped.
                        while ((output = in.readLine()) != null) {
                            sb.append(output);
                        }
                        connection.disconnect();
                        return sb.toString();
                    } else {
                        return "Fail";
                    }
                } catch (MalformedURLException e) {
                    return "Fail";
                } catch (IOException e) {
                    e.printStackTrace();
                    return "Fail";
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
        }
        return "Fail";
    }

    @Override
    protected void onPostExecute(String result) {
        // If the context has been collected, the result is dropped and neither the dialog nor the
        // listener runs.
        Context context = mWeakReference.get();
        if (context == null) {
            return;
        }

        try {
            // "Fail" and replies without an Error object end in the catch below, which only logs,
            // so the listener is not called.
            JSONObject jError = new JSONObject(result);
            JSONObject error = jError.getJSONObject("Error");
            // Only ErrorCode 0 reaches the listener; a reply such as {"Error":{"ErrorCode":3}}
            // shows the alert instead.
            int error_Code = error.getInt("ErrorCode");
            if (error_Code != 0) {
                AppUtils.showJsonAlertDialog(context, jError, true);
            } else {
                if (mListener != null) {
                    mListener.OnTaskFinished(result);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
