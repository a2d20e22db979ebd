/*
 * Lists items for POD sticker selection, each row holding a checkbox and a spinner of boxes. The
 * checkbox shows and sets each item's isPODSelected flag, and the spinner, once a box list is
 * supplied through setPODBoxList, stores the chosen box code on the item and is restored from it
 * on rebind. Both setters swap the reference and redraw every row.
 */
package il.co.quatevo.adapters.pod;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.objects.supply_chain.pod.ESDObox;

import java.util.List;

public class PODStickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Item> mDataSet;
    /**
     * Shared by every row's spinner; stays null until setPODBoxList is called, and while null the
     * spinners get no adapter.
     */
    public List<ESDObox.List> mPODBoxList;

    private class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        Spinner spinner;

        public ViewHolder(View view) {
            super(view);
            checkBox = view.findViewById(R.id.cb_pod_item_row);
            spinner = view.findViewById(R.id.spinner_pod_item_row);
        }
    }

    public PODStickerAdapter(List<Item> dataSet) {
        mDataSet = dataSet;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder((LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_items_pod_sticker, viewGroup, false)));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        final Item item = mDataSet.get(position);

        viewHolder.checkBox.setText(item.getItemName());

        // The listener of the item this holder showed before goes first, so the state set below
        // is not written into the new item.
        viewHolder.checkBox.setOnCheckedChangeListener(null);
        // An item already marked isPODSelected shows unchecked and disabled; otherwise the box
        // follows the item's selected flag.
        viewHolder.checkBox.setChecked(item.selected && !item.isPODSelected);
        viewHolder.checkBox.setEnabled(!item.isPODSelected);

        // The item is looked up by the current adapter position when the box is toggled.
        viewHolder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> mDataSet.get(viewHolder.getAdapterPosition()).isPODSelected = isChecked);

        if (mPODBoxList != null) {
            // A fresh ArrayAdapter is built on each bind over the same box list, so the spinner
            // always reflects the list last set.
            ArrayAdapter<ESDObox.List> adapter = new ArrayAdapter<>(viewHolder.itemView.getContext(), android.R.layout.simple_list_item_1, mPODBoxList);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            viewHolder.spinner.setAdapter(adapter);
            viewHolder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int spinnerPosition, long id) {
                    // Writes to the item captured at bind time, so the code goes to the item this
                    // row was last bound to.
                    item.mPODBoxCode = mPODBoxList.get(spinnerPosition).Code;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Restores the spinner to the box whose code the item already holds; with no match no
            // selection call is made.
            for (int i = 0; i < mPODBoxList.size(); i++) {
                if (mPODBoxList.get(i).Code.equals(item.mPODBoxCode)) {
                    viewHolder.spinner.setSelection(i);
                    break;
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    /**
     * One row layout serves all items, hence a single constant view type.
     */
    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    public void setDataSet(List<Item> dataSet) {
        mDataSet = dataSet;
        notifyDataSetChanged();
    }

    public void setPODBoxList(List<ESDObox.List> PODBoxList) {
        mPODBoxList = PODBoxList;
        notifyDataSetChanged();
    }

    public List<Item> getDataSet() {
        return mDataSet;
    }
}
