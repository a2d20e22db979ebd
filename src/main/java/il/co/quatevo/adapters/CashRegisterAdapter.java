/*
 * Binds cart items to rows that show item name, quantity, price and line total, each row with a
 * remove button. A tap on that button hands the row's item and position to
 * CashRegisterActivity.removeItem, so the activity passed in must be a CashRegisterActivity or the
 * cast fails. setmDataset swaps the whole list and removeDeleteIcon toggles every row's button,
 * and both redraw all rows.
 */
package il.co.quatevo.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.ux.cash_register.CashRegisterActivity;

import java.util.ArrayList;

public class CashRegisterAdapter extends RecyclerView.Adapter<CashRegisterAdapter.ViewHolder> {
    private Activity mActivity;
    /**
     * Read by position in binding and by the remove handler. setmDataset replaces it.
     */
    public ArrayList<Item> mDataset;
    /**
     * When true, every row's remove button is hidden. It starts false, so the buttons show until
     * removeDeleteIcon(true) is called.
     */
    private boolean isRemove;

    public CashRegisterAdapter(Activity mActivity, ArrayList<Item> productArrayList) {
        this.mActivity = mActivity;
        this.mDataset = productArrayList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_cash_register, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final CashRegisterAdapter.ViewHolder holder, int position) {
        holder.cash_register_item_name.setText(mDataset.get(position).getItemName());
        holder.cash_register_quantity.setText(mDataset.get(position).getQuantity());
        holder.cash_register_price.setText(mDataset.get(position).getItemPrice());
        holder.cash_register_total.setText(mDataset.get(position).getLineTotal());

        // INVISIBLE rather than GONE keeps the button's space, so the other columns do not shift
        // when it is hidden.
        holder.remove_item_image.setVisibility(isRemove ? View.INVISIBLE : View.VISIBLE);
    }

    public void setmDataset(ArrayList<Item> mDataset) {
        this.mDataset = mDataset;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }




    /**
     * An inner class rather than static, so the click handler can reach the adapter's mActivity
     * and mDataset.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView cash_register_total, cash_register_price, cash_register_quantity, cash_register_item_name;
        ImageButton remove_item_image;


        public ViewHolder(View itemView) {
            super(itemView);
            cash_register_total = itemView.findViewById(R.id.cash_register_total);
            cash_register_price = itemView.findViewById(R.id.cash_register_price);
            cash_register_quantity = itemView.findViewById(R.id.cash_register_quantity);
            cash_register_item_name = itemView.findViewById(R.id.cash_register_item_name);
            remove_item_image = itemView.findViewById(R.id.remove_item_image);

            remove_item_image.setOnClickListener(v -> {
                // The button is disabled for a second, so a quick second tap is ignored while the
                // first removal is handled.
                remove_item_image.setEnabled(false);
                ((CashRegisterActivity) mActivity).removeItem(mDataset.get(getAdapterPosition()), getLayoutPosition());
                // Re-enables the button 1000 ms later through the button's own message queue.
                remove_item_image.postDelayed(() -> remove_item_image.setEnabled(true), 1000);
            });
        }
    }

    /**
     * Passing true hides the remove buttons on all rows and false shows them again.
     * notifyDataSetChanged rebinds every row so the change shows at once.
     */
    public void removeDeleteIcon(boolean remove) {
        isRemove = remove;
        notifyDataSetChanged();
    }


}
