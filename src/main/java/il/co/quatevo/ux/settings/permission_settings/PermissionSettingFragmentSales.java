/*
 * Presents and edits sales-document settings held in two SharedPreferences stores,
 * "permissions_preferences" and "settings_preferences", which onCreate opens. onViewCreated binds
 * the views, restores every switch, and only then attaches listeners, so restoring writes nothing
 * back and starts no network call. Most switches save their flag as soon as they change. A few do
 * more: the alert switch fetches a message from the server, the transfer-account switch loads fund
 * codes and opens an account picker, and the payment-notification switch gates the obligo switch.
 * Three bottom sheets built in code choose active business days, a delivery-date reminder day and
 * the digits after the decimal point.
 */
package il.co.quatevo.ux.settings.permission_settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;

import il.co.quatevo.BaseFragment;
import il.co.quatevo.R;
import il.co.quatevo.adapters.CustomDividerDecoration;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.ReceiptFundCodeList;
import il.co.quatevo.old_lib.tasks.TaskGetReceiptFundCodeList;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.DialogSelectAccount;
import il.co.quatevo.ux.utilities.ViewAnimationUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on the inherited fields mPermissionsPreferences, mSettingsPreferences, mCurrentAgent,
 * isTablet and isLandscape. The two preference fields must be assigned, by onCreate, before
 * onViewCreated reads them.
 */
public class PermissionSettingFragmentSales extends BaseFragment
{

    /**
     * Each switch maps to one boolean preference key. Most keys live in the permissions store;
     * show_payment_notification is saved in the settings store instead.
     */
    private Switch enable_discount_document;
    private Switch remind_set_delivery_date_in_document;
    private Switch alert_before_create_document;
    private Switch show_payment_notification;
    private Switch prevent_create_documents_in_obligo;

    /**
     * Signature requirements. Name, phone and ID default to true when their key is absent; driver
     * name and date/time default to false.
     */
    private Switch document_force_sign_name;
    private Switch document_force_sign_phone;
    private Switch document_force_sign_id;
    private Switch document_force_driver_name;
    private Switch document_force_date_time;

    /**
     * Defaults to true when unset, like the first three signature flags.
     */
    private Switch force_agent_to_doc;

    /**
     * Checked only while an account code is stored. Its text shows either the chosen code or a
     * prompt to select an account.
     */
    private Switch transfer_account;

    private Switch enable_promotions;

    /**
     * The arrow's rotation, 0 or 180, is the only record of whether the signature section is open;
     * toggleSectionInput(View, View) reads it back.
     */
    private ImageButton arrow_sign_document;
    private LinearLayout layout_sign_document;
    private LinearLayout layout_expand_sign_document;

    /**
     * Collapsible panels that follow the checked state of their owning switch through
     * toggleSectionInput(View, boolean).
     */
    private LinearLayout layout_expand_alert_create_document;
    private LinearLayout layout_expand_alert_delivery_date;

    private LinearLayout layout_select_business_days;
    private LinearLayout layout_select_alert_delivery_date;

    private TextView text_view_select_active_business_days;

    /**
     * A TextWatcher stores every edit to this field under alert_message_for_document in the
     * settings store.
     */
    private EditText text_alert_create_document;

    private TextView text_alert_delivery_date;


    /**
     * Shows the current Const_Lib.NUM_AFTER_DOT as text. A click opens the decimal-places picker,
     * and saving in that picker rewrites this label.
     */
    private TextView tvNumberAmountAfterDot;

    public static PermissionSettingFragmentSales newInstance() {
        return new PermissionSettingFragmentSales();
    }

