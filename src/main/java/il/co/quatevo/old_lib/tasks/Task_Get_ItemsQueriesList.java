/*
 * Fetches the item queries list from the server's ItemsQueriesList endpoint and passes the raw
 * reply text to a listener supplied by the caller. The request body holds only the stored token
 * and device data, and the execute parameters are never read. A failure at any step produces
 * "Fail", which onPostExecute turns into a generic toast instead of a listener call.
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
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class Task_Get_ItemsQueriesList extends AsyncTask<String, Integer, String> {

    /**
     * Held strongly for the task's whole lifetime. It is used on the background thread for
     * certificate setup and device data, and on the UI thread for the toast.
     */
    private Context context;

    /**
     * Passed in separately, so the context does not have to implement the interface. When it is
     * null, a successful reply is dropped without notice.
     */
    private OnItemsQueriesListener listener;

    private String SERVER_URL;
    private String TOKEN;
    private SharedPreferences mSettingsPreferences, mPermissionsPreferences;

    public Task_Get_ItemsQueriesList(Context context, OnItemsQueriesListener listener) {
        this.context = context;
        this.listener = listener;
        this.SERVER_URL = AppUtils.getServerURL(context);
        this.TOKEN = AppUtils.getToken(context);

        mPermissionsPreferences = context.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);
        mSettingsPreferences = context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
    }


    public interface OnItemsQueriesListener {
        void onItemsQueriesListener(String result);
    }

    @Override
    protected String doInBackground(String... params) {
        StringBuilder stringBuilder = null;
        HttpsURLConnection conn = null;
        try {
            // A false result ends the task with "Fail" before any connection is opened, so the
            // finally block has nothing to disconnect.
            if (!Const_Lib.prepareSecurityCertificate(context))
                return "Fail";

            URL url = new URL(SERVER_URL + "ItemsQueriesList");
            conn = (HttpsURLConnection) url.openConnection();

            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            conn.setConnectTimeout(240000); //240 sec
            conn.setReadTimeout(240000); //240 sec

            JSONObject jsonObjectTaskParameters = new JSONObject();
            try {

                jsonObjectTaskParameters.put("Token", TOKEN);
                jsonObjectTaskParameters.put("DeviceId", AppUtils.getDeviceID(context));
                jsonObjectTaskParameters.put("FCM_Token", AppUtils.getFCMToken(context));
                // The body carries only these four identity fields, so every call with the same
                // token and device sends the same request.
                jsonObjectTaskParameters.put("Location", AppUtils.getLocation(context));

            } catch (JSONException e) {
                return "Fail";
            }

            OutputStream os = conn.getOutputStream();
            os.write(jsonObjectTaskParameters.toString().getBytes());
            os.flush();

            // Any non-200 status gives "Fail" without reading the error body.
            if (conn.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                return "Fail";
            }

            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            stringBuilder = new StringBuilder();
            String output;
            while ((output = br.readLine()) != null) {
                stringBuilder.append(output);
            }

            conn.disconnect();

        } catch (IOException e) {
            e.printStackTrace();
            return "Fail";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        if (stringBuilder == null) {
            return "Fail";
        }
        return stringBuilder.toString();
    }

    @Override
    protected void onPostExecute(String result) {
        // A null result or "Fail" shows a fixed toast. Any other text, including a JSON error
        // reply, goes to the listener as is.
        if (result == null || result.equals("Fail")) {
            AppUtils.showToast(context, "Something went wrong, please try again");
        } else {
            if (listener != null) {
                this.listener.onItemsQueriesListener(result);
            }
        }
    }
}
