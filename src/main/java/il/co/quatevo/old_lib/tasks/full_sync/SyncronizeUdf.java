/*
 * Pulls three kinds of user-defined-field data from the server in one background run and stores
 * them together. doInBackground prepares the certificate, then fetches item UDF values (only when
 * a permission flag is on), then always fetches the main UDF table and the empty document-line
 * UDFs. Each successful parse reports its count through publishProgress, and writeLog adds a
 * status line on the UI thread. A failure only clears loadAllTables, so the database insert still
 * runs with whatever was parsed and empty lists for the failed parts. The callback then receives
 * whether every requested part succeeded.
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
import com.google.gson.reflect.TypeToken;

import il.co.quatevo.db.QuateVo.FullSyncRoomHandler;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.udf.DocumentUDFLines;
import il.co.quatevo.old_lib.objects.udf.ItemUDFAll;
import il.co.quatevo.old_lib.objects.udf.UDF1TableMain;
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

/** Sync UDF Data */
public class SyncronizeUdf extends AsyncTask<String, String, Boolean> {

    /**
     * Receives doInBackground's result on the UI thread: true only when every fetched part was
     * parsed.
     */
    public interface Callback {
        void OnTaskFinished(Boolean loginMode);
    }

    /**
     * Typed as Activity because getApplication supplies the Application for the Room handler.
     */
    private Activity mActivity;
    private Callback                    mListener;

    /**
     * Three steps, one per endpoint, set as progress 1, 2 and 3; when item UDF values are skipped,
     * the bar jumps straight to 2.
     */
    private LinearProgressIndicator mProgressBar;
    private LinearLayout mProgressLayout;

    /**
     * Loaded in the constructor from "Parameters", with the demo URL and a default token as
     * fallbacks.
     */
    private String SERVER_URL, TOKEN;

    /**
     * Source of the flag that decides whether item UDF values are fetched at all.
     */
    private SharedPreferences prefPermissions;

    public SyncronizeUdf(Activity activity, LinearProgressIndicator progressBar, LinearLayout progressLayout, Callback listener)
    {
        mActivity = activity;
        mListener = listener;

        mProgressBar = progressBar;
        mProgressBar.setMax(3);

        mProgressLayout = progressLayout;

        SharedPreferences uPreferences = mActivity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SERVER_URL = uPreferences.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
        TOKEN = uPreferences.getString("TOKEN_API", "easySale");

        prefPermissions = mActivity.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        mProgressBar.setProgress(Integer.parseInt(values[0]));

        writeLog(values[1], values[2], values[3]);
    }

