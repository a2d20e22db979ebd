/*
 * Shows a list of attended employees as padded single-text rows and highlights every place the
 * search string occurs in each name. onCreateViewHolder passes a bare TextView, and the holder
 * sets its layout, padding and touch background in code. A tap reads the row's employee id and
 * sends it back to the host activity. For BaseCalendarActivity only the id and the value 1 are
 * sent; any other host is cast to AgentSettings and also receives the employee name.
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

public class ActivityAttendedEmployeesAdapter extends RecyclerView.Adapter<ActivityAttendedEmployeesAdapter.ViewHolder> {

    private Activity mActivity;
    public ArrayList<AttendedUsers> mDataset;
    private String searched_char;

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView attended_employees_name;

        public ViewHolder(View v) {
            super(v);

            TextView tv = (TextView) v;
            // dp2px converts 16dp to pixels for the current screen density, and that one value is
            // used for all four sides.
            int _16dp = AppUtils.dp2px(v.getContext(), 16);
            tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            tv.setPadding(_16dp, _16dp, _16dp, _16dp);
            TypedValue value = new TypedValue();
            // The theme's selectableItemBackground attribute points to a drawable, and resourceId
            // is its id. That drawable gives each row the platform pressed feedback.
            v.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
            tv.setBackgroundResource(value.resourceId);
            attended_employees_name = tv;

            v.setOnClickListener(view -> {
                // getAdapterPosition is read when the row is tapped rather than captured at bind
                // time. The id therefore belongs to the row shown now, even after the list has
                // shifted.
                int attended_user_id = mDataset.get(getAdapterPosition()).getEmployee_id();
                // The last argument is 1 here, while ActivityAttendedUserAdapter passes 0 to the
                // same methods.
                if (mActivity instanceof BaseCalendarActivity) {
                    ((BaseCalendarActivity) mActivity).set_attended_user(attended_user_id, 1);
                } else {
                    ((AgentSettings) mActivity).set_attended_user(mDataset.get(getAdapterPosition()).getEmployee_name(), attended_user_id, 1);
                }
            });
        }
    }

    /**
     * searched_char may be null, and then every row shows its plain name.
     */
    public ActivityAttendedEmployeesAdapter(Activity activity, ArrayList<AttendedUsers> myDataset, String searched_char) {
        mActivity = activity;
        mDataset = myDataset;
        this.searched_char = searched_char;
    }

    @Override
    public ActivityAttendedEmployeesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                          int viewType) {
        return new ActivityAttendedEmployeesAdapter.ViewHolder(new TextView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(ActivityAttendedEmployeesAdapter.ViewHolder holder, int position) {
        // The plain name is set first so that a recycled holder loses an earlier highlight when
        // the new name does not match.
        holder.attended_employees_name.setText(mDataset.get(position).getEmployee_name());
        if (this.searched_char != null) {
            String matchingString_1 = mDataset.get(position).getEmployee_name();
            // The match ignores case: a search for "an" matches "BANANA".
            if (matchingString_1.toLowerCase().contains(searched_char.toLowerCase())) {
                // The span wraps the original name, so a matched row keeps its casing.
                Spannable spannable = Spannable.Factory.getInstance().newSpannable(matchingString_1);
                // Pattern.quote makes characters such as "." or "(" in the search string match
                // literally, not as regex syntax.
                Pattern pattern = Pattern.compile(Pattern.quote(searched_char.toLowerCase()));
                Matcher matcher = pattern.matcher(matchingString_1.toLowerCase());
                while (matcher.find()) {
                    // Offsets found in the lowercased copy are used on the original text. For
                    // "Banana" with "an", the matches in "banana" are at 1 and 3, so the spans
                    // cover 1..3 and 3..5.
                    spannable.setSpan(new BackgroundColorSpan(Color.YELLOW), matcher.start(), matcher.start() + searched_char.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.attended_employees_name.setText(spannable);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The count is read straight from the public mDataset list. RecyclerView picks up changes
        // to that list only after the adapter is notified.
        return mDataset.size();
    }
}
