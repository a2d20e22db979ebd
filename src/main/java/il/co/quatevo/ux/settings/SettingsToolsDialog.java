/*
 * Hosts a maintenance dialog for support actions: remote-support launch, log sending, photo-cache
 * clearing, app-data wipe, image backup and restore, database and preference export, license
 * request and import, and configuration export and import. Rows register this dialog as their one
 * click and long-click listener, floating buttons forward taps to those rows, and lambdas handle
 * the log, export, license-form, image and toggle controls. Most network work runs as AsyncTasks
 * on the thread pool. They read server URLs and a token from the "Parameters" preferences, send
 * JSON, and report back on the UI thread through alerts, toasts or progress dialogs. The
 * isNewLicence flag follows a checkbox and decides which license server and reply format the
 * request and import tasks use. Each task reads it only when it is constructed.
 */
package il.co.quatevo.ux.settings;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.messaging.FirebaseMessaging;

import il.co.quatevo.ApplicationLoader;
import il.co.quatevo.Login;
import il.co.quatevo.R;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.license.Esnecil;
import il.co.quatevo.license.TaskImportSettings;
import il.co.quatevo.objects.ConfigurationManager;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.db.Log_DB_Handler;
import il.co.quatevo.old_lib.objects.CompanyDetails;
import il.co.quatevo.old_lib.objects.Logs;
import il.co.quatevo.old_lib.saved_documents.SavedDocument;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.AboutActivity;
import il.co.quatevo.ux.CheatDialog;
import il.co.quatevo.ux.SavedDocumentsActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs an Activity host. The version-update action casts it to AppCompatActivity, and the license
 * section is shown only when the host is the Login activity.
 */
public class SettingsToolsDialog extends Dialog implements View.OnClickListener, View.OnLongClickListener {

    private static final int PERMISSION_GET_ACCOUNTS = 0;
    /**
     * License text fetched by Task_Get_License on its worker thread and read again in that task's
     * onPostExecute, so it carries the result from the background step to the UI step.
     */
    private String encrypted_licence;
    /**
     * Result of the device registration call made during license import; handed to Esnecil once
     * the company details arrive.
     */
    private boolean isDeviceRegisteredToAddOn;
    /**
     * Message text of the license-import progress dialog. getLicence resets it, and the import
     * task's constructor and onPostExecute each append one step line to it.
     */
    private String progress_text = "";
    /**
     * Created in each image task's onPreExecute and updated by copyDirectory or restoreDirectory,
     * which assume the matching dialog already exists.
     */
    private ProgressDialog mProgressBackupImages;
    private ProgressDialog mProgressRestoreImages;

    private Activity activity;
    /**
     * Set through fetchSavedDocuments; when non-null, the clean-data action shows a red warning
     * title and an extra button that opens the saved documents screen.
     */
    private SavedDocument savedDocumentList;
    /**
     * Progress dialog for license import. getLicence must create it before Task_Get_License is
     * constructed, because that constructor writes its first step line into it.
     */
    private ProgressDialog progress_dialog;

    private Switch activateLogSwitch;
    private LinearLayout remoteSupportButton, remoteSupportSamsungButton, versionUpdateButton, sendLogButton,
            deletePhotosButton, cleanDataButton, requestLicenseButton, importLicenseButton ,exportSettingsButton ,
            importSettingsButton;

    private CheckBox cb_use_new_license;
    private LinearLayout layoutNewLicence;
    private EditText company_name_et, company_id_et, agent_name_et, agent_phone_et;
    private Button request_license_btn;
    private ProgressBar progress_send_request;

    private LinearLayout layout_dialog_help;
    private LinearLayout layout_dialog_request_licence;
    private LinearLayout layout_version_num;
    private LinearLayout layout_backup_images;
    private LinearLayout layout_restore_images;
    private ImageButton arrow_back_to_help, tools_dialog_about, tool_dialog_close, tool_dialog_toggle , tools_dialog_export_db;

    private TextView tv_ver, tv_server_ver;
    private SharedPreferences settings_prefrences ,mPermissionsPreferences;
    /**
     * False while the extra device sections are hidden; the toggle lambda flips it after each show
     * or hide.
     */
    private boolean toggle;

    private LinearLayout layout_device_main_1, layout_device_main_2, layout_device_main_3, layout_import_settings_main;
    private CardView card_request_license;
    private TextView text_header_device;
    private TextView tv_send_log;
    private CheckBox cb_enable_log;
    /**
     * Mirrors the new_license checkbox. Task_Request_License and Task_Get_License read it in their
     * constructors to choose between the newer license server and the URL stored under
     * SERVER_OLD_LIC_URL.
     */
    private boolean isNewLicence;

    /**
     * Builds the view tree, restores the saved switch states from settings_preferences, starts the
     * server version lookup and wires every control. When it returns, the extra device sections
     * are collapsed.
     */
    public SettingsToolsDialog(Activity a) {
        super(a, R.style.CustomDialogStyle);
        activity = a;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.settings_tools_dialog);
        // Keeps the soft keyboard closed when the dialog first appears, even though the license
        // form contains text fields.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        tv_ver = (TextView) findViewById(R.id.tv_ver);
        tv_server_ver = (TextView) findViewById(R.id.tv_server_ver);
        PackageInfo pInfo = null;
        // If the package lookup fails, the stack trace is printed and the version label keeps its
        // layout text.
        try {
            pInfo = a.getPackageManager().getPackageInfo(a.getPackageName(), 0);
            tv_ver.setText("Version: " + pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Starts at once so the server version label fills in while the dialog is open; the task's
        // result only touches tv_server_ver.
        Task_Get_Server_Info get_server_info = new Task_Get_Server_Info(activity);
        get_server_info.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "Token");

        // settings_preferences holds the log switches and the license choice;
        // permissions_preferences is only written by getLicence.
        settings_prefrences = a.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        mPermissionsPreferences = a.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);

        remoteSupportButton = (LinearLayout) findViewById(R.id.settings_tools_dialog_remote_control_btn);
        remoteSupportSamsungButton = (LinearLayout) findViewById(R.id.settings_tools_dialog_remote_control_samsung_btn);
        versionUpdateButton = (LinearLayout) findViewById(R.id.settings_tools_dialog_update_version_btn);
        sendLogButton = (LinearLayout) findViewById(R.id.settings_tools_dialog_send_log_btn);
        deletePhotosButton = (LinearLayout) findViewById(R.id.settings_tools_dialog_delete_photos_btn);
        cleanDataButton = (LinearLayout) findViewById(R.id.settings_tools_dialog_clean_data_btn);
        requestLicenseButton = (LinearLayout) findViewById(R.id.settings_tools_dialog_request_license_btn);
        importLicenseButton = (LinearLayout) findViewById(R.id.settings_tools_dialog_import_license_btn);
        exportSettingsButton = (LinearLayout) findViewById(R.id.settings_tools_dialog_export_settings_btn);
        importSettingsButton = (LinearLayout) findViewById(R.id.settings_tools_dialog_import_settings_btn);
        activateLogSwitch = (Switch) findViewById(R.id.settings_tools_dialog_activate_log_switch);

        // The floating-button fields are declared further down the class; each button only
        // forwards to its matching row, so one handler serves both.
        fabRemoteControl = (FloatingActionButton) findViewById(R.id.fab_remote_control);
        fabUpdateVersion = (FloatingActionButton) findViewById(R.id.fab_update_version);
        fabDeletePhotos = (FloatingActionButton) findViewById(R.id.fab_delete_photos);
        fabCleanData = (FloatingActionButton) findViewById(R.id.fab_clean_data);
        fabRestoreImages = (FloatingActionButton) findViewById(R.id.fab_restore_images);
        fabBackupImages = (FloatingActionButton) findViewById(R.id.fab_backup_images);
        fabRequestLicense = (FloatingActionButton) findViewById(R.id.fab_request_license);
        fabImportLicense = (FloatingActionButton) findViewById(R.id.fab_import_license);
        fabExportSettings =(FloatingActionButton) findViewById(R.id.fab_export_settings);
        fabImportSettings = (FloatingActionButton) findViewById(R.id.fab_import_settings);

        // Each lambda reads its row field when tapped, not now, so rows assigned later in this
        // constructor, such as the image layouts, are set by the time a tap arrives.
        fabRemoteControl.setOnClickListener(v -> remoteSupportButton.performClick());
        fabUpdateVersion.setOnClickListener(v -> versionUpdateButton.performClick());
        fabDeletePhotos.setOnClickListener(v -> deletePhotosButton.performClick());
        fabCleanData.setOnClickListener(v -> cleanDataButton.performClick());
        fabRestoreImages.setOnClickListener(v -> layout_restore_images.performClick());
        fabBackupImages.setOnClickListener(v -> layout_backup_images.performClick());
        fabRequestLicense.setOnClickListener(v -> requestLicenseButton.performClick());
        fabImportLicense.setOnClickListener(v -> importLicenseButton.performClick());
        fabExportSettings.setOnClickListener(v -> exportSettingsButton.performClick());
        fabImportSettings.setOnClickListener(v -> importSettingsButton.performClick());

