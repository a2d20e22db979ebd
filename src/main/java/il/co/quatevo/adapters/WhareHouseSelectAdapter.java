/*
 * Shows warehouses as a checkable list where the first row acts as a "select all" switch and the
 * rest toggle single warehouses. The checked state lives on each Warehouse object in the supplied
 * list, so the caller reads selections back from that same list. Row 0 takes its checkbox state
 * from the first list entry, and toggling it writes the new state into every entry and redraws the
 * list.
 */
package il.co.quatevo.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.objects.Warehouse;

import java.util.List;

public class WhareHouseSelectAdapter extends RecyclerView.Adapter<WhareHouseSelectAdapter.ViewHolder> {
    private List<Warehouse> mDataSet;
    private Context context;
    private String mSearchChar;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView item_group_name_text_view, tvWhsCode;
        private CheckBox select_item_group_checkbox;
        /**
         * Colour and typeface the name view had when the holder was created, kept so a recycled
         * holder that showed the bold grey "select all" row can be reset for an ordinary
         * warehouse.
         */
        private ColorStateList nameTextColors;
        private Typeface nameTypeface;

        public ViewHolder(View view) {
            super(view);
            item_group_name_text_view = view.findViewById(R.id.item_group_name_text_view);
            tvWhsCode = view.findViewById(R.id.whs_code);
            select_item_group_checkbox = view.findViewById(R.id.select_item_group_checkbox);
            nameTextColors = item_group_name_text_view.getTextColors();
            nameTypeface = item_group_name_text_view.getTypeface();
        }
    }

    /**
     * Initialize the DataSet then put it into the RecyclerView
     *
     * @param dataSet List containing the DataSet to be displayed in the RecyclerView.
     */
    public WhareHouseSelectAdapter(Context context, List<Warehouse> dataSet, String searchChar) {
        this.context = context;
        mDataSet = dataSet;
        mSearchChar = searchChar;
    }

    @Override
    public WhareHouseSelectAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Create a new view.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_selected_item_groups_checkbox, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        Warehouse warehouse = mDataSet.get(position);

        // Position 0 is always drawn as "select all", whatever warehouse sits at index 0; its code
        // text is cleared and its name replaced by the string resource.
        if (position == 0) {
            viewHolder.tvWhsCode.setText("");
            viewHolder.item_group_name_text_view.setText(R.string.select_all);
            viewHolder.item_group_name_text_view.setTextColor(context.getResources().getColor(R.color.grey_title));
            viewHolder.item_group_name_text_view.setTypeface(Typeface.DEFAULT_BOLD);
            viewHolder.select_item_group_checkbox.setChecked(warehouse.isChecked());
            viewHolder.select_item_group_checkbox.setOnCheckedChangeListener(null);
            // Setting every entry, index 0 included, keeps the "select all" entry in step with the
            // rest, and the redraw updates the visible checkboxes to the new state.
            viewHolder.select_item_group_checkbox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                for (int i=0; i<mDataSet.size(); i++) {
                    mDataSet.get(i).setChecked(isChecked);
                    notifyDataSetChanged();
                }
            });
        } else {
            viewHolder.tvWhsCode.setText(warehouse.getWhsCode());
            viewHolder.item_group_name_text_view.setText(warehouse.getWhsName());
            viewHolder.item_group_name_text_view.setTextColor(viewHolder.nameTextColors);
            viewHolder.item_group_name_text_view.setTypeface(viewHolder.nameTypeface);

            // Clearing the listener before setChecked stops the listener left from the previously
            // bound warehouse from firing and writing this state into that other entry.
            viewHolder.select_item_group_checkbox.setOnCheckedChangeListener(null);
            viewHolder.select_item_group_checkbox.setChecked(warehouse.isChecked());
            // The warehouse is looked up by the current adapter position when the box is toggled,
            // not captured at bind time.
            viewHolder.select_item_group_checkbox.setOnCheckedChangeListener(((compoundButton, isChecked) -> {
                ( mDataSet.get(viewHolder.getAdapterPosition()) ).setChecked(isChecked);
            }));
        }
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }
}
