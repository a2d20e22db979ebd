/*
 * Downloads inventory data from the Inventory endpoint and reports a coarse five-step progress to
 * a ProgressBar and TextView supplied by the caller. The request body depends on stored permission
 * and settings flags: item-group filtering, a selected warehouse, and on-hand-only display.
 * doInBackground returns the response text or "Fail". onPostExecute forwards either result to the
 * hosting activity, which must implement Post_Run_Callback.
 */
package il.co.quatevo.old_lib.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.provider.Settings;
import android.widget.ProgressBar;
import android.widget.TextView;

import il.co.quatevo.old_lib.db.Const_Lib;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Task_Get_Inventory extends AsyncTask<String, Integer, String> {

    private Activity activity;
    private Post_Run_Callback callback;
    private ProgressBar pBar;
    private TextView percent;
    private SharedPreferences permissions_prefrences, settings_prefrences;
    /**
     * The number of progress steps; both the bar maximum and the percentage calculation use it.
     */
    private final int maxProgress = 5;
    private String SERVER_URL, TOKEN;

    private ProgressDialog mDialog;


    public interface Post_Run_Callback {
        void on_Get_Inventory_Finished(String result);
    }

    public Task_Get_Inventory(Activity activity, ProgressBar pBar, TextView percent) {
        this.activity = activity;
        callback = (Post_Run_Callback) activity;
        this.percent = percent;
        this.pBar = pBar;
        // Set in the constructor, so the bar already has a maximum of 5 before any progress update
        // arrives.
        this.pBar.setMax(maxProgress);
        SharedPreferences preferences = this.activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        this.SERVER_URL = preferences.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
        permissions_prefrences = this.activity.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);
        settings_prefrences = this.activity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        this.TOKEN = preferences.getString("TOKEN_API", "easySale");
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        pBar.setProgress(progress[0]);
        // Uses double division to turn a step into a percentage: step 2 gives 2.0 / 5 * 100 = 40,
        // where integer division would give 0.
        int per = (int) (Double.valueOf(progress[0]) / maxProgress * 100);
        percent.setText("מוריד בלוק " + progress[0] + " מיתוך " + maxProgress + "               %" + per + " ");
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
            // Step 1 is published only after the certificate check passes, so a "Fail" there
            // leaves the bar untouched.
            publishProgress(1);// set the min to 1

            URL url = new URL(SERVER_URL + "Inventory");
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
                jBodyParam.put("DeviceId", Settings.Secure.getString(activity.getContentResolver(),
                        Settings.Secure.ANDROID_ID));
                // The array needs at least two elements, because index 1 is always read.
                // Sync_From_Date is added only when a third element is given.
                jBodyParam.put("ItemCode", strings[1]);
                if (strings.length > 2) {
                    jBodyParam.put("Sync_From_Date", strings[2]);
                }

                if (permissions_prefrences.getBoolean("enable_sync_item_groups_string_set", false)) {
                    // Sent only when the permission flag is on; the stored set of group names is
                    // copied into a JSON array under itemGroupList.
                    Set<String> item_groups_string_set = permissions_prefrences.getStringSet("item_groups_string_set", null);
                    JSONArray item_groups_json_array = new JSONArray(item_groups_string_set);
                    jBodyParam.put("itemGroupList", item_groups_json_array);
                }
                if (settings_prefrences.getBoolean("enable_managing_selected_warehous_inventory", false)) {
                    // Falls back to warehouse "00" when no default warehouse is stored.
                    String WarehouseCode = settings_prefrences.getString("default_warehouse_id", "00");
                    jBodyParam.put("WhsCode", WarehouseCode);
                }

                if (settings_prefrences.getBoolean("display_selected_warwhouse_items_only", false)) {
                    jBodyParam.put("IsOnHand", true);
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
            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            sb = new StringBuilder();
            String output;
            while ((output = br.readLine()) != null) {

                // Published for every response line, so the bar jumps to 2 and stays there until
                // reading ends; the step does not grow with the amount of data.
                publishProgress(2);
                sb.append(output);
            }
            // Reaching step 5 shows 100 percent.
            publishProgress(5);
            conn.disconnect();


        } catch (IOException e) {
            return "Fail";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        // sb cannot be null here, because every path that leaves it null returns earlier.
        publishProgress(5);
        return sb.toString();
    }

    @Override
    protected void onPostExecute(String result) {
        // Receives "Fail" on any handled failure, and no toast is shown, so checking for it is
        // left to the activity.
        callback.on_Get_Inventory_Finished(result);
    }
}
