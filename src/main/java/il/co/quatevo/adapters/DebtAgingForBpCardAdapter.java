/*
 * Shows a business partner's debt aging as one card per month entry, with a month label and a
 * total. Each card holds a nested list of that month's documents, driven by
 * DebtAgingForCardDocListAdapter. The nested list starts collapsed and toggles open or shut with
 * an arrow animation when the card is tapped. Labels come from the MonthList string array, indexed
 * by month id. setmDataSet swaps the data and rebinds every card.
 */
package il.co.quatevo.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.objects.DebtAgingResultForBp;
import il.co.quatevo.objects.MonthListInfo;
import il.co.quatevo.ux.sales.BPDetails_Dialog;
import il.co.quatevo.ux.utilities.ViewAnimationUtils;

import java.util.ArrayList;
import java.util.List;

public class DebtAgingForBpCardAdapter extends RecyclerView.Adapter<DebtAgingForBpCardAdapter.ViewHolder> {

    //Members

    private DebtAgingResultForBp mDataSet;
    private Activity activity;
    private BPDetails_Dialog dialog;


    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView monthId;
        private TextView totalSum;
        private CardView parent;
        private RecyclerView recyclerView;
        private ImageView arrow;
        /**
         * One label per month entry in row order, rebuilt on each bind from mDataSet.
         */
        private List<String> filterMonthInString;

        public ViewHolder(View itemView) {
            super(itemView);


            monthId = itemView.findViewById(R.id.month_id);
            totalSum = itemView.findViewById(R.id.total_sum);
            parent = itemView.findViewById(R.id.debt_agin_card_view);


            recyclerView = itemView.findViewById(R.id.doc_list_rv);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));

            arrow = itemView.findViewById(R.id.arrow);


            loadMonthLabels();

        }

        // Rebuilt on every bind as well, so the labels always follow the current data set.
        private void loadMonthLabels() {
            String[] monthsInString = activity.getResources().getStringArray(R.array.MonthList);
            filterMonthInString = new ArrayList<>();
            // Month id n takes entry n-1 of MonthList, so id 1 gives the first entry. An id of -1
            // gets a fixed label inserted at index getItemCount()-1, the last row's index.
            for(int i = 0; i < mDataSet.getMonthList().size(); i++) {
                if(mDataSet.getMonthList().get(i).getMonthId() != -1) {
                    filterMonthInString.add(monthsInString[mDataSet.getMonthList().get(i).getMonthId() - 1]);
                } else{
                    filterMonthInString.add(getItemCount()-1, "כל שאר החודשים");
                }
            }

        }
    }

    public DebtAgingForBpCardAdapter(Activity activity, DebtAgingResultForBp dataSet, BPDetails_Dialog dialog) {
        this.activity = activity;
        this.mDataSet = dataSet;
        this.dialog = dialog;

    }

    @Override
    public DebtAgingForBpCardAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.debt_aging_for_card_row, parent, false);
        return new DebtAgingForBpCardAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Resetting the arrow, its animation and the list visibility makes a recycled card start
        // collapsed with the arrow at 0°, which toggleSectionInput reads as collapsed.
        holder.loadMonthLabels();
        holder.arrow.animate().cancel();
        holder.arrow.setRotation(0f);
        holder.recyclerView.clearAnimation();
        holder.recyclerView.setVisibility(View.GONE);
        holder.monthId.setText(holder.filterMonthInString.get(position));
        // A zero total is shown bare; any other total gets the ₪ sign in front.
        if (mDataSet.getMonthList().get(position).getTotalSum() == 0) {
            holder.totalSum.setText(String.valueOf(mDataSet.getMonthList().get(position).getTotalSum()));
        } else {
            holder.totalSum.setText("₪" + mDataSet.getMonthList().get(position).getTotalSum());
        }


        // The last card gets a grey background and takes the last label in the list instead of the
        // label at its position; all other cards are white.
        if (position == (getItemCount() - 1)) {
            holder.parent.setCardBackgroundColor(Color.parseColor("#EEEEEE"));
            holder.monthId.setText(holder.filterMonthInString.get(holder.filterMonthInString.size() - 1));
        }else {
            holder.parent.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
        }


        holder.parent.setOnClickListener(theView -> {
            toggleSectionInput(holder.recyclerView, holder.arrow);
        });

        // A new nested adapter is built on each bind from this month's documents.
        DebtAgingForCardDocListAdapter adapter = new DebtAgingForCardDocListAdapter(activity, mDataSet.getMonthList().get(position).getDocsList(), dialog);
        holder.recyclerView.setAdapter(adapter);
    }

    public void setmDataSet(DebtAgingResultForBp mDataSet) {
        this.mDataSet = mDataSet;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDataSet.getMonthList().size();
    }


    /**
     * Direction is chosen from the rotation before the animation starts. Rotation 0 means
     * collapsed, so the list expands and the arrow turns to 180. Any other value, including a
     * mid-turn angle after a quick second tap, collapses the list and turns the arrow back to 0.
     */
    private void toggleSectionInput(View recyclerView, View arrow) {
        boolean isRotationUp;
        isRotationUp = arrow.getRotation() == 0f;

        arrow.animate().setDuration(250)
                .rotation(arrow.getRotation() == 0f ? 180f : 0f);

        if (isRotationUp) {
            ViewAnimationUtils.expand(recyclerView);
        } else {
            ViewAnimationUtils.collapse(recyclerView);
        }

    }
}