    /**
     * Both stores are opened only when an activity is attached. onViewCreated and initializeViews
     * read the fields without a null check, so they rely on this having run with an activity.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if(getActivity() != null)
        {
            mPermissionsPreferences =
                    getActivity().getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);

            mSettingsPreferences =
                    getActivity().getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        }

    }

    /**
     * Inflates without attaching to the container; the fragment framework adds the returned view
     * itself.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.permission_fragment_sales,container,false);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        initializeViews(view);

        // Switch states are restored before initializeSwitchListeners runs, so these setChecked
        // calls fire no listener. Nothing is written back, no alert request is sent and no account
        // list is fetched. Each default here must match the default the rest of the app uses for
        // the same key.
        enable_discount_document.
                setChecked(mPermissionsPreferences.getBoolean("enable_discount_document", false));

        remind_set_delivery_date_in_document.
                setChecked(mPermissionsPreferences.getBoolean("remind_set_delivery_date", false));

        alert_before_create_document.
                setChecked(mPermissionsPreferences.getBoolean("alert_before_create_document", false));

        show_payment_notification.
                setChecked(mSettingsPreferences.getBoolean("show_payment_notifications", false));

        prevent_create_documents_in_obligo.
                setChecked(mPermissionsPreferences.getBoolean("prevent_create_doc_in_obligo", false));

        document_force_sign_name.
                setChecked(mPermissionsPreferences.getBoolean("force_sign_name", true));

        document_force_sign_phone.
                setChecked(mPermissionsPreferences.getBoolean("force_sign_phone", true));

        document_force_sign_id.
                setChecked(mPermissionsPreferences.getBoolean("force_sign_id", true));

        document_force_driver_name.
                setChecked(mPermissionsPreferences.getBoolean("force_driver_name", false));

        document_force_date_time.
                setChecked(mPermissionsPreferences.getBoolean("force_time_and_date", false));

        force_agent_to_doc.
                setChecked(mPermissionsPreferences.getBoolean("force_agent_to_doc", true));

        transfer_account.
                setChecked(mPermissionsPreferences.getBoolean("transfer_account", false));

        enable_promotions.
                setChecked(mPermissionsPreferences.getBoolean("enable_promotion", false));

        // From here on, every toggle persists immediately.
        initializeSwitchListeners();
        // Obligo prevention can be edited only while payment notifications are on. The same rule
        // is enforced live by the notification switch's listener.
        prevent_create_documents_in_obligo.setEnabled(show_payment_notification.isChecked());

        // initializeViews hid both panels with GONE, so they are opened or closed here to match
        // the restored switches.
        toggleSectionInput(layout_expand_alert_create_document, alert_before_create_document.isChecked());
        toggleSectionInput(layout_expand_alert_delivery_date, remind_set_delivery_date_in_document.isChecked());
    }

    /**
     * Looks up every view, loads the text values that are not plain switches, and wires click
     * handlers for the help icons, the expandable signature section and the three pickers. It runs
     * before onViewCreated restores the switches. Anything it writes to preferences, such as
     * setSelectedAccount setting transfer_account to true, is therefore already stored when that
     * switch is read.
     */
    private void initializeViews(@NonNull View view)
    {

        enable_discount_document = view.findViewById(R.id.permissions_settings_activity_enable_discount_document);

        remind_set_delivery_date_in_document = view.findViewById(R.id.permissions_settings_activity_remind_set_delivery_date_in_document);

        alert_before_create_document = view.findViewById(R.id.permissions_settings_activity_alert_before_create_document);

        show_payment_notification = view.findViewById(R.id.ssa_switch_show_payment_notifications);

        prevent_create_documents_in_obligo =
                view.findViewById(R.id.permissions_settings_activity_prevent_create_documents_in_obligo);

        document_force_sign_name = view.findViewById(R.id.permissions_settings_activity_force_sign_name);
        document_force_sign_phone = view.findViewById(R.id.permissions_settings_activity_force_sign_phone);
        document_force_sign_id = view.findViewById(R.id.permissions_settings_activity_force_sign_id);
        document_force_driver_name = view.findViewById(R.id.permissions_settings_activity_force_driver_name);
        document_force_date_time = view.findViewById(R.id.permissions_settings_activity_show_time_and_date);

        force_agent_to_doc = view.findViewById(R.id.psa_switch_force_agent_to_doc);

        transfer_account = view.findViewById(R.id.psa_switch_transfer_account);

        enable_promotions = view.findViewById(R.id.psa_switch_promotions);

        layout_sign_document = view.findViewById(R.id.layout_sign_document);

        layout_expand_sign_document = view.findViewById(R.id.layout_expand_sign_document);
        // Starts collapsed; the arrow starts at rotation 0, which toggleSectionInput reads as
        // closed.
        layout_expand_sign_document.setVisibility(View.GONE);

        layout_expand_alert_create_document = view.findViewById(R.id.layout_expand_alert_create_document);
        layout_expand_alert_create_document.setVisibility(View.GONE);
        
        text_alert_create_document = view.findViewById(R.id.text_alert_create_document);
        // The text is set before the watcher is added, so loading the stored message does not
        // write it back.
        text_alert_create_document.setText(mSettingsPreferences.getString("alert_message_for_document", ""));
        text_alert_create_document.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Saves on every change with apply(), so the stored message always equals the
                // field. This includes programmatic setText calls made later from the server
                // response.
                mSettingsPreferences.edit().putString("alert_message_for_document", s.toString()).apply();
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        layout_expand_alert_delivery_date = view.findViewById(R.id.layout_expand_alert_delivery_date);
        layout_expand_alert_delivery_date.setVisibility(View.GONE);

        layout_select_business_days = view.findViewById(R.id.layout_select_business_days);

        layout_select_alert_delivery_date = view.findViewById(R.id.layout_select_alert_delivery_date);

        text_view_select_active_business_days = view.findViewById(R.id.text_view_select_active_business_days);
        text_view_select_active_business_days.setText(getString(R.string.permissions_settings_activity_active_business_days));

        text_alert_delivery_date = view.findViewById(R.id.text_alert_delivery_date);
        // Set label for set alert delivery date
        int alertDeliveryDay = mSettingsPreferences.getInt("delivery_date_day", 0);
        // Only 1..31 counts as a saved choice. When no day was ever saved the default 0 shows the
        // bare label; for example, a stored 5 shows the label followed by ": 5".
        if (alertDeliveryDay > 0 && alertDeliveryDay <= 31) {
            // Set delivery date day
            text_alert_delivery_date.setText(String.format("%s: %s",
                    getString(R.string.permissions_settings_activity_reminder_delivery_date_set_days),
                    alertDeliveryDay));
        } else {
            // Set label
            text_alert_delivery_date.setText(getString(R.string.permissions_settings_activity_reminder_delivery_date_set_days));

        }

        arrow_sign_document = view.findViewById(R.id.arrow_sign_document);

        // Each help icon passes one PermissionsSettingsActivity.Help value; showHelpDialog turns
        // it into a message.
        view.findViewById(R.id.psa_help_prevent_create_in_obligo).setOnClickListener(v ->
        {
            showHelpDialog(PermissionsSettingsActivity.Help.HELP_PREVENT_CREATE_IN_OBLIGO);
        });

        view.findViewById(R.id.psa_help_force_agent_to_doc).setOnClickListener(v ->
        {
            showHelpDialog(PermissionsSettingsActivity.Help.HELP_FORCE_AGENT_TO_DOC);
        });

        view.findViewById(R.id.psa_help_delivery_date).setOnClickListener(v ->
        {
            showHelpDialog(PermissionsSettingsActivity.Help.HELP_DELIVERY_DATE_IN_DOCUMENT);
        });

        view.findViewById(R.id.psa_help_transfer_account).setOnClickListener(v ->
        {
            showHelpDialog(PermissionsSettingsActivity.Help.HELP_TRANSFER_ACCOUNT);
        });

        view.findViewById(R.id.psa_help_promotions).setOnClickListener(v ->
        {
            showHelpDialog(PermissionsSettingsActivity.Help.HELP_PROMOTIONS);
        });

        // Toggling is driven by the arrow's rotation, so the row and the arrow must share one
        // toggle path to keep the arrow and the section in step.
        layout_sign_document.setOnClickListener(v -> toggleSectionInput(layout_expand_sign_document,
                arrow_sign_document));

        // Forwards to the row's click handler so both targets run the same single toggle.
        arrow_sign_document.setOnClickListener(v -> layout_sign_document.performClick());

        layout_select_business_days.setOnClickListener(v -> {
           // Open select active days dialog
            openSelectActiveBusinessDaysNumberPickerDialog();
        });

        layout_select_alert_delivery_date.setOnClickListener(v -> {
            // Open select alert delivery date dialog
            openAlertDeliveryDateNumberPickerDialog();
        });

        // Re-applies a previously chosen account. setSelectedAccount also stores transfer_account
        // as true, so the switch restored later in onViewCreated comes up checked with the code in
        // its text.
        String accountCode = mPermissionsPreferences.getString("transfer_account_code", "");

        if(accountCode != null && !accountCode.isEmpty())
        {
            setSelectedAccount(accountCode);
        }

        tvNumberAmountAfterDot = view.findViewById(R.id.text_number_amount_after_dot);

        String numberAmountAfterDot = "";
        // The label follows the in-memory Const_Lib.NUM_AFTER_DOT, not the stored
        // number_amount_after_dot. A value of 0 gives the whole-numbers text and 1 gives the
        // single-digit text. Any other n gives n followed by the digits text; for example, 3 gives
        // "3 " plus that text.
        switch (Const_Lib.NUM_AFTER_DOT) {
            case 0:
                numberAmountAfterDot = "מספרים שלמים";
                break;
            case 1:
                numberAmountAfterDot = "ספרה אחת אחרי נקודה";
                break;
            default:
                numberAmountAfterDot = String.format("%s %s", Const_Lib.NUM_AFTER_DOT, "ספרות אחרי נקודה");
        }

        tvNumberAmountAfterDot.setText(String.format("%s: %s",
                getString(R.string.permissions_settings_activity_number_amount_after_dot),
                numberAmountAfterDot));

        // Opens the 0..5 decimal-places picker.
        tvNumberAmountAfterDot.setOnClickListener(v -> openAlertPickerDialog());
    }

