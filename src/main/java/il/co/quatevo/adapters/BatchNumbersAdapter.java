/*
 * Shows the batch numbers available for one document item as selectable rows and keeps a running
 * amount, in the field quantity, of how much of the item is still left to pick. Tapping a row
 * selects it or clears it. Selecting fills the row's quantity field from the remaining amount,
 * capped at the batch's on-hand stock, and adds the row to pickedList. Clearing returns that
 * amount and removes the row. A TextWatcher on each quantity field applies manual edits to the
 * same remaining amount. The automaticChange flag keeps the watcher from counting text that the
 * adapter writes itself. After each completed toggle the live pickedList goes to the
 * OnClickListener, and item's bin allocation list is replaced.
 */
package il.co.quatevo.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.old_lib.objects.BatchNumber;
import il.co.quatevo.old_lib.objects.BatchNumberList;
import il.co.quatevo.old_lib.objects.BinAllocation;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.objects.Warehouse;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter used to display available list
 * {@link BatchNumber} items.
 */
public class BatchNumbersAdapter extends RecyclerView.Adapter<BatchNumbersAdapter.ViewHolder> {
    /**
     * Rows being shown; the Selected flag and the quantity of each BatchNumber are changed in
     * place by taps and edits.
     */
    private BatchNumberList mDataSet;
    private OnClickListener listener;
    /**
     * Amount still left to pick. Selecting a row or raising a field lowers it; clearing a row or
     * lowering a field raises it. The title shows the item quantity minus this value.
     */
    private double quantity;
    /**
     * Selected batches in the order they were picked, passed to the listener after each toggle.
     */
    private BatchNumberList pickedList;
    private TextView quantityTitle;
    private Item item;
    private GeneralRoomHandler generalRoomHandler;
    private Activity mActivity;
    /**
     * While true, the watcher ignores text changes. It stays true after a select and after
     * setDataSet, until the user touches a quantity field (see the touch listener).
     */
    private boolean automaticChange = false;
    private SharedPreferences mSettingsPreferences;
    /**
     * Bin entries for selected batches whose AbsEntry is nonzero, assigned to item after each
     * change.
     */
    private List<BinAllocation> binAllocationList;
    /**
     * Next line number for a newly selected batch; it is decremented on clear and when the batch
     * number is already picked.
     */
    private int baseLineCounterForBatchList = 0;

