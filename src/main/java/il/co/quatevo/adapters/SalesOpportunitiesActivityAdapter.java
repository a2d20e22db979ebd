/*
 * Lists Opportunity records as cards with name, area, customer, salesman, closing percent, id and
 * an open or closed lock icon, animates a progress bar to the closing percent, and plays a scroll
 * animation each time a card is bound. A card click goes from ItemsViewHolder through the
 * MyViewHolderClicks callback built in onCreateViewHolder, which finds the position through the
 * RecyclerView given to the constructor and, when the host is SalesOpportunitiesActivity, opens
 * its opportunity dialog. The info icon on a card looks up the customer through GeneralRoomHandler
 * and shows it in a BPDetails_Dialog. A non-null search string marks its case-insensitive matches
 * in yellow in the opportunity name and the customer name.
 */
package il.co.quatevo.adapters;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.Opportunity;
import il.co.quatevo.ux.google_maps.GoogleMapsActivity;
import il.co.quatevo.ux.sales.BPDetails_Dialog;
import il.co.quatevo.ux.sales_opportunities.SalesOpportunitiesActivity;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SalesOpportunitiesActivityAdapter extends RecyclerView.Adapter<SalesOpportunitiesActivityAdapter.ItemsViewHolder> {
    /**
     * The RecyclerView given to this adapter; click positions are resolved against it.
     */
    private RecyclerView recyclerView;
    /**
     * Held by reference as passed in; getList hands back this same list.
     */
    private ArrayList<Opportunity> opportunities_arraylist;
    /**
     * Holds the most recently created holder; each call to onCreateViewHolder replaces it.
     */
    private ItemsViewHolder holder;
    private Activity context;
    /**
     * Created once from the application context and used only when a card's info icon is tapped.
     */
    private GeneralRoomHandler generalRoomHandler;
    private String searched_char;

    public SalesOpportunitiesActivityAdapter(Activity context, ArrayList<Opportunity> opportunities_arraylist, RecyclerView recyclerView, String searched_char) {
        this.opportunities_arraylist = opportunities_arraylist;
        this.context = context;
        this.recyclerView = recyclerView;
        // getApplication is called on the activity here, so the constructor needs a non-null
        // activity.
        this.generalRoomHandler = new GeneralRoomHandler(context.getApplication());
        this.searched_char = searched_char;
    }


    public ItemsViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        // create a new view
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.opportunity_single_item_layout, parent, false);

        // create ViewHolder
        holder = new ItemsViewHolder(context, itemLayoutView, new ItemsViewHolder.MyViewHolderClicks() {


            @Override
            public void onShortClick(View caller) {
                // Maps the tapped card view back to its index in the list; this works because the
                // click listener is set on the card's root view, which is a direct child of the
                // RecyclerView.
                int position = recyclerView.getChildLayoutPosition(caller);
                Opportunity oppItem = opportunities_arraylist.get(position);
                // Only SalesOpportunitiesActivity gets a dialog; for any other host the tap does
                // nothing.
                if(context instanceof SalesOpportunitiesActivity) {
                    ((SalesOpportunitiesActivity)context).dialog_sales_opp(context, oppItem);
                }else if(context instanceof GoogleMapsActivity) {

                }

            }

            @Override
            public void onLongClick(View caller) {
                int position = recyclerView.getChildLayoutPosition(caller);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(final ItemsViewHolder holder,
                                 final int position) {

        double aDouble = opportunities_arraylist.get(position).getCloPrcnt();

        // The closing percent is cut toward zero, not rounded; 37.5 becomes 37, which the bar then
        // shows as 370 out of 1000.
        int myint=new Double(aDouble).intValue();
        holder.stage_recycler_progress_bar.setMax(1000); // closing percent is scaled by 10 for a smoother animation
        // The animation starts from the bar's current progress, so a recycled holder slides from
        // the value it showed before to the new one.
        ObjectAnimator animation = ObjectAnimator.ofInt(holder.stage_recycler_progress_bar, "progress", holder.stage_recycler_progress_bar.getProgress(), myint*10); // animate from the current progress towards the scaled closing percent
        animation.setDuration(1000); //in milliseconds
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();

        // Status "O" shows the open lock; any other status value shows the closed lock.
        holder.sales_oppt_status_image.setImageDrawable(opportunities_arraylist.get(position).getStatus().equals("O") ? context.getDrawable(R.drawable.ic_lock_open_black_24dp) : context.getDrawable(R.drawable.ic_lock_black_24dp));
        holder.opp_name_tv.setText(opportunities_arraylist.get(position).getName());
        holder.opp_area.setText(opportunities_arraylist.get(position).getAreaName());
        holder.opp_card_name_tv.setText(opportunities_arraylist.get(position).getCardName());
        holder.opp_slp_name_tv.setText(opportunities_arraylist.get(position).getSlpName());
        // Shows the closing percent unrounded, so 37.5 is shown as "37.5 % " while the bar uses
        // 37.
        holder.opp_closing_present_tv.setText(String.valueOf(opportunities_arraylist.get(position).getCloPrcnt()) + " % ");
        holder.opp_id.setText(String.valueOf(opportunities_arraylist.get(position).getOpprId()));

        holder.opp_open_bp_details_dialog_ImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The customer card is read from the local store only when the icon is tapped,
                // using the card code of the opportunity bound at this position.
                BPCard  bp_card = generalRoomHandler.getBPCard(opportunities_arraylist.get(position).getCardCode());
                BPDetails_Dialog bpDetails_dialog = new BPDetails_Dialog(context, bp_card);
                bpDetails_dialog.show();
            }
        });

        // The highlighted text is built from the original name, so a name that matches keeps its
        // case and only the matching range is colored.
        if(searched_char != null) {
            String Name = opportunities_arraylist.get(position).getName();
            // Built from the original name, so a matching name keeps its case.
            // Quoting keeps the search literal.
            if (Name.toLowerCase().contains(searched_char.toLowerCase())) {

                Spannable spannable = Spannable.Factory.getInstance().newSpannable(Name);
                Pattern pattern = Pattern.compile(Pattern.quote(searched_char.toLowerCase()));
                Matcher matcher = pattern.matcher(Name.toLowerCase());

                while (matcher.find()) {
                    spannable.setSpan(new BackgroundColorSpan(Color.YELLOW), matcher.start(), matcher.start() + searched_char.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.opp_name_tv.setText(spannable);
            }
        }

        if(searched_char != null) {
            // Same highlighting, applied to the customer name instead of the opportunity name.
            String Name = opportunities_arraylist.get(position).getCardName();
            if (Name.toLowerCase().contains(searched_char.toLowerCase())) {

                Spannable spannable = Spannable.Factory.getInstance().newSpannable(Name);
                Pattern pattern = Pattern.compile(Pattern.quote(searched_char.toLowerCase()));
                Matcher matcher = pattern.matcher(Name.toLowerCase());

                while (matcher.find()) {
                    spannable.setSpan(new BackgroundColorSpan(Color.YELLOW), matcher.start(), matcher.start() + searched_char.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.opp_card_name_tv.setText(spannable);
            }
        }
        // Runs on every bind, so the scroll animation plays again each time a card scrolls back
        // into view.
        setAnimation(holder.itemView , position);
    }
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return opportunities_arraylist.size();
    }

    public ArrayList<Opportunity> getList() {
        return opportunities_arraylist;
    }

    /**
     * Caches the card's views and passes clicks and long clicks from the card's root view on to
     * the adapter's callback.
     */
    public static class ItemsViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener,
            View.OnLongClickListener {
        Context context;
        CardView cv;

        TextView opp_name_tv, opp_card_name_tv, opp_slp_name_tv, opp_area,opp_closing_present_tv, opp_id;
        ImageView opp_open_bp_details_dialog_ImageView;
        ImageView sales_oppt_status_image;
        ProgressBar stage_recycler_progress_bar;
        /**
         * Supplied by the adapter when the holder is created; the click handlers pass events
         * straight on to it.
         */
        public MyViewHolderClicks myViewHolderClicks;

        ItemsViewHolder(Context context, View itemLayoutView, MyViewHolderClicks ith) {
            super(itemLayoutView);

            cv = (CardView) itemLayoutView.findViewById(R.id.sales_opportunity_single_item_layout_cv);

            opp_name_tv = (TextView) itemLayoutView.findViewById(R.id.sales_opportunity_single_item_opp_name);
            opp_card_name_tv = (TextView) itemLayoutView.findViewById(R.id.sales_opportunity_single_item_card_name);
            opp_slp_name_tv = (TextView) itemLayoutView.findViewById(R.id.sales_opportunity_single_item_slp_name);
            opp_area = (TextView) itemLayoutView.findViewById(R.id.sales_opportunity_single_item_card_area);
            opp_closing_present_tv = (TextView) itemLayoutView.findViewById(R.id.sales_opportunity_single_item_closing_present);
            opp_id = (TextView) itemLayoutView.findViewById(R.id.sales_opportunity_single_item_opp_id);
            opp_open_bp_details_dialog_ImageView = (ImageView)itemLayoutView.findViewById(R.id.sales_opportunity_single_item_open_bp_details_photo);
            sales_oppt_status_image = (ImageView)itemLayoutView.findViewById(R.id.sales_oppt_status_image);
            stage_recycler_progress_bar = (ProgressBar) itemLayoutView.findViewById(R.id.stage_recycler_progress_bar);

            this.context = context;
            myViewHolderClicks = ith;
            // The root card view gets both listeners, so a tap anywhere on the card that is not on
            // the info icon counts as a card click.
            itemLayoutView.setOnClickListener(this);
            itemLayoutView.setOnLongClickListener(this);

        }

        /**
         * Interface to deliver Click/LongClick callbacks from ViewHolder to your adapter
         */
        public interface MyViewHolderClicks {
            void onShortClick(View caller);

            void onLongClick(View caller);
        }

        @Override
        public void onClick(View v) {
            myViewHolderClicks.onShortClick(v);
        }

        @Override
        public boolean onLongClick(View v) {
            myViewHolderClicks.onLongClick(v);
            // Returning true consumes the long press, so no short click follows it.
            return true;
        }
    }


    @Override
    public void onViewDetachedFromWindow(@NonNull ItemsViewHolder holder) {
        // The base call runs first so RecyclerView's own detach handling is kept.
        super.onViewDetachedFromWindow(holder);
        // Cancels any scroll animation still on a detached row so it does not carry over.
        holder.itemView.clearAnimation();
    }

    private void setAnimation(View viewToAnimate, int position)
    {
        if (position > -1) {
            // The animation resource is loaded fresh on each call, so every card gets its own
            // Animation object.
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.scroll_recycler);
            viewToAnimate.startAnimation(animation);
        }
    }

}
