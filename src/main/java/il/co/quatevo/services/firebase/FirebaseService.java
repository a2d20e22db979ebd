/*
 * Receives Firebase Cloud Messaging callbacks for the app. On a new token it subscribes to the
 * company topic, saves the token and sends it to the server through FirebaseManager, in that
 * order. Messages whose data map has at least one entry go to handleMessage, which prints every
 * pair and wipes all app data on a destroy command. showNotification builds a high-importance
 * notification whose tap opens Login through getPendingIntent.
 */
package il.co.quatevo.services.firebase;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import il.co.quatevo.Login;
import il.co.quatevo.R;

import java.util.List;
import java.util.Map;

public class FirebaseService extends FirebaseMessagingService {
    /**
     * Channel ID used both for the channel created on Android 8.0+ and on the notification
     * builder; the two must match for the notification to be posted to that channel.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "10001";

    /**
     * Refreshed from preferences on each incoming message.
     */
    private String token;

    @Override
    public void onNewToken(String token) {
        FirebaseManager.subscribeToTopic();
        FirebaseManager.saveToken(token);
        FirebaseManager.sendRegistrationToServer(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        token = FirebaseManager.getToken();
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // Messages that carry only a notification payload and an empty data map are not passed on.
        if (remoteMessage.getData().size() > 0) handleMessage(remoteMessage.getData());
    }

    private void handleMessage(Map<String, String> data) {
        String ANDROID_ID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        for (Map.Entry<?, ?> map : data.entrySet()) System.out.printf("%s -> %s%n", map.getKey(), map.getValue());
        // containsValue scans every value, so "DESTROY_DATA" under any key triggers the wipe as
        // long as a "Message" key is present; clearApplicationUserData erases the app's data and
        // the app is killed.
        if (data.containsKey("Message") && data.containsValue("DESTROY_DATA"))
            ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).clearApplicationUserData();


        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for just the top task; on current Android versions getRunningTasks only reports the
        // caller's own tasks.
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        if (taskInfo.isEmpty()) return;
        ComponentName componentInfo;
        componentInfo = taskInfo.get(0).topActivity;
        String className = taskInfo.get(0).topActivity.getClassName();
        String packageName = componentInfo.getPackageName();
    }

    private void showNotification(RemoteMessage.Notification notificationModel) {
        PendingIntent resultIntent = getPendingIntent();

        NotificationCompat.Builder notification;
        // The builder starts without a channel; the channel ID is set below only on Android 8.0+.
        notification = new NotificationCompat.Builder(this);
        notification.setSmallIcon(R.mipmap.ic_launcher);


        notification.setContentTitle(notificationModel.getTitle())
                .setContentText(notificationModel.getBody())
                .setAutoCancel(true)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setContentIntent(resultIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from API 26; earlier versions rely on the builder's
        // sound and defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Notification",
                    NotificationManager.IMPORTANCE_HIGH);

            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            // Values are milliseconds, starting with a 100 ms delay and then alternating vibrate
            // and pause durations.
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            if (notificationManager != null) {
                notification.setChannelId(NOTIFICATION_CHANNEL_ID);
                notificationManager.createNotificationChannel(channel);
            }
        }

        if (notificationManager != null) {
            // The fixed ID 0 means each new notification replaces the previous one instead of
            // stacking.
            notificationManager.notify(0, notification.build());
        }
    }

    private PendingIntent getPendingIntent() {
        Intent intentLogin = new Intent(this, Login.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With request code 0 and FLAG_UPDATE_CURRENT, the same PendingIntent is reused and its
        // extras are refreshed on each call.
        return PendingIntent.getActivity(this, 0, intentLogin, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
