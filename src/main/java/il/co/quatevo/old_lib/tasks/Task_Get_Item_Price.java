/*
 * Posts a token-only JSON body to an endpoint whose path the caller supplies, and returns the raw
 * response to the starting activity through Post_Run_Callback. A horizontal ProgressDialog is
 * configured in onPreExecute but is first shown by the first progress update, so it appears only
 * after the certificate check has passed. The activity must implement the callback interface. Both
 * a real result and "Fail" reach the callback after the dialog is dismissed.
 */
package il.co.quatevo.old_lib.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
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

public class Task_Get_Item_Price extends AsyncTask< String, Integer, String>
{

    private Activity activity;
    private ProgressDialog mDialog;
    private Post_Run_Callback callback;

    private final int maxProgress = 5;

    private String SERVER_URL;
    private String TOKEN;



    public interface Post_Run_Callback
    {
        void on_Get_Item_Price_Finished( String resp );
    }


    public Task_Get_Item_Price(Activity _activity)
    {
        activity = _activity;
        // If the activity does not implement Post_Run_Callback, this cast throws
        // ClassCastException.
        callback = (Post_Run_Callback) activity;



        mDialog = new ProgressDialog( activity );


        // Load parameters
        SharedPreferences sp = activity.getSharedPreferences( "Parameters" , Context.MODE_PRIVATE );
        SERVER_URL = sp.getString( "SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL );
        TOKEN = sp.getString( "TOKEN_API", "easySale" );
    }




    @Override
    protected void onPreExecute()
    {
        mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDialog.setCancelable(true);
        mDialog.setMessage("Loading...");
        mDialog.setProgress(0);
        // The scale runs from 0 to 5, matching the published steps 1, 2 and 5.
        mDialog.setMax(maxProgress);
    }




    @Override
    protected void onProgressUpdate( Integer... progress)
    {
        // show() is called on every update; calling it again while the dialog is showing just
        // keeps it visible.
        mDialog.show();
        mDialog.setProgress( progress[0] );
    }




    @Override
    protected String doInBackground( String... params )
    {
        StringBuilder response;
        HttpsURLConnection connection = null;

        try
        {
            if( !Const_Lib.prepareSecurityCertificate( activity) )
                return "Fail";

            publishProgress( 1 );

            // params[1] and params[2] form the path, while params[0] is not read. For example,
            // "Prices" and "A100" give SERVER_URL + "Prices/A100".
            URL url = new URL( SERVER_URL + params[1] + "/" + params[2] );
            connection = (HttpsURLConnection) url.openConnection();


            connection.setDoOutput( true );
            connection.setRequestMethod( "POST" );
            connection.setRequestProperty( "Content-Type" , "application/json" );
            connection.setRequestProperty( "Accept" , "application/json" );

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
            os.write( jsonInputString.getBytes() );
            os.flush();



            int responseCode = connection.getResponseCode(); // To Check for 200
            if( responseCode == HttpsURLConnection.HTTP_OK )
            {
                BufferedReader in = new BufferedReader( new InputStreamReader( connection.getInputStream() ) );

                String line; response = new StringBuilder();
                // readLine drops line breaks, so the body is joined into a single string while
                // step 2 is published for each line.
                while ( ( line = in.readLine() ) != null)
                {
                    publishProgress( 2 );
                    response.append( line );
                }

                publishProgress( 5 );


                connection.disconnect();
            }
            else
            {
                // Non-200 statuses become "Fail", and the error body is not read.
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
                connection.disconnect();
        }

        // Reached only after a 200 response, because every other path has already returned; step 5
        // is published a second time here.
        publishProgress( 5 );
        return response.toString();
    }




    @Override
    protected void onPostExecute(String result)
    {
        // Dismissed only if an update ever showed the dialog; a failed certificate check never
        // shows it.
        if( mDialog.isShowing() )
            mDialog.dismiss();
        callback.on_Get_Item_Price_Finished( result );
    }

}