    /**
     * Attaches one listener per switch. Most only persist the flag: some use commit(), which
     * writes synchronously, and others use apply(), which writes asynchronously. This must run
     * after the restore in onViewCreated, or the restore itself would trigger the saves and side
     * effects below.
     */
    private void initializeSwitchListeners()
    {
        enable_discount_document.setOnCheckedChangeListener((compoundButton, isChecked) ->
                mPermissionsPreferences.edit().putBoolean("enable_discount_document", isChecked).commit());

        // Persists the flag, then expands or collapses the delivery-date reminder panel to match.
        remind_set_delivery_date_in_document.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            mPermissionsPreferences.edit().putBoolean("remind_set_delivery_date",
                    isChecked).apply();
            toggleSectionInput(layout_expand_alert_delivery_date, remind_set_delivery_date_in_document.isChecked());
        });

        // Checking opens the panel and fetches the message from the server into the text field.
        // Unchecking collapses the panel and empties the stored message. The getActivity() guard
        // matters because getAlertMessage builds its progress dialog and reads tokens from the
        // activity.
        alert_before_create_document.setOnCheckedChangeListener((compoundButton, isChecked) ->
        {
            mPermissionsPreferences.edit().putBoolean("alert_before_create_document",
                    isChecked).apply();
            toggleSectionInput(layout_expand_alert_create_document, isChecked);
            if (isChecked && getActivity() != null)
                getAlertMessage();
            if (!isChecked)
                mSettingsPreferences.edit().putString("alert_message_for_document", "").apply();
        });

        // Turning notifications off first forces obligo prevention off, which fires that switch's
        // own listener and commits false. The switch is then disabled and stays so until
        // notifications are turned back on.
        show_payment_notification.setOnCheckedChangeListener((compoundButton, isChecked) ->
        {
            if(!isChecked)
                prevent_create_documents_in_obligo.setChecked(false);
            prevent_create_documents_in_obligo.setEnabled(isChecked);
            mSettingsPreferences.edit().putBoolean("show_payment_notifications",
                    isChecked).apply();

        });

        prevent_create_documents_in_obligo.setOnCheckedChangeListener((compoundButton, isChecked) ->
                mPermissionsPreferences.edit().putBoolean("prevent_create_doc_in_obligo", isChecked).commit());

        document_force_sign_name.setOnCheckedChangeListener((compoundButton, isChecked) ->
                mPermissionsPreferences.edit().putBoolean("force_sign_name", isChecked).commit());

        document_force_sign_phone.setOnCheckedChangeListener((compoundButton, isChecked) ->
                mPermissionsPreferences.edit().putBoolean("force_sign_phone", isChecked).commit());

        document_force_sign_id.setOnCheckedChangeListener((compoundButton, isChecked) ->
                mPermissionsPreferences.edit().putBoolean("force_sign_id", isChecked).commit());

        document_force_driver_name.setOnCheckedChangeListener((compoundButton, isChecked) ->
                mPermissionsPreferences.edit().putBoolean("force_driver_name", isChecked).commit());

        document_force_date_time.setOnCheckedChangeListener((compoundButton, isChecked) ->
                mPermissionsPreferences.edit().putBoolean("force_time_and_date", isChecked).commit());

        force_agent_to_doc.setOnCheckedChangeListener((compoundButton, isChecked) ->
                mPermissionsPreferences.edit().putBoolean("force_agent_to_doc", isChecked).apply());

        enable_promotions.setOnCheckedChangeListener((compoundButton, isChecked) ->
                mPermissionsPreferences.edit().putBoolean("enable_promotion", isChecked).apply());

        // Checking saves nothing by itself: it only fetches the account list, and transfer_account
        // becomes true only when an account is picked in setSelectedAccount. Unchecking clears
        // both the flag and the stored code and restores the prompt text.
        transfer_account.setOnCheckedChangeListener((compoundButton, isChecked) ->
        {
            if(isChecked) getAccountList();
            else
            {
                mPermissionsPreferences.edit().putBoolean("transfer_account", false).apply();
                transfer_account.setText(getString(R.string.permissions_settings_activity_select_transfer_account));
                mPermissionsPreferences.edit().remove("transfer_account_code").apply();
            }
        });
    }

    /**
      * Show dialog help depends on dialog param
     */
    private void showHelpDialog(final PermissionsSettingsActivity.Help help)
    {

        // A Help value not handled below leaves the message empty, and the dialog then shows only
        // its title and OK button.
        String helpMessage = "";

        switch (help)
        {

            case HELP_PREVENT_CREATE_IN_OBLIGO:
                helpMessage = getString(R.string.psa_help_prevent_create_in_obligo);
                break;
            // This string is a format filled with the current agent's name, or with a "not
            // selected" text when mCurrentAgent is null.
            case HELP_FORCE_AGENT_TO_DOC:
                helpMessage = getString(R.string.psa_help_force_agent_to_doc,
                        mCurrentAgent != null ? mCurrentAgent.getSlpName() : getString(R.string.agent_settings_agent_not_selected));
                break;
            case HELP_DELIVERY_DATE_IN_DOCUMENT:
                helpMessage = getString(R.string.psa_help_delivery_date);
                break;
            case HELP_TRANSFER_ACCOUNT:
                helpMessage = getString(R.string.psa_help_transfer_account);
                break;
            case HELP_PROMOTIONS:
                helpMessage = getString(R.string.psa_help_promotion);
                break;
        }

        // The builder needs the activity, so nothing is shown while the fragment is detached.
        if(getActivity() != null)
            new AlertDialog.Builder(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                    .setTitle(getString(R.string.global_help))
                    .setMessage(helpMessage)
                    .setPositiveButton(android.R.string.ok,null)
                    .show();

    }
    /**
     * Uses the arrow's rotation as the open/closed state. At 0 the section expands and the arrow
     * animates to 180 over 250 ms; at any other angle the section collapses and the arrow animates
     * back to 0. The state is read before the animation starts, so a second tap during the
     * animation sees an angle that is not 0 and collapses.
     */
    private void toggleSectionInput(View layoutSectionInput, View arrowSectionInput)
    {
        boolean show = arrowSectionInput.getRotation() == 0;
        arrowSectionInput.animate().setDuration(250).rotation((arrowSectionInput.getRotation() == 0) ? 180 : 0);
        if (show)
            ViewAnimationUtils.expand(layoutSectionInput);
        else
            ViewAnimationUtils.collapse(layoutSectionInput);
    }

    /**
     * Checked-state variant used for the switch-driven panels: true expands and false collapses,
     * with no arrow to track.
     */
    private void toggleSectionInput(View layoutSectionInput, boolean isChecked) {
        if (isChecked)
            ViewAnimationUtils.expand(layoutSectionInput);
        else
        {
            ViewAnimationUtils.collapse(layoutSectionInput);
        }
    }
    /**
     * Fetches the document alert message on a pool thread and stores it. doInBackground returns
     * the raw response body on HTTP 200 and the string "Fail" otherwise, and onPostExecute parses
     * the result as JSON. "Fail" is not JSON, so that path ends in the JSONException catch and
     * leaves the stored message and the field unchanged.
     */
    private void getAlertMessage() {
        new AsyncTask<String, Integer, String>() {
            // Created in onPreExecute on the UI thread and dismissed in onPostExecute.
            ProgressDialog mProgressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mProgressDialog = new ProgressDialog(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
                mProgressDialog.setMessage(getActivity().getString(R.string.global_dialog_please_wait));
                mProgressDialog.show();
            }

            @Override
            protected String doInBackground(String... params) {
                HttpsURLConnection connection = null;
                try {

                    // The request is sent only when Const_Lib.prepareSecurityCertificate reports
                    // success; otherwise the task returns "Fail" without connecting.
                    if(Const_Lib.prepareSecurityCertificate(getActivity())) {

                        URL url = new URL(AppUtils.getServerURL(getActivity()) + "/DocAlert");

                        connection = (HttpsURLConnection) url.openConnection();
                        connection.setDoOutput(true);

                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type", "application/json");
                        connection.setRequestProperty("Accept", "application/json");
                        // 240000 ms is four minutes each for connecting and for reading.
                        connection.setConnectTimeout(240000);
                        connection.setReadTimeout(240000);

                        // The body is a JSON object with Token and DeviceId, written as bytes in
                        // the platform default charset.
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("Token", AppUtils.getToken(getActivity()));
                            jsonObject.put("DeviceId", AppUtils.getDeviceID(getActivity()));
                        } catch (JSONException e) {
                            return "Fail";
                        }

                        OutputStream outputStream = connection.getOutputStream();
                        outputStream.write(jsonObject.toString().getBytes());
                        outputStream.flush();

                        // Any status other than 200 is reported as "Fail". Response lines are
                        // joined without separators, which JSON parsing tolerates.
                        if (connection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                            StringBuilder sb = new StringBuilder();
                            String line;
                            while ((line = bufferedReader.readLine()) != null) {
                                sb.append(line);
                            }
                            connection.disconnect();
                            return sb.toString();
                        } else return "Fail";
                    }
                    else return "Fail";

                } catch (IOException e) {
                    return "Fail";
                } finally {
                    // Disconnects on every path, including IOExceptions thrown while connecting or
                    // writing.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // The progress dialog is dismissed first so it closes even when parsing fails.
                if (mProgressDialog != null && mProgressDialog.isShowing())
                    mProgressDialog.dismiss();
                if (result == null)
                    return;

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Expects an "Error" object holding an integer "ErrorCode". If either is
                    // missing, a JSONException is thrown and only logged.
                    int errorCode = jsonObject.getJSONObject("Error").getInt("ErrorCode");

                    // A nonzero code clears the stored message so that no earlier message lingers.
                    if (errorCode != 0) {

                        mSettingsPreferences.edit().putString("alert_message_for_document", "").apply();

                    } else {

                        // A missing Alert field gives an empty string.
                        String alert = jsonObject.optString("Alert", "");

                        mSettingsPreferences.edit().putString("alert_message_for_document", alert).apply();

                        // This setText runs through the TextWatcher, which stores the same text
                        // again.
                        text_alert_create_document.setText(mSettingsPreferences.getString("alert_message_for_document", ""));

                        // Replaces the literal text "null", which is how a JSON null arrives
                        // through optString, with an empty string. Because the TextWatcher also
                        // fires, the stored message becomes empty too.
                        text_alert_create_document.setText((!text_alert_create_document.getText().toString().equals("null")) ? text_alert_create_document.getText().toString() : "");

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Builds a bottom sheet in code, with a header of save, title and close above a checkbox list
     * of weekdays. Save stores the checked day numbers under "active_days"; closing or swiping the
     * sheet away writes nothing.
     */
    private void openSelectActiveBusinessDaysNumberPickerDialog() {

        if (getContext() == null)
            return;

        // getWeekdays() returns eight entries. Index 0 is empty and indices 1..7 hold Sunday to
        // Saturday in the default locale, matching Calendar's day constants.
        String[] daysArr = new DateFormatSymbols(Locale.getDefault()).getWeekdays();
        List<String> daysList = new ArrayList<String>(Arrays.asList(daysArr));

        List<DaysList> daysArrayList = new ArrayList<>();

        // Create data for days list
        for (int i = 0; i < daysList.size(); i++) {
            // Skip first empty weekday
            // String names are 1 based index
            if (!daysList.get(i).isEmpty()) {
                DaysList dayItem = new DaysList();
                // The weekday index 1..7 is what gets stored, not the name, so saved sets do not
                // depend on the display language.
                dayItem.id = i;
                dayItem.day = daysList.get(i);
                // The default selection before any save is every day except index 7 (Saturday), so
                // Sunday to Friday start checked. The adapter constructor replaces these defaults
                // when a saved set exists.
                dayItem.selected = i != 7;

                daysArrayList.add(dayItem);
            }
        }

        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getContext());

        LinearLayout ll = new LinearLayout(getContext());
        ll.setOrientation(LinearLayout.VERTICAL);

        LinearLayout llHeader = new LinearLayout(getContext());
        llHeader.setOrientation(LinearLayout.HORIZONTAL);
        llHeader.setElevation(AppUtils.dp(getContext(), 2f));
        llHeader.setBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams paramsHeader = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llHeader.setLayoutParams(paramsHeader);

        // Close button
        ImageButton btn = new ImageButton(getContext());
        btn.setScaleType(ImageView.ScaleType.CENTER);
        // This transparent background is replaced further down by the theme's borderless ripple.
        btn.setBackground(new ColorDrawable(0));
        btn.setImageResource(R.drawable.ic_close_black_24dp);
        btn.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        // 50 dp square buttons, converted to pixels for the current density.
        LinearLayout.LayoutParams closeBtnParams = new LinearLayout.LayoutParams(
                AppUtils.dp2px(this.getContext(), 50),
                AppUtils.dp2px(this.getContext(), 50));

        btn.setLayoutParams(closeBtnParams);

        TextView tv = new TextView(getContext());
        tv.setText(getString(R.string.permissions_settings_activity_active_business_days));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv.setTextColor(Color.BLACK);
        tv.setLines(1);
        tv.setMaxLines(2);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams paramsTV = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        paramsTV.weight = 1;
        tv.setLayoutParams(paramsTV);

        ImageButton btnSave = new ImageButton(getContext());
        btnSave.setScaleType(ImageView.ScaleType.CENTER);
        btnSave.setBackground(new ColorDrawable(0));
        btnSave.setImageResource(R.drawable.ic_save_black_24dp);
        btnSave.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        LinearLayout.LayoutParams saveBtnParams = new LinearLayout.LayoutParams(
                AppUtils.dp2px(this.getContext(), 50),
                AppUtils.dp2px(this.getContext(), 50));

        btnSave.setLayoutParams(saveBtnParams);

        // Resolves the theme's borderless selectable background so both header buttons get the
        // platform's touch feedback.
        TypedValue outValue = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless,
                outValue, true);
        btn.setBackgroundResource(outValue.resourceId);
        btnSave.setBackgroundResource(outValue.resourceId);

        // Create ContextThemeWrapper from the original Activity Context with the custom theme
        Context contextThemeWrapper = new ContextThemeWrapper(getContext(), R.style.ScrollbarRecyclerView);

        // Built with the themed wrapper so the ScrollbarRecyclerView style applies to this list
        // only.
        RecyclerView rv = new RecyclerView(contextThemeWrapper);
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.addItemDecoration(new CustomDividerDecoration(16,16));
        // The adapter receives daysArrayList itself and edits its selected flags in place; the
        // save button reads them back through getDataSet().
        rv.setAdapter(new ActiveBusinessDays(daysArrayList));
        LinearLayout.LayoutParams rvParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        rvParams.topMargin = AppUtils.dp2px(getContext(), 16);
        rvParams.bottomMargin = AppUtils.dp2px(getContext(), 16);

        rv.setLayoutParams(rvParams);

        // Header order is save, title, close. The title's weight of 1 gives it all the width the
        // two 50 dp buttons leave.
        llHeader.addView(btnSave);
        llHeader.addView(tv);
        llHeader.addView(btn);

        ll.addView(llHeader);
        ll.addView(rv);

        bottomSheetDialog.setContentView(ll);

        // Resize dialog
        if (bottomSheetDialog.getWindow() != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            bottomSheetDialog.getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Chooses the side margin as a share of the window width: phone in portrait gets 0,
            // tablet in landscape 25%, and every other combination 15%. For example, a 1080 px
            // wide window at 15% gives 162 px on each side.
            double multiplier = !isTablet && !isLandscape ? 0 : isTablet && isLandscape ? .25 : .15;
            int margin = (int) (displayMetrics.widthPixels * multiplier);
            // setContentView placed ll inside a parent whose layout params are CoordinatorLayout
            // params, as the cast shows. Margins are set on that parent so the whole sheet
            // narrows.
            View parent = (View) ll.getParent();
            CoordinatorLayout.LayoutParams marginParams = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
            marginParams.setMargins(margin, 0, margin, 0);
            parent.setLayoutParams(marginParams);
        }

        // The same parent carries the BottomSheetBehavior.
        BottomSheetBehavior behavior = BottomSheetBehavior.from((View) ll.getParent());
        // The peek height is set once the sheet is shown and ll has been measured, so the sheet
        // opens at its full content height rather than the default peek.
        bottomSheetDialog.setOnShowListener(dialog -> behavior.setPeekHeight(ll.getHeight()));

        // Dragging the sheet fully down hides it, and the hidden state also dismisses the dialog.
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN)
                    bottomSheetDialog.dismiss();
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });

        bottomSheetDialog.show();

        btn.setOnClickListener(l -> {
            bottomSheetDialog.dismiss();
        });

        // Collects the ids of checked days as strings; for example, Sunday to Thursday gives
        // {"1","2","3","4","5"}. With nothing checked an empty set is saved, which the adapter
        // then reads as "no active days" rather than as "no saved set".
        btnSave.setOnClickListener(l -> {

            if (rv.getAdapter() != null) {

                List<DaysList> daysArrayList1 = ((ActiveBusinessDays)rv.getAdapter()).getDataSet();

                Set<String> activeDays = new HashSet<String>();

                for (int i = 0; i < daysArrayList1.size(); i++) {
                    if (daysArrayList1.get(i).selected) {
                        activeDays.add(String.valueOf(daysArrayList1.get(i).id));
                    }
                }

                mSettingsPreferences.edit().putStringSet("active_days", activeDays).apply();
            }

            bottomSheetDialog.dismiss();
        });
    }

    /**
     * Uses the same bottom-sheet frame as the business-days dialog, with a NumberPicker of 1..31
     * in place of the list. Save stores the picked value under delivery_date_day and updates the
     * label in the fragment; closing or swiping leaves both unchanged.
     */
    private void openAlertDeliveryDateNumberPickerDialog() {

        if (getContext() == null)
            return;
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getContext());

        LinearLayout ll = new LinearLayout(getContext());
        ll.setOrientation(LinearLayout.VERTICAL);

        LinearLayout llHeader = new LinearLayout(getContext());
        llHeader.setOrientation(LinearLayout.HORIZONTAL);
        llHeader.setElevation(AppUtils.dp(getContext(), 2f));
        llHeader.setBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams paramsHeader = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llHeader.setLayoutParams(paramsHeader);

        // Close button
        ImageButton btn = new ImageButton(getContext());
        btn.setScaleType(ImageView.ScaleType.CENTER);
        btn.setBackground(new ColorDrawable(0));
        btn.setImageResource(R.drawable.ic_close_black_24dp);
        btn.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        LinearLayout.LayoutParams closeBtnParams = new LinearLayout.LayoutParams(
                AppUtils.dp2px(this.getContext(), 50),
                AppUtils.dp2px(this.getContext(), 50));

        btn.setLayoutParams(closeBtnParams);

        TextView tv = new TextView(getContext());
        tv.setText(getString(R.string.permissions_settings_activity_reminder_delivery_date_set_days_dialog_title));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv.setTextColor(Color.BLACK);
        tv.setLines(1);
        tv.setMaxLines(2);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams paramsTV = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        paramsTV.weight = 1;
        tv.setLayoutParams(paramsTV);

        ImageButton btnSave = new ImageButton(getContext());
        btnSave.setScaleType(ImageView.ScaleType.CENTER);
        btnSave.setBackground(new ColorDrawable(0));
        btnSave.setImageResource(R.drawable.ic_save_black_24dp);
        btnSave.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        LinearLayout.LayoutParams saveBtnParams = new LinearLayout.LayoutParams(
                AppUtils.dp2px(this.getContext(), 50),
                AppUtils.dp2px(this.getContext(), 50));

        btnSave.setLayoutParams(saveBtnParams);

        TypedValue outValue = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless,
                outValue, true);
        btn.setBackgroundResource(outValue.resourceId);
        btnSave.setBackgroundResource(outValue.resourceId);

        // create Number picker
        NumberPicker np = new NumberPicker(getContext());
        // The range 1..31 matches the check initializeViews applies to a saved day.
        np.setMinValue(1);
        np.setMaxValue(31);
        // Stops the picker's inner text field from taking focus, so no keyboard opens and values
        // are chosen only by scrolling.
        np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Wrapping is off, so scrolling past 31 does not roll over to 1.
        np.setWrapSelectorWheel(false);
        LinearLayout.LayoutParams npParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        npParams.topMargin = AppUtils.dp2px(getContext(), 16);
        npParams.bottomMargin = AppUtils.dp2px(getContext(), 16);

        np.setLayoutParams(npParams);

        llHeader.addView(btnSave);
        llHeader.addView(tv);
        llHeader.addView(btn);

        ll.addView(llHeader);
        ll.addView(np);

        bottomSheetDialog.setContentView(ll);

        // Resize dialog
        if (bottomSheetDialog.getWindow() != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            bottomSheetDialog.getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            double multiplier = !isTablet && !isLandscape ? 0 : isTablet && isLandscape ? .25 : .15;
            int margin = (int) (displayMetrics.widthPixels * multiplier);
            View parent = (View) ll.getParent();
            CoordinatorLayout.LayoutParams marginParams = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
            marginParams.setMargins(margin, 0, margin, 0);
            parent.setLayoutParams(marginParams);
        }

        BottomSheetBehavior behavior = BottomSheetBehavior.from((View) ll.getParent());
        bottomSheetDialog.setOnShowListener(dialog -> behavior.setPeekHeight(ll.getHeight()));

        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN)
                    bottomSheetDialog.dismiss();
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });

        bottomSheetDialog.show();

        // Set selected value
        int savedValue = mSettingsPreferences.getInt("delivery_date_day", 0);
        // A missing or out-of-range saved value leaves the picker at its minimum, 1.
        if (savedValue > 0 && savedValue <= 31) {
            np.setValue(savedValue);
        }

        // The displayed labels must cover max - min + 1 = 31 values. Index 0 stands for value 1
        // with the singular business-day text; indices 1..30 stand for values 2..31 with the
        // plural text.
        List<String> nums = new ArrayList<>();
        String lbl = String.format("1 %s", getString(R.string.permissions_settings_activity_reminder_delivery_date_1_businnes_day));

        nums.add(0, lbl);
        for (int i = 2; i <= 31; i++) {
            lbl = String.format("%s %s", i, getString(R.string.permissions_settings_activity_reminder_delivery_date_other_businnes_days));
            nums.add(lbl);
        }
        // Convert array list to array
        String[] values = nums.toArray(new String[nums.size()]);
        // set values
        np.setDisplayedValues(values);

        btn.setOnClickListener(l -> {
            bottomSheetDialog.dismiss();
        });

        // np.getValue() returns the number 1..31, not the displayed label, so the stored day and
        // the label share the same number.
        btnSave.setOnClickListener(l -> {

            // Save number to alert about alert delivery date
            mSettingsPreferences.edit().putInt("delivery_date_day", np.getValue()).apply();
            // Set alert delivery date label
            text_alert_delivery_date.setText(String.format("%s: %s",
                    getString(R.string.permissions_settings_activity_reminder_delivery_date_set_days),
                    np.getValue()));

            bottomSheetDialog.dismiss();
        });
    }

    /**
     * Loads fund codes through TaskGetReceiptFundCodeList, whose callback receives a JSON string
     * that Gson parses into ReceiptFundCodeList. If the parse yields null or no FundCodes, no
     * dialog opens and nothing is saved.
     */
    private void getAccountList()
    {

        new TaskGetReceiptFundCodeList(getContext(), jsonStrReceiptFundCodeList ->
        {
            ReceiptFundCodeList receiptFundCodeList = new Gson().fromJson(jsonStrReceiptFundCodeList, ReceiptFundCodeList.class);

            if(receiptFundCodeList != null && receiptFundCodeList.FundCodes != null)
            {
                // Copies only AcctCode and AcctName into fresh FundCode objects for the dialog.
                final ArrayList<ReceiptFundCodeList.FundCode> fundCodesList = new ArrayList<>();

                for (int i = 0; i < receiptFundCodeList.FundCodes.size(); i++)
                {
                    ReceiptFundCodeList.FundCode fundCode = new ReceiptFundCodeList.FundCode();
                    fundCode.AcctCode = receiptFundCodeList.FundCodes.get(i).AcctCode;
                    fundCode.AcctName = receiptFundCodeList.FundCodes.get(i).AcctName;
                    fundCodesList.add(fundCode);
                }

                DialogSelectAccount dialogSelectAccount = new DialogSelectAccount(getContext(), fundCodesList, receiptFundCodeSelected ->
                {
                    // A null selection is ignored; the dismiss listener then resets the switch.
                    if(receiptFundCodeSelected != null)
                        setSelectedAccount(receiptFundCodeSelected.AcctCode);
                });

                dialogSelectAccount.show();

                // Set after show(); it runs on every dismissal, whether an account was picked or
                // the dialog was cancelled.
                dialogSelectAccount.setOnDismissListener(dialogInterface ->
                {

                    // Hides the soft keyboard for whichever view holds focus once the dialog
                    // closes.
                    if(getActivity() != null)
                        AppUtils.hideKeyboard(getActivity().getCurrentFocus());

                    // If no account was picked, transfer_account is still false, so the switch is
                    // unchecked. That fires its listener, which clears the code and restores the
                    // prompt text.
                    if (!mPermissionsPreferences.getBoolean("transfer_account", false))
                        transfer_account.setChecked(false);
                });

            }

        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Stores transfer_account as true and the code in two separate apply() calls, then shows the
     * code in the switch text; for example, code 1234 shows the selected-account label followed by
     * "1234". It does not check the switch itself.
     */
    private void setSelectedAccount(String AcctCode)
    {
        mPermissionsPreferences.edit().putBoolean("transfer_account", true).apply();
        mPermissionsPreferences.edit().putString("transfer_account_code", AcctCode).apply();
        transfer_account.setText(String.format("%s %s", getString(R.string.permissions_settings_activity_selected_transfer_account), AcctCode));

    }


    /**
     * Bottom sheet for the number of digits after the decimal point, 0..5. Save writes
     * number_amount_after_dot and also sets the static Const_Lib.NUM_AFTER_DOT, so any reader of
     * that static sees the new value at once, then rebuilds the fragment's label.
     */
    private void openAlertPickerDialog() {

        if (getContext() == null)
            return;

        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getContext());

        LinearLayout ll = new LinearLayout(getContext());
        ll.setOrientation(LinearLayout.VERTICAL);

        LinearLayout llHeader = new LinearLayout(getContext());
        llHeader.setOrientation(LinearLayout.HORIZONTAL);
        llHeader.setElevation(AppUtils.dp(getContext(), 2f));
        llHeader.setBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams paramsHeader = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llHeader.setLayoutParams(paramsHeader);

        // Close button
        ImageButton btn = new ImageButton(getContext());
        btn.setScaleType(ImageView.ScaleType.CENTER);
        btn.setBackground(new ColorDrawable(0));
        btn.setImageResource(R.drawable.ic_close_black_24dp);
        btn.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        LinearLayout.LayoutParams closeBtnParams = new LinearLayout.LayoutParams(
                AppUtils.dp2px(this.getContext(), 50),
                AppUtils.dp2px(this.getContext(), 50));

        btn.setLayoutParams(closeBtnParams);

        TextView tv = new TextView(getContext());
        tv.setText(getString(R.string.permissions_settings_activity_number_amount_after_dot));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv.setTextColor(Color.BLACK);
        tv.setLines(1);
        tv.setMaxLines(2);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams paramsTV = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        paramsTV.weight = 1;
        tv.setLayoutParams(paramsTV);

        ImageButton btnSave = new ImageButton(getContext());
        btnSave.setScaleType(ImageView.ScaleType.CENTER);
        btnSave.setBackground(new ColorDrawable(0));
        btnSave.setImageResource(R.drawable.ic_save_black_24dp);
        btnSave.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        LinearLayout.LayoutParams saveBtnParams = new LinearLayout.LayoutParams(
                AppUtils.dp2px(this.getContext(), 50),
                AppUtils.dp2px(this.getContext(), 50));

        btnSave.setLayoutParams(saveBtnParams);

        TypedValue outValue = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless,
                outValue, true);
        btn.setBackgroundResource(outValue.resourceId);
        btnSave.setBackgroundResource(outValue.resourceId);

        // create Number picker
        NumberPicker np = new NumberPicker(getContext());
        // The range 0..5 gives six picker positions, matched by six labels below.
        np.setMinValue(0);
        np.setMaxValue(5);
        // The initial position comes from the stored setting, defaulting to 2 when nothing is
        // saved, not from Const_Lib.NUM_AFTER_DOT.
        np.setValue(mSettingsPreferences.getInt("number_amount_after_dot", 2));
        np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        np.setWrapSelectorWheel(false);

        // Index 0 is the whole-numbers text and index 1 the single-digit text; indices 2..5 show n
        // followed by the digits text.
        List<String> nums = new ArrayList<>();
        nums.add(0, "מספרים שלמים");
        nums.add(1, "ספרה אחת אחרי נקודה");

        for (int i = 2; i <= 5; i++) {
            nums.add(String.format("%s %s", i, "ספרות אחרי נקודה"));
        }
        // Convert array list to array
        String[] values = nums.toArray(new String[nums.size()]);
        // set values
        np.setDisplayedValues(values);

        LinearLayout.LayoutParams npParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        npParams.topMargin = AppUtils.dp2px(getContext(), 16);
        npParams.bottomMargin = AppUtils.dp2px(getContext(), 16);

        np.setLayoutParams(npParams);

        llHeader.addView(btnSave);
        llHeader.addView(tv);
        llHeader.addView(btn);

        ll.addView(llHeader);
        ll.addView(np);

        bottomSheetDialog.setContentView(ll);

        // Resize dialog
        if (bottomSheetDialog.getWindow() != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            bottomSheetDialog.getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            double multiplier = !isTablet && !isLandscape ? 0 : isTablet && isLandscape ? .25 : .15;
            int margin = (int) (displayMetrics.widthPixels * multiplier);
            View parent = (View) ll.getParent();
            CoordinatorLayout.LayoutParams marginParams = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
            marginParams.setMargins(margin, 0, margin, 0);
            parent.setLayoutParams(marginParams);
        }

        BottomSheetBehavior behavior = BottomSheetBehavior.from((View) ll.getParent());
        bottomSheetDialog.setOnShowListener(dialog -> behavior.setPeekHeight(ll.getHeight()));

        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN)
                    bottomSheetDialog.dismiss();
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });

        bottomSheetDialog.show();

        btn.setOnClickListener(l -> {
            bottomSheetDialog.dismiss();
        });

        // Saving writes the preference and the static from the same picked value, so the two agree
        // afterwards.
        btnSave.setOnClickListener(l -> {

            // Save number of digits after the decimal point
            mSettingsPreferences.edit().putInt("number_amount_after_dot", np.getValue()).apply();
            // Updated in memory as well as stored, because the label code below and
            // initializeViews both read this static, not the preference.
            Const_Lib.NUM_AFTER_DOT = np.getValue();

            // Set digits after decimal point label
            String numberAmountAfterDot = "";
            // Same mapping from digit count to label text as in initializeViews.
            switch (Const_Lib.NUM_AFTER_DOT) {
                case 0:
                    numberAmountAfterDot = "מספרים שלמים";
                    break;
                case 1:
                    numberAmountAfterDot = "ספרה אחת אחרי נקודה";
                    break;
                default:
                    numberAmountAfterDot = String.format("%s %s", Const_Lib.NUM_AFTER_DOT, "ספרות אחרי נקודה");
            }

            tvNumberAmountAfterDot.setText(String.format("%s: %s",
                    getString(R.string.permissions_settings_activity_number_amount_after_dot),
                    numberAmountAfterDot));

            bottomSheetDialog.dismiss();
        });
    }

    /**
     * One weekday row. id is the DateFormatSymbols weekday index (1 = Sunday through 7 =
     * Saturday), day is its localized name, and selected is the checkbox state, which the adapter
     * edits in place.
     */
    public static class DaysList {

        public int id;
        public String day;
        public boolean selected;
    }

    /**
     * Adapter over a list owned by the dialog. It keeps that list rather than copying it, so
     * checkbox changes are visible to the save button through getDataSet().
     */
    private class ActiveBusinessDays extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * The same list object that openSelectActiveBusinessDaysNumberPickerDialog built and still
         * holds.
         */
        private List<DaysList> mDataSet;

        public ActiveBusinessDays(List<DaysList> dataSet) {

            mDataSet = dataSet;

            // Replaces each item's default selection with whether its id is in the saved
            // "active_days" set; with no saved set the defaults stay. getStringSet throws
            // ClassCastException when the key holds another type, and in that case the catch keeps
            // the defaults.
            try {
                Set<String> savedActiveDays = mSettingsPreferences.getStringSet("active_days", null);

                if (savedActiveDays != null) {

                    for (int i = 0; i < dataSet.size(); i++) {
                        dataSet.get(i).selected = savedActiveDays.contains(String.valueOf(dataSet.get(i).id));
                    }
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Each row starts as a bare LinearLayout; the ViewHolder adds its CheckBox.
            return new ViewHolder(new LinearLayout(viewGroup.getContext()));

        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

            ViewHolder vh = (ViewHolder) viewHolder;
            DaysList dayItem = mDataSet.get(position);
            vh.checkBox.setText(dayItem.day);
            vh.checkBox.setChecked(dayItem.selected);

            // Each bind installs a fresh listener, so a recycled holder writes only through the
            // lambda created for its latest bind.
            vh.checkBox.setOnCheckedChangeListener(null);

            vh.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // getAdapterPosition() is read at click time, so the write lands on the row the
                // holder currently shows.
                mDataSet.get(vh.getAdapterPosition()).selected = isChecked;
            });
        }

        @Override
        public int getItemCount() {
            return mDataSet.size();
        }

        /**
         * Returns the live list, not a copy.
         */
        public List<DaysList> getDataSet() {
            return mDataSet;
        }

        @Override
        public int getItemViewType(int position) {

            // All rows share one view type.
            return 1;
        }

        /**
         * Builds the row in code: full width, 16 dp horizontal and 8 dp vertical padding, holding
         * one 16 sp CheckBox whose text and state come from onBindViewHolder.
         */
        private class ViewHolder extends RecyclerView.ViewHolder {

            LinearLayout linearLayout;
            CheckBox checkBox;

            public ViewHolder(View v) {
                super(v);
                linearLayout = (LinearLayout) v;

                // Set layout params
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                linearLayout.setLayoutParams(layoutParams);
                // set padding
                int padV = AppUtils.dp2px(v.getContext(), 8);
                int padH = AppUtils.dp2px(v.getContext(), 16);
                linearLayout.setPadding(padH,padV,padH,padV);
                // add checkbox

                checkBox = new CheckBox(v.getContext());
                checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                checkBox.setLayoutParams(layoutParams);
                checkBox.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                linearLayout.addView(checkBox);
            }
        }
    }

}
