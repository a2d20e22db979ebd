/*
 * Shared base for the sales and purchase document screens: it builds an item search dialog, moves
 * dates forward to an allowed weekday, and fills the document's business-partner card.
 * searchItemInReceipt assembles the dialog in code. Typing filters the item list on a background
 * thread and hands the result to the dialog's own adapter on the UI thread. A tapped result or a
 * scanned barcode finds the matching row in the caller's receipt list, selects it, dismisses the
 * dialog and clicks the row after a delay. initDocumentDetails must run before update(BPCard),
 * which writes into the card it creates and then saves the document.
 */
package il.co.quatevo.ux.sales;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.edwardvanraak.materialbarcodescanner.MaterialBarcodeScanner;
import com.edwardvanraak.materialbarcodescanner.MaterialBarcodeScannerBuilder;

import il.co.quatevo.ApplicationLoader;
import il.co.quatevo.BaseActivity;
import il.co.quatevo.R;
import il.co.quatevo.adapters.CustomDividerDecoration;
import il.co.quatevo.adapters.ReceiptItemAdapter;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.DocumentDetails;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

/**
 * Abstract, so each concrete screen subclasses it and may override update(Doc) to handle a whole
 * document.
 */
public abstract class SalesHelper extends BaseActivity {

    /**
     * Each value equals its own constant name, including the mixed-case ones, so a receiver must
     * compare with exactly the same casing.
     */
    public static final String ACTION_SALES_QUOTATION = "ACTION_SALES_QUOTATION";
    public static final String ACTION_SALES_ORDERS = "ACTION_SALES_ORDERS";
    public static final String ACTION_Sales_RETURN_REQUEST = "ACTION_Sales_RETURN_REQUEST";
    public static final String ACTION_Sales_RESERVE = "ACTION_Sales_RESERVE";
    public static final String ACTION_Sales_A_R_Credit = "ACTION_Sales_A_R_Credit";
    public static final String ACTION_SALES_DELIVERY_NOTES = "ACTION_SALES_DELIVERY_NOTES";
    public static final String ACTION_SALES_RETURNS = "ACTION_SALES_RETURNS";
    public static final String ACTION_PURCHASES_QUOTATION="ACTION_PURCHASES_QUOTATION";

    public static final String ACTION_PURCHASES_ORDER="ACTION_PURCHASES_ORDER";
    public static final String ACTION_PURCHASES_GOODS_RECEIPT_PO="ACTION_PURCHASES_GOODS_RECEIPT_PO";
    public static final String ACTION_PURCHASES_REQUEST="ACTION_PURCHASES_REQUEST";
    public static final String ACTION_SALES_INVOICES = "ACTION_SALES_INVOICES";

    /**
     * The document being edited; this class assigns it only in initDocumentDetails.
     */
    protected DocumentDetails mDocumentDetails;
    protected Bundle mSavedInstanceState;
    protected boolean isCreatingDraftDocument = false;
    protected boolean isDraftCreated = false;

