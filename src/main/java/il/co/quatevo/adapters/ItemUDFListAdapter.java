/*
 * Shows UDFObject entries as a checkbox list and writes each toggle back into the matching
 * object's selected flag, so callers read the choices through getDataSet. Rows are built in code
 * as a padded horizontal LinearLayout holding one checkbox, and all rows share one view type.
 */
package il.co.quatevo.adapters;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.old_lib.objects.UDFObject;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.util.List;

public class ItemUDFListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held as given, so toggles change the caller's own UDFObject instances.
     */
    private List<UDFObject> mDataSet;

    public ItemUDFListAdapter(List<UDFObject> items) {
        mDataSet = items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(new LinearLayout(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        UDFObject udfObject = mDataSet.get(position);
        viewHolder.checkBox.setText(udfObject.getDescription());
        // The checked state is restored from the model on every bind, because holders are recycled
        // across rows.
        viewHolder.checkBox.setChecked(udfObject.isSelected());
        viewHolder.checkBox.setOnCheckedChangeListener(null);
        viewHolder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The position is read at toggle time, not bind time, so a row that has moved still
            // updates the object it now shows. During a removal it is NO_POSITION and the write is
            // skipped.
            int adapterPosition = viewHolder.getAdapterPosition();
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            mDataSet.get(adapterPosition).setSelected(isChecked);
        });
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    /**
     * Replaces the reference and redraws every row. Objects in the previous list keep whatever
     * flags were set on them.
     */
    public void setDataSet(List<UDFObject> dataSet) {
        mDataSet = dataSet;
        notifyDataSetChanged();
    }

    /**
     * Returns the same list instance the checkboxes write into.
     */
    public List<UDFObject> getDataSet() {
        return mDataSet;
    }

    @Override
    public int getItemViewType(int position) {
        // A constant type, so any holder can be reused for any row.
        return 1;
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout linearLayout;
        CheckBox checkBox;

        /**
         * Gives the row full width, padding and a theme ripple background. The single checkbox
         * spans the row height with its text vertically centered on the left.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            linearLayout = (LinearLayout) itemView;
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearLayout.setLayoutParams(layoutParams);

            int dp8 = AppUtils.dp2px(itemView.getContext(), 8);
            int dp16 = AppUtils.dp2px(itemView.getContext(), 16);
            linearLayout.setPadding(dp16, dp8, dp16, dp8);

            TypedValue outValue = new TypedValue();
            itemView.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            linearLayout.setBackgroundResource(outValue.resourceId);

            checkBox = new CheckBox(itemView.getContext());
            checkBox.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            checkBox.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            checkBox.setTextAppearance(itemView.getContext(), android.R.style.TextAppearance_Medium);
            checkBox.setPadding(dp16, 0, dp16, 0);

            linearLayout.addView(checkBox);
        }
    }
}
