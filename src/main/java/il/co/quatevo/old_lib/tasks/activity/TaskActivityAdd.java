/*
 * Sends one new activity to the server's ActivityAdd endpoint in the background and reports the
 * outcome on the UI thread. onPreExecute shows a wait dialog. doInBackground builds a JSON body
 * from the caller's positional strings, the stored token and an optional list of user-defined
 * fields, then posts it over HTTPS. It returns the raw reply, or "Fail". onPostExecute closes the
 * dialog, then either shows the server's error or passes the reply to the hosting context, which
 * must implement Post_Run_Callback.
 */
package il.co.quatevo.old_lib.tasks.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.udf.DocumentUDF;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The String inputs are activity fields in a fixed order. No progress is ever published. The
 * result is the reply body, or the literal "Fail".
 */
public class TaskActivityAdd extends AsyncTask<String, Integer, String> {

    private String SERVER_URL;
    private String TOKEN;
    private String attended_types;
    private ProgressDialog mProgressDialog;
    /**
     * Held weakly so a running request does not keep a closed screen in memory; every lifecycle
     * step re-reads it and checks for null.
     */
    private WeakReference<Context> mWeakReference;
    /**
     * Stays null when built with the two-argument constructor, and then no udf_list key is sent.
     */
    private ArrayList<DocumentUDF> documentUDFArrayList;

    public TaskActivityAdd(Context mContext, String attended_types) {
        this.mWeakReference = new WeakReference<>(mContext);
        this.attended_types = attended_types;
        // Server address and token are read once here, on the calling thread, and reused by
        // doInBackground.
        SERVER_URL = AppUtils.getServerURL(mContext);
        TOKEN = AppUtils.getToken(mContext);
    }
    public TaskActivityAdd(Context mContext, String attended_types, ArrayList<DocumentUDF> documentUDFArrayList) {
        this.mWeakReference = new WeakReference<>(mContext);
        this.attended_types = attended_types;
        SERVER_URL = AppUtils.getServerURL(mContext);
        TOKEN = AppUtils.getToken(mContext);
        this.documentUDFArrayList = documentUDFArrayList;
    }

    /**
     * The hosting context must implement this; on success it receives the whole reply text, not
     * just a code.
     */
    public interface Post_Run_Callback {
        void on_Add_Activity_Event_Finished(String ActivityCode);
    }

