/*
 * Lists payment transactions as cards, each with a detail section that is opened or folded by
 * tapping a header strip. Each transactions entity keeps a collapse flag that records whether its
 * details are open. onBindViewHolder applies that flag at once, so recycled cards show the right
 * state. toggleSectionInput animates a change and writes the new state back to the entity. The
 * Activity supplies the colours and the formatted detail strings.
 */
package il.co.quatevo.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.db.QuateVo.entities.transactions;
import il.co.quatevo.ux.utilities.ViewAnimationUtils;

import java.util.List;

public class TransactionsAdapter extends RecyclerView.Adapter<TransactionsAdapter.ViewHolder> {

    private Activity mActivity;
    private List<transactions> mDataSet;


    public TransactionsAdapter(Activity activity, List<transactions> dataSet) {
        this.mActivity = activity;
        this.mDataSet = dataSet;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_transaction, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        final transactions model = mDataSet.get(position);

        // Rows are numbered from 1: position 0 shows "1".
        holder.transaction_position.setText(String.valueOf(position + 1));
        holder.transaction_date.setText(model.date);
        holder.transaction_amount.setText(String.valueOf(model.amount));
        holder.transaction_voucher.setText(model.voucher);
        holder.transaction_success.setText(model.status);

        // A collapse value of true marks an open card, with a grey background, visible details and
        // the arrow turned 180 degrees. All three are set on every bind because the holder may
        // have been showing a different row.
        holder.transaction_card.setCardBackgroundColor(model.collapse ? ContextCompat.getColor(mActivity, R.color.grey_200) : Color.WHITE);

        holder.collapsed_layout.setVisibility(model.collapse ? View.VISIBLE : View.GONE);
        holder.arrow_collapse.setRotation(model.collapse ? 180 : 0F);
        // The listener is replaced on each bind, so it always acts on the entity currently bound
        // to this holder.
        holder.layout_collapse.setOnClickListener(e -> toggleSectionInput(holder.collapsed_layout, holder.arrow_collapse, holder.transaction_card, model));

        // Each detail line comes from a string resource that takes the field's value as its format
        // argument.
        holder.transaction_time.setText(mActivity.getString(R.string.credit_card_activity_transaction_time, model.time));
        holder.transaction_type.setText(mActivity.getString(R.string.credit_card_activity_transaction_type, model.type));
        holder.transaction_num_of_payments.setText(mActivity.getString(R.string.credit_card_activity_transaction_num_of_payments, model.payments));
        holder.last_digits.setText(mActivity.getString(R.string.credit_card_activity_transaction_last_digits, model.lastDigits));
        holder.transaction_expired.setText(mActivity.getString(R.string.credit_card_activity_transaction_expired, model.expired));
        holder.transaction_cvv.setText(mActivity.getString(R.string.credit_card_activity_transaction_cvv, model.cvv));
        // _id is turned into text before formatting, so the resource receives a string.
        holder.transaction_id.setText(mActivity.getString(R.string.credit_card_activity_transaction_id, String.valueOf(model._id)));

    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView transaction_position;
        TextView transaction_date;
        TextView transaction_amount;
        TextView transaction_voucher;
        TextView transaction_success;

        TextView transaction_time;
        TextView transaction_type;
        TextView transaction_num_of_payments;
        TextView last_digits;
        TextView transaction_expired;
        TextView transaction_cvv;
        TextView transaction_id;

        CardView transaction_card;
        LinearLayout layout_collapse;
        LinearLayout collapsed_layout;
        ImageView arrow_collapse;


        public ViewHolder(View itemView) {
            super(itemView);
            transaction_success = itemView.findViewById(R.id.transaction_success);
            transaction_voucher = itemView.findViewById(R.id.transaction_voucher);
            transaction_amount = itemView.findViewById(R.id.transaction_amount);
            transaction_date = itemView.findViewById(R.id.transaction_date);
            transaction_position = itemView.findViewById(R.id.transaction_position);

            transaction_time = itemView.findViewById(R.id.transaction_time);
            transaction_type = itemView.findViewById(R.id.transaction_type);
            transaction_num_of_payments = itemView.findViewById(R.id.transaction_num_of_payments);
            last_digits = itemView.findViewById(R.id.last_digits);
            transaction_expired = itemView.findViewById(R.id.transaction_expired);
            transaction_cvv = itemView.findViewById(R.id.transaction_cvv);
            transaction_id = itemView.findViewById(R.id.transaction_id);

            transaction_card = itemView.findViewById(R.id.transaction_card);
            layout_collapse = itemView.findViewById(R.id.layout_collapse_transaction);
            collapsed_layout = itemView.findViewById(R.id.collapsed_layout_transaction);
            arrow_collapse = itemView.findViewById(R.id.arrow_collapse_transaction);
            // Details start hidden; onBindViewHolder then shows them if the bound entity is open.
            collapsed_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Switches one card between open and closed, using the current arrow angle to pick the
     * direction. An angle of 0 means closed, so a tap opens the card: the arrow turns to 180 over
     * 250 ms, collapse is set to true and the card turns grey. Any other angle closes the card and
     * turns the arrow back to 0. The arrow angle and the entity flag must agree, and
     * onBindViewHolder keeps them in step by setting the angle from the flag.
     */
    private void toggleSectionInput(final View collapsedLayout, final View arrow, CardView cardView, transactions model) {

        boolean show = arrow.getRotation() == 0;
        float arrowRotation = arrow.getRotation();

        arrow.animate().setDuration(250).rotation(arrowRotation == 0 ? 180 : 0);
        model.collapse = show;

        if (show) ViewAnimationUtils.expand(collapsedLayout);
        else ViewAnimationUtils.collapse(collapsedLayout);
        cardView.setCardBackgroundColor(show ? ContextCompat.getColor(mActivity, R.color.grey_200) : Color.WHITE);
    }


}
