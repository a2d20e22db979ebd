/*
 * Builds an inventory transfer document (document type 67) or a transfer request (type
 * 1250000001), then sends it through TaskCreateOrUpdateStockTransfer. The user picks a source and
 * a target warehouse and an optional business partner, then adds lines from the catalog fragment,
 * by drag and drop, or in fast mode. The line list mDataSet is shared by the RecyclerView adapter,
 * the totals strip and the JSON builder. Each change is mirrored into mSavedDocument under $_id,
 * with the header in "owtr" and the lines in "wtr1". onCreate must call initializeIntent before
 * initializeViews, initializeFab and initializeBottomSheet, because those read the document type
 * and edit flags it sets.
 */
package il.co.quatevo.ux.wms;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import il.co.quatevo.ApplicationLoader;
import il.co.quatevo.BaseActivity;
import il.co.quatevo.R;
import il.co.quatevo.adapters.AlternativeItemsAdapter;
import il.co.quatevo.adapters.ReceiptItemAdapter;
import il.co.quatevo.db.Constants;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.BPGroup;
import il.co.quatevo.old_lib.objects.BatchNumber;
import il.co.quatevo.old_lib.objects.BatchNumberList;
import il.co.quatevo.old_lib.objects.BinAllocation;
import il.co.quatevo.old_lib.objects.BinCodes;
import il.co.quatevo.old_lib.objects.Currency;
import il.co.quatevo.old_lib.objects.CustomRecyclerView;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.objects.ItemSerialDetails;
import il.co.quatevo.old_lib.objects.ObjectViewList;
import il.co.quatevo.old_lib.objects.UserQuery;
import il.co.quatevo.old_lib.objects.Warehouse;
import il.co.quatevo.old_lib.objects.stock_transfer.StockTransfer;
import il.co.quatevo.old_lib.objects.stock_transfer.StockTransferDetails;
import il.co.quatevo.old_lib.objects.stock_transfer.StockTransferLines;
import il.co.quatevo.old_lib.objects.supply_chain.pod.PODCollectList;
import il.co.quatevo.old_lib.objects.udf.DocumentUDFLines;
import il.co.quatevo.old_lib.tasks.TaskGetItemBatchNumbersWithBinAllocations_;
import il.co.quatevo.old_lib.tasks.TaskGetItemBuiltQueries;
import il.co.quatevo.old_lib.tasks.Task_Get_Document_HTML;
import il.co.quatevo.old_lib.tasks.Task_Get_ItemBinLocations;
import il.co.quatevo.old_lib.tasks.Task_Get_Item_Alternative_Items;
import il.co.quatevo.old_lib.tasks.Task_Get_Items_Serial_Numbers;
import il.co.quatevo.old_lib.tasks.stock_transfer.TaskCreateOrUpdateStockTransfer;
import il.co.quatevo.old_lib.tasks.supply_chain.pod.TaskESDCloseItemsOnPack;
import il.co.quatevo.old_lib.tasks.supply_chain.pod.TaskESDGetItemsFromPack;
import il.co.quatevo.old_lib.tasks.udf.Task_Get_Item_UDF;
import il.co.quatevo.old_lib.tasks.udf.Task_Get_Item_UDF_Empty;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.BachNumberDialog;
import il.co.quatevo.ux.SerialNumbersDialog;
import il.co.quatevo.ux.Syncronize;
import il.co.quatevo.ux.sales.BPDetails_Dialog;
import il.co.quatevo.ux.sales.BPartnersFragment;
import il.co.quatevo.ux.sales.DocumentHTML;
import il.co.quatevo.ux.sales.ItemDetails_Dialog;
import il.co.quatevo.ux.sales.ItemsCatalogFragment;
import il.co.quatevo.ux.sales.SalesUtils;
import il.co.quatevo.ux.settings.DialogSelectWarehouse;
import il.co.quatevo.ux.stickers.DialogPrintSticker;
import il.co.quatevo.ux.utilities.ViewAnimationUtils;
import il.co.quatevo.ux.wms.bin_allocation.DialogBinAllocation;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own drag listener for two drop targets: the BP card strip and the floating
 * menu. It also receives the callbacks for document creation, alternative-item lookup and document
 * HTML download.
 */
