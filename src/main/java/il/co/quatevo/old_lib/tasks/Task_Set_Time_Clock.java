/*
 * Sends one time-clock entry as JSON to the configuration server's TimeClockSet endpoint on a
 * background thread and passes the raw response, or "Fail", to the launching activity. The base
 * URL comes from the "SERVER_BASE_CONF_URL" preference and the token from "TOKEN_API", both read
 * once in the constructor. The activity is cast to Callback only in onPostExecute. An activity
 * that does not implement it therefore fails when the result arrives, not when the task is built.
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
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class Task_Set_Time_Clock extends AsyncTask <String , Integer, String>  {



    private Activity mActivity;

    private String SERVER_URL ;
    private String TOKEN;

    public Task_Set_Time_Clock(Activity activity) {

        mActivity = activity;

        SharedPreferences sharedPreferences = activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SERVER_URL = sharedPreferences.getString("SERVER_BASE_CONF_URL", Const_Lib.SERVER_DEMO_CONF_API);
        TOKEN = sharedPreferences.getString("TOKEN_API", "easySale");

    }



    /**
     * values must hold eight strings in this order: DeviceId, Address, Date, SlpCode, SlpName,
     * Status, Time, Comment. Fewer raise ArrayIndexOutOfBoundsException, which the catch below
     * does not handle.
     */
    @Override
    protected String doInBackground(String... values) {
        HttpsURLConnection conn = null;

        try {


            if (!Const_Lib.prepareSecurityCertificate(mActivity))
                return "Fail";

            // A "/" is inserted between the base URL and the endpoint name here.
            URL url = new URL(SERVER_URL + "/" +"TimeClockSet");
            conn = (HttpsURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            conn.setConnectTimeout(240000);
            // Connect and read each wait up to four minutes before an IOException turns the result
            // into "Fail".
            conn.setReadTimeout(240000);

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("DeviceId" , values[0]);
                jsonObject.put("Token", TOKEN);
                jsonObject.put("Address", values[1]);
                jsonObject.put("Date", values[2]);
                jsonObject.put("SlpCode", values[3]);
                jsonObject.put("SlpName", values[4]);
                jsonObject.put("Status", values[5]);
                jsonObject.put("Time", values[6]);
                jsonObject.put("Comment", values[7]);


            }
            catch (JSONException e)
            {
                return "Fail";
            }

            OutputStream os = conn.getOutputStream();
            os.write(jsonObject.toString().getBytes());
            os.flush();

            // Only HTTP 200 counts as success; the body is not read otherwise.
            if(conn.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                return "Fail";
            }

            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder s = new StringBuilder();
            String tempString;
            // Lines are concatenated without separators.
            while ( (tempString = br.readLine()) != null) {
                s.append(tempString);
            }


            conn.disconnect();
            return s.toString();

        }
        catch (IOException e)
        {
            return  "Fail";
        }
        finally
        {
            // Disconnects on every exit path, including the early returns.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // Throws ClassCastException if the activity does not implement Callback.
        Callback callback = (Callback)mActivity;
        callback.on_Set_Time_Clock_Finished(s);
    }

    public interface Callback {

        void on_Set_Time_Clock_Finished(String s);
    }
}
