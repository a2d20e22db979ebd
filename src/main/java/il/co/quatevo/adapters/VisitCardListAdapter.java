/*
 * Lists visit cards in a RecyclerView, showing name, date, a normalised time and a lock icon
 * chosen from the card's status. Tapping a row hands that card and its row position to the hosting
 * TrackReportActivity's openVisitCardDialog. The list is shared by reference: both getters return
 * the same object the adapter draws from, so edits made through them show after the caller
 * notifies the adapter.
 */
package il.co.quatevo.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.objects.VisitCard;
import il.co.quatevo.ux.reports.TrackReportActivity;

import java.util.ArrayList;
import java.util.List;

public class VisitCardListAdapter extends RecyclerView.Adapter<VisitCardListAdapter.ViewHolder> {
    public ArrayList<VisitCard> mDataset;
    private Activity mActivity;

    public VisitCardListAdapter(Activity activity, ArrayList<VisitCard> myDataset) {
        mActivity = activity;
        mDataset = myDataset;
    }

    @Override
    public VisitCardListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                              int viewType) {
        // create a new view
        View view =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_visit_card, parent, false);
        return new VisitCardListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VisitCardListAdapter.ViewHolder holder, final int position) {

        holder.visit_card_name.setText(mDataset.get(position).getCardName());
        holder.visit_card_date.setText(mDataset.get(position).getDate());
        holder.visit_card_time.setText(convertTime(mDataset.get(position).getTime()));
        // Status "O" picks the open-lock icon; any other value shows the closed lock.
        holder.visit_card_status.setImageResource(mDataset.get(position).getStatus().equals("O") ? R.drawable.ic_lock_open_black_24dp : R.drawable.ic_lock_black_24dp);

    }

    /**
     * Strings already containing a colon are returned unchanged; otherwise the value is read as an
     * HHMM integer and formatted as HH:MM, e.g. "930" gives hour 9, minute 30, "09:30", and "1275"
     * gives hour 12, minute 75 % 60 = 15, "12:15". A non-numeric value without a colon makes
     * parseInt throw NumberFormatException.
     */
    private String convertTime(String _time24) {
        if (_time24.contains(":")) {
            return _time24;
        }
        int time24 = Integer.parseInt(_time24);
        int hour = time24 / 100;
        int min  = time24 - (hour * 100);
        min %= 60;
        return String.format("%02d", hour) + ":" + String.format("%02d", min);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView visit_card_name, visit_card_date, visit_card_time;
        ImageView visit_card_status;

        public ViewHolder(View itemView) {
            super(itemView);
            visit_card_name = itemView.findViewById(R.id.visit_card_name);
            visit_card_date = itemView.findViewById(R.id.visit_card_date);
            visit_card_time = itemView.findViewById(R.id.visit_card_time);
            visit_card_status = itemView.findViewById(R.id.visit_card_status);

            // The activity is cast on click, so this adapter must be created with a
            // TrackReportActivity; the card is looked up by the current adapter position at click
            // time, not the position it was bound at.
            itemView.setOnClickListener(v -> {
                ((TrackReportActivity)mActivity).openVisitCardDialog(mDataset.get(getAdapterPosition()), getLayoutPosition());
            });
        }
    }

    /**
     * Returns the adapter's own list, not a copy.
     */
    public ArrayList<VisitCard> getDataSet() {
        return mDataset;
    }

    public List<VisitCard> getList() {
        return mDataset;
    }
}
