/*
 * Posts a receipt's number and type, with its non-empty user-defined fields, to UDFRecieptUpdate
 * on a background thread, and hands the body or "Fail" to the activity. The server URL and token
 * come once from the "Parameters" shared preferences, with demo defaults when they are absent.
 * Fields whose DefaultValue is empty are skipped. For the rest, DefaultValue is copied from the
 * table entry matching on value, field ID and table, or taken directly from the field when it has
 * no entries. No dialog is shown.
 */
package il.co.quatevo.old_lib.tasks.udf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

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

public class Task_UDF_Reciept_Update extends AsyncTask <String , Integer , String> {

    private Activity mActivity;
    private ArrayList<DocumentUDF> mDataSet_udf;
    private String SERVER_URL;
    private String TOKEN;
    /**
     * The cast in the constructor means an activity without Post_Run_Callback fails at
     * construction, not on completion.
     */
    private Post_Run_Callback callback;

    public interface Post_Run_Callback {
        void on_UDF_Reciept_Update_Finished(String result);
    }

    public Task_UDF_Reciept_Update(Activity activity, ArrayList<DocumentUDF> mDataSet_udf) {
        this.mActivity = activity;
        this.mDataSet_udf = mDataSet_udf;
        this.callback = (Post_Run_Callback) activity;
        SharedPreferences parameters = activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        this.SERVER_URL = parameters.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
        // Read once here; later preference changes do not reach a task that has already been
        // created.
        this.TOKEN = parameters.getString("TOKEN_API","easySale");
    }

    @Override
    protected String doInBackground(String... params) {
        StringBuilder result = null;
        HttpsURLConnection httpURLConnection = null;
        try {

            if (!Const_Lib.prepareSecurityCertificate(mActivity))
                return "Fail";

            // Reports progress value 1 before the URL is built, after certificate setup has
            // succeeded.
            publishProgress(1);
            // A "/" is always inserted, so a base URL that already ends in "/" yields a double
            // slash.
            URL url = new URL(SERVER_URL + "/" + "UDFRecieptUpdate");

            httpURLConnection = (HttpsURLConnection) url.openConnection();
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setRequestProperty("Content-Type", "application/json");
            httpURLConnection.setRequestProperty("Accept", "application/json");
            httpURLConnection.setConnectTimeout(240000); // set timeout to 240 seconds
            httpURLConnection.setReadTimeout(240000); // set timeout to 240 seconds

            //--- Create Data ---//
            JSONObject main_json_object = new JSONObject();
            try
            {
                main_json_object.put("Token",TOKEN);
                // execute must receive the number first and the type second; fewer values throw an
                // exception that the IOException handler does not catch.
                main_json_object.put("DocumentNumber", params[0]);
                main_json_object.put("DocumentType", params[1]);

                // A null or empty list omits udf_list. If every field is skipped below, udf_list
                // is still sent, as an empty array.
                if (mDataSet_udf != null && !mDataSet_udf.isEmpty())
                {
                    JSONArray jsonArray = new JSONArray();

                    for (int i = 0 ; i < mDataSet_udf.size() ; i++)
                    {
                        JSONObject jsonObject = new JSONObject();

                        // A field whose DefaultValue is empty is left out of the array entirely,
                        // rather than sent with a blank value.
                        if (!mDataSet_udf.get(i).getDefaultValue().isEmpty()) {
                            if (mDataSet_udf.get(i).getTableMainArrayList().size() > 0) {

                                for (UDF1TableMain table_main : mDataSet_udf.get(i).getTableMainArrayList()) {
                                    // Example: a default "B" with field 2 and table "R" matches
                                    // entry {B,2,R} but not {B,2,S}. The first match wins; with no
                                    // match, the object goes out without DefaultValue.
                                    if (mDataSet_udf.get(i).getDefaultValue().equals(table_main.getFldValue()) && mDataSet_udf.get(i).getFieldID() == table_main.getFieldID() && mDataSet_udf.get(i).getTable().equals(table_main.getTable())) {
                                        jsonObject.put("DefaultValue", table_main.getFldValue());
                                        break;
                                    }
                                }
                            }
                            else
                                jsonObject.put("DefaultValue", mDataSet_udf.get(i).getDefaultValue());
                            // These keys are written for each non-empty field, whether or not a
                            // matching entry was found.
                            jsonObject.put("CategoryName", mDataSet_udf.get(i).getCategoryName());
                            jsonObject.put("Description", mDataSet_udf.get(i).getDescription());
                            jsonObject.put("FieldID", mDataSet_udf.get(i).getFieldID());
                            jsonObject.put("Name", mDataSet_udf.get(i).getName());
                            jsonObject.put("Table", mDataSet_udf.get(i).getTable());
                            jsonObject.put("Type", mDataSet_udf.get(i).getType());

                            jsonArray.put(jsonObject);
                        }
                    }
                    main_json_object.put("udf_list", jsonArray);

                }

            }
            catch (JSONException e)
            {
                // A JSON error while building the body ends the task before anything is sent.
                return "Fail";
            }

            //--- Send Data ---//
            OutputStream outputStream = httpURLConnection.getOutputStream();
            outputStream.write(main_json_object.toString().getBytes());
            outputStream.flush();

            //--- Get Response ---//
            if (httpURLConnection.getResponseCode() !=HttpsURLConnection.HTTP_OK)
                return "Fail";

            // Lines are joined without terminators; the body is not parsed here.
            BufferedReader reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
            String line = null;
            result = new StringBuilder();

            while ((line = reader.readLine()) != null)
            {
                result.append(line);
            }

            httpURLConnection.disconnect();
        }
        catch (IOException e)
        {
            // Only I/O failures become "Fail"; other exceptions are not caught here.
            return "Fail";
        }
        finally
        {
            if (httpURLConnection != null)
            {
                httpURLConnection.disconnect();
            }
        }

        return result.toString();
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the UI thread and is called for "Fail" too, so the activity must check for that
        // value itself.
        callback.on_UDF_Reciept_Update_Finished(result);
    }

}