    public BatchNumbersAdapter(Activity mActivity, double quantity, Item item, BatchNumberList dataSet,
                               TextView quantityTitle, OnClickListener listener) {
        this.mDataSet = dataSet;
        this.listener = listener;
        this.quantity = quantity;
        this.item = item;
        // With a null title, the summary text is never updated; both title updates check for null.
        if (quantityTitle != null) {
            this.quantityTitle = quantityTitle;
        }
        this.mActivity = mActivity;
        pickedList = new BatchNumberList();
        binAllocationList = new ArrayList<>();
        generalRoomHandler = new GeneralRoomHandler(mActivity.getApplication());
        // The display_bin_locations_in_document flag from this file is read again on every bind.
        mSettingsPreferences = this.mActivity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Create new views (invoked by the layout manager)
     */
    @Override
    public  ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Create a new view, which defines the UI of the list item
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.batch_numbers_dialog_document_item_layout, viewGroup, false);
        return new ViewHolder(view);
    }

    /**
     * Replace the contents of a view (invoked by the layout manager)
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int pos) {
        final int position = pos;
        Warehouse warehouse;
        // Holders are recycled, so the watcher from an earlier bind must be detached. If it
        // stayed, it would edit the BatchNumber of another position, and the setText calls below
        // would fire it.
        if (holder.textWatcher != null) {
            holder.quantityForDoc.removeTextChangedListener(holder.textWatcher);
        }
        if (mSettingsPreferences.getBoolean("display_bin_locations_in_document", false)) {
            holder.bin_location_layout.setVisibility(View.VISIBLE);
        } else {
            holder.bin_location_layout.setVisibility(View.GONE);
        }
        // Selected rows show white text on gray and unselected rows gray text on white, the same
        // colors the tap handler sets.
        if (!mDataSet.getBatchNumbers().get(position).Selected) {
            holder.bachNumber.setTextColor(Color.GRAY);
            holder.bachInventory.setTextColor(Color.GRAY);
            holder.bachWhs.setTextColor(Color.GRAY);
            holder.quantityForDoc.setTextColor(Color.GRAY);
            holder.binLocation.setTextColor(Color.GRAY);
            holder.serial_number_dialog_cv.setBackgroundColor(Color.WHITE);
        } else {
            holder.bachNumber.setTextColor(Color.WHITE);
            holder.bachInventory.setTextColor(Color.WHITE);
            holder.bachWhs.setTextColor(Color.WHITE);
            holder.quantityForDoc.setTextColor(Color.WHITE);
            holder.binLocation.setTextColor(Color.WHITE);
            holder.serial_number_dialog_cv.setBackgroundColor(Color.GRAY);

        }
        if (mDataSet != null && mDataSet.getBatchNumbers().size() > 0) {
            holder.bachNumber.setText(mDataSet.getBatchNumbers().get(position).getBatchNumber());
            holder.bachInventory.setText(String.valueOf(mDataSet.getBatchNumbers().get(position).getOnHand()));
            holder.quantityForDoc.setText(String.valueOf(mDataSet.getBatchNumbers().get(position).getQuantity()));
            // An AbsEntry of 0 means the batch has no bin, so the bin text is blanked.
            if (mDataSet.getBatchNumbers().get(position).getAbsEntry() != 0) {
                holder.binLocation.setText(mDataSet.getBatchNumbers().get(position).getBinCode());
            } else {
                holder.binLocation.setText("");
            }
            if (mDataSet.getBatchNumbers().get(position).getWhsCode() != null) {
                // The warehouse name is looked up by code through GeneralRoomHandler on every
                // bind.
                warehouse = generalRoomHandler.getWarehouse(mDataSet.getBatchNumbers().get(position).getWhsCode());
                holder.bachWhs.setText(warehouse.getWhsName());
            } else {
                holder.bachWhs.setText("");
            }
        }

        TextWatcher textWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!automaticChange) {
                    // A cleared field is rewritten as "0.0". Because the flag is false this runs
                    // the watcher again, which parses 0.0 and gives the old amount back to the
                    // remaining amount.
                    if (s.toString().isEmpty()) {
                        holder.quantityForDoc.setText("0.0");
                    } else {
                        //Holds the old quantity
                        double tempQuantity=mDataSet.getBatchNumbers().get(position).getQuantity();
                        // Sets the new quantity for the item
                        double newQuantity;
                        try {
                            // Text that does not parse as a number, such as "." or "-", leaves the
                            // batch quantity and the remaining amount unchanged.
                            newQuantity = Double.parseDouble(s.toString());
                        } catch (NumberFormatException e) {
                            return;
                        }
                        mDataSet.getBatchNumbers().get(position).setQuantity(newQuantity);
                        // Updates the quantity still left to pick
                        quantity=quantity+tempQuantity - newQuantity;
                        if (quantityTitle != null) {
                            // The item quantity string is parsed as a double. For example, item 10
                            // with remaining 7 shows 3.0 picked of 10.
                            double q = Double.parseDouble(item.getQuantity()) - quantity;
                            quantityTitle.setText("נבחר " + q + " מתוך " + item.getQuantity());
                        }

                    }
                }
            }
        };
        holder.quantityForDoc.addTextChangedListener(textWatcher);
        holder.textWatcher = textWatcher;
        // Tapping the row toggles its selection.
        holder.serial_number_dialog_cv.setOnClickListener(v-> {
            BinAllocation binAllocation;
            if (mDataSet.getBatchNumbers().get(position).Selected) {

                mDataSet.getBatchNumbers().get(position).Selected = false;
                holder.bachNumber.setTextColor(Color.GRAY);
                holder.bachInventory.setTextColor(Color.GRAY);
                holder.bachWhs.setTextColor(Color.GRAY);
                holder.quantityForDoc.setTextColor(Color.GRAY);
                holder.binLocation.setTextColor(Color.GRAY);
                holder.serial_number_dialog_cv.setBackgroundColor(Color.WHITE);
                holder.quantityForDoc.setEnabled(false);
                // The field's current amount goes back to the remaining amount before the field is
                // cleared. The flag is raised while "0.0" is written so the watcher does not add
                // the amount a second time.
                quantity = quantity + Double.parseDouble(holder.quantityForDoc.getText().toString());
                automaticChange = true;
                holder.quantityForDoc.setText("0.0");
                automaticChange = false;
                // Removes the same BatchNumber object taken from mDataSet that the select branch
                // added.
                pickedList.getBatchNumbers().remove(mDataSet.getBatchNumbers().get(position));
                --baseLineCounterForBatchList;
                if (mDataSet.getBatchNumbers().get(position).getAbsEntry() != 0) {
                    binAllocation = new BinAllocation();
                    binAllocation.setAbsEntry(mDataSet.getBatchNumbers().get(position).getAbsEntry());
                    for (int i = 0; i < binAllocationList.size(); i++) {
                        if (binAllocationList.get(i).getAbsEntry() == binAllocation.getAbsEntry()) {
                            binAllocationList.remove(binAllocation);
                        }
                    }
                    item.setBinAllocationList(binAllocationList);
                }
            } else {
                mDataSet.getBatchNumbers().get(position).Selected = true;
                automaticChange=true;
                // The pick comes from the remaining amount, capped at on-hand. With remaining 10
                // and on-hand 4, the field gets 4 and remaining becomes 6. A next batch with
                // on-hand 8 gets 6 and remaining becomes 0. A further tap at remaining 0 clears
                // Selected again and returns without updating the title or calling the listener.
                if (quantity >= mDataSet.getBatchNumbers().get(position).getOnHand()) {
                    holder.quantityForDoc.setText(String.valueOf(mDataSet.getBatchNumbers().get(position).getOnHand()));
                    quantity = quantity - ((double) mDataSet.getBatchNumbers().get(position).getOnHand());
                } else if(quantity != 0.0) {
                    holder.quantityForDoc.setText(String.valueOf(quantity));
                    quantity = 0.0;
                }
                else {
                    mDataSet.getBatchNumbers().get(position).Selected = false;
                    return;
                }
                // Stores the amount just written to the field as the batch quantity.
                mDataSet.getBatchNumbers().get(position).setQuantity(Double.parseDouble(holder.quantityForDoc.getText().toString()));
                automaticChange = false;
                holder.bachNumber.setTextColor(Color.WHITE);
                holder.bachInventory.setTextColor(Color.WHITE);
                holder.bachWhs.setTextColor(Color.WHITE);
                holder.quantityForDoc.setTextColor(Color.WHITE);
                holder.binLocation.setTextColor(Color.WHITE);
                holder.serial_number_dialog_cv.setBackgroundColor(Color.GRAY);
                holder.quantityForDoc.setEnabled(true);
                // The flag is left true after a select, so the watcher stays silent until the
                // field is touched.
                automaticChange = true;
                double newQuantity = Double.parseDouble(holder.quantityForDoc.getText().toString());
                mDataSet.getBatchNumbers().get(position).setQuantity(newQuantity);
                // A batch with a bin gets a bin allocation that carries its picked quantity.
                if (mDataSet.getBatchNumbers().get(position).getAbsEntry() != 0) {
                    binAllocation = new BinAllocation();
                    binAllocation.setAbsEntry(mDataSet.getBatchNumbers().get(position).getAbsEntry());
                    binAllocation.setBinCode(mDataSet.getBatchNumbers().get(position).getBinCode());
                    binAllocation.setQuantity(mDataSet.getBatchNumbers().get(position).getQuantity());
                    binAllocationList.add(binAllocation);
                    item.setBinAllocationList(binAllocationList);
                }
                mDataSet.getBatchNumbers().get(position).setLineNum(baseLineCounterForBatchList);
                ++baseLineCounterForBatchList;
                for(int i=0;i<pickedList.getBatchNumbers().size();++i){
                    if(pickedList.getBatchNumbers().get(i).getBatchNumber().equals(mDataSet.getBatchNumbers().get(position).getBatchNumber())){
                        --baseLineCounterForBatchList;
                        mDataSet.getBatchNumbers().get(position).setLineNum(pickedList.getBatchNumbers().get(i).getLineNum());
                    }
                }
                pickedList.getBatchNumbers().add(mDataSet.getBatchNumbers().get(position));
            }
            if (quantityTitle != null) {
                double q = Double.parseDouble(item.getQuantity()) - quantity;
                quantityTitle.setText("נבחר " + q + " מתוך " + item.getQuantity());
            }
            // The listener gets the live pickedList after every completed toggle.
            listener.onClick(pickedList);
        });

        // Touching the field turns the watcher back on; returning false lets the EditText handle
        // the touch as usual.
        holder.quantityForDoc.setOnTouchListener((v, event)-> {
            automaticChange = false;
            return false;
        });
    }

    @Override
    public int getItemCount() {
        return mDataSet.getBatchNumbers().size();
    }

    /**
     * ViewHolder class ,for displaying the view
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private boolean isChecked = false;
        private final TextView bachNumber;
        private final TextView bachInventory;
        private final TextView bachWhs;
        private final TextView binLocation;
        private LinearLayout serial_number_dialog_cv;
        private LinearLayout bin_location_layout;
        private EditText quantityForDoc;
        /**
         * The watcher currently attached to quantityForDoc, kept so the next bind can detach it.
         */
        private TextWatcher textWatcher;

        public ViewHolder(View v) {
            super(v);
            bachNumber = v.findViewById(R.id.serial_number_dialog_product_name);
            bachInventory = v.findViewById(R.id.serial_number_dialog_product_quantity);
            bachWhs = v.findViewById(R.id.serial_number_dialog_product_price);
            binLocation = v.findViewById(R.id.bin_location_tv);
            serial_number_dialog_cv = v.findViewById(R.id.serial_number_dialog_cv);
            bin_location_layout = v.findViewById(R.id.bin_location_layout);
            quantityForDoc = v.findViewById(R.id.quantity_for_doc);
            // On an IME action the field drops selection and focusability and the keyboard is
            // hidden. Returning false lets the default action handling still run.
            quantityForDoc.setOnEditorActionListener((v1, actionId, event) -> {
                quantityForDoc.setSelected(false);
                quantityForDoc.setFocusable(false);
                AppUtils.hideKeyboard(v1, true);
                return false;
            });
            // Starts with the unselected background before the first bind.
            serial_number_dialog_cv.setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * Used to set dataset of adapter to display the list on recyclerview.
     */
    public void setDataSet(BatchNumberList dataSet) {
        // Raises the flag so the rebind that follows does not change the remaining amount; it
        // stays raised until a field is touched.
        this.mDataSet = dataSet;
        automaticChange = true;
        this.notifyDataSetChanged();
    }

    /**
     * Used to get the list from adapter.
     */
    public BatchNumberList getDataSet() {
        // Returns the list instance the adapter works on, including the Selected flags and
        // quantities it has changed.
        return this.mDataSet;
    }

    /**
     * Receives pickedList after each completed toggle.
     */
    public interface OnClickListener {
        void onClick(BatchNumberList selectedSerialNumberList);
    }


}
