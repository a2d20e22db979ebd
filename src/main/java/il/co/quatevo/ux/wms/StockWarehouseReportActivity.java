/*
 * Builds a stock-by-warehouse report screen, filtered by an optional item, item group and set of
 * warehouses, and lists the rows grouped under section headers. Filters are picked in dialogs and
 * kept in fields. The floating button empties the current list and starts
 * TaskGetStockWarehouseReport on the thread pool, which calls back onStockWarehouseReportFinished
 * with a JSON string. That callback parses the "InventoryList" array into mDataSet; setAdapter
 * then sorts it by the chosen mode, and setSectionList inserts header rows before passing the list
 * to the adapter. The options menu clears the filters or changes the sort, and filters, sort mode
 * and smaller results are kept across recreation through the instance-state bundle.
 */
package il.co.quatevo.ux.wms;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import il.co.quatevo.BaseActivity;
import il.co.quatevo.R;
import il.co.quatevo.adapters.CustomDividerDecoration;
import il.co.quatevo.adapters.StockWarehouseReportAdapter;
import il.co.quatevo.db.Constants;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.objects.ItemGroup;
import il.co.quatevo.old_lib.objects.Warehouse;
import il.co.quatevo.old_lib.objects.stock_transfer.StockInWarehouses;
import il.co.quatevo.old_lib.tasks.stock_transfer.TaskGetStockWarehouseReport;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.DialogSelectItem;
import il.co.quatevo.ux.sales.DialogItemGroup;
import il.co.quatevo.ux.settings.DialogSelectWarehouse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StockWarehouseReportActivity extends BaseActivity implements TaskGetStockWarehouseReport.CallBack {

    private TextView itemName;
    private TextView itemCode;
    private TextView groupName;
    private TextView warehousesName;
    private RecyclerView mRecyclerView;
    /**
     * Report rows as parsed from the last non-empty response, before any header rows are inserted.
     */
    private List<StockInWarehouses> mDataSet;
    /**
     * The sorted rows with header entries inserted between them; this is the list handed to the
     * adapter.
     */
    private List<StockInWarehouses> mSectionList;
    private FloatingActionButton mFab;
    private Item mSelectedItem;
    private ItemGroup mSelectedItemGroup;
    /**
     * Warehouses chosen as a filter; null means none are chosen, and it is passed to the task as
     * is.
     */
    private List<Warehouse> mWarehouseArrayList;
    /**
     * 0 sorts and groups by item name, 1 by warehouse; any other value behaves like 0.
     */
    private int mSortType;

    private GeneralRoomHandler generalRoomHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_warehouse_report);
        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        generalRoomHandler = new GeneralRoomHandler(getApplication());

        Constants.initializeDrawer(this);

        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(getString(R.string.title_activity_stock_warehouse_report));

        initializeViews();
        mFab.setOnClickListener(view -> executeTask());
    }

    private void initializeViews() {
        mFab = findViewById(R.id.fab_get_warehouse_report_list);
        mRecyclerView = findViewById(R.id.recycler_stock_warehouse_report);
        mRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new CustomDividerDecoration(10, 10));
        StockWarehouseReportAdapter adapter = new StockWarehouseReportAdapter(new ArrayList<>());
        mRecyclerView.setAdapter(adapter);

        itemName = findViewById(R.id.swr_item_name);
        itemCode = findViewById(R.id.swr_item_code);
        groupName = findViewById(R.id.swr_group_name);
        warehousesName = findViewById(R.id.swr_warehouses_ame);

        // Preselects warehouses from the stored set of codes, kept as strings, by keeping each
        // known warehouse whose code appears in that set. With no stored set the filter stays
        // null.
        final Set<String> cardexDialogSelectedWarehouse = mSettingsPreferences.getStringSet("select_warehouse_in_inventory_dialog", null);
        if (cardexDialogSelectedWarehouse != null) {
            mWarehouseArrayList = new ArrayList<>();
            // getAllWarehouses is called again on every pass and every check, so the handler is
            // queried several times per warehouse.
            for (int i = 0; i < generalRoomHandler.getAllWarehouses().size(); i++) {
                if (cardexDialogSelectedWarehouse.contains(String.valueOf(generalRoomHandler.getAllWarehouses().get(i).WhsCode)))
                    mWarehouseArrayList.add(generalRoomHandler.getAllWarehouses().get(i));
            }
        }

        findViewById(R.id.swr_select_item).setOnClickListener(v -> {
            // Disabling the button for one second keeps a double tap from opening two dialogs; the
            // group and warehouse buttons do the same.
            v.setEnabled(false);
            v.postDelayed(() -> v.setEnabled(true), 1000);
            DialogSelectItem selectItem = new DialogSelectItem(this, item -> {
                // A dismissed dialog gives null, which leaves the current item selection
                // unchanged.
                if (item == null) {
                    return;
                }

                mSelectedItem = item;
                setItem(mSelectedItem);
            });
            selectItem.show();
        });

        findViewById(R.id.swr_select_group).setOnClickListener(v -> {
            v.setEnabled(false);
            v.postDelayed(() -> v.setEnabled(true), 1000);
            // No result listener is attached here, so the chosen group is not stored by this click
            // handler.
            DialogItemGroup groupSelectionDialog = new DialogItemGroup();
            groupSelectionDialog.setStyle(0, R.style.CustomDialogStyle);
            groupSelectionDialog.show(getSupportFragmentManager(), "groups_dialog");
        });

        findViewById(R.id.swr_select_warehouses).setOnClickListener(v -> {
            v.setEnabled(false);
            v.postDelayed(() -> v.setEnabled(true), 1000);
            DialogSelectWarehouse dialogSelectWarehouse = new DialogSelectWarehouse(this, true, new DialogSelectWarehouse.Callback() {
                @Override
                public void OnMultiWarehousedSelected(List<Warehouse> warehouses) {
                    setWarehouses(warehouses);
                }
            });
            // The dialog gets the codes of the current selection, or null when nothing is
            // selected.
            dialogSelectWarehouse.setList(getWarehouses());
            dialogSelectWarehouse.show();
        });
    }

    private void setItem(Item item) {
        itemName.setText(item.getItemName());
        itemCode.setText(item.getItemCode());
    }

    private void executeTask() {

        // The old rows are emptied and the adapter is notified before the request, so a stale
        // report is not shown while the new one loads.
        if (mDataSet != null) {
            mDataSet.clear();
        }
        if (mSectionList != null) {
            mSectionList.clear();
        }
        if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
        // A missing group is sent as "0" and a missing item as a null code; the first task
        // argument is always null.
        int groupCode = mSelectedItemGroup != null ? mSelectedItemGroup.getItmsGrpCod() : 0;
        String itemCode = mSelectedItem != null ? mSelectedItem.getItemCode() : null;

        new TaskGetStockWarehouseReport(this, mWarehouseArrayList).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{null, String.valueOf(groupCode), itemCode});
    }

    /**
     * Sorts the given list in place, then rebuilds the sectioned list. setSectionList reads
     * mDataSet rather than this argument, so every caller passes mDataSet.
     */
    private void setAdapter(List<StockInWarehouses> result) {
        if (result != null) {
            // Collections.sort is stable, so rows with the same key keep their response order.
            // Sort mode 1 compares warehouse codes, while the section titles use warehouse names.
            Collections.sort(result, (o1, o2) -> {
                switch (mSortType) {
                    case 0:
                        return o1.getItemName().compareTo(o2.getItemName());
                    case 1:
                        return o1.getWhsCode().compareTo(o2.getWhsCode());
                    default:
                        return o1.getItemName().compareTo(o2.getItemName());
                }
            });

            setSectionList();
        }
    }

    /**
     * Walks the sorted rows and adds a header entry, built with the two-argument StockInWarehouses
     * constructor, whenever the title changes. For example, item names A, A, B become header A,
     * row, row, header B, row. The rows must already be sorted by the same key, or one title would
     * appear as several sections.
     */
    private void setSectionList() {
        if (mDataSet != null) {

            mSectionList = new ArrayList<>();
            String previousTitle = "";

            for (int i = 0; i < mDataSet.size(); i++) {

                String name = "";
                switch (mSortType) {
                    case 0:
                        name = mDataSet.get(i).getItemName();
                        break;
                    case 1:
                        name = mDataSet.get(i).getWhsName();
                        break;
                    default:
                        name = mDataSet.get(i).getItemName();
                        break;
                }

                // TextUtils.equals handles null names without throwing.
                if (!TextUtils.equals(previousTitle, name)) {
                    mSectionList.add(new StockInWarehouses(name, true));
                    previousTitle = name;
                }

                mSectionList.add(mDataSet.get(i));
            }

            if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {
                ((StockWarehouseReportAdapter) mRecyclerView.getAdapter()).setDataSet(mSectionList);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Item ids 0 and 1 are the ids onOptionsItemSelected switches on.
        menu.add(Menu.NONE, 0, Menu.NONE, getString(R.string.common_clear));
        menu.add(Menu.NONE, 1, Menu.NONE, getString(R.string.common_sort_by));
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // Id 0 clears the filters and results, id 1 opens the sort choice. Every id returns true,
        // including ids this menu did not add.
        switch (item.getItemId()) {
            case 0: {
                clearFields();
                break;
            }
            case 1: {
                openSortDialog();
                break;
            }
            default:
                return true;
        }
        return true;
    }

    /**
     * Receives the raw JSON text from the task. Entries that parcelJSONObject rejects are dropped.
     * A missing, null or empty "InventoryList" leaves mDataSet as it was, which executeTask has
     * already emptied, so the empty-list message is shown.
     */
    @Override
    public void onStockWarehouseReportFinished(String result) {
        try {
            JSONObject jsonObj = new JSONObject(result);

            JSONArray inventoryList = null;
            if (!jsonObj.isNull("InventoryList")) {    // Getting inventory list from JSON Data if not null.

                inventoryList = jsonObj.getJSONArray("InventoryList");
            }

            if(inventoryList != null && inventoryList.length() > 0) {

                // A fresh list is only made when the response has entries, so the previous list
                // object is replaced only in that case.
                mDataSet = new ArrayList<>();

                for (int i = 0; i < inventoryList.length(); i++) {

                    final StockInWarehouses stockInWarehouses = new StockInWarehouses();
                    final boolean itemProcessed = stockInWarehouses.parcelJSONObject(inventoryList.get(i).toString());

                    if (itemProcessed) {
                        mDataSet.add(stockInWarehouses);
                    }
                }
            }

            if(mDataSet != null && !mDataSet.isEmpty()) {
                setAdapter(mDataSet);
            } else {
                AppUtils.showSnackBar(mFab, getString(R.string.common_empty_list));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AppUtils.showSnackBar(mFab, getString(R.string.common_empty_list));
        }
    }

    /**
     * Empties the results and resets every filter, so the next request is sent with no item, group
     * 0 and a null warehouse list.
     */
    private void clearFields() {
        if (mDataSet != null) {
            mDataSet.clear();
        }

        if (mSectionList != null) {
            mSectionList.clear();
        }

        if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }

        mSelectedItem = null;
        mSelectedItemGroup = null;
        mWarehouseArrayList = null;

        itemName.setText("");
        itemCode.setText("");
        groupName.setText("");
        warehousesName.setText("");
    }

    /**
     * Choosing an option re-sorts and regroups the current rows at once. When no report has
     * loaded, mDataSet is null and only the mode changes.
     */
    private void openSortDialog() {
        final String[] items = new String[]{getString(R.string.common_item_name), getString(R.string.common_warehouse)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this).setItems(items, (dialog, which) -> {
            switch (which) {
                case 0: {
                    mSortType = 0;
                    break;
                }
                case 1: {
                    mSortType = 1;
                    break;
                }
            }

            setAdapter(mDataSet);
        });

        builder.show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only lists of 1 to 999 rows are saved. After recreation, a larger report is not restored
        // and must be requested again.
        if (mDataSet != null && !mDataSet.isEmpty() && mDataSet.size() < 1000) {
            outState.putParcelableArrayList("mDataSet", new ArrayList<>(mDataSet));
        }

        outState.putSerializable("mSelectedItem", mSelectedItem);
        outState.putSerializable("mSelectedItemGroup", mSelectedItemGroup);
        // The warehouse list is cast to Serializable, which holds for the ArrayList built in
        // initializeViews.
        outState.putSerializable("mWarehouseArrayList", (Serializable) mWarehouseArrayList);
        outState.putInt("mSortType", mSortType);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {

            // The sort mode is read before the rows, so the restored list is sorted and grouped in
            // the saved order.
            mSortType = savedInstanceState.getInt("mSortType");

            mDataSet = savedInstanceState.getParcelableArrayList("mDataSet");
            if (mDataSet != null) {
                setAdapter(mDataSet);
            }

            mSelectedItem = (Item) savedInstanceState.getSerializable("mSelectedItem");
            if (mSelectedItem != null) {
                setItem(mSelectedItem);
            }

            mSelectedItemGroup = (ItemGroup) savedInstanceState.getSerializable("mSelectedItemGroup");
            if (mSelectedItemGroup != null) {
                setSelectedItemGroup(mSelectedItemGroup);
            }

            mWarehouseArrayList = (List<Warehouse>) savedInstanceState.getSerializable("mWarehouseArrayList");
            if (mWarehouseArrayList != null) {
                setWarehouses(mWarehouseArrayList);
            }
        }
    }

    /**
     * Stores the group and shows its name. It does not accept null, because it reads the group's
     * name at once.
     */
    public void setSelectedItemGroup(ItemGroup selectedItemGroup) {
        mSelectedItemGroup = selectedItemGroup;
        groupName.setText(selectedItemGroup.getItmsGrpNam());
    }

    /**
     * Shows the selection as its count followed by the names, for example "(2) Main, Returns". The
     * count covers every selected warehouse, but names are listed only for codes still found in
     * the warehouse table. An empty list shows the not-selected text, and a null list is not
     * accepted.
     */
    public void setWarehouses(List<Warehouse> selectedWarehouses) {

        mWarehouseArrayList = selectedWarehouses;
        List<Warehouse> tempList = generalRoomHandler.getAllWarehouses();
        Set cardexDialogSelectedWarehouse = new HashSet();

        for(Warehouse tempWarehouse : tempList) {
            cardexDialogSelectedWarehouse.add(tempWarehouse.getWhsCode());
        }

        List<String> tempStringList = new ArrayList<>();

        if(mWarehouseArrayList.isEmpty()) {
            warehousesName.setText(getString(R.string.common_warehouses_not_selected));
        }
        else {
            String text = "(" + mWarehouseArrayList.size() + ") ";
            for(int i = 0; i < mWarehouseArrayList.size(); i++) {
                if (cardexDialogSelectedWarehouse.contains(mWarehouseArrayList.get(i).getWhsCode())) {
                    tempStringList.add(mWarehouseArrayList.get(i).getWhsName());
                }
            }
            text = text + TextUtils.join(", ", tempStringList.toArray());
            warehousesName.setText(text);
        }
    }

    /**
     * Returns the codes of the selected warehouses as a raw set, or null when no selection exists,
     * in the form the warehouse dialog's setList takes.
     */
    public Set getWarehouses() {
        if(mWarehouseArrayList != null) {
            Set cardexDialogSelectedWarehouse = new HashSet();
            for(Warehouse tempWarehouse : mWarehouseArrayList) {
                cardexDialogSelectedWarehouse.add(tempWarehouse.getWhsCode());
            }

            return cardexDialogSelectedWarehouse;
        }
        return null;
    }
}
