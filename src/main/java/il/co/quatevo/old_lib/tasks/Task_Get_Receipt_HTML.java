/*
 * Asks the ReceiptHTML endpoint for a document link and hands it to the activity, together with
 * the document number, type and optional card code. Unlike the other tasks, the constructors
 * create and show the non-cancelable dialog themselves. The task must therefore be built on the UI
 * thread, and the dialog is already visible before execute is called. doInBackground posts the
 * request on a worker thread, and onPostExecute closes the dialog, pulls out docLink and calls
 * back. On any failure the callback receives the text "Fail" where the link would be.
 */
package il.co.quatevo.old_lib.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class Task_Get_Receipt_HTML extends AsyncTask<String, Integer, String>
{
    /**
     * Set on the worker thread from params[3] and read later in onPostExecute. It stays null when
     * three or fewer params are passed.
     */
    private String cardCode;
    private Post_Run_Callback callback;
    private String SERVER_URL;
    private String TOKEN;
    private Activity mActivity;
    private String document_number, document_type;
    /**
     * Stays false unless the four-argument constructor is used.
     */
    private boolean isFirstPrinted = false;

    public interface Post_Run_Callback {
        void on_Get_Receipt_HTML_Finished(String html, String document_number, String document_type, String cardCode);
    }
    private ProgressDialog mProgressDialog;

    public Task_Get_Receipt_HTML(Activity mActivity, String document_number, String document_type)
    {
        this.mActivity = mActivity;
        // The activity must implement Post_Run_Callback, or this cast throws ClassCastException
        // before the dialog is created.
        this.callback = (Post_Run_Callback) mActivity;
        this.document_number = document_number;
        this.document_type = document_type;
        SharedPreferences pref = mActivity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        this.SERVER_URL = pref.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL); // getting String
        this.TOKEN = pref.getString("TOKEN_API", "easySale"); // getting String
        mProgressDialog = new ProgressDialog(this.mActivity ,android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
        mProgressDialog.setMessage(this.mActivity.getString(R.string.download_pdf_please_wait_message));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }
    public Task_Get_Receipt_HTML(Activity mActivity, String document_number, String document_type, boolean isFirstPrinted)
    {
        this.mActivity = mActivity;
        this.callback = (Post_Run_Callback) mActivity;
        this.document_number = document_number;
        this.document_type = document_type;
        this.isFirstPrinted = isFirstPrinted;
        SharedPreferences pref = mActivity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        this.SERVER_URL = pref.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL); // getting String
        this.TOKEN = pref.getString("TOKEN_API","easySale"); // getting String
        mProgressDialog = new ProgressDialog(this.mActivity ,android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
        mProgressDialog.setMessage(this.mActivity.getString(R.string.download_pdf_please_wait_message));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    @Override
    protected String doInBackground(String... params) {
        HttpsURLConnection urlConnection = null;
        try {

            if(Const_Lib.prepareSecurityCertificate(mActivity))
            {
                publishProgress(1);
                // No separator is added, so the stored base URL has to end with one.
                URL url = new URL(SERVER_URL+"ReceiptHTML");
                urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setDoOutput(true);
                //set headers and method
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");
                //set connection timeout
                urlConnection.setConnectTimeout(240000);
                urlConnection.setReadTimeout(240000);
                // json data
                JSONObject jsonParam = new JSONObject();
                try {
                    jsonParam.put("Token", TOKEN);
                    jsonParam.put("DeviceId", AppUtils.getDeviceID(mActivity));
                    jsonParam.put("FCM_Token", AppUtils.getFCMToken(mActivity));
                    jsonParam.put("Location", AppUtils.getLocation(mActivity));
                    jsonParam.put("docNumber", params[1]);
                    jsonParam.put("docTypeNumber", params[2]);
                    // The conditional gives either Boolean true or null, and JSONObject.put with
                    // null removes the key. IsFirstPrinted is therefore sent only when it is true
                    // and left out otherwise.
                    jsonParam.put("IsFirstPrinted",isFirstPrinted?isFirstPrinted:null);
                    if (params.length>3)
                        cardCode = params[3];

                } catch (JSONException e) {
                    return "Fail";
                }

                OutputStream os = urlConnection.getOutputStream();
                os.write(jsonParam.toString().getBytes());
                os.flush();

                int statusCode = urlConnection.getResponseCode();
                // A non-200 status returns "Fail", which onPostExecute then turns into a "Fail"
                // link.
                if(statusCode !=  HttpsURLConnection.HTTP_OK) {
                    return "Fail";
                }

                BufferedReader br=new BufferedReader(new InputStreamReader((urlConnection.getInputStream())));
                String line="";
                StringBuilder responseArray = new StringBuilder();
                while ((line = br.readLine()) != null) {
                    responseArray.append(line);
                }
                urlConnection.disconnect();
                return responseArray.toString();

            }else{ return "Fail"; }
        }catch (IOException e){ return "Fail"; }
        finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }
    @Override
    protected void onPostExecute(String result)
    {
        try {
            // Any exception from dismissing is printed and ignored, so the callback still runs.
            mProgressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String docLink;
        try {
            // "Fail", a non-JSON body, or a reply without docLink all become the link "Fail".
            docLink = new JSONObject(result).getString("docLink");
        } catch (JSONException e) {
            docLink = "Fail";
            e.printStackTrace();
        }
        // The number and type passed back are the constructor's fields, not the params[1] and
        // params[2] sent in the request, so callers have to keep the two consistent.
        this.callback.on_Get_Receipt_HTML_Finished(docLink,document_number,document_type,cardCode);
    }
}