    /**
     * Opens a dialog for finding an item of itemList in the receipt shown by recyclerView, whose
     * adapter must be a ReceiptItemAdapter because both handlers cast to it. A tapped search
     * result is matched to a receipt row by item code, a scan by barcode. With no matching row, or
     * no adapter, nothing happens and the dialog stays open.
     */
    protected void searchItemInReceipt(final RecyclerView recyclerView, final List<Item> itemList) {

        // Initializing the dialog builder and the views of the search dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LinearLayout layout = new LinearLayout(this);
        LinearLayout toolbar = new LinearLayout(this);
        // The themed wrapper gives this list the scrollbar style from
        // R.style.ScrollbarRecyclerView.
        RecyclerView recyclerView1 = new RecyclerView(new ContextThemeWrapper(this, R.style.ScrollbarRecyclerView));
        ImageButton imageButton = new ImageButton(this);
        ImageButton barcodeButton = new ImageButton(this);
        SearchView searchView = new SearchView(this);

        // Setting up the toolbar views
        layout.setOrientation(LinearLayout.VERTICAL);
        toolbar.setOrientation(LinearLayout.HORIZONTAL);
        toolbar.setElevation(AppUtils.dp(this, 2));
        toolbar.setBackgroundColor(Color.WHITE);
        toolbar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        imageButton.setScaleType(ImageView.ScaleType.CENTER);
        imageButton.setBackground(new ColorDrawable(0));
        imageButton.setImageResource(R.drawable.ic_close_black_24dp);
        imageButton.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        imageButton.setLayoutParams(new LinearLayout.LayoutParams(AppUtils.dp2px(this, 50), AppUtils.dp2px(this, 50)));
        // Weight 1 lets the search field take the width left between the two 50 dp buttons, and
        // setMaxWidth lifts SearchView's own width cap.
        searchView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
        // Not iconified, so the query field is shown open rather than as a search icon that must
        // be tapped first.
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getString(R.string.global_search));
        barcodeButton.setScaleType(ImageView.ScaleType.CENTER);
        barcodeButton.setBackground(new ColorDrawable(0));
        barcodeButton.setImageResource(R.drawable.ic_barcode_black_24dp);
        barcodeButton.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        barcodeButton.setLayoutParams(new LinearLayout.LayoutParams(AppUtils.dp2px(this, 50), AppUtils.dp2px(this, 50)));
        TypedValue outValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true);
        // The theme's borderless selectable background replaces the transparent ColorDrawable set
        // earlier, giving both buttons touch feedback.
        imageButton.setBackgroundResource(outValue.resourceId);
        barcodeButton.setBackgroundResource(outValue.resourceId);

        // Initializing a RecyclerView for rendering the item list
        recyclerView1.setHasFixedSize(true);
        recyclerView1.setLayoutManager(new LinearLayoutManager(this));
        recyclerView1.addItemDecoration(new CustomDividerDecoration(16, 16));

        // Adding the views to the layout
        toolbar.addView(barcodeButton);
        toolbar.addView(searchView);
        toolbar.addView(imageButton);
        layout.addView(toolbar);
        layout.addView(recyclerView1);
        builder.setView(layout);
        AlertDialog dialog = builder.create();

        // Keeping the soft keyboard hidden when the dialog opens
        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        // Showing the the window
        dialog.show();

        // The adapter starts on itemList itself; filtering later swaps in new lists and never
        // changes itemList.
        recyclerView1.setAdapter(new SearchItemAdapter(itemList, item -> {
            if (recyclerView.getAdapter() != null) {
                List<Item> receiptItemList = ((ReceiptItemAdapter) recyclerView.getAdapter()).getDataSet();
                for (int i = 0; i < receiptItemList.size(); i++) {
                    // The first receipt row with the same item code wins, and the loop breaks
                    // right after handling it.
                    if (item.getItemCode().equals(receiptItemList.get(i).getItemCode())) {
                        // Scrolling first lets the row get a view holder. The 250 ms delay gives
                        // the layout time to bind it before the click; if the row still has no
                        // holder then, the click is skipped.
                        recyclerView.scrollToPosition(i);
                        // selected is set on the receipt's own item object, and the row is rebound
                        // so it can show the change.
                        receiptItemList.get(i).selected = true;
                        recyclerView.getAdapter().notifyItemChanged(i);
                        final int position = i;
                        recyclerView.postDelayed(() -> {
                            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
                            if (viewHolder != null) {
                                viewHolder.itemView.performClick();
                            }
                        }, 250);
                        // The delayed click is posted on the receipt list, which belongs to the
                        // activity, so dismissing the dialog here does not cancel it.
                        dialog.dismiss();
                        break;
                    }
                }
            }
        }));

        imageButton.setOnClickListener(v -> {
            dialog.dismiss();
        });
        // A new scanner is built on each tap, using the back camera with autofocus and a beep.
        barcodeButton.setOnClickListener(event -> {
            MaterialBarcodeScanner materialBarcodeScanner = new MaterialBarcodeScannerBuilder()
                    .withActivity(this)
                    .withEnableAutoFocus(true)
                    .withBleepEnabled(true)
                    .withBackfacingCamera()
                    .withText(getString(R.string.snd_scanning))
                    .withResultListener(barcode -> {
                        // Missing or empty scans are ignored, as are scans that match no receipt
                        // row.
                        if (barcode != null && barcode.rawValue != null && !barcode.rawValue.isEmpty()) {
                            if (recyclerView.getAdapter() != null) {
                                List<Item> receiptItemList = ((ReceiptItemAdapter) recyclerView.getAdapter()).getDataSet();
                                for (int i = 0; i < receiptItemList.size(); i++) {
                                    Item receiptItem = receiptItemList.get(i);
                                    // An exact, case-sensitive match of the whole barcode, unlike
                                    // the substring search typed into the field.
                                    if (receiptItem.getItemBarCode().equals(barcode.rawValue)) {
                                        recyclerView.scrollToPosition(i);
                                        receiptItem.selected = true;
                                        recyclerView.getAdapter().notifyItemChanged(i);
                                        final int position = i;
                                        // Waits 1000 ms, four times the delay used for a tapped
                                        // search result, before clicking the row.
                                        recyclerView.postDelayed(() -> {
                                            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
                                            if (viewHolder != null) {
                                                viewHolder.itemView.performClick();
                                            }
                                        }, 1000);
                                        dialog.dismiss();
                                        break;
                                    }
                                }
                            }
                        }
                    })
                    .build();

            // A failure to start the scanner is only printed, and the dialog stays open.
            try {
                materialBarcodeScanner.startScan();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            List<Item> tempList;

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each change filters the full itemList again, not the previous result, so
                // deleting characters widens the list. Matching is a case-insensitive substring
                // test on code, name or barcode, so an empty query matches every item; for example
                // "ab" matches the name "Cable".
                ApplicationLoader.getInstance().runOnBackground(() -> {
                    List<Item> tempList = new ArrayList<>();
                    for (Item item : itemList) {
                        if (item.getItemCode().toLowerCase().contains(newText.toLowerCase())
                                || item.getItemName().toLowerCase().contains(newText.toLowerCase())
                                || item.getItemBarCode().toLowerCase().contains(newText.toLowerCase())) {
                            tempList.add(item);
                        }
                    }
                    // The adapter is replaced only on the UI thread, since RecyclerView must not
                    // be changed from the background thread.
                    ApplicationLoader.runOnUIThread(() -> {
                        if (recyclerView1.getAdapter() != null) {
                            ((SearchItemAdapter) recyclerView1.getAdapter()).setDataSet(tempList);
                        }
                    });
                });
                return false;
            }
        });
    }


    /**
     * Moves date forward in place, one day per call, until its DAY_OF_WEEK value (1 to 7) is a
     * member of the set, and stops at once if it already is. Example: Friday (6) with the set {1}
     * passes through Saturday and stops on Sunday. The set holds the day numbers as strings, as
     * the "active_days" setting stores them, and at least one value from 1 to 7, or the recursion
     * never ends.
     */
    protected void validateBusinessDay(Set nonBusinessDaysSet, Calendar date) {
        if (!nonBusinessDaysSet.contains(String.valueOf(date.get(Calendar.DAY_OF_WEEK)))) {
            // Despite its name, this holds the day of the year. With a lenient Calendar, the
            // default, day 366 of a 365-day year normalises to 1 January of the next year, so the
            // loop crosses year ends.
            int dayOfWeek = date.get(Calendar.DAY_OF_YEAR);
            date.set(Calendar.DAY_OF_YEAR, dayOfWeek + 1);
            validateBusinessDay(nonBusinessDaysSet, date);
        }
    }

    /**
     * Shows one plain text row per item name, keeps a reference to whatever list it is given, and
     * reports taps through the callback.
     */
    private class SearchItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<Item> mDataSet;
        private SearchItemCallback mListener;

        public SearchItemAdapter(List<Item> dataSet, SearchItemCallback listener) {
            mDataSet = dataSet;
            mListener = listener;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(new TextView(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            // Only the name is shown, although filtering also matches code and barcode.
            viewHolder.itemName.setText(mDataSet.get(position).getItemName());
            viewHolder.itemName.setOnClickListener(v -> {
                // The position is read at tap time; it is unknown until a new data set is laid out.
                int adapterPosition = viewHolder.getAdapterPosition();
                if (mListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    mListener.OnItemClick(mDataSet.get(adapterPosition));
                }
            });
        }

        @Override
        public int getItemCount() {
            return mDataSet.size();
        }

        @Override
        public int getItemViewType(int position) {
            // A single view type, because every row is the same TextView.
            return 1;
        }

        /**
         * Replaces the whole list and redraws every row; no difference between the old and new
         * lists is computed.
         */
        public void setDataSet(List<Item> dataSet) {
            mDataSet = dataSet;
            notifyDataSetChanged();
        }

        private class ViewHolder extends RecyclerView.ViewHolder {

            TextView itemName;

            public ViewHolder(View view) {
                super(view);
                // The row view is the TextView itself, so no layout is inflated.
                itemName = (TextView) view;
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
                itemName.setLayoutParams(layoutParams);
                itemName.setTextAppearance(SalesHelper.this, android.R.style.TextAppearance_Medium);
                itemName.setPadding(AppUtils.dp2px(SalesHelper.this, 16), AppUtils.dp2px(SalesHelper.this, 8), AppUtils.dp2px(SalesHelper.this, 16), AppUtils.dp2px(SalesHelper.this, 8));
                itemName.setTextColor(Color.BLACK);
                TypedValue outValue = new TypedValue();
                view.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                itemName.setBackgroundResource(outValue.resourceId);
            }
        }
    }

    /**
     * Receives the tapped item from the adapter's current, possibly filtered, list.
     */
    public interface SearchItemCallback {
        void OnItemClick(Item item);
    }

    /**
     * Creates an empty document with a card and five empty lists. It must run before
     * update(BPCard), which writes into that card.
     */
    protected void initDocumentDetails(){
        mDocumentDetails = new DocumentDetails();
        mDocumentDetails.doc = new DocumentDetails.Doc();
        mDocumentDetails.doc.Card = new DocumentDetails.Doc.Card();
        mDocumentDetails.doc.item_list = new ArrayList<>();
        mDocumentDetails.doc.bach_list = new ArrayList<>();
        mDocumentDetails.doc.sn_list = new ArrayList<>();
        mDocumentDetails.doc.udf_item_list = new ArrayList<>();
        mDocumentDetails.doc.udf_list = new ArrayList<>();
    }
    /**
     * Does nothing here; subclasses override it to act on a whole document.
     */
    protected void update(final DocumentDetails.Doc doc){}

    /**
     * Copies the business partner's fields onto the current document's card and then saves the
     * document. Throws NumberFormatException when the payment terms group number is not an integer
     * string.
     */
    protected void update(BPCard bpCard) {
        mDocumentDetails.doc.Card.Address = bpCard.getAddress();
        mDocumentDetails.doc.Card.AttachmentEntry = bpCard.getAttachmentEntry();
        mDocumentDetails.doc.Card.CardCode = bpCard.getCardCode();
        mDocumentDetails.doc.Card.CardName = bpCard.getCardName();
        mDocumentDetails.doc.Card.CardType = bpCard.getCardType();
        mDocumentDetails.doc.Card.City = bpCard.getCity();
        mDocumentDetails.doc.Card.CntctPrsn = bpCard.getCntctPrsn();
        mDocumentDetails.doc.Card.Company_ID = bpCard.getCompany_ID();
        mDocumentDetails.doc.Card.CreditLimit = bpCard.getCreditLimit();
        mDocumentDetails.doc.Card.Discount = bpCard.getDiscount();
        mDocumentDetails.doc.Card.EMail = bpCard.getEMail();
        mDocumentDetails.doc.Card.Fax = bpCard.getFax();
        mDocumentDetails.doc.Card.Free_Text = bpCard.getFree_Text();
        mDocumentDetails.doc.Card.GroupCode = bpCard.getGroup_Code();
        mDocumentDetails.doc.Card.MailAddres = bpCard.getMailAddres();
        mDocumentDetails.doc.Card.Notes = bpCard.getNotes();
        mDocumentDetails.doc.Card.PaymentTermsGroupNum = Integer.parseInt(bpCard.getPaymentTermsGroupNum());
        mDocumentDetails.doc.Card.Phone1 = bpCard.getPhone1();
        mDocumentDetails.doc.Card.Phone2 = bpCard.getPhone2();
        mDocumentDetails.doc.Card.Picture = bpCard.getPicture();
        mDocumentDetails.doc.Card.PriceListNum = bpCard.getPriceListNum();
        mDocumentDetails.doc.Card.Series = bpCard.getSeries();
        mDocumentDetails.doc.Card.SlpCode = bpCard.getSlpCode();
        // Street is set to an empty string instead of being copied from bpCard.
        mDocumentDetails.doc.Card.Street = "";

        mDocumentDetails.doc.Card.ZipCode = bpCard.getZipCode();
        // isNewCard ends up false even if the document held a new card before this call.
        mDocumentDetails.doc.Card.isNewCard = false;

        // The save uses the "sale" key and $_id for every subclass that calls this method.
        mSavedDocument.update("sale", $_id, mDocumentDetails.doc);
    }
}
