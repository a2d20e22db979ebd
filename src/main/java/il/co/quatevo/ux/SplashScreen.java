/*
 * Shows the app logo, animates it into place, then opens the login screen using the logo as a
 * shared-element transition. onCreate builds the layout in code, initializes Firebase and
 * schedules a network job that runs NetworkSchedulerService. onStart and onStop start and stop
 * that same service, so its life follows this screen being visible.
 */
package il.co.quatevo.ux;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.ActivityOptionsCompat;

import com.google.firebase.FirebaseApp;

import il.co.quatevo.ApplicationLoader;
import il.co.quatevo.BaseActivity;
import il.co.quatevo.Login;
import il.co.quatevo.R;
import il.co.quatevo.license.NetworkSchedulerService;

public class SplashScreen extends BaseActivity {

    ImageView imageView;

    public static boolean isAppOpened = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(createView());

        getWindow().setBackgroundDrawable(new ColorDrawable(getColor()));

        // An initialization failure is only logged, so the splash screen still goes on.
        try {
            FirebaseApp.initializeApp(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        scheduleConnectionJob();

        // The three animators run together over 700 ms: the logo rises 800 px to its place, fades
        // in from alpha 0 to 255 and grows from 80% to full size. The login screen opens only when
        // the animation ends.
        ApplicationLoader.runOnUIThread(() -> {
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(ObjectAnimator.ofFloat(imageView, "translationY", 800.0f, 0.0f), ObjectAnimator.ofInt(imageView, "alpha", 0, 255), ObjectAnimator.ofPropertyValuesHolder(imageView, PropertyValuesHolder.ofFloat("scaleX", 0.8f, 1.0f), PropertyValuesHolder.ofFloat("scaleY", 0.8f, 1.0f)));
            animatorSet.setDuration(700L);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    Intent main_intent = new Intent(SplashScreen.this, Login.class);
                    // The name passed here matches the one set on imageView in createView, which
                    // ties the logo to the target screen's shared view.
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(SplashScreen.this, imageView, "transaction_logo");
                    startActivity(main_intent, options.toBundle());
                }
            });
            animatorSet.start();
        });
    }

    private View createView() {

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        linearLayout.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.easysalelogo);

        // Full width overrides the WRAP_CONTENT given to the constructor, so the logo spans the
        // screen.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        imageView.setLayoutParams(params);
        imageView.setTransitionName("transaction_logo");

        linearLayout.addView(imageView);

        return linearLayout;
    }

    private void scheduleConnectionJob() {
        try {
            // Job ID 0 means scheduling again replaces any pending job with that ID. The job runs
            // no sooner than one second after scheduling, once any network is available, and the
            // two-second deadline makes it run by then even without one. It is kept across
            // reboots.
            JobInfo myJob = new JobInfo.Builder(0, new ComponentName(this, NetworkSchedulerService.class))
                    .setMinimumLatency(1000)
                    .setOverrideDeadline(2000)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setPersisted(true)
                    .build();
            JobScheduler jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);

            // A null scheduler is skipped, and any exception while building or scheduling is
            // logged rather than thrown.
            if (jobScheduler != null)
                jobScheduler.schedule(myJob);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {

        // The service is stopped before super.onStop, the mirror of onStart, which starts it after
        // super.onStart.
        stopService(new Intent(SplashScreen.this, NetworkSchedulerService.class));

        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();

        startService(new Intent(SplashScreen.this, NetworkSchedulerService.class));
    }
}
