/*
 * Sends an edited activity to the server's ActivityUpdate endpoint and reports the outcome to the
 * hosting screen. onPreExecute shows a wait dialog. doInBackground packs the caller's positional
 * strings, the stored token and any user-defined fields into one JSON body and posts it over
 * HTTPS, returning the reply text or "Fail". onPostExecute dismisses the dialog and reads the
 * reply's ErrorCode. A zero code calls the context's Post_Run_Callback; any other code or an
 * unreadable reply shows an alert.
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
 * Inputs are activity fields in a fixed order, progress is never published, and the result is the
 * reply body or "Fail".
 */
public class TaskActivityUpdate extends AsyncTask<String, Integer, String> {

    private String SERVER_URL;
    private String TOKEN;
    private ProgressDialog mProgressDialog;
    /**
     * Kept weak so an unfinished request does not hold a closed screen; each step rechecks it for
     * null.
     */
    private WeakReference<Context> mWeakReference;
    private String attended_types;
    /**
     * Null when the two-argument constructor is used, which leaves udf_list out of the body.
     */
    private ArrayList<DocumentUDF> documentUDFArrayList;

    public TaskActivityUpdate(Context mContext, String attended_types) {
        this.mWeakReference = new WeakReference<>(mContext);
        this.attended_types = attended_types;
        // Address and token are captured at construction and reused on the background thread.
        SERVER_URL = AppUtils.getServerURL(mContext);
        TOKEN = AppUtils.getToken(mContext);
    }
    public TaskActivityUpdate(Context mContext, String attended_types, ArrayList<DocumentUDF> documentUDFArrayList) {
        this.mWeakReference = new WeakReference<>(mContext);
        this.attended_types = attended_types;
        SERVER_URL = AppUtils.getServerURL(mContext);
        TOKEN = AppUtils.getToken(mContext);
        this.documentUDFArrayList = documentUDFArrayList;
    }

    /**
     * The hosting context must implement this; success carries no data back.
     */
    public interface Post_Run_Callback {
        void on_Update_Activity_Event_Finished();
    }

    @Override
    protected void onPreExecute() {
        Context mContext = mWeakReference.get();
        if (mContext != null) {
            // Skipped when the context is already gone; onPostExecute then finds no dialog to
            // dismiss.
            mProgressDialog = new ProgressDialog(mContext, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
            mProgressDialog.setMessage(mContext.getString(R.string.global_dialog_please_wait));
            mProgressDialog.show();
        }
    }

    @Override
    protected String doInBackground(String... params) {

        String resultString = "Fail";

        HttpsURLConnection mConnection = null;
        try {
            // If certificate setup returns false, the task returns "Fail" without opening a
            // connection.
            if (!Const_Lib.prepareSecurityCertificate(mWeakReference.get())) {
                return "Fail";
            }

            // The endpoint name is joined straight onto SERVER_URL, with no separator added.
            URL obj = new URL(SERVER_URL + "ActivityUpdate");

            mConnection = (HttpsURLConnection) obj.openConnection();
            mConnection.setDoOutput(true);
            mConnection.setRequestMethod("POST");
            mConnection.setRequestProperty("Content-Type", "application/json");
            mConnection.setRequestProperty("Accept", "application/json");
            // Both timeouts are 240000 ms, four minutes each.
            mConnection.setConnectTimeout(240000);
            mConnection.setReadTimeout(240000);


            // params must hold at least 13 values in the order read below. ClgCode at index 3
            // names the activity to update, and fewer values throw an uncaught
            // ArrayIndexOutOfBoundsException.
            JSONObject jsonParam = new JSONObject();
            try {
                jsonParam.put("Token", TOKEN);
                jsonParam.put("Activity", params[0]);
                jsonParam.put("CardCode", params[1]);
                jsonParam.put("CardName", params[2]);
                jsonParam.put("ClgCode", params[3]);
                jsonParam.put("CloseDate", params[4]);
                jsonParam.put("Details", params[5]);
                jsonParam.put("EndDuedate", params[6]);
                jsonParam.put("EndTime", params[7]);
                jsonParam.put("Notes", params[8]);
                jsonParam.put("StartDate", params[9]);
                jsonParam.put("StartTime", params[10]);
                // The attendee key is chosen by the caller through attended_types, and its value
                // comes from params[11].
                jsonParam.put(attended_types, params[11]);
                jsonParam.put("ActivityType", params[12]);
                // An empty list runs no pass, so no udf_list key is added. A non-empty list yields
                // one object per entry, in order.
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
                        // Re-putting the same array on each pass keeps one udf_list key that ends
                        // up holding every entry.
                        jsonParam.put("udf_list", jsonArrayUDF);
                    }
                }
            } catch (JSONException e) {
                return "Fail";
            }

            // The body is written before getResponseCode, because asking for the status sends the
            // request.
            OutputStream os = mConnection.getOutputStream();
            os.write(jsonParam.toString().getBytes());
            os.flush();

            // Any status other than 200 keeps "Fail", and the body is not read.
            if (mConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader((mConnection.getInputStream())));

                StringBuilder sb = new StringBuilder();
                String output;
                // readLine strips line breaks, so a multi-line reply becomes one continuous
                // string.
                while ((output = br.readLine()) != null) {
                    sb.append(output);
                }

                resultString = sb.toString();
                mConnection.disconnect();
            }
        } catch (IOException e) {
            // Only I/O failures map to "Fail"; the finally block still closes the connection.
            return "Fail";
        } finally {
            if (mConnection != null) {
                mConnection.disconnect();
            }
        }
        return resultString;
    }

    @Override
    protected void onPostExecute(String resultString) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        Context mContext = mWeakReference.get();
        // With no context left there is no screen to report to, so the result is dropped.
        if (mContext == null) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(resultString);
            // Reads ErrorCode, ErrorMessage and ErrorNote at the top level. If ErrorMessage or
            // ErrorNote is absent an empty text is shown in its place.
            if (jsonObject.getInt("ErrorCode") != 0) {
                AppUtils.showAlertDialog(mContext, "ErrorCode: " + jsonObject.getInt("ErrorCode"), jsonObject.optString("ErrorMessage") + "\n" + jsonObject.optString("ErrorNote"));
            } else {
                ((Post_Run_Callback) mContext).on_Update_Activity_Event_Finished();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Shown for "Fail", for replies that are not JSON, and for replies without an
            // ErrorCode.
            AppUtils.showAlertDialog(mContext, "Error", "The activity could not be updated.");
        }
    }
}