    @Override  
    protected Boolean doInBackground(String... params) {

        // A certificate failure returns false before any request or database write.
        boolean isCertChecked = Const_Lib.prepareSecurityCertificate(mActivity);
        if(!isCertChecked)
            return false;

        // Starts true and is only ever cleared; it becomes the task's result.
        boolean loadAllTables = true;

        // Empty lists serve as defaults so the insert below receives non-null collections when the
        // item UDF part is skipped or fails.
        ItemUDFAll itmUdfAll = new ItemUDFAll();
        itmUdfAll.FieldsDetails = new ArrayList<>();
        itmUdfAll.FieldsValues = new ArrayList<>();
        // The flag is off by default; then itmUdfAll stays empty and loadAllTables is unaffected.
        if(prefPermissions.getBoolean("item_udf_to_display_in_views", false))
        {
            String resItemUdf = getItemUdfValues();

            if(resItemUdf.equals("Fail"))
                loadAllTables = false;
            else
            {
                // The whole response maps onto ItemUDFAll, unlike the other two endpoints, whose
                // data sits in a "udf_list" array. A body that is not JSON or lacks FieldsValues
                // keeps the empty defaults and marks the sync as failed.
                try{
                    ItemUDFAll parsed = new Gson().fromJson(resItemUdf, ItemUDFAll.class);
                    publishProgress("1", "ItemUdfValues", String.valueOf(parsed.FieldsValues.size()), resItemUdf);
                    // Assigned only after the size call succeeds, so a partial parse never
                    // replaces the defaults.
                    itmUdfAll = parsed;
                }
                catch (RuntimeException e){
                    e.printStackTrace();
                    loadAllTables = false;
                }
            }
        }

        String resMainUdf = getMainUdf();
        // Preset to empty so a failed request or parse still passes an empty list to the insert.
        List<UDF1TableMain> udf1ItemList = new ArrayList<UDF1TableMain>();
        if(!resMainUdf.equals("Fail"))
        {
            try{
                JSONObject ObjResponse = new JSONObject(resMainUdf);

                // A missing "udf_list" key throws JSONException and marks the sync incomplete.
                JSONArray udf1TblJsonList = ObjResponse.getJSONArray("udf_list");
                Type udf1TblType = new TypeToken<ArrayList<UDF1TableMain>>(){}.getType();
                udf1ItemList = new Gson().fromJson(udf1TblJsonList.toString(), udf1TblType);
                // Progress is set to 2 whether or not the first step ran.
                publishProgress("2", "MainUdf", String.valueOf(udf1ItemList.size()), resMainUdf);
            }
            catch (JSONException e){
                e.printStackTrace();
                loadAllTables = false;
            }
        }
        else
            loadAllTables = false;

        // Fetched even if earlier parts failed; each part is requested and parsed on its own.
        String resEmptyUdf = getEmptyUdfForItemInDoc();
        List<DocumentUDFLines> udfLinesList = new ArrayList<DocumentUDFLines>();
        if(!resEmptyUdf.equals("Fail"))
        {
            try{
                JSONObject ObjResponse = new JSONObject(resEmptyUdf);

                JSONArray udf1TblJsonList = ObjResponse.getJSONArray("udf_list");
                Type udfLinesType = new TypeToken<ArrayList<DocumentUDFLines>>(){}.getType();
                udfLinesList = new Gson().fromJson(udf1TblJsonList.toString(), udfLinesType);
                publishProgress("3", "EmptyUdf", String.valueOf(udfLinesList.size()), resEmptyUdf);
            }
            catch (JSONException e){
                e.printStackTrace();
                loadAllTables = false;
            }
        }
        else
            loadAllTables = false;

        // Runs unconditionally, so a false result does not mean nothing was stored: the parts that
        // succeeded are written together with empty lists for the rest.
        new FullSyncRoomHandler(mActivity.getApplication()).insertAllUdfTables(udf1ItemList, udfLinesList, itmUdfAll);

        // Example: with the flag on, a failed item UDF fetch and the other two succeeding, the
        // main and empty UDF lists are inserted with empty item defaults and the result is false.
        return loadAllTables; }

    @Override
    protected void onPostExecute(Boolean loginMode) {
        if(mListener == null)
            return;

        mListener.OnTaskFinished(loginMode);
    }

    /**
     * Posts the device identity and returns the raw body, or "Fail".
     */
    private String getItemUdfValues() {
        StringBuilder sb;
        HttpsURLConnection conn = null;

        // This suffix begins with a slash; the other two endpoints append their names to
        // SERVER_URL directly.
        String requestUrl = SERVER_URL + "/ItemUDF_ALL";
        try {

            URL url = new URL(requestUrl);
            conn = (HttpsURLConnection) url.openConnection();

            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            // 240000 ms is four minutes for connect and four for read.
            conn.setConnectTimeout(240000);
            conn.setReadTimeout(240000);

            JSONObject jRoot = new JSONObject();

            try {
                jRoot.put("Token", TOKEN);
                jRoot.put("DeviceId", AppUtils.getDeviceID(mActivity));
                jRoot.put("FCM_Token", AppUtils.getFCMToken(mActivity));
                jRoot.put("Location", AppUtils.getLocation(mActivity));
            }
            catch (JSONException e) {
                return "Fail";
            }

            String jsonString = jRoot.toString();
            OutputStream os = conn.getOutputStream();
            os.write(jsonString.getBytes());
            os.flush();

            // A non-200 status returns the marker without reading the body.
            if (conn.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                return "Fail";
            }
            BufferedReader br=new BufferedReader(new InputStreamReader(conn.getInputStream()));

            String line;
            sb = new StringBuilder();
            // Lines are joined without separators into one string for parsing.
            while ((line=br.readLine()) != null) {
                sb.append(line);
            }
            conn.disconnect();

        }
        catch (IOException e){ return "Fail";}
        finally {
            // Runs after the early returns too, so the connection is released on every path.
            if (conn != null) {
                conn.disconnect();
            }
        }

        return sb.toString();
    }

