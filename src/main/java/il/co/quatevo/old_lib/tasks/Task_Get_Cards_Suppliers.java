package il.co.quatevo.old_lib.tasks;

import android.app.Activity;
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
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests business partners of card type "S" from BPList with a body holding only the token and
 * that card type. The response text, or "Fail", goes to the activity through Post_Run_Callback.
 * Server URL and token come from the "Parameters" preferences when the task is constructed.
 * doInBackground publishes steps 1, 2 and 5, shown in the required progress bar and label, and
 * onPostExecute reports on the UI thread.
 */
public class Task_Get_Cards_Suppliers extends AsyncTask<String, Integer, String>
{
    private Activity activity;
    /**
     * Bar maximum and percent divisor; with steps 1, 2 and 5, the displayed percents are 20, 40
     * and 100.
     */
    private final int maxProgress = 5;

    private Post_Run_Callback callback;

    private TextView percent;
    private ProgressBar pBar;

    private String SERVER_URL;
    private String TOKEN;


    public Task_Get_Cards_Suppliers(Activity activity, ProgressBar p_bar, TextView percent)
    {
        this.activity = activity;
        // The activity must implement Post_Run_Callback, or this cast throws at construction.
        this.callback = (Post_Run_Callback) activity;
        this.percent = percent;
        this.pBar = p_bar;

        // p_bar must be non-null here, and percent must be too, because onProgressUpdate uses both
        // unchecked.
        pBar.setMax(maxProgress);

        SharedPreferences pref = this.activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SERVER_URL = pref.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
        // Unset preferences fall back to the demo URL from Const_Lib and a fixed default token.
        TOKEN = pref.getString("TOKEN_API", "easySale");

    }

    @Override
    protected void onProgressUpdate(Integer... values)
    {
        pBar.setProgress(values[0]);
        int p = (int) ((Double.valueOf(values[0]) / (double) maxProgress) * 100);
        // The label combines the current step, maxProgress and the truncated integer percent.
        percent.setText("מוריד בלוק "+values[0]+" מיתוך "+maxProgress+"               %"+p+" ");
    }

    @Override
    protected String doInBackground(String... args)
    {
        HttpsURLConnection connection = null;
        try
        {
            // The task ends with "Fail" before connecting when the certificate preparation in
            // Const_Lib reports false.
            if (!Const_Lib.prepareSecurityCertificate(activity))
                return "Fail";

            publishProgress(1);

            URL url = new URL(SERVER_URL+ "/BPList");

            connection = (HttpsURLConnection) url.openConnection();

            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");

            connection.setConnectTimeout(240000);
            connection.setReadTimeout(240000);

            JSONObject jObj = new JSONObject();

            try
            {
                jObj.put("Token", TOKEN);
                // No date or salesperson filter is sent, and args are ignored.
                jObj.put("CardType", "S");

            } catch (JSONException e)
            {
                return "Fail";
            }

            OutputStream os = connection.getOutputStream();
            os.write(jObj.toString().getBytes());
            os.flush();

            int HttpResult = connection.getResponseCode();

            // Any status other than 200 returns "Fail" without reading the body.
            if (HttpResult != HttpsURLConnection.HTTP_OK)
            {
                return "Fail";
            }
            else
            {
                BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;

                // readLine strips terminators, so the lines are joined directly.
                while ((line = br.readLine()) != null)
                {
                    publishProgress(2);
                    sb.append(line);
                }

                publishProgress(5);

                connection.disconnect();

                publishProgress(5);

                return sb.toString();
            }
        }
        catch (IOException e)
        {
            return "Fail";
        }
        finally
        {
            // Runs on every exit path, so the connection is released after early returns and
            // exceptions.
            if (connection != null)
            {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result)
    {
        // Called on the UI thread with either the body or the literal "Fail".
        callback.on_Get_Cards_Suppliers_Finished(result);
    }

    public interface Post_Run_Callback
    {
        void on_Get_Cards_Suppliers_Finished(String result);
    }

}
