/*
 * Downloads twelve reference datasets from a server and stores them in the local database as one
 * full sync. The background thread runs the same pattern for each dataset: it sends an HTTPS POST
 * with the token and device details, gets back the body or the literal "Fail", and parses the body
 * into a list. After each step that succeeds, the background thread publishes the step number, a
 * label, the row count and the raw body. The UI thread then moves a progress bar and adds a log
 * line. A failed step only clears the overall success flag, and the later steps still run. All
 * twelve lists are then written in a single database call, and the flag goes to the caller's
 * callback.
 */
package il.co.quatevo.old_lib.tasks.full_sync;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import il.co.quatevo.db.QuateVo.FullSyncRoomHandler;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.AttendedUsers;
import il.co.quatevo.old_lib.objects.BPGroup;
import il.co.quatevo.old_lib.objects.BankList;
import il.co.quatevo.old_lib.objects.BarcodeList;
import il.co.quatevo.old_lib.objects.CreditLimit;
import il.co.quatevo.old_lib.objects.ItemGroupList;
import il.co.quatevo.old_lib.objects.ItemRowTitleList;
import il.co.quatevo.old_lib.objects.ItemWeight;
import il.co.quatevo.old_lib.objects.PriceListListObject;
import il.co.quatevo.old_lib.objects.SalesManList;
import il.co.quatevo.old_lib.objects.Territories;
import il.co.quatevo.old_lib.objects.Warehouse;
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

/**
 * The String parameters passed to execute are ignored. Progress values are String arrays of four
 * entries (step, label, count, raw body), and the Boolean result is true only when every step
 * fetched and parsed its data.
 */
public class SyncronizeGeneral extends AsyncTask<String, String, Boolean> {

    /**
     * The base URL and API token are read once in the constructor, so changing the preferences
     * later does not affect a task that already exists.
     */
    private String SERVER_URL, TOKEN;
    private Activity mActivity;
    private Callback mListener;
    /**
     * Its maximum is set to 12, one unit per step, and each successful step sets the bar to its
     * own step number.
     */
    private LinearProgressIndicator mProgressBar;
    /**
     * Container that receives one TextView per successful step, added on the UI thread by
     * writeLog.
     */
    private LinearLayout mProgressLayout;

    /**
     * Invoked on the UI thread from onPostExecute once the database write has finished, or
     * straight away if certificate preparation failed.
     */
    public interface Callback {
        void OnTaskFinished (Boolean isSuccess);
    }

    /**
     * The progress bar must not be null, because setMax is called on it at once.
     */
    public SyncronizeGeneral(Activity mActivity, LinearProgressIndicator mProgressBar, LinearLayout mLayout, Callback mListener) {
        this.mActivity = mActivity;
        this.mListener = mListener;
        this.mProgressBar = mProgressBar;
        // 12 matches the twelve numbered steps in doInBackground, so step 12 fills the bar. A
        // failed step publishes nothing, so the bar skips from the previous value to the next
        // successful step number.
        mProgressBar.setMax(12);
        this.mProgressLayout = mLayout;
        // Missing keys fall back to the given defaults, so the task always has a base URL and a
        // token string, even on a fresh install.
        SharedPreferences spf = mActivity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SERVER_URL = spf.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
        TOKEN = spf.getString("TOKEN_API", "API_TOKEN_PLACEHOLDER");
    }

    @Override
    protected void onProgressUpdate(String... values) {
        // values[0] is the step number as text, for example "5" for ItemWeight, so parseInt gives
        // the absolute bar position and not an increment.
        mProgressBar.setProgress(Integer.parseInt(values[0]));
        // The arguments are shifted: writeLog gets the label as its type, the row count in its
        // strJson parameter, and the full response body in its getError parameter, which it parses
        // for an error block.
        writeLog(values[1], values[2], values[3]);
    }

