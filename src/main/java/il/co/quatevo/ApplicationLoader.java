package il.co.quatevo;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application class (named in the manifest). Holds the application context for code that
 * has no activity at hand, and runs work on the main thread or on a background thread.
 */
public class ApplicationLoader extends Application {

    @SuppressLint("StaticFieldLeak")
    public static volatile Context context;

    private static volatile ApplicationLoader instance;
    private static final Handler applicationHandler = new Handler(Looper.getMainLooper());

    private final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
    }

    public static ApplicationLoader getInstance() {
        return instance;
    }

    public static void runOnUIThread(Runnable runnable) {
        runOnUIThread(runnable, 0);
    }

    public static void runOnUIThread(Runnable runnable, long delay) {
        if (delay == 0) {
            applicationHandler.post(runnable);
        } else {
            applicationHandler.postDelayed(runnable, delay);
        }
    }

    public void runOnBackground(Runnable runnable) {
        backgroundExecutor.execute(runnable);
    }
}
