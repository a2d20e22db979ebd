/*
 * Downloads the item catalogue from the server in the background and stores it locally.
 * doInBackground first prepares the security certificate, then getItems posts the device identity
 * and preference-driven filters and returns either the raw body or the "Fail" marker. Gson turns
 * the body's ItemsList array into Item objects, which are handed to FullSyncRoomHandler.
 * publishProgress carries the count and raw body to the UI thread, where writeLog appends a status
 * line. onPostExecute passes the boolean outcome to the optional Callback.
 */
package il.co.quatevo.old_lib.tasks.full_sync;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import il.co.quatevo.db.QuateVo.FullSyncRoomHandler;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.objects.Property;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Sync Items Data */
public class SyncronizeItems extends AsyncTask<String, String, Boolean> {

    /**
     * Receives the result on the UI thread: false when the certificate step or the item request
     * fails or the item response lacks the expected JSON arrays.
     */
    public interface Callback {
        void OnTaskFinished(Boolean loginMode);
    }

    /**
     * Held only as a Context; the storage step takes its application context and casts it to
     * Application.
     */
    private Context mActivity;
    private Callback                    mListener;

    /**
     * Single-step bar: the constructor sets the max to 1 and the one publishProgress call sets
     * progress to 1, so the bar reads full once items are parsed.
     */
    private LinearProgressIndicator mProgressBar;
    private LinearLayout mProgressLayout;

    /**
     * Read once in the constructor from the "Parameters" preferences, falling back to the demo
     * server URL and a default token when unset.
     */
    private String SERVER_URL, TOKEN;

    /**
     * Permissions and settings preferences, read in getItems to decide which filter flags go into
     * the request body.
     */
    private SharedPreferences permissionsPrefrences , mSettingsPreferences;

    public SyncronizeItems(Context activity, LinearProgressIndicator progressBar, LinearLayout progressLayout, Callback listener)
    {
        mActivity = activity;
        mListener = listener;

        mProgressBar = progressBar;
        mProgressBar.setMax(1);

        mProgressLayout = progressLayout;

        SharedPreferences uPreferences = mActivity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SERVER_URL = uPreferences.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
        TOKEN = uPreferences.getString("TOKEN_API", "easySale");

        permissionsPrefrences = mActivity.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);
        mSettingsPreferences = mActivity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        mProgressBar.setProgress(Integer.parseInt(values[0]));

