/*
 * Handles three broadcast actions for scheduled work. After boot it registers the sync alarm again
 * at the saved hour and minute; on ALARM_TRIGGER it starts a sync only when auto-sync is enabled.
 * On LOCK_DEVICE_AT_HOUR it reads an active time window from the manager preferences and starts
 * LockDeviceActivity, either to lock the device when the app is in the foreground or to close the
 * app otherwise. Other actions fall through the switch and do nothing.
 */
package il.co.quatevo.sync_manager;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import il.co.quatevo.ux.LockDeviceActivity;

import java.io.File;
import java.util.List;

public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Custom action strings matched in onReceive; whoever schedules these broadcasts must use
     * exactly these values.
     */
    public static final String ALARM_TRIGGER = "ALARM_TRIGGER";
    public static final String LOCK_DEVICE_AT_HOUR = "LOCK_DEVICE_AT_HOUR";

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences mSettingsPreferences = context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        // A null intent or action is ignored, since the switch below needs a non-null string.
        if (intent == null || intent.getAction() == null) return;

        switch (intent.getAction()) {
            case Intent.ACTION_BOOT_COMPLETED:
                /* Re-register the sync alarm after reboot */
                SyncManager mSyncManager = new SyncManager(context);

                // Defaults 1 and 0 register the alarm for 01:00 when the user never picked a time.
                int mHourFromPreferences = mSettingsPreferences.getInt("auto_sync_selected_hour", 1);
                int mMinuteFromPreferences = mSettingsPreferences.getInt("auto_sync_selected_minute", 0);

                mSyncManager.registerSyncToAlarm(mHourFromPreferences, mMinuteFromPreferences);

                break;
            case ALARM_TRIGGER:
                // Auto-sync is off unless the preference was explicitly set to true.
                if (mSettingsPreferences.getBoolean("enable_auto_sync", false))
                    new SyncManager(context).startSync();
                break;
            case LOCK_DEVICE_AT_HOUR:
                // Checking the backing XML file first means nothing happens when the manager
                // preferences have never been written.
                String databasePreferencePath = context.getApplicationInfo().dataDir + "/shared_prefs/manager_preferences.xml";
                File file = new File(databasePreferencePath);
                if (!file.exists()) return;

                SharedPreferences managerPreferences =
                        context.getSharedPreferences("manager_preferences", Context.MODE_PRIVATE);
                String startTime = "07:00";
                String endTime = "00:00";
                boolean isStartContains = managerPreferences.contains("active_from");
                boolean isEndContains = managerPreferences.contains("active_to");
                // Both keys must exist; if either is missing, no activity is started. A stored
                // empty string falls back to the defaults, e.g. an empty "active_to" becomes
                // "00:00".
                if (isStartContains && isEndContains) {
                    String prefStartValue = managerPreferences.getString("active_from", startTime);
                    String prefEndValue = managerPreferences.getString("active_to", endTime);
                    startTime = !prefStartValue.isEmpty() ? prefStartValue : startTime;
                    endTime = !prefEndValue.isEmpty() ? prefEndValue : endTime;
                    // isAppIsInBackground returns false only when the top task belongs to this
                    // app's package.
                    if (!isAppIsInBackground(context)) {
                        Intent lockDeviceActivityIntent = new Intent(context, LockDeviceActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                .setAction("LOCK_DEVICE")
                                .putExtra("active_from", startTime)
                                .putExtra("active_to", endTime);
                        context.startActivity(lockDeviceActivityIntent);
                    } else {
                        // Only the CLOSE_APP action is sent here, without the time window extras.
                        Intent closeApp = new Intent(context, LockDeviceActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                .setAction("CLOSE_APP");
                        context.startActivity(closeApp);
                    }
                }
                break;
        }
    }

    /**
     * Returns true when ActivityManager is unavailable, no task is reported, or the top activity
     * belongs to another package; only a top activity from this package yields false.
     */
    private boolean isAppIsInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningProcesses = null;
        if (am != null) {
            runningProcesses = am.getRunningTasks(1);
        }

        ComponentName componentInfo = null;
        if (runningProcesses != null && !runningProcesses.isEmpty()) {
            componentInfo = runningProcesses.get(0).topActivity;
        }

        if (componentInfo != null && componentInfo.getPackageName().equals(context.getPackageName())) {
            return false;
        }
        return true;
    }

}
