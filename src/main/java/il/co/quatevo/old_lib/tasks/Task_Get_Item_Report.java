/*
 * Posts an item report query to the server's ItemReport endpoint over HTTPS and hands the raw JSON
 * reply to the calling context. onPreExecute shows a wait dialog, and doInBackground builds a JSON
 * body from the stored token, device data and seven string parameters. doInBackground returns
 * either the response text or the marker "Fail". onPostExecute closes the dialog, then passes the
 * reply to the context's Post_Run_Callback when the embedded Error.ErrorCode is 0, and shows an
 * alert built from the JSON otherwise.
 */
package il.co.quatevo.old_lib.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class Task_Get_Item_Report extends AsyncTask<String, Integer, String> {

    /**
     * Weak so the task does not keep the context reachable; onPreExecute and onPostExecute check
     * get() for null before using it.
     */
    private WeakReference<Context> mWeakReference;
    private ProgressDialog mProgressDialog;
    private String SERVER_URL;
    /**
     * The server URL and token are read once in the constructor, so preference changes made after
     * construction do not reach this task.
     */
    private String TOKEN;

    public Task_Get_Item_Report(Context context) {
        this.mWeakReference = new WeakReference<>(context);
        this.SERVER_URL = AppUtils.getServerURL(context);
        this.TOKEN = AppUtils.getToken(context);
    }

    @Override
    protected void onPreExecute() {
        Context context = mWeakReference.get();
        if (context != null) {
            mProgressDialog = new ProgressDialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
            mProgressDialog.setMessage(context.getString(R.string.global_dialog_please_wait));
            mProgressDialog.show();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        HttpsURLConnection conn = null;
        try {
            // When certificate setup reports false, nothing is sent and the task ends with "Fail",
            // which onPostExecute treats as a silent exit.
            if (!Const_Lib.prepareSecurityCertificate(mWeakReference.get()))
                return "Fail";

            URL url = new URL(SERVER_URL + "ItemReport");

            conn = (HttpsURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            conn.setConnectTimeout(240000); //240 sec
            conn.setReadTimeout(240000); //240 sec

            JSONObject jsonObjectTaskParameters = new JSONObject();
            try {
                jsonObjectTaskParameters.put("Token", TOKEN);
                jsonObjectTaskParameters.put("DeviceId", AppUtils.getDeviceID(mWeakReference.get()));
                jsonObjectTaskParameters.put("FCM_Token", AppUtils.getFCMToken(mWeakReference.get()));
                jsonObjectTaskParameters.put("Location", AppUtils.getLocation(mWeakReference.get()));

                // Callers pass seven strings in this fixed order: positions 0 to 6 become
                // FromDocDate, TillDocDate, ItemCode, CardCode, SlpCode, CardGrpCode and
                // ItemsGrpCode.
                jsonObjectTaskParameters.put("FromDocDate", params[0]);
                jsonObjectTaskParameters.put("TillDocDate", params[1]);
                jsonObjectTaskParameters.put("ItemCode", params[2]);
                jsonObjectTaskParameters.put("CardCode", params[3]);
                jsonObjectTaskParameters.put("SlpCode", params[4]);
                jsonObjectTaskParameters.put("CardGrpCode", params[5]);
                jsonObjectTaskParameters.put("ItemsGrpCode", params[6]);

            } catch (JSONException e) {
                return "Fail";
            }
            OutputStream os = conn.getOutputStream();
            os.write(jsonObjectTaskParameters.toString().getBytes());
            os.flush();

            // Any status other than 200 gives "Fail" without reading the error body.
            if (conn.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                return "Fail";
            }
            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            StringBuilder stringBuilder = new StringBuilder();
            String output;
            // readLine strips line breaks, so a multi-line reply is joined into one string before
            // parsing.
            while ((output = br.readLine()) != null) {
                stringBuilder.append(output);
            }

            conn.disconnect();

            return stringBuilder.toString();

        } catch (IOException e) {
            return "Fail";
        } finally {
            // Runs on every exit, including the early "Fail" returns that happen after the
            // connection was opened.
            if (conn != null) {
                conn.disconnect();
            }
        }

    }

    @Override
    protected void onPostExecute(String result) {
        // Closed before the result is checked, so the dialog also goes away on failure.
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
        if (result.equals("Fail"))
            return;

        Context context = mWeakReference.get();
        if (context == null)
            return;

        try {
            JSONObject jsonObject = new JSONObject(result);
            // Expects a top-level "Error" object with an integer "ErrorCode". If the key is
            // missing, a JSONException is thrown and only logged, so neither the callback nor the
            // alert runs.
            int ErrorCode = jsonObject.getJSONObject("Error").getInt("ErrorCode");
            if (ErrorCode == 0) {
                // The context given to the constructor must implement Post_Run_Callback. It
                // receives the whole raw reply string, not the parsed object.
                Post_Run_Callback mCallback = (Post_Run_Callback) context;
                mCallback.on_Get_Item_Report_Finished(result);
            } else
                AppUtils.showJsonAlertDialog(context, jsonObject, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public interface Post_Run_Callback {
        void on_Get_Item_Report_Finished(String result);
    }

}
