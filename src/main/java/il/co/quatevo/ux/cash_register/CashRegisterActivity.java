/*
 * Keeps a cart of items and a running total and amount paid, where the payments themselves are
 * held by a CashRegisterSum. A sale runs in order: a customer is chosen, which also sets the price
 * list the catalogue is loaded with; items are added to the cart; cash and card payments are
 * entered; charge sends the invoice; setDocumentCreated builds and sends the receipt from the
 * invoice's number; and setReceiptCreated clears the cart and starts a new CashRegisterSum. The
 * totals text views are recomputed after every change to the cart or the payments.
 */
package il.co.quatevo.ux.cash_register;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.BaseActivity;
import il.co.quatevo.R;
import il.co.quatevo.adapters.CashRegisterAdapter;
import il.co.quatevo.adapters.MasterItemAdapter;
import il.co.quatevo.db.Constants;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.Document;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.objects.PriceListListObject;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.DialogSelectBPCard;
import il.co.quatevo.ux.sales.DialogItemGroup;
import il.co.quatevo.ux.sales.SyncBPItemDialog;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Point of sale for tablets: items are picked from the catalogue (by group) into the cart, paid in
 * cash and/or by credit card voucher, and charged as an invoice (DocCreate) followed by its receipt
 * (ReceiptCreate), both sent by CashRegisterSum.
 */
public class CashRegisterActivity extends BaseActivity {

    /**
     * Used both as the invoice's document type and as InvoiceType in the receipt's open invoice,
     * so the two stay the same.
     */
    private static final int DOCUMENT_TYPE_INVOICE = 4;

    /**
     * The same list object is given to the cart adapter and is changed in place, which is why
     * setmDataset is called after each change.
     */
    private final ArrayList<Item> mCart = new ArrayList<>();
    /**
     * The whole catalogue for the current price list; setSelectedItemGroup only filters it and
     * does not reload.
     */
    private ArrayList<Item> mAllItems = new ArrayList<>();
    private BPCard mPassedBp;
    private CashRegisterSum mCashRegisterSum;
    private CashRegisterAdapter mCartAdapter;
    private RecyclerView mItemsRecyclerView;
    private TextView mBPNameTextView, mTotalTextView, mPaidTextView;
    private GeneralRoomHandler mGeneralRoomHandler;
    /**
     * Set by loadItems; getCartTotal looks it up to decide whether VAT is added.
     */
    private String mPriceList;

