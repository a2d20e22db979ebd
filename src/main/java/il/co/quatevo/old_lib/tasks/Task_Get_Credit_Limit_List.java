/*
 * Requests the credit-limit list from the server's CreditLimit endpoint in the background and
 * delivers the raw reply to the creating activity. The request body carries only the stored API
 * token. Progress steps published during the download drive the given ProgressBar and percentage
 * TextView on the UI thread. Any certificate, network or non-200 failure is reported as the
 * literal string "Fail" through on_Get_Credit_Limit_List_Finished.
 */
package il.co.quatevo.old_lib.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.TextView;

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

public class Task_Get_Credit_Limit_List extends AsyncTask<String,Integer,String> {

    public interface Post_Run_Callback
    {
        void on_Get_Credit_Limit_List_Finished(String result_json);
    }

    /**
     * The preferences are read at construction with demo-URL and built-in token defaults. The
     * activity is cast to Post_Run_Callback right away, so an activity that does not implement it
     * fails here.
     */
    public Task_Get_Credit_Limit_List(Activity activity, ProgressBar pBar, TextView percent){
        this.activity=activity;
        callback=(Post_Run_Callback)activity;
        this.percent=percent;
        this.pBar=pBar;
        // This must equal the final step published in doInBackground (5) for the bar to reach its
        // end.
        pBar.setMax(maxProgress);
        SharedPreferences sharedPreferences=this.activity.getSharedPreferences("Parameters",Context.MODE_PRIVATE);
        SERVER_URL=sharedPreferences.getString("SERVER_BASE_URL",Const_Lib.SERVER_DEMO_URL);
        TOKEN=sharedPreferences.getString("TOKEN_API","easySale");
    }

    private Post_Run_Callback callback;
    private String SERVER_URL;
    private String TOKEN;
    private Activity activity;
    private final int maxProgress=5;
    private ProgressBar pBar;
    private ProgressDialog mDialog;
    private TextView percent;

    @Override
    protected void onProgressUpdate(Integer... values) {
        pBar.setProgress(values[0]);
        // Percent is step/5*100, so the three steps published (1, 2 and 5) show 20, 40 and 100.
        Double prog=(Double.valueOf(values[0])/maxProgress)*100;
        percent.setText("מוריד בלוק "+values[0]+" מיתוך "+maxProgress+" "+"              %"+prog.intValue()+" ");

    }

    /**
     * Every parameter passed to execute is ignored; only the token goes into the request.
     */
    protected String doInBackground(String...params){
        HttpsURLConnection urlConnection         = null;
        StringBuilder	   result   			 = new StringBuilder();
        try {

            if(!Const_Lib.prepareSecurityCertificate(activity))
                return "Fail";

            publishProgress(1);
            // This path starts with a slash and is appended to the stored base URL as is.
            URL url 					 = new URL(SERVER_URL +"/CreditLimit");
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

            // getResponseCode is where the request is actually completed, so connection errors
            // surface here as IOException and are turned into "Fail".
            if(urlConnection.getResponseCode() != HttpsURLConnection.HTTP_OK)
                return "Fail";

            BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            String inputLine;
            result = new StringBuilder();
            // Lines are appended with no newline between them. Step 2 is re-published for every
            // line, so progress gives no sense of how much is left.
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
            // The finally block closes the connection on every exit path once it has been opened,
            // including the "Fail" returns.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        publishProgress(5);
        return result.toString();
    }

    @Override
    protected void onPostExecute(String result){
        // This runs on the UI thread and forwards the result string untouched, including the
        // "Fail" sentinel.
        callback.on_Get_Credit_Limit_List_Finished(result);
    }
}
