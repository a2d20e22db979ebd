/*
 * Shows calendar events in a RecyclerView. Each row gets its 1-based position, name, start date
 * and card name, plus a lock icon chosen from the event's closed flag. When a search string was
 * given, its matches in the card name are highlighted in yellow. A tap goes through the click
 * interface to a callback that turns the tapped view back into a list index, using the static
 * RecyclerView, and opens a CalendarEvent_Dialog for that event.
 */
package il.co.quatevo.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.ux.calendar.CalendarEvent_Dialog;
import il.co.quatevo.ux.calendar.EventParser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CalendarActivityListAdapter extends RecyclerView.Adapter<CalendarActivityListAdapter.ItemsViewHolder> {
    /**
     * Held by reference and not copied. Row positions index straight into this list, and getList
     * hands back the same object.
     */
    private ArrayList<EventParser> eventParserArrayList;
    /**
     * Static, so it is shared by every instance of this adapter. Each construction replaces it, so
     * tap lookups in any instance use the RecyclerView passed most recently.
     */
    private static RecyclerView recyclerView;
    private Activity context;
    /**
     * When null, no highlighting is done. It is compared ignoring case, and its full length sets
     * the width of each highlight.
     */
    private String searched_char;

    /**
     * Overwritten on each onCreateViewHolder call, so it only refers to the holder created last.
     */
    private ItemsViewHolder holder;

    //constructor
    public CalendarActivityListAdapter(Activity context, ArrayList<EventParser> eventParserArrayList, RecyclerView recyclerView, String searched_char) {
        this.eventParserArrayList = eventParserArrayList;
        this.context = context;
        CalendarActivityListAdapter.recyclerView = recyclerView;
        this.searched_char = searched_char;

    }

    @NonNull
    @Override
    public ItemsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.calendar_activity_list_event_item_layout, parent, false);
        holder = new ItemsViewHolder(context, view, new ItemsViewHolder.MyViewHolderClicks() {
            @Override
            public void onShortClick(View caller) {
                // Turns the tapped row view into its layout position in the static RecyclerView.
                // That position then indexes the event list.
                final int mPosition = recyclerView.getChildLayoutPosition(caller);
                EventParser eventParser = eventParserArrayList.get(mPosition);
                CalendarEvent_Dialog comment = new CalendarEvent_Dialog(context, eventParser);
                comment.show();
            }

            @Override
            public void onLongClick(View v) {
                final int mPosition = recyclerView.getChildLayoutPosition(v);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemsViewHolder holder, final int position) {
        // Adds one so the first row reads 1 rather than 0.
        holder.calendar_activity_list_total.setText(String.valueOf(position + 1));
        holder.activityName_tv.setText(eventParserArrayList.get(position).getName());
        holder.activityStartDate_tv.setText(eventParserArrayList.get(position).getmStartDate());
        holder.activityCardName_tv.setText(eventParserArrayList.get(position).getCardName());
        // "N" shows the open lock and any other non-null value the closed lock; a null flag clears
        // the image, so a recycled view does not keep the previous row's icon.
        if (eventParserArrayList.get(position).getClosed() != null && eventParserArrayList.get(position).getClosed().equals("N")) {
            holder.activity_closed.setImageResource(R.drawable.ic_lock_open_black_24dp);
        } else if (eventParserArrayList.get(position).getClosed() != null && !eventParserArrayList.get(position).getClosed().equals("N"))
            holder.activity_closed.setImageResource(R.drawable.ic_lock_black_24dp);
        else
            holder.activity_closed.setImageDrawable(null);

        // When there is no search string or no match, the plain card name set above stays in
        // place.
        if (searched_char != null) {
            final String maintext = eventParserArrayList.get(position).getCardName();
            if (maintext.toLowerCase().contains(searched_char.toLowerCase())) {
                // The spannable is built from the original name, so a highlighted row keeps its
                // case. Example: name "Acme", search "CM" shows "Acme" with characters 1 to 3
                // highlighted.
                final Spannable sb = Spannable.Factory.getInstance().newSpannable(maintext);
                final String word = searched_char.toLowerCase();
                // the search text is matched literally, not as a regular expression
                final Pattern wordPattern = Pattern.compile(Pattern.quote(word));
                // Positions are found in a lowercased copy and then applied to the spannable,
                // which keeps the original case.
                final Matcher matcher = wordPattern.matcher(maintext.toLowerCase());
                // Each find() resumes after the previous match, so every non-overlapping
                // occurrence gets its own span. Example: name "banana" and search "an" give spans
                // 1 to 3 and 3 to 5.
                while (matcher.find()) {
                    final BackgroundColorSpan span = new BackgroundColorSpan(Color.YELLOW);
                    // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of a match out
                    // of the highlight.
                    sb.setSpan(span, matcher.start(), matcher.start() + searched_char.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.activityCardName_tv.setText(sb);
            }
        }
    }

    @Override
    public int getItemCount() {
        return eventParserArrayList.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    /**
     * Returns the adapter's own list, so changes made through it change what the rows index.
     */
    public List<EventParser> getList() {
        return eventParserArrayList;
    }


    /**
     * Looks up the row's views once and forwards taps and long presses on the whole row to the
     * MyViewHolderClicks callback given by the adapter.
     */
    public static class ItemsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView activityName_tv, activityStartDate_tv, activityCardName_tv, calendar_activity_list_total;
        ImageView activity_closed;
        CardView cv;
        public MyViewHolderClicks myViewHolderClicks;
        Context context;

        ItemsViewHolder(Context context, View itemView, MyViewHolderClicks myViewHolderClicks) {
            super(itemView);
            cv = itemView.findViewById(R.id.calendar_activity_list_item_cv);
            activity_closed = itemView.findViewById(R.id.calendar_activity_list_item_activity_closed);
            activityName_tv = itemView.findViewById(R.id.calendar_activity_list_item_activity_name);
            activityStartDate_tv = itemView.findViewById(R.id.calendar_activity_list_item_activity_start_date);
            activityCardName_tv = itemView.findViewById(R.id.calendar_activity_list_item_card_name);
            calendar_activity_list_total = itemView.findViewById(R.id.calendar_activity_list_total);
            this.context = context;
            this.myViewHolderClicks = myViewHolderClicks;
            // The holder itself is the click and long-click listener for the entire row view.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        public interface MyViewHolderClicks {
            void onShortClick(View caller);

            void onLongClick(View v);
        }

        @Override
        public void onClick(View view) {
            myViewHolderClicks.onShortClick(view);
        }


        @Override
        public boolean onLongClick(View v) {
            myViewHolderClicks.onLongClick(v);
            // Returning true marks the long press as consumed, so Android does not also deliver a
            // normal click for it.
            return true;
        }
    }

}
