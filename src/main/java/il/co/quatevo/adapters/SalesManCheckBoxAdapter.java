/*
 * Shows SalesMan records as rows with code, name and check box, writes each check box toggle back
 * into the list it was given, and, when a search string is set, marks every case-insensitive match
 * of it in yellow in the name and the code. The list field is public and is the same object the
 * caller passed in, so the caller can read the checked flags from it afterwards.
 * onCreateViewHolder inflates a row, ViewHolder finds its three views once, and onBindViewHolder
 * fills them for a position and attaches the toggle listener.
 */
package il.co.quatevo.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.objects.SalesMan;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SalesManCheckBoxAdapter extends RecyclerView.Adapter<SalesManCheckBoxAdapter.ViewHolder> {
    /**
     * Held by reference as passed to the constructor; check box toggles change the SalesMan
     * objects inside it.
     */
    public ArrayList<SalesMan> mDataset;
    private Activity mActivity;
    /**
     * Text to highlight; null switches highlighting off, so every row shows plain values.
     */
    private String searched_char;

    public SalesManCheckBoxAdapter(Activity activity, ArrayList<SalesMan> mDataset, String searched_char) {
        this.mActivity = activity;
        this.mDataset = mDataset;
        this.searched_char = searched_char;
    }

    public SalesManCheckBoxAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View v = inflater.inflate(R.layout.list_sales_man_checkbox, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SalesManCheckBoxAdapter.ViewHolder holder, int position) {

        // Plain text is set first, so a row with no match, or a recycled row that showed a
        // highlight before, ends up unmarked.
        holder.slp_code.setText(String.valueOf(mDataset.get(position).getSlpCode()));
        holder.slp_name.setText(mDataset.get(position).getSlpName());
        holder.checkbox_sales_man.setChecked(mDataset.get(position).isChecked());

        // Removes the listener left from this holder's previous binding, so only the one attached
        // below stays on the check box.
        holder.checkbox_sales_man.setOnCheckedChangeListener(null);

        holder.checkbox_sales_man.setOnCheckedChangeListener((buttonView, isChecked) -> {
             // The position is read when the box is toggled, not captured at bind time, so the
             // flag goes to the item this holder shows at that moment.
             mDataset.get(holder.getAdapterPosition()).setChecked(isChecked);
        });


        // The highlighted text is built from the original name, so a matching name keeps its
        // case; "Main Office" searched with "off" shows "Main Office" with "Off" marked.
        if(searched_char != null) {
            String AreaName = mDataset.get(position).getSlpName();
            if (AreaName.toLowerCase().contains(searched_char.toLowerCase())) {

                Spannable spannable = Spannable.Factory.getInstance().newSpannable(AreaName);
                // Quoting makes the search literal, so characters such as "." or "(" typed by the
                // user match only themselves.
                Pattern pattern = Pattern.compile(Pattern.quote(searched_char.toLowerCase()));
                Matcher matcher = pattern.matcher(AreaName.toLowerCase());

                while (matcher.find()) {
                    // Each span runs from the match start for the length of the search; "off" in
                    // "Main Office" starts at index 5, so the span covers 5 to 8.
                    spannable.setSpan(new BackgroundColorSpan(Color.YELLOW), matcher.start(), matcher.start() + searched_char.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.slp_name.setText(spannable);
            }
            // The numeric code is turned into text so it can be searched like the name; searching
            // "12" in code 3125 marks indexes 1 to 3.
            String slp_code = String.valueOf(mDataset.get(position).getSlpCode());
            if (slp_code.toLowerCase().contains(searched_char.toLowerCase())) {

                Spannable spannable = Spannable.Factory.getInstance().newSpannable(slp_code);
                Pattern pattern = Pattern.compile(Pattern.quote(searched_char.toLowerCase()));
                Matcher matcher = pattern.matcher(slp_code.toLowerCase());

                while (matcher.find()) {
                    spannable.setSpan(new BackgroundColorSpan(Color.YELLOW), matcher.start(), matcher.start() + searched_char.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.slp_code.setText(spannable);
            }
        }
    }
    /**
     * Caches the name, code and check box views of one row so binding does not look them up again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView slp_name, slp_code;
        CheckBox checkbox_sales_man;

        public ViewHolder(View v) {
            super(v);
            slp_name = (TextView) v.findViewById(R.id.slp_name);
            slp_code = (TextView) v.findViewById(R.id.slp_code);
            checkbox_sales_man = (CheckBox) v.findViewById(R.id.checkbox_sales_man);
        }


    }

    @Override
    public int getItemCount() {
        // Follows the live size of the shared list, so changes the caller makes show up after the
        // adapter is notified.
        return mDataset.size();
    }

}
