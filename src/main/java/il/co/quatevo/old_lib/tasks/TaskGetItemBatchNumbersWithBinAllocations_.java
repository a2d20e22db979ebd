/*
 * Requests batch numbers with bin allocations from the ItemBatchNumbersWithBinAllocations_
 * endpoint. The base URL and token are read once from the "Parameters" preferences in the
 * constructor. The execute call takes four strings: item code, card code, document type and
 * warehouse code. Each optional part goes into the JSON body only when it is present, and the
 * warehouse falls back to a stored default. doInBackground returns the reply text or "Fail", and
 * onPostExecute hands either one unchanged to the callback, which must therefore check for "Fail"
 * and parse the result itself.
 */
package il.co.quatevo.old_lib.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import il.co.quatevo.old_lib.db.Const_Lib;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * *****************************************************************************************************************
 * <p>
 * This task is responsible for retrieving list of batch numbers for bin allocation
 * <p>
 * *****************************************************************************************************************
 */
public class TaskGetItemBatchNumbersWithBinAllocations_ extends AsyncTask<String, Integer, String> {

    /**
     * Strong reference used for reading preferences and for certificate preparation; it is kept
     * for as long as the task object lives.
     */
    private Activity activity;
    private Post_Run_Callback callback;
    /**
     * Read on the background thread to find the default warehouse when no warehouse argument is
     * given.
     */
    private SharedPreferences mSettingsPreferences;
    /**
     * SERVER_URL falls back to Const_Lib.SERVER_DEMO_URL when no base URL is stored, and the
     * endpoint name is appended directly, so any separator must already be part of the stored URL.
     */
    private String SERVER_URL;
    private String TOKEN;

    public interface Post_Run_Callback {
        void on_Get_Items_Batch_Numbers_Finished(String result);
    }

    /**
     * Both preference files are opened here, on the thread that constructs the task, so the
     * background work only reads values already in memory.
     */
    public TaskGetItemBatchNumbersWithBinAllocations_(Activity activity, Post_Run_Callback callback) {
        this.activity = activity;
        this.callback = callback;

        //region Get Server URL and Server TOKEN
        SharedPreferences preferences = this.activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SERVER_URL = preferences.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
        TOKEN = preferences.getString("TOKEN_API", "easySale");
        //endregion

        //region Load Settings Preferences
        mSettingsPreferences = this.activity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        //endregion
    }

    @Override
    protected String doInBackground(String... strings) {
        HttpsURLConnection urlConnection = null;
        try {
            // If the certificate cannot be prepared, the task ends with "Fail" before a connection
            // is opened.
            boolean success = Const_Lib.prepareSecurityCertificate(activity);
            if (!success) {
                return "Fail";
            }

            //region Loading URL
            URL url = new URL(SERVER_URL + "ItemBatchNumbersWithBinAllocations_");

            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            // Both timeouts are 4 * 60 * 1000 = 240000 ms, four minutes each.
            urlConnection.setConnectTimeout(4 * 60 * 1000);
            urlConnection.setReadTimeout(4 * 60 * 1000);
            //endregion

            //region Building the parameters
            JSONObject jsonParam = new JSONObject();
            JSONArray itemsJSONArray = new JSONArray();
            JSONArray whsJSONArray = new JSONArray();

            try {
                jsonParam.put("Token", TOKEN);

                // ItemCodes is an array holding at most one code; a null first argument leaves the
                // key out. execute must still be given all four strings, null or not.
                if (null != strings[0]) {
                    itemsJSONArray.put(strings[0]);
                    jsonParam.put("ItemCodes", itemsJSONArray);
                }

                // Card code and document type are sent only as a pair: {"I1", "C1", null, "W1"}
                // sends neither. parseInt throws NumberFormatException for a non-numeric third
                // argument, and that exception is not among the caught ones.
                if ((null != strings[1]) && (null != strings[2])) {
                    jsonParam.put("CardCode", strings[1]);
                    jsonParam.put("DocumentType", Integer.parseInt(strings[2]));
                }

                // An explicit warehouse argument wins over the stored default.
                if (null != strings[3]) {
                    whsJSONArray.put(strings[3]);
                    jsonParam.put("WhsCodes", whsJSONArray);
                } else {
                    // Fall back to the default warehouse when one is configured
                    if (!mSettingsPreferences.getString("default_warehouse_id",
                            "00").
                            equals("00")) {
                        // Example: a stored default "01" sends WhsCodes ["01"]; a missing key
                        // reads back as "00", so WhsCodes is left out and the request carries no
                        // warehouse.
                        whsJSONArray.put(mSettingsPreferences.getString("default_warehouse_id",
                                "00"));
                        jsonParam.put("WhsCodes", whsJSONArray);
                    }
                }
            } catch (JSONException e) {
                return "Fail";
            }
            //endregion

            //region Sending Request to server
            OutputStream os = urlConnection.getOutputStream();
            // getBytes() encodes the body with the platform default charset.
            os.write(jsonParam.toString().getBytes());
            os.flush();
            os.close();
            //endregion

            int HttpResult = urlConnection.getResponseCode();
            // A non-200 status returns "Fail" without reading the body; the finally block still
            // disconnects.
            if (HttpResult != HttpURLConnection.HTTP_OK) {
                return "Fail";
            }

            //region Getting the result back from server
            BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

            //region Reading each line from server
            StringBuilder sb = new StringBuilder();
            String line;

            // readLine drops line breaks, so a multi-line reply is joined into one string.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();
            //endregion

            //region Disconnecting
            urlConnection.disconnect();
            //endregion

            return sb.toString();
            //endregion
        } catch (IOException e) {
            return "Fail";
        } finally {
            // Runs after every exit from the try, including the returns, so the connection is
            // released on success, on HTTP failure and on IOException.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // The callback must be non-null; it receives the raw reply or "Fail" with no parsing or
        // error-code check, even if the activity has finished.
        callback.on_Get_Items_Batch_Numbers_Finished(result);
    }
}
