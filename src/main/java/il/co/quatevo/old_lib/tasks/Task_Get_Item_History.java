/*
 * Requests the history of one item from the ItemSpecificHistory endpoint while a please-wait
 * dialog is shown. The constructor reads the server URL, the token and two preference files, and
 * creates the dialog; onPreExecute shows it. doInBackground builds a JSON body from the caller's
 * parameters and from settings such as warehouse, unit display and the history period and document
 * filters, then posts it. onPostExecute closes the dialog and either passes the raw response to
 * the listener or shows a toast when the result is "Fail".
 */
package il.co.quatevo.old_lib.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Task_Get_Item_History extends AsyncTask< String, Integer, String>
{
    private GetItemHistory mListener;
    /**
     * Held weakly so the running task does not keep the context alive; each use calls get() and
     * may receive null.
     */
    private WeakReference< Context > mWeakReference;
    private ProgressDialog mProgressDialog;

    private String SERVER_URL;
    private String TOKEN;

    /**
     * settings_preferences supplies the warehouse and history filter values, and
     * permissions_preferences supplies the unit switch flag.
     */
    private SharedPreferences mSettingsPreferences;
    private SharedPreferences mPermissionsPreferences;




    public interface GetItemHistory
    {
        void OnGetItemHistoryFinished( String result );
    }




    public Task_Get_Item_History( Context context , GetItemHistory listener )
    {
        mWeakReference = new WeakReference<>(context);
        mListener = listener;

        SERVER_URL = AppUtils.getServerURL( context );
        TOKEN = AppUtils.getToken( context );
        mPermissionsPreferences = context.getSharedPreferences( "permissions_preferences" , Context.MODE_PRIVATE );
        mSettingsPreferences = context.getSharedPreferences( "settings_preferences" , Context.MODE_PRIVATE );

        // Created here with the context given at construction, and shown only in onPreExecute.
        mProgressDialog = new ProgressDialog( context , android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth );
    }




    @Override
    protected void onPreExecute()
    {
        Context context = mWeakReference.get();
        // If the context has been collected, the dialog is not shown, and onPostExecute then finds
        // it not showing and skips dismissing it.
        if( context != null && mProgressDialog != null )
        {
            mProgressDialog.setMessage( context.getString( R.string.global_dialog_please_wait ) );
            mProgressDialog.setCanceledOnTouchOutside( false );
            mProgressDialog.show();
        }
    }




    @Override
    protected String doInBackground( String... params )
    {
        // params[0] is not read here. params[1] is the item code, params[2] the price list code
        // and params[3] an optional card code, so at least three entries are needed.
        if( params != null )
        {
            HttpsURLConnection connection = null;
            try
            {
                // If certificate setup fails, the task returns "Fail" before any connection is
                // opened.
                if( !Const_Lib.prepareSecurityCertificate( mWeakReference.get()) )
                    return "Fail";

                URL url = new URL( SERVER_URL + "ItemSpecificHistory" );
                connection = (HttpsURLConnection) url.openConnection();


                connection.setDoOutput( true );
                connection.setRequestMethod( "POST" );
                connection.setRequestProperty( "Content-Type" , "application/json" );
                connection.setRequestProperty( "Accept" , "application/json" );

                connection.setConnectTimeout( 240000 );
                connection.setReadTimeout(    240000 );




                int itemHistoryTimePeriod;
                JSONObject json_object = new JSONObject();
                try
                {
                    json_object.put( "Token"        , TOKEN );
                    json_object.put( "DeviceId"     , AppUtils.getDeviceID( mWeakReference.get() ) );
                    json_object.put( "FCM_Token"    , AppUtils.getFCMToken( mWeakReference.get() ) );
                    json_object.put( "Location"     , AppUtils.getLocation( mWeakReference.get() ) );

                    json_object.put( "ItemCode"     , params[1]  );
                    json_object.put( "priceListCode", params[2]  );
                    // CardCode is added only when exactly four parameters are given; with five
                    // parameters it is left out.
                    if( params.length == 4 && params[3] != null )
                        json_object.put( "CardCode" , params[3]  );

                    // WhsCode falls back to "00" when the flag is on but no warehouse id has been
                    // saved.
                    if( mSettingsPreferences.getBoolean( "enable_managing_selected_warehous_inventory" , false ) )
                        json_object.put( "WhsCode" ,  mSettingsPreferences.getString( "default_warehouse_id" , "00" ));

                    if( mPermissionsPreferences.getBoolean( "enable_view_all_measurement_unit_switch" , false ) )
                        json_object.put( "IsShowAllUoM" , true );

                    itemHistoryTimePeriod = mSettingsPreferences.getInt( "item_history_time_period" , 0 );
                    // The date and document filters are added only if a time period or a document
                    // count is set. With both at 0, no FromDate or NumOfDocs is sent. Any period
                    // other than 13 to 15 is used directly as a number of months. With only a
                    // document count set, no FromDate is sent.
                    if( itemHistoryTimePeriod > 0 || mSettingsPreferences.getInt( "item_history_num_of_documents" , 0 ) > 0 )
                    {
                            // Options 13, 14 and 15 stand for 18, 24 and 36 months
                            if ( itemHistoryTimePeriod == 13 ) {
                                itemHistoryTimePeriod = itemHistoryTimePeriod + 5;
                                json_object.put("FromDate", AppUtils.getDateByMonth(-itemHistoryTimePeriod));
                            }
                            else {
                                if ( itemHistoryTimePeriod == 14 ) {
                                    // For option 14, the period becomes 14 + 10 = 24, and -24 is
                                    // passed to getDateByMonth.
                                    itemHistoryTimePeriod = itemHistoryTimePeriod + 10;
                                    json_object.put("FromDate", AppUtils.getDateByMonth(-itemHistoryTimePeriod));
                                }
                                else {
                                    if ( itemHistoryTimePeriod == 15 ) {
                                        // For option 15, the period becomes 15 + 21 = 36.
                                        itemHistoryTimePeriod = itemHistoryTimePeriod + 21;
                                        json_object.put("FromDate", AppUtils.getDateByMonth(-itemHistoryTimePeriod));
                                    }
                                    else if ( itemHistoryTimePeriod > 0 ) json_object.put("FromDate", AppUtils.getDateByMonth(-itemHistoryTimePeriod));
                                }
                            }
                            // NumOfDocs is sent even when it is 0, as long as a period is set.
                            json_object.put( "NumOfDocs" , mSettingsPreferences.getInt( "item_history_num_of_documents" , 0 ) );
                            // DocTypes is sent only when a selection has been saved; a saved empty
                            // set still produces an empty array.
                            if( mSettingsPreferences.getStringSet( "item_history_selected_documents" , null ) != null )
                                json_object.put( "DocTypes" , new JSONArray( mSettingsPreferences.getStringSet( "item_history_selected_documents" , null ) ) );
                    }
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

                    String line; StringBuilder response = new StringBuilder();
                    // readLine drops line breaks, so the body is joined into a single string.
                    while ( ( line = in.readLine() ) != null)
                        response.append( line );



                    connection.disconnect();
                    return response.toString();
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
        }
        else return "Fail" ;
    }




    @Override
    protected void onPostExecute( String result )
    {
        // The dialog is closed before the listener runs, on both success and failure.
        if( mProgressDialog != null && mProgressDialog.isShowing() )
            mProgressDialog.dismiss();

        // Besides null, the literal "Fail" is the only failure signal from doInBackground; a body
        // that reads exactly "Fail" is treated the same way.
        if( result != null && !result.equals( "Fail" ) )
        {
            if( mListener != null )
                mListener.OnGetItemHistoryFinished( result );
        }
        else AppUtils.showToast( mWeakReference.get() , "Unable to load item history" );
    }




}
