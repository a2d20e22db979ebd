/*
 * Requests sales-against-goal figures from the DashboardSlpSalesReportWithGoals endpoint in the
 * background. The body combines JSON arrays given at construction (card codes, document types and
 * salesperson codes) with month and year strings passed to execute. Two boolean flags are kept
 * from construction and handed back unchanged with the result, so the activity can tell which
 * graph the reply belongs to. The callback receives the raw reply or "Fail".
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Task_Get_Dashboard_Sales_Report_With_Goal extends AsyncTask<String,Integer,String> {

    public interface Post_Run_Callback
    {
        void on_Get_Dashboard_Sales_With_Goal_Finished(String result_json,boolean isDuplicateGraph, boolean isRatingGraph);
    }

    /**
     * The three JSONArray references are stored as given, and the request is built from them later
     * in doInBackground, so changes the caller makes to them before then go into the request.
     */
    public Task_Get_Dashboard_Sales_Report_With_Goal(Activity activity, boolean isDuplicateGraph, boolean isRatingGraph,
                                                     JSONArray cardCodesArray,JSONArray documentTypesArray,JSONArray SlpCodesArray){
        mActivity=activity;
        this.cardCodesArray=cardCodesArray;
        this.isDuplicateGraph=isDuplicateGraph;
        this.isRatingGraph=isRatingGraph;
        this.documentTypesArray=documentTypesArray;
        this.SlpCodesArray=SlpCodesArray;
        SharedPreferences sharedPreferences=activity.getSharedPreferences("Parameters",Context.MODE_PRIVATE);
        SERVER_URL=sharedPreferences.getString("SERVER_BASE_URL",Const_Lib.SERVER_DEMO_URL);
        TOKEN=sharedPreferences.getString("TOKEN_API","easySale");
    }

    private String SERVER_URL;
    private Activity mActivity;
    private String TOKEN;
    private JSONArray cardCodesArray;
    /**
     * These flags play no part in the request itself; they are returned as they are in
     * onPostExecute.
     */
    private boolean isDuplicateGraph;
    private boolean isRatingGraph;
    private JSONArray documentTypesArray;
    private JSONArray SlpCodesArray;

    /**
     * params must have at least three entries, with params[1] as the month and params[2] as the
     * year; params[0] is not read.
     */
    protected String doInBackground(String...params){

        HttpsURLConnection urlConnection         = null;
        StringBuilder	   result   			 = new StringBuilder();
        try {

            if(!Const_Lib.prepareSecurityCertificate(mActivity))
                return "Fail";

            // The slash-prefixed path is appended directly to the stored base URL.
            URL url 					 = new URL(SERVER_URL +"/DashboardSlpSalesReportWithGoals");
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
                // A null array here would remove the key, because JSONObject.put with a null value
                // removes the mapping, so the field would be absent from the body rather than sent
                // as null.
                json.put("CardCodes",cardCodesArray);
                json.put("DocumentTypes",documentTypesArray);
                // Month and year are sent as strings, exactly as the caller passed them.
                json.put("Month",params[1]);
                json.put("SlpCodes",SlpCodesArray);
                json.put("Year",params[2]);
            }catch(JSONException ex){return "Fail";};
            OutputStream os = urlConnection.getOutputStream();
            os.write(json.toString().getBytes());
            os.flush();

            // A non-200 status makes the task return "Fail" without reading the reply.
            if(urlConnection.getResponseCode() != HttpsURLConnection.HTTP_OK)
                return "Fail";

            BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            String inputLine;
            result = new StringBuilder();
            // The reply is gathered line by line into one string without separators.
            while ((inputLine = in.readLine()) != null)
                result.append(inputLine);

            urlConnection.disconnect();

        } catch (MalformedURLException e){
            return "Fail";
        } catch (IOException e) {
            return "Fail";
        } finally {
            // The connection is closed on every exit path after it opens.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result.toString();

    }

    @Override
    protected void onPostExecute(String result){
        // The cast is deferred until the result arrives, so the activity must implement
        // Post_Run_Callback. The flags from construction go back with the result, letting one
        // handler serve several graph requests.
        Post_Run_Callback callback=(Post_Run_Callback)mActivity;
        callback.on_Get_Dashboard_Sales_With_Goal_Finished(result,isDuplicateGraph,isRatingGraph);
    }

}
