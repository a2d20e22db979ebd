package il.co.quatevo.ux;

import android.os.Bundle;
import android.widget.TextView;

import il.co.quatevo.BaseActivity;
import il.co.quatevo.R;

/**
 * Started by AlarmReceiver when the manager's working hours end. "LOCK_DEVICE" (app in front)
 * shows the hours the app may be used and only lets the user close it; "CLOSE_APP" (app in the
 * background) closes it at once.
 */
public class LockDeviceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if ("CLOSE_APP".equals(getIntent().getAction())) {
            finishAffinity();
            return;
        }

        setContentView(R.layout.lock_device_activity);
        String activeFrom = getIntent().getStringExtra("active_from");
        String activeTo = getIntent().getStringExtra("active_to");
        ((TextView) findViewById(R.id.lock_device_message))
                .setText(getString(R.string.lock_device_activity_message, activeFrom, activeTo));
        findViewById(R.id.lock_device_close_btn).setOnClickListener(v -> finishAffinity());
    }

    /**
     * Back closes the app too; it never returns to the screens behind.
     */
    @Override
    public void onBackPressed() {
        finishAffinity();
    }
}
