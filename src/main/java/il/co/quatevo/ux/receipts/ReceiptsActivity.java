/*
 * Runs the receipt screen. onCreate starts from a saved draft, a Sales or copy-to action, or a
 * blank receipt. Choosing a customer requests its open balances, and the reply fills the adapter
 * whose ticked rows the receipt pays. Payment fragments write to the static lastReceipt and
 * register through add into the static sFragments list, which the activity walks to clear fields,
 * refresh checks or reach the credit card fragment. update_total_layout and createReceipt both
 * read the same two sources, lastReceipt and the ticked rows, and a successful reply deletes the
 * draft and clears every fragment.
 */
package il.co.quatevo.ux.receipts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.sewoo.jpos.printer.ESCPOSPrinter;

import il.co.quatevo.BaseActivity;
import il.co.quatevo.R;
import il.co.quatevo.adapters.ReceiptActivityAdapter;
import il.co.quatevo.credit_cards.TaskCreditCardTransaction;
import il.co.quatevo.db.Constants;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.objects.LastReceipt;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.DocumentDetails;
import il.co.quatevo.old_lib.objects.ReceiptDetails;
import il.co.quatevo.old_lib.objects.RecieptOpenBalances;
import il.co.quatevo.old_lib.objects.payment.Check;
import il.co.quatevo.old_lib.objects.payment.Payment;
import il.co.quatevo.old_lib.objects.payment.ReceiptCreate;
import il.co.quatevo.old_lib.tasks.Task_Create_Receipt;
import il.co.quatevo.old_lib.tasks.Task_Get_Document_HTML;
import il.co.quatevo.old_lib.tasks.Task_Get_Reciept_Open_Balances;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.DialogSelectBPCard;
import il.co.quatevo.ux.sales.DocumentHTML;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates a receipt: the customer, its open documents (tick those the receipt pays) and the
 * payment, entered in the cash, checks, bank transfer and credit card fragments, which write to the
 * shared lastReceipt. The receipt is kept as a draft in the saved documents (table orct) and is
 * sent with Task_Create_Receipt.
 * <p>
 * Opened from the drawer (new receipt), from Sales and DialogCopyTo ("create_receipt_from_sales" /
 * "create_receipt_from_copy_to" with the document number, and for Sales the card "bpCard") and from
 * the saved documents ("$_id" of the draft).
 */
