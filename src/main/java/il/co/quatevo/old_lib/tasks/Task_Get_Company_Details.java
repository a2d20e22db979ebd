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

/**
 * Fetches company details by POSTing a token-only JSON body to the CompanyDetails endpoint. The
 * response text, or "Fail", goes to the activity through Post_Run_Callback. The server URL and
 * token are read from the "Parameters" preferences at construction, with the demo URL in Const_Lib
 * as the default. No progress is reported. The activity is cast to the callback in the
 * constructor, so it must implement the interface before the task is created.
 */
public class Task_Get_Company_Details extends AsyncTask<String, Integer, String>
{
    private Activity activity;
    private Post_Run_Callback callback;

    private String SERVER_URL;
    private String TOKEN;


    public Task_Get_Company_Details(Activity activity)
    {
        this.activity = activity;
        // Throws ClassCastException right away if the activity lacks Post_Run_Callback.
        this.callback = (Post_Run_Callback) activity;

        SharedPreferences pref = activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SERVER_URL = pref.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
        TOKEN = pref.getString("TOKEN_API", "easySale");

    }

    @Override
    protected String doInBackground(String... args)
    {
        HttpsURLConnection connection = null;
        try
        {
            // Certs
            if (!Const_Lib.prepareSecurityCertificate(activity))
                return "Fail";

            URL url = new URL(SERVER_URL+ "/CompanyDetails");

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

            } catch (JSONException e)
            {
                return "Fail";
            }

            OutputStream os = connection.getOutputStream();
            // Writing the body sends the request in the platform default charset, and
            // getResponseCode then waits for the reply.
            os.write(jObj.toString().getBytes());
            os.flush();

            int HttpResult = connection.getResponseCode();

            // Non-200 responses return "Fail" without reading the error body.
            if (HttpResult != HttpsURLConnection.HTTP_OK)
            {
                return "Fail";
            }
            else
            {
                BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;

                // Lines are concatenated without their terminators.
                while ((line = br.readLine()) != null)
                {
                    sb.append(line);
                }

                connection.disconnect();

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
            // exceptions too.
            if (connection != null)
            {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result)
    {
        // Runs on the UI thread; the listener must check for the literal "Fail" before using the
        // result.
        callback.on_Get_Company_Details_Finished(result);
    }

    public interface Post_Run_Callback
    {
        void on_Get_Company_Details_Finished(String result);
    }

}
