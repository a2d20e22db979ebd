/*
 * Displays bin allocations as rows of bin code and entry number built in code, highlights those
 * flagged selected, and reports a tapped row's element to a Callback. onCreateViewHolder creates
 * each row as a bare LinearLayout, and the holder constructor fills it with two equally weighted,
 * centred TextViews. setDataSet swaps the whole list and rebinds it. Every element of the data set
 * must be a BinAllocation, since the bind step casts each one.
 */
package il.co.quatevo.adapters;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.old_lib.objects.BinAllocation;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.util.List;

public class BinAllocationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held as List<?> and cast on each bind; an element that is not a BinAllocation throws
     * ClassCastException there.
     */
    private List<?> mDataSet;

    private BinAllocationAdapter.Callback mListener;

    public BinAllocationAdapter(List<?> dataSet, BinAllocationAdapter.Callback listener) {
        mDataSet = dataSet;
        mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BinAllocationAdapter.ViewHolder(new LinearLayout(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BinAllocationAdapter.ViewHolder viewHolder = (BinAllocationAdapter.ViewHolder) holder;
        BinAllocation binAllocation = (BinAllocation) mDataSet.get(position);
        viewHolder.binCode.setText(binAllocation.getBinCode());
        viewHolder.absEntry.setText(String.valueOf(binAllocation.getAbsEntry()));
        // Both branches set typeface, colours and background because holders are recycled; without
        // the else branch, a reused row would keep an earlier selection's styling.
        if (binAllocation.selected) {
            viewHolder.binCode.setTypeface(Typeface.DEFAULT_BOLD);
            viewHolder.absEntry.setTypeface(Typeface.DEFAULT_BOLD);
            viewHolder.binCode.setTextColor(0xFFFF9100);
            viewHolder.absEntry.setTextColor(0xFFFF9100);
            viewHolder.itemView.setBackgroundColor(0xFFEEEEEE);
        } else {
            viewHolder.binCode.setTypeface(null);
            viewHolder.absEntry.setTypeface(null);
            viewHolder.binCode.setTextColor(Color.DKGRAY);
            viewHolder.absEntry.setTextColor(Color.DKGRAY);
            viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    /**
     * Stores the given reference rather than a copy, then rebinds every row.
     */
    public void setDataSet(List<?> dataSet) {
        mDataSet = dataSet;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // With one constant type, all rows share a single pool of recycled holders.
        return 1;
    }

    public interface Callback {
        void onClick(Object object);
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private TextView wmsCode;
        private TextView binCode;
        private TextView absEntry;

        public ViewHolder(View v) {
            super(v);
            int dimen16 = AppUtils.dp2px(v.getContext(), 16);

            LinearLayout row = (LinearLayout) v;
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(dimen16, dimen16, dimen16, dimen16);
            row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // Weight 1 on both views splits the row width equally between them, and one params
            // object is shared by both.
            LinearLayout.LayoutParams llLayoutParams =
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            1
                    );

            TypedValue outValue = new TypedValue();
            // This theme background is set once at creation; the bind step's setBackgroundColor
            // then replaces the row's background.
            v.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            row.setBackgroundResource(outValue.resourceId);

            binCode = new TextView(v.getContext());
            binCode.setGravity(Gravity.CENTER);
            binCode.setLayoutParams(llLayoutParams);

            absEntry = new TextView(v.getContext());
            absEntry.setGravity(Gravity.CENTER);
            absEntry.setLayoutParams(llLayoutParams);

            row.addView(binCode);
            row.addView(absEntry);

            v.setOnClickListener(view -> {
                if (mListener != null) {
                    try {
                        // getAdapterPosition can return NO_POSITION (-1) while the adapter is
                        // updating. The resulting index exception is caught and printed instead of
                        // reaching the listener, which otherwise receives the raw list element.
                        mListener.onClick(mDataSet.get(getAdapterPosition()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }}
