/*
 * Asks the server's DeleteOpenDocumentInApp endpoint, through an HTTPS POST on a background
 * thread, to delete a document identified by its number and type. execute takes the document
 * number and then the document type. The request also carries the stored token, device ID, FCM
 * token and location. doInBackground yields the response body or "Fail", but onPostExecute only
 * calls super, so the caller gets no result.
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
import java.lang.ref.WeakReference;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskDeleteOpenDocumentInApp extends AsyncTask<String, Integer, String>
{
    private String SERVER_URL;
    private String TOKEN;
    /**
     * Weak, so the task does not keep the context alive; get() may be null by the time
     * doInBackground runs, and that value is passed on to the AppUtils calls as is.
     */
    private WeakReference<Context> mWeakReference;

    public TaskDeleteOpenDocumentInApp(Context context)
    {
        mWeakReference = new WeakReference<>(context);
        SERVER_URL = AppUtils.getServerURL(context);
        // Read once at construction, not at send time.
        TOKEN = AppUtils.getToken(context);
    }

    @Override
    protected String doInBackground(String... strings)
    {
        StringBuilder sb;
        HttpsURLConnection connection = null;

        try{
            if(!Const_Lib.prepareSecurityCertificate(mWeakReference.get()))
            {
                return "Fail";
            }
            URL url = new URL(SERVER_URL + "DeleteOpenDocumentInApp");
            connection = (HttpsURLConnection) url.openConnection();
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
                jsonRequest.put("DeviceId", AppUtils.getDeviceID(mWeakReference.get()));
                jsonRequest.put("FCM_Token", AppUtils.getFCMToken(mWeakReference.get()));
                jsonRequest.put("Location", AppUtils.getLocation(mWeakReference.get()));
                // strings[0] is the document number and strings[1] the type, so execute needs at
                // least two arguments.
                jsonRequest.put("DocNumber", strings[0]);
                jsonRequest.put("DocType", strings[1]);
            }
            catch (JSONException e)
            {
                return "Fail";
            }

            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(jsonRequest.toString().getBytes());
            outputStream.flush();
            // Closing after flush finishes the request body before getResponseCode reads the
            // status.
            outputStream.close();

            // Only 200 counts as success; every other status returns "Fail".
            int HttpResult = connection.getResponseCode();
            if(HttpResult == HttpsURLConnection.HTTP_OK)
            {
                BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null)
                {
                    sb.append(line);
                }
                br.close();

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

        // Reached only through the 200 branch, where sb was assigned.
        return sb.toString();
    }

    /**
     * Adds nothing to the base method, so the result string is discarded.
     */
    @Override
    protected void onPostExecute(String s)
    {
        super.onPostExecute(s);
    }
}
