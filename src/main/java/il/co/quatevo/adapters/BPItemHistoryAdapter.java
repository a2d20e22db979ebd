/*
 * Shows item history as one list that mixes section header rows and item rows, with the row kind
 * taken from each entry's isSection flag. getItemViewType reports that kind and onCreateViewHolder
 * inflates the matching layout. onBindViewHolder then casts the holder back to the same class, so
 * a section entry gets a SectionHeaderViewHolder and an item entry a ViewHolder.
 */
package il.co.quatevo.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.objects.ItemHistory;

import java.util.ArrayList;

public class BPItemHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type values returned by getItemViewType and compared in onCreateViewHolder and
     * onBindViewHolder.
     */
    public static final int SECTION_VIEW = 0;
    public static final int CONTENT_VIEW = 1;

    private Activity mActivity;
    /**
     * Headers and items share this single list, so a position counts all entries of both kinds.
     */
    public ArrayList<ItemHistory> mDataSet;



    public BPItemHistoryAdapter(Activity activity, ArrayList<ItemHistory> dataset) {
        mActivity = activity;
        mDataSet = dataset;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == SECTION_VIEW) {
            return new SectionHeaderViewHolder(LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.list_items_header, parent, false));
        } else {
            return new BPItemHistoryAdapter.ViewHolder(LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.list_bp_item_history, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Section rows show only the entry's header text; no item fields of that entry are read.
        if (getItemViewType(position) == SECTION_VIEW) {
            ItemHistory item = mDataSet.get(position);
            SectionHeaderViewHolder sectionHeaderViewHolder = (SectionHeaderViewHolder) holder;
            sectionHeaderViewHolder.headerTitleTextview.setText(item.getHeader());
        } else if (getItemViewType(position) == CONTENT_VIEW) {
            BPItemHistoryAdapter.ViewHolder viewHolder = (BPItemHistoryAdapter.ViewHolder) holder;
            ItemHistory item = mDataSet.get(position);
            // The name is prefixed with a fixed Hebrew label, while quantity and price are turned
            // into text with String.valueOf.
            viewHolder.ItemName.setText("שם פריט: " + item.getItemName());
            viewHolder.ItemCode.setText(item.getItemCode());
            viewHolder.Quantity.setText(String.valueOf(item.getQuantity()));
            viewHolder.Price.setText(String.valueOf(item.getPrice()));
        }
    }

    @Override
    public int getItemViewType(int position) {

        // Example: entries [header, item, item, header, item] give the types 0, 1, 1, 0, 1.
        return mDataSet.get(position).isSection() ? SECTION_VIEW : CONTENT_VIEW;
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }


    public ArrayList<ItemHistory> getDataSet() {
        return mDataSet;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView ItemName;
        TextView Quantity;
        TextView Price;
        TextView ItemCode;
        TextView DocDate;

        /**
         * Looks up the item row's text views once, so binding only has to set their text.
         */
        public ViewHolder(View itemView) {

            super(itemView);

            ItemName = (TextView) itemView.findViewById(R.id.bp_item_history_item_name);
            ItemCode = (TextView) itemView.findViewById(R.id.bp_item_history_item_code);
            Quantity = (TextView) itemView.findViewById(R.id.bp_item_history_item_quantity);
            Price = (TextView) itemView.findViewById(R.id.bp_item_history_item_price);
        }
    }

    /**
     * Holder for header rows, inflated from list_items_header, with a single title view.
     */
    public class SectionHeaderViewHolder extends RecyclerView.ViewHolder {

        TextView headerTitleTextview;

        public SectionHeaderViewHolder(View itemView) {
            super(itemView);
            headerTitleTextview = (TextView) itemView.findViewById(R.id.headerTitleTextview);
        }
    }

}
