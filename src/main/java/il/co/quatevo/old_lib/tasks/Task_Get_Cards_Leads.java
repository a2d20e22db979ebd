package il.co.quatevo.old_lib.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.TextView;

import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.SalesMan;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests business partners of card type "L" from the BPList endpoint. It sends the token, an
 * optional sync-from date and an optional salesperson code. The response text, or "Fail", goes
 * back to the activity through Post_Run_Callback. The flow matches Task_Get_Cards, but no device
 * id or IncludeValidForNo flag is sent and the timeouts are four minutes. Progress steps 1, 2 and
 * 5 appear in the progress bar and label, which both constructors require.
 */
public class Task_Get_Cards_Leads extends AsyncTask<String, Integer, String>
{
    private Activity activity;
    private final int maxProgress = 5;

    private Post_Run_Callback callback;

    private TextView percent;
    private ProgressBar pBar;

    private ProgressDialog mDialog;

    private String SERVER_URL;
    private String TOKEN;

    private SharedPreferences pref_permissions;

    /**
     * Set only by the four-argument constructor; when present, its slp_code is added to the
     * request.
     */
    private SalesMan currently_active_user;


    public Task_Get_Cards_Leads(Activity activity, ProgressBar p_bar, TextView percent)
    {
        this.activity = activity;
        // The activity must implement Post_Run_Callback, or this cast throws at construction.
        this.callback = (Post_Run_Callback) activity;
        this.percent = percent;
        this.pBar = p_bar;

        // setMax throws here if p_bar is null, so a bar must always be supplied.
        pBar.setMax(maxProgress);

        SharedPreferences pref = this.activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SERVER_URL = pref.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
        TOKEN = pref.getString("TOKEN_API", "easySale");

    }

    public Task_Get_Cards_Leads(Activity activity, ProgressBar p_bar, TextView percent, SalesMan salesMan)
    {
        this.activity = activity;
        this.callback = (Post_Run_Callback) activity;
        this.percent = percent;
        this.pBar = p_bar;

        pBar.setMax(maxProgress);

        SharedPreferences pref = this.activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SERVER_URL = pref.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
        TOKEN = pref.getString("TOKEN_API", "easySale");

        currently_active_user = salesMan;

    }

    @Override
    protected void onProgressUpdate(Integer... values)
    {
        // No null checks, so both views must be set; example: step 2 gives 2.0 / 5 * 100 = 40
        // percent.
        pBar.setProgress(values[0]);
        int p = (int) ((Double.valueOf(values[0]) / (double) maxProgress) * 100);
        percent.setText("מוריד בלוק "+values[0]+" מיתוך "+maxProgress+"               %"+p+" ");
    }

    @Override
    protected String doInBackground(String... args)
    {
        HttpsURLConnection connection = null;
        try
        {
            // A false result from the certificate preparation in Const_Lib ends the task with
            // "Fail" before connecting.
            if (!Const_Lib.prepareSecurityCertificate(activity))
                return "Fail";

            publishProgress(1);

            URL url = new URL(SERVER_URL+ "/BPList");

            connection = (HttpsURLConnection) url.openConnection();

            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");

            // Connect and read timeouts are in milliseconds, four minutes each.
            connection.setConnectTimeout(240000);
            connection.setReadTimeout(240000);

            JSONObject jObj = new JSONObject();

            try
            {
                jObj.put("Token", TOKEN);
                // Beyond the optional fields, the card type letter is what sets this body apart
                // from the supplier task's.
                jObj.put("CardType", "L");

                // Only args[1] is used, as the sync-from date; with fewer than two arguments the
                // key is left out, and args[0] is never read.
                if(args.length > 1)
                    jObj.put("Sync_From_Date", args[1]);

                if(currently_active_user != null)
                    jObj.put("slp_code", currently_active_user.getSlpCode());

            } catch (JSONException e)
            {
                return "Fail";
            }

            OutputStream os = connection.getOutputStream();
            os.write(jObj.toString().getBytes());
            os.flush();

            int HttpResult = connection.getResponseCode();

            if (HttpResult != HttpsURLConnection.HTTP_OK)
            {
                // Non-200 responses return "Fail" without reading the error body.
                return "Fail";
            }
            else
            {
                BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;

                // Lines are appended without terminators, and step 2 is republished for each one.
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
            // Runs on every exit path, so early returns and exceptions also release the
            // connection.
            if (connection != null)
            {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result)
    {
        // Runs on the UI thread; the listener gets the body or the literal "Fail".
        callback.on_Get_Cards_Lids_Finished(result);
    }

    public interface Post_Run_Callback
    {
        void on_Get_Cards_Lids_Finished(String result);
    }

}
