package il.co.quatevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.services.firebase.FirebaseService;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ErpServerStub;

/**
 * The remote wipe by a push data message and the registration of a new
 * push token with the configuration server, through the push service as Android creates it.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

    private ErpServerStub server;
    private Context context;
    private FirebaseService service;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        service = Robolectric.buildService(FirebaseService.class).create().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void destroyDataMessageClearsTheAppsDataAndOtherMessagesDoNot() {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // the app has no task open: Android lists none, and a message is handled without a crash
        shadowOf(activityManager).setTasks(Collections.emptyList());
        service.onMessageReceived(new RemoteMessage.Builder("100000000000@gcm.googleapis.com").addData("Message", "hello").build());

        // the app is open: Android lists its task
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(context, Login.class);
        shadowOf(activityManager).setTasks(Collections.singletonList(task));

        service.onMessageReceived(new RemoteMessage.Builder("100000000000@gcm.googleapis.com").addData("Message", "hello").build());
        assertFalse(shadowOf(activityManager).isApplicationUserDataCleared());

        service.onMessageReceived(new RemoteMessage.Builder("100000000000@gcm.googleapis.com").addData("Message", "DESTROY_DATA").build());
        assertTrue(shadowOf(activityManager).isApplicationUserDataCleared());
    }

    @Test
    public void newTokenIsStoredAndRegisteredWithThisDevice() throws Exception {
        service.onNewToken("push-token-1");

        assertEquals("push-token-1", AppUtils.getFCMToken(context));
        // the vendor's configuration server, reached through its setting, holds this device's registration
        TestServer.waitFor(() -> server.calls().contains("/vendor/CONF_API.svc/RegisterFCMToken 200"));
        JsonObject registration = server.table("fcm_tokens").get(0);
        assertEquals("push-token-1", registration.get("FCM_Token").getAsString());
        assertEquals("a1b2c3d4e5f60718", registration.get("DeviceId").getAsString());
    }
}
