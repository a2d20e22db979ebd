/*
 * Shows a pickable list of BP groups read from the local Room handler, with up to three fixed
 * entries placed in front of the table rows, and keeps several list options in the
 * "settings_preferences" store. onCreateView opens the preferences and wires the toolbar menu.
 * onViewCreated then builds mDataSet, and initializeViews attaches the adapter, radio buttons and
 * search box. This order matters because each later step reads mSettingsSharedPreferences or
 * mDataSet set by an earlier one. The two menu checkboxes add or remove their fixed entries in
 * mDataSet in place, and the search box rebuilds the adapter over a filtered copy of that list.
 */
package il.co.quatevo.ux;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.adapters.BPGroupAdapter;
import il.co.quatevo.adapters.CustomDividerDecoration;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.old_lib.objects.BPGroup;
import il.co.quatevo.old_lib.objects.BPGroupList;

import java.util.ArrayList;
import java.util.Objects;

public class DialogBPGroup extends DialogFragment {
    /**
     * The full list shown in the dialog: the table rows plus the fixed entries with codes 99, 98
     * and 97 at the front. The menu handlers and the search filter both read this one list.
     */
    private BPGroupList mDataSet;
    private RecyclerView recyclerView;
    private RadioButton markingRb;
    private RadioButton filterRb;
    private SharedPreferences mSettingsSharedPreferences;
    private MenuItem cbBPProperty;
    private MenuItem cbSpecialPrice;
    private MenuItem cbBPQuery;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getDialog() is null when the fragment is not shown as a dialog, so the resulting
        // exception is caught instead of stopping view creation. Otherwise the soft keyboard
        // starts hidden.
        try {
            if(getDialog().getWindow() != null){
                getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        View view = inflater.inflate(R.layout.items_catalog_groups_dialog, container, false);
        // This must be set here, before onViewCreated and the menu listener read it. Every
        // preference key this dialog uses lives in this one private store.
        mSettingsSharedPreferences = getContext().getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);

        //toolbar - menu
        setHasOptionsMenu(true);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.group_search_toolbar);
        // The menu is inflated straight into this Toolbar, so its clicks arrive through the
        // Toolbar listener set below.
        toolbar.inflateMenu(R.menu.group_search_menu);
        // Get the Menu Object from the Toolbar
        Menu menu = toolbar.getMenu();

        this.cbBPProperty = menu.findItem(R.id.group_item_items_properties);
        this.cbSpecialPrice = menu.findItem(R.id.group_item_special_price);
        this.cbSpecialPrice.setVisible(false);
        this.cbBPQuery = menu.findItem(R.id.group_item_items_query);

        // The checkboxes start from the same preferences and defaults (properties shown, queries
        // hidden) that onViewCreated uses to insert the fixed entries, so the menu and the list
        // agree when the dialog opens.
        this.cbBPProperty.setChecked(mSettingsSharedPreferences.getBoolean("show_bp_properties", true));
        this.cbBPQuery.setChecked(mSettingsSharedPreferences.getBoolean("show_bp_query", false));

        // Set the Toolbar click listener
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Each case flips the checkbox, stores the new state and mirrors it in mDataSet.
                // It then hands the whole list back to whichever adapter is attached, which after
                // a search may be the filtered one.
                switch (item.getItemId()) {
                    case R.id.group_item_items_properties: {
                        if (!item.isChecked()) {
                            item.setChecked(true);
                            mSettingsSharedPreferences.edit().putBoolean("show_bp_properties", true).apply();
                            // Index 1 is right after the code-99 entry at index 0. If the queries
                            // entry was at 1, it moves to 2, which matches queryIndex in the other
                            // case.
                            mDataSet.getBpGroupList().add(1,new BPGroup(98,getString(R.string.bp_properties),0));
                        } else {
                            item.setChecked(false);
                            mSettingsSharedPreferences.edit().putBoolean("show_bp_properties", false).apply();
                            // Removing index 1 relies on the properties entry being there whenever
                            // the box was checked. With queries shown, [99, 98, 97, rows...]
                            // becomes [99, 97, rows...], which is why queryIndex drops to 1 once
                            // this box is unchecked.
                            mDataSet.getBpGroupList().remove(1);
                        }

                        ((BPGroupAdapter)recyclerView.getAdapter()).setDataSet(mDataSet.getBpGroupList());
                        return true;
                    }
                    case R.id.group_item_items_query: {
                        // The queries entry follows the properties entry when that one is shown
                        int queryIndex = cbBPProperty.isChecked() ? 2 : 1;
                        // queryIndex is worked out before the toggle, so insert and remove use the
                        // same slot: 2 with properties shown, else 1.
                        if (!item.isChecked()) {
                            item.setChecked(true);
                            mSettingsSharedPreferences.edit().putBoolean("show_bp_query", true).apply();
                            mDataSet.getBpGroupList().add(queryIndex, new BPGroup(97, getString(R.string.bp_queries), 0));

                        } else {
                            item.setChecked(false);
                            mSettingsSharedPreferences.edit().putBoolean("show_bp_query", false).apply();
                            mDataSet.getBpGroupList().remove(queryIndex);
                        }

                        ((BPGroupAdapter)recyclerView.getAdapter()).setDataSet(mDataSet.getBpGroupList());
                        return true;
                    }
                    default:
                        // Returning false reports the click as not consumed.
                        return false;
                }
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // requireNonNull fails fast with a NullPointerException if the fragment is no longer
        // attached to an activity.
        Application application = Objects.requireNonNull(getActivity()).getApplication();
        GeneralRoomHandler handler = new GeneralRoomHandler(application);

