/*
 * Lists loading and distribution items with code, name and quantity, and lets the user mark each
 * one by tapping. A tap marks it as state 1 and a long press as state 2. The click callbacks write
 * that state into the shared item list and color the row at once; onBindViewHolder repaints each
 * row from the stored state, so the marks survive recycling. Column widths are set in each
 * holder's constructor from the width of the RecyclerView kept in a static field. That field is
 * assigned by this adapter's constructor, so the adapter must be built before any holder. getList
 * returns the same list, marks included.
 */
package il.co.quatevo.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.objects.LoadingAndDistribution;

import java.util.ArrayList;
import java.util.List;

public class LoadingAndDistributionAdapter extends RecyclerView.Adapter<LoadingAndDistributionAdapter.ItemsViewHolder> {

    private ArrayList<LoadingAndDistribution> itemsList;
    private Activity context;
    private SharedPreferences sharedPreferences;
    private boolean firstClick = false;
    private ItemsViewHolder holder;
    /**
     * Static so the static ItemsViewHolder can read the list's width and child positions; it is
     * shared by all instances, and the last adapter constructed wins.
     */
    private static RecyclerView recyclerView;
    /**
     * Width of the RecyclerView, refreshed each time a holder is constructed.
     */
    private static int item_width;

    public LoadingAndDistributionAdapter(Activity context, ArrayList<LoadingAndDistribution> itemsList, RecyclerView recyclerView){
        this.itemsList = itemsList;
        this.context = context;
        this.recyclerView = recyclerView;
        sharedPreferences = context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
    }


    @Override
    public ItemsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v  = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.loading_distribution_item, parent, false);

        // Each created row captures its own container, so a click colors the row it was created
        // for.
        LinearLayout container_layout = v.findViewById(R.id.loading_and_disribution_item_container_layout);
        holder = new ItemsViewHolder(context, v, new ItemsViewHolder.MyViewHolderClicks() {
            @Override
            public void onShortClick(View caller) {
             // Maps the clicked row view to its layout position, which indexes itemsList.
             int p = recyclerView.getChildLayoutPosition(caller);
                firstClick = true;
                // State 1 pairs with the primary_blue_yellow color here and in onBindViewHolder;
                // state 2 pairs with red_300.
                itemsList.get(p).setSelected(1);
                container_layout.setBackgroundColor(context.getResources().getColor(R.color.primary_blue_yellow));
            }

            @Override
            public void onLongClick(View caller) {
                int p = recyclerView.getChildLayoutPosition(caller);
                firstClick = true;
                itemsList.get(p).setSelected(2);
                container_layout.setBackgroundColor(context.getResources().getColor(R.color.red_300));
            }
        });



        return holder;
    }


    @Override
    public void onBindViewHolder(ItemsViewHolder holder, final int i) {
        holder.itemcode_tv.setText(itemsList.get(i).getItemcode());
        holder.itemname_tv.setText(itemsList.get(i).getItemname());
        holder.quantity_tv.setText(String.valueOf(itemsList.get(i).getQuantity()));

        // Any state other than 1 or 2 paints the row white, which also clears the color left on a
        // recycled view.
        switch (itemsList.get(i).isSelected()){
            case 1:
                holder.container_layout.setBackgroundColor(context.getResources().getColor(R.color.primary_blue_yellow));
                break;
            case 2:
                holder.container_layout.setBackgroundColor(context.getResources().getColor(R.color.red_300));
                break;
            default:
                holder.container_layout.setBackgroundColor(Color.WHITE);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }





    //get list
    public List<LoadingAndDistribution> getList(){
        // The returned list is the adapter's own, so changes made through it change what is shown
        // after the next rebind.
        return itemsList;
    }


    public static class ItemsViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener{
        CardView cv;
        TextView itemcode_tv;
        TextView itemname_tv;
        TextView quantity_tv;
        Context context;
        LinearLayout container_layout;
        public MyViewHolderClicks myViewHolderClicks;

        ItemsViewHolder(Context context, View itemView, MyViewHolderClicks myViewHolderClicks){
            super(itemView);
            container_layout = itemView.findViewById(R.id.loading_and_disribution_item_container_layout);
            cv = (CardView)itemView.findViewById(R.id.document_card_view);
            itemcode_tv = (TextView)itemView.findViewById(R.id.loading_and_disribution_item_itemcode);
            itemname_tv = (TextView)itemView.findViewById(R.id.loading_and_disribution_item_itemname);
            quantity_tv = (TextView)itemView.findViewById(R.id.loading_and_disribution_item_quantity);


            //item width

            item_width = recyclerView.getWidth();
            // Widths are 20, 50 and 20 percent of the list width in every branch. For a width of
            // 1000 px that gives 200, 500 and 200, with 10 percent left over; a width of 0, as
            // before layout, gives 0 for all three.
            int width1,width2,width3;


            if(((Activity) context).findViewById(R.id.main_small_device) != null){
                if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                    width1 = (item_width * 20 / 100);
                    width2 = (item_width * 50 / 100);
                    width3 = (item_width * 20 / 100);
                }else{
                    width1 = (item_width * 20 / 100);
                    width2 = (item_width * 50 / 100);
                    width3 = (item_width * 20 / 100);
                }
            }else{
                width1 = (item_width * 20 / 100);
                width2 = (item_width * 50 / 100);
                width3 = (item_width * 20 / 100);
            }

            // Fixed pixel widths replace whatever widths the layout file gave the three text
            // views.
            LinearLayout.LayoutParams l1 = new LinearLayout.LayoutParams(width1,LinearLayout.LayoutParams.MATCH_PARENT);
            LinearLayout.LayoutParams l2 = new LinearLayout.LayoutParams(width2,LinearLayout.LayoutParams.MATCH_PARENT);
            LinearLayout.LayoutParams l3 = new LinearLayout.LayoutParams(width3,LinearLayout.LayoutParams.MATCH_PARENT);

            itemcode_tv.setLayoutParams(l1);
            itemname_tv.setLayoutParams(l2);
            quantity_tv.setLayoutParams(l3);



            this.context = context;
            this.myViewHolderClicks = myViewHolderClicks;
            // Both listeners pass the row view itself on to the callbacks, which turn it back into
            // a position.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

        }

        @Override
        public void onClick(View view) {
            myViewHolderClicks.onShortClick(view);
        }

        //longPress
        @Override
        public boolean onLongClick(View view) {
            myViewHolderClicks.onLongClick(view);

            // Returning true consumes the long press, so a short click is not also delivered for
            // it.
            return true;
        }


        /**
         * Supplied by the adapter so that selection logic, which needs the item list, stays out of
         * the static holder.
         */
        public interface MyViewHolderClicks{
            void onShortClick(View caller);
            void onLongClick(View caller);
        }
    }

}
