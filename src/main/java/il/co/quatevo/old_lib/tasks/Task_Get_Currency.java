/*
 * Downloads currency data from the server's CurencyGet endpoint on a background thread while a
 * horizontal ProgressDialog reports progress. The request sends only the stored token. The dialog
 * is built in the constructor and configured in onPreExecute. It first appears on the first
 * progress update and is dismissed after the activity's on_Get_Currency_Finished callback has
 * received the body or "Fail".
 */
package il.co.quatevo.old_lib.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import il.co.quatevo.old_lib.db.Const_Lib;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class Task_Get_Currency  extends AsyncTask<String,Integer,String> {

    public interface Post_Run_Callback
    {
        void on_Get_Currency_Finished(String result_json);
    }

    /**
     * The ProgressDialog is created here with the activity as its context, so the task must be
     * constructed on a thread that can create UI objects. The cast requires the activity to
     * implement Post_Run_Callback.
     */
    public Task_Get_Currency(Activity activity){
                this.activity=activity;
                callback=(Post_Run_Callback)activity;
                mDialog=new ProgressDialog(this.activity);
                SharedPreferences sharedPreferences=this.activity.getSharedPreferences("Parameters",Context.MODE_PRIVATE);
                SERVER_URL=sharedPreferences.getString("SERVER_BASE_URL",Const_Lib.SERVER_DEMO_URL);
                TOKEN=sharedPreferences.getString("TOKEN_API","easySale");
    }

    private Post_Run_Callback callback;
    private String SERVER_URL;
    private String TOKEN;
    private Activity activity;
    private ProgressDialog mDialog;
    /**
     * This is the dialog's maximum; the steps published are 1, 2 and 5 out of it.
     */
    private final int maxProgress=5;

    @Override
    protected void onPreExecute(){
        mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Being cancelable lets the user dismiss the dialog, but that does not cancel the task,
        // and the callback still fires.
        mDialog.setCancelable(true);
        mDialog.setMessage("Loading...");
        mDialog.setProgress(0);
        mDialog.setMax(maxProgress);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // The dialog is shown lazily on the first update rather than in onPreExecute. If
        // certificate preparation fails, no progress is published and the dialog never appears.
        mDialog.show();
        mDialog.setProgress(values[0]);
    }

    protected String doInBackground(String...params){

        HttpsURLConnection urlConnection         = null;
         StringBuilder	   result   			 = new StringBuilder();
        try {

            // On false, "Fail" is returned before the dialog is ever shown.
            if(!Const_Lib.prepareSecurityCertificate(activity))
                return "Fail";

            publishProgress(1);
            // The path is appended without a separator, so it joins directly to the stored base
            // URL.
            URL url 					 = new URL(SERVER_URL +"CurencyGet");
            urlConnection 				 = (HttpsURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setConnectTimeout(240000);
            urlConnection.setReadTimeout(240000);
            JSONObject json=new JSONObject();
            try {
                json.put("Token", TOKEN);
            }catch(JSONException ex){return "Fail";};
            OutputStream os = urlConnection.getOutputStream();
            os.write(json.toString().getBytes());
            os.flush();

            // Any non-200 status becomes "Fail" after step 1 was already published, so the dialog
            // is left partly filled until onPostExecute dismisses it.
            if(urlConnection.getResponseCode() != HttpsURLConnection.HTTP_OK)
                return "Fail";

            BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            String inputLine;
            result = new StringBuilder();
            // Each line read re-sends step 2, and the lines are joined without newlines.
            while ((inputLine = in.readLine()) != null) {
                publishProgress(2);
                result.append(inputLine);
            }
            publishProgress(5);
            urlConnection.disconnect();

        } catch (MalformedURLException e){
            return "Fail";
        } catch (IOException e) {
            return "Fail";
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        // This method publishes no extra final step after the try block; step 5 comes only from
        // the success path inside it.
        return result.toString();

    }

    @Override
    protected void onPostExecute(String result){
        // The callback is invoked before the dialog is dismissed, so the dialog is still visible
        // while the activity handles the result.
        callback.on_Get_Currency_Finished(result);
        // The isShowing check covers runs where the dialog was never shown, such as an early
        // failure or the user cancelling it.
        if( mDialog != null && mDialog.isShowing() ) {
            mDialog.dismiss();
        }
    }

}
