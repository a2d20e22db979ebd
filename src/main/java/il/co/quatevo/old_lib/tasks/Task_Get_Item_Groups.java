/*
 * Fetches the item groups from the server in the background by posting a JSON body that holds only
 * the token to the ItemGroups endpoint. The raw response text, or "Fail", goes back to the
 * starting activity through Post_Run_Callback. Server address and token are read from the
 * "Parameters" preferences when the task is built, so later preference changes do not reach a task
 * that already exists. When built with a progress bar and a text view, the task reports coarse
 * steps: 1 after the certificate check, 2 for each response line and 5 when done, out of
 * maxProgress.
 */
package il.co.quatevo.old_lib.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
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

public class Task_Get_Item_Groups extends AsyncTask< String, Integer, String>
{

    private Activity activity;
    private ProgressDialog mDialog;
    private Post_Run_Callback callback;

    private ProgressBar pBar;
    private TextView percent;

    /**
     * Upper bound of the progress scale. The published steps are 1, 2 and 5, so the bar jumps
     * straight to full at the end.
     */
    private final int maxProgress = 5;

    private String SERVER_URL;
    private String TOKEN;



    public interface Post_Run_Callback
    {
        void on_Get_Item_Groups_Finished( String resp );
    }


    public Task_Get_Item_Groups(Activity _activity)
    {
        activity = _activity;
        // The activity must implement Post_Run_Callback; otherwise this cast throws
        // ClassCastException as soon as the task is created.
        callback = (Post_Run_Callback) activity;


        // Load parameters
        SharedPreferences sp = activity.getSharedPreferences( "Parameters" , Context.MODE_PRIVATE );
        // Read once here, so the task keeps these values even if the preferences change before it
        // runs.
        SERVER_URL = sp.getString( "SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL );
        TOKEN = sp.getString( "TOKEN_API", "easySale" );
    }




    /**
     * Variant that also drives a progress bar and a percentage label. The bar must be non-null,
     * because setMax is called on it right away.
     */
    public Task_Get_Item_Groups(Activity _activity , ProgressBar _progress_bar , TextView _percent)
    {
        activity = _activity;
        callback = (Post_Run_Callback) activity;

        percent = _percent;
        pBar = _progress_bar;
        pBar.setMax( maxProgress );


        // Load parameters
        SharedPreferences sp = activity.getSharedPreferences( "Parameters" , Context.MODE_PRIVATE );
        SERVER_URL = sp.getString( "SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL );
        TOKEN = sp.getString( "TOKEN_API", "easySale" );
    }




    @Override
    protected void onPreExecute()
    {
    }




    @Override
    protected void onProgressUpdate( Integer... progress)
    {
        // With the one-argument constructor both views are null, so progress updates are ignored.
        if( pBar != null && percent != null )
        {
            pBar.setProgress( progress[0] );
            // Percentage of maxProgress, truncated to int. For example, step 2 gives 2 / 5 * 100 =
            // 40.
            int p =  (int) (( Double.valueOf( progress[0] ) / maxProgress ) * 100 );
            percent.setText( "מוריד בלוק " + progress[0] + " מיתוך " + maxProgress + "               %" + p + " " );
        }
    }




    @Override
    protected String doInBackground( String... params )
    {
        HttpsURLConnection connection = null;
        try
        {
            // If certificate setup fails, no connection is opened and the caller receives "Fail".
            if( !Const_Lib.prepareSecurityCertificate( activity) )
                return "Fail";

            publishProgress( 1 );

            URL url = new URL( SERVER_URL + "ItemGroups" );
            connection = (HttpsURLConnection) url.openConnection();


            connection.setDoOutput( true );
            connection.setRequestMethod( "POST" );
            connection.setRequestProperty( "Content-Type" , "application/json" );
            connection.setRequestProperty( "Accept" , "application/json" );

            // Both timeouts are 240000 ms, which is four minutes each.
            connection.setConnectTimeout( 240000 );
            connection.setReadTimeout( 240000 );



            JSONObject json_object = new JSONObject();
            try
            {
                json_object.put( "Token"   , TOKEN  );
            }
            catch ( JSONException e )
            {
                return "Fail";
            }




            String jsonInputString = json_object.toString();


            // Send the request
            OutputStream os = connection.getOutputStream();
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            os.write( jsonInputString.getBytes() );
            os.flush();



            int responseCode = connection.getResponseCode(); // To Check for 200
            if( responseCode == HttpsURLConnection.HTTP_OK )
            {
                BufferedReader in = new BufferedReader( new InputStreamReader( connection.getInputStream() ) );

                String line; StringBuilder response = new StringBuilder();
                // readLine drops line breaks, so the returned body is the lines joined with
                // nothing between them.
                while ( ( line = in.readLine() ) != null)
                {
                    publishProgress( 2 );
                    response.append( line );
                }

                publishProgress( 5 );


                connection.disconnect();
                return response.toString();
            }
            else
            {
                // Any status other than 200 yields "Fail" without reading the error body.
                return "Fail";
            }

        }
        catch( IOException e )
        {
            return "Fail";
        }
        finally
        {
            if( connection != null )
            {
                connection.disconnect();
            }
        }

    }




    @Override
    protected void onPostExecute(String result)
    {
        // The result is passed on unchanged, so the callback itself must tell "Fail" apart from a
        // real response.
        callback.on_Get_Item_Groups_Finished( result );
    }

}
