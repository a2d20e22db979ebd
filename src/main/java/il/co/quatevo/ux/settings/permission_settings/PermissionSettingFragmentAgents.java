/*
 * Lets the user turn a set of agent permission flags on and off, with one switch per boolean entry
 * in the inherited mPermissionsPreferences. onViewCreated finds the switches in the inflated
 * layout and copies each stored value into its switch. It then attaches listeners that write every
 * later toggle back under the same key. The graph switch also governs the other-agent dashboard
 * switch, clearing it and locking it while checked. Turning on the all-customers restriction
 * additionally shows an explanation dialog.
 */
package il.co.quatevo.ux.settings.permission_settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import il.co.quatevo.BaseFragment;
import il.co.quatevo.R;
import il.co.quatevo.old_lib.utils.AppUtils;

/**
 * Holds no permission state of its own beyond the switch references. The values live only in
 * mPermissionsPreferences, so the switches are rebuilt from it every time the view is created.
 */
public class PermissionSettingFragmentAgents extends BaseFragment {

    /**
     * Each switch field stays null until initializeViews runs in onViewCreated. A field name does
     * not always match its preference key, so the key strings in onViewCreated and
     * initializeSwitchListeners are what bind a switch to its flag, and they must be kept
     * identical.
     */
    private Switch disable_all_costumers_from_agent_switch;
    private Switch disable_sales_man_viewing_all_opportunities_switch;

    private Switch disable_sales_man_viewing_all_document_copys;
    private Switch force_agent_select_card_in_doc_copy;
    private Switch force_agent_select_card_in_doc_transfer_request_copy;

    private Switch disable_sales_man_viewing_all_report_copys;

    private Switch disable_sales_man_viewing_all_activities_switch;
    private Switch disable_sales_man_viewing_all_service_calls_switch;
    private Switch disable_sales_man_viewing_all_sales_man_reports;
    private Switch disable_sales_man_viewing_all_items_reports;
    private Switch disable_sales_man_viewing_non_aging_switch;
    private Switch disable_sales_man_all_graph;
    private Switch disable_sales_man_viewing_other_agent_dashboard_switch;
    private Switch disable_sales_man_viewing_all_visit_cards;


    private Switch disable_agent_to_copy_to_docs;
    private Switch disable_agent_to_share_customer_receivables_report;
    private Switch disable_agent_to_create_item_catalog_pdf;
    private Switch psa_switch_prevent_agent_change_items_display;

