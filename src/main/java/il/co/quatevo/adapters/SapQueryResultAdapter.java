/*
 * Shows rows of SAP query results in one of two modes fixed by isTable. In card mode each SapQuery
 * becomes a vertical list of key and value pairs. In table mode each SapQuery is one horizontal
 * row of cells: item 0 shows the keys as a header, the last item shows values in a highlighted
 * row, and the rows between alternate background colours. Each holder builds its child views in
 * its constructor, one per result entry of item 0, and getItemViewType returns that count so
 * holders are only reused for the same count. Binding then fills those children by index, so every
 * item needs at least as many entries as item 0.
 */
package il.co.quatevo.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.objects.SapQuery;
import il.co.quatevo.old_lib.objects.SapQueryKTV;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.util.List;

public class SapQueryResultAdapter extends RecyclerView.Adapter<SapQueryResultAdapter.ViewHolder> {

    public LinearLayout rowLayout;
    public LinearLayout titleLayout;
    private List<SapQuery> mDataSet;
    private Activity context;
    /**
     * Fixed for the adapter's life; it picks both how holders are built and how they are bound.
     */
    private boolean isTable;

    public SapQueryResultAdapter(List<SapQuery> jsonDataSet, Activity context, boolean isTable){
        this.mDataSet = jsonDataSet;
        this.context = context;
        this.isTable = isTable;

    }

