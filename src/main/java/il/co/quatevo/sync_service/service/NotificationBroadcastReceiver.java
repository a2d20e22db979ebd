/*
 * Handles a tap on the sync service's foreground notification by opening the system settings
 * screen for that notification's channel.
 */
package il.co.quatevo.sync_service.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class NotificationBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent appSettings = new Intent(android.provider.Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
        appSettings.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        // Must equal the channel id SyncService creates, or the screen that opens belongs to a
        // different channel.
        appSettings.putExtra(Settings.EXTRA_CHANNEL_ID, "serviceNotificationChannelId");
        appSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(appSettings);
    }
}
