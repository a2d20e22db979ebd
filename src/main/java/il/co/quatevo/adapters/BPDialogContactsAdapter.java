/*
 * Shows a list of contact persons in a RecyclerView, with one inflated row per contact showing
 * name, card code, cellular number and a fixed person icon. Each row's ItemsViewHolder registers
 * itself as the click and long-click listener and forwards both events to a MyViewHolderClicks
 * callback, which the adapter creates in onCreateViewHolder. On a short click, the callback turns
 * the tapped row view back into a list position through the RecyclerView given to the constructor,
 * then opens a Dialog_Contact_Person for that contact. That RecyclerView must therefore be the one
 * showing this adapter.
 */
package il.co.quatevo.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.objects.ContactPerson;
import il.co.quatevo.ux.Dialog_Contact_Person;

import java.util.ArrayList;

public class BPDialogContactsAdapter extends
        RecyclerView.Adapter<BPDialogContactsAdapter.ItemsViewHolder>{

    /**
     * Backing list, read by position both in binding and in the click callback; getList returns
     * this same reference.
     */
    private ArrayList<ContactPerson> contactPersons;
    private Activity context;
    private RecyclerView recyclerView;
    private ItemsViewHolder holder;


    public BPDialogContactsAdapter(Activity context, ArrayList<ContactPerson> contactPersons , RecyclerView recyclerView) {
        super();
        this.contactPersons = contactPersons;
        this.context = context;
        this.recyclerView = recyclerView;
    }


    @Override
    public ItemsViewHolder onCreateViewHolder(ViewGroup parent,
                                              int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_single_item_layout, parent, false);

        // getChildLayoutPosition gives the row's position in the adapter's layout, not its index
        // among the visible children, so in a scrolled list the value still indexes the right
        // entry of contactPersons.
        holder = new ItemsViewHolder(context , view  ,  new ItemsViewHolder.MyViewHolderClicks() {
            @Override public void onShortClick(View caller) {
                int pos = recyclerView.getChildLayoutPosition(caller);
                ContactPerson contactPerson = contactPersons.get(pos);
                Dialog_Contact_Person contact_person_dialog = new Dialog_Contact_Person(context,  contactPerson);
                contact_person_dialog.show();
            }

            @Override public void onLongClick(View caller) {
                recyclerView.getChildLayoutPosition(caller);

            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ItemsViewHolder holder, final int position) {
        holder.contact_person_name.setText(contactPersons.get(position).getName());
        holder.contact_person_card_code.setText(contactPersons.get(position).getCardCode());

        holder.contact_person_cellolar.setText(contactPersons.get(position).getCellolar());

        // Every contact gets the same drawable; no per-contact picture is loaded here.
        holder.contact_person_ImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_person_black_24dp));

    }

    /**
     * Holds the row's views, looked up once by id, and hands click events to the callback instead
     * of handling them itself.
     */
    public static class ItemsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener
    {
        TextView contact_person_name;
        TextView contact_person_card_code;
        TextView contact_person_cellolar;

        ImageView contact_person_ImageView;

        Context context;
        public MyViewHolderClicks myViewHolderClicks;


        ItemsViewHolder(Context context , View itemView , MyViewHolderClicks myViewHolderClicks) {
            super(itemView);
            contact_person_name = itemView.findViewById(R.id.cp_single_item_layout_name);
            contact_person_card_code = itemView.findViewById(R.id.cp_single_item_layout_card_code);
            contact_person_cellolar = itemView.findViewById(R.id.cp_single_item_layout_cellolar);

            contact_person_ImageView = itemView.findViewById(R.id.cp_single_item_layout_photo);
            this.context = context;
            this.myViewHolderClicks = myViewHolderClicks;
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            myViewHolderClicks.onShortClick(v);
        }

        public interface MyViewHolderClicks {
            void onShortClick(View caller);
            void onLongClick(View caller);
        }

        /**
         * Returning true consumes the long press, so no short click is also delivered for the same
         * touch.
         */
        @Override
        public boolean onLongClick(View v) {
            myViewHolderClicks.onLongClick(v);
            return true;
        }

    }

    @Override
    public int getItemCount() {
        // The row count follows the list's current size, so whoever changes the list must notify
        // the adapter for the change to show.
        return contactPersons.size();
    }
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public ArrayList<ContactPerson> getList(){
        return this.contactPersons;
    }

}
