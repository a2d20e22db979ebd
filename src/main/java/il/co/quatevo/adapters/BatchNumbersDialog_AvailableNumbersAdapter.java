/*
 * Lists batch numbers as rows of item code, batch number and system number. A short tap sends the
 * tapped BatchNumber to DocumentBatchNumbersDialog.addToSelectedSerialNumbersList. The constructor
 * stores its RecyclerView in a static field. The static ItemsViewHolder reads that view's width to
 * size its three columns. The adapter uses it to turn a tapped item view into a list index.
 * Because the field is static, the RecyclerView from the most recently built adapter serves every
 * instance.
 */
package il.co.quatevo.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.objects.BatchNumber;
import il.co.quatevo.ux.sales.DocumentBatchNumbersDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter used to display available list
 * {@link BatchNumber} items.
 */
public class BatchNumbersDialog_AvailableNumbersAdapter extends RecyclerView.Adapter<BatchNumbersDialog_AvailableNumbersAdapter.ItemsViewHolder> {
    private ArrayList<BatchNumber> batchNumbersList;
    /**
     * Holds the most recently created holder; each onCreateViewHolder call overwrites it.
     */
    private ItemsViewHolder holder;
    private Activity context;
    /**
     * Static so that the static ItemsViewHolder, which has no adapter reference, can read the
     * width.
     */
    private static RecyclerView recyclerView;
    /**
     * Width of the RecyclerView in pixels, read again each time a holder is created.
     */
    private static int item_width;

    public BatchNumbersDialog_AvailableNumbersAdapter(Activity context, ArrayList<BatchNumber> items, RecyclerView recyclerView) {
        this.batchNumbersList = items;
        this.context = context;
        BatchNumbersDialog_AvailableNumbersAdapter.recyclerView = recyclerView;
    }

    /**
     * Create new views (invoked by the layout manager)
     */
    @Override
    public  ItemsViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Create a new view, which defines the UI of the list item
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.serial_numbers_dialog_serial_num_layout, viewGroup, false);
        holder = new ItemsViewHolder(context, view, new ItemsViewHolder.MyViewHolderClicks() {
            @Override
            public void onShortClick(View caller) {
                // The item view's layout position in the RecyclerView is used as the index into
                // batchNumbersList.
                int itemPosition = recyclerView.getChildLayoutPosition(caller);
                DocumentBatchNumbersDialog.addToSelectedSerialNumbersList(batchNumbersList.get(itemPosition));
            }

            @Override
            public void onLongClick(View caller) {
                // A long click looks up the position but does nothing else; the holder still
                // consumes the event.
                int itemPosition = recyclerView.getChildLayoutPosition(caller);

            }
        });
        return holder;
    }

    /**
     * Replace the contents of a view (invoked by the layout manager)
     */
    @Override
    public void onBindViewHolder(ItemsViewHolder holder, final int position) {
        holder.itemCode.setText(batchNumbersList.get(position).getItemCode());
        holder.serialNumber.setText(batchNumbersList.get(position).getBatchNumber());
        holder.sysNumber.setText(String.valueOf(batchNumbersList.get(position).getSysNumber()));
    }

    @Override
    public int getItemCount() {
        return batchNumbersList.size();
    }
    /**
     * ViewHolder class for displaying the view on recyclerview.
     */
    public static class ItemsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView itemCode, serialNumber, sysNumber;
        Context context;
        public interface MyViewHolderClicks {
            void onShortClick(View caller);
            void onLongClick(View caller);
        }
        public MyViewHolderClicks myViewHolderClicks;
        ItemsViewHolder(final Context context, View itemView, MyViewHolderClicks myViewHolderClicks) {
            super(itemView);
            itemCode = itemView.findViewById(R.id.serial_number_dialog_sn_item_code);
            serialNumber = itemView.findViewById(R.id.serial_number_dialog_sn_serial_number);
            sysNumber = itemView.findViewById(R.id.serial_number_dialog_sn_sys_num);
            // If the RecyclerView has not been laid out yet, getWidth returns 0 and all three
            // columns get width 0.
            item_width = recyclerView.getWidth();
            LinearLayout.LayoutParams item_code_layout_params;
            LinearLayout.LayoutParams item_serial_number_layout_params;
            LinearLayout.LayoutParams sys_number_param;
            int item_code_width = 0;
            int item_serial_number_width = 0;
            int sys_num_width = 0;
            // The small-device branch is taken when the activity contains main_small_device;
            // orientation 1 is portrait. Every branch gives a 40/40/15 percent split. A width of
            // 1000 gives 400, 400 and 150 pixels, leaving 50 unassigned; integer division turns
            // 999 into 399, 399 and 149.
            if(((Activity) context).findViewById(R.id.main_small_device) != null){
                if(context.getResources().getConfiguration().orientation ==1){
                    item_code_width = (item_width*40)/100;
                    item_serial_number_width = (item_width*40)/100;
                    sys_num_width = (item_width*15)/100;
                } else{
                    item_code_width = (item_width*40)/100;
                    item_serial_number_width = (item_width*40)/100;
                    sys_num_width = (item_width*15)/100;
                }
            } else{
                item_code_width = (item_width*40)/100;
                item_serial_number_width = (item_width*40)/100;
                sys_num_width = (item_width*15)/100;
            }
            // Each column fills the row's height.
            item_code_layout_params = new LinearLayout.LayoutParams(item_code_width, ViewGroup.LayoutParams.MATCH_PARENT);
            item_serial_number_layout_params = new LinearLayout.LayoutParams(item_serial_number_width, ViewGroup.LayoutParams.MATCH_PARENT);
            sys_number_param = new LinearLayout.LayoutParams(sys_num_width, ViewGroup.LayoutParams.MATCH_PARENT);
            itemCode.setLayoutParams(item_code_layout_params);
            serialNumber.setLayoutParams(item_serial_number_layout_params);
            sysNumber.setLayoutParams(sys_number_param);
            this.context = context;
            this.myViewHolderClicks = myViewHolderClicks;
            // The holder handles both taps for the whole row and passes them to the adapter's
            // callbacks.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            myViewHolderClicks.onShortClick(v);
        }

        @Override
        public boolean onLongClick(View v) {
            myViewHolderClicks.onLongClick(v);
            // Returning true consumes the long press.
            return true;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Adds nothing beyond the superclass; the static RecyclerView stays the one passed to the
        // constructor.
        super.onAttachedToRecyclerView(recyclerView);

    }

    public List<BatchNumber> getList() {
        // Returns the backing list itself.
        return this.batchNumbersList;
    }

}
