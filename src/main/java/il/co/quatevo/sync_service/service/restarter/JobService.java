package il.co.quatevo.sync_service.service.restarter;

import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;

import il.co.quatevo.sync_service.service.ProcessMainClass;

/**
 * The job RestartServiceBroadcastReceiver schedules: each run starts SyncService again if it was
 * stopped. serviceIsRunning tells SyncService that it should ask for a restart when it is
 * removed.
 */
public class JobService extends android.app.job.JobService {

    static final int JOB_ID = 1001;

    public static boolean serviceIsRunning = false;

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        new ProcessMainClass().launchService(this);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }

    public static void cancelJob(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null)
            jobScheduler.cancel(JOB_ID);
    }
}
