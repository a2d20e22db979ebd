/*
 * Shows alternative items as small image cards with a name, a code and a round photo loaded by
 * Glide. The constructor builds the image base URL once, from the server URL and the token. When
 * the host is Sales or StockTransferActivity, a tap passes the chosen item and the original item
 * code to the host through On_Alternative_Item_Clicked. Other hosts get no click listener.
 */
package il.co.quatevo.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.sales.Sales;
import il.co.quatevo.ux.wms.StockTransferActivity;

import java.util.ArrayList;

public class AlternativeItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity mActivity;
    private ArrayList<Item> mDataSet;
    private String URL, mOriginalItemCode;

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView itemName, itemCode;
        ImageView itemPhoto;

        ViewHolder(View v) {
            super(v);

            itemName = v.findViewById(R.id.item_name);
            itemCode = v.findViewById(R.id.item_code);
            itemPhoto = v.findViewById(R.id.item_image);
            // The listener casts the host to On_Alternative_Item_Clicked, so both activity types
            // must implement that interface.
            if (mActivity instanceof Sales || mActivity instanceof StockTransferActivity)
                v.setOnClickListener(view -> {
                    ((On_Alternative_Item_Clicked) mActivity).on_alternative_item_click(mDataSet.get(getAdapterPosition()), mOriginalItemCode);
                });

        }

    }

    public AlternativeItemsAdapter(Activity activity, ArrayList<Item> myDataSet, String originalItemCode) {
        mActivity = activity;
        mDataSet = myDataSet;
        mOriginalItemCode = originalItemCode;
        // The base ends with "/", so a relative image link can be appended directly to it.
        URL = AppUtils.getServerURL(mActivity) + "GetImage_/" + AppUtils.getToken(mActivity) + "/";

    }

    @Override
    public AlternativeItemsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.basic_small_image_card, parent, false);
        return new AlternativeItemsAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AlternativeItemsAdapter.ViewHolder h = (ViewHolder) holder;

        h.itemName.setText(mDataSet.get(position).getItemName());
        h.itemCode.setText(mDataSet.get(position).getItemCode());

        // When the item has no image link, glide_link stays empty and the load below uses the
        // placeholder drawable instead.
        String glide_link = "";
        if (!mDataSet.get(position).getItemImageLink().isEmpty()) {
            // Only spaces are percent-encoded, so "pump a.jpg" becomes "pump%20a.jpg" and other
            // characters pass through unchanged.
            String imageLink = mDataSet.get(position).getItemImageLink().replace(" ", "%20");
            glide_link = URL + imageLink;
        }

        // The image is decoded at 150x150 pixels and cropped to a circle, and
        // DiskCacheStrategy.ALL caches both the source and the transformed result. If the load
        // fails, the no-image icon is shown.
        Glide.with(mActivity)
                .load(mDataSet.get(position).getItemImageLink().isEmpty() ? R.drawable.itemholder : glide_link)
                .apply(new RequestOptions().override(150,150))
                .error(R.drawable.ic_no_image_black_24dp)
                .circleCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(h.itemPhoto);
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    /**
     * The host activity implements this interface to receive the tapped alternative together with
     * the code of the item it replaces.
     */
    public interface On_Alternative_Item_Clicked {
        void on_alternative_item_click(Item item, String originalItemCode);
    }

}
