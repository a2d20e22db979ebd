/*
 * Sends the current UDF filter values of a business-partner search to the BP_UDF_Search endpoint
 * and returns the raw reply to the hosting activity. onPreExecute shows a progress dialog while
 * the request runs, and onPostExecute dismisses it. doInBackground turns the shared DocumentUDF
 * list into a UDFVal array, skipping fields that are empty or set to the localized "none" label,
 * and posts it with the token. The result, "Fail" on any error, is delivered by casting the
 * activity to Post_Run_Callback, so the activity passed in must implement that interface.
 */
package il.co.quatevo.old_lib.tasks.udf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.udf.DocumentUDF;
import il.co.quatevo.old_lib.objects.udf.UDF1TableMain;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link AsyncTask} that implements sending {@link JSONObject} via HTTPS Post to the API BP_UDF_Search.<br>
 * The Task is implemented to be instantiate from {@link Activity}'s that implements {@link Post_Run_Callback}.<br>
 * The Task response return via interface when Task finished.
 */

public class Task_BP_UDF_Search extends AsyncTask<String, Integer, String> {

    /**
     * A strong reference, used on the main thread for the dialog and the callback and on the
     * background thread for strings and the certificate step.
     */
    private Activity mActivity;
    private ProgressDialog mProgressDialog;
    private String SERVER_URL, TOKEN;
    /**
     * The caller's own list is stored, not a copy, and the background loop reads it while the
     * activity may still hold and change it.
     */
    private ArrayList<DocumentUDF> mDataSet_udf;

    /**
     * Public constructor.<br>
     * Instantiate a {@link AsyncTask} for sending {@link JSONObject} via HTTPS Post to the API BP_UDF_Search.<br>
     * Returns the server response for the container {@link Activity}'s {@link DocumentUDF} List.<br>
     *
     * @param activity      The container {@link Activity}.<br>
     * @param mDataSet_udf  The container {@link Activity}'s {@link DocumentUDF} List.<br>
     */
    public Task_BP_UDF_Search(Activity activity, ArrayList<DocumentUDF> mDataSet_udf) {
        this.mActivity = activity;
        this.mDataSet_udf = mDataSet_udf;

        // The URL and token come straight from the "Parameters" preferences.
        // When they are unset, the task falls back to Const_Lib.SERVER_DEMO_URL and
        // a built-in default token.
        SharedPreferences preferences = activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SERVER_URL = preferences.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
        TOKEN = preferences.getString("TOKEN_API", "easySale");
    }

    // ========================================================================
    // ================================= Override ============================= 
    // ========================================================================

    @Override
    protected void onPreExecute() {
        // The dialog is built on the activity, so the activity must still be showing when execute
        // is called.
        mProgressDialog = new ProgressDialog(mActivity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
        mProgressDialog.setMessage(mActivity.getString(R.string.global_dialog_please_wait));
        mProgressDialog.show();
    }

    @Override
    protected String doInBackground(String... params) {
        HttpsURLConnection urlConnection = null;
        // Every path either returns "Fail" or overwrites this with the body, so the empty starting
        // value is never returned.
        String result = "";

        try {
            // The activity serves as the context for the certificate step; false ends the task as
            // "Fail" before a connection opens.
            if (!Const_Lib.prepareSecurityCertificate(mActivity)) return "Fail";

            URL url = new URL(SERVER_URL + "/BP_UDF_Search");
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setConnectTimeout(240000);
            urlConnection.setReadTimeout(240000);

            JSONObject jObj_Param = new JSONObject();

            try {
                jObj_Param.put("Token", TOKEN);

                // With a null or empty list the body carries only the token and has no UDFVal key.
                if (mDataSet_udf != null && !mDataSet_udf.isEmpty()) {
                    JSONArray array_udf = new JSONArray();

                    for (int i = 0; i < mDataSet_udf.size(); i++) {
                        JSONObject jObj_udf = new JSONObject();

                        // A field is sent only if it has a value and that value is not the
                        // localized "none" label, so a non-empty list can still produce an empty
                        // array. A null default value throws here, and the final catch turns that
                        // into "Fail".
                        if (!mDataSet_udf.get(i).getDefaultValue().isEmpty()
                                && !mDataSet_udf.get(i).getDefaultValue().equals(mActivity.getString(R.string.udf_none))) {

                            // For fields backed by table rows, the value is sent only when a row
                            // matches on value, field ID and table. For example, DefaultValue "A"
                            // with FieldID 3 on table T needs a row with FldValue "A", FieldID 3
                            // and Table T. If no row matches, the object is still added, but
                            // without a DefaultValue key.
                            if (mDataSet_udf.get(i).getTableMainArrayList().size() > 0) {
                                for (UDF1TableMain table : mDataSet_udf.get(i).getTableMainArrayList()) {
                                    if (mDataSet_udf.get(i).getDefaultValue().equals(table.getFldValue())
                                            && mDataSet_udf.get(i).getFieldID() == table.getFieldID()
                                            && mDataSet_udf.get(i).getTable().equals(table.getTable())) {
                                        jObj_udf.put("DefaultValue", table.getFldValue());
                                        // Stops at the first matching row, so duplicate rows
                                        // cannot overwrite the value.
                                        break;
                                    }
                                }
                            } else {
                                // Fields with no table rows send their stored default value
                                // directly.
                                jObj_udf.put("DefaultValue", mDataSet_udf.get(i).getDefaultValue());
                            }

                            jObj_udf.put("Description", mDataSet_udf.get(i).getDescription());
                            jObj_udf.put("FieldID", mDataSet_udf.get(i).getFieldID());
                            jObj_udf.put("Name", mDataSet_udf.get(i).getName());
                            jObj_udf.put("Table", mDataSet_udf.get(i).getTable());
                            jObj_udf.put("Type", mDataSet_udf.get(i).getType());

                            // Description, FieldID, Name, Table and Type are always included for a
                            // field that passed the filter above, even when no table row matched.
                            array_udf.put(jObj_udf);
                        }
                    }

                    // The key is added whenever the list was non-empty, even if every field was
                    // filtered out and the array is empty.
                    jObj_Param.put("UDFVal", array_udf);
                }

            } catch (JSONException jEx) {
                return "Fail";
            }

            OutputStream os = urlConnection.getOutputStream();
            // getBytes() uses the platform default charset, which is UTF-8 on Android.
            os.write(jObj_Param.toString().getBytes());
            os.flush();

            int HttpResult = urlConnection.getResponseCode();
            if (HttpResult == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                result = sb.toString();
                urlConnection.disconnect();

            } else {
                return "Fail";
            }

        } catch (MalformedURLException ex) {
            ex.printStackTrace();
            return "Fail";
        } catch (IOException e) {
            e.printStackTrace();
            return "Fail";
        } catch (Exception ex) {
            ex.printStackTrace();
            return "Fail";
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // The dialog is dismissed whatever the result, before control passes to the activity.
        if (mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();

        // Throws ClassCastException if the activity does not implement Post_Run_Callback; the
        // constructor offers no other way to supply a listener.
        Post_Run_Callback cb = (Post_Run_Callback) mActivity;
        cb.on_BP_UDF_Search_Finished(result);
    }

    // ========================================================================
    // ================================= Interfaces ============================= 
    // ========================================================================

    public interface Post_Run_Callback {
        void on_BP_UDF_Search_Finished(String result);
    }

}
