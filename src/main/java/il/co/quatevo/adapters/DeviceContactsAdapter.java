/*
 * Shows device contacts as rows of name, email and an optional checkbox, and records each row's
 * checked state back on its DeviceContacts item. When a search string is given, each occurrence of
 * it in the name or email is highlighted in yellow, ignoring case. The list is shared with the
 * caller: setDataSet swaps it in and redraws, and getDataSet returns just the checked items.
 * Inside a DocumentHTML activity, tapping a row passes its email and the adapter's email_type to
 * EmailDetailsDialog.
 */
package il.co.quatevo.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.objects.DeviceContacts;
import il.co.quatevo.services.EmailDetailsDialog;
import il.co.quatevo.ux.sales.DocumentHTML;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceContactsAdapter extends RecyclerView.Adapter<DeviceContactsAdapter.ViewHolder> {

    /**
     * Held by reference, so check changes made in the rows show up in the caller's list too.
     */
    public ArrayList<DeviceContacts> mDataSet;
    private Activity mActivity;
    /**
     * Null turns highlighting off; otherwise it is matched against both name and email without
     * regard to case.
     */
    private String searched_char;
    private int email_type;
    private boolean showCheckBoxes;

    public DeviceContactsAdapter(Activity context, ArrayList<DeviceContacts> dataSet, String searched_char, int email_type, boolean showCheckBoxes) {
        this.mActivity = context;
        this.mDataSet = dataSet;
        this.searched_char = searched_char;
        this.email_type = email_type;
        this.showCheckBoxes = showCheckBoxes;
    }

    /**
     * No search highlighting, email_type 0 and visible checkboxes.
     */
    public DeviceContactsAdapter(Activity context, ArrayList<DeviceContacts> dataSet) {
        this(context, dataSet, null, 0, true);
    }

    @NonNull
    @Override
    public DeviceContactsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_device_contact, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceContactsAdapter.ViewHolder holder, int position) {
        holder.contact_name.setText(mDataSet.get(position).getContact_name());
        holder.contact_email.setText(mDataSet.get(position).getContact_email());
        holder.checkBox.setChecked(mDataSet.get(position).isChecked());

        // Detaches any listener left from an earlier binding before a new one is attached.
        holder.checkBox.setOnCheckedChangeListener(null);

        // Reads the holder's position at click time rather than the bound position, so the right
        // item is updated even if rows have moved.
        holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> mDataSet.get(holder.getAdapterPosition()).setChecked(isChecked));

        if (searched_char != null) {
            String search_name = mDataSet.get(position).getContact_name();
            if (search_name.toLowerCase().contains(searched_char.toLowerCase())) {
                // A highlighted field keeps its case, since the span is built on the original
                // text.
                Spannable wordToSpan = Spannable.Factory.getInstance().newSpannable(search_name);
                // Pattern.quote makes characters such as "." or "+" in the search match literally.
                // For "an" in "Banana" the matcher finds 1 and 3, giving spans [1,3) and [3,5).
                Pattern p = Pattern.compile(Pattern.quote(searched_char.toLowerCase()));
                Matcher m = p.matcher(search_name.toLowerCase());
                while (m.find()) {
                    wordToSpan.setSpan(new BackgroundColorSpan(Color.YELLOW), m.start(), m.start() + searched_char.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.contact_name.setText(wordToSpan);
            }

            // Handled apart from the name, so either field, both or neither may be highlighted.
            String search_email = mDataSet.get(position).getContact_email();
            if (search_email.toLowerCase().contains(searched_char.toLowerCase())) {
                Spannable wordToSpan = Spannable.Factory.getInstance().newSpannable(search_email);
                Pattern p = Pattern.compile(Pattern.quote(searched_char.toLowerCase()));
                Matcher m = p.matcher(search_email.toLowerCase());
                while (m.find()) {
                    wordToSpan.setSpan(new BackgroundColorSpan(Color.YELLOW), m.start(), m.start() + searched_char.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.contact_email.setText(wordToSpan);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    /**
     * Replaces the list and redraws every row, since no finer change is known.
     */
    public void setDataSet(ArrayList<DeviceContacts> dataSet) {
        this.mDataSet = dataSet;
        notifyDataSetChanged();
    }

    /**
     * Despite the name, returns a new list holding only the items whose checked flag is set, in
     * list order; an empty list if none are.
     */
    public ArrayList<DeviceContacts> getDataSet() {
        ArrayList<DeviceContacts> checkedList = new ArrayList<>();
        for (int i = 0; i < mDataSet.size(); i++) {
            if (mDataSet.get(i).isChecked()) {
                checkedList.add(mDataSet.get(i));
            }
        }
        return checkedList;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView contact_name, contact_email;
        CheckBox checkBox;

        public ViewHolder(View view) {
            super(view);
            contact_name = view.findViewById(R.id.contact_name);
            contact_email = view.findViewById(R.id.contact_email);

            checkBox = view.findViewById(R.id.check_box);
            // Set once per holder, since showCheckBoxes is fixed at construction.
            checkBox.setVisibility(showCheckBoxes ? View.VISIBLE : View.GONE);

            if (mActivity instanceof DocumentHTML) {
                try {
                    // The email is read from the TextView when tapped, so it follows whichever
                    // contact is bound to this row at that moment.
                    view.setOnClickListener(v -> EmailDetailsDialog.set_email(contact_email.getText().toString(), email_type));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
