/*
 * Runs as a long-lived Android service that, on a repeating timer, asks the sync server for every
 * record changed since the stored last-update time and merges the reply into the local database.
 * onStartCommand and restartForeground start the timer. Each tick reads preferences, calls
 * getAllLastDataChanges for the raw JSON and checks the ErrorCode, then hands the body to
 * onAllLastDataChanges, which stores the new server time and writes each list. The timer, its task
 * and the current instance are static, so every instance shares them, and startTimer cancels the
 * old timer first. On destruction or task removal the service broadcasts RESTART_INTENT so a
 * receiver can start it again.
 */
package il.co.quatevo.sync_service.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.Gson;

import il.co.quatevo.R;
import il.co.quatevo.db.QuateVo.UpdatesRoomHandler;
import il.co.quatevo.db.last_document.LastDocumentHandler;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.sync_service.service.restarter.JobService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncService extends Service {

    private static String TAG = "MyService";
    /**
     * Set in onCreate. isServiceRuns and the static accessors read it to tell whether an instance
     * exists.
     */
    private static SyncService mCurrentService;
    /**
     * Identifies the foreground notification; posting again with the same id replaces it rather
     * than adding another.
     */
    protected static final int NOTIFICATION_ID = 1337;

    /**
     * Static, so all instances share one timer and stoptimertask can cancel it without an
     * instance.
     */
    private static Timer timer;
    private static TimerTask timerTask;
    /**
     * Tick count since the last onStartCommand, used only in log text.
     */
    private int counter = 0;
    private SyncLog mSyncLog;

    private SharedPreferences mSettingsPreferences;

    /**
     * On Android O and above the foreground notification is set up here, before the instance and
     * settings fields are assigned.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            restartForeground();
        mCurrentService = this;
        mSettingsPreferences = getSharedPreferences("settings_preferences",Context.MODE_PRIVATE);
    }

    /**
     * Resets the tick counter, restarts the timer and returns START_STICKY so the system recreates
     * the service after killing it. On that recreation the system passes a null intent, which is
     * the case handed to ProcessMainClass.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.d(TAG, "restarting Service !!");
        counter = 0;
        if (intent == null)
            new ProcessMainClass().launchService(this);
        // Below O the foreground setup did not run in onCreate, so it runs here instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            restartForeground();
        this.startTimer();
        return Service.START_STICKY;
    }

    /**
     * Does nothing below Android M. From M it builds a tap action that broadcasts to
     * NotificationBroadcastReceiver, and only from O does it create the channel and call
     * startForeground. It then restarts the timer. Any exception is logged and swallowed, so a
     * failure before startTimer leaves the service without a foreground notification and without a
     * new timer.
     */
    public void restartForeground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.i(TAG, "restarting foreground");
            try {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The id serviceNotificationChannelId must match the one
                    // NotificationBroadcastReceiver opens settings for. Creating a channel that
                    // already exists changes nothing.
                    NotificationChannel notificationChannel = new NotificationChannel("serviceNotificationChannelId", "Hidden Notification Service", NotificationManager.IMPORTANCE_DEFAULT);
                    notificationManager.createNotificationChannel(notificationChannel);
                }
                // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent across restarts
                // instead of creating new ones.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 1, new Intent(this, NotificationBroadcastReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForeground(NOTIFICATION_ID, new Notification.Builder(this, "serviceNotificationChannelId").setContentTitle(getString(R.string.sync_log_complete))
                            .setContentText(getString(R.string.sync_log_close_notification)).setContentIntent(pendingIntent).setSmallIcon(R.mipmap.ic_es_mipmap).getNotification());
                }
                Log.i(TAG, "restarting foreground successful");
                startTimer();
            }
            catch (Exception e) {
                Log.e(TAG, "Error in notification " + e.getMessage());
            }
        }
    }

    /**
     * This is a started service only: binding is not supported, so null is returned.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy called");
        // Broadcast RESTART_INTENT to this app's receiver so it can start the service again.
        Intent broadcastIntent = new Intent(Globals.RESTART_INTENT).setPackage(getPackageName());
        sendBroadcast(broadcastIntent);
        // The timer is static and keeps firing after destruction unless it is cancelled here.
        stoptimertask();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.i(TAG, "onTaskRemoved called");
        // Restart is requested only while JobService reports the service as running; the timer is
        // stopped either way.
        if (JobService.serviceIsRunning) {
            Intent broadcastIntent = new Intent(Globals.RESTART_INTENT).setPackage(getPackageName());
            sendBroadcast(broadcastIntent);
        }
        stoptimertask();
    }

    public void startTimer() {
        Log.i(TAG, "Starting timer");
        // Cancels any earlier timer first, so repeated calls from onStartCommand and
        // restartForeground never leave two timers firing.
        stoptimertask();
        //set a new Timer
        timer = new Timer();
        //initialize the TimerTask's job
        initializeTimerTask();
        //schedule the timer: first run after 1 second, then every configured period
        Log.i(TAG, "Scheduling...");
        // Period in milliseconds; the default of 900000 is 15 minutes. Timer.schedule uses
        // fixed-delay execution on a single thread, so a slow network call pushes later ticks back
        // instead of overlapping them.
        long interval = mSettingsPreferences.getLong("sync_service_period", 900000L);
        timer.schedule(timerTask, 1000L, interval);
    }

    /**
     * Builds the task that runs on the Timer's background thread, which is why it can do blocking
     * network I/O directly. Each tick may write a log entry. Then, only when enable_service_sync
     * is on and a last-update stamp exists, it sends a request and checks the ErrorCode, and
     * either applies the changes or logs the server error.
     */
    public void initializeTimerTask() {
        Log.i(TAG, "initialising TimerTask");
        timerTask = new TimerTask() {
            public void run() {
                // Post-increment: the first tick logs 0 here and then writes counter 1 to the sync
                // log.
                Log.i("in timer", "in timer ++++  " + (counter++));

                SharedPreferences mPermissionsPreferences = getSharedPreferences("permissions_preferences", MODE_PRIVATE);
                // write_sync_logs defaults to true, so logging stays on unless it is explicitly
                // turned off.
                if (mPermissionsPreferences.getBoolean("write_sync_logs", true))
                    insertLog("0", "counter " + counter);

                SharedPreferences mSettingsPreferences = getSharedPreferences("settings_preferences", MODE_PRIVATE);
                // Sync itself defaults to off. This local variable shadows the field of the same
                // name.
                if (mSettingsPreferences.getBoolean("enable_service_sync", false)) {
                    String lastTimeUpdatedAtServer = mPermissionsPreferences.getString(Globals.LAST_TIME_UPDATED, "");
                    // With no stamp there is no point to ask changes from, so the tick ends
                    // without contacting the server.
                    if (lastTimeUpdatedAtServer.isEmpty())
                        return;
                    // The stamp is expected as a date and a time separated by a space. Element 0
                    // becomes FromDate and element 1 becomes FromTime.
                    String[] dateTime = lastTimeUpdatedAtServer.split(" ");
                    String responseFromService = getAllLastDataChanges(dateTime);
                    // Fail covers transport errors, a non-200 status and a failed certificate
                    // setup. In those cases nothing more is done on this tick.
                    if (responseFromService != null && !responseFromService.equals("Fail")) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseFromService);
                            // A reply without the Error object or its ErrorCode throws
                            // JSONException, which is caught below and, with logging on, recorded
                            // as 103.
                            int error = jsonObject.getJSONObject("Error").getInt("ErrorCode");
                            if (error == 0) {
                                onAllLastDataChanges(responseFromService);
                                if (mPermissionsPreferences.getBoolean("write_sync_logs", true))
                                    insertLog("0", "data received");
                            } else {
                                // A non-zero code leaves the stored stamp unchanged, so the next
                                // tick asks for the same range again.
                                AppUtils.showJsonAlertDialog(SyncService.this,jsonObject, true);
                                if (mPermissionsPreferences.getBoolean("write_sync_logs", true))
                                    insertLog(String.valueOf(jsonObject.getJSONObject("Error").getInt("ErrorCode")), jsonObject.getJSONObject("Error").getString("ErrorMessage"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (mPermissionsPreferences.getBoolean("write_sync_logs", true))
                                insertLog("103", "data wasn't received " + e.toString());
                        }
                    }
                }
            }
        };
    }

    /**
     * Stops the sync timer.
     */
    public static void stoptimertask() {
        //stop the timer, if it's not already null
        if (timer != null) {
            timer.cancel();
            // Nulling the field lets startTimer and later calls see that no timer is active.
            timer = null;
        }
    }

    /**
     * True when an instance has been registered. ping always returns true, so this comes down to a
     * non-null check on mCurrentService.
     */
    public static boolean isServiceRuns() {
        try {
            return mCurrentService != null && mCurrentService.ping();
        } catch (NullPointerException e) {
            return false;
        }
    }

    private boolean ping() {
        return true;
    }

    public static SyncService getmCurrentService() {
        return mCurrentService;
    }

    public static void setmCurrentService(SyncService mCurrentService) {
        SyncService.mCurrentService = mCurrentService;
    }

    /**
     * Posts a JSON request to the AllLastDataChanges_ endpoint and returns the whole response body
     * as one string. It returns the literal Fail on a certificate setup failure, a JSON build
     * error, an I/O error or any non-200 status. The price-list codes and the card codes with
     * special prices are read from the local database and sent as arrays.
     */
    public String getAllLastDataChanges(String[] dateTime) {
        UpdatesRoomHandler mDbHandler = new UpdatesRoomHandler(getApplication());
        String[] priceListCodes = mDbHandler.getPriceListCodes();
        String[] listOfCardCodesThatHaveSpecialPricesList = mDbHandler.getBPsHaveSpecialPrices();

        SharedPreferences settings = getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        SharedPreferences permissionsPreferences = getSharedPreferences("permissions_preferences", MODE_PRIVATE);
        URL url;
        HttpsURLConnection urlConnection = null;
        try {
            if (!Const_Lib.prepareSecurityCertificate(this))
                return "Fail";

            String Server_URL = AppUtils.getSYNCServerURL(this);
            url = new URL(Server_URL + "AllLastDataChanges_");
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            // Both timeouts are 240000 ms, four minutes each.
            urlConnection.setConnectTimeout(240000);
            urlConnection.setReadTimeout(240000);
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArrayPriceListCodes = new JSONArray();
            for (int i = 0; i < priceListCodes.length; i++) {
                jsonArrayPriceListCodes.put(priceListCodes[i]);
            }

            JSONArray jsonArrayCardCodesList = new JSONArray();
            for (int i = 0; i < listOfCardCodesThatHaveSpecialPricesList.length; i++) {
                jsonArrayCardCodesList.put(listOfCardCodesThatHaveSpecialPricesList[i]);
            }
            try {
                jsonObject.put("Token", AppUtils.getToken(this));
                jsonObject.put("DeviceId", AppUtils.getDeviceID(this));
                jsonObject.put("FCM_Token", AppUtils.getFCMToken(this));
                jsonObject.put("Location", AppUtils.getLocation(this));
                jsonObject.put("FromDate", dateTime[0]);
                jsonObject.put("FromTime", dateTime[1]);
                jsonObject.put("ItemsPriceList", jsonArrayPriceListCodes);
                jsonObject.put("CardCodesList", jsonArrayCardCodesList);
                // slpCode defaults to 0 when unset. FilterBpBySlp carries the
                // disable_access_to_all_customers permission.
                jsonObject.put("SlpCode", settings.getInt("slpCode", 0));
                jsonObject.put("FilterBpBySlp", permissionsPreferences.getBoolean("disable_access_to_all_customers", false));
                // When this setting is off, WhsCode is left out of the request entirely rather
                // than sent empty.
                if (settings.getBoolean("enable_managing_selected_warehous_inventory", false)) {
                    // if user chose a store, then send whsCode in the request
                    jsonObject.put("WhsCode", settings.getString("default_warehouse_id", null));
                }

            } catch (JSONException e) {
                if (permissionsPreferences.getBoolean("write_sync_logs", true))
                    insertLog("101", "request wasn't sent " + e.toString());
                return "Fail";

            }
            // try-with-resources closes the stream, which completes the request body before the
            // status is read.
            try (OutputStream os = urlConnection.getOutputStream()) {
                os.write(jsonObject.toString().getBytes());
                os.flush();
            }

            // A non-200 status returns Fail without a log entry, unlike the exception paths.
            if (urlConnection.getResponseCode() != HttpsURLConnection.HTTP_OK)
                return "Fail";
            if (permissionsPreferences.getBoolean("write_sync_logs", true))
                insertLog("0", "request was sent");
            StringBuilder sb = new StringBuilder();
            // readLine drops line breaks, so a multi-line body is joined into one line; JSON
            // parsing is unaffected.
            try (BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()))) {
                String output;
                while ((output = br.readLine()) != null) {
                    sb.append(output);
                }
            }
            urlConnection.disconnect();

            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
            if (permissionsPreferences.getBoolean("write_sync_logs", true))
                insertLog("102", "request wasn't sent " + e.toString());
            return "Fail";
        } finally {
            // Runs on every exit path, including the early Fail returns after the connection is
            // opened.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

    }

    /**
     * Applies a successful reply on the timer thread. It parses the reply with Gson and stores
     * DateTimeAtServer as the new last-update stamp. It then passes each list to
     * UpdatesRoomHandler only when that list is non-null and non-empty, so an absent or empty list
     * leads to no database call.
     */
    public void onAllLastDataChanges(String response) {
        System.out.println("task is finished in time");

        Gson gson = new Gson();
        AllLastDataChangesResponse lastDataChangesResponse = gson.fromJson(response, AllLastDataChangesResponse.class);

        SharedPreferences mPermissionsPreferences = getSharedPreferences("permissions_preferences", MODE_PRIVATE);
        // The stamp is saved before any list is written. The next tick requests changes from this
        // server time.
        mPermissionsPreferences.edit().putString(Globals.LAST_TIME_UPDATED, lastDataChangesResponse.DateTimeAtServer).apply();

        UpdatesRoomHandler mDbHandler = new UpdatesRoomHandler(getApplication());

        if (lastDataChangesResponse.ItemsList != null && !lastDataChangesResponse.ItemsList.isEmpty())
            mDbHandler.insertOrUpdateItem(lastDataChangesResponse.ItemsList);
        if (lastDataChangesResponse.InventoryList != null && !lastDataChangesResponse.InventoryList.isEmpty())
            mDbHandler.insertOrUpdateInventory(lastDataChangesResponse.InventoryList);
        if (lastDataChangesResponse.BpList != null && !lastDataChangesResponse.BpList.isEmpty())
            mDbHandler.insertOrUpdateBP(lastDataChangesResponse.BpList);
        if (lastDataChangesResponse.LidList != null && !lastDataChangesResponse.LidList.isEmpty())
            mDbHandler.insertOrUpdateLid(lastDataChangesResponse.LidList);
        if (lastDataChangesResponse.SupplierList != null && !lastDataChangesResponse.SupplierList.isEmpty())
            mDbHandler.insertOrUpdateSuppliers(lastDataChangesResponse.SupplierList);
        if (lastDataChangesResponse.ItemsPriceList != null && !lastDataChangesResponse.ItemsPriceList.isEmpty())
            mDbHandler.updateItemsPrices(lastDataChangesResponse.ItemsPriceList);
        if (lastDataChangesResponse.ContactList != null && !lastDataChangesResponse.ContactList.isEmpty())
            mDbHandler.insertContacts(lastDataChangesResponse.ContactList);
        if (lastDataChangesResponse.SpecialPricesList != null && !lastDataChangesResponse.SpecialPricesList.isEmpty())
            mDbHandler.updateSpecialPrices(lastDataChangesResponse.SpecialPricesList);
        if (lastDataChangesResponse.ItemsUomList != null && !lastDataChangesResponse.ItemsUomList.isEmpty())
            mDbHandler.updateUM(lastDataChangesResponse.ItemsUomList);
        if (lastDataChangesResponse.ItemsGroupList != null && !lastDataChangesResponse.ItemsGroupList.isEmpty())
            mDbHandler.insertOrUpdateItemGroups(lastDataChangesResponse.ItemsGroupList);
        if (lastDataChangesResponse.propertyList != null && !lastDataChangesResponse.propertyList.isEmpty())
            mDbHandler.insertOrUpdateProperties(lastDataChangesResponse.propertyList);
        if (lastDataChangesResponse.CreditLimitsList != null && !lastDataChangesResponse.CreditLimitsList.isEmpty())
            mDbHandler.insertOrUpdateCreditLimits(lastDataChangesResponse.CreditLimitsList);
        if (lastDataChangesResponse.TerritoriesList != null && !lastDataChangesResponse.TerritoriesList.isEmpty())
            mDbHandler.insertOrUpdateTerritories(lastDataChangesResponse.TerritoriesList);
        if (lastDataChangesResponse.SalesPersonList != null && !lastDataChangesResponse.SalesPersonList.isEmpty())
            mDbHandler.insertOrUpdateSalesMen(lastDataChangesResponse.SalesPersonList);
        if (lastDataChangesResponse.WarehouseList != null && !lastDataChangesResponse.WarehouseList.isEmpty())
            mDbHandler.insertOrUpdateWareHouses(lastDataChangesResponse.WarehouseList);
        if (lastDataChangesResponse.BPGroupList != null && !lastDataChangesResponse.BPGroupList.isEmpty())
            mDbHandler.insertOrUpdateBPGroups(lastDataChangesResponse.BPGroupList);
        if (lastDataChangesResponse.BankList != null && !lastDataChangesResponse.BankList.isEmpty())
           mDbHandler.insertOrUpdateBankList(lastDataChangesResponse.BankList);
        if (lastDataChangesResponse.ItemsBarcodeList != null && !lastDataChangesResponse.ItemsBarcodeList.isEmpty())
            mDbHandler.insertOrUpdateBarcodes(lastDataChangesResponse.ItemsBarcodeList);
        if (lastDataChangesResponse.BPItemHistoryList != null && !lastDataChangesResponse.BPItemHistoryList.isEmpty())
            mDbHandler.insertOrUpdateBpHistory(lastDataChangesResponse.BPItemHistoryList);
        // The nested object is checked first, then each of its two lists on its own.
        if (lastDataChangesResponse.AttendedUserList != null){
            if (lastDataChangesResponse.AttendedUserList.attended_user_list != null && !lastDataChangesResponse.AttendedUserList.attended_user_list.isEmpty())
                mDbHandler.insertOrUpdateAttendedUsers(lastDataChangesResponse.AttendedUserList.attended_user_list);
            if (lastDataChangesResponse.AttendedUserList.employee_list != null && !lastDataChangesResponse.AttendedUserList.employee_list.isEmpty())
                mDbHandler.insertOrUpdateEmployees(lastDataChangesResponse.AttendedUserList.employee_list);
        }

    }

    /**
     * Builds a SyncLog stamped with the current local time to the minute and stores it through
     * LastDocumentHandler. In this class, errorCode 0 marks normal progress, and 101, 102 and 103
     * mark request-building, I/O and reply-parsing failures.
     */
    private void insertLog(String errorCode, String Message) {
        mSyncLog = new SyncLog();
        String pattern = "dd/MM/yyyy HH:mm";
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe and
        // this method runs on the timer thread.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        Date date = new Date();
        mSyncLog.DateAndTime = simpleDateFormat.format(date);
        mSyncLog.ErrorCode = errorCode;
        mSyncLog.Message = Message;
        LastDocumentHandler lastDocumentHandler = new LastDocumentHandler(this);
        lastDocumentHandler.insertLog(mSyncLog);
    }
}
