/*
 * Lists salesmen by name for picking, one plain TextView built in code per row. Clicking a row
 * passes that SalesMan to the hosting activity's setSelectedSalesMan, checking three activity
 * types one after another. When a search string is set, every case-insensitive match inside a name
 * gets a yellow background.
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

import il.co.quatevo.old_lib.objects.SalesMan;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.calendar.BaseCalendarActivity;
import il.co.quatevo.ux.reports.DebtAgingActivity;
import il.co.quatevo.ux.settings.AgentSettings;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SelectAgentAdapter extends RecyclerView.Adapter<SelectAgentAdapter.ViewHolder> {

    /**
     * Read at bind time and again at click time, through the holder's current adapter position.
     */
    public ArrayList<SalesMan> mDataSet;
    private Activity mActivity;
    /**
     * Null means no search: names are shown without highlight.
     */
    private String mSearchedChar;

    public static final int SECTION_VIEW = 0;
    public static final int CONTENT_VIEW = 1;

    public SelectAgentAdapter(Activity activity, ArrayList<SalesMan> agentList, String searchedCharacter) {
        this.mActivity = activity;
        this.mDataSet = agentList;
        this.mSearchedChar = searchedCharacter;

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mAgentName;

        public ViewHolder(final View v) {
            super(v);

            // Padding is given in dp and converted to pixels: 8dp top and bottom, 16dp left and
            // right.
            final int vPadding = AppUtils.dp2px(v.getContext(), 8);
            final int hPadding = AppUtils.dp2px(v.getContext(), 16);

            mAgentName = (TextView) v;

            mAgentName.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mAgentName.setPadding(hPadding, vPadding, hPadding, vPadding);
            mAgentName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);

             // Resolves the theme's selectableItemBackground so rows show the platform's press
             // feedback.
             TypedValue value = new TypedValue();
             v.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
             mAgentName.setBackgroundResource(value.resourceId);

            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The checks are independent ifs, not else-ifs, so the click reaches every
                    // listed activity type the host matches; other activity types ignore the
                    // click.
                    if (mActivity instanceof AgentSettings) {
                        ((AgentSettings) mActivity).setSelectedSalesMan(mDataSet.get(getAdapterPosition()));
                    }
                    if (mActivity instanceof DebtAgingActivity) {
                        ((DebtAgingActivity) mActivity).setSelectedSalesMan(mDataSet.get(getAdapterPosition()));
                    }
                    if (mActivity instanceof BaseCalendarActivity) {
                        ((BaseCalendarActivity) mActivity).setSelectedSalesMan(mDataSet.get(getAdapterPosition()));
                    }

                }

            });


        }

    }

    @Override
    public int getItemViewType(int position) {
        // Always CONTENT_VIEW, so every holder has the same single-TextView shape.
        return CONTENT_VIEW;
    }

    @Override
    public SelectAgentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The row view is built in code rather than inflated, and the holder constructor sets its
        // layout, padding, text size and click handling.
        TextView agentName = new TextView(parent.getContext());

        return new ViewHolder(agentName);
    }

    @Override
    public void onBindViewHolder(final SelectAgentAdapter.ViewHolder holder, int position) {
        SalesMan mSalesMan = mDataSet.get(position);
        // Plain text is set first, so a recycled holder loses any earlier highlight when the name
        // no longer matches or search is off.
        holder.mAgentName.setText(mSalesMan.getSlpName());

        //searching ability
        if (mSearchedChar != null) {
            String salesManName = mSalesMan.getSlpName();
            if (salesManName.toLowerCase().contains(mSearchedChar.toLowerCase())) {
                Spannable word;
                // The span is built on the original name, so matching rows keep their case.
                word = Spannable.Factory.getInstance().newSpannable(salesManName);
                // Pattern.quote makes regex symbols in the search string match literally. Matching
                // runs on lowercased copies and the offsets are applied to the original name: for
                // "abcab" and search "AB", matches at 0 and 3 give spans [0,2) and [3,5).
                Matcher matcher = Pattern.compile(Pattern.quote(mSearchedChar.toLowerCase())).matcher(salesManName.toLowerCase());
                while (matcher.find()) {
                    // The span end is the start plus the search string's length, so it covers
                    // exactly the matched text.
                    word.setSpan(new BackgroundColorSpan(Color.YELLOW), matcher.start(), matcher.start() + mSearchedChar.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.mAgentName.setText(word);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }


}
