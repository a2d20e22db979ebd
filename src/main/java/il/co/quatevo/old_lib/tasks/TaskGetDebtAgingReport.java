/*
 * Requests a receivables aging report from the CR server and passes the document link from the
 * response to a Callback. The constructor resolves the CR server URL and token through AppUtils,
 * and onPreExecute shows a wait dialog. doInBackground builds the request from eight string
 * arguments, converting the numeric and boolean ones, and returns the body or "Fail".
 * onPostExecute dismisses the dialog and then calls the listener with docLink or shows an alert
 * built from the errorDetails object.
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
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskGetDebtAgingReport extends AsyncTask<String, Integer, String> {

    private WeakReference<Context> mWeakReference;
    private Callback mListener;
    private ProgressDialog mProgressDialog;
    /**
     * Resolved once in the constructor, so later changes to the server or token do not reach a
     * task that already exists.
     */
    private String SERVER_URL, TOKEN;

    public TaskGetDebtAgingReport(Context context, Callback listener) {
        mWeakReference = new WeakReference<>(context);
        mListener = listener;

        SERVER_URL = AppUtils.getCRServerURL(context);
        TOKEN = AppUtils.getToken(context);

    }

    @Override
    protected void onPreExecute() {

        Context context = mWeakReference.get();
        if(context  != null) {
            mProgressDialog = new ProgressDialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
            mProgressDialog.setMessage(context.getString(R.string.global_dialog_please_wait));
            // A touch outside the dialog does not close it; setCancelable is not called, so the
            // back key still can.
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        }

    }



    @Override
    protected String doInBackground(String... arg) {

        // sb is set only on a 200 response; every other path returns "Fail" first, so the final
        // toString never sees null.
        StringBuilder sb = null;

        try {
            if(!Const_Lib.prepareSecurityCertificate(mWeakReference.get())) {

                return "Fail";
            }

            // Appended with no separator, so the URL from getCRServerURL must supply the trailing
            // slash, e.g. ".../api/" gives ".../api/AgingRecievablesReport".
            String serverUrl = SERVER_URL + "AgingRecievablesReport";

            URL url = new URL(serverUrl);
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept","application/json");
            connection.setConnectTimeout(240000);
            connection.setReadTimeout(240000);


            JSONObject req = new JSONObject();
            try {
                req.put("Token", TOKEN);
                req.put("DashboardDocumentFormat", arg[0]);
                // agingBy is a nested object with one field whose name comes from arg[1];
                // arg[1]="A" and arg[2]="30" send {"A":"30"}.
                req.put("agingBy", new JSONObject().put(arg[1], arg[2]));
                req.put("CardCode", arg[3]);

                // SlpCode is sent only when given; negative values are sent as 0
                if(arg[4] != null) {
                    // When non-null, arg[4] must be numeric text; a NumberFormatException is not
                    // caught by any handler here. A value of "-3" is sent as 0, and "12" as 12.
                    int slpCode = Integer.parseInt(arg[4]);

                    if(slpCode < 0)
                        slpCode = 0;

                    req.put("SlpCode", slpCode);
                }

                // GroupCode is always required and is not clamped, so "-1" is sent as -1.
                req.put("GroupCode", Integer.parseInt(arg[5]));
                // parseBoolean gives true only for "true" in any letter case; null or any other
                // text gives false.
                req.put("IsCollapse", Boolean.parseBoolean(arg[6]));

                // Territory is always sent; "-1" becomes 0 and "5" stays 5.
                int territory = Integer.parseInt(arg[7]);

                if(territory < 0)
                    territory = 0;

                req.put("Territory", territory);

            } catch (JSONException e) {

                return "Fail";
            }

            OutputStream os = connection.getOutputStream();
            os.write(req.toString().getBytes());
            os.flush();

            if(connection.getResponseCode() != HttpsURLConnection.HTTP_OK) { // Response is not success

                // The stream is closed here only on the error path before disconnecting.
                os.close();
                connection.disconnect();
                return "Fail";

            } else { // Response is success

                BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                sb = new StringBuilder();

                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }

                connection.disconnect();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();

            return "Fail";

        } catch (IOException e) {
            e.printStackTrace();

            return "Fail";

        }

        return sb.toString();
    }

    @Override
    protected void onPostExecute(String result) {

        // The dialog is dismissed before the Context check, so it closes even when the result is
        // then ignored.
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();

        Context context = mWeakReference.get();
        if (context == null)
            return;

        try {
            JSONObject json = new JSONObject(result);

            // A "Fail" result is not valid JSON, and a body missing errorDetails, ErrorCode or
            // docLink also throws; each of these lands in the catch below and shows the generic
            // alert.
            if (json.getJSONObject("errorDetails").getInt("ErrorCode") == 0) {
                if(mListener != null)
                    mListener.OnTaskFinished(json.getString("docLink"));
            } else {

                // For example, ErrorCode 3 gives the title "ErrorCode: 3" with ErrorNote as the
                // message; a missing ErrorNote falls through to the generic alert.
                AppUtils.showAlertDialog(context, "ErrorCode: " + json.getJSONObject("errorDetails").getInt("ErrorCode"),
                        json.getJSONObject("errorDetails").getString("ErrorNote"));

            }

        } catch (JSONException e) {

            e.printStackTrace();
            AppUtils.showAlertDialog(context, "Error", "The report could not be loaded.");
        }

    }



    public interface Callback {
        public void OnTaskFinished(String result);
    }
}
