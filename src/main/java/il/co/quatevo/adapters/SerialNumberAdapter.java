/*
 * Shows an item's serial numbers in a RecyclerView and lets the user tap rows to pick them, up to
 * a given quantity. Each tap toggles the row's selected flag in the data set, recolours the row
 * and adjusts the remaining quantity and the picked list. It then refreshes the optional "selected
 * X of Y" title and reports the whole picked list to the caller's OnClickListener. The remaining
 * quantity, picked list and counter live in the adapter, so they outlast rebinding.
 */
package il.co.quatevo.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.objects.ItemSerialDetails;
import il.co.quatevo.old_lib.objects.Warehouse;
import il.co.quatevo.ux.sales.Sales;

import java.util.ArrayList;

public class SerialNumberAdapter extends RecyclerView.Adapter<SerialNumberAdapter.ViewHolder> {

    private final GeneralRoomHandler generalRoomHandler;
    /**
     * Remaining amount that may still be picked; it starts at the constructor's quantity and drops
     * by one per selection.
     */
    private double quantity;
    private final TextView quantityTitle;
    private Item item;
    private SharedPreferences mSettingsPreferences;
    private Activity mActivity;
    private ArrayList<ItemSerialDetails> mDataSet;
    private OnClickListener listener;
    private int lineNumCounter=-1;
    /**
     * Rows picked so far, in tap order; this same list object is passed to the listener on every
     * tap.
     */
    private ArrayList<ItemSerialDetails> pickedList;

    public SerialNumberAdapter(Activity activity, double quantity, Item item, ArrayList<ItemSerialDetails> dataSet, TextView quantityTitle, OnClickListener listener) {
        mActivity = activity;
        mDataSet = dataSet;
        this.listener = listener;
        this.quantity=quantity;
        this.item=item;
        this.quantityTitle=quantityTitle;
        pickedList=new ArrayList<>();
        // Used at bind time to turn a row's warehouse code into a warehouse name.
        generalRoomHandler = new GeneralRoomHandler(mActivity.getApplication());

        mSettingsPreferences = mActivity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
    }


