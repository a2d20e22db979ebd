/*
 * Shows a settings dialog with three panels (main settings, app updates list, sync log list), of
 * which the buttons keep one visible at a time. It reads two preference files to show sync status
 * and period, and on OK writes a new sync period and the sync-log flag back, restarting the sync
 * service when the period changes. Views are looked up in initializeViews before any listener is
 * attached, and the content view is set in the constructor so that lookup finds them.
 */
package il.co.quatevo.ux;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.adapters.AppUpdatesAdapter;
import il.co.quatevo.adapters.SyncLogAdapter;
import il.co.quatevo.db.last_document.LastDocumentHandler;
import il.co.quatevo.objects.AppUpdateList;
import il.co.quatevo.sync_service.service.ProcessMainClass;
import il.co.quatevo.sync_service.service.SyncService;

import java.util.ArrayList;
import java.util.List;

public class CheatDialog extends Dialog {

    /**
     * Used for toasts, for restarting the service and as context for the list layout managers.
     */
    private Activity mActivity;

    /**
     * cheatLayout is the main settings panel; the OK handler saves settings only while it is the
     * visible one.
     */
    private LinearLayout cheatLayout, updatesLayout, logLayout;
    private TextView serviceInfo, servicePeriod;
    private EditText changeServicePeriod;
    private Spinner servicePeriodType;
    private CheckBox writeSyncLogs;
    private Button btnSeeUpdates, btnSeeLogs;
    private ImageButton backFromUpdatesBtn, backFromLogsBtn;
    private RecyclerView updatesRV, logsRV;

    private Button btnOK, btnCancel;

    /**
     * Supplies the stored sync log entries shown in the logs list.
     */
    private LastDocumentHandler handler;
    /**
     * Holds write_sync_logs and last_time_updated; the settings file holds sync_service_period and
     * enable_service_sync.
     */
    private SharedPreferences mPermissionsPreferences;
    private SharedPreferences mSettingsPreferences;


