/*
 * Edits a user's permission flags and default values on one screen and writes every change
 * straight to two SharedPreferences files, with no separate save step. onViewCreated binds the
 * views, loads each stored flag into its switch or checkbox, and only then attaches listeners;
 * from then on each listener writes its value under a fixed key and most of them ask the activity
 * to refresh its navigation drawer. Group checkboxes push their value down to the switches of
 * their group, and those switches' own listeners do the writing. Default warehouses and a default
 * business partner are chosen in picker dialogs and stored as strings. Two list dialogs share the
 * mRecyclerView field and store sets of document type numbers.
 */
package il.co.quatevo.ux.settings.permission_settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.ApplicationLoader;
import il.co.quatevo.BaseFragment;
import il.co.quatevo.R;
import il.co.quatevo.db.Constants;
import il.co.quatevo.objects.DocumentType;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.Warehouse;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.DialogSelectBPCard;
import il.co.quatevo.ux.settings.DialogSelectWarehouse;
import il.co.quatevo.ux.utilities.ViewAnimationUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * All screen state lives in the two preference files, so the view fields only mirror stored
 * values. The lifecycle order matters: onCreate opens the files, onViewCreated reads them into the
 * views, and the listeners that write back are attached last.
 */
public class PermissionSettingFragmentForm extends BaseFragment {

    /**
     * Outer card of the form; initializeViews sets its width from the display width and the device
     * class.
     */
    private CardView card_view_edit_form_drawer;

    /**
     * File "permissions_preferences": holds the flag behind every permission switch and group
     * checkbox. The watch-request switch is the one switch that writes to the settings file
     * instead.
     */
    private SharedPreferences mPermissionPreferences;
    /**
     * Takes no arguments, because everything the screen shows is read from the preference files
     * when the view is built.
     */
    public static PermissionSettingFragmentForm newInstance() {

        return new PermissionSettingFragmentForm();

    }

    /**
     * Help button that shows the HELP_DOCS_IN_COPY_DOCS text.
     */
    private ImageButton psa_help_show_docs_in_doc_copy;

    /**
     * Stored as "filter_docs_in_doc_copy"; turning it on also opens the copy-document list dialog.
     */
    private Switch psa_allowed_show_docs_in_doc_copy;

    /**
     * Help button that shows the HELP_ITEM_WEIGHT text.
     */
    private ImageButton helpItemWeight;

    /**
     * Stored as "allowed_item_weight". Unlike most switches here, its listener does not refresh
     * the drawer.
     */
    private Switch allowedItemWeight;

    /**
     * Stored as "allowed_create_doc_or_draft"; turning it on also opens the document/draft list
     * dialog.
     */
    private Switch allowed_create_doc_or_draft;

    /**
     * Group checkboxes. Each one stores its own flag and, when its state changes, sets every
     * switch of its group to the same value.
     */
    private CheckBox cb_all_sales, cb_all_purchases, cb_all_production, cb_all_customers, cb_all_items, cb_all_wms;
    /**
     * cb_enable_sales_opportunities and cb_enable_cash_register have no child switches and only
     * store their own flag. The other boxes on this line drive a group of switches.
     */
    private CheckBox cb_enable_sales_opportunities, cb_enable_all_reports, cb_enable_all_receipt, cb_enable_all_activities, cb_enable_all_service, cb_enable_cash_register, cb_enable_all_documents_log;
    /**
     * Stand-alone flag stored as "enable_time_clock"; no switches depend on it.
     */
    private CheckBox cb_enable_time_clock;
    /**
     * Stand-alone flag stored as "enable_location"; no switches depend on it.
     */
    private CheckBox cb_enable_location;

    /**
     * The eight sales switches on this line are driven by cb_all_sales. The purchase-order and
     * goods-receipt switches declared here belong to the purchases group instead.
     */
    private Switch enable_creating_quotations_switch, enable_creating_orders_switch, enable_creating_delivery_notes_switch, enable_creating_invoices_switch, enable_creating_returns_switch,
            enable_creating_ar_credit_switch, enable_creating_reserve_invoices_switch, enable_purchases_module_for_purchase_order, enable_purchases_module_for_purchase_goods_receipt_po ,enable_creating_return_request_switch;

    /**
     * Together with the two purchase switches declared above, these make up the four switches that
     * cb_all_purchases sets.
     */
    private Switch purchases_module_request, enable_purchase_quotations;
    /**
     * customer_bp_hide_switch belongs to the customers group; the two item switches belong to
     * cb_all_items. Each stores its checked state as it is, with no inversion.
     */
    private Switch customer_bp_hide_switch, manage_items_hide_switch, sn_items_hide_switch;

    /**
     * Second switch of the customers group, stored as "customer_contacts_hide".
     */
    private Switch customer_contacts_hide_switch;
    /**
     * The nine switches that cb_all_wms sets together.
     */
    private Switch wms_stock_counting_switch, wms_pick_list_switch, stock_transfer_request_switch, stock_transfer_switch, stock_transfer_copy_list_switch, stock_warehouse_report_switch, goods_receipt_switch, goods_issue_switch,  collection_switch;

    /**
     * The two switches that cb_all_production sets.
     */
    private Switch enable_production_order, enable_receipt_from_production;

    /**
     * With the three report switches declared below, these make up the twelve switches that
     * cb_enable_all_reports sets.
     */
    private Switch reports_general_ledger_hide_switch, reports_documents_copy_hide_switch, reports_drafts_copy_hide_switch, reports_sales_man_hide_switch, reports_receipts_copy_hide_switch,
            reports_distribution_hide_switch, reports_item_sales_hide_switch, reports_open_documents_hide_switch,reports_customer_debt_aging_hide_switch;

    private Switch reports_personal_reports_hide_switch;
    private Switch reports_track_reports_hide_switch;

    private Switch reports_sap_query_switch;
    /**
     * The two switches that cb_enable_all_receipt sets.
     */
    private Switch receipt_hide_switch, receipt_credit_card_hide_switch;

    /**
     * The two switches that cb_enable_all_activities sets.
     */
    private Switch activities_calendar_hide_switch, activities_list_hide_switch;

    /**
     * The two switches that cb_enable_all_service sets.
     */
    private Switch service_call_switch, service_equipment_switch;

    /**
     * The two switches that cb_enable_all_documents_log sets.
     */
    private Switch saved_documents_switch, auto_send_documents_log_swith;

    /**
     * Tapping this row opens the business partner picker. Its callback stores the chosen partner
     * as the default.
     */
    private LinearLayout select_bp_card;

    /**
     * Show the stored default partner's name and code. They are left as laid out when no partner
     * has been stored.
     */
    private TextView dialog_bp_name, dialog_bp_code;

    /**
     * Its flag is stored in the settings file as "enable_watch_transfer_request", not in the
     * permissions file, and no group checkbox sets it.
     */
    private SwitchCompat switch_prevent_watching_copy_request;
    private ImageButton help_prevent_watching_copy_request;

    /**
     * Holds the partner last picked in this session. It is written by the picker callback and read
     * only there.
     */
    private BPCard bpCard;

    /**
     * Each warehouse has a title label, which gets a ": name" suffix once a warehouse is set, and
     * a second label for the code or the not-selected text.
     */
    TextView select_from_warehouse_default_prefernces, select_to_warehouse_default_prefernces;
    TextView select_from_warehouse_id_default_prefernces, select_to_warehouse_default_prefernces_code;

    /**
     * Header row that expands or collapses the default-warehouse section. The arrow next to it
     * does the same.
     */
    private LinearLayout layout_warehouse_default_prefernces;

    private LinearLayout layout_from_warehouse_default_prefernces_for_stock_activity;
    private LinearLayout layout_to_warehouse_default_prefernces_for_stock_activity;

    /**
     * button_clear_card empties the stored default partner. The three help buttons open fixed help
     * texts.
     */
    private ImageButton button_clear_card, help_default_from_warehouse, help_default_to_warehouse;
    /**
     * Its rotation encodes the section state: 0 means collapsed and 180 means expanded.
     */
    private ImageButton arrow_warehouse_default_preferncese;
    private LinearLayout layout_expanded_warehouse_default_prefernces;
    private ImageButton help_default_warehouse_bp;

    /**
     * Shared by both list dialogs. Each open call replaces it, and the save methods read their
     * rows from its adapter, so a save works on whichever dialog built it last.
     */
    private RecyclerView mRecyclerView;
    /**
     * File "settings_preferences": holds the default partner, the two default warehouses, the
     * document-type sets of both list dialogs and the watch-request flag.
     */
    SharedPreferences mSettingsPreferences;

    /**
     * Header and body pairs. Each header toggles its expanded body, and every body starts hidden.
     */
    private LinearLayout main_form_container_layout;
    private LinearLayout expanded_main_form_container_layout;
    private LinearLayout sales_layout;
    private LinearLayout expanded_sales_layout;
    private LinearLayout purchase_layout;
    private LinearLayout expanded_purchase_layout;
    private LinearLayout wms_layout;
    private LinearLayout expanded_wms_layout;
    private LinearLayout production_layout;
    private LinearLayout expanded_production_layout;
    private LinearLayout customer_layout;
    private LinearLayout expanded_customer_layout;
    private LinearLayout items_layout;
    private LinearLayout expanded_items_layout;
    private LinearLayout reports_layout;
    private LinearLayout expanded_reports_layout;
    private LinearLayout receipt_layout;
    private LinearLayout expanded_receipt_layout;
    private LinearLayout activities_layout;
    private LinearLayout expanded_activities_layout;
    private LinearLayout service_layout;
    private LinearLayout expanded_service_layout;
    private LinearLayout documents_log_layout;
    private LinearLayout expanded_documents_log_layout;


