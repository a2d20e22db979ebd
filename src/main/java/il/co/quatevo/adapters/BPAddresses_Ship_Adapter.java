/*
 * Renders BPAddresses as expandable cards from the list_bp_addresse_ship layout. Binding builds
 * the id-and-street heading and a labelled line per non-blank detail, collapses the panel and
 * bolds the default address. Holder listeners handle the rest: tapping the card opens or closes
 * the detail panel, judging its state from the panel's current visibility; the edit icon, shown
 * only under a BPActivity host, opens Dialog_BP_Addresses for the row's item; and the map icon
 * hands street, number and city to AppUtils.navigateViaWaze. Adapter and holders work on the
 * caller's list itself.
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

public class BPAddresses_Ship_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity mActivity;
    /**
     * Held by reference, not copied; getDataSet returns this same object, so the caller's edits
     * show on the next bind.
     */
    public ArrayList<BPAddresses> mDataset;

    public BPAddresses_Ship_Adapter(Activity activity, ArrayList<BPAddresses> myDataset) {
        this.mActivity = activity;
        this.mDataset = myDataset;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing the parent
        // lets the layout's parameters apply.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_bp_addresse_ship, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder vh = (ViewHolder) holder;
        // Example: id A1, street Oak, number 5 and city Town give "A1" above "Oak 5 Town".
        vh.main_address.setText((mDataset.get(position).getAddressId() + "\n"
                + mDataset.get(position).getStreet() + " "
                + mDataset.get(position).getStreetNo() + " "
                + mDataset.get(position).getCity()));

        // Trimming makes a field of only spaces count as empty so it gets no line; a null from any
        // getter would make trim throw.
        String Block = mDataset.get(position).getBlock().trim();
        String Zipcode = mDataset.get(position).getZipCode().trim();
        String State = mDataset.get(position).getCounty().trim();
        String Country = mDataset.get(position).getCountry().trim();
        String Building = mDataset.get(position).getBuilding().trim();

        // Lines follow a fixed order of block, zip, state, country and building, each ending in a
        // newline; the county value appears under the state label, and with every field blank the
        // text is empty.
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

        // A recycled holder starts collapsed, with the arrow in its resting position.
        vh.arrow_more_details.animate().cancel();
        vh.arrow_more_details.setRotation(0);
        vh.layout_additional_address.setVisibility(View.GONE);

        // Both branches set the typeface because a reused holder may keep bold from an earlier
        // default address.
        if (mDataset.get(position).is_default()) {
            vh.main_address.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            vh.main_address.setTypeface(Typeface.DEFAULT);
        }
    }


    @Override
    public int getItemCount() {
        return mDataset.size();
    }


    /**
     * Returns the list the adapter renders, not a copy.
     */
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

        public ViewHolder(View itemView) {
            super(itemView);

            main_address = (TextView) itemView.findViewById(R.id.main_address);
            address_details = (TextView) itemView.findViewById(R.id.address_details);
            card_address_container = (CardView) itemView.findViewById(R.id.card_address_container);
            layout_additional_address = (LinearLayout) itemView.findViewById(R.id.layout_additional_address);
            arrow_more_details = (ImageView) itemView.findViewById(R.id.arrow_more_details);
            edit_selected_address = (ImageView) itemView.findViewById(R.id.edit_selected_address);
            waze = (ImageView) itemView.findViewById(R.id.address_waze);

            // Set once per holder, since the adapter's activity is fixed for its lifetime.
            if (mActivity instanceof BPActivity) {
                edit_selected_address.setVisibility(View.VISIBLE);
            } else {
                edit_selected_address.setVisibility(View.GONE);
            }

            card_address_container.setOnClickListener(new View.OnClickListener() {
                // Its starting value is never read: each click overwrites it from the panel's
                // visibility before testing it.
                boolean toggle = false;

                @Override
                public void onClick(View view) {
                    // Reading the visibility keeps the listener in step with onBindViewHolder,
                    // which hides the panel on every bind, so a rebound card opens on its next tap
                    // with no flag to reset.
                    toggle = layout_additional_address.getVisibility() == View.VISIBLE;
                    if (!toggle) {
                        // TransitionManager needs API 19; below that the panel appears without the
                        // animated layout change.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            TransitionManager.beginDelayedTransition(card_address_container);
                        }
                        // Opening turns the arrow to 180 degrees over 300 ms; closing turns it
                        // back to 0.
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
                // The position is taken at click time, so the dialog edits the item now at this
                // row.
                Dialog_BP_Addresses dialog_bpAddresses = new Dialog_BP_Addresses(mActivity, mDataset.get(getAdapterPosition()), 1);
                dialog_bpAddresses.show();
            });

            waze.setOnClickListener(v -> {
                BPAddresses address = mDataset.get(getAdapterPosition());
                // Example: Oak, 5 and Town give "Oak 5 Town"; the detail fields are not included.
                String location = String.format("%s %s %s", address.getStreet(), address.getStreetNo(), address.getCity());
                AppUtils.navigateViaWaze(mActivity, location);
            });
        }
    }
}
