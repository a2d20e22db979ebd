/*
 * Shows a list of BPAddresses as expandable cards in a RecyclerView, using the
 * list_bp_addresse_bill row layout. Binding writes the id and street line into main_address, adds
 * one labelled line for each non-blank detail field, bolds the default address and collapses the
 * card. Each ViewHolder wires its own listeners: a tap on the card opens or closes the detail
 * panel, the edit icon (shown only under a BPActivity host) opens a Dialog_BP_Addresses for the
 * row's item, and the map icon passes street, number and city to AppUtils.navigateViaWaze. Adapter
 * and holders work on the caller's list itself.
 */
package il.co.quatevo.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Build;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.objects.BPAddresses;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.BPActivity;
import il.co.quatevo.ux.Dialog_BP_Addresses;

import java.util.ArrayList;

public class BPAddresses_Bill_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity mActivity;
    /**
     * The same list object the caller passed in; getDataSet returns it, so changes made through
     * either reference are what the next bind and getItemCount see.
     */
    public ArrayList<BPAddresses> mDataset;

    public BPAddresses_Bill_Adapter(Activity activity, ArrayList<BPAddresses> myDataset) {
        this.mActivity = activity;
        this.mDataset = myDataset;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        // attachToRoot is false because RecyclerView adds the row to its parent itself; the parent
        // is passed so the layout's own parameters are applied.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_bp_addresse_bill, parent, false);
        return new ViewHolder(v);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder vh = (ViewHolder) holder;
        // Example: id A1, street Oak, number 5 and city Town give "A1" on one line and "Oak 5
        // Town" on the next.
        vh.main_address.setText((mDataset.get(position).getAddressId() + "\n"
                + mDataset.get(position).getStreet() + " "
                + mDataset.get(position).getStreetNo() + " "
                + mDataset.get(position).getCity()));

        // Each field is trimmed so a value of only spaces counts as empty and gets no line; a
        // getter returning null would make trim throw.
        String Block = mDataset.get(position).getBlock().trim();
        String Zipcode = mDataset.get(position).getZipCode().trim();
        String State = mDataset.get(position).getCounty().trim();
        String Country = mDataset.get(position).getCountry().trim();
        String Building = mDataset.get(position).getBuilding().trim();

        // Lines are added in a fixed order (block, zip, state, country, building), each ending in
        // a newline; if every field is blank the detail text is empty. The county value is shown
        // under the state label.
        String s = "";
        if (!Block.isEmpty()) {
            s = mActivity.getString(R.string.bp_addresses_block) + " " + Block + "\n";
        }
        if (!Zipcode.isEmpty()) {
            s += mActivity.getString(R.string.bp_addresses_zip_code) + " " + Zipcode + "\n";
        }
        if (!State.isEmpty()) {
            s += mActivity.getString(R.string.bp_addresses_state) + " " + State + "\n";
        }
        if (!Country.isEmpty()) {
            s += mActivity.getString(R.string.bp_addresses_country) + " " + Country + "\n";
        }
        if (!Building.isEmpty()) {
            s += mActivity.getString(R.string.bp_addresses_building) + " " + Building + "\n";
        }
        vh.address_details.setText(s);

        // Both branches set the typeface because a reused holder may still carry bold from an
        // earlier default address.
        if (mDataset.get(position).is_default()) {
            vh.main_address.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            vh.main_address.setTypeface(Typeface.DEFAULT);
        }

        vh.toggle = false;
        // The running arrow animation is cancelled before the rotation is reset; otherwise an
        // expand animation still in flight from the previous item would keep turning the arrow to
        // 180 degrees.
        vh.arrow_more_details.animate().cancel();
        vh.arrow_more_details.setRotation(0);
        vh.layout_additional_address.setVisibility(View.GONE);
    }


    @Override
    public int getItemCount() {
        return mDataset.size();
    }


    public ArrayList<BPAddresses> getDataSet() {
        return mDataset;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView main_address;
        TextView address_details;
        CardView card_address_container;
        LinearLayout layout_additional_address;
        ImageView arrow_more_details;
        ImageView edit_selected_address, waze;
        boolean toggle = false;

        public ViewHolder(View itemView) {
            super(itemView);

            main_address = (TextView) itemView.findViewById(R.id.main_address);
            address_details = (TextView) itemView.findViewById(R.id.address_details);
            card_address_container = (CardView) itemView.findViewById(R.id.card_address_container);
            layout_additional_address = (LinearLayout) itemView.findViewById(R.id.layout_additional_address);
            arrow_more_details = (ImageView) itemView.findViewById(R.id.arrow_more_details);
            edit_selected_address = (ImageView) itemView.findViewById(R.id.edit_selected_address);
            waze = (ImageView) itemView.findViewById(R.id.address_waze);

            // Decided once per holder, since the adapter's activity never changes.
            if (mActivity instanceof BPActivity) {
                edit_selected_address.setVisibility(View.VISIBLE);
            } else {
                edit_selected_address.setVisibility(View.GONE);
            }

            card_address_container.setOnClickListener(new View.OnClickListener() {
                // The expanded flag lives in the holder, and every bind starts it collapsed.

                @Override
                public void onClick(View view) {
                    if (!toggle) {
                        // TransitionManager exists from API 19, so older devices show the panel
                        // without the animated layout change.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            TransitionManager.beginDelayedTransition(card_address_container);
                        }
                        arrow_more_details.animate().rotation(180).setDuration(300).start();
                        layout_additional_address.setVisibility(View.VISIBLE);
                    } else {
                        arrow_more_details.animate().rotation(0).setDuration(300).start();
                        layout_additional_address.setVisibility(View.GONE);
                    }
                    toggle = !toggle;
                }
            });

            edit_selected_address.setOnClickListener(v -> {
                // getAdapterPosition is read at click time, so the dialog gets the item now at
                // this row rather than the one at its first bind.
                Dialog_BP_Addresses dialog_bpAddresses = new Dialog_BP_Addresses(mActivity, mDataset.get(getAdapterPosition()), 1);
                dialog_bpAddresses.show();
            });

            waze.setOnClickListener(v -> {
                BPAddresses address = mDataset.get(getAdapterPosition());
                // Example: Oak, 5 and Town give "Oak 5 Town"; block, zip and the other detail
                // fields are left out.
                String location = String.format("%s %s %s", address.getStreet(), address.getStreetNo(), address.getCity());
                AppUtils.navigateViaWaze(mActivity, location);
            });
        }
    }
}
