/*
 * Posts a JSON request for an item's serial numbers to the configured HTTPS server on a background
 * thread. It hands the raw response text, or the literal "Fail", to a callback on the UI thread.
 * Each constructor reads the server base URL and API token from the "Parameters" preferences. It
 * also keeps the "settings_preferences" store for the warehouse lookup that doInBackground does
 * later. The execute arguments are positional: document type, base entry, card code and, for a
 * StockTransferActivity only, the warehouse code.
 */
package il.co.quatevo.old_lib.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.wms.StockTransferActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class Task_Get_Items_Serial_Numbers extends AsyncTask<String, Integer, String> {

    private Activity activity;
    private Item item;

    private Post_Run_Callback callback;
    private String SERVER_URL;
    private String TOKEN;
    private SharedPreferences mSettingsPreferences;

    /**
     * Uses the given callback, so the activity need not implement Post_Run_Callback, and the item
     * supplies the ItemCode sent in the request.
     */
    public Task_Get_Items_Serial_Numbers(Activity activity, Item item, Post_Run_Callback callback) {
        this.activity = activity;
        this.callback = callback;
        this.item = item;
        SharedPreferences mParametersPreferences = this.activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SERVER_URL = mParametersPreferences.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
        TOKEN = mParametersPreferences.getString("TOKEN_API", "easySale");
        mSettingsPreferences = this.activity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Casts the activity to Post_Run_Callback, so an activity that does not implement it throws
     * ClassCastException here; item stays null.
     */
    public Task_Get_Items_Serial_Numbers(Activity activity) {
        this.activity = activity;
        this.callback = (Post_Run_Callback) activity;
        SharedPreferences mParametersPreferences = this.activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SERVER_URL = mParametersPreferences.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
        TOKEN = mParametersPreferences.getString("TOKEN_API", "easySale");
        mSettingsPreferences = this.activity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
    }

    @Override
    protected void onPreExecute() {
    }

    /**
     * Each failure path returns "Fail" instead of throwing: a failed certificate preparation, a
     * JSON error, a status other than 200, or an IOException. The callback must check for that
     * string before parsing.
     */
    @Override
    protected String doInBackground(String... params) {
        OutputStream os = null;
        URL url = null;
        BufferedReader reader = null;
        StringBuilder jsonString;
        HttpsURLConnection connection = null;
        String default_warehouse_id = "";

        try {
            // Prepare the HTTPs security certificate.
            boolean secCert = Const_Lib.prepareSecurityCertificate(activity);
            if (secCert == false) {
                return "Fail";
            }
            // Create URL connection.
            url = new URL(SERVER_URL + "ItemSerialNumbers");
            connection = (HttpsURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            // Both timeouts are 240000 ms, four minutes each.
            connection.setConnectTimeout(240000);
            connection.setReadTimeout(240000);
            // Set JSON parameters.
            JSONObject jsonBody = new JSONObject();
            try {
                jsonBody.put("Token", TOKEN);
                jsonBody.put("DeviceId", AppUtils.getDeviceID(activity));
                jsonBody.put("FCM_Token", AppUtils.getFCMToken(activity));
                jsonBody.put("Location", AppUtils.getLocation(activity));
                // Without an item (the single-argument constructor) no ItemCode is sent.
                jsonBody.put("ItemCode", item != null ? item.ItemCode : null);
                jsonBody.put("DocumentType", params[0]);
                jsonBody.put("BaseEntry", params[1]);
                jsonBody.put("CardCode", params[2]);
                // A stored warehouse id of "00" counts as no default and leaves WhsCode empty. For
                // example, "03" is sent as is, while "00" is sent as "".
                if (!mSettingsPreferences.getString("default_warehouse_id", "").equals("00")) {
                    default_warehouse_id = mSettingsPreferences.getString("default_warehouse_id", "");
                }
                // Stock transfers take the warehouse from the fourth execute argument instead, so
                // those callers must pass four params or params[3] throws.
                if (activity instanceof  StockTransferActivity){
                    jsonBody.put("WhsCode", params[3]);
                } else {
                    jsonBody.put("WhsCode", default_warehouse_id);
                }
            } catch (JSONException e) {
                return "Fail";
            }
            // Write parameters to POST request
            os = connection.getOutputStream();
            os.write(jsonBody.toString().getBytes());
            os.flush();
            // Make the connection and fetch the response.
            int status = connection.getResponseCode();
            if (status != HttpsURLConnection.HTTP_OK) {
                return "Fail";
            }
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            jsonString = new StringBuilder();
            String line;
            // readLine drops line breaks, so a multi-line response is joined into one string
            // without them.
            while ((line = reader.readLine()) != null) {
                jsonString.append(line);
            }
            connection.disconnect();

        } catch (IOException e) {
            return "Fail";
        } finally {
            // Also runs after the early returns inside the try, so an opened connection is
            // released on every path.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return (jsonString.toString());
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the UI thread with either the response body or "Fail".
        callback.on_Get_Items_Serial_Numbers_Finished(result);
    }

    public interface Post_Run_Callback {
        void on_Get_Items_Serial_Numbers_Finished(String result);
    }
}
