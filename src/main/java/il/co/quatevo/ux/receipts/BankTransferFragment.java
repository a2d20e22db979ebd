/*
 * Lets the user enter one bank transfer (account, date and sum) for the receipt being built in
 * ReceiptsActivity, and writes it to two shared places: the static lastReceipt payment and the
 * activity's mReceiptDetails. When the view is created, any stored transfer in mReceiptDetails is
 * shown in the fields and copied into lastReceipt. A date button fills the date field through a
 * picker. The save button checks that no field is empty, parses the sum, and replaces whatever
 * transfer both places held with the new one. clearFields empties the fields and gives lastReceipt
 * a new empty transfer list, keeping the account code from preferences.
 */
package il.co.quatevo.ux.receipts;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import il.co.quatevo.BaseFragment;
import il.co.quatevo.R;
import il.co.quatevo.old_lib.objects.ReceiptDetails;
import il.co.quatevo.old_lib.objects.payment.BankTransfer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class BankTransferFragment extends BaseFragment implements ReceiptsActivity.FragmentCommunicator {

    /**
     * These fields belong to this instance and refer to the view it created most recently, which
     * is the one every method reads and writes.
     */
    private EditText TransferAccount_editText;
    private EditText TransferDate_editText;
    private EditText TransferSum_editText;
    private FloatingActionButton save_changes_btn;

    /**
     * Holds the transfer most recently saved or restored; each save click replaces it with a new
     * object before validation.
     */
    private BankTransfer bankTransfer_object;

    /**
     * Set in onCreateView and cast to ReceiptsActivity by every method that reaches the activity,
     * so those methods need the view to have been created first.
     */
    private Activity context;

    public static BankTransferFragment newInstance() {
        return new BankTransferFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this fragment with ReceiptsActivity through its static add method, passing it
        // as a FragmentCommunicator.
        ReceiptsActivity.add(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.bank_transfer_fragment, container, false);
        // Must be assigned before restoreBankTransfer runs, because that method casts this field
        // to ReceiptsActivity.
        context = getActivity();

        TransferAccount_editText = (EditText) mView.findViewById(R.id.bank_transfer_fragment_TransferAccount_editText);
        TransferDate_editText = (EditText) mView.findViewById(R.id.bank_transfer_fragment_TransferDate_editText);
        TransferSum_editText = (EditText) mView.findViewById(R.id.bank_transfer_fragment_TransferSum_editText);
        save_changes_btn = (FloatingActionButton) mView.findViewById(R.id.bank_transfer_fragment_save_changes_btn);

        // Runs before the preference check below, so a stored account code replaces a restored
        // account number in the field, while the restored transfer in lastReceipt keeps the
        // restored account.
        restoreBankTransfer();


        // set transfer account code
        String transfer_account_code = this.mPermissionsPreferences.getString("transfer_account_code", "");
        // A non-empty code locks the field, so the user can't edit the account, and shows it
        // larger on a grey background.
        if (transfer_account_code != null && !transfer_account_code.isEmpty()) {
            TransferAccount_editText.setEnabled(false);
            TransferAccount_editText.setText(transfer_account_code);
            TransferAccount_editText.setTextSize(24);
            TransferAccount_editText.setBackgroundColor(getResources().getColor(R.color.grey_400));
        }

        // click date button
        mView.findViewById(R.id.bank_transfer_fragment_set_date_btn).setOnClickListener(v -> {
            // Disabling the button for 1000 ms keeps a quick double tap from opening two pickers.
            v.setEnabled(false);
            v.postDelayed(() -> v.setEnabled(true), 1000);
            // The picker opens on today's date, and the same Calendar then carries the chosen day
            // into formatting.
            final Calendar c = Calendar.getInstance();

            DatePickerDialog mDatePickerDialog = new DatePickerDialog(getActivity(), (view, year, month, day_of_mounth) -> {
                c.set(Calendar.YEAR, year);
                // DatePickerDialog and Calendar.MONTH both count months from zero, so the value is
                // stored without adjustment.
                c.set(Calendar.MONTH, month);
                c.set(Calendar.DAY_OF_MONTH, day_of_mounth);

                // Day and month are zero-padded to two digits; a month index of 2 from the picker
                // prints as 03.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                String selectedDate = sdf.format(c.getTime());

                TransferDate_editText.setText(selectedDate);
            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

            mDatePickerDialog.show();
        });


        // save changes
        save_changes_btn.setOnClickListener(view -> {
            bankTransfer_object = new BankTransfer();


            // Only emptiness is checked there; the first empty field gets the error and the rest
            // are not marked.
            if (validateRequest()) {
                String TransferAccount_str = TransferAccount_editText.getText().toString();
                String TransferDate_str = TransferDate_editText.getText().toString();
                // Only emptiness is checked beforehand. Text that is not a number is marked
                // on the sum field and nothing is saved.
                double TransferSum_db;
                try {
                    TransferSum_db = Double.valueOf(TransferSum_editText.getText().toString());
                } catch (NumberFormatException e) {
                    TransferSum_editText.setError(getString(R.string.required_field_error_massage));
                    return;
                }

                bankTransfer_object.setTransferAccount(TransferAccount_str);
                bankTransfer_object.setTransferDate(TransferDate_str);
                bankTransfer_object.setTransferSum(TransferSum_db);

                // Emptying the list first keeps the payment at one transfer at most, so each save
                // replaces the earlier one instead of adding to it.
                if (ReceiptsActivity.lastReceipt.payment.getBankTransferArrayList() != null)
                    ReceiptsActivity.lastReceipt.payment.getBankTransferArrayList().clear();

                ReceiptsActivity.lastReceipt.getPayment().getBankTransferArrayList().add(bankTransfer_object);
                // Rebuilds the receipt's JSON after the payment changed, before the activity
                // refreshes its totals.
                ReceiptsActivity.lastReceipt.createJSONObject();
                ((ReceiptsActivity) context).update_total_layout();

                // The same single transfer is mirrored into mReceiptDetails only when the activity
                // has one, replacing its whole transfer list, and then the activity's update
                // method is called.
                if (((ReceiptsActivity) context).mReceiptDetails != null) {
                    ReceiptDetails.Payment.BankTransferList mBankTransferList = new ReceiptDetails.Payment.BankTransferList();
                    mBankTransferList.TransferAccount = TransferAccount_str;
                    mBankTransferList.TransferDate = TransferDate_str;
                    mBankTransferList.TransferSum = TransferSum_db;

                    ((ReceiptsActivity) context).mReceiptDetails.payment.bankTransferList.clear();
                    ((ReceiptsActivity) context).mReceiptDetails.payment.bankTransferList.add(mBankTransferList);
                    ((ReceiptsActivity) context).update();
                }
            }
        });

        return mView;
    }

    public void restoreBankTransfer() {
        // Only the first stored transfer is restored; any further entries in the list are ignored.
        if (((ReceiptsActivity) context).mReceiptDetails != null && ((ReceiptsActivity) context).mReceiptDetails.payment.bankTransferList.size() > 0) {

            ReceiptDetails.Payment.BankTransferList mBankTransferList = ((ReceiptsActivity) context).mReceiptDetails.payment.bankTransferList.get(0);

            // A sum of zero or less counts as no transfer, so the fields stay as they are and
            // lastReceipt is not touched.
            if (mBankTransferList.TransferSum > 0.0) {
                TransferAccount_editText.setText(mBankTransferList.TransferAccount);
                TransferDate_editText.setText(mBankTransferList.TransferDate);
                TransferSum_editText.setText(String.valueOf(mBankTransferList.TransferSum));

                bankTransfer_object = new BankTransfer();

                bankTransfer_object.setTransferAccount(mBankTransferList.TransferAccount);
                bankTransfer_object.setTransferDate(mBankTransferList.TransferDate);
                bankTransfer_object.setTransferSum(mBankTransferList.TransferSum);

                ReceiptsActivity.lastReceipt.getPayment().getBankTransferArrayList().clear();
                ReceiptsActivity.lastReceipt.getPayment().getBankTransferArrayList().add(bankTransfer_object);
                ReceiptsActivity.lastReceipt.createJSONObject();
                ((ReceiptsActivity) context).update_total_layout();
            }
        }
    }

    /**
     * Returns false at the first empty field in the order account, date, sum, and sets a
     * required-field error on that field only.
     */
    public boolean validateRequest() {
        String TransferAccount_str = TransferAccount_editText.getText().toString();
        String TransferDate_str = TransferDate_editText.getText().toString();
        String TransferSum_str = TransferSum_editText.getText().toString();

        if (TransferAccount_str == null || TransferAccount_str.isEmpty()) {
            TransferAccount_editText.setError(getString(R.string.required_field_error_massage));
            return false;
        }

        if (TransferDate_str == null || TransferDate_str.isEmpty()) {
            TransferDate_editText.setError(getString(R.string.required_field_error_massage));
            return false;
        }

        if (TransferSum_str == null || TransferSum_str.isEmpty()) {
            TransferSum_editText.setError(getString(R.string.required_field_error_massage));
            return false;
        }

        return true;
    }

    @Override
    public void clearFields() {
        // All three fields are assigned together in onCreateView, so a non-null sum field means
        // the other two exist as well.
        if (TransferSum_editText != null) {
            // keep the fixed transfer account code, the field is locked when it is set
            TransferAccount_editText.setText(this.mPermissionsPreferences.getString("transfer_account_code", ""));
            TransferDate_editText.setText("");
            TransferSum_editText.setText("");
        }
        bankTransfer_object = new BankTransfer();
        // Gives the payment a new empty list rather than clearing the old one, so any list
        // obtained earlier keeps its entries.
        ReceiptsActivity.lastReceipt.getPayment().setBankTransferArrayList(new ArrayList<>());
    }

}