    /**
     * The customer's price list was brought (SyncBPItemDialog): the items show with its prices.
     */
    private final BroadcastReceiver mPriceListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloading replaces the items adapter, so an item group chosen earlier is dropped and
            // every item shows again.
            loadItems();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cash_register_activity);
        setTitle(R.string.navigation_DRAWER_ITEM_NAME_Cash_register);
        Constants.initializeDrawer(this);

        mGeneralRoomHandler = new GeneralRoomHandler(getApplication());
        // Holds the cash and credit card payments of the current sale; setReceiptCreated replaces
        // it with a fresh one.
        mCashRegisterSum = new CashRegisterSum(this);

        mBPNameTextView = findViewById(R.id.cash_register_bp_name);
        mTotalTextView = findViewById(R.id.cash_register_total_sum);
        mPaidTextView = findViewById(R.id.cash_register_paid_sum);

        mItemsRecyclerView = findViewById(R.id.cash_register_items_recycler_view);
        mItemsRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));

        RecyclerView cartRecyclerView = findViewById(R.id.cash_register_cart_recycler_view);
        cartRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mCartAdapter = new CashRegisterAdapter(this, mCart);
        cartRecyclerView.setAdapter(mCartAdapter);

        findViewById(R.id.cash_register_select_bp_btn).setOnClickListener(v ->
                new DialogSelectBPCard(this, this::setPassedBp).show());
        findViewById(R.id.cash_register_groups_btn).setOnClickListener(v -> {
            DialogItemGroup dialog = new DialogItemGroup();
            dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialogStyle);
            dialog.show(getSupportFragmentManager(), "groups_dialog");
        });
        findViewById(R.id.cash_register_pay_cash_btn).setOnClickListener(v -> askCash());
        findViewById(R.id.cash_register_pay_credit_btn).setOnClickListener(v -> askCreditCard());
        findViewById(R.id.cash_register_charge_btn).setOnClickListener(v -> charge());

        // Registered here and unregistered in onDestroy; the pair must stay matched, or the
        // receiver outlives the activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(mPriceListReceiver, new IntentFilter("sync_ispl_only_price_list_finished"));
        loadItems();
        // With an empty cart and no payments, both totals show 0.00.
        updateTotals();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPriceListReceiver);
        super.onDestroy();
    }

    public BPCard getPassedBp() {
        return mPassedBp;
    }

    /**
     * The customer's price list becomes the current one, as in Sales, so the item dialog asks the
     * server for the prices of that list; its prices are brought as the catalogue brings them.
     */
    private void setPassedBp(BPCard card) {
        mPassedBp = card;
        mBPNameTextView.setText(card.getCardName());
        getSharedPreferences("CurrentDoc", MODE_PRIVATE).edit().putString("1", String.valueOf(card.getPriceListNum())).apply();
        new SyncBPItemDialog(this).showDialogForPriceList(card.getPriceListNum());
    }

    /**
     * The catalogue with the customer's price list (the default list before a customer is chosen).
     */
    private void loadItems() {
        // Before a customer is chosen, the list comes from "bp_price_list_code" in the
        // "current_document" preferences, with "1" when it is not set.
        mPriceList = mPassedBp != null ? String.valueOf(mPassedBp.getPriceListNum())
                : getSharedPreferences("current_document", MODE_PRIVATE).getString("bp_price_list_code", "1");
        mAllItems = (ArrayList<Item>) mGeneralRoomHandler.getAllItemsInnerJoinPrices_ISPL_MU_History(mPassedBp, mPriceList);
        // A null result from the database becomes an empty list, so the filter and the adapter
        // never see null.
        if (mAllItems == null) mAllItems = new ArrayList<>();
        mItemsRecyclerView.setAdapter(new MasterItemAdapter(this, mAllItems, mItemsRecyclerView));
    }

    /**
     * From the item groups dialog: -1 shows every item.
     */
    public void setSelectedItemGroup(int itemGroup) {
        ArrayList<Item> shown = new ArrayList<>();
        for (Item item : mAllItems) {
            // The group is compared as text: group 105 matches an item group id of "105", and -1
            // keeps every item.
            if (itemGroup == -1 || String.valueOf(itemGroup).equals(item.getItemGroupId())) {
                shown.add(item);
            }
        }
        mItemsRecyclerView.setAdapter(new MasterItemAdapter(this, shown, mItemsRecyclerView));
    }

    /**
     * From ItemDetails_Dialog: the line to add, with its quantity and line discount.
     */
    public void addItem(Item item, int position, String quantity) {
        item.setQuantity(quantity);
        // Price 10, quantity 3 and a 10 percent discount give 10 × 3 × 90 / 100 = 27.0, then
        // rounded by Const_Lib.roundDouble; an empty or unparsable quantity counts as 0.
        item.setLineTotal(String.valueOf(Const_Lib.roundDouble(parseDouble(item.getItemPrice()) * parseDouble(quantity) * (100 - item.getDiscountPrecent()) / 100)));
        mCart.add(item);
        mCartAdapter.setmDataset(mCart);
        updateTotals();
    }

    public void removeItem(Item item, int position) {
        // A valid position removes by index; otherwise the first cart entry equal to the item is
        // removed.
        if (position >= 0 && position < mCart.size()) {
            mCart.remove(position);
        } else {
            mCart.remove(item);
        }
        mCartAdapter.setmDataset(mCart);
        updateTotals();
    }

    /**
     * The invoice's total: the lines with VAT unless the price list includes it, as Sales totals a
     * document.
     */
    private double getCartTotal() {
        double total = 0;
        for (Item item : mCart) {
            total += parseDouble(item.getLineTotal());
        }
        PriceListListObject priceList = mGeneralRoomHandler.getPriceListName(mPriceList);
        // Lines of 27.00 and 73.00 give 100.00; the total stays 100.00 when the price list
        // includes VAT, and becomes 117.00 when it does not or is not found.
        return priceList != null && priceList.getIsIncludeVat() != 0 ? total : Const_Lib.roundDouble(total * 1.17);
    }

    private double getPaid() {
        // Cash and card amounts are added as entered, so paid can be larger than the cart total.
        return mCashRegisterSum.getmCash().getCashSum() + mCashRegisterSum.getCreditCardTotal();
    }

    private void updateTotals() {
        // Locale.US keeps a dot as the decimal sign whatever the device locale.
        mTotalTextView.setText(String.format(Locale.US, "%.2f", getCartTotal()));
        mPaidTextView.setText(String.format(Locale.US, "%.2f", getPaid()));
    }

    private void askCash() {
        // The suggested amount is what is still owed; amountEditText shows 0.00 when the customer
        // has already paid enough.
        EditText amount = amountEditText(getCartTotal() - getPaid());
        new AlertDialog.Builder(this)
                .setTitle(R.string.cash_register_activity_cash)
                .setView(amount)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // An empty or non-numeric field parses to 0, so it adds a cash payment of 0.
                    mCashRegisterSum.addCashPaymentMethod(parseDouble(amount.getText().toString()));
                    updateTotals();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void askCreditCard() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText voucher = new EditText(this);
        voucher.setHint(R.string.cash_register_activity_voucher);
        EditText amount = amountEditText(getCartTotal() - getPaid());
        layout.addView(voucher);
        layout.addView(amount);
        new AlertDialog.Builder(this)
                .setTitle(R.string.cash_register_activity_credit_card)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    mCashRegisterSum.addCreditCardPaymentMethod(voucher.getText().toString(), parseDouble(amount.getText().toString()));
                    updateTotals();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private EditText amountEditText(double suggested) {
        EditText amount = new EditText(this);
        // Limits the keyboard to digits and a decimal point.
        amount.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Formatted with Locale.US so the text parses back with Double.parseDouble when the dialog
        // is confirmed.
        amount.setText(String.format(Locale.US, "%.2f", Math.max(suggested, 0)));
        return amount;
    }

    /**
     * Sends the invoice; its receipt follows in setDocumentCreated.
     */
    private void charge() {
        if (mPassedBp == null) {
            AppUtils.showSnackBar(mItemsRecyclerView, getString(R.string.sales_snack_bar_select_bp_first));
            return;
        }
        // Charging needs at least one line and a positive amount paid; the amount paid may still
        // be below the total.
        if (mCart.isEmpty() || getPaid() <= 0) {
            AppUtils.showSnackBar(mItemsRecyclerView, getString(R.string.cash_register_activity_nothing_to_charge));
            return;
        }
        Document document = new Document(this);
        document.setBPCard(mPassedBp);
        document.setDocumentType(DOCUMENT_TYPE_INVOICE);
        document.setSlp(mCurrentAgent);
        document.setDatePosting(AppUtils.getTodayDate());
        document.setDateDelivery(AppUtils.getTodayDate());
        document.setAddress(mPassedBp.getAddress());
        // A new list of the same Item objects, so later changes to mCart do not change the
        // invoice's item list.
        document.setItemList(new ArrayList<>(mCart));
        // Called with true while the invoice is being sent; the failure path in setDocumentCreated
        // and setReceiptCreated call it with false.
        mCartAdapter.removeDeleteIcon(true);
        mCashRegisterSum.createDocument(document.createDocumentJSON());
    }

    /**
     * The invoice was created: pay it with the cash and cards entered.
     */
    public void setDocumentCreated(JSONObject document) {
        try {
            // DocEntry is used when the reply has it, otherwise DocumentNumber; a reply with
            // neither throws JSONException and no receipt is sent.
            int docEntry = document.has("DocEntry") ? document.getInt("DocEntry") : document.getInt("DocumentNumber");

            JSONObject openInvoice = new JSONObject();
            openInvoice.put("InvoiceType", DOCUMENT_TYPE_INVOICE);
            openInvoice.put("DocEntry", docEntry);
            // The amount applied is capped at the invoice total: paid 120.00 against a total of
            // 117.00 applies 117.00.
            openInvoice.put("SumApplied", Math.min(getPaid(), getCartTotal()));
            openInvoice.put("LineId", 0);

            JSONObject payment = new JSONObject();
            payment.put("openInvoiceList", new JSONArray().put(openInvoice));
            // The payment object, already holding the open invoice, goes to CashRegisterSum's
            // getAllPaymentsMethod before it is put into the receipt.
            mCashRegisterSum.getAllPaymentsMethod(payment);

            JSONObject receipt = new JSONObject();
            receipt.put("Token", AppUtils.getToken(this));
            receipt.put("DeviceId", AppUtils.getDeviceID(this));
            receipt.put("Address", mPassedBp.getAddress());
            receipt.put("CardCode", mPassedBp.getCardCode());
            // -1 is sent when there is no current agent.
            receipt.put("SlpCode", mCurrentAgent != null ? mCurrentAgent.getSlpCode() : -1);
            receipt.put("payment", payment);
            receipt.put("IsDraft", false);
            mCashRegisterSum.createReceipt(receipt);
        } catch (JSONException e) {
            e.printStackTrace();
            // Calling it with false on failure undoes the call made when charge sent the invoice.
            mCartAdapter.removeDeleteIcon(false);
        }
    }

    /**
     * The receipt was created: the sale is done and the register is cleared for the next one.
     */
    public void setReceiptCreated(JSONObject receipt) {
        mCart.clear();
        mCartAdapter.setmDataset(mCart);
        mCartAdapter.removeDeleteIcon(false);
        // The new CashRegisterSum drops the finished sale's payments; it is created before
        // updateTotals so the paid amount shows 0.00.
        mCashRegisterSum = new CashRegisterSum(this);
        updateTotals();
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.cash_register_activity_sale_done, receipt.optString("DocNum", "")))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private static double parseDouble(String value) {
        try {
            // null, "" and text such as "abc" all give 0, while "12.5" gives 12.5, so totals never
            // fail on bad input.
            return value != null && !value.isEmpty() ? Double.parseDouble(value) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
