/*
 * Fetches the UDF data of one equipment card from the EquipmentCard_UDF endpoint and passes the
 * reply to the DialogFragment that started the task. The background step posts the card number
 * with the token, device id, FCM token and location, and returns the body text or "Fail".
 * onPostExecute reads the error code from a nested Error object. When that code is 0 it casts the
 * fragment to Callback, so the fragment must implement it. The Context is held weakly, and each UI
 * step is skipped once it is gone.
 */
package il.co.quatevo.old_lib.tasks.service_call;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import androidx.fragment.app.DialogFragment;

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

public class TaskGetEquipmentCardUDF extends AsyncTask<String, Integer, String> {
    private WeakReference<Context> mWeakReference;
    /**
     * Held strongly for the whole request; it receives the result only through the Callback cast
     * in onPostExecute.
     */
    private DialogFragment mDialogFragment;
    private ProgressDialog mProgressDialog;
    private String SERVER_URL,TOKEN;

    public TaskGetEquipmentCardUDF(Context context, DialogFragment dialogFragment){
        mWeakReference = new WeakReference<>(context);
        mDialogFragment=dialogFragment;
        SERVER_URL = AppUtils.getServerURL(context);
        TOKEN= AppUtils.getToken(context);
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
        String result="";
        HttpsURLConnection urlConnection = null;
        try {
            // A false return from the certificate setup ends the task with "Fail" before any
            // connection is opened.
            if(!(Const_Lib.prepareSecurityCertificate(mWeakReference.get())))return "Fail";
            URL url = new URL(SERVER_URL+"EquipmentCard_UDF");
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
                // Only params[0], the equipment card number, is read. An empty params array throws
                // ArrayIndexOutOfBoundsException, which is not caught here.
                jsonObject.put("EquipmentCardNum",params[0]);//params 0
            } catch (JSONException e) {
                return "Fail";
            }
            OutputStream os = urlConnection.getOutputStream();
            os.write(jsonObject.toString().getBytes());
            os.flush();
            int responseCode = urlConnection.getResponseCode();
            // Any status other than 200 returns "Fail" without reading the error body.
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
            // This also disconnects when an early return or an IOException leaves the try block.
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
        try {
            // Neither "Fail" nor an empty body is JSON, so both throw here. The catch only prints
            // the stack trace, and the user sees no message.
            JSONObject jsonObject=new JSONObject(result);
            // This reply carries ErrorCode inside an Error object. A reply without either key
            // throws JSONException and is only logged.
            if(jsonObject.getJSONObject("Error").getInt("ErrorCode")!=0){
                AppUtils.showJsonAlertDialog(context,jsonObject,true);
            }else{
                if(mDialogFragment!=null) {
                    // Throws ClassCastException if the fragment does not implement Callback, and
                    // the JSONException catch does not handle that.
                    Callback callback=(Callback)mDialogFragment;
                    callback.onEquipmentCardUDFFinished(result);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Implemented by the fragment passed to the constructor; it receives the full JSON text when
     * Error.ErrorCode is 0.
     */
    public interface Callback{
        void onEquipmentCardUDFFinished(String jsonResult);
    }
}