    @Override
    protected void onPreExecute() {
        Context mContext = mWeakReference.get();
        if (mContext != null) {
            // When the context is already gone no dialog is created, and onPostExecute's null
            // check covers that case.
            mProgressDialog = new ProgressDialog(mContext, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
            mProgressDialog.setMessage(mContext.getString(R.string.global_dialog_please_wait));
            mProgressDialog.show();
        }
    }

    @Override
    protected String doInBackground(String... params) {

        String ActivityCode = "Fail";

        HttpsURLConnection mConnection = null;
        try {
            // If the certificate setup reports false, no connection is opened and the task ends
            // with "Fail".
            if (!Const_Lib.prepareSecurityCertificate(mWeakReference.get())) {
                return "Fail";
            }

            // The endpoint name is appended with no separator, so SERVER_URL must already end
            // where a path segment can follow.
            URL obj = new URL(SERVER_URL + "ActivityAdd");

            mConnection = (HttpsURLConnection) obj.openConnection();
            mConnection.setDoOutput(true);
            mConnection.setRequestMethod("POST");
            mConnection.setRequestProperty("Content-Type", "application/json");
            mConnection.setRequestProperty("Accept", "application/json");
            // Both limits are 240000 ms, four minutes each, for connecting and for reading the
            // reply.
            mConnection.setConnectTimeout(240000);
            mConnection.setReadTimeout(240000);


            // params must hold at least 13 values. Fewer values throw an
            // ArrayIndexOutOfBoundsException, which is not caught here. A null value removes its
            // key from the body instead of sending null.
            JSONObject jsonParam = new JSONObject();
            try {
                jsonParam.put("Token", TOKEN);
                jsonParam.put("Activity", params[0]);
                jsonParam.put("CardCode", params[1]);
                jsonParam.put("CloseDate", params[2]);
                jsonParam.put("Details", params[3]);
                jsonParam.put("EndDuedate", params[4]);
                jsonParam.put("EndTime", params[5]);
                jsonParam.put("Notes", params[6]);
                jsonParam.put("StartDate", params[7]);
                jsonParam.put("StartTime", params[8]);
                // The key for the attendee value is chosen by the caller through attended_types;
                // only its value comes from params[9].
                jsonParam.put(attended_types, params[9]);
                jsonParam.put("ActivityType", params[10]);
                jsonParam.put("ParentId", params[11]);
                jsonParam.put("ParentType", params[12]);
                // An empty list skips the loop, so no udf_list key is added. Otherwise entries
                // become objects in list order.
                if (documentUDFArrayList != null) {
                    JSONArray jsonArrayUDF = new JSONArray();
                    for (int i=0; i<documentUDFArrayList.size(); i++) {
                        JSONObject jsonObjectUdf = new JSONObject();
                        jsonObjectUdf.put("CategoryName", documentUDFArrayList.get(i).getCategoryName());
                        jsonObjectUdf.put("DefaultValue", documentUDFArrayList.get(i).getDefaultValue());
                        jsonObjectUdf.put("Description", documentUDFArrayList.get(i).getDescription());
                        jsonObjectUdf.put("FieldID", documentUDFArrayList.get(i).getFieldID());
                        jsonObjectUdf.put("Name", documentUDFArrayList.get(i).getName());
                        jsonObjectUdf.put("Table", documentUDFArrayList.get(i).getTable());
                        jsonObjectUdf.put("Type", documentUDFArrayList.get(i).getType());
                        jsonArrayUDF.put(jsonObjectUdf);
                        // Putting the same array again on each pass replaces the key with itself,
                        // so the body ends up with one udf_list holding every entry.
                        jsonParam.put("udf_list", jsonArrayUDF);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return "Fail";
            }

            // The body must be written before getResponseCode, which sends the request and waits
            // for the reply.
            OutputStream os = mConnection.getOutputStream();
            os.write(jsonParam.toString().getBytes());
            os.flush();

            // Any status other than 200 leaves ActivityCode at "Fail" without reading the body.
            if (mConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader((mConnection.getInputStream())));

                StringBuilder sb = new StringBuilder();
                String output;
                // readLine drops line breaks, so a reply that spans several lines is joined into
                // one string.
                while ((output = br.readLine()) != null) {
                    sb.append(output);
                }

                ActivityCode = sb.toString();
                mConnection.disconnect();
            }
        } catch (IOException e) {
            return "Fail";
        } finally {
            // Runs on every path once a connection exists, including the early returns and the
            // IOException case.
            if (mConnection != null) {
                mConnection.disconnect();
            }
        }
        return ActivityCode;
    }

    @Override
    protected void onPostExecute(String resultString) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        Context mContext = mWeakReference.get();
        // If the context was collected meanwhile, nothing is shown and no callback runs.
        if (mContext == null) {
            return;
        }

        try {
            // A "Fail" result is not JSON, so it lands in the catch, which tells the user the
            // activity was not added.
            JSONObject jsonObject = new JSONObject(resultString);
            // The error code sits inside a nested "Error" object; a missing object or code goes to
            // the catch below. A non-zero code shows the message and note; zero hands the reply to
            // the context's callback, and a context without the interface throws
            // ClassCastException.
            if (jsonObject.getJSONObject("Error").getInt("ErrorCode") != 0) {
                AppUtils.showAlertDialog(mContext, "ErrorCode: " + jsonObject.getJSONObject("Error").getInt("ErrorCode"), jsonObject.getJSONObject("Error").optString("ErrorMessage") + "\n" + jsonObject.getJSONObject("Error").optString("ErrorNote"));
            } else {
                ((Post_Run_Callback) mContext).on_Add_Activity_Event_Finished(resultString);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AppUtils.showAlertDialog(mContext, "Error", "The activity could not be added.");
        }
    }
}
