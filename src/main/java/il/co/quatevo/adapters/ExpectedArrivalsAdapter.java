/*
 * Shows expected purchase-order arrivals as flat rows. Each row is a card with four centred black
 * text columns: total due, due date, order number and quantity. The rows are built in code rather
 * than inflated from a layout, and binding only copies one list entry's fields into the holder's
 * four text views. Tapping a row plays a short scale pulse on its card. The list is held by
 * reference, so changes to it show only after the adapter is notified.
 */
package il.co.quatevo.adapters;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.old_lib.objects.ItemsExpectedArrivals;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.util.List;
import java.util.Locale;

public class ExpectedArrivalsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int SECTION_VIEW = 0;
    private static final int CONTENT_VIEW = 1;

    private List<ItemsExpectedArrivals.ItemPurchaseOrderDatesList> mDataSet;

    /**
     * Holds one row; its constructor expects to be given a CardView, since it casts the view and
     * adds the row layout into it.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout linearLayout;
        private TextView totalDueSum;
        private TextView dueDate;
        private TextView purchaseOrderNum;
        private TextView quantity;
        private CardView cardView;

        public ViewHolder(View v) {
            super(v);

            cardView = (CardView) v;
            // FrameLayout params make the card span the parent's width and grow to its content
            // height, and the zero radius gives square corners.
            FrameLayout.LayoutParams layoutParams =
                    new FrameLayout.LayoutParams (
                            /*width*/ViewGroup.LayoutParams.MATCH_PARENT,
                            /*height*/ViewGroup.LayoutParams.WRAP_CONTENT);
            cardView.setRadius(0);
            cardView.setLayoutParams(layoutParams);


            linearLayout = new LinearLayout(v.getContext());
            int padding = AppUtils.dp2px(v.getContext(), 10);
            linearLayout.setPadding(padding,padding,padding,padding);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            // All four text views share this one params object with weight 1, so each takes an
            // equal share of the row's width.
            ViewGroup.LayoutParams viewGroupLayoutParam =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            1);

            totalDueSum = new TextView(v.getContext());

            totalDueSum.setTextColor(Color.BLACK);
            totalDueSum.setGravity(Gravity.CENTER);

            totalDueSum.setLayoutParams(viewGroupLayoutParam);

            dueDate = new TextView(v.getContext());
            dueDate.setTextColor(Color.BLACK);
            dueDate.setGravity(Gravity.CENTER);

            dueDate.setLayoutParams(viewGroupLayoutParam);


            purchaseOrderNum = new TextView(v.getContext());
            purchaseOrderNum.setTextColor(Color.BLACK);
            purchaseOrderNum.setGravity(Gravity.CENTER);

            purchaseOrderNum.setLayoutParams(viewGroupLayoutParam);


            quantity = new TextView(v.getContext());
            quantity.setTextColor(Color.BLACK);
            quantity.setGravity(Gravity.CENTER);

            quantity.setLayoutParams(viewGroupLayoutParam);

            linearLayout.addView(totalDueSum);
            linearLayout.addView(dueDate);
            linearLayout.addView(purchaseOrderNum);
            linearLayout.addView(quantity);

            // The listener sits on the inner row layout, which fills the card, but animates the
            // card itself. Each axis goes 1.0 to 1.025, holds, then returns to 1, so the row
            // swells by 2.5% and settles back.
            linearLayout.setOnClickListener(view -> {

                ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(cardView, "ScaleX", 1.0f, 1.025f, 1.025f,1f);
                ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(cardView, "ScaleY", 1.0f, 1.025f, 1.025f,1f);


                scaleDownX.start();
                scaleDownY.start();

            });

            cardView.addView(linearLayout);

        }

    }




    // Provide a suitable constructor (depends on the kind of dataset)
    public ExpectedArrivalsAdapter(List<ItemsExpectedArrivals.ItemPurchaseOrderDatesList> mDataSet) {
        // The list is kept, not copied; getItemCount and binding read it live.
        this.mDataSet = mDataSet;
    }

    /**
     * Every call wraps a fresh CardView whatever the viewType, because only one kind of row is
     * produced.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        return new ViewHolder(new CardView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder mHolder = (ViewHolder) holder;
        // The total is formatted with two decimals in the device locale, so 1234.5 shows as
        // 1234.50 or 1234,50 depending on the locale's decimal separator.
        mHolder.totalDueSum.setText(String.format(Locale.getDefault(), "%.2f",
                Double.valueOf(mDataSet.get(position).TotalDueSum)));
        mHolder.dueDate.setText(mDataSet.get(position).DueDate);
        mHolder.purchaseOrderNum.setText(String.valueOf(mDataSet.get(position).PurchaseOrderNum));
        mHolder.quantity.setText(String.valueOf(mDataSet.get(position).Quantity));
    }




    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // The row count equals the list size; an empty list shows no rows.
        return mDataSet.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports the content type, which matches the single holder built in
        // onCreateViewHolder.
        return CONTENT_VIEW;
    }
}
