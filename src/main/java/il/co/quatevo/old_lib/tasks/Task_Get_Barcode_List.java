/*
 * Downloads item barcodes by POSTing a token-only JSON body to the ItemBarCodes endpoint of the
 * server named in the "Parameters" preferences. It passes the response text, or "Fail", to the
 * context through Post_Run_Callback. Unlike the other tasks, it takes a Context, reports no
 * progress, and casts to the callback only in onPostExecute. A context that does not implement the
 * interface therefore fails only when the download ends.
 */
package il.co.quatevo.old_lib.tasks;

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

public class Task_Get_Barcode_List extends AsyncTask<String, Integer, String>
{
    private Context mContext;

    private String SERVER_URL;
    private String TOKEN;


    public Task_Get_Barcode_List(Context mContext)
    {
        this.mContext = mContext;

        // When the preferences are unset, the demo URL from Const_Lib and a fixed default token
        // are used.
        SharedPreferences pref = mContext.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SERVER_URL = pref.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
        TOKEN = pref.getString("TOKEN_API", "easySale");
    }

    @Override
    protected String doInBackground(String... args)
    {
        HttpsURLConnection connection = null;

        try
        {
            // Certificate preparation in Const_Lib must succeed before any request is made;
            // otherwise the result is "Fail".
            if (!Const_Lib.prepareSecurityCertificate(mContext))
                return "Fail";

            URL url = new URL(SERVER_URL+ "/ItemBarCodes");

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
            // The body is sent in the platform default charset.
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
            // exceptions as well.
            if (connection != null)
            {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result)
    {
        // The cast happens here on the UI thread after the network work is done, so a context
        // lacking the interface throws ClassCastException from onPostExecute.
        Post_Run_Callback callback = (Post_Run_Callback) mContext;
        callback.on_Get_Barcode_List_Finished(result);
    }

    public interface Post_Run_Callback
    {
        void on_Get_Barcode_List_Finished(String result);
    }

}