        writeLog(values[1], values[2], values[3]);
    }

    @Override  
    protected Boolean doInBackground(String... params) {

        // Without a prepared certificate no request is made and the task reports false.
        boolean isCertChecked = Const_Lib.prepareSecurityCertificate(mActivity);
        if(!isCertChecked)
            return false;

        String resItem = getItems();

        // "Fail" is the marker getItems returns for any request, status or transport failure.
        if(!resItem.equals("Fail")){
            try{
                JSONObject m_jArry = new JSONObject(resItem);

                // getJSONArray throws JSONException when the key is missing or not an array, which
                // falls into the catch and yields false.
                JSONArray itmsJsonList = m_jArry.getJSONArray("ItemsList");
                Type itmsType = new TypeToken<ArrayList<Item>>(){}.getType();
                List<Item> itmsList = new Gson().fromJson(itmsJsonList.toString(), itmsType);
                // Reported before the items are stored.
                publishProgress("1", "Items", String.valueOf(itmsList.size()), resItem);

                // PrprtysList must also be present, since a missing array throws into the catch
                // and returns false.
                JSONArray prprtysJsonList = m_jArry.getJSONArray("PrprtysList");
                Type prprtysType = new TypeToken<ArrayList<Property>>(){}.getType();
                List<Property> prprtysList = new Gson().fromJson(prprtysJsonList.toString(), prprtysType);

                // getApplicationContext returns the Application instance, which the Room handler
                // takes in place of an Activity context.
                new FullSyncRoomHandler((Application) mActivity.getApplicationContext()).insertItemsTables(itmsList);
            }
            catch (JSONException e){
                e.printStackTrace();
                return false;
            }
        }else
            return false;

        return true; }

    @Override
    protected void onPostExecute(Boolean loginMode) {
        if(mListener == null)
            return;

        mListener.OnTaskFinished(loginMode);
    }

    /**
     * Posts a JSON body to SERVER_URL with "ItemList_" appended and returns the whole response as
     * one string, or "Fail" on a non-200 status, a JSON build error or an I/O error.
     */
    private String getItems() {

        StringBuilder sb;
        HttpsURLConnection conn = null;

        try {

            URL url = new URL(SERVER_URL + "ItemList_");
            conn = (HttpsURLConnection) url.openConnection();

            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            // 240000 ms gives connect and read a four-minute limit each.
            conn.setConnectTimeout(240000);
            conn.setReadTimeout(240000);

            JSONObject jRoot = new JSONObject();

            try {
                jRoot.put("Token", TOKEN);
                jRoot.put("DeviceId", AppUtils.getDeviceID(mActivity));
                jRoot.put("FCM_Token", AppUtils.getFCMToken(mActivity));
                jRoot.put("Location", AppUtils.getLocation(mActivity));

                // onlyInInventory is sent when non-inventory-managed items are not permitted (the
                // permission defaults to true) or when only the selected warehouse's items are to
                // be shown; with the permission true and the setting false, nothing is added.
                if(!permissionsPrefrences.getBoolean("enable_non_inventory_managed_items", true)||
                        (mSettingsPreferences.getBoolean("display_selected_warwhouse_items_only", false))){
                    jRoot.put("onlyInInventory", true);
                }

                // The group list is sent only when that permission flag is on; the set's strings
                // become a JSON array in the set's iteration order.
                if(permissionsPrefrences.getBoolean("enable_sync_item_groups_string_set", false))
                    jRoot.put("itemGroupList", new JSONArray(permissionsPrefrences.getStringSet("item_groups_string_set", null)));

                if(permissionsPrefrences.getBoolean("sync_only_sales_products", false))
                    jRoot.put("onlySalesProducts", true);
            }
            catch (JSONException e) {
                return "Fail";
            }

            String jsonString = jRoot.toString();
            OutputStream os = conn.getOutputStream();
            os.write(jsonString.getBytes());
            os.flush();

            // Any status other than 200 counts as failure, and the body is not read.
            if (conn.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                return "Fail";
            }
            BufferedReader br=new BufferedReader(new InputStreamReader(conn.getInputStream()));

            String line;
            sb = new StringBuilder();
            // readLine drops line terminators, so a multi-line body is joined into one line before
            // JSON parsing.
            while ((line=br.readLine()) != null) {
                sb.append(line);
            }
            conn.disconnect();

        }
        catch (MalformedURLException e){
            Log.d("TAG", "Fail MalformedURLException" + e.getMessage());
            return "Fail";
        }
        catch (UnsupportedEncodingException e){ Log.d("TAG", "Fail UnsupportedEncodingException" + e.getMessage());return "Fail";}
        catch (IllegalStateException e){ Log.d("TAG", "Fail IllegalStateException" + e.getMessage());return "Fail";}
        catch (IOException e){ Log.d("TAG", "Fail IOException" + e.getMessage());return "Fail";}
        finally {
            // finally also runs after the early returns, so the connection is released on every
            // path.
            if (conn != null) {
                conn.disconnect();
            }
        }

        return sb.toString();
    }

    /**
     * Appends a two-line TextView to the progress layout: "label: count" on the first line and the
     * error summary from getError on the second.
     */
    private TextView writeLog(String table, String cnt, String json)
    {
        LinearLayout.LayoutParams txtParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        txtParams.topMargin = AppUtils.dp2px(mActivity, 2);
        txtParams.bottomMargin = AppUtils.dp2px(mActivity, 4);
        txtParams.leftMargin = AppUtils.dp2px(mActivity, 4);

        TextView txt = new TextView(mActivity);
        txt.setLayoutParams(txtParams);
        txt.setLines(2);
        txt.setText(table + ": " + cnt + "\n" + getError(json));

        mProgressLayout.addView(txt);
        return txt;
    }

    /**
     * Reads the top-level "Error" object and formats its code and message. If the body is not
     * JSON, or the object or either field is missing, it returns a fixed fallback text instead.
     */
    private String getError(String json)
    {
        String error = "";

        try
        {
            JSONObject jsonObject = new JSONObject(json).getJSONObject("Error");

            error +=  "ErrorCode: " + jsonObject.getInt("ErrorCode") + "; ErrorMessage: " + jsonObject.getString("ErrorMessage");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            error = "Failed to get Error message";
        }

        return error;
    }

}
