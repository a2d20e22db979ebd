/*
 * Fetches business partners from the server in up to three POST requests to the same BPList
 * endpoint on a background thread, then stores them locally in one call. Leads and suppliers are
 * each requested only when their permission flag is on, and cards are always requested. Each
 * result is parsed with Gson into a list that starts empty, so a skipped or failed step leaves an
 * empty list. Each parsed step publishes progress, which on the UI thread moves the indicator to
 * that step's number out of 3 and appends a two-line text row to the given layout. The outcome,
 * true only if every attempted step succeeded, reaches the caller through Callback once the task
 * ends.
 */
package il.co.quatevo.old_lib.tasks.full_sync;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import il.co.quatevo.db.Constants;
import il.co.quatevo.db.QuateVo.FullSyncRoomHandler;
import il.co.quatevo.db.QuateVo.entities.Lids;
import il.co.quatevo.db.QuateVo.entities.Suppliers;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.BPCardList;
import il.co.quatevo.old_lib.objects.SalesMan;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncronizeCards extends AsyncTask<String, String, Boolean> {


    /**
     * Used for preferences, the application context, device helpers and building the log rows, so
     * it must stay valid until the task finishes.
     */
    private Context mActivity;
    private Callback mListener;
    private LinearProgressIndicator mProgressBar;
    private LinearLayout mProgressLayout;
    /**
     * Null unless the constructor found customer access restricted; when set, its sales person
     * code is added to the lead and card requests but not to the supplier request.
     */
    private SalesMan currentlyActiveUser;
    /**
     * Kept so doInBackground reads the lead and purchase flags when it runs rather than at
     * construction.
     */
    private SharedPreferences prefPermissions;

    /**
     * Read once in the constructor; the request methods append the endpoint path to SERVER_URL and
     * put TOKEN in each request body.
     */
    private String SERVER_URL, TOKEN;

    /**
     * The indicator's maximum is set to 3 here, one unit per step number published from
     * doInBackground, so the indicator passed in must not be null.
     */
    public SyncronizeCards(Context activity, LinearProgressIndicator progressIndicator, LinearLayout linearLayout, Callback res) {
        mActivity = activity;
        mListener = res;
        mProgressBar = progressIndicator;
        mProgressBar.setMax(3);
        mProgressLayout = linearLayout;

        SharedPreferences sp = mActivity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        // Missing settings fall back to the library's demo server constant and a default token.
        SERVER_URL = sp.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
        TOKEN = sp.getString("TOKEN_API", "easySale");
        prefPermissions = mActivity.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);
        // Restrict the sync to the active sales person when access to all customers is disabled
        if(prefPermissions.getBoolean("disable_access_to_all_customers", false))
            currentlyActiveUser = Constants.getActiveSalesMan(mActivity);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        // values holds the step number, label, item count and raw body, in the order passed to
        // publishProgress; the first must parse as an integer.
        mProgressBar.setProgress(Integer.parseInt(values[0]));
        // The label, count and body become writeLog's index, type and message, so a row reads like
        // "Suppliers: 40" followed by whatever getError extracts from the body.
        writeLog(values[1], values[2], values[3]);
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        // Without the certificate setup no request is made, nothing is stored and the callback
        // receives false.
        if(!Const_Lib.prepareSecurityCertificate(mActivity))
            return false;

        // Starts true and is only ever cleared, so one failed step makes the whole task report
        // failure while the later steps still run.
        boolean isSuccessed = true;

        // Stays empty when leads are disabled or their response fails, and that empty list is what
        // gets stored.
        List<Lids> leadList = new ArrayList<>();
        if(prefPermissions.getBoolean("enable_sales_opportunity_lead", false)){
            String resultLeads = getLeads();
            // "Fail" is the sentinel the request methods return for any encoding error, I/O error
            // or status other than 200.
            if(!resultLeads.equals("Fail")) {
                try{
                    // The body must hold a "BP_List" array, and only that array is handed to Gson
                    // as a list of lead entities.
                    JSONArray array = new JSONObject(resultLeads).getJSONArray("BP_List");
                    Type bp_type_leads = new TypeToken<ArrayList<Lids>>(){}.getType();
                    leadList = new Gson().fromJson(array.toString(), bp_type_leads);
                    // Progress step 1 of 3; with leads disabled the indicator first moves straight
                    // to 2 or 3.
                    publishProgress("1", "Leads", String.valueOf(leadList.size()), resultLeads);

                }  catch (JSONException e) {
                    e.printStackTrace();
                    isSuccessed = false;
                }
            }else {
                isSuccessed = false;
            }
        }

        List<Suppliers> supplierList = new ArrayList<>();
        // Unlike the leads flag, this one defaults to on, so suppliers are fetched unless
        // purchases are explicitly disabled.
        if(prefPermissions.getBoolean("enable_purchases", true)){
            String resultSuppliers = getSuppliers();
            if(!resultSuppliers.equals("Fail")) {
                try{
                    JSONArray array = new JSONObject(resultSuppliers).getJSONArray("BP_List");
                    Type bp_type_suppliers = new TypeToken<ArrayList<Suppliers>>(){}.getType();
                    supplierList = new Gson().fromJson(array.toString(), bp_type_suppliers);
                    publishProgress("2", "Suppliers", String.valueOf(supplierList.size()), resultSuppliers);

                }  catch (JSONException e) {
                    e.printStackTrace();
                    isSuccessed = false;
                }
            }else {
                isSuccessed = false;
            }
        }

        // Cards have no flag and are always requested, after the optional leads and suppliers.
        String resultCards = getCards();
        BPCardList cardList = new BPCardList();

        if(!resultCards.equals("Fail")) {
            try{
                // The whole body maps onto BPCardList, so no "BP_List" unwrapping is done here. A
                // body without "BP_List" or not JSON marks the sync as failed, as for the leads.
                new JSONObject(resultCards).getJSONArray("BP_List");
                cardList = new Gson().fromJson(resultCards, BPCardList.class);
                // Step 3 of 3; any runtime error while parsing or counting is caught below along
                // with JSON errors.
                publishProgress("3", "Cards", String.valueOf(cardList.getBp_list().size()), resultCards);
            }  catch (JSONException | RuntimeException e) {
                e.printStackTrace();
                // Replaces any partly built result with a fresh empty list, so the store call
                // below still receives a usable list.
                cardList = new BPCardList();
                isSuccessed = false;
            }
        }else {
            isSuccessed = false;
        }

        // Whatever was fetched is stored, even if some of the requests failed
        new FullSyncRoomHandler((Application) mActivity.getApplicationContext()).insertAllCardsTables(cardList.getBp_list(), supplierList, leadList);

        return isSuccessed;
    }

    @Override
    protected void onPostExecute(Boolean isSuccessed) {
        // onPostExecute runs on the UI thread; when no listener was given the result is dropped.
        if (null == mListener)
            return;
        mListener.OnTaskFinished(isSuccessed);
    }

    /**
     * Posts CardType "L" and returns the raw body or "Fail".
     */
    private String getLeads() {
        URL url;
        HttpsURLConnection urlConnection = null;
        try {
            url = new URL(SERVER_URL + "/BPList");
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            // Both timeouts are in milliseconds: four minutes each here, and eight minutes for the
            // card request.
            urlConnection.setConnectTimeout(240000);
            urlConnection.setReadTimeout(240000);

            JSONObject jsonParam = new JSONObject();
            try {
                jsonParam.put("Token", TOKEN);
                jsonParam.put("CardType", "L");
                if (null != currentlyActiveUser)
                    jsonParam.put("slp_code", currentlyActiveUser.getSlpCode());
            } catch (JSONException e) {
                return "Fail";
            }

            // Writing the body sends the request and getResponseCode then waits for the reply; any
            // code other than 200 becomes "Fail" without the body being read.
            OutputStream os = urlConnection.getOutputStream();
            os.write(jsonParam.toString().getBytes());
            os.flush();
            if (urlConnection.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                return "Fail";
            }
            BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            StringBuilder strBuilder = new StringBuilder();
            String inputLine;
            // readLine drops line breaks, so a multi-line body comes back joined into a single
            // line.
            while ((inputLine = br.readLine()) != null) {
                strBuilder.append(inputLine);
            }
            urlConnection.disconnect();
            return strBuilder.toString();

        } catch (IOException e) {
            return "Fail";
        } finally {
            // Runs on every exit path, including the early "Fail" returns, so the connection is
            // released there too.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Requests the customer cards without a CardType, adding device id, messaging token and
     * location, and returns the raw body or "Fail"; its timeouts are twice those of the other two
     * requests.
     */
    private String getCards() {
        URL url;
        HttpsURLConnection urlConnection = null;

        try {
            url = new URL(SERVER_URL + "/BPList");
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setConnectTimeout(480000);
            urlConnection.setReadTimeout(480000);


            JSONObject jsonParam = new JSONObject();
            try {
                jsonParam.put("Token", TOKEN);
                jsonParam.put("DeviceId", AppUtils.getDeviceID(mActivity));
                jsonParam.put("FCM_Token", AppUtils.getFCMToken(mActivity));
                jsonParam.put("Location", AppUtils.getLocation(mActivity));
                if (null != currentlyActiveUser)
                    jsonParam.put("slp_code", currentlyActiveUser.getSlpCode());
                // Whether inactive partners are included is read from the permission preferences
                // at request time.
                jsonParam.put("IncludeValidForNo", mActivity.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE).getBoolean("enable_sync_non_active_bp", false));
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
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Posts CardType "S" with only the token, so the supplier list is never narrowed to the active
     * sales person; returns the raw body or "Fail".
     */
    private String getSuppliers() {
        URL url;
        HttpsURLConnection urlConnection = null;
        try {
            url = new URL(SERVER_URL + "/BPList");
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
                jsonParam.put("CardType", "S");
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
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Builds one full-width row per published step, with small margins converted from dp, and
     * appends it to the progress layout; it touches views, so it runs only from onProgressUpdate
     * on the UI thread.
     */
    private TextView writeLog(String index, String type, String message) {
        LinearLayout.LayoutParams layoutParams =   new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = AppUtils.dp2px(mActivity, 2);;
        layoutParams.bottomMargin = AppUtils.dp2px(mActivity, 4);;
        layoutParams.leftMargin = AppUtils.dp2px(mActivity, 4);;

        TextView textView = new TextView(mActivity);
        textView.setLayoutParams(layoutParams);
        // The fixed two lines fit the "label: count" heading plus one line of error text; anything
        // longer is not shown.
        textView.setLines(2);
        textView.setText(index + ": " +type + "\n" + getError(message));

        mProgressLayout.addView(textView);
        return textView;
    }

    /**
     * Reads ErrorCode as an integer and ErrorMessage as a string from an "Error" object in the
     * body; when the body is not JSON or lacks that object, the fallback text is returned instead.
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
     * Implemented by the caller, which receives the final flag on the UI thread after the task
     * ends.
     */
    public interface Callback {
        void OnTaskFinished(final Boolean isSuccessed);
    }
}
