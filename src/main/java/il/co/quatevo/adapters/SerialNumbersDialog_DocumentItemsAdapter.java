/*
 * Lists a document's items in a RecyclerView with name, price and quantity columns, showing the
 * quantity in red when it is above zero and green otherwise. Tapping a row maps it to its position
 * in itemsList and passes that Item to
 * DocumentSerialNumbersDialog.setSelectedDocumentItemSerialNumbers. Both the list and the
 * RecyclerView are static, so the static getItemByCode and every holder constructor use whatever
 * the most recently constructed adapter supplied. Quantities are stored as strings. The plus-one
 * and minus-one methods parse a quantity, change it, write it back and then rebind every row, so
 * the colors follow the new value.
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
import il.co.quatevo.ux.sales.DocumentSerialNumbersDialog;

import java.util.ArrayList;
import java.util.List;

public class SerialNumbersDialog_DocumentItemsAdapter extends RecyclerView.Adapter<SerialNumbersDialog_DocumentItemsAdapter.ItemsViewHolder> {

    /**
     * Static, so getItemByCode can search it without an instance. Each constructor call replaces
     * it for all instances.
     */
    private static ArrayList<Item> itemsList;

    private ItemsViewHolder holder;
    private Activity context;
    /**
     * All instances share this field, and the holder constructor reads its width to size the
     * columns.
     */
    private static RecyclerView recyclerView;

    public SerialNumbersDialog_DocumentItemsAdapter(Activity context, ArrayList<Item> itemsList, RecyclerView recyclerView) {
        this.itemsList = itemsList;
        this.context = context;
        this.recyclerView = recyclerView;
    }

    private static int item_width;

    @Override
    public ItemsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.batch_numbers_dialog_document_item_layout, parent, false);

        // The short-click callback turns the tapped row into its layout position, which indexes
        // itemsList in the same order onBindViewHolder uses.
        return holder = new ItemsViewHolder(context, v, new ItemsViewHolder.MyViewHolderClicks() {
            @Override
            public void onShortClick(View caller) {
                int itemPosition = recyclerView.getChildLayoutPosition(caller);
                DocumentSerialNumbersDialog.setSelectedDocumentItemSerialNumbers(itemsList.get(itemPosition));
            }

            @Override
            public void onLongClick(View caller) {
                int itemPosition = recyclerView.getChildLayoutPosition(caller);

            }
        });
    }

    @Override
    public void onBindViewHolder(ItemsViewHolder holder, int i) {

        holder.itemName.setText((itemsList.get(i).getItemName()));
        holder.itemPrice.setText((itemsList.get(i).getItemPrice()));
        holder.itemQuantity.setText((itemsList.get(i).getQuantity()));
        try {
            // The quantity is parsed as a double: above zero shows red, and zero or below shows
            // green. If the text does not parse or is null, the exception is swallowed and the
            // color is left unchanged. A reused holder then keeps the color of the row it showed
            // before.
            if (Double.valueOf(itemsList.get(i).getQuantity()) > 0) {
                holder.itemQuantity.setTextColor(Color.RED);
            } else {
                holder.itemQuantity.setTextColor(Color.GREEN);
            }
        } catch (Exception e) {


        }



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
        // Returns the same list object the adapter displays, not a copy.
        return itemsList;
    }

    public static class ItemsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        TextView itemName;
        TextView itemPrice;
        TextView itemQuantity;
        LinearLayout cv;
        Context context;

        public interface MyViewHolderClicks {
            void onShortClick(View caller);

            void onLongClick(View caller);
        }

        public MyViewHolderClicks myViewHolderClicks;

        ItemsViewHolder(final Context context, View itemView, MyViewHolderClicks clicks) {
            super(itemView);
            cv = (LinearLayout) itemView.findViewById(R.id.serial_number_dialog_cv);
            itemName = (TextView) itemView.findViewById(R.id.serial_number_dialog_product_name);
            itemPrice = (TextView) itemView.findViewById(R.id.serial_number_dialog_product_price);
            itemQuantity = (TextView) itemView.findViewById(R.id.serial_number_dialog_product_quantity);


            // Before layout, getWidth is 0, so every column width below is 0.
            item_width = recyclerView.getWidth();
            int tempWidth1 = 0, tempWidth2 = 0, tempWidth3 = 0;

            // All three branches give the same 40/40/15 percent split with integer division. For
            // example, 720 px yields 288, 288 and 108.
            if (((Activity) context).findViewById(R.id.main_small_device) != null) {
                // The equivalent layout resource exists
                if (context.getResources().getConfiguration().orientation ==
                        Configuration.ORIENTATION_PORTRAIT) {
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

            // Widths are fixed in pixels per column, and each column matches the row's height.
            param1 = new LinearLayout.LayoutParams(tempWidth1, LinearLayout.LayoutParams.MATCH_PARENT);
            param2 = new LinearLayout.LayoutParams(tempWidth2, LinearLayout.LayoutParams.MATCH_PARENT);
            param3 = new LinearLayout.LayoutParams(tempWidth3, LinearLayout.LayoutParams.MATCH_PARENT);
            itemName.setLayoutParams(param1);
            itemPrice.setLayoutParams(param2);
            itemQuantity.setLayoutParams(param3);


            this.context = context;
            myViewHolderClicks = clicks;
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
            // Returning true marks the long press as handled, so onClick does not fire for it.
            return true;
        }


    }

    /**
     * Scans itemsList in order and returns the first item whose code equals itemCode. It returns
     * null when nothing matches or the list is empty. itemCode must not be null, since equals is
     * called on it.
     */
    public static Item getItemByCode(String itemCode) {

        for(int i = 0; i < itemsList.size(); i++){
            if(itemCode.equals(itemsList.get(i).getItemCode()))
                return itemsList.get(i);
        }

        return null;
    }

    /**
     * True only when the item's quantity parses to a value above zero: "0.5" gives true and "0"
     * gives false. The code must match an item, because the lookup result is used directly. A
     * non-numeric quantity throws NumberFormatException out of this method.
     */
    public boolean ItemQuantityOk(String itemCode) {

        Item localSelectedItem = getItemByCode(itemCode);

        if(Double.valueOf(localSelectedItem.getQuantity()) > 0) {
            return true;
        }
        return false;
    }

    public void ItemQuantityPlusOne(String itemCode) {

        Item localSelectedItem = getItemByCode(itemCode);

        // The quantity is parsed as a double, so writing it back stores a double's text: "2"
        // becomes "3.0".
        double localTempQty = Double.valueOf(localSelectedItem.getQuantity());
        localTempQty++;

        localSelectedItem.setQuantity(String.valueOf(localTempQty));
        // Rebinds every row so the new quantity and its color show.
        notifyDataSetChanged();

    }

    public void ItemQuantityMinusOne(String itemCode) {

        Item localSelectedItem = getItemByCode(itemCode);

        // The value is written back even when it was not decremented: "3" becomes "2.0" and "0"
        // becomes "0.0".
        double localTempQty = Double.valueOf(localSelectedItem.getQuantity());

        //To prevent negative numbers in quantity
        if(localTempQty > 0)
            localTempQty--;

        localSelectedItem.setQuantity(String.valueOf(localTempQty));
        // A full rebind also recolors the row, for example turning it green once the quantity
        // reaches 0.
        notifyDataSetChanged();

    }

}
