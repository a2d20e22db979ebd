/*
 * Shows production order lines in a RecyclerView, one row built in code per
 * ProductionOrderDetails, and keeps each line's checked flag inside the model objects themselves.
 * onBindViewHolder copies the quantities, item code, line number and name into the holder's text
 * views, then wires the checkbox so that a toggle writes back into the list element at the
 * holder's current position. The list is held by reference, so code that later reads the checked
 * flags sees the user's choices without a copy-back step. The list must hold only
 * ProductionOrderDetails, because binding casts every element to that type.
 */
package il.co.quatevo.adapters.production;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.old_lib.objects.production.ProductionOrderDetails;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.util.List;

public class OrderDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, not copied. getItemCount reads its size on every call.
     */
    private List<?> mDataSet;
    private String mStatus;

    private static final int SECTION_VIEW = 0;
    private static final int CONTENT_VIEW = 1;

    public OrderDetailsAdapter(String status, List<?> dataSet) {
        mDataSet = dataSet;
        mStatus = status;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same bare LinearLayout, and the ViewHolder constructor builds
        // the whole row inside it.
        return new ViewHolder(new LinearLayout(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder genericHolder, final int position) {
        final ViewHolder holder = (ViewHolder) genericHolder;
        final ProductionOrderDetails productionOrderDetails = (ProductionOrderDetails) mDataSet.get(position);
        holder.baseQty.setText(String.valueOf(productionOrderDetails.BaseQty));
        holder.plannedQty.setText(String.valueOf(productionOrderDetails.PlannedQty));
        holder.issued.setText(String.valueOf(productionOrderDetails.IssuedQty));
        holder.itemCode.setText(productionOrderDetails.ItemCode);
        holder.lineNum.setText(String.valueOf(productionOrderDetails.LineNum));
        holder.itemName.setText(productionOrderDetails.ItemName);
        // Restores the model's flag because a recycled holder's box still shows the state of the
        // row it displayed before.
        holder.checkBox.setChecked(productionOrderDetails.checked);
        holder.checkBox.setOnCheckedChangeListener(null);
        // The listener looks up the row through getAdapterPosition at toggle time instead of
        // capturing position, so it follows the item after moves. NO_POSITION means the holder is
        // detached or its item was removed, and the toggle is dropped.
        holder.checkBox.setOnCheckedChangeListener(((buttonView, isChecked) -> {
            if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
            ((ProductionOrderDetails)mDataSet.get(holder.getAdapterPosition())).checked = isChecked;
        }));
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only one layout exists, so every row reports CONTENT_VIEW and all holders share one
        // recycling pool.
        return CONTENT_VIEW;
    }


    /**
     * The row has a hidden checkbox beside a vertical block. The block's top line holds the base,
     * planned and issued quantities, the item code and the line number, and its bottom line holds
     * the item name.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout mainLayout, linearLayout, topLayout, bottomLayout;
        CheckBox checkBox;
        TextView baseQty, plannedQty, issued, itemCode, lineNum, itemName;

        public ViewHolder(View itemView) {
            super(itemView);
            mainLayout = (LinearLayout) itemView;
            mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // The same padding goes on all four sides, taken from AppUtils.dp2px with 10.
            int dp = AppUtils.dp2px(itemView.getContext(), 10);
            mainLayout.setPadding(dp, dp, dp, dp);
            mainLayout.setOrientation(LinearLayout.HORIZONTAL);

            TypedValue value = new TypedValue();
            // Resolving the theme attribute with resolveRefs set to true yields a drawable
            // resource id, which gives the row the platform's pressed feedback.
            itemView.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
            mainLayout.setBackgroundResource(value.resourceId);

            checkBox = new CheckBox(itemView.getContext());

            linearLayout = new LinearLayout(itemView.getContext());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            // Weight 1 lets this column take all the width the checkbox leaves.
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            topLayout = new LinearLayout(itemView.getContext());
            topLayout.setOrientation(LinearLayout.HORIZONTAL);

            bottomLayout = new LinearLayout(itemView.getContext());

            itemName = new TextView(itemView.getContext());
            itemName.setMaxLines(1);
            itemName.setEllipsize(TextUtils.TruncateAt.END);
            itemName.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // One weight-1 params object is shared by the three quantity views and itemCode, so
            // these four split the top line's remaining width equally.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);

            baseQty = new TextView(itemView.getContext());
            baseQty.setGravity(Gravity.LEFT);
            baseQty.setLayoutParams(params);

            plannedQty = new TextView(itemView.getContext());
            plannedQty.setGravity(Gravity.CENTER);
            plannedQty.setLayoutParams(params);

            issued = new TextView(itemView.getContext());
            issued.setGravity(Gravity.CENTER);
            issued.setLayoutParams(params);

            itemCode = new TextView(itemView.getContext());
            itemCode.setGravity(Gravity.CENTER);
            itemCode.setLayoutParams(params);

            // Weight 0 keeps the line number at its own width at the end of the top line.
            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
            int margin = AppUtils.dp2px(itemView.getContext(), 5);

            lineNum = new TextView(itemView.getContext());
            lineNum.setGravity(Gravity.RIGHT);
            lineNum.setLayoutParams(lineParams);

            bottomLayout.addView(itemName);
            topLayout.addView(baseQty);
            topLayout.addView(plannedQty);
            topLayout.addView(issued);
            topLayout.addView(itemCode);
            topLayout.addView(lineNum);

            linearLayout.addView(topLayout);
            linearLayout.addView(bottomLayout);

            mainLayout.addView(checkBox);
            mainLayout.addView(linearLayout);

            // The box is never shown, but it still holds state. The row click below toggles it,
            // and the listener attached in onBindViewHolder stores the result in the model.
            checkBox.setVisibility(View.GONE);

            // Tapping anywhere on the row flips the hidden checkbox, which fires the bound
            // listener.
            itemView.setOnClickListener(view -> {
                checkBox.setChecked(!checkBox.isChecked());
            });
        }
    }
}
