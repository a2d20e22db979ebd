/*
 * Shows stock per warehouse for inventory records: each row gives on-hand, committed and available
 * quantities plus the warehouse name. Names come from a warehouse list read once through
 * GeneralRoomHandler when the adapter is built, and each bind finds the name by matching the
 * record's warehouse code against that list.
 */
package il.co.quatevo.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.old_lib.objects.InventoryObject;
import il.co.quatevo.old_lib.objects.Warehouse;

import java.util.ArrayList;
import java.util.Locale;

public class WarehouseAdapter extends RecyclerView.Adapter<WarehouseAdapter.ViewHolder> {
    public ArrayList<InventoryObject> mDataSet;
    /**
     * Loaded only in the constructor, so warehouses added later show with an empty name until a
     * new adapter is made.
     */
    private ArrayList<Warehouse> warehouseArrayList;

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView inventory_warehouse_name, inventory_available, inventory_committed, inventory;

        public ViewHolder(View itemView) {
            super(itemView);
            inventory_available = itemView.findViewById(R.id.inventory_available);
            inventory_committed = itemView.findViewById(R.id.inventory_committed);
            inventory = itemView.findViewById(R.id.inventory);
            inventory_warehouse_name = itemView.findViewById(R.id.inventory_warehouse_name);
        }
    }

    public WarehouseAdapter(Activity activity, ArrayList<InventoryObject> dataSet) {
        mDataSet = dataSet;
        GeneralRoomHandler generalRoomHandler = new GeneralRoomHandler(activity.getApplication());
        warehouseArrayList = (ArrayList<Warehouse>) generalRoomHandler.getAllWarehouses();
    }

    @Override
    public WarehouseAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
        // create a new view
        View view =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_inventory, parent, false);
        return new WarehouseAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(WarehouseAdapter.ViewHolder holder, final int position) {
        // Available stock is on-hand minus committed, printed with two decimals in the device
        // locale; e.g. on-hand 10 and committed 2.5 give "7.50", or "7,50" in locales using a
        // decimal comma.
        holder.inventory_available.setText(String.format(Locale.getDefault(), "%.2f", (mDataSet.get(position).getOnHand() - mDataSet.get(position).getIsCommitted())));
        holder.inventory_committed.setText(String.format(Locale.getDefault(), "%.2f", mDataSet.get(position).getIsCommitted()));
        holder.inventory.setText(String.format(Locale.getDefault(), "%.2f", mDataSet.get(position).getOnHand()));
        holder.inventory_warehouse_name.setText(getWarehouseNameByCode(mDataSet.get(position).getWhsCode()));
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    /**
     * Every row uses the same layout, so one constant view type is returned.
     */
    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    /**
     * Linear search over the cached list; returns the name of the first warehouse whose code
     * equals the given code, and an empty string when the list is null, empty or has no match.
     */
    private String getWarehouseNameByCode(String whsCode) {
        if (warehouseArrayList != null && !warehouseArrayList.isEmpty()) {
            for (int i = 0; i < warehouseArrayList.size(); i++) {
                if (warehouseArrayList.get(i).getWhsCode().equals(String.valueOf(whsCode))) {
                    return warehouseArrayList.get(i).getWhsName();
                }
            }
        }
        return "";
    }
}
