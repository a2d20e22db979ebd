/*
 * Lists time clock records with one inflated row per TimeClock, showing the salesperson name,
 * date, time and an enter or exit icon. onBindViewHolder reads each record by position and maps
 * its status string to an icon through getImageByStatus.
 */
package il.co.quatevo.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.objects.TimeClock;

import java.util.List;

public class TimeClockAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<TimeClock> mDataSet;

    public TimeClockAdapter(List<TimeClock> mDataSet) {
        this.mDataSet = mDataSet;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_time_clock, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        ViewHolder viewHolder = ((ViewHolder) holder);

        viewHolder.time_clock_agent_name.setText(mDataSet.get(position).getSlpName());
        viewHolder.time_clock_date.setText(mDataSet.get(position).getDate());
        viewHolder.time_clock_time.setText(mDataSet.get(position).getTime());
        viewHolder.time_clock_image_status.setImageResource(getImageByStatus(mDataSet.get(position).getStatus()));
    }


    /**
     * Maps status "1" to the enter icon and "0" to the exit icon. Any other value returns 0, which
     * leaves the image empty. A null status throws, because a switch on a String dereferences it.
     */
    private int getImageByStatus(String status) {
        switch (status) {
            case "0":
                return R.drawable.ic_exit_black_24dp;
            case "1":
                return R.drawable.ic_enter_black_24dp;
        }

        return 0;
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    /**
     * Every row has the same fixed view type, so the cast in onBindViewHolder always meets this
     * adapter's ViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView time_clock_agent_name;
        TextView time_clock_time;
        TextView time_clock_date;
        ImageView time_clock_image_status;

        public ViewHolder(View itemView) {
            super(itemView);
            time_clock_agent_name = itemView.findViewById(R.id.time_clock_agent_name);
            time_clock_date = itemView.findViewById(R.id.time_clock_date);
            time_clock_time = itemView.findViewById(R.id.time_clock_time);
            time_clock_image_status = itemView.findViewById(R.id.time_clock_image_status);
        }
    }

}
