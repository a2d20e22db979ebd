/*
 * Shows a sales analysis report list in which each row describes either a business partner or an
 * item, depending on whether the row's CardCode is set. getItemViewType sorts each row into one of
 * the two kinds. onBindViewHolder then shows or hides the fields of one shared row layout and
 * fills them with amounts formatted to two decimals. setDataSet swaps the whole list and redraws.
 * The tablet and landscape flags given at construction decide whether name columns get extra
 * weight and padding.
 */
package il.co.quatevo.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.objects.SalesAnalysisReport;

import java.text.DecimalFormat;
import java.util.List;

/**
 * One row layout serves both kinds, so each bind must set the visibility of every kind-specific
 * view; a recycled holder may still carry the other kind's settings.
 */
public class ItemsSalesReportActivityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<SalesAnalysisReport> mDataSet;
    private boolean isTablet;
    private boolean isLandscape;
    /**
     * View type codes returned by getItemViewType: BP_TASK for rows with a CardCode, ITEMS_TASK
     * for all others.
     */
    private final int BP_TASK = 0;
    private final int ITEMS_TASK = 1;

    public ItemsSalesReportActivityAdapter(boolean isTablet, boolean isLandscape, List<SalesAnalysisReport> mDataSet) {
        this.isTablet = isTablet;
        this.isLandscape = isLandscape;
        this.mDataSet = mDataSet;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The viewType argument is ignored, so every holder has the same views and the kind only
        // shows up at bind time.
        View view = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.item_sales_report_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // A null CardCode, even with an empty ItemCode, marks the row as an item row.
        return (mDataSet.get(position).CardCode != null)
                ? BP_TASK : ITEMS_TASK;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        SalesAnalysisReport item = mDataSet.get(i);
        ViewHolder holder = (ViewHolder) viewHolder;
        // Gives grouped thousands and exactly two decimals, e.g. 1234.5 becomes "1,234.50"; with
        // no forced integer digit, 0.5 becomes ".50".
        DecimalFormat f = new DecimalFormat("#,###.00");

        // A partner row hides the item code, name and quantity and shows card, document count and
        // open amount; total amount and gross profit are filled for both kinds.
        if (getItemViewType(i) == BP_TASK) {
            holder.tvItemCode.setVisibility(View.GONE);
            holder.tvItemName.setVisibility(View.GONE);
            holder.tvQuantity.setVisibility(View.GONE);
            holder.tvCardCode.setVisibility(View.VISIBLE);
            holder.tvCardName.setVisibility(View.VISIBLE);
            holder.tvNumOfDocs.setVisibility(View.VISIBLE);
            holder.tvTotalAmountOpenDocs.setVisibility(View.VISIBLE);

            holder.tvCardCode.setText(item.CardCode);
            holder.tvCardName.setText(item.CardName);
            holder.tvNumOfDocs.setText(f.format(item.NumOfDocs));
            holder.tvTotalAmount.setText(f.format(item.TotalAmount));
            holder.tvTotalGrosProfit.setText(f.format(item.TotalGrosProfit));
            holder.tvTotalAmountOpenDocs.setText(f.format(item.TotalAmountOpenDocs));
        } else {
            holder.tvItemCode.setVisibility(View.VISIBLE);
            holder.tvItemName.setVisibility(View.VISIBLE);
            holder.tvQuantity.setVisibility(View.VISIBLE);
            holder.tvCardCode.setVisibility(View.GONE);
            holder.tvCardName.setVisibility(View.GONE);
            holder.tvNumOfDocs.setVisibility(View.GONE);
            holder.tvTotalAmountOpenDocs.setVisibility(View.GONE);

            holder.tvItemCode.setText(item.ItemCode);
            holder.tvItemName.setText(item.ItemName);
            holder.tvQuantity.setText(f.format(item.Quantity));
            holder.tvTotalAmount.setText(f.format(item.TotalAmount));
            holder.tvTotalGrosProfit.setText(f.format(item.TotalGrosProfit));
        }

        // The weights 0.93 and 1.08 decide how these
        // views share the row's space with their siblings.
        LinearLayout.LayoutParams layoutNameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.93F);
        LinearLayout.LayoutParams layoutNumDocsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.08F);
        // True only for tablet in portrait or phone in landscape, which is an exclusive-or of the
        // two flags. Otherwise the params from the inflated layout stay in place.
        if ((isTablet && !isLandscape) || (!isTablet && isLandscape)) {
            holder.tvCardName.setLayoutParams(layoutNameParams);
            holder.tvCardName.setPadding(8, 0, 0, 0);
            holder.tvNumOfDocs.setLayoutParams(layoutNumDocsParams);

            holder.tvItemName.setLayoutParams(layoutNameParams);
            holder.tvItemName.setPadding(8, 0, 0, 0);
        }
    }

    /**
     * Replaces the list reference rather than copying it, and notifyDataSetChanged rebinds every
     * visible row.
     */
    public void setDataSet(List<SalesAnalysisReport> mDataSet) {
        this.mDataSet = mDataSet;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Throws if the list handed in was null, since nothing guards it.
        return mDataSet.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvCardCode;
        TextView tvCardName;

        TextView tvItemCode;
        TextView tvItemName;

        TextView tvQuantity;
        TextView tvNumOfDocs;
        TextView tvTotalAmount;
        TextView tvTotalGrosProfit;
        TextView tvTotalAmountOpenDocs;

        ViewHolder(View itemView) {
            super(itemView);
            tvCardCode = itemView.findViewById(R.id.card_code);
            tvCardName = itemView.findViewById(R.id.card_name);
            tvItemCode = itemView.findViewById(R.id.item_code);
            tvItemName = itemView.findViewById(R.id.item_name);
            tvQuantity = itemView.findViewById(R.id.quantity);
            tvNumOfDocs = itemView.findViewById(R.id.num_of_docs);
            tvTotalAmount = itemView.findViewById(R.id.total_amount);
            tvTotalGrosProfit = itemView.findViewById(R.id.total_gros_profit);
            tvTotalAmountOpenDocs = itemView.findViewById(R.id.total_amount_open_docs);
        }
    }
}
