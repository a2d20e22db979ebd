package il.co.quatevo.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.objects.DocumentType;
import il.co.quatevo.old_lib.objects.PointerGoals;

import java.util.ArrayList;
import java.util.Locale;

/**
 * One row per salesperson goal. Only the first entry of getArrayListGoalLists() supplies the
 * document type and the total, so each item needs at least one entry.
 */
public class PointerGoalAdapter extends RecyclerView.Adapter<PointerGoalAdapter.ViewHolder> {

    public ArrayList<PointerGoals> mDataset;
    private Activity mActivity;

    // Provide a suitable constructor (depends on the kind of data set)
    public PointerGoalAdapter(Activity activity, ArrayList<PointerGoals> dataset) {
        mActivity = activity;
        mDataset = dataset;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public PointerGoalAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_pointer_goal, parent, false);
        return new ViewHolder(itemLayoutView);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(PointerGoalAdapter.ViewHolder holder, int position) {
        // The document type id is turned into a display name by the DocumentType singleton.
        int docTypeId = mDataset.get(position).getArrayListGoalLists().get(0).getDocumentType();
        DocumentType documentType = DocumentType.getInstance();
        holder.list_goal_doc_type.setText(documentType.getDocumentName(docTypeId));
        holder.list_goal_slp_name.setText(mDataset.get(position).getSlpName());
        holder.list_goal_total.setText(String.valueOf(mDataset.get(position).getArrayListGoalLists().get(0).getTotal()));
        holder.list_goal_percentage.setText(calculatePercentage(mDataset.get(position).getArrayListGoalLists().get(0).getTotal(), mDataset.get(position).getGoal()));
        holder.list_goal_goal.setText(String.valueOf(mDataset.get(position).getGoal()));
    }

    // Return the size of your data set (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * The division is done in double because total is a double, so a goal of 0 does not throw. A
     * positive or negative total gives Infinity, shown as "-". A zero total gives NaN, shown as
     * "0".
     */
    private String calculatePercentage(double total, int goal){
        double percent = total * 100  / goal;
        if(Double.isNaN(percent)){
            return "0";
        }else if(Double.isInfinite(percent)){
            return "-";
        }else {
            // The text has one decimal in the default locale, so the separator may be a comma. For
            // example, total 250 and goal 1000 give "% 25.0".
            return "% " + String.format(Locale.getDefault(), "%.1f", percent);
        }
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView list_goal_doc_type, list_goal_total, list_goal_percentage, list_goal_goal, list_goal_slp_name;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);

            list_goal_doc_type = itemLayoutView.findViewById(R.id.list_goal_doc_type);
            list_goal_total = itemLayoutView.findViewById(R.id.list_goal_total);
            list_goal_percentage = itemLayoutView.findViewById(R.id.list_goal_percentage);
            list_goal_goal = itemLayoutView.findViewById(R.id.list_goal_goal);
            list_goal_slp_name = itemLayoutView.findViewById(R.id.list_goal_slp_name);
        }
    }
}