    /**
     * Sends the same request body as getItemUdfValues to "UDF1Table"; the caller expects a
     * "udf_list" array in the response.
     */
    private String getMainUdf() {

        StringBuilder sb;
        HttpsURLConnection conn = null;

        String requestUrl = SERVER_URL + "UDF1Table";
        try {

            URL url = new URL(requestUrl);
            conn = (HttpsURLConnection) url.openConnection();

            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            conn.setConnectTimeout(240000);
            conn.setReadTimeout(240000);

            JSONObject jRoot = new JSONObject();

            try {
                jRoot.put("Token", TOKEN);
                jRoot.put("DeviceId", AppUtils.getDeviceID(mActivity));
                jRoot.put("FCM_Token", AppUtils.getFCMToken(mActivity));
                jRoot.put("Location", AppUtils.getLocation(mActivity));
            }
            catch (JSONException e) {
                return "Fail";
            }

            String jsonString = jRoot.toString();
            OutputStream os = conn.getOutputStream();
            os.write(jsonString.getBytes());
            os.flush();

            if (conn.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                return "Fail";
            }
            BufferedReader br=new BufferedReader(new InputStreamReader(conn.getInputStream()));

            String line;
            sb = new StringBuilder();
            while ((line=br.readLine()) != null) {
                sb.append(line);
            }
            conn.disconnect();

        }
        catch (IOException e){ return "Fail";}
        finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return sb.toString();
    }

    /**
     * Sends the same request to "DocumentUDFLinesEmpty", but returns from inside the try and
     * catches every Exception, so runtime errors such as a failed cast to HttpsURLConnection also
     * yield "Fail".
     */
    private String getEmptyUdfForItemInDoc() {

        // Returned when building the request JSON fails; it equals the literal marker the caller
        // checks for.
        String result = "Fail";

        StringBuilder sb;
        HttpsURLConnection conn = null;

        String requestUrl = SERVER_URL + "DocumentUDFLinesEmpty";
        try {

            URL url = new URL(requestUrl);
            conn = (HttpsURLConnection) url.openConnection();

            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            conn.setConnectTimeout(240000);
            conn.setReadTimeout(240000);

            JSONObject jRoot = new JSONObject();

            try {
                jRoot.put("Token", TOKEN);
                jRoot.put("DeviceId", AppUtils.getDeviceID(mActivity));
                jRoot.put("FCM_Token", AppUtils.getFCMToken(mActivity));
                jRoot.put("Location", AppUtils.getLocation(mActivity));
            }
            catch (JSONException e) {
                return result;
            }

            String jsonString = jRoot.toString();
            OutputStream os = conn.getOutputStream();
            os.write(jsonString.getBytes());
            os.flush();

            if (conn.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                return "Fail";
            }
            BufferedReader br=new BufferedReader(new InputStreamReader(conn.getInputStream()));

            String line;
            sb = new StringBuilder();
            while ((line=br.readLine()) != null) {
                sb.append(line);
            }
            conn.disconnect();

            // Returned from inside the try; finally still disconnects before the value reaches the
            // caller.
            return sb.toString();

        }
        catch (Exception e){
            return "Fail";
        }
        finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

    }

    /**
     * Adds a two-line TextView for each completed step: "label: count" and the error summary
     * parsed from the same body.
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
     * Looks for a top-level "Error" object with an integer ErrorCode and an ErrorMessage. A body
     * whose Error has code 0 and message "OK" gives "ErrorCode: 0; ErrorMessage: OK". Any missing
     * piece or a non-JSON body gives the fixed fallback text.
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
