/*
 * Login screen activity that controls entry to the dashboard. At creation it starts two background
 * fetches of the server date (one through TaskGetServerDate, one in getServerDate), fills defaults
 * into several preference files, asks for runtime permissions, and shows the selected agent and
 * the company number. A tap on the login button, or Enter/Done in the password field, runs checks
 * in a fixed order: settings import, manager work-day and hour limits, license or demo mode, then
 * password. Only after all of these does it open DashboardActivity. The date from the first fetch
 * reaches the work-day check through the serverDate field, which stays null until that fetch
 * returns.
 */
package il.co.quatevo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import il.co.quatevo.db.Constants;
import il.co.quatevo.license.Esnecil;
import il.co.quatevo.license.LicenseImportedDialog;
import il.co.quatevo.license.TaskImportSettings;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.db.Log_DB_Handler;
import il.co.quatevo.old_lib.objects.CompanyDetails;
import il.co.quatevo.old_lib.objects.SalesMan;
import il.co.quatevo.old_lib.saved_documents.SavedDocumentObject;
import il.co.quatevo.old_lib.tasks.TaskGetServerDate;
import il.co.quatevo.old_lib.tasks.Task_Get_Company_Details;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.sync_manager.SyncManager;
import il.co.quatevo.ux.DashboardActivity;
import il.co.quatevo.ux.settings.SettingsToolsDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends BaseActivity implements Task_Get_Company_Details.Post_Run_Callback {

    /**
     * Request code for the overlay permission screen; onActivityResult matches results against it.
     */
    private final int REQUEST_CODE_ASK_DRAW_PERMISSIONS = 60;

    private EditText password_et;
    private TextView company_id;
    private SharedPreferences pref;
    private FloatingActionButton login;
    private Log_DB_Handler log_db_handler;
    /**
     * Server date with dashes replaced by slashes, set by the TaskGetServerDate callback. It is
     * null until that task returns a non-empty value, and while it is null the date check in
     * validateAppWorkDays is skipped.
     */
    private String serverDate = null;
    /**
     * Written from the background thread of the task in getServerDate, hence volatile so other
     * threads see the latest value.
     */
    private volatile String mServerTime = null;
    private Esnecil esnecil;
    private ImageView mImageSelectLanguage;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);

        if (getWindow() != null)
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Shows the agent inherited from the base activity; it must run after setContentView
        // because it looks up the name view.
        setSelectedSalesMan(mCurrentAgent);

        // With the exit_app extra the user is sent to the home screen, but setup below still runs
        // because the activity is not finished.
        if (getIntent().getBooleanExtra("exit_app", false)) {
            final Intent a = new Intent(Intent.ACTION_MAIN);
            a.addCategory(Intent.CATEGORY_HOME);
            a.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(a);
        }

        esnecil = new Esnecil(this);
        setVersionName();

        pref = getSharedPreferences("settings_preferences", 0);

        // The flag defaults to true and is cleared here, so the download-directory cleanup runs
        // only on the first launch.
        if (pref.getBoolean("firstTime", true)) {
            @SuppressLint("CommitPrefEdits")
            final SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("firstTime", false);
            editor.apply();
            Constants.deleteFileFromDownloadDirectoryAndroid();
        }
        // Fetches the date asynchronously. A value with dashes and a trailing newline becomes a
        // slash-separated string in serverDate, while the raw value is saved under
        // license_server_date.
        new TaskGetServerDate(dateServer -> {
            if (dateServer != null && !dateServer.isEmpty()) {
                serverDate = dateServer.replace("\n", "").replace("-", "/");
                mSettingsPreferences.edit()
                        .putString("license_server_date", dateServer)
                        .apply();
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // A second, independent request; its return value is always null, and its result lands
        // only in mServerTime.
        getServerDate();
        company_id = findViewById(R.id.company_id);
        // The company number is stored by on_Get_Company_Details_Finished; when it is absent the
        // label is hidden rather than shown empty.
        if (!mSettingsPreferences.getString("companyNumber", "").isEmpty())
            company_id.setText(getString(R.string.login_activity_company_id) + " " + mSettingsPreferences.getString("companyNumber", ""));
        else
            company_id.setVisibility(View.GONE);

        password_et = findViewById(R.id.editText_login_pass);
        password_et.setImeOptions(EditorInfo.IME_ACTION_DONE);
        password_et.setSingleLine();

        // Enter or the IME Done action takes the same path as tapping the login button. Because &&
        // binds tighter than ||, Done counts even when no key event is passed. login is assigned
        // below, but that happens before any editor action can fire. Returning false lets the
        // system finish its own handling.
        password_et.setOnEditorActionListener((v, actionId, event) -> {
            if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
                login.performClick();
            }
            return false;
        });
        password_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        login = findViewById(R.id.login_button);
        login.setOnClickListener(view -> {
            // First gate, taken only when settings_imported is stored as false (it defaults to
            // true). If the dialog reports an extracted license, settings are marked as imported;
            // otherwise they are imported in the background. Either way the tap ends here, so the
            // user must tap again.
            if (!mPermissionsPreferences.getBoolean("settings_imported", true)) {
                LicenseImportedDialog licenseImportedDialog =
                        new LicenseImportedDialog(
                                Login.this,
                                isLicenseExtracted
                                        -> {
                            if (isLicenseExtracted) {
                                mPermissionsPreferences.edit()
                                        .putBoolean("settings_imported", true)
                                        .apply();
                            } else {
                                //import the settings
                                TaskImportSettings task = new TaskImportSettings(Login.this);
                                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        });
                licenseImportedDialog.show();
                return;
            }

            // Second gate: work-day and hour limits. validateAppWorkDays shows its own dialog
            // whenever it returns false.
            if (validateAppWorkDays()) {

                //perform licence validation
                if (esnecil.validateLicense()
                        || pref.getBoolean("demo_version", false)) {

                    // Sets the global count of digits after the decimal point, 2 by default,
                    // before the dashboard opens.
                    Const_Lib.NUM_AFTER_DOT = mSettingsPreferences.getInt("number_amount_after_dot", 2);

                    // With an agent selected, the typed text must equal that agent's password
                    // exactly. In demo mode without an agent, no password is checked. Otherwise
                    // the input goes to esnecil.checkDefaultPassword, and a false result leaves
                    // the user on this screen.
                    if (mCurrentAgent != null) {
                        if (mCurrentAgent.getPassword().equals(password_et.getText().toString())) {
                            // Each success path starts the dashboard with the same checkAutoSync
                            // and fromLogin extras.
                            startActivity(new Intent(Login.this, DashboardActivity.class)
                                    .putExtra("checkAutoSync", true)
                                    .putExtra("fromLogin", true));
                        } else {
                            Toast.makeText(Login.this, getResources().getString(R.string.login_activity_login_attempt_fail_user_name_or_password), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        if (pref.getBoolean("demo_version", false)) {
                            startActivity(new Intent(Login.this, DashboardActivity.class)
                                    .putExtra("checkAutoSync", true)
                                    .putExtra("fromLogin", true));
                        } else {
                            if (esnecil.checkDefaultPassword(password_et.getText().toString())) {
                                startActivity(new Intent(Login.this, DashboardActivity.class)
                                        .putExtra("checkAutoSync", true)
                                        .putExtra("fromLogin", true));
                            }
                        }
                    }
                } else {
                    // Shown when both the license check and demo mode fail.
                    AppUtils.showAlertDialog(this,
                            "\u05dc\u05d0 \u05e0\u05d9\u05ea\u05df \u05dc\u05d0\u05de\u05ea \u05e8\u05d9\u05e9\u05d9\u05d5\u05df");
                }
            }
        });

        // Runs after login is assigned, so the license_disabled branch in initApp can hide the
        // button.
        initApp();

        // demo_version is set to true only when the key is missing, so a stored false is kept.
        if (!mSettingsPreferences.contains("demo_version")) {
            final SharedPreferences pref1 = getSharedPreferences("settings_preferences", 0);
            final SharedPreferences.Editor editor = pref1.edit();
            editor.putBoolean("demo_version", true);
            editor.apply();
        }

        mImageSelectLanguage = findViewById(R.id.login_select_language);
        mImageSelectLanguage.setOnClickListener(v -> {
            LanguageHelper languageHelper = new LanguageHelper();

            // Saving the chosen code, then finishing and starting a fresh Login, rebuilds the
            // screen in the new language.
            languageHelper.openDialogSelectLanguage(Login.this,
                    language -> {
                        mSettingsPreferences.edit().putString("prefered_language", language.languageCode).apply();
                        finish();
                        startActivity(new Intent(Login.this, Login.class));
                    });

        });

        // Shows the flag for the saved language, or for English when none is stored.
        mImageSelectLanguage.setImageResource(LanguageHelper.getCountryFlag(mSettingsPreferences.getString("prefered_language", "en")));
    }

    /**
     * Also updates the label; a null agent shows the no-agent hint instead of a name.
     */
    public void setSelectedSalesMan(final SalesMan selectedSalesMan) {
        mCurrentAgent = selectedSalesMan;
        TextView agentName = findViewById(R.id.textView_agent_name);
        agentName.setText(selectedSalesMan != null ? selectedSalesMan.getSlpName()
                : getString(R.string.common_hint_agent_not_selected));
    }

    /**
     * Falls back to 1.0 when the package info cannot be read.
     */
    void setVersionName() {
        final TextView verTV = findViewById(R.id.textView_login_ver);
        String version = "1.0";
        try {
            final PackageManager manager = this.getPackageManager();
            final PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            version = info.versionName;
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The tools dialog is built once and preloaded with saved documents only when any exist;
        // tapping the version area opens it.
        final SettingsToolsDialog dialog = new SettingsToolsDialog(this);
        List<SavedDocumentObject> list = mSavedDocument.getAll();
        if (list != null && list.size() != 0) {
            dialog.fetchSavedDocuments(mSavedDocument);
        }
        verTV.setText(String.format("Version: %s", version));
        findViewById(R.id.dialog_login_ver).setOnClickListener(v -> dialog.show());
    }

    /**
     * Returns true when login may proceed. Each day flag that is true marks that day as blocked.
     * Further limits apply only when at least one day flag is set: then the server date must
     * verify, and if both hours are stored, the current time must fall inside the window.
     */
    private boolean validateAppWorkDays() {
        //Check enabled workdays & hour
        File defaultFile = new File(getApplicationInfo().dataDir + "/shared_prefs/manager_preferences.xml");
        // Checks the XML file on disk, so when the manager preferences were never written, no
        // limits apply.
        if (!defaultFile.exists()) {
            //without manager preferences there are no restrictions
            return true;
        }

        // With limits configured, an offline device cannot log in.
        if (!AppUtils.isDeviceOnline(this)) {
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.login_activity_unable_to_verify_no_connection))
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            return false;
        }

        SharedPreferences defaultPref = getSharedPreferences("manager_preferences", 0);

        // Only the presence of the hour keys matters here; their values are read further down.
        boolean activeFrom = defaultPref.contains("active_from"),
                activeTo = defaultPref.contains("active_to");
        // A day counts as blocked only when its key exists and holds true.
        boolean sunday = defaultPref.contains("sunday") && defaultPref.getBoolean("sunday", false),
                monday = defaultPref.contains("monday") && defaultPref.getBoolean("monday", false),
                tuesday = defaultPref.contains("tuesday") && defaultPref.getBoolean("tuesday", false),
                wednesday = defaultPref.contains("wednesday") && defaultPref.getBoolean("wednesday", false),
                thursday = defaultPref.contains("thursday") && defaultPref.getBoolean("thursday", false),
                friday = defaultPref.contains("friday") && defaultPref.getBoolean("friday", false),
                saturday = defaultPref.contains("saturday") && defaultPref.getBoolean("saturday", false);

        final String[] days = new String[]{"sunday", "monday", "tuesday",
                "wednesday", "thursday", "friday", "saturday"};

        final Calendar calendar = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the
        // array. For example, Tuesday is 3 and maps to index 2, "tuesday".
        String today = days[calendar.get(Calendar.DAY_OF_WEEK) - 1];

        if (today.equals("sunday") && sunday) {
            AppUtils.showAlertDialog(this, getString(R.string.login_activity_add_disabled_sunday));
            return false;
        } else if (today.equals("monday") && monday) {
            AppUtils.showAlertDialog(this, getString(R.string.login_activity_add_disabled_monday));
            return false;
        } else if (today.equals("tuesday") && tuesday) {
            AppUtils.showAlertDialog(this, getString(R.string.login_activity_add_disabled_tuesday));
            return false;
        } else if (today.equals("wednesday") && wednesday) {
            AppUtils.showAlertDialog(this, getString(R.string.login_activity_add_disabled_wednesday));
            return false;
        } else if (today.equals("thursday") && thursday) {
            AppUtils.showAlertDialog(this, getString(R.string.login_activity_add_disabled_thursday));
            return false;
        } else if (today.equals("friday") && friday) {
            AppUtils.showAlertDialog(this, getString(R.string.login_activity_add_disabled_friday));
            return false;
        } else if (today.equals("saturday") && saturday) {
            AppUtils.showAlertDialog(this, getString(R.string.login_activity_add_disabled_saturday));
            return false;
        } else if (sunday || monday || tuesday || wednesday || thursday || friday || saturday) {
            // Skipped while serverDate is still null, that is, before the date task has returned.
            if (serverDate != null && !Const_Lib.verifyDates(AppUtils.getTodayDate(), serverDate)) {
                AppUtils.showAlertDialog(this, getString(R.string.login_activity_unable_to_verify_date_invalid));
                return false;
            }

            if (activeFrom && activeTo) {
                String from, to, time_now;

                // Empty stored hours fall back to 07:00 and 00:00.
                from = defaultPref.getString("active_from", "07:00");
                if (from.isEmpty()) from = "07:00";
                to = defaultPref.getString("active_to", "00:00");
                if (to.isEmpty()) to = "00:00";

                // Pattern k gives hours 1 to 24 without a leading zero, for example 9:05 in the
                // morning and 24:15 just after midnight.
                final SimpleDateFormat df = new SimpleDateFormat("k:mm", Locale.getDefault());
                time_now = df.format(Calendar.getInstance().getTime());

                // When the comparison returns true, login is allowed and a device lock is
                // scheduled at the closing time.
                if (Const_Lib.compareBetweenTwoTimes(from, to, time_now)) {
                    //get the hour and minutes
                    try {
                        // Splits the closing time by position: 18:30 becomes 1830, giving hour 18
                        // and minute 30.
                        String time_to_close_device = to.replace(":", "");
                        final int hour = Integer.parseInt(time_to_close_device.substring(0, 2));
                        final int minute = Integer.parseInt(time_to_close_device.substring(2));
                        final SyncManager syncManager = new SyncManager(getApplicationContext());
                        syncManager.registerTimeToLockDevice(hour, minute);
                    } catch (final NumberFormatException e) {
                        e.printStackTrace();
                    }

                } else {
                    AppUtils.showAlertDialog(this, getString(R.string.login_activity_add_disabled_between_hours, from, to));
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    /**
     * Writes defaults and does housekeeping on every creation; most writes only fill keys that are
     * missing.
     */
    private void initApp() {
        final SharedPreferences currentDocPref = getSharedPreferences("CurrentDoc", Context.MODE_PRIVATE);
        final SharedPreferences.Editor currentDocEditor = currentDocPref.edit();
        // Set to true on every launch, overwriting any earlier value.
        currentDocEditor.putBoolean("Price_Text_Red", true);
        currentDocEditor.apply();

        final SharedPreferences parameters = getSharedPreferences("Parameters", 0);
        final String url = parameters.getString("SERVER_BASE_URL", "");
        // An empty or missing server URL is replaced by the demo server URL.
        if (url.isEmpty()) {
            final SharedPreferences.Editor e = parameters.edit();
            e.putString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
            e.apply();
        }

        //keep only the last hundred log lines once there are more than LOG_TOTAL_ROWS_NUMBER_ALLOWED
        final SharedPreferences settings_pref = getSharedPreferences("settings_preferences", 0);
        // Log trimming runs only when log tracking is on.
        if (settings_pref.getBoolean("active_log_tracker", false)) {
            log_db_handler = new Log_DB_Handler(this);
            if (log_db_handler.getLogCount() > Constants.LOG_TOTAL_ROWS_NUMBER_ALLOWED) {
                log_db_handler.deleteAllButLastHundred();
            }
        }

        final SharedPreferences.Editor settings_edit = getSharedPreferences("settings_preferences", 0).edit();
        // The default login password is written once; the flag keeps a later change from being
        // overwritten.
        if (!settings_pref.getBoolean("defult_login_password_is_set", false)) {
            settings_edit.putString("defult_login_password", "1111");
            settings_edit.putBoolean("defult_login_password_is_set", true);
            settings_edit.apply();
        }

        final SharedPreferences permissions_preferences = getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);
        // Re-saves the current value, defaulting to true, so the key exists afterwards.
        final boolean permissions_edit = permissions_preferences.getBoolean("enable_creating_receipts", true);
        permissions_preferences.edit().putBoolean("enable_creating_receipts", permissions_edit).apply();

        //permissions - 6.0 >
        final String[] permissions = {Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
        // Requests all three together with request code 1 when any is missing; the results arrive
        // in onRequestPermissionsResult.
        if (!hasPermissions(this, permissions))
            ActivityCompat.requestPermissions(this, permissions, 1);

        // A disabled license hides the login button and shows a dialog with no buttons.
        if (settings_pref.getBoolean("license_disabled", false)) {
            if (login != null) {
                login.setVisibility(View.GONE);
            }
            showDisabledLicenseDialog(this);
        }
    }

    @Override
    public void onBackPressed() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final LayoutInflater inflater = getLayoutInflater();
        dialog.setContentView(inflater.inflate(R.layout.exit_app_dialog, null));
        final FloatingActionButton exit_button = dialog.findViewById(R.id.button_exit_dialog_exit);
        final FloatingActionButton cancel_button = dialog.findViewById(R.id.button_exit_dialog_cancel);
        exit_button.setOnClickListener(v -> {
            final Intent a = new Intent(Intent.ACTION_MAIN);
            a.addCategory(Intent.CATEGORY_HOME);
            a.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(a);
            dialog.dismiss();
        });
        cancel_button.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * The dialog cannot be closed by touching outside it and keeps the screen on while shown. The
     * back key can still cancel it, since cancelable stays at its default.
     */
    public void showDisabledLicenseDialog(final Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final TextView textView = new TextView(this);
        textView.setText(getString(R.string.login_activity_license_disabled_dialog_massage));
        final int padding = AppUtils.dp2px(this, 16);
        textView.setPadding(padding, padding, padding, padding);
        dialog.setContentView(textView);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Returns false at the first permission not granted. Below API level M, or with a null context
     * or array, it returns true.
     */
    public static boolean hasPermissions(final Context context, final String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (final String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_ASK_DRAW_PERMISSIONS) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Settings.canDrawOverlays(this);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] permissions,
                                           final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result decides the message; for example, results {granted, denied} still
        // show the granted toast.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(Login.this, getString(R.string.login_activity_permission_granted), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(Login.this, getString(R.string.login_activity_permission_disabled), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void on_Get_Company_Details_Finished(final String json) {
        try {
            final JSONObject json_obj = new JSONObject(json);
            if (json_obj.getJSONObject("Error").getInt("ErrorCode") == 0) {
                final CompanyDetails details = new CompanyDetails();
                if (details.parcelJSONObject(json_obj.getJSONObject("company_dtl").toString())) {
                    mSettingsPreferences.edit().putBoolean("com_det_flag", true).apply();
                    mSettingsPreferences.edit().putString("comp_det_jsn", details.createJSONObject().toString()).apply();
                    String numCompany = json_obj.getJSONObject("company_dtl").getString("TaxIdNum");
                    mSettingsPreferences.edit().putString("companyNumber", numCompany).apply();
                }
            } else {
                json_obj.getJSONObject("Error").getString("ErrorMessage");
            }
        } catch (final JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Posts the token as JSON to the ServerDate endpoint in the background and, when ErrorCode is
     * 0, stores the Time field in mServerTime. No onPostExecute is defined, so the task's return
     * value (Fail, the time or null) is dropped. This method itself returns null at once.
     */
    private String getServerDate() {
        @SuppressLint("StaticFieldLeak")
        final AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {
            // URL and token are read when the task is built on the calling thread, before it runs.
            private String SERVER_URL = AppUtils.getServerURL(Login.this);
            private String TOKEN = AppUtils.getToken(Login.this);

            @Override
            protected String doInBackground(final String... params) {

                try {
                    // Without a prepared certificate, no request is sent.
                    if (!Const_Lib.prepareSecurityCertificate(getApplicationContext())) {
                        return "Fail";
                    }
                    final String url_string = SERVER_URL + "ServerDate";

                    final URL url = new URL(url_string);

                    // The cast requires an https URL; an http one throws, and the outer catch
                    // returns Fail.
                    final HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");

                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setRequestProperty("Accept", "application/json");
                    // Both timeouts are four minutes, so a stalled server keeps this worker thread
                    // busy that long.
                    conn.setConnectTimeout(240000);//4min
                    conn.setReadTimeout(240000);

                    final JSONObject json = new JSONObject();

                    try {
                        json.put("Token", TOKEN);
                    } catch (final JSONException e) {
                        return "Fail";
                    }

                    try (OutputStream os = conn.getOutputStream()) {
                        os.write(json.toString().getBytes());
                        os.flush();
                    }
                    // Any status other than 200 ends the task with Fail.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        conn.disconnect();
                        return "Fail";
                    }
                    StringBuilder strBuilder = new StringBuilder();
                    // Lines are joined without separators, which JSON parsing tolerates.
                    try (BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                        String output;
                        while ((output = br.readLine()) != null) {
                            strBuilder.append(output);
                        }
                    }
                    conn.disconnect();

                    try {
                        JSONObject serverTimeObj = new JSONObject(strBuilder.toString());
                        // A non-zero ErrorCode or an unparseable body leaves mServerTime unchanged
                        // and returns null.
                        if (serverTimeObj.getJSONObject("Error").getInt("ErrorCode") == 0) {
                            mServerTime = serverTimeObj.getString("Time");
                            return mServerTime;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e1) {
                    return "Fail";
                }
                return null;
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return null;
    }

    /**
     * Returns the slash-separated date, or null while the date task has not yet returned a value.
     */
    public String getCurrentServerDate() {
        return serverDate;
    }
}
