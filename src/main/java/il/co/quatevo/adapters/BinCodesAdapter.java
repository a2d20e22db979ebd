/*
 * Shows bin codes with their on-hand quantity and warehouse name, one CardView row per entry,
 * built entirely in code. Each bind looks up the entry's WhsCode through a GeneralRoomHandler
 * created from the application context to get the warehouse name. When the entry has no code, the
 * name is left empty. Tapping a row plays a brief scale pulse on its card and changes nothing
 * else.
 */
package il.co.quatevo.adapters;

import android.animation.ObjectAnimator;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.old_lib.objects.BinCodes;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.objects.Warehouse;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.util.ArrayList;

public class BinCodesAdapter extends RecyclerView.Adapter<BinCodesAdapter.ViewHolder> {
    /**
     * Read by index on every bind and used as passed, so outside changes appear only after a
     * notify call.
     */
    private ArrayList<BinCodes.BinCodesArray.BinCodeObject> mDataSet;
    private Item item;
    private Dialog dialog;
    /**
     * Built once per adapter from the application context of the Context passed to the
     * constructor.
     */
    private GeneralRoomHandler generalRoomHandler;
    public class ViewHolder extends RecyclerView.ViewHolder {
        private CardView cardView;
        private LinearLayout linearLayout;
        private TextView binCode;
        private TextView onHand;
        private TextView whs;

        public ViewHolder(View v) {
            super(v);
            // CardView is a FrameLayout subclass, hence FrameLayout params: full width, with
            // height wrapping the row.
            FrameLayout.LayoutParams cvLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            cardView = (CardView) v;
            cardView.setRadius(0);
            cardView.setLayoutParams(cvLayoutParams);

            linearLayout = new LinearLayout(v.getContext());
            int dimen10 = AppUtils.dp2px(v.getContext(), 10);
            linearLayout.setPadding(dimen10, dimen10, dimen10, dimen10);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);

            // One weighted params object is shared by all three columns, so each gets a third of
            // the row width.
            LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            binCode = new TextView(v.getContext());
            binCode.setTextColor(Color.BLACK);
            binCode.setGravity(Gravity.CENTER);
            binCode.setLayoutParams(textViewLayoutParams);

            onHand = new TextView(v.getContext());
            onHand.setTextColor(Color.BLACK);
            onHand.setGravity(Gravity.CENTER);
            onHand.setLayoutParams(textViewLayoutParams);

            whs = new TextView(v.getContext());
            whs.setTextColor(Color.BLACK);
            whs.setGravity(Gravity.CENTER);
            whs.setLayoutParams(textViewLayoutParams);

            linearLayout.addView(binCode);
            linearLayout.addView(onHand);
            linearLayout.addView(whs);

            // The listener sits on the inner layout, which fills the card. Each animation scales
            // from 1 to 1.025, holds there and returns to 1 over ObjectAnimator's default
            // duration.
            linearLayout.setOnClickListener(view->{
                ObjectAnimator.ofFloat(cardView, "ScaleX", 1,1.025f,1.025f, 1).start();
                ObjectAnimator.ofFloat(cardView, "ScaleY", 1,1.025f,1.025f, 1).start();
            });
            cardView.addView(linearLayout);
        }
    }

    public BinCodesAdapter(ArrayList<BinCodes.BinCodesArray.BinCodeObject> dataSet, Context c, Item item, Dialog dialog) {
        this.mDataSet = dataSet;
        this.item = item;
        this.dialog = dialog;
        // The cast requires the context's application context to be an Application.
        generalRoomHandler = new GeneralRoomHandler((Application) c.getApplicationContext());

    }

    // Create new views (invoked by the layout manager)
    @Override
    public BinCodesAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Create a new view.
        CardView cv = new CardView(viewGroup.getContext());

        return new BinCodesAdapter.ViewHolder(cv);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(BinCodesAdapter.ViewHolder viewHolder, final int position) {
        viewHolder.binCode.setText(mDataSet.get(position).BinCode);
        // String.valueOf turns OnHand into text before display.
        viewHolder.onHand.setText(String.valueOf(mDataSet.get(position).OnHand));
        // Both branches set the field, so a recycled holder never keeps a previous row's warehouse
        // name.
        if (mDataSet.get(position).WhsCode != null){
            // This lookup runs on every bind, including each time a row scrolls back into view.
            Warehouse warehouse = generalRoomHandler.getWarehouse(mDataSet.get(position).WhsCode);
            viewHolder.whs.setText(warehouse.getWhsName());
        }
        else {
            viewHolder.whs.setText("");
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataSet.size();
    }
}
