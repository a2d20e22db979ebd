/*
 * Shows and edits the device's agent settings: the active sales person and password, a default
 * login password, warehouse choices for default, returns, sales and inventory view, a default
 * technician, owner and calendar user, and several switches, nearly all kept in shared
 * preferences. onCreate restores the stored values into the views first and only then attaches the
 * click and switch listeners. Lists come either from the local Room database or from background
 * tasks, whose results arrive through the two callback interfaces or a lambda. Warehouse
 * synchronization takes two passes joined by the afterDialog flag: the first fetched list fills a
 * check-list dialog, and the second fetch, made after confirming, replaces the local warehouse
 * table with the checked warehouses. Leaving the screen starts an export service while the
 * settings-changed flag is set.
 */
package il.co.quatevo.ux.settings;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import il.co.quatevo.BaseActivity;
import il.co.quatevo.R;
import il.co.quatevo.adapters.ActivityAttendedEmployeesAdapter;
import il.co.quatevo.adapters.ActivityAttendedUserAdapter;
import il.co.quatevo.db.Constants;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.db.last_document.LastDocumentHandler;
import il.co.quatevo.old_lib.objects.AttendedUsers;
import il.co.quatevo.old_lib.objects.Employee;
import il.co.quatevo.old_lib.objects.SalesMan;
import il.co.quatevo.old_lib.objects.Warehouse;
import il.co.quatevo.old_lib.tasks.TaskGetEmployeeList;
import il.co.quatevo.old_lib.tasks.Task_Get_Warehouse_List;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.services.ExportSettingsService;
import il.co.quatevo.ux.Syncronize_;
import il.co.quatevo.ux.utilities.ViewAnimationUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both task callbacks itself. An employee task built with (this, true) therefore
 * reports to onGetEmployeeListFinished, and a warehouse task reports to
 * on_Get_Warehouse_List_Finished. mSettingsPreferences, used throughout, is inherited.
 */
public class AgentSettings extends BaseActivity implements TaskGetEmployeeList.Callback , Task_Get_Warehouse_List.Post_Run_Callback{
    /**
     * Writes the sales person's password row when the save button is pressed; its boolean result
     * chooses the success or failure message.
     */
    private LastDocumentHandler handler;
    /**
     * Kept so setSelectedSalesMan can dismiss the agent chooser once a sales person is picked; it
     * stays null until the chooser is first opened.
     */
    private DialogSelectAgent mDialogSelectAgent;
    /**
     * Holds the calendar-user dialog built by inflate_calendar_view, so set_attended_user can
     * close it after a choice; the other dialogs here use locals.
     */
    private AlertDialog alertDialog;
    /**
     * Sales person whose password the save button stores; while it is null, saving stops with a
     * toast.
     */
    private SalesMan mSelectedSalesMan;

    private TextView mSelectedReturnsWarehouses;
    private LinearLayout mLayoutSelectDefaultWarehouse;
    private LinearLayout mLayoutSelectWarehousesForReturns;
    private LinearLayout mLayoutSelectWarehousesForSales;
    private LinearLayout mLayoutSelectWarehousesForView;
    private LinearLayout mSelectAgentLayout, select_calendar_user;
    private EditText ed_enter_password, ed_enter_password_confirmation;
    private Switch prevent_create_delivery_note;
    /**
     * Package-private, unlike the other views; both switches are disabled while no default
     * warehouse is set.
     */
    Switch manage_selected_warehouse_inventory_switch,display_defualt_warehouse_items_only_switch;
    private Switch display_bin_location_switch, synchronize_warehouse_groups_switch;
    private FloatingActionButton save_changes_button, set_default_password_button, set_default_technician_button;
    private TextView tv_set_default_technician,agent_settings_calendar_user;
    private TextView mSalesManName, mSalesManCode, mDefaultWarehouseName, mDefaultWarehouseId, mSelectedWarehousesToShow,mSelectedSalesWarehouses;
    /**
     * Room access for the warehouse and calendar lists. It is created in onCreate before the three
     * warehouse labels are filled, because those setters query it.
     */
    private GeneralRoomHandler generalRoomHandler;
    private TextView attended_user_count_result;
    private RecyclerView attended_user_recycler, attended_employees_recycler;
    /**
     * Replaced with new instances on each search change rather than updated.
     */
    private RecyclerView.Adapter users_adapter, employees_adapter;
    /**
     * True only while the default-warehouse chooser is open: it is set before the chooser is built
     * and reset in the chooser's dismiss listener. It is public and is not read in this class.
     */
    public boolean needAddEmptyWarehouse = false;

    /**
     * One constant per help button; showHelpDialog maps each constant to its own help string.
     */
    private enum HELP {
        HELP_DEFAULT_WAREHOUSE,
        HELP_MANAGE_SELECTED_WAREHOUSE_INVENTORY,
        HELP_DISPLAY_DEFAULT_WAREHOUSE,
        HELP_RETURNS_WAREHOUSES,
        HELP_SALES_WAREHOUSES,
        HELP_WAREHOUSE_SYNCHRONIZED,
        HELP_BIN_LOCATIONS
    }
    /**
     * Help buttons and the arrow that toggles the collapsible warehouse section.
     */
    private ImageButton agent_settings_help_default_warehouse, agent_settings_help_manage_selected_warehouse_inventory,
            agent_settings_help_display_default_warehouse_only, agent_settings_help_return_warehouses, agent_settings_help_sales_warehouses,
            agent_settings_help_choose_wharehouse_group, agent_settings_help_display_bin_location_in_document, button_clear_card,
            arrow_warehouse;
    private LinearLayout layout_warehouse,layout_expanded_warehouse;

    /**
     * Full calendar lists, loaded from Room each time the calendar dialog opens. The user list
     * gets a leading no-user entry with id 0 when it is not empty. The search filter always reads
     * these lists, never the filtered copies.
     */
    ArrayList<AttendedUsers> atnd_users_list;
    ArrayList<AttendedUsers> atnd_employees_list;

    /**
     * Filtered copies, rebuilt on every query change and handed to new adapters.
     */
    ArrayList<AttendedUsers> temp_atnd_users_list;
    ArrayList<AttendedUsers> temp_atnd_employees_list;

    /**
     * Decides what a finished warehouse fetch does: false opens the selection dialog, true
     * rewrites the local warehouse table. Turning synchronization on clears it; the dialog's
     * confirm button and turning synchronization off set it.
     */
    private boolean    afterDialog      = false;


