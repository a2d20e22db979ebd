/*
 * Downloads the item inventory from the server in one POST request on a background thread and
 * stores the parsed list locally. The request body carries the token and device details, plus
 * optional filters chosen from permission and settings preferences read at request time. A
 * successful parse publishes step 1 of 1, which updates the indicator and adds a text row to the
 * layout. The caller gets the outcome through Callback.
 */
package il.co.quatevo.old_lib.tasks.full_sync;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.gson.Gson;

import il.co.quatevo.db.QuateVo.FullSyncRoomHandler;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.Inventory;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncronizeInventory extends AsyncTask<String, String, Boolean> {


    private Activity mActivity;
    private Callback mListener;
    private LinearProgressIndicator mProgressBar;
    private LinearLayout mProgressLayout;

    /**
     * Both are opened in the constructor but read inside getInventory, so values saved before the
     * request runs are picked up.
     */
    private SharedPreferences permissionsPrefrences, settingsPrefrences;
    private String SERVER_URL, TOKEN;


    public SyncronizeInventory(Activity activity, LinearProgressIndicator progressIndicator, LinearLayout linearLayout, Callback res) {
        mActivity = activity;
        mListener = res;
        mProgressBar = progressIndicator;
        // The maximum is 1 because only one step is ever published.
        mProgressBar.setMax(1);
        mProgressLayout = linearLayout;

        SharedPreferences sp = mActivity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SERVER_URL = sp.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
        TOKEN = sp.getString("TOKEN_API", "easySale");
        permissionsPrefrences = mActivity.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);
        settingsPrefrences = mActivity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        // values are the step, label, count and body; for example, 250 items give a row headed
        // "Inventory: 250".
        mProgressBar.setProgress(Integer.parseInt(values[0]));
        writeLog(values[1], values[2], values[3]);
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        // If the certificate setup fails, no request is made and false is returned.
        if(!Const_Lib.prepareSecurityCertificate(mActivity))
            return false;

        String result = getInventory();
        if(!result.equals("Fail")) {
            try{
                Inventory inventory = new Gson().fromJson(result, Inventory.class);
                // Any exception from parsing, counting or the insert below is caught and yields
                // false.
                publishProgress("1", "Inventory", String.valueOf(inventory.getInventory_list().size()), result);

                // Progress is published before this insert, so the row appears even if the insert
                // fails.
                new FullSyncRoomHandler(mActivity.getApplication()).insertInventory(inventory.getInventory_list());
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        // A "Fail" body skips parsing, storing and progress, and yields false.
        return !result.equals("Fail");
    }

    @Override
    protected void onPostExecute(Boolean isSuccessed) {
        // When no listener was given the outcome is dropped.
        if (null == mListener)
            return;
        mListener.OnTaskFinished(isSuccessed);
    }

    /**
     * Posts to the Inventory endpoint and returns the raw body joined without line breaks, or
     * "Fail" on a JSON error, an I/O error or any status other than 200; both timeouts are four
     * minutes.
     */
    private String getInventory() {
        URL url;
        HttpsURLConnection urlConnection = null;
        try {
            url = new URL(SERVER_URL + "Inventory");
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setConnectTimeout(240000);
            urlConnection.setReadTimeout(240000);

            JSONObject jsonParam = new JSONObject();
            try {
                jsonParam.put("Token", TOKEN);
                jsonParam.put("DeviceId", AppUtils.getDeviceID(mActivity));
                jsonParam.put("FCM_Token", AppUtils.getFCMToken(mActivity));
                jsonParam.put("Location", AppUtils.getLocation(mActivity));
                // Optional filters: selected item groups, selected warehouse, items on hand only
                if(permissionsPrefrences.getBoolean("enable_sync_item_groups_string_set", false)){
                    // The whole saved group set is sent as a JSON array, and the key is present
                    // only when the flag is on.
                    jsonParam.put("itemGroupList", new JSONArray(permissionsPrefrences.getStringSet("item_groups_string_set", null)));
                }
                if(settingsPrefrences.getBoolean("enable_managing_selected_warehous_inventory", false)){
                    // Without a saved warehouse id the request falls back to the "00" default
                    // string.
                    jsonParam.put("WhsCode", settingsPrefrences.getString("default_warehouse_id", "00"));
                }
                if(settingsPrefrences.getBoolean("display_selected_warwhouse_items_only", false)){
                    // Only ever sent as true; when the setting is off the key is left out rather
                    // than sent as false.
                    jsonParam.put("IsOnHand", true);
                }

            } catch (JSONException e) {
                return "Fail";
            }

            OutputStream os = urlConnection.getOutputStream();
            os.write(jsonParam.toString().getBytes());
            os.flush();
            // Any status other than 200 is reported as "Fail" without the body being read.
            if (urlConnection.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                return "Fail";
            }
            BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            StringBuilder strBuilder = new StringBuilder();
            String inputLine;
            while ((inputLine = br.readLine()) != null) {
                strBuilder.append(inputLine);
            }
            urlConnection.disconnect();
            return strBuilder.toString();

        } catch (IOException e) {
            return "Fail";
        } finally {
            // Runs on every exit path, including the early "Fail" returns.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Adds one full-width, two-line row with dp margins to the progress layout; called only from
     * onProgressUpdate on the UI thread.
     */
    private TextView writeLog(String index, String type, String message) {
        LinearLayout.LayoutParams layoutParams =   new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = AppUtils.dp2px(mActivity, 2);;
        layoutParams.bottomMargin = AppUtils.dp2px(mActivity, 4);;
        layoutParams.leftMargin = AppUtils.dp2px(mActivity, 4);;

        TextView textView = new TextView(mActivity);
        textView.setLayoutParams(layoutParams);
        textView.setLines(2);
        textView.setText(index + ": " +type + "\n" + getError(message));

        mProgressLayout.addView(textView);
        return textView;
    }

    /**
     * Returns the ErrorCode and ErrorMessage from an "Error" object in the body, or the fallback
     * text when the body is not JSON or lacks that object.
     */
    private String getError(String errorMessage) {
        try {
            JSONObject object = new JSONObject(errorMessage);
            JSONObject error = object.getJSONObject("Error");
            return "ErrorCode: " + error.getInt("ErrorCode") + "; ErrorMessage: " + error.getString("ErrorMessage");
        } catch (JSONException e) {
            e.printStackTrace();
            return "Failed to get Error message";
        }
    }

    /**
     * Receives true only when the body was fetched, parsed and stored.
     */
    public interface Callback {
        void OnTaskFinished(final Boolean isSuccessed);
    }
}
