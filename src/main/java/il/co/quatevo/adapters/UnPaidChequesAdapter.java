/*
 * Shows a list of unrepaid cheques in a RecyclerView, one row per entry, with a column header
 * shown only above the first row. The adapter keeps the caller's list reference, so later changes
 * to that list show only after the caller notifies the adapter.
 */
package il.co.quatevo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.objects.Obligo;

import java.util.List;

public class UnPaidChequesAdapter extends RecyclerView.Adapter<UnPaidChequesAdapter.ViewHolder> {
    private List<Obligo.UnRepaidCheques> mDataSet;
    private Context context;

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView chequesDate, chequesSum, chequesNum;
        /**
         * Header strip inside each row layout; binding shows it only for position 0, so it acts as
         * a header above the first cheque.
         */
        private LinearLayout titleLayout;
        public ViewHolder(View view) {
            super(view);
            chequesDate = view.findViewById(R.id.cheques_date);
            chequesSum = view.findViewById(R.id.cheques_sum);
            chequesNum = view.findViewById(R.id.cheques_num);
            titleLayout = view.findViewById(R.id.title_layout);
        }
    }

    /**
     * Initialize the DataSet then put it into the RecyclerView
     *
     * @param dataSet List containing the DataSet to be displayed in the RecyclerView.
     */
    public UnPaidChequesAdapter(Context context, List<Obligo.UnRepaidCheques> dataSet) {
        this.context = context;
        mDataSet = dataSet;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Create a new view.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.unpaid_cheques_row, viewGroup, false);
        return new UnPaidChequesAdapter.ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // Visibility is set both ways because holders are recycled: a holder that once showed row
        // 0 would otherwise keep its header when reused for a later row.
        viewHolder.titleLayout.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        viewHolder.chequesDate.setText(mDataSet.get(position).CheckDate);
        // Sum and number are turned into text first; an int passed straight to setText(int) would
        // be looked up as a string resource id.
        viewHolder.chequesSum.setText(String.valueOf(mDataSet.get(position).CheckSum));
        viewHolder.chequesNum.setText(String.valueOf(mDataSet.get(position).CheckNumber));
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }
}