public class ReceiptsActivity extends BaseActivity implements Task_Get_Reciept_Open_Balances.Post_Run_Callback,
        Task_Create_Receipt.Post_Run_Callback, Task_Get_Document_HTML.Post_Run_Callback,
        TaskCreditCardTransaction.CallBack, AddCheckRow_Dialog.OnCheckRowDialog {

    /**
     * Implemented by the payment fragments; they register themselves with add.
     */
    public interface FragmentCommunicator {
        /**
         * Called on every registered fragment after a receipt is created, so each one resets its
         * inputs.
         */
        void clearFields();

        /**
         * Empty by default, so only fragments that override it react when updateCheckList walks
         * the list.
         */
        default void refreshCheckAdapter() {
        }
    }

    /**
     * Matched in onActivityResult, where a RESULT_OK reply with this code makes the credit card
     * fragment connect over Bluetooth.
     */
    private static final int REQUEST_ENABLE_BT = 2;

    /**
     * Static so the payment fragments can reach it. onCreate replaces and clears it each time the
     * screen opens, so a payment from an earlier screen does not carry over.
     */
    public static LastReceipt lastReceipt;
    /**
     * Static registry that outlives the activity, so onCreate clears it and onDestroy removes this
     * activity's fragments from it.
     */
    private static final List<FragmentCommunicator> sFragments = new ArrayList<>();

    /**
     * The receipt as saved in the saved documents; never null while the screen is open.
     */
    public ReceiptDetails mReceiptDetails;

    private BPCard mBPCard;
    private boolean mCreateReceiptFromSales;
    private String mDocNumberToReceipt;

    private TextView mBPNameTextView, mPaymentTotalTextView, mInvoicesTotalTextView;
    private EditText mRemarksEditText;
    private RecyclerView mOpenBalancesRecyclerView;
    private ReceiptActivityAdapter mOpenBalancesAdapter;
    private View mLoadingDocumentRow;
    private Task_Create_Receipt mCreateReceiptTask;

    /**
     * Appends without looking for an earlier entry, so a fragment that registers twice gets each
     * callback twice.
     */
    public static void add(FragmentCommunicator fragment) {
        sFragments.add(fragment);
    }

    @Override
    protected void onDestroy() {
        // Fragment equality is identity, so only entries that are among this manager's current
        // fragments are dropped. This runs before super.onDestroy, while the manager still lists
        // them.
        sFragments.removeAll(getSupportFragmentManager().getFragments());
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Cleared before super.onCreate, where fragments kept over a restart register again.
        sFragments.clear();
        super.onCreate(savedInstanceState);

        // A new LastReceipt is cleared right away. Nothing below fills it from a loaded draft, so
        // the payment entry starts empty.
        lastReceipt = new LastReceipt(this);
        lastReceipt.clearLastReceipt();
        // The blank receipt is set first, so mReceiptDetails is never null, even when no extra
        // matches or the saved draft is not found.
        mReceiptDetails = newReceiptDetails();

        Intent intent = getIntent();
        BPCard card = null;
        GeneralRoomHandler generalRoomHandler = new GeneralRoomHandler(getApplication());
        // The branches are exclusive, so a $_id extra wins and the intent's action is then not
        // looked at.
        if (intent.hasExtra("$_id")) {
            $_id = intent.getLongExtra("$_id", 0);
            // A null result keeps the blank receipt, but $_id keeps the requested value, so a
            // later update writes to that id instead of inserting.
            ReceiptDetails saved = (ReceiptDetails) mSavedDocument.get("orct", $_id);
            if (saved != null) {
                mReceiptDetails = saved;
                // Can be null when the customer is not stored locally; that case is handled once
                // the views exist.
                card = generalRoomHandler.getBPCard(saved.receipt.CardCode);
            }
        } else if ("create_receipt_from_sales".equals(intent.getAction())) {
            // The flag and the document number are handed to ReceiptActivityAdapter when the open
            // balances arrive.
            mCreateReceiptFromSales = true;
            mDocNumberToReceipt = intent.getStringExtra("docNumber");
            // Only the Sales path carries the card in the intent; the copy-to path looks it up
            // from the stored document JSON below.
            card = (BPCard) intent.getSerializableExtra("bpCard");
        } else if ("create_receipt_from_copy_to".equals(intent.getAction())) {
            mCreateReceiptFromSales = true;
            mDocNumberToReceipt = intent.getStringExtra("docNumber");
            // A missing key gives null, and Gson returns null for null input, so the null checks
            // below cover that case too.
            String json = getSharedPreferences("Temp_values", Context.MODE_PRIVATE).getString("document_copy_to_json", null);
            try {
                DocumentDetails details = new Gson().fromJson(json, DocumentDetails.class);
                if (details != null && details.doc != null && details.doc.Card != null) {
                    card = generalRoomHandler.getBPCard(details.doc.Card.CardCode);
                }
            } catch (RuntimeException e) {
                // Gson reports malformed JSON with runtime exceptions, so a broken stored document
                // only leaves the card unset.
                e.printStackTrace();
            }
        }

        // The views must exist before setBPCard below, because it writes the name into
        // mBPNameTextView.
        setContentView(Constants.setUiElements(this,
                getLayoutInflater().inflate(R.layout.receipts_activity, null), Constants.ACTIVITY_ID_Receipts));
        setTitle(R.string.navigation_DRAWER_ITEM_NAME_Receipts);
        Constants.initializeDrawer(this);
        initializeViews();

        // A known card fills the receipt and loads its open balances. A draft with only a code and
        // name still loads them, and a blank receipt waits for the select button.
        if (card != null) {
            setBPCard(card);
        } else if (mReceiptDetails.receipt.CardCode != null) {
            // a saved draft whose customer is not in the local database
            lastReceipt.setCardCode(mReceiptDetails.receipt.CardCode);
            lastReceipt.setCardName(mReceiptDetails.receipt.CardName);
            mBPNameTextView.setText(mReceiptDetails.receipt.CardName);
            // mBPCard stays null on this path, so createReceipt falls back to the code and address
            // stored on the draft.
            new Task_Get_Reciept_Open_Balances(this).execute("token", mReceiptDetails.receipt.CardCode);
        }
        // Shows both totals at once, before any open balances reply has arrived.
        update_total_layout();
    }

    /**
     * Every payment list and the cash object are created up front, so a fresh receipt has no null
     * collections. DocType is set again in update.
     */
    private static ReceiptDetails newReceiptDetails() {
        ReceiptDetails details = new ReceiptDetails();
        details.receipt = new ReceiptDetails.Receipt();
        details.receipt.DocType = 7;
        details.payment = new ReceiptDetails.Payment();
        details.payment.cash = new ReceiptDetails.Payment.Cash();
        details.payment.checkList = new ArrayList<>();
        details.payment.creditCardList = new ArrayList<>();
        details.payment.bankTransferList = new ArrayList<>();
        details.payment.openInvoiceList = new ArrayList<>();
        return details;
    }

    private void initializeViews() {
        mBPNameTextView = findViewById(R.id.receipts_activity_bp_name);
        mPaymentTotalTextView = findViewById(R.id.receipts_activity_payment_total);
        mInvoicesTotalTextView = findViewById(R.id.receipts_activity_invoices_total);
        mRemarksEditText = findViewById(R.id.receipts_activity_remarks);
        // Only a saved draft brings remarks; for a blank receipt the field stays empty.
        if (mReceiptDetails.JournalRemarks != null) {
            mRemarksEditText.setText(mReceiptDetails.JournalRemarks);
        }

        mOpenBalancesRecyclerView = findViewById(R.id.receipts_activity_open_balances_recycler_view);
        mOpenBalancesRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The dialog calls setBPCard with the chosen card, which replaces the customer and reloads
        // the open balances.
        findViewById(R.id.receipts_activity_select_bp_btn).setOnClickListener(v ->
                new DialogSelectBPCard(this, this::setBPCard).show());
        findViewById(R.id.receipts_activity_create_btn).setOnClickListener(v -> createReceipt());

        ViewPager viewPager = findViewById(R.id.receipts_activity_view_pager);
        final String[] titles = {getString(R.string.receipts_activity_tab_cash), getString(R.string.receipts_activity_tab_checks),
                getString(R.string.receipts_activity_tab_bank_transfer), getString(R.string.receipts_activity_tab_credit_card)};
        // The limit equals the tab count, so all four payment fragments stay created while another
        // tab is shown, and walks over sFragments can reach them.
        viewPager.setOffscreenPageLimit(titles.length);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                // Positions follow the titles array; any position past 2 yields the credit card
                // fragment.
                switch (position) {
                    case 0:
                        return CashFragment.newInstance();
                    case 1:
                        return CheckFragment.newInstance();
                    case 2:
                        return new BankTransferFragment();
                    default:
                        return CreditCardFragment.newInstance();
                }
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabLayout) findViewById(R.id.receipts_activity_tabs)).setupWithViewPager(viewPager);
    }

    /**
     * The receipt's customer: shown, put on the receipt, and its open documents loaded.
     */
    private void setBPCard(BPCard card) {
        // Kept so that createReceipt can prefer the card's code and address over those stored on
        // the draft.
        mBPCard = card;
        lastReceipt.setBusinessPartner(card);
        mReceiptDetails.receipt.CardCode = card.getCardCode();
        mReceiptDetails.receipt.CardName = card.getCardName();
        mReceiptDetails.CardAddress = card.getAddress();
        mBPNameTextView.setText(card.getCardName());

        // Each call starts a new request, and its reply replaces the adapter, so ticks made for an
        // earlier customer are dropped.
        new Task_Get_Reciept_Open_Balances(this).execute("token", card.getCardCode());
    }

    /**
     * Null until a card is set, and it stays null for a draft whose customer is not stored
     * locally.
     */
    public BPCard geBPCard() {
        return mBPCard;
    }

    @Override
    public void on_Reciept_Open_Balances_Finished(String result) {
        // Starts empty, so even a parse failure installs an adapter and shows the empty view.
        ArrayList<RecieptOpenBalances> openBalances = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONArray array = null;
            // The reply's key is not fixed; the first key whose value is an array is used. For an
            // object with one string and one array, the string gives null and the array is taken
            // whatever its name.
            for (Iterator<String> keys = jsonObject.keys(); keys.hasNext() && array == null; ) {
                array = jsonObject.optJSONArray(keys.next());
            }
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    RecieptOpenBalances openBalance = new RecieptOpenBalances();
                    // Rows that parcelJSONObject rejects are skipped. If getJSONObject throws, the
                    // loop ends, but rows already parsed are kept.
                    if (openBalance.parcelJSONObject(array.getJSONObject(i).toString())) {
                        openBalances.add(openBalance);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A new adapter is built on every reply, so no tick survives a reload.
        mOpenBalancesAdapter = new ReceiptActivityAdapter(this, openBalances, mCreateReceiptFromSales, mDocNumberToReceipt);
        mOpenBalancesRecyclerView.setAdapter(mOpenBalancesAdapter);
        findViewById(R.id.receipts_activity_open_balances_empty).setVisibility(openBalances.isEmpty() ? View.VISIBLE : View.GONE);
        update_total_layout();
    }

    /**
     * A document was ticked or unticked (the adapter already stored the state on it).
     */
    public void set_open_balance_checked(RecieptOpenBalances openBalance) {
        // The totals are recomputed from every ticked row, not adjusted by this row's amount.
        update_total_layout();
    }

    /**
     * Shows the open document of this row; a journal entry is described in a message instead.
     */
    public void get_current_doc(RecieptOpenBalances openBalance, View itemView) {
        if (openBalance.getInvoiceType() == 7 || openBalance.getInvoiceType() == 30) {
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.receipts_activity_tnuat_yoman, String.valueOf(openBalance.getDocNum()),
                            openBalance.getDate(), String.valueOf(openBalance.getOpenBalance())))
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            return;
        }
        // Only one document loads at a time. mLoadingDocumentRow holds the row showing a spinner
        // until on_Get_HTML_Finished clears it.
        if (mLoadingDocumentRow != null) {
            AppUtils.showToast(this, getString(R.string.receipts_activity_please_wait_finish_doc_html));
            return;
        }
        // The row view is kept so the reply can swap the spinner back to the button.
        mLoadingDocumentRow = itemView;
        itemView.findViewById(R.id.get_current_doc).setVisibility(View.GONE);
        itemView.findViewById(R.id.progress_load_doc).setVisibility(View.VISIBLE);
        // Type and number go both to the constructor and to execute; the reply comes back through
        // on_Get_HTML_Finished.
        new Task_Get_Document_HTML(this, String.valueOf(openBalance.getInvoiceType()), String.valueOf(openBalance.getDocNum()))
                .execute("the_token", String.valueOf(openBalance.getDocNum()), String.valueOf(openBalance.getInvoiceType()));
    }

    @Override
    public void on_Get_HTML_Finished(String path, String document_type, String document_number, String cardCode,
                                     String Docstatus, boolean isTargetDraft, boolean isDraft) {
        // The row is restored before the failure check, so a failed load also allows the next
        // request.
        if (mLoadingDocumentRow != null) {
            mLoadingDocumentRow.findViewById(R.id.get_current_doc).setVisibility(View.VISIBLE);
            mLoadingDocumentRow.findViewById(R.id.progress_load_doc).setVisibility(View.GONE);
            mLoadingDocumentRow = null;
        }
        // "Fail" is the failure marker passed back as the path; in that case nothing is opened.
        if ("Fail".equals(path)) return;

        // The viewer gets the file path through the CurrentDoc preferences, not through the
        // intent.
        getSharedPreferences("CurrentDoc", Context.MODE_PRIVATE).edit().putString("document_url", path).apply();
        Intent intent = new Intent(this, DocumentHTML.class);
        intent.putExtra("document_number", document_number);
        // document_type is parsed to an Integer, so it must be numeric text or the parse throws.
        intent.putExtra("document_type", Integer.valueOf(document_type));
        intent.putExtra("is_draft", isDraft);
        intent.putExtra("print_action", 1);
        if (cardCode != null) {
            intent.putExtra("document_html_card_code", cardCode);
        }
        startActivity(intent);
    }

    /**
     * Empty until the open balances reply arrives, because the adapter is still null before that.
     */
    private ArrayList<RecieptOpenBalances> getCheckedOpenBalances() {
        ArrayList<RecieptOpenBalances> checked = new ArrayList<>();
        if (mOpenBalancesAdapter != null) {
            for (RecieptOpenBalances openBalance : mOpenBalancesAdapter.getDataSet()) {
                if (openBalance.isChecked()) checked.add(openBalance);
            }
        }
        return checked;
    }

    /**
     * Shows the payment total and the total of the ticked documents.
     */
    public void update_total_layout() {
        // Returns early when called before initializeViews has found the views.
        if (mPaymentTotalTextView == null) return;
        double invoicesTotal = 0;
        for (RecieptOpenBalances openBalance : getCheckedOpenBalances()) {
            invoicesTotal += openBalance.getOpenBalance();
        }
        // Locale.US keeps a dot as the decimal separator; 1234.5 shows as 1234.50 whatever the
        // device language.
        mPaymentTotalTextView.setText(String.format(Locale.US, "%.2f", lastReceipt.getPaymentTotal_LastReceipt()));
        mInvoicesTotalTextView.setText(String.format(Locale.US, "%.2f", invoicesTotal));
    }

    /**
     * Saves the receipt as a draft in the saved documents, once it has a customer.
     */
    public void update() {
        // Nothing is saved until a customer is set, so an untouched screen leaves no draft.
        if (mReceiptDetails.receipt.CardCode == null) return;
        mReceiptDetails.receipt.DocType = 7;
        mReceiptDetails.receipt.DocDate = AppUtils.getTodayDate();
        // DocTotal is the payment total, not the total of the ticked documents.
        mReceiptDetails.receipt.DocTotal = lastReceipt.getPaymentTotal_LastReceipt();
        // Keeps the stored remarks when the field does not exist yet.
        mReceiptDetails.JournalRemarks = mRemarksEditText != null ? mRemarksEditText.getText().toString() : mReceiptDetails.JournalRemarks;
        // The first save inserts and keeps the returned id, so later calls update the same row. An
        // opened draft already has its id.
        if ($_id == 0) {
            $_id = mSavedDocument.insert("orct", mReceiptDetails);
        } else {
            mSavedDocument.update("orct", $_id, mReceiptDetails);
        }
    }

    /**
     * A check was removed: the checks fragment shows the receipt's checks again.
     */
    public void updateCheckList() {
        // Every registered fragment is asked, and only fragments that override the default method
        // react.
        for (FragmentCommunicator fragment : sFragments) {
            fragment.refreshCheckAdapter();
        }
    }

    @Override
    public void onAddCheckRow_Finished(Check check_add) {
        // An added check is handled like a removed one, by refreshing every fragment.
        updateCheckList();
    }

    private CreditCardFragment getCreditCardFragment() {
        // The first match wins. It returns null when no credit card fragment is registered, and
        // every caller checks for that.
        for (FragmentCommunicator fragment : sFragments) {
            if (fragment instanceof CreditCardFragment) return (CreditCardFragment) fragment;
        }
        return null;
    }

    /**
     * The card reader of the printer is connected: wait for a card and pass its data on.
     */
    public void onMagneticCardReadyToSwipe() {
        AppUtils.showToast(this, getString(R.string.receipts_activity_swipe_card_now));
        // The track read waits for a swipe, so it runs on a new thread. The result goes back to
        // the UI thread before the fragment is touched.
        new Thread(() -> {
            String track2 = new ESCPOSPrinter().msrReadTrack2();
            // A null read ends the thread with no message to the user.
            if (track2 == null) return;
            runOnUiThread(() -> {
                // The fragment is looked up again when the card arrives, not when the read
                // started.
                CreditCardFragment fragment = getCreditCardFragment();
                if (fragment != null) fragment.setMagneticCardDetails(track2);
            });
        }).start();
    }

    @Override
    public void onCreditCardTransactionFinished(String response) {
        CreditCardFragment fragment = getCreditCardFragment();
        // The response string is passed on as received.
        if (fragment != null) fragment.setTransactionData(response);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and non-OK results are ignored.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK) {
            CreditCardFragment fragment = getCreditCardFragment();
            if (fragment != null) fragment.connectToBluetooth();
        }
    }

    /**
     * Sends the receipt: the customer, the ticked documents and every payment entered.
     */
    private void createReceipt() {
        // A tap while the previous task is pending or running does nothing, so the receipt is not
        // sent twice.
        if (mCreateReceiptTask != null && mCreateReceiptTask.getStatus() != AsyncTask.Status.FINISHED) return;
        // A draft without a local card still passes, because its stored code is enough.
        if (mBPCard == null && mReceiptDetails.receipt.CardCode == null) {
            AppUtils.showSnackBar(mBPNameTextView, getString(R.string.receipts_activity_snack_bar_massage_select_bp));
            return;
        }
        // A zero or negative payment stops here. No ticked document is required.
        if (lastReceipt.getPaymentTotal_LastReceipt() <= 0) {
            AppUtils.showSnackBar(mBPNameTextView, getString(R.string.receipts_activity_enter_payment));
            return;
        }

        // Payment parts come from lastReceipt, which the fragments fill, and the ticked rows come
        // from the adapter.
        Payment payment = new Payment();
        payment.setCach(lastReceipt.getPayment().getCach());
        payment.setCheckArrayList(lastReceipt.getPayment().getCheckArrayList());
        payment.setCreditCardArrayList(lastReceipt.getPayment().getCreditCardArrayList());
        payment.setBankTransferArrayList(lastReceipt.getPayment().getBankTransferArrayList());
        payment.addOpenBalanceObject(getCheckedOpenBalances());

        ReceiptCreate receipt = new ReceiptCreate();
        receipt.setCardCode(mBPCard != null ? mBPCard.getCardCode() : mReceiptDetails.receipt.CardCode);
        receipt.setAddress(mBPCard != null ? mBPCard.getAddress() : mReceiptDetails.CardAddress);
        receipt.setSlpCode(mCurrentAgent != null ? mCurrentAgent.getSlpCode() : -1);
        // The same remarks text is sent as both comments and journal remarks.
        receipt.setComments(mRemarksEditText.getText().toString());
        receipt.setJournalRemarks(mRemarksEditText.getText().toString());
        receipt.setPayment(payment);

        JSONObject json = receipt.createJSONObject(AppUtils.getToken(this), AppUtils.getDeviceID(this), false);
        mCreateReceiptTask = new Task_Create_Receipt(this);
        // Runs on the thread pool, not the serial executor, so it does not queue behind the open
        // balances task, which uses execute.
        mCreateReceiptTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, json.toString());
    }

    /**
     * Called only for a reply without error: the draft is removed and the screen starts over.
     */
    @Override
    public void on_Create_Receipt_Finished(String result) {
        // Stays empty when the reply is not JSON or has neither key, and the dialog then shows an
        // empty number.
        String docNum = "";
        try {
            JSONObject jsonObject = new JSONObject(result);
            // DocNum is preferred. DocumentNumber is the fallback, and optString gives empty text
            // when it is absent too.
            docNum = jsonObject.has("DocNum") ? jsonObject.getString("DocNum") : jsonObject.optString("DocumentNumber", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The draft is deleted only if it was saved. Resetting $_id makes any later update insert
        // a new draft.
        if ($_id != 0) {
            mSavedDocument.delete("orct", $_id, mReceiptDetails);
            $_id = 0;
        }
        lastReceipt.clearLastReceipt();
        // Every registered fragment clears its fields, including those on tabs not shown.
        for (FragmentCommunicator fragment : sFragments) {
            fragment.clearFields();
        }
        update_total_layout();

        // The dialog cannot be cancelled, so the screen closes only through OK, which finishes the
        // activity.
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.receipts_activity_receipt_created, docNum))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> finish())
                .setCancelable(false)
                .show();
    }
}
