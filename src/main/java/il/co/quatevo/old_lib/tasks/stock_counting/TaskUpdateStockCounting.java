/*
 * Sends one stock count document and all of its lines to the server as a JSON POST on a background
 * thread, then reports the outcome on the UI thread. The constructor reads the server base URL and
 * token once. onPreExecute shows a wait dialog. doInBackground builds and posts the body and
 * returns either the raw response text or the marker string "Fail". onPostExecute dismisses the
 * dialog and turns that string into a toast, an alert dialog or a Callback call. The context is
 * held only weakly, so each step fetches it again, and the UI steps skip their work once it has
 * been released.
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

/**
 * Executed with a single StockCountingDetails; progress values are declared but never published,
 * and the result is either the response body or "Fail".
 */
public class TaskUpdateStockCounting extends AsyncTask<StockCountingDetails, Integer, String> {

    /**
     * Captured once in the constructor, so later changes to the stored server URL do not affect a
     * task that already exists.
     */
    private String SERVER_URL;
    private String TOKEN;
    private Callback mListener;
    private ProgressDialog mProgressDialog;
    /**
     * A weak reference does not keep the context from being collected, so every get() here may
     * return null and is checked before UI work.
     */
    private WeakReference<Context> mWeakReference;

    /**
     * Invoked only when the server reply parses and its top-level ErrorCode is 0.
     */
    public interface Callback {
        void OnTaskFinished();
    }

    public TaskUpdateStockCounting(Context context, Callback listener) {
        mWeakReference = new WeakReference<>(context);
        this.mListener = listener;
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
    protected String doInBackground(StockCountingDetails... voids) {
        // Only the first argument is used; at least one must be passed or indexing throws before
        // any request is made.
        StockCountingDetails params = voids[0];
        StringBuilder sb = null;
        HttpsURLConnection urlConnection = null;
        try {
            // Certificate setup must succeed before a connection is opened; when it returns false
            // the task ends with "Fail" and nothing is sent.
            if (!Const_Lib.prepareSecurityCertificate(mWeakReference.get())) {
                return "Fail";
            }
            // The endpoint name is appended directly to the stored base URL with no separator
            // added.
            URL url = new URL(this.SERVER_URL +"InventoryCountTransactionsUpdate");
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            // 240000 ms is four minutes, for both connecting and waiting on the reply.
            urlConnection.setConnectTimeout(240000);
            urlConnection.setReadTimeout(240000);

            // The body holds Token, DeviceId, FCM_Token and Location at the top level, then a
            // Document object and a Lines array.
            JSONObject jsonParam = new JSONObject();
            try {
                jsonParam.put("Token", this.TOKEN);
                jsonParam.put("DeviceId", AppUtils.getDeviceID(mWeakReference.get()));
                jsonParam.put("FCM_Token", AppUtils.getFCMToken(mWeakReference.get()));
                jsonParam.put("Location", AppUtils.getLocation(mWeakReference.get()));

                JSONObject json = new JSONObject();
                json.put("CountDate", params.Document.CountDate);
                json.put("CountType", params.Document.CountType);
                json.put("DocNum", params.Document.DocNum);
                json.put("Remarks", params.Document.Remarks);
                json.put("Status", params.Document.Status);
                json.put("Taker1ID", params.Document.Taker1ID);
                json.put("Taker1Type", params.Document.Taker1Type);
                json.put("Time", params.Document.Time);
                jsonParam.put("Document", json);

                JSONArray jsonArray = new JSONArray();
                // One JSON object is added per line, in list order; an empty list sends an empty
                // Lines array.
                for (int i = 0; i < params.Lines.size(); i++) {
                    json = new JSONObject();
                    json.put("BinAllocation", params.Lines.get(i).BinAllocation);
                    json.put("BinEntry", params.Lines.get(i).BinEntry);
                    json.put("CountDate", params.Lines.get(i).CountDate);
                    json.put("CountQty", params.Lines.get(i).CountQty);
                    json.put("Counted", params.Lines.get(i).Counted);
                    json.put("Difference", params.Lines.get(i).Difference);
                    json.put("DifferencePrcnt", params.Lines.get(i).DifferencePrcnt);
                    json.put("InWhsQty", params.Lines.get(i).InWhsQty);
                    json.put("ItemCode", params.Lines.get(i).ItemCode);
                    json.put("ItemName", params.Lines.get(i).ItemName);
                    json.put("LineNum", params.Lines.get(i).LineNum);
                    json.put("Time", params.Lines.get(i).Time);
                    json.put("UgpEntry", params.Lines.get(i).UgpEntry);
                    json.put("UomEntry", params.Lines.get(i).UomEntry);
                    json.put("WhsCode", params.Lines.get(i).WhsCode);
                    jsonArray.put(json);
                }
                jsonParam.put("Lines", jsonArray);
            } catch (JSONException e) {
                // JSONObject.put rejects NaN or infinite numbers, so a bad quantity ends the task
                // here with "Fail" before the connection sends anything.
                return "Fail";
            }

            OutputStream outputStream = urlConnection.getOutputStream();
            // getBytes() uses the platform default charset, which on Android is UTF-8, matching
            // what a JSON server normally expects.
            outputStream.write(jsonParam.toString().getBytes());
            outputStream.flush();

            // Any status other than 200 is reported as "Fail" and its body is not read.
            if (urlConnection.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                return "Fail";
            } else {
                BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                sb = new StringBuilder();
                String line;

                // readLine drops line breaks, so a multi-line reply is joined into one string;
                // JSON parsing is unaffected.
                while ((line = in.readLine()) != null) {
                    sb.append(line);
                }
                urlConnection.disconnect();
            }

        } catch (MalformedURLException e) {
            return "Fail";
        } catch (IOException e) {
            e.printStackTrace();
            return "Fail";
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        // sb is only non-null on the 200 path, and every other path has already returned "Fail".
        return sb.toString();
    }

    @Override
    protected void onPostExecute(String json) {
        // The dialog is dismissed first so it does not stay on screen even when the context has
        // since been released.
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();

        Context context = mWeakReference.get();
        if (context == null)
            return;

        // A null result arrives only through onCancelled, which needs the dialog dismissal above
        // and nothing else.
        if (json == null) {
            return;
        }

        if ("Fail".equals(json)) {
            Toast.makeText(context, "The stock count was not saved.", Toast.LENGTH_LONG).show();
            return;
        }

        try {
            JSONObject jsnResult = new JSONObject(json);
            // The error code sits at the top level of this reply; if the key is missing, getInt
            // throws, the catch below logs it, and neither a dialog nor the callback follows.
            if (jsnResult.getInt("ErrorCode") != 0) {
                AppUtils.showJsonAlertDialog(context, jsnResult, false);
            } else {
               if(mListener != null)
                   mListener.OnTaskFinished();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Cancelling reuses onPostExecute with null, so the wait dialog closes and the null check
        // makes it return.
        this.onPostExecute(null);
    }
}
