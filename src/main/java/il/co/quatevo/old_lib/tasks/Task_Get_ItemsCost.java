/*
 * Requests cost data for a list of item codes from the server's ItemsCost endpoint and delivers
 * the raw reply text to a listener. The constructor keeps the context weakly, casts it to
 * GetItemsPrice as the listener, and reads the server URL and token. doInBackground posts a JSON
 * body with the token, device data and the codes as an array, and returns the reply or "Fail".
 * onPostExecute shows a toast on "Fail" and otherwise calls OnGetItemsPrice.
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
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Task_Get_ItemsCost  extends AsyncTask<List<String>, Integer, String> {

    private WeakReference<Context> mWeakReference;
    private GetItemsPrice mListener;
    private String SERVER_URL, TOKEN;
    private SharedPreferences mSettingsPreferences, mPermissionsPreferences;

    /**
     * The codes that are sent come from this constructor list. The lists passed to execute are
     * only checked for null.
     */
    private List<String> itemCodeList;

    public interface GetItemsPrice {
        void OnGetItemsPrice(String itemsPrice);
    }

    public Task_Get_ItemsCost(Context context, List<String> itemCodeList) {
        this.mWeakReference = new WeakReference<>(context);
        this.SERVER_URL = AppUtils.getServerURL(context);
        // The context must implement GetItemsPrice, or construction throws ClassCastException. The
        // listener is held strongly, unlike the weak context reference.
        this.mListener = (GetItemsPrice) context;
        this.TOKEN = AppUtils.getToken(context);

        this.itemCodeList = itemCodeList;

        this.mPermissionsPreferences = context.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);
        this.mSettingsPreferences = context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
    }

    @Override
    protected String doInBackground(List<String>... params) {
        StringBuilder stringBuilder = null;
        // With null varargs no request is made and stringBuilder stays null, so the check below
        // returns "Fail".
        if (params != null) {
            HttpsURLConnection conn = null;
            try {
                if (!Const_Lib.prepareSecurityCertificate(mWeakReference.get()))
                    return "Fail";

                URL url = new URL(SERVER_URL + "ItemsCost");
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
                    jsonObjectTaskParameters.put("DeviceId", AppUtils.getDeviceID(mWeakReference.get()));
                    jsonObjectTaskParameters.put("FCM_Token", AppUtils.getFCMToken(mWeakReference.get()));
                    jsonObjectTaskParameters.put("Location", AppUtils.getLocation(mWeakReference.get()));
                    // Each element of the list becomes an entry of a JSON array, so an empty list
                    // is sent as an empty array.
                    jsonObjectTaskParameters.put("ItemsCode", new JSONArray(itemCodeList));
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
                // Only IO failures print a stack trace; JSON and status failures return "Fail"
                // without logging.
                e.printStackTrace();
                return "Fail";
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        if(stringBuilder == null){
            return "Fail";
        }
        return stringBuilder.toString();
    }

    @Override
    protected void onPostExecute(String result) {
        // Null and "Fail" lead to the same fixed toast. The reply is not parsed here, so an error
        // reported inside the JSON reaches the listener unchanged.
        if (result == null || result.equals("Fail")) {
            AppUtils.showToast(mWeakReference.get(), "Unable to load item history");
        } else {
            if (mListener != null) {
                this.mListener.OnGetItemsPrice(result);
            }
        }
    }
}