    @NonNull
    @Override
    public SerialNumberAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View cell = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.serial_numbers_dialog_document_item_layout, parent, false);
        return new SerialNumberAdapter.ViewHolder(cell);
    }

    @Override
    public void onBindViewHolder(@NonNull SerialNumberAdapter.ViewHolder holder, int position) {

        // Bin column visibility follows the settings preference, read on every bind, so a changed
        // setting shows on the next rebind.
        if(mSettingsPreferences.getBoolean("display_bin_locations_in_document", false)) {
            holder.bin_location_layout.setVisibility(View.VISIBLE);
        }
        else{
            holder.bin_location_layout.setVisibility(View.GONE);
        }

        // Set background color based on selection
        if (!mDataSet.get(position).isSelected()) {
            holder.serialNumber.setTextColor(Color.GRAY);
            holder.serialWhs.setTextColor(Color.GRAY);
            holder.quantityForDoc.setTextColor(Color.GRAY);
            holder.binLocation.setTextColor(Color.GRAY);
            holder.serial_number_dialog_cv.setBackgroundColor(Color.WHITE);
        } else {
            holder.serialNumber.setTextColor(Color.WHITE);
            holder.serialWhs.setTextColor(Color.WHITE);
            holder.quantityForDoc.setTextColor(Color.WHITE);
            holder.binLocation.setTextColor(Color.WHITE);
            holder.serial_number_dialog_cv.setBackgroundColor(Color.GRAY);
        }

        if (mDataSet != null) {
            if (mDataSet.size() > 0) {
                holder.serialNumber.setText(mDataSet.get(position).getSerialNumber());


                // Both a real null and the literal string "null" count as no bin and show an empty
                // field.
                if (mDataSet.get(position).getBinAllocationCode() != null && !mDataSet.get(position).getBinAllocationCode().equals("null")) {
                    holder.binLocation.setText(mDataSet.get(position).getBinAllocationCode());
                }
                else{
                    holder.binLocation.setText("");
                }

                if (mDataSet.get(position).getWhsCode() != null) {

                    // The warehouse name is looked up through the Room handler on each bind, for
                    // every row that carries a warehouse code.
                    Warehouse warehouse = generalRoomHandler.getWarehouse(mDataSet.get(position).getWhsCode());
                        holder.serialWhs.setText(warehouse.getWhsName());

                } else {
                    holder.serialWhs.setText("");
                }

            }
        }



        // The handler captures the bind-time position and works on that row of mDataSet. It keeps
        // the selection flag, quantity, pickedList and colours in step.
        holder.serial_number_dialog_cv.setOnClickListener(view -> {

            if (mDataSet.get(position).isSelected()) {
                mDataSet.get(position).setSelected(false);
                holder.serialNumber.setTextColor(Color.GRAY);
                holder.serialWhs.setTextColor(Color.GRAY);
                holder.quantityForDoc.setTextColor(Color.GRAY);
                holder.binLocation.setTextColor(Color.GRAY);
                holder.serial_number_dialog_cv.setBackgroundColor(Color.WHITE);
                // Deselecting gives back the amount shown in the row's quantity column and removes
                // the row from the picked list.
                quantity += Double.parseDouble(holder.quantityForDoc.getText().toString());
                pickedList.remove(mDataSet.get(position));
                lineNumCounter--;

            } else {

                // Nothing left to pick: leave the row unselected
                if (quantity==0)
                    return;
                mDataSet.get(position).setSelected(true);
                // Each selection uses exactly one unit. For example, quantity 2 allows two picks;
                // a third tap hits the zero check and leaves the row unselected.
                quantity-=1;


                holder.serialNumber.setTextColor(Color.WHITE);
                holder.serialWhs.setTextColor(Color.WHITE);
                holder.quantityForDoc.setTextColor(Color.WHITE);
                holder.binLocation.setTextColor(Color.WHITE);
                holder.serial_number_dialog_cv.setBackgroundColor(Color.GRAY);
                pickedList.add(mDataSet.get(position));
            }


            if(quantityTitle!=null)
            {
                // The picked amount is the item's total minus what remains. Item quantity "5" with
                // 3 remaining gives 2.0, shown as 2.0 out of 5.
                double d= Double.parseDouble(item.getQuantity())-quantity;
                quantityTitle.setText("נבחר " + d +" מתוך " + item.getQuantity());
            }

            lineNumCounter++;
            // The row's line number is set only inside Sales, to the current size of that screen's
            // destination list.
            if (mActivity instanceof Sales)
              mDataSet.get(position).setLineNum(((Sales) mActivity).getDestList().size());


            // The listener receives the live pickedList, so later taps change the list it holds.
            listener.onClick(pickedList);
        });

    }

    /**
     * Replaces the rows wholesale and redraws them; the picked list and remaining quantity are not
     * reset here.
     */
    public void setDataSet(ArrayList<ItemSerialDetails> dataSet) {
        mDataSet = dataSet;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView serialNumber;
        private final TextView serialWhs;
        private final TextView binLocation;
        private final TextView quantityForDoc;
        private LinearLayout serial_number_dialog_cv;
        private LinearLayout bin_location_layout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            serialNumber = itemView.findViewById(R.id.serial_number_tv);
            serialWhs = itemView.findViewById(R.id.serial_number_whs);
            binLocation = itemView.findViewById(R.id.bin_location_tv);
            serial_number_dialog_cv = itemView.findViewById(R.id.serial_number_dialog_cv);
            bin_location_layout = itemView.findViewById(R.id.bin_location_layout);
            quantityForDoc = itemView.findViewById(R.id.quantity_for_doc);
            // Rows start with the white, unselected background; onBindViewHolder then sets the
            // colour from the selection flag.
            serial_number_dialog_cv.setBackgroundColor(Color.WHITE);
        }
    }

    public interface OnClickListener {
        /**
         * Called after every tap, including taps that deselect a row.
         */
        void onClick(ArrayList<ItemSerialDetails> pickedItems);
    }

}
