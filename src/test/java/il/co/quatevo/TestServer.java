package il.co.quatevo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import server.ErpServerStub;

/**
 * Test support: starts the server stand-in in-process on a free port and points the app's
 * Parameters preferences at it, as a user points the app at the company's server: the company's
 * services, the licence server, the vendor's configuration server, the date service and the old
 * licence servers (these three over plain HTTP).
 */
public final class TestServer {

    private TestServer() {
    }

    public static ErpServerStub start() throws Exception {
        return start(0);
    }

    /** @param port the HTTPS port, 0 for a free one (the plain-HTTP listener takes its own) */
    public static ErpServerStub start(int port) throws Exception {
        deliverRetrofitCallbacksOnTheMainThread();
        ErpServerStub server = ErpServerStub.start(port, "stubs/server/data.json");
        String base = "https://127.0.0.1:" + server.getPort() + "/";
        String plain = "http://127.0.0.1:" + server.getHttpPort() + "/";
        RuntimeEnvironment.getApplication().getSharedPreferences("Parameters", Context.MODE_PRIVATE).edit()
                .putString("SERVER_BASE_URL", base + "B1_API.svc/")
                .putString("SERVER_BASE_CR_URL", base + "CR_API.svc/")
                .putString("SERVER_BASE_CONF_URL", base + "CONF_API.svc/")
                .putString("SERVER_BASE_CC_URL", base + "CC_API.svc/")
                .putString("SERVER_BASE_ESD_URL", base + "ESD_API.svc/")
                .putString("SERVER_BASE_SYNC_URL", base + "SYNC_API.svc/")
                .putString("SERVER_LIC_URL", base + "LIC_API.svc/")
                .putString("SERVER_VENDOR_CONF_URL", base + "vendor/CONF_API.svc/")
                .putString("SERVER_DATE_URL", plain + "service/rest/srv/")
                .putString("SERVER_OLD_LIC_URL", plain + "SAPremum_Support/rest/srv/")
                .putString("SERVER_LICENSE_SERVER_URL", plain)
                .commit();
        return server;
    }

    /**
     * On a device Retrofit answers the app's calls on the main thread; it picks that platform by the
     * VM's name, so the name is the device's while Retrofit looks it up (once per sandbox).
     */
    private static void deliverRetrofitCallbacksOnTheMainThread() throws ClassNotFoundException {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /**
     * Runs the main looper until the condition holds (tasks post their results there), at most 30 s.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out");
    }
}
