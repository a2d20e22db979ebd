/*
 * Loads expected arrival entries for an item in a warehouse from the ItemsExpectedArrivals
 * endpoint while a progress dialog is shown. onPreExecute shows the dialog on the UI thread.
 * doInBackground then posts the item and warehouse codes with the general device fields.
 * onPostExecute closes the dialog and decides the outcome. The listener is called only for a reply
 * whose Error.ErrorCode is 0; "Fail" shows a toast and any other code opens an alert dialog.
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
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * *****************************************************************************************************************
 * <p>
 * This task is responsible for retrieving list of expected arrival entries for item
 * <p>
 * *****************************************************************************************************************
 */
public class TaskGetItemsExpectedArrivals extends AsyncTask<String, Integer, String> {

    /**
     * Both are read once in the constructor, so later changes to the stored URL or token do not
     * reach this task.
     */
    private String SERVER_URL;
    private String TOKEN;
    /**
     * Weak so the running request does not keep the context alive; every get() may return null
     * once it is collected.
     */
    private WeakReference<Context> mWeakReference;
    private GetItemsExpectedArrivalsListener mListener;
    /**
     * Created only in onPreExecute and only while the context is alive; it stays null otherwise,
     * which onPostExecute allows for.
     */
    private ProgressDialog mProgressDialog;

    public TaskGetItemsExpectedArrivals(Context context, GetItemsExpectedArrivalsListener listener) {
        this.mWeakReference = new WeakReference<>(context);
        this.mListener = listener;

        //region Get Server URL and Server TOKEN
        SERVER_URL = AppUtils.getServerURL(context);
        TOKEN = AppUtils.getToken(context);
        //endregion
    }

    @Override
    protected void onPreExecute() {
        Context context = mWeakReference.get();
        if (null != context) {
            // Needs a live context, so no dialog is shown when the reference is already cleared
            // before the task starts.
            mProgressDialog = new ProgressDialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
            mProgressDialog.setMessage(context.getString(R.string.global_dialog_please_wait));
            mProgressDialog.show();
        }
    }

    @Override
    protected String doInBackground(String... strings) {
        HttpsURLConnection urlConnection = null;
        try {
            // If the certificate cannot be prepared, the task ends with "Fail" before a connection
            // is opened.
            boolean success = Const_Lib.prepareSecurityCertificate(mWeakReference.get());
            if (!success) {
                return "Fail";
            }

            //region Loading URL
            URL url = new URL(SERVER_URL + "ItemsExpectedArrivals");

            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setConnectTimeout(4 * 60 * 1000);
            // Both timeouts are 4 * 60 * 1000 = 240000 ms, four minutes each.
            urlConnection.setReadTimeout(4 * 60 * 1000);
            //endregion

            //region Building the parameters
            JSONObject jsonParam = new JSONObject();

            try {
                //Generals
                jsonParam.put("Token", TOKEN);
                jsonParam.put("DeviceId", AppUtils.getDeviceID(mWeakReference.get()));
                jsonParam.put("FCM_Token", AppUtils.getFCMToken(mWeakReference.get()));
                jsonParam.put("Location", AppUtils.getLocation(mWeakReference.get()));

                // execute must receive at least two strings: index 0 is the item code and index 1
                // the warehouse code.
                jsonParam.put("ItemCode", strings[0]);
                jsonParam.put("WhsCode", strings[1]);
            } catch (JSONException e) {
                return "Fail";
            }
            //endregion

            //region Sending Request to server
            OutputStream os = urlConnection.getOutputStream();
            os.write(jsonParam.toString().getBytes());
            os.flush();
            os.close();
            //endregion

            int HttpResult = urlConnection.getResponseCode();
            // There is no finally block here, so each failure path disconnects on its own before
            // returning "Fail".
            if (HttpResult != HttpURLConnection.HTTP_OK) {
                urlConnection.disconnect();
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
            //endregion

            //region Disconnecting
            br.close();
            urlConnection.disconnect();
            //endregion

            return sb.toString();
            //endregion
        } catch (IOException e) {
            // urlConnection is still null when building the URL or opening the connection threw.
            if (null != urlConnection) {
                urlConnection.disconnect();
            }
            return "Fail";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // Dismissed before the context check so the dialog closes even when no result is shown.
        if (null != mProgressDialog) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }

        Context context = mWeakReference.get();

        if (null == context) {
            return;
        }

        // A failure shows a toast and the listener is not called.
        if ("Fail".equals(result)) {
            AppUtils.showToast(context, "Unable to load expected arrivals");
            return;
        }

        try {
            // Non-JSON text other than "Fail", or a reply with no Error object, throws and is only
            // logged; nothing is shown and the listener is not called.
            JSONObject jsonObj = new JSONObject(result);

            JSONObject error = jsonObj.getJSONObject("Error");
            int errCode = error.getInt("ErrorCode");

            // Example: Error.ErrorCode 0 passes the full raw text to the listener; ErrorCode 2
            // shows the alert dialog with the parsed reply instead.
            if (errCode == 0) {
                if (null != mListener) {
                    mListener.OnGetItemsExpectedArrivalsFinished(result);
                }
            } else {
                AppUtils.showJsonAlertDialog(context, jsonObj, true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the raw reply text on the UI thread, only after ErrorCode has been checked to be 0.
     */
    public interface GetItemsExpectedArrivalsListener {
        void OnGetItemsExpectedArrivalsFinished(String result);
    }
}
