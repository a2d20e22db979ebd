/*
 * Shows a warehouse stock report as a scrolling list in which each entry of the shared list is
 * either a section header or an item row. getItemViewType reads isSection on the entry to choose
 * the type. onCreateViewHolder then builds a SectionCell in code for headers, or inflates the item
 * layout for other rows. onBindViewHolder repeats the same test to cast the holder and fill it.
 * setDataSet swaps the list and redraws every row.
 */
package il.co.quatevo.adapters;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.SectionCell;
import il.co.quatevo.old_lib.objects.stock_transfer.StockInWarehouses;

import java.util.List;
import java.util.Locale;

public class StockWarehouseReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType; onCreateViewHolder and onBindViewHolder branch
     * on the same values, so they must stay distinct.
     */
    private static final int SECTION_VIEW = 0;
    private static final int CONTENT_VIEW = 1;
    /**
     * Public and replaceable through setDataSet; adapter positions index straight into this list,
     * so its size must not change without a notify call.
     */
    public List<StockInWarehouses> mDataSet;

    public StockWarehouseReportAdapter(List<StockInWarehouses> mDataSet) {
        this.mDataSet = mDataSet;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == SECTION_VIEW) {
            SectionCell section = new SectionCell(parent.getContext());
            return new SectionViewHolder(section);
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_warehouses_report, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The cast below holds only because getItemViewType gives the same answer here as when the
        // holder was created for this position.
        if (getItemViewType(position) == SECTION_VIEW) {
            SectionViewHolder sectionViewHolder = ((SectionViewHolder) holder);
            StockInWarehouses model = mDataSet.get(position);
            sectionViewHolder.header.setText(model.getHeader());
            // Header text is set to right alignment again on every bind, so a reused cell always
            // has it.
            sectionViewHolder.header.setGravity(Gravity.RIGHT);
        } else {
            ViewHolder viewHolder = ((ViewHolder) holder);
            StockInWarehouses model = mDataSet.get(position);
            viewHolder.itemName.setText(model.getItemName());
            viewHolder.itemCode.setText(model.getItemCode());
            viewHolder.whsName.setText(model.getWhsName());
            viewHolder.invUom.setText(model.getInvUom());
            // Each quantity is shown with two decimals in the device locale: 12.5 becomes "12.50",
            // or "12,50" where the locale uses a decimal comma.
            viewHolder.availableInv.setText(String.format(Locale.getDefault(), "%.2f", model.getAvailableInv()));
            viewHolder.isCommited.setText(String.format(Locale.getDefault(), "%.2f", model.getIsCommited()));
            viewHolder.onHand.setText(String.format(Locale.getDefault(), "%.2f", model.getOnHand()));
            viewHolder.onOrder.setText(String.format(Locale.getDefault(), "%.2f", model.getOnOrder()));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return mDataSet.get(position).isSection() ? SECTION_VIEW : CONTENT_VIEW;
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView itemName;
        TextView itemCode;
        TextView whsName;
        TextView invUom;
        TextView availableInv;
        TextView isCommited;
        TextView onHand;
        TextView onOrder;


        public ViewHolder(View itemView) {
            super(itemView);
            itemName = itemView.findViewById(R.id.swr_item_name);
            itemCode = itemView.findViewById(R.id.swr_item_code);
            whsName = itemView.findViewById(R.id.swr_whs_name);
            invUom = itemView.findViewById(R.id.swr_inv_uom);
            availableInv = itemView.findViewById(R.id.swr_available_inv);
            isCommited = itemView.findViewById(R.id.swr_is_commited);
            onHand = itemView.findViewById(R.id.swr_on_hand);
            onOrder = itemView.findViewById(R.id.swr_on_order);
        }
    }

    public class SectionViewHolder extends RecyclerView.ViewHolder {

        SectionCell header;

        /**
         * Only the adapter creates these, and the view passed in must be a SectionCell or the cast
         * throws.
         */
        private SectionViewHolder(View view) {
            super(view);
            header = (SectionCell) view;
        }
    }

    /**
     * Replaces the whole list and redraws all rows, because no finer change information is passed.
     */
    public void setDataSet(List<StockInWarehouses> dataSet) {
        mDataSet = dataSet;
        notifyDataSetChanged();
    }
}