        cb_use_new_license = findViewById(R.id.cb_use_new_license);
        layoutNewLicence = findViewById(R.id.layout_new_licence);
        company_name_et = (EditText) findViewById(R.id.license_activity_company_name_et);
        company_id_et = (EditText) findViewById(R.id.license_activity_company_id_et);
        agent_name_et = (EditText) findViewById(R.id.license_activity_agent_name_et);
        agent_phone_et = (EditText) findViewById(R.id.license_activity_agent_phone_et);
        request_license_btn = (Button) findViewById(R.id.license_activity_request_license_btn);
        progress_send_request = (ProgressBar) findViewById(R.id.progress_send_request);

        layout_dialog_help = (LinearLayout) findViewById(R.id.layout_dialog_help);
        layout_dialog_request_licence = (LinearLayout) findViewById(R.id.layout_dialog_request_licence);
        layout_version_num = (LinearLayout) findViewById(R.id.layout_version_num);
        arrow_back_to_help = (ImageButton) findViewById(R.id.arrow_back_to_help);
        tools_dialog_about = (ImageButton) findViewById(R.id.tools_dialog_about);
        tool_dialog_close = (ImageButton) findViewById(R.id.tool_dialog_close);
        tool_dialog_toggle = (ImageButton) findViewById(R.id.tool_dialog_toggle);
        tools_dialog_export_db = (ImageButton)findViewById(R.id.tools_dialog_export_db);
        layout_backup_images = (LinearLayout) findViewById(R.id.layout_backup_images);
        layout_restore_images = (LinearLayout) findViewById(R.id.layout_restore_images);

        layout_device_main_1 = (LinearLayout) findViewById(R.id.layout_device_main_1);
        layout_device_main_2 = (LinearLayout) findViewById(R.id.layout_device_main_2);
        layout_device_main_3 = (LinearLayout) findViewById(R.id.layout_device_main_3);
        layout_import_settings_main = (LinearLayout) findViewById(R.id.layout_import_settings_main);
        card_request_license = findViewById(R.id.card_request_license);
        text_header_device = (TextView) findViewById(R.id.text_header_device);
        tv_send_log = (TextView) findViewById(R.id.tv_send_log);
        cb_enable_log = (CheckBox) findViewById(R.id.cb_enable_log);

        // enable_log gates tv_send_log: while it is false, a tap only shows a toast. commit writes
        // the change synchronously, unlike the apply used for the other switches.
        boolean isChecked = settings_prefrences.getBoolean("enable_log", false);
        cb_enable_log.setChecked(isChecked);
        cb_enable_log.setOnCheckedChangeListener((buttonView, isChecked12) -> settings_prefrences.edit().putBoolean("enable_log", isChecked12).commit());

        tv_send_log.setOnClickListener(v -> {
            if (cb_enable_log.isChecked())
                sendEmailWithLog();
            else
                Toast.makeText(activity, activity.getString(R.string.settings_tool_dialog_log_not_enabled), Toast.LENGTH_SHORT).show();
        });

