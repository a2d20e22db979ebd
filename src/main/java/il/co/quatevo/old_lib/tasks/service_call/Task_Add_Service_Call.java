/*
 * Creates a service call on the server from a JSON object that the caller builds, optionally
 * adding a list of user-defined fields. The server URL and token are read directly from the
 * "Parameters" shared preferences, with fallback values when those keys are absent. doInBackground
 * posts the object to ServiceCallAdd and returns the body text or "Fail". onPostExecute reports
 * failures by toast or alert and otherwise passes the reply to the Context, which must implement
 * Post_Run_Callback. The Context is held weakly, so UI steps are skipped once it is gone.
 */
package il.co.quatevo.old_lib.tasks.service_call;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.UDFList;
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

public class Task_Add_Service_Call extends AsyncTask<JSONObject, Integer, String> {
    private WeakReference<Context> mWeakReference;
    /**
     * May be null; only a non-empty list is added to the request.
     */
    private UDFList udfList;
    private ProgressDialog mProgressDialog;
    private String SERVER_URL,TOKEN;

    public Task_Add_Service_Call(Context context,UDFList list){
        mWeakReference = new WeakReference<>(context);
        udfList=list;

        // Read at construction, so preference changes made later do not reach a task that already
        // exists.
        SharedPreferences sp=context.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SERVER_URL = sp.getString("SERVER_BASE_URL",Const_Lib.SERVER_DEMO_URL);
        TOKEN=sp.getString("TOKEN_API","easySale");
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
    protected String doInBackground(JSONObject... params) {
        String result="";
        HttpsURLConnection urlConnection = null;
        try {
            // A false return from the certificate setup ends the task with "Fail" before any
            // connection is opened.
            if(!(Const_Lib.prepareSecurityCertificate(mWeakReference.get())))return "Fail";
            URL url = new URL(SERVER_URL+"/ServiceCallAdd");

            urlConnection = (HttpsURLConnection)url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setConnectTimeout(240000);//4 min
            urlConnection.setReadTimeout(240000);//4 min

            // The caller's object itself is modified: after this call it also holds Token and,
            // when sent, udf_list.
            JSONObject jsonObject = params[0];
            try {
                jsonObject.put("Token",TOKEN);
                // Both a null list and an empty one skip the udf_list key, so the server sees no
                // field rather than an empty array.
                if(udfList!=null&&udfList.getList().size()>0){
                    jsonObject.put("udf_list",udfList.createJSONArray());
                }
            } catch (JSONException e) {
                return "Fail";
            }

            OutputStream os = urlConnection.getOutputStream();
            // getBytes() uses the platform default charset, which is UTF-8 on Android.
            os.write(jsonObject.toString().getBytes());
            os.flush();
            int responseCode = urlConnection.getResponseCode();
            // Any status other than 200 becomes "Fail", which onPostExecute reports with a toast.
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
        // Checked before parsing because "Fail" is not valid JSON.
        if ("Fail".equals(result)) {
            Toast.makeText(context, "The service call was not saved.", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            // In the success branch the Context is cast to Post_Run_Callback, so it must implement
            // that interface; otherwise a ClassCastException escapes the JSONException catch.
            JSONObject jsonObject=new JSONObject(result);
            if(jsonObject.getInt("ErrorCode")!=0){
                // The message combines ErrorMessage and ErrorNote. If either key is missing,
                // parsing throws and the catch tells the user the call was not saved.
                AppUtils.showAlertDialog(context,"ErrorCode: "+jsonObject.getInt("ErrorCode"),jsonObject.getString("ErrorMessage")+"\n"+jsonObject.getString("ErrorNote"));
            }else{
                ((Post_Run_Callback)context).on_Add_Service_Call_Finished(result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Here a parse error also shows an alert, so an empty or malformed reply still tells
            // the user that the save did not happen.
            AppUtils.showAlertDialog(context, "Error", "The service call was not saved.");
        }
        return;
    }

    /**
     * Implemented by the Context passed to the constructor; it receives the raw reply text when
     * ErrorCode is 0.
     */
    public interface Post_Run_Callback{
        void on_Add_Service_Call_Finished(String jsonResult);
    }
}
