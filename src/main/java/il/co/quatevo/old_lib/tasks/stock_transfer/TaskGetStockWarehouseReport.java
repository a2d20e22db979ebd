/*
 * Posts a stock-in-warehouses report request to the server on a background thread and hands the
 * JSON reply to the launching Context. onPreExecute shows a wait dialog. doInBackground builds a
 * JSON body from device data, the three string arguments and the warehouse codes, then returns
 * either the raw response text or the literal "Fail". onPostExecute dismisses the dialog and sends
 * the reply to an alert or to the CallBack. The Context is held weakly, so if it has been
 * collected, no dialog or callback happens.
 */
package il.co.quatevo.old_lib.tasks.stock_transfer;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.Warehouse;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskGetStockWarehouseReport extends AsyncTask<String, Integer, String> {

    private ProgressDialog mProgressDialog;
    /**
     * Weak so a destroyed Activity can be collected while the request runs; each use re-reads it
     * and may get null.
     */
    private WeakReference<Context> mWeakReference;
    /**
     * Stored as given and read only in doInBackground, so the list's contents at execution time
     * decide the WhsCodes sent.
     */
    private List<Warehouse> mWarehouseArrayList;

    public TaskGetStockWarehouseReport(Context context,
                                       List<Warehouse> warehouseArrayList) {
        mWeakReference = new WeakReference<>(context);
        mWarehouseArrayList = warehouseArrayList;
    }

    @Override
    protected void onPreExecute() {
        Context context = mWeakReference.get();
        // The dialog is created only when the Context still exists; otherwise mProgressDialog
        // stays null, which onPostExecute checks.
        if (context != null) {
            mProgressDialog = new ProgressDialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
            mProgressDialog.setMessage(context.getString(R.string.global_dialog_please_wait));
            // Outside touches do not close it; onPostExecute is what dismisses it.
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        HttpsURLConnection connection = null;
        try {
            // If certificate preparation reports false, no connection is opened and the result is
            // "Fail".
            if (Const_Lib.prepareSecurityCertificate(mWeakReference.get())) {
                URL url = new URL(AppUtils.getServerURL(mWeakReference.get()) + "/StockInWarehouses");
                connection = (HttpsURLConnection) url.openConnection();
                //set the output to true
                connection.setDoOutput(true);
                //set http post request
                connection.setRequestMethod("POST");
                //setting the content type to application json
                connection.setRequestProperty("Content-Type", "application/json");
                //set accepted response type
                connection.setRequestProperty("Accept", "application/json");
                // 480 * 1000 ms = 480000 ms, eight minutes each for connecting and for reading.
                connection.setConnectTimeout(480 * 1000);
                connection.setReadTimeout(480 * 1000);
                //create the json object
                JSONObject postDataParams = new JSONObject();
                try {
                    //set parameters
                    postDataParams.put("DeviceId", AppUtils.getDeviceID(mWeakReference.get()));
                    postDataParams.put("FCM_Token", AppUtils.getFCMToken(mWeakReference.get()));
                    postDataParams.put("Location", AppUtils.getLocation(mWeakReference.get()));
                    postDataParams.put("Token", AppUtils.getToken(mWeakReference.get()));
                    // Callers must pass at least three strings in this order; fewer throws
                    // ArrayIndexOutOfBoundsException, which none of the catches handle.
                    postDataParams.put("FirstBinAllocation", params[0]);
                    postDataParams.put("GroupNum", params[1]);
                    postDataParams.put("ItemCode", params[2]);
                    // WhsCodes is sent only for a non-empty list; with null or no warehouses the
                    // key is absent from the body.
                    if (mWarehouseArrayList != null && !mWarehouseArrayList.isEmpty()) {
                        JSONArray warehousesArray = new JSONArray();
                        for (Warehouse warehouse : mWarehouseArrayList)
                            warehousesArray.put(warehouse.getWhsCode());
                        postDataParams.put("WhsCodes", warehousesArray);
                    }
                } catch (JSONException e) {
                    // A JSON error here is only logged; the request still goes out with whatever
                    // keys were put before it.
                    e.printStackTrace();
                }
                OutputStream os = connection.getOutputStream();
                // getBytes() uses the platform default charset, which is UTF-8 on Android.
                os.write(postDataParams.toString().getBytes());
                os.flush();
                int responseCode = connection.getResponseCode();
                // Any status other than 200 yields "Fail" without reading the error body.
                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    //fetch the output from server
                    BufferedReader in = new BufferedReader(new InputStreamReader(
                            connection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    // readLine strips line breaks, so a multi-line reply is joined into one line;
                    // JSON parsing is unaffected.
                    while ((line = in.readLine()) != null) {
                        sb.append(line);
                    }
                    connection.disconnect();
                    return sb.toString();
                } else {
                    return "Fail";
                }
            } else {
                return "Fail";
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return "Fail";
        } catch (IOException e) {
            e.printStackTrace();
            return "Fail";
        } finally {
            // Runs on every exit, including the early "Fail" returns and exceptions, so the
            // connection is released in each case.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String output) {
        // Checked because the dialog is null when the Context was gone in onPreExecute.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        Context context = mWeakReference.get();
        if (context != null) {
            try {
                // A "Fail" result is not valid JSON, so this throws and the catch only logs: the
                // user sees no message and the callback is not called. A reply without an Error
                // object or ErrorCode ends the same way.
                JSONObject jsonObject = new JSONObject(output);
                JSONObject jsonObjectError = jsonObject.getJSONObject("Error");
                int errorCode = jsonObjectError.getInt("ErrorCode");
                // A nonzero ErrorCode shows the server's message dialog; 0 passes the raw text to
                // the Context, which must implement CallBack or the cast throws
                // ClassCastException.
                if (errorCode != 0) {
                    AppUtils.showJsonAlertDialog(context, jsonObject, true);
                } else {
                    ((CallBack) context).onStockWarehouseReportFinished(output);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Implemented by the launching Context to receive the raw JSON text of a successful reply.
     */
    public interface CallBack {
        void onStockWarehouseReportFinished(String jsonResult);
    }
}
