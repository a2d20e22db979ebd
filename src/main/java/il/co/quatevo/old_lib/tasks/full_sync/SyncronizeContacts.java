/*
 * Downloads contact persons from the server in one POST request on a background thread, parses the
 * whole body with Gson and stores the list locally. The request carries the token and device
 * details and, when customer access is restricted, the active sales person's code. A successful
 * parse publishes step 1 of 1 to the progress indicator and adds a text row to the layout. The
 * caller learns through Callback whether fetching, parsing and storing all succeeded.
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

import il.co.quatevo.db.Constants;
import il.co.quatevo.db.QuateVo.FullSyncRoomHandler;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.ContactPersonList;
import il.co.quatevo.old_lib.objects.SalesMan;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncronizeContacts extends AsyncTask<String, String, Boolean> {


    /**
     * An Activity is required here because local storage is reached through its Application.
     */
    private Activity mActivity;
    private Callback mListener;
    private LinearProgressIndicator mProgressBar;
    private LinearLayout mProgressLayout;
    /**
     * Set in the constructor only when customer access is restricted; sent under the "SlpCode"
     * key, which differs from the key the card requests use.
     */
    private SalesMan currentlyActiveUser;

    private String SERVER_URL, TOKEN;

    public SyncronizeContacts(Activity activity, LinearProgressIndicator progressIndicator, LinearLayout linearLayout, Callback res) {
        mActivity = activity;
        mListener = res;
        mProgressBar = progressIndicator;
        // Only one step is ever published, so the indicator reaches its maximum on success.
        mProgressBar.setMax(1);
        mProgressLayout = linearLayout;

        SharedPreferences sp = mActivity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SERVER_URL = sp.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
        TOKEN = sp.getString("TOKEN_API", "easySale");
        SharedPreferences prefPermissions = mActivity.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);
        // Restrict the sync to the active sales person when access to all customers is disabled
        if(prefPermissions.getBoolean("disable_access_to_all_customers", false))
            currentlyActiveUser = Constants.getActiveSalesMan(mActivity);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        // values are the step, label, count and body; the row is headed "Contacts: " plus the
        // count, followed by getError's reading of the body.
        mProgressBar.setProgress(Integer.parseInt(values[0]));
        writeLog(values[1], values[2], values[3]);
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        // If the certificate setup fails, no request is made and false is returned.
        if(!Const_Lib.prepareSecurityCertificate(mActivity))
            return false;

        String resultCards = getContacts();
        if(!resultCards.equals("Fail")) {
            try{
                ContactPersonList contactList = new Gson().fromJson(resultCards, ContactPersonList.class);
                // Any exception from parsing, counting or storing is caught below and turns the
                // result into false.
                publishProgress("1", "Contacts", String.valueOf(contactList.getContactPersonList().size()), resultCards);

                // Progress is published before the insert, so the row still appears even if the
                // insert then fails.
                new FullSyncRoomHandler(mActivity.getApplication()).insertAllContacts(contactList.getContactPersonList());

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        // Reached on success or when the request failed; a "Fail" body stores nothing, publishes
        // no progress and yields false.
        return !resultCards.equals("Fail");
    }

    @Override
    protected void onPostExecute(Boolean isSuccessed) {
        // When no listener was given the outcome is dropped.
        if (null == mListener)
            return;
        mListener.OnTaskFinished(isSuccessed);
    }

    /**
     * Posts to the ContactPersonList endpoint and returns the raw body joined without line breaks,
     * or "Fail" on a JSON error, an I/O error or any status other than 200; both timeouts are four
     * minutes.
     */
    private String getContacts() {
        URL url;
        HttpsURLConnection urlConnection = null;
        try {
            url = new URL(SERVER_URL + "ContactPersonList");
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
                if (null != currentlyActiveUser)
                    jsonParam.put("SlpCode", currentlyActiveUser.getSlpCode());
            } catch (JSONException e) {
                return "Fail";
            }

            OutputStream os = urlConnection.getOutputStream();
            os.write(jsonParam.toString().getBytes());
            os.flush();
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
