/*
 * Posts a JSON request for one service call's relationship map to the server's
 * RelationshipMapServiceCall endpoint on a background thread, and returns the reply to a listener.
 * doInBackground runs the certificate step, builds the URL from the stored server address, and
 * sends the token with the call ID. It then reads the body on a 200 reply. onPostExecute forwards
 * either that body or "Fail" to the Callback.
 */
package il.co.quatevo.connection_mapper.tasks;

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

public class Task_Get_Service_Call_Relationship_Map extends AsyncTask<String, Integer, String> {
    /**
     * A weak reference, so the pending request does not hold the context in memory.
     */
    private WeakReference<Context> mWeakReference;
    private Callback mListener;

    /**
     * Gets the response text, or "Fail" when any handled step went wrong.
     */
    public interface Callback {
        public abstract void OnTaskFinished(String message_action);
    }


    public Task_Get_Service_Call_Relationship_Map(Context ctx, Callback mListener)
    {
        mWeakReference = new WeakReference<Context>(ctx);
        this.mListener = mListener;
    }

    /**
     * At least two parameters are required; the second one becomes callID and the first is not
     * read.
     */
    @Override
    protected String doInBackground(String... strings) {
        String input_line;
        String result_message = "";
        HttpsURLConnection con = null;

        try
        {

            // Returns "Fail" without opening a connection if the certificate step fails.
            if (!Const_Lib.prepareSecurityCertificate(mWeakReference.get()))
                return "Fail";

            String url_string = AppUtils.getServerURL(mWeakReference.get()) + "/RelationshipMapServiceCall";
            URL url = new URL(url_string);

            con = (HttpsURLConnection) url.openConnection();
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty( "Content-Type", "application/json");
            con.setRequestProperty("Accept", "application/json");
            // Values are in milliseconds, which gives four minutes each for connecting and for
            // reading.
            con.setConnectTimeout(240000);
            con.setReadTimeout(240000);

            //Create JSONObject here
            JSONObject message = new JSONObject();

            try
            {
                message.put("Token", AppUtils.getToken(mWeakReference.get()));
                message.put("callID", strings[1]);

            }
            catch (JSONException e)
            {
                return "Fail";
            }


            // The request goes out when the body is written; the response code is read afterwards.
            OutputStream os = con.getOutputStream();
            os.write(message.toString().getBytes());
            os.flush();

            if (con.getResponseCode() == HttpsURLConnection.HTTP_OK) { //success

                BufferedReader response =
                        new BufferedReader(new InputStreamReader(con.getInputStream()));
                StringBuilder outputbuilder = new StringBuilder();


                // Lines are joined with no separator, because readLine strips the line ends.
                while ((input_line = response.readLine()) != null) {
                    outputbuilder.append(input_line);

                }
                con.disconnect();

                result_message = outputbuilder.toString();

            }
            else //If response is not 200 we have a problem
            {
                return "Fail";
            }
        }
        catch (IOException e)
        {
            // A bad server address is caught here too, as MalformedURLException extends
            // IOException.
            return "Fail";
        }
        finally
        {
            // Closes the connection on every path, including the early returns.
            if (con != null)
                con.disconnect();
        }

        // An empty string here means a 200 reply with an empty body.
        return result_message;
    }

    @Override
    protected void onPostExecute(String Result) {
        super.onPostExecute(Result);

        // Called on the main thread; if no listener was given, the result goes nowhere.
        if (mListener != null)
            mListener.OnTaskFinished(Result);
    }
}
