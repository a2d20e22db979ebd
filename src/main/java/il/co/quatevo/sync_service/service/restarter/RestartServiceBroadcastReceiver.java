package il.co.quatevo.sync_service.service.restarter;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import il.co.quatevo.sync_service.service.ProcessMainClass;

/**
 * Receives SyncService's restart request (Globals.RESTART_INTENT) and keeps the service
 * running: it starts it again and schedules the job that checks on it.
 */
public class RestartServiceBroadcastReceiver extends BroadcastReceiver {

    /* the shortest period the system allows for a repeating job */
    private static final long JOB_PERIOD = 15 * 60 * 1000L;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE)
                .getBoolean("enable_service_sync", false))
            return;
        scheduleJob(context);
    }

    /**
     * Starts SyncService through JobService now and then every JOB_PERIOD.
     */
    public static void scheduleJob(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler == null)
            return;
        ComponentName serviceComponent = new ComponentName(context, JobService.class);
        JobInfo jobInfo = new JobInfo.Builder(JobService.JOB_ID, serviceComponent)
                .setPeriodic(JOB_PERIOD)
                .build();
        jobScheduler.schedule(jobInfo);
        new ProcessMainClass().launchService(context);
    }
}
