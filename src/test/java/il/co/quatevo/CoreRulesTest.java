package il.co.quatevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import il.co.quatevo.db.Constants;
import il.co.quatevo.ux.sales.SerialNumbersDetailsActivity;
import il.co.quatevo.ux.settings.SystemSettings;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.ErpServerStub;

/**
 * The trust every server call of the app rests on: a task trusts only the certificate the app
 * ships (assets/sap_100.cer). Through the serial-number lookup's own call, a server with another
 * certificate (same name and address) is refused before it hears the request, and the company's
 * server, which holds the shipped certificate, answers.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void serverCallsTrustOnlyTheShippedCertificate() throws Exception {
        ErpServerStub company = TestServer.start();
        ErpServerStub other = ErpServerStub.start(0, otherCertificateDataFile());
        Context context = RuntimeEnvironment.getApplication();
        String companyUrl = context.getSharedPreferences("Parameters", Context.MODE_PRIVATE).getString("SERVER_BASE_URL", "");
        try {
            // serial numbers switched on in the system settings, their lookup opened from the drawer
            SystemSettings settings = TestServer.open(TestServer.logIn(), Constants.DRAWER_ITEM_Settings_system, SystemSettings.class);
            ((CompoundButton) settings.findViewById(R.id.ssa_support_serial_numbers_switch)).setChecked(true);
            TestServer.waitFor(() -> context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE).getInt("sn_flag", -1) == 0);
            SerialNumbersDetailsActivity activity = TestServer.open(settings, Constants.DRAWER_ITEM_SN_ITEMS, SerialNumbersDetailsActivity.class);
            // the user points the app at the other server and looks a serial number up
            setServer(context, "https://127.0.0.1:" + other.getPort() + "/B1_API.svc/");
            TextView code = activity.findViewById(R.id.items_sales_item_code);
            lookUp(activity, "SN-B200-0002");
            assertTrue(other.calls().isEmpty());
            assertEquals("", code.getText().toString());

            // back on the company's server the same lookup is answered
            setServer(context, companyUrl);
            lookUp(activity, "SN-B200-0002");
            assertEquals("B200", code.getText().toString());
        } finally {
            other.stop();
            company.stop();
        }
    }

    /** Types the serial, taps search and waits until the lookup's progress dialog closes. */
    private static void lookUp(SerialNumbersDetailsActivity activity, String serial) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.et_item_sn)).setText(serial);
        activity.findViewById(R.id.search_item_sn).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        TestServer.waitFor(() -> !progress.isShowing());
    }

    private static void setServer(Context context, String url) {
        context.getSharedPreferences("Parameters", Context.MODE_PRIVATE).edit().putString("SERVER_BASE_URL", url).commit();
    }

    /** The stand-in's data beside a key store with a certificate of its own, made by keytool. */
    private String otherCertificateDataFile() throws Exception {
        File data = new File(folder.getRoot(), "data.json");
        Files.copy(Paths.get("stubs/server/data.json"), data.toPath());
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "stub", "-keyalg", "RSA", "-validity", "2", "-dname", "CN=127.0.0.1, OU=ERP server stand-in",
                "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12",
                "-keystore", new File(folder.getRoot(), "stub.p12").getPath(), "-storepass", "changeit", "-keypass", "changeit")
                .inheritIO().start();
        assertEquals(0, keytool.waitFor());
        return data.getPath();
    }
}
