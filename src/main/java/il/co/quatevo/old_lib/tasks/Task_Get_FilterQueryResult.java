/*
 * Runs a filter query on the server's FilterQueryResult endpoint for an optional card code and
 * query id, and delivers the raw response text to a listener. doInBackground posts a JSON body
 * with the token and device data and returns the body or "Fail". onPostExecute shows a toast on
 * "Fail" and otherwise calls the listener on the main thread.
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

public class Task_Get_FilterQueryResult extends AsyncTask<String, Integer, String> {

    private Context context;
    private OnGetItemsQueriesResults listener;
    private String SERVER_URL, TOKEN;
    private SharedPreferences mPermissionsPreferences, mSettingsPreferences;

    public interface OnGetItemsQueriesResults {
        void onGetItemQueriesResults(String queryResult);
    }

    public Task_Get_FilterQueryResult(Context context, OnGetItemsQueriesResults listener) {
        this.context = context;
        this.listener = listener;
        this.SERVER_URL = AppUtils.getServerURL(context);
        this.TOKEN = AppUtils.getToken(context);
        this.mPermissionsPreferences = context.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);
        this.mSettingsPreferences = context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
    }

    @Override
    protected String doInBackground(String... strings) {

        HttpsURLConnection conn = null;
        OutputStream os;
        StringBuilder sb = null;
        try {

            //Prepare security certificate
            if (!Const_Lib.prepareSecurityCertificate(context))
                return "Fail";

            URL url = new URL(SERVER_URL + "FilterQueryResult");
            conn = (HttpsURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            // Connect and read timeouts are four minutes each, so a slow server can keep the task
            // running for a long time.
            conn.setConnectTimeout(240000);
            conn.setReadTimeout(240000);
            JSONObject jBodyParam = new JSONObject();
            try {
                jBodyParam.put("Token", TOKEN);
                jBodyParam.put("DeviceId", AppUtils.getDeviceID(context));
                jBodyParam.put("FCM_Token", AppUtils.getFCMToken(context));
                jBodyParam.put("Location", AppUtils.getLocation(context));
                // A null argument omits its key from the body instead of sending JSON null. The
                // array must still have at least two elements, because both indexes are read.
                if (strings[0] != null) {
                    jBodyParam.put("CardCode", strings[0]);
                }
                if (strings[1] != null) {
                    jBodyParam.put("QueryId", strings[1]);
                }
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
            // readLine removes line terminators, so the returned text is the whole body with its
            // lines joined together.
            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            sb = new StringBuilder();
            String output;
            while ((output = br.readLine()) != null) {
                sb.append(output);
            }
            conn.disconnect();


        } catch (IOException e) {
            e.printStackTrace();
            return "Fail";
        } finally {
            // Releases the connection on every exit, including the "Fail" returns for a JSON error
            // or a non-200 status.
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
        super.onPostExecute(result);
        // Failures are reported only by toast and the listener is never told about them, so a
        // caller waiting on it gets no call.
        if (result == null || result.equals("Fail")) {
            AppUtils.showToast(context, "Somethine went wrong, please try again");
        } else {
            if (listener != null) {
                listener.onGetItemQueriesResults(result);
            }
        }
    }
}
