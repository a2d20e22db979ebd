/*
 * Lets the user enter one cash sum for the receipt being built in ReceiptsActivity. When the view
 * is created, a positive sum stored in the activity's mReceiptDetails is shown and copied into the
 * static lastReceipt payment. The save button parses the text and, for a non-zero value, replaces
 * the cash in lastReceipt, rebuilds its JSON, refreshes the activity totals and mirrors the sum
 * into mReceiptDetails. clearFields empties the field and resets the payment's cash to a new Cash
 * object.
 */
package il.co.quatevo.ux.receipts;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import il.co.quatevo.BaseFragment;
import il.co.quatevo.R;
import il.co.quatevo.old_lib.objects.payment.Cash;
import il.co.quatevo.old_lib.utils.AppUtils;

/**
 * Use the {@link CashFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CashFragment extends BaseFragment implements ReceiptsActivity.FragmentCommunicator {

    /**
     * Holds the cash object last handed to lastReceipt; it is replaced on every save, restore and
     * clear.
     */
    private Cash mCash;

    private EditText mCashSumEditText;

    private Context mContext;

    public static CashFragment newInstance() {
        return new CashFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReceiptsActivity.add(this);
        // Taken in onCreate, before the view exists, so restoreCash and the save button can cast
        // it to ReceiptsActivity.
        mContext = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cash_fragment, container, false);
    }

    @Override
    public void onViewCreated(View mView, Bundle savedInstanceState) {
        super.onViewCreated(mView, savedInstanceState);

        this.mCashSumEditText = (EditText) mView.findViewById(R.id.cash_fragment_CashSum_editText);

        // Restores the stored sum into the field before the save button is wired, so the user sees
        // the earlier amount.
        this.restoreCash();

        mView.findViewById(R.id.cash_fragment_save_changes_btn).setOnClickListener(view -> {
            String cash_amount_str = this.mCashSumEditText.getText().toString();

            // Empty text and text that is not a number show the same enter-amount snackbar and
            // save nothing.
            if (cash_amount_str.isEmpty()) {
                AppUtils.showSnackBar(view, getResources().getString(R.string.receipts_activity_cash_fragment_snack_bar_massage_enter_amount));
                return;
            }

            double cash_amount;
            try {
                cash_amount = Double.valueOf(cash_amount_str);
            } catch (NumberFormatException e) {
                AppUtils.showSnackBar(view, getResources().getString(R.string.receipts_activity_cash_fragment_snack_bar_massage_enter_amount));
                return;
            }
            // A sum of 0 is skipped with no message; any other parsed value, negative ones
            // included, is stored.
            if (cash_amount != 0) {
                mCash = new Cash();
                mCash.setCashSum(cash_amount);

                // setCach replaces the payment's cash object, so each save overwrites the earlier
                // sum instead of adding to it.
                ReceiptsActivity.lastReceipt.getPayment().setCach(mCash);
                ReceiptsActivity.lastReceipt.createJSONObject();
                ((ReceiptsActivity) mContext).update_total_layout();

                if (((ReceiptsActivity) mContext).mReceiptDetails != null) {
                    ((ReceiptsActivity) mContext).mReceiptDetails.payment.cash.CashSum = cash_amount;
                    ((ReceiptsActivity) mContext).update();
                }
                // The confirmation prints the parsed double, so an entry of 50 shows as 50.0.
                AppUtils.showSnackBar(view, getResources().getString(R.string.receipts_activity_cash_fragment_snack_bar_massage_cash_amount) + " " + String.valueOf(cash_amount) + " " + getResources().getString(R.string.receipts_activity_cash_fragment_snack_bar_massage_added_to_receipt));
            }
        });
    }

    public void restoreCash() {
        if (((ReceiptsActivity) mContext).mReceiptDetails != null) {

            double cash_amount = ((ReceiptsActivity) mContext).mReceiptDetails.payment.cash.CashSum;

            // Only a positive stored sum is restored; zero or less leaves the field and
            // lastReceipt as they are.
            if (cash_amount > 0.0) {
                this.mCashSumEditText.setText(String.valueOf(cash_amount));

                mCash = new Cash();
                mCash.setCashSum(cash_amount);

                ReceiptsActivity.lastReceipt.getPayment().setCach(mCash);
                ReceiptsActivity.lastReceipt.createJSONObject();
                ((ReceiptsActivity) mContext).update_total_layout();
            }
        }
    }

    @Override
    public void clearFields() {
        if (this.mCashSumEditText != null) {
            this.mCashSumEditText.setText("");
        }
        // The payment gets a new Cash object rather than null, so it always holds a cash entry
        // after clearing.
        mCash = new Cash();
        ReceiptsActivity.lastReceipt.getPayment().setCach(mCash);
    }
}
