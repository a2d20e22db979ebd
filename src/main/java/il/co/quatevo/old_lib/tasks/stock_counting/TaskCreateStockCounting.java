/*
 * Creates a stock counting document on the server from a StockCountingDetails object while a
 * progress dialog is shown. onPreExecute shows the dialog. doInBackground serializes the header
 * and each line into one JSON body, posts it with the session token, device id, push token and
 * location, and returns the response text or the sentinel "Fail". onPostExecute dismisses the
 * dialog and then shows a toast for "Fail" or an alert built from the JSON for a non-zero
 * Error.ErrorCode. When that code is zero, it passes the raw text to Callback instead.
 */
package il.co.quatevo.old_lib.tasks.stock_counting;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.stock_counting.StockCountingDetails;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskCreateStockCounting extends AsyncTask<StockCountingDetails, Integer, String>
{
    /**
     * Held weakly so the screen can be collected during the request; each use must handle get()
     * returning null.
     */
    private WeakReference<Context> mWeakReference;
    private Callback mListener;
    /**
     * Created only when a context was present in onPreExecute, so it may still be null in
     * onPostExecute.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Both values are read once in the constructor on the calling thread; TOKEN is sent as the
     * "Token" field.
     */
    private String SERVER_URL;
    private String TOKEN;

    //=================================================================================================
    public TaskCreateStockCounting(Context context, Callback listener)
    {
        mWeakReference = new WeakReference<>(context);
        mListener = listener;

        SERVER_URL = AppUtils.getServerURL(context);
        TOKEN = AppUtils.getToken(context);
    }

    //=================================================================================================
    @Override
    protected void onPreExecute()
    {
        Context context = mWeakReference.get();

        if (context != null)
        {
            mProgressDialog = new ProgressDialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
            mProgressDialog.setMessage(context.getString(R.string.global_dialog_please_wait));
            mProgressDialog.show();
        }
    }

    //=================================================================================================
    @Override
    protected String doInBackground(StockCountingDetails... arg)
    {
        // execute must be given at least one details object; any beyond the first are ignored.
        StockCountingDetails request = arg[0];
        HttpsURLConnection conn = null;
        try
        {
            // Certificate handle
            if (!Const_Lib.prepareSecurityCertificate(mWeakReference.get()))
                return "Fail"; // Exit the task

            URL myUrl = new URL(SERVER_URL + "InventoryCountTransactionsCreate");
            conn = (HttpsURLConnection) myUrl.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            // 240000 ms is four minutes for both connect and read.
            conn.setConnectTimeout(240000);
            conn.setReadTimeout(240000);

            JSONObject jsonParam = new JSONObject();
            try
            {
                // Device id, push token and location are read from the context when the body is
                // built, not when the task was created.
                jsonParam.put("Token", TOKEN);
                jsonParam.put("DeviceId", AppUtils.getDeviceID(mWeakReference.get()));
                jsonParam.put("FCM_Token", AppUtils.getFCMToken(mWeakReference.get()));
                jsonParam.put("Location", AppUtils.getLocation(mWeakReference.get()));

                // Header fields are copied one by one, so a field not listed here is not sent.
                JSONObject document = new JSONObject();
                document.put("CountDate", request.Document.CountDate);
                document.put("CountType", request.Document.CountType);
                document.put("DocNum", request.Document.DocNum);
                document.put("Remarks", request.Document.Remarks);
                document.put("Status", request.Document.Status);
                document.put("Taker1ID", request.Document.Taker1ID);
                document.put("Taker1Type", request.Document.Taker1Type);
                document.put("Time", request.Document.Time);
                jsonParam.put("Document", document);

                JSONArray jsonArray = new JSONArray();
                // One JSON object per line, in list order; an empty Lines list sends an empty
                // array.
                for(int i = 0; i < request.Lines.size(); i++)
                {
                    JSONObject line = new JSONObject();
                    line.put("BinAllocation", request.Lines.get(i).BinAllocation);
                    line.put("BinEntry", request.Lines.get(i).BinEntry);
                    line.put("CountDate", request.Lines.get(i).CountDate);
                    line.put("CountQty", request.Lines.get(i).CountQty);
                    line.put("Counted", request.Lines.get(i).Counted);
                    line.put("Difference", request.Lines.get(i).Difference);
                    line.put("DifferencePrcnt", request.Lines.get(i).DifferencePrcnt);
                    line.put("InWhsQty", request.Lines.get(i).InWhsQty);
                    line.put("ItemCode", request.Lines.get(i).ItemCode);
                    line.put("ItemName", request.Lines.get(i).ItemName);
                    line.put("LineNum", request.Lines.get(i).LineNum);
                    line.put("Time", request.Lines.get(i).Time);
                    line.put("UgpEntry", request.Lines.get(i).UgpEntry);
                    line.put("UomEntry", request.Lines.get(i).UomEntry);
                    line.put("WhsCode", request.Lines.get(i).WhsCode);
                    jsonArray.put(line);
                }
                jsonParam.put("Lines", jsonArray);
            }
            catch (JSONException e) {
                // A JSON error aborts with "Fail" before anything is sent.
                return "Fail";
            }

            // Send the JSONObject
            OutputStream os = conn.getOutputStream();
            // String.getBytes uses the platform default charset, UTF-8 on Android.
            os.write(jsonParam.toString().getBytes());
            os.flush();

            StringBuilder stringBuilder = new StringBuilder();

            // Any status other than 200 yields "Fail" and the body is not read.
            if (conn.getResponseCode() != HttpsURLConnection.HTTP_OK)
                return "Fail";

            BufferedReader br = new BufferedReader(new InputStreamReader((conn.getInputStream())));

            String output;
            // readLine drops line terminators, so a multi-line body is joined into one string.
            while ((output = br.readLine()) != null)
                stringBuilder.append(output);

            conn.disconnect();
            return stringBuilder.toString();
        }
        catch (MalformedURLException e) {
            // A server URL that cannot form a valid URL also ends as "Fail".
            return "Fail";
        }
        catch (IOException e) {
            // Other I/O errors are logged and fall through to the final return "Fail" after the
            // finally block disconnects.
            e.printStackTrace();
        }
        finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return "Fail";
    }

    //=================================================================================================
    @Override
    protected void onPostExecute(String result)
    {
        // The dialog is dismissed before the context check, so it is closed on every result path.
        if(mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();

        Context context = mWeakReference.get();
        if (context == null)
            return;

        // Putting the constant first keeps this check from throwing on a null result.
        if ("Fail".equals(result))
        {
            Toast.makeText(context, "The stock count was not saved.", Toast.LENGTH_LONG).show();
            return;
        }

        try
        {
            // The body must be a JSON object with an "Error" object inside; anything else throws
            // JSONException, which is only logged.
            JSONObject jsonObj = new JSONObject(result);
            // The error code is nested under an "Error" object here.
            int errorCode = jsonObj.getJSONObject("Error").getInt("ErrorCode");
            // On a non-zero code the whole response goes to the alert helper and the listener is
            // not called.
            if (errorCode != 0)
                AppUtils.showJsonAlertDialog(context, jsonObj, true);
            else
            {
                // Response is perfect
                if (mListener != null)
                    mListener.OnTaskFinished(result);
            }
        }
        catch (JSONException e) {
            // A malformed response ends here with no dialog, toast or callback.
            e.printStackTrace();
        }
    }

    //=================================================================================================
    public interface Callback
    {
        /**
         * Called on the UI thread with the raw response text once Error.ErrorCode is 0.
         */
        void OnTaskFinished(String result);
    }
}