        mDataSet = new BPGroupList();
        // The list returned from the table must be mutable, since fixed entries are inserted into
        // it here and by the menu handlers.
        mDataSet.setBpGroupList(handler.getBPGroupTable());
        // The code-99 entry always goes first. The properties and queries entries follow in that
        // order, each only when its preference is on, using the same defaults as the menu
        // checkboxes.
        mDataSet.getBpGroupList().add(0,new BPGroup(99, getActivity().getResources().getString(R.string.AgentReportFragment_selected_bp_name_default),0));
        if(mSettingsSharedPreferences.getBoolean("show_bp_properties", true)) {

            mDataSet.getBpGroupList().add(1,new BPGroup(98,getString(R.string.bp_properties),0));
        }
        if(mSettingsSharedPreferences.getBoolean("show_bp_query", false)){
            int queryIndex = mSettingsSharedPreferences.getBoolean("show_bp_properties", true) ? 2 : 1;
            mDataSet.getBpGroupList().add(queryIndex,new BPGroup(97,getString(R.string.bp_queries),0));
        }
        initializeViews(view);
    }

    private void initializeViews(View view) {
        view.findViewById(R.id.check_or_mark_layout).setVisibility(View.VISIBLE);
        markingRb = view.findViewById(R.id.mark_rb);
        // Both radio buttons write their preference on every change. apply() updates the value in
        // memory at once and writes it to disk asynchronously.
        markingRb.setChecked(mSettingsSharedPreferences.getBoolean("mark_bp", false));
        markingRb.setOnCheckedChangeListener((buttonView, isChecked) -> mSettingsSharedPreferences.edit().putBoolean("mark_bp", isChecked).apply());

        filterRb = view.findViewById(R.id.check_rb);
        filterRb.setChecked(mSettingsSharedPreferences.getBoolean("filter_bp", true));
        filterRb.setOnCheckedChangeListener((buttonView, isChecked) -> mSettingsSharedPreferences.edit().putBoolean("filter_bp", isChecked).apply());


        recyclerView = view.findViewById(R.id.items_catalog_groups_dialog_recycler_view);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // 16 and 16 are passed to CustomDividerDecoration as the top and bottom space for each
        // row.
        int topSpace = 16;
        int bottomSpace = 16;
        RecyclerView.ItemDecoration itemDecoration = new CustomDividerDecoration(topSpace, bottomSpace);
        recyclerView.addItemDecoration(itemDecoration);
        // The cast needs the table list to be an ArrayList at run time; any other List type throws
        // ClassCastException here.
        recyclerView.setAdapter(new BPGroupAdapter(getActivity(), (ArrayList<BPGroup>) mDataSet.getBpGroupList(),this));

        TextView icgd_empty_result = view.findViewById(R.id.icgd_empty_result);
        TextView icgd_count_result = view.findViewById(R.id.icgd_count_result);
        // The initial count includes the fixed entries. For example, 10 table rows with properties
        // shown and queries hidden gives 12.
        icgd_count_result.setText(getString(R.string.search_total_results, mDataSet.getBpGroupList().size()));

        SearchView searchBox = view.findViewById(R.id.searchbox_items_catalog_groups_dialog);
        searchBox.setFocusable(false);
        searchBox.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling; the list is
                // filtered only as the text changes.
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                ArrayList<BPGroup> filteredDataSet = new ArrayList<>();

                for(int i=0; i<mDataSet.getBpGroupList().size();i++) {
                    // Matching is a case-insensitive substring test on the group name or on the
                    // group code written in decimal. So "12" finds code 112 as well as any name
                    // containing 12, and empty text keeps every entry, fixed ones included.
                    if (mDataSet.getBpGroupList().get(i).getGroupName().toLowerCase().contains(newText.toLowerCase()) ||
                            String.valueOf(mDataSet.getBpGroupList().get(i).getGroupCode()).toLowerCase().contains(newText.toLowerCase())) {
                        filteredDataSet.add(mDataSet.getBpGroupList().get(i));
                    }
                    recyclerView.setAdapter(new BPGroupAdapter(getActivity(), filteredDataSet, DialogBPGroup.this));
                    // The empty-result label is visible only while nothing has matched, and the
                    // count shows the number of matches found so far.
                    if(filteredDataSet.isEmpty()){
                        icgd_empty_result.setVisibility(View.VISIBLE);
                    }else{
                        icgd_empty_result.setVisibility(View.GONE);
                    }
                    icgd_count_result.setText(getString(R.string.search_total_results, filteredDataSet.size()));
                }
                return false;
            }
        });
        // Closing loses no option changes, since every toggle and radio button has already saved
        // its value.
        view.findViewById(R.id.dismiss).setOnClickListener(view1 -> dismiss());
    }


}
