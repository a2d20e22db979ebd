/*
 * Lists attended users as padded single-text rows and highlights the search string inside each
 * name. The holder builds its row from the bare TextView that onCreateViewHolder creates. A tap
 * sends the user's attended-user id back to the host activity with the value 0. For
 * BaseCalendarActivity the id goes alone; any other host is cast to AgentSettings and also gets
 * the name.
 */
package il.co.quatevo.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.old_lib.objects.AttendedUsers;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.calendar.BaseCalendarActivity;
import il.co.quatevo.ux.settings.AgentSettings;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActivityAttendedUserAdapter extends RecyclerView.Adapter<ActivityAttendedUserAdapter.ViewHolder> {

    private Activity mActivity;
    public ArrayList<AttendedUsers> mDataset;
    private String searched_char;

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView attended_user_name;

        public ViewHolder(View v) {
            super(v);

            TextView tv = (TextView) v;
            // Padding is 16dp on every side, converted to pixels for the device density.
            int _16dp = AppUtils.dp2px(v.getContext(), 16);
            tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            tv.setPadding(_16dp, _16dp, _16dp, _16dp);
            TypedValue value = new TypedValue();
            // This gives each row the ripple or pressed drawable that the theme defines for
            // selectable items.
            v.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
            tv.setBackgroundResource(value.resourceId);
            attended_user_name = tv;

            v.setOnClickListener(view -> {
                // The position is looked up when the tap happens, so the id belongs to the row on
                // screen even after items have moved.
                int attended_user_id = mDataset.get(getAdapterPosition()).getAttendedUser_id();
                // The value 0 passed to both hosts here differs from the 1 that
                // ActivityAttendedEmployeesAdapter passes.
                if (mActivity instanceof BaseCalendarActivity) {
                    ((BaseCalendarActivity) mActivity).set_attended_user(attended_user_id, 0);
                } else {
                    ((AgentSettings) mActivity).set_attended_user(mDataset.get(getAdapterPosition()).getAttendedUser_name(), attended_user_id, 0);
                }
            });
        }
    }

    /**
     * With a null searched_char no highlighting is done.
     */
    public ActivityAttendedUserAdapter(Activity activity, ArrayList<AttendedUsers> myDataset, String searched_char) {
        mActivity = activity;
        mDataset = myDataset;
        this.searched_char = searched_char;
    }

    @Override
    public ActivityAttendedUserAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                     int viewType) {
        return new ActivityAttendedUserAdapter.ViewHolder(new TextView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(ActivityAttendedUserAdapter.ViewHolder holder, int position) {
        // The name is always set as plain text first, which clears any span left on a recycled
        // holder.
        holder.attended_user_name.setText(mDataset.get(position).getAttendedUser_name());
        if (this.searched_char != null) {
            String matchingString_1 = mDataset.get(position).getAttendedUser_name();
            // Both sides are lowercased, so the search "ko" matches "Kokomo".
            if (matchingString_1.toLowerCase().contains(searched_char.toLowerCase())) {
                // The span is built from the original name, so matched rows keep their casing.
                Spannable spannable = Spannable.Factory.getInstance().newSpannable(matchingString_1);
                // The search text is quoted, so regex symbols in it are matched as ordinary
                // characters.
                Pattern pattern = Pattern.compile(Pattern.quote(searched_char.toLowerCase()));
                Matcher matcher = pattern.matcher(matchingString_1.toLowerCase());
                while (matcher.find()) {
                    // The start comes from the lowercased copy and the length from searched_char.
                    // For "Kokomo" with "ko", the matches are at 0 and 2, so yellow spans cover
                    // 0..2 and 2..4.
                    spannable.setSpan(new BackgroundColorSpan(Color.YELLOW), matcher.start(), matcher.start() + searched_char.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.attended_user_name.setText(spannable);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The size comes from the shared public list, so changes to it need an adapter notify call
        // before they show.
        return mDataset.size();
    }
}
