/*
 * Turns a document's item lines into cards in a RecyclerView list: content and section rows share
 * one card layout, while subtotal and free-text special lines use another. The activity's type
 * decides some behaviour, because selection checkboxes, drag, long-click scrolling and row-title
 * overrides only act on Sales or StockTransferActivity screens. Both constructors read three
 * SharedPreferences files, the optional currency table and the row-title list. The four-argument
 * constructor also gives each item its first known bin. onBindViewHolder fills a card from its
 * Item, and replaceDocument_ItemRowTitle_WithTitlesFromSap can then relabel it, while tapping the
 * bin label opens allBinLocationDialog. The adapter edits mDataSet, the caller's own list, in
 * place through moves, swipes, selection and bin picks.
 */
package il.co.quatevo.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.edwardvanraak.materialbarcodescanner.MaterialBarcodeScanner;
import com.edwardvanraak.materialbarcodescanner.MaterialBarcodeScannerBuilder;
import com.google.android.material.textfield.TextInputLayout;

import il.co.quatevo.ApplicationLoader;
import il.co.quatevo.R;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.BinAllocation;
import il.co.quatevo.old_lib.objects.BinCodes;
import il.co.quatevo.old_lib.objects.Currency;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.objects.ItemRowTitleList;
import il.co.quatevo.old_lib.objects.udf.DocumentUDFLines;
import il.co.quatevo.old_lib.objects.udf.UDF1TableMain;
import il.co.quatevo.old_lib.tasks.TaskGetBinAllocationList;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.sales.ItemDetails_Dialog;
import il.co.quatevo.ux.sales.ItemsCatalogFragment;
import il.co.quatevo.ux.sales.Sales;
import il.co.quatevo.ux.wms.StockTransferActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row kinds come from getItemViewType: SECTION_VIEW (0), CONTENT_VIEW (1) and SPECIAL_LINE (2),
 * which is declared further down. The drag, swipe and lookup callbacks named by
 * ReceiptItemInterface are onItemMove, onSwipe, onStartDrag and getItem.
 */
public class ReceiptItemAdapter extends RecyclerView.Adapter<ReceiptItemAdapter.ViewHolder> implements ReceiptItemInterface {
    public static final int CONTENT_VIEW = 1;
    public static final int SECTION_VIEW = 0;

    private Activity mActivity;
    /**
     * The constructors store the caller's list reference without copying it. Selection,
     * reordering, swipes and bin picks therefore change the caller's list directly, and setDataSet
     * replaces the reference.
     */
    public ArrayList<Item> mDataSet;
    private SharedPreferences mLayoutPreferences;
    private SharedPreferences mSettingsPreferences;
    private SharedPreferences mPermissionsPreferences;
    /**
     * onBindViewHolder adds one to this each time it binds a special line, and setDataSet sets it
     * back to zero. Content and section rows subtract it from their position to get the line
     * number they display.
     */
    private int amountOfSpecialLines = 0;
    private RecyclerView.Adapter udf_adapter;
    /**
     * This comes from the enable_support_foreign_currency setting. When it is false,
     * currencyArrayList is never filled and stays null, and every currency branch in this class is
     * skipped.
     */
    private boolean support_foreign_currency;
    private String local_currency;
    private ArrayList<Currency> currencyArrayList;
    /**
     * This holds the exchange rate found by the latest currency lookup. Because it is a field
     * rather than a local, its value stays in place between binds until the next lookup sets it.
     */
    private double currency_rate = 0.0;
    /**
     * This holds the label overrides, where each entry has a document type, a key and a value.
     * They are loaded once in the constructor and matched against the tags the ViewHolder puts on
     * its text views.
     */
    private ItemRowTitleList itemRowTitleList;
    private GeneralRoomHandler generalRoomHandler;
    /**
     * This is the base address for item images: server URL, then "GetImage_/", then the token,
     * then "/". onBindViewHolder appends each item's image link to it.
     */
    private String URL;
    /**
     * This is filled from the theme attribute in the constructor. It is the background for normal
     * rows, while promoted rows are painted grey instead.
     */
    private int cardColor;
    /**
     * This stays null when the two-argument constructor is used, and then no bin picker is wired
     * up. When it is set, every content row shows a bin label that can be tapped.
     */
    private BinCodes binCodes;
    /**
     * This chooses the mode of allBinLocationDialog. True means bins are fetched from the server
     * for the default warehouse, and false means the bin objects already held for the item are
     * listed.
     */
    private boolean isGoodsReceiptsPo;

    /**
     * This constructor is for screens without bins: binCodes stays null and isGoodsReceiptsPo
     * stays false. Otherwise it does the same preference, currency, title and image-URL setup as
     * the bin-aware constructor.
     */
    public ReceiptItemAdapter(Activity activity, ArrayList<Item> data) {
        this.mActivity = activity;
        this.mDataSet = data;
        mLayoutPreferences = this.mActivity.getSharedPreferences("layout_preferences", Context.MODE_PRIVATE);
        mSettingsPreferences = this.mActivity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        mPermissionsPreferences = this.mActivity.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);
        support_foreign_currency = mSettingsPreferences.getBoolean("enable_support_foreign_currency", false);
        local_currency = mSettingsPreferences.getString("local_currency", "ILS");

        // The currency table is only parsed when foreign currency support is on. The binding code
        // only reads it inside support_foreign_currency branches, so it is never touched while
        // still null.
        if (support_foreign_currency)
            currencyArrayList = getCurrencyList();

        itemRowTitleList = new ItemRowTitleList();

        // One handler is used only to load the row titles. A second handler is kept in
        // generalRoomHandler for the weight-unit lookups made on every bind.
        GeneralRoomHandler t_handler = new GeneralRoomHandler(this.mActivity.getApplication());
        itemRowTitleList.setFields(t_handler.getAllItemRowTitleList());
        generalRoomHandler = new GeneralRoomHandler(this.mActivity.getApplication());
        // getServerURL is expected to end with a separator, because "GetImage_/" is appended to it
        // directly.
        URL = AppUtils.getServerURL(mActivity) + "GetImage_/" + AppUtils.getToken(mActivity) + "/";


        // Card colour: the theme's selectable item background
        TypedValue typedValue = new TypedValue();

