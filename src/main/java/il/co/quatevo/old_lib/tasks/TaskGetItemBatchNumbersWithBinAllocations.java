/*
 * Posts an item code, a warehouse code and a list of integer entries to the server's
 * ItemBinAllocationsWithBatchNumbers endpoint on a background thread, then hands the raw JSON
 * reply to a Callback on the UI thread. doInBackground prepares the certificate and builds the
 * body. It takes the general device fields from the weakly held context and the codes from the
 * execute arguments. It returns either the response text or the string "Fail". onPostExecute
 * parses that text and calls the listener only when the reply's Error.ErrorCode is 0; any other
 * code opens an alert dialog with the parsed reply.
 */
package il.co.quatevo.old_lib.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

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
public class TaskGetItemBatchNumbersWithBinAllocations extends AsyncTask<String, Void, String> {

    private ProgressDialog mProgressDialog;
    /**
     * Held weakly so a running request does not keep the context alive; each get() may return null
     * once it has been collected, and onPostExecute stops early in that case.
     */
    private WeakReference<Context> mWeakReference;
    private Callback mListener;
    /**
     * Sent as BinAllocationEntries; the list is read on the background thread while the request
     * body is built.
     */
    private ArrayList<Integer> mAbsEntryList;

    /**
     * Only stores its arguments; nothing is read from the context until the task runs.
     */
    public TaskGetItemBatchNumbersWithBinAllocations(Context context, ArrayList<Integer> absEntryList, Callback listener) {
        this.mWeakReference = new WeakReference<>(context);
        this.mAbsEntryList = absEntryList;
        this.mListener = listener;
    }

    @Override
    protected String doInBackground(String... strings) {
        HttpsURLConnection urlConnection = null;
        try {
            // If the certificate cannot be prepared, the task ends with "Fail" before any
            // connection is opened.
            boolean success = Const_Lib.prepareSecurityCertificate(mWeakReference.get());
            if (!success) {
                return "Fail";
            }

            //region Loading URL
            URL url = new URL(AppUtils.getServerURL(mWeakReference.get()) + "ItemBinAllocationsWithBatchNumbers");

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

            try {
                //Generals
                jsonParam.put("Token", AppUtils.getToken(mWeakReference.get()));
                jsonParam.put("DeviceId", AppUtils.getDeviceID(mWeakReference.get()));
                jsonParam.put("FCM_Token", AppUtils.getFCMToken(mWeakReference.get()));
                jsonParam.put("Location", AppUtils.getLocation(mWeakReference.get()));

                // execute must receive at least two strings: index 0 is the item code and index 1
                // the warehouse code.
                jsonParam.put("ItemCode", strings[0]);
                jsonParam.put("WhsCode", strings[1]);

                JSONArray binAbs = new JSONArray();
                // Copies the entries in list order; an empty list sends an empty array rather than
                // leaving the key out.
                for(int i = 0; i<mAbsEntryList.size(); i++){
                    binAbs.put(mAbsEntryList.get(i));
                }
                jsonParam.put("BinAllocationEntries", binAbs);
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
            // Any status other than 200 yields "Fail" without reading the body.
            if (HttpResult != HttpURLConnection.HTTP_OK) {
                urlConnection.disconnect();
                return "Fail";
            }

            //region Getting the result back from server
            BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

            //region Reading each line from server
            StringBuilder sb = new StringBuilder();
            String line;

            // readLine drops line breaks, so a multi-line reply is joined into one string before
            // it is returned.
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
            // urlConnection is still null when building the URL or opening the connection threw,
            // hence the check.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            return "Fail";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        try {
            if (null != mProgressDialog) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A collected context means nothing is shown and the listener is not called.
        Context context = mWeakReference.get();

        if (null == context) {
            return;
        }

        try {
            // A "Fail" result is not JSON, so it throws here and is only logged; the listener is
            // not called for it, nor for a reply without an Error object.
            JSONObject jsonObj = new JSONObject(result);

            JSONObject error = jsonObj.getJSONObject("Error");
            int errCode = error.getInt("ErrorCode");

            // Example: a reply with Error.ErrorCode 0 reaches the listener as the full raw text,
            // while ErrorCode 5 passes the parsed reply to the alert dialog instead.
            if (errCode != 0) {
                //region Response is not good
                AppUtils.showJsonAlertDialog(context, jsonObj, true);
                //endregion
            } else {

                if (null != mListener) {
                    mListener.OnTaskFinished(result);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the unparsed response text on the UI thread, and only after ErrorCode has been
     * checked to be 0.
     */
    public interface Callback {
        void OnTaskFinished(String result);
    }
}
