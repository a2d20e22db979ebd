/*
 * Shows contact persons as cards with name, card name, cellular number and a fixed person icon.
 * When a search string is given, every case-insensitive occurrence of it in the name and the card
 * name gets a yellow background. Clicks travel through the holder's MyViewHolderClicks interface:
 * each holder receives an anonymous implementation that turns the clicked item view into its
 * layout position and opens that contact. Long clicks are consumed and do nothing else.
 */
package il.co.quatevo.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.objects.ContactPerson;
import il.co.quatevo.ux.ContactPersonActivity;
import il.co.quatevo.ux.Dialog_Contact_Person;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactPersonActivityAdapter extends RecyclerView.Adapter<ContactPersonActivityAdapter.ItemsViewHolder> {

    /**
     * Keeps only the most recently created holder; onBindViewHolder works on its own parameter,
     * which shadows this field.
     */
    private ItemsViewHolder holder;
    private ArrayList<ContactPerson> contactPersons;
    private Activity context;
    /**
     * Used only to turn a clicked item view back into its position in contactPersons.
     */
    private RecyclerView recyclerView;
    /**
     * Fixed for the adapter's lifetime; null turns highlighting off for every row.
     */
    private String searched_char;

    public ContactPersonActivityAdapter(Activity context, ArrayList<ContactPerson> contactPersons, RecyclerView recyclerView, String searched_char){

        this.contactPersons = contactPersons;
        this.context = context;
        this.recyclerView = recyclerView;
        this.searched_char = searched_char;
    }

    @Override
    public ItemsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_single_item_layout, parent, false);

        holder = new ItemsViewHolder(context, v, new ItemsViewHolder.MyViewHolderClicks() {
            @Override
            public void onShortClick(View caller) {
                // caller is the item view the holder registered, so its layout position indexes
                // contactPersons directly.
                int pos = recyclerView.getChildLayoutPosition(caller);
                ContactPerson item = contactPersons.get(pos);
                // Inside ContactPersonActivity the activity opens the contact itself; any other
                // activity gets a standalone Dialog_Contact_Person.
                if(context instanceof ContactPersonActivity) {
                    ((ContactPersonActivity) context).openContactDialog(item);
                }else{
                    Dialog_Contact_Person dialog = new Dialog_Contact_Person(context , item);
                    dialog.show();
                }
            }

            @Override
            public void onLongClick(View caller) {
                // The position is computed and discarded, so a long press has no effect beyond
                // being consumed.
                recyclerView.getChildLayoutPosition(caller);
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(ItemsViewHolder holder, int position) {

        holder.contact_person_name.setText(contactPersons.get(position).getName());
        holder.contact_person_card_code.setText(contactPersons.get(position).getCardName());
        holder.contact_person_cellolar.setText(contactPersons.get(position).getCellolar());

        // Every row gets the same person icon; there is no per-contact photo.
        holder.contact_person_ImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_person_black_24dp));


        // highlight every occurrence of the search text in the name
        if (searched_char != null){
            // getName must be non-null here, since it is lower-cased before matching.
            String valueText = contactPersons.get(position).getName();
            int startPos ;
            int endPos ;

            // The contains pre-check builds a Spannable only when at least one match exists.
            if (valueText.toLowerCase().contains(searched_char.toLowerCase())) {

                // Matching is case-insensitive, and the span is built over the original text, so
                // a matching row keeps its case. Pattern.quote makes regex characters in the
                // search literal. For "Dana Cohen" and "an", "Dana Cohen" gets a highlight over
                // [1,3). Non-matching rows keep the plain text set above.
                Spannable spanText = Spannable.Factory.getInstance().newSpannable(valueText);
                Pattern patternToFirst = Pattern.compile(Pattern.quote(searched_char.toLowerCase()));
                Matcher matcher = patternToFirst.matcher(valueText.toLowerCase());

                while (matcher.find()) {

                    startPos = matcher.start();
                    endPos = startPos + searched_char.length();
                    spanText.setSpan(new BackgroundColorSpan(Color.YELLOW), startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.contact_person_name.setText(spanText);

            }
        }

        // highlight every occurrence of the search text in the card name
        if (searched_char != null){
            // Same procedure as for the name, applied to getCardName and written into the
            // contact_person_card_code view.
            String valueText =  contactPersons.get(position).getCardName();
            int startPos ;
            int endPos ;

            // Case-insensitive test; when it fails, the view keeps the plain card name set at the
            // start of the bind.
            if (valueText.toLowerCase().contains(searched_char.toLowerCase())) {

                Spannable spanText = Spannable.Factory.getInstance().newSpannable(valueText);
                Pattern patternToFirst = Pattern.compile(Pattern.quote(searched_char.toLowerCase()));
                Matcher matcher = patternToFirst.matcher(valueText.toLowerCase());

                while (matcher.find()) {

                    startPos = matcher.start();
                    endPos = startPos + searched_char.length();
                    spanText.setSpan(new BackgroundColorSpan(Color.YELLOW), startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.contact_person_card_code.setText(spanText);
            }
        }
    }

    @Override
    public int getItemCount() {
        return contactPersons.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Only delegates to the default behaviour.
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Returns the same list instance the adapter reads, so changes made through it affect the
     * displayed rows after a notify.
     */
    public ArrayList<ContactPerson> getList(){
        return contactPersons;
    }

    /**
     * Static holder that keeps the row's views and forwards clicks and long clicks on the whole
     * item view to the listener the adapter supplies.
     */
    public static class ItemsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener {

        CardView cv;
        TextView contact_person_name;
        TextView contact_person_card_code;
        TextView contact_person_cellolar;
        ImageView contact_person_ImageView;
        Context context;

        ItemsViewHolder(Context context, View itemView, MyViewHolderClicks listener) {

            super(itemView);
            contact_person_name = itemView.findViewById(R.id.cp_single_item_layout_name);
            contact_person_card_code = itemView.findViewById(R.id.cp_single_item_layout_card_code);
            contact_person_cellolar = itemView.findViewById(R.id.cp_single_item_layout_cellolar);
            contact_person_ImageView = itemView.findViewById(R.id.cp_single_item_layout_photo);
            this.context = context;

            // The listener is stored before the item view's handlers are registered, so no click
            // can reach a null listener.
            myViewHolderClicks = listener;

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
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        }

        public MyViewHolderClicks myViewHolderClicks;

        public interface MyViewHolderClicks {
            void onShortClick(View caller);
            void onLongClick(View caller);
        }
    }
}
