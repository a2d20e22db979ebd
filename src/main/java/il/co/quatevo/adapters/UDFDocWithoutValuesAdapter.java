/*
 * Shows document user-defined fields as a list of radio buttons, one per row, with the selection
 * coordinated across rows by the adapter rather than by a shared group. The adapter remembers the
 * checked button and its position. A click unchecks the previously remembered button and its
 * DocumentUDF, then records the new one. Each click also stores a field name under "order_by_udf"
 * in the "permissions_preferences" store.
 */
package il.co.quatevo.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.objects.udf.DocumentUDF;

import java.util.ArrayList;

public class UDFDocWithoutValuesAdapter extends RecyclerView.Adapter<UDFDocWithoutValuesAdapter.ViewHolder> {

    /**
     * The last checked button and its index, kept by each instance of this adapter.
     */
    private RadioButton lastChecked = null;
    private int lastCheckedPos = 0;

    private Activity mActivity;
    private ArrayList<DocumentUDF> mDataSet;
    private SharedPreferences mPermissionsPreferences;


    public UDFDocWithoutValuesAdapter(Activity activity, ArrayList<DocumentUDF> dataSet) {
        this.mActivity = activity;
        this.mDataSet = dataSet;
        mPermissionsPreferences = mActivity.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.udf_doc_present_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        holder.udf_name.setText(mDataSet.get(position).getDescription());
        holder.udf_name.setChecked(mDataSet.get(position).isChecked());
        // The tag carries the position, so the click listener can tell which row it belongs to.
        holder.udf_name.setTag(position);

        //remembers the item as the checked one if it is checked
        if (mDataSet.get(position).isChecked() && holder.udf_name.isChecked()) {
            lastChecked = holder.udf_name;
            lastCheckedPos = position;
        }

        holder.udf_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RadioButton rb = (RadioButton) v;
                int pos = (Integer) rb.getTag();

                // A checked click first clears the previous selection, both on screen and in its
                // DocumentUDF, and then records this row in its place.
                if (rb.isChecked()) {
                    if (lastChecked != null) {
                        lastChecked.setChecked(false);
                        mDataSet.get(lastCheckedPos).setChecked(false);
                    }
                    lastChecked = rb;
                    lastCheckedPos = pos;
                } else
                    lastChecked = null;

                // The model mirrors the button so the choice survives recycling and rebinding.
                mDataSet.get(pos).setChecked(rb.isChecked());
                // apply saves the preference in the background, so the click handler does not wait
                // for disk.
                mPermissionsPreferences.edit()
                        .putString("order_by_udf", mDataSet.get(position).getName())
                        .apply();

            }
        });

    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private RadioGroup radio_group;
        private RadioButton udf_name;


        public ViewHolder(View itemView) {
            super(itemView);

            udf_name = itemView.findViewById(R.id.udf_name);
            radio_group = itemView.findViewById(R.id.radio_group);

        }
    }
}