    @NonNull
    @Override
    public SapQueryResultAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // content_layout in this layout starts empty; the ViewHolder constructor adds one child
        // per result entry.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_query_results, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SapQueryResultAdapter.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        if ( mDataSet!= null && mDataSet.size()>0) {
            if(!isTable){
                //set values - data in layout is in key - value or ktv manner
                //so we always know how much rows we have in our list interface
                for (int i = 0; i < holder.contentLayout.getChildCount(); i++) {
                    // Each child is a two-TextView row built in the constructor. The row count
                    // comes from item 0, so every item's result list must have at least that many
                    // entries.
                    LinearLayout currentRow = (LinearLayout) holder.contentLayout.getChildAt(i);
                    // Child 0 was created as the constructor's tv_value view, yet it receives the
                    // key here; child 1 gets the value.
                    TextView key = (TextView) currentRow.getChildAt(0);
                    key.setText(mDataSet.get(position).getSapQueryResultArrayList().get(i).getKey());
                    key.setTextSize(18);
                    key.setGravity(Gravity.CENTER);
                    key.setTextColor(Color.BLACK);
                    TextView value = (TextView) currentRow.getChildAt(1);
                    value.setText(mDataSet.get(position).getSapQueryResultArrayList().get(i).getValue());
                }

                //hide the card of the last row
                if(position == getItemCount() - 1)
                    holder.query_card_view.setVisibility(View.GONE);
                else
                    holder.query_card_view.setVisibility(View.VISIBLE);
            }
            else{
                //keyRow
                if(position == 0 ){
                    // Header row: item 0's keys become the column titles, so item 0's values are
                    // never shown in table mode. With a single item, this header is the only row
                    // shown.
                    for (int i = 0; i < holder.contentLayout.getChildCount(); i++) {
                        // tv_value is only a scratch reference here and points at each cell in
                        // turn.
                        holder.tv_value = (TextView) holder.contentLayout.getChildAt(i);
                        holder.tv_value.setText(mDataSet.get(position).getSapQueryResultArrayList().get(i).getKey());
                        holder.tv_value.setTextColor(Color.WHITE);
                        holder.tv_value.setTypeface(null, Typeface.BOLD);
                    }
                    holder.query_card_view.setBackgroundColor(context.getResources().getColor(R.color.primay_dark_sap2));
                }
                //rest rows
                else{
                    //last row Sigma row
                    if(position == mDataSet.size()-1){
                        // The last item shows values, not keys, white and bold on the black_button
                        // colour. This is reached only when there are at least two items, since
                        // position 0 takes the header branch.
                        for (int i = 0; i < holder.contentLayout.getChildCount(); i++) {
                            holder.tv_value = (TextView) holder.contentLayout.getChildAt(i);
                            holder.tv_value.setText(mDataSet.get(position).getSapQueryResultArrayList().get(i).getValue());
                            holder.tv_value.setTextColor(Color.WHITE);
                            holder.tv_value.setTypeface(null, Typeface.BOLD);
                        }
                        // Made visible again in case the card was hidden earlier.
                        holder.query_card_view.setVisibility(View.VISIBLE);
                        holder.query_card_view.setBackgroundColor(context.getResources().getColor(R.color.black_button));
                    }
                    //normal rows
                    else{
                        // Colour and typeface are reset on every bind because a recycled holder
                        // may have been styled as the header or the last row.
                        for (int i = 0; i < holder.contentLayout.getChildCount(); i++) {
                            holder.tv_value = (TextView) holder.contentLayout.getChildAt(i);
                            holder.tv_value.setText(mDataSet.get(position).getSapQueryResultArrayList().get(i).getValue());
                            holder.tv_value.setTextColor(Color.GRAY);
                            holder.tv_value.setTypeface(null, Typeface.NORMAL);
                        }
                        // Odd positions get light grey and even ones white: position 1 is grey, 2
                        // white, 3 grey.
                        int total = (position % 2 != 0) ? 0xffeeeeee: Color.WHITE;
                        holder.query_card_view.setBackgroundColor(total);
                    }


                }


            }
    }   else{
            AppUtils.showToast(context, "Nothing to show");
    }
    }

    @Override
    public int getItemCount() {
        // Counts every SapQuery; in table mode this includes the header item 0 and the last item.
        return mDataSet.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Holders are shaped by the field count of item 0, so holders built for another count
        // are not reused.
        return mDataSet.get(0).getSapQueryResultArrayList().size();
    }

    /**
     * use me to update adapter data set
     *
     * @param dataSet
     */


    public void setDataSet(List<SapQuery> dataSet) {
        // Replaces the list reference and rebinds everything. If item 0's entry count changes, the
        // view type changes too, so new holders are built with the new number of children.
        this.mDataSet = dataSet;
        notifyDataSetChanged();
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // View Holder class
    //
    ///////////////////////////////////////////////////////////////////////////

    public class ViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout card_layout, contentLayout;
        public TextView tv_key, tv_value;
        public CardView query_card_view;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // content_layout starts empty and gets its children in the branches below.
            contentLayout = itemView.findViewById(R.id.content_layout);
            query_card_view = itemView.findViewById(R.id.query_card_view);
            card_layout = itemView.findViewById(R.id.card_layout);

            // Reads the adapter's current mDataSet at construction time, so the number of children
            // follows whatever item 0 holds when the holder is created.
            if ( mDataSet!= null && mDataSet.size()>0) {

                if (!isTable) {
                    contentLayout.setOrientation(LinearLayout.VERTICAL);

                    LinearLayout.LayoutParams mainLP = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                    // Weight 1.0 on both TextViews of a row splits its width evenly between them.
                    LinearLayout.LayoutParams secondLP = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

                    // Margins are raw pixels; mainLP spaces the whole content block, secondLP each
                    // text view.
                    secondLP.setMargins(8, 2, 0, 0);
                    mainLP.setMargins(0, 4, 0, 4);


                    contentLayout.setLayoutParams(mainLP);
                    for (int i = 0; i < mDataSet.get(0).getSapQueryResultArrayList().size(); i++) {
                        LinearLayout currentRow = new LinearLayout(context);

                        tv_key = new TextView(context);
                        tv_key.setGravity(Gravity.START);

                        tv_value = new TextView(context);
                        tv_value.setGravity(Gravity.CENTER_HORIZONTAL);

                        tv_key.setLayoutParams(secondLP);
                        tv_value.setLayoutParams(secondLP);

                        // Added value first and key second, so in each row child 0 is tv_value and
                        // child 1 is tv_key; binding addresses them by these indexes.
                        currentRow.addView(tv_value);
                        currentRow.addView(tv_key);


                        contentLayout.addView(currentRow);
                    }
                } else {
                    // Table mode: one cell per result entry laid side by side, each with weight 1,
                    // so all columns get equal width.
                    contentLayout.setOrientation(LinearLayout.HORIZONTAL);

                    LinearLayout.LayoutParams secondLP = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
                    secondLP.gravity = Gravity.CENTER;


                    for (int i = 0; i < mDataSet.get(0).getSapQueryResultArrayList().size(); i++) {

                        tv_key = new TextView(context);
                        // The is_tablet resource picks the cell text size: 12sp on phones, 18sp on
                        // tablets.
                        if (!context.getResources().getBoolean(R.bool.is_tablet))
                            tv_key.setTextSize(12);
                        else
                            tv_key.setTextSize(18);
                        tv_key.setLayoutParams(secondLP);
                        // Each cell gets its own border drawable, so the cells form a grid.
                        tv_key.setBackground(context.getDrawable(R.drawable.custom_border));
                        tv_key.setGravity(Gravity.CENTER);

                        contentLayout.addView(tv_key);
                    }

                    LinearLayout.LayoutParams contentLP = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);

                    // Applied after the cells are added; the block fills its parent both ways,
                    // unlike card mode, which wraps its height.
                    contentLayout.setLayoutParams(contentLP);
                }
            }else{
                // With no data the holder gets no children and only a toast is shown.
                AppUtils.showToast(context, "Nothing to show");
            }

        }
    }
}
