package il.co.quatevo.sync_service.service;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import il.co.quatevo.sync_service.service.restarter.JobService;

/**
 * Starts, restarts and stops the background SyncService.
 */
public class ProcessMainClass {

    private static final String TAG = ProcessMainClass.class.getSimpleName();

    public void launchService(Context context) {
        if (context == null)
            return;
        Intent serviceIntent = new Intent(context, SyncService.class);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                context.startForegroundService(serviceIntent);
            else
                context.startService(serviceIntent);
            JobService.serviceIsRunning = true;
        } catch (RuntimeException e) {
            // starting a service from the background can be refused; the restart job tries again
            Log.e(TAG, "launchService", e);
        }
    }

    /**
     * Starts the service again, so that it takes a new period.
     */
    public void restartService(Context context) {
        if (context == null)
            return;
        context.stopService(new Intent(context, SyncService.class));
        launchService(context);
    }

    /**
     * Stops the service for good: the restart job is cancelled and a stop is not followed by a
     * restart.
     */
    public void stopService(Context context) {
        if (context == null)
            return;
        JobService.serviceIsRunning = false;
        JobService.cancelJob(context);
        context.stopService(new Intent(context, SyncService.class));
    }
}
