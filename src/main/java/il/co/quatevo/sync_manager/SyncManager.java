/*
 * Arms two AlarmManager broadcasts to AlarmReceiver, told apart by action and request code, and
 * runs the card and item syncs one after the other. startSync chains the two AsyncTasks through
 * their completion callbacks, so items start only after cards finish, and a shared two-slot array
 * collects each result for the final notification. Slots for syncs that are switched off start as
 * true, so they show as done. With both syncs off nothing runs and no notification is posted.
 */
package il.co.quatevo.sync_manager;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.widget.LinearLayout;

import androidx.core.app.NotificationCompat;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import java.util.Calendar;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.tasks.full_sync.SyncronizeCards;
import il.co.quatevo.old_lib.tasks.full_sync.SyncronizeItems;

/**
 * Arms the alarms that AlarmReceiver receives (the daily auto sync, the end of the working
 * hours) and runs the auto sync: the business partner list and the item list, as chosen in the
 * system settings, followed by a notification that opens NotificationActivity with the result
 * ("notify_when_done").
 */
public class SyncManager {

    private static final String CHANNEL_ID = "auto_sync_channel";
    private static final int NOTIFICATION_ID = 1338;
    /**
     * Separate request codes keep the sync and lock alarms as two PendingIntents, so arming one
     * does not replace the other.
     */
    private static final int REQUEST_SYNC = 100;
    private static final int REQUEST_LOCK = 101;

    private final Context mContext;
    private final SharedPreferences mSettingsPreferences;

    public SyncManager(Context context) {
        mContext = context;
        mSettingsPreferences = context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Runs the auto sync every day at hour:minute.
     */
    public void registerSyncToAlarm(int hour, int minute) {
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null)
            return;
        // Fires daily from the next hour:minute; calling this again with a new time replaces the
        // earlier alarm, since the PendingIntent matches.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, nextTime(hour, minute), AlarmManager.INTERVAL_DAY,
                alarmIntent(AlarmReceiver.ALARM_TRIGGER, REQUEST_SYNC));
    }

    /**
     * Locks the app at hour:minute (the end of the working hours).
     */
    public void registerTimeToLockDevice(int hour, int minute) {
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null)
            return;
        // A one-shot alarm: it fires once and has to be armed again for another day.
        alarmManager.set(AlarmManager.RTC_WAKEUP, nextTime(hour, minute),
                alarmIntent(AlarmReceiver.LOCK_DEVICE_AT_HOUR, REQUEST_LOCK));
    }

    /**
     * Syncs the business partner list and the item list ("auto_sync_bp_cards",
     * "auto_sync_items"), from a screen (the entrance) or from the alarm.
     */
    public void startSync() {
        // the tasks' progress views need the app's theme, which the alarm's context lacks
        final Context context = new ContextThemeWrapper(mContext, R.style.AppTheme);
        final boolean syncCards = mSettingsPreferences.getBoolean("auto_sync_bp_cards", true);
        final boolean syncItems = mSettingsPreferences.getBoolean("auto_sync_items", true);
        // Slot 0 holds cards and slot 1 items; a sync that is switched off counts as successful
        // from the start.
        final boolean[] taskList = new boolean[]{!syncCards, !syncItems};

        if (syncCards) {
            // The progress bar and layout are created only for the task constructors and are not
            // added to any layout here.
            new SyncronizeCards(context, new LinearProgressIndicator(context), new LinearLayout(context), isSuccessed -> {
                // A null result counts as a failure.
                taskList[0] = isSuccessed != null && isSuccessed;
                // Items start from the cards callback, so the two syncs never overlap.
                if (syncItems)
                    startSyncItems(context, taskList);
                else
                    onSyncFinished(taskList);
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (syncItems) {
            startSyncItems(context, taskList);
        }
    }

    private void startSyncItems(Context context, final boolean[] taskList) {
        new SyncronizeItems(context, new LinearProgressIndicator(context), new LinearLayout(context), isSuccessed -> {
            taskList[1] = isSuccessed != null && isSuccessed;
            onSyncFinished(taskList);
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void onSyncFinished(boolean[] taskList) {
        // With notify_when_done off the results are dropped; the default is on.
        if (!mSettingsPreferences.getBoolean("notify_when_done", true))
            return;
        // NotificationActivity receives the results as a boolean[] extra.
        Intent intent = new Intent(mContext, NotificationActivity.class).putExtra("taskList", taskList);
        notifyUser(intent, mContext.getString(R.string.sync_log_complete));
    }

    private void notifyUser(Intent intent, String title) {
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null)
            return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    mContext.getString(R.string.sync_log_details), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // NEW_TASK is needed because mContext need not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The fixed request code with FLAG_UPDATE_CURRENT makes the latest results replace the
        // extras of an earlier unread notification.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notificationManager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_es_mipmap)
                .setContentTitle(title)
                .setContentText(mContext.getString(R.string.sync_log_details))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build());
    }

    private PendingIntent alarmIntent(String action, int requestCode) {
        Intent intent = new Intent(mContext, AlarmReceiver.class).setAction(action);
        return PendingIntent.getBroadcast(mContext, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /* the next moment at hour:minute, today or tomorrow */
    private static long nextTime(int hour, int minute) {
        // Example: at 14:30, nextTime(8, 0) gives tomorrow at 08:00 and nextTime(18, 0) gives
        // today at 18:00; adding a day rolls over month and year ends.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // A time equal to now counts as past, so the result is always in the future.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis())
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis();
    }
}
