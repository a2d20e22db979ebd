/*
 * Sends a production receipt to the server's ProductionReciept_Create endpoint and reports the
 * outcome on the UI thread. The constructor captures the server URL, the token and the two JSON
 * payload parts. onPreExecute shows a wait dialog. doInBackground builds the request body from
 * four string parameters plus device fields and posts it. onPostExecute closes the dialog and then
 * does one of three things: shows a failure toast, shows the server's error in an alert, or hands
 * the raw response to the listener. A certificate-preparation refusal, a JSON build error, an I/O
 * error or a non-200 status all come back as the string "Fail", which onPostExecute checks before
 * parsing.
 */
package il.co.quatevo.old_lib.tasks.production;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskCreateReceiptFromProduction extends AsyncTask<String, Integer, String> {

    /**
     * The context is held weakly so a running task does not keep an Activity alive. Each use calls
     * get() and may receive null once the context is gone.
     */
    private WeakReference<Context> mWeakReference;
    private CreateReceiptFromProductionListener mListener;
    private ProgressDialog mProgressDialog;

    private String SERVER_URL;
    private String TOKEN;

    private JSONObject linesDetails;
    private JSONObject batchList;

    /**
     * The server URL and token are read once here, so later changes to them do not affect this
     * request.
     */
    public TaskCreateReceiptFromProduction(Context context, JSONObject linesDetails, JSONObject batchList, CreateReceiptFromProductionListener listener) {
        this.mWeakReference = new WeakReference<>(context);
        this.mListener = listener;
        this.SERVER_URL = AppUtils.getServerURL(context);
        this.TOKEN = AppUtils.getToken(context);

        this.linesDetails = linesDetails;
        this.batchList = batchList;
    }

    @Override
    protected void onPreExecute() {
        Context context = mWeakReference.get();
        // When the context is already gone, no dialog is created. This is why every later dismiss
        // first checks mProgressDialog for null.
        if (context != null) {
            mProgressDialog = new ProgressDialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
            mProgressDialog.setMessage(context.getString(R.string.global_dialog_please_wait));
            mProgressDialog.show();
        }
    }

    /**
     * Needs at least four parameters, used in order as Comments, DueDate, JournalMemo and Ref2.
     * Fewer throws ArrayIndexOutOfBoundsException, which the IOException handler does not catch.
     */
    @Override
    protected String doInBackground(String... params) {
        HttpsURLConnection httpsURLConnection = null;
        try {
            // Nothing is sent unless prepareSecurityCertificate returns true. A false result skips
            // to the "Fail" return below.
            if (Const_Lib.prepareSecurityCertificate(mWeakReference.get())) {
                // The endpoint name is appended with no separator, so SERVER_URL must already end
                // where the path segment begins.
                URL url = new URL(SERVER_URL + "ProductionReciept_Create");
                httpsURLConnection = (HttpsURLConnection) url.openConnection();
                httpsURLConnection.setDoOutput(true);
                httpsURLConnection.setRequestMethod("POST");
                httpsURLConnection.setRequestProperty("Content-Type", "application/json");
                httpsURLConnection.setRequestProperty("Accept", "application/json");
                // Both limits are 240000 ms, which is four minutes each for connecting and for
                // reading.
                httpsURLConnection.setConnectTimeout(240000);
                httpsURLConnection.setReadTimeout(240000);

                JSONObject mainObject = new JSONObject();
                try {
                    mainObject.put("Token", TOKEN);
                    mainObject.put("DeviceId", AppUtils.getDeviceID(mWeakReference.get()));
                    mainObject.put("FCM_Token", AppUtils.getFCMToken(mWeakReference.get()));
                    mainObject.put("Location", AppUtils.getLocation(mWeakReference.get()));
                    mainObject.put("Comments", params[0]);
                    mainObject.put("DueDate", params[1]);
                    mainObject.put("JournalMemo", params[2]);
                    mainObject.put("Ref2", params[3]);
                    JSONArray linesArray = new JSONArray();
                    // Lines and bach_list each carry a one-element array that wraps the whole
                    // object given to the constructor. For example, linesDetails {...} is sent as
                    // "Lines":[{...}].
                    linesArray.put(linesDetails);
                    mainObject.put("Lines", linesArray);
                    linesArray = new JSONArray();
                    linesArray.put(batchList);
                    mainObject.put("bach_list", linesArray);
                } catch (JSONException e) {
                    return "Fail";
                }

                OutputStream outputStream = httpsURLConnection.getOutputStream();
                outputStream.write(mainObject.toString().getBytes());
                outputStream.flush();

                // Any status other than 200 returns "Fail" before the response body is read.
                if (httpsURLConnection.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                    return "Fail";
                }

                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader((httpsURLConnection.getInputStream())));

                StringBuilder stringBuilder = new StringBuilder();
                String line;
                // readLine drops line terminators, so a body sent as the three lines {, "a":1 and
                // } comes back as {"a":1}. The JSON parses the same either way.
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }

                httpsURLConnection.disconnect();

                return stringBuilder.toString();
            }

            return "Fail";

        } catch (IOException e) {
            return "Fail";
        } finally {
            if (httpsURLConnection != null) {
                httpsURLConnection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String s) {
        // The dialog is closed before the context check, so it goes away even when the result is
        // then ignored.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        Context context = mWeakReference.get();
        if (context == null) {
            return;
        }

        // The sentinel is matched before parsing because "Fail" is not JSON and would otherwise
        // end in the parse handler below.
        if ("Fail".equals(s)) {
            Toast.makeText(context, "The receipt from production was not created.", Toast.LENGTH_LONG).show();
            return;
        }

        try {
            // A response that is not JSON or lacks an integer Error.ErrorCode lands in the catch
            // below: a stack trace, no dialog, no listener call.
            JSONObject result = new JSONObject(s);
            int errorCode = result.getJSONObject("Error").getInt("ErrorCode");
            // An ErrorCode of 0 means success. Any other value shows the server's JSON in an alert
            // instead of calling the listener.
            if (errorCode != 0) {
                AppUtils.showJsonAlertDialog(context, result, true);
            } else if (mListener != null) {
                // The listener gets the unparsed response string and must parse the JSON itself.
                mListener.onReceiptFromProductionFinished(s);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCancelled() {
        // AsyncTask does not call onPostExecute after cancellation, so the dialog is dismissed
        // here instead.
        super.onCancelled();
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * The callback runs on the UI thread, only for a response whose ErrorCode is 0.
     */
    public interface CreateReceiptFromProductionListener {
        void onReceiptFromProductionFinished(String data);
    }
}
