/*
 * Shows a document's items as rows of name, price and quantity inside the batch-numbers dialog,
 * and passes the tapped item to DocumentBatchNumbersDialog.setSelectedDocumentItemSerialNumbers.
 * The constructor puts the item list and the RecyclerView into static fields, so getItemByCode and
 * every view holder read whatever the most recently constructed adapter supplied. The quantity
 * helpers look an item up by code, rewrite its quantity string and call notifyDataSetChanged, so
 * the rows rebind and recolour. The adapter must be constructed before any holder is created,
 * because holder construction reads the static RecyclerView's width.
 */
package il.co.quatevo.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.ux.sales.DocumentBatchNumbersDialog;

import java.util.ArrayList;
import java.util.List;

public class BatchNumbersDialog_DocumentItemsAdapter extends RecyclerView.Adapter<BatchNumbersDialog_DocumentItemsAdapter.ItemsViewHolder> {

    /**
     * Static, so constructing a second adapter replaces this list for every instance and for the
     * static getItemByCode.
     */
    private static ArrayList<Item> itemsList;
    /**
     * Static so the nested static holder class can read its width and the click callbacks can map
     * a row view to its list index.
     */
    private static RecyclerView recyclerView;
    private static int item_width;

    /**
     * Holds the last holder created; each onCreateViewHolder call overwrites it.
     */
    private ItemsViewHolder holder;

    private Activity context;

    public BatchNumbersDialog_DocumentItemsAdapter(Activity context, ArrayList<Item> l, RecyclerView radioList) {
        itemsList = l;
        this.context = context;
        recyclerView = radioList;
    }


    @Override
    public ItemsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.batch_numbers_dialog_document_item_layout, viewGroup, false);
        holder = new ItemsViewHolder(context, v, new ItemsViewHolder.MyViewHolderClicks() {

            @Override
            public void onShortClick(View v) {
                // getChildLayoutPosition turns the clicked row view into its position, which
                // indexes the static list because rows are bound in list order.
                int itemIndex = recyclerView.getChildLayoutPosition(v);
                DocumentBatchNumbersDialog.setSelectedDocumentItemSerialNumbers(itemsList.get(itemIndex));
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

        viewModelHolder.itemName.setText(itemsList.get(position).getItemName());
        viewModelHolder.itemPrice.setText(itemsList.get(position).getItemPrice());
        viewModelHolder.itemQuantity.setText(itemsList.get(position).getQuantity());
        // Quantity is stored as text and parsed here, so "2.0" gives red while "0" or "-1" gives
        // green. A value that does not parse throws NumberFormatException, which the empty catch
        // swallows, leaving whatever colour a recycled holder last had.
        try {
            if (Double.valueOf(itemsList.get(position).getQuantity())>0){
                viewModelHolder.itemQuantity.setTextColor(Color.RED);
            }
            else {
                viewModelHolder.itemQuantity.setTextColor(Color.GREEN);
            }
        }
        catch (Exception e){}
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

    }

    public List<Item> getList() {
        return itemsList;
    }

    /**
     * Scans the list in order and returns the first item whose code equals itemCode, or null if
     * none matches. itemCode must be non-null because equals is called on it.
     */
    public static Item getItemByCode(String itemCode) {
        for (int i = 0; i < itemsList.size(); i++) {
            if (itemCode.equals(itemsList.get(i).getItemCode())) {
                return itemsList.get(i);
            }
        }
        return null;
    }

    /**
     * Precondition: itemCode must be in the list, since a null lookup result makes getQuantity
     * throw. Returns true only for a quantity strictly above zero.
     */
    public boolean ItemQuantityOk(String itemCode) {
        return Double.valueOf(getItemByCode(itemCode).getQuantity()) > 0;
    }

    public void ItemQuantityPlusOne(String itemCode) {
        Item i = getItemByCode(itemCode);
        // The quantity round-trips through double, so "3" becomes "4.0" rather than "4".
        i.setQuantity(String.valueOf(Double.valueOf(i.getQuantity()) + 1));
        // Rebinds every row so the new quantity and its colour appear.
        notifyDataSetChanged();
    }

    public void ItemQuantityMinusOne(String itemCode) {
        Item i = getItemByCode(itemCode);
        // Same round trip as the plus-one case: "1" becomes "0.0", which the bind step then
        // colours green.
        i.setQuantity(String.valueOf(Double.valueOf(i.getQuantity()) - 1));
        notifyDataSetChanged();
    }

    public static class ItemsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        Context context;
        public MyViewHolderClicks myViewHolderClicks;

        TextView itemName, itemPrice, itemQuantity;
        LinearLayout cv;

        ItemsViewHolder(Context c, View itemView, MyViewHolderClicks myViewHolderClicks) {
            super(itemView);
            cv = itemView.findViewById(R.id.serial_number_dialog_cv);
            itemName = itemView.findViewById(R.id.serial_number_dialog_product_name);
            itemPrice = itemView.findViewById(R.id.serial_number_dialog_product_price);
            itemQuantity = itemView.findViewById(R.id.serial_number_dialog_product_quantity);
            // Reads the static RecyclerView's current width. Before the RecyclerView has been laid
            // out this is 0, and all three columns get width 0.
            item_width = recyclerView.getWidth();
            int textView1Width, textView2Width, textView3Width;
            // The cast requires an Activity context. Every branch gives 40, 40 and 15 percent of
            // the width, so 1000 px yields 400, 400 and 150 with integer division.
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
            itemName.setLayoutParams(layoutParams1);
            itemPrice.setLayoutParams(layoutParams2);
            itemQuantity.setLayoutParams(layoutParams3);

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
            // Returning true consumes the long press, so no short click is delivered for the same
            // gesture.
            return true;
        }

        public interface MyViewHolderClicks {
            void onShortClick(View viewHolderView);

            void onLongClick(View viewHolderView);
        }

    }
}