        // resolveAttribute is called with resolveRefs set to true, so typedValue.data holds the
        // resolved value, and that value is used as the row background colour.
        this.mActivity.getTheme().resolveAttribute(R.attr.selectableItemBackground, typedValue, true);
        cardColor = typedValue.data;

    }

    /**
     * This constructor is for screens with bins. Before any binding, it sets bin codes on data
     * items and, for Sales screens, on the activity's serial-number and batch selections. binCodes
     * must not be null, because its ItemList is read straight away.
     */
    public ReceiptItemAdapter(Activity activity, ArrayList<Item> data, BinCodes binCodes, boolean isGoodsReceiptsPo) {
        this.mActivity = activity;
        this.mDataSet = data;
        this.binCodes = binCodes;
        this.isGoodsReceiptsPo = isGoodsReceiptsPo;
        // This walks every pair of binCodes entry and item. Each item whose code matches and that
        // has no bin location gets the entry's first bin. For example, an entry for item "A" with
        // bins [B1, B2] gives every "A" item without a location the bin code B1 and an allocation
        // list holding only B1's code and AbsEntry.
        for (int i = 0; i < binCodes.ItemList.size(); i++) {
            for (int o = 0; o < data.size(); o++) {
                if (binCodes.ItemList.get(i).ItemCode.equals(data.get(o).getItemCode()) && data.get(o).getBinLocation() == null) {
                    // An entry with an empty bin list is skipped, so get(0) is never called on an
                    // empty list and the item keeps no bin.
                    if(binCodes.ItemList.get(i).BinCodes.size()!=0) {
                        data.get(o).setBinCode(binCodes.ItemList.get(i).BinCodes.get(0).BinCode);
                        List<BinAllocation> binAllocations = new ArrayList<>();
                        BinAllocation binAllocation = new BinAllocation();
                        binAllocation.setBinCode(binCodes.ItemList.get(i).BinCodes.get(0).BinCode);
                        binAllocation.setAbsEntry(binCodes.ItemList.get(i).BinCodes.get(0).AbsEntry);
                        binAllocations.add(binAllocation);
                        data.get(o).setBinAllocationList(binAllocations);
                    }

                }
            }
        }


        mLayoutPreferences = this.mActivity.getSharedPreferences("layout_preferences", Context.MODE_PRIVATE);
        mSettingsPreferences = this.mActivity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        mPermissionsPreferences = this.mActivity.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);
        support_foreign_currency = mSettingsPreferences.getBoolean("enable_support_foreign_currency", false);
        local_currency = mSettingsPreferences.getString("local_currency", "ILS");

        if (support_foreign_currency)
            currencyArrayList = getCurrencyList();

        itemRowTitleList = new ItemRowTitleList();

        GeneralRoomHandler t_handler = new GeneralRoomHandler(this.mActivity.getApplication());
        itemRowTitleList.setFields(t_handler.getAllItemRowTitleList());
        generalRoomHandler = new GeneralRoomHandler(this.mActivity.getApplication());
        URL = AppUtils.getServerURL(mActivity) + "GetImage_/" + AppUtils.getToken(mActivity) + "/";


        // On a Sales screen with serial numbers enabled, each selected serial number whose item
        // code matches a binCodes entry gets that entry's first bin code and AbsEntry. This
        // matches the default bin given to the item rows above.
        if (this.mActivity instanceof Sales) {
            if (mSettingsPreferences.getBoolean("enable_support_serial_numbers", false)) {
                for (int l = 0; l < ((Sales) this.mActivity).getSelectedSerialNumbers().size(); l++) {
                    for (int k = 0; k < binCodes.ItemList.size(); k++) {
                        if (((Sales) this.mActivity).getSelectedSerialNumbers().get(l).getItemCode().equals(binCodes.ItemList.get(k).ItemCode)) {
                            ((Sales) this.mActivity).getSelectedSerialNumbers().get(l).setBinAllocationCode(binCodes.ItemList.get(k).BinCodes.get(0).BinCode);
                            ((Sales) this.mActivity).getSelectedSerialNumbers().get(l).setBinAllocationAbs(binCodes.ItemList.get(k).BinCodes.get(0).AbsEntry);
                        }
                    }
                }
            }

        }
        // The same default-bin copy is done for picked batch numbers when batch support is
        // enabled. Here, entries with an empty bin list are skipped.
        if (this.mActivity instanceof Sales) {
            if (mSettingsPreferences.getBoolean("enable_support_bach_numbers", false)) {
                for (int j = 0; j < ((Sales) this.mActivity).batchNumberPicked.size(); j++) {
                    for (int k = 0; k < binCodes.ItemList.size(); k++) {
                        if (((Sales) this.mActivity).batchNumberPicked.get(j).getItemCode().equals(binCodes.ItemList.get(k).ItemCode) && binCodes.ItemList.get(k).BinCodes.size()!=0) {
                            (((Sales) this.mActivity)).batchNumberPicked.get(j).setBinCode(binCodes.ItemList.get(k).BinCodes.get(0).BinCode);
                            ((Sales) this.mActivity).batchNumberPicked.get(j).setAbsEntry(binCodes.ItemList.get(k).BinCodes.get(0).AbsEntry);
                        }
                    }
                }
            }

        }
        // Card colour: the theme's selectable item background
        TypedValue typedValue = new TypedValue();
        // This is the same theme lookup as in the first constructor, and it supplies cardColor for
        // normal rows.
        this.mActivity.getTheme().resolveAttribute(R.attr.selectableItemBackground, typedValue, true);
        cardColor = typedValue.data;

    }

    /**
     * Special lines are inflated from list_special_line, and every other view type from
     * recite_single_item_new. The ViewHolder then looks up ids from both layouts, so views missing
     * from the inflated layout come back null.
     */
    @NonNull
    @Override
    public ReceiptItemAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view;
        if (viewType != SPECIAL_LINE)
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recite_single_item_new, parent, false);
        else
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_special_line, parent, false);
        return new ReceiptItemAdapter.ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull final
                                 ReceiptItemAdapter.ViewHolder h, final int position) {
        // The item is read once at bind time. The lambdas below capture it together with the bound
        // position.
        final Item item = mDataSet.get(position);
        // Pressing the item image starts a drag through onStartDrag. The listener returns false,
        // so the touch is not consumed and the view still receives the rest of it.
        h.receipt_item_image.setOnTouchListener((view, event) -> {
            if ( event.getActionMasked() == MotionEvent.ACTION_DOWN )
                onStartDrag(h);
            return false;
        });
        // Content and section rows are handled by this branch, and only special lines fall through
        // to the else branch below.
        if (getItemViewType(position) == CONTENT_VIEW || getItemViewType(position) == SECTION_VIEW) {
            // Selected rows always get the same highlight colour. Unselected rows alternate by
            // position: odd positions get a tint and even positions get white. For example,
            // unselected position 3 is tinted, and selecting it switches it to the highlight.
            h.cv.setCardBackgroundColor(position % 2 == 1 ?
                    (!item.selected ? 0xFFF1F8FF : 0xFFFFF0BB) :
                    (item.selected ? 0xFFFFF0BB : 0xFFFFFFFF));

            // For example, position 4 with one special line counted shows ".4", the position plus
            // one minus the special-line count.
            h.lineNumber.setText(String.format(".%s", position + 1 - amountOfSpecialLines));

            h.itemName.setText(item.getItemName());
            h.quantity.setText(mActivity.getString(R.string.receipt_single_item_quantity, item.getQuantity()));
            // The weight falls back to "0" when Wgt is null. When a unit record exists, the text
            // becomes weight plus the unit's display name, or empty if that name is null. When no
            // unit record exists, the weight view is not touched and keeps whatever it showed
            // before.
            String t_weightUnit = item.Wgt == null ? "0" : item.Wgt;
            if (generalRoomHandler.getWeightUnit(item.WgtId) != null) {
                t_weightUnit = generalRoomHandler.getWeightUnit(item.WgtId).UnitDisply != null ? (t_weightUnit + " " + generalRoomHandler.getWeightUnit(item.WgtId).UnitDisply) : "";
                h.weight.setText(mActivity.getString(R.string.receipt_single_item_weight, t_weightUnit));
            }
            h.pack_factor.setVisibility((mPermissionsPreferences.getBoolean("enable_support_pack_factor", false) ? View.VISIBLE : View.GONE));
            // The packs text is the quantity divided by the pack factor when the factor is above
            // 1, and otherwise it is "1". For example, quantity 12 with pack factor 6 shows "2.0".
            h.pack_factor.setText(mActivity.getString(R.string.receipt_single_item_packs, (item.getPackFactor() > 1 ? String.valueOf(Double.valueOf(item.getQuantity()) / item.getPackFactor()) : "1")));
            h.discount.setText(mActivity.getString(R.string.receipt_single_item_discount, String.valueOf(item.getDiscountPrecent())));
            // The net price must be a numeric string, because parseDouble throws on text that is
            // not a number.
            double price_neto = Double.parseDouble(item.getItemNetoPrice());
            h.price_neto.setText(mActivity.getString(R.string.receipt_single_item_price_neto, String.valueOf(Const_Lib.roundDouble(price_neto))));
            // The UDF summary is shown only when the item has UDF objects, and its text comes from
            // get_udf_item.
            h.udf_item.setVisibility((item.getUdfObjects() != null && !item.getUdfObjects().isEmpty()) ? View.VISIBLE : View.GONE);
            h.udf_item.setText(item.getUdfObjects() != null ? get_udf_item(item.getUdfObjects()) : "");
            // Free text needs the enable_add_free_text_to_item_in_document permission and a
            // non-empty value. The text itself is always set, to an empty string when the item has
            // none.
            h.item_free_text.setVisibility((mPermissionsPreferences.getBoolean("enable_add_free_text_to_item_in_document", false) && item.getFreeTxt() != null && !item.getFreeTxt().isEmpty()) ? View.VISIBLE : View.GONE);
            h.item_free_text.setText(item.getFreeTxt() != null ? item.getFreeTxt() : "");
            // The line total is converted only when the item's currency is present, differs from
            // local_currency and the currency table is not empty. Otherwise the raw price and line
            // total strings are shown. For example, a total of 10 in a currency with rate 3.5
            // shows 35.0, after rounding by Const_Lib.roundDouble.
            if (support_foreign_currency) {
                double total_ = Double.valueOf(mDataSet.get(position).getLineTotal());
                if ((mDataSet.get(position).getCurrency() != null && !mDataSet.get(position).getCurrency().isEmpty()) && !mDataSet.get(position).getCurrency().equals(local_currency) && currencyArrayList.size() > 0) {
                    currency_rate = 0.0;
                    // The item currency is compared with each entry's getLocalCurrency, which
                    // getCurrencyList fills from CurrencyCode. If several entries match, the last
                    // match sets the rate.
                    for (int i = 0; i < currencyArrayList.size(); i++) {
                        if (mDataSet.get(position).getCurrency().equals(currencyArrayList.get(i).getLocalCurrency()))
                            currency_rate = Double.valueOf(currencyArrayList.get(i).getExchangeRate());

                    }
                    // currency_rate is a field, reset for each row and set only on a match. At 0.0
                    // the price and total texts are not set here at all.
                    if (currency_rate != 0.0) {
                        h.price_per_one.setText(mActivity.getString(R.string.receipt_single_item_price_bruto, mDataSet.get(position).getItemPrice()));
                        h.total.setText(String.valueOf(Const_Lib.roundDouble(total_ * currency_rate)));
                    }
                } else {
                    h.price_per_one.setText(mActivity.getString(R.string.receipt_single_item_price_bruto, mDataSet.get(position).getItemPrice()));
                    h.total.setText(mActivity.getString(R.string.receipt_single_item_line_total, mDataSet.get(position).getLineTotal()));
                }

            } else {
                h.price_per_one.setText(mActivity.getString(R.string.receipt_single_item_price_bruto, mDataSet.get(position).getItemPrice()));
                h.total.setText(mActivity.getString(R.string.receipt_single_item_line_total, mDataSet.get(position).getLineTotal()));
            }

            // An image link has its spaces replaced with %20 and is then appended to URL. For
            // example, the link "a b.jpg" becomes URL + "a%20b.jpg". Without a link, URL_PANEL
            // stays empty and the placeholder drawable is loaded instead.
            String URL_PANEL = "";
            if (item.getItemImageLink() != null && !item.getItemImageLink().isEmpty()) {
                String url = item.getItemImageLink();
                if (url.contains(" "))
                    url = url.replace(" ", "%20");
                URL_PANEL = URL + url;
            }
            boolean noImageLink = item.getItemImageLink() == null || item.getItemImageLink().isEmpty();
            // The size_image_in_receipt setting works as follows. 0 hides the image, as set
            // further down. 1 loads it at the layout's own size. 2 first forces a 64dp square with
            // 4dp margins. Both loading modes request 100 by 100 pixels, use the error icon on
            // failure and crop to a circle unless circle_image is false.
            if (mSettingsPreferences.getInt("size_image_in_receipt", 0) == 1) {
                RequestBuilder<Drawable> requestBuilder;
                requestBuilder = Glide
                        .with(mActivity)
                        .load(noImageLink ? R.drawable.itemholder : URL_PANEL)
                        .apply(new RequestOptions().override(100, 100))
                        .error(R.drawable.ic_no_image_black_24dp);

                if (mLayoutPreferences.getBoolean("circle_image", true))
                    requestBuilder.circleCrop();
                requestBuilder
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(h.receipt_item_image);
            } else if (mSettingsPreferences.getInt("size_image_in_receipt", 0) == 2) {
                // This 64dp by 64dp layout with weight 0 keeps the image from stretching inside
                // the row's LinearLayout.
                LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(
                        AppUtils.dp2px(mActivity, 64),
                        AppUtils.dp2px(mActivity, 64),
                        0);
                imageLayoutParams.setMargins(AppUtils.dp2px(mActivity, 4), AppUtils.dp2px(mActivity, 4), AppUtils.dp2px(mActivity, 4), AppUtils.dp2px(mActivity, 4));
                h.receipt_item_image.setLayoutParams(imageLayoutParams);
                RequestBuilder<Drawable> requestBuilder;
                requestBuilder = Glide
                        .with(mActivity)
                        .load(noImageLink ? R.drawable.itemholder : URL_PANEL)
                        .apply(new RequestOptions().override(100, 100))
                        .error(R.drawable.ic_no_image_black_24dp);

                if (mLayoutPreferences.getBoolean("circle_image", true))
                    requestBuilder.circleCrop();
                requestBuilder
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(h.receipt_item_image);
            }

            // Row selection exists only on Sales and StockTransferActivity screens. Other screens
            // hide the checkbox, so no row can be selected through it there.
            if ((mActivity instanceof Sales) || (mActivity instanceof StockTransferActivity)) {
                h.checkBoxbSelectRow.setVisibility(View.VISIBLE);
                h.checkBoxbSelectRow.setChecked(item.selected);
                h.checkBoxbSelectRow.setOnCheckedChangeListener(null);
                // The listener writes the new state into the item at the holder's current adapter
                // position. It then redraws the bound row, so the card background changes to or
                // from the selected colour.
                h.checkBoxbSelectRow.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    mDataSet.get(h.getAdapterPosition()).selected = isChecked;

                    try {
                        // Any exception thrown by the redraw is printed and ignored, so the
                        // checkbox change itself is kept.
                        notifyItemChanged(position);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                });

            } else
                h.checkBoxbSelectRow.setVisibility(View.GONE);
            // This visibility is applied after any image load, so size 0 hides the view whether or
            // not an image was loaded.
            h.receipt_item_image.setVisibility(mSettingsPreferences.getInt("size_image_in_receipt", 0) != 0 ? View.VISIBLE : View.GONE);
            // With bin data present, a row that has a bin location shows its first allocation's
            // bin code. Tapping that row opens the picker with every bin object listed for its
            // item code, collected across all matching entries. A row without a bin location shows
            // the pick prompt and passes a null list.
            if (binCodes != null) {
                if (item.getBinLocation() != null) {
                    ArrayList<BinCodes.BinCodesArray.BinCodeObject> binCodeObjects = new ArrayList<>();
                    for (int i = 0; i < binCodes.ItemList.size(); i++) {
                        if (binCodes.ItemList.get(i).ItemCode.equals(item.getItemCode())) {
                            binCodeObjects.addAll(binCodes.ItemList.get(i).BinCodes);
                        }
                    }
                    h.binLocation.setVisibility(View.VISIBLE);
                    // getBinAllocationList must hold at least one entry whenever getBinLocation is
                    // not null, because its first element is read here.
                    h.binLocation.setText(item.getBinAllocationList().get(0).getBinCode());
                    h.binLocation.setOnClickListener(view -> allBinLocationDialog(h, item, binCodeObjects));

                } else {
                    if (binCodes != null) {
                        h.binLocation.setVisibility(View.VISIBLE);
                        h.binLocation.setText(R.string.click_to_pick_bin);
                        h.binLocation.setOnClickListener(view -> allBinLocationDialog(h, item, null));
                    }

                }
            } else {
                if (item.getBinLocation() != null)
                    h.binLocation.setText("ehngouieh");
            }
            // A line promoted from another item is greyed out and its card is disabled. Every
            // other line gets cardColor back and is enabled again, which undoes the grey state
            // left on a recycled holder.
            if (item.getPromoteFromWhichItem() != null && !item.getPromoteFromWhichItem().equals("")) {
                h.cv.setEnabled(false);
                h.recite_layout.setBackgroundColor(mActivity.getResources().getColor(R.color.grey_300));
            } else {
                h.cv.setEnabled(true);
                h.recite_layout.setBackgroundColor(cardColor);
            }
        } else {
            // Special lines of type "S" show the item's SubTotal with the sigma icon and hide the
            // image. Any other type is treated as a text line, which hides the sum views and shows
            // LineText.
            amountOfSpecialLines++;
            if (item.LineType.equals("S")) {
                h.tvSubtotal.setText(item.SubTotal);
                h.ivSpecialLine.setBackgroundResource(R.drawable.ic_sigma);
                h.receipt_item_image.setVisibility(View.GONE);
            } else {
                h.ivSpecialLine.setBackgroundResource(R.drawable.ic_letter_t);
                h.tvSubtotal.setVisibility(View.GONE);
                h.tvSum.setVisibility(View.GONE);
                h.tvText.setText(item.LineText);
                // The text view gets weight 0.5 with full width, so it takes part of the row's
                // space next to the icon or image.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.weight = 0.5f;
                h.tvText.setLayoutParams(params);

                // A text line shows either the letter image, when images are on, or the small
                // special-line icon when the image size setting is 0, but never both.
                h.receipt_item_image.setVisibility(mSettingsPreferences.getInt("size_image_in_receipt", 0) != 0 ? View.VISIBLE : View.GONE);
                h.ivSpecialLine.setVisibility(mSettingsPreferences.getInt("size_image_in_receipt", 0) == 0 ? View.VISIBLE : View.GONE);
                if (mSettingsPreferences.getInt("size_image_in_receipt", 0) == 1) {
                    RequestBuilder<Drawable> requestBuilder =
                            Glide
                                    .with(mActivity)
                                    .load(R.drawable.ic_letter)
                                    .apply(new RequestOptions().override(100, 100))
                                    .error(R.drawable.ic_no_image_black_24dp);

                    requestBuilder.into(h.receipt_item_image);
                } else if (mSettingsPreferences.getInt("size_image_in_receipt", 0) == 2) {
                    LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(
                            AppUtils.dp2px(mActivity, 64),
                            AppUtils.dp2px(mActivity, 64),
                            0);
                    imageLayoutParams.setMargins(AppUtils.dp2px(mActivity, 4), AppUtils.dp2px(mActivity, 4), AppUtils.dp2px(mActivity, 4), AppUtils.dp2px(mActivity, 4));
                    h.receipt_item_image.setLayoutParams(imageLayoutParams);
                    RequestBuilder<Drawable> requestBuilder =
                            Glide
                                    .with(mActivity)
                                    .load(R.drawable.ic_letter)
                                    .apply(new RequestOptions().override(100, 100))
                                    .error(R.drawable.ic_no_image_black_24dp);

                    requestBuilder.into(h.receipt_item_image);
                }
            }

            // A special line promoted from another item gets the grey background, and any other
            // gets cardColor.
            if (item.getPromoteFromWhichItem() != null && !item.getPromoteFromWhichItem().equals(""))
                h.parent.setBackgroundColor(mActivity.getResources().getColor(R.color.grey_300));
            else
                h.parent.setBackgroundColor(cardColor);

            // When promotion is enabled, tapping a promoted special line disables its parent view.
            // Otherwise the tap does nothing here.
            h.parent.setOnClickListener(v -> {
                if (mPermissionsPreferences.getBoolean("enable_promotion", false)) {
                    if (item.getPromoteFromWhichItem() != null && !item.getPromoteFromWhichItem().isEmpty()) {
                        h.parent.setEnabled(false);
                    }
                }

            });
        }
        // Title overrides are applied only to content rows and only when at least one title is
        // loaded. The overrides are written after the default texts, so they replace them.
        if (itemRowTitleList != null && itemRowTitleList.getFields().size() > 0 && h.getItemViewType() == CONTENT_VIEW) {
            replaceDocument_ItemRowTitle_WithTitlesFromSap(h, position, item);
        }
    }

    /**
     * A bin chosen here is written into the item, and on a Sales screen into the matching serial
     * and batch selections. The goods-receipt mode fetches the bin list from the server, and the
     * other mode lists binCodeObjects.
     */
    private void allBinLocationDialog(ViewHolder h, Item item, ArrayList<BinCodes.BinCodesArray.BinCodeObject> binCodeObjects) {
        if (isGoodsReceiptsPo) {

            // The mode flag is saved under isPurchaseDeliveyNote in the settings before the fetch
            // task starts.
            mSettingsPreferences.edit().putBoolean("isPurchaseDeliveyNote", isGoodsReceiptsPo).apply();
            // The task runs on the thread pool with an empty first argument and the
            // default_warehouse_id setting. Its response must be a JSON object with a "List"
            // array, and each element is kept only when parcelJSONObject returns true. A
            // JSONException is printed, and then no dialog is shown.
            new TaskGetBinAllocationList(mActivity, response -> {
                try {
                    JSONObject json = new JSONObject(response);
                    JSONArray bins = json.getJSONArray("List");
                    List<BinAllocation> binAllocationList = new ArrayList<>();
                    for (int i = 0; i < bins.length(); i++) {
                        BinAllocation binAllocation = new BinAllocation();
                        if (binAllocation.parcelJSONObject(bins.get(i).toString()))
                            binAllocationList.add(binAllocation);
                    }
                    // The dialog is built in code as a vertical layout: a header bar, a search
                    // field and the bin list, in that order.
                    Dialog dialog = new Dialog(mActivity, R.style.CustomDialogStyle);
                    LinearLayout linearLayout = new LinearLayout(mActivity);
                    linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT));
                    linearLayout.setOrientation(LinearLayout.VERTICAL);

                    RecyclerView recyclerView = new RecyclerView(new ContextThemeWrapper(mActivity, R.style.ScrollbarRecyclerView));
                    recyclerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT));
                    recyclerView.setHasFixedSize(true);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
                    recyclerView.setLayoutManager(linearLayoutManager);
                    recyclerView.addItemDecoration(new CustomDividerDecoration());
                    // The callback parameter is named position but carries the chosen
                    // BinAllocation. A pick replaces the item's allocations with that single bin,
                    // sets its bin code and closes the dialog. On Sales screens it then copies the
                    // bin to the matching selections, and finally it redraws the whole list.
                    RecyclerView.Adapter adapter = new BinAllocationAdapter(binAllocationList, position -> {
                        BinAllocation binAllocation = (BinAllocation) position;
                        if (binAllocation != null) {
                            List<BinAllocation> binAllocations = new ArrayList<>();
                            binAllocations.add(binAllocation);
                            item.setBinAllocationList(binAllocations);
                            item.setBinCode(binAllocation.getBinCode());
                            dialog.dismiss();
                            if (mActivity instanceof Sales) {
                                if (mSettingsPreferences.getBoolean("enable_support_serial_numbers", false)) {
                                    // The allocation list holds exactly the one bin just chosen.
                                    // Every selected serial number for this item code therefore
                                    // ends up with that bin's AbsEntry and code.
                                    for (int l = 0; l < ((Sales) mActivity).getSelectedSerialNumbers().size(); l++) {
                                        for (int k = 0; k < item.getBinAllocationList().size(); k++) {
                                            if (((Sales) mActivity).getSelectedSerialNumbers().get(l).getItemCode().equals(item.ItemCode)) {
                                                ((Sales) mActivity).getSelectedSerialNumbers().get(l).setBinAllocationAbs(item.getBinAllocationList().get(k).getAbsEntry());
                                                ((Sales) mActivity).getSelectedSerialNumbers().get(l).setBinAllocationCode(item.getBinAllocationList().get(k).getBinCode());
                                            }

                                        }

                                    }
                                }
                            }
                            if (mActivity instanceof Sales) {
                                if (mSettingsPreferences.getBoolean("enable_support_bach_numbers", false)) {
                                    // This is the same copy as above, applied to picked batch
                                    // numbers whose item code matches the chosen item.
                                    for (int j = 0; j < ((Sales) mActivity).batchNumberPicked.size(); j++) {
                                        for (int k = 0; k < item.getBinAllocationList().size(); k++) {
                                            if (((Sales) mActivity).batchNumberPicked.get(j).getItemCode().equals(item.ItemCode)) {
                                                (((Sales) mActivity)).batchNumberPicked.get(j).setAbsEntry(item.getBinAllocationList().get(k).getAbsEntry());
                                                (((Sales) mActivity)).batchNumberPicked.get(j).setBinCode(item.getBinAllocationList().get(k).getBinCode());
                                            }
                                        }
                                    }
                                }
                            }


                            notifyDataSetChanged();
                        }
                    });
                    recyclerView.setAdapter(adapter);
                    LinearLayout linearLayout1 = new LinearLayout(mActivity);
                    linearLayout1.setOrientation(LinearLayout.HORIZONTAL);
                    // The header bar holds a barcode button followed by two white column labels.
                    // Each label has weight 1, so they share the width left beside the 50dp
                    // button.
                    linearLayout1.setBackgroundColor(0xFFF09400);
                    linearLayout1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);

                    ImageButton iv = new ImageButton(mActivity);
                    iv.setScaleType(ImageView.ScaleType.CENTER);
                    iv.setBackground(new ColorDrawable(Color.TRANSPARENT));
                    iv.setImageResource(R.drawable.ic_barcode_black_24dp);
                    iv.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
                    iv.setLayoutParams(new LinearLayout.LayoutParams(AppUtils.dp2px(mActivity, 50), AppUtils.dp2px(mActivity, 50)));
                    SearchView searchView = new SearchView(mActivity);
                    searchView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    searchView.setIconifiedByDefault(false);
                    searchView.setQueryHint(mActivity.getString(R.string.global_search));
                    // Each text change filters the full fetched list on a background thread,
                    // keeping bins whose code contains the typed text ignoring case. The result is
                    // handed to the adapter on the UI thread. Both callbacks return false, leaving
                    // the SearchView's default handling in place.
                    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                        @Override
                        public boolean onQueryTextSubmit(String query) {
                            return false;
                        }

                        @Override
                        public boolean onQueryTextChange(String newText) {
                            ApplicationLoader.getInstance().runOnBackground(() -> {
                                List<BinAllocation> binAllocations = new ArrayList<>();
                                for (BinAllocation binAllocation : binAllocationList
                                ) {
                                    // Every fetched BinAllocation must have a non-null bin code,
                                    // because toLowerCase is called on it.
                                    if (binAllocation.getBinCode().toLowerCase().contains(newText.toLowerCase()))
                                        binAllocations.add(binAllocation);
                                }
                                ApplicationLoader.runOnUIThread(() -> {
                                    if (recyclerView.getAdapter() != null) {
                                        ((BinAllocationAdapter) recyclerView.getAdapter()).setDataSet(binAllocations);
                                    }
                                });
                            });


                            return false;
                        }
                    });

                    // The barcode button starts a rear-camera scan with autofocus and a beep. A
                    // non-empty result is written to the row's bin label text and the dialog is
                    // closed. A null or empty result leaves the dialog open.
                    iv.setOnClickListener(v -> {
                        MaterialBarcodeScanner materialBarcodeScanner = new MaterialBarcodeScannerBuilder()
                                .withActivity(mActivity)
                                .withEnableAutoFocus(true)
                                .withBleepEnabled(true)
                                .withBackfacingCamera()
                                .withText(mActivity.getString(R.string.snd_scanning))
                                .withResultListener(barcode -> {
                                    if (barcode != null) {
                                        if (barcode.rawValue != null && !barcode.rawValue.isEmpty()) {
                                            if (recyclerView.getAdapter() != null) {
                                                h.binLocation.setText(barcode.rawValue);
                                                dialog.dismiss();
                                            }
                                        }

                                    }
                                })
                                .build();
                        // Any exception from starting the scan is printed, and the dialog stays
                        // open.
                        try {
                            materialBarcodeScanner.startScan();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    });
                    TextView textView = new TextView(mActivity);
                    textView.setTextColor(Color.WHITE);
                    textView.setText(ApplicationLoader.context.getString(R.string.bin_allocation));
                    textView.setGravity(Gravity.CENTER);
                    textView.setLayoutParams(params);

                    TextView textView1 = new TextView(mActivity);
                    textView1.setTextColor(Color.WHITE);
                    textView1.setText(ApplicationLoader.context.getString(R.string.sync_bp_item_dialog_inventory));
                    textView1.setText("קוד איתור");
                    textView1.setGravity(Gravity.CENTER);
                    textView1.setLayoutParams(params);
                    // Views are added in order, so the scan button sits at the start of the header
                    // bar.
                    linearLayout1.addView(iv);
                    linearLayout1.addView(textView);
                    linearLayout1.addView(textView1);
                    linearLayout.addView(linearLayout1);
                    linearLayout.addView(searchView);
                    linearLayout.addView(recyclerView);
                    dialog.setContentView(linearLayout);
                    dialog.show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "", mSettingsPreferences.getString("default_warehouse_id", "00"));


        } else {
            // In this mode, nothing is fetched from the server. If binCodeObjects is null, as it
            // is for a row with no bin yet, the RecyclerView gets no adapter and the dialog shows
            // only the header.
            Dialog dialog = new Dialog(mActivity, R.style.CustomDialogStyle);
            LinearLayout linearLayout = new LinearLayout(mActivity);
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            linearLayout.setOrientation(LinearLayout.VERTICAL);

            RecyclerView recyclerView = new RecyclerView(new ContextThemeWrapper(mActivity, R.style.ScrollbarRecyclerView));
            recyclerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            recyclerView.setHasFixedSize(true);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.addItemDecoration(new CustomDividerDecoration());
            RecyclerView.Adapter adapter;
            if (binCodeObjects != null) {
                // BinCodesAdapter receives the item and the dialog together with the bin objects
                // it lists.
                adapter = new BinCodesAdapter(binCodeObjects, mActivity, item, dialog);
                recyclerView.setAdapter(adapter);
            }
            LinearLayout linearLayout1 = new LinearLayout(mActivity);
            linearLayout1.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout1.setBackgroundColor(0xFFF09400);
            linearLayout1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            TextView textView = new TextView(mActivity);
            textView.setTextColor(Color.WHITE);
            textView.setText(ApplicationLoader.context.getString(R.string.bin_allocation));
            textView.setGravity(Gravity.CENTER);
            textView.setLayoutParams(params);

            TextView textView1 = new TextView(mActivity);
            textView1.setTextColor(Color.WHITE);
            textView1.setText(ApplicationLoader.context.getString(R.string.sync_bp_item_dialog_inventory));
            textView1.setGravity(Gravity.CENTER);
            textView1.setLayoutParams(params);

            // This header has three equal-weight column labels and no search field or scan button.
            TextView textView2 = new TextView(mActivity);
            textView2.setTextColor(Color.WHITE);
            textView2.setText(ApplicationLoader.context.getString(R.string.stock_counting_details_whs));
            textView2.setGravity(Gravity.CENTER);
            textView2.setLayoutParams(params);
            linearLayout1.addView(textView);
            linearLayout1.addView(textView1);
            linearLayout1.addView(textView2);
            linearLayout.addView(linearLayout1);
            linearLayout.addView(recyclerView);
            dialog.setContentView(linearLayout);
            dialog.show();
        }

    }

    /**
     * Replaces the default row titles with the titles received from SAP
     * for the current document type, where such titles exist.
     */
    private void replaceDocument_ItemRowTitle_WithTitlesFromSap(ReceiptItemAdapter.ViewHolder h, int position, Item item) {
        // Each title entry whose document type equals the screen's document type and whose key
        // equals a view's tag replaces that view's text with "value amount". For example, the
        // entry ("Quantity", "Qty") on a row with quantity 5 gives "Qty 5". When several entries
        // match the same view, the last one wins.
        if (mActivity instanceof Sales) {
            for (int i = 0; i < itemRowTitleList.getFields().size(); i++) {
                if (((Sales) mActivity).getDocumentType() == itemRowTitleList.getFields().get(i).getDocType() && h.quantity.getTag().equals(itemRowTitleList.getFields().get(i).getKey())) {
                    h.quantity.setText(itemRowTitleList.getFields().get(i).getValue() + " " + item.getQuantity());
                }
                if (((Sales) mActivity).getDocumentType() == itemRowTitleList.getFields().get(i).getDocType() && h.price_per_one.getTag().equals(itemRowTitleList.getFields().get(i).getKey())) {
                    // The price text is never converted. In the foreign-currency case, a non-zero
                    // rate only decides whether the price label is replaced. With a zero rate, the
                    // text set by onBindViewHolder stays.
                    double total = 0.0;
                    if (support_foreign_currency) {
                        total = Double.parseDouble(mDataSet.get(position).getLineTotal());
                        if ((mDataSet.get(position).getCurrency() != null && !mDataSet.get(position).getCurrency().isEmpty()) && !mDataSet.get(position).getCurrency().equals(local_currency) && currencyArrayList.size() > 0) {
                            for (int j = 0; j < currencyArrayList.size(); j++) {
                                if (mDataSet.get(position).getCurrency().equals(currencyArrayList.get(j).getLocalCurrency()))
                                    currency_rate = Double.parseDouble(currencyArrayList.get(j).getExchangeRate());
                            }

                            if (currency_rate != 0.0) {
                                h.price_per_one.setText(itemRowTitleList.getFields().get(i).getValue() + " " + mDataSet.get(position).getItemPrice());
                            }

                        } else
                            h.price_per_one.setText(itemRowTitleList.getFields().get(i).getValue() + " " + mDataSet.get(position).getItemPrice());

                    } else
                        h.price_per_one.setText(itemRowTitleList.getFields().get(i).getValue() + " " + mDataSet.get(position).getItemPrice());
                }
                // The discount label gets the title value followed by the raw discount percent.
                if (((Sales) mActivity).getDocumentType() == itemRowTitleList.getFields().get(i).getDocType() && h.discount.getTag().equals(itemRowTitleList.getFields().get(i).getKey())) {
                    h.discount.setText(itemRowTitleList.getFields().get(i).getValue() + " " + item.getDiscountPrecent());
                }
                // The total works like the bind-time conversion. For example, line total 10 at
                // rate 3.5 with the title "Total" becomes "Total 35.0". Items in local currency,
                // or with no currency, show the raw line-total string after the title.
                if (((Sales) mActivity).getDocumentType() == itemRowTitleList.getFields().get(i).getDocType() && h.total.getTag().equals(itemRowTitleList.getFields().get(i).getKey())) {
                    double total = 0.0;
                    if (support_foreign_currency) {
                        total = Double.parseDouble(mDataSet.get(position).getLineTotal());
                        if ((mDataSet.get(position).getCurrency() != null && !mDataSet.get(position).getCurrency().isEmpty()) && !mDataSet.get(position).getCurrency().equals(local_currency) && currencyArrayList.size() > 0) {
                            for (int j = 0; j < currencyArrayList.size(); j++) {
                                if (mDataSet.get(position).getCurrency().equals(currencyArrayList.get(j).getLocalCurrency()))
                                    currency_rate = Double.parseDouble(currencyArrayList.get(j).getExchangeRate());
                            }

                            if (currency_rate != 0.0) {
                                h.total.setText(itemRowTitleList.getFields().get(i).getValue() + " " + Const_Lib.roundDouble((total * currency_rate)));
                            }

                        } else
                            h.total.setText(itemRowTitleList.getFields().get(i).getValue() + " " + mDataSet.get(position).getLineTotal());

                    } else
                        h.total.setText(itemRowTitleList.getFields().get(i).getValue() + " " + mDataSet.get(position).getLineTotal());

                }
            }
        } else if (mActivity instanceof StockTransferActivity) {
            for (int i = 0; i < itemRowTitleList.getFields().size(); i++) {
                if (((StockTransferActivity) mActivity).getDocumentType() == itemRowTitleList.getFields().get(i).getDocType() && h.quantity.getTag().equals(itemRowTitleList.getFields().get(i).getKey())) {
                    h.quantity.setText(itemRowTitleList.getFields().get(i).getValue() + " " + item.getQuantity());
                }
                if (((StockTransferActivity) mActivity).getDocumentType() == itemRowTitleList.getFields().get(i).getDocType() && h.price_per_one.getTag().equals(itemRowTitleList.getFields().get(i).getKey())) {
                    double total = 0.0;
                    if (support_foreign_currency) {
                        total = Double.parseDouble(mDataSet.get(position).getLineTotal());
                        if ((mDataSet.get(position).getCurrency() != null && !mDataSet.get(position).getCurrency().isEmpty()) && !mDataSet.get(position).getCurrency().equals(local_currency) && currencyArrayList.size() > 0) {
                            for (int j = 0; j < currencyArrayList.size(); j++) {
                                if (mDataSet.get(position).getCurrency().equals(currencyArrayList.get(j).getLocalCurrency()))
                                    currency_rate = Double.parseDouble(currencyArrayList.get(j).getExchangeRate());
                            }

                            if (currency_rate != 0.0) {
                                h.price_per_one.setText(itemRowTitleList.getFields().get(i).getValue() + " " + mDataSet.get(position).getItemPrice());
                            }

                        } else
                            h.price_per_one.setText(itemRowTitleList.getFields().get(i).getValue() + " " + mDataSet.get(position).getItemPrice());

                    } else
                        h.price_per_one.setText(itemRowTitleList.getFields().get(i).getValue() + " " + mDataSet.get(position).getItemPrice());
                }
                if (((StockTransferActivity) mActivity).getDocumentType() == itemRowTitleList.getFields().get(i).getDocType() && h.discount.getTag().equals(itemRowTitleList.getFields().get(i).getKey())) {
                    h.discount.setText(itemRowTitleList.getFields().get(i).getValue() + " " + item.getDiscountPrecent());
                }
                if (((StockTransferActivity) mActivity).getDocumentType() == itemRowTitleList.getFields().get(i).getDocType() && h.total.getTag().equals(itemRowTitleList.getFields().get(i).getKey())) {
                    double total = 0.0;
                    if (support_foreign_currency) {
                        total = Double.parseDouble(mDataSet.get(position).getLineTotal());
                        if ((mDataSet.get(position).getCurrency() != null && !mDataSet.get(position).getCurrency().isEmpty()) && !mDataSet.get(position).getCurrency().equals(local_currency) && currencyArrayList.size() > 0) {
                            for (int j = 0; j < currencyArrayList.size(); j++) {
                                if (mDataSet.get(position).getCurrency().equals(currencyArrayList.get(j).getLocalCurrency()))
                                    currency_rate = Double.parseDouble(currencyArrayList.get(j).getExchangeRate());
                            }

                            if (currency_rate != 0.0) {
                                h.total.setText(itemRowTitleList.getFields().get(i).getValue() + " " + Const_Lib.roundDouble((total * currency_rate)));
                            }

                        } else
                            h.total.setText(itemRowTitleList.getFields().get(i).getValue() + " " + mDataSet.get(position).getLineTotal());

                    } else
                        h.total.setText(itemRowTitleList.getFields().get(i).getValue() + " " + mDataSet.get(position).getLineTotal());

                }
            }
        }
    }


    /**
     * This builds one "Description: value" line for each UDF whose default value is not empty.
     * getDefaultValue must not be null.
     */
    private String get_udf_item(List<DocumentUDFLines> documentUDFLines) {
        String s = "";
        for (int i = 0; i < documentUDFLines.size(); i++) {
            if (!documentUDFLines.get(i).getDefaultValue().isEmpty()) {
                // A field with a table of allowed values shows the description of the first row
                // whose value, field ID and table all match. If no row matches, the field is left
                // out. For example, default "R" with the row R→"Red" for the field "Color" gives
                // "Color: Red". A field without a table shows its raw default value.
                if (documentUDFLines.get(i).getTableMainArrayList().size() > 0) {
                    for (UDF1TableMain row : documentUDFLines.get(i).getTableMainArrayList()) {
                        if (documentUDFLines.get(i).getDefaultValue().equals(row.getFldValue()) && documentUDFLines.get(i).getFieldID() == row.getFieldID() && documentUDFLines.get(i).getTable().equals(row.getTable())) {
                            s += String.format("%s: %s\n", documentUDFLines.get(i).getDescription(), row.getDescr());
                            break;
                        }
                    }
                } else {
                    s += String.format("%s: %s\n", documentUDFLines.get(i).getDescription(), documentUDFLines.get(i).getDefaultValue());
                }

            }

        }

        // The trim removes the newline after the last entry, and an empty result gives an empty
        // string.
        return s.trim();
    }

    @Override
    public int getItemViewType(int position) {
        // The section flag is checked first, so an item marked as both a section and a special
        // line is drawn as a section.
        return mDataSet.get(position).isSection ? SECTION_VIEW : (mDataSet.get(position).isSpecialLine ? SPECIAL_LINE : CONTENT_VIEW);
    }

    public static final int SPECIAL_LINE = 2;


    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    public ArrayList<Item> getDataSet() {
        return mDataSet;
    }

    /**
     * This returns a new list holding the selected Item objects themselves, in list order. It is
     * empty when nothing is selected.
     */
    public List<Item> getSelectedDataSet() {
        List<Item> t_dataSet = new ArrayList<>();
        for (int i = 0; i < mDataSet.size(); i++) {
            if (mDataSet.get(i).selected)
                t_dataSet.add(mDataSet.get(i));
        }

        return t_dataSet;

    }

    /**
     * This is the only place the special-line counter is set back to zero. The text-line edit
     * dialog calls it with the same list just to redraw everything.
     */
    public void setDataSet(ArrayList<Item> data) {
        this.mDataSet = data;
        this.amountOfSpecialLines = 0;
        notifyDataSetChanged();
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // The element is moved by swapping neighbours one step at a time, so the rows in between
        // shift by one. For example, moving from 1 to 3 swaps (1,2) then (2,3): the element ends
        // at 3, and the old elements at 2 and 3 move to 1 and 2.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(mDataSet, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(mDataSet, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
    }


    /**
     * Out-of-range neighbour reads throw, and the exception is caught, leaving that neighbour
     * null. So position 0 has no previous item, and the last row has no next item.
     */
    @Override
    public void onSwipe(int position, List<Item> list, RecyclerView.Adapter<?> adapter) {
        Item prevItem = null, item = null, nextItem = null;
        try {
            prevItem = list.get(position - 1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            item = list.get(position);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            nextItem = list.get(position + 1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // A non-section row whose previous row is a section is removed together with that section
        // when the next row is also a section or there is no next row. For example, swiping 1 in
        // [Section, A, Section] removes the first Section and A, and the notified range starts at
        // 0 with count 2.
        if ((prevItem != null && item != null && nextItem != null && prevItem.isSection && !item.isSection && nextItem.isSection) ||
                (prevItem != null && item != null && nextItem == null && prevItem.isSection && !item.isSection)) {
            list.remove(prevItem);
            list.remove(item);
            adapter.notifyItemRangeRemoved(position - 1, 2);
        } else {
            // Otherwise, with promotion enabled, rows promoted from the swiped item's code are
            // removed first. The scan runs from the end of the list down to index 1, so removals
            // do not shift indexes still to be checked.
            if (mPermissionsPreferences.getBoolean("enable_promotion", false)) {
                for (int i = list.size() - 1; i > 0; i--) {
                    if (list.get(i).getPromoteFromWhichItem() != null && list.get(i).getPromoteFromWhichItem().equals(item.getItemCode()))
                        list.remove(list.get(i));
                }
            }

            list.remove(item);
            // The list must actually be an ArrayList because of this cast. setDataSet then clears
            // the special-line counter and redraws the whole list.
            setDataSet((ArrayList<Item>) list);
        }

    }

    /**
     * The drag is handed to the hosting Sales or StockTransferActivity. Under any other activity,
     * nothing happens.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        if (mActivity instanceof Sales) {
            ((Sales) mActivity).startDrag(viewHolder);
        } else if (mActivity instanceof StockTransferActivity) {
            ((StockTransferActivity) mActivity).startDrag(viewHolder);
        }

    }

    /**
     * A swiped row is removed at once (onSwipe), so no row is ever pending removal.
     */
    public boolean isPendingRemoval(int position) {
        return false;
    }

    @Override
    public Item getItem(int position) {
        return mDataSet.get(position);
    }

    /**
     * This is an inner class, so it can read the adapter's preferences, data list and activity. It
     * looks up views from both layouts, and views missing from the inflated layout stay null.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView getReceipt_item_image() {
            return receipt_item_image;
        }

        CardView cv;
        LinearLayout recite_layout;
        LinearLayout parent;
        TextView lineNumber;
        TextView itemName;
        TextView quantity;
        TextView weight, pack_factor;
        TextView price_per_one, discount, price_neto, total;
        TextView udf_item, item_free_text;
        TextView tvSubtotal, tvSum, tvText;
        ImageView ivSpecialLine, receipt_item_image;
        CheckBox checkBoxbSelectRow;
        TextView binLocation;

        public ViewHolder(final View v) {
            super(v);
            tvSubtotal = v.findViewById(R.id.tv_subtotal);
            tvSum = v.findViewById(R.id.tv_sum);
            tvText = v.findViewById(R.id.tv_text);
            ivSpecialLine = v.findViewById(R.id.special_line_icon);

            cv = v.findViewById(R.id.recite_card);
            recite_layout = v.findViewById(R.id.recite_layout);
            parent = v.findViewById(R.id.parent);
            lineNumber = v.findViewById(R.id.line_number);
            itemName = v.findViewById(R.id.product_name);
            quantity = v.findViewById(R.id.product_quantity);
            // These tags are the keys that replaceDocument_ItemRowTitle_WithTitlesFromSap compares
            // against the title entries.
            if (quantity != null)
                quantity.setTag(ItemRowTitleCategory.QUANTITY);
            weight = v.findViewById(R.id.weight);
            pack_factor = v.findViewById(R.id.pack_factor);
            price_per_one = v.findViewById(R.id.price_per_one);
            if (price_per_one != null)
                price_per_one.setTag(ItemRowTitleCategory.PRICE);
            discount = v.findViewById(R.id.tv_singleitem_discount);
            if (discount != null)
                discount.setTag(ItemRowTitleCategory.DISCOUNT);
            price_neto = v.findViewById(R.id.tv_singleitem_price_neto);
            total = v.findViewById(R.id.total);
            if (total != null)
                total.setTag(ItemRowTitleCategory.LINE_TOTAL);
            udf_item = v.findViewById(R.id.udf_item);
            item_free_text = v.findViewById(R.id.item_free_text);
            receipt_item_image = v.findViewById(R.id.receipt_item_image);
            checkBoxbSelectRow = v.findViewById(R.id.cb_select_row);
            binLocation = v.findViewById(R.id.product_bin_location);

            // The weight view's visibility is set once, when the holder is created, from the
            // allowed_item_weight permission. Binding does not change it later.
            if (weight != null) {
                if (mPermissionsPreferences.getBoolean("allowed_item_weight", false)) {
                    weight.setVisibility(View.VISIBLE);
                } else {
                    weight.setVisibility(View.GONE);
                }
            }

            // Tapping a regular row opens the item details dialog for it. Tapping a text line
            // ("T") opens an editor for its text. Other special lines ignore the tap.
            v.setOnClickListener(v1 -> {
                final Item item = mDataSet.get(getAdapterPosition());
                if (!item.isSpecialLine) {
                    ItemDetails_Dialog.isDialogOpen = true;
                    ItemDetails_Dialog.getInstance(mActivity, mDataSet.get(getAdapterPosition()), "receipt_details_dialog", getLayoutPosition()).show();

                } else {
                    if (item.LineType.equals("T")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        TextInputLayout textInputLayout = new TextInputLayout(mActivity);
                        textInputLayout.setErrorEnabled(true);
                        textInputLayout.setHintEnabled(true);
                        final EditText editText = new EditText(mActivity);
                        // The edited text is limited to 254 characters.
                        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(254)});
                        editText.setText(item.LineText);
                        LinearLayout linearLayout = new LinearLayout(mActivity);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // One 16dp margin params object is shared by the input layout and its
                        // container.
                        int m = AppUtils.dp2px(mActivity, 16);
                        params.setMargins(m, m, m, m);
                        textInputLayout.setLayoutParams(params);
                        linearLayout.setLayoutParams(params);
                        textInputLayout.addView(editText);
                        linearLayout.addView(textInputLayout);
                        builder.setView(linearLayout);
                        builder.setTitle("טקסט")
                                .setPositiveButton(R.string.capture_signature_activity_btn_save, (dialog, which) -> {
                                    item.LineText = editText.getText().toString().trim();
                                    setDataSet(mDataSet);
                                });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                }


            });
            // On Sales and StockTransferActivity screens, a long press asks the catalog fragment
            // to scroll to this item's code. Returning true consumes the press, so the click
            // listener does not also run.
            v.setOnLongClickListener(v1 -> {
                final Item item = mDataSet.get(getAdapterPosition());
                if ((mActivity instanceof Sales) || (mActivity instanceof StockTransferActivity)) {
                    scrollToItemPosition(item.getItemCode());
                }
                return true;
            });

        }
    }

    /**
     * These are the keys put as tags on the quantity, price, discount and total views. They are
     * compared with the keys of the loaded title entries.
     */
    static class ItemRowTitleCategory {
        public static String DISCOUNT = "DiscPrcnt";
        public static String QUANTITY = "Quantity";
        public static String PRICE = "Price";
        public static String LINE_TOTAL = "LineTotal";
    }

    /**
     * The catalog fragment is found by its class's simple name used as a tag. If that fragment is
     * not attached or the code is null, nothing happens.
     */
    private synchronized void scrollToItemPosition(String itemCode) {
        ItemsCatalogFragment fragment = ((ItemsCatalogFragment) (((AppCompatActivity) mActivity).getSupportFragmentManager()
                .findFragmentByTag(ItemsCatalogFragment.class.getSimpleName())));
        if (fragment != null && itemCode != null) {
            fragment.scrollToItemPosition(itemCode);
        }
    }

    /**
     * This reads the cached currency JSON from settings. Entries are parsed only when
     * Error.ErrorCode is 0 and curr_list exists. For example,
     * {"Error":{"ErrorCode":0},"curr_list":[{"CurrencyCode":"USD","CurrencyRate":"3.5"}]} gives
     * one Currency. With no stored value the list is empty, and an empty list makes binding show
     * raw, unconverted values.
     */
    private ArrayList<Currency> getCurrencyList() {
        ArrayList<Currency> currencies = new ArrayList<>();

        try {
            String jsonObjectString = mSettingsPreferences.getString("currency_json_object", null);
            if (jsonObjectString != null) {
                JSONObject jsonObject = new JSONObject(jsonObjectString);
                // getJSONObject throws when "Error" is missing. The catch below swallows that,
                // along with any other JSON error, so the method returns whatever was parsed
                // before the failure.
                if (jsonObject.getJSONObject("Error").getInt("ErrorCode") == 0 && jsonObject.has("curr_list")) {
                    JSONArray object = jsonObject.getJSONArray("curr_list");
                    for (int i = 0; i < object.length(); i++) {
                        JSONObject innerObject = object.getJSONObject(i);
                        Currency currency = new Currency();
                        currency.setLocalCurrency(innerObject.getString("CurrencyCode"));
                        currency.setExchangeRate(innerObject.getString("CurrencyRate"));
                        currencies.add(currency);
                    }
                }
            }
        } catch (JSONException ex) {

        }

        return currencies;
    }

    /**
     * Both codes and symbols map to a display symbol. For example, "EUR", "Eur" and "€" all give
     * "€". Any string not listed, such as "CHF", falls to the default ₪, and a null argument
     * throws in the switch.
     */
    private String getItemCurrencySymbol(String Currency) {
        String currency_symbol;
        switch (Currency) {
            case "₪":
            case "ILS":
                currency_symbol = "₪";
                break;
            case "€":
            case "EUR":
            case "Eur":
                currency_symbol = "€";
                break;
            case "$":
            case "USD":
                currency_symbol = "$";
                break;
            case "£":
            case "GBP":
                currency_symbol = "£";
                break;
            case "₣":
            case "FR":
                currency_symbol = "₣";
                break;
            case "¥":
            case "JPY":
                currency_symbol = "¥";
                break;
            default:
                currency_symbol = "₪";
                break;
        }

        return currency_symbol;
    }

}
