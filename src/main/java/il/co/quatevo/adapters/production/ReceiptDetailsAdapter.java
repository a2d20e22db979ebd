/*
 * Lists the lines of one production receipt by item name inside DialogProductionReceiptDetails.
 * Tapping a line passes its BaseRef to that dialog's getProductionDetails, so every row click
 * depends on the dialog given to the constructor.
 */
package il.co.quatevo.adapters.production;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.old_lib.objects.production.ProductionReceiptDetails;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.production.DialogProductionReceiptDetails;

import java.util.List;

public class ReceiptDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<?> mDataSet;

    private static final int SECTION_VIEW = 0;
    private static final int CONTENT_VIEW = 1;

    /**
     * Receives every row tap, so it must be non-null before any row is clicked.
     */
    private DialogProductionReceiptDetails dialog;

    public ReceiptDetailsAdapter(DialogProductionReceiptDetails dialog, List<?> dataSet) {
        mDataSet = dataSet;
        this.dialog = dialog;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(new LinearLayout(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder genericHolder, final int position) {
        final ViewHolder holder = (ViewHolder) genericHolder;
        // The cast requires every element to be a ProductionReceiptDetails, and only ItemName is
        // shown.
        final ProductionReceiptDetails details = (ProductionReceiptDetails) mDataSet.get(position);

        holder.itemName.setText(details.ItemName);
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    @Override
    public int getItemViewType(int position) {
        return CONTENT_VIEW;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout linearLayout;
        TextView itemName;

        public ViewHolder(View itemView) {
            super(itemView);

            // One params object serves both the row and its text view: full width, with height
            // wrapping the content.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearLayout = (LinearLayout) itemView;

            int dp = AppUtils.dp2px(itemView.getContext(), 10);
            linearLayout.setPadding(dp, dp, dp, dp);
            linearLayout.setLayoutParams(params);
            TypedValue value = new TypedValue();
            // The drawable resolved from the theme gives the row the platform's pressed feedback.
            itemView.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
            linearLayout.setBackgroundResource(value.resourceId);

            itemName = new TextView(itemView.getContext());
            itemName.setLayoutParams(params);

            linearLayout.addView(itemName);

            // Reads the position at click time. NO_POSITION, for a detached or removed holder,
            // drops the tap.
            itemView.setOnClickListener(view -> {
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                ProductionReceiptDetails details = (ProductionReceiptDetails) mDataSet.get(getAdapterPosition());
                dialog.getProductionDetails(details.BaseRef);
            });
        }
    }
}
