/*
 * Posts a sales-comparison query to the DashboardSalesReportCompare endpoint in the background and
 * returns the raw JSON reply to the activity. The query fields come from positional execute
 * parameters. The server URL and token come from preferences read in the constructor. No progress
 * is published. The activity is cast to Post_Run_Callback only in onPostExecute, which is given
 * either the reply body or "Fail".
 */
package il.co.quatevo.old_lib.tasks;

import android.app.Activity;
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

public class Task_Get_Dashboard_Sales_Report_Compare extends AsyncTask<String,Integer,String> {

    public interface Post_Run_Callback
    {
        void on_Get_Dashboard_Sales_Report_Compare_Finished(String result_json);
    }

    /**
     * Only the activity is stored and the preferences are read here; the activity is not checked
     * against the callback interface until onPostExecute.
     */
    public Task_Get_Dashboard_Sales_Report_Compare(Activity activity){
        mActivity=activity;
        SharedPreferences sharedPreferences=activity.getSharedPreferences("Parameters",Context.MODE_PRIVATE);
        SERVER_URL=sharedPreferences.getString("SERVER_BASE_URL",Const_Lib.SERVER_DEMO_URL);
        TOKEN=sharedPreferences.getString("TOKEN_API","easySale");
    }

    private String SERVER_URL;
    private Activity mActivity;
    private String TOKEN;

    /**
     * params must hold at least seven entries: index 0 is never read, and 1 to 6 map in order to
     * CardCode, CompareDate, CurrentDate, DocumentType, PeriodType and SlpCode. Fewer entries
     * throw ArrayIndexOutOfBoundsException, which none of the catch blocks here handle.
     */
    protected String doInBackground(String...params){

        HttpsURLConnection urlConnection         = null;
        StringBuilder	   result   			 = new StringBuilder();
        try {

            if(!Const_Lib.prepareSecurityCertificate(mActivity))
                return "Fail";

            // The leading slash is added to the stored base URL exactly as written.
            URL url 					 = new URL(SERVER_URL +"/DashboardSalesReportCompare");
            urlConnection 				 = (HttpsURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setConnectTimeout(240000);
            urlConnection.setReadTimeout(240000);
            JSONObject json=new JSONObject();
            // All values are sent as JSON strings, exactly as the caller passed them, with no
            // parsing of dates or codes.
            try {
                json.put("Token", TOKEN);
                json.put("CardCode",params[1]);
                json.put("CompareDate",params[2]);
                json.put("CurrentDate",params[3]);
                json.put("DocumentType",params[4]);
                json.put("PeriodType",params[5]);
                json.put("SlpCode",params[6]);
            }catch(JSONException ex){return "Fail";};
            OutputStream os = urlConnection.getOutputStream();
            os.write(json.toString().getBytes());
           os.flush();

            // Any status other than 200 gives "Fail"; the server's error text is discarded.
            if(urlConnection.getResponseCode() != HttpsURLConnection.HTTP_OK)
                return "Fail";

            BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            String inputLine;
             result = new StringBuilder();
            // The reply lines are concatenated without separators, which leaves a JSON document
            // intact because line breaks there are only whitespace.
            while ((inputLine = in.readLine()) != null)
                result.append(inputLine);

            urlConnection.disconnect();

        } catch (MalformedURLException e){
            return "Fail";
        } catch (IOException e) {
            return "Fail";
        } finally {
            // The connection is always closed here once opened, even on the early returns.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result.toString();

    }

    @Override
    protected void onPostExecute(String result){
        // The cast happens only at this point, so an activity that does not implement the
        // interface fails with ClassCastException on the UI thread after the request has already
        // completed.
        Post_Run_Callback callback=(Post_Run_Callback)mActivity;
        callback.on_Get_Dashboard_Sales_Report_Compare_Finished(result);
    }

}