    /**
     * create a new instants of our dialog
     *
     * @param mActivity the activity in order to get context and the handler
     */
    public CheatDialog(Activity mActivity) {
        super(mActivity, R.style.CustomDialogStyle);
        this.mActivity = mActivity;
        handler = new LastDocumentHandler(mActivity);
        mPermissionsPreferences = this.mActivity.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);
        mSettingsPreferences = mActivity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        // Setting the layout here makes the views exist by the time onCreate calls
        // initializeViews.
        this.setContentView(R.layout.cheat_dialog);

    }

    /**
     * onCreate() override function in order to initialize data and add click listeners
     *
     * @param savedInstanceState used to pass data
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Must run first: it assigns the button fields that the listeners below are attached to.
        initializeViews();
        btnSeeUpdates.setOnClickListener(v ->{
            updatesLayout.setVisibility(View.VISIBLE);
            cheatLayout.setVisibility(View.GONE);
            logLayout.setVisibility(View.GONE);
        });

        btnSeeLogs.setOnClickListener(v ->{
            updatesLayout.setVisibility(View.GONE);
            cheatLayout.setVisibility(View.GONE);
            logLayout.setVisibility(View.VISIBLE);
        });

        // Each back button acts only while its own panel is showing, returning to the main panel.
        backFromUpdatesBtn.setOnClickListener(v ->{
            if (updatesLayout.getVisibility() == View.VISIBLE) {
                updatesLayout.setVisibility(View.GONE);
                cheatLayout.setVisibility(View.VISIBLE);
            }
        });

        backFromLogsBtn.setOnClickListener(v ->{
            if (logLayout.getVisibility() == View.VISIBLE) {
                logLayout.setVisibility(View.GONE);
                cheatLayout.setVisibility(View.VISIBLE);
            }
        });

        btnOK.setOnClickListener(v -> {

            // When the updates or logs panel is showing, OK just closes without saving anything.
            if (cheatLayout.getVisibility() == View.VISIBLE) {

                if (!changeServicePeriod.getText().toString().isEmpty()) {
                    // An empty field leaves the period unchanged, and text that is not a whole int
                    // keeps the dialog open.
                    int period;
                    try {
                        period = Integer.parseInt(changeServicePeriod.getText().toString());
                    } catch (NumberFormatException e) {
                        Toast.makeText(mActivity, "invalid period", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Position 1 means minutes, stored as milliseconds: 5 becomes 5 * 1000 * 60 =
                    // 300000; the long literal keeps the product from overflowing int.
                    if (servicePeriodType.getSelectedItemPosition() == 1) {
                        mSettingsPreferences.edit().putLong("sync_service_period", period * 1000L * 60).apply();
                        ProcessMainClass processMainClass = new ProcessMainClass();
                        processMainClass.restartService(mActivity);
                    } else if (servicePeriodType.getSelectedItemPosition() == 2) {
                        ProcessMainClass processMainClass = new ProcessMainClass();
                        processMainClass.restartService(mActivity);
                        mSettingsPreferences.edit().putLong("sync_service_period", period * 1000L).apply();
                    } else {
                        Toast.makeText(mActivity, "choose type", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // Saved on every OK from the main panel, even when the period field was left
                // empty.
                if (writeSyncLogs.isChecked()) {
                    mPermissionsPreferences.edit().putBoolean("write_sync_logs", true).apply();
                } else {
                    mPermissionsPreferences.edit().putBoolean("write_sync_logs", false).apply();
                }
            }

            this.dismiss();

        });

        btnCancel.setOnClickListener(v -> this.dismiss());

    }

    /**
     * Binds the views, then fills the status line, the current period, the spinner choices, the
     * log checkbox and both lists.
     */
    private void initializeViews(){

        cheatLayout = findViewById(R.id.cheat_layout);
        updatesLayout = findViewById(R.id.updates_layout);
        logLayout = findViewById(R.id.logs_layout);
        serviceInfo = findViewById(R.id.service_info);
        servicePeriod = findViewById(R.id.service_period_text);
        changeServicePeriod = findViewById(R.id.service_period);
        servicePeriodType = findViewById(R.id.service_period_spinner);
        writeSyncLogs = findViewById(R.id.write_sync_logs);
        btnSeeUpdates = findViewById(R.id.see_updates);
        btnSeeLogs = findViewById(R.id.see_logs);
        backFromUpdatesBtn = findViewById(R.id.back_from_updates);
        backFromLogsBtn = findViewById(R.id.back_from_logs);
        updatesRV = findViewById(R.id.rv_updates);
        logsRV = findViewById(R.id.rv_logs);

        btnOK = (Button) findViewById(R.id.ok);
        btnCancel = (Button) findViewById(R.id.cancel);


        String serviceStatus;
        // Shown as active only if syncing is enabled in settings, the service reports running and
        // a last update time is stored.
        if (mSettingsPreferences.getBoolean("enable_service_sync", false) && (SyncService.isServiceRuns() ==
                true && !mPermissionsPreferences.getString("last_time_updated", "").isEmpty())) {
            serviceStatus = "סנכרון אוטומטי " + "פעיל";
        } else {
            serviceStatus = "סנכרון אוטומטי " + "לא פעיל";
        }
        // The last update time is appended whether or not the sync is shown as active.
        if (!mPermissionsPreferences.getString("last_time_updated", "").isEmpty()) {
            serviceStatus += ", עדכון אחרון היה ב" + mPermissionsPreferences.getString("last_time_updated", "");
        }
        serviceInfo.setText(serviceStatus);

        // Defaults to 15 minutes (900000 ms). Periods of at least 60000 ms show in whole minutes
        // by integer division, so 90000 shows as 1; shorter ones show in seconds, so 30000 shows
        // as 30.
        long millis = mSettingsPreferences.getLong("sync_service_period", 1000 * 15 * 60);
        String times;
        if (millis >= 60000) {
            times = "סנכרון כל " + (millis) / 1000 / 60;
            times += " דקות";
        } else {
            times = "סנכרון כל " + (millis) / 1000;
            times += " שניות";
        }
        servicePeriod.setText(times);

        // Order sets the positions checked in the OK handler: 0 blank, 1 minutes, 2 seconds; the
        // blank first entry means no unit is chosen until the user picks one.
        List<String> periodList = new ArrayList<>();
        periodList.add("");
        periodList.add("דקות");
        periodList.add("שניות");
        ArrayAdapter arrayAdapter = new ArrayAdapter(getContext(),
                android.R.layout.simple_spinner_item, periodList);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        servicePeriodType.setAdapter(arrayAdapter);

        // Defaults to checked when the flag was never saved.
        writeSyncLogs.setChecked(mPermissionsPreferences.getBoolean("write_sync_logs", true));

        updatesRV.setHasFixedSize(true);
        updatesRV.setLayoutManager(new LinearLayoutManager(mActivity));
        updatesRV.setAdapter(new AppUpdatesAdapter(mActivity, new AppUpdateList().UpdateList));

        logsRV.setHasFixedSize(true);
        logsRV.setLayoutManager(new LinearLayoutManager(mActivity));
        logsRV.setAdapter(new SyncLogAdapter(mActivity, handler.getAllSyncLogs()));

    }
}