    @Override
    protected Boolean doInBackground(String... strings) {

        // Starts true and is only ever set to false, so one failed step makes the whole task
        // report failure even though the other data is still stored.
        boolean isSuccess = true;

        // Preparing the security certificate
        if (!Const_Lib.prepareSecurityCertificate(mActivity)) {
            // Returns before any request and before the database write, so a certificate failure
            // leaves the local tables unchanged.
            return false;
        }

        // 1 Get Item groups
        ItemGroupList itemGroupList = new ItemGroupList();
        // Every fetch helper returns either the raw response body or the exact string "Fail", so
        // each step branches on an equals check against that literal.
        String strJson = getItemGroups();
        if (!strJson.equals("Fail")) {
            Gson gson = new Gson();
            ItemGroupList parsed = null;
            try {
                // Gson returns null for an empty body, and a malformed body throws
                // JsonParseException. Both cases end with parsed being null.
                parsed = gson.fromJson(strJson, ItemGroupList.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
            // Only a parsed object with a non-null inner list replaces the default, so the
            // database call below can read itemGroupList.getItemGroupsList() whether this step
            // succeeded or not.
            if (parsed != null && parsed.getItemGroupsList() != null) {
                itemGroupList = parsed;
                // The size is taken from the inner list after the null check, so this cannot fail
                // on a body like "{}".
                publishProgress("1", "ItemGroups", String.valueOf(itemGroupList.getItemGroupsList().size()), strJson);
            } else {
                isSuccess = false;
            }
        } else {
            isSuccess = false;
        }

        // 2 Get Barcode List
        List<BarcodeList> barcodeList = new ArrayList<>();
        // Steps 2 to 6, 8, 9 and 12 parse with org.json first to pull out one named array, then
        // give that array's text to Gson with a TypeToken for the element type.
        strJson = getBarcodes();
        if (!strJson.equals("Fail")) {
            try {
                JSONObject objJson = new JSONObject(strJson);
                // getJSONArray throws JSONException when the key is absent or not an array. The
                // catch then marks failure, and barcodeList keeps its empty default.
                JSONArray jsonArray = objJson.getJSONArray("BarcodesList");
                Type listType = new TypeToken<ArrayList<BarcodeList>>(){}.getType();
                // The TypeToken is needed because a plain List class literal would lose the
                // element type and give Gson maps instead of BarcodeList objects.
                barcodeList = new Gson().fromJson(jsonArray.toString(), listType);
                publishProgress("2", "BarCodes", String.valueOf(barcodeList.size()), strJson);

            } catch (JSONException e) {
                isSuccess = false;
                e.printStackTrace();
            }
        } else {
            isSuccess = false;
        }

        // 3 Get Card Groups
        List<BPGroup> bpGroups = new ArrayList<>();
        strJson = getCardGroups();
        if (!strJson.equals("Fail")) {
            try {
                JSONObject objJson = new JSONObject(strJson);
                // The server's array key for this dataset is "Bp_group_list", and it must match
                // exactly or the step fails.
                JSONArray jsonArray = objJson.getJSONArray("Bp_group_list");
                Type listType = new TypeToken<ArrayList<BPGroup>>(){}.getType();
                bpGroups = new Gson().fromJson(jsonArray.toString(), listType);
                publishProgress("3", "CardGroups", String.valueOf(bpGroups.size()), strJson);

            } catch (JSONException e) {
                isSuccess = false;
                e.printStackTrace();
            }
        } else {
            isSuccess = false;
        }

        // 4 Get Credit Limit List
        List<CreditLimit> creditLimits = new ArrayList<>();
        strJson = getCreditLimitList();
        if (!strJson.equals("Fail")) {
            try {
                JSONObject objJson = new JSONObject(strJson);
                // The array key is "creditList". The exact spelling and case of each key must
                // match the server response.
                JSONArray jsonArray = objJson.getJSONArray("creditList");
                Type listType = new TypeToken<ArrayList<CreditLimit>>(){}.getType();
                creditLimits = new Gson().fromJson(jsonArray.toString(), listType);
                publishProgress("4", "CreditLimitList", String.valueOf(creditLimits.size()), strJson);

            } catch (JSONException e) {
                isSuccess = false;
                e.printStackTrace();
            }
        } else {
            isSuccess = false;
        }

        // 5 Get ItemWeight
        List<ItemWeight> itemWeightList = new ArrayList<>();
        strJson = getItemWeight();
        if (!strJson.equals("Fail")) {
            try {
                JSONObject objJson = new JSONObject(strJson);
                // The ItemWeight body is fetched by getItemWeight, which builds its request token
                // differently from the other helpers (see that method).
                JSONArray jsonArray = objJson.getJSONArray("WeightList");
                Type listType = new TypeToken<ArrayList<ItemWeight>>(){}.getType();
                itemWeightList = new Gson().fromJson(jsonArray.toString(), listType);
                publishProgress("5", "ItemWeight", String.valueOf(itemWeightList.size()), strJson);

            } catch (JSONException e) {
                isSuccess = false;
                e.printStackTrace();
            }
        } else {
            isSuccess = false;
        }

        // 6 Get Price List List
        List<PriceListListObject> priceListListObjects = new ArrayList<>();
        strJson = getPriceListList();
        if (!strJson.equals("Fail")) {
            try {
                JSONObject objJson = new JSONObject(strJson);
                // The array key is "Price_List". Each step has its own key, and a change on the
                // server breaks only that step.
                JSONArray jsonArray = objJson.getJSONArray("Price_List");
                Type listType = new TypeToken<ArrayList<PriceListListObject>>(){}.getType();
                priceListListObjects = new Gson().fromJson(jsonArray.toString(), listType);
                publishProgress("6", "PriceListList", String.valueOf(priceListListObjects.size()), strJson);

            } catch (JSONException e) {
                isSuccess = false;
                e.printStackTrace();
            }
        } else {
            isSuccess = false;
        }

        // 7 Get Salesmen List
        SalesManList salesManList = new SalesManList();
        strJson = getSalesmenList();
        if (!strJson.equals("Fail")) {
            try {
                // Steps 7, 10 and 11 parse the whole body into a wrapper class and catch
                // RuntimeException. That covers a Gson parse error, a null body result, and a null
                // inner list from getSlpList().
                SalesManList parsed = new Gson().fromJson(strJson, SalesManList.class);
                publishProgress("7", "SalesMan", String.valueOf(parsed.getSlpList().size()), strJson);
                // Assigned only after publishProgress succeeds, so on any exception salesManList
                // keeps its default instance for the database call.
                salesManList = parsed;
            } catch (RuntimeException e) {
                isSuccess = false;
                e.printStackTrace();
            }
        } else {
            isSuccess = false;
        }

        // 8 Get Territories List
        List<Territories> territoriesList = new ArrayList<>();
        strJson = getTerritories();
        if (!strJson.equals("Fail")) {
            try {
                JSONObject objJson = new JSONObject(strJson);
                JSONArray jsonArray = objJson.getJSONArray("TerritoriesList");
                Type listType = new TypeToken<ArrayList<Territories>>(){}.getType();
                territoriesList = new Gson().fromJson(jsonArray.toString(), listType);
                publishProgress("8", "Territories", String.valueOf(territoriesList.size()), strJson);

            } catch (JSONException e) {
                isSuccess = false;
                e.printStackTrace();
            }
        } else {
            isSuccess = false;
        }

        // 9 Get Warehouse List
        List<Warehouse> warehouseList = new ArrayList<>();
        strJson = getWarehouseList();
        if (!strJson.equals("Fail")) {
            try {
                JSONObject objJson = new JSONObject(strJson);
                JSONArray jsonArray = objJson.getJSONArray("WhsList");
                Type listType = new TypeToken<ArrayList<Warehouse>>(){}.getType();
                warehouseList = new Gson().fromJson(jsonArray.toString(), listType);
                publishProgress("9", "WarehouseList", String.valueOf(warehouseList.size()), strJson);

            } catch (JSONException e) {
                isSuccess = false;
                e.printStackTrace();
            }
        } else {
            isSuccess = false;
        }

        // 10 Get banks List
        BankList bankList = new BankList();
        strJson = getBanksList();
        if (!strJson.equals("Fail")) {
            try {
                // Same wrapper pattern as step 7, and getBnkList() must be non-null for the size
                // call to succeed.
                BankList parsed = new Gson().fromJson(strJson, BankList.class);
                publishProgress("10", "Banks", String.valueOf(parsed.getBnkList().size()), strJson);
                // Assigned after the size check, so a failed parse leaves the default BankList in
                // place.
                bankList = parsed;
            } catch (RuntimeException e) {
                isSuccess = false;
                e.printStackTrace();
            }
        } else {
            isSuccess = false;
        }

        // 11 Get Item Row Title list
        ItemRowTitleList itemRowTitleList = new ItemRowTitleList();
        strJson = getItemRowTitle();
        if (!strJson.equals("Fail")) {
            try {
                // The list comes from getFields(). A null fields list throws inside the try, and
                // the step then counts as failed.
                ItemRowTitleList parsed = new Gson().fromJson(strJson, ItemRowTitleList.class);
                publishProgress("11", "ItemRowTtl", String.valueOf(parsed.getFields().size()), strJson);
                // Assigned only after a successful parse and publish, so itemRowTitleList never
                // ends up null.
                itemRowTitleList = parsed;
            } catch (RuntimeException e) {
                isSuccess = false;
                e.printStackTrace();
            }
        } else {
            isSuccess = false;
        }

        // 12 Get Attended Users (attended users and employees merged into one list)
        List<AttendedUsers> attendedUsers = new ArrayList<>();
        strJson = getAttendedUsers();
        if (!strJson.equals("Fail")) {
            try {
                JSONObject objJson = new JSONObject(strJson);
                // Both arrays must be present. attendedUsers is reassigned only after both lookups
                // succeed, so a missing "employee_list" leaves the list empty even when attended
                // users were returned.
                JSONArray jsonArray = objJson.getJSONArray("attended_user_list");
                JSONArray jsonArrayEmp = objJson.getJSONArray("employee_list");
                Type listType = new TypeToken<ArrayList<AttendedUsers>>() {
                }.getType();
                attendedUsers = new Gson().fromJson(jsonArray.toString(), listType);
                // The employees are appended after the attended users and parsed with the same
                // element type. The published count is the combined total, for example 3 attended
                // plus 5 employees gives "8".
                attendedUsers.addAll(new Gson().fromJson(jsonArrayEmp.toString(), listType));
                publishProgress("12", "AtendedUsers", String.valueOf(attendedUsers.size()), strJson);
            } catch (JSONException e) {
                isSuccess = false;
                e.printStackTrace();
            }
        } else {
            isSuccess = false;
        }

        // Reached whether or not earlier steps failed, so a partial sync still writes every table.
        // A failed step passes its empty or default list.
        FullSyncRoomHandler db = new FullSyncRoomHandler(mActivity.getApplication());
        // The argument order must match insertAllGeneralTables: item groups, barcodes, card
        // groups, credit limits, weights, price lists, salesmen, territories, warehouses, banks,
        // row titles, then attended users.
        db.insertAllGeneralTables(itemGroupList.getItemGroupsList(), barcodeList, bpGroups, creditLimits, itemWeightList, priceListListObjects, salesManList.getSlpList(), territoriesList, warehouseList, bankList.getBnkList(), itemRowTitleList.getFields(), attendedUsers);

        // Returned after the database write, so the callback reports sync failure even when some
        // tables were updated.
        return isSuccess;
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {

        // With no listener the result is dropped, and the database write has already happened in
        // doInBackground.
        if (mListener == null)
            return;

        mListener.OnTaskFinished(isSuccess);
    }

    /**
     * Each fetch helper follows the same sequence: open the connection, set POST and JSON headers,
     * write the request body, check for HTTP 200, and read the whole body. Any failure turns into
     * the string "Fail".
     */
    private String getItemGroups() {
        URL url;
        HttpsURLConnection con = null;
        StringBuilder sb = null;
        String response = "";

        try {
            // The path is appended directly to the base URL, so the base URL's trailing separator
            // decides the final path.
            url = new URL(SERVER_URL + "ItemGroups");
            con = (HttpsURLConnection) url.openConnection();
            // setDoOutput(true) is required before getOutputStream can be used to send the request
            // body.
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("Accept", "application/json");
            // 240000 ms is a four-minute limit for connecting and another four minutes for each
            // read.
            con.setConnectTimeout(240000);
            con.setReadTimeout(240000);

            JSONObject jsonObject = new JSONObject();
            try {

                // The body carries the stored token, the device ID, the FCM token and the
                // location, all gathered from AppUtils on the background thread.
                jsonObject.put("Token", TOKEN);
                jsonObject.put("DeviceId", AppUtils.getDeviceID(mActivity));
                jsonObject.put("FCM_Token", AppUtils.getFCMToken(mActivity));
                jsonObject.put("Location", AppUtils.getLocation(mActivity));

            } catch (JSONException e) {
                // A JSONException while building the body ends the request before anything is
                // sent.
                response = "Fail";
                return response;
            }

            String json = jsonObject.toString();
            OutputStream os = con.getOutputStream();
            // getBytes() uses the platform default charset, and writing the body is what sends the
            // POST once the response code is requested.
            os.write(json.getBytes());
            os.flush();

            // Any status other than 200, including other 2xx codes, is reported as "Fail", and the
            // body is not read.
            if (con.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                response = "Fail";
                return response;
            }
            else {
                // readLine drops line breaks, so a multi-line JSON body is joined into one string,
                // which still parses the same way.
                BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String line;
                sb = new StringBuilder();
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                con.disconnect();
            }

        } catch (IOException e) {
            // Covers a bad URL, connection, write or read error. The finally block below still
            // disconnects.
            response = "Fail";
            return response;
        } finally {
            // Runs on every path, including the early "Fail" returns, so no connection is left
            // open.
            if (con != null) {
                con.disconnect();
            }
        }

        // Reached only after a 200 response, when sb has been filled.
        return sb.toString();
    }

    private String getBarcodes() {
        URL url;
        HttpsURLConnection con = null;
        StringBuilder sb = null;
        String response = "";

        try {
            // This path starts with "/", unlike getItemGroups, so the two steps use different
            // joins with the base URL.
            url = new URL(SERVER_URL + "/ItemBarCodes");
            con = (HttpsURLConnection) url.openConnection();
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("Accept", "application/json");
            con.setConnectTimeout(240000);
            con.setReadTimeout(240000);

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("Token", TOKEN);
                jsonObject.put("DeviceId", AppUtils.getDeviceID(mActivity));
                jsonObject.put("FCM_Token", AppUtils.getFCMToken(mActivity));
                jsonObject.put("Location", AppUtils.getLocation(mActivity));
            } catch (JSONException e) {
                response = "Fail";
                return response;
            }

            OutputStream os = con.getOutputStream();
            // The request body is identical to the other steps. Only the endpoint path differs.
            os.write(jsonObject.toString().getBytes());
            os.flush();

            if (con.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                response = "Fail";
                return response;
            } else {
                BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String line;
                sb = new StringBuilder();
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                con.disconnect();
            }

        } catch (IOException e) {
            response = "Fail";
            return response;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }

        return sb.toString();
    }

    private String getCardGroups() {
        URL url;
        HttpsURLConnection con = null;
        StringBuilder sb = null;
        String response = "";

        try {
            // The response must contain a "Bp_group_list" array for step 3 to succeed.
            url = new URL(SERVER_URL + "/BPGroupsList");
            con = (HttpsURLConnection) url.openConnection();
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("Accept", "application/json");
            con.setConnectTimeout(240000);
            con.setReadTimeout(240000);

            JSONObject jsonObject = new JSONObject();
            try {

                jsonObject.put("Token", TOKEN);
                jsonObject.put("DeviceId", AppUtils.getDeviceID(mActivity));
                jsonObject.put("FCM_Token", AppUtils.getFCMToken(mActivity));
                jsonObject.put("Location", AppUtils.getLocation(mActivity));

            } catch (JSONException e) {
                response = "Fail";
                return response;
            }

            OutputStream os = con.getOutputStream();
            os.write(jsonObject.toString().getBytes());
            os.flush();

            // A non-200 status ends the request, and step 3 is then marked failed.
            if (con.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                response = "Fail";
                return response;
            }
            else {
                BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String line;
                sb = new StringBuilder();
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                con.disconnect();
            }

        } catch (IOException e) {
            response = "Fail";
            return response;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }

        return sb.toString();
    }

    private String getCreditLimitList() {
        URL url;
        HttpsURLConnection con = null;
        StringBuilder sb = null;
        String response = "";

        try {
            // The response is read by step 4 under the key "creditList".
            url = new URL(SERVER_URL + "/CreditLimit_");
            con = (HttpsURLConnection) url.openConnection();
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("Accept", "application/json");
            con.setConnectTimeout(240000);
            con.setReadTimeout(240000);

            JSONObject jsonObject = new JSONObject();
            try {

                jsonObject.put("Token", TOKEN);
                jsonObject.put("DeviceId", AppUtils.getDeviceID(mActivity));
                jsonObject.put("FCM_Token", AppUtils.getFCMToken(mActivity));
                jsonObject.put("Location", AppUtils.getLocation(mActivity));

            } catch (JSONException e) {
                response = "Fail";
                return response;
            }

            OutputStream os = con.getOutputStream();
            os.write(jsonObject.toString().getBytes());
            os.flush();

            if (con.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                response = "Fail";
                return response;
            }
            else {
                BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String line;
                sb = new StringBuilder();
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                con.disconnect();
            }

        } catch (IOException e) {
            response = "Fail";
            return response;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }

        return sb.toString();
    }

    /**
     * Unlike most helpers, this one uses no inner try around the body fields: a JSONException from
     * put goes to the outer multi-catch instead.
     */
    private String getItemWeight() {
        URL url;
        HttpsURLConnection con = null;
        StringBuilder sb = null;
        String response = "";

        try {
            url = new URL(SERVER_URL + "/ItemWeightList");
            con = (HttpsURLConnection) url.openConnection();
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json");
            // The same connect and read timeouts as the other steps apply.
            con.setRequestProperty("Accept", "application/json");
            con.setConnectTimeout(240000);
            con.setReadTimeout(240000);

            JSONObject jsonObject = new JSONObject();
            // The token comes from AppUtils.getToken(mActivity) and not from the TOKEN field read
            // in the constructor.
            jsonObject.put("Token", AppUtils.getToken(mActivity));
            jsonObject.put("DeviceId", AppUtils.getDeviceID(mActivity));
            jsonObject.put("FCM_Token", AppUtils.getFCMToken(mActivity));
            jsonObject.put("Location", AppUtils.getLocation(mActivity));

            OutputStream os = con.getOutputStream();
            os.write(jsonObject.toString().getBytes());
            os.flush();

            if (con.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                response = "Fail";
                return response;
            }
            else {
                BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String line;
                sb = new StringBuilder();
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                con.disconnect();
            }

        } catch (IOException | JSONException e) {
            e.printStackTrace();
            response = "Fail";
            return response;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }

        return sb.toString();
    }

    private String getPriceListList() {
        URL url;
        HttpsURLConnection con = null;
        StringBuilder sb = null;
        String response = "";

        try {
            // The response is read by step 6 under the key "Price_List".
            url = new URL(SERVER_URL + "/Price_ListList_");
            con = (HttpsURLConnection) url.openConnection();
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("Accept", "application/json");
            con.setConnectTimeout(240000);
            con.setReadTimeout(240000);

            JSONObject jsonObject = new JSONObject();
            try {

                jsonObject.put("Token", TOKEN);
                jsonObject.put("DeviceId", AppUtils.getDeviceID(mActivity));
                jsonObject.put("FCM_Token", AppUtils.getFCMToken(mActivity));
                jsonObject.put("Location", AppUtils.getLocation(mActivity));

            } catch (JSONException e) {
                response = "Fail";
                return response;
            }

            OutputStream os = con.getOutputStream();
            os.write(jsonObject.toString().getBytes());
            os.flush();

            if (con.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                response = "Fail";
                return response;
            }
            else {
                BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String line;
                sb = new StringBuilder();
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                con.disconnect();
            }

        } catch (IOException e) {
            response = "Fail";
            return response;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }

        return sb.toString();
    }

    private String getSalesmenList() {
        URL url;
        HttpsURLConnection con = null;
        StringBuilder sb = null;
        String response = "";

        try {
            // The response is parsed by step 7 as a whole SalesManList object, not through a named
            // array.
            url = new URL(SERVER_URL + "/SalesManList_");
            con = (HttpsURLConnection) url.openConnection();
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("Accept", "application/json");
            con.setConnectTimeout(240000);
            con.setReadTimeout(240000);

            JSONObject jsonObject = new JSONObject();
            try {

                jsonObject.put("Token", TOKEN);
                jsonObject.put("DeviceId", AppUtils.getDeviceID(mActivity));
                jsonObject.put("FCM_Token", AppUtils.getFCMToken(mActivity));
                jsonObject.put("Location", AppUtils.getLocation(mActivity));

            } catch (JSONException e) {
                response = "Fail";
                return response;
            }

            OutputStream os = con.getOutputStream();
            os.write(jsonObject.toString().getBytes());
            os.flush();

            // There is no status check here. A 4xx or 5xx response still becomes "Fail" because
            // getInputStream throws an IOException for those codes, while any 2xx or 3xx body is
            // read as data.
            BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
            String line;
            sb = new StringBuilder();
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            // The finally block disconnects again. This early call just closes the connection as
            // soon as the body has been read.
            con.disconnect();

        } catch (IOException e) {
            response = "Fail";
            return response;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }

        return sb.toString();
    }

    private String getTerritories() {
        URL url;
        HttpsURLConnection con = null;
        StringBuilder sb = null;
        String response = "";

        try {
            // The response must hold a "TerritoriesList" array for step 8.
            url = new URL(SERVER_URL + "/TerritoriesList");
            con = (HttpsURLConnection) url.openConnection();
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("Accept", "application/json");
            con.setConnectTimeout(240000);
            con.setReadTimeout(240000);

            JSONObject jsonObject = new JSONObject();
            try {

                jsonObject.put("Token", TOKEN);
                jsonObject.put("DeviceId", AppUtils.getDeviceID(mActivity));
                jsonObject.put("FCM_Token", AppUtils.getFCMToken(mActivity));
                jsonObject.put("Location", AppUtils.getLocation(mActivity));

            } catch (JSONException e) {
                response = "Fail";
                return response;
            }

            OutputStream os = con.getOutputStream();
            os.write(jsonObject.toString().getBytes());
            os.flush();

            if (con.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                response = "Fail";
                return response;
            }
            else {
                BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String line;
                sb = new StringBuilder();
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                con.disconnect();
            }

        } catch (IOException e) {
            response = "Fail";
            return response;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }

        return sb.toString();
    }

    private String getWarehouseList() {
        URL url;
        HttpsURLConnection con = null;
        StringBuilder sb = null;
        String response = "";

        try {
            // This path has no leading "/", like getItemGroups and getItemRowTitle, and the
            // spelling must match the server endpoint exactly.
            url = new URL(SERVER_URL + "WarehaouseList");
            con = (HttpsURLConnection) url.openConnection();
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("Accept", "application/json");
            con.setConnectTimeout(240000);
            con.setReadTimeout(240000);

            JSONObject jsonObject = new JSONObject();
            try {

                jsonObject.put("Token", TOKEN);
                jsonObject.put("DeviceId", AppUtils.getDeviceID(mActivity));
                jsonObject.put("FCM_Token", AppUtils.getFCMToken(mActivity));
                jsonObject.put("Location", AppUtils.getLocation(mActivity));

            } catch (JSONException e) {
                response = "Fail";
                return response;
            }

            OutputStream os = con.getOutputStream();
            os.write(jsonObject.toString().getBytes());
            os.flush();

            if (con.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                response = "Fail";
                return response;
            }
            else {
                BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String line;
                sb = new StringBuilder();
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                con.disconnect();
            }

        } catch (IOException e) {
            response = "Fail";
            return response;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }

        return sb.toString();
    }

    private String getBanksList() {
        URL url;
        HttpsURLConnection con = null;
        StringBuilder sb = null;
        String response = "";

        try {
            // The response is parsed by step 10 as a whole BankList object.
            url = new URL(SERVER_URL + "/BankList");
            con = (HttpsURLConnection) url.openConnection();
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("Accept", "application/json");
            con.setConnectTimeout(240000);
            con.setReadTimeout(240000);

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("Token", TOKEN);
                jsonObject.put("DeviceId", AppUtils.getDeviceID(mActivity));
                jsonObject.put("FCM_Token", AppUtils.getFCMToken(mActivity));
                jsonObject.put("Location", AppUtils.getLocation(mActivity));
            } catch (JSONException e) {
                response = "Fail";
                return response;
            }

            OutputStream os = con.getOutputStream();
            os.write(jsonObject.toString().getBytes());
            os.flush();

            if (con.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                response = "Fail";
                return response;
            }
            else {
                BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String line;
                sb = new StringBuilder();
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                con.disconnect();
            }

        } catch (IOException e) {
            response = "Fail";
            return response;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }

        return sb.toString();
    }

    private String getItemRowTitle() {
        URL url;
        HttpsURLConnection con = null;
        StringBuilder sb = null;
        String response = "";

        try {
            // This path has no leading "/", so it relies on the base URL ending with a separator.
            url = new URL(SERVER_URL + "RowTitleDescription");
            con = (HttpsURLConnection) url.openConnection();
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("Accept", "application/json");
            con.setConnectTimeout(240000);
            con.setReadTimeout(240000);

            JSONObject jsonObject = new JSONObject();
            try {

                jsonObject.put("Token", TOKEN);
                jsonObject.put("DeviceId", AppUtils.getDeviceID(mActivity));
                jsonObject.put("FCM_Token", AppUtils.getFCMToken(mActivity));
                jsonObject.put("Location", AppUtils.getLocation(mActivity));

            } catch (JSONException e) {
                response = "Fail";
                return response;
            }

            OutputStream os = con.getOutputStream();
            os.write(jsonObject.toString().getBytes());
            os.flush();

            if (con.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                response = "Fail";
                return response;
            }
            else {
                BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String line;
                sb = new StringBuilder();
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                con.disconnect();
            }

        } catch (IOException e) {
            e.printStackTrace();
            // Clearing sb discards any partial body, so the check below returns "Fail" and not a
            // truncated JSON string.
            sb = null;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }

        // Here the IOException is only printed instead of returning at once. sb is cleared on any
        // IOException, so a failure part way through reading also gives "Fail".
        if (sb == null) {
            response = "Fail";
            return response;
        }

        return sb.toString();
    }

    private String getAttendedUsers() {
        URL url;
        HttpsURLConnection con = null;
        StringBuilder sb = null;
        String response = "";

        try {
            // The response must contain both "attended_user_list" and "employee_list" arrays for
            // step 12.
            url = new URL(SERVER_URL + "/ActivityAtendedUsers");
            con = (HttpsURLConnection) url.openConnection();
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json");
            // The same connect and read timeouts as the other steps apply.
            con.setRequestProperty("Accept", "application/json");
            con.setConnectTimeout(240000);
            con.setReadTimeout(240000);

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("Token", TOKEN);
                jsonObject.put("DeviceId", AppUtils.getDeviceID(mActivity));
                jsonObject.put("FCM_Token", AppUtils.getFCMToken(mActivity));
                jsonObject.put("Location", AppUtils.getLocation(mActivity));
            } catch (JSONException e) {
                response = "Fail";
                return response;
            }

            OutputStream os = con.getOutputStream();
            os.write(jsonObject.toString().getBytes());
            os.flush();

            // A non-200 status skips reading the body, and step 12 is then marked failed.
            if (con.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                response = "Fail";
                return response;
            }
            else {
                BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String line;
                sb = new StringBuilder();
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                con.disconnect();
            }

        } catch (IOException e) {
            response = "Fail";
            return response;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }

        return sb.toString();
    }

