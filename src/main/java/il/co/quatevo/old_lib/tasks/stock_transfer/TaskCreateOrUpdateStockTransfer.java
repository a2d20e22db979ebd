/*
 * Posts a JSON body prepared by the caller, either to create a stock transfer or to update a stock
 * transfer request, chosen by docType. When the "enable_log" setting is on, the body, time, date
 * and URL are first stored locally through the Room handler. The reply is parsed with the error
 * layout that matches the chosen endpoint, and on success it goes to the listener. If no listener
 * was given, it goes to the context cast to CallBack, so such callers must be an activity or other
 * context that implements the interface. Failures before a reply arrives surface as a toast.
 */
package il.co.quatevo.old_lib.tasks.stock_transfer;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import il.co.quatevo.R;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.Logs;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskCreateOrUpdateStockTransfer extends AsyncTask<String, Integer, String> {

    /**
     * 0 selects the create endpoint and the nested "Error" reply layout; any other value selects
     * the update endpoint and a top-level ErrorCode.
     */
    private int docType;
    private CallBack listener;
    /**
     * Read in doInBackground only, for the enable_log flag.
     */
    private SharedPreferences mSettingsPreferences;
    private ProgressDialog mProgressDialog;
    private WeakReference<Context> mWeakReference;

    public interface CallBack {
        void onStockTransferFinished(String response, int docType);
    }

    /**
     * With this constructor the listener stays null, so on success the context is cast to CallBack
     * and must implement it.
     */
    public TaskCreateOrUpdateStockTransfer(Context context, int docType) {
        this.mWeakReference = new WeakReference<>(context);
        this.mSettingsPreferences = context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        this.docType = docType;
    }

    public TaskCreateOrUpdateStockTransfer(Context context, int docType, CallBack listener) {
        this.mWeakReference = new WeakReference<>(context);
        this.mSettingsPreferences = context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        this.docType = docType;
        this.listener = listener;
    }


    @Override
    protected void onPreExecute() {
        Context context = mWeakReference.get();
        if (context != null) {
            mProgressDialog = new ProgressDialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
            mProgressDialog.setMessage(context.getString(R.string.global_dialog_please_wait));
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        }
    }

    /**
     * The string is written to the request unchanged; no token or device fields are added here, so
     * the caller's JSON must already contain them.
     */
    @Override
    protected String doInBackground(String... voids) { //voids[0] = json string
        StringBuilder sb = null;
        HttpsURLConnection urlConnection = null;
        try {
            if (!Const_Lib.prepareSecurityCertificate(mWeakReference.get())) {
                return "Fail";
            }

            // docType 0 creates a stock transfer, any other value updates a stock transfer request
            URL url = docType == 0 ? new URL(AppUtils.getServerURL(mWeakReference.get()) +"/StockTransferCreate") :  new URL(AppUtils.getServerURL(mWeakReference.get()) +"/StockTransferRequestUpdate");
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            // 480000 ms is eight minutes, for both connecting and reading.
            urlConnection.setConnectTimeout(480000);
            urlConnection.setReadTimeout(480000);

           // When logging is enabled, the body, time, date and URL are stored locally before
           // sending.
           if (mSettingsPreferences.getBoolean("enable_log", false)) {
                // The time uses "H:mm:ss" (no leading zero on the hour) and the date "dd/MM/yyyy";
                // each is formatted from its own Calendar read.
                Logs log = new Logs(voids[0], new SimpleDateFormat("H:mm:ss", Locale.getDefault()).format(Calendar.getInstance().getTime()), new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Calendar.getInstance().getTime()), url.toString());
                GeneralRoomHandler  mRoomHandler = new GeneralRoomHandler((Application)mWeakReference.get().getApplicationContext());

                // The log row is written before the request is sent, so it exists even when the
                // send later fails.
                mRoomHandler.insertLogs(log);
            }
            
            OutputStream outputStream = urlConnection.getOutputStream();
            outputStream.write(voids[0].getBytes());
            outputStream.flush();

            // Any non-200 status becomes "Fail" and the toast in onPostExecute.
            if (urlConnection.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                return "Fail";
            } else {
                BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                sb = new StringBuilder();
                String line;

                while ((line = in.readLine()) != null) {
                    sb.append(line);
                }
                urlConnection.disconnect();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
            return "Fail";
        } catch (IOException e) {
            e.printStackTrace();
            return "Fail";
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        // Reached only on the 200 path, where sb was filled.
        return sb.toString();
    }

    @Override
    protected void onPostExecute(String response) {
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();

        Context context = mWeakReference.get();
        if (context == null)
            return;

        // The "Fail" marker is handled before parsing, because it is not valid JSON.
        if ("Fail".equals(response)) {
            Toast.makeText(context, "The stock transfer was not saved.", Toast.LENGTH_LONG).show();
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(response);
            // The two endpoints report errors differently, and the boolean passed to
            // showJsonAlertDialog follows the same split: true for the nested "Error" object,
            // false for the top-level code.
            if (docType == 0) {
                if (jsonObject.getJSONObject("Error").getInt("ErrorCode") != 0) {  //show JSON error code.
                    AppUtils.showJsonAlertDialog(context, jsonObject, true);
                } else {
                    if (listener != null)
                        listener.onStockTransferFinished(response, docType);
                    else
                        ((CallBack) context).onStockTransferFinished(response, 0);
                }
            } else { //Update Stock Transfer Request.
                // A missing ErrorCode throws JSONException, which is only logged, so no message or
                // callback follows.
                if (jsonObject.getInt("ErrorCode") != 0) {
                    AppUtils.showJsonAlertDialog(context, jsonObject, false);
                } else {
                    if (listener != null)
                        listener.onStockTransferFinished(response, docType);
                    else
                        ((CallBack) context).onStockTransferFinished(response, docType);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
