/*
 * Lists the batch numbers chosen in the batch-numbers dialog as rows of item code, batch number
 * and system number. Tapping a row passes that BatchNumber to
 * DocumentBatchNumbersDialog.removeFromSelectedSerialNumbersList. The list belongs to each
 * instance, but the RecyclerView and row width are static. The latest constructed adapter's
 * RecyclerView is therefore the one every holder measures and every click resolves positions
 * against. Holders size their three columns from that width when created, and they forward short
 * and long clicks through a callback object supplied by onCreateViewHolder.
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
import il.co.quatevo.old_lib.objects.BatchNumber;
import il.co.quatevo.ux.sales.DocumentBatchNumbersDialog;

import java.util.ArrayList;
import java.util.List;

public class BatchNumbersDialog_SelectedNumbersAdapter extends RecyclerView.Adapter<BatchNumbersDialog_SelectedNumbersAdapter.ItemsViewHolder> {

    /**
     * Read directly on each bind and click, so changes made to it appear only after a notify call
     * on this adapter.
     */
    private ArrayList<BatchNumber> batchNumbersList;
    /**
     * Static so the nested static holder can read its width; a later adapter replaces it for all
     * instances.
     */
    private static RecyclerView recyclerView;
    private static int item_width;

    private ItemsViewHolder holder;

    private Activity context;

    public BatchNumbersDialog_SelectedNumbersAdapter(Activity context, ArrayList<BatchNumber> l, RecyclerView radioList) {
        this.batchNumbersList = l;
        this.context = context;
        recyclerView = radioList;
    }


    @Override
    public ItemsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.serial_numbers_dialog_serial_num_layout, viewGroup, false);
        // The callback object implements the interface nested in
        // SerialNumbersDialog_SelectedNumbersAdapter's holder, because that is the type this
        // holder's constructor accepts.
        holder = new ItemsViewHolder(context, v, new SerialNumbersDialog_SelectedNumbersAdapter.ItemsViewHolder.MyViewHolderClicks() {

            @Override
            public void onShortClick(View v) {
                // The row's layout position indexes batchNumbersList, and that element is then
                // handed to the dialog for removal.
                int itemIndex = recyclerView.getChildLayoutPosition(v);
                DocumentBatchNumbersDialog.removeFromSelectedSerialNumbersList(batchNumbersList.get(itemIndex));
            }

            @Override
            public void onLongClick(View v) {
                recyclerView.getChildLayoutPosition(v);
            }
        });
        return holder;
    }


    @Override
    public void onBindViewHolder(ItemsViewHolder viewModelHolder, int position) {

        viewModelHolder.itemCode.setText(batchNumbersList.get(position).getItemCode());
        viewModelHolder.serialNumber.setText(batchNumbersList.get(position).getBatchNumber());
        // String.valueOf turns the system number into text before display, whatever type
        // getSysNumber returns.
        viewModelHolder.sysNumber.setText(String.valueOf(batchNumbersList.get(position).getSysNumber()));
    }

    @Override
    public int getItemCount() {
        return batchNumbersList.size();
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

    }

    /**
     * Returns the list the adapter itself uses, so a caller's edits change what appears on the
     * next bind.
     */
    public List<BatchNumber> getList() {
        return batchNumbersList;
    }

    public static class ItemsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        Context context;
        public SerialNumbersDialog_SelectedNumbersAdapter.ItemsViewHolder.MyViewHolderClicks myViewHolderClicks;

        TextView itemCode, serialNumber, sysNumber;

        ItemsViewHolder(Context c, View itemView, SerialNumbersDialog_SelectedNumbersAdapter.ItemsViewHolder.MyViewHolderClicks myViewHolderClicks) {
            super(itemView);
            itemCode = itemView.findViewById(R.id.serial_number_dialog_sn_item_code);
            serialNumber = itemView.findViewById(R.id.serial_number_dialog_sn_serial_number);
            sysNumber = itemView.findViewById(R.id.serial_number_dialog_sn_sys_num);
            // The width is 0 if the RecyclerView has not been laid out yet, which gives zero-width
            // columns.
            item_width = recyclerView.getWidth();
            int textView1Width, textView2Width, textView3Width;
            // The cast requires an Activity context. All branches give 40, 40 and 15 percent, so a
            // width of 720 yields 288, 288 and 108.
            if (((Activity) c).findViewById(R.id.main_small_device) != null) {
                if (c.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    textView1Width = 40 * item_width / 100;
                    textView2Width = 40 * item_width / 100;
                    textView3Width = 15 * item_width / 100;
                } else {
                    textView1Width = 40 * item_width / 100;
                    textView2Width = 40 * item_width / 100;
                    textView3Width = 15 * item_width / 100;
                }
            }   else {
                textView1Width = 40 * item_width / 100;
                textView2Width = 40 * item_width / 100;
                textView3Width = 15 * item_width / 100;
            }
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(textView1Width, LinearLayout.LayoutParams.MATCH_PARENT);
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(textView2Width, LinearLayout.LayoutParams.MATCH_PARENT);
            LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(textView3Width, LinearLayout.LayoutParams.MATCH_PARENT);
            itemCode.setLayoutParams(layoutParams1);
            serialNumber.setLayoutParams(layoutParams2);
            sysNumber.setLayoutParams(layoutParams3);

            this.context = c;
            this.myViewHolderClicks = myViewHolderClicks;
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            myViewHolderClicks.onShortClick(view);
        }

        @Override
        public boolean onLongClick(View view) {
            myViewHolderClicks.onLongClick(view);
            // Returning true consumes the long press, so the short-click removal does not also
            // run.
            return true;
        }

        public interface MyViewHolderClicks {
            void onShortClick(View viewHolderView);

            void onLongClick(View viewHolderView);
        }
    }

}