    /**
     * Runs on the UI thread, called only from onProgressUpdate, which is why it can add views
     * directly.
     */
    private TextView writeLog(String type, String strJson, String getError) {
        // The margins are given in dp and converted to pixels, so the spacing looks the same
        // across screen densities.
        ViewGroup.LayoutParams viewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((LinearLayout.LayoutParams) viewParams).topMargin = AppUtils.dp2px(mActivity, 2);
        ((LinearLayout.LayoutParams) viewParams).bottomMargin = AppUtils.dp2px(mActivity, 4);
        ((LinearLayout.LayoutParams) viewParams).leftMargin = AppUtils.dp2px(mActivity, 4);
        TextView textView = new TextView(mActivity);
        textView.setLayoutParams(viewParams);
        // Two lines fit the label-and-count line and the error summary. Longer text is cut off.
        textView.setLines(2);
        // Gives text such as "Banks: 7" followed by the parsed error block, or by "Failed to get
        // Error message" when the body has none.
        textView.setText(type + ": " + strJson + "\n" + getError(getError));

        // Each successful step adds one view, so a full sync leaves twelve log lines in the
        // layout.
        mProgressLayout.addView(textView);
        return textView;
    }

    /**
     * Expects a top-level "Error" object holding an int "ErrorCode" and a string "ErrorMessage".
     * For example, {"Error":{"ErrorCode":0,"ErrorMessage":"OK"}} gives "ErrorCode: 0;
     * ErrorMessage: OK".
     */
    private String getError(String strJson) {
        try {
            JSONObject object = new JSONObject(strJson);
            JSONObject error = object.getJSONObject("Error");
            int errorCode = error.getInt("ErrorCode");
            String errorMessage = error.getString("ErrorMessage");
            return "ErrorCode: " + errorCode + "; " + "ErrorMessage: " + errorMessage;
        } catch (JSONException e) {
            // A body that is not JSON, or has no Error object, or has a non-integer ErrorCode,
            // ends up here, and the log line shows the fixed fallback text.
            e.printStackTrace();
            return "Failed to get Error message";
        }
    }
}