public class StockTransferActivity extends BaseActivity implements View.OnDragListener,
        TaskCreateOrUpdateStockTransfer.CallBack, Task_Get_Item_Alternative_Items.Post_Run_Callback,
        Task_Get_Document_HTML.Post_Run_Callback, AlternativeItemsAdapter.On_Alternative_Item_Clicked {

    //***********************
    //*******Variables*******
    //***********************
    private static final short WHS_FROM = 0;
    /**
     * WHS_FROM (0) and WHS_TO (1) are the two values of flag that setWarehouse switches on. A
     * click handler sets flag before the warehouse dialog opens, so the chosen warehouse goes to
     * the right side.
     */
    private static final short WHS_TO = 1;

    /**
     * These are the intent actions initializeIntent switches on. STOCK_TRANSFER sets document type
     * 67. STOCK_TRANSFER_REQUEST and STOCK_TRANSFER_EDIT both set type 1250000001, and EDIT also
     * marks the saved copy as an edit.
     */
    public static final String STOCK_TRANSFER = "STOCK_TRANSFER";
    public static final String STOCK_TRANSFER_EDIT = "STOCK_TRANSFER_EDIT";
    public static final String STOCK_TRANSFER_REQUEST = "STOCK_TRANSFER_REQUEST";
    /**
     * The field is static, so the value is shared by every instance and outlives the activity.
     * setSelectedBP writes it, and so does the default-BP setup in initializeViews.
     */
    public static boolean isCardSelected = false;

    /**
     * In-memory copy of the document whose rows live in mSavedDocument. onCreate creates an empty
     * one only when there is no saved state, and cleanDocuments sets it to null. After that,
     * setWarehouse, setSelectedBP and setAdditionalSetting no longer write to storage.
     */
    private StockTransferDetails mStockTransferDetails;
    /**
     * Set only by initializeIntent. It decides the title, the due-date handling, the delivery-date
     * reminder and which validations apply.
     */
    private int mDocumentType;
    /**
     * onPause fills this with a snapshot of itemUdfObjectsEmpty. onCreate reads it back when it is
     * not null.
     */
    Bundle outState;

    /**
     * Kept so that setStockTransferDetails can pass "no saved state" as the cardSelected argument
     * of setSelectedBP.
     */
    private Bundle mSavedInstanceState;

    /**
     * Each of the three create/update buttons sets this just before calling createDocument.
     * createDocumentJSON then copies it into the IsDraft field.
     */
    private boolean isDraft = false;

    private GeneralRoomHandler generalRoomHandler;

    /**
     * Result of the pack lookup in getESDItemsForPackPOD. Its PackItems item codes decide which
     * lines get marked as selected.
     */
    private PODCollectList mPODCollect;

    /**
     * The header values from comments down to documentDate come from a loaded document or from
     * setAdditionalSetting. They go into the JSON unchanged, and cleanDocuments resets them to
     * null.
     */
    private String comments;

    private String journal_remarks;

    private String postingDate;

    /**
     * For type 67, createDocumentJSON always sends a null due date, whatever this holds. The
     * delivery-date dialog in createDocument can overwrite it.
     */
    private String dueDate;

    private String documentDate;

    /**
     * Global discount as a percentage, parsed from ed_document_global_discount.
     * updateDocumentTotal applies it. When parsing fails, most callers keep the previous value.
     */
    Double document_global_discount = 0.0;


    /**
     * Date in dd/MM/yyyy form, picked through the "today" or calendar option of the delivery-date
     * dialog. createDocumentJSON copies it into dueDate and then resets it to null.
     */
    String date_from_calender_dialog;
    /**
     * Gate for the delivery-date reminder in createDocument. While it is true, a transfer request
     * opens the dialog instead of being sent. Each dialog choice sets it to false and calls
     * createDocument again. createDocumentJSON sets it back to true for the next document.
     */
    private boolean dateFromCalenderIsEmpty = true;

    //===========================
    //+++++++++Bottom sheet++++++
    //===========================
    private LinearLayout mBottomSheetLayout;
    /**
     * Stays null on a landscape tablet, where the layout shows both panes side by side. Every use
     * of it checks for null.
     */
    private BottomSheetBehavior mBottomSheetBehavior;
    /**
     * True only on a landscape tablet. In that mode setBottomSheetSate does nothing, and
     * toggleBottomSheet cycles the two hidden layouts instead of moving a sheet.
     */
    private boolean mLockBottomSheet = false;
    /**
     * Cycle index for the locked layout. 0 shows both panes, 1 shows only the sheet pane, and 2
     * shows only the content pane. toggleBottomSheet moves 0→1→2→0.
     */
    private int mBottomLandscapeState = 0;

    private CoordinatorLayout hidden_layout_content_sales, hidden_layout_bottom_sheet;

    //===========================
    //+++++++++Views++++++++++++++
    //===========================
    private EditText ed_document_global_discount;
    /**
     * Kept in a field so the same watcher instance stays attached. setSelectedBP writing the BP
     * discount into the field fires it too, which recomputes the totals.
     */
    private TextWatcher ed_document_global_discount_watcher;
    private ImageView documentAdditionalOptions;
    private TextView tv_document_global_discount_converted_to;
    private FloatingActionButton fabCreateDocument, fabCreateDraft, fabUpdateDocument;
    private LinearLayout layoutSelectBPCard;
    private LinearLayout global_discount_tv_holder;
    private TextView toWhs;
    private TextView fromWhs;
    /**
     * Holds WHS_FROM or WHS_TO. The warehouse click handlers and setStockTransferDetails set it
     * before calling setWarehouse or opening the warehouse dialog.
     */
    private short flag;
    private TextView subtotal_with_tax, tv_s_total, tv_maam;
    private TextView prod_quant;
    FloatingActionMenu fabMenu;
    private TextView bpName;
    private TextView bpCode;
    private ImageButton btnPrintStickers;
    private ImageButton btnSearchLocations;


    //===========================
    //+++++++++Menu++++++++++++++
    //===========================
    private final int mMenuToggle = 1;
    private final int mMenuItemFragment = 2;
    private final int mMenuBPFragment = 3;


    //===========================
    //+++++++++Fragments+++++++++
    //===========================
    private boolean isItemFragmentState = false;

    //===========================
    //++++++document JSON+++++++++
    //===========================
    private BPCard mSelectedBP;
    /**
     * mSelectedToWhs and mSelectedFromWhs come from the warehouse dialog, the stored defaults or a
     * loaded document. createDocument, addOrUpdateItem and the fast-mode methods refuse to add or
     * send while either one is null.
     */
    private Warehouse mSelectedToWhs;
    private Warehouse mSelectedFromWhs;

    /**
     * Lets fragments and dialogs read the warehouses the user picked.
     */
    public Warehouse getmSelectedFromWhs() {
        return mSelectedFromWhs;
    }

    public Warehouse getmSelectedToWhs() {
        return mSelectedToWhs;
    }

    //===========================
    //++++++document navigate+++++++++
    //===========================
    private boolean isEditDocument = false;
    private boolean isDocCopyTo = false;
    /**
     * The base document number, taken from the intent or from the loaded document. It is sent as
     * BaseEntry on lines not flagged isCopyTo, and it drives the pack lookup in
     * getESDItemsForPackPOD.
     */
    private int mDocumentNumber;

    //===========================
    //++++++document selected Items+++++++++
    //===========================
    ArrayList<Item> mDataSet;
    /**
     * The item last dropped onto the floating menu. It opens the item details dialog.
     */
    private Item mSelectedItem;

    //===========================
    //++++++drag and drop Items+++++++++
    //===========================
    RecyclerView mRecyclerView;
    /**
     * Created in initItemTouchHelper. startDrag uses it to begin a row drag.
     */
    private ItemTouchHelper mItemTouchHelper;

    public RecyclerView getmRecyclerView() {
        return mRecyclerView;
    }

    /**
     * Empty UDF templates for the current document type. They come from Room first, then from a
     * server task, and are saved across restarts through onSaveInstanceState and onPause.
     */
    private List<DocumentUDFLines> itemUdfObjectsEmpty;
    public List<DocumentUDFLines> getItemUdfObjectsEmpty() {
        return itemUdfObjectsEmpty;
    }
    /**
     * Filled once from Room in initializeViews and exposed to fragments through the getter.
     */
    private ObjectViewList objectViewListEmpty;

    public ObjectViewList getObjectViewListEmpty() {
        return objectViewListEmpty;
    }

    private TaskESDGetItemsFromPack mTaskESDGetItemsFromPack;

    private TaskESDCloseItemsOnPack mTaskESDCloseItemsOnPack;

    /**
     * Sent as the document's batch numbers in createDocumentJSON and cleared by cleanDocuments.
     */
    private ArrayList<BatchNumber> selectedBatchNumbers = new ArrayList<>();

    public ArrayList<BatchNumber> getSelectedBatchNumbers() {
        return selectedBatchNumbers;
    }

    /**
     * Shared with SerialNumbersDialog, which receives it as its selection list. Its bin entries
     * become binAllocationOut when the source warehouse uses bin allocation.
     */
    private ArrayList<ItemSerialDetails> selectedSerialNumbers;

    public ArrayList<ItemSerialDetails> getSelectedSerialNumbers() {
        return selectedSerialNumbers;
    }

    /**
     * Shared with BachNumberDialog as its picked list. deleteItemFromDocument removes the entries
     * whose item code matches the deleted line.
     */
    public ArrayList<BatchNumber> batchNumberPicked = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_transfer);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        Constants.initializeDrawer(this);

        generalRoomHandler = new GeneralRoomHandler(getApplication());
        // Both flags decide the bottom-sheet mode in initializeBottomSheet. A tablet in landscape
        // gets a locked split view instead of a sheet.
        isTablet = getResources().getBoolean(R.bool.is_tablet);
        isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        mSavedInstanceState = savedInstanceState;

        // On a restart the document is reloaded from mSavedDocument through the saved $_id
        // instead, so an empty document is created only on a fresh start.
        if (savedInstanceState == null)
            initStockTransferDetails();

        if (outState != null)
            itemUdfObjectsEmpty = (List<DocumentUDFLines>) outState.getSerializable("itemUdfObjectsEmpty");

        // Must run before the view setup. It sets mDocumentType, which
        // getItemUdfObjectsForPersonalView uses, and isEditDocument, which initializeFab uses to
        // pick between the update button and the create/draft buttons.
        initializeIntent(savedInstanceState);
        initializeViews();
        // initializeFab has to come before initializeBottomSheet, because the latter sets the
        // visibility of fabCreateDocument and fabCreateDraft.
        initializeFab();
        initializeBottomSheet();

        replaceToItemFragment();

        // Each button disables itself for 1000 ms, so a double tap cannot call createDocument
        // twice and send two documents.
        fabCreateDocument.setOnClickListener(v -> {
            v.setEnabled(false);
            v.postDelayed(() -> v.setEnabled(true), 1000);

            isDraft = false;
            createDocument();
        });

        fabCreateDraft.setOnClickListener(v -> {
            v.setEnabled(false);
            v.postDelayed(() -> v.setEnabled(true), 1000);

            isDraft = true;
            createDocument();
        });

        fabUpdateDocument.setOnClickListener(v -> {
            v.setEnabled(false);
            v.postDelayed(() -> v.setEnabled(true), 1000);

            isDraft = false;
            createDocument();
        });


        //get item UDF
        if (mSettingsPreferences.getBoolean("item_udf_in_reciept", false)) {
            new Task_Get_Item_UDF(this, result -> {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject ErrorJsonObject = jsonObject.getJSONObject("Error");
                    int isError = ErrorJsonObject.getInt("ErrorCode");

                    if (isError == 0) {
                        ArrayList<DocumentUDFLines> udfObjects = new ArrayList<>();
                        JSONArray jsonArray = jsonObject.getJSONArray("udf_list");

                        for (int j = 0; j < jsonArray.length(); j++) {
                            DocumentUDFLines myUdf = new DocumentUDFLines();
                            if (myUdf.parcelJSONObject(jsonArray.getJSONObject(j).toString())) {
                                udfObjects.add(myUdf);
                            }
                        }

                        final SharedPreferences preferences = getSharedPreferences("CurrentDoc", Context.MODE_PRIVATE);
                        final SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("item_udf", jsonArray.toString());
                        editor.apply();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).execute(String.valueOf(mDocumentType));
        }

        // Clears a leftover temporary key from a previous session before this document starts.
        mTempPreferences.edit().remove("item_udf_for_build_query").apply();

        // A single receiver serves both actions, and onDestroy unregisters it once.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("sync_ispl_mu_history_finished"));
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("update_image_finished"));
    }


    //===========================
    //+++++++++Menu+++++++++++++
    //===========================
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        menu.add(0, mMenuToggle, 3, "").setIcon(R.drawable.ic_outline_description_24).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        menu.add(0, mMenuItemFragment, 2, "").setIcon(R.drawable.ic_outline_shopping_cart_24).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        if (mSettingsPreferences.getString("default_bp_code_default_preferences", "").isEmpty())
            menu.add(0, mMenuBPFragment, 1, "").setIcon(R.drawable.ic_outline_group_24).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    /**
     * The sheet is collapsed before a fragment swap, so the newly opened list is visible. The
     * document toggle first closes an open floating menu so the two do not overlap.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case mMenuBPFragment:
                setBottomSheetSate(BottomSheetBehavior.STATE_COLLAPSED);
                replaceToBPFragment();
                break;
            case mMenuItemFragment:
                setBottomSheetSate(BottomSheetBehavior.STATE_COLLAPSED);
                replaceToItemFragment();
                break;
            case mMenuToggle: {
                if (fabMenu.isOpened())
                    fabMenu.close(true);
                toggleBottomSheet();
                break;
            }
        }
        return true;
    }

    //************************************
    //*********Initialize Methods*********
    //************************************

    //===========================
    //++++++Views++++++++++++++++
    //===========================
    private void initializeViews() {
        //----Drop View for Editing item---------
        mRecyclerView = findViewById(R.id.recycler_view_stock_transfer);
        mRecyclerView.setHasFixedSize(true);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mDataSet = new ArrayList<>();
        // The adapter holds the same list object as mDataSet. Later add and remove calls on
        // mDataSet followed by a notify are enough to refresh the rows.
        mRecyclerView.setAdapter(new ReceiptItemAdapter(this, mDataSet));

        // Called after setAdapter, because initItemTouchHelper returns early when the RecyclerView
        // has no adapter.
        initItemTouchHelper();

        //----Document Additional Options View---------
        documentAdditionalOptions = findViewById(R.id.stock_transfer_document_additional_options);
        documentAdditionalOptions.setOnClickListener(v -> {
            v.setEnabled(false);
            v.postDelayed(() -> v.setEnabled(true), 1000);

            openDocumentSettingsDialog();
        });

        if (objectViewListEmpty == null) {
            objectViewListEmpty = new ObjectViewList();
            objectViewListEmpty.setObjectViewList(generalRoomHandler.getAllObjectViewList());
        }
        // The result may still be null or empty when Room has nothing, because the server fallback
        // fills the field later on its own.
        itemUdfObjectsEmpty = getItemUdfObjectsForPersonalView();



        fabMenu = findViewById(R.id.fab_stock_transfer_menu);
        bpName = findViewById(R.id.stock_transfer_bp_name);
        bpCode = findViewById(R.id.stock_transfer_bp_code);
        toWhs = findViewById(R.id.stock_transfer_to_whs_name);
        toWhs.setText(getString(R.string.common_select_warehouse));
        fromWhs = findViewById(R.id.stock_transfer_from_whs_name);
        fromWhs.setText(getString(R.string.common_select_warehouse));
        layoutSelectBPCard = findViewById(R.id.stock_transfer_select_bp_card);
        btnSearchLocations = findViewById(R.id.search_bin_location);
        // With the bin-location setting on, the search button asks the server for the bin
        // locations of the current lines. On success it swaps in an adapter built on the same
        // mDataSet plus the returned BinCodes. A server error shows the JSON alert, and unparsable
        // JSON is ignored.
        if (mSettingsPreferences.getBoolean("display_bin_locations_in_document", false)){
            btnSearchLocations.setVisibility(View.VISIBLE);
            btnSearchLocations.setOnClickListener(view ->
                    new Task_Get_ItemBinLocations(this, mDataSet, result -> {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            JSONObject ErrorJsonObject = jsonObject.getJSONObject("Error");
                            int isError = ErrorJsonObject.getInt("ErrorCode");

                            if (isError == 0) {
                                Gson gson = new Gson();
                                BinCodes binCodes = gson.fromJson(result, BinCodes.class);

                                ReceiptItemAdapter adapter = new ReceiptItemAdapter(this, mDataSet, binCodes, false);
                                mRecyclerView.swapAdapter(adapter, true);
                            } else {
                                AppUtils.showJsonAlertDialog(StockTransferActivity.this, jsonObject, true);
                            }
                        } catch (JSONException ignored) {
                        }
                    }).execute()
            );
        }
        selectedSerialNumbers = new ArrayList<>();

        ed_document_global_discount = (EditText) findViewById(R.id.tv_receipt_global_discount_calculation);
        prod_quant = findViewById(R.id.prod_quant);
        subtotal_with_tax = findViewById(R.id.sub_total);
        tv_s_total = findViewById(R.id.tv_s_total);
        tv_maam = findViewById(R.id.tv_subTax);
        tv_document_global_discount_converted_to = (TextView) findViewById(R.id.tv_receipt_global_discount_percentage);

        global_discount_tv_holder = findViewById(R.id.sales_linear_layout_bottom_strip_receipt_global_discount_enabled);
        // The discount strip is shown only with the enable_discount_document permission. Without
        // it the field keeps its initial text.
        global_discount_tv_holder.setVisibility(mPermissionsPreferences.getBoolean("enable_discount_document", false) ? View.VISIBLE : View.GONE);

        findViewById(R.id.button_clear_receipt).setOnClickListener(v -> {
            v.setEnabled(false);
            v.postDelayed(() -> v.setEnabled(true), 1000);

            // Clearing runs only after the user confirms. cleanDocuments then resets everything
            // and reapplies the defaults.
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.sales_clear_receipt_are_you_sure_dialog_massage))
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> cleanDocuments())
                    .show();

        });
        ed_document_global_discount_watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Strips the local currency symbol from the field and parses the rest as the discount
            // percent. Empty or non-numeric text gives 0. Entering "10" gives
            // document_global_discount 10.0, and updateDocumentTotal then recomputes the strip.
            @Override
            public void afterTextChanged(Editable s) {
                String local_currency = SalesUtils.getInstance(StockTransferActivity.this).getLocalCurrencySymbol();
                String without_local_currency = ed_document_global_discount.getText().toString().replace(local_currency, "");
                if (!without_local_currency.equals("")){
                    try {
                        document_global_discount = Double.valueOf(without_local_currency);
                    } catch (NumberFormatException e) {
                        document_global_discount = 0D;
                    }
                } else{
                    document_global_discount = 0D;
                }
                Double doc_total = Double.valueOf(tv_s_total.getText().toString().replace(local_currency, ""));
                if (doc_total != null){
                    if (doc_total != 0 && doc_total != 0D && document_global_discount != null && !document_global_discount.equals("")){
                        double d = doc_total * document_global_discount / 100;
                    }
                }


                updateDocumentTotal(mDataSet, document_global_discount);
            }
        };
        ed_document_global_discount.addTextChangedListener(ed_document_global_discount_watcher);

        // Each tap cycles the stored image size 0→1→2→0, and any other stored value goes back to
        // 0. A new adapter is then set, so every row is rebuilt at the new size.
        findViewById(R.id.layout_product_name).setOnClickListener(new View.OnClickListener() {
            int toggle_image_in_receipt = 0;
            @Override
            public void onClick(View view) {
                toggle_image_in_receipt = mSettingsPreferences.getInt("size_image_in_receipt", 0);
                switch (toggle_image_in_receipt) {
                    case 0:
                        toggle_image_in_receipt = 1;
                        break;
                    case 1:
                        toggle_image_in_receipt = 2;
                        break;
                    default:
                        toggle_image_in_receipt = 0;
                        break;

                }
                mSettingsPreferences.edit().putInt("size_image_in_receipt", toggle_image_in_receipt).apply();
                if (mDataSet != null && mRecyclerView != null && mRecyclerView.getAdapter() != null) {
                    try {
                        mRecyclerView.setAdapter(new ReceiptItemAdapter(StockTransferActivity.this, mDataSet));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Tapping the partner strip opens the details dialog only when a partner with a non-empty
        // card code is selected.
        layoutSelectBPCard.setOnClickListener(v -> {
            v.setEnabled(false);
            v.postDelayed(() -> v.setEnabled(true), 1000);

            if (mSelectedBP == null || mSelectedBP.getCardCode() == null || mSelectedBP.getCardCode().isEmpty())
                return;

            new BPDetails_Dialog(this, mSelectedBP).show();
        });

        // A long press scrolls the open partner list to the selected card. It returns true in
        // every case, so a plain click never follows the long press.
        layoutSelectBPCard.setOnLongClickListener(v -> {
            if (mSelectedBP == null || mSelectedBP.getCardCode() == null || mSelectedBP.getCardCode().isEmpty())
                return true;

            BPartnersFragment fragment = (BPartnersFragment) getSupportFragmentManager().findFragmentByTag(BPartnersFragment.class.getSimpleName());
            if (fragment != null)
                fragment.scrollToCardPosition(mSelectedBP.getCardCode());
            return true;
        });

        findViewById(R.id.stock_transfer_select_to_whs).setOnClickListener(v -> {
            v.setEnabled(false);
            v.postDelayed(() -> v.setEnabled(true), 1000);

            // Sets WHS_TO before opening the dialog, so setWarehouse fills the target side. When a
            // default target warehouse is configured, the user only sees a warning and the dialog
            // does not open.
            flag = 1;
            if (!mSettingsPreferences.getString("default_warehouse_name_default_preferences_to", "").isEmpty()) {
                new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                        .setMessage(getString(R.string.sales_replace_whs_to_warning))
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            } else {
                openWarehouseDialog();
            }
        });

        findViewById(R.id.stock_transfer_select_from_whs).setOnClickListener(v -> {
            v.setEnabled(false);
            v.postDelayed(() -> v.setEnabled(true), 1000);

            // Same as the target selector, but sets WHS_FROM and checks the default source
            // warehouse.
            flag = 0;
            if (!mSettingsPreferences.getString("default_warehouse_name_default_preferences_from", "").isEmpty()) {
                new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                        .setMessage(getString(R.string.sales_replace_whs_from_warning))
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            } else {
                openWarehouseDialog();
            }
        });


        //----Support Drop BP card to Document---------
        fabMenu.setOnDragListener(this);
        fabMenu.setTag(fabMenu.getId());
        layoutSelectBPCard.setOnDragListener(this);
        layoutSelectBPCard.setTag(layoutSelectBPCard.getId());

        btnPrintStickers = findViewById(R.id.button_print);

        //----set default BP card if the settings contain default---------
        if (!mSettingsPreferences.getString("default_bp_name_default_preferences", "").isEmpty()) {
            mSelectedBP = generalRoomHandler.getBPCard(mSettingsPreferences.getString("default_bp_code_default_preferences", ""));

            if (mSelectedBP != null) {
                bpName.setText(mSelectedBP.getCardName());
                // The second line of the strip shows the partner's price list name, looked up by
                // its price list number, not the card code.
                bpCode.setText(generalRoomHandler.getPriceListName(String.valueOf(mSelectedBP.getPriceListNum())).getPriceListName());
                StockTransferActivity.isCardSelected = true;
            }
        }

        //----set default From whs  from if the settings contain default---------
        if (!mSettingsPreferences.getString("default_warehouse_id_default_preferences_from", "").isEmpty()) {
            mSelectedFromWhs = generalRoomHandler.getWarehouse(mSettingsPreferences.getString("default_warehouse_id_default_preferences_from", ""));
            if (mSelectedFromWhs != null) {
                fromWhs.setText(mSelectedFromWhs.getWhsName());
            }
        }

        //----set default To whs  from if the settings contain default---------
        if (!mSettingsPreferences.getString("default_warehouse_id_default_preferences_to", "").isEmpty()) {
            mSelectedToWhs = generalRoomHandler.getWarehouse(mSettingsPreferences.getString("default_warehouse_id_default_preferences_to", ""));
            if (mSelectedToWhs != null) {
                toWhs.setText(mSelectedToWhs.getWhsName());
            }
        }

        // When the list cannot scroll, the scroll listener never gets to show the totals strip, so
        // it is made visible here.
        if (mRecyclerView.getLayoutManager() != null && !mRecyclerView.getLayoutManager().canScrollVertically()) {
            findViewById(R.id.sales_receipt_total).setVisibility(View.VISIBLE);
        }

        // Scrolling hides and shows the totals strip. When hiding, the strip slides down to 100 px
        // short of its own height and the floating menu moves up 100 px. When showing, both return
        // to 0. The strip stays visible while the list cannot scroll vertically.
        mRecyclerView.addOnScrollListener(new CustomRecyclerView() {
            @Override
            public void hide() {
                findViewById(R.id.sales_receipt_total).setVisibility(View.GONE);
                if (!mRecyclerView.getLayoutManager().canScrollVertically()) {
                    findViewById(R.id.sales_receipt_total).setVisibility(View.VISIBLE);
                }
                fabMenu.animate().translationY(-100).
                        setInterpolator(new AccelerateInterpolator(2)).start();
                findViewById(R.id.sales_receipt_total).animate().translationY(findViewById(R.id.sales_receipt_total).getHeight() - 100).
                        setInterpolator(new AccelerateInterpolator(2)).start();

            }

            @Override
            public void show() {
                findViewById(R.id.sales_receipt_total).setVisibility(View.VISIBLE);
                fabMenu.animate().translationY(0).
                        setInterpolator(new DecelerateInterpolator(2)).start();
                findViewById(R.id.sales_receipt_total).animate().translationY(0).
                        setInterpolator(new DecelerateInterpolator(2)).start();

            }
        });

    }

    //===========================
    //++++++fabs++++++++++++++++
    //===========================
    private void initializeFab() {
        fabMenu.setClosedOnTouchOutside(true);

        fabMenu.setMenuButtonColorNormal(getResources().getColor(R.color.accent_sap));
        fabMenu.setMenuButtonColorPressed(getResources().getColor(R.color.accent_pressed_sap));

        //----Set Create fab---------
        fabCreateDocument = new FloatingActionButton(this);
        fabCreateDocument.setColorNormal(getResources().getColor(R.color.green_400));
        fabCreateDocument.setColorPressed(getResources().getColor(R.color.green_300));
        fabCreateDocument.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_send_white_24dp));
        fabCreateDocument.setButtonSize(FloatingActionButton.SIZE_MINI);
        fabCreateDocument.setLabelText(getResources().getString(R.string.common_create_document));

        //----Set Draft fab---------
        fabCreateDraft = new FloatingActionButton(this);
        fabCreateDraft.setColorNormal(getResources().getColor(R.color.accent_pink));
        fabCreateDraft.setColorPressed(getResources().getColor(R.color.actionbarcolor));
        fabCreateDraft.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_file_send_white_24dp));
        fabCreateDraft.setButtonSize(FloatingActionButton.SIZE_MINI);
        fabCreateDraft.setLabelText(getResources().getString(R.string.common_create_draft));

        //----Set Update fab---------
        fabUpdateDocument = new FloatingActionButton(this);
        fabUpdateDocument.setColorNormal(getResources().getColor(R.color.accent_pink));
        fabUpdateDocument.setColorPressed(getResources().getColor(R.color.actionbarcolor));
        fabUpdateDocument.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_file_send_white_24dp));
        fabUpdateDocument.setButtonSize(FloatingActionButton.SIZE_MINI);
        fabUpdateDocument.setLabelText(getResources().getString(R.string.sales_button_update_document_label));
        if (mStockTransferDetails != null && isEditDocument)
            fabMenu.addMenuButton(fabUpdateDocument);
        else {
            fabMenu.addMenuButton(fabCreateDocument);
            fabMenu.addMenuButton(fabCreateDraft);
        }
    }

    /**
     * Forwards the two local broadcasts to the item catalog fragment found by tag. When no
     * fragment is found, a new one that is not attached gets the call instead. An image update
     * also refreshes the image in an open item details dialog.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null)
                return;

            ItemsCatalogFragment fragment = (ItemsCatalogFragment) getSupportFragmentManager().findFragmentByTag(ItemsCatalogFragment.class.getSimpleName());
            if (fragment == null) {
                fragment = new ItemsCatalogFragment();
            }

            switch (intent.getAction()) {
                case "sync_ispl_mu_history_finished":
                    fragment.refreshCatalogAfterSyncISPL_MU_History((BPCard) intent.getSerializableExtra("bpCard"));
                    break;
                case "update_image_finished":
                    String NewItemImageLink = intent.getStringExtra("new_item_image_link");
                    String itemCode = intent.getStringExtra("item_code");
                    ItemDetails_Dialog.setItemImageView(NewItemImageLink);
                    fragment.refreshAfterImage(itemCode, NewItemImageLink);
                    break;
            }
        }
    };

    //===========================
    //++++++Bottom Sheet+++++++++
    //===========================
    private void initializeBottomSheet() {
        mBottomSheetLayout = findViewById(R.id.stock_transfer_bottom_sheet);

        if (isTablet && !isLandscape)
            mBottomSheetBehavior = BottomSheetBehavior.from(mBottomSheetLayout);

        if (!isTablet)
            mBottomSheetBehavior = BottomSheetBehavior.from(mBottomSheetLayout);


        if (mBottomSheetBehavior != null) {
            // The peek height is 100 dp on tablets and 80 dp on phones, converted to pixels. At a
            // density of 2.0, 80 dp gives 160 px.
            int height_for_bottom_sheet = isTablet ? 100 : 80;
            int peekHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height_for_bottom_sheet, getResources().getDisplayMetrics());
            mBottomSheetBehavior.setPeekHeight(peekHeight);
            mBottomSheetBehavior.setHideable(true);

            CoordinatorLayout.LayoutParams p = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The content gets a bottom margin equal to the peek height, so the collapsed sheet
            // does not cover the last list rows.
            p.setMargins(0, 0, 0, mLockBottomSheet ? 0 : peekHeight);
            findViewById(R.id.content_stock_transfer).setLayoutParams(p);

            // Sizes the drag handle to 40×5 dp with an 8 dp top margin. Its starting width becomes
            // bsvMinWidth, which onSlide grows from.
            View bsv = findViewById(R.id.bsv);
            LinearLayout.LayoutParams bsvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            bsvParams.width = AppUtils.dp2px(ApplicationLoader.context, 40);
            bsvParams.height = AppUtils.dp2px(ApplicationLoader.context, 5);
            bsvParams.gravity = Gravity.CENTER;
            bsvParams.setMargins(0, AppUtils.dp2px(ApplicationLoader.context, 8), 0, 0);
            bsv.setLayoutParams(bsvParams);
            final int bsvMinWidth = bsvParams.width;

            mBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    // While locked, any state other than expanded is pushed back to expanded.
                    // Otherwise a hidden state is turned back into collapsed, so the user cannot
                    // swipe the sheet away, even though it is marked hideable.
                    if (mLockBottomSheet && mBottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        return;
                    }

                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                    Log.d("offset: ", String.valueOf(slideOffset));

                    // The options icon turns one full negative turn as the sheet goes from
                    // collapsed (offset 0) to expanded (offset 1).
                    documentAdditionalOptions.setRotation(-360 * slideOffset);

                    // A negative offset adds 1 px. Otherwise the handle widens by offset × 180 px.
                    // With bsvMinWidth 80 px and offset 0.5, the width becomes 80 + 90 = 170 px.
                    Integer animationValue = slideOffset < 0 ? 1 : (int) (slideOffset * 180);
                    bsvParams.width = Math.abs(bsvMinWidth + animationValue);
                    bsv.setLayoutParams(bsvParams);
                }
            });

            findViewById(R.id.toggle_bottom_sheet_collapse).setOnClickListener(view -> {
                toggleBottomSheet();
            });
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // In locked mode the two CoordinatorLayouts are fetched here, because toggleBottomSheet
        // switches their visibility instead of moving a sheet.
        if (isLandscape && isTablet) {
            mLockBottomSheet = true;
            hidden_layout_content_sales = findViewById(R.id.hidden_layout_content_sales);
            hidden_layout_bottom_sheet = findViewById(R.id.hidden_layout_bottom_sheet);
        }

        // With this permission, each button is hidden when SalesUtils reports that kind of
        // document (normal or draft) as not allowed for mDocumentType.
        if (mPermissionsPreferences.getBoolean("allowed_create_doc_or_draft", false)) {
            fabCreateDocument.setVisibility(SalesUtils.getInstance(this).isDocumentNotAllowed(mDocumentType, false) ? View.GONE : View.VISIBLE);
            fabCreateDraft.setVisibility(SalesUtils.getInstance(this).isDocumentNotAllowed(mDocumentType, true) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Does nothing in locked mode or when no behavior exists. Every caller can use it without
     * checking the device layout.
     */
    public void setBottomSheetSate(int state) {
        if (mLockBottomSheet)
            return;

        if (mBottomSheetBehavior != null)
            mBottomSheetBehavior.setState(state);
    }

    /**
     * In locked mode it cycles the two panes through both, sheet only and content only. Otherwise
     * it steps the sheet's state from collapsed toward half-expanded, expanded and back to
     * collapsed through setBottomSheetSate.
     */
    private void toggleBottomSheet() {
        if (mLockBottomSheet) {

            switch (mBottomLandscapeState) {
                case 0:
                    hidden_layout_content_sales.setVisibility(View.GONE);
                    hidden_layout_bottom_sheet.setVisibility(View.VISIBLE);
                    mBottomLandscapeState = 1;
                    break;
                case 1:
                    hidden_layout_content_sales.setVisibility(View.VISIBLE);
                    hidden_layout_bottom_sheet.setVisibility(View.GONE);
                    mBottomLandscapeState = 2;
                    break;
                case 2:
                    hidden_layout_content_sales.setVisibility(View.VISIBLE);
                    hidden_layout_bottom_sheet.setVisibility(View.VISIBLE);
                    mBottomLandscapeState = 0;
                    break;
            }

            return;
        }

        if (mBottomSheetBehavior != null) {
            if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED)
                setBottomSheetSate(BottomSheetBehavior.STATE_HALF_EXPANDED);

            if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HALF_EXPANDED)
                setBottomSheetSate(BottomSheetBehavior.STATE_EXPANDED);

            if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
                setBottomSheetSate(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    //===========================
    //+++Replace methods+++++++
    //===========================
    private void replaceToBPFragment() {
        this.isItemFragmentState = false;

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_stock_transfer, new BPartnersFragment(), BPartnersFragment.class.getSimpleName());
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(BPartnersFragment.class.getSimpleName());
        transaction.commit();
    }

    /**
     * Also called from onCreate, setSelectedBP and cleanDocuments, so the catalog is shown after
     * each of these steps.
     */
    private void replaceToItemFragment() {
        this.isItemFragmentState = true;

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_stock_transfer, new ItemsCatalogFragment(), ItemsCatalogFragment.class.getSimpleName());
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(ItemsCatalogFragment.class.getSimpleName());
        transaction.commit();
    }

    //************************************
    //********Get Intent Methods**********
    //************************************
    private void openWarehouseDialog() {
        if (mDataSet != null && !mDataSet.isEmpty()) {
            AppUtils.showSnackBar(fabMenu, getString(R.string.sales_select_warehouse_unable_to_change_warehouses));
            return;
        }

        new DialogSelectWarehouse(this, new DialogSelectWarehouse.Callback() {
            @Override
            public void OnWarehouseSelected(Warehouse warehouse) {
                setWarehouse(warehouse);
            }
        }).show();
    }

    /**
     * Reads the edit and copy flags and the base number from the intent, then fills
     * mStockTransferDetails by action. A nonzero "$_id" extra loads that saved document. Saved
     * state reloads the one saved in the bundle. A serialized document extra is stored as a new
     * saved copy. For STOCK_TRANSFER with none of these, a new saved document is started from the
     * default partner and warehouses.
     */
    private void initializeIntent(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("isEditDocument"))
                isEditDocument = intent.getBooleanExtra("isEditDocument", false);

            if (intent.hasExtra("isDocCopyTo"))
                isDocCopyTo = intent.getBooleanExtra("isDocCopyTo", false);
            if (intent.hasExtra("mDocumentNumber"))
                mDocumentNumber = intent.getIntExtra("mDocumentNumber", 0);

            if (intent.getAction() != null) {
                switch (intent.getAction()) {
                    case STOCK_TRANSFER:
                        mDocumentType = 67;
                        if (getSupportActionBar() != null)
                            getSupportActionBar().setTitle(getString(R.string.navigation_DRAWER_ITEM_NAME_STOCK_TRANSFER));

                        if (intent.getLongExtra("$_id", 0) != 0) {
                            $_id = intent.getLongExtra("$_id", 0);
                            mStockTransferDetails = (StockTransferDetails) mSavedDocument.get("owtr", $_id);
                            if (mStockTransferDetails != null) {
                                isEditDocument = mStockTransferDetails.doc.isEdit;
                                isDocCopyTo = mStockTransferDetails.doc.isCopyTo;
                                mDocumentNumber = mStockTransferDetails.doc.DocNum;
                                setStockTransferDetails();
                            }

                        } else if (savedInstanceState != null) {
                            getStockTransferDetails(savedInstanceState);
                        } else if (intent.getSerializableExtra("stockTransferDetails") != null) {
                            mStockTransferDetails = (StockTransferDetails) intent.getSerializableExtra("stockTransferDetails");

                            mStockTransferDetails.doc.DocType = mDocumentType;
                            mStockTransferDetails.doc.isCopyTo = isDocCopyTo;
                            $_id = mSavedDocument.insert("owtr", mStockTransferDetails.doc);
                            mSavedDocument.insert("wtr1", $_id, mStockTransferDetails.doc.Lines);
                            setStockTransferDetails();

                        } else {
                            // This branch runs only without saved state, and in that case onCreate
                            // has already created mStockTransferDetails through
                            // initStockTransferDetails.
                            mStockTransferDetails.doc.DocType = mDocumentType;
                            mStockTransferDetails.doc.CardCode = mSettingsPreferences.getString("default_bp_code_default_preferences", "");
                            mStockTransferDetails.doc.CardName = mSettingsPreferences.getString("default_bp_name_default_preferences", "");
                            mStockTransferDetails.doc.Filler = mSettingsPreferences.getString("default_warehouse_id_default_preferences_from", "");
                            mStockTransferDetails.doc.ToWhsCode = mSettingsPreferences.getString("default_warehouse_id_default_preferences_to", "");
                            $_id = mSavedDocument.insert("owtr", mStockTransferDetails.doc);
                            mSavedDocument.insert("wtr1", $_id, mStockTransferDetails.doc.Lines);
                        }
                        break;
                    case STOCK_TRANSFER_REQUEST:
                        mDocumentType = 1250000001;
                        if (getSupportActionBar() != null)
                            getSupportActionBar().setTitle(getString(R.string.navigation_DRAWER_ITEM_NAME_STOCK_TRANSFER_REQUEST));

                        if (intent.getLongExtra("$_id", 0) != 0) {
                            $_id = intent.getLongExtra("$_id", 0);
                            mStockTransferDetails = (StockTransferDetails) mSavedDocument.get("owtr", $_id);
                            if (mStockTransferDetails != null) {
                                isEditDocument = mStockTransferDetails.doc.isEdit;
                                isDocCopyTo = mStockTransferDetails.doc.isCopyTo;
                                mDocumentNumber = mStockTransferDetails.doc.DocNum;
                                setStockTransferDetails();
                            }

                        } else if (savedInstanceState != null) {
                            getStockTransferDetails(savedInstanceState);
                        } else if (mStockTransferDetails != null) {
                            mStockTransferDetails.doc.DocType = mDocumentType;
                            mStockTransferDetails.doc.CardCode = mSettingsPreferences.getString("default_bp_code_default_preferences", "");
                            mStockTransferDetails.doc.CardName = mSettingsPreferences.getString("default_bp_name_default_preferences", "");
                            mStockTransferDetails.doc.Filler = mSettingsPreferences.getString("default_warehouse_id_default_preferences_from", "");
                            mStockTransferDetails.doc.ToWhsCode = mSettingsPreferences.getString("default_warehouse_id_default_preferences_to", "");
                            $_id = mSavedDocument.insert("owtr", mStockTransferDetails.doc);
                            mSavedDocument.insert("wtr1", $_id, mStockTransferDetails.doc.Lines);
                        }
                        break;
                    case STOCK_TRANSFER_EDIT:
                        mDocumentType = 1250000001;
                        if (getSupportActionBar() != null)
                            getSupportActionBar().setTitle(getString(R.string.navigation_DRAWER_ITEM_NAME_STOCK_TRANSFER_REQUEST));

                        if (savedInstanceState != null) {
                            getStockTransferDetails(savedInstanceState);
                        } else {
                            mStockTransferDetails = (StockTransferDetails) intent.getSerializableExtra("stockTransferDetails");

                            if (mStockTransferDetails != null) {
                                mStockTransferDetails.doc.DocType = mDocumentType;
                                mStockTransferDetails.doc.isEdit = true;
                                $_id = mSavedDocument.insert("owtr", mStockTransferDetails.doc);
                                mSavedDocument.insert("wtr1", $_id, mStockTransferDetails.doc.Lines);
                                setStockTransferDetails();
                            }
                        }

                        break;
                }
            }
        }
    }

    /**
     * A saved $_id of 0 means no document was stored, and the fields keep their defaults.
     * Otherwise the edit and copy flags come from the stored copy.
     */
    private void getStockTransferDetails(Bundle savedInstanceState) {
        $_id = savedInstanceState.getLong("$_id");
        if ($_id != 0) {
            mStockTransferDetails = (StockTransferDetails) mSavedDocument.get("owtr", $_id);
            if (mStockTransferDetails != null) {
                isEditDocument = mStockTransferDetails.doc.isEdit;
                isDocCopyTo = mStockTransferDetails.doc.isCopyTo;
                setStockTransferDetails();
            }
        }
    }

    /**
     * Rebuilds the screen from mStockTransferDetails: expands the sheet after 800 ms, then
     * restores partner, warehouses, header fields and lines in a posted block. That block touches
     * views made by initializeViews, which onCreate calls after initializeIntent.
     */
    private void setStockTransferDetails() {
        ApplicationLoader.runOnUIThread(() -> setBottomSheetSate(BottomSheetBehavior.STATE_EXPANDED), 800);

        ApplicationLoader.runOnUIThread(() -> {
            // When the document names a partner that Room does not know, a sync dialog is shown
            // and the whole block stops. Warehouses and lines are then not restored.
            if (mStockTransferDetails.doc.CardCode != null && !mStockTransferDetails.doc.CardCode.isEmpty()) {
                BPCard card = generalRoomHandler.getBPCard(mStockTransferDetails.doc.CardCode);
                if (card != null && card.getCardCode() != null && card.getCardCode().equals(mStockTransferDetails.doc.CardCode))
                    setSelectedBP(card, mSavedInstanceState == null);
                else {
                    createSyncDialogIfNeeded(getResources().getString(R.string.system_settings_activity_auto_sync_bp_cards_not_in_yhe_app));
                    return;
                }
            }

            Warehouse fromWhs = generalRoomHandler.getWarehouse(mStockTransferDetails.doc.Filler);
            if (fromWhs == null && !mStockTransferDetails.doc.Filler.isEmpty())
                createSyncDialogIfNeeded(getResources().getString(R.string.system_settings_activity_auto_sync_whs_not_in_the_app));
            // flag is set to WHS_FROM and then WHS_TO around the two setWarehouse calls, so each
            // warehouse lands on its own side. A null warehouse is skipped by setWarehouse.
            flag = 0;
            setWarehouse(fromWhs);

            Warehouse toWhs = generalRoomHandler.getWarehouse(mStockTransferDetails.doc.ToWhsCode);
            if (toWhs == null && !mStockTransferDetails.doc.ToWhsCode.isEmpty())
                createSyncDialogIfNeeded(getResources().getString(R.string.system_settings_activity_auto_sync_whs_not_in_the_app));
            flag = 1;
            setWarehouse(toWhs);

            comments = mStockTransferDetails.doc.Comments;
            journal_remarks = mStockTransferDetails.doc.JrnlMemo;
            postingDate = mStockTransferDetails.doc.DocDate;
            dueDate = mStockTransferDetails.doc.DocDueDate;
            documentDate = mStockTransferDetails.doc.TaxDate;

            mDataSet = new ArrayList<>();

            // Header UDF entries get their drop-down values from Room, keyed by field id and
            // table.
            List<DocumentUDFLines> udf_item_list = mStockTransferDetails.doc.udf_item_list;
            if (udf_item_list != null && udf_item_list.size() > 0) {
                for (int i = 0; i < udf_item_list.size(); i++) {
                    udf_item_list.get(i).setTableMainArrayList((ArrayList) generalRoomHandler.getUDF1TableMainSpinnerList(udf_item_list.get(i).getFieldID(), udf_item_list.get(i).getTable()));
                }
            }

            for (int i = 0; i < mStockTransferDetails.doc.Lines.size(); i++) {
                // Lines flagged IsTargetDraft are skipped. Every other line becomes an Item with
                // price, neto price, line total and quantity copied as strings, and a weight that
                // defaults to "0".
                if (!mStockTransferDetails.doc.Lines.get(i).IsTargetDraft) {
                    Item item = new Item();
                    item.setLineNum(mStockTransferDetails.doc.Lines.get(i).LineNum);
                    item.setItemName(mStockTransferDetails.doc.Lines.get(i).Dscription);
                    item.setItemCode(mStockTransferDetails.doc.Lines.get(i).ItemCode);
                    item.setItemPrice(String.valueOf(mStockTransferDetails.doc.Lines.get(i).Price));
                    item.setItemNetoPrice(String.valueOf(mStockTransferDetails.doc.Lines.get(i).Price));
                    item.setLineTotal(String.valueOf(mStockTransferDetails.doc.Lines.get(i).LineTotal));
                    item.setQuantity(String.valueOf(mStockTransferDetails.doc.Lines.get(i).Quantity));
                    // The catalog copy of the item is used only to borrow its image link.
                    Item item1 = new GeneralRoomHandler(getApplication()).getItemByCode(mStockTransferDetails.doc.Lines.get(i).ItemCode);
                    if (item1 != null)
                        item.setItemImageLink(item1.ItemImageLink);
                    item.Wgt = mStockTransferDetails.doc.Lines.get(i).weight == null ? "0" : mStockTransferDetails.doc.Lines.get(i).weight;
                    item.WgtId = mStockTransferDetails.doc.Lines.get(i).weightID;

                    // The line's own UDF JSON is parsed first. When item UDFs are enabled, any
                    // header UDF entries with the same LineNum replace it.
                    String udf = mStockTransferDetails.doc.Lines.get(i).udf;
                    if (udf != null) {
                        List<DocumentUDFLines> udfObjects = new ArrayList<>();
                        JSONArray jsonArray = null;
                        try {
                            jsonArray = new JSONArray(udf);
                            for (int j = 0; j < jsonArray.length(); j++) {
                                DocumentUDFLines myUdf = new DocumentUDFLines();
                                if (myUdf.parcelJSONObject(jsonArray.getJSONObject(j).toString())) {
                                    udfObjects.add(myUdf);
                                }
                            }
                            item.setUdfObjects(udfObjects);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (mSettingsPreferences.getBoolean("item_udf_in_reciept", false)) {
                        if (udf_item_list != null && udf_item_list.size() > 0) {
                            List<DocumentUDFLines> udfObjects = new ArrayList<>();
                            for (int j = 0; j < udf_item_list.size(); j++) {
                                if (udf_item_list.get(j).getLineNum() == item.getLineNum()) {
                                    udfObjects.add(udf_item_list.get(j));
                                }
                            }
                            if (!udfObjects.isEmpty()) {
                                item.setUdfObjects(udfObjects);
                            }
                        }
                    }

                    mDataSet.add(item);

                    // The pack lookup starts once per restored line, and each new call cancels one
                    // still running.
                    getESDItemsForPackPOD();

                    mSavedDocument.update("wtr1", $_id, item);
                }
            }

            mRecyclerView.setAdapter(new ReceiptItemAdapter(this, mDataSet));
            updateDocumentTotal(mDataSet, document_global_discount);

            // For a copied document, a bin-allocated source or target warehouse triggers an alert
            // after the lines are loaded.
            if (isDocCopyTo) {
                if ((mSelectedToWhs != null && mSelectedToWhs.isBinAllocation()) ||
                        (mSelectedFromWhs != null && mSelectedFromWhs.isBinAllocation())) {
                    AppUtils.showAlertDialog(this, getString(R.string.document_stock_transfer_bin_allocation_alert));
                    return;
                }
            }
        });
    }

    /**
     * Shows a dialog that cannot be cancelled. Its sync button opens Syncronize with
     * "ACTION_SYNC_BP_AND_WHS" and leaves the dialog open. Only the dismiss button closes it.
     */
    private void createSyncDialogIfNeeded(String massage) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(getLayoutInflater().inflate(R.layout.sync_required_dialog_layout, null));
        dialog.setCancelable(false);

        ((TextView) dialog.findViewById(R.id.sync_required_dialog_message)).setText(massage);

        com.google.android.material.floatingactionbutton.FloatingActionButton goToSync = dialog.findViewById(R.id.sync_required_dialog_go_to_sync_btn);
        com.google.android.material.floatingactionbutton.FloatingActionButton dismiss = dialog.findViewById(R.id.sync_required_dialog_dismiss);

        goToSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(StockTransferActivity.this, Syncronize.class).setAction("ACTION_SYNC_BP_AND_WHS"));
            }
        });

        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    //===========================
    //+++++++++set methods++++++++++
    //===========================
    public void setWarehouse(Warehouse warehouse) {
        if (warehouse == null)
            return;

        switch (flag) {
            case WHS_FROM:
                if (mSettingsPreferences.getString("default_warehouse_id_default_preferences_from", "").isEmpty()) {
                    mSelectedFromWhs = warehouse;
                    fromWhs.setText(warehouse.getWhsName());

                    if (mStockTransferDetails != null && $_id != 0) {
                        mStockTransferDetails.doc.Filler = mSelectedFromWhs.getWhsCode();
                        mSavedDocument.update("owtr", $_id, mStockTransferDetails.doc);
                    }
                }
                break;
            case WHS_TO:
                if (mSettingsPreferences.getString("default_warehouse_id_default_preferences_to", "").isEmpty()) {
                    mSelectedToWhs = warehouse;
                    toWhs.setText(warehouse.getWhsName());

                    if (mStockTransferDetails != null && $_id != 0) {
                        mStockTransferDetails.doc.ToWhsCode = mSelectedToWhs.getWhsCode();
                        mSavedDocument.update("owtr", $_id, mStockTransferDetails.doc);
                    }
                }
                break;
        }
    }

    /**
     * Shows the card's name and price list. With the discount permission, the card's discount is
     * copied into the discount field, and the watcher recomputes the totals. The partner list is
     * refreshed, the catalog is reopened and the card is written into the saved header.
     */
    public void setSelectedBP(BPCard card, boolean cardSelected) {
        boolean isEdit = isDocCopyTo;
        this.mSelectedBP = card;
        if (mSelectedBP == null)
            return;
        bpName.setText(mSelectedBP.getCardName());
        bpCode.setText(generalRoomHandler.getPriceListName(String.valueOf(mSelectedBP.getPriceListNum())).getPriceListName());
        StockTransferActivity.isCardSelected = cardSelected;

        if (mPermissionsPreferences.getBoolean("enable_discount_document", false))
            ed_document_global_discount.setText(mSelectedBP.getDiscount());

        BPartnersFragment fragment = (BPartnersFragment) getSupportFragmentManager().findFragmentByTag(BPartnersFragment.class.getSimpleName());
        if (fragment != null) {
            fragment.refresh();
        }

        replaceToItemFragment();
        setBottomSheetSate(BottomSheetBehavior.STATE_COLLAPSED);

        if (mStockTransferDetails != null && $_id != 0) {
            mStockTransferDetails.doc.CardCode = mSelectedBP.getCardCode();
            mStockTransferDetails.doc.CardName = mSelectedBP.getCardName();
            mSavedDocument.update("owtr", $_id, mStockTransferDetails.doc);
        }

    }

    public BPCard getBPCard() {
        return mSelectedBP;
    }

    //===========================
    //+++++++++update methods++++++++++
    //===========================
    private void cleanDocuments() {
        mSelectedBP = null;
        mSelectedToWhs = null;
        mSelectedFromWhs = null;
        bpName.setText("");
        bpCode.setText("");
        toWhs.setText(getString(R.string.common_select_warehouse));
        fromWhs.setText(getString(R.string.common_select_warehouse));

        comments = null;
        journal_remarks = null;
        postingDate = null;
        dueDate = null;
        documentDate = null;

        selectedBatchNumbers.clear();
        batchNumberPicked.clear();
        selectedSerialNumbers.clear();

        mDataSet.clear();
        if (mRecyclerView != null && mRecyclerView.getAdapter() != null)
            mRecyclerView.getAdapter().notifyDataSetChanged();

        setBottomSheetSate(BottomSheetBehavior.STATE_COLLAPSED);
        replaceToItemFragment();
        updateDocumentTotal(mDataSet, 0d);

        mStockTransferDetails = null;
        btnPrintStickers.setVisibility(View.GONE);

        if (!mSettingsPreferences.getString("default_warehouse_id_default_preferences_from", "").isEmpty()) {
            mSelectedFromWhs = generalRoomHandler.getWarehouse(mSettingsPreferences.getString("default_warehouse_id_default_preferences_from", ""));
            if (mSelectedFromWhs != null)
                fromWhs.setText(mSelectedFromWhs.getWhsName());
        }

        if (!mSettingsPreferences.getString("default_warehouse_id_default_preferences_to", "").isEmpty()) {
            mSelectedToWhs = generalRoomHandler.getWarehouse(mSettingsPreferences.getString("default_warehouse_id_default_preferences_to", ""));
            if (mSelectedToWhs != null)
                toWhs.setText(mSelectedToWhs.getWhsName());
        }

        if (!mSettingsPreferences.getString("default_bp_code_default_preferences", "").isEmpty()) {
            mSelectedBP = generalRoomHandler.getBPCard(mSettingsPreferences.getString("default_bp_code_default_preferences", ""));
            if (mSelectedBP != null) {
                bpName.setText(mSelectedBP.getCardName());
                bpCode.setText(generalRoomHandler.getPriceListName(String.valueOf(mSelectedBP.getPriceListNum())).getPriceListName());
            }
        }

    }

    //************************************
    //********* Dialogs     **************
    //************************************
    private void openDocumentSettingsDialog() {
        DialogSettingsStockTransfer documentSettingsDialog = DialogSettingsStockTransfer.getInstance();
        Bundle bundle = new Bundle();
        bundle.putSerializable("stockTransferDetails", mStockTransferDetails);
        bundle.putInt("mDocumentType", mDocumentType);
        bundle.putSerializable("bpCard", mSelectedBP);
        bundle.putString("comments", comments);
        bundle.putString("journal_remarks", journal_remarks);
        bundle.putString("postingDate", postingDate);
        bundle.putString("dueDate", dueDate);
        bundle.putString("documentDate", documentDate);
        documentSettingsDialog.setArguments(bundle);
        documentSettingsDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialogStyle);
        documentSettingsDialog.show(getSupportFragmentManager(), "dialog");
    }

    //************************************
    //********* JSON Methods   ***********
    //************************************
    private void createDocument() {
        fabMenu.close(true);

        if (mSelectedToWhs == null || mSelectedFromWhs == null) {
            ViewAnimationUtils.animateErrorLayout((mSelectedFromWhs == null) ? findViewById(R.id.stock_transfer_select_from_whs) : findViewById(R.id.stock_transfer_select_to_whs));
            AppUtils.showSnackBar(fabMenu, getString(R.string.sales_select_warehouse_title));
            return;
        }

        if (mSelectedToWhs.getWhsCode().equals(mSelectedFromWhs.getWhsCode()) && !mSelectedToWhs.isBinAllocation() && !mSelectedFromWhs.isBinAllocation()) {
            ViewAnimationUtils.animateErrorLayout(findViewById(R.id.stock_transfer_select_from_whs));
            ViewAnimationUtils.animateErrorLayout(findViewById(R.id.stock_transfer_select_to_whs));
            AppUtils.showSnackBar(fabMenu, getString(R.string.sta_select_another_whs));
            return;
        }

        if (mDataSet != null && mDataSet.isEmpty()) {
            AppUtils.showSnackBar(fabMenu, getString(R.string.sta_unable_to_create_empty_document));
            return;
        }

        // Only an edit that is not a copy passes its own DocNum to the task. A new document or a
        // copy passes 0.
        int docNumber = 0;
        if (!isDocCopyTo && mStockTransferDetails != null && isEditDocument)
            docNumber = mStockTransferDetails.doc.DocNum;

        // While no date has been chosen, the request is not sent. Each way out of the dialog sets
        // a date, clears the gate and calls createDocument again.
        if ((mDocumentType == 1250000001) & mPermissionsPreferences.getBoolean("remind_set_delivery_date", false) && dateFromCalenderIsEmpty) {

            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
            builder.setCancelable(false);
            View view = getLayoutInflater().inflate(R.layout.dialog_select_delivery_date, null);
            builder.setView(view);

            builder.setPositiveButton(android.R.string.ok, (d, which) -> {
            });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            // The OK button stays hidden until a suggested date has been computed.
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);

            LinearLayout delivery_date_today = view.findViewById(R.id.delivery_date_today);
            LinearLayout delivery_date_choose_date = view.findViewById(R.id.delivery_date_choose_date);
            TextView delivery_date_day_View = view.findViewById(R.id.delivery_days_text);

            int delivery_days = mSettingsPreferences.getInt("delivery_date_day", 0);

            // With 1 to 31 delivery days configured, the suggestion is today plus that many days.
            // It is pushed forward to a day in "active_days", or past a Saturday when no active
            // days are stored. For example, a Thursday plus 2 days lands on Saturday and becomes
            // Sunday.
            if (delivery_days > 0 && delivery_days <= 31){
                Calendar c = Calendar.getInstance();
                c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) + delivery_days);

                try {
                    Set<String> activeDays = mSettingsPreferences.getStringSet("active_days", null);
                    if (activeDays != null && activeDays.size() > 0) {
                        validateBusinessDay(activeDays, c);
                    } else if (c.get(Calendar.DAY_OF_WEEK) == 7) {
                        c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) + 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                String dueDateTmp = dateFormat.format(c.getTime());

                //Just apply this as the new due date
                delivery_date_day_View.setText(String.format("%s: %s", getString(R.string.permissions_settings_activity_reminder_delivery_date_message), dueDateTmp));
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                // Confirming the suggestion sets dueDate directly and leaves
                // date_from_calender_dialog null, so createDocumentJSON keeps this dueDate.
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view1 -> {
                    alertDialog.dismiss();
                    dueDate = dueDateTmp;
                    dateFromCalenderIsEmpty = false;
                    createDocument();
                });
            } else {
                delivery_date_day_View.setVisibility(View.GONE);
            }

            // The today option stores today's date in date_from_calender_dialog, which
            // createDocumentJSON then uses as the due date.
            delivery_date_today.setOnClickListener(view12 -> {
                alertDialog.dismiss();
                date_from_calender_dialog = AppUtils.getTodayDate();
                dateFromCalenderIsEmpty = false;
                createDocument();
            });

            delivery_date_choose_date.setOnClickListener(view1 -> {
                Calendar cal = Calendar.getInstance();
                DatePickerDialog mDateCalender = new DatePickerDialog(StockTransferActivity.this,
                        (view2, year, month, dayOfMonth) -> {
                            alertDialog.dismiss(); //close calender option
                            // month is zero-based in DatePickerDialog, hence month + 1. Day 5 of
                            // month index 2 gives "05/03/…" for the document, plus a yyyy/MM/dd
                            // copy for parsing.
                            date_from_calender_dialog = String.format(Locale.ENGLISH, "%02d", dayOfMonth) + "/" + String.format(Locale.ENGLISH, "%02d", month + 1) + "/" + year;
                            String date = year + "/" + String.format(Locale.ENGLISH, "%02d", month + 1) + "/" + String.format(Locale.ENGLISH, "%02d", dayOfMonth);
                            // With no delivery days configured, the picked date is sent at once.
                            if (delivery_days == 0) {
                                dateFromCalenderIsEmpty = false;
                                createDocument();
                            }
                            // With 1 to 31 days configured, the picked date itself is not moved by
                            // the day count. It is only shifted to a business day, and the user
                            // must confirm it with OK.
                            if (delivery_days > 0 && delivery_days <= 31){
                                try {
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                                    Date select_date = sdf.parse(date);
                                    Calendar c2 = Calendar.getInstance();
                                    c2.setTime(select_date);
                                    Set<String> activeDays = mSettingsPreferences.getStringSet("active_days", null);
                                    if (activeDays != null && activeDays.size() > 0) {
                                        validateBusinessDay(activeDays, c2);
                                    } else if (c2.get(Calendar.DAY_OF_WEEK) == 7) {
                                        c2.set(Calendar.DAY_OF_YEAR, c2.get(Calendar.DAY_OF_YEAR) + 1);
                                    }
                                    SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                                    String dueDateTmp = format.format(c2.getTime());
                                    //Just apply this as the new due date
                                    delivery_date_day_View.setText(String.format("%s: %s", getString(R.string.permissions_settings_activity_reminder_delivery_date_message), dueDateTmp));
                                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view_alreadyOnDialog -> {
                                        alertDialog.dismiss();
                                        dueDate = dueDateTmp;
                                        dateFromCalenderIsEmpty = false;
                                        createDocument();
                                    });
                                    alertDialog.show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                delivery_date_day_View.setVisibility(View.GONE);
                            }
                        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                mDateCalender.show();
            });
            return;
        }

        new TaskCreateOrUpdateStockTransfer(this, docNumber).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, createDocumentJSON().toString());
    }

    /**
     * Turns every line into a StockTransferLines entry carrying both warehouse codes, the parsed
     * price and quantity, the unit code, UDFs and bin allocations. It then wraps the lines in a
     * StockTransfer header. Each line must hold a numeric price and quantity and a unit measure.
     */
    private JSONObject createDocumentJSON() {
        int baseType = -1;
        List<StockTransferLines> lines = new ArrayList<>();
        for (int i = 0; i < mDataSet.size(); i++) {
            Item item = mDataSet.get(i);

            // Lines not flagged isCopyTo point back to mDocumentNumber as base document type
            // 1250000001. Copied lines send -1 for BaseEntry, BaseLine and BaseType.
            lines.add(new StockTransferLines.Builder()
                    .Dscription(item.getItemName())
                    .FromWhsCod(mSelectedFromWhs.getWhsCode())
                    .ItemCode(item.getItemCode())
                    .Price(Double.valueOf(item.getItemPrice()))
                    .Quantity(Double.valueOf(item.getQuantity()))
                    .WhsCode(mSelectedToWhs.getWhsCode())
                    .unitMsr(item.getUnitMeasure().getUMCode())
                    .itemUdf(item.getUdfObjects())
                    .binAllocationIn(item.binAllocationIn)
                    .binAllocationOut(item.binAllocationOut)
                    .BaseEntry(!item.isCopyTo ? mDocumentNumber : -1)
                    .BaseLine(!item.isCopyTo ? item.getLineNum() : -1)
                    .BaseType(!item.isCopyTo ? 1250000001 : -1)
                    .build());
        }

        // A date from the today or calendar option overrides any dueDate set by the settings
        // dialog.
        if (date_from_calender_dialog != null)
            dueDate = date_from_calender_dialog;

        // Without a current agent, SlpCode falls back to baseType, which is -1. Type 67 always
        // sends a null due date.
        StockTransfer document =
                new StockTransfer.Builder()
                        .DeviceId(AppUtils.getDeviceID(this))
                        .FCM_Token(AppUtils.getFCMToken(this))
                        .Location(AppUtils.getLocation(this))
                        .Token(AppUtils.getToken(this))
                        .Address("")
                        .CardCode(mSelectedBP != null ? mSelectedBP.getCardCode() : null)
                        .CardName(mSelectedBP != null ? mSelectedBP.getCardName() : null)
                        .CntctCode(0)
                        .Comments(comments)
                        .DocDate(postingDate)
                        .DocDueDate(mDocumentType == 67 ? null : dueDate)
                        .DocNum(mStockTransferDetails != null ? mStockTransferDetails.doc.DocNum : 0)
                        .DocType(mDocumentType)
                        .Filler(mSelectedFromWhs.getWhsCode())
                        .IsDraft(isDraft)
                        .JrnlMemo(journal_remarks)
                        .SlpCode(mCurrentAgent != null ? mCurrentAgent.getSlpCode() : baseType)
                        .TaxDate(documentDate)
                        .ToWhsCode(mSelectedToWhs.getWhsCode())
                        .lines(lines)
                        .batchNumbers(selectedBatchNumbers)
                        .serialNumber(selectedSerialNumbers != null ? selectedSerialNumbers : null)
                        .build();

        // Resetting both fields makes the next transfer request ask for a delivery date again.
        date_from_calender_dialog = null;
        dateFromCalenderIsEmpty = true;
        return document.createJSONObject();
    }

    /**
     * Moves the calendar forward one day at a time until its DAY_OF_WEEK, written as a string, is
     * in activeDays. With {"1","2","3","4","5"}, a Friday (6) goes to Saturday (7) and then Sunday
     * (1), where it stops. The set needs at least one value from "1" to "7" for the recursion to
     * end.
     */
    private void validateBusinessDay(Set<String> activeDays, Calendar c) {
        int day = c.get(Calendar.DAY_OF_WEEK);
        if (!activeDays.contains(String.valueOf(day))){
            c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) + 1);
            validateBusinessDay(activeDays, c);
        }
    }

    /**
     * Status 0 means the response JSON carries the new number. A draft shows a notice, clears the
     * document and closes the pack items against the new number. A real document opens the result
     * dialog. Any other status shows the result dialog for the current document, or, without one,
     * a plain "updated" message that clears the document when dismissed.
     */
    @Override
    public void onStockTransferFinished(String response, int status) {
        if (status == 0) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                int newDocNum = jsonObject.getInt("DocumentNumber");
                if (jsonObject.getBoolean("IsDraft")) {
                    AppUtils.showAlertDialog(this, getString(R.string.sales_receipt_draft_document_created));
                    cleanDocuments();
                    closePODToConfirmation(jsonObject.getInt("DocumentNumber"),mDocumentNumber);
                    return;
                }
                displayDialog(newDocNum, mDocumentType);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        if (mStockTransferDetails != null)
            displayDialog(mStockTransferDetails.doc.DocNum, mStockTransferDetails.doc.DocType);
        else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage("Document successfully updated");
            alertDialogBuilder
                    .setOnDismissListener(dialog -> cleanDocuments())
                    .show();
        }
    }

    /**
     * Cancels a close request still running, then starts a new one with the new document number
     * and the base number. The result is only parsed, and nothing is shown.
     */
    private void closePODToConfirmation(int targetDocNumber, int baseDoc) {
        if (mTaskESDCloseItemsOnPack != null && mTaskESDCloseItemsOnPack.getStatus() == AsyncTask.Status.RUNNING) {
            mTaskESDCloseItemsOnPack.cancel(true);
        }

        mTaskESDCloseItemsOnPack = new TaskESDCloseItemsOnPack(this, result -> {
            try {
                JSONObject object1 = new JSONObject(result);
                JSONObject object2 = object1.getJSONObject("Error");
                object2.getInt("ErrorCode");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        mTaskESDCloseItemsOnPack.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, targetDocNumber, baseDoc);
    }

    /**
     * The message says "created" for a new document, a copy or any non-edit, and "updated" only
     * for an edit. The dismiss listener is set after show, and every way out dismisses the dialog,
     * so the document is always cleared afterwards.
     */
    void displayDialog(int documentNumber, int mDocumentType) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(getLayoutInflater().inflate(R.layout.sales_watch_document_dialog, null));

        String doc_type = mStockTransferDetails == null || isDocCopyTo || !isEditDocument ? getString(R.string.sta_document_created_successfully, documentNumber) : getString(R.string.sta_document_updated_successfully, documentNumber);
        TextView massage = dialog.findViewById(R.id.tv_swdd_massage);
        massage.setText(doc_type);

        View watch = dialog.findViewById(R.id.button_swdd_watch_doc);
        View cancel = dialog.findViewById(R.id.button_swdd_cancel);

        watch.setOnClickListener(v -> {
            // Starts the HTML download for the new document. Its result arrives in
            // on_Get_HTML_Finished, which opens the viewer.
            Task_Get_Document_HTML task_get_document_html = new Task_Get_Document_HTML(StockTransferActivity.this, String.valueOf(mDocumentType), String.valueOf(documentNumber), mSelectedBP != null ? mSelectedBP.getCardCode() : null, "O", true);
            task_get_document_html.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "theToken", String.valueOf(documentNumber), String.valueOf(mDocumentType));

            dialog.dismiss();
        });

        cancel.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
        dialog.setOnDismissListener(dialog1 -> cleanDocuments());
    }

    /**
     * Stores the five header values. When a document exists, they are also written into the saved
     * header, with the due date forced to null for type 67.
     */
    public void setAdditionalSetting(String comments,
                                     String journal_remarks,
                                     String postingDate,
                                     String dueDate,
                                     String documentDate) {
        this.comments = comments;
        this.journal_remarks = journal_remarks;
        this.postingDate = postingDate;
        this.dueDate = dueDate;
        this.documentDate = documentDate;

        if (mStockTransferDetails != null) {
            mStockTransferDetails.doc.Comments = comments;
            mStockTransferDetails.doc.JrnlMemo = journal_remarks;
            mStockTransferDetails.doc.DocDate = postingDate;
            mStockTransferDetails.doc.DocDueDate = mDocumentType == 67 ? null : dueDate;
            mStockTransferDetails.doc.TaxDate = documentDate;
            mSavedDocument.update("owtr", $_id, mStockTransferDetails.doc);
        }
    }

    //************************************
    //********Start overriding Methods*********
    //************************************
    @Override
    public boolean onDrag(View view, DragEvent dragEvent) {
        final int action = dragEvent.getAction();

        switch (action) {
            case DragEvent.ACTION_DRAG_ENTERED:
                if (dragEvent.getLocalState() instanceof BPCard) {
                    try {
                        LinearLayout list = (LinearLayout) view;
                        // The tag is reset to the view's id, then compared with the target's
                        // stored tag to confirm which of the two views received the event.
                        list.setTag(view.getId());
                        if (list.getTag() == layoutSelectBPCard.getTag())
                            layoutSelectBPCard.setBackgroundColor(0xFFFFF0BB);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (dragEvent.getLocalState() instanceof Item) {
                    try {
                        FloatingActionMenu list = (FloatingActionMenu) view;
                        list.setTag(view.getId());
                        if (list.getTag() == fabMenu.getTag())
                            fabMenu.setBackgroundColor(0x72FFF0BB);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case DragEvent.ACTION_DRAG_LOCATION:

                break;
            case DragEvent.ACTION_DROP:
                // On a drop, both blocks run in turn. Each casts the local state and the view to
                // its own kind, so the block for the other kind throws a cast error, which its
                // catch absorbs.
                try {
                    mSelectedItem = (Item) dragEvent.getLocalState();
                    FloatingActionMenu list = (FloatingActionMenu) view;
                    list.setTag(view.getId());

                    if (list.getTag() == fabMenu.getTag()) {
                        if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {
                            // The list is taken from the adapter before the details dialog opens,
                            // and the dropped item gets the partner's price list when one is
                            // selected.
                            mDataSet = ((ReceiptItemAdapter) mRecyclerView.getAdapter()).getDataSet();
                        }
                        if (mSelectedBP != null)
                            mSelectedItem.setPriceListCode(String.valueOf(mSelectedBP.getPriceListNum()));
                        ItemDetails_Dialog.getInstance(StockTransferActivity.this, mSelectedItem, "", 0)
                                .show();
                    }
                } catch (Exception e) {
                    e.getCause();
                }

                try {
                    BPCard cardCode = (BPCard) dragEvent.getLocalState();
                    LinearLayout list = (LinearLayout) view;
                    list.setTag(view.getId());
                    if (list.getTag() == layoutSelectBPCard.getTag()) {

                        // With a default partner configured and already selected, the dropped card
                        // is refused with a warning. Otherwise it becomes the selected partner.
                        if (!mSettingsPreferences.getString("default_bp_code_default_preferences", "").isEmpty() && mSelectedBP != null && mSelectedBP.getCardCode() != null) {
                            new AlertDialog.Builder(StockTransferActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                                    .setMessage(getString(R.string.whs_replace_bp_warning))
                                    .setPositiveButton(android.R.string.ok, null)
                                    .show();
                        } else {
                            setSelectedBP(cardCode, true);
                        }
                    }
                } catch (Exception e) {
                    e.getCause();
                }
                break;
            case DragEvent.ACTION_DRAG_EXITED:

                if (dragEvent.getLocalState() instanceof BPCard) {
                    layoutSelectBPCard.setBackgroundColor(0xFFFFFFFF);
                } else if (dragEvent.getLocalState() instanceof Item) {
                    fabMenu.setBackgroundColor(0x00000000);
                }
                break;
            // The highlight is cleared and the sheet collapsed when any drag ends, whether or not
            // it ended in a drop.
            case DragEvent.ACTION_DRAG_ENDED:
                if (dragEvent.getLocalState() instanceof BPCard) {
                    layoutSelectBPCard.setBackgroundColor(0xFFFFFFFF);
                } else if (dragEvent.getLocalState() instanceof Item) {
                    fabMenu.setBackgroundColor(0x00000000);
                }
                setBottomSheetSate(BottomSheetBehavior.STATE_COLLAPSED);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Lines with a null item code are skipped. An empty or missing list gives false.
     */
    public boolean isItemAddedToCart(String itemCode) {
        if (mDataSet != null && !mDataSet.isEmpty()) {
            for (int i = 0; i < mDataSet.size(); i++) {
                if (mDataSet.get(i).getItemCode() == null)
                    continue;

                if (mDataSet.get(i).getItemCode().equals(itemCode))
                    return true;
            }
        }

        return false;
    }

    /**
     * Returns the first matching line's quantity string, or "" when the list is null or has no
     * match.
     */
    public String getItemQuantity(String itemCode) {
        if (mDataSet == null)
            return "";

        for (int i = 0; i < mDataSet.size(); i++) {
            if (mDataSet.get(i).getItemCode().equals(itemCode))
                return mDataSet.get(i).getQuantity();
        }

        return "";
    }

    /**
     * True only when a partner is selected and its card code equals cardCode.
     */
    public boolean isCardSelected(String cardCode) {
        return (mSelectedBP != null && mSelectedBP.getCardCode() != null) && mSelectedBP.getCardCode().equals(cardCode);
    }

    /**
     * When the catalog fragment is not found by tag, a new instance that is not attached receives
     * the call.
     */
    public void setSelectedItemGroup(int itemGroupId) {
        ItemsCatalogFragment fragment = (ItemsCatalogFragment) getSupportFragmentManager().findFragmentByTag(ItemsCatalogFragment.class.getSimpleName());
        if (fragment == null)
            fragment = new ItemsCatalogFragment();

        fragment.getGroupItemsList(itemGroupId);
    }

    /**
     * On a zero error code, every entry of "ItemsList" is read with Gson and handed to the item
     * details dialog, even when the list is empty.
     */
    @Override
    public void on_Get_Item_Alternatives_Finished(String result, String itemCode) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            ArrayList<Item> itemList = new ArrayList<>();
            JSONObject ErrorJsonObject = jsonObject.getJSONObject("Error");
            int isError = ErrorJsonObject.getInt("ErrorCode");
            if (isError == 0) {  //No errors were found
                JSONArray PrintersList = jsonObject.getJSONArray("ItemsList");
                if (PrintersList.length() > 0) {
                    for (int i = 0; i < PrintersList.length(); i++) {
                        Item item = new Gson().fromJson(PrintersList.get(i).toString(), Item.class);
                        itemList.add(item);
                    }
                }
                ItemDetails_Dialog.setAlternativeItemsList(itemList, itemCode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void on_alternative_item_click(Item item, String itemCode) {
        Item item1 = new Item();
        for (int i = 0; i < mDataSet.size(); i++) {
            if (mDataSet.get(i).getItemCode().equals(itemCode)) {
                item1 = mDataSet.get(i);
                break;
            }
        }

        if (item1.getItemCode() != null) {
            deleteItemFromDocument(item1);
        }
        if (ItemDetails_Dialog.isDialogOpen) {
            ItemDetails_Dialog alternativeItems = ItemDetails_Dialog.getInstance(null, null, null, 0);
            alternativeItems.dismiss();
        }
        ItemDetails_Dialog.isDialogOpen = true;
        ItemDetails_Dialog.getInstance(StockTransferActivity.this, item, "", 0)
                .show();

    }

    public int getDocumentType() {
        return mDocumentType;
    }

    /**
     * Returns 0 while no document is loaded.
     */
    public int getDocumentNumberForPrinting() {
        int documentNumberForPrinting = 0;
        if (mStockTransferDetails != null && mStockTransferDetails.doc != null)
            documentNumberForPrinting = mStockTransferDetails.doc.DocNum;
        return documentNumberForPrinting;
    }


    /**
     * Returns null until the adapter exists.
     */
    public java.util.List<Item> getSelectedItemList() {
        if (mRecyclerView != null && mRecyclerView.getAdapter() != null)
            return ((ReceiptItemAdapter) mRecyclerView.getAdapter()).getSelectedDataSet();
        return null;
    }

    /**
     * Copies the item by a Gson round trip, so quantity and price changes stay off the catalog's
     * object. It then adds the copy as a new line through addOrUpdateItem. Both warehouses must
     * already be chosen.
     */
    public void addNewFastModeItem(Item item, String itemUnitMeasure, String itemNetoPrice, double unitMeasureFactor, double quantity) {
        if (mDataSet == null)
            return;

        if (mSelectedFromWhs == null || mSelectedToWhs == null) {
            ViewAnimationUtils.animateErrorLayout((mSelectedFromWhs == null) ? findViewById(R.id.stock_transfer_select_from_whs) : findViewById(R.id.stock_transfer_select_to_whs));
            AppUtils.showSnackBar(fabMenu, getString(R.string.sales_select_warehouse_title));
            return;
        }

        Item item1 = new Gson().fromJson(new Gson().toJson(item, Item.class), Item.class);
        item1.selected = false;
        item1.setQuantity(String.valueOf(quantity));
        item1.setItemNetoPrice(itemNetoPrice);
        if (item1.getUnitMeasure() != null)
            item1.setUMEntry(item1.getUnitMeasure().getUMEntry());
        addOrUpdateItem(item1, 0, "add");
    }

    /**
     * "add" validates and copies the item into a new line, detouring through the serial or batch
     * dialogs when needed, and persists it. "save_changes" updates the line at position and
     * persists it. Both end by refreshing the catalog row and hiding the keyboard. The serial and
     * batch paths return early and skip that.
     */
    public void addOrUpdateItem(Item item, int position, String action) {
        switch (action) {
            case "add":
                // Only type 67 requires both warehouses at this point. The fast-mode callers check
                // them for every type.
                if (mDocumentType == 67 && (mSelectedToWhs == null || mSelectedFromWhs == null)) {
                    ViewAnimationUtils.animateErrorLayout((mSelectedFromWhs == null) ? findViewById(R.id.stock_transfer_select_from_whs) : findViewById(R.id.stock_transfer_select_to_whs));
                    AppUtils.showSnackBar(fabMenu, getString(R.string.sales_select_warehouse_title));
                    return;
                }

                Item item1 = new Item();
                item1.set_id(item.get_id());
                // Line numbers continue from the list size, so with three lines the new one is
                // LineNum 4.
                item1.setLineNum(mDataSet.size() + 1);
                item1.setItemCode(item.getItemCode());
                item1.setItemName(item.getItemName());
                item1.setItemBarCode(item.getItemBarCode());
                item1.setItemGroupId(item.getItemGroupId());
                item1.setItemImageLink(item.getItemImageLink());
                item1.setItemStoreNumber(item.getItemStoreNumber());
                item1.setTaxCode(item.getTaxCode());
                item1.setLineTotal(item.getLineTotal());
                item1.setItemPrice(item.getItemPrice());
                item1.setItemNetoPrice(item.getItemNetoPrice());
                item1.setQuantity(item.getQuantity());
                // An item without a currency gets the stored local currency, or "ILS" when none is
                // stored, before the copy takes it.
                if (item.getCurrency() == null || item.getCurrency().isEmpty())
                    item.setCurrency(getSharedPreferences("settings_preferences", Context.MODE_PRIVATE).getString("local_currency", "ILS"));
                item1.setCurrency(item.getCurrency());
                item1.setPriceListCode(item.getPriceListCode());
                item1.setDiscountPrecent(item.getDiscountPrecent());
                item1.setInventoryObj(item.getInventoryObj());
                item1.setUdfObjects(item.getUdfObjects());
                item1.setPackFactor(item.getPackFactor());
                item1.setUMEntry(item.getUMEntry());
                item1.setFreeTxt(item.getFreeTxt());
                item1.setBC(item.isBC());
                item1.setSN(item.isSN());
                item1.WgtId = item.WgtId;
                // The stored weight is per unit and the line keeps the total. Wgt "0.5" with
                // quantity "4" gives "2.0".
                item1.Wgt = String.valueOf(Double.parseDouble(item.Wgt == null ? "0" : item.Wgt) * Double.parseDouble(item.getQuantity()));

                if (isDocCopyTo)
                    item1.isCopyTo = true;

                // Serial numbers
                if (mSettingsPreferences.getBoolean("enable_support_serial_numbers", false) && item.isSN()) {
                    showSerialNumberAlertDialog(item);
                    return;
                }

                // Batch numbers
                if (mSettingsPreferences.getBoolean("enable_support_bach_numbers", false) && item.isBC()) {
                    showBatchNumbersAlertDialog(item);
                    return;
                }

                mDataSet.add(item1);
                if (mRecyclerView != null && mRecyclerView.getAdapter() != null)
                    ((ReceiptItemAdapter) mRecyclerView.getAdapter()).setDataSet(mDataSet);

                checkItemBuiltQueries(item1);

                //TODO check if get document discount and send to updateDocumentTotal function
                double document_discount = 0;
                // Unparsable discount text is treated as 0 here, so a later totals update sees no
                // discount.
                try {
                    document_discount = Double.parseDouble(ed_document_global_discount.getText().toString());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                document_global_discount = document_discount;
                updateDocumentTotal(mDataSet, document_global_discount);

                // Scrolling is posted 10 ms later, so the adapter has counted the new row before
                // the list jumps to it.
                mRecyclerView.postDelayed(() -> {
                    mRecyclerView.scrollToPosition(mRecyclerView.getAdapter().getItemCount() - 1);
                }, 10);

                mSavedDocument.insert("wtr1", $_id, item1);
                break;
            case "save_changes":
                mDataSet.get(position).setItemName(item.getItemName());
                mDataSet.get(position).setQuantity(item.getQuantity());
                mDataSet.get(position).setLineTotal(item.getLineTotal());
                mDataSet.get(position).setDiscountPrecent(item.getDiscountPrecent());

                checkItemBuiltQueries(mDataSet.get(position));

                // Bin Allocations
                item.binAllocationIn = new ArrayList<>();
                item.binAllocationOut = new ArrayList<>();

                if (mRecyclerView != null && mRecyclerView.getAdapter() != null)
                    mRecyclerView.getAdapter().notifyDataSetChanged();

                try {
                    document_global_discount = Double.valueOf(ed_document_global_discount.getText().toString());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                updateDocumentTotal(mDataSet, document_global_discount);
                mSavedDocument.update("wtr1", $_id, item);
                break;
        }

        ItemsCatalogFragment fragment = (ItemsCatalogFragment) getSupportFragmentManager().findFragmentByTag(ItemsCatalogFragment.class.getSimpleName());
        if (fragment != null)
            fragment.refreshPosition(item.getItemCode());

        AppUtils.hideKeyboard(getCurrentFocus());
    }

    /**
     * Removes the line and its stored row, then removes every batch pick with the same item code.
     * k is stepped back after each removal so the entry that moved into that index is checked too.
     * Totals use the field's discount, or the previous value when the text does not parse.
     */
    public void deleteItemFromDocument(Item item) {
        if (mDataSet != null && mRecyclerView != null && mRecyclerView.getAdapter() != null) {
            mDataSet.remove(item);
            mRecyclerView.getAdapter().notifyDataSetChanged();

            if (mStockTransferDetails != null)
                mSavedDocument.delete("wtr1", $_id, item);

            for (int k = 0; k < batchNumberPicked.size(); k++) {
                if (batchNumberPicked.get(k).getItemCode().equals(item.ItemCode)) {
                    batchNumberPicked.remove(batchNumberPicked.get(k));
                    k--;
                }
            }


            try {
                document_global_discount = Double.valueOf(ed_document_global_discount.getText().toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            if (document_global_discount != null) {
                updateDocumentTotal(mDataSet, document_global_discount);
            } else {
                updateDocumentTotal(mDataSet, 0d);
            }
        }

        ItemsCatalogFragment fragment = (ItemsCatalogFragment) getSupportFragmentManager().findFragmentByTag(ItemsCatalogFragment.class.getSimpleName());
        if (fragment != null)
            fragment.refreshPosition(item.getItemCode());
    }

    /**
     * Reads the currency list cached under "currency_json_object" and turns each entry into a code
     * and rate pair. Nothing cached gives an empty list. A server error or bad JSON shows a
     * snackbar and returns what was read so far.
     */
    public ArrayList<Currency> getCurrencyList() {
        SharedPreferences saved_currency = getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        ArrayList<Currency> currencies = new ArrayList<>();
        try {
            String result = saved_currency.getString("currency_json_object", null);
            if (result != null) {
                JSONObject jsonObject = new JSONObject(result);
                JSONObject ErrorJsonObject = jsonObject.getJSONObject("Error");
                int isError = ErrorJsonObject.getInt("ErrorCode");
                if (isError == 0) {  //No errors were found
                    //Get json array contains currency list
                    if (jsonObject.has("curr_list")) {
                        JSONArray currency_list = jsonObject.getJSONArray("curr_list");
                        for (int i = 0; i < currency_list.length(); i++) {
                            JSONObject jsonObject1 = currency_list.getJSONObject(i);
                            //Create Currency object for add to currency list
                            Currency currency = new Currency();
                            currency.setLocalCurrency(jsonObject1.getString("CurrencyCode"));
                            currency.setExchangeRate(jsonObject1.getString("CurrencyRate"));

                            currencies.add(currency);
                        }
                    }
                } else {
                    String massage = getString(R.string.sales_currency_task_fail_massage);
                    AppUtils.showSnackBar(fabMenu, massage);
                }

            }
        } catch (JSONException e) {
            AppUtils.showSnackBar(fabMenu, e.getMessage());
        }
        return currencies;
    }

    /**
     * Sums the line totals, skipping lines whose total does not parse. With foreign currency
     * enabled, lines in another currency are multiplied by their rate; when several list entries
     * match, the last one wins, and a rate of 0 or no match leaves the line unchanged. The
     * discount percent and the fixed 0.17 factor then give the four totals shown in the strip.
     */
    public void updateDocumentTotal(List<Item> items, Double global_discount) {
        boolean support_foreign_currency = mSettingsPreferences.getBoolean("enable_support_foreign_currency", false);
        String local_currency = mSettingsPreferences.getString("local_currency", "ILS");
        ArrayList<Currency> currencyList = getCurrencyList();

        double doc_total = 0;
        double rate = 0;
        for (int i = 0; i < items.size(); i++) {
            try {
                rate = 0;
                double d = Double.valueOf(items.get(i).getLineTotal());
                if (support_foreign_currency && items.get(i).getCurrency() != null && !items.get(i).getCurrency().isEmpty() && !items.get(i).getCurrency().equals(local_currency)) {
                    if (currencyList.size() > 0) {
                        for (int j = 0; j < currencyList.size(); j++) {
                            if (items.get(i).getCurrency().equals(currencyList.get(j).getLocalCurrency())) {
                                rate = Double.valueOf(currencyList.get(j).getExchangeRate());
                            }
                        }
                        if (rate != 0) {
                            d = d * rate;
                        }
                    }
                }
                doc_total += d;
            } catch (Exception e) {
                e.getCause();
            }
        }

        double amountAfterDiscount = 0;
        if (global_discount != null || global_discount != 0){
            // Lines of 60 and 40 give doc_total 100. A 10 percent discount gives 90, then a total
            // of 105.3 and 15.3 for the tax field.
            double d_discount_add = (doc_total * global_discount) / 100;
            amountAfterDiscount = doc_total - d_discount_add;
        }

        double d_local_currency_symbol = Const_Lib.roundDouble(doc_total);
        double d_local_currency_TotalTax = Const_Lib.roundDouble(amountAfterDiscount * (1 + 0.17));
        double d_local_currency_tax = Const_Lib.roundDouble(d_local_currency_TotalTax - amountAfterDiscount);

        tv_s_total.setText(SalesUtils.getInstance(StockTransferActivity.this).getLocalCurrencySymbol() + d_local_currency_symbol);
        tv_document_global_discount_converted_to.setText(SalesUtils.getInstance(StockTransferActivity.this).getLocalCurrencySymbol() + Const_Lib.roundDouble(amountAfterDiscount));
        tv_maam.setText(SalesUtils.getInstance(StockTransferActivity.this).getLocalCurrencySymbol() + d_local_currency_tax);
        subtotal_with_tax.setText(SalesUtils.getInstance(StockTransferActivity.this).getLocalCurrencySymbol() + d_local_currency_TotalTax);

        // The item count strip shows the sum of all quantities, so "2" and "3.5" give 5.5.
        if (mDataSet != null) {
            double prod_quantity = 0;
            for (int i = 0; i < mDataSet.size(); i++) {
                prod_quantity += Double.valueOf(mDataSet.get(i).getQuantity());
            }
            prod_quant.setText(getString(R.string.receipt_single_item_quantity, String.valueOf(prod_quantity)));
        }
    }

    /**
     * Adds one unit of an item in fast mode, or merges it into an existing line. The price before
     * discount is rebuilt from the neto price and the factor: neto 90 with factor 10 gives 90 ×
     * 100 / 90 = 100. Both warehouses must be set first.
     */
    public void addFastModeItem(Item item, List<DocumentUDFLines> itemUdfObjects, String itemNetoPrice, double unitMeasureFactor, String itemUnitMeasure) {
        if (mSelectedToWhs == null || mSelectedFromWhs == null) {
            ViewAnimationUtils.animateErrorLayout((mSelectedFromWhs == null) ? findViewById(R.id.stock_transfer_select_from_whs) : findViewById(R.id.stock_transfer_select_to_whs));
            AppUtils.showSnackBar(fabMenu, getString(R.string.sales_select_warehouse_title));
            return;
        }

        if (mDataSet == null)
            return;

        try {
            double itemPrice = (Double.valueOf(itemNetoPrice) * 100) / (100 - unitMeasureFactor);
            item.setItemPrice(String.valueOf(itemPrice));
            item.setDiscountPrecent(unitMeasureFactor);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (listContainsItem(mDataSet, item.getItemCode())) { // item already in array only quantity added
            for (int i = 0; i < mDataSet.size(); i++) {
                if (mDataSet.get(i).getItemCode().equals(item.getItemCode())) {
                    // With pack factor support and a factor above 1, a repeat tap adds a whole
                    // pack to the quantity and leaves line total and weight unchanged.
                    if (mPermissionsPreferences.getBoolean("enable_support_pack_factor", false) && item.getPackFactor() > 1) {
                        double packFactor = item.getPackFactor();
                        double currentQuantity = 1;
                        try {
                            currentQuantity = Double.parseDouble(mDataSet.get(i).getQuantity()) + packFactor;
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        mDataSet.get(i).setQuantity(String.valueOf(currentQuantity));
                    } else {
                        // Otherwise the quantity grows by one. The weight is rescaled per unit:
                        // quantity 2 with weight 1.0 becomes 3 with 1.5. The line total is
                        // recomputed as quantity × neto price.
                        double oldQuantity = Double.parseDouble(mDataSet.get(i).getQuantity());
                        double newQuantity = oldQuantity + 1;
                        mDataSet.get(i).setQuantity(String.valueOf(newQuantity));
                        double oldWgt = Double.parseDouble(mDataSet.get(i).Wgt == null ? "0" : mDataSet.get(i).Wgt);
                        double wgt = oldWgt / oldQuantity;
                        mDataSet.get(i).Wgt = String.valueOf(wgt * newQuantity);
                        double total = Double.parseDouble(mDataSet.get(i).getQuantity()) * Double.parseDouble(itemNetoPrice);
                        mDataSet.get(i).setLineTotal(String.valueOf(total));
                    }

                    if (mRecyclerView.getAdapter() != null)
                        mRecyclerView.getAdapter().notifyItemChanged(i);

                    mSavedDocument.update("wtr1", $_id, mDataSet.get(i));

                    int position = i;
                    mRecyclerView.postDelayed(() -> {
                        mRecyclerView.scrollToPosition(position);
                    }, 10);
                    break;
                }
            }
        } else { // new item to add

            // A new line starts at quantity 1 with total equal to the neto price. With pack factor
            // support, the quantity then becomes one full pack: 6 for a factor of 6, while the
            // total stays at one unit.
            item.setQuantity("1");
            double quantity = Double.valueOf(item.getQuantity());
            double neto_price = Double.valueOf(itemNetoPrice);
            double d = quantity * neto_price;
            item.setLineTotal(String.valueOf(d));

            item.setItemNetoPrice(itemNetoPrice);
            if (item.getUnitMeasure() != null)
                item.setUMEntry(item.getUnitMeasure().getUMEntry());
            if (isDocCopyTo)
                item.isCopyTo = true;

            if (mPermissionsPreferences.getBoolean("enable_support_pack_factor", false) && item.getPackFactor() > 1) {
                double packFactor = item.getPackFactor();
                double currentQuantity = 0;
                try {
                    currentQuantity = Double.valueOf(item.getQuantity()) * packFactor;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                item.setQuantity(String.valueOf(currentQuantity));
            }

            if (mRecyclerView.getAdapter() != null)
                mRecyclerView.getAdapter().notifyDataSetChanged();

            SharedPreferences currentDoc = getSharedPreferences("CurrentDoc", MODE_PRIVATE);
            // Without stored item UDFs, or with the UDF setting off, the line goes through
            // addOrUpdateItem, which copies it, checks serial and batch needs and persists it.
            if (!currentDoc.contains("item_udf") || !mSettingsPreferences.getBoolean("item_udf_in_reciept", false)) {
                item.setUdfObjects(itemUdfObjects);
                addOrUpdateItem(item, 0, "add");
                return;
            }

            // Otherwise the line gets fresh UDF objects parsed from the stored "item_udf" JSON and
            // is added and persisted directly. addOrUpdateItem is not used on this path.
            ArrayList<DocumentUDFLines> udfObjects = new ArrayList<>();

            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(currentDoc.getString("item_udf", null));
                for (int j = 0; j < jsonArray.length(); j++) {
                    DocumentUDFLines myUdf = new DocumentUDFLines();
                    boolean isUDFCreator = myUdf.parcelJSONObject(jsonArray.getJSONObject(j).toString());
                    if (isUDFCreator) {
                        udfObjects.add(myUdf);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            item.setUdfObjects(udfObjects);
            mDataSet.add(item);
            mSavedDocument.insert("wtr1", $_id, item);

            mRecyclerView.postDelayed(() -> {
                mRecyclerView.scrollToPosition(mRecyclerView.getAdapter().getItemCount() - 1);
            }, 10);
        }

        //TODO check if get document discount and send to updateDocumentTotal function
        try {
            document_global_discount = Double.valueOf(ed_document_global_discount.getText().toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if (document_global_discount != null){
            updateDocumentTotal(mDataSet, document_global_discount);
        } else{
            updateDocumentTotal(mDataSet, 0D);
        }
    }

    /**
     * Takes one unit off the matching line, rescales its weight per unit and recomputes its total.
     * A line that reaches exactly 0 is removed from the list and its stored row deleted. The
     * totals are then recomputed.
     */
    public void removeFastModeItem(Item item, String itemNetoPrice) {
        if (mDataSet == null)
            return;

        if (listContainsItem(mDataSet, item.getItemCode())) { // item already in array, one unit removed
            for (int i = 0; i < mDataSet.size(); i++) {
                if (mDataSet.get(i).getItemCode().equals(item.getItemCode())) {
                    double oldQuantity = Double.parseDouble(mDataSet.get(i).getQuantity());
                    double newQuantity = oldQuantity - 1;
                    mDataSet.get(i).setQuantity(String.valueOf(newQuantity));
                    double oldWgt = Double.parseDouble(mDataSet.get(i).Wgt == null ? "0" : mDataSet.get(i).Wgt);
                    double wgt = oldWgt / oldQuantity;
                    mDataSet.get(i).Wgt = String.valueOf(wgt * newQuantity);
                    double total = Double.parseDouble(mDataSet.get(i).getQuantity()) * Double.parseDouble(itemNetoPrice);
                    mDataSet.get(i).setLineTotal(String.valueOf(total));

                    if (mRecyclerView.getAdapter() != null)
                        mRecyclerView.getAdapter().notifyItemChanged(i);

                    mSavedDocument.update("wtr1", $_id, mDataSet.get(i));

                    if (Double.parseDouble(mDataSet.get(i).getQuantity()) == 0) {
                        Item remove = mDataSet.get(i);
                        mDataSet.remove(i);
                        mRecyclerView.getAdapter().notifyItemRemoved(i);

                        mSavedDocument.delete("wtr1", $_id, item);
                    }
                    break;
                }
            }
        }

        try {
            document_global_discount = Double.valueOf(ed_document_global_discount.getText().toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if (document_global_discount != null) {
            updateDocumentTotal(mDataSet, document_global_discount);
        } else {
            updateDocumentTotal(mDataSet, 0d);
        }
    }

    /**
     * Keeps a snapshot of the UDF templates in outState, which onCreate reads when it is not null.
     */
    @Override
    protected void onPause() {
        super.onPause();
        outState = new Bundle();
        outState.putSerializable("itemUdfObjectsEmpty", (Serializable) itemUdfObjectsEmpty);
    }

    /**
     * Returns the cached templates and loads them only when the field is null: first from Room for
     * the document type, then, when Room is empty, from the server. The server result fills the
     * field later, so the value returned can still be null or empty.
     */
    public List<DocumentUDFLines> getItemUdfObjectsForPersonalView(){
        if (itemUdfObjectsEmpty == null) {
            itemUdfObjectsEmpty = generalRoomHandler.getUdfEmptyForDocType(getDocumentType());
            if (itemUdfObjectsEmpty == null || itemUdfObjectsEmpty.isEmpty()) {
                //Get item UDF empty
                new Task_Get_Item_UDF_Empty(this, result -> {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject ErrorJsonObject = jsonObject.getJSONObject("Error");
                        int isError = ErrorJsonObject.getInt("ErrorCode");
                        if (isError == 0) {//No errors were found
                            ArrayList<DocumentUDFLines> udfObjects = new ArrayList<>();
                            JSONArray jsonArray = jsonObject.getJSONArray("udf_list");
                            for (int j = 0; j < jsonArray.length(); j++) {
                                DocumentUDFLines myUdf = new DocumentUDFLines();
                                if (myUdf.parcelJSONObject(jsonArray.getJSONObject(j).toString())) {
                                    udfObjects.add(myUdf);
                                }
                            }
                            itemUdfObjectsEmpty = udfObjects;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(getDocumentType()));
            }
        }
        return itemUdfObjectsEmpty;
    }

    /**
     * Compares with equals on each line's item code, so every line must have a non-null code.
     */
    public boolean listContainsItem(ArrayList<Item> items, String itemCode) {
        for (Item item : items) {
            if (item.getItemCode().equals(itemCode))
                return true;
        }

        return false;
    }

    /**
     * Runs only with the enable_build_queries permission. It sends the line to the server-side
     * query and applies the returned price, quantity and UDFs to that line. A "Fail" result offers
     * a retry that repeats the whole call. An error code shows the server's message.
     */
    public void checkItemBuiltQueries(Item item) {
        if (!mPermissionsPreferences.getBoolean("enable_build_queries", false)) {
            return;
        }

        if (item == null) {
            return;
        }

        new TaskGetItemBuiltQueries(this, result -> {
            if (result.equals("Fail")) {
                final AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.AlertDialogTheme);

                alert.setIcon(R.drawable.ic_refresh_black_24dp);
                alert.setTitle("כשל בהרצת שאילתה מובנית");
                alert.setMessage("חלק מהנתונים לא עודכנו בתעודה.\n" +
                        "לחץ על נסה שנית להשלמת הפעולה.");

                alert.setPositiveButton("נסה שנית", (dialog, which) -> {
                    checkItemBuiltQueries(item);
                });

                alert.setNegativeButton("ביטול", null);
                alert.setCancelable(false);
                AlertDialog dialog = alert.show();
                TextView textView = (TextView) dialog.findViewById(android.R.id.message);
                textView.setGravity(Gravity.CENTER);
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONObject ErrorJsonObject = jsonObject.getJSONObject("Error");
                int isError = ErrorJsonObject.getInt("ErrorCode");
                if (isError == 0) {

                    UserQuery userQuery = new Gson().fromJson(result, UserQuery.class);
                    if (userQuery != null && userQuery.UserQueryObject != null) {
                        item.setItemNetoPrice(String.valueOf(userQuery.UserQueryObject.Price));
                        item.setQuantity(String.valueOf(userQuery.UserQueryObject.Quantity));
                        // The line total is rebuilt from the returned values: quantity 2 at price
                        // 15 gives 30.
                        item.setLineTotal(String.valueOf(userQuery.UserQueryObject.Quantity * userQuery.UserQueryObject.Price));
                        if (userQuery.UserQueryObject.UDF_Item_List != null) {
                            List<DocumentUDFLines> udfObjects = new ArrayList<>();
                            for (int i = 0; i < userQuery.UserQueryObject.UDF_Item_List.size(); i++) {
                                DocumentUDFLines myUdf = new DocumentUDFLines();
                                myUdf.setCategoryName(userQuery.UserQueryObject.UDF_Item_List.get(i).CategoryName);
                                myUdf.setDefaultValue(userQuery.UserQueryObject.UDF_Item_List.get(i).DefaultValue);
                                myUdf.setDescription(userQuery.UserQueryObject.UDF_Item_List.get(i).Description);
                                myUdf.setFieldID(userQuery.UserQueryObject.UDF_Item_List.get(i).FieldID);
                                myUdf.setName(userQuery.UserQueryObject.UDF_Item_List.get(i).Name);
                                myUdf.setTable(userQuery.UserQueryObject.UDF_Item_List.get(i).Table);
                                myUdf.setType(userQuery.UserQueryObject.UDF_Item_List.get(i).Type);
                                myUdf.setLineNum(userQuery.UserQueryObject.UDF_Item_List.get(i).LineNum);
                                udfObjects.add(myUdf);
                            }
                            item.setUdfObjects(udfObjects);
                        }

                        if (mRecyclerView.getAdapter() != null) {
                            ((ReceiptItemAdapter) mRecyclerView.getAdapter()).setDataSet(mDataSet);
                        }

                        // The updated line is persisted and the totals are recomputed with the
                        // last parsed discount.
                        mSavedDocument.update("wtr1", $_id, item);

                        updateDocumentTotal(mDataSet, document_global_discount);
                    }
                } else {
                    AppUtils.showJsonAlertDialog(this, jsonObject, true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, createUserQuery(item));
    }

    /**
     * Packs the partner, document type, item code, neto price, quantity and the item's UDFs into
     * the query object. The price and quantity strings must parse as numbers.
     */
    private UserQuery createUserQuery(Item item) {
        UserQuery userQuery = new UserQuery();
        UserQuery.UserQueryObject obj = new UserQuery().new UserQueryObject();
        obj.CardCode = mSelectedBP != null ? mSelectedBP.getCardCode() : null;
        obj.DocType = mDocumentType;
        obj.ItemCode = item.getItemCode();
        obj.Price = Double.valueOf(item.getItemNetoPrice());
        obj.Quantity = Double.valueOf(item.getQuantity());
        List<UserQuery.UserQueryObject.UDF_Item_List> udf_item_lists = new ArrayList<>();
        if (item.getUdfObjects() != null) {
            for (int i = 0; i < item.getUdfObjects().size(); i++) {
                UserQuery.UserQueryObject.UDF_Item_List list = new UserQuery().new UserQueryObject().new UDF_Item_List();
                list.CategoryName = item.getUdfObjects().get(i).getCategoryName();
                list.DefaultValue = item.getUdfObjects().get(i).getDefaultValue();
                list.Description = item.getUdfObjects().get(i).getDescription();
                list.FieldID = item.getUdfObjects().get(i).getFieldID();
                list.Name = item.getUdfObjects().get(i).getName();
                list.Table = item.getUdfObjects().get(i).getTable();
                list.Type = item.getUdfObjects().get(i).getType();
                list.LineNum = item.getUdfObjects().get(i).getLineNum();
                udf_item_lists.add(list);
            }
        }

        obj.UDF_Item_List = udf_item_lists;
        userQuery.UserQueryObject = obj;
        return userQuery;
    }

    /**
     * Starts an empty document with empty strings, not nulls, in every text field, so the later
     * isEmpty checks on the warehouse codes work on a new document.
     */
    private void initStockTransferDetails() {
        mStockTransferDetails = new StockTransferDetails();
        mStockTransferDetails.doc = new StockTransferDetails.Doc();
        mStockTransferDetails.doc.Lines = new ArrayList<>();

        mStockTransferDetails.doc.Address = "";
        mStockTransferDetails.doc.CardCode = "";
        mStockTransferDetails.doc.CardName = "";
        mStockTransferDetails.doc.Comments = "";
        mStockTransferDetails.doc.DocDate = "";
        mStockTransferDetails.doc.DocDueDate = "";
        mStockTransferDetails.doc.DocStatus = "";
        mStockTransferDetails.doc.Filler = "";
        mStockTransferDetails.doc.JrnlMemo = "";
        mStockTransferDetails.doc.TaxDate = "";
        mStockTransferDetails.doc.ToWhsCode = "";
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saving $_id lets getStockTransferDetails reload the same stored document after a
        // restart.
        outState.putLong("$_id", $_id);
        outState.putSerializable("itemUdfObjectsEmpty", (Serializable) itemUdfObjectsEmpty);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        itemUdfObjectsEmpty = (List<DocumentUDFLines>) savedInstanceState.getSerializable("itemUdfObjectsEmpty");

    }

    /**
     * Stores the HTML result in the "CurrentDoc" preferences with commit, which writes
     * synchronously, before opening the document viewer with the number, type, status and draft
     * flag.
     */
    @Override
    public void on_Get_HTML_Finished(String result, String d_doc_type, String d_doc_number, String d_limit_b_date, String is_doc_open, boolean free, boolean isDraft) {
        final SharedPreferences preferences_document_url = getSharedPreferences("CurrentDoc", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor_doc_url = preferences_document_url.edit();
        editor_doc_url.putString("document_url", result);
        editor_doc_url.commit();
        Intent show = new Intent(this, DocumentHTML.class);
        show.putExtra("document_number", d_doc_number);
        show.putExtra("document_type", Integer.valueOf(d_doc_type));
        show.putExtra("document_status", is_doc_open);
        show.putExtra("is_draft", isDraft);
        startActivity(show);
    }

    /**
     * Swipe directions are enabled in the flags, but onSwiped does nothing. onMove refuses rows
     * the adapter has pending for removal and otherwise lets the adapter reorder and notify.
     */
    private void initItemTouchHelper() {
        if (mRecyclerView.getAdapter() == null)
            return;

        ItemTouchHelper.SimpleCallback callback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder viewHolder1) {
                // Notify the adapter of the move

                ReceiptItemAdapter adapter = (ReceiptItemAdapter) mRecyclerView.getAdapter();
                if (adapter.isPendingRemoval(viewHolder.getAdapterPosition()))
                    return false;

                adapter.onItemMove(viewHolder.getAdapterPosition(), viewHolder1.getAdapterPosition());
                adapter.notifyItemRemoved(viewHolder1.getAdapterPosition());

                adapter.notifyItemMoved(viewHolder.getAdapterPosition(), viewHolder1.getAdapterPosition());

                // Return true because we handled the move
                return true;
            }

        };
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);
    }

    /**
     * Row drags start only through this method, after initItemTouchHelper has created the helper.
     */
    public void startDrag(RecyclerView.ViewHolder vh) {
        if (mItemTouchHelper != null)
            mItemTouchHelper.startDrag(vh);
    }


    @Override
    protected void onDestroy() {
        // The dialog-open flag is static, so it is reset here to keep it from carrying over to the
        // next activity.
        ItemDetails_Dialog.isDialogOpen = false;
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }

    //Get ESD Items For Pack POD
    private void getESDItemsForPackPOD() {
        if (mDocumentType != 67)
            return;


        if (isEditDocument)
            return;

        if (!isDocCopyTo)
            return;

        int docNum = mDocumentNumber;
        if (docNum == 0)
            return;

        btnPrintStickers.setVisibility(View.VISIBLE);
        btnPrintStickers.setOnClickListener(v -> {
            ApplicationLoader.runOnUIThread(() -> {
                DialogPrintSticker dialogPrintSticker = DialogPrintSticker.getInstance();
                dialogPrintSticker.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialogStyle);
                dialogPrintSticker.show(getSupportFragmentManager(), DialogPrintSticker.class.getSimpleName());
            });
        });

        // A lookup still running is cancelled before a new one starts, since
        // setStockTransferDetails calls this once per line.
        if (mTaskESDGetItemsFromPack != null && mTaskESDGetItemsFromPack.getStatus() == AsyncTask.Status.RUNNING) {
            mTaskESDGetItemsFromPack.cancel(true);
        }

        mTaskESDGetItemsFromPack = new TaskESDGetItemsFromPack(this, result -> {
            try {
                JSONObject object1 = new JSONObject(result);
                JSONObject object2 = object1.getJSONObject("Error");
                int errorCode = object2.getInt("ErrorCode");
                if (errorCode == 0) {
                    try {
                        mPODCollect = new Gson().fromJson(result, PODCollectList.class);
                        if (mPODCollect == null || mPODCollect.List == null)
                            return;

                        for (int i = 0; i < mPODCollect.List.size(); i++) {
                            for (int k = 0; k < mPODCollect.List.get(i).PackItems.size(); k++) {
                                for (int j = 0; j < mDataSet.size(); j++) {
                                    if (mDataSet.get(j).getItemCode().equals(mPODCollect.List.get(i).PackItems.get(k).ItemCode)) {
                                        mDataSet.get(j).selected = true;
                                        mDataSet.get(j).isPODSelected = true;
                                    }
                                }
                            }
                        }

                        if (mRecyclerView != null && mRecyclerView.getAdapter() != null)
                            mRecyclerView.getAdapter().notifyDataSetChanged();

                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                } else {
                    AppUtils.showAlertDialog(this, "POD list", String.format("Unable to get POD collected items from pack.\n\n%s", object2.getString("ErrorMessage")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        mTaskESDGetItemsFromPack.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mDocumentNumber);
    }

    /**
     * Loads the item's serial numbers for the source warehouse. A zero error code opens the serial
     * dialog with every entry that parsed. An entry that does not parse shows the server's error
     * message instead.
     */
    public void showSerialNumberAlertDialog(Item item) {
        Task_Get_Items_Serial_Numbers items_serial_numbers = new Task_Get_Items_Serial_Numbers(this, item, result -> {
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONObject ErrorJsonObject = jsonObject.getJSONObject("Error");
                int isError = ErrorJsonObject.getInt("ErrorCode");
                if (isError == 0) { //No errors were found
                    JSONArray jsonArray = jsonObject.getJSONArray("ItemSerialNumberDetailsList");
                    if (jsonArray == null) {
                        return;
                    }
                    ArrayList<ItemSerialDetails> itemSerialDetails = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) { //Until the end of array
                        ItemSerialDetails serial_Details = new ItemSerialDetails();
                        boolean isSerial = serial_Details.parcelJSONObject(jsonArray.get(i).toString());
                        if (isSerial) {
                            itemSerialDetails.add(serial_Details);
                        } else {
                            String errorFromTheServer = jsonObject.getJSONObject("Error").getString("ErrorMessage");
                            AppUtils.showSnackBar(mRecyclerView, errorFromTheServer);
                        }
                    }
                    serialNumbersDialogForSales(itemSerialDetails, item);
                }
            } catch (JSONException e) {
                AppUtils.showSnackBar(mRecyclerView, e.getMessage());
            }
        });
        items_serial_numbers.execute(null, null, null, mSelectedFromWhs.WhsCode);
    }

    /**
     * After the serials are chosen, a bin-allocated target warehouse asks for a bin. One inbound
     * entry of quantity 1 is added per unit, so quantity 3 gives indexes 0, 1 and 2, and the picks
     * become the outbound list. Otherwise a bin-allocated source warehouse turns every entry in
     * selectedSerialNumbers into an outbound entry of quantity 1. Either way the item is then
     * added, queried, persisted and totalled.
     */
    public void serialNumbersDialogForSales(ArrayList<ItemSerialDetails> serialDetailsArray, Item item) {
        SerialNumbersDialog serialNumbersDialog = new SerialNumbersDialog(this, serialDetailsArray, item, selectedSerialNumbers, null, null,
                (serialBinList, serialBinPickList) -> {
                    if (mSelectedToWhs.IsBinAllocation == true) {
                        new DialogBinAllocation(this, null, mSelectedToWhs, (short) 1, binCode -> {
                            try {
                                for (int i = 0; i < Double.parseDouble(item.getQuantity()); i++) {
                                    item.binAllocationIn.add(new BinAllocation.In(binCode.getAbsEntry(), 1, binCode.getBinCode(), i));
                                }
                                item.binAllocationOut = serialBinPickList;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            mDataSet.add(item);
                            ((ReceiptItemAdapter) mRecyclerView.getAdapter()).setDataSet(mDataSet);
                            checkItemBuiltQueries(item);
                            if (mStockTransferDetails != null && $_id != 0)
                                mSavedDocument.insert("wtr1", $_id, item);

                            try {
                                document_global_discount = Double.valueOf(ed_document_global_discount.getText().toString());
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            if (document_global_discount != null){
                                updateDocumentTotal(mDataSet, document_global_discount);
                            } else{
                                updateDocumentTotal(mDataSet, 0D);
                            }

                            mRecyclerView.postDelayed(() -> {
                                mRecyclerView.scrollToPosition(((ReceiptItemAdapter) mRecyclerView.getAdapter()).getItemCount() - 1);
                            }, 10);
                        }).show();
                    } else {
                        if (mSelectedFromWhs.IsBinAllocation == true) {
                            ArrayList<BinAllocation.Out> listBinPick = new ArrayList<>();
                            for (int i = 0; i < selectedSerialNumbers.size(); i++) {
                                int absEntry = selectedSerialNumbers.get(i).getBinAllocationAbs();
                                String binCode = selectedSerialNumbers.get(i).getBinAllocationCode();
                                listBinPick.add(new BinAllocation.Out(absEntry, 1, binCode, i));
                            }
                            item.binAllocationOut = listBinPick;
                        }
                        mDataSet.add(item);
                        ((ReceiptItemAdapter) mRecyclerView.getAdapter()).setDataSet(mDataSet);
                        checkItemBuiltQueries(item);
                        if (mStockTransferDetails != null && $_id != 0)
                            mSavedDocument.insert("wtr1", $_id, item);

                        //TODO check if get document discount and send to updateDocumentTotal function
                        try {
                            document_global_discount = Double.valueOf(ed_document_global_discount.getText().toString());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        if (document_global_discount != null){
                            updateDocumentTotal(mDataSet, document_global_discount);
                        } else{
                            updateDocumentTotal(mDataSet, 0D);
                        }

                        mRecyclerView.postDelayed(() -> {
                            mRecyclerView.scrollToPosition(((ReceiptItemAdapter) mRecyclerView.getAdapter()).getItemCount() - 1);
                        }, 10);
                    }
                });
        serialNumbersDialog.show(getSupportFragmentManager(), SerialNumbersDialog.class.getSimpleName());
    }

    /**
     * Runs only for type 67 with batch support on and a batch-managed item. It loads the item's
     * batches for the source warehouse and opens the batch dialog when they parse.
     */
    public void showBatchNumbersAlertDialog(Item item) {
        if (mDocumentType != 67 || !mSettingsPreferences.getBoolean("enable_support_bach_numbers", false))
            return;

        if (!item.isBC())
            return;

        String[] params = {item.getItemCode()};

        TaskGetItemBatchNumbersWithBinAllocations_ task_get_items_batches_numbers = new TaskGetItemBatchNumbersWithBinAllocations_(this, result -> {
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONObject ErrorJsonObject = jsonObject.getJSONObject("Error");
                int isError = ErrorJsonObject.getInt("ErrorCode");
                if (isError == 0) { //No errors were found
                    JSONArray jsonArray = jsonObject.getJSONArray("List");
                    BatchNumberList batches = new BatchNumberList();
                    boolean isBatch = batches.parcelJSONObject(jsonArray.toString());
                    if (isBatch) {
                        batchNumbersDialog(batches, item);
                    } else {
                        String errorFromTheServer = jsonObject.getJSONObject("Error").getString("ErrorMessage");
                        AppUtils.showSnackBar(mRecyclerView, errorFromTheServer);
                    }
                }
            } catch (JSONException e) {
                AppUtils.showSnackBar(mRecyclerView, e.getMessage());
            }
        });
        task_get_items_batches_numbers.execute(params[0], null, null, mSelectedFromWhs.WhsCode);

    }

    /**
     * After the batches are chosen, a bin-allocated target warehouse asks for one bin, and the
     * line's whole quantity goes to it as a single inbound entry at index 0, while the batch picks
     * become the outbound list. Otherwise the line is added directly. Both paths persist the line
     * and recompute the totals.
     */
    public void batchNumbersDialog(BatchNumberList BatchNumberList, Item item) {
        BachNumberDialog batchNumberDialog = new BachNumberDialog(BatchNumberList, item, batchNumberPicked, null, null,
                (batchBinList, batchBinPickList) -> {
                    if (mSelectedToWhs.IsBinAllocation == true) {
                        new DialogBinAllocation(StockTransferActivity.this, null, mSelectedToWhs, (short) 1, binCode -> {
                            try {
                                double quantity = Double.parseDouble(item.getQuantity());
                                int absEntry = binCode.getAbsEntry();
                                String BinCode = binCode.getBinCode();
                                item.binAllocationIn.add(new BinAllocation.In(absEntry, quantity, BinCode, 0));
                                item.binAllocationOut = batchBinPickList;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            mDataSet.add(item);
                            ((ReceiptItemAdapter) mRecyclerView.getAdapter()).setDataSet(mDataSet);
                            checkItemBuiltQueries(item);
                            if (mStockTransferDetails != null && $_id != 0)
                                mSavedDocument.insert("wtr1", $_id, item);

                            try {
                                document_global_discount = Double.valueOf(ed_document_global_discount.getText().toString());
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            if (document_global_discount != null){
                                updateDocumentTotal(mDataSet, document_global_discount);
                            } else{
                                updateDocumentTotal(mDataSet, 0D);
                            }

                            mRecyclerView.postDelayed(() -> {
                                mRecyclerView.scrollToPosition(((ReceiptItemAdapter) mRecyclerView.getAdapter()).getItemCount() - 1);
                            }, 10);
                        }).show();
                    } else {
                        mDataSet.add(item);
                        ((ReceiptItemAdapter) mRecyclerView.getAdapter()).setDataSet(mDataSet);
                        checkItemBuiltQueries(item);
                        if (mStockTransferDetails != null && $_id != 0)
                            mSavedDocument.insert("wtr1", $_id, item);

                        //TODO check if get document discount and send to updateDocumentTotal function
                        try {
                            document_global_discount = Double.valueOf(ed_document_global_discount.getText().toString());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        if (document_global_discount != null){
                            updateDocumentTotal(mDataSet, document_global_discount);
                        } else{
                            updateDocumentTotal(mDataSet, 0D);
                        }

                        mRecyclerView.postDelayed(() -> {
                            mRecyclerView.scrollToPosition(((ReceiptItemAdapter) mRecyclerView.getAdapter()).getItemCount() - 1);
                        }, 10);
                    }
                });
        batchNumberDialog.show(getSupportFragmentManager(), BachNumberDialog.class.getSimpleName());
    }

    /**
     * When the partner list is not found by tag, a new instance that is not attached receives the
     * group selection.
     */
    public void setSelectedBPGroup(int selectedGroupId, ArrayList<BPGroup> bpGroups) {
        BPartnersFragment fragment = (BPartnersFragment) getSupportFragmentManager().findFragmentByTag(BPartnersFragment.class.getSimpleName());
        if (fragment == null)
            fragment = new BPartnersFragment();

        fragment.getBpGroupList(selectedGroupId, bpGroups);
    }

    private void checkBinAllocation(Item item) {
    }

}