        // A long press offers to delete every stored log through the Room handler, after an
        // OK/Cancel confirmation.
        tv_send_log.setOnLongClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
            builder.setMessage(activity.getString(R.string.settings_tool_dialog_delete_log))
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        GeneralRoomHandler roomHandler = new GeneralRoomHandler(activity.getApplication());
                        roomHandler.deleteLogs();
                    }).show();
            // Returning false leaves the long press unconsumed, so the framework can still run the
            // tap handler above when the finger lifts.
            return false;
        });

        //############################################ hidden option ###################################################
        tool_dialog_close.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                SharedPreferences prefs = activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
                // When the preferences hold no values, the server URL falls back to the demo URL
                // constant and the token falls back to a fixed default.
                final String SERVER_URL = prefs.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
                final String TOKEN = prefs.getString("TOKEN_API", "easySale");

                new AsyncTask<String, Void, String>() {
                    @Override
                    protected String doInBackground(String... strings) {

                        StringBuilder sb = new StringBuilder();
                        String wsURL = SERVER_URL + "/CompanyDetails";
                        URL url;
                        JSONObject postDataParams;

                        try {
                            // Certificate setup must succeed before any HTTPS connection is
                            // opened; otherwise the task yields null and nothing is shown.
                            if (!Const_Lib.prepareSecurityCertificate(activity)) {
                                return null;
                            }
                            url = new URL(wsURL);
                            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                            conn.setDoOutput(true);
                            conn.setRequestMethod("POST");
                            conn.setRequestProperty("Content-Type", "application/json");
                            conn.setRequestProperty("Accept", "application/json");
                            // 240 * 1000 ms is four minutes, applied to both connecting and
                            // reading.
                            conn.setConnectTimeout(240 * 1000);
                            conn.setReadTimeout(240 * 1000);

                            postDataParams = new JSONObject();
                            try {
                                postDataParams.put("Token", TOKEN);
                            } catch (JSONException e) {
                                return null;
                            }

                            try {
                                // try-with-resources closes the request stream before the response
                                // code is read, and the finally block below disconnects on every
                                // path.
                                try (OutputStream os = conn.getOutputStream()) {
                                    os.write(postDataParams.toString().getBytes());
                                    os.flush();
                                }

                                int HttpResult = conn.getResponseCode();
                                if (HttpResult != HttpURLConnection.HTTP_OK) {
                                    return null;
                                } else {
                                    try (BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                                        String line;
                                        while ((line = br.readLine()) != null) {
                                            sb.append(line);
                                        }
                                    }
                                }
                            } finally {
                                conn.disconnect();
                            }
                        } catch (Exception e) {
                            // Any failure, whether network, HTTP status or cast, returns null,
                            // which onPostExecute treats as nothing to show.
                            return null;
                        }
                        return sb.toString();
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        super.onPostExecute(s);
                        if (s == null)
                            return;
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // Expects an Error object holding ErrorCode and a company_dtl object
                            // holding CompnyName and TaxIdNum. A missing key throws JSONException,
                            // which is only printed.
                            if (jsonObject.getJSONObject("Error").getInt("ErrorCode") == 0) {
                                new AlertDialog.Builder(activity,
                                        android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                                        .setMessage(jsonObject.getJSONObject("company_dtl").getString("CompnyName") + "\n" +
                                                jsonObject.getJSONObject("company_dtl").getString("TaxIdNum"))
                                        .setPositiveButton(android.R.string.ok, null)
                                        .show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                // Returning true consumes the long press, so the normal close tap, which would
                // dismiss the dialog, does not also fire.
                return true;
            }
        });

        // Password-gated export. The popup holds a password field above a list of four targets,
        // and a list tap acts only after validateExportPassword accepts the current text.
        tools_dialog_export_db.setOnClickListener(v -> {

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            LinearLayout main = new LinearLayout(activity);
            main.setOrientation(LinearLayout.VERTICAL);
            TextInputLayout textInputLayout = new TextInputLayout(activity);
            textInputLayout.setCounterEnabled(true);
            textInputLayout.setErrorEnabled(true);
            textInputLayout.setHintEnabled(true);
            // The counter and the LengthFilter below both cap the password at 8 characters.
            textInputLayout.setCounterMaxLength(8);
            EditText et = new EditText(activity);
            // The password input type masks the characters; the IME flag keeps the keyboard from
            // taking over the screen with a full-screen editor.
            et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            et.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
            et.setBackground(null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(AppUtils.dp2px(activity, 16), 0, AppUtils.dp2px(activity, 16), 0);

            LinearLayout linearLayout = new LinearLayout(activity);

            textInputLayout.setLayoutParams(params);
            linearLayout.setLayoutParams(params);

            // List positions 0 to 3 map to the switch cases in the item-click handler, so the two
            // must stay in the same order.
            List<String> dataList = new ArrayList<>();
            dataList.add("PREFS");
            dataList.add("ES_DB");
            dataList.add("SD_DB");
            dataList.add("DOCUMENTS");

            ListView listView = new ListView(activity);
            ArrayAdapter adapter = new ArrayAdapter(activity, android.R.layout.simple_list_item_1, dataList);
            listView.setAdapter(adapter);

            textInputLayout.addView(et);
            linearLayout.addView(textInputLayout);
            main.addView(linearLayout);
            main.addView(listView);

            builder.setView(main);
            builder.setTitle("הכנס סיסמה");
            et.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Clears any wrong-password error as soon as the text changes.
                    textInputLayout.setError("");
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();

            listView.setOnItemClickListener((parent, item, position, id) -> {
                // Lower-cased and trimmed before the check, so letter case and surrounding spaces
                // do not matter.
                String password = et.getText().toString().toLowerCase().trim();
                // On a bad password nothing is exported and the popup stays open; each accepted
                // branch dismisses it after its export.
                if (validateExportPassword(password, textInputLayout))
                    switch (position) {
                        case 0:
                            exportSharedPreferences();
                            dialog.dismiss();
                            break;
                        case 1:
                            exportDB("QuateVo.db");
                            dialog.dismiss();
                            break;
                        case 2:
                            exportDB("saved_documents.db");
                            dialog.dismiss();
                            break;
                        // The DOCUMENTS entry exports last_document.db; saved_documents.db is the
                        // SD_DB entry.
                        case 3:
                            exportDB("last_document.db");
                            dialog.dismiss();
                            break;
                    }
            });
        });

        // These sections start hidden; the toggle button reveals them.
        layout_device_main_1.setVisibility(View.GONE);
        layout_device_main_2.setVisibility(View.GONE);
        layout_device_main_3.setVisibility(View.GONE);
        layout_import_settings_main.setVisibility(View.GONE);

        card_request_license.setVisibility(View.GONE);
        text_header_device.setVisibility(View.GONE);
        layoutNewLicence.setVisibility(View.GONE);

        tools_dialog_about.setOnClickListener(this);
        tools_dialog_about.setOnLongClickListener(this);
        tool_dialog_close.setOnClickListener(this);
        // The toggle lambda set further down replaces this listener, because a view keeps only one
        // click listener, so onClick has no case for the toggle.
        tool_dialog_toggle.setOnClickListener(this);

        remoteSupportButton.setOnClickListener(this);
        remoteSupportSamsungButton.setOnClickListener(this);
        versionUpdateButton.setOnClickListener(this);
        versionUpdateButton.setOnLongClickListener(this);
        // The long press on the license row opens the password prompt handled in onLongClick; the
        // plain tap opens the request form.
        requestLicenseButton.setOnLongClickListener(this);
        sendLogButton.setOnClickListener(this);
        deletePhotosButton.setOnClickListener(this);
        cleanDataButton.setOnClickListener(this);
        requestLicenseButton.setOnClickListener(this);
        importLicenseButton.setOnClickListener(this);
        exportSettingsButton.setOnClickListener(this);
        importSettingsButton.setOnClickListener(this);
        layout_version_num.setOnClickListener(this);

        // active_log_tracker is a separate preference from enable_log and is saved asynchronously
        // with apply.
        activateLogSwitch.setChecked(settings_prefrences.getBoolean("active_log_tracker", false));
        activateLogSwitch.setOnCheckedChangeListener((buttonView, isChecked1) -> settings_prefrences.edit().putBoolean("active_log_tracker", isChecked1).apply());

        //############################################ license request layout ###################################################

        arrow_back_to_help.setOnClickListener(v -> {
            // Restores the help view; the success paths of Task_Request_License perform the same
            // four visibility changes.
            layout_dialog_help.setVisibility(View.VISIBLE);
            layout_dialog_request_licence.setVisibility(View.GONE);
            arrow_back_to_help.setVisibility(View.GONE);
            tools_dialog_about.setVisibility(View.VISIBLE);
        });

        request_license_btn.setOnClickListener(v -> {
            // get all required data
            String device_id = AppUtils.getDeviceID(activity);
            // The device ID and push token are sent with the form fields and a millisecond
            // timestamp turned into text.
            String fb_token = AppUtils.getFCMToken(activity);
            String company_id = company_id_et.getText().toString();
            String company_name = company_name_et.getText().toString();
            String agent_name = agent_name_et.getText().toString();
            String agent_phone = agent_phone_et.getText().toString();
            String time_stamp = (Long.valueOf(System.currentTimeMillis())).toString();

            // check if any required field is empty
            if (company_id != null && company_name != null && agent_phone != null && agent_name != null
                    && !company_id.isEmpty() && !company_name.isEmpty() && !agent_phone.isEmpty() && !agent_name.isEmpty()) {
                // all required fields not empty
                progress_send_request.setVisibility(View.VISIBLE);
                // The argument order must match the strings[0] to strings[7] indices that
                // doInBackground puts into the JSON body; "open" is sent as the status.
                new Task_Request_License(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, device_id, company_id,
                        company_name, agent_name, agent_phone, "open", time_stamp, fb_token);
            } else {
                // Each empty field gets its own error marker, so several fields can be flagged at
                // once.
                if (company_id_et.getText().toString().isEmpty())
                    company_id_et.setError(activity.getString(R.string.required_field_error_massage));
                if (company_name_et.getText().toString().isEmpty())
                    company_name_et.setError(activity.getString(R.string.required_field_error_massage));
                if (agent_name_et.getText().toString().isEmpty())
                    agent_name_et.setError(activity.getString(R.string.required_field_error_massage));
                if (agent_phone_et.getText().toString().isEmpty())
                    agent_phone_et.setError(activity.getString(R.string.required_field_error_massage));
            }
        });

        layout_backup_images.setOnClickListener(v -> {
            // Backup copies from the app's image path to a hidden folder on external storage; the
            // restore handler below swaps the two paths.
            File sourceFolder = new File(Const_Lib.PATH_IMAGES);
            File targetFolder = new File(Environment.getExternalStorageDirectory() + "/.easySale/Images");

            // Kept in a field because copyDirectory and the progress dialog's dismiss listener
            // read it to check for or request cancellation.
            task_backup_images = new Task_Backup_Images(activity, sourceFolder, targetFolder);
            task_backup_images.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        });

        layout_restore_images.setOnClickListener(v -> {
            File sourceFolder = new File(Environment.getExternalStorageDirectory() + "/.easySale/Images");
            File targetFolder = new File(Const_Lib.PATH_IMAGES);

            // Kept in a field for the same reason as the backup task: restoreDirectory and the
            // dismiss listener read it.
            task_restore_images = new Task_Restore_Images(activity, sourceFolder, targetFolder);
            task_restore_images.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        });

        //############################################ layout toggle ###################################################

        tool_dialog_toggle.setOnClickListener(v -> {

            // The icon always animates from 0. While collapsed (toggle false) it turns to -90 as
            // the sections open; on the next tap it turns to 90 as they close.
            ObjectAnimator.ofFloat(tool_dialog_toggle, "rotation", 0, toggle ? 90 : -90).setDuration(500).start();

            // A false toggle makes these sections visible, and the flip at the end makes the next
            // tap hide them again.
            layout_device_main_1.setVisibility(toggle ? View.GONE : View.VISIBLE);
            layout_device_main_3.setVisibility(toggle ? View.GONE : View.VISIBLE);
            layout_import_settings_main.setVisibility(toggle ? View.GONE : View.VISIBLE);
            card_request_license.setVisibility(toggle ? View.GONE : View.VISIBLE);
            text_header_device.setVisibility(toggle ? View.GONE : View.VISIBLE);
            layoutNewLicence.setVisibility(toggle ? View.GONE : View.VISIBLE);
            toggle = !toggle;
        });
        // Defaults to true when the preference was never written; the assignment inside the call
        // also seeds the field.
        cb_use_new_license.setChecked(isNewLicence = settings_prefrences.getBoolean("new_license", true));
        // The lambda parameter shadows the field, hence this.isNewLicence. A change affects only
        // tasks constructed after it.
        cb_use_new_license.setOnCheckedChangeListener((compoundButton, isNewLicence) -> {
            settings_prefrences.edit().putBoolean("new_license", isNewLicence).apply();
            this.isNewLicence = isNewLicence;
        });
        // The license section is shown only when the dialog sits on the Login screen.
        findViewById(R.id.layout_license).setVisibility(activity instanceof Login
                ? View.VISIBLE : View.GONE);
    }

    /**
     * Stores the saved-document data that switches the clean-data warning, and returns it
     * unchanged.
     */
    public SavedDocument fetchSavedDocuments(SavedDocument data) {
        this.savedDocumentList = data;
        return savedDocumentList;
    }

    /**
     * Compares the input against a fixed password. On a mismatch it sets the field error, shakes
     * the field by 2 dp and vibrates, then returns false.
     */
    private boolean validateExportPassword(String password, TextInputLayout textInputLayout) {
        if (!password.equals("sapremum")) {
            textInputLayout.setError("סיסמה שגויה");
            AppUtils.shakeView(textInputLayout, AppUtils.dp2px(ApplicationLoader.context, 2), 0);
            AppUtils.vibrate(activity);
        }
        return password.equals("sapremum");
    }

    /**
     * Recursively copies a file or folder tree in 1024-byte chunks, creating target folders as
     * needed. It reports to mProgressBackupImages and polls task_backup_images, so it must run
     * inside Task_Backup_Images after that task's onPreExecute.
     */
    public void copyDirectory(File sourceLocation, File targetLocation)
            throws IOException {

        if (sourceLocation.isDirectory()) {
            // The target folder must exist before any children are copied into it; failing to
            // create it aborts the whole copy with IOException.
            if (!targetLocation.exists() && !targetLocation.mkdirs()) {
                throw new IOException("Cannot create dir " + targetLocation.getAbsolutePath());
            }

            String[] children = sourceLocation.list();
            for (int i = 0; i < children.length; i++) {
                copyDirectory(new File(sourceLocation, children[i]),
                        new File(targetLocation, children[i]));
                // Progress becomes the child index plus one at every directory level, measured
                // against a maximum taken from the top folder's entry count. With 3 top-level
                // entries, the bar reaches 1, 2, then 3.
                mProgressBackupImages.setProgress(i + 1);
                // Cancellation is checked only between children, so a file copy already in
                // progress finishes first.
                if (task_backup_images.isCancelled())
                    break;

            }
        } else {

            // make sure the parent directory of the target file exists
            File directory = targetLocation.getParentFile();
            // Covers single-file copies whose parent folder was not created by a directory branch
            // above.
            if (directory != null && !directory.exists() && !directory.mkdirs()) {
                throw new IOException("Cannot create dir " + directory.getAbsolutePath());
            }

            try (InputStream in = new FileInputStream(sourceLocation);
                 OutputStream out = new FileOutputStream(targetLocation)) {

                // Copy the bits from input stream to output stream
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream; the loop also stops if a read returns 0 bytes.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }
    }

    /**
     * Same recursive copy as copyDirectory, but reports to mProgressRestoreImages and polls
     * task_restore_images, so it must run inside Task_Restore_Images.
     */
    public void restoreDirectory(File sourceLocation, File targetLocation)
            throws IOException {

        if (sourceLocation.isDirectory()) {
            if (!targetLocation.exists() && !targetLocation.mkdirs()) {
                throw new IOException("Cannot create dir " + targetLocation.getAbsolutePath());
            }

            String[] children = sourceLocation.list();
            for (int i = 0; i < children.length; i++) {
                restoreDirectory(new File(sourceLocation, children[i]),
                        new File(targetLocation, children[i]));
                // Same progress rule as the backup: the child index plus one, against the top
                // folder's entry count.
                mProgressRestoreImages.setProgress(i + 1);

                if (task_restore_images.isCancelled())
                    break;
            }
        } else {

            // make sure the parent directory of the target file exists
            File directory = targetLocation.getParentFile();
            if (directory != null && !directory.exists() && !directory.mkdirs()) {
                throw new IOException("Cannot create dir " + directory.getAbsolutePath());
            }

            try (InputStream in = new FileInputStream(sourceLocation);
                 OutputStream out = new FileOutputStream(targetLocation)) {

                // Copy the bits from input stream to output stream
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }
    }

    /**
     * Each image click replaces the stored task; the copy helpers and dismiss listeners always
     * reach the latest one.
     */
    private Task_Restore_Images task_restore_images;
    private Task_Backup_Images task_backup_images;

    /**
     * Taps left on the version row before the hidden dialog opens.
     */
    private int clickCounter = 5;
    private FloatingActionButton fabRemoteControl;
    private FloatingActionButton fabUpdateVersion;
    private FloatingActionButton fabDeletePhotos;
    private FloatingActionButton fabCleanData;
    private FloatingActionButton fabRestoreImages;
    private FloatingActionButton fabBackupImages;
    private FloatingActionButton fabRequestLicense;
    private FloatingActionButton fabImportLicense;
    private FloatingActionButton fabExportSettings;
    private FloatingActionButton fabImportSettings;

    /**
     * Dispatches by view ID for every control that registered this dialog as its click listener.
     * Some actions dismiss the dialog afterwards; others leave it open.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.tools_dialog_about:
                activity.startActivity(new Intent(activity, AboutActivity.class));
                dismiss();
                break;

            case R.id.tool_dialog_close:
                dismiss();
                break;

            // Opens the installed remote-support app when a launch intent exists. Otherwise it
            // tries the store app's market URI, then the web store page if nothing handles that
            // scheme.
            case R.id.settings_tools_dialog_remote_control_btn:
                Intent launchIntent = activity.getPackageManager().
                        getLaunchIntentForPackage("com.teamviewer.quicksupport.market");
                if (launchIntent != null) {
                    activity.startActivity(launchIntent);//null pointer check in case package name was not found
                } else {

                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.teamviewer.quicksupport.market")));
                    } catch (ActivityNotFoundException anfe) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.teamviewer.quicksupport.market")));
                    }
                }
                this.dismiss();
                break;

            // Same flow as the case above, for the alternate package of the remote-support app.
            case R.id.settings_tools_dialog_remote_control_samsung_btn:
                Intent samsung_launchIntent = activity.getPackageManager().getLaunchIntentForPackage("com.teamviewer.quicksupport.samsung");
                if (samsung_launchIntent != null) {
                    activity.startActivity(samsung_launchIntent);//null pointer check in case package name was not found
                } else {

                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.teamviewer.quicksupport.samsung")));
                    } catch (ActivityNotFoundException anfe) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.teamviewer.quicksupport.samsung")));
                    }
                }
                this.dismiss();
                break;

            case R.id.settings_tools_dialog_update_version_btn:
                // The cast requires the host to be an AppCompatActivity; a plain Activity makes it
                // throw ClassCastException.
                new UpdateVersionDialog(activity, null, true)
                        .show(((AppCompatActivity) activity).getSupportFragmentManager(), UpdateVersionDialog.class.getSimpleName());
                break;

            // Turns every entry from the SQLite log handler into JSON, writes it to a file and
            // offers it through an email share chooser as an attachment.
            case R.id.settings_tools_dialog_send_log_btn:
                String filename = "SAPremum_log";
                String data = new Log_DB_Handler(activity).getAllLogs().createJSONObject().toString();
                Uri uri = creatLogTextFileOnSD(filename, data);

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example", ""});
                intent.putExtra(Intent.EXTRA_SUBJECT, "SAPremum Log");
                intent.putExtra(Intent.EXTRA_TEXT, "Download attached file");
                // If the file could not be written, the email is still offered, without an
                // attachment.
                if (uri != null) {
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                try {
                    // A missing handler is only printed; the user sees no message.
                    activity.startActivity(Intent.createChooser(intent, "SAPremum Log"));
                } catch (android.content.ActivityNotFoundException ex) {
                    ex.printStackTrace();
                }
                break;

            // Swaps the help view for the license request form and shows the back arrow; the back
            // arrow lambda undoes these four changes.
            case R.id.settings_tools_dialog_request_license_btn:
                layout_dialog_help.setVisibility(View.GONE);
                layout_dialog_request_licence.setVisibility(View.VISIBLE);
                arrow_back_to_help.setVisibility(View.VISIBLE);
                tools_dialog_about.setVisibility(View.GONE);
                break;

            case R.id.settings_tools_dialog_import_license_btn:
                getLicence();
                break;

            case R.id.settings_tools_dialog_export_settings_btn:

                // The current device configuration is serialized here on the UI thread and passed
                // as the single string the export task uploads.
                JSONObject configJson = new ConfigurationManager(activity).createJSONObject();

                TaskExportDeviceConfiguration taskExportDeviceConfiguration =
                        new TaskExportDeviceConfiguration();
                taskExportDeviceConfiguration.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        configJson.toString());

                break;

            case R.id.settings_tools_dialog_import_settings_btn:
                importSettings();
                break;

            case R.id.layout_version_num:

                // Worked count: starting from 5, taps two to four leave 3, 2 and 1 and each shows
                // that number; the fifth tap reaches 0 and opens the hidden dialog. Later taps go
                // negative and do nothing.
                clickCounter--;
                if (clickCounter < 4 && clickCounter > 0)
                    Toast.makeText(activity, clickCounter + "", Toast.LENGTH_SHORT).show();

                if (clickCounter == 0) {
                    displayHiddenDialog();
                }
                break;

            case R.id.settings_tools_dialog_delete_photos_btn:
                // Asks for confirmation before clearing the image caches.
                AlertDialog.Builder delete_builder = new AlertDialog.Builder(activity);
                delete_builder.setMessage(activity.getString(R.string.system_settings_activity_tools_dialog_delete_photos_are_you_sure_massage))
                        .setPositiveButton(android.R.string.ok, (dialog, id) -> deletePhotosDirectory())
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                break;

            case R.id.settings_tools_dialog_clean_data_btn:
                // With saved documents present, the warning gets a red, centered title and an
                // extra button to review them before anything is erased.
                if (savedDocumentList != null) {
                    String title = activity.getString(R.string.warning);
                    ForegroundColorSpan fcs = new ForegroundColorSpan(Color.RED);
                    SpannableStringBuilder ssb = new SpannableStringBuilder(title);
                    ssb.setSpan(fcs, 0, title.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssb.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0,
                            title.length(), 0);
                    AlertDialog.Builder clear_builder = new AlertDialog.Builder(activity);
                    clear_builder.setTitle(ssb)
                            .setMessage(activity.getString(R.string.app_version_tools_dialog_clean_data_message_with_saved_documents))
                            .setNegativeButton(android.R.string.cancel, null)
                            .setNeutralButton("צפה", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(activity, SavedDocumentsActivity.class);
                                    activity.startActivity(intent);
                                }
                            })
                            .setPositiveButton(activity.getString(R.string.app_version_tools_dialog_clean_data_btn_clean), new DialogInterface.OnClickListener() {
                                // clearApplicationUserData erases the app's own stored data, and
                                // the system stops the app as part of it.
                                public void onClick(DialogInterface dialog, int id) {
                                    ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).clearApplicationUserData();
                                }
                            })
                            .show();
                } else {
                    AlertDialog.Builder clear_builder = new AlertDialog.Builder(activity);
                    clear_builder.setMessage(activity.getString(R.string.app_version_tools_dialog_clean_data_message))
                            .setNegativeButton(android.R.string.cancel, null)
                            .setPositiveButton(activity.getString(R.string.app_version_tools_dialog_clean_data_btn_clean), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).clearApplicationUserData();
                                }
                            })
                            .show();
                }
                break;
        }
    }

    /**
     * Opens the import progress dialog, resets its text and marks settings_imported false, then
     * starts Task_Get_License with the device's ANDROID_ID, which the task appends to the license
     * URL. The dialog must exist before the task is constructed.
     */
    private void getLicence() {
        progress_dialog = new ProgressDialog(activity);
        progress_dialog.setTitle(activity.getString(R.string.import_licence_dialog_title));
        progress_text = activity.getString(R.string.import_licence_dialog_message);
        progress_dialog.setMessage(progress_text);
        progress_dialog.show();
        mPermissionsPreferences.edit().putBoolean("settings_imported",false).apply();
        Task_Get_License get_license = new Task_Get_License(activity);
        get_license.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR
                , Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    /**
     * Clears Glide's memory cache here on the UI thread and its disk cache on a worker thread, as
     * Glide requires for each. The done toast is posted back to the UI thread once the disk cache
     * is cleared.
     */
    public void deletePhotosDirectory() {
        Glide.get(ApplicationLoader.context).clearMemory();
        Thread thread = new Thread() {
            @Override
            public void run() {
                Glide.get(ApplicationLoader.context).clearDiskCache();
                activity.runOnUiThread(() -> {
                    Toast.makeText(activity, activity.getString(R.string.system_settings_activity_tools_dialog_delete_photos_done_massage), Toast.LENGTH_LONG).show();
                });
            }
        };
        thread.start();
    }

    /**
     * Writes the text to SAPremum_logs/<fileName> on external storage, replacing any earlier file,
     * and returns a content URI from the FileProvider registered under the package name plus
     * ".provider". Returns null on IOException.
     */
    public Uri creatLogTextFileOnSD(String fileName, String data) {
        Uri uri = null;
        try {
            File exportDir = new File(Environment.getExternalStorageDirectory(), "SAPremum_logs");
            if (!exportDir.exists()) {
                exportDir.mkdirs();
            }
            File file = new File(exportDir, fileName);
            FileWriter writer = new FileWriter(file);
            writer.append(data);
            writer.flush();
            writer.close();
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * Handles long presses for the license row and the about button; the other registered rows
     * fall through.
     */
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.settings_tools_dialog_request_license_btn:
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                EditText editText = new EditText(activity);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                editText.setLayoutParams(layoutParams);
                builder.setTitle("הכנס סיסמה");
                builder.setView(editText);
                // A matching password sets demo_version to false in settings_preferences and
                // points SERVER_BASE_URL at the demo server constant; any other input only shows a
                // toast.
                builder.setPositiveButton("אישור", (dialog, which) -> {
                    if (editText.getText().toString().equals("sapremum")) {
                        SharedPreferences.Editor preferences_editor = activity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE).edit();
                        preferences_editor.putBoolean("demo_version", false);
                        preferences_editor.apply();

                        SharedPreferences.Editor p_editor = activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE).edit();
                        p_editor.putString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
                        p_editor.apply();

                        Toast.makeText(activity, "הרישיון נפתח הדגמה פתוחה", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(activity, "סיסמה לא נכונה", Toast.LENGTH_LONG).show();
                    }
                });
                builder.show();
                break;
            case R.id.tools_dialog_about:

                // Shows the manufacturer and model with the device ID, and copies the ID to the
                // clipboard.
                String deviceID = AppUtils.getDeviceID(activity);
                final String text = String.format("Device ID: %s", deviceID);

                AppUtils.showAlertDialog(activity, String.format("%s %s", Build.MANUFACTURER, Build.MODEL), text);
                ClipboardManager clipMan = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("", deviceID);
                clipMan.setPrimaryClip(clip);
                AppUtils.showToast(activity, "Device ID copied to clipboard");

                break;
        }
        // Returns false in both cases, leaving the long press unconsumed, so the regular tap
        // handler can also run when the finger lifts.
        return false;
    }

    /**
     * Delegates the whole import, including its own UI feedback, to TaskImportSettings.
     */
    public void importSettings() {
        TaskImportSettings settings = new TaskImportSettings(activity);
        settings.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Reached after five taps on the version row, counted in onClick.
     */
    public void displayHiddenDialog() {
        new CheatDialog(activity).show();
    }

    /**
     * Copies the image folder to external storage off the UI thread, with a horizontal progress
     * dialog. The dialog's cancel button works by dismissing the dialog, which cancels the task.
     */
    private class Task_Backup_Images extends AsyncTask<Void, Void, Boolean> {

        private Activity mActivity;
        private File sourceFolder, targetFolder;

        public Task_Backup_Images(Activity activity, File sourceFolder, File targetFolder) {
            mActivity = activity;
            this.sourceFolder = sourceFolder;
            this.targetFolder = targetFolder;
        }

        @Override
        protected void onPreExecute() {

            mProgressBackupImages = new ProgressDialog(mActivity);
            mProgressBackupImages.setTitle("אנא המתן");
            mProgressBackupImages.setMessage("מגבה תמונות...");
            mProgressBackupImages.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressBackupImages.setCanceledOnTouchOutside(false);
            // A null listener makes the button simply dismiss the dialog, and the dismiss listener
            // below turns that into a cancel.
            mProgressBackupImages.setButton(AlertDialog.BUTTON_NEUTRAL, mActivity.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
            mProgressBackupImages.show();
            // Every dismissal, including the one in onPostExecute, calls cancel(true); once the
            // task has finished, that call has no further effect.
            mProgressBackupImages.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    task_backup_images.cancel(true);
                }
            });

            if (sourceFolder.isDirectory()) {
                if (sourceFolder.exists()) {
                    String[] files = sourceFolder.list();
                    int count = files.length;

                    // The maximum counts only the direct entries of the source folder, matching
                    // how copyDirectory advances the bar.
                    mProgressBackupImages.setMax(count);
                }
            } else {
                // A missing source shows a notice and closes the progress dialog through
                // onPostExecute(false), which adds no success message.
                new AlertDialog.Builder(mActivity)
                        .setMessage("אין תמונות לגיבוי")
                        .setPositiveButton(android.R.string.ok, null)
                        .create()
                        .show();
                this.onPostExecute(false);
            }
        }

        @Override
        protected Boolean doInBackground(Void... strings) {
            try {
                // Any IOException, such as a folder that cannot be created, makes the result
                // false.
                copyDirectory(sourceFolder, targetFolder);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean b) {
            super.onPostExecute(b);

            // Dismiss is wrapped because the window may already be gone when the copy finishes;
            // the error is only printed.
            try {
                mProgressBackupImages.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A success message appears only for true; failures show nothing beyond the printed
            // stack trace.
            if (b) {
                new AlertDialog.Builder(mActivity)
                        .setMessage("התמונות גובו בהצלחה")
                        .setPositiveButton(android.R.string.ok, null)
                        .create()
                        .show();
            }
        }
    }

    /**
     * Mirrors Task_Backup_Images, copying from the external backup folder back into the app's
     * image path.
     */
    private class Task_Restore_Images extends AsyncTask<Void, Void, Boolean> {

        private Activity mActivity;
        private File sourceFolder, targetFolder;

        public Task_Restore_Images(Activity activity, File sourceFolder, File targetFolder) {
            mActivity = activity;
            this.sourceFolder = sourceFolder;
            this.targetFolder = targetFolder;
        }

        @Override
        protected void onPreExecute() {

            mProgressRestoreImages = new ProgressDialog(mActivity);
            mProgressRestoreImages.setTitle("אנא המתן");
            mProgressRestoreImages.setMessage("משחזר תמונות...");
            mProgressRestoreImages.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressRestoreImages.setCanceledOnTouchOutside(false);
            mProgressRestoreImages.setButton(AlertDialog.BUTTON_NEUTRAL, mActivity.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
            mProgressRestoreImages.show();
            mProgressRestoreImages.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    task_restore_images.cancel(true);

                }
            });

            // As in the backup task, the maximum counts only the source folder's direct entries.
            if (sourceFolder.isDirectory()) {
                if (sourceFolder.exists()) {
                    String[] files = sourceFolder.list();
                    int count = files.length;

                    mProgressRestoreImages.setMax(count);
                }
            } else {
                new AlertDialog.Builder(mActivity)
                        .setMessage("אין תמונות לשחזור")
                        .setPositiveButton(android.R.string.ok, null)
                        .create()
                        .show();
                // With no backup folder, this shows a notice and closes the progress dialog
                // without a success message.
                this.onPostExecute(false);
            }
        }

        @Override
        protected Boolean doInBackground(Void... strings) {
            try {
                restoreDirectory(sourceFolder, targetFolder);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean b) {
            super.onPostExecute(b);

            try {
                mProgressRestoreImages.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (b) {
                new AlertDialog.Builder(mActivity)
                        .setMessage("התמונות שוחזרו בהצלחה")
                        .setPositiveButton(android.R.string.ok, null)
                        .create()
                        .show();
            }
        }
    }

    /**
     * POSTs the license request form as JSON and reports the outcome in alerts. The endpoint is
     * fixed at construction from isNewLicence.
     */
    public class Task_Request_License extends AsyncTask<String, Integer, String> {

        private Activity activity;
        private String SERVER_URL;

        public Task_Request_License(Activity activity) {
            this.activity = activity;
            // Starts from the SERVER_OLD_LIC_URL preference plus "requestAdd", then switches to
            // the LicenseRequest endpoint of AppUtils.getLICServerURL when isNewLicence is set.
            SERVER_URL = activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE).getString("SERVER_OLD_LIC_URL", "http://licenses.example:8080/SAPremum_Support/rest/srv/") + "requestAdd";
            if (isNewLicence)
                SERVER_URL = AppUtils.getLICServerURL(activity) + "LicenseRequest";
        }

        @Override
        protected String doInBackground(String... strings) {

            StringBuilder sb = new StringBuilder();
            String wsURL = SERVER_URL;
            URL url;
            JSONObject postDataParams;
            try {

                publishProgress(1);

                url = new URL(wsURL);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Accept", "application/json");
                conn.setConnectTimeout(240 * 1000);
                conn.setReadTimeout(240 * 1000);

                postDataParams = new JSONObject();
                try {
                    // Indices follow the argument order built in the request button's click
                    // handler.
                    postDataParams.put("device_id", strings[0]);
                    postDataParams.put("company_id", strings[1]);
                    postDataParams.put("company_name", strings[2]);
                    postDataParams.put("agent_name", strings[3]);
                    postDataParams.put("agent_phone", strings[4]);
                    postDataParams.put("status", strings[5]);
                    postDataParams.put("time_stamp_request", strings[6]);
                    postDataParams.put("fire_base_token", strings[7]);


                } catch (JSONException e) {
                    // "Fail" is the single sentinel string that onPostExecute checks for any
                    // failure.
                    return "Fail";
                }

                OutputStream os = conn.getOutputStream();
                os.write(postDataParams.toString().getBytes());
                os.flush();

                int HttpResult = conn.getResponseCode();
                // Any status other than 200 counts as failure, and the response body is not read.
                if (HttpResult != HttpURLConnection.HTTP_OK) {
                    return "Fail";
                } else {
                    BufferedReader br = new BufferedReader(new InputStreamReader(
                            conn.getInputStream()));
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    conn.disconnect();
                }
            } catch (IOException e) {
                // Only IOException is caught here.
                return "Fail";
            }
            return sb.toString();
        }

        @Override
        protected void onPostExecute(String s) {

            // Hides the spinner that the request button's click handler showed.
            progress_send_request.setVisibility(View.GONE);

            // Failure shows a generic message with the request-button label as the title.
            if (s.equals("Fail")) {
                // the request to the server failed
                show_alert_dialog(R.drawable.ic_info_outline_black_24dp,
                        activity.getString(R.string.License_Activity_Request_License_btn),
                        activity.getString(R.string.License_Activity_license_request_result_dialog_fail));
            } else {
                // The two servers reply in different shapes: the newer one has a top-level
                // ErrorCode, the other has code and message.
                if (isNewLicence) {
                    try {

                        JSONObject jsonObject = new JSONObject(s);
                        int errorCode = jsonObject.getInt("ErrorCode");

                        if (errorCode == 0) {
                            show_alert_dialog(R.drawable.ic_info_outline_black_24dp,
                                    "",
                                    activity.getString(R.string.License_Activity_license_request_result_dialog_success));
                            // Subscribes this device to a push topic named after the company ID
                            // text as it reads when the reply arrives, then returns to the help
                            // view.
                            FirebaseMessaging.getInstance().subscribeToTopic(company_id_et.getText().toString());
                            layout_dialog_help.setVisibility(View.VISIBLE);
                            layout_dialog_request_licence.setVisibility(View.GONE);
                            arrow_back_to_help.setVisibility(View.GONE);
                            tools_dialog_about.setVisibility(View.VISIBLE);

                        } else {
                            // Non-zero codes from the newer server are shown by a shared helper
                            // that renders the whole reply.
                            AppUtils.showJsonAlertDialog(activity, jsonObject, false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else
                    try {

                        JSONObject jsonObject = new JSONObject(s);
                        // A reply missing either key throws JSONException, which is only printed,
                        // and the user sees no message.
                        int errorCode = jsonObject.getInt("code");
                        String errorMassage = jsonObject.getString("message");

                        if (errorCode != 0) {
                            // we have error from server
                            show_alert_dialog(R.drawable.ic_info_outline_black_24dp,
                                    activity.getString(R.string.License_Activity_license_request_result_dialog_fail),
                                    "ErrorCode: " + errorCode + "\n" + "ErrorMessage: " + errorMassage);
                        } else {
                            show_alert_dialog(R.drawable.ic_info_outline_black_24dp,
                                    "",
                                    activity.getString(R.string.License_Activity_license_request_result_dialog_success));
                            FirebaseMessaging.getInstance().subscribeToTopic(company_id_et.getText().toString());
                            layout_dialog_help.setVisibility(View.VISIBLE);
                            layout_dialog_request_licence.setVisibility(View.GONE);
                            arrow_back_to_help.setVisibility(View.GONE);
                            tools_dialog_about.setVisibility(View.VISIBLE);

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
            }
        }
    }

    /**
     * Shows a one-button alert. Passing 0 as the icon, as the license-import error path does,
     * shows no icon.
     */
    private void show_alert_dialog(int icon_id, String title, String massage) {
        AlertDialog.Builder alert_builder = new AlertDialog.Builder(activity);
        alert_builder.setIcon(icon_id)
                .setTitle(title)
                .setMessage(massage)
                .setPositiveButton(android.R.string.ok, null);
        AlertDialog alert_dialog = alert_builder.create();
        alert_dialog.show();
    }

    /**
     * Returns the names of device accounts that match the email address pattern, in the order the
     * account manager lists them. A SecurityException from the lookup is printed.
     */
    private ArrayList<String> GetAccountsName() {

        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        ArrayList<String> accountsName = new ArrayList<>();

        Account[] accounts = null;
        try {
            accounts = AccountManager.get(activity).getAccounts();
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                accountsName.add(account.name);
            }
        }

        return accountsName;
    }

    /**
     * Fetches the server's Information record with the stored token and shows its Version in
     * tv_server_ver.
     */
    public class Task_Get_Server_Info extends AsyncTask<String, Integer, String> {

        private Activity activity;
        private String SERVER_URL;
        private String TOKEN;

        public Task_Get_Server_Info(Activity activity) {
            this.activity = activity;
            SharedPreferences pref_parameters = activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
            SERVER_URL = pref_parameters.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
            TOKEN = pref_parameters.getString("TOKEN_API", "easySale");
        }

        @Override
        protected String doInBackground(String... strings) {

            StringBuilder sb = new StringBuilder();
            String wsURL = SERVER_URL + "/Information";
            URL url;
            JSONObject postDataParams;

            try {
                // No request is made unless certificate setup succeeds.
                if (!Const_Lib.prepareSecurityCertificate(activity)) {
                    return "Fail";
                }
                publishProgress(1);

                url = new URL(wsURL);
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Accept", "application/json");
                conn.setConnectTimeout(240 * 1000);
                conn.setReadTimeout(240 * 1000);

                postDataParams = new JSONObject();
                try {
                    postDataParams.put("Token", TOKEN);
                } catch (JSONException e) {
                    return "Fail";
                }

                OutputStream os = conn.getOutputStream();
                os.write(postDataParams.toString().getBytes());
                os.flush();

                int HttpResult = conn.getResponseCode();
                if (HttpResult != HttpURLConnection.HTTP_OK) {
                    return "Fail";
                } else {
                    BufferedReader br = new BufferedReader(new InputStreamReader(
                            conn.getInputStream()));
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    conn.disconnect();
                }
            } catch (Exception e) {
                return "Fail";
            }
            return sb.toString();
        }

        @Override
        protected void onPostExecute(String s) {
            // A "Fail" result is not valid JSON, so parsing throws, the error is caught and
            // printed, and the label stays unchanged.
            if (s != null)
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.has("Version")) {
                        String version = jsonObject.getString("Version");
                        tv_server_ver.setText("Server: " + version);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * Imports a license in one background pass: GET the license text, save it, register the device
     * configuration, then POST for company details. onPostExecute stores those details and passes
     * everything to Esnecil.
     */
    public class Task_Get_License extends AsyncTask<String, Void, String> {

        private Activity activity;
        private String SERVER_URL;
        private String TOKEN;
        private SharedPreferences pref_parameters;

        public Task_Get_License(Activity activity) {
            this.activity = activity;
            // The license base URL comes from SERVER_OLD_LIC_URL plus "getLicense/", or from
            // AppUtils.getLICServerURL plus "ImportLicense/" when isNewLicence is set; the
            // ANDROID_ID is appended later.
            SERVER_URL = activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE).getString("SERVER_OLD_LIC_URL", "http://licenses.example:8080/SAPremum_Support/rest/srv/") + "getLicense/";
            if (isNewLicence)
                SERVER_URL = AppUtils.getLICServerURL(activity) + "ImportLicense/";
            // Runs on the UI thread at construction, so progress_dialog must already exist.
            progress_text += this.activity.getString(R.string.import_licence_dialog_step_1);
            progress_dialog.setMessage(progress_text);
            pref_parameters = activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        }

        @Override
        protected String doInBackground(String... strings) {
            // A null license skips saving, but the registration and company-detail calls still
            // run.
            encrypted_licence = function_Task_Get_License(strings);
            if (encrypted_licence != null) {
                Esnecil esnecil = (new Esnecil(activity));
                esnecil.saveLicense(encrypted_licence);
            }
            // SERVER_URL is reused: after the license fetch it switches to the base API URL that
            // function_Task_Get_Company_Details reads, so this line must stay between those two
            // calls.
            SERVER_URL = pref_parameters.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
            TOKEN = pref_parameters.getString("TOKEN_API", "easySale");
            // Registration reads the device configuration and a separate configuration base URL,
            // independent of SERVER_URL.
            isDeviceRegisteredToAddOn = registerDeviceToAddOn();

            return function_Task_Get_Company_Details();
        }

        /**
         * GETs the license base URL with the ANDROID_ID appended. It returns the body with a
         * newline after every line, or null when the body is empty or any exception occurs.
         */
        private String function_Task_Get_License(String... strings) {

            HttpURLConnection connection = null;
            BufferedReader reader = null;

            try {
                URL url = new URL(this.SERVER_URL + strings[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Accept", "application/json");
                connection.connect();
                InputStream stream = connection.getInputStream();
                StringBuffer buffer = new StringBuffer();

                if (stream == null) {
                    return null;
                }

                reader = new BufferedReader(new InputStreamReader(stream));
                String line;

                while ((line = reader.readLine()) != null) {
                    // Example: a two-line body "A" and "B" is returned as "A\nB\n", keeping its
                    // line breaks.
                    buffer.append(line + "\n");
                }
                if (buffer.length() == 0) {
                    return null;
                }

                return buffer.toString();
            } catch (Exception e) {
                return null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (Exception ignored) {
                }
            }
        }

        /**
         * POSTs the device configuration JSON to the Register endpoint and returns true only when
         * the reply parses with ErrorCode 0.
         */
        private boolean registerDeviceToAddOn() {
            final String SERVER_URL = activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE)
                    .getString("SERVER_BASE_CONF_URL", Const_Lib.SERVER_DEMO_CONF_API);

            URL url;
            OutputStream os;
            StringBuilder sb = new StringBuilder();

            if (!Const_Lib.prepareSecurityCertificate(activity)) {
                return false;
            }

            try {
                url = new URL(SERVER_URL + "Register");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Accept", "application/json");
                conn.setConnectTimeout(240 * 1000);
                conn.setReadTimeout(240 * 1000);

                os = conn.getOutputStream();
                // The body is encoded as UTF-8 explicitly, so non-ASCII configuration text
                // survives.
                os.write(new ConfigurationManager(activity).createJSONObject().toString().getBytes(Charset.forName("UTF-8")));
                os.flush();

                int HttpResult = conn.getResponseCode();
                if (HttpResult != HttpURLConnection.HTTP_OK) {
                    return false;
                } else {
                    BufferedReader br = new BufferedReader(new InputStreamReader(
                            conn.getInputStream()));
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    conn.disconnect();
                }
            } catch (Exception e) {
                // A network error is only printed; parsing the empty or partial buffer below then
                // decides the result.
                e.printStackTrace();
            }

            try {
                // An empty buffer fails to parse, so the method falls through to false.
                JSONObject object = new JSONObject(sb.toString());
                return object.getInt("ErrorCode") == 0;
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return false;
        }

        /**
         * POSTs the token to the base URL's CompanyDetails endpoint and returns the raw reply, or
         * "Fail" when certificate setup, the status or the connection fails.
         */
        private String function_Task_Get_Company_Details() {

            StringBuilder sb = new StringBuilder();
            String wsURL = SERVER_URL + "/CompanyDetails";
            URL url;
            JSONObject postDataParams;

            try {
                if (!Const_Lib.prepareSecurityCertificate(activity)) {
                    return "Fail";
                }

                url = new URL(wsURL);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Accept", "application/json");
                conn.setConnectTimeout(240 * 1000);
                conn.setReadTimeout(240 * 1000);

                postDataParams = new JSONObject();
                try {
                    postDataParams.put("Token", TOKEN);
                } catch (JSONException e) {
                    return "Fail";
                }

                OutputStream os = conn.getOutputStream();
                os.write(postDataParams.toString().getBytes());
                os.flush();

                int HttpResult = conn.getResponseCode();
                if (HttpResult != HttpURLConnection.HTTP_OK) {
                    return "Fail";
                } else {
                    BufferedReader br = new BufferedReader(new InputStreamReader(
                            conn.getInputStream()));
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    conn.disconnect();
                }
            } catch (Exception e) {
                return "Fail";
            }

            return sb.toString();
        }

        @Override
        protected void onPostExecute(String s) {

            // The step-2 line is appended before the result is checked, so it appears even when
            // the import then fails.
            progress_text += activity.getString(R.string.import_licence_dialog_step_2);
            progress_dialog.setMessage(progress_text);

            // "Fail" comes only from the company-details call; a missing license alone does not
            // reach this branch.
            if (s.equals("Fail")) {
                // the request to the server failed
                show_alert_dialog(R.drawable.ic_info_outline_black_24dp,
                        activity.getString(R.string.License_Activity_Request_License_btn),
                        activity.getString(R.string.License_Activity_license_request_result_dialog_fail));
                progress_dialog.dismiss();
            } else {

                progress_text += activity.getString(R.string.import_licence_dialog_step_4);
                progress_dialog.setMessage(progress_text);

                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Expects an Error object whose ErrorCode of 0 means success, plus a
                    // company_dtl object on success.
                    int errorCode = jsonObject.getJSONObject("Error").getInt("ErrorCode");

                    if (errorCode == 0) {
                        CompanyDetails company_details = new CompanyDetails();
                        // Details are stored only when CompanyDetails accepts the company_dtl
                        // JSON.
                        boolean parcel_flag = company_details.parcelJSONObject(jsonObject.getJSONObject("company_dtl").toString());

                        if (parcel_flag) {
                            // com_det_flag, comp_det_jsn and companyNumber are written as three
                            // separate async edits to settings_preferences.
                            settings_prefrences.edit().putBoolean("com_det_flag", true).apply();
                            settings_prefrences.edit().putString("comp_det_jsn", company_details.createJSONObject().toString()).apply();

                            String companyNumber = jsonObject.getJSONObject("company_dtl").getString("TaxIdNum");
                            settings_prefrences.edit().putString("companyNumber", companyNumber).apply();
                            Esnecil esnecil = (new Esnecil(activity));
                            // Esnecil receives the license text, tax ID, progress dialog and
                            // registration result to finish the import.
                            esnecil.on_Get_License_Finished(encrypted_licence, companyNumber, progress_dialog, isDeviceRegisteredToAddOn);
                        }
                    } else {
                        // Server errors show the code as the title and the message as the body,
                        // with no icon.
                        show_alert_dialog(0, "ErrorCode: " + jsonObject.getJSONObject("Error").getInt("ErrorCode"), jsonObject.getJSONObject("Error").getString("ErrorMessage"));
                        progress_dialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies the named database from the app's private databases folder to the root of external
     * storage under the same name, then opens a share chooser for the copy. Nothing happens when
     * external storage is not writable or the database is missing.
     */
    private void exportDB(String fName) {
        try {
            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();

            if (sd.canWrite()) {
                String currentDBPath = "//data//il.co.quatevo//databases//" + fName;
                String backupDBPath = fName;
                File currentDB = new File(data, currentDBPath);
                File backupDB = new File(sd, backupDBPath);

                if (currentDB.exists()) {
                    try (FileChannel src = new FileInputStream(currentDB).getChannel();
                         FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
                        // transferFrom starts at position 0 and asks for the source's full size,
                        // so the copy replaces the whole file.
                        dst.transferFrom(src, 0, src.size());
                    }

                    try {

                        // setFlags grants read access to the content URI so the receiving app can
                        // open the copy.
                        Intent i = new Intent(Intent.ACTION_SEND)
                                .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                .setType("*/*")
                                .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(sd + "/" + fName)));
                        activity.startActivity(Intent.createChooser(i, "Share via"));

                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(activity, e.getMessage() + "", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } catch (Exception e) {
            // Any other failure shows its message in a toast; the added "" keeps a null message
            // from breaking the call.
            Toast.makeText(activity, e.getMessage() + "", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reverse of exportDB for QuateVo.db only: overwrites the private database with the copy at
     * the external storage root and toasts when done.
     */
    private void importDB() {
        try {
            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();

            if (sd.canWrite()) {
                String currentDBPath = "QuateVo.db";
                String backupDBPath = "//data//il.co.quatevo//databases//QuateVo.db";
                File currentDB = new File(sd, currentDBPath);
                File backupDB = new File(data, backupDBPath);

                if (currentDB.exists()) {
                    FileChannel src = new FileInputStream(currentDB).getChannel();
                    FileChannel dst = new FileOutputStream(backupDB).getChannel();
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();
                    Toast.makeText(activity, "import done", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            Toast.makeText(activity, e.getMessage() + "", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Zips every file in the app's shared_prefs folder into shared_prefs.zip under
     * Const_Lib.PATH_ROOT. Does nothing when listFiles returns null.
     */
    private void exportSharedPreferences() {
        String backupDBPath = Environment.getDataDirectory() + "//data//il.co.quatevo//shared_prefs//";
        File zipDirectory = new File(backupDBPath);
        String[] zipFiles = null;
        final String[] zippedFiles;
        File[] files = zipDirectory.listFiles();
        if (files != null) {
            zippedFiles = new String[files.length];
            for (int i = 0; i < files.length; i++) {
                zippedFiles[i] = files[i].toString();
            }
            zipFiles = zippedFiles;
            AppUtils.zip(activity,zipFiles,Const_Lib.PATH_ROOT+"shared_prefs.zip");
        }

    }

    /**
     * Uploads the device configuration JSON to the configuration server's Export endpoint behind a
     * please-wait dialog, then toasts success or failure.
     */
    public class TaskExportDeviceConfiguration extends AsyncTask<String, Integer, String> {

        private final String SERVER_URL;
        private ProgressDialog mProgressDialog;

        public TaskExportDeviceConfiguration() {
            // Reads the outer dialog's activity, so this task can only be created from an instance
            // of the dialog.
            SharedPreferences prefs = activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
            SERVER_URL = prefs.getString("SERVER_BASE_CONF_URL", Const_Lib.SERVER_DEMO_CONF_API);
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(activity,
                    android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
            mProgressDialog.setMessage(activity.getString(R.string.global_dialog_please_wait));
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... configuration) {

            StringBuilder sb = new StringBuilder();
            String wsURL = SERVER_URL + "Export";
            URL url;

            try {

                url = new URL(wsURL);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Accept", "application/json");
                conn.setConnectTimeout(240 * 1000);
                conn.setReadTimeout(240 * 1000);

                OutputStream os = conn.getOutputStream();
                // configuration[0] is the JSON string built in the export-settings click case.
                os.write(configuration[0].getBytes(Charset.forName("UTF-8")));
                os.flush();

                int HttpResult = conn.getResponseCode();
                if (HttpResult != HttpURLConnection.HTTP_OK) {
                    return "Fail";
                } else {
                    BufferedReader br = new BufferedReader(new InputStreamReader(
                            conn.getInputStream()));
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    conn.disconnect();
                }
            } catch (IOException e) {
                // Only IOException is caught here.
                return "Fail";
            }
            return sb.toString();
        }

        @Override
        protected void onPostExecute(String s) {
            // Closes the wait dialog first, whatever the outcome.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            // "Fail" is not JSON, so it lands in the catch and shows the failure toast; only
            // ErrorCode 0 counts as success.
            try {
                JSONObject object = new JSONObject(s);
                Toast.makeText(activity, (object.getInt("ErrorCode") == 0
                        ? activity.getString(R.string.settings_tool_dialog_export_configuration_success)
                        : activity.getString(R.string.settings_tool_dialog_export_configuration_failed)),
                        Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(activity, activity.getString(R.string.settings_tool_dialog_export_configuration_failed), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Sends the Room-stored logs as the plain-text body of an email, unlike the send-log row,
     * which attaches entries from the SQLite log handler as a file.
     */
    private void sendEmailWithLog() {

        GeneralRoomHandler roomHandler = new GeneralRoomHandler(activity.getApplication());
        List<Logs> logsList = roomHandler.getLogs();
        String log_data = "";
        if (logsList != null && !logsList.isEmpty()) {

            for (int i = 0; i < logsList.size(); i++) {
                // Each entry becomes "date, time, url, data" followed by a blank line; two entries
                // give two such blocks, one after the other.
                log_data += logsList.get(i).date + ", " + logsList.get(i).time + ", " + logsList.get(i).url
                        + ", " + logsList.get(i).data + "\n\n";
            }

            try {
                final String[] recipients = new String[]{"help@mail.example"};
                Intent emailIntent1 = new Intent(Intent.ACTION_SEND);
                emailIntent1.setData(Uri.parse("mailto:"));
                // setType clears the mailto data set just before, so the chooser matches on the
                // text/plain type alone.
                emailIntent1.setType("text/plain");

                emailIntent1.putExtra(Intent.EXTRA_EMAIL, (recipients));
                emailIntent1.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.settings_tool_dialog_log));
                emailIntent1.putExtra(Intent.EXTRA_TEXT, log_data);

                activity.startActivity(Intent.createChooser(emailIntent1, ""));

            } catch (Exception e) {
                // Failures are printed and shown in a toast with the exception message.
                e.printStackTrace();
                Toast.makeText(activity,
                        activity.getString(R.string.settings_tool_dialog_error_send_log)
                                + "\n" + e.getMessage(),
                        Toast.LENGTH_SHORT).show();
            }

        } else {
            // An empty or missing log list only shows a toast.
            Toast.makeText(activity, activity.getString(R.string.settings_tool_dialog_no_log_to_send), Toast.LENGTH_SHORT).show();
        }
    }
}
