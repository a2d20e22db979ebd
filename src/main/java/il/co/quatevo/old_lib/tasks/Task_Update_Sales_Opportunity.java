/*
 * Sends an opportunity's fields, plus any user-defined field entries, as one JSON object to the
 * OpportunityUpdate endpoint. It passes the response text, or "Fail", to the activity. The
 * opportunity and the UDF list are fixed at construction, and execute arguments are not read.
 * onPreExecute and onProgressUpdate only call their super versions, so the progress values
 * published during the request show nothing. The activity is cast to Post_Run_Callback in the
 * constructor, so it must implement that interface.
 */
package il.co.quatevo.old_lib.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.Opportunity;
import il.co.quatevo.old_lib.objects.UDFObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Task_Update_Sales_Opportunity extends AsyncTask <String , Integer,String > {



    private Opportunity opportunity;
    /**
     * May be null or empty; in either case the "UdfList" key is left out of the request.
     */
    private ArrayList<UDFObject> udf1Objects;
    private Activity activity;
    private Post_Run_Callback callback;
    private String SERVER_URL , TOKEN;
    /**
     * Published once the response body has been read.
     */
    private final int maxProgress = 5;


    public Task_Update_Sales_Opportunity(Activity a, Opportunity oppr  , ArrayList<UDFObject> udf1Objects) {
        this.activity = a;
        this.opportunity = oppr;
        this.udf1Objects = udf1Objects;
        // Get the call back fn.
        callback = (Post_Run_Callback)a;
        SharedPreferences sharedPreferences = activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SERVER_URL = sharedPreferences.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
        TOKEN = sharedPreferences.getString("TOKEN_API", "easySale");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();


    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);


    }


    @Override
    protected String doInBackground( String... opprNum) {

        // Declared outside the try so the return after the finally block can read it. Every path
        // that reaches that return has assigned it, since each failure returns "Fail" earlier.
        StringBuilder s;
        HttpsURLConnection conn = null;
        try {
            if (!Const_Lib.prepareSecurityCertificate(activity))
                return  "Fail";

            publishProgress(1);

            // A "/" separator is inserted between base URL and endpoint.
            URL url = new URL(SERVER_URL+"/OpportunityUpdate");
            conn = (HttpsURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            conn.setConnectTimeout(240000);
            conn.setReadTimeout(240000);



            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("Token", TOKEN);
                jsonObject.put("OpportunityId", opportunity.getOpprId());
                jsonObject.put("Name", opportunity.getName());
                jsonObject.put("CprCode", opportunity.getCprCode());
                jsonObject.put("SlpCode", opportunity.getSlpCode());
                jsonObject.put("Source", opportunity.getSource());
                jsonObject.put("Memo", opportunity.getMemo());
                jsonObject.put("OpenDate", opportunity.getOpenDate());


                // The key is omitted rather than sent as an empty array when there are no UDF
                // entries.
                if (udf1Objects != null && !udf1Objects.isEmpty()) {
                    JSONArray array = new JSONArray();
                    for (int i=0 ; i < udf1Objects.size() ; i++) {

                        // Each UDF object is serialized and parsed back into a new JSONObject; a
                        // parse JSONException lands in the catch below.
                        array.put(new JSONObject(udf1Objects.get(i).createJSONObject().toString()));
                    }

                    jsonObject.put("UdfList" , array);
                }
            }
            catch (JSONException e)
            {
                // Any JSON error, from a field or from a UDF entry, returns "Fail" before anything
                // is written.
                return "Fail";
            }

            OutputStream os = conn.getOutputStream();
            os.write(jsonObject.toString().getBytes());
            os.flush();


            // Only HTTP 200 counts as success; the body is not read otherwise.
            if(conn.getResponseCode() != HttpsURLConnection.HTTP_OK)
                return "Fail";



            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            s = new StringBuilder();
            String tempString;
            while ( (tempString = br.readLine()) != null) {
                s.append(tempString);
                // Publishes 0 once per response line.
                publishProgress(0);
            }
            publishProgress(maxProgress);
            conn.disconnect();


        }
        catch (IOException e)
        {
            return  "Fail";
        }
        finally
        {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Reached only on the success path, after the finally block has disconnected.
        publishProgress(50);
        return s.toString();
    }

    @Override
    protected void onPostExecute(String s) {

        super.onPostExecute(s);

        // Runs on the UI thread with the joined response body or "Fail".
        callback.on_Update_Sales_Opportunity_Finished(s);



    }
    public interface Post_Run_Callback{

        public void on_Update_Sales_Opportunity_Finished(String result);
    }



}
