/*
 * Sends a change to a production order to the ProductionOrder_Update endpoint over HTTPS and
 * passes a successful JSON reply to a listener. onPreExecute shows a wait dialog. doInBackground
 * posts the request and returns either the raw response body or the marker string "Fail".
 * onPostExecute closes the dialog and sends the result to a toast, an alert dialog or the
 * listener. The Context is held weakly, so each step that needs it may find it gone and then skips
 * its UI work.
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

import org.json.JSONException;
import org.json.JSONObject;

public class TaskUpdateProductionOrder extends AsyncTask<String, Integer, String> {
    /**
     * Weak so that a closed screen can be collected while the request is still running; each use
     * must allow for null.
     */
    private WeakReference<Context> mWeakReference;
    private ProgressDialog mProgressDialog;
    private UpdateProductionOrderListener mListener;
    /**
     * Taken from the Context once, in the constructor, so changing the stored URL or token
     * afterwards does not affect this task.
     */
    private String SERVER_URL,TOKEN;

    public TaskUpdateProductionOrder(Context context, UpdateProductionOrderListener listener){
        mWeakReference = new WeakReference<>(context);
        mListener = listener;
        SERVER_URL = AppUtils.getServerURL(context);
        TOKEN= AppUtils.getToken(context);
    }

    @Override
    protected void onPreExecute() {
        Context context = mWeakReference.get();
        if (context != null) {
            // Without a live Context no dialog is created, and the null check on mProgressDialog
            // in onPostExecute covers that case.
            mProgressDialog=new ProgressDialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
            mProgressDialog.setMessage(context.getString(R.string.global_dialog_please_wait));
            mProgressDialog.show();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        // Stays empty if the server answers 200 with no body; onPostExecute then cannot parse ""
        // as JSON and only prints the stack trace.
        String result="";
        HttpsURLConnection urlConnection = null;
        try {
            // A false result from the certificate setup ends the task with the same "Fail" marker
            // that network errors use.
            if(!(Const_Lib.prepareSecurityCertificate(mWeakReference.get())))return "Fail";
            URL url = new URL(SERVER_URL+"ProductionOrder_Update");
            urlConnection = (HttpsURLConnection)url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setConnectTimeout(240000);//4 min
            urlConnection.setReadTimeout(240000);//4 min
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("Token",TOKEN);
                jsonObject.put("DeviceId",AppUtils.getDeviceID(mWeakReference.get()));
                jsonObject.put("FCM_Token", AppUtils.getFCMToken(mWeakReference.get()));
                jsonObject.put("Location", AppUtils.getLocation(mWeakReference.get()));
                // Callers must pass DocNum, PlannedQuantity, Status and WhsCode in this order.
                // Fewer than four params throws ArrayIndexOutOfBoundsException, which neither
                // catch handles.
                jsonObject.put("DocNum",params[0]);//params 0
                jsonObject.put("PlannedQuantity",params[1]);//params 1
                jsonObject.put("Status",params[2]);//params 2
                jsonObject.put("WhsCode",params[3]);//params 3
            } catch (JSONException e) {
                return "Fail";
            }
            OutputStream os = urlConnection.getOutputStream();
            // getBytes() uses the platform default charset, which is UTF-8 on Android.
            os.write(jsonObject.toString().getBytes());
            os.flush();
            int responseCode = urlConnection.getResponseCode();
            // Only status 200 goes on to read the body; any other code becomes "Fail" and the
            // error stream is not read.
            if (responseCode != HttpsURLConnection.HTTP_OK)return "Fail";
            BufferedReader reader=new BufferedReader(new InputStreamReader(
                    urlConnection.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null)sb.append(line);
            result = sb.toString();
            urlConnection.disconnect();
        } catch (IOException e) {
            return "Fail";
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // Dismissed before the Context check so the dialog closes even when the screen is gone.
        if(mProgressDialog!=null && mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
        }
        Context context = mWeakReference.get();
        if (context == null) {
            return;
        }
        // Compared before parsing because "Fail" is not valid JSON.
        if ("Fail".equals(result)) {
            Toast.makeText(context, "The production order was not saved.", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            JSONObject jsonObject=new JSONObject(result);
            // Here ErrorCode is a top-level key. A reply without it throws JSONException, and the
            // result is only logged.
            if(jsonObject.getInt("ErrorCode")!=0) {
                AppUtils.showJsonAlertDialog(context,jsonObject,false);
            }else {
                // The listener gets the whole raw response text, not the parsed object.
                if(mListener!=null)mListener.onUpdateProductionOrderFinished(result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Implemented by the caller to receive the JSON text of a reply whose ErrorCode is 0.
     */
    public interface UpdateProductionOrderListener{
        void onUpdateProductionOrderFinished(String jsonResult);
    }

}