    /**
     * Both files are opened here, before the view exists, because onViewCreated reads them right
     * away. Without an activity the fields stay null.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        if (getActivity() != null) {
            mPermissionPreferences = getActivity().getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);
            mSettingsPreferences = getActivity().getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The view is inflated without being attached; the fragment framework adds it to the
        // container.
        return layoutInflater.inflate(R.layout.permission_fragment_form, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The views must be bound first, since every line below dereferences the fields this sets.
        initializeViews(view);

        // initialize switches based on shared preferences
        enable_creating_quotations_switch.setChecked(mPermissionPreferences.getBoolean("enable_creating_quotations", true));
        // Each setChecked here only mirrors stored state. No listener is attached yet, so nothing
        // is written back and the drawer is not refreshed.
        enable_creating_orders_switch.setChecked(mPermissionPreferences.getBoolean("enable_creating_orders", true));
        // The key "enable_delivery_notes" does not follow the field name. The listener writes the
        // same key, so a rename has to change both places.
        enable_creating_delivery_notes_switch.setChecked(mPermissionPreferences.getBoolean("enable_delivery_notes", true));
        enable_creating_invoices_switch.setChecked(mPermissionPreferences.getBoolean("enable_creating_invoices", true));
        enable_creating_returns_switch.setChecked(mPermissionPreferences.getBoolean("enable_creating_returns", true));
        enable_creating_ar_credit_switch.setChecked(mPermissionPreferences.getBoolean("enable_creating_ar_credit", true));
        // Reserve invoices and return requests read as off on a fresh install; the other six sales
        // switches read as on.
        enable_creating_reserve_invoices_switch.setChecked(mPermissionPreferences.getBoolean("enable_creating_reserve_invoices", false));
        enable_creating_return_request_switch.setChecked(mPermissionPreferences.getBoolean("enable_creating_return_request", false));

        // Read from the settings file, which is the same file its listener writes to.
        switch_prevent_watching_copy_request.setChecked(mSettingsPreferences.getBoolean("enable_watch_transfer_request", false));


        enable_purchases_module_for_purchase_order.setChecked(mPermissionPreferences.getBoolean("enable_purchases_module_purchase_order", true));
        enable_purchases_module_for_purchase_goods_receipt_po.setChecked(mPermissionPreferences.getBoolean("enable_module_goods_receipt_po", true));

        purchases_module_request.setChecked(mPermissionPreferences.getBoolean("enable_module_request_purchase", true));
        enable_purchase_quotations.setChecked(mPermissionPreferences.getBoolean("enable_purchase_quotations", true));

        enable_production_order.setChecked(mPermissionPreferences.getBoolean("enable_production_order", true));
        enable_receipt_from_production.setChecked(mPermissionPreferences.getBoolean("receipt_from_production", true));

        customer_bp_hide_switch.setChecked(mPermissionPreferences.getBoolean("customer_bp_hide", true));

        customer_contacts_hide_switch.setChecked(mPermissionPreferences.getBoolean("customer_contacts_hide", true));
        manage_items_hide_switch.setChecked(mPermissionPreferences.getBoolean("manage_items_hide", true));
        // Serial-number items default to off, while item management defaults to on.
        sn_items_hide_switch.setChecked(mPermissionPreferences.getBoolean("sn_items_hide", false));
        wms_stock_counting_switch.setChecked(mPermissionPreferences.getBoolean("enable_stock_counting", true));
        wms_pick_list_switch.setChecked(mPermissionPreferences.getBoolean("enable_pick_list", true));
        stock_transfer_request_switch.setChecked(mPermissionPreferences.getBoolean("enable_stock_transfer_request", true));
        stock_transfer_switch.setChecked(mPermissionPreferences.getBoolean("enable_stock_transfer", true));
        // Collection, goods receipt and goods issue default to off; the other six warehouse
        // switches default to on.
        collection_switch.setChecked(mPermissionPreferences.getBoolean("enable_collection", false));
        stock_transfer_copy_list_switch.setChecked(mPermissionPreferences.getBoolean("enable_stock_transfer_copy_list", true));
        stock_warehouse_report_switch.setChecked(mPermissionPreferences.getBoolean("enable_stock_warehouse_report", true));
        goods_receipt_switch.setChecked(mPermissionPreferences.getBoolean("enable_goods_receipt", false));
        goods_issue_switch.setChecked(mPermissionPreferences.getBoolean("enable_goods_issue", false));

        // All twelve report switches default to on when their key has never been written.
        reports_general_ledger_hide_switch.setChecked(mPermissionPreferences.getBoolean("enable_import_general_ledger_report", true));
        reports_documents_copy_hide_switch.setChecked(mPermissionPreferences.getBoolean("enable_import_document_copy_report", true));
        reports_drafts_copy_hide_switch.setChecked(mPermissionPreferences.getBoolean("enable_draft_copy",true));
        reports_receipts_copy_hide_switch.setChecked(mPermissionPreferences.getBoolean("enable_import_receipt_copy_report", true));
        reports_sales_man_hide_switch.setChecked(mPermissionPreferences.getBoolean("enable_import_sales_man_sales_report", true));
        reports_distribution_hide_switch.setChecked(mPermissionPreferences.getBoolean("enable_distribution", true));
        reports_item_sales_hide_switch.setChecked(mPermissionPreferences.getBoolean("enable_item_sales", true));
        reports_open_documents_hide_switch.setChecked(mPermissionPreferences.getBoolean("enable_import_open_document_report", true));
        reports_customer_debt_aging_hide_switch.setChecked(mPermissionPreferences.getBoolean("enable_customer_debt_aging", true));
        reports_personal_reports_hide_switch.setChecked(mPermissionPreferences.getBoolean("enable_personal_reports", true));
        reports_track_reports_hide_switch.setChecked(mPermissionPreferences.getBoolean("enable_track_reports", true));
        reports_sap_query_switch.setChecked(mPermissionPreferences.getBoolean("reports_sap_query", true));

        receipt_hide_switch.setChecked(mPermissionPreferences.getBoolean("enable_creating_receipts", true));

        receipt_credit_card_hide_switch.setChecked(mPermissionPreferences.getBoolean("enable_receipts_credit_card", true));

        activities_calendar_hide_switch.setChecked(mPermissionPreferences.getBoolean("activity_calendar_hide", true));
        activities_list_hide_switch.setChecked(mPermissionPreferences.getBoolean("activity_list_hide", true));

        service_call_switch.setChecked(mPermissionPreferences.getBoolean("enable_service_call", true));
        service_equipment_switch.setChecked(mPermissionPreferences.getBoolean("enable_equipment_card", true));

        saved_documents_switch.setChecked(mPermissionPreferences.getBoolean("enable_saved_documents", true));
        auto_send_documents_log_swith.setChecked(mPermissionPreferences.getBoolean("auto_send_documents_log", true));
        // These three switches default to off. Loading them as true does not open their dialogs,
        // because the listeners that open the dialogs are attached later.
        allowed_create_doc_or_draft.setChecked(mPermissionPreferences.getBoolean("allowed_create_doc_or_draft", false));
        allowedItemWeight.setChecked(mPermissionPreferences.getBoolean("allowed_item_weight", false));
        psa_allowed_show_docs_in_doc_copy.setChecked(mPermissionPreferences.getBoolean("filter_docs_in_doc_copy", false));

        // The group boxes are loaded after their children, while no listeners exist. For example,
        // a stored "enable_sales" of false unchecks cb_all_sales but leaves any sales switch
        // stored as true still on.
        cb_all_sales.setChecked(mPermissionPreferences.getBoolean("enable_sales", true));
        cb_all_purchases.setChecked(mPermissionPreferences.getBoolean("enable_purchases", true));
        cb_all_production.setChecked(mPermissionPreferences.getBoolean("enable_production", true));
        cb_all_wms.setChecked(mPermissionPreferences.getBoolean("enable_wms", true));
        cb_all_customers.setChecked(mPermissionPreferences.getBoolean("enable_customers", true));
        cb_all_items.setChecked(mPermissionPreferences.getBoolean("enable_item_catalog", true));

        // The cash register defaults to off; the other stand-alone boxes default to on.
        cb_enable_cash_register.setChecked(mPermissionPreferences.getBoolean("enable_cash_register", false));
        cb_enable_sales_opportunities.setChecked(mPermissionPreferences.getBoolean("enable_sales_opportunity", true));
        cb_enable_all_reports.setChecked(mPermissionPreferences.getBoolean("enable_reports", true));
        cb_enable_all_receipt.setChecked(mPermissionPreferences.getBoolean("enable_receipts", true));

        cb_enable_location.setChecked(mPermissionPreferences.getBoolean("enable_location", true));
        cb_enable_all_activities.setChecked(mPermissionPreferences.getBoolean("enable_activities", true));
        cb_enable_all_service.setChecked(mPermissionPreferences.getBoolean("enable_all_service_call", true));
        cb_enable_all_documents_log.setChecked(mPermissionPreferences.getBoolean("enable_all_saved_documents", true));
        cb_enable_time_clock.setChecked(mPermissionPreferences.getBoolean("enable_time_clock", true));

        // Listeners are attached only after every value is loaded. Attached earlier, each
        // setChecked above would rewrite its key and refresh the drawer, and a group box loaded as
        // false would turn off and store all of its children.
        initializeSwitchListeners();

        // A name counts as set only when it differs from the not-selected hint. After
        // button_clear_card stores "", that test passes, so both labels are set to the empty
        // string.
        if (!mSettingsPreferences.getString("default_bp_name_default_preferences", getString(R.string.common_hint_bp_card_not_selected)).equals(getString(R.string.common_hint_bp_card_not_selected))) {
            dialog_bp_name.setText(mSettingsPreferences.getString("default_bp_name_default_preferences", getString(R.string.common_hint_bp_card_not_selected)));
            // The code falls back to "" when only a name has been stored.
            dialog_bp_code.setText(mSettingsPreferences.getString("default_bp_code_default_preferences", ""));
        }

        // Default warehouse from for stock activity
        if (!mSettingsPreferences.getString("default_warehouse_id_default_preferences_from", "00").equals("00")
                && !mSettingsPreferences.getString("default_warehouse_id_default_preferences_from", "00").isEmpty()) {
            // "00" is the read default and "" the stored "none"; either means no warehouse is
            // set. Only otherwise does the label get the ": name" suffix and the code line.
            select_from_warehouse_default_prefernces.setText(getString(R.string.agent_settings_activity_set_default_from_warehouse) + ": " + mSettingsPreferences.getString("default_warehouse_name_default_preferences_from", ""));
            // The code is passed as the format argument of the warehouse-id string.
            select_from_warehouse_id_default_prefernces.setText(getString(R.string.agent_settings_activity_default_warehouse_id, mSettingsPreferences.getString("default_warehouse_id_default_preferences_from", "00")));
        } else {
            select_from_warehouse_default_prefernces.setText(getString(R.string.agent_settings_activity_set_default_from_warehouse));
            select_from_warehouse_id_default_prefernces.setText(getString(R.string.agent_settings_activity_set_default_warehouse_not_selected));

        }

        // Default warehouse to for stock activity
        if (!mSettingsPreferences.getString("default_warehouse_id_default_preferences_to", "00").equals("00")
                && !mSettingsPreferences.getString("default_warehouse_id_default_preferences_to", "00").isEmpty()) {
            // Same test and labels as the from block, applied to the _to keys.
            select_to_warehouse_default_prefernces.setText(getString(R.string.agent_settings_activity_set_default_to_warehouse) + ": " + mSettingsPreferences.getString("default_warehouse_name_default_preferences_to", ""));
            select_to_warehouse_default_prefernces_code.setText(getString(R.string.agent_settings_activity_default_warehouse_id, mSettingsPreferences.getString("default_warehouse_id_default_preferences_to", "00")));
        } else {
            select_to_warehouse_default_prefernces.setText(getString(R.string.agent_settings_activity_set_default_to_warehouse));
            select_to_warehouse_default_prefernces_code.setText(getString(R.string.agent_settings_activity_set_default_warehouse_not_selected));
        }

        // Opens the warehouse picker. The chosen warehouse becomes the stored from-default.
        layout_from_warehouse_default_prefernces_for_stock_activity.setOnClickListener(v -> {

            DialogSelectWarehouse dialogSelectWarehouseDefaultPreferences = new DialogSelectWarehouse(getActivity(), new DialogSelectWarehouse.Callback() {
                @Override
                public void OnWarehouseSelected(Warehouse selectWarehouse) {
                    // A null warehouse means nothing was picked, so the stored values and labels
                    // stay unchanged.
                    if (selectWarehouse == null)
                        return;
                    // Each put is a separate edit applied asynchronously. The code and name are
                    // stored first, and then the labels show them.
                    mSettingsPreferences.edit().putString("default_warehouse_id_default_preferences_from", selectWarehouse.getWhsCode()).apply();
                    mSettingsPreferences.edit().putString("default_warehouse_name_default_preferences_from", selectWarehouse.getWhsName()).apply();
                    select_from_warehouse_default_prefernces.setText(getString(R.string.agent_settings_activity_set_default_from_warehouse) + ": " + selectWarehouse.getWhsName());
                    select_from_warehouse_id_default_prefernces.setText(getString(R.string.agent_settings_activity_default_warehouse_id, selectWarehouse.getWhsCode()));

                    // Picking the warehouse with code "00" clears the default: both keys are
                    // overwritten with "", which onViewCreated reads as none, and the labels
                    // return to their unset text.
                    if (selectWarehouse.getWhsCode().equals("00")) {
                        mSettingsPreferences.edit().putString("default_warehouse_id_default_preferences_from", "").apply();
                        mSettingsPreferences.edit().putString("default_warehouse_name_default_preferences_from", "").apply();

                        select_from_warehouse_default_prefernces.setText(getString(R.string.agent_settings_activity_set_default_from_warehouse));
                        select_from_warehouse_id_default_prefernces.setText(getString(R.string.agent_settings_activity_set_default_warehouse_not_selected));
                    }
                }
            });

            // The dismiss listener does nothing. Closing the picker without a choice keeps
            // whatever was stored before.
            dialogSelectWarehouseDefaultPreferences.show();
            dialogSelectWarehouseDefaultPreferences.setOnDismissListener(dialog -> {

            });

        });

        // Default warehouse to for stock activity

        layout_to_warehouse_default_prefernces_for_stock_activity.setOnClickListener(v -> {

            // Mirror of the from picker, writing the _to keys and labels.
            DialogSelectWarehouse dialogSelectWarehouseDefaultPreferences = new DialogSelectWarehouse(getActivity(), new DialogSelectWarehouse.Callback() {
                @Override
                public void OnWarehouseSelected(Warehouse selectWarehouse) {
                    if (selectWarehouse == null)
                        return;
                    mSettingsPreferences.edit().putString("default_warehouse_id_default_preferences_to", selectWarehouse.getWhsCode()).apply();
                    mSettingsPreferences.edit().putString("default_warehouse_name_default_preferences_to", selectWarehouse.getWhsName()).apply();

                    select_to_warehouse_default_prefernces.setText(getString(R.string.agent_settings_activity_set_default_to_warehouse) + ": " + selectWarehouse.getWhsName());
                    select_to_warehouse_default_prefernces_code.setText(getString(R.string.agent_settings_activity_default_warehouse_id, selectWarehouse.getWhsCode()));

                    // Code "00" clears the to-default in the same way as the from picker.
                    if (selectWarehouse.getWhsCode().equals("00")) {
                        mSettingsPreferences.edit().putString("default_warehouse_id_default_preferences_to", "").apply();
                        mSettingsPreferences.edit().putString("default_warehouse_name_default_preferences_to", "").apply();

                        select_to_warehouse_default_prefernces.setText(getString(R.string.agent_settings_activity_set_default_to_warehouse));
                        select_to_warehouse_default_prefernces_code.setText(getString(R.string.agent_settings_activity_set_default_warehouse_not_selected));
                    }
                }
            });

            dialogSelectWarehouseDefaultPreferences.show();
            dialogSelectWarehouseDefaultPreferences.setOnDismissListener(dialog -> {

            });

        });

        // expand or collapse the default warehouse preferences
        layout_warehouse_default_prefernces.setOnClickListener(v -> toggleExpandableSection(layout_expanded_warehouse_default_prefernces, arrow_warehouse_default_preferncese));


        // The header and the arrow both toggle the same section with the same arrow, so their
        // rotation state stays shared.
        arrow_warehouse_default_preferncese.setOnClickListener(v -> toggleExpandableSection(layout_expanded_warehouse_default_prefernces, arrow_warehouse_default_preferncese));

        // The partner picker's callback stores the name and code under the keys onViewCreated
        // reads, so the choice shows again the next time the screen opens.
        select_bp_card.setOnClickListener(v -> {
            final DialogSelectBPCard dialogSelectBPCard = new DialogSelectBPCard(getActivity(), selectedBPCard -> {

                bpCard = selectedBPCard;

                mSettingsPreferences.edit().putString("default_bp_name_default_preferences", bpCard.getCardName()).apply();
                mSettingsPreferences.edit().putString("default_bp_code_default_preferences", bpCard.getCardCode()).apply();

                dialog_bp_name.setText(bpCard.getCardName());
                dialog_bp_code.setText(bpCard.getCardCode());
            });
            dialogSelectBPCard.show();
        });


    }

    private void initializeViews(View view) {

        // The card is sized only when an activity is present; otherwise it keeps its layout size.
        card_view_edit_form_drawer = (CardView) view.findViewById(R.id.card_view_edit_form_drawer);

        // orientation is 1 for landscape and 0 otherwise; cardWidth stays 0 if there is no
        // activity.
        int orientation = 0, cardWidth = 0;

        if (getActivity() != null) {
            Resources resources = getResources();

            boolean isTablet = resources.getBoolean(R.bool.is_tablet);

            if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                orientation = 1;
            }

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // dpWidth holds the display width in pixels, taken from the default display metrics.
            double dpWidth = displayMetrics.widthPixels;

            // Phones use 80% of the width in portrait and 60% in landscape; tablets use 50% in
            // either. For example, a 1080 px portrait phone gets 864 px, and a 2340 px landscape
            // phone gets 1404 px.
            if (orientation == 0 && !isTablet) {
                cardWidth = (int) (dpWidth * 0.8);
            } else if (orientation == 1 && !isTablet) {
                cardWidth = (int) (dpWidth * 0.6);
            } else {
                cardWidth = (int) (dpWidth * 0.5);
            }

            // The existing layout params are changed in place and set back on the card, so the
            // card fills the parent's height.
            ViewGroup.LayoutParams layout_params = card_view_edit_form_drawer.getLayoutParams();
            layout_params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layout_params.width = cardWidth;

            card_view_edit_form_drawer.setLayoutParams(layout_params);

        }

        select_from_warehouse_default_prefernces = view.findViewById(R.id.select_from_warehouse_default_prefernces);
        layout_expanded_warehouse_default_prefernces = view.findViewById(R.id.layout_expanded_warehouse_default_prefernces);
        // The section starts hidden, which matches an arrow at rotation 0 that the toggle reads as
        // collapsed.
        layout_expanded_warehouse_default_prefernces.setVisibility(View.GONE);
        arrow_warehouse_default_preferncese = view.findViewById(R.id.arrow_warehouse_default_preferncese);
        layout_from_warehouse_default_prefernces_for_stock_activity = view.findViewById(R.id.layout_select_from_warehouse_default_prefernces);
        layout_to_warehouse_default_prefernces_for_stock_activity = view.findViewById(R.id.layout_select_to_warehouse_default_prefernces);
        layout_warehouse_default_prefernces = view.findViewById(R.id.layout_warehouse_default_prefernces);
        select_to_warehouse_default_prefernces_code = view.findViewById(R.id.select_to_warehouse_default_prefernces_code);

        select_from_warehouse_id_default_prefernces = view.findViewById(R.id.select_from_warehouse_id_default_prefernces);
        select_to_warehouse_default_prefernces = view.findViewById(R.id.select_to_warehouse_default_prefernces);

        help_default_to_warehouse = view.findViewById(R.id.help_default_to_warehouse);
        help_default_from_warehouse = view.findViewById(R.id.help_default_from_warehouse);
        help_default_warehouse_bp = view.findViewById(R.id.help_default_warehouse_bp);
        helpItemWeight = view.findViewById(R.id.psa_help_item_weight);
        psa_help_show_docs_in_doc_copy = view.findViewById(R.id.psa_help_show_docs_in_doc_copy);
        help_prevent_watching_copy_request = view.findViewById(R.id.help_prevent_watching_copy_request);
        // Each help button maps to one HELP value, and showHelpDialog turns that value into a
        // message string.
        help_default_to_warehouse.setOnClickListener((View v) -> showHelpDialog(HELP.HELP_DEFAULT_TO_WAREHOUSE));
        help_default_from_warehouse.setOnClickListener((View v) -> showHelpDialog(HELP.HELP_DEFAULT_FROM_WAREHOUSE));
        help_default_warehouse_bp.setOnClickListener((View v) -> showHelpDialog(HELP.HELP_DISPLAY_DEFAULT_WAREHOUSE_BP));
        helpItemWeight.setOnClickListener((View v) -> showHelpDialog(HELP.HELP_ITEM_WEIGHT));
        psa_help_show_docs_in_doc_copy.setOnClickListener((View v) -> showHelpDialog(HELP.HELP_DOCS_IN_COPY_DOCS));
        help_prevent_watching_copy_request.setOnClickListener((View v) -> showHelpDialog(HELP.HELP_PREVENT_STOCK_REQUEST));

        select_bp_card = view.findViewById(R.id.select_bp_card);
        dialog_bp_name = view.findViewById(R.id.dialog_bp_name);
        dialog_bp_code = view.findViewById(R.id.dialog_bp_code);
        button_clear_card = view.findViewById(R.id.button_clear_card);
        // Clearing stores "" under both keys rather than removing them. On the next load the name
        // "" differs from the hint, so the labels come up empty.
        button_clear_card.setOnClickListener(view1 -> {
            dialog_bp_name.setText("");
            dialog_bp_code.setText("");
            mSettingsPreferences.edit().putString("default_bp_code_default_preferences", "").apply();
            mSettingsPreferences.edit().putString("default_bp_name_default_preferences", "").apply();
        });

        // Each switch field is bound to its layout id here; onViewCreated and
        // initializeSwitchListeners both rely on these fields.
        enable_creating_quotations_switch = view.findViewById(R.id.permissions_settings_activity_enable_creating_quotations);
        enable_creating_orders_switch = view.findViewById(R.id.permissions_settings_activity_enable_creating_orders);
        enable_creating_delivery_notes_switch = view.findViewById(R.id.permissions_settings_activity_enable_delivery_notes);
        enable_creating_invoices_switch = view.findViewById(R.id.permissions_settings_activity_enable_creating_invoices);
        enable_creating_returns_switch = view.findViewById(R.id.permissions_settings_activity_enable_creating_returns);
        enable_creating_ar_credit_switch = view.findViewById(R.id.permissions_settings_activity_enable_creating_ar_credit);
        enable_creating_reserve_invoices_switch = view.findViewById(R.id.permissions_settings_activity_enable_creating_reserve_invoices);
        enable_creating_return_request_switch = view.findViewById(R.id.permissions_settings_activity_enable_return_request);

        switch_prevent_watching_copy_request = view.findViewById(R.id.switch_prevent_watching_copy_request);

        enable_purchases_module_for_purchase_order = view.findViewById(R.id.permissions_settings_activity_enable_purchases_module_orders);
        enable_purchases_module_for_purchase_goods_receipt_po = view.findViewById(R.id.permissions_settings_activity_enable_purchases_module_goods_receipt);

        purchases_module_request = view.findViewById(R.id.permissions_settings_activity_enable_purchases_module_request);
        enable_purchase_quotations = view.findViewById(R.id.permissions_settings_activity_enable_enable_purchase_quotations);

        enable_production_order = view.findViewById(R.id.enable_production_order);
        enable_receipt_from_production = view.findViewById(R.id.enable_receipt_from_production);

        customer_bp_hide_switch = view.findViewById(R.id.customer_bp_hide_switch);
        customer_contacts_hide_switch = view.findViewById(R.id.customer_contacts_hide_switch);
        manage_items_hide_switch = view.findViewById(R.id.manage_items_hide_switch);
        sn_items_hide_switch = view.findViewById(R.id.sn_items_hide_switch);
        wms_stock_counting_switch = view.findViewById(R.id.wms_stock_counting_switch);
        wms_pick_list_switch = view.findViewById(R.id.wms_pick_list_switch);
        stock_transfer_request_switch = view.findViewById(R.id.stock_transfer_request_switch);
        stock_transfer_switch = view.findViewById(R.id.stock_transfer_switch);
        collection_switch = view.findViewById(R.id.collection_switch);
        stock_transfer_copy_list_switch = view.findViewById(R.id.stock_transfer_copy_list_switch);
        stock_warehouse_report_switch = view.findViewById(R.id.stock_warehouse_report_switch);
        goods_receipt_switch = view.findViewById(R.id.goods_receipt_switch);
        goods_issue_switch = view.findViewById(R.id.goods_issue_switch);

        reports_general_ledger_hide_switch = view.findViewById(R.id.reports_general_ledger_hide_switch);
        reports_documents_copy_hide_switch = view.findViewById(R.id.reports_documents_copy_hide_switch);
        reports_drafts_copy_hide_switch = view.findViewById(R.id.reports_drafts_copy_hide_switch);
        reports_receipts_copy_hide_switch = view.findViewById(R.id.reports_receipts_copy_hide_switch);
        reports_sales_man_hide_switch = view.findViewById(R.id.reports_sales_man_hide_switch);
        reports_distribution_hide_switch = view.findViewById(R.id.reports_distribution_hide_switch);
        reports_item_sales_hide_switch = view.findViewById(R.id.reports_item_sales_hide_switch);
        reports_open_documents_hide_switch = view.findViewById(R.id.reports_open_documents_hide_switch);
        reports_customer_debt_aging_hide_switch = view.findViewById(R.id.reports_customer_debt_aging_hide_switch);
        reports_personal_reports_hide_switch = view.findViewById(R.id.reports_personal_reports_hide_switch);
        reports_track_reports_hide_switch = view.findViewById(R.id.reports_track_reports_hide_switch);

        reports_sap_query_switch = view.findViewById(R.id.reports_sap_query);

        receipt_hide_switch = view.findViewById(R.id.receipt_hide_switch);
        receipt_credit_card_hide_switch = view.findViewById(R.id.receipt_credit_card_hide_switch);

        activities_calendar_hide_switch = view.findViewById(R.id.activities_calendar_hide_switch);
        activities_list_hide_switch = view.findViewById(R.id.activities_list_hide_switch);

        service_call_switch = view.findViewById(R.id.service_call_switch);
        service_equipment_switch = view.findViewById(R.id.service_equipment_switch);

        saved_documents_switch = view.findViewById(R.id.saved_documents_switch);
        auto_send_documents_log_swith = view.findViewById(R.id.auto_send_log_switch);

        allowed_create_doc_or_draft = view.findViewById(R.id.psa_allowed_create_doc_or_draft);

        allowedItemWeight = view.findViewById(R.id.psa_allowed_item_weight);
        psa_allowed_show_docs_in_doc_copy = view.findViewById(R.id.psa_allowed_show_docs_in_doc_copy);

        cb_all_sales = view.findViewById(R.id.cb_all_sales);
        cb_all_purchases = view.findViewById(R.id.cb_all_purchases);
        cb_all_production = view.findViewById(R.id.cb_all_production);
        cb_all_wms = view.findViewById(R.id.cb_all_wms);
        cb_all_customers = view.findViewById(R.id.cb_all_customers);
        // cb_all_items is bound to the id cb_hide_item_catalog, and it stores
        // "enable_item_catalog" as its checked state.
        cb_all_items = view.findViewById(R.id.cb_hide_item_catalog);
        cb_enable_cash_register = view.findViewById(R.id.cb_enable_cash_register);
        cb_enable_sales_opportunities = view.findViewById(R.id.cb_enable_sales_opportunities);
        cb_enable_all_reports = view.findViewById(R.id.cb_enable_all_reports);
        cb_enable_all_receipt = view.findViewById(R.id.cb_enable_all_receipt);
        cb_enable_location = view.findViewById(R.id.cb_enable_location);
        cb_enable_all_activities = view.findViewById(R.id.cb_enable_all_activities);
        cb_enable_all_service = view.findViewById(R.id.cb_enable_all_service);
        cb_enable_all_documents_log = view.findViewById(R.id.cb_enable_all_documents_log);
        cb_enable_time_clock = view.findViewById(R.id.cb_enable_time_clock);

        main_form_container_layout = view.findViewById(R.id.main_form_container_layout);
        expanded_main_form_container_layout = view.findViewById(R.id.expanded_main_form_container_layout);
        // Each body is hidden at the start so that the first tap on its header expands it, because
        // the arrows start at rotation 0.
        expanded_main_form_container_layout.setVisibility(View.GONE);
        sales_layout = view.findViewById(R.id.sales_layout);
        expanded_sales_layout = view.findViewById(R.id.expanded_sales_layout);
        expanded_sales_layout.setVisibility(View.GONE);
        purchase_layout = view.findViewById(R.id.purchase_layout);
        expanded_purchase_layout = view.findViewById(R.id.expanded_purchase_layout);
        expanded_purchase_layout.setVisibility(View.GONE);
        wms_layout = view.findViewById(R.id.wms_layout);
        expanded_wms_layout = view.findViewById(R.id.expanded_wms_layout);
        expanded_wms_layout.setVisibility(View.GONE);
        production_layout = view.findViewById(R.id.production_layout);
        expanded_production_layout = view.findViewById(R.id.expanded_production_layout);
        expanded_production_layout.setVisibility(View.GONE);
        customer_layout = view.findViewById(R.id.customer_layout);
        expanded_customer_layout = view.findViewById(R.id.expanded_customer_layout);
        expanded_customer_layout.setVisibility(View.GONE);
        items_layout = view.findViewById(R.id.items_layout);
        expanded_items_layout = view.findViewById(R.id.expanded_items_layout);
        expanded_items_layout.setVisibility(View.GONE);
        reports_layout = view.findViewById(R.id.reports_layout);
        expanded_reports_layout = view.findViewById(R.id.expanded_reports_layout);
        expanded_reports_layout.setVisibility(View.GONE);
        receipt_layout = view.findViewById(R.id.receipt_layout);
        expanded_receipt_layout = view.findViewById(R.id.expanded_receipt_layout);
        expanded_receipt_layout.setVisibility(View.GONE);
        activities_layout = view.findViewById(R.id.activities_layout);
        expanded_activities_layout = view.findViewById(R.id.expanded_activities_layout);
        expanded_activities_layout.setVisibility(View.GONE);
        service_layout = view.findViewById(R.id.service_layout);
        expanded_service_layout = view.findViewById(R.id.expanded_service_layout);
        expanded_service_layout.setVisibility(View.GONE);
        documents_log_layout = view.findViewById(R.id.documents_log_layout);
        expanded_documents_log_layout = view.findViewById(R.id.expanded_documents_log_layout);
        expanded_documents_log_layout.setVisibility(View.GONE);

        // Each arrow is looked up by id on the captured root view at tap time, not kept in a
        // field.
        main_form_container_layout.setOnClickListener(v -> toggleSectionInput(expanded_main_form_container_layout, view.findViewById(R.id.main_form_container_arrow)));
        sales_layout.setOnClickListener(v -> toggleSectionInput(expanded_sales_layout, view.findViewById(R.id.sales_arrow)));
        purchase_layout.setOnClickListener(v -> toggleSectionInput(expanded_purchase_layout, view.findViewById(R.id.purchase_arrow)));
        wms_layout.setOnClickListener(v -> toggleSectionInput(expanded_wms_layout, view.findViewById(R.id.wms_arrow)));
        production_layout.setOnClickListener(v -> toggleSectionInput(expanded_production_layout, view.findViewById(R.id.production_arrow)));
        customer_layout.setOnClickListener(v -> toggleSectionInput(expanded_customer_layout, view.findViewById(R.id.customer_arrow)));
        items_layout.setOnClickListener(v -> toggleSectionInput(expanded_items_layout, view.findViewById(R.id.items_arrow)));
        reports_layout.setOnClickListener(v -> toggleSectionInput(expanded_reports_layout, view.findViewById(R.id.reports_arrow)));
        receipt_layout.setOnClickListener(v -> toggleSectionInput(expanded_receipt_layout, view.findViewById(R.id.receipt_arrow)));
        activities_layout.setOnClickListener(v -> toggleSectionInput(expanded_activities_layout, view.findViewById(R.id.activities_arrow)));
        service_layout.setOnClickListener(v -> toggleSectionInput(expanded_service_layout, view.findViewById(R.id.service_arrow)));
        documents_log_layout.setOnClickListener(v -> toggleSectionInput(expanded_documents_log_layout, view.findViewById(R.id.service_arrow)));

    }

    private void initializeSwitchListeners() {
        // Calling setChecked on a child fires that child's listener only when its state actually
        // changes. That listener writes the child's key and refreshes the drawer, so one tap can
        // cause up to nine refreshes here: eight children plus the group's own.
        cb_all_sales.setOnCheckedChangeListener((buttonView, isChecked) -> {
            enable_creating_quotations_switch.setChecked(isChecked);
            enable_creating_orders_switch.setChecked(isChecked);
            enable_creating_delivery_notes_switch.setChecked(isChecked);
            enable_creating_invoices_switch.setChecked(isChecked);
            enable_creating_returns_switch.setChecked(isChecked);
            enable_creating_ar_credit_switch.setChecked(isChecked);
            enable_creating_reserve_invoices_switch.setChecked(isChecked);
            enable_creating_return_request_switch.setChecked(isChecked);

            // The group's own flag is written after its children, independently of them.
            mPermissionPreferences.edit().putBoolean("enable_sales", isChecked).apply();
            refreshNavigationDrawerAdapter();
        });

        cb_all_purchases.setOnCheckedChangeListener((buttonView, isChecked) -> {
            enable_purchases_module_for_purchase_order.setChecked(isChecked);
            enable_purchases_module_for_purchase_goods_receipt_po.setChecked(isChecked);
            purchases_module_request.setChecked(isChecked);
            enable_purchase_quotations.setChecked(isChecked);
            mPermissionPreferences.edit().putBoolean("enable_purchases", isChecked).apply();
            refreshNavigationDrawerAdapter();
        });

        cb_all_production.setOnCheckedChangeListener((buttonView, isChecked) -> {
            enable_production_order.setChecked(isChecked);
            enable_receipt_from_production.setChecked(isChecked);
            mPermissionPreferences.edit().putBoolean("enable_production", isChecked).apply();
            refreshNavigationDrawerAdapter();
        });


        // All nine warehouse switches follow the group, including the three that default to off.
        cb_all_wms.setOnCheckedChangeListener((buttonView, isChecked) -> {
            wms_stock_counting_switch.setChecked(isChecked);
            wms_pick_list_switch.setChecked(isChecked);
            stock_transfer_request_switch.setChecked(isChecked);
            stock_transfer_switch.setChecked(isChecked);
            collection_switch.setChecked(isChecked);
            stock_transfer_copy_list_switch.setChecked(isChecked);
            stock_warehouse_report_switch.setChecked(isChecked);
            goods_receipt_switch.setChecked(isChecked);
            goods_issue_switch.setChecked(isChecked);
            mPermissionPreferences.edit().putBoolean("enable_wms", isChecked).apply();
            refreshNavigationDrawerAdapter();
        });

        cb_all_customers.setOnCheckedChangeListener((buttonView, isChecked) -> {
            customer_bp_hide_switch.setChecked(isChecked);
            customer_contacts_hide_switch.setChecked(isChecked);
            mPermissionPreferences.edit().putBoolean("enable_customers", isChecked).apply();
            refreshNavigationDrawerAdapter();
        });

        cb_all_items.setOnCheckedChangeListener((buttonView, isChecked) -> {
            manage_items_hide_switch.setChecked(isChecked);
            sn_items_hide_switch.setChecked(isChecked);
            mPermissionPreferences.edit().putBoolean("enable_item_catalog", isChecked).apply();
            refreshNavigationDrawerAdapter();
        });

        // Sets all twelve report switches, including the personal, track and query ones declared
        // apart from the others.
        cb_enable_all_reports.setOnCheckedChangeListener((buttonView, isChecked) -> {
            reports_general_ledger_hide_switch.setChecked(isChecked);
            reports_documents_copy_hide_switch.setChecked(isChecked);
            reports_drafts_copy_hide_switch.setChecked(isChecked);
            reports_receipts_copy_hide_switch.setChecked(isChecked);
            reports_sales_man_hide_switch.setChecked(isChecked);
            reports_distribution_hide_switch.setChecked(isChecked);
            reports_item_sales_hide_switch.setChecked(isChecked);
            reports_open_documents_hide_switch.setChecked(isChecked);
            reports_customer_debt_aging_hide_switch.setChecked(isChecked);
            reports_personal_reports_hide_switch.setChecked(isChecked);
            reports_track_reports_hide_switch.setChecked(isChecked);
            reports_sap_query_switch.setChecked(isChecked);
            mPermissionPreferences.edit().putBoolean("enable_reports", isChecked).apply();
            refreshNavigationDrawerAdapter();
        });

        cb_enable_all_receipt.setOnCheckedChangeListener((buttonView, isChecked) -> {
            receipt_hide_switch.setChecked(isChecked);
            receipt_credit_card_hide_switch.setChecked(isChecked);
            mPermissionPreferences.edit().putBoolean("enable_receipts", isChecked).apply();
            refreshNavigationDrawerAdapter();
        });


        cb_enable_all_activities.setOnCheckedChangeListener((buttonView, isChecked) -> {
            activities_calendar_hide_switch.setChecked(isChecked);
            activities_list_hide_switch.setChecked(isChecked);
            mPermissionPreferences.edit().putBoolean("enable_activities", isChecked).apply();
            refreshNavigationDrawerAdapter();
        });

        cb_enable_all_service.setOnCheckedChangeListener((buttonView, isChecked) -> {
            service_call_switch.setChecked(isChecked);
            service_equipment_switch.setChecked(isChecked);
            mPermissionPreferences.edit().putBoolean("enable_all_service_call", isChecked).apply();
            refreshNavigationDrawerAdapter();
        });

        cb_enable_all_documents_log.setOnCheckedChangeListener((buttonView, isChecked) -> {
            saved_documents_switch.setChecked(isChecked);
            auto_send_documents_log_swith.setChecked(isChecked);
            mPermissionPreferences.edit().putBoolean("enable_all_saved_documents", isChecked).apply();
            refreshNavigationDrawerAdapter();
        });

        // Sales switches
        enable_creating_quotations_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // A child listener writes only its own key and never updates its group box, so a group
            // box can stay checked while some of its children are off.
            mPermissionPreferences.edit().putBoolean("enable_creating_quotations", isChecked).apply();
            refreshNavigationDrawerAdapter();
        });
        enable_creating_orders_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPermissionPreferences.edit().putBoolean("enable_creating_orders", isChecked).apply();
            refreshNavigationDrawerAdapter();
        });
        enable_creating_delivery_notes_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPermissionPreferences.edit().putBoolean("enable_delivery_notes", isChecked).apply();
            refreshNavigationDrawerAdapter();
        });
        enable_creating_invoices_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPermissionPreferences.edit().putBoolean("enable_creating_invoices", isChecked).apply();
            refreshNavigationDrawerAdapter();
        });
        enable_creating_returns_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPermissionPreferences.edit().putBoolean("enable_creating_returns", isChecked).apply();
            refreshNavigationDrawerAdapter();
        });
        enable_creating_ar_credit_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPermissionPreferences.edit().putBoolean("enable_creating_ar_credit", isChecked).apply();
            refreshNavigationDrawerAdapter();
        });
        enable_creating_reserve_invoices_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPermissionPreferences.edit().putBoolean("enable_creating_reserve_invoices", isChecked).apply();
            refreshNavigationDrawerAdapter();
        });
        // The return-request switch is part of the sales group as well, and cb_all_sales sets it
        // too.
        enable_creating_return_request_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPermissionPreferences.edit().putBoolean("enable_creating_return_request", isChecked).apply();
            refreshNavigationDrawerAdapter();
        });

        // Purchase and production switches
        enable_purchases_module_for_purchase_order.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPermissionPreferences.edit().putBoolean("enable_purchases_module_purchase_order", isChecked).apply();
            refreshNavigationDrawerAdapter();
        });
        enable_purchases_module_for_purchase_goods_receipt_po.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPermissionPreferences.edit().putBoolean("enable_module_goods_receipt_po", isChecked).apply();
            refreshNavigationDrawerAdapter();
        });

        purchases_module_request.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPermissionPreferences.edit().putBoolean("enable_module_request_purchase", isChecked).apply();
            refreshNavigationDrawerAdapter();
        });
        enable_production_order.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPermissionPreferences.edit().putBoolean("enable_production_order", isChecked).apply();
            refreshNavigationDrawerAdapter();
        });
        enable_receipt_from_production.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPermissionPreferences.edit().putBoolean("receipt_from_production", isChecked).apply();
            refreshNavigationDrawerAdapter();
        });
        enable_purchase_quotations.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPermissionPreferences.edit().putBoolean("enable_purchase_quotations", isChecked).apply();
            refreshNavigationDrawerAdapter();
        });

        // customers
        customer_bp_hide_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPermissionPreferences.edit().putBoolean("customer_bp_hide", isChecked).apply();
            refreshNavigationDrawerAdapter();
        });
        customer_contacts_hide_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPermissionPreferences.edit().putBoolean("customer_contacts_hide", isChecked).apply();
            refreshNavigationDrawerAdapter();
        });

        // Logistics
        manage_items_hide_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPermissionPreferences.edit().putBoolean("manage_items_hide", isChecked).apply();
            refreshNavigationDrawerAdapter();
        });

        sn_items_hide_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPermissionPreferences.edit().putBoolean("sn_items_hide", isChecked).apply();
            refreshNavigationDrawerAdapter();
        });

        wms_stock_counting_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPermissionPreferences.edit().putBoolean("enable_stock_counting", isChecked).apply();
            refreshNavigationDrawerAdapter();
        });
        wms_pick_list_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPermissionPreferences.edit().putBoolean("enable_pick_list", isChecked).apply();
            refreshNavigationDrawerAdapter();
        });
        stock_transfer_request_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPermissionPreferences.edit().putBoolean("enable_stock_transfer_request", isChecked).apply();
            refreshNavigationDrawerAdapter();
        });
        stock_transfer_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPermissionPreferences.edit().putBoolean("enable_stock_transfer", isChecked).apply();
            refreshNavigationDrawerAdapter();
        });

        collection_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPermissionPreferences.edit().putBoolean("enable_collection", isChecked).apply();
            refreshNavigationDrawerAdapter();
        });
        stock_transfer_copy_list_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPermissionPreferences.edit().putBoolean("enable_stock_transfer_copy_list", isChecked).apply();
            refreshNavigationDrawerAdapter();
        });
        stock_warehouse_report_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPermissionPreferences.edit().putBoolean("enable_stock_warehouse_report", isChecked).apply();
            refreshNavigationDrawerAdapter();
        });
        goods_receipt_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPermissionPreferences.edit().putBoolean("enable_goods_receipt", isChecked).apply();
            refreshNavigationDrawerAdapter();
        });
        goods_issue_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPermissionPreferences.edit().putBoolean("enable_goods_issue", isChecked).apply();
            refreshNavigationDrawerAdapter();
        });
        // The cash register and sales opportunity boxes are stand-alone: they store their own flag
        // and refresh the drawer, with no children.
        cb_enable_cash_register.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPermissionPreferences.edit().putBoolean("enable_cash_register", isChecked).apply();
            refreshNavigationDrawerAdapter();
        });
        cb_enable_sales_opportunities.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPermissionPreferences.edit().putBoolean("enable_sales_opportunity", isChecked).apply();
            refreshNavigationDrawerAdapter();
        });

        // reports
        reports_general_ledger_hide_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPermissionPreferences.edit().putBoolean("enable_import_general_ledger_report", isChecked).apply();
            refreshNavigationDrawerAdapter();
        });
        reports_documents_copy_hide_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPermissionPreferences.edit().putBoolean("enable_import_document_copy_report", isChecked).apply();
            refreshNavigationDrawerAdapter();
        });
        reports_drafts_copy_hide_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPermissionPreferences.edit().putBoolean("enable_draft_copy", isChecked).apply();
            refreshNavigationDrawerAdapter();
        });
        reports_receipts_copy_hide_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPermissionPreferences.edit().putBoolean("enable_import_receipt_copy_report", isChecked).apply();
            refreshNavigationDrawerAdapter();
        });
        reports_sales_man_hide_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPermissionPreferences.edit().putBoolean("enable_import_sales_man_sales_report", isChecked).apply();
            refreshNavigationDrawerAdapter();
        });
        reports_distribution_hide_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPermissionPreferences.edit().putBoolean("enable_distribution", isChecked).apply();
            refreshNavigationDrawerAdapter();
        });
        reports_item_sales_hide_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPermissionPreferences.edit().putBoolean("enable_item_sales", isChecked).apply();
            refreshNavigationDrawerAdapter();
        });
        reports_open_documents_hide_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPermissionPreferences.edit().putBoolean("enable_import_open_document_report", isChecked).apply();
            refreshNavigationDrawerAdapter();
        });
        reports_customer_debt_aging_hide_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPermissionPreferences.edit().putBoolean("enable_customer_debt_aging", isChecked).apply();
            refreshNavigationDrawerAdapter();
        });

        reports_personal_reports_hide_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPermissionPreferences.edit().putBoolean("enable_personal_reports", isChecked).apply();
            refreshNavigationDrawerAdapter();
        });

        reports_track_reports_hide_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPermissionPreferences.edit().putBoolean("enable_track_reports", isChecked).apply();
            refreshNavigationDrawerAdapter();
        });

        reports_sap_query_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPermissionPreferences.edit().putBoolean("reports_sap_query", isChecked).apply();
            refreshNavigationDrawerAdapter();
        });

        // receipts
        receipt_hide_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPermissionPreferences.edit().putBoolean("enable_creating_receipts", isChecked).apply();
            refreshNavigationDrawerAdapter();
        });
        receipt_credit_card_hide_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPermissionPreferences.edit().putBoolean("enable_receipts_credit_card", isChecked).apply();
            refreshNavigationDrawerAdapter();
        });

        // The location box has no group and no children.
        cb_enable_location.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPermissionPreferences.edit().putBoolean("enable_location", isChecked).apply();
            refreshNavigationDrawerAdapter();
        });

        // activities
        activities_calendar_hide_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPermissionPreferences.edit().putBoolean("activity_calendar_hide", isChecked).apply();
            refreshNavigationDrawerAdapter();
        });
        activities_list_hide_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPermissionPreferences.edit().putBoolean("activity_list_hide", isChecked).apply();
            refreshNavigationDrawerAdapter();
        });

        // service
        service_call_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPermissionPreferences.edit().putBoolean("enable_service_call", isChecked).apply();
            refreshNavigationDrawerAdapter();
        });
        service_equipment_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPermissionPreferences.edit().putBoolean("enable_equipment_card", isChecked).apply();
            refreshNavigationDrawerAdapter();
        });

        // saved documents
        saved_documents_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPermissionPreferences.edit().putBoolean("enable_saved_documents", isChecked).apply();
            refreshNavigationDrawerAdapter();
        });
        auto_send_documents_log_swith.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPermissionPreferences.edit().putBoolean("auto_send_documents_log", isChecked).apply();
            refreshNavigationDrawerAdapter();
        });
        cb_enable_time_clock.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPermissionPreferences.edit().putBoolean("enable_time_clock", isChecked).apply();
            refreshNavigationDrawerAdapter();
        });

        allowed_create_doc_or_draft.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The flag is stored before the dialog opens. Turning the switch off keeps the
            // document sets already saved in the settings file.
            mPermissionPreferences.edit().putBoolean("allowed_create_doc_or_draft", isChecked).apply();
            if (isChecked) {
                openAllowedDocumentsDialog();
            }
        });

        allowedItemWeight.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // This switch only stores its flag; no drawer refresh follows.
            mPermissionPreferences.edit().putBoolean("allowed_item_weight", isChecked).apply();
        });


        psa_allowed_show_docs_in_doc_copy.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Same pattern as the document/draft switch, but it opens the copy-document dialog and
            // writes the permissions file.
            mPermissionPreferences.edit().putBoolean("filter_docs_in_doc_copy", isChecked).apply();
            if (isChecked) {
                openAllowedDocumentsInCopyDocFragment();
            }
        });


        switch_prevent_watching_copy_request.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Writes to the settings file and does not refresh the drawer.
            mSettingsPreferences.edit().putBoolean("enable_watch_transfer_request", isChecked).apply();
        });


    }


    /**
     * Each of the six HELP values has its own string resource, so message is never left empty for
     * the current values. The dialog only shows text.
     */
    private void showHelpDialog(PermissionSettingFragmentForm.HELP helpType) {
        String message = "";
        switch (helpType) {
            case HELP_DEFAULT_FROM_WAREHOUSE:
                message = getString(R.string.permmission_settings_fragment_help_default_warehouse_from);
                break;
            case HELP_DEFAULT_TO_WAREHOUSE:
                message = getString(R.string.permmission_settings_fragment_help_default_warehouse_to);
                break;
            case HELP_DISPLAY_DEFAULT_WAREHOUSE_BP:
                message = getString(R.string.permmission_settings_fragment_help_default_warehouse_bp);
                break;
            case HELP_ITEM_WEIGHT:
                message = getString(R.string.permmission_settings_fragment_help_item_weight);
                break;
            case HELP_PREVENT_STOCK_REQUEST:
                message = getString(R.string.permmission_settings_fragment_help_prevent_watching_request);
                break;
            case HELP_DOCS_IN_COPY_DOCS:
                message = getString(R.string.permmission_settings_fragment_help_prevent_docs_in_doc_fragment);
                break;
        }

        // The OK button has a null listener, and AlertDialog dismisses on any button press, so OK
        // simply closes the dialog.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.global_help))
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null);
        builder.show();
    }

    /**
     * The arrow's current rotation picks the action: at 0 the section expands and the arrow turns
     * to 180 over 250 ms; otherwise it collapses and the arrow returns to 0.
     */
    private void toggleExpandableSection(View layout, View button) {

        button.animate().setDuration(250)
                .rotation(button.getRotation() == 0 ? +180 : 0);

        if (button.getRotation() == 0) {
            ViewAnimationUtils.expand(layout);
        } else {
            ViewAnimationUtils.collapse(layout);
        }

    }

    /**
     * The rotation is read once, before the animation starts, so the choice cannot depend on how
     * far the animation has run. A tap while the arrow is at 90 reads as expanded, so the section
     * collapses and the arrow returns to 0.
     */
    private void toggleSectionInput(View layout, View button) {
        boolean isExpand = button.getRotation() == 0;
        button.animate().setDuration(250)
                .rotation(button.getRotation() == 0 ? +180 : 0);
        if (isExpand) {
            ViewAnimationUtils.expandFast(layout);
        } else {
            ViewAnimationUtils.collapseFast(layout);
        }
    }

    /**
     * getActivity can be null while the fragment is detached, and then no refresh is requested.
     */
    private void refreshNavigationDrawerAdapter() {
        if (getActivity() != null)
            Constants.refreshDrawer(getActivity());
    }

    /**
     * Builds one checkbox row per document type, plus a select-all row inserted at index 0 with
     * type -1. The checked rows are saved by saveAllowedDocumentsInCopyFragment.
     */
    void openAllowedDocumentsInCopyDocFragment() {
        if (getActivity() != null) {

            // The themed context gives the list the ScrollbarRecyclerView style, and the
            // fixed-size flag matches a list whose rows don't change count while open.
            mRecyclerView = new RecyclerView(new ContextThemeWrapper(getActivity(), R.style.ScrollbarRecyclerView));
            mRecyclerView.setHasFixedSize(true);

            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            List<AllowedDocuments> docsList = new ArrayList<>();

            // These numbers are passed through unchanged to DocumentType. The result may be null,
            // and then no adapter is set and the dialog shows an empty list.
            List<DocumentType> documentTypeList = DocumentType.getInstance().getDocumentsList(new Integer[]
                    {
                            1, 2, 3, 4, 5, 6, 8, 9, 1470000113, 10, 41, 234000031
                    });

            // A key of its own; the document/draft dialog keeps the types that may not be created
            // under "allowed_documents_set".
            Set<String> currentSet = mSettingsPreferences.getStringSet(Constants.ALLOWED_DOCUMENTS_COPY_FRAGMENT_SET, null);

            if (documentTypeList != null) {
                for (int i = 0; i < documentTypeList.size(); i++) {
                    AllowedDocuments allowedDocuments;
                    // A row is checked when its type, written as a decimal string, is in the
                    // stored set. This is the same encoding the save method writes.
                    if (currentSet != null) {
                        allowedDocuments = new AllowedDocuments(documentTypeList.get(i).documentName, documentTypeList.get(i).documentType, currentSet.contains(String.valueOf(documentTypeList.get(i).documentType)), false);

                    } else {
                        allowedDocuments = new AllowedDocuments(documentTypeList.get(i).documentName, documentTypeList.get(i).documentType, false, false);
                    }

                    docsList.add(allowedDocuments);
                }
                boolean allSelected;

                // the stored set also holds the "select all" entry
                if (currentSet != null) {
                    // The stored set also contains "-1" when select-all was checked at save time.
                    // For example, with 12 types returned, 13 stored entries mark select-all as
                    // checked.
                    allSelected = (currentSet.size() - 1) == (documentTypeList.size());
                    docsList.add(0, new AllowedDocuments(getActivity().getResources().getString(R.string.select_all), -1, allSelected, false));
                } else {
                    // With no stored set, select-all starts checked only when the type list is
                    // empty.
                    allSelected = documentTypeList.size() == 0;
                    docsList.add(0, new AllowedDocuments(getActivity().getResources().getString(R.string.select_all), -1, allSelected, false));
                }

                AllowedDocumentsInCopyDocAdapter mAdapter = new AllowedDocumentsInCopyDocAdapter(docsList);
                mRecyclerView.setAdapter(mAdapter);
            }

            // The positive button gets a null listener here; onShow replaces the button's click
            // handler so that the dialog closes only when the code dismisses it.
            AlertDialog copyDocsDialog = new AlertDialog.Builder(getActivity())
                    .setPositiveButton(android.R.string.ok, null)
                    .setView(mRecyclerView)
                    .create();

            copyDocsDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {

                    // The button exists only once the dialog is shown, which is why its click
                    // handler is set in onShow.
                    Button button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Saving happens first, so the selection is stored whether or not the
                            // dialog then closes.
                            saveAllowedDocumentsInCopyFragment();

                            List<AllowedDocuments> dataSet = ((AllowedDocumentsInCopyDocAdapter) mRecyclerView.getAdapter()).getDataSet();

                            boolean allSelected = true;
                            AllowedDocuments documentAll = dataSet.get(0);
                            // Row 0 is forced to true so that the loop below judges only the real
                            // document rows. This happens after the save, so the forced flag is
                            // not part of what was just stored.
                            documentAll.setDocument(true);

                            for (int i = 0; i < dataSet.size(); i++) {

                                if (!dataSet.get(i).isDocument()) {
                                    allSelected = false;
                                }
                            }


                            // When every row is checked, an alert is shown and the list stays
                            // open; any other selection closes it.
                            if (allSelected) {
                                String message = getString(R.string.doc_copy_present_alert);
                                AppUtils.showAlertDialog(getActivity(), message);
                            } else {
                                dialog.dismiss();
                            }

                        }
                    });
                }
            });

            copyDocsDialog.show();
        }
    }

    /**
     * Unlike the copy dialog, each row here carries two flags, read from two stored sets, and
     * there is no select-all row. The type list passed to DocumentType is also different.
     */
    void openAllowedDocumentsDialog() {
        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());


            mRecyclerView = new RecyclerView(new ContextThemeWrapper(getActivity(), R.style.ScrollbarRecyclerView));
            mRecyclerView.setHasFixedSize(true);

            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            List<AllowedDocuments> docsList = new ArrayList<>();

            List<DocumentType> documentTypeList = DocumentType.getInstance().getDocumentsList(new Integer[]
                    {
                            1, 2, 3, 4, 5, 6, 41, 234000031, 7, 67, 1250000001
                    });

            // A set that has never been stored leaves every row's flag false.
            Set<String> currentSet = mSettingsPreferences.getStringSet("allowed_documents_set", null);
            Set<String> currentDraftSet = mSettingsPreferences.getStringSet("allowed_draft_set", null);

            if (documentTypeList != null) {
                for (int i = 0; i < documentTypeList.size(); i++) {
                    AllowedDocuments allowedDocuments;


                    allowedDocuments = new AllowedDocuments(documentTypeList.get(i).documentName, documentTypeList.get(i).documentType,
                            (currentSet != null) && currentSet.contains(String.valueOf(documentTypeList.get(i).documentType)),
                            (currentDraftSet != null) && currentDraftSet.contains(String.valueOf(documentTypeList.get(i).documentType)));


                    docsList.add(allowedDocuments);
                }

                AllowedDocumentsAdapter mAdapter = new AllowedDocumentsAdapter(docsList);
                mRecyclerView.setAdapter(mAdapter);
            }
            // The builder's OK listener saves and then lets AlertDialog dismiss as usual.
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> saveAllowedDocuments())
                    .setView(mRecyclerView)
                    .show();

        }
    }

    void saveAllowedDocumentsInCopyFragment() {
        // A missing recycler or adapter, as after a null type list, makes this a no-op. The cast
        // expects the copy dialog to be the last one opened.
        if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {

            List<AllowedDocuments> dataSet = ((AllowedDocumentsInCopyDocAdapter) mRecyclerView.getAdapter()).getDataSet();
            if (dataSet != null) {
                Set<String> docsTypesSet = new HashSet<>();
                for (int i = 0; i < dataSet.size(); i++) {
                    if (dataSet.get(i).isDocument()) {
                        // The select-all row counts too: when it is checked, "-1" goes into the
                        // set, which is why the open path subtracts one from the set size.
                        docsTypesSet.add(String.valueOf(dataSet.get(i).getDocType()));
                    }
                }

                // The stored set is replaced as a whole; when nothing is checked an empty set is
                // written.
                mSettingsPreferences.edit()
                        .putStringSet(Constants.ALLOWED_DOCUMENTS_COPY_FRAGMENT_SET, docsTypesSet).apply();
            }
        }
    }

    void saveAllowedDocuments() {
        // The cast expects the document/draft dialog to be the last one that set mRecyclerView.
        if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {

            List<AllowedDocuments> dataSet = ((AllowedDocumentsAdapter) mRecyclerView.getAdapter()).getDataSet();


            if (dataSet != null) {
                Set<String> docsTypesSet = new HashSet<>();
                Set<String> docsTypesDraftSet = new HashSet<>();
                for (int i = 0; i < dataSet.size(); i++) {
                    // One row can add its type to either set, to both, or to neither.
                    if (dataSet.get(i).isDocument()) {
                        docsTypesSet.add(String.valueOf(dataSet.get(i).getDocType()));
                    }
                    if (dataSet.get(i).isDraft()) {
                        docsTypesDraftSet.add(String.valueOf(dataSet.get(i).getDocType()));
                    }
                }
                // Both sets are always written, even when empty, so unchecking everything clears
                // the earlier stored values.
                mSettingsPreferences.edit()
                        .putStringSet("allowed_documents_set", docsTypesSet).apply();
                mSettingsPreferences.edit()
                        .putStringSet("allowed_draft_set", docsTypesDraftSet).apply();
            }

        }

    }

    /**
     * One list row. The document and draft flags are the checkbox states; the copy dialog uses
     * only the document flag.
     */
    class AllowedDocuments {
        public String docName;
        public int docType;
        public boolean document;
        public boolean draft;

        public AllowedDocuments(String docName, int docType, boolean document, boolean draft) {
            this.docName = docName;
            this.docType = docType;
            this.document = document;
            this.draft = draft;
        }

        public String getDocName() {
            return docName;
        }

        public void setDocName(String docName) {
            this.docName = docName;
        }

        public int getDocType() {
            return docType;
        }

        public void setDocType(int docType) {
            this.docType = docType;
        }

        public boolean isDocument() {
            return document;
        }

        public void setDocument(boolean document) {
            this.document = document;
        }

        public boolean isDraft() {
            return draft;
        }

        public void setDraft(boolean draft) {
            this.draft = draft;
        }
    }

    /**
     * Adapter for the document/draft dialog. It keeps the list object built in
     * openAllowedDocumentsDialog, so checkbox changes land directly in the list that
     * saveAllowedDocuments reads through getDataSet.
     */
    class AllowedDocumentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int SECTION_VIEW = 0;
        private static final int CONTENT_VIEW = 1;

        List<AllowedDocuments> mDataSet;

        public AllowedDocumentsAdapter(List<AllowedDocuments> mDataSet) {
            this.mDataSet = mDataSet;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(new LinearLayout(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            // Rows alternate colors: even positions are white and odd positions get the light
            // tint, so position 0 is white and position 1 is tinted.
            viewHolder.itemView.setBackgroundColor(position % 2 == 1 ? 0xfff1f8ff : Color.WHITE);

            viewHolder.documentName.setText(mDataSet.get(position).getDocName());

            viewHolder.checkBoxDocument.setChecked(mDataSet.get(position).isDocument());
            viewHolder.checkBoxDraft.setChecked(mDataSet.get(position).isDraft());
            viewHolder.checkBoxDocument.setOnCheckedChangeListener(null);
            viewHolder.checkBoxDraft.setOnCheckedChangeListener(null);
            // The new listeners write into the row at the holder's current adapter position,
            // keeping the data list in step with what is ticked.
            viewHolder.checkBoxDocument.setOnCheckedChangeListener((buttonView, isChecked) -> {
                mDataSet.get(viewHolder.getAdapterPosition()).setDocument(isChecked);

            });

            viewHolder.checkBoxDraft.setOnCheckedChangeListener((buttonView, isChecked) -> {
                mDataSet.get(viewHolder.getAdapterPosition()).setDraft(isChecked);

            });


        }

        @Override
        public int getItemCount() {
            return mDataSet.size();
        }

        public List<AllowedDocuments> getDataSet() {
            return mDataSet;
        }

        /**
         * Despite its name, this method replaces the list and redraws every row.
         */
        public void getDataSet(ArrayList<AllowedDocuments> dataSet) {
            this.mDataSet = dataSet;
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // Every row uses the single CONTENT_VIEW layout.
            return CONTENT_VIEW;
        }


        /**
         * Builds each row in code: a vertical LinearLayout holding the bold name, then the
         * document checkbox, then the draft checkbox.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            TextView documentName;
            CheckBox checkBoxDocument;
            CheckBox checkBoxDraft;

            public ViewHolder(View itemView) {
                super(itemView);
                // The padding is computed from the application context, while the margins use the
                // row's own context.
                int padding16dp = AppUtils.dp2px(ApplicationLoader.context, 16);

                LinearLayout linearLayout = (LinearLayout) itemView;
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                LinearLayout.LayoutParams sectionTextLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                sectionTextLP.setMargins(AppUtils.dp2px(itemView.getContext(), 16),
                        AppUtils.dp2px(itemView.getContext(), 4),
                        AppUtils.dp2px(itemView.getContext(), 16),
                        AppUtils.dp2px(itemView.getContext(), 4));

                documentName = new TextView(itemView.getContext());
                // The name uses getColor() and 18 sp bold text; the checkboxes use dark gray 16 sp
                // text.
                documentName.setTextColor(getColor());
                documentName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                documentName.setTypeface(Typeface.DEFAULT_BOLD);
                documentName.setLayoutParams(sectionTextLP);

                checkBoxDocument = new CheckBox(itemView.getContext());
                // The checkbox labels are fixed literal strings rather than string resources.
                checkBoxDocument.setText("\u2022" + " מנע הפקת תעודה");
                checkBoxDocument.setTextColor(Color.DKGRAY);
                checkBoxDocument.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                checkBoxDocument.setPadding(padding16dp, 0, padding16dp, 0);
                checkBoxDocument.setLayoutParams(sectionTextLP);

                checkBoxDraft = new CheckBox(itemView.getContext());
                checkBoxDraft.setText("\u2022" + " מנע הפקת טיוטא");
                checkBoxDraft.setTextColor(Color.DKGRAY);
                checkBoxDraft.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                checkBoxDraft.setPadding(padding16dp, 0, padding16dp, 0);
                checkBoxDraft.setLayoutParams(sectionTextLP);

                linearLayout.addView(documentName);
                linearLayout.addView(checkBoxDocument);
                linearLayout.addView(checkBoxDraft);


            }
        }
    }

    /**
     * Adapter for the copy-document dialog. Row 0 is the select-all row, and every row holds a
     * single checkbox labelled with its document name.
     */
    class AllowedDocumentsInCopyDocAdapter extends RecyclerView.Adapter<AllowedDocumentsInCopyDocAdapter.ViewHolder> {
        private List<AllowedDocuments> mDataSet;

        public AllowedDocumentsInCopyDocAdapter(List<AllowedDocuments> mDataSet) {
            this.mDataSet = mDataSet;
        }

        @Override
        public AllowedDocumentsInCopyDocAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AllowedDocumentsInCopyDocAdapter.ViewHolder(new LinearLayout(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(AllowedDocumentsInCopyDocAdapter.ViewHolder holder, final int position) {
            // Only the "select all" row is set bold here; other rows get the normal typeface.
            if (position == 0) {

                holder.checkBoxDocument.setTypeface(null, Typeface.BOLD);
            } else {
                holder.checkBoxDocument.setTypeface(null, Typeface.NORMAL);
            }

            // Clearing the listener first keeps the setChecked below from firing the old one.
            holder.checkBoxDocument.setOnCheckedChangeListener(null);
            holder.checkBoxDocument.setChecked(mDataSet.get(position).isDocument());
            holder.checkBoxDocument.setText(mDataSet.get(position).getDocName());

            // The row's type decides the behavior: the select-all row, with type -1, sets every
            // row, while any other row sets only itself.
            holder.checkBoxDocument.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // the "select all" row has doc type -1
                if (mDataSet.get(position).getDocType() == -1) {

                    // Every row, row 0 included, gets the new value; notifyDataSetChanged then
                    // rebinds all rows so the checkboxes show it.
                    if (isChecked) {
                        for (int i = 0; i < mDataSet.size(); i++) {
                            mDataSet.get(i).setDocument(true);
                        }
                    } else {
                        for (int i = 0; i < mDataSet.size(); i++) {
                            mDataSet.get(i).setDocument(false);
                        }
                    }
                    notifyDataSetChanged();
                } else {
                    // Only the data flag of row 0 is cleared here. Nothing is redrawn, so the
                    // select-all box changes on screen only when row 0 is next bound.
                    mDataSet.get(holder.getAdapterPosition()).setDocument(isChecked);
                    mDataSet.get(0).setDocument(false);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mDataSet.size();
        }

        public List<AllowedDocuments> getDataSet() {
            return mDataSet;
        }

        /**
         * Holds one checkbox whose text is the document name, so there is no separate label view.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            private CheckBox checkBoxDocument;

            public ViewHolder(View itemView) {
                super(itemView);

                // The 16 dp padding goes inside the checkbox; the margins of 16 dp at the sides
                // and 4 dp above and below come from sectionParams.
                int padding16dp = AppUtils.dp2px(ApplicationLoader.context, 16);

                LinearLayout linearLayout = (LinearLayout) itemView;
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                LinearLayout.LayoutParams sectionParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                sectionParams.setMargins(AppUtils.dp2px(itemView.getContext(), 16),
                        AppUtils.dp2px(itemView.getContext(), 4),
                        AppUtils.dp2px(itemView.getContext(), 16),
                        AppUtils.dp2px(itemView.getContext(), 4));


                checkBoxDocument = new CheckBox(itemView.getContext());
                checkBoxDocument.setTextColor(Color.DKGRAY);
                checkBoxDocument.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                checkBoxDocument.setPadding(padding16dp, 0, padding16dp, 0);
                checkBoxDocument.setLayoutParams(sectionParams);

                linearLayout.addView(checkBoxDocument);


            }
        }
    }

    /**
     * One value per help button. Each is mapped to its own message string in showHelpDialog, so a
     * new value needs a case there too.
     */
    private enum HELP {
        HELP_DEFAULT_FROM_WAREHOUSE,
        HELP_DEFAULT_TO_WAREHOUSE,
        HELP_DISPLAY_DEFAULT_WAREHOUSE_BP,
        HELP_ITEM_WEIGHT,
        HELP_PREVENT_STOCK_REQUEST,
        HELP_DOCS_IN_COPY_DOCS,

    }

}
