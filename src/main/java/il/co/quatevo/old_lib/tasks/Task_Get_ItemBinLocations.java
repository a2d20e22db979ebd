/*
 * Sends a list of items to the server's ItemBinLocations endpoint and returns the raw response or
 * "Fail" to a listener. Each item carries its code, a numeric quantity and the default warehouse,
 * and the request also includes device identification. The constructor gets the server address and
 * token from AppUtils and keeps the item list by reference; the list is read later on the
 * background thread. A please-wait dialog is shown in onPreExecute and dismissed in onPostExecute
 * before the listener is called.
 */
package il.co.quatevo.old_lib.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Task_Get_ItemBinLocations extends AsyncTask<String, Integer, String> {

    private GetItemBinLocationsListener listener;
    private Activity activity;
    private String SERVER_URL;
    private String TOKEN;
    private ProgressDialog mProgressDialog;
    /**
     * The list is held by reference and iterated in doInBackground, so it should not be changed
     * while the task runs.
     */
    private List<Item> itemList;
    private SharedPreferences mSettingsPreferences;


    public Task_Get_ItemBinLocations(Activity activity, List<Item> itemList, GetItemBinLocationsListener listener) {

        this.activity = activity;
        this.listener = listener;
        this.itemList = itemList;

        SERVER_URL = AppUtils.getServerURL(this.activity);
        TOKEN = AppUtils.getToken(this.activity);
        mSettingsPreferences = this.activity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);

    }


    @Override
    protected void onPreExecute() {

        if (activity != null) {
            // The dialog is created only when an activity is present, which is why onPostExecute
            // checks it for null before dismissing.
            mProgressDialog = new ProgressDialog(activity,
                    android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
            mProgressDialog.setMessage(activity.getString(R.string.global_dialog_please_wait));

            mProgressDialog.show();
        }
    }


    @Override
    protected String doInBackground(String... params) {
        HttpsURLConnection conection = null;
        try {

            // prepare the certificate required by https
            if (!Const_Lib.prepareSecurityCertificate(activity)) return "Fail";


            // The endpoint name is appended directly with no slash, so the ending of the base URL
            // from AppUtils decides the separator.
            URL url = new URL(SERVER_URL + "ItemBinLocations");
            conection = (HttpsURLConnection) url.openConnection();
            conection.setDoOutput(true);
            conection.setRequestMethod("POST");
            conection.setRequestProperty("Content-Type", "application/json");
            conection.setRequestProperty("Accept", "application/json");
            conection.setConnectTimeout(240000);
            conection.setReadTimeout(240000);

            // Create JSON object
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("Token", TOKEN);

                // The device ID, FCM token and location go in the request body alongside the
                // token.
                jsonObject.put("DeviceId", AppUtils.getDeviceID(activity));
                jsonObject.put("FCM_Token", AppUtils.getFCMToken(activity));
                jsonObject.put("Location", AppUtils.getLocation(activity));

                JSONArray jsonArray = new JSONArray();
                // An empty item list still sends "ItemList" as an empty JSON array.
                for (int index = 0; index < itemList.size(); index++) {
                    JSONObject itemJSONObject = new JSONObject();

                    itemJSONObject.put("ItemCode", itemList.get(index).getItemCode());
                    // Quantity is held as a string and sent as a JSON number, so it must parse as
                    // a double. For example, "2.5" becomes 2.5.
                    itemJSONObject.put("Quantity", Double.parseDouble(itemList.get(index).getQuantity()));
                    // Every item gets the same warehouse from the settings preferences, or an
                    // empty string if none is stored.
                    itemJSONObject.put("WhsCode", mSettingsPreferences.getString("default_warehouse_id", ""));
                    jsonArray.put(itemJSONObject);
                }

                jsonObject.put("ItemList", jsonArray);


            } catch (JSONException e) {

                return "Fail";
            }

            // Send RestfulPost
            OutputStream os = conection.getOutputStream();
            os.write(jsonObject.toString().getBytes());
            os.flush();


            // Any non-200 status skips the body and returns "Fail".
            if (conection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                BufferedReader in = new BufferedReader(new InputStreamReader(conection.getInputStream()));
                String line;

                StringBuilder response = new StringBuilder();
                // readLine strips line terminators, so the lines are concatenated with no newlines
                // between them.
                while ((line = in.readLine()) != null) {
                    response.append(line);
                }

                // close the connection
                conection.disconnect();
                return response.toString();
            }
            return "Fail";

        } catch (IOException e) {
            return "Fail";
        } finally {
            if (conection != null) {
                conection.disconnect();
            }
        }

    }


    // This is in the UI thread, so we can mess with the UI
    @Override
    protected void onPostExecute(String result) {


        // The dialog is dismissed first so that it closes even when the listener call is skipped
        // below.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        // When no activity is held, the listener is not notified at all.
        if (activity == null) {
            return;
        }

        listener.OnGetItemBinLocationsFinished(result);


    }


    public interface GetItemBinLocationsListener {

        /**
         * result is either the response body text or the literal "Fail".
         */
        void OnGetItemBinLocationsFinished(String result);
    }

}
