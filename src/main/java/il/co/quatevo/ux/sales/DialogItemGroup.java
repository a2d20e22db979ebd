/*
 * Shows the item groups in a searchable list dialog, with up to four entries of negative code
 * placed ahead of the groups loaded through GeneralRoomHandler. onCreateView opens the
 * "settings_preferences" store and wires the toolbar's three check items. onViewCreated then
 * builds the group list from the database and those same preferences, and initializeViews attaches
 * the adapter and the search box. Toggling a check item saves the choice, inserts or removes the
 * matching entry (-2, -3 or -4) and refreshes the adapter and the count. The toolbar listener uses
 * itemGroupList and recyclerView, which are set only once onViewCreated has run, and onViewCreated
 * uses the preferences opened in onCreateView.
 */
package il.co.quatevo.ux.sales;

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
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.adapters.CustomDividerDecoration;
import il.co.quatevo.adapters.ItemGroupAdapter;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.old_lib.objects.ItemGroup;
import il.co.quatevo.old_lib.objects.ItemGroupList;
import il.co.quatevo.ux.ItemsCatalogActivity;
import il.co.quatevo.ux.cash_register.CashRegisterActivity;
import il.co.quatevo.ux.wms.StockTransferActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DialogItemGroup extends DialogFragment {

    /**
     * Rows handed to the adapter, assigned in onViewCreated once all extra entries are in place;
     * each search pass filters this full list, not the previous result.
     */
    private List<ItemGroup> mDataSet;
    /**
     * Holds the three show_item_* flags; the defaults (true, true, false) are the same in
     * onCreateView and onViewCreated, so the check marks agree with the entries first shown.
     */
    private SharedPreferences mSettingsSharedPreferences;
    private RecyclerView recyclerView;
    private ItemGroupList itemGroupList;
    /**
     * Each check item is tied to one extra entry: special price to -2, properties to -3, query to
     * -4.
     */
    private MenuItem cbItemProperty, cbItemsQuery, cbSpecialPrice;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // If the dialog's window cannot be reached, the error is only printed and the view is
        // still inflated; hiding the soft input keeps the keyboard closed when the dialog opens.
        try {
            if (getDialog().getWindow() != null) {
                getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        View v = inflater.inflate(R.layout.items_catalog_groups_dialog, container, false);
        mSettingsSharedPreferences = getContext().getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        setHasOptionsMenu(true);

        Toolbar search_toolbar = v.findViewById(R.id.group_search_toolbar);
        search_toolbar.inflateMenu(R.menu.group_search_menu);

        Menu menu = search_toolbar.getMenu();
        cbItemProperty = menu.findItem(R.id.group_item_items_properties);
        cbSpecialPrice = menu.findItem(R.id.group_item_special_price);
        cbItemsQuery = menu.findItem(R.id.group_item_items_query);

        // Check marks start from the stored flags, with the same defaults onViewCreated uses when
        // it decides which entries to add.
        cbItemProperty.setChecked(mSettingsSharedPreferences.getBoolean("show_item_properties", true));
        cbSpecialPrice.setChecked(mSettingsSharedPreferences.getBoolean("show_item_special_price", true));
        cbItemsQuery.setChecked(mSettingsSharedPreferences.getBoolean("show_item_item_query", false));

        search_toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()){
                  case R.id.group_item_special_price:{
                      // Menu items do not toggle themselves, so each branch reads the current
                      // state, flips it by hand and then saves it.
                      if(!menuItem.isChecked()){
                          //set checked
                          menuItem.setChecked(true);
                          mSettingsSharedPreferences.edit().putBoolean("show_item_special_price",true).apply();
                          // Index 1 is right after the -1 entry, which sits at index 0 for every
                          // host activity that gets extra entries.
                          itemGroupList.getItemGroupsList().add(1,new ItemGroup(-2,getString(R.string.item_catalog_groups_dialog_special_group)));
                      }else{
                          //set unchecked
                          menuItem.setChecked(false);
                          mSettingsSharedPreferences.edit().putBoolean("show_item_special_price",false).apply();
                          // Removes by code, so the special-price entry is found wherever it sits.
                          removeGroupByCode(-2);
                      }
                      // The cast assumes initializeViews set an ItemGroupAdapter; the full
                      // mDataSet is passed, not the list a search may have filtered, and the count
                      // below is reset to match.
                      ItemGroupAdapter itemGroupAdapter = (ItemGroupAdapter) recyclerView.getAdapter();
                      itemGroupAdapter.setDataSet(mDataSet);
                      ((TextView) v.findViewById(R.id.icgd_count_result)).setText(getString(R.string.search_total_results, mDataSet.size()));
                      return true;
                  }
                  case R.id.group_item_items_properties:{
                      if(!menuItem.isChecked()){
                          //set checked
                          menuItem.setChecked(true);
                          mSettingsSharedPreferences.edit().putBoolean("show_item_properties",true).apply();
                          // The item-properties slot is right after the -1 entry and the
                          // special-price entry, when that is shown.
                          itemGroupList.getItemGroupsList().add(slotFor(-3),new ItemGroup(-3,getString(R.string.item_catalog_groups_dialog_filter_item_properties)));
                      }else{
                          //set unchecked
                          menuItem.setChecked(false);
                          mSettingsSharedPreferences.edit().putBoolean("show_item_properties",false).apply();
                          // Removes by code, so the properties entry is found wherever it sits.
                          removeGroupByCode(-3);
                      }
                      ItemGroupAdapter itemGroupAdapter = (ItemGroupAdapter) recyclerView.getAdapter();
                      itemGroupAdapter.setDataSet(mDataSet);
                      ((TextView) v.findViewById(R.id.icgd_count_result)).setText(getString(R.string.search_total_results, mDataSet.size()));
                      return true;
                  }
                  case R.id.group_item_items_query:{
                      if(!menuItem.isChecked()){
                          //set checked
                          menuItem.setChecked(true);
                          mSettingsSharedPreferences.edit().putBoolean("show_item_item_query",true).apply();
                          // The item-query slot is right after the entries shown before it.
                          itemGroupList.getItemGroupsList().add(slotFor(-4),new ItemGroup(-4,getString(R.string.item_catalog_groups_dialog_filter_item_queries)));
                      }else{
                          //set unchecked
                          menuItem.setChecked(false);
                          mSettingsSharedPreferences.edit().putBoolean("show_item_item_query",false).apply();
                          // Removes by code, so the query entry is found wherever it sits.
                          removeGroupByCode(-4);
                      }
                      ItemGroupAdapter itemGroupAdapter = (ItemGroupAdapter) recyclerView.getAdapter();
                      itemGroupAdapter.setDataSet(mDataSet);
                      ((TextView) v.findViewById(R.id.icgd_count_result)).setText(getString(R.string.search_total_results, mDataSet.size()));
                      return true;
                  }
                  default:{
                      // Any other menu item is left unhandled by returning false.
                      return false;
                  }
                }
            }
        });

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // requireNonNull throws if the fragment is no longer attached to an activity, before any
        // database access.
        Application application = Objects.requireNonNull(getActivity()).getApplication();
        GeneralRoomHandler generalRoomDao = new GeneralRoomHandler(application);
        itemGroupList = new ItemGroupList();
        // The cast needs selectItemGroupsList to return an ArrayList; any other List type throws
        // ClassCastException here.
        itemGroupList.setItemGroupsList((ArrayList<ItemGroup>) generalRoomDao.selectItemGroupsList());
        // Sales, StockTransferActivity and ItemsCatalogActivity get the same entries: -1 always,
        // then -2, -3 and -4 as their flags allow. Hosts other than these and CashRegisterActivity
        // get no extra entries.
        if(getActivity() instanceof Sales || getActivity() instanceof StockTransferActivity){
            // The entries are inserted one after another, each right after the entries
            // already added.
            itemGroupList.getItemGroupsList().add(0, new ItemGroup(-1,getString(R.string.item_catalog_groups_dialog_first_item)));
            // pos moves on only after an entry is added, so a hidden entry leaves no gap; e.g.
            // special price off with properties and query on gives -1 at 0, -3 at 1 and -4 at 2.
            int pos = 1;
            if (mSettingsSharedPreferences.getBoolean("show_item_special_price",true)){
                itemGroupList.getItemGroupsList().add(pos++,new ItemGroup(-2,getString(R.string.item_catalog_groups_dialog_special_group)));
            }
            if(mSettingsSharedPreferences.getBoolean("show_item_properties",true)){
                itemGroupList.getItemGroupsList().add(pos++,new ItemGroup(-3,getString(R.string.item_catalog_groups_dialog_filter_item_properties)));
            }
            if(mSettingsSharedPreferences.getBoolean("show_item_item_query",false)){
                itemGroupList.getItemGroupsList().add(pos,new ItemGroup(-4,getString(R.string.item_catalog_groups_dialog_filter_item_queries)));
            }
        }else if (getActivity() instanceof ItemsCatalogActivity){
            itemGroupList.getItemGroupsList().add(0, new ItemGroup(-1,getString(R.string.item_catalog_groups_dialog_first_item)));
            int pos = 1;
            if (mSettingsSharedPreferences.getBoolean("show_item_special_price",true)){
                itemGroupList.getItemGroupsList().add(pos++,new ItemGroup(-2,getString(R.string.item_catalog_groups_dialog_special_group)));
            }
            if(mSettingsSharedPreferences.getBoolean("show_item_properties",true)){
                itemGroupList.getItemGroupsList().add(pos++,new ItemGroup(-3,getString(R.string.item_catalog_groups_dialog_filter_item_properties)));
            }
            if(mSettingsSharedPreferences.getBoolean("show_item_item_query",false)){
                itemGroupList.getItemGroupsList().add(pos,new ItemGroup(-4,getString(R.string.item_catalog_groups_dialog_filter_item_queries)));
            }

        }else if (getActivity() instanceof CashRegisterActivity) {
            // The cash register starts with only the -1 entry, whatever the saved flags say; the
            // toolbar toggles can still add the others later.
            itemGroupList.getItemGroupsList().add(0,new ItemGroup(-1,getString(R.string.item_catalog_groups_dialog_first_item)));
        }
        // Taken after all insertions, so the adapter and the count start from the finished list.
        mDataSet = itemGroupList.getItemGroupsList();

        // Runs last because the adapter and the count both read mDataSet.
        initializeViews(view);
    }

    private void initializeViews(View v) {
        recyclerView = v.findViewById(R.id.items_catalog_groups_dialog_recycler_view);
        //item changes don't affect the size of the RecyclerView
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        CustomDividerDecoration dividerItemDecoration = new CustomDividerDecoration(16,16);
        recyclerView.addItemDecoration(dividerItemDecoration);
        ItemGroupAdapter itemGroupAdapter = new ItemGroupAdapter(getActivity(), mDataSet,this);
        recyclerView.setAdapter(itemGroupAdapter);

        TextView icgd_empty_result = v.findViewById(R.id.icgd_empty_result);
        TextView icgd_count_result = v.findViewById(R.id.icgd_count_result);
        // The first count includes the extra negative-code entries.
        icgd_count_result.setText(getString(R.string.search_total_results, mDataSet.size()));

        SearchView searchView = v.findViewById(R.id.searchbox_items_catalog_groups_dialog);
        // Keeps the search box from taking focus at once, in line with the hidden soft-input mode
        // set in onCreateView.
        searchView.setFocusable(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting adds nothing; filtering already happens on every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // A row matches on a case-insensitive substring of its name or of its code as
                // text, e.g. "12" matches code 312; an empty query matches every row and so
                // restores the full list.
                ArrayList<ItemGroup> newList = new ArrayList<>();
                for (int i = 0; i < mDataSet.size(); i++) {
                    if (mDataSet.get(i).getItmsGrpNam().toLowerCase().contains(newText.toLowerCase()) || String.valueOf(mDataSet.get(i).getItmsGrpCod()).toLowerCase().contains(newText.toLowerCase())) {
                        newList.add(mDataSet.get(i));
                    }
                    // The filtered list is shown through a new adapter, not by changing the one
                    // set in initializeViews.
                    recyclerView.setAdapter(new ItemGroupAdapter(getActivity(), newList,DialogItemGroup.this));

                    // The empty-result label and the count follow the filtered list, not mDataSet.
                    if (newList.isEmpty()) {
                        icgd_empty_result.setVisibility(View.VISIBLE);
                    } else {
                        icgd_empty_result.setVisibility(View.GONE);
                    }

                    icgd_count_result.setText(getString(R.string.search_total_results, newList.size()));
                }
                // Returning false leaves the SearchView's own handling in place.
                return false;
            }
        });

        v.findViewById(R.id.dismiss).setOnClickListener(v1 -> dismiss());
    }

    /**
     * Removes only the first entry with the given code and leaves the list unchanged when none has
     * it.
     */
    private void removeGroupByCode(int code) {
        List<ItemGroup> groups = itemGroupList.getItemGroupsList();
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).getItmsGrpCod() == code) {
                // Returning right after the removal stops the loop before the shifted indices are
                // read.
                groups.remove(i);
                return;
            }
        }
    }

    /**
     * Returns the insert index for an extra entry by counting the negative codes above it, i.e.
     * the extra entries that come before it. E.g. with -1 and -2 shown, slotFor(-3) is 2, and 1
     * with -2 hidden; with -1, -2 and -3 shown, slotFor(-4) is 3.
     */
    private int slotFor(int code) {
        int pos = 0;
        for (ItemGroup group : itemGroupList.getItemGroupsList())
            if (group.getItmsGrpCod() < 0 && group.getItmsGrpCod() > code)
                pos++;
        return pos;
    }
}
