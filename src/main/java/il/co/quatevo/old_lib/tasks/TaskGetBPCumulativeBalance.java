/*
 * Fetches a business partner's cumulative balance by posting the stored token and a card number to
 * the server's CumulativeBalance endpoint over HTTPS on a background thread. execute takes the
 * card number as its first argument. doInBackground returns the concatenated response body on HTTP
 * 200 and "Fail" in every other case. onPostExecute forwards that string to the Callback unless
 * the context is null.
 */
package il.co.quatevo.old_lib.tasks;

import android.content.Context;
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

public class TaskGetBPCumulativeBalance extends AsyncTask<String, Integer, String>
{
    private Callback mListener;
    /**
     * Held strongly for the whole task; used for certificate set-up and the null check in
     * onPostExecute.
     */
    private Context mContext;
    private String SERVER_URL;
    private String TOKEN;

    public interface Callback
    {
        /**
         * Receives either the response body or "Fail".
         */
        void OnBPCumulativeBalanceFinished(String result);
    }

    public TaskGetBPCumulativeBalance(Context context, Callback listener)
    {
        mContext = context;
        mListener = listener;
        SERVER_URL = AppUtils.getServerURL(context);
        // Read once here, so the request uses the values current when the task was created.
        TOKEN = AppUtils.getToken(context);
    }

    @Override
    protected String doInBackground(String... strings)
    {
        StringBuilder sb;
        HttpsURLConnection connection = null;

        try{
            if(!Const_Lib.prepareSecurityCertificate(mContext))
            {
                // Certificate set-up must succeed first; otherwise no connection is opened.
                return "Fail";
            }
            URL url = new URL(SERVER_URL + "CumulativeBalance");

            connection = (HttpsURLConnection) url
                    .openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");

            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");

            // 240,000 ms, four minutes each for connecting and reading.
            connection.setConnectTimeout(4 * 60 * 1000);
            connection.setReadTimeout(4 * 60 * 1000);

            JSONObject jsonRequest = new JSONObject();

            try{
                jsonRequest.put("Token", TOKEN);
                // The body has only the token and strings[0] as CardNum, with no device details.
                jsonRequest.put("CardNum", strings[0]);
            }
            catch (JSONException e)
            {
                return "Fail";
            }

            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(jsonRequest.toString().getBytes());
            outputStream.flush();

            int HttpResult = connection.getResponseCode();
            // Only 200 is success; any other status returns "Fail".
            if(HttpResult == HttpsURLConnection.HTTP_OK)
            {
                BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                sb = new StringBuilder();
                String line;
                // readLine drops line endings, so the lines are joined directly.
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
            if(connection != null)
            {
                connection.disconnect();
            }
        }

        // Reached only after a 200 response, where sb was assigned.
        return sb.toString();
    }

    @Override
    protected void onPostExecute(String result)
    {
        // mContext is set only in the constructor, so this skips the callback only when the task
        // was built with null.
        if(mContext == null)
        {
            return;
        }

        if(mListener != null)
        {
            mListener.OnBPCumulativeBalanceFinished(result);
        }
    }
}
