/*
 * Shows the serial numbers already chosen, using the same row layout and column sizing as the
 * available-numbers list. Tapping a row maps it to its index in serialNumbersList and passes that
 * SerialNumber to DocumentSerialNumbersDialog.removeFromSelectedSerialNumbersList. ItemsViewHolder
 * sizes its three columns from the width of the static RecyclerView that the constructor sets, so
 * an adapter must exist before any holder is created. The holder forwards taps to the callback
 * built in onCreateViewHolder.
 */
package il.co.quatevo.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.objects.SerialNumber;
import il.co.quatevo.ux.sales.DocumentSerialNumbersDialog;

import java.util.ArrayList;
import java.util.List;

public class SerialNumbersDialog_SelectedNumbersAdapter extends RecyclerView.Adapter<SerialNumbersDialog_SelectedNumbersAdapter.ItemsViewHolder> {

    /**
     * The list being displayed. getList hands out this same reference, and getItemCount reports
     * its size at call time.
     */
    private ArrayList<SerialNumber> serialNumbersList;

    private SerialNumbersDialog_SelectedNumbersAdapter.ItemsViewHolder holder;
    private Activity context;
    /**
     * Class-wide, so a newer adapter's constructor replaces it for every instance. Holder
     * constructors read its width.
     */
    private static RecyclerView recyclerView;

    public SerialNumbersDialog_SelectedNumbersAdapter(Activity context, ArrayList<SerialNumber> serialNumbersList, RecyclerView recyclerView) {
        this.serialNumbersList = serialNumbersList;
        this.context = context;
        this.recyclerView = recyclerView;
    }

    /**
     * Pixel width read from the RecyclerView by the most recent holder constructor.
     */
    private static int item_width;

    @Override
    public SerialNumbersDialog_SelectedNumbersAdapter.ItemsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.serial_numbers_dialog_serial_num_layout, parent, false);

        // Layout positions map directly to list indexes here, because onBindViewHolder binds
        // position i from element i.
        return holder = new SerialNumbersDialog_SelectedNumbersAdapter.ItemsViewHolder(context, v, new SerialNumbersDialog_SelectedNumbersAdapter.ItemsViewHolder.MyViewHolderClicks() {
            @Override
            public void onShortClick(View caller) {
                int itemPosition = recyclerView.getChildLayoutPosition(caller);
                DocumentSerialNumbersDialog.removeFromSelectedSerialNumbersList(serialNumbersList.get(itemPosition));
            }

            @Override
            public void onLongClick(View caller) {
                int itemPosition = recyclerView.getChildLayoutPosition(caller);

            }
        });
    }

    @Override
    public void onBindViewHolder(SerialNumbersDialog_SelectedNumbersAdapter.ItemsViewHolder holder, int i) {

        holder.itemCode.setText(serialNumbersList.get(i).getItemCode());
        holder.serialNumber.setText(serialNumbersList.get(i).getSerialNumber());
        // The system number passes through String.valueOf so it is set as text.
        holder.sysNumber.setText(String.valueOf(serialNumbersList.get(i).getSysNumber()));

    }

    @Override
    public int getItemCount() {
        return serialNumbersList.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Returns the live list rather than a copy. Edits made through it appear once the adapter is
     * notified.
     */
    public List<SerialNumber> getList() {
        return serialNumbersList;
    }

    public static class ItemsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        TextView itemCode;
        TextView serialNumber;
        TextView sysNumber;
        Context context;

        public interface MyViewHolderClicks {
            void onShortClick(View caller);

            void onLongClick(View caller);
        }

        public MyViewHolderClicks myViewHolderClicks;

        ItemsViewHolder(Context context, View itemView, MyViewHolderClicks clicks) {
            super(itemView);
            itemCode = (TextView) itemView.findViewById(R.id.serial_number_dialog_sn_item_code);
            serialNumber = (TextView) itemView.findViewById(R.id.serial_number_dialog_sn_serial_number);
            sysNumber = (TextView) itemView.findViewById(R.id.serial_number_dialog_sn_sys_num);

            // If the RecyclerView has not been laid out yet, getWidth gives 0 and all three
            // columns get width 0.
            item_width = recyclerView.getWidth();
            int tempWidth1 = 0, tempWidth2 = 0, tempWidth3 = 0;

            // Whatever the device check and orientation, the widths are 40%, 40% and 15% of
            // item_width, with integer division. For example, 500 px gives 200, 200 and 75.
            if (((Activity) context).findViewById(R.id.main_small_device) != null) {
                // The equivalent layout resource exists
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // We're in portrait mode
                    tempWidth1 = item_width * 40 / 100;
                    tempWidth2 = item_width * 40 / 100;
                    tempWidth3 = item_width * 15 / 100;
                } else {
                    // We're in landscape mode
                    tempWidth1 = item_width * 40 / 100;
                    tempWidth2 = item_width * 40 / 100;
                    tempWidth3 = item_width * 15 / 100;
                }
            } else {
                // The equivalent layout resource doesn't exist
                tempWidth1 = item_width * 40 / 100;
                tempWidth2 = item_width * 40 / 100;
                tempWidth3 = item_width * 15 / 100;
            }

            LinearLayout.LayoutParams param1, param2, param3;

            // Each column gets a fixed pixel width and the full row height, overriding the widths
            // from the inflated layout.
            param1 = new LinearLayout.LayoutParams(tempWidth1, LinearLayout.LayoutParams.MATCH_PARENT);
            param2 = new LinearLayout.LayoutParams(tempWidth2, LinearLayout.LayoutParams.MATCH_PARENT);
            param3 = new LinearLayout.LayoutParams(tempWidth3, LinearLayout.LayoutParams.MATCH_PARENT);
            itemCode.setLayoutParams(param1);
            serialNumber.setLayoutParams(param2);
            sysNumber.setLayoutParams(param3);


            this.context = context;
            myViewHolderClicks = clicks;

            // Clicks are taken on the whole row view, so getChildLayoutPosition can resolve it in
            // the callback.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View caller) {

            myViewHolderClicks.onShortClick(caller);

        }

        @Override
        public boolean onLongClick(View caller) {

            myViewHolderClicks.onLongClick(caller);
            // Returning true consumes the long press, so no short click follows it.
            return true;
        }

    }

}
