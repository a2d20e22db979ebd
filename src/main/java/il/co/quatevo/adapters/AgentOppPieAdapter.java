/*
 * Lists opportunities, one row each, using the list_agent_opp_pie layout. Each row shows the
 * opportunity's getStepLast value as text and its name beside it.
 */
package il.co.quatevo.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.objects.Opportunity;

import java.util.ArrayList;

public class AgentOppPieAdapter extends RecyclerView.Adapter<AgentOppPieAdapter.ViewHolder> {
    public ArrayList<Opportunity> mDataset;

    public AgentOppPieAdapter(ArrayList<Opportunity> myDataset) {
        mDataset = myDataset;
    }

    @Override
    public AgentOppPieAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                            int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false, so RecyclerView attaches the row itself, while the parent still
        // supplies the layout params.
        View v = inflater.inflate(R.layout.list_agent_opp_pie, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        mDataset.get(position).getStepLast();

        // String.valueOf turns the value into text before display. A bare int passed to setText
        // would be read as a string resource id.
        holder.list_agent_pie_oppt_count.setText(String.valueOf(mDataset.get(position).getStepLast()));
        String oppt_name = mDataset.get(position).getName();
        holder.list_agent_pie_oppt_name.setText(oppt_name);


    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView list_agent_pie_oppt_count, list_agent_pie_oppt_name;

        public ViewHolder(View v) {
            super(v);

            // The two TextViews are looked up once per holder and reused on every bind.
            list_agent_pie_oppt_count = v.findViewById(R.id.list_agent_pie_oppt_count);
            list_agent_pie_oppt_name = v.findViewById(R.id.list_agent_pie_oppt_name);

        }
    }

}
