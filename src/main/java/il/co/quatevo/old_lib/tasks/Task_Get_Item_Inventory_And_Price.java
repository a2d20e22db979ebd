/*
 * Posts an item inventory and price request to the InventoryAndPrice endpoint and hands the raw
 * response to a listener. The JSON body is built like the item history request: token, device
 * data, item, price list, optional card code, warehouse, unit switch and history filters, plus an
 * optional IncludeHistoryFromAllBP flag. When the enable_log setting is on, a Logs row with the
 * parameters, time, date and URL is inserted through GeneralRoomHandler before the request is
 * sent. No dialog is shown; on "Fail" the task only shows a toast.
 */
package il.co.quatevo.old_lib.tasks;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.Logs;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Task_Get_Item_Inventory_And_Price extends AsyncTask< String, Integer, String>
{
    private GetItemInventoryAndPrice mListener;
    /**
     * Held weakly so the task does not keep the context alive; get() can return null once the
     * context is gone.
     */
    private WeakReference< Context > mWeakReference;

    private String SERVER_URL;
    private String TOKEN;

    private SharedPreferences mSettingsPreferences;
    private SharedPreferences mPermissionsPreferences;




    public interface GetItemInventoryAndPrice
    {
        void OnGetItemInventoryAndPrice( String result );
    }




    public Task_Get_Item_Inventory_And_Price( Context context , GetItemInventoryAndPrice listener )
    {
        mWeakReference = new WeakReference<>(context);
        mListener = listener;

        SERVER_URL = AppUtils.getServerURL( context );
        TOKEN = AppUtils.getToken( context );
        mPermissionsPreferences = context.getSharedPreferences( "permissions_preferences" , Context.MODE_PRIVATE );
        mSettingsPreferences = context.getSharedPreferences( "settings_preferences" , Context.MODE_PRIVATE );
    }




    @Override
    protected String doInBackground( String... params )
    {
        // Declared outside the try block so the logging step after the JSON block can read it.
        URL url;
        HttpsURLConnection connection = null;

        // A null params array fails at once without opening a connection. Otherwise at least three
        // entries are needed, since params[1] and params[2] are read.
        if( params != null )
        {
            try
            {
                if( !Const_Lib.prepareSecurityCertificate( mWeakReference.get()) )
                    return "Fail";

                url = new URL( SERVER_URL + "InventoryAndPrice" );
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
                    json_object.put( "Token", TOKEN );
                    json_object.put( "DeviceId", AppUtils.getDeviceID( mWeakReference.get() ) );
                    json_object.put( "FCM_Token", AppUtils.getFCMToken( mWeakReference.get() ) );
                    json_object.put( "Location", AppUtils.getLocation( mWeakReference.get() ) );
                    json_object.put( "ItemCode" , params[1] );
                    json_object.put( "priceListCode" , params[2] );
                    // Any length of four or more sends CardCode, so adding a fifth parameter does
                    // not drop it.
                    if ( params.length >= 4 && params[3] != null )
                        json_object.put( "CardCode" , params[3] );

                    // The warehouse code falls back to "00" when none has been saved.
                    if (mSettingsPreferences.getBoolean("enable_managing_selected_warehous_inventory", false))
                        json_object.put("WhsCode", mSettingsPreferences.getString("default_warehouse_id", "00"));

                    if (mPermissionsPreferences.getBoolean("enable_view_all_measurement_unit_switch", false))
                        json_object.put("IsShowAllUoM", true);

                    itemHistoryTimePeriod = mSettingsPreferences.getInt("item_history_time_period", 0);
                    // Same rule as in the history request: the filters are added only if a period
                    // or a document count is set. Periods 13, 14 and 15 become 18, 24 and 36
                    // months, and any other value is used as months directly; 0 sends no FromDate.
                    if (itemHistoryTimePeriod > 0 || mSettingsPreferences.getInt("item_history_num_of_documents", 0) > 0 )
                    {
                        // Options 13, 14 and 15 stand for 18, 24 and 36 months
                        if (itemHistoryTimePeriod == 13) {
                            itemHistoryTimePeriod = itemHistoryTimePeriod + 5;
                            json_object.put("FromDate", AppUtils.getDateByMonth(-itemHistoryTimePeriod));
                        } else {
                            if (itemHistoryTimePeriod == 14) {
                                // For option 14, the period becomes 14 + 10 = 24, and -24 is
                                // passed to getDateByMonth.
                                itemHistoryTimePeriod = itemHistoryTimePeriod + 10;
                                json_object.put("FromDate", AppUtils.getDateByMonth(-itemHistoryTimePeriod));
                            } else {
                                if (itemHistoryTimePeriod == 15) {
                                    // For option 15, the period becomes 15 + 21 = 36.
                                    itemHistoryTimePeriod = itemHistoryTimePeriod + 21;
                                    json_object.put("FromDate", AppUtils.getDateByMonth(-itemHistoryTimePeriod));
                                } else if (itemHistoryTimePeriod > 0)
                                    json_object.put("FromDate", AppUtils.getDateByMonth(-itemHistoryTimePeriod));
                            }
                        }
                        // Sent even as 0 when only a period is set.
                        json_object.put("NumOfDocs", mSettingsPreferences.getInt("item_history_num_of_documents", 0));
                        if (mSettingsPreferences.getStringSet("item_history_selected_documents", null) != null)
                            json_object.put("DocTypes", new JSONArray(mSettingsPreferences.getStringSet("item_history_selected_documents", null)));
                    }
                    // Sits outside the filter block, so the flag is sent whether or not filters
                    // are set. Boolean.parseBoolean turns any text other than "true", ignoring
                    // case, into false.
                    if ( params.length > 4 && params[4] != null )
                        json_object.put( "IncludeHistoryFromAllBP" , Boolean.parseBoolean( params[4] ) );
                }
                catch ( JSONException e )
                {
                    return "Fail";
                }



                StringBuilder methodParams = new StringBuilder();
                // Joins every parameter with a trailing space, and null ones appear as "null". For
                // example, {"x", "A1", "P2"} gives "x A1 P2 ".
                for( int i = 0 ; i < params.length ; i++ )
                    methodParams.append( params[i] ).append(" ");


                // The log row is written before the request is sent, so it is recorded even if the
                // request then fails.
                if( mSettingsPreferences.getBoolean( "enable_log" , false ))
                {
                    // Time and date come from two separate Calendar readings and are formatted in
                    // the device locale.
                    Logs log = new Logs(
                            methodParams.toString(),
                            new SimpleDateFormat( "H:mm:ss" , Locale.getDefault() ).format( Calendar.getInstance().getTime() ),
                            new SimpleDateFormat( "dd/MM/yyyy" , Locale.getDefault() ).format( Calendar.getInstance().getTime() ),
                            url.toString());

                    // Runs on the background thread before the request is sent. The application
                    // context is cast to Application for the handler.
                    GeneralRoomHandler db_handler = new GeneralRoomHandler( (Application) mWeakReference.get().getApplicationContext() );
                    db_handler.insertLogs( log );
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
                    // readLine drops line breaks, so the body is joined into a single string.
                    while ( ( line = in.readLine() ) != null)
                        response.append( line );



                    connection.disconnect();
                    return response.toString();
                }
                else
                    return "Fail";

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
        else return "Fail" ;
    }




    @Override
    protected void onPostExecute(String result)
    {
        // Only null or the literal "Fail" counts as failure; otherwise the raw response goes to
        // the listener, if one was given.
        if( result != null && !result.equals( "Fail" ) )
        {
            if( mListener != null )
                mListener.OnGetItemInventoryAndPrice( result );
        }
        else AppUtils.showToast( mWeakReference.get() , "Unable to load item history" );
    }

}
