/*
 * Runs the system settings screen. onCreate restores each switch from mSettingsPreferences and
 * then attaches listeners that write each key back, some of them opening a follow-up step: a
 * Google account picker, a daily sales opportunity reminder, a serial number flag lookup, a credit
 * card supplier lookup, a Sewoo printer sheet that leads to Bluetooth connection, and auto sync
 * and service sync option dialogs. Results from the account picker, the Play Services error dialog
 * and the Bluetooth enable prompt come back through onActivityResult, keyed by the request code
 * constants. onStop starts an export service while is_settings_change is set.
 */
package il.co.quatevo.ux.settings;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.ExponentialBackOff;

import il.co.quatevo.BaseActivity;
import il.co.quatevo.Divider;
import il.co.quatevo.R;
import il.co.quatevo.credit_cards.TaskCreditCardSupplier;
import il.co.quatevo.db.Constants;
import il.co.quatevo.old_lib.objects.ItemSerialDetails;
import il.co.quatevo.old_lib.tasks.TaskGetSerialNumbersUniqueDefaultSystem;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.printer.sewoo.BluetoothConnectMenu;
import il.co.quatevo.printer.sewoo.SewooConnect;
import il.co.quatevo.services.ExportSettingsService;
import il.co.quatevo.services.SalesOpportunitiesNotificationService;
import il.co.quatevo.sync_manager.SyncManager;
import il.co.quatevo.sync_service.service.ProcessMainClass;
import il.co.quatevo.sync_service.service.restarter.RestartServiceBroadcastReceiver;
import il.co.quatevo.ux.utilities.ViewAnimationUtils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class declares none of mSettingsPreferences, mPermissionsPreferences, isTablet, isLandscape
 * or getColor(), so it reaches them through BaseActivity.
 */
public class SystemSettings extends BaseActivity {

    /**
     * Each switch assigned in initializeViews maps to one boolean key in mSettingsPreferences.
     * onCreate reads that key and the switch's listener writes it, so a renamed key must change in
     * both places.
     */
    private Switch
            set_gmail_account_switch, enable_support_foreign_currency_switch, enable_sales_opportunities_alerts,
            support_serial_numbers_switch, support_bach_numbers_switch, support_support_sewoo_switch,
            enable_credit_card_transactions, ssa_support_item_udf_switch, enable_sales_delivery_date_switch,
            enable_creating_document_without_inventory_managment_switch, ssa_switch_enable_auto_sync, ssa_switch_enable_service_sync;
    /**
     * Built only when the Gmail switch is turned on. chooseAccount and onActivityResult use it
     * afterwards, so they depend on that listener having run earlier in this activity instance.
     */
    private GoogleAccountCredential mCredential;
    /**
     * The single OAuth scope requested for the chosen Google account, passed as a list to
     * GoogleAccountCredential.usingOAuth2.
     */
    private static final String[] SCOPES = {"https://www.googleapis.com/auth/gmail.labels"};

    /**
     * onActivityResult tells results apart by these codes and by REQUEST_ENABLE_BT, so all four
     * must stay distinct.
     */
    static final int REQUEST_ACCOUNT_PICKER = 1000;
    static final int REQUEST_AUTHORIZATION = 1001;
    static final int REQUEST_GOOGLE_PLAY_SERVICES = 1002;
    private static final int REQUEST_ENABLE_BT = 2;


