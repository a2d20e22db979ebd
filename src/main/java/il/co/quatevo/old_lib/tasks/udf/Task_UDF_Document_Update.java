/*
 * Shows a please-wait dialog, then posts a document's number and type, with its list of
 * user-defined fields, to UDFDocumentUpdate. The activity then receives the response body, or
 * "Fail". The server URL and token are read once, in the constructor, from the "Parameters" shared
 * preferences, with demo defaults when they are absent. Each DocumentUDF becomes one JSON object
 * in udf_list. When a field has table entries, its DefaultValue is copied only from the entry that
 * matches it on value, field ID and table. onPostExecute closes the dialog and casts the activity
 * to Post_Run_Callback, so the activity must implement that interface.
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
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Task_UDF_Document_Update extends AsyncTask<String, Integer, String> {

    /**
     * Strong reference used for certificate setup, the dialog, its string resource and the final
     * callback.
     */
    private Activity mActivity;
    private ProgressDialog mProgressDialog;
    /**
     * Captured at construction, so later preference changes do not reach a task that has already
     * been created.
     */
    private String SERVER_URL;
    private String TOKEN;
    /**
     * The list reference is kept as given and iterated later, on the background thread, in
     * doInBackground.
     */
    private ArrayList<DocumentUDF> mDataSet_udf;

    public interface Post_Run_Callback {
        void on_UDF_Document_Update_Finished(String result);
    }

    public Task_UDF_Document_Update(Activity activity, ArrayList<DocumentUDF> mDataSet_udf) {
        this.mActivity = activity;
        this.mDataSet_udf = mDataSet_udf;
        SharedPreferences parameters = activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        this.SERVER_URL = parameters.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
        this.TOKEN = parameters.getString("TOKEN_API", "easySale");
    }

    @Override
    protected void onPreExecute() {
        // Created in onPreExecute, which runs on the UI thread before the background work starts.
        mProgressDialog = new ProgressDialog(mActivity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
        mProgressDialog.setMessage(mActivity.getString(R.string.global_dialog_please_wait));
        mProgressDialog.show();
    }

    @Override
    protected String doInBackground(String... params) {
        StringBuilder result = null;
        HttpsURLConnection httpURLConnection = null;
        try {

            if (!Const_Lib.prepareSecurityCertificate(mActivity))
                return "Fail";

            // A "/" is always inserted, so a base URL that already ends in "/" yields a double
            // slash.
            URL url = new URL(SERVER_URL + "/" + "UDFDocumentUpdate");

            httpURLConnection = (HttpsURLConnection) url.openConnection();
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setRequestProperty("Content-Type", "application/json");
            httpURLConnection.setRequestProperty("Accept", "application/json");
            httpURLConnection.setConnectTimeout(240000); // set timeout to 240 seconds
            httpURLConnection.setReadTimeout(240000); // set timeout to 240 seconds

            //--- Create Data ---//
            JSONObject main_json_object = new JSONObject();
            try {
                main_json_object.put("Token", TOKEN);
                // execute must receive the number first and the type second; with fewer than two
                // values this throws ArrayIndexOutOfBoundsException, which the IOException handler
                // does not catch.
                main_json_object.put("DocumentNumber", params[0]);
                main_json_object.put("DocumentType", params[1]);

                // A null or empty list leaves the udf_list key out of the body entirely.
                if (mDataSet_udf != null && !mDataSet_udf.isEmpty()) {

                    JSONArray jsonArray = new JSONArray();

                    for (int i = 0; i < mDataSet_udf.size(); i++) {

                        JSONObject jsonObject = new JSONObject();
                        // With table entries, DefaultValue comes only from a matching entry; with
                        // none, the field's own default is sent as is.
                        if (mDataSet_udf.get(i).getTableMainArrayList().size() > 0) {

                            for (UDF1TableMain table_main : mDataSet_udf.get(i).getTableMainArrayList()) {
                                // All three must match: equal value, FieldID compared with ==, and
                                // equal table. Example: a default "A" with field 5 and table "T"
                                // matches entry {A,5,T} but not {A,6,T}. The first match wins, and
                                // with no match DefaultValue is left out.
                                if (mDataSet_udf.get(i).getDefaultValue().equals(table_main.getFldValue()) && mDataSet_udf.get(i).getFieldID() == table_main.getFieldID() && mDataSet_udf.get(i).getTable().equals(table_main.getTable())) {
                                    jsonObject.put("DefaultValue", table_main.getFldValue());
                                    break;
                                }
                            }
                        }
                        else
                            jsonObject.put("DefaultValue", mDataSet_udf.get(i).getDefaultValue());
                        // These keys are written for every field, whether or not a matching table
                        // entry was found.
                        jsonObject.put("CategoryName", mDataSet_udf.get(i).getCategoryName());
                        jsonObject.put("Description", mDataSet_udf.get(i).getDescription());
                        jsonObject.put("FieldID", mDataSet_udf.get(i).getFieldID());
                        jsonObject.put("Name", mDataSet_udf.get(i).getName());
                        jsonObject.put("Table", mDataSet_udf.get(i).getTable());
                        jsonObject.put("Type", mDataSet_udf.get(i).getType());

                        jsonArray.put(jsonObject);
                    }
                    main_json_object.put("udf_list", jsonArray);
                }
            }
            catch (JSONException e) {
                // A JSON error while building the body ends the task before anything is sent.
                return "Fail";
            }

            //--- Send Data ---//
            OutputStream outputStream = httpURLConnection.getOutputStream();
            outputStream.write(main_json_object.toString().getBytes());
            outputStream.flush();

            //--- Get Response ---//
            if (httpURLConnection.getResponseCode() != HttpsURLConnection.HTTP_OK)
                return "Fail";

            // Lines are joined without terminators; the body is passed on unparsed.
            BufferedReader reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
            String line = null;
            result = new StringBuilder();

            while ((line = reader.readLine()) != null) {
                result.append(line);
            }

            httpURLConnection.disconnect();
        }
        catch (IOException e) {
            return "Fail";
        }
        finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }

        return result.toString();
    }

    @Override
    protected void onPostExecute(String result) {
        // The dialog is dismissed before the callback, so the activity sees the result with the
        // dialog closed.
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
        ((Task_UDF_Document_Update.Post_Run_Callback) mActivity).on_UDF_Document_Update_Finished(result);
    }
}
