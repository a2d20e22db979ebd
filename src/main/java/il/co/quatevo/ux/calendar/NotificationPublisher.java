/*
 * Posts a ready-built Notification when its broadcast arrives. onReceive takes the Notification
 * and an integer id from the Intent extras, under the keys defined here, and passes both to the
 * system NotificationManager.
 */
package il.co.quatevo.ux.calendar;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationPublisher extends BroadcastReceiver {
    public static String NOTIFICATION_ID = "notification-id";
    public static String NOTIFICATION = "notification";
    public static String NOT_TITLE = "notification-title";
    public static String NOT_TEXT = "notification_text";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = intent.getParcelableExtra(NOTIFICATION);
        // A missing id falls back to 0; posting with an id already shown replaces that
        // notification.
        int id = intent.getIntExtra(NOTIFICATION_ID, 0);
        notificationManager.notify(id, notification);

    }
}
