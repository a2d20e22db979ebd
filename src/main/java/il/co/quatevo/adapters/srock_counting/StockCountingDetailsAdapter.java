/*
 * Shows the lines of one stock count in a RecyclerView, one row per line, with item name and code,
 * warehouse name, quantity in the warehouse and counted quantity. Warehouse names come from a
 * code-to-name map that the constructor builds once from the local database. Tapping a row hands
 * the line and its position to StockCountingActivity to open a details dialog. A long press opens
 * a one-entry popup that asks the same activity to remove the line at that position. Both gestures
 * act only when the row's context is a StockCountingActivity.
 */
package il.co.quatevo.adapters.srock_counting;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.old_lib.objects.Warehouse;
import il.co.quatevo.old_lib.objects.stock_counting.StockCountingDetails;
import il.co.quatevo.ux.utilities.ViewAnimationUtils;
import il.co.quatevo.ux.wms.stock_counting.StockCountingActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StockCountingDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<StockCountingDetails.Lines> mDataSet;

    private final static int
            SECTION_VIEW = 0,
            CONTENT_VIEW = 1;
    private Activity activity;
    /**
     * Filled only in the constructor, so rows show the names that were in the database when the
     * adapter was created; if two warehouses share a code, the later one in the list replaces the
     * earlier.
     */
    private Map<String, String> mWarehouseMap = new HashMap<>();

    public StockCountingDetailsAdapter(Activity activity, List<StockCountingDetails.Lines> dataSet) {
        mDataSet = dataSet;
        this.activity = activity;
        GeneralRoomHandler handler = new GeneralRoomHandler(this.activity.getApplication());
        List<Warehouse> warehouses = handler.getAllWarehouses();
        for (int i = 0; i < warehouses.size(); i++) {
            mWarehouseMap.put(warehouses.get(i).getWhsCode(), warehouses.get(i).getWhsName());
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_stock_counting_details_lines, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;

        StockCountingDetails.Lines line = mDataSet.get(position);

        viewHolder.itemName.setText(line.ItemName);
        viewHolder.itemCode.setText(line.ItemCode);

        // A code with no entry in the map yields null, and TextView treats null text as empty, so
        // the warehouse cell is left blank rather than failing.
        viewHolder.whsCode.setText(getWarehouseNameByCode(line.WhsCode));
        viewHolder.inWhsQty.setText(line.InWhsQty);

        // CountQty goes through String.valueOf, so setText receives text and not a resource id.
        viewHolder.countQty.setText(String.valueOf(line.CountQty));

        // Set on every bind so a recycled row starts white, whatever color it showed for an
        // earlier line.
        holder.itemView.setBackgroundColor(Color.WHITE);
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    /**
     * Keeps the given list by reference and redraws every row; later changes made to that list by
     * the caller show only after another notify.
     */
    public void setDataSet(List<StockCountingDetails.Lines> dataSet) {
        mDataSet = dataSet;
        notifyDataSetChanged();
    }

    public StockCountingDetails.Lines getItem(int position) {
        return mDataSet.get(position);
    }



    /**
     * Returns the mapped name, or null when the code is unknown.
     */
    private String getWarehouseNameByCode(String code) {
        if (mWarehouseMap != null) {
            return mWarehouseMap.get(code);
        } else
            return null;
    }


    /**
     * Every row uses the same type, so onCreateViewHolder ignores viewType and always inflates the
     * same layout.
     */
    @Override
    public int getItemViewType(int position) {
        return CONTENT_VIEW;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView itemName;
        TextView itemCode;
        TextView whsCode;
        TextView inWhsQty;
        TextView countQty;

        public ViewHolder(View itemView) {
            super(itemView);

            itemName = (TextView) itemView.findViewById(R.id.stock_counting_item_name);
            itemCode = (TextView) itemView.findViewById(R.id.stock_counting_item_code);
            whsCode = (TextView) itemView.findViewById(R.id.stock_counting_whs_code);
            inWhsQty = (TextView) itemView.findViewById(R.id.stock_counting_whs_qty);
            countQty = (TextView) itemView.findViewById(R.id.stock_counting_counted_qty);

            itemView.setOnClickListener(view -> {
                // A row that is being removed or animated has no adapter position; returning here
                // avoids reading the list with index -1.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                StockCountingDetails.Lines item = mDataSet.get(getAdapterPosition());
                if (item != null) {
                    // The line is read by adapter position, while the dialog is given the layout
                    // position.
                    if (itemView.getContext() instanceof StockCountingActivity)
                        ((StockCountingActivity) itemView.getContext()).openStockCountingDetailsDialog(item, getLayoutPosition());
                }
            });

            // Returns true, so the long press is reported as consumed.
            itemView.setOnLongClickListener(view -> {
                if (itemView.getContext() instanceof StockCountingActivity)
                    popupDeleteMenu(itemView.getContext(), itemView, getLayoutPosition());

                return true;
            });
        }
    }

    /**
     * Dims the row before showing the menu and restores it on dismiss. The single entry is added
     * by title only, so its item id is 0, and the id check below matches it. The cast relies on
     * the caller having checked that the context is a StockCountingActivity.
     */
    private void popupDeleteMenu(final Context context, final View v, final int layoutPosition) {
        ViewAnimationUtils.animateViewColor(v, false);
        PopupMenu popupMenu = new PopupMenu(context, v);
        popupMenu.getMenu().add(context.getString(R.string.stock_counting_remove_item));
        popupMenu.setOnMenuItemClickListener(menuItem -> {
            if (menuItem.getItemId() == 0) {
                ((StockCountingActivity) context).removeLine(layoutPosition);
                return true;
            } else {
                return false;
            }
        });
        popupMenu.show();
        // Registered after show(); dismissal happens later, on a user action, so the listener
        // still runs.
        popupMenu.setOnDismissListener(menu -> ViewAnimationUtils.animateViewColor(v, true));
    }
}
