package il.co.quatevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import il.co.quatevo.license.NetworkSchedulerService;
import il.co.quatevo.ux.DashboardActivity;
import il.co.quatevo.ux.SplashScreen;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.ErpServerStub;

/**
 * The first commit's fixed hosts (licence server, date service, old licence server; the
 * vendor's configuration server in PushMessagesTest) are each read after a Parameters setting, so a
 * run from the launcher reaches only the stand-in; the licence calls are refused and the licence
 * stays in force.
 */
@RunWith(RobolectricTestRunner.class)
public class FixedHostsTest {

    @Test
    public void launcherRunReachesEachHostThroughItsSettingAndKeepsTheServerDate() throws Exception {
        ErpServerStub server = TestServer.start();
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences settings = context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        TestServer.grantLoginPermissions();
        try {
            Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity splash = Robolectric.buildActivity(SplashScreen.class, launcher).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Login login = Robolectric.buildActivity(Login.class, shadowOf(splash).getNextStartedActivity()).setup().get();

            // the licence watchdog job the splash scheduled runs, and the network is there
            assertEquals(NetworkSchedulerService.class.getName(), context.getSystemService(JobScheduler.class)
                    .getAllPendingJobs().get(0).getService().getClassName());
            Robolectric.setupService(NetworkSchedulerService.class).onStartJob(null);
            context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

            // the licence request from Login's tools, to the licence server, then (unticked) to the old one
            login.findViewById(R.id.dialog_login_ver).performClick();
            Dialog tools = ShadowDialog.getLatestDialog();
            tools.findViewById(R.id.settings_tools_dialog_request_license_btn).performClick();
            ((EditText) tools.findViewById(R.id.license_activity_company_id_et)).setText("100");
            ((EditText) tools.findViewById(R.id.license_activity_company_name_et)).setText("Green Grocers Ltd");
            ((EditText) tools.findViewById(R.id.license_activity_agent_name_et)).setText("Dana Levi");
            ((EditText) tools.findViewById(R.id.license_activity_agent_phone_et)).setText("0501234567");
            tools.findViewById(R.id.license_activity_request_license_btn).performClick();
            TestServer.waitFor(() -> called(server, "/LIC_API.svc/LicenseRequest 403"));
            ((CheckBox) tools.findViewById(R.id.cb_use_new_license)).setChecked(false);
            tools.findViewById(R.id.license_activity_request_license_btn).performClick();

            // logging in (demo mode) opens the dashboard, which reports the app version
            ((EditText) login.findViewById(R.id.editText_login_pass)).setText("");
            login.findViewById(R.id.login_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Robolectric.buildActivity(DashboardActivity.class, shadowOf(login).getNextStartedActivity()).setup();

            TestServer.waitFor(() -> called(server, "/LIC_API.svc/LicenseStatus 403")
                    && called(server, "/SAPremum_Support/rest/srv/requestAdd 403")
                    && called(server, "/LIC_API.svc/UpdateAppVersion 403")
                    && called(server, "/service/rest/srv/getServerDate 200")
                    && settings.contains("license_server_date"));

            // the stand-in's date, in the form Esnecil.validateLicense compares with the licence's end
            Date serverDate = new SimpleDateFormat("dd-MM-yyyy").parse(settings.getString("license_server_date", ""));
            assertTrue(Math.abs(serverDate.getTime() - System.currentTimeMillis()) < 2 * 24 * 3600 * 1000L);
            // every refusal leaves the licence as it was
            assertFalse(settings.contains("encrypted_license"));
            assertFalse(settings.contains("app_version"));
            assertTrue(settings.getBoolean("demo_version", false));
        } finally {
            server.stop();
        }
    }

    private static boolean called(ErpServerStub server, String call) {
        return server.calls().contains(call);
    }
}
