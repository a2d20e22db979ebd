/*
 * Fetches a bank list on a background thread and hands the raw response text, or the string
 * "Fail", to the owning activity through Post_Run_Callback. It POSTs a JSON body holding only the
 * token to the BankList endpoint. The constructor reads the server base URL and token from the
 * "Parameters" preferences, so both are fixed when the task is created. doInBackground builds and
 * sends the request and publishes progress steps 1, 2 and 5, which onProgressUpdate shows in the
 * optional bar and label. onPostExecute then delivers the result on the UI thread.
 */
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

public class Task_Get_Bank_List extends AsyncTask<String, Integer, String>
{
    private Activity activity;
    /**
     * Upper bound of the progress bar and the divisor for the percent shown; only steps 1, 2 and 5
     * are published, so the bar jumps to full at the end.
     */
    private final int maxProgress = 5;

    private Post_Run_Callback callback;

    private TextView percent;
    private ProgressBar pBar;

    private String SERVER_URL;
    private String TOKEN;

    /**
     * When true, onProgressUpdate draws nothing even if a bar is set; only the two-argument
     * constructor can set it.
     */
    private boolean Hide_progress = false;


    public Task_Get_Bank_List(Activity activity, ProgressBar p_bar, TextView percent)
    {
        this.activity = activity;
        // The activity must implement Post_Run_Callback, or this cast throws ClassCastException at
        // construction rather than when the task finishes.
        this.callback = (Post_Run_Callback) activity;
        this.percent = percent;
        this.pBar = p_bar;

        // p_bar must be non-null here, because setMax is called on it immediately.
        pBar.setMax(maxProgress);

        // Unset preferences fall back to the demo server URL from Const_Lib and a fixed default
        // token.
        SharedPreferences pref = this.activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SERVER_URL = pref.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
        TOKEN = pref.getString("TOKEN_API", "easySale");

    }

    /**
     * This constructor sets no progress views, so pBar and percent stay null and onProgressUpdate
     * leaves them alone.
     */
    public Task_Get_Bank_List(Activity activity, boolean hide_progress)
    {
        this.activity = activity;
        this.callback = (Post_Run_Callback) activity;

        this.Hide_progress = hide_progress;

        SharedPreferences pref = activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SERVER_URL = pref.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
        TOKEN = pref.getString("TOKEN_API", "easySale");

    }

    @Override
    protected void onProgressUpdate(Integer... values)
    {
        // The pBar check keeps the view-less constructor from touching views; percent is used
        // whenever pBar is set, so the two must be supplied together.
        if(!Hide_progress && pBar != null)
        {
            pBar.setProgress(values[0]);
            // Example: step 2 gives 2.0 / 5 * 100 = 40 and step 5 gives 100; the label shows the
            // step, maxProgress and this percent.
            int p = (int) ((Double.valueOf(values[0]) / (double) maxProgress) * 100);
            percent.setText("מוריד בלוק "+values[0]+" מיתוך "+maxProgress+"               %"+p+" ");
        }
    }

    @Override
    protected String doInBackground(String... args)
    {
        HttpsURLConnection connection = null;
        try
        {

            // If the certificate preparation in Const_Lib reports false, no connection is opened
            // and the task ends with "Fail".
            if (!Const_Lib.prepareSecurityCertificate(activity))
                return "Fail";

            publishProgress(1);

            URL url = new URL(SERVER_URL+ "/BankList");

            connection = (HttpsURLConnection) url.openConnection();

            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");

            // Both timeouts are in milliseconds, so the connect phase and the read phase may each
            // wait up to four minutes.
            connection.setConnectTimeout(240000);
            connection.setReadTimeout(240000);

            JSONObject jObj = new JSONObject();

            try
            {
                jObj.put("Token", TOKEN);

            } catch (JSONException e)
            {
                return "Fail";
            }

            // Writing the body sends the request, and getBytes uses the platform default charset;
            // getResponseCode below then blocks for the reply.
            OutputStream os = connection.getOutputStream();
            os.write(jObj.toString().getBytes());
            os.flush();

            int HttpResult = connection.getResponseCode();

            // Any status other than 200 yields "Fail" without reading the body, so the callback
            // sees the same value for HTTP errors and network errors.
            if (HttpResult != HttpsURLConnection.HTTP_OK)
            {
                return "Fail";
            }
            else
            {
                BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;

                // readLine drops line terminators, so a multi-line body comes back joined with no
                // separators; step 2 is republished for each line.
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
            // Any IOException becomes "Fail", including timeouts and a malformed URL, since
            // MalformedURLException is an IOException.
            return "Fail";
        }
        finally
        {
            // Runs on every exit path, including the early "Fail" returns, so the connection is
            // released even when the success branch has already disconnected.
            if (connection != null)
            {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result)
    {
        // Runs on the UI thread; the listener receives either the body or the literal "Fail" and
        // must tell the two apart itself.
        callback.on_Get_Bank_List_Finished(result);
    }

    public interface Post_Run_Callback
    {
        void on_Get_Bank_List_Finished(String result);
    }

}
