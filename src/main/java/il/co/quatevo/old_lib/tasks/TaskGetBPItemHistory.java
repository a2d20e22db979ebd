/*
 * Loads a business partner's item history by posting a card code, with the token, device ID, FCM
 * token and location, to the server's BPItemHistory endpoint over HTTPS on a background thread.
 * The server address and token come straight from the "Parameters" shared preferences, with fixed
 * defaults when a key is missing. The response body, or "Fail" on any error or non-200 status, is
 * passed to Callback.OnBPItemHistoryFinished on the UI thread.
 */
package il.co.quatevo.old_lib.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskGetBPItemHistory extends AsyncTask<String, String, String>
{
    private Callback mCallback;
    private Context mContext;
    private String SERVER_URL;
    private String TOKEN;

    public TaskGetBPItemHistory(Context context, Callback callback)
    {
        mContext = context;
        mCallback = callback;
        // Read once at construction from "SERVER_BASE_URL" and "TOKEN_API". When a key is absent,
        // its default is used and the request still goes out.
        SharedPreferences sharedPreferences = context.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SERVER_URL = sharedPreferences.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
        TOKEN = sharedPreferences.getString("TOKEN_API", "API_TOKEN_PLACEHOLDER");
    }

    @Override
    protected String doInBackground(String... strings)
    {
        StringBuilder sb;
        HttpsURLConnection connection = null;

        try{
            // Certificate set-up must succeed before any connection is opened.
            if(!Const_Lib.prepareSecurityCertificate(mContext))
            {
                return "Fail";
            }
            URL url = new URL(SERVER_URL + "BPItemHistory");
            connection = (HttpsURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");

            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");

            // 8 * 60 * 1000 = 480,000 ms, eight minutes each for connecting and reading.
            connection.setConnectTimeout(8 * 60 * 1000);
            connection.setReadTimeout(8 * 60 * 1000);

            JSONObject jsonRequest = new JSONObject();
            try{
                jsonRequest.put("Token", TOKEN);
                jsonRequest.put("DeviceId", AppUtils.getDeviceID(mContext));
                jsonRequest.put("FCM_Token", AppUtils.getFCMToken(mContext));
                jsonRequest.put("Location", AppUtils.getLocation(mContext));
                // strings[0] is the card code; execute must receive at least one argument.
                jsonRequest.put("CardCode", strings[0]);
            }
            catch (JSONException e)
            {
                return "Fail";
            }

            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(jsonRequest.toString().getBytes());
            outputStream.flush();

            int HttpResult = connection.getResponseCode();
            // Only 200 is success; every other status returns "Fail".
            if(HttpResult == HttpsURLConnection.HTTP_OK)
            {
                BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                sb = new StringBuilder();
                String line;
                // readLine strips line endings, so a multi-line response arrives as one joined
                // string.
                while ((line = br.readLine()) != null)
                {
                    sb.append(line);
                }

                connection.disconnect();
            }
            else
            {
                return "Fail";
            }

        }
        catch(IOException e)
        {
            return "Fail";
        }
        finally
        {
            // Runs on every path, including the early returns, so the connection is always
            // released.
            if(connection != null)
            {
                connection.disconnect();
            }
        }

        // Reached only through the 200 branch, where sb was assigned.
        return sb.toString();
    }

    @Override
    protected void onPostExecute(String result)
    {
        // There is no context check here, so the callback runs whenever one was given.
        if(mCallback != null)
        {
            mCallback.OnBPItemHistoryFinished(result);
        }
    }

    /**
     * Receives either the response body or the literal "Fail".
     */
    public interface Callback
    {
        void OnBPItemHistoryFinished(String result);
    }
}