    /**
     * Clickable theme labels. The one that matches the saved theme number is drawn bold in
     * getColor()'s colour, and a click stores that label's number.
     */
    private TextView
            mThemeSapID,
            mThemeGreyAmberID,
            mThemePinkID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_settings_activity);
        Constants.initializeDrawer(this);

        // This flag is set each time the screen opens. onStop starts the export service while it
        // is true.
        mSettingsPreferences.edit().putBoolean("is_settings_change", true).apply();

        // Initialize views
        initializeViews();

        // Get switches state from shared preferences
        set_gmail_account_switch.setChecked(mSettingsPreferences.getBoolean("enable_gmail_settings", false));
        // Restoring happens before initializeSwitchListeners runs, so none of these setChecked
        // calls fires a listener that would open a dialog, start a task or rewrite a key. A
        // missing key reads as off.
        enable_support_foreign_currency_switch.setChecked(mSettingsPreferences.getBoolean("enable_support_foreign_currency", false));
        enable_sales_opportunities_alerts.setChecked(mSettingsPreferences.getBoolean("sales_opportunities_alerts", false));
        support_serial_numbers_switch.setChecked(mSettingsPreferences.getBoolean("enable_support_serial_numbers", false));
        support_bach_numbers_switch.setChecked(mSettingsPreferences.getBoolean("enable_support_bach_numbers", false));
        support_support_sewoo_switch.setChecked(mSettingsPreferences.getBoolean("enable_support_sewoo_numbers", false));
        enable_credit_card_transactions.setChecked(mSettingsPreferences.getBoolean("enable_credit_card_transactions", false));
        enable_sales_delivery_date_switch.setChecked(mSettingsPreferences.getBoolean("sales_delivery_date", false));
        enable_creating_document_without_inventory_managment_switch.setChecked(mSettingsPreferences.getBoolean("document_without_inventory_managment", false));
        ssa_switch_enable_auto_sync.setChecked(mSettingsPreferences.getBoolean("enable_auto_sync", false));
        ssa_switch_enable_service_sync.setChecked(mSettingsPreferences.getBoolean("enable_service_sync", false));

        // Change switch listeners
        initializeSwitchListeners();
    }


    /**
     * View initializers
     */
    private void initializeViews() {
        // onCreate calls setChecked on every one of these right after, so each id must exist in
        // system_settings_activity or the lookup returns null.
        set_gmail_account_switch = findViewById(R.id.ssa_set_account_switch);
        enable_support_foreign_currency_switch = findViewById(R.id.ssa_support_foreign_currency_switch);
        enable_sales_opportunities_alerts = findViewById(R.id.ssa_sales_opportunities_alerts_switch);
        support_serial_numbers_switch = findViewById(R.id.ssa_support_serial_numbers_switch);
        support_bach_numbers_switch = findViewById(R.id.ssa_support_batch_numbers_switch);
        support_support_sewoo_switch = findViewById(R.id.ssa_support_support_sewoo_switch);
        enable_credit_card_transactions = findViewById(R.id.ssa_enable_credit_card_transactions_switch);
        enable_sales_delivery_date_switch = findViewById(R.id.ssa_enable_sales_delivery_date_switch);
        enable_creating_document_without_inventory_managment_switch = findViewById(R.id.ssa_creating_document_without_inventory_managment_switch);
        ssa_switch_enable_auto_sync = findViewById(R.id.ssa_switch_enable_auto_sync);
        ssa_switch_enable_service_sync = findViewById(R.id.ssa_switch_enable_service_sync);

        // A stored supplier name is appended in parentheses to the credit card label.
        // checkCreditCardSupplier writes it, and the unchecked branch of the switch listener
        // clears it to null.
        String current_cc_supplier = mSettingsPreferences.getString("cc_supplier", null);
        if (current_cc_supplier != null) {
            enable_credit_card_transactions.setText(getString(R.string.system_settings_activity_ssa_enable_credit_card_transactions) + " (" + current_cc_supplier + ")");
        }

        // Both help icons only show fixed text in an alert dialog and change no setting.
        findViewById(R.id.ssa_help_serial_numbers).setOnClickListener(v ->
                AppUtils.showAlertDialog(this,
                        getString(R.string.global_help),
                        getString(R.string.ssa_help_serial_numbers)
                )
        );

        findViewById(R.id.ssa_help_credit_card).setOnClickListener(v ->
                AppUtils.showAlertDialog(this,
                        getString(R.string.global_help),
                        getString(R.string.ssa_help_credit_card)
                )
        );

        // Theme colors selection
        findViewById(R.id.layout_expand_select_theme).setVisibility(View.GONE);
        // The theme section starts collapsed, and each tap on its header toggles it through
        // selectTheme.
        findViewById(R.id.layout_select_theme).setOnClickListener(v -> selectTheme(findViewById(R.id.layout_expand_select_theme)));

        mThemeSapID = findViewById(R.id.theme_sap_id);
        mThemeGreyAmberID = findViewById(R.id.theme_grey_amber_id);
        mThemePinkID = findViewById(R.id.theme_pink_id);

        // Only grey-amber and pink have their own entries. SAP colours, a missing value or any
        // other number highlights the first theme.
        int themeId = mSettingsPreferences.getInt("prefered_theme_number", Constants.THEME_NUMBER_SAP_COLORS);
        switch (themeId) {
            case Constants.THEME_NUMBER_PINK:
                mThemePinkID.setTypeface(Typeface.DEFAULT_BOLD);
                mThemePinkID.setTextColor(getColor());
                break;

            case Constants.THEME_NUMBER_GREY_AMBER:
                mThemeGreyAmberID.setTypeface(Typeface.DEFAULT_BOLD);
                mThemeGreyAmberID.setTextColor(getColor());
                break;
            default:
                mThemeSapID.setTypeface(Typeface.DEFAULT_BOLD);
                mThemeSapID.setTextColor(getColor());
                break;
        }

        //Theme color button click listener's
        mThemeSapID.setOnClickListener(v -> {
            // After storing the choice, recreate() rebuilds the activity. onCreate runs again, and
            // the newly chosen label becomes the bold one.
            mSettingsPreferences.edit().putInt("prefered_theme_number", Constants.THEME_NUMBER_SAP_COLORS).apply();
            recreate();
        });

        mThemeGreyAmberID.setOnClickListener(v -> {
            mSettingsPreferences.edit().putInt("prefered_theme_number", Constants.THEME_NUMBER_GREY_AMBER).apply();
            recreate();
        });

        mThemePinkID.setOnClickListener(v -> {
            mSettingsPreferences.edit().putInt("prefered_theme_number", Constants.THEME_NUMBER_PINK).apply();
            recreate();
        });
    }

    /**
     * A method that handles the expandability properties of the themes selection section
     *
     * @param section the section to toggle it's input and expand it
     */
    void selectTheme(View section) {
        // The arrow's rotation is the only record of whether the section is open.
        // toggleSectionInput reads it and flips it.
        final View arrow = findViewById(R.id.arrow_select_theme);

        toggleSectionInput(section, arrow);

        String[] mThemeListValues = {
                getString(R.string.system_settings_activity_theme_spinner_first_item),
                getResources().getString(R.string.system_settings_activity_theme_name_sap),
                getResources().getString(R.string.system_settings_activity_theme_name_grey_amber),
                getResources().getString(R.string.system_settings_activity_theme_name_pink)
        };
    }

    /**
     * A method that toggles the input section and expand it so the user can modify its value according to certain section expectation
     *
     * @param section the section view to modify
     * @param arrow   the arrow view to modify :)
     */
    private void toggleSectionInput(View section, View arrow) {
        // A rotation of 0 means collapsed: the arrow turns to 180 and the section expands. Any
        // other value counts as open and collapses the section back toward 0, including a partial
        // angle read while the 250 ms animation is still running.
        boolean isExpandable = arrow.getRotation() == 0;
        arrow.animate().setDuration(250).rotation(arrow.getRotation() == 0 ? 180 : 0);
        if (isExpandable)
            ViewAnimationUtils.expand(section);
        else {
            ViewAnimationUtils.collapse(section);
        }
    }


    /**
     * Switch listeners
     */
    private void initializeSwitchListeners() {

        // Only turning the switch on starts account setup. Turning it off just stores false and
        // leaves any saved accountName in place.
        set_gmail_account_switch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            mSettingsPreferences.edit().putBoolean("enable_gmail_settings", isChecked).apply();
            if (isChecked) {
                SharedPreferences preferences = getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
                // The credential reuses the account name that onActivityResult saved, so enabling
                // again starts with that account already selected.
                mCredential = GoogleAccountCredential.usingOAuth2(
                        getApplicationContext(), Arrays.asList(SCOPES))
                        .setBackOff(new ExponentialBackOff())
                        .setSelectedAccountName(preferences.getString("accountName", null));

                // check if user has already selected an account
                if (mCredential.getSelectedAccountName() == null)  {
                    // Play Services is checked only when no account was saved. When the check
                    // returns false the toast shows, and for a user-recoverable status the
                    // method's own error dialog appears as well.
                    if (isGooglePlayServicesAvailable()) {
                        chooseAccount();
                    } else {
                        Toast.makeText(this, "Google Play Services required: " +
                                "after installing, close and relaunch this app.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    chooseAccount();
                }
            }
        });

        enable_support_foreign_currency_switch.setOnCheckedChangeListener((compoundButton, isChecked) ->
                mSettingsPreferences.edit().putBoolean("enable_support_foreign_currency", isChecked).apply());

        // Turning alerts on opens the reminder time sheet. If that sheet closes with no saved
        // hour, its dismiss listener switches alerts back off.
        enable_sales_opportunities_alerts.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            mSettingsPreferences.edit().putBoolean("sales_opportunities_alerts", isChecked).apply();
            if (isChecked)
                openSalesOpportunityAlertDialog();
        });

        support_serial_numbers_switch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                // The flag lookup runs on the thread pool, and only when enabling. Its callback
                // stores Flag under sn_flag, falling back to the SERIAL_NUMBER flag type when the
                // key is absent. A JSON parse error leaves sn_flag unchanged.
                new TaskGetSerialNumbersUniqueDefaultSystem(this, json_object -> {
                    try {
                        JSONObject jsonObject = new JSONObject(json_object);
                        int flag = jsonObject.optInt("Flag", ItemSerialDetails.SerialFlag.SERIAL_NUMBER.flagType);

                        mSettingsPreferences.edit().putInt("sn_flag", flag).apply();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            // Both keys are written at once, before the lookup returns, so they mirror the switch
            // even if the lookup fails. The navigation drawer is refreshed afterwards.
            mSettingsPreferences.edit().putBoolean("enable_support_serial_numbers", isChecked).apply();
            mPermissionsPreferences.edit().putBoolean("sn_items_hide", isChecked).apply();
            refreshNavigationDrawerAdapter();
        });

        // This key is saved with commit, which writes synchronously on the calling thread. The
        // other switches use the asynchronous apply.
        support_bach_numbers_switch.setOnCheckedChangeListener((compoundButton, isChecked) ->
                mSettingsPreferences.edit().putBoolean("enable_support_bach_numbers", isChecked).commit());

        // Disabling clears the saved Bluetooth address, so the next enable goes through the device
        // menu instead of the old printer. Enabling opens the printer sheet; if it closes with no
        // size chosen, its dismiss listener unchecks this switch and re-enters this listener.
        support_support_sewoo_switch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            mSettingsPreferences.edit().putBoolean("enable_support_sewoo_numbers", isChecked).apply();
            if (isChecked) {
                openPrinterDialog();
            } else {
                mSettingsPreferences.edit().putString("sewoo_printer_bt_address", null).apply();
            }
        });

        // A failed supplier lookup calls setChecked(false). That re-enters this listener and takes
        // the unchecked branch, which resets the label and clears cc_supplier.
        enable_credit_card_transactions.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            mSettingsPreferences.edit().putBoolean("enable_credit_card_transactions", isChecked).apply();
            if (!isChecked) { // If user canceled credit cards usage, change text back to what it was and remove supplier.
                enable_credit_card_transactions.setText(getString(R.string.system_settings_activity_ssa_enable_credit_card_transactions));
                mSettingsPreferences.edit().putString("cc_supplier", null).apply();
            }
            if (isChecked)
                checkCreditCardSupplier();
        });

        enable_sales_delivery_date_switch.setOnCheckedChangeListener((compoundButton, isChecked) ->
                mSettingsPreferences.edit()
                        .putBoolean("sales_delivery_date", isChecked)
                        .apply()
        );

        enable_creating_document_without_inventory_managment_switch.setOnCheckedChangeListener((buttonView, isChecked) ->
                mSettingsPreferences.edit()
                        .putBoolean("document_without_inventory_managment", isChecked)
                        .apply()
        );

        // Enabling opens the auto sync options dialog. Turning the switch off only stores false;
        // this listener does not call SyncManager.
        ssa_switch_enable_auto_sync.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            mSettingsPreferences.edit().putBoolean("enable_auto_sync", isChecked).apply();
            if (isChecked)
                displayAutoSyncAlertsDialog();
        });

        // Turning this off takes effect at once by stopping the service through ProcessMainClass.
        // Turning it on only opens the options dialog, which schedules the service when OK is
        // pressed.
        ssa_switch_enable_service_sync.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            mSettingsPreferences.edit().putBoolean("enable_service_sync", isChecked).apply();
            if (isChecked) {
                displayServiceSyncAlertDialog();
            } else {
                ProcessMainClass processMainClass = new ProcessMainClass();
                processMainClass.stopService(getApplicationContext());
            }
        });
    }

    /**
     * Launches the account picker built from mCredential. The chosen name comes back to
     * onActivityResult under REQUEST_ACCOUNT_PICKER.
     */
    private void chooseAccount() {
        startActivityForResult(
                mCredential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first so BaseActivity still sees every result. Codes not listed below pass
        // through the switch untouched.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_GOOGLE_PLAY_SERVICES:
                // A non-OK return from the Play Services dialog runs the check again. That can
                // show the dialog again while the problem is still user-recoverable.
                if (resultCode != Activity.RESULT_OK) {
                    isGooglePlayServicesAvailable();
                }
                break;
            case REQUEST_ACCOUNT_PICKER:
                    // The name is set on mCredential and saved under accountName, which the Gmail
                    // listener reads next time. An OK with no name changes nothing, and a cancel
                    // shows a toast and keeps any earlier name.
                    if (resultCode == Activity.RESULT_OK && data != null &&
                        data.getExtras() != null) {
                    String accountName =
                            data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        mCredential.setSelectedAccountName(accountName);
                        SharedPreferences settings =
                                getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("accountName", accountName);
                        editor.apply();
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(this, "Account unspecified.", Toast.LENGTH_LONG).show();
                }
                break;
            case REQUEST_AUTHORIZATION:
                // A refused authorization sends the user back to the account picker.
                if (resultCode != RESULT_OK) {
                    chooseAccount();
                }
                break;
            case REQUEST_ENABLE_BT:
                // When the request to enable Bluetooth returns
                if (resultCode == Activity.RESULT_OK) {
                    // Bluetooth is now enabled
                    connectToBluetooth();
                }
                break;
        }

    }

    /**
     * Indicates whether Google Play Services is available.
     */
    private boolean isGooglePlayServicesAvailable() {
        // Returns true only for SUCCESS. A user-recoverable status shows the fix-up dialog and
        // returns false; any other status returns false with no dialog.
        final int connectionStatusCode =
                GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (GooglePlayServicesUtil.isUserRecoverableError(connectionStatusCode)) {
            showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
            return false;
        } else return connectionStatusCode == ConnectionResult.SUCCESS;
    }


    /**
     * Shows a dialog to install Google Play Services APK in case Google Play Services is out of date or not available.
     *
     * @param connectionStatusCode result of checking the device for the APK.
     */
    void showGooglePlayServicesAvailabilityErrorDialog(final int connectionStatusCode) {
        // The user's answer to this dialog comes back to onActivityResult as
        // REQUEST_GOOGLE_PLAY_SERVICES.
        Dialog dialog =
                GooglePlayServicesUtil.getErrorDialog(connectionStatusCode,
                        SystemSettings.this,
                        REQUEST_GOOGLE_PLAY_SERVICES);
        dialog.show();
    }

    /**
     * A method to refresh the navigation drawer's adapter after an option will be removed (not permitted)
     */
    private void refreshNavigationDrawerAdapter() {
        Constants.refreshDrawer(this);
    }

    /**
     * Check for Bluetooth support, and then check to see if it's turned on
     * If it is already on, connect to Bluetooth
     * If not, request that it be enabled. onActivityResult() will be called with the user's choice.
     */
    private void connectToBluetooth() {
        BluetoothAdapter mBluetoothAdapter;
        // A null default adapter means the device has no Bluetooth, and the method returns without
        // showing anything.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter(); // Get the default adapter
        // If the adapter is null, then Bluetooth is not supported
        if (mBluetoothAdapter == null) {
            return;
        }

        if (!mBluetoothAdapter.isEnabled()) {
            // The answer to the enable prompt returns as REQUEST_ENABLE_BT. On OK,
            // onActivityResult calls this method again, which then takes the enabled branch.
            Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBTIntent, REQUEST_ENABLE_BT);
        }  else {
            //  Checks the sewoo printer address value and proceeds to connect to it,
            // if none, continues to the bluetooth connector menu
            String address = mSettingsPreferences.getString("sewoo_printer_bt_address", null);
            if (address != null) {
                new SewooConnect(this, address);
            } else {
                Intent serverIntent = new Intent(this, BluetoothConnectMenu.class);
                startActivity(serverIntent);
            }
        }
    }


    /**
     * Builds the bottom sheet for the daily sales opportunity reminder. It shows the saved hour
     * and opens a 24-hour TimePickerDialog set to the current time. Once a time is picked, it is
     * saved and the alarm is scheduled.
     */
    private void openSalesOpportunityAlertDialog() {

        BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(this);
        View sheetView = getLayoutInflater().inflate(R.layout.bs_system_settings_sales_oppo_alerts, null);
        mBottomSheetDialog.setContentView(sheetView);

        // The empty default leaves the field blank when no hour has been saved. The dismiss
        // listener uses the same empty test.
        TextView tv = sheetView.findViewById(R.id.ssa_sales_opportunities_alerts_default_hour_et);
        tv.setText(mSettingsPreferences.getString("sales_opportunities_alerts_default_hour", ""));
        sheetView.findViewById(R.id.ssa_notification_hour_card).setOnClickListener(card -> {
            // Initiate time picker
            Calendar rightNow = Calendar.getInstance();
            new TimePickerDialog(this, (view, i, i1) -> {
                // Hour and minute are zero-padded to the HH:mm shape, so 9 and 5 become 09:05.
                // saveOpptTime's fixed substring offsets depend on this shape.
                tv.setText(String.format(Locale.getDefault(), "%02d:%02d", i, i1));
                saveOpptTime(tv.getText().toString());
            }, rightNow.get(Calendar.HOUR_OF_DAY), rightNow.get(Calendar.MINUTE), true).show();
        });

        // Close dialog on click close
        sheetView.findViewById(R.id.ssa_close_oppt_dialog).setOnClickListener(v -> mBottomSheetDialog.dismiss());


        // Properly translate the dialog according to it's orientation
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        double translatePercent = 0;
        // The sheet is narrowed by equal side margins. These are 15% of the screen width per side
        // on a tablet or in landscape, 25% when both hold, and none on a portrait phone. For
        // example, a 1200 px wide landscape tablet gives 300 px on each side.
        if (isTablet || isLandscape) {
            translatePercent = 0.15;
        }

        if (isTablet && isLandscape) {
            translatePercent = 0.25;
        }

        int translateValue = (int) (displayMetrics.widthPixels * translatePercent);

        // After setContentView, sheetView sits inside the dialog's sheet container, whose layout
        // params are cast to CoordinatorLayout params. That is why the margins are set on the
        // container and not on sheetView.
        View parent = (View) sheetView.getParent();
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
        params.setMargins(translateValue, 0, translateValue, 0);
        parent.setLayoutParams(params);


        // Bottom sheet handler
        BottomSheetBehavior sheetBehavior = BottomSheetBehavior.from((View) sheetView.getParent());

        // The peek height is read when the dialog is shown, after layout, so the whole sheet is
        // visible at once. Before layout, getHeight returns 0.
        mBottomSheetDialog.setOnShowListener(dialogInterface ->
                sheetBehavior.setPeekHeight(sheetView.getHeight())
        );

        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Swiping the sheet fully down hides it. Dismissing then runs the same dismiss
                // listener as the close button.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    mBottomSheetDialog.dismiss();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });

        // Open dialog
        mBottomSheetDialog.show();
        // Attached after show, the listener still applies to the later dismissal. With no saved
        // hour, the switch is unchecked and the key is written false, so alerts are not left on
        // without a time.
        mBottomSheetDialog.setOnDismissListener(dialog -> {
            if (mSettingsPreferences.getString("sales_opportunities_alerts_default_hour", "").isEmpty()) {
                enable_sales_opportunities_alerts.setChecked(false);
                mSettingsPreferences.edit().putBoolean("sales_opportunities_alerts", false).apply();
            }
        });
    }

    /**
     * A method to save the user picked time for notifying the user for the opportunities and well, notify him.
     *
     * @param opptTime the opportunities selected time
     */
    private void saveOpptTime(String opptTime) {

        // Null or empty input is ignored. Otherwise the string must be HH:mm, because the hour
        // comes from characters 0–1 and the minute from 3–4. For example, 07:45 gives 7 and 45.
        if (opptTime == null || opptTime.isEmpty()) return;

        // Store the time to the shared pref
        mSettingsPreferences.edit().putString("sales_opportunities_alerts_default_hour", opptTime).apply();

        // Parse the hour and minute
        String hour = opptTime.substring(0, 2);
        String minute = opptTime.substring(3, 5);
        int hour_int = Integer.valueOf(hour);
        int minute_int = Integer.valueOf(minute);

        // Create intent to notify the user with the service
        Intent intent = new Intent(this, SalesOpportunitiesNotificationService.class);
        AlarmManager alarmManager = (AlarmManager) this.getSystemService(ALARM_SERVICE);
        // The same service intent and request code 0 produce a matching PendingIntent each time. A
        // new setRepeating call therefore replaces the earlier alarm instead of adding a second
        // one.
        PendingIntent pintent = PendingIntent.getService(this, 0, intent, 0);

        // The calendar holds today's date with the picked time and seconds set to 0. If that time
        // has already passed today, AlarmManager fires the first trigger at once, then repeats
        // every 86,400,000 ms.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour_int);
        calendar.set(Calendar.MINUTE, minute_int);
        calendar.set(Calendar.SECOND, 0);

        // Start service every day at the defined time
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(),
                1000 * 60 * 60 * 24,// 24h
                pintent);
    }

    /**
     * Asks the server for the card supplier on the serial executor. On success it stores
     * CompanyName under cc_supplier and appends it to the switch label. Any error code or JSON
     * failure unchecks the switch, and the switch listener then clears the stored supplier.
     */
    private void checkCreditCardSupplier() {
        new TaskCreditCardSupplier(this, json_object -> {
            try {
                JSONObject response = new JSONObject(json_object);

                // A missing Error object throws into the catch, while a missing ErrorCode reads as
                // 0 and counts as success. Company must then hold CompanyName, CompanyNum and
                // DetailsString, or the getters throw into the same catch.
                if (response.getJSONObject("Error").optInt("ErrorCode") != 0) {
                    AppUtils.showJsonAlertDialog(this, response, true);
                    enable_credit_card_transactions.setChecked(false);
                    return;
                }

                // get company name
                String supplier_name = response.getJSONObject("Company").getString("CompanyName");
                int supplier_num = response.getJSONObject("Company").getInt("CompanyNum");
                String supplier_details = response.getJSONObject("Company").getString("DetailsString");

                // Store credit card supplier in shared preferences
                mSettingsPreferences.edit().putString("cc_supplier", supplier_name).apply();

                // Update text
                enable_credit_card_transactions.setText(getString(R.string.system_settings_activity_ssa_enable_credit_card_transactions) + " (" + supplier_name + ")");

            } catch (JSONException e) {
                e.printStackTrace();
                AppUtils.showAlertDialog(this, "unable to fetch credit card supplier");
                enable_credit_card_transactions.setChecked(false);
            }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Builds the printer bottom sheet. The saved printer_type preselects the 2-inch or 4-inch
     * radio, and the warehouse and sticker options are enabled only for the 4-inch printer.
     */
    private void openPrinterDialog() {

        BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(this);
        View sheetView = getLayoutInflater().inflate(R.layout.printers_selection_dialog, null);
        mBottomSheetDialog.setContentView(sheetView);

        RadioButton sewoo2 = sheetView.findViewById(R.id.radio_button_sewoo_2);
        RadioButton sewoo4 = sheetView.findViewById(R.id.radio_button_sewoo_4);

        CheckBox warehouse = sheetView.findViewById(R.id.print_warehouse);
        CheckBox sticker = sheetView.findViewById(R.id.print_sticker);
        warehouse.setChecked(mSettingsPreferences.getBoolean("print_warehouse", false));
        sticker.setChecked(mSettingsPreferences.getBoolean("print_sticker", false));

        // A printer_type that matches neither constant, such as the -1 default, leaves both radios
        // unchecked and both print options disabled.
        if (mSettingsPreferences.getInt("printer_type", -1) == Constants.Printer_Type_Sewoo_2_inch) {
            sewoo2.setChecked(true);
            warehouse.setEnabled(false);
            sticker.setEnabled(false);
        } else if (mSettingsPreferences.getInt("printer_type", -1) == Constants.Printer_Type_Sewoo_4_inch) {
            sewoo4.setChecked(true);
            warehouse.setEnabled(true);
            sticker.setEnabled(true);
        } else {
            warehouse.setEnabled(false);
            sticker.setEnabled(false);
        }

        // Each option box saves on every change, even if the sheet is later closed without saving.
        // The sticker choice is also copied into the permissions preferences as
        // enable_print_sticker.
        warehouse.setOnCheckedChangeListener((compoundButton, isChecked) ->
                mSettingsPreferences.edit().putBoolean("print_warehouse", isChecked).apply());
        sticker.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            mPermissionsPreferences.edit().putBoolean("enable_print_sticker", isChecked).apply();
            mSettingsPreferences.edit().putBoolean("print_sticker", isChecked).apply();
        });

        // These two listeners only toggle the print options. The radio choice itself is stored
        // only by the save button.
        sewoo2.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            warehouse.setEnabled(!isChecked);
            sticker.setEnabled(!isChecked);
        });

        sewoo4.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            warehouse.setEnabled(isChecked);
            sticker.setEnabled(isChecked);
        });

        // Close dialog on click close
        sheetView.findViewById(R.id.close_dialog).setOnClickListener(v -> mBottomSheetDialog.dismiss());

        sheetView.findViewById(R.id.save_printer_settings).setOnClickListener(v -> {
            // Saving with a size stores printer_type and starts the Bluetooth connection before
            // dismissing. With neither radio checked it only dismisses, and the dismiss listener
            // then unchecks the Sewoo switch.
            if (sewoo2.isChecked()) {
                mSettingsPreferences.edit().putInt("printer_type", Constants.Printer_Type_Sewoo_2_inch).apply();
                connectToBluetooth();
            } else if (sewoo4.isChecked()) {
                mSettingsPreferences.edit().putInt("printer_type", Constants.Printer_Type_Sewoo_4_inch).apply();
                connectToBluetooth();
            }
            mBottomSheetDialog.dismiss();
        });

        // Properly translate the dialog according to it's orientation
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        double translatePercent = 0;
        // Uses the same side margins as the sales opportunity sheet: 15% or 25% of the screen
        // width on each side.
        if (isTablet || isLandscape) {
            translatePercent = 0.15;
        }

        if (isTablet && isLandscape) {
            translatePercent = 0.25;
        }

        int translateValue = (int) (displayMetrics.widthPixels * translatePercent);

        View parent = (View) sheetView.getParent();
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
        params.setMargins(translateValue, 0, translateValue, 0);
        parent.setLayoutParams(params);

        // Peek height and the dismiss-on-hide handling match the sales opportunity sheet.
        BottomSheetBehavior sheetBehavior = BottomSheetBehavior.from((View) sheetView.getParent());

        mBottomSheetDialog.setOnShowListener(dialogInterface ->
                sheetBehavior.setPeekHeight(sheetView.getHeight())
        );

        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    mBottomSheetDialog.dismiss();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });

        // Open printer dialog
        mBottomSheetDialog.show();
        // Runs on every way of closing the sheet, including save. A successful save leaves a radio
        // checked, so only closing without a size unchecks the switch and shows the
        // printer_not_selected toast.
        mBottomSheetDialog.setOnDismissListener(dialog -> {
            if (!sewoo2.isChecked() && !sewoo4.isChecked()) {
                support_support_sewoo_switch.setChecked(false);
                AppUtils.showToast(this, getString(R.string.printer_not_selected));
            }
        });
    }

    /**
     * Builds the auto sync dialog in code. It holds a time card, sync-at-entrance and
     * notify-when-done boxes, and the bp cards and items boxes, all inside a ScrollView so the
     * content can scroll when it is taller than the dialog.
     */
    public void displayAutoSyncAlertsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The card and every check box share this one params instance, so changing a margin here
        // moves all of them.
        linearLayoutParams.topMargin = AppUtils.dp2px(this, 8);
        linearLayoutParams.bottomMargin = AppUtils.dp2px(this, 8);
        linearLayoutParams.leftMargin = AppUtils.dp2px(this, 16);
        linearLayoutParams.rightMargin = AppUtils.dp2px(this, 16);

        // Generate content for the dialog
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        // TimePicker
        CardView selectTimeCard = new CardView(this);
        selectTimeCard.setLayoutParams(linearLayoutParams);

        int dp16 = AppUtils.dp2px(this, 16);
        TextView selectTimeTextView = new TextView(this);
        selectTimeTextView.setText(getString(R.string.system_settings_activity_select_time));
        selectTimeTextView.setGravity(Gravity.CENTER);
        selectTimeTextView.setPadding(dp16, dp16, dp16, dp16);

        // A saved time replaces the prompt with the at-time string followed by the saved HH:mm
        // value.
        String auto_sync_selected_time = mSettingsPreferences.getString("auto_sync_selected_time", null);
        if (auto_sync_selected_time != null) {
            selectTimeTextView.setText(String.format("%s: %s", getString(R.string.system_settings_activity_at_time), auto_sync_selected_time));
        }

        // Sync at entrance
        CheckBox checkBox = new CheckBox(this);
        checkBox.setChecked(mSettingsPreferences.getBoolean("sync_at_entrance", false));
        checkBox.setText(getString(R.string.system_settings_activity_auto_sync_at_entrance));
        checkBox.setTextColor(0xFFF09400);
        checkBox.setTypeface(Typeface.DEFAULT_BOLD);
        checkBox.setButtonTintList(ColorStateList.valueOf(0xFFF09400));
        checkBox.setLayoutParams(linearLayoutParams);

        // Notify when done
        CheckBox notifyWhenDoneChk = new CheckBox(this);
        notifyWhenDoneChk.setChecked(mSettingsPreferences.getBoolean("notify_when_done", true));
        notifyWhenDoneChk.setText(getString(R.string.system_settings_activity_auto_sync_notify_when_done));
        notifyWhenDoneChk.setTextColor(0xFFF09400);
        notifyWhenDoneChk.setTypeface(Typeface.DEFAULT_BOLD);
        notifyWhenDoneChk.setButtonTintList(ColorStateList.valueOf(0xFFF09400));
        notifyWhenDoneChk.setLayoutParams(linearLayoutParams);

        // Items & BP's
        CheckBox bpChk = new CheckBox(this);
        // The bp cards and items boxes are checked by default when never saved. Notify when done
        // is also checked by default, while sync at entrance is unchecked.
        bpChk.setChecked(mSettingsPreferences.getBoolean("auto_sync_bp_cards", true));
        bpChk.setText(getString(R.string.system_settings_activity_auto_sync_bp_cards));
        bpChk.setLayoutParams(linearLayoutParams);

        CheckBox itemsChk = new CheckBox(this);
        itemsChk.setChecked(mSettingsPreferences.getBoolean("auto_sync_items", true));
        itemsChk.setText(getString(R.string.system_settings_activity_auto_sync_items));
        itemsChk.setLayoutParams(linearLayoutParams);

        selectTimeCard.addView(selectTimeTextView);
        linearLayout.addView(selectTimeCard);
        linearLayout.addView(checkBox);
        linearLayout.addView(notifyWhenDoneChk);
        linearLayout.addView(new Divider(this));
        linearLayout.addView(bpChk);
        linearLayout.addView(new Divider(this));
        linearLayout.addView(itemsChk);

        // Wrap the linear layout with scroll view
        TypedValue outValue = new TypedValue();
        // The card's text gets the theme's selectableItemBackground so a tap on it shows touch
        // feedback.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        selectTimeTextView.setBackgroundResource(outValue.resourceId);

        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(linearLayout);

        // Set dialog title and meat
        builder.setView(scrollView)
                .setIcon(R.drawable.ic_timer_black_24dp)
                .setTitle(getString(R.string.system_settings_activity_ssa_switch_enable_auto_sync));

        // Select Time Card's listener
        selectTimeCard.setOnClickListener(v -> {
            Calendar rightNow = Calendar.getInstance();
            // The picker opens at the saved hour and minute, or at the current time if none was
            // saved. The choice is stored as the display string plus separate hour and minute
            // ints, which the OK button passes to SyncManager.
            new TimePickerDialog(this, (view, i, i1) -> {
                String hourMin = String.format(Locale.getDefault(), "%02d:%02d", i, i1);
                selectTimeTextView.setText(String.format("%s: %s", getString(R.string.system_settings_activity_at_time), hourMin));

                SharedPreferences.Editor editor = mSettingsPreferences.edit();
                editor.putString("auto_sync_selected_time", hourMin);
                editor.putInt("auto_sync_selected_hour", i);
                editor.putInt("auto_sync_selected_minute", i1);
                editor.apply();
            }, mSettingsPreferences.getInt("auto_sync_selected_hour", rightNow.get(Calendar.HOUR_OF_DAY)), mSettingsPreferences.getInt("auto_sync_selected_minute", rightNow.get(Calendar.MINUTE)), true).show();
        });

        // All check box listeners
        checkBox.setOnCheckedChangeListener((compoundButton, b) -> mSettingsPreferences.edit().putBoolean("sync_at_entrance", b).apply());
        // Like sync_at_entrance above, each of these keys is saved as soon as its box changes, so
        // Cancel does not undo any of them.
        notifyWhenDoneChk.setOnCheckedChangeListener((compoundButton, b) -> mSettingsPreferences.edit().putBoolean("notify_when_done", b).apply());
        bpChk.setOnCheckedChangeListener((compoundButton, b) -> mSettingsPreferences.edit().putBoolean("auto_sync_bp_cards", b).apply());
        itemsChk.setOnCheckedChangeListener((compoundButton, b) -> mSettingsPreferences.edit().putBoolean("auto_sync_items", b).apply());


        builder.setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {

            // With neither bp cards nor items selected, the switch is turned off and its listener
            // stores false. The alarm registration below still runs.
            if (!bpChk.isChecked() && !itemsChk.isChecked()) {
                ssa_switch_enable_auto_sync.setChecked(false);
            }

            // Setup new repeat alarm for the sync manager
            SyncManager syncManager = new SyncManager(getApplicationContext());
            // Registers the alarm at the saved hour and minute, falling back to 01:00 when no time
            // was ever picked.
            syncManager.registerSyncToAlarm(mSettingsPreferences.getInt("auto_sync_selected_hour", 1), mSettingsPreferences.getInt("auto_sync_selected_minute", 0));

        }).setNegativeButton(android.R.string.cancel, null);

        builder.create().show();
    }

    /**
     * Builds the service sync dialog with the um and special prices boxes, both unchecked by
     * default. OK schedules the background sync service; Cancel changes nothing beyond the boxes
     * already saved.
     */
    public void displayServiceSyncAlertDialog() {
        Activity activity = this;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.topMargin = AppUtils.dp2px(this, 8);
        linearLayoutParams.bottomMargin = AppUtils.dp2px(this, 8);
        linearLayoutParams.leftMargin = AppUtils.dp2px(this, 16);
        linearLayoutParams.rightMargin = AppUtils.dp2px(this, 16);

        int dp16 = AppUtils.dp2px(this, 16);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);


        CheckBox umChk = new CheckBox(this);
        umChk.setChecked(mSettingsPreferences.getBoolean("auto_sync_um", false));
        umChk.setText(getString(R.string.system_settings_activity_auto_sync_um));
        umChk.setLayoutParams(linearLayoutParams);

        // Special prices
        CheckBox specialPricesChk = new CheckBox(this);
        specialPricesChk.setChecked(mSettingsPreferences.getBoolean("auto_sync_special_prices", false));
        specialPricesChk.setText(getString(R.string.system_settings_activity_auto_sync_special_prices));
        specialPricesChk.setLayoutParams(linearLayoutParams);


        linearLayout.addView(umChk);
        linearLayout.addView(new Divider(this));
        linearLayout.addView(specialPricesChk);

        // Set dialog title and meat
        builder.setView(linearLayout)
                .setTitle(getString(R.string.system_settings_activity_ssa_switch_enable_service_sync));

        umChk.setOnCheckedChangeListener((compoundButton, b) -> mSettingsPreferences.edit().putBoolean("auto_sync_um", b).apply());
        specialPricesChk.setOnCheckedChangeListener((compoundButton, b) -> mSettingsPreferences.edit().putBoolean("auto_sync_special_prices", b).apply());

        builder.setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {

            // Scheduling happens only while the service sync switch is still on.
            if (!ssa_switch_enable_service_sync.isChecked()) return;
            // Schedule the sync service
            String lastTimeUpdated = mPermissionsPreferences.getString("last_time_updated", "");
            // last_time_updated is set only when empty, formatted as day/month/year hour:minute in
            // the default locale. An existing value is left as it is.
            if (lastTimeUpdated.isEmpty()) { // Store current time for later comparison
                SimpleDateFormat dataFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                Date date = new Date();
                mPermissionsPreferences.edit().putString("last_time_updated", dataFormat.format(date)).apply();
            }

            // On API 21 and above the job is scheduled through RestartServiceBroadcastReceiver;
            // older versions start the service directly through ProcessMainClass.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                RestartServiceBroadcastReceiver.scheduleJob(getApplicationContext());
            } else {
                ProcessMainClass processMainClass = new ProcessMainClass();
                processMainClass.launchService(getApplicationContext());
            }

        }).setNegativeButton(android.R.string.cancel, (dialog, which) -> {
            // Do nothing
        });

        AlertDialog dialog = builder.create();
        dialog.setCancelable(false); // Force the user to press either ok or cancel
        dialog.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Every stop of this activity, including moving to the background, starts
        // ExportSettingsService while is_settings_change is true, and onCreate sets it to true.
        if (mSettingsPreferences.getBoolean("is_settings_change", false)) {
            Intent redirect_intent = new Intent(this, ExportSettingsService.class);
            startService(redirect_intent);
        }
    }
}
