package il.co.quatevo.old_lib.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.provider.Settings;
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
 * Downloads the business-partner list from the BPList endpoint and returns the response text, or
 * "Fail", to the activity through Post_Run_Callback. The request sends the token, the device's
 * Android ID, an optional sync-from date, an optional salesperson code and a flag from the
 * permissions preferences. Server URL and token are read from "Parameters" at construction. The
 * four-argument constructor also stores a SalesMan whose code is added to the request.
 * doInBackground publishes steps 1, 2 and 5 to the required progress bar and label, and
 * onPostExecute delivers the result on the UI thread.
 */
public class Task_Get_Cards extends AsyncTask<String, Integer, String>
{
    private Activity activity;
    private final int maxProgress = 5;

    private Post_Run_Callback callback;

    private TextView percent;
    private ProgressBar pBar;

    private ProgressDialog mDialog;

    private String SERVER_URL;
    private String TOKEN;

    /**
     * Assigned inside doInBackground each time the request body is built.
     */
    private SharedPreferences pref_permissions;

    /**
     * Null unless the four-argument constructor was used; when null, no slp_code is sent.
     */
    private SalesMan currently_active_user;


    public Task_Get_Cards(Activity activity, ProgressBar p_bar, TextView percent)
    {
        this.activity = activity;
        // The activity must implement Post_Run_Callback, or this cast throws at construction.
        this.callback = (Post_Run_Callback) activity;
        this.percent = percent;
        this.pBar = p_bar;

        // p_bar must be non-null, and percent too, because onProgressUpdate uses both without null
        // checks.
        pBar.setMax(maxProgress);

        SharedPreferences pref = this.activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SERVER_URL = pref.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
        TOKEN = pref.getString("TOKEN_API", "easySale");

    }

    public Task_Get_Cards(Activity activity, ProgressBar p_bar, TextView percent, SalesMan salesMan)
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
        // Example: step 1 shows 20 percent, step 2 shows 40 and step 5 shows 100.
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
            // "Fail" before any connection is opened.
            if (!Const_Lib.prepareSecurityCertificate(activity))
                return "Fail";

            publishProgress(1);

            URL url = new URL(SERVER_URL+ "/BPList");

            connection = (HttpsURLConnection) url.openConnection();

            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");

            // Eight-minute connect and read timeouts, twice those used by the other list tasks.
            connection.setConnectTimeout(480000);
            connection.setReadTimeout(480000);

            JSONObject jObj = new JSONObject();

            try
            {
                jObj.put("Token", TOKEN);
                // ANDROID_ID identifies this device to the server in every request.
                jObj.put("DeviceId", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));

                // args[1] is the sync-from date and args[0] is never read, so a date must be
                // passed second; with fewer than two arguments the key is omitted.
                if(args.length > 1)
                    jObj.put("Sync_From_Date", args[1]);

                if(currently_active_user != null)
                    jObj.put("slp_code", currently_active_user.getSlpCode());

                // Check if need to add non active BPs
                pref_permissions = activity.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);
                // IncludeValidForNo carries the stored enable_sync_non_active_bp value, which is
                // false when it was never set.
                boolean is_active_only = pref_permissions.getBoolean("enable_sync_non_active_bp", false);

                jObj.put("IncludeValidForNo", is_active_only);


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

                // readLine strips terminators, so lines are joined directly; step 2 repeats for
                // each line.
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
            // Runs on every exit path, releasing the connection after early returns and exceptions
            // too.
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
        callback.on_Get_Cards_Finished(result);
    }

    public interface Post_Run_Callback
    {
        void on_Get_Cards_Finished(String result);
    }

}
