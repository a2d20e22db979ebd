/*
 * Shows warehouses from the local database for picking one or several. onCreate loads the list and
 * adjusts it according to the opening activity: it may add a "00" entry at the top, or restrict
 * inventory screens to the warehouses allowed in settings. In single-select mode, tapping a row
 * reports that warehouse through Callback.OnWarehouseSelected and closes the dialog. In
 * multi-select mode, rows toggle checkboxes and OK reports every checked warehouse through
 * OnMultiWarehousedSelected. Preselection comes from a set passed to setList before the dialog is
 * first shown.
 */
package il.co.quatevo.ux.settings;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.EmptyView;
import il.co.quatevo.R;
import il.co.quatevo.adapters.CustomDividerDecoration;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.old_lib.objects.Warehouse;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.settings.permission_settings.PermissionsSettingsActivity;
import il.co.quatevo.ux.wms.StockTransferActivity;
import il.co.quatevo.ux.wms.StockWarehouseReportActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class DialogSelectWarehouse extends AlertDialog {
    private Context mContext;
    private List<Warehouse> mDataSet;
    private List<Warehouse> mSearchResult;
    private boolean isMultiSelect;
    /**
     * Warehouse codes to show as checked. It is read only in onCreate, so setting it afterwards
     * does not change the list already built.
     */
    private Set mSet;
    private GeneralRoomHandler generalRoomHandler;
    private SharedPreferences mSettingsPreferences;
    public Callback mListener;

    public void setList(Set set) {
        mSet = set;
    }

    /**
     * Both methods have empty defaults, so a caller implements only the one that matches its mode.
     */
    public interface Callback {
        default void OnWarehouseSelected(Warehouse warehouse) {
        }

        default void OnMultiWarehousedSelected(List<Warehouse> list) {
        }
    }

    public DialogSelectWarehouse(Activity context, Callback listener) {
        // Delegates with multi-select off. The preferences are already loaded by the delegated
        // constructor.
        this(context, false, listener);
        mSettingsPreferences = context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
    }

    public DialogSelectWarehouse(Activity context, boolean isMultiSelect, Callback listener) {
        super(context);
        mContext = context;
        this.isMultiSelect = isMultiSelect;
        mListener = listener;
        generalRoomHandler = new GeneralRoomHandler(context.getApplication());
        mSettingsPreferences = context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reloaded each time the dialog is created, so the insertions and filtering below always
        // start from the database list.
        mDataSet = generalRoomHandler.getAllWarehouses();
        // With no warehouses, only an EmptyView and the Cancel button are shown, with no title.
        if (mDataSet.isEmpty()) {
            EmptyView mEmptyView = new EmptyView(mContext);
            int dp16 = AppUtils.dp2px(mContext, 16);
            mEmptyView.setPadding(dp16, dp16, dp16, dp16);
            setView(mEmptyView);
        } else {
            if (mContext instanceof AgentSettings) {
                if (!isMultiSelect) {
                    // In AgentSettings, the extra "00" entry is added only for single selection
                    // and only when that activity's needAddEmptyWarehouse flag is set.
                    // PermissionsSettingsActivity always gets it.
                    if (((AgentSettings) mContext).needAddEmptyWarehouse) {
                        Warehouse ware = new Warehouse("00", "ללא מחסן ברירת מחדל", false);
                        mDataSet.add(0, ware);
                    }
                }
            } else if (mContext instanceof PermissionsSettingsActivity) {
                Warehouse ware = new Warehouse("00", "ללא מחסן ברירת מחדל", false);
                mDataSet.add(0, ware);
            } else if (mContext instanceof StockTransferActivity || mContext instanceof StockWarehouseReportActivity) {
                // Restrict the list to the warehouses allowed for inventory screens
                Set<String> warehouseListAllowed = mSettingsPreferences.getStringSet("select_warehouse_in_inventory_dialog", null);
                // A missing or empty allowed set leaves the full list. Otherwise, with allowed
                // codes {"01","03"} and warehouses 01, 02 and 03, only 01 and 03 remain.
                if (warehouseListAllowed != null && !warehouseListAllowed.isEmpty()) {
                    List<Warehouse> newWarehouseList = new ArrayList<>();
                    for (int i = 0; i < mDataSet.size(); i++) {
                        if (warehouseListAllowed.contains(String.valueOf(mDataSet.get(i).getWhsCode()))) {
                            newWarehouseList.add(mDataSet.get(i));
                        }
                    }
                    mDataSet = newWarehouseList;
                }
            }
            if (mSet != null) {
                for (int i = 0; i < mDataSet.size(); i++) {
                    // Applied after the insertions and filtering, so the "00" entry is checked
                    // only if "00" is in the set.
                    mDataSet.get(i).setChecked(mSet.contains(mDataSet.get(i).getWhsCode()));
                }
            }
            RecyclerView recyclerView = new RecyclerView(new ContextThemeWrapper(mContext, R.style.ScrollbarRecyclerView));
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            recyclerView.addItemDecoration(new CustomDividerDecoration(16, 16));
            recyclerView.setAdapter(new WarehouseAdapter());
            setTitle(isMultiSelect ? mContext.getString(R.string.common_select_warehouses) : mContext.getString(R.string.common_select_warehouse));
            setView(recyclerView);
            if (isMultiSelect) {
                // The empty listener only makes AlertDialog create the OK button; its real handler
                // is attached after super.onCreate.
                setButton(BUTTON_POSITIVE, getContext().getString(android.R.string.ok), (dialog, which) -> {
                });
            }
        }
        setButton(BUTTON_NEGATIVE, getContext().getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
        super.onCreate(savedInstanceState);
        // Replacing the button's own click listener stops AlertDialog from dismissing by itself,
        // hence the explicit dismiss. The handler sends the checked warehouses, which may be an
        // empty list.
        getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view -> {
            if (mDataSet != null) {
                List<Warehouse> list = new ArrayList<>();
                for (int i = 0; i < mDataSet.size(); i++) {
                    if (mDataSet.get(i).isChecked()) {
                        list.add(mDataSet.get(i));
                    }
                }
                if (mListener != null) {
                    mListener.OnMultiWarehousedSelected(list);
                }
            }
            dismiss();
        });
    }

    public class WarehouseAdapter extends RecyclerView.Adapter<WarehouseAdapter.ViewHolder> {
        private static final int SECTION_VIEW = 0;
        private static final int CONTENT_VIEW = 1;
        private static final int VIEW_TYPE = CONTENT_VIEW;

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_select_warehouse, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
            Warehouse item = mDataSet.get(position);
            // Warehouses with bin allocation get a trailing bullet after their name.
            holder.whsName.setText(item.isBinAllocation() ? String.format("%s\u2022", item.getWhsName()) : item.getWhsName());
            holder.whsCode.setText(item.getWhsCode());
            holder.checkbox.setChecked(item.isChecked());
            holder.checkbox.setOnCheckedChangeListener(null);
            holder.checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // Reads the holder's current position when the box changes, so the flag lands on
                // the warehouse the row shows now.
                mDataSet.get(holder.getAdapterPosition()).setChecked(isChecked);
            });
        }

        @Override
        public int getItemCount() {
            return mDataSet.size();
        }

        @Override
        public int getItemViewType(int position) {
            return VIEW_TYPE;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView whsName;
            TextView whsCode;
            CheckBox checkbox;

            public ViewHolder(View view) {
                super(view);
                whsName = view.findViewById(R.id.whs_name);
                whsCode = view.findViewById(R.id.whs_code);
                checkbox = view.findViewById(R.id.whs_checkbox);
                // The checkbox is visible only in multi-select mode.
                checkbox.setVisibility(isMultiSelect ? View.VISIBLE : View.GONE);
                view.setOnClickListener(v -> {
                    // Any exception from the position lookup or the callback is printed, and that
                    // tap is ignored.
                    try {
                        if (isMultiSelect) {
                            // Toggling the box fires the listener bound in onBindViewHolder, which
                            // updates the warehouse's checked flag.
                            checkbox.setChecked(!checkbox.isChecked());
                        } else {
                            Warehouse info = mDataSet.get(getAdapterPosition());
                            if (mListener != null) {
                                mListener.OnWarehouseSelected(info);
                            }
                            dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        }
    }
}
