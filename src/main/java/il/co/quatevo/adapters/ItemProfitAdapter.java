/*
 * Fills a list of per-item profit rows from DocumentProfit_Dialog.ItemCost entries, computing
 * cost, price, profit per item, total profit and profit percent at bind time. The entry's currency
 * value plays two roles. Its string form selects the displayed currency symbol, and when non-zero
 * it is also multiplied into price and cost as a rate. Rows alternate white and light grey and
 * show a one-based line number.
 */
package il.co.quatevo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.db.Constants;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.ux.DocumentProfit_Dialog;

import java.util.List;

public class ItemProfitAdapter extends RecyclerView.Adapter<ItemProfitAdapter.ViewHolder> {

    private Context context;
    private List<DocumentProfit_Dialog.ItemCost> costList;
    /**
     * Overwritten on every bind with that row's currency value; it carries meaning only within a
     * single onBindViewHolder call.
     */
    private double currency_rate = 0;

    public ItemProfitAdapter(Context context, List<DocumentProfit_Dialog.ItemCost> costList) {
        this.context = context;
        this.costList = costList;
    }

    @NonNull
    @Override
    public ItemProfitAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_item_profit, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemProfitAdapter.ViewHolder holder, int position) {
        // Even positions are white and odd positions light grey.
        holder.view_profit_card_view.setCardBackgroundColor(position % 2 == 0 ? 0xFFFFFFFF : 0xFFEEEEEE);
        // Shows the one-based line number, so position 0 reads as 1.
        holder.tv_count.setText(String.format(" .%s", position + 1));
        holder.tv_item_name.setText(costList.get(position).itemName);

        // Stays 0 if the read fails, which makes the percent below fall back to 100.
        double cost = 0;
        try {
            cost = costList.get(position).itemCost;
            cost = Const_Lib.roundDouble(cost);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // Example without a rate: price 12, cost 10, quantity 3 gives 2 per item, 6 in total and
        // 20 percent.
        double profitPerItem = (costList.get(position).itemPrice - cost);
        double profitTotal = profitPerItem * costList.get(position).quantity;

        double cal_ProfitPerItem = Const_Lib.roundDouble(profitPerItem);
        double cal_ProfitTotal = Const_Lib.roundDouble(profitTotal);

        // A zero cost yields 100 instead of dividing by zero. The percent comes from the
        // unconverted values, and the rate branch below does not recompute it.
        double profitPercent = cost != 0 ? 100 * (profitPerItem / cost) : 100;
        profitPercent = Const_Lib.roundDouble(profitPercent);

        holder.tv_cost.setText(Constants.getItemCurrencySymbol(String.valueOf(costList.get(position).currency)) + cost);
        holder.tv_profit_per_item.setText(Constants.getItemCurrencySymbol(String.valueOf(costList.get(position).currency)) + cal_ProfitPerItem);
        // The color follows the unconverted per-item profit even when the rate branch changes the
        // shown total. A profit of exactly 0 is colored red.
        holder.tv_profit_total.setTextColor(cal_ProfitPerItem > 0 ? context.getResources().getColor(R.color.green_600) : context.getResources().getColor(R.color.red_600));

        this.currency_rate = costList.get(position).currency;
        double dbPrice = costList.get(position).itemPrice;

        // Example with a rate: price 30, rate 2, quantity 3, cost 4. The price becomes 60 and the
        // cost 8. The row shows 20 as the price and 12 per item, and the total field shows 36.
        if (this.currency_rate != 0) {
            // In this branch itemPrice is treated as a line total and split by quantity. A
            // quantity of 0 makes these double divisions give Infinity or NaN instead of throwing.
            double price = Const_Lib.roundDouble(dbPrice * this.currency_rate);
            // The converted cost is not rounded, unlike the converted price.
            cost *= this.currency_rate;
            profitPerItem = Const_Lib.roundDouble(price / costList.get(position).quantity - cost);

            holder.tv_cost.setText(Constants.getItemCurrencySymbol(String.valueOf(costList.get(position).currency)) + cost);
            holder.tv_price.setText(Constants.getItemCurrencySymbol(String.valueOf(costList.get(position).currency)) + price / costList.get(position).quantity);
            holder.tv_profit_per_item.setText(Constants.getItemCurrencySymbol(String.valueOf(costList.get(position).currency)) + profitPerItem);
            holder.tv_profit_total.setText(Constants.getItemCurrencySymbol(String.valueOf(costList.get(position).currency)) + Const_Lib.roundDouble(profitPerItem * costList.get(position).quantity));
        } else {
            holder.tv_cost.setText(Constants.getItemCurrencySymbol(String.valueOf(costList.get(position).currency)) + cost);
            holder.tv_price.setText(Constants.getItemCurrencySymbol(String.valueOf(costList.get(position).currency)) + costList.get(position).itemPrice);
            holder.tv_profit_per_item.setText(Constants.getItemCurrencySymbol(String.valueOf(costList.get(position).currency)) + cal_ProfitPerItem);
            holder.tv_profit_total.setText(Constants.getItemCurrencySymbol(String.valueOf(costList.get(position).currency)) + cal_ProfitTotal);
        }

        holder.tv_quantity.setText(String.valueOf(costList.get(position).quantity));
        // As with the total, a percent of exactly 0 is colored red.
        holder.tv_percent.setTextColor(profitPercent > 0 ? context.getResources().getColor(R.color.green_600) : context.getResources().getColor(R.color.red_600));
        holder.tv_percent.setText(profitPercent + "%");
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than throwing.
        return costList != null ? costList.size() : 0;
    }

    /**
     * Looks up every field in the dialog_item_profit layout once per holder; tv_count shows the
     * line number.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_item_name, tv_profit_total, tv_quantity, tv_profit_per_item, tv_price,
                tv_cost, tv_count, tv_percent;
        CardView view_profit_card_view;

        public ViewHolder(View itemView) {
            super(itemView);
            view_profit_card_view = itemView.findViewById(R.id.view_profit_card_view);
            tv_profit_total = itemView.findViewById(R.id.ipr_profit_text_view);
            tv_quantity = itemView.findViewById(R.id.ipr_quantity_text_view);
            tv_profit_per_item = itemView.findViewById(R.id.ipr_profit_per_text_view);
            tv_price = itemView.findViewById(R.id.ipr_price_text_view);
            tv_cost = itemView.findViewById(R.id.ipr_cost_text_view);
            tv_item_name = itemView.findViewById(R.id.ipr_item_name_text_view);
            tv_count = itemView.findViewById(R.id.ipr_line_number_text_view);
            tv_percent = itemView.findViewById(R.id.ipr_percent_text_view);
        }
    }
}