    /**
     * Receives the JSON text of a warehouse fetch, which should hold a WhsList array. The stored
     * synchronized set is read before parsing. Because SharedPreferences.apply updates memory at
     * once, the second pass sees the codes the dialog has just saved.
     */
    @Override
    public void on_Get_Warehouse_List_Finished(String result) {
        List<Warehouse> tmp = new ArrayList<>();
        List<Warehouse> selectedItemGroupsList = new ArrayList<>();
        Set<String> set = mSettingsPreferences.getStringSet("synchronized_warehouses", null);
        try {
            JSONObject obj = new JSONObject(result);
            JSONArray array = obj.getJSONArray("WhsList");
            // If parsing throws partway, only the warehouses read before the error are kept in
            // tmp, and only the chooser gets them; the table is then left as it is. Entries whose
            // parcelJSONObject returns false are dropped silently.
            for (int i = 0; i < array.length(); i++) {
                Warehouse b = new Warehouse();
                if (b.parcelJSONObject(array.get(i).toString())) tmp.add(b);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // On a parse error during the second pass the method returns early, so the warehouse
            // table is left untouched.
            if (afterDialog) return;
        }
        // First pass, reached right after the switch is turned on.
        if (!afterDialog) {
            openSelectedWarehousesGroupsDialog(tmp);

        } else if (synchronize_warehouse_groups_switch.isChecked() && set != null) {
            // Second pass, run only while the switch is still on and a stored selection exists. It
            // keeps the fetched warehouses whose code is in the set; for example, fetched A, B and
            // C with the set {A, C} writes A and C.
            for (int i = 0; i < tmp.size(); i++) {
                if (set.contains(tmp.get(i).getWhsCode())) selectedItemGroupsList.add(tmp.get(i));
            }
            // Old rows are deleted before the filtered list is inserted. An empty stored set
            // therefore leaves no warehouses. A fresh handler is built here instead of using the
            // field.
            GeneralRoomHandler generalRoomHandler = new GeneralRoomHandler(getApplication());
            generalRoomHandler.deleteWhs();
            generalRoomHandler.insertWarehouseList(selectedItemGroupsList);
        }
    }

    /**
     * Order matters here. initializeViews must find the views before anything writes to them, and
     * generalRoomHandler must exist before the returns, sales and view labels are filled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Constants.setUiElements(this, getLayoutInflater().inflate(R.layout.agent_settings_activity, null), Constants.ACTIVITY_ID_Settings_agnet));
        Constants.initializeDrawer(this);
        // onStop starts the export service for as long as this flag stays true.
        mSettingsPreferences.edit().putBoolean("is_settings_change", true).apply();//save control to know that this activity have do something, in order to make shared settings update.
        initializeViews();

        // The sales person marked active in storage, if any, is shown and becomes the one the save
        // button uses.
        mSelectedSalesMan = Constants.getActiveSalesMan(AgentSettings.this);
        if (mSelectedSalesMan != null) setSelectedSalesMan(mSelectedSalesMan);
        handler = new LastDocumentHandler(this);
        generalRoomHandler = new GeneralRoomHandler(getApplication());

        setReturnsSelectedWarehouses(mSettingsPreferences.getStringSet("selected_warehouses", null));
        setSalesSelectedWarehouses(mSettingsPreferences.getStringSet("sales_selected_warehouses", null));
        setSelectedToShowWarehouses(mSettingsPreferences.getStringSet("select_warehouse_in_inventory_dialog", null));
        // "00" is treated as no default warehouse. In that case the two switches that depend on a
        // default are disabled and both labels show prompts.
        if (!mSettingsPreferences.getString("default_warehouse_id", "00").equals("00")) {
            mDefaultWarehouseName.setText(getString(R.string.agent_settings_activity_default_warehouse_name, mSettingsPreferences.getString("default_warehouse_name", "")));
            mDefaultWarehouseId.setText(getString(R.string.agent_settings_activity_default_warehouse_id, mSettingsPreferences.getString("default_warehouse_id", "00")));
        } else {
            manage_selected_warehouse_inventory_switch.setEnabled(false);
            display_defualt_warehouse_items_only_switch.setEnabled(false);
            mDefaultWarehouseName.setText(getString(R.string.agent_settings_activity_set_default_warehouse));
            mDefaultWarehouseId.setText(getString(R.string.agent_settings_activity_set_default_warehouse_not_selected));
        }
        // "-200" marks no default technician, the same value as the entry openTechnicianDialog
        // adds; otherwise the label is a fixed prefix followed by the stored name.
        if (!mSettingsPreferences.getString("default_technician_id", "-200").equals("-200"))
            tv_set_default_technician.setText("טכנאי ברירת מחדל " + mSettingsPreferences.getString("default_technician_name", ""));
        // Id 0 means no calendar user. Type 0 picks the user wording and any other type picks the
        // employee wording; the stored name falls back to the prompt text.
        if (mSettingsPreferences.getInt("default_calendar_user_id", 0) != 0) {
            if (mSettingsPreferences.getInt("default_calendar_type", 0) == 0)
                agent_settings_calendar_user.setText(getString(R.string.agent_settings_activity_default_attended_user_is, mSettingsPreferences.getString("default_calendar_user_name", this.getString(R.string.agent_settings_activity_set_default_attended_user))));
            else
                agent_settings_calendar_user.setText(getString(R.string.agent_settings_activity_default_attended_employee_is, mSettingsPreferences.getString("default_calendar_user_name", this.getString(R.string.agent_settings_activity_set_default_attended_user))));
        } else {
            agent_settings_calendar_user.setText(getString(R.string.agent_settings_activity_set_default_attended_user));
        }

        // Opens the agent chooser as a framework DialogFragment; the reference is kept so
        // setSelectedSalesMan can dismiss it.
        mSelectAgentLayout.setOnClickListener(view -> {
             mDialogSelectAgent = new DialogSelectAgent();
            mDialogSelectAgent.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialogStyle);
            mDialogSelectAgent.show(getFragmentManager(), "DialogSelectAgent");
        });

        // The checks run in order and stop at the first failure: a sales person must be chosen,
        // both fields must be filled, and the two must match. Example: "1234" and "1243" pass the
        // empty checks and end in the mismatch toast, with nothing saved.
        save_changes_button.setOnClickListener(v -> {
            String password = ed_enter_password.getText().toString();
            String passwordConfirm = ed_enter_password_confirmation.getText().toString();

            if (mSelectedSalesMan == null) {
                Toast.makeText(AgentSettings.this, getResources().getString(R.string.agent_settings_activity_save_resault_select_sales_person), Toast.LENGTH_LONG).show();
                return;
            }
            if (password.isEmpty()) {
                ed_enter_password.setError(getString(R.string.required_field_error_massage));
                return;
            }
            if (passwordConfirm.isEmpty()) {
                ed_enter_password_confirmation.setError(getString(R.string.required_field_error_massage));
                return;
            }
            if (password.equals(passwordConfirm)) {
                // The password and active flag are set on the object before the database write, so
                // they stay on mSelectedSalesMan even if the write fails.
                mSelectedSalesMan.setPassword(password);
                mSelectedSalesMan.setActiveUser(true);//mark the selected sales man as the active user.
                if (handler.insertSalesManPasswordRow(mSelectedSalesMan)) {
                    showAlertDialog(getResources().getString(R.string.agent_settings_activity_save_resault_success_sales_man_settings) + " " +
                            mSelectedSalesMan.getSlpName() + " " +
                            getResources().getString(R.string.agent_settings_activity_save_resault_success_saved_successfuly));
                    // Preferences are written only after the database row succeeds, so a failed
                    // write leaves the stored code, name and password as they were.
                    mSettingsPreferences.edit().putInt("slpCode", mSelectedSalesMan.getSlpCode()).apply();
                    mSettingsPreferences.edit().putString("slpName", mSelectedSalesMan.getSlpName()).apply();
                    mSettingsPreferences.edit().putString("slpPassword", mSelectedSalesMan.getPassword()).apply();
                    ed_enter_password.setText("");
                    ed_enter_password_confirmation.setText("");
                    AppUtils.hideKeyboard(getCurrentFocus());
                } else
                    showAlertDialog(getResources().getString(R.string.agent_settings_activity_save_resault_action_failed));
            } else
                Toast.makeText(AgentSettings.this, getResources().getString(R.string.agent_settings_activity_save_resault_password_mismatch), Toast.LENGTH_LONG).show();
        });
        // Edits the default login password in its own small dialog, prefilled from the stored
        // value.
        set_default_password_button.setOnClickListener(view -> {
            final Dialog mdialog = new Dialog(AgentSettings.this);
            mdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            {
                LayoutInflater mInflater = getLayoutInflater();
                View myLayout = mInflater.inflate(R.layout.set_default_password_dialog, null);
                mdialog.setContentView(myLayout);
            }
            EditText et = (EditText) mdialog.findViewById(R.id.set_default_password_dialog_et);
            et.setText(mSettingsPreferences.getString("defult_login_password", ""));
            FloatingActionButton fab_save = (FloatingActionButton) mdialog.findViewById(R.id.set_default_password_dialog_save);
            FloatingActionButton fab_dismiss = (FloatingActionButton) mdialog.findViewById(R.id.set_default_password_dialog_dismiss);
            fab_save.setOnClickListener(v -> {
                // Writes through a SharedPreferences obtained by file name rather than through
                // mSettingsPreferences. The is-set flag becomes true even when the text is empty.
                SharedPreferences mPrefs = getSharedPreferences("settings_preferences", MODE_PRIVATE);
                SharedPreferences.Editor editor = mPrefs.edit();

                editor.putString("defult_login_password", et.getText().toString());
                editor.putBoolean("defult_login_password_is_set", true);
                editor.apply();
                mdialog.dismiss();
                // An indefinite snackbar stays until it is dismissed or replaced; its action has
                // no listener.
                Snackbar.make(findViewById(android.R.id.content), getString(R.string.login_activity_license_default_password_saved), Snackbar.LENGTH_INDEFINITE)
                        .setAction("Action", null).show();
            });
            fab_dismiss.setOnClickListener(v -> mdialog.dismiss());
            mdialog.show();
        });
        // Single-choice chooser for the default warehouse.
        mLayoutSelectDefaultWarehouse.setOnClickListener(view -> {
            needAddEmptyWarehouse = true;
            DialogSelectWarehouse pw = new DialogSelectWarehouse(this,new DialogSelectWarehouse.Callback() {
                @Override
                public void OnWarehouseSelected(Warehouse selectWarehouse) {
                    // A null choice leaves every setting unchanged.
                    if (selectWarehouse == null)
                        return;

                    // The code and name are stored first. For code "00", the labels set just below
                    // are then replaced by the prompts.
                    mSettingsPreferences.edit().putString("default_warehouse_id", selectWarehouse.getWhsCode()).apply();
                    mSettingsPreferences.edit().putString("default_warehouse_name", selectWarehouse.getWhsName()).apply();
                    mDefaultWarehouseName.setText(getString(R.string.agent_settings_activity_default_warehouse_name, selectWarehouse.getWhsName()));
                    mDefaultWarehouseId.setText(getString(R.string.agent_settings_activity_default_warehouse_id, selectWarehouse.getWhsCode()));
                    if (selectWarehouse.getWhsCode().equals("00")) {//Empty warehouse selected
                        // Clearing the default also turns off both dependent options. If the
                        // manage switch was on, setChecked(false) runs its listener, which shows
                        // the sync-required dialog and also stores false.
                        manage_selected_warehouse_inventory_switch.setEnabled(false);
                        display_defualt_warehouse_items_only_switch.setEnabled(false);
                        //Uncheck switches
                        manage_selected_warehouse_inventory_switch.setChecked(false);
                        display_defualt_warehouse_items_only_switch.setChecked(false);
                        mSettingsPreferences.edit().putBoolean("enable_managing_selected_warehous_inventory", false).apply();
                        mSettingsPreferences.edit().putBoolean("display_selected_warwhouse_items_only", false).apply();
                        mDefaultWarehouseName.setText(getString(R.string.agent_settings_activity_set_default_warehouse));
                        mDefaultWarehouseId.setText(getString(R.string.agent_settings_activity_set_default_warehouse_not_selected));
                    } else {
                        manage_selected_warehouse_inventory_switch.setEnabled(true);
                        display_defualt_warehouse_items_only_switch.setEnabled(true);

                    }
                }
            });
            pw.show();
            // The listener is attached after show and still catches any later dismissal.
            pw.setOnDismissListener(dialogInterface -> {
                needAddEmptyWarehouse = false;
            });
        });
        // Multi-choice chooser for returns warehouses, preloaded with the stored codes through
        // setList; those codes may be null when nothing has been saved yet.
        mLayoutSelectWarehousesForReturns.setOnClickListener(view -> {
            DialogSelectWarehouse pw = new DialogSelectWarehouse(AgentSettings.this,true,new DialogSelectWarehouse.Callback() {
                @Override
                public void OnMultiWarehousedSelected(List<Warehouse> list) {
                    // Only rows left checked are kept, so unchecking every row stores an empty set
                    // and the label shows the not-selected text.
                    Set<String> warehousesNames = new HashSet<String>();
                    for (int i = 0; i < list.size(); i++)
                        if (list.get(i).isChecked())
                            warehousesNames.add(list.get(i).getWhsCode());

                    setReturnsSelectedWarehouses(warehousesNames);
                    mSettingsPreferences.edit().putStringSet("selected_warehouses", warehousesNames).apply();

                }
            });
            pw.setList(mSettingsPreferences.getStringSet("selected_warehouses", null));
            pw.show();

        });
        // Same flow as for returns, using the sales key and the sales label.
        mLayoutSelectWarehousesForSales.setOnClickListener(view -> {
            DialogSelectWarehouse pw = new DialogSelectWarehouse(AgentSettings.this,true,new DialogSelectWarehouse.Callback() {
                @Override
                public void OnMultiWarehousedSelected(List<Warehouse> list) {
                    Set<String> tmp = new HashSet<>();
                    for (int i = 0; i < list.size(); i++)
                        if (list.get(i).isChecked())
                            tmp.add(list.get(i).getWhsCode());

                    setSalesSelectedWarehouses(tmp);
                    mSettingsPreferences.edit().putStringSet("sales_selected_warehouses", tmp).apply();
                }
            });
            pw.setList(mSettingsPreferences.getStringSet("sales_selected_warehouses", null));
            pw.show();
        });
        // Same flow for the warehouses offered in the inventory dialog; an empty choice is shown
        // as all warehouses.
        mLayoutSelectWarehousesForView.setOnClickListener(view -> {
            DialogSelectWarehouse pw = new DialogSelectWarehouse(AgentSettings.this,true,new DialogSelectWarehouse.Callback() {
                @Override
                public void OnMultiWarehousedSelected(List<Warehouse> list) {
                     Set<String> tmp = new HashSet<>();
                    for (int i = 0; i < list.size(); i++)
                        if (list.get(i).isChecked())
                            tmp.add(list.get(i).getWhsCode());

                    setSelectedToShowWarehouses(tmp);
                    mSettingsPreferences.edit().putStringSet("select_warehouse_in_inventory_dialog", tmp).apply();
                }
            });
            pw.setList(mSettingsPreferences.getStringSet("select_warehouse_in_inventory_dialog", null));
            pw.show();
        });
        // Fetches employees on the serial executor. The result returns through
        // onGetEmployeeListFinished, which opens the technician list.
        set_default_technician_button.setOnClickListener(view -> {
            TaskGetEmployeeList task = new TaskGetEmployeeList(this, true);
            task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        });
        select_calendar_user.setOnClickListener(view -> {

            inflate_calendar_view();
        });
        // The switches are restored before any listener is attached. These setChecked calls
        // therefore do not write preferences again, open the sync dialog or start a warehouse
        // fetch.
        synchronize_warehouse_groups_switch.setChecked(mSettingsPreferences.getBoolean("synchronize_warehouse_button", false));
        display_bin_location_switch.setChecked(mSettingsPreferences.getBoolean("display_bin_locations_in_document", false));
        manage_selected_warehouse_inventory_switch.setChecked(mSettingsPreferences.getBoolean("enable_managing_selected_warehous_inventory", false));
        display_defualt_warehouse_items_only_switch.setChecked(mSettingsPreferences.getBoolean("display_selected_warwhouse_items_only", false));
        prevent_create_delivery_note.setChecked(mSettingsPreferences.getBoolean("pick_list_prevent_create_delivery_note", false));

        // Turning the switch on starts the first warehouse fetch with afterDialog false. Turning
        // it off only sets afterDialog and leaves the stored set and the local table as they are.
        // The preference is written on both paths, before any fetch result arrives.
        synchronize_warehouse_groups_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {

            if (isChecked) {
                afterDialog=false;
                new Task_Get_Warehouse_List(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "theToken");
            }else {
                afterDialog=true;

            }

            mSettingsPreferences.edit().putBoolean("synchronize_warehouse_button", isChecked).apply();
        });

        display_bin_location_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mSettingsPreferences.edit().putBoolean("display_bin_locations_in_document", isChecked).apply();
            }
        });
        // Runs on every change, on or off, and shows the dialog offering a jump to inventory sync
        // each time. The display-only switch is enabled only while this one is on. Turning this
        // one off also unchecks that switch, whose own listener then stores false.
        manage_selected_warehouse_inventory_switch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            final Dialog mdialog = new Dialog(AgentSettings.this);
            mdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            {
                LayoutInflater mInflater = getLayoutInflater();
                View myLayout = mInflater.inflate(R.layout.sync_required_dialog_layout, null);
                mdialog.setContentView(myLayout);
            }
            FloatingActionButton goToSyncButton = mdialog.findViewById(R.id.sync_required_dialog_go_to_sync_btn);
            FloatingActionButton dismiss = mdialog.findViewById(R.id.sync_required_dialog_dismiss);
            goToSyncButton.setOnClickListener(view -> {
                startActivity(new Intent(AgentSettings.this, Syncronize_.class).setAction("ACTION_SYNC_INVENTORY"));
            });
            dismiss.setOnClickListener(view -> {
                mdialog.dismiss();
            });
            mdialog.show();
            mSettingsPreferences.edit().putBoolean("enable_managing_selected_warehous_inventory", isChecked).apply();
            display_defualt_warehouse_items_only_switch.setEnabled(isChecked);
            if (!isChecked) display_defualt_warehouse_items_only_switch.setChecked(false);
        });

        // Both switches store their new state directly, with no other effect.
        display_defualt_warehouse_items_only_switch.setOnCheckedChangeListener((compoundButton, isChecked) -> mSettingsPreferences.edit().putBoolean("display_selected_warwhouse_items_only", isChecked).apply());
        prevent_create_delivery_note.setOnCheckedChangeListener((compoundButton, isChecked) -> mSettingsPreferences.edit().putBoolean("pick_list_prevent_create_delivery_note", isChecked).apply());
        // Each help button opens the same dialog with its own text.
        agent_settings_help_default_warehouse.setOnClickListener(view -> showHelpDialog(HELP.HELP_DEFAULT_WAREHOUSE));
        agent_settings_help_manage_selected_warehouse_inventory.setOnClickListener(view -> showHelpDialog(HELP.HELP_MANAGE_SELECTED_WAREHOUSE_INVENTORY));
        agent_settings_help_choose_wharehouse_group.setOnClickListener(view -> showHelpDialog(HELP.HELP_WAREHOUSE_SYNCHRONIZED));
        agent_settings_help_display_bin_location_in_document.setOnClickListener(view -> showHelpDialog(HELP.HELP_BIN_LOCATIONS));
        agent_settings_help_display_default_warehouse_only.setOnClickListener(view -> showHelpDialog(HELP.HELP_DISPLAY_DEFAULT_WAREHOUSE));
        agent_settings_help_return_warehouses.setOnClickListener(view -> showHelpDialog(HELP.HELP_RETURNS_WAREHOUSES));
        agent_settings_help_sales_warehouses.setOnClickListener(view -> showHelpDialog(HELP.HELP_SALES_WAREHOUSES));

        //owner assignment
        if (mSettingsPreferences.getInt("selected_owner_id", 0) != 0) {
            // Owner id 0 means none; otherwise the label shows the sales-owner prefix and the
            // stored name.
            String name = mSettingsPreferences.getString("selected_owner_name", getString(R.string.agent_settings_activity_set_default_owner));
            ((TextView) findViewById(R.id.agent_settings_owner_text_view)).setText(String.format("%s: %s", getString(R.string.sales_owner), name));
        } else {
            ((TextView) findViewById(R.id.agent_settings_owner_text_view)).setText(getString(R.string.agent_settings_activity_set_default_owner));
        }
        // Fetches employees on the thread pool with a lambda callback, so the result goes to the
        // owner list and not to onGetEmployeeListFinished. An absent or empty Employee_List opens
        // nothing, and a parse error only prints the trace.
        findViewById(R.id.layout_select_owner).setOnClickListener(v -> {
            TaskGetEmployeeList task = new TaskGetEmployeeList(this, result -> {
                JSONArray array;
                JSONObject json;
                try {
                    json = new JSONObject(result);
                    array = json.optJSONArray("Employee_List");
                    if (array != null && array.length() > 0) {
                        List<Employee> dataSet = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            Employee jd = new Employee();
                            if (jd.parcelJSONObject(array.get(i).toString()))
                                dataSet.add(jd);
                        }
                        openEmployeeListDialog(dataSet);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            });
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        });
    }
    /**
     * Shows employees as an owner list. A none entry with id 0 is put first unless the first
     * employee already has id 0. The list passed in is changed by that insert.
     */
    void openEmployeeListDialog(List<Employee> dataSet){
        if (dataSet.get(0).getEmployeeID() != 0) {
            Employee empty = new Employee();
            empty.setEmployeeID(0);
            empty.setFirstName(getString(R.string.common_none));
            empty.setLastName("");
            dataSet.add(0,empty);//set default empty employee to 'none'.
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        ListView listView = new ListView(this);
        final ArrayAdapter<Employee> arrayAdapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_list_item_1,
                dataSet);
        listView.setAdapter(arrayAdapter);
        builder.setView(listView);
        // A local dialog, separate from the alertDialog field, so the calendar dialog reference is
        // not overwritten.
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // Picking id 0 clears the owner and restores the prompt. Any other row stores its id and
        // "first last" as the name; for example, first name A and last name B are stored as "A B"
        // and the label reads "sales-owner prefix: A B".
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Employee selectedOwner = arrayAdapter.getItem(position);
            if (selectedOwner != null) {
                if (selectedOwner.getEmployeeID() == 0) {//selected employee is empty, none default.
                    mSettingsPreferences.edit().putInt("selected_owner_id", 0).apply();
                    mSettingsPreferences.edit().putString("selected_owner_name", "").apply();
                    ((TextView) findViewById(R.id.agent_settings_owner_text_view)).setText(getString(R.string.agent_settings_activity_set_default_owner));
                } else {
                    mSettingsPreferences.edit().putInt("selected_owner_id", selectedOwner.getEmployeeID()).apply();
                    mSettingsPreferences.edit().putString("selected_owner_name", String.format("%s %s", selectedOwner.getFirstName(), selectedOwner.getLastName())).apply();
                    ((TextView) findViewById(R.id.agent_settings_owner_text_view)).setText(String.format("%s: %s %s", getString(R.string.sales_owner), selectedOwner.getFirstName(), selectedOwner.getLastName()));
                }
            }
            // The dialog closes on any tap, even when the adapter returns no item.
            alertDialog.dismiss();
        });
    }
    /**
     * Finds every view that the listeners and setters use, so it must run before them. The
     * warehouse section starts collapsed, and both its header and its arrow toggle it.
     */
    private void initializeViews() {
        ed_enter_password = (EditText) findViewById(R.id.ed_enter_password);
        ed_enter_password_confirmation = (EditText) findViewById(R.id.ed_enter_password_confirmation);
        save_changes_button = (FloatingActionButton) findViewById(R.id.asa_save_changes_button);
        set_default_password_button = (FloatingActionButton) findViewById(R.id.asa_set_default_password_button);
        set_default_technician_button = (FloatingActionButton) findViewById(R.id.asa_set_default_technician_button);
        agent_settings_calendar_user = (TextView) findViewById(R.id.agent_settings_calendar_user);
        select_calendar_user = (LinearLayout) findViewById(R.id.select_calendar_user);

        tv_set_default_technician = (TextView) findViewById(R.id.asa_set_default_technician);
        mSelectAgentLayout = (LinearLayout) findViewById(R.id.select_sales_man);
        mSalesManName = (TextView) findViewById(R.id.agent_settings_selected_sales_man_name);
        mSalesManCode = (TextView) findViewById(R.id.agent_settings_selected_sales_man_code);
        mLayoutSelectDefaultWarehouse = (LinearLayout) findViewById(R.id.layout_select_default_warehouse);
        mLayoutSelectWarehousesForReturns = (LinearLayout) findViewById(R.id.layout_select_warehouses_for_returns);
        mLayoutSelectWarehousesForSales = (LinearLayout) findViewById(R.id.layout_select_warehouses_for_sales);
        mLayoutSelectWarehousesForView = (LinearLayout) findViewById(R.id.layout_select_warehouses_for_view);

        mDefaultWarehouseName = (TextView) findViewById(R.id.agent_settings_selected_default_warehouse_name);
        mDefaultWarehouseId = (TextView) findViewById(R.id.agent_settings_selected_default_warehouse_id);
        mSelectedReturnsWarehouses = (TextView) findViewById(R.id.agent_settings_selected_returns_warehouses);
        mSelectedWarehousesToShow = (TextView) findViewById(R.id.agent_settings_selected_view_warehouses);

        mSelectedSalesWarehouses = (TextView) findViewById(R.id.agent_settings_selected_sales_warehouses);
        synchronize_warehouse_groups_switch = (Switch) findViewById(R.id.asa_enable_choose_warehouse_group);
        manage_selected_warehouse_inventory_switch = (Switch) findViewById(R.id.asa_enable_manage_selected_warehouse_inventory_switch);
        display_defualt_warehouse_items_only_switch = (Switch) findViewById(R.id.asa_display_selected_warehouse_items_only_switch);
        prevent_create_delivery_note = (Switch) findViewById(R.id.asa_pick_list_prevent_create_delivery_note);
        display_bin_location_switch = (Switch) findViewById(R.id.asa_display_bin_location_in_document_switch);
        agent_settings_help_default_warehouse = (ImageButton) findViewById(R.id.agent_settings_help_default_warehouse);
        agent_settings_help_manage_selected_warehouse_inventory = (ImageButton) findViewById(R.id.agent_settings_help_manage_selected_warehouse_inventory);
        agent_settings_help_display_default_warehouse_only = (ImageButton) findViewById(R.id.agent_settings_help_display_default_warehouse_only);
        agent_settings_help_return_warehouses = (ImageButton) findViewById(R.id.agent_settings_help_return_warehouses);
        agent_settings_help_sales_warehouses = (ImageButton) findViewById(R.id.agent_settings_help_sales_warehouses);
        agent_settings_help_choose_wharehouse_group = (ImageButton) findViewById(R.id.agent_settings_help_choose_wharehouse_group);
        agent_settings_help_display_bin_location_in_document = (ImageButton) findViewById(R.id.agent_settings_help_display_bin_location_in_document);
        layout_warehouse = (LinearLayout) findViewById(R.id.layout_warehouse);
        layout_expanded_warehouse = (LinearLayout) findViewById(R.id.layout_expanded_warehouse);
        layout_expanded_warehouse.setVisibility(View.GONE);
        arrow_warehouse = (ImageButton) findViewById(R.id.arrow_warehouse);
        layout_warehouse.setOnClickListener(v -> toggleExpandableSection(layout_expanded_warehouse, arrow_warehouse));
        arrow_warehouse.setOnClickListener(v -> toggleExpandableSection(layout_expanded_warehouse, arrow_warehouse));
    }

    /**
     * Plain message with an OK button that only closes it.
     */
    private void showAlertDialog(String text) {

        new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * All seven constants have a case, so the default branch, which would leave the text empty, is
     * not reached.
     */
    private void showHelpDialog(HELP helpDescriptionType) {
        String description = "";
        switch (helpDescriptionType) {
            case HELP_DEFAULT_WAREHOUSE:
                description = getString(R.string.agent_settings_help_default_warehouse);
                break;
            case HELP_MANAGE_SELECTED_WAREHOUSE_INVENTORY:
                description = getString(R.string.agent_settings_help_manage_selected_warehouse_inventory);
                break;
            case HELP_DISPLAY_DEFAULT_WAREHOUSE:
                description = getString(R.string.agent_settings_help_display_default_warehouse);
                break;
            case HELP_RETURNS_WAREHOUSES:
                description = getString(R.string.agent_settings_help_returns_warehouse);
                break;
            case HELP_SALES_WAREHOUSES:
                description = getString(R.string.agent_settings_help_sales_warehouse);
                break;
            case HELP_WAREHOUSE_SYNCHRONIZED:
                description = getString(R.string.agent_settings_help_warehouse_synchronized);
                break;
            case HELP_BIN_LOCATIONS:
                description = getString(R.string.agent_settings_help_bin_locations);
                break;
            default:
                break;
        }
        new AlertDialog.Builder(AgentSettings.this)
                .setTitle(getString(R.string.global_help))
                .setMessage(description)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Closes the agent chooser if one was opened, then makes salesMan the one the save button uses
     * and shows its name and code. salesMan must not be null, since its getters are called.
     */
    public void setSelectedSalesMan(SalesMan salesMan) {
        if (mDialogSelectAgent != null)
            mDialogSelectAgent.dismiss();

        mSelectedSalesMan = salesMan;
        mSalesManName.setText(salesMan.getSlpName());
        mSalesManCode.setText(getString(R.string.agent_settings_agent_code, mSelectedSalesMan.getSlpCode()));

    }

    /**
     * Shows the employees plus a leading entry with id -200, meaning no default technician; the
     * list passed in is changed by that insert. The dialog is shown before its adapter is set, and
     * the rows appear once the adapter is attached.
     */
    void openTechnicianDialog(ArrayList<Employee> mEmployeeList) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        ListView listView = new ListView(this);
        builder.setView(listView);
        final AlertDialog mDialog;
        Employee e = new Employee();
        e.setEmployeeID(Integer.parseInt("-200"));
        e.setFirstName("ללא טכנאי ברירת מחדל");
        e.setLastName("");
        mEmployeeList.add(0, e);
        mDialog = builder.create();
        mDialog.show();
        final ArrayAdapter<Employee> arrayAdapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_list_item_1,
                mEmployeeList);
        listView.setAdapter(arrayAdapter);
        // A real employee stores the selected flag, its id as a string, and "first last" as the
        // name. The -200 entry stores the unselected flag, "-200" and a fixed name, and also shows
        // a snackbar. In both cases the label uses the row's own first and last name; for the none
        // entry, the empty last name leaves a trailing space.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Employee empl = arrayAdapter.getItem(position);
            if (empl != null) {
                String fName = empl.getFirstName();
                String lName = empl.getLastName();
                int empId = empl.getEmployeeID();
                String fullName = fName + " " + lName;
                if (empId != Integer.parseInt("-200")) {
                    mSettingsPreferences.edit().putBoolean("is_default_technician_selected", true).apply();
                    mSettingsPreferences.edit().putString("default_technician_id", String.valueOf(empId)).apply();
                    mSettingsPreferences.edit().putString("default_technician_name", fullName).apply();
                } else {
                    mSettingsPreferences.edit().putBoolean("is_default_technician_selected", false).apply();
                    mSettingsPreferences.edit().putString("default_technician_id", "-200").apply();
                    mSettingsPreferences.edit().putString("default_technician_name", "ללא טכנאי").apply();
                    AppUtils.showSnackBar(findViewById(android.R.id.content), "טכנאי ברירת מחדל " + fullName);
                }
                mDialog.dismiss();
                tv_set_default_technician.setText("טכנאי ברירת מחדל " + fullName);
            }
        });


    }

    /**
     * Callback of the technician fetch. It parses Employee_List, keeps the entries whose
     * parcelJSONObject succeeds, and opens the list only when the array is not empty; a parse
     * error only prints the trace.
     */
    @Override
    public void onGetEmployeeListFinished(String result) {
        JSONObject jsnobject = null;
        try {
            jsnobject = new JSONObject(result);

        JSONArray jsonArray = jsnobject.optJSONArray("Employee_List");
        if (jsonArray != null && jsonArray.length() > 0) {
            ArrayList<Employee> mEmployeeList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                Employee jd = new Employee();
                if (jd.parcelJSONObject(jsonArray.get(i).toString()))
                    mEmployeeList.add(jd);
            }
            openTechnicianDialog(mEmployeeList);
        }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the calendar-user dialog from the two Room lists each time it opens, with a search
     * box that filters both lists. The dialog is stored in alertDialog so set_attended_user can
     * close it.
     */
    private void inflate_calendar_view() {
        AlertDialog.Builder builder = new AlertDialog.Builder(AgentSettings.this);
        View myView = getLayoutInflater().inflate(R.layout.dialog_attended_user, null);
        builder.setView(myView);
        alertDialog = builder.create();
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        attended_user_count_result = (TextView) myView.findViewById(R.id.attended_user_count_result);
        attended_user_recycler = (RecyclerView) myView.findViewById(R.id.attended_user_recycler);
        attended_employees_recycler=(RecyclerView) myView.findViewById(R.id.attended_employees_recycler);

        attended_user_recycler.setHasFixedSize(true);
        attended_employees_recycler.setHasFixedSize(true);

        attended_user_recycler.setLayoutManager(new LinearLayoutManager(AgentSettings.this));
        attended_employees_recycler.setLayoutManager(new LinearLayoutManager(AgentSettings.this));

        atnd_users_list = new ArrayList<>();
        atnd_employees_list=new ArrayList<>();

        // The lists from Room replace the empty ones made just above. The casts need the handler
        // to return ArrayList instances; otherwise they throw ClassCastException.
        atnd_users_list = (ArrayList<AttendedUsers>) generalRoomHandler.getAttendedUsersList();
        atnd_employees_list=(ArrayList<AttendedUsers>) generalRoomHandler.getAttendedEmployeesList();

        // Adapters are set only when the user list is not empty. In that case a no-user entry with
        // id 0 goes first and the count includes it; for example, 3 users and 2 employees show 6.
        // With no users, both lists stay blank until a query is typed.
        if (atnd_users_list.size() != 0) {
            atnd_users_list.add(0, new AttendedUsers(AgentSettings.this.getString(R.string.agent_settings_activity_no_calendar_user), 0));
            attended_user_count_result.setText(getString(R.string.search_total_results, atnd_users_list.size()+atnd_employees_list.size()));
            users_adapter = new ActivityAttendedUserAdapter(AgentSettings.this, atnd_users_list, null);
            employees_adapter=new ActivityAttendedEmployeesAdapter(AgentSettings.this,atnd_employees_list,null);
            attended_user_recycler.setAdapter(users_adapter);
            attended_employees_recycler.setAdapter(employees_adapter);

        }

        SearchView searchbox = (SearchView) myView.findViewById(R.id.searchbox_attended_user_dialog);
        searchbox.setFocusable(false);
        searchbox.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                 // Each query change filters the full lists by case-insensitive substring on the
                 // user or employee name, then swaps in new adapters that receive the query. An
                 // empty query matches every row.
                 temp_atnd_users_list = new ArrayList<>();
                 temp_atnd_employees_list =new ArrayList<>();
                for (int i = 0; i < atnd_users_list.size(); i++)
                    if (atnd_users_list.get(i).getAttendedUser_name().toLowerCase().contains(s.toLowerCase())) {
                        temp_atnd_users_list.add(atnd_users_list.get(i));
                    }
                for (int i = 0; i < atnd_employees_list.size(); i++){
                    if(atnd_employees_list.get(i).getEmployee_name().toLowerCase().contains(s.toLowerCase())){
                        temp_atnd_employees_list.add(atnd_employees_list.get(i));
                    }
                }
                attended_user_count_result.setText(getString(R.string.search_total_results, temp_atnd_users_list.size()+temp_atnd_employees_list.size()));
                users_adapter = new ActivityAttendedUserAdapter(AgentSettings.this, temp_atnd_users_list, s);
                employees_adapter=new ActivityAttendedEmployeesAdapter(AgentSettings.this,temp_atnd_employees_list,s);
                attended_user_recycler.setAdapter(users_adapter);
                attended_employees_recycler.setAdapter(employees_adapter);

                return false;

            }
        });

        // Cancel only closes the dialog; choices are made through set_attended_user.
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
        alertDialog.show();
        return;

    }

    /**
     * Stores the name, id and type, then sets the label. Type 0 shows the user wording, or the
     * prompt when id is 0; type 1 shows the employee wording; other types are saved without
     * changing the label. The calendar dialog is closed if it is showing.
     */
    public void set_attended_user(String name, int id, int type) {
        mSettingsPreferences.edit().putString("default_calendar_user_name", name).apply();
        mSettingsPreferences.edit().putInt("default_calendar_user_id", id).apply();
        mSettingsPreferences.edit().putInt("default_calendar_type", type).apply();
        switch (type) {
            case 0:
                if (id != 0)
                    agent_settings_calendar_user.setText(getString(R.string.agent_settings_activity_default_attended_user_is, name));
                else
                    agent_settings_calendar_user.setText(getString(R.string.agent_settings_activity_set_default_attended_user));
                break;
            case 1:

                agent_settings_calendar_user.setText(getString(R.string.agent_settings_activity_default_attended_employee_is, name));
                break;

        }

        if (alertDialog != null && alertDialog.isShowing())
            alertDialog.dismiss();
    }

    /**
     * Fills the returns label from the stored codes. A null set or a null warehouse table leaves
     * the label unchanged. An empty set, or one holding the text "null", shows the not-selected
     * text. Otherwise the count comes from the set, but names come only from codes found in the
     * local table, in table order; for example, {A, B, C} with C missing locally gives "(3) name
     * A, name B".
     */
    public void setReturnsSelectedWarehouses(Set selectedWarehouses) {
        List<Warehouse> dataSet = generalRoomHandler.getAllWarehouses();
        List<String> returns_selected_item_groups = new ArrayList<>();
        if (selectedWarehouses != null && dataSet != null) {
            if (selectedWarehouses.size() != 0 && !selectedWarehouses.contains("null")) {
                String Before_selected_groups_str = "(" + selectedWarehouses.size() + ") ";
                for (int i = 0; i < dataSet.size(); i++)
                    if (selectedWarehouses.contains(dataSet.get(i).getWhsCode()))
                        returns_selected_item_groups.add(dataSet.get(i).getWhsName());

                String s3 = Before_selected_groups_str +
                        TextUtils.join(", ", returns_selected_item_groups.toArray());
                mSelectedReturnsWarehouses.setText(s3);

            } else
                mSelectedReturnsWarehouses.setText(getString(R.string.agent_settings_activity_set_returns_warehouses_not_selected));
        }
    }
    /**
     * Same as the returns label, except that an empty choice reads as all warehouses.
     */
    public void setSelectedToShowWarehouses(Set selectedWarehouses) {
        List<Warehouse> dataSet = generalRoomHandler.getAllWarehouses();
        List<String> returns_selected_item_groups = new ArrayList<>();
        if (selectedWarehouses != null && dataSet != null) {
            if (selectedWarehouses.size() != 0 && !selectedWarehouses.contains("null")) {
                String Before_selected_groups_str = "(" + selectedWarehouses.size() + ") ";
                for (int i = 0; i < dataSet.size(); i++)
                    if (selectedWarehouses.contains(dataSet.get(i).getWhsCode()))
                        returns_selected_item_groups.add(dataSet.get(i).getWhsName());

                String s3 = Before_selected_groups_str +TextUtils.join(", ", returns_selected_item_groups.toArray());
                mSelectedWarehousesToShow.setText(s3);

            } else
                mSelectedWarehousesToShow.setText(getString(R.string.agent_settings_activity_all_warehouses));
        }
    }

    /**
     * Same as the returns label, for the sales warehouses.
     */
    public void setSalesSelectedWarehouses(Set selectedWarehouses) {
        List<Warehouse> dataSet = generalRoomHandler.getAllWarehouses();
        List<String> sales_selected_item_groups = new ArrayList<>();
        if (selectedWarehouses != null && dataSet != null) {
            if (selectedWarehouses.size() != 0 && !selectedWarehouses.contains("null")) {
                String Before_selected_groups_str = "(" + selectedWarehouses.size() + ") ";
                for (int i = 0; i < dataSet.size(); i++)
                    if (selectedWarehouses.contains(dataSet.get(i).getWhsCode()))
                        sales_selected_item_groups.add(dataSet.get(i).getWhsName());

                String s3 = Before_selected_groups_str + TextUtils.join(", ", sales_selected_item_groups.toArray());
                mSelectedSalesWarehouses.setText(s3);
            } else
                mSelectedSalesWarehouses.setText(getString(R.string.agent_settings_activity_set_sales_warehouses_not_selected));
        }
    }

    /**
     * Shows every fetched warehouse with a checkbox, pre-checked from the stored synchronized
     * codes, and a search box that filters by name or code. Filtered lists hold the same Warehouse
     * objects, so checks made within a search result stay on dataSet, which the confirm button
     * saves.
     */
    private void openSelectedWarehousesGroupsDialog(List<Warehouse> dataSet)
    {
        if(dataSet==null)
            return;

        View view = getLayoutInflater().inflate(R.layout.dialog_seleced_item_groups, null);
        RecyclerView selected_item_groups_recycler = (RecyclerView) view.findViewById(R.id.selected_item_groups_recycler);
        SearchView searchbox = (SearchView) view.findViewById(R.id.searchbox_permissions_active_group_dialog);
        searchbox.setFocusable(false);
        selected_item_groups_recycler.setLayoutManager(new LinearLayoutManager(AgentSettings.this));
        selected_item_groups_recycler.setHasFixedSize(true);
        try {
            Set<String> selected_it_g_d_set = mSettingsPreferences.getStringSet("synchronized_warehouses", null);
            // With no stored set, each warehouse keeps whatever checked state parsing gave it.
            if (selected_it_g_d_set != null) {
                for (int i = 0; i < dataSet.size(); i++)
                    dataSet.get(i).setChecked(selected_it_g_d_set.contains(String.valueOf(dataSet.get(i).getWhsCode())));
            }
            selected_item_groups_recycler.setAdapter(new SelectWarehouseGroupsAdapter(dataSet,null));
            searchbox.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    List<Warehouse> searchResult = new ArrayList<>();
                    for (int i = 0; i < dataSet.size(); i++)
                        if ((dataSet.get(i).getWhsName().toLowerCase().contains(s.toLowerCase())) //Search by name
                                ||
                                (dataSet.get(i).getWhsCode().toLowerCase().contains(s.toLowerCase()))) //Search by code
                            searchResult.add(dataSet.get(i));
                    selected_item_groups_recycler.setAdapter(new SelectWarehouseGroupsAdapter(searchResult, s));
                    return false;
                }
            });
            // There is no cancel button. Closing the dialog any other way leaves afterDialog false
            // and the stored set unchanged, while the switch stays on.
            new AlertDialog.Builder(this)
                    .setView(view)
                    .setPositiveButton(R.string.synchronized_warehouse, (dialogInterface, i) ->{

                        // Confirming stores the checked codes and sets afterDialog, so the next
                        // fetch result rewrites the local table; it then starts that fetch on the
                        // default executor.
                        mSettingsPreferences.edit().putBoolean("synchronize_warehouse_button", true).apply();
                        afterDialog=true;

                        //save warehouse list
                        List<Warehouse> tmp = dataSet;
                        saveSelectedItemGroupsSet(tmp);

                        new Task_Get_Warehouse_List(this).execute("theToken");
                    })
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Check-list adapter over Warehouse rows. Ticking a box writes straight into the row object,
     * and a non-null search text highlights its matches in the name.
     */
    private class SelectWarehouseGroupsAdapter extends RecyclerView.Adapter {
        private List<Warehouse> mDataSet;
        private String mSearchChar;

        /**
         * Keeps the given list itself, so row edits reach the caller's objects; a null search_char
         * means no highlighting.
         */
        public SelectWarehouseGroupsAdapter(List<Warehouse> dataSet, String search_char) {
            mDataSet = dataSet;
            mSearchChar = search_char;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView item_group_name_text_view;
            CheckBox select_item_group_checkbox;

            public ViewHolder(View itemView) {
                super(itemView);
                item_group_name_text_view = (TextView) itemView.findViewById(R.id.item_group_name_text_view);
                select_item_group_checkbox = (CheckBox) itemView.findViewById(R.id.select_item_group_checkbox);
                select_item_group_checkbox.setOnClickListener(view -> {

                });
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_selected_item_groups_checkbox, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            Warehouse d = mDataSet.get(position);
            String str = d.getWhsName();
            viewHolder.item_group_name_text_view.setText(str);
            viewHolder.select_item_group_checkbox.setChecked(d.isChecked());
            viewHolder.select_item_group_checkbox.setOnCheckedChangeListener(null);
            viewHolder.select_item_group_checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // getAdapterPosition is read when the box changes, so the write goes to the row
                // the holder shows at that moment.
                mDataSet.get(viewHolder.getAdapterPosition()).setChecked(isChecked);
            });
            // Highlighted rows keep the original case. "Main Store" with query "st" shows
            // "Main Store" with "St" marked.
            if (mSearchChar != null && str.toLowerCase().contains(mSearchChar.toLowerCase())) {
                Spannable spannable = Spannable.Factory.getInstance().newSpannable(str);
                // Pattern.quote makes query characters such as a dot or an asterisk match
                // literally.
                Pattern pattern = Pattern.compile(Pattern.quote(mSearchChar.toLowerCase()));
                Matcher matcher = pattern.matcher(str.toLowerCase());
                while (matcher.find()) {
                    spannable.setSpan(new BackgroundColorSpan(Color.YELLOW), matcher.start(), matcher.start() + mSearchChar.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                viewHolder.item_group_name_text_view.setText(spannable);
            } else
                viewHolder.item_group_name_text_view.setText(str);
        }

        @Override
        public int getItemCount() {
            return mDataSet.size();
        }

        /**
         * Returns the list this adapter edits, checked flags included.
         */
        public List<Warehouse> getDataSet() {
            return mDataSet;
        }
    }

    /**
     * Stores only the codes of checked rows, replacing the previous set. If none are checked, an
     * empty set is stored, and the second fetch then leaves the local table with no warehouses.
     */
    private void saveSelectedItemGroupsSet(List<Warehouse> selectedItemGroupsList) {
        Set<String> selectedItemGroupsMap = new HashSet<>();
        for (int i = 0; i < selectedItemGroupsList.size(); i++)
            if (selectedItemGroupsList.get(i).isChecked())
                selectedItemGroupsMap.add(String.valueOf(selectedItemGroupsList.get(i).getWhsCode()));

        mSettingsPreferences.edit().putStringSet("synchronized_warehouses", selectedItemGroupsMap).apply();
    }

    /**
     * Starts a 250 ms rotation toward 180 or 0, then reads the rotation before the animation has
     * moved. A resting angle of 0 therefore expands the section and 180 collapses it. A click
     * during the animation sees an angle in between, rotates back to 0 and collapses.
     */
    private void toggleExpandableSection(View expandableView, ImageButton imageButton) {
        imageButton.animate()
                .setDuration(250)
                .rotation((imageButton.getRotation() == 0 ? 180 : 0));
        if (imageButton.getRotation() == 0)
            ViewAnimationUtils.expand(expandableView);
        else
            ViewAnimationUtils.collapse(expandableView);
    }

    /**
     * Starts the export service whenever the changed flag is true. Because onCreate sets that
     * flag, leaving this screen triggers an export unless the flag has been cleared since.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mSettingsPreferences.getBoolean("is_settings_change", false))
            startService(new Intent(this, ExportSettingsService.class));
    }
}
