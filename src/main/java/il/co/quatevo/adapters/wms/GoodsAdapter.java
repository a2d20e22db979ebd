/*
 * Shows goods items as rows with name, code, a quantity badge, price, line total and a round
 * thumbnail loaded with Glide. The image URL prefix is built once from the server URL and token.
 * Tapping a row asks ManagementGoodsActivity to open the item's dialog. A long press opens an
 * Edit/Delete popup. Edit does the same as a tap, while Delete removes the item straight from the
 * adapter's list. The list from the constructor or setDataSet is kept by reference, so a delete
 * also removes the item from the caller's list.
 */
package il.co.quatevo.adapters.wms;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.utilities.ViewAnimationUtils;
import il.co.quatevo.ux.wms.goods_management.ManagementGoodsActivity;

import java.util.List;

public class GoodsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity mActivity;
    private List<Item> mDataSet;
    /**
     * Prefix for image requests; each row appends its own image link after it.
     */
    private final String URL;

    public GoodsAdapter(Activity activity, List<Item> dataSet) {
        mActivity = activity;
        mDataSet = dataSet;
        URL = AppUtils.getServerURL(mActivity) + "GetImage_/" + AppUtils.getToken(activity) + "/";
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GoodsAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_goods_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        GoodsAdapter.ViewHolder viewHolder = (ViewHolder) holder;

        Item item = mDataSet.get(position);

        viewHolder.itemName.setText(item.getItemName());
        viewHolder.itemCode.setText(item.getItemCode());

        viewHolder.mQuantity.setText(item.getQuantity());
        viewHolder.mItemPrice.setText(item.getItemPrice());

        viewHolder.mTotal.setText(item.getLineTotal());

        final String tmpLinkFixed;

        // Only spaces are encoded, so "a b.jpg" becomes URL + "a%20b.jpg". A null link would throw
        // NullPointerException here.
        if (!item.getItemImageLink().isEmpty()) {
            tmpLinkFixed = item.getItemImageLink().replace(" ", "%20");
        } else {
            tmpLinkFixed = "";
        }
        // An empty link loads the placeholder drawable instead of a remote image. Requests are
        // sized to 150x150 pixels and cropped to a circle, and failures show the no-image icon.
        // DiskCacheStrategy.ALL caches both the original and the resized image.
        // Glide.with(activity) ties the request to the activity's lifecycle.
        Glide
                .with(mActivity)
                .load(item.getItemImageLink().isEmpty() ? R.drawable.itemholder : URL + tmpLinkFixed)
                .apply(new RequestOptions().override(150, 150))
                .error(R.drawable.ic_no_image_black_24dp)
                .circleCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(viewHolder.itemImage);


    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    /**
     * A single row type, so onCreateViewHolder ignores viewType.
     */
    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    /**
     * Replaces the list reference and redraws all rows.
     */
    public void setDataSet(List<Item> dataSet) {
        mDataSet = dataSet;
        notifyDataSetChanged();
    }

    private class ViewHolder extends RecyclerView.ViewHolder {


        private TextView itemName;
        private TextView itemCode;

        private TextView mQuantity;
        private TextView mItemPrice;
        private TextView mTotal;

        private ImageView itemImage;
        private LinearLayout mLayoutItemGoods;

        public ViewHolder(View itemView) {
            super(itemView);

            itemName = (TextView) itemView.findViewById(R.id.goods_item_name);
            itemCode = (TextView) itemView.findViewById(R.id.goods_item_code);
            mQuantity = (TextView) itemView.findViewById(R.id.goods_quantity_text_view);
            mItemPrice = (TextView) itemView.findViewById(R.id.goods_price_text_view);
            mTotal = (TextView) itemView.findViewById(R.id.goods_total_text_view);
            itemImage = (ImageView) itemView.findViewById(R.id.good_item_image);
            mLayoutItemGoods = (LinearLayout) itemView.findViewById(R.id.layout_item_goods);

            // Styles the quantity as a pill: grey rounded background, at least 40dp wide and
            // exactly 40dp high, 8dp side padding and 16dp margins on every side. The radius
            // passed in is already in pixels from dp2px.
            mQuantity.setBackground(createRoundRectDrawable(
                    AppUtils.dp2px(itemView.getContext(), 22)));
            mQuantity.setGravity(Gravity.CENTER);
            mQuantity.setMinWidth(AppUtils.dp2px(itemView.getContext(), 40));

            mQuantity.setPadding(
                    AppUtils.dp2px(itemView.getContext(), 8),
                    0,
                    AppUtils.dp2px(itemView.getContext(), 8),
                    0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    AppUtils.dp2px(itemView.getContext(), 40));
            params.gravity = Gravity.CENTER;
            int marginPx = AppUtils.dp2px(itemView.getContext(), 16);
            params.setMargins(marginPx, marginPx, marginPx, marginPx);
            mQuantity.setLayoutParams(params);


            // The click listener is on the inner layout, not on itemView, and it acts only when
            // the row still has an adapter position.
            mLayoutItemGoods.setOnClickListener(view -> {
                if (view.getContext() instanceof ManagementGoodsActivity && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    ((ManagementGoodsActivity) view.getContext()).openDialogItemGoods(mDataSet.get(getAdapterPosition()), getLayoutPosition());
                }
            });

            // The layout position is captured when the long press happens, and Delete later uses
            // that captured value.
            mLayoutItemGoods.setOnLongClickListener(view -> {
                popupDeleteMenu(itemView.getContext(), itemView, getLayoutPosition());
                return true;
            });
        }

        /**
         * The argument is used unchanged as the corner radius in pixels. Eight values give an x
         * and y radius for each of the four corners. Null inset arguments make the shape a solid
         * fill, painted opaque light grey.
         */
        private Drawable createRoundRectDrawable(int elevationDp) {
            float elevationPx = elevationDp;
            float r = elevationPx;
            float[] outerRadius = new float[]{r, r, r, r, r, r, r, r};
            RoundRectShape rr = new RoundRectShape(outerRadius, null, null);
            ShapeDrawable drawable = new ShapeDrawable(rr);
            drawable.getPaint().setColor(0xffeeeeee);
            return drawable;
        }

        /**
         * Dims the row while the menu is open and restores it on dismiss. Menu ids are 0 for Edit
         * and 1 for Delete.
         */
        private void popupDeleteMenu(Context context, final View view, int position) {
            ViewAnimationUtils.animateViewColor(view, false);
            PopupMenu popupMenu = new PopupMenu(context, view);
            popupMenu.getMenu().add(0, 0, 0, context.getString(R.string.common_edit));
            popupMenu.getMenu().add(0, 1, 0, context.getString(R.string.common_delete));
            popupMenu.setOnMenuItemClickListener(menuItem -> {
                switch (menuItem.getItemId()) {
                    case 0: {
                        // Edit reads the current adapter position at click time rather than the
                        // captured one.
                        if (itemView.getContext() instanceof ManagementGoodsActivity && getAdapterPosition() != RecyclerView.NO_POSITION) {
                            ((ManagementGoodsActivity) itemView.getContext()).openDialogItemGoods(mDataSet.get(getAdapterPosition()), getLayoutPosition());
                        }
                        return true;
                    }
                    case 1: {
                        // Removes the index captured at long press and notifies only that removal,
                        // so RecyclerView shifts the rows after it.
                        mDataSet.remove(position);
                        notifyItemRemoved(position);
                        return true;
                    }
                    default:
                        return false;
                }
            });
            popupMenu.show();
            popupMenu.setOnDismissListener(menu -> ViewAnimationUtils.animateViewColor(view, true));
        }
    }
}
