/*
 * Shows the profit of a document's item lines in a dialog. onCreate reads the items, their cost
 * entries and the currency rates from the fragment arguments. onViewCreated turns each item into
 * an ItemCost row and sums price and cost, converted by a matching rate when one is found.
 * updateInfo writes the totals, the profit and the profit percentage into text views, while the
 * rows go to an ItemProfitAdapter. The arguments must be set before onCreate, because
 * onViewCreated reads the lists and costList, which exist only when arguments are present.
 */
package il.co.quatevo.ux;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.adapters.ItemProfitAdapter;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.Currency;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.objects.ItemsCost;

import java.util.ArrayList;
import java.util.List;

public class DocumentProfit_Dialog extends DialogFragment {

    private Context mContext;

    /**
     * Running totals filled by onViewCreated. pricePerItem and costPerItem hold each line's
     * converted value times its quantity before it is added to the sums.
     */
    private double sumProfit = 0.0;
    private double sumPrice = 0.0;
    private double sumCost = 0.0;
    private double quantity = 0.0;
    private double pricePerItem = 0.0;
    private double costPerItem = 0.0;
    private double profitPercent = 0.0;

    private RecyclerView mRecyclerView;
    private TextView tv_sumProfit;
    private TextView tv_sumProfitPercent;
    private TextView tv_sumPrice;
    private TextView tv_sumCost;
    private Button btn_ok;

    private List<Currency> currencyList;
    private List<ItemsCost> itemsCost;
    private List<Item> mDataSet;
    private List<ItemCost> costList;

    /**
     * Sets no arguments: the caller must add "itemList", "itemsCost" and "currency" with
     * setArguments before showing the dialog.
     */
    public static DocumentProfit_Dialog getInstance() {
        return new DocumentProfit_Dialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getContext();

        if (getArguments() != null) {
            mDataSet = (List<Item>) getArguments().getSerializable("itemList");
            itemsCost = (List<ItemsCost>) getArguments().getSerializable("itemsCost");
            currencyList = (List<Currency>) getArguments().getSerializable("currency");

            costList = new ArrayList<>();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();

        if (dialog == null) {
            return; // Prevent invalid/missing layout
        }

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        // The window is sized to 90% of screen width and 75% of screen height; for example, a
        // 1080x2400 pixel screen gives 972x1800.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.75);
        dialog.getWindow().setLayout(width, height);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.document_profit_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        initializeView(view);

        for (int i = 0; i < mDataSet.size(); i++) {
            costList.add(new ItemCost());

            costList.get(i).itemName = mDataSet.get(i).getItemName();
            costList.get(i).itemPrice = Double.parseDouble(mDataSet.get(i).getLineTotal());
            // Cost entries are matched to items by position, so itemsCost must hold at least as
            // many entries as mDataSet.
            costList.get(i).itemCost = itemsCost.get(i).getCostPrice();
            costList.get(i).quantity = Double.parseDouble(mDataSet.get(i).getQuantity());
            costList.get(i).currency = mDataSet.get(i).getCurrencyRate();
            pricePerItem = costList.get(i).itemPrice;
            costPerItem = costList.get(i).itemCost;

            // Searches the currency list for the item's currency code. On a match, the listed rate
            // multiplies both price and cost and the search stops. Each mismatch resets to the
            // item's own rate and the unconverted values, so a line with no match keeps its raw
            // price and cost. Example: price 10, cost 6 and rate 3.5 give 35 and 21.
            for (int j = 0; j < currencyList.size(); j++) {
                if (mDataSet.get(i).getCurrency().equals(currencyList.get(j).getISOCurrCod())) {
                    costList.get(i).currency = Double.parseDouble(currencyList.get(j).getRate());
                    costPerItem = costList.get(i).itemCost * costList.get(i).currency;
                    pricePerItem = costList.get(i).itemPrice * costList.get(i).currency;
                    break;
                } else {
                    costList.get(i).currency = mDataSet.get(i).getCurrencyRate();
                    pricePerItem = costList.get(i).itemPrice;
                    costPerItem = costList.get(i).itemCost;
                }
            }

            quantity = costList.get(i).quantity;

            // Line values are scaled by quantity: with quantity 2, the example above adds 70 to
            // sumPrice and 42 to sumCost.
            pricePerItem *= quantity;
            costPerItem *= quantity;

            sumPrice += pricePerItem;
            sumCost += costPerItem;
        }

        updateInfo(sumPrice, sumCost);

        btn_ok.setOnClickListener(v -> dismiss());

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter shows the per-line ItemCost rows, while the totals shown come from the sums
        // built in the loop.
        mRecyclerView.setAdapter(new ItemProfitAdapter(mContext, costList));
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);

        final FragmentActivity activity = getActivity();

        // Lets a host activity that implements OnDismissListener react when the dialog closes.
        if (activity instanceof DialogInterface.OnDismissListener)
            ((DialogInterface.OnDismissListener)activity).onDismiss(dialog);
    }

    private void initializeView(View view) {
        mRecyclerView = view.findViewById(R.id.dip_recycler_view);
        tv_sumProfit = view.findViewById(R.id.dip_sum_profit_text_view);
        tv_sumProfitPercent = view.findViewById(R.id.dip_sum_profit_percent_text_view);
        tv_sumPrice = view.findViewById(R.id.dip_sum_price_text_view);
        tv_sumCost = view.findViewById(R.id.dip_sum_cost_text_view);
        btn_ok = view.findViewById(R.id.dip_ok_btn);
    }

    /**
     * The parameters shadow the fields of the same names, so rounding changes only the values
     * shown, not the stored sums.
     */
    private void updateInfo(double sumPrice, double sumCost) {
        calculateProfit(sumPrice, sumCost);

        sumProfit = Const_Lib.roundDouble(sumProfit);

        sumPrice = Const_Lib.roundDouble(sumPrice);
        sumCost = Const_Lib.roundDouble(sumCost);

        // A profit of zero or less is shown in red, and a positive profit in green.
        tv_sumProfit.setTextColor(sumProfit > 0 ? getResources().getColor(R.color.green_600) : getResources().getColor(R.color.red_600));
        tv_sumProfit.setText("\u20AA" + String.format("%s", sumProfit));
        tv_sumPrice.setText("\u20AA" + String.format("%s", sumPrice));
        tv_sumCost.setText("\u20AA" + String.format("%s", sumCost));

        //<editor-fold desc="Percent">
        profitPercent = sumCost != 0 ? 100 * (((sumPrice - sumCost) / sumCost)) : 100;
        // The line above computes markup over cost from the rounded totals: price 150 and cost 100
        // give 50, and a zero cost gives 100. The result is rounded before it is colored and shown
        // with a percent sign.
        profitPercent = Const_Lib.roundDouble(profitPercent);

        tv_sumProfitPercent.setTextColor(profitPercent > 0 ? getResources().getColor(R.color.green_600) : getResources().getColor(R.color.red_600));
        tv_sumProfitPercent.setText(profitPercent + "%");
        //</editor-fold>

    }

    private void calculateProfit(double sumPrice, double sumCost) {
        sumProfit = sumPrice - sumCost;
    }

    /**
     * One row for the adapter: the item name, its quantity, the rate used, and the line price and
     * cost price as read from the arguments, before conversion.
     */
    public static class ItemCost {
        public String itemName;
        public double quantity;
        public double currency;
        public double itemPrice;
        public double itemCost;
    }
}
