/*
 * Handles each start intent on the IntentService worker thread by posting one notification whose
 * tap opens SalesOpportunitiesActivity. From Android O the channel is created on every run, which
 * is allowed because creating an existing channel again does not duplicate it. The fixed
 * notification id makes a new reminder replace an unread one rather than stack beside it.
 */
package il.co.quatevo.services;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import il.co.quatevo.R;
import il.co.quatevo.ux.sales_opportunities.SalesOpportunitiesActivity;

/**
 * The daily sales-opportunity reminder: started by the alarm set at
 * "sales_opportunities_alerts_default_hour", it posts a notification that opens the sales
 * opportunities screen.
 */
public class SalesOpportunitiesNotificationService extends IntentService {

    private static final String CHANNEL_ID = "sales_opportunities_channel";
    /**
     * Also used as the PendingIntent request code, and distinct from the 1338 of the auto sync
     * notification.
     */
    private static final int NOTIFICATION_ID = 1339;

    public SalesOpportunitiesNotificationService() {
        super("SalesOpportunitiesNotificationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager == null)
            return;
        String title = getString(R.string.navigation_DRAWER_ITEM_NAME_Sales_opportunities);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent openIntent = new Intent(this, SalesOpportunitiesActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later;
        // FLAG_UPDATE_CURRENT refreshes the stored intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, openIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notificationManager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_es_mipmap)
                .setContentTitle(title)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build());
    }
}
