/*
 * Shows a two-column table of titles and values, with one row per BPTable entry inflated from
 * list_bp_table. Rows have no listeners, and binding only copies the entry's two texts.
 */
package il.co.quatevo.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.objects.BPTable;

import java.util.ArrayList;

public class BPTableAdapter extends RecyclerView.Adapter<BPTableAdapter.ViewHolder> {

        private Activity mActivity;
        /**
         * Public, and also returned by getDataSet as the same reference; the row count follows its
         * size.
         */
        public ArrayList<BPTable> mDataset;

        public BPTableAdapter(Activity activity, ArrayList<BPTable> dataset) {
            mActivity = activity;
            mDataset = dataset;
        }

        @NonNull
        @Override
        public BPTableAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_bp_table, parent, false);
            return new BPTableAdapter.ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull BPTableAdapter.ViewHolder holder, int position) {

            // Both texts come straight from the entry at this position and overwrite whatever a
            // recycled row showed.
            holder.bp_table_titles.setText(mDataset.get(position).getTitles());
            holder.bp_table_values.setText(mDataset.get(position).getValues());
        }

        @Override
        public int getItemCount() {
            return mDataset.size();
        }

        public ArrayList<BPTable> getDataSet() {
            return mDataset;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView bp_table_titles;
            TextView bp_table_values;
            /**
             * Finds the two text views once per row view, so binding only has to set their text.
             */
            public ViewHolder(View itemView)
            {

                super(itemView);

                bp_table_titles = (TextView) itemView.findViewById(R.id.bp_table_titles);
                bp_table_values = (TextView) itemView.findViewById(R.id.bp_table_values);
            }


        }
    }
