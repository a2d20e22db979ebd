/*
 * Posts a USD-to-ILS exchange rate for today's date to the server's CurencySET endpoint on a
 * background thread. It hands the raw response text, or "Fail", back to the hosting activity. The
 * constructor reads the server base URL and API token from the "Parameters" preferences. It also
 * casts the activity to Post_Run_Callback, so an activity that does not implement it throws
 * ClassCastException at construction. onPreExecute only configures a horizontal progress dialog;
 * the dialog appears once doInBackground publishes progress, and onPostExecute reports the result
 * before dismissing it.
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
import java.net.URL;
import java.util.Calendar;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only params[1] is read, as the rate, so callers must pass at least two strings to execute.
 */
public class Task_Set_Currency extends AsyncTask <String , Integer,String >{



    /**
     * The endpoint name is appended with no separator, so the stored base URL must already end
     * with one.
     */
    private String SERVER_URL ;
    private String TOKEN;
    ProgressDialog mDialog;
    Activity activity;
    Post_Run_Callback callback;
    /**
     * Upper bound of the dialog's bar: the request publishes 1, then 2 for each response line,
     * then 5 to fill it.
     */
    private final int maxProgress = 5;


    public Task_Set_Currency(Activity a ) {
        this.activity = a;

        // Get the call back fn.
        callback = (Task_Set_Currency.Post_Run_Callback)a;



        mDialog = new ProgressDialog(activity );

        SharedPreferences sharedPreferences = activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SERVER_URL = sharedPreferences.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
        TOKEN = sharedPreferences.getString("TOKEN_API", "easySale");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mDialog.setProgressStyle (ProgressDialog.STYLE_HORIZONTAL);
        mDialog.setCancelable(true);
        mDialog.setMessage("Loading...");

        mDialog.setProgress(0);
        mDialog.setMax(maxProgress);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // The dialog first becomes visible here, on the first published value, not in
        // onPreExecute.
        mDialog.show();
        mDialog.setProgress(values[0]);
    }


    @Override
    protected String doInBackground( String... params) {
        HttpsURLConnection conn = null;

        try {
            // Returning here happens before any progress is published, so the dialog never appears
            // on this path.
            if (!Const_Lib.prepareSecurityCertificate(activity))
                return  "Fail";

            publishProgress(1);

            URL url = new URL(SERVER_URL+"CurencySET");
            conn = (HttpsURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            // Both timeouts are 240000 ms, four minutes each for connecting and for reading.
            conn.setConnectTimeout(240000);
            conn.setReadTimeout(240000);



            Calendar rightNow = Calendar.getInstance();
            int cDay       = rightNow.get(Calendar.DAY_OF_MONTH);
            // Calendar.MONTH is zero-based, hence the +1; the date is sent day/month/year with no
            // zero padding.
            int cMonth    = rightNow.get(Calendar.MONTH)+1;
            int cYear      = rightNow.get(Calendar.YEAR);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("Token", TOKEN);
                jsonObject.put("Date", cDay+ "/" + cMonth+ "/" + cYear);
                jsonObject.put("ISOCurrCod","USD");
                jsonObject.put("LocalCurrency", "ILS");
                jsonObject.put("UpdateCurrent", true);
                // The rate is sent as the string it was passed in as, with no parsing or
                // validation.
                jsonObject.put("Rate", params[1]);

            }
            catch (JSONException e)
            {
                return "Fail";
            }

            OutputStream os = conn.getOutputStream();
            os.write(jsonObject.toString().getBytes());
            os.flush();


            // Any status other than 200, including other 2xx codes, yields "Fail" without reading
            // the body.
            if(conn.getResponseCode() != HttpsURLConnection.HTTP_OK)
                return "Fail";



            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder s = new StringBuilder();
            String tempString;
            // readLine drops line terminators, so a multi-line response is joined into one string
            // with no separators.
            while ( (tempString = br.readLine()) != null) {

                // Publishes 2 for every line, so the bar holds at 2 of 5 until the body has been
                // read.
                publishProgress(2);

                s.append(tempString);
            }
            publishProgress(5);
            conn.disconnect();
            return s.toString();

        }
        catch (IOException e)
        {
            return  "Fail";
        }
        finally
        {
            // Runs on every exit, including the early "Fail" returns; after success it repeats the
            // disconnect above.
            if (conn != null)
            {
                conn.disconnect();
            }
        }

    }

    @Override
    protected void onPostExecute(String s) {

        super.onPostExecute(s);

        // Runs on the UI thread with either the joined response body or "Fail".
        callback.on_Set_Currency_Finished(s);


        mDialog.dismiss();




    }
    public interface Post_Run_Callback{

        public void on_Set_Currency_Finished(String result);
    }



}
