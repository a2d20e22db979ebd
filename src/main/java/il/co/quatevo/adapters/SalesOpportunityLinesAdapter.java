/*
 * Shows OpportunityLine records as rows of a table, one TextView per field: numbers are turned
 * into text with String.valueOf, and dates and names are set exactly as stored. The dataset field
 * is public and is the list passed to the constructor, not a copy. ViewHolder finds its eleven
 * text views once when the row is inflated, and onBindViewHolder then copies one line's values
 * into them for each position. Each row carries its own ViewHolder, so no state is shared between
 * rows besides the list itself.
 */
package il.co.quatevo.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.objects.OpportunityLine;

import java.util.ArrayList;

public class SalesOpportunityLinesAdapter extends RecyclerView.Adapter<SalesOpportunityLinesAdapter.ViewHolder> {
    /**
     * The caller's list itself; getItemCount reads its size directly, so changes to it show after
     * the adapter is notified.
     */
    public ArrayList<OpportunityLine> mDataset;
    private Activity mActivity;

    public SalesOpportunityLinesAdapter(Activity activity, ArrayList<OpportunityLine> mDataset) {
        this.mActivity = activity;
        this.mDataset = mDataset;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                                     int viewType) {
        // create a new view
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // The parent is given for layout parameters, but the row is not attached here;
        // RecyclerView adds it itself.
        View v = inflater.inflate(R.layout.sales_opp_line_item_layout, parent, false);

        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element

        holder.table_header_OpprId.setText(String.valueOf(mDataset.get(position).getOpprId()));
        // Numbers go through String.valueOf because TextView.setText with an int looks up a string
        // resource with that id instead of showing the number.
        holder.table_header_Line.setText(String.valueOf(mDataset.get(position).getLine()));
        // Dates are shown as the strings held by the line, so their format is whatever
        // OpportunityLine stores.
        holder.table_header_OpenDate.setText(mDataset.get(position).getOpenDate());
        holder.table_header_CloseDate.setText(mDataset.get(position).getCloseDate());
        holder.table_header_SlpCode.setText(String.valueOf(mDataset.get(position).getSlpCode()));
        holder.table_header_SlpName.setText(mDataset.get(position).getSlpName());
        holder.table_header_Step_Id.setText(String.valueOf(mDataset.get(position).getStep_Id()));
        holder.table_header_Step_Descript.setText(mDataset.get(position).getStep_Descript());
        // The closing percent is shown in its plain string form with no percent sign added.
        holder.table_header_ClosePrcnt.setText(String.valueOf(mDataset.get(position).getClosePrcnt()));
        // Both sums are shown as String.valueOf gives them, with no currency or rounding applied.
        holder.table_header_MaxSumLoc.setText(String.valueOf(mDataset.get(position).getMaxSumLoc()));
        holder.table_header_WtSumLoc.setText(String.valueOf(mDataset.get(position).getWtSumLoc()));

    }

    @Override
    public int getItemCount() {
        // Row count comes straight from the shared list's current size.
        return mDataset.size();
    }

    /**
     * Holds the eleven text views of one table row so each bind only sets text.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView
                table_header_OpprId,
                table_header_Line,
                table_header_OpenDate,
                table_header_CloseDate,
                table_header_SlpCode,
                table_header_SlpName,
                table_header_Step_Id,
                table_header_Step_Descript,
                table_header_ClosePrcnt,
                table_header_MaxSumLoc,
                table_header_WtSumLoc;

        public ViewHolder(View v) {
            super(v);
            table_header_OpprId = (TextView) v.findViewById(R.id.sales_opp_line_OpprId_tv);
            table_header_Line = (TextView) v.findViewById(R.id.sales_opp_line_Line_tv);
            table_header_OpenDate = (TextView) v.findViewById(R.id.sales_opp_line_OpenDate_tv);
            table_header_CloseDate = (TextView) v.findViewById(R.id.sales_opp_line_CloseDate_tv);
            table_header_SlpCode = (TextView) v.findViewById(R.id.sales_opp_line_SlpCode_tv);
            table_header_SlpName = (TextView) v.findViewById(R.id.sales_opp_line_SlpName_tv);
            table_header_Step_Id = (TextView) v.findViewById(R.id.sales_opp_line_Step_Id_tv);
            table_header_Step_Descript = (TextView) v.findViewById(R.id.sales_opp_line_Step_Descript_tv);
            table_header_ClosePrcnt = (TextView) v.findViewById(R.id.sales_opp_line_ClosePrcnt_tv);
            table_header_MaxSumLoc = (TextView) v.findViewById(R.id.sales_opp_line_MaxSumLoc_tv);
            table_header_WtSumLoc = (TextView) v.findViewById(R.id.sales_opp_line_WtSumLoc_tv);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {

                }
            });
        }
    }

}