    /**
     * Takes no arguments and sets no Bundle, so every instance starts the same and takes all its
     * state from preferences.
     */
    public static PermissionSettingFragmentAgents newInstance() {
        return new PermissionSettingFragmentAgents();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes false for attachToRoot because the returned view is attached to container by the
        // fragment machinery, not here.
        return inflater.inflate(R.layout.permission_fragment_agents, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run first, because every setChecked call below dereferences a field assigned there;
        // a switch id missing from the layout would leave a null field and throw here.
        initializeViews(view);
        // The second argument is the value used when the key has never been written.
        disable_all_costumers_from_agent_switch.setChecked(mPermissionsPreferences.getBoolean("disable_access_to_all_customers", false));
        // This key and the visit-cards key default to true while the rest default to false, so on
        // a fresh install these two switches appear on before anything is stored.
        disable_sales_man_viewing_all_opportunities_switch.setChecked(mPermissionsPreferences.getBoolean("disable_sales_man_viewing_all_opportunities", true));
        disable_sales_man_viewing_all_document_copys.setChecked(mPermissionsPreferences.getBoolean("disable_access_to_all_document_copys", false));
        force_agent_select_card_in_doc_copy.setChecked(mPermissionsPreferences.getBoolean("force_agent_select_card_in_doc_copy", false));
        force_agent_select_card_in_doc_transfer_request_copy.setChecked(mPermissionsPreferences.getBoolean("force_agent_select_card_in_doc_transfer_request_copy", false));

        disable_sales_man_viewing_all_report_copys.setChecked(mPermissionsPreferences.getBoolean("disable_access_to_all_report_copys", false));

        // Here the keys use a disable_agent_access_to_all_ prefix while the fields use
        // disable_sales_man_viewing_; when renaming a key, change it both here and in the matching
        // listener.
        disable_sales_man_viewing_all_activities_switch.setChecked(mPermissionsPreferences.getBoolean("disable_agent_access_to_all_activities", false));
        disable_sales_man_viewing_all_service_calls_switch.setChecked(mPermissionsPreferences.getBoolean("disable_agent_access_to_all_service_calls", false));
        disable_sales_man_viewing_all_sales_man_reports.setChecked(mPermissionsPreferences.getBoolean("disable_agent_access_to_all_salesman_reports", false));
        disable_sales_man_viewing_all_items_reports.setChecked(mPermissionsPreferences.getBoolean("disable_agent_access_to_all_items_reports", false));
        disable_sales_man_viewing_non_aging_switch.setChecked(mPermissionsPreferences.getBoolean("disable_sales_man_viewing_non_aging_switch", false));

        disable_sales_man_all_graph.setChecked(mPermissionsPreferences.getBoolean("disable_agent_all_graph", false));
        // Loaded exactly as stored, even when the graph flag is also true; the graph listener's
        // uncheck rule is not applied during loading.
        disable_sales_man_viewing_other_agent_dashboard_switch.setChecked(mPermissionsPreferences.getBoolean("permissions_disable_agent_view_another_agent_dashboard", false));
        disable_sales_man_viewing_all_visit_cards.setChecked(mPermissionsPreferences.getBoolean("disable_sales_man_viewing_all_visit_cards", true));

        // The last four keys do not follow their field names either, for example the item-catalog
        // field stores disable_sales_create_item_catalog_pdf.
        disable_agent_to_copy_to_docs.setChecked(mPermissionsPreferences.getBoolean("disable_sales_man_copy_to", false));
        disable_agent_to_share_customer_receivables_report.setChecked(mPermissionsPreferences.getBoolean("disable_sales_man_share_customer_receivables_report", false));
        disable_agent_to_create_item_catalog_pdf.setChecked(mPermissionsPreferences.getBoolean("disable_sales_create_item_catalog_pdf", false));
        psa_switch_prevent_agent_change_items_display.setChecked(mPermissionsPreferences.getBoolean("disable_sales_change_items_display",false));
        // Listeners are attached only after all values are loaded. As a result, the setChecked
        // calls above neither write the same values back nor open the customer-sync dialog.
        // Attaching them earlier would fire a listener for each switch whose loaded value differs
        // from its current state.
        initializeSwitchListeners();
        // Applies the graph listener's enable rule to the initial state, since no listener fired
        // while loading. For example, with disable_agent_all_graph stored as true, the dashboard
        // switch starts greyed out.
        disable_sales_man_viewing_other_agent_dashboard_switch.setEnabled(!disable_sales_man_all_graph.isChecked());
    }

    /**
     * Maps each field to its view by id inside the given root. It only looks views up and sets no
     * values or listeners.
     */
    private void initializeViews(View view) {
        disable_all_costumers_from_agent_switch = view.findViewById(R.id.permissions_settings_activity_disable_all_costumers_from_agent);
        disable_sales_man_viewing_all_opportunities_switch = view.findViewById(R.id.permissions_settings_activity_disable_sales_man_viewing_all_opportunities);
        disable_sales_man_viewing_all_document_copys = view.findViewById(R.id.permissions_settings_activity_disable_sales_man_viewing_all_document_copys);
        force_agent_select_card_in_doc_copy = view.findViewById(R.id.permissions_settings_activity_force_agent_select_card_in_doc_copy);
        force_agent_select_card_in_doc_transfer_request_copy = view.findViewById(R.id.permissions_settings_activity_force_agent_select_card_in_doc_transfer_request_copy);

        disable_sales_man_viewing_all_report_copys = view.findViewById(R.id.permissions_settings_activity_disable_sales_man_viewing_all_reports_copys);
        disable_sales_man_viewing_all_activities_switch = view.findViewById(R.id.permissions_settings_activity_disable_sales_man_viewing_all_activities);
        disable_sales_man_viewing_all_service_calls_switch = view.findViewById(R.id.permissions_settings_activity_disable_sales_man_viewing_all_service_calls_switch);

        disable_sales_man_viewing_all_sales_man_reports = view.findViewById(R.id.permissions_settings_activity_disable_sales_man_viewing_all_sales_man_reports_switch);
        disable_sales_man_viewing_all_items_reports = view.findViewById(R.id.permissions_settings_activity_disable_sales_man_viewing_all_items_reports_switch);
        disable_sales_man_viewing_non_aging_switch = view.findViewById(R.id.permissions_settings_activity_disable_sales_man_viewing_non_aging_switch);

        disable_sales_man_all_graph = view.findViewById(R.id.permissions_settings_activity_disable_sales_man_all_graph);
        disable_sales_man_viewing_other_agent_dashboard_switch = view.findViewById(R.id.permissions_settings_activity_disable_sales_man_viewing_other_dashboard);
        disable_sales_man_viewing_all_visit_cards = view.findViewById(R.id.permissions_settings_activity_disable_sales_man_viewing_all_visit_cards);

        disable_agent_to_copy_to_docs = (Switch) view.findViewById(R.id.psa_switch_prevent_agent_to_copy_to_docs);
        disable_agent_to_share_customer_receivables_report = (Switch) view.findViewById(R.id.psa_switch_prevent_agent_to_share_customer_receivables_report);
        disable_agent_to_create_item_catalog_pdf = (Switch) view.findViewById(R.id.psa_switch_prevent_agent_to_create_item_catalog_pdf);
        psa_switch_prevent_agent_change_items_display =view.findViewById(R.id.psa_switch_prevent_agent_change_items_display);
    }

    private void initializeSwitchListeners() {
        // Every listener stores its switch's new state under the same key that onViewCreated read,
        // using apply. apply updates the in-memory preferences at once and writes to disk in the
        // background.
        disable_all_costumers_from_agent_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Only switching the restriction on shows the explanation. The value is saved right
            // after in either case, so dismissing the dialog does not undo the change.
            if (isChecked) {
                showSyncExplanationDialog();
            }
            mPermissionsPreferences.edit().putBoolean("disable_access_to_all_customers", isChecked).apply();
        });
        disable_sales_man_viewing_all_opportunities_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPermissionsPreferences.edit().putBoolean("disable_sales_man_viewing_all_opportunities", isChecked).apply();
        });

        disable_sales_man_viewing_all_document_copys.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPermissionsPreferences.edit().putBoolean("disable_access_to_all_document_copys", isChecked).apply();
        });


        force_agent_select_card_in_doc_copy.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPermissionsPreferences.edit().putBoolean("force_agent_select_card_in_doc_copy", isChecked).apply();
        });
        force_agent_select_card_in_doc_transfer_request_copy.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPermissionsPreferences.edit().putBoolean("force_agent_select_card_in_doc_transfer_request_copy", isChecked).apply();
        });

        disable_sales_man_viewing_all_report_copys.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPermissionsPreferences.edit().putBoolean("disable_access_to_all_report_copys", isChecked).apply();
        });


        disable_sales_man_viewing_all_activities_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPermissionsPreferences.edit().putBoolean("disable_agent_access_to_all_activities", isChecked).apply();
        });

        disable_sales_man_viewing_all_service_calls_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPermissionsPreferences.edit().putBoolean("disable_agent_access_to_all_service_calls", isChecked).apply();
        });

        disable_sales_man_viewing_all_sales_man_reports.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPermissionsPreferences.edit().putBoolean("disable_agent_access_to_all_salesman_reports", isChecked).apply();
        });
        disable_sales_man_viewing_all_items_reports.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPermissionsPreferences.edit().putBoolean("disable_agent_access_to_all_items_reports", isChecked).apply();
        });
        disable_sales_man_viewing_non_aging_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPermissionsPreferences.edit().putBoolean("disable_sales_man_viewing_non_aging_switch", isChecked).apply();
        });
        // Keeps the dashboard restriction subordinate to the graph restriction, which covers it
        // while checked.
        disable_sales_man_all_graph.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Unchecking the dashboard switch here fires its own listener, which stores false
            // under its key before the graph key is saved below. Turning the graph flag off again
            // re-enables the dashboard switch but leaves it unchecked, so its earlier value is not
            // restored.
            if (isChecked)
                disable_sales_man_viewing_other_agent_dashboard_switch.setChecked(false);
            disable_sales_man_viewing_other_agent_dashboard_switch.setEnabled(!isChecked);
            mPermissionsPreferences.edit().putBoolean("disable_agent_all_graph", isChecked).apply();
        });
        disable_sales_man_viewing_other_agent_dashboard_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPermissionsPreferences.edit().putBoolean("permissions_disable_agent_view_another_agent_dashboard", isChecked).apply();
        });
        disable_sales_man_viewing_all_visit_cards.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPermissionsPreferences.edit().putBoolean("disable_sales_man_viewing_all_visit_cards", isChecked).apply();
        });
        // The four listeners from here on use the same write-back pattern as the ones above, each
        // with its own differently named key.
        disable_agent_to_copy_to_docs.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPermissionsPreferences.edit().putBoolean("disable_sales_man_copy_to", isChecked).apply();
        });
        disable_agent_to_share_customer_receivables_report.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPermissionsPreferences.edit().putBoolean("disable_sales_man_share_customer_receivables_report", isChecked).apply();
        });
        disable_agent_to_create_item_catalog_pdf.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPermissionsPreferences.edit().putBoolean("disable_sales_create_item_catalog_pdf", isChecked).apply();
        });
        psa_switch_prevent_agent_change_items_display.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPermissionsPreferences.edit().putBoolean("disable_sales_change_items_display", isChecked).apply();
        });
    }

    /**
     * Shows a single-message alert through AppUtils, using a string resource as the text.
     */
    private void showSyncExplanationDialog() {
        // getActivity returns null while the fragment is not attached. In that case no dialog is
        // shown, but the caller still saves the preference.
        if(getActivity() != null) {
            AppUtils.showAlertDialog(getActivity(), getString(R.string.permissions_settings_activity_sync_explanation_dialog_massage));
        }
    }
}
