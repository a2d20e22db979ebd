/*
 * Lists production orders as flat cards and opens an order's details when a card is tapped.
 * onBindViewHolder fills the due date, warehouse, status, item code, document number and item name
 * from each ProductionOrder. It turns the status code into a string resource through getStatus and
 * highlights status "P". setDataSet swaps the whole list and redraws every row. The tap handler
 * passes the order's DocNum to the hosting ProductionActivity, so the cards must live in a context
 * that is that activity.
 */
package il.co.quatevo.adapters.production;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.objects.production.ProductionOrder;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.production.ProductionActivity;

import java.util.List;

public class ProductionOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference. setDataSet replaces it, and the click handler reads it at tap time.
     */
    private List<?> mDataSet;

    private static final int SECTION_VIEW = 0;
    private static final int CONTENT_VIEW = 1;

    /**
     * The raw List bound accepts any list, but binding later casts each element to
     * ProductionOrder.
     */
    public <T extends List> ProductionOrderAdapter(T dataSet) {
        mDataSet = dataSet;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(new CardView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder genericHolder, final int position) {
        final ViewHolder holder = (ViewHolder) genericHolder;
        final ProductionOrder productionOrder = (ProductionOrder) mDataSet.get(position);
        holder.docNum.setText(String.valueOf(productionOrder.DocNum));
        holder.itemName.setText(productionOrder.ItemName);
        holder.itemCode.setText(productionOrder.ItemCode);
        // getStatus upper-cases the code before matching, so "p" and "P" both show
        // production_status_p, and unknown codes show an empty label.
        holder.status.setText(getStatus(holder.itemView.getContext(), productionOrder.Status));
        holder.warehouse.setText(productionOrder.Warehouse);
        holder.dueDate.setText(productionOrder.DueDate);

        // This highlight check compares the code exactly as stored, so it is case-sensitive.
        // Status must not be null, because both this check and getStatus call methods on it.
        if (productionOrder.Status.equals("P")) {
            holder.status.setTextColor(0xff007dc0);
            holder.status.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            holder.status.setTextColor(0xff000000);
            holder.status.setTypeface(null);
        }
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    /**
     * Replaces the list reference and reports a full change, so every visible row rebinds with no
     * diffing or item animation.
     */
    public void setDataSet(List<?> dataSet) {
        mDataSet = dataSet;
        notifyDataSetChanged();
    }

    /**
     * Matches on the upper-cased code, so lowercase codes map too. Anything else falls through to
     * an empty label.
     */
    private String getStatus(Context context, String status) {
        switch (status.toUpperCase()) {
            case "R":
                return context.getString(R.string.production_status_r);
            case "P":
                return context.getString(R.string.production_status_p);
            case "L":
                return context.getString(R.string.production_status_l);
        }
        return "";
    }

    @Override
    public int getItemViewType(int position) {
        return CONTENT_VIEW;
    }

    /**
     * Each card has no corner radius and holds a padded vertical block. The top line shows due
     * date, warehouse, status, item code and document number in that order, and the bottom line
     * shows the item name.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        LinearLayout linearLayout, topLayout, bottomLayout;
        TextView docNum, itemName, itemCode, status, warehouse, dueDate;

        /**
         * Set on each tap to the order at the tapped position; only the click handler reads it.
         */
        ProductionOrder mProductionOrder;

        public ViewHolder(View itemView) {
            super(itemView);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

            cardView = (CardView) itemView;
            cardView.setRadius(0);
            cardView.setLayoutParams(params);

            linearLayout = new LinearLayout(itemView.getContext());
            int dp = AppUtils.dp2px(itemView.getContext(), 10);
            linearLayout.setPadding(dp, dp, dp, dp);
            linearLayout.setOrientation(LinearLayout.VERTICAL);

            topLayout = new LinearLayout(itemView.getContext());
            topLayout.setOrientation(LinearLayout.HORIZONTAL);

            bottomLayout = new LinearLayout(itemView.getContext());

            TypedValue value = new TypedValue();
            itemView.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
            linearLayout.setBackgroundResource(value.resourceId);

            // Shared by the four weighted top-line fields and by itemName. With weight 1, the top
            // four split equally whatever width docNum leaves.
            LinearLayout.LayoutParams topLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            // Weight 0 keeps the document number at its own width. The margins from AppUtils.dp2px
            // with 5 on both sides set it apart from its neighbours.
            LinearLayout.LayoutParams docParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);

            docNum = new TextView(itemView.getContext());
            docNum.setTypeface(null, Typeface.BOLD);
            docNum.setGravity(Gravity.RIGHT);
            int margin = AppUtils.dp2px(itemView.getContext(), 5);
            docParams.setMargins(margin, 0, margin, 0);
            docNum.setLayoutParams(docParams);

            itemName = new TextView(itemView.getContext());
            itemName.setMaxLines(1);
            itemName.setEllipsize(TextUtils.TruncateAt.END);
            itemName.setLayoutParams(topLayoutParams);

            itemCode = new TextView(itemView.getContext());
            itemCode.setGravity(Gravity.CENTER);
            itemCode.setLayoutParams(topLayoutParams);

            status = new TextView(itemView.getContext());
            status.setGravity(Gravity.CENTER);
            status.setLayoutParams(topLayoutParams);

            warehouse = new TextView(itemView.getContext());
            warehouse.setGravity(Gravity.CENTER);
            warehouse.setLayoutParams(topLayoutParams);

            dueDate = new TextView(itemView.getContext());
            dueDate.setGravity(Gravity.LEFT);
            dueDate.setLayoutParams(topLayoutParams);

            // Insertion order sets the order in the top line, so docNum comes last.
            addViews(dueDate, warehouse, status, itemCode, docNum);

            bottomLayout.addView(itemName);

            linearLayout.addView(topLayout);
            linearLayout.addView(bottomLayout);

            cardView.addView(linearLayout);

            // Reads the position at click time and skips taps on detached or removed holders. It
            // then hands the DocNum to the activity, which loads the details, and the cast
            // requires the context to be a ProductionActivity.
            itemView.setOnClickListener(view -> {
                int adapterPosition = getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                mProductionOrder = (ProductionOrder) mDataSet.get(adapterPosition);
                ((ProductionActivity)view.getContext()).getProductionDetails(mProductionOrder.DocNum);
            });
        }

        /**
         * Appends each view to topLayout in argument order.
         */
        void addViews(View ... views) {
            for (View view : views) {
                topLayout.addView(view);
            }
        }
    }
}
