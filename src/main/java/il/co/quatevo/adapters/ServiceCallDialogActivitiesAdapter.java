/*
 * Shows a list of calendar events as rows of name, start and end dates, start and end times and a
 * code, and opens an event dialog when a row is tapped. The adapter inflates each row and creates
 * an ItemsViewHolder, which sizes the columns from the list view's width and passes row clicks
 * back through its MyViewHolderClicks callback. The adapter and its holders share the static list
 * view and the static item_width.
 */
package il.co.quatevo.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.ux.calendar.CalendarEvent_Dialog;
import il.co.quatevo.ux.calendar.EventParser;

import java.util.ArrayList;
import java.util.List;

public class ServiceCallDialogActivitiesAdapter extends RecyclerView.Adapter<ServiceCallDialogActivitiesAdapter.ItemsViewHolder> {
    private Activity context;
    /**
     * Static, so every instance of this adapter and every holder uses the list view passed to the
     * most recently constructed adapter, both for click positions and for column widths.
     */
    private static RecyclerView recyclerView;
    private ItemsViewHolder holder;
    /**
     * Static width cache shared by all instances; the holder constructor overwrites it with the
     * current list width each time a holder is created.
     */
    private static int item_width = 0;
    private ArrayList<EventParser> itemsList = new ArrayList<>();

    public ServiceCallDialogActivitiesAdapter(Activity context, ArrayList<EventParser> orderArrayList, RecyclerView recyclerView) {
        // The caller's list is kept as is rather than copied, so changes made through getList() or
        // by the caller show up on the next bind or notify.
        itemsList = orderArrayList;
        this.context = context;
        ServiceCallDialogActivitiesAdapter.recyclerView = recyclerView;
    }

    @NonNull
    @Override
    public ItemsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sevice_call_bp_activity_item, parent, false);
        // The holder field is reassigned on each creation and ends up holding only the latest
        // holder; each row's clicks go to its own callback.
        holder = new ItemsViewHolder(context, v, new ItemsViewHolder.MyViewHolderClicks() {
            @Override
            public void onLongClick(View caller) {
                recyclerView.getChildLayoutPosition(caller);
            }

            @Override
            public void onShortClick(View caller) {
                // Maps the tapped row view back to its index in itemsList; if the view is not a
                // laid-out child, the call returns -1 and get() throws.
                int itemPos = recyclerView.getChildLayoutPosition(caller);
                EventParser item_selected = itemsList.get(itemPos);
                CalendarEvent_Dialog eventDialog = new CalendarEvent_Dialog(context, item_selected, true);
                eventDialog.show();
            }
        }
        );
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemsViewHolder holder, int position) {
        // Reads the width only while it is still 0; once a holder has been created, the
        // constructor has already set it.
        if (item_width == 0) {
            item_width = recyclerView.getWidth();
        }
        // Every column is set again on each bind because recycled holders still show the text of
        // their previous event.
        holder.mName.setText(itemsList.get(position).getName());
        holder.mStartDate.setText(itemsList.get(position).getmStartDate());
        holder.mEndDate.setText(itemsList.get(position).getmEndDate());
        holder.mStartTime.setText(itemsList.get(position).getStartTime());
        holder.mEndTime.setText(itemsList.get(position).getEndTime());
        holder.clgCode.setText(itemsList.get(position).getClgCode());
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    /**
     * Finds the row's text views, gives them fixed widths as shares of the list width, and passes
     * taps and long presses to the adapter's callback.
     */
    public static class ItemsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        CardView cv;
        TextView mName, mStartDate, mEndDate, mStartTime, mEndTime, clgCode;

        public MyViewHolderClicks myViewHolderClicks;
        Context context;

        ItemsViewHolder(Context context, View itemView, MyViewHolderClicks clicks) {
            super(itemView);
            cv = (CardView) itemView.findViewById(R.id.service_call_activity_dialog_card_view);
            mName = (TextView) itemView.findViewById(R.id.service_call_activity_dialog_mName);
            mStartDate = (TextView) itemView.findViewById(R.id.service_call_activity_dialog_startDate);
            mEndDate = (TextView) itemView.findViewById(R.id.service_call_activity_dialog_endDate);
            mStartTime = (TextView) itemView.findViewById(R.id.service_call_activity_dialog_startTime);
            mEndTime = (TextView) itemView.findViewById(R.id.service_call_activity_dialog_endTime);
            clgCode = (TextView) itemView.findViewById(R.id.service_call_activity_dialog_clgCode);

            // If the list has not been laid out yet, getWidth() returns 0 and every column width
            // below is also 0.
            item_width = recyclerView.getWidth();
            // Worked example with a 1000 px list: name 150, start date 150, end date 100, start
            // time 100, end time 150.
            int width_name = item_width * 15 / 100;
            int width_startDate = item_width * 15 / 100;
            int width_endDate = item_width * 10 / 100;
            int width_startTime = item_width * 10 / 100;
            int width_endTime = item_width * 15 / 100;
            // Divides before multiplying, so the result is rounded down to a multiple of 3: 1050
            // px gives 1050 / 100 * 3 = 30, not 31.
            int width_otherInfo = item_width / 100 * 3;
            // Whatever width is left goes here; for 1000 px that is 1000 - 650 - 30 = 320.
            int width_eventColor = (item_width - (width_name + width_startDate + width_endDate + width_startTime + width_endTime)) - width_otherInfo;
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(width_eventColor, LinearLayout.LayoutParams.MATCH_PARENT);
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(width_name, LinearLayout.LayoutParams.MATCH_PARENT);
            LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(width_startDate, LinearLayout.LayoutParams.MATCH_PARENT);
            LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(width_endDate, LinearLayout.LayoutParams.MATCH_PARENT);
            LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(width_startTime, LinearLayout.LayoutParams.MATCH_PARENT);
            LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(width_endTime, LinearLayout.LayoutParams.MATCH_PARENT);

            // Each view gets the params of the previous slot: mName takes the remainder width,
            // mStartDate the name width, and so on, with clgCode taking the end-time width.
            mName.setLayoutParams(params1);
            mStartDate.setLayoutParams(params2);
            mEndDate.setLayoutParams(params3);
            mStartTime.setLayoutParams(params4);
            mEndTime.setLayoutParams(params5);
            clgCode.setLayoutParams(params6);

            this.context = context;
            myViewHolderClicks = clicks;
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            myViewHolderClicks.onShortClick(v);
        }

        @Override
        public boolean onLongClick(View v) {
            myViewHolderClicks.onLongClick(v);
            // Returning true consumes the long press, so it is not also delivered as a short
            // click.
            return true;
        }

        public interface MyViewHolderClicks {
            public void onShortClick(View caller);

            public void onLongClick(View caller);
        }


    }

    /**
     * Returns the same list the adapter displays, not a copy.
     */
    public List<EventParser> getList() {
        return itemsList;
    }
}
