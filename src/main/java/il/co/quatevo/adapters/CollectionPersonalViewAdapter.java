/*
 * Lists the parameters of a personal view, one row per entry of the ObjectViewList: its
 * description, its validation value, and its validation type converted by Constants.getHebrewCond.
 * The header layout appears only on the first row.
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
import il.co.quatevo.db.Constants;
import il.co.quatevo.old_lib.objects.ObjectViewList;

public class CollectionPersonalViewAdapter extends RecyclerView.Adapter<CollectionPersonalViewAdapter.ViewHolder> {

    /**
     * Wrapper whose inner list is read again on each bind and count, so changes to that list show
     * after a notify.
     */
    private ObjectViewList mDataSet;
    private Context context;

    public CollectionPersonalViewAdapter(ObjectViewList obv,Context context) {
        mDataSet = obv;
        this.context = context;
    }

    @Override
    public CollectionPersonalViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.personal_view_collection_param, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // The header is visible only at position 0 and is reset to GONE elsewhere, because a
        // recycled holder may carry the first row's visible header.
        holder.title.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        holder.pvParam.setText(mDataSet.getObjectViewList().get(position).getDescription());
        // A null value becomes "", so a recycled row never keeps the text of an earlier row.
        holder.valdationValue.setText(mDataSet.getObjectViewList().get(position).ValidateValue != null ? mDataSet.getObjectViewList().get(position).ValidateValue : "");
        // getHebrewCond is called only for a non-null type; a null type shows an empty field.
        holder.validationType.setText(mDataSet.getObjectViewList().get(position).ValidationType != null ? Constants.getHebrewCond(mDataSet.getObjectViewList().get(position).ValidationType) : "");
    }

    @Override
    public int getItemCount() {
        return mDataSet.getObjectViewList().size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        private TextView pvParam, valdationValue, validationType;
        private LinearLayout title;

        public ViewHolder(View view) {

            super(view);
            pvParam = view.findViewById(R.id.pv_param);
            valdationValue = view.findViewById(R.id.validation_value);
            validationType = view.findViewById(R.id.validation_type);
            title = view.findViewById(R.id.personal_view_collection_param_title);
        }
    }
}
