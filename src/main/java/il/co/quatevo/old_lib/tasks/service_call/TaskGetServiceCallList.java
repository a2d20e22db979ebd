/*
 * Requests a page of service calls from the ServiceCallsList endpoint and passes the JSON reply to
 * a Callback. The filter values arrive as execute parameters, while an optional call id is fixed
 * at construction. doInBackground returns the body text or "Fail". onPostExecute reads
 * Error.ErrorCode and calls the listener only when it is 0; otherwise an alert shows the reply.
 * The Context is held weakly, and each UI step is skipped once it is gone.
 */
package il.co.quatevo.old_lib.tasks.service_call;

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
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskGetServiceCallList extends AsyncTask<String, Integer, String> {
    private WeakReference<Context> mWeakReference;
    private ProgressDialog mProgressDialog;
    private String SERVER_URL,TOKEN;
    /**
     * Null when the two-argument constructor is used; the CallId entry in doInBackground shows how
     * that case is sent.
     */
    private String serviceCallID;
    private Callback mListener;

    public TaskGetServiceCallList(Context context, Callback listener){
        // Passes a null call id, so the request carries no CallId filter.
        this(context,null,listener);
    }

    public TaskGetServiceCallList(Context context,String callID, Callback listener){
        mWeakReference = new WeakReference<>(context);
        SERVER_URL = AppUtils.getServerURL(context);
        TOKEN= AppUtils.getToken(context);
        serviceCallID=callID;
        mListener=listener;
    }

    @Override
    protected void onPreExecute() {
        Context context = mWeakReference.get();
        if (context != null) {
            mProgressDialog=new ProgressDialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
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
            URL url = new URL(SERVER_URL+"/ServiceCallsList");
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
                // Callers must pass technition_code, DisplInCal, CardCode and Page in this order.
                // Fewer than four params throws ArrayIndexOutOfBoundsException, which is not
                // caught.
                jsonObject.put("technition_code",params[0]);//params 0
                jsonObject.put("DisplInCal",params[1]);//params 1
                jsonObject.put("CardCode",params[2]);//params 2
                jsonObject.put("Page",params[3]);//params 3
                // org.json's put removes the key when the value is null, so without a call id the
                // CallId field is left out of the body rather than sent as null.
                jsonObject.put("CallId",serviceCallID);
            } catch (JSONException e) {
                return "Fail";
            }
            OutputStream os = urlConnection.getOutputStream();
            // getBytes() uses the platform default charset, which is UTF-8 on Android.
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
            // A "Fail" or empty body throws here and is only logged, so the user sees no message.
            JSONObject jsonObject=new JSONObject(result);
            // ErrorCode sits inside an Error object here; a reply without either key throws
            // JSONException.
            if(jsonObject.getJSONObject("Error").getInt("ErrorCode")!=0){
                AppUtils.showJsonAlertDialog(context,jsonObject,true);
            }else{
                // A null listener is allowed; the reply is then dropped once the dialog has
                // closed.
                if(mListener!=null)mListener.OnTaskFinished(result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return;
    }

    /**
     * Implemented by the caller to receive the full JSON text of a list reply whose
     * Error.ErrorCode is 0.
     */
    public interface Callback{
        void OnTaskFinished(String jsonResult);
    }
}
