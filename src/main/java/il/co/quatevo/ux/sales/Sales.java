package il.co.quatevo.ux.sales;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.edwardvanraak.materialbarcodescanner.MaterialBarcodeScanner;
import com.edwardvanraak.materialbarcodescanner.MaterialBarcodeScannerBuilder;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import il.co.quatevo.ApplicationLoader;
import il.co.quatevo.R;
import il.co.quatevo.adapters.AlternativeItemsAdapter;
import il.co.quatevo.adapters.BPCardsAdapter;
import il.co.quatevo.adapters.MissingBatchNumInPurchaseAdapter;
import il.co.quatevo.adapters.PromotionAdapter;
import il.co.quatevo.adapters.ReceiptItemAdapter;
import il.co.quatevo.adapters.SerialNumberEnterAdapter;
import il.co.quatevo.adapters.UDFDocumentAdapter;
import il.co.quatevo.db.Constants;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.db.last_document.LastDocumentHandler;
import il.co.quatevo.objects.DocumentType;
import il.co.quatevo.objects.LastDocument;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.BPAddresses;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.BPGroup;
import il.co.quatevo.old_lib.objects.BatchNumber;
import il.co.quatevo.old_lib.objects.BatchNumberList;
import il.co.quatevo.old_lib.objects.BinCodes;
import il.co.quatevo.old_lib.objects.ContactPerson;
import il.co.quatevo.old_lib.objects.ContactPersonList;
import il.co.quatevo.old_lib.objects.Currency;
import il.co.quatevo.old_lib.objects.CustomRecyclerView;
import il.co.quatevo.old_lib.objects.Document;
import il.co.quatevo.old_lib.objects.DocumentCopyList;
import il.co.quatevo.old_lib.objects.DocumentDetails;
import il.co.quatevo.old_lib.objects.DocumentListRequest;
import il.co.quatevo.old_lib.objects.Employee;
import il.co.quatevo.old_lib.objects.FileAttachmentList;
import il.co.quatevo.old_lib.objects.InventoryObject;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.objects.ItemSerialDetails;
import il.co.quatevo.old_lib.objects.ItemsCost;
import il.co.quatevo.old_lib.objects.ObjectViewList;
import il.co.quatevo.old_lib.objects.Project;
import il.co.quatevo.old_lib.objects.PromoteUsed;
import il.co.quatevo.old_lib.objects.PromotionList;
import il.co.quatevo.old_lib.objects.SalesMan;
import il.co.quatevo.old_lib.objects.Send_later;
import il.co.quatevo.old_lib.objects.ShipTypeList;
import il.co.quatevo.old_lib.objects.Territories;
import il.co.quatevo.old_lib.objects.UserQuery;
import il.co.quatevo.old_lib.objects.VisitCard;
import il.co.quatevo.old_lib.objects.Warehouse;
import il.co.quatevo.old_lib.objects.supply_chain.pod.PODCollectList;
import il.co.quatevo.old_lib.objects.udf.DocumentUDF;
import il.co.quatevo.old_lib.objects.udf.DocumentUDFLines;
import il.co.quatevo.old_lib.saved_documents.SavedDocument;
import il.co.quatevo.old_lib.saved_documents.database.SDDBHandler;
import il.co.quatevo.old_lib.tasks.TaskDeleteOpenDocumentInApp;
import il.co.quatevo.old_lib.tasks.TaskGetDocumentCopyList;
import il.co.quatevo.old_lib.tasks.TaskGetEmployeeList;
import il.co.quatevo.old_lib.tasks.TaskGetItemBatchNumbersWithBinAllocations_;
import il.co.quatevo.old_lib.tasks.TaskGetItemBuiltQueries;
import il.co.quatevo.old_lib.tasks.TaskGetProjectsAndTerritoriesList;
import il.co.quatevo.old_lib.tasks.TaskGetShipTypeList;
import il.co.quatevo.old_lib.tasks.Task_Create_Document;
import il.co.quatevo.old_lib.tasks.Task_Create_Document_CopyTo;
import il.co.quatevo.old_lib.tasks.Task_Doc_Draft_Modify;
import il.co.quatevo.old_lib.tasks.Task_Get_BP_Attachment_Files_List;
import il.co.quatevo.old_lib.tasks.Task_Get_Currency;
import il.co.quatevo.old_lib.tasks.Task_Get_Document_Details;
import il.co.quatevo.old_lib.tasks.Task_Get_Document_HTML;
import il.co.quatevo.old_lib.tasks.Task_Get_ItemBinLocations;
import il.co.quatevo.old_lib.tasks.Task_Get_Item_Alternative_Items;
import il.co.quatevo.old_lib.tasks.Task_Get_Item_Attachment_Files_List;
import il.co.quatevo.old_lib.tasks.Task_Get_ItemsCost;
import il.co.quatevo.old_lib.tasks.Task_Get_Items_Batch_Numbers;
import il.co.quatevo.old_lib.tasks.Task_Get_Items_Serial_Numbers;
import il.co.quatevo.old_lib.tasks.Task_Set_Currency;
import il.co.quatevo.old_lib.tasks.Task_Update_Document;
import il.co.quatevo.old_lib.tasks.Task_Update_Visit_Card;
import il.co.quatevo.old_lib.tasks.bp_card.TaskGetBPCardAddresses;
import il.co.quatevo.old_lib.tasks.service_call.Task_Service_Call_Relationship_Add;
import il.co.quatevo.old_lib.tasks.supply_chain.pod.TaskESDCloseItemsOnPack;
import il.co.quatevo.old_lib.tasks.supply_chain.pod.TaskESDGetItemsFromPack;
import il.co.quatevo.old_lib.tasks.udf.Task_Get_Document_UDF_List;
import il.co.quatevo.old_lib.tasks.udf.Task_Get_Item_UDF;
import il.co.quatevo.old_lib.tasks.udf.Task_Get_Item_UDF_Empty;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.retrofit.methods.doc.RetrofitPromotionListController;
import il.co.quatevo.ux.BachNumberDialog;
import il.co.quatevo.ux.DashboardActivity;
import il.co.quatevo.ux.Dialog_CopyFrom;
import il.co.quatevo.ux.Dialog_ExpandedSearch;
import il.co.quatevo.ux.DocumentProfit_Dialog;
import il.co.quatevo.ux.SerialNumbersDialog;
import il.co.quatevo.ux.Syncronize;
import il.co.quatevo.ux.receipts.ReceiptsActivity;
import il.co.quatevo.ux.reports.DatePickerFragment;
import il.co.quatevo.ux.reports.TrackReportActivity;
import il.co.quatevo.ux.stickers.DialogPrintSticker;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sales document screen. Besides building the bottom sheet and the copy-from flow shown here, it
 * receives the results of many background tasks and dialogs through the callbacks it implements.
 *
 * Sales document screen. It receives the results of the document, currency, attachment, batch,
 * serial, UDF and search tasks and dialogs it starts, through the callback interfaces listed here.
 *
 * Screen that builds a sales or purchase document; it receives the results of many background
 * tasks and dialogs through the callback interfaces listed here.
 *
 * Document entry screen that also receives the results of the background tasks and dialogs it
 * starts.
 *
 * Sales document screen. It holds the cart lines, their picked serial and batch numbers, and
 * promotion usage, and receives the results of the document, currency, attachment, UDF and lookup
 * tasks it starts.
 *
 * SAP Sales Sales activity to create orders/Invoices etc..
 *
 * Screen for building a sales document. It receives the results of the background tasks it starts
 * through the callback interfaces listed here.
 *
 * Sales is the callback target for each task it starts, and also acts as a drag listener, date
 * listener and dismiss listener.
 */
public class Sales extends SalesHelper implements View.OnDragListener,
                                                  Task_Create_Document.Post_Run_Callback, Task_Create_Document_CopyTo.Post_Run_Callback,
                                                  Task_Update_Document.Post_Run_Callback, Task_Doc_Draft_Modify.Post_Run_Callback,
                                                Task_Set_Currency.Post_Run_Callback,
                                                Task_Get_Currency.Post_Run_Callback,
                                                  Task_Get_Document_HTML.Post_Run_Callback,
                                                  Task_Get_BP_Attachment_Files_List.Post_Run_Callback,
                                                  Task_Get_Item_Attachment_Files_List.Post_Run_Callback,
                                                  Task_Get_Items_Serial_Numbers.Post_Run_Callback,
                                                  Task_Get_Items_Batch_Numbers.Post_Run_Callback,
                                                  DatePickerDialog.OnDateSetListener,
                                                  DocumentBatchNumbersDialog.OnDocumentBatcNumbersDialog,
                                                  FreeTextFragment.On_Add_Free_Text_Item,
                                                  Task_Get_Item_Alternative_Items.Post_Run_Callback,
                                                  AlternativeItemsAdapter.On_Alternative_Item_Clicked,
        Task_Get_Document_UDF_List.Post_Run_Callback,
        Task_Service_Call_Relationship_Add.Post_Run_Callback, BPDetails_Dialog.OnBPDetails_Dialog,
        Task_Update_Visit_Card.Post_Run_Callback, TaskGetEmployeeList.Callback, DialogInterface.OnDismissListener,
        Task_Get_ItemsCost.GetItemsPrice,
		Dialog_ExpandedSearch.FethExpandItemSearch, Dialog_ExpandedSearch.FethExpandBPSearch {

    // Constructing this dialog immediately requests batch numbers for every receipt line. The
    // result arrives through Sales' Task_Get_Items_Batch_Numbers callback, not through the dialog.
    // destList must be non-null before construction; an empty receipt sends an empty code array.
    private class BatchNumbersAlertDialog extends Dialog {

        public BatchNumbersAlertDialog(Context context) {
            super(context);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.batch_numbers_alert_dialog_layout);
            // Keeps the soft keyboard from opening when the dialog appears.
            Objects.requireNonNull(getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            // Request the batch numbers of every item in the receipt
            String[] items_codes = new String[destList.size()];
            // items_codes is index-aligned with destList, so position i of the result refers to
            // receipt line i.
            for (int i = 0; i < destList.size(); i++) {
                items_codes[i] = destList.get(i).getItemCode();
            }

            new Task_Get_Items_Batch_Numbers(Sales.this).execute(items_codes);
        }
    }

    private static final String TAG = "SALES_ACTIVITY: ";
    private CoordinatorLayout hidden_layout_bottom_sheet, hidden_layout_content_sales;
    private GeneralRoomHandler generalRoomHandler;
    private FloatingActionButton button_showDocument;
    FloatingActionMenu menu1;
    private FloatingActionButton fab_send_document, fab_update_document, fab_generate_draft,
            fab_modify_draft, fab_continue_to_receipt;
    // Static, so the value is shared by all instances and survives activity recreation within the
    // process. When true, the restore offer in onCreate is skipped.
    public static boolean display_saved_document;
    public static boolean isCardSelected;

    private ItemTouchHelper mItemTouchHelper;
    RecyclerView reciteRecycler;
    ReceiptItemAdapter reciteRecyclerAdapter;
    private CardView reciteBPCard;

    public ArrayList<Item> missingBCList;
    ArrayList<Item> destList;
    private List<DocumentUDFLines> itemUdfObjectsEmpty;
    Spinner itemTypeSpinner;
    private Spinner copyFromSpinner;

    private BatchNumbersAlertDialog numbersAlertDialog;


    private ImageButton button_clear_receipt;
    private ImageButton btnPrintStickers;
    private ImageButton btnAddSpecialLine, btnSearchLocations;
    private ImageButton mDocumentProfit;
    private TextView ed_comments;
    private TextWatcher comments_watcher;
    private EditText ed_document_global_discount;
    private TextWatcher ed_document_global_discount_watcher;

    private ArrayAdapter<DocumentType> adapter;
    // Documents types
    private List<DocumentType> documentTypeList;
    private DocumentType mDocumentType;
    // Static flag, shared across instances of this activity.
    static boolean textWatcherinUse;
    private boolean batch_numbers;
    private Bundle docTypeForCopyFromDocument;
    /**
     * Batch picks from all lines share this list. Entries are matched by item code, so editing a
     * line clears only that item's picks.
     */
    public ArrayList<BatchNumber> batchNumberPicked;
    private ArrayList<ArrayList<BatchNumber>> batchNumberListArrayList;
    private ArrayList<DocumentUDF> mDataSet_udf;



    private SDDBHandler sddbHandler;
    private String pdfNUMBER;
    private String action;

    // document_delivery_date:
    // Delivery date of the copied document
    public String current_date, document_delivery_date;
    private String additional_options_address_to_ship;
    private String additional_options_address_to_bill;
    private BPAddresses mShipAddress, mBillAddress;
    private DialogDocumentAdditionalOptions mDialogDocumentAdditionalOptions;
    private String globalPostingDateDoc;

    Double document_global_discount;
    /**
     * Static flag read and cleared by the next item drop.
     */
    public static boolean free_text_item;
    // Defaults to price list 1 until a customer's list is known.
    private int customerPriceListCode = 1;
    /**
     * {@code doc_num_to_update}:
     * 0 means there is no existing document to update or modify.
     */
    private int doc_num_to_update, mDocNumDeleteOpenDocumentInApp,
            copyTo_doc_base_number, copyTo_doc_base_type, copyTo_doc_type,
            mDocTypeDeleteOpenDocumentInApp;
    /**
     * {@code isDuplicate}:
     * When true, the loaded document is copied as a new one: its delivery and posting dates are
     * dropped, and line prices are taken before discount.
     *
     * {@code is_udf_restorable}:
     * When true, the UDF tab shows mDataSet_udf again without requesting it.
     */
    private boolean is_copyTo_state = false, is_udf_pressed = false, is_udf_restorable = false,
            addDocumentToServiceCall = false, isDuplicate = false, is_from_special_price = false,
            is_edit_document = false, is_modify_draft = false, is_from_modify_draft = false,
            isTargetDraft, isSuppliersModuleEnabled = false,
            open_documents_only_flag;
    private int service_call_id = 0;
    /**
     * null means no returns warehouse has been chosen for the current document yet.
     */
    private String returnsWarehouseCode = null;
    /**
     * null means no sales warehouse has been chosen for the current document yet.
     */
    private String salesWarehouseCode = null;
    private BPCard passedBp;
    private Item passedItem;
    /**
     * Set by the alert's confirm button and reset once the document is built.
     */
    private boolean alertConfirmed = false;

    private TextView tv_s_total, prod_quant, prod_packs, subtotal_with_tax, tSP, tn;
    private CoordinatorLayout mBottomSheetLayout;
    private TextView text_view_doc_type_name;
    private TextView tv_maam, tv_document_global_discount_converted_to;
    private RecyclerView udf_recycler_view;
    private Fragment mFragment;
    private BottomSheetBehavior mBottomSheetBehavior;
    private int docTypeForPurchaseModule;
    private String suppliersDocumentName;
    private boolean needDeleteOpenDocumentInApp;
    /**
     * Sent as DocType in the built-query request.
     */
    public int globalDocumentType = 0;
    private String bp_code;

    private VisitCard mVisitCard;
    private ShipTypeList mShipTypeList;
    protected ArrayList<Employee> mEmployeeArrayList;
    private ArrayList<Territories> mTerritoryList;
    protected Employee mSelectedEmployee;
    private ShipTypeList.List mSelectedShipTypeList;
    private Territories mSelectedTerritory;

    private boolean mLockBottomSheet = false;
    // 0 = split view, 1 = bottom sheet only, 2 = content only
    private int mBottomLandscapeState = 0;

    private List<Currency> currencyList = new ArrayList<>();

    private Dialog dialog;
    private SharedPreferences mPermissionPreferences;
    private SalesUtils mSalesUtils;

    private ImageButton document_additional_options;
    private String customer_ref_no;

    private ContactPerson selectedContactPerson;

    private VisitCard new_visit_card;
    private ImageView save_visit_card_dialog;
    private VisitCardDialog visitCardDialog;
    private ProgressBar progress_update_visit_card;
    // Both start as missing, so batch and serial numbers count as unresolved until they are
    // picked.
    /**
     * Both flags start true. Each is cleared after its first prompt, so later calls skip
     * collecting that step again.
     */
    private boolean isBatchMissing = true, isSerialMissing = true;
    private Intent intent;
    private boolean isBtnSaveClicked = false;
    /**
     * Date picked in the calendar dialog; it takes precedence over document_delivery_date when the
     * document is built.
     */
    String date_from_calender_dialog;
    private boolean canGoBack;
    /**
     * True when the picker was opened from the delivery date, false when it was opened from the
     * posting date.
     */
    private boolean isDeliveryDate = true;

    private LastDocumentHandler handler;
    // The last document parameters
    /**
     * Static, so one value is shared by every instance of this screen and stays set after the
     * screen is closed.
     *
     * Static, so it is shared by every Sales instance and outlives this activity;
     * setSuppliersModule and the swipe handler read it, so it must be set before either runs.
     *
     * Static, so the last document is shared by every Sales instance.
     *
     * Static, so it is shared by every instance of this activity.
     *
     * Static, so shared by every Sales instance; promoteUsedList counts how many times each
     * promotion has been applied.
     *
     * Static, so one value is shared by every instance of this screen.
     *
     * Static, so it is shared by every Sales instance and outlives any one of them; the dialog
     * writes UDF values into it on save.
     */
    public static LastDocument lastDocument;
    /**
     * Static and shared like lastDocument; clearDocument empties it, so it must not be null by
     * then.
     */
    public static List<PromoteUsed> promoteUsedList;
    private TaskESDCloseItemsOnPack mTaskESDCloseItemsOnPack;
    private PODCollectList mPODCollect;
    private Project mProject;
    private Project.List mSelectedProject;
    private TaskESDGetItemsFromPack mTaskESDGetItemsFromPack;
    private ArrayList<ItemSerialDetails> selectedSerialNumbers;
    private ArrayList<BatchNumber> selectedBatchNumbers;
    // Static, so it keeps its value across recreations of the activity within the process.
    private static boolean doseTaskAllreadyRun;
    private Snackbar snackbar;

   // The list is stored by reference, so later changes by the caller appear in the receipt.
   public void setDestList(ArrayList<Item> receipt_arraylist) {
        this.destList = receipt_arraylist;
    }
    public ArrayList<BatchNumber> getSelectedBatchNumbers() {
        return selectedBatchNumbers;
    }
    public ArrayList<ItemSerialDetails> getSelectedSerialNumbers() {
        return selectedSerialNumbers;
    }
    public boolean isSuppliersModuleEnabled() {
        return isSuppliersModuleEnabled;
    }
    public ObjectViewList getObjectViewListEmpty() {
        return objectViewListEmpty;
    }

   private ObjectViewList objectViewListEmpty;

    // Handles the two local broadcasts registered at the end of onCreate. If the catalog fragment
    // is not found under its tag, a new instance is used, so the refresh calls never run on null.
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction() != null) {

                    ItemsCatalogFragment fragment = (ItemsCatalogFragment) getSupportFragmentManager()
                            .findFragmentByTag(ItemsCatalogFragment.class.getSimpleName());
                    if (fragment == null) {
                        fragment = new ItemsCatalogFragment();
                    }

                    // These action strings must match the IntentFilters registered in onCreate;
                    // any other action is ignored.
                    switch (intent.getAction()) {
                        case "sync_ispl_mu_history_finished": {
                            BPCard bpCard = (BPCard) intent.getSerializableExtra("bpCard");
                            fragment.refreshCatalogAfterSyncISPL_MU_History(bpCard);
                            break;
                        }
                        case "update_image_finished": {
                            String ISPL_Picture = intent.getStringExtra("new_item_image_link");
                            String item_code = intent.getStringExtra("item_code");
                            // The new image goes both to the item details dialog, through a static
                            // setter, and to the catalog entry for item_code.
                            ItemDetails_Dialog.setItemImageView(ISPL_Picture);

                            fragment.refreshAfterImage(item_code, ISPL_Picture);

                            break;
                        }
                    }
                }
            }
        }
    };

    // Order matters: the layout is set before the views are initialized, the views before the
    // intent is handled, and the intent before the bottom sheet and the restore offer. Document
    // details are initialized only on a fresh start, so recreation keeps the restored state.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Constants.setUiElements(this,
                getLayoutInflater().inflate(R.layout.sales, null),
                1));
        // Kept so later steps can tell a fresh start (null) from a recreation.
        mSavedInstanceState = savedInstanceState;

        if (mSavedInstanceState == null) {
            initDocumentDetails();
        }


        mPermissionPreferences = getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);
        mSalesUtils = SalesUtils.getInstance(this);

        Constants.initializeDrawer(this);
        initializeViews();
        initializeMore();
        initializeClickListeners();
        //check Intent, if it has actions we should consider them
        initializeIntent(savedInstanceState);
        //check if foreign currency is supported
        checkForForeignCurrencySupport();
        initializeBottomSheet();
        // Remember that the restore was offered, so it is not offered twice
        if (!lastDocument.isRestorable()) {
            LastDocument document = new LastDocument(Sales.this);
            document.clearLastDocument();
            document.setRestorable(false);
        }
        else if (!display_saved_document) {


            // On recreation with the restore flag already set, the document is restored without
            // asking again. The flag is written before the dialog is shown, so rotating while the
            // dialog is open restores directly instead of offering twice.
            if(savedInstanceState!= null && getSharedPreferences("CurrentDoc",Context.MODE_PRIVATE).
                    getBoolean("User_Requested_restore",false))
            {
                restoreLastDocument();

            }else {
                // The flag is set whichever button is pressed. "No" also clears the stored
                // document and marks it not restorable, so the next onCreate takes the first
                // branch instead of this one.
                SharedPreferences.Editor editor = getSharedPreferences("CurrentDoc", Context.MODE_PRIVATE).edit();
                editor.putBoolean("User_Requested_restore",true);
                editor.apply();
                Dialog dialog = new Dialog(Sales.this);

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                View restoreView = getLayoutInflater().inflate(R.layout.sales_dialog_restore_last_doc, null);

                dialog.setContentView(restoreView);
                com.google.android.material.floatingactionbutton.FloatingActionButton fab_btn_yes =
                        (com.google.android.material.floatingactionbutton.FloatingActionButton) dialog.findViewById(R.id.button_dialog_restore);
                com.google.android.material.floatingactionbutton.FloatingActionButton fab_btn_no =
                        (com.google.android.material.floatingactionbutton.FloatingActionButton) dialog.findViewById(R.id.button_dialog_cancel);

                fab_btn_yes.setOnClickListener(v -> {
                    restoreLastDocument();
                    dialog.dismiss();
                });

                fab_btn_no.setOnClickListener(v -> {
                    // Declining resets the global discount to zero and hides the copy-from
                    // spinner, so no values from the old document stay on screen.
                    ed_document_global_discount.setText("0");
                    // This local shadows the static lastDocument; only the stored copy is cleared,
                    // and the static object is left as it was.
                    LastDocument lastDocument = new LastDocument(Sales.this);
                    copyFromSpinner.setVisibility(View.GONE);
                    lastDocument.clearLastDocument();
                    lastDocument.setRestorable(false);
                    dialog.dismiss();
                });

                dialog.show();
            }
        }
        // On recreation the catalog fragment is recovered from the saved bundle under its class
        // simple name, the same tag the broadcast receiver looks up. On a fresh start the BP
        // fragment is shown only when not editing and not in copy-to state. Both flags are read
        // after initializeIntent has run.
        if (savedInstanceState != null) {
            mFragment = getSupportFragmentManager().getFragment(savedInstanceState,
                    ItemsCatalogFragment.class.getSimpleName());

            if (mFragment != null && mFragment instanceof ItemsCatalogFragment) {
                replaceToItemFragment();
            }
        } else {
            if (!is_edit_document && !is_copyTo_state) {
                replaceToBPFragment();
            }
        }


		// Item UDFs are fetched only when the setting is on, for the current globalDocumentType.
		// The request sends the type as a string, e.g. 0 becomes "0".
		if (mSettingsPreferences.getBoolean("item_udf_in_reciept", false)) {
            new Task_Get_Item_UDF(this, taskResultItemUDF -> {
                try {
                    JSONObject jObj = new JSONObject(taskResultItemUDF);
                    // ErrorCode 0 means success. A response without "Error" throws, is caught
                    // below, and leaves the stored item_udf unchanged.
                    int errorCode = jObj.getJSONObject("Error").getInt("ErrorCode");
                    DocumentUDFLines documentUDFLines;
                    if (errorCode == 0) {
                        List<DocumentUDFLines> allItemUDF = new ArrayList<>();
                        JSONArray jsonArray = jObj.getJSONArray("udf_list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            documentUDFLines = new DocumentUDFLines();
                            // Entries that fail to parse are skipped, not added as empty lines.
                            if (documentUDFLines.parcelJSONObject(jsonArray.getJSONObject(i).toString()))
                                allItemUDF.add(documentUDFLines);
                        }

                        // The raw udf_list array is persisted to CurrentDoc only if the receipt
                        // adapter exists when the callback runs.
                        if (reciteRecyclerAdapter != null) {
                            getSharedPreferences("CurrentDoc", Context.MODE_PRIVATE)
                                    .edit()
                                    .putString("item_udf", jsonArray.toString())
                                    .apply();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).execute(String.valueOf(globalDocumentType));
        }

        // Without the allowed_create_doc_or_draft permission, the send and draft buttons keep the
        // visibility from the layout. With it, each button is hidden when the current type is not
        // allowed: false checks the document, true checks the draft.
        if (mPermissionsPreferences.getBoolean("allowed_create_doc_or_draft", false)) {
            fab_send_document.setVisibility(mSalesUtils.isDocumentNotAllowed(
                    globalDocumentType, false) ? View.GONE : View.VISIBLE);
            fab_generate_draft.setVisibility(mSalesUtils.isDocumentNotAllowed(
                    globalDocumentType, true) ? View.GONE : View.VISIBLE);
        }
		//Clear the stored item UDF query if exists.
        mTempPreferences.edit().remove("item_udf_for_build_query").apply();
        itemUdfObjectsEmpty = getItemUdfObjectsEmpty();

        // One receiver is registered under two filters; onReceive tells them apart by action.
        LocalBroadcastManager
                .getInstance(this)
                .registerReceiver(broadcastReceiver,
                        new IntentFilter("sync_ispl_mu_history_finished"));

        LocalBroadcastManager
                .getInstance(this)
                .registerReceiver(broadcastReceiver,
                        new IntentFilter("update_image_finished"));
    }

    /**
     * A BottomSheetBehavior is attached only on phones and on tablets in portrait. On a tablet in
     * landscape, mBottomSheetBehavior stays null and the sheet is locked into a side-by-side pane
     * with a draggable divider, so later code must null-check the behavior.
     */
    private void initializeBottomSheet(){
        mBottomSheetLayout = (CoordinatorLayout) findViewById(R.id.sales_bottom_sheet);
        if(isTablet && !isLandscape){
            mBottomSheetBehavior = BottomSheetBehavior.from(mBottomSheetLayout);
        }
        if(!isTablet){
            mBottomSheetBehavior = BottomSheetBehavior.from(mBottomSheetLayout);
        }
        if(mBottomSheetBehavior != null) {
            float scale = getResources().getDisplayMetrics().density;
            // Peek height is 100dp on tablets and 80dp on phones, in pixels. For example, 80dp at
            // density 2.0 gives 160px.
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    isTablet ? 100 : 80,
                    getResources().getDisplayMetrics());

            mBottomSheetBehavior.setPeekHeight(px);
            mBottomSheetBehavior.setHideable(true);

            LinearLayout salesContentLayout = (LinearLayout) findViewById(R.id.content_sales);
            CoordinatorLayout.LayoutParams bottomLayoutParams = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT,
                    CoordinatorLayout.LayoutParams.MATCH_PARENT);
            // The content gets a bottom margin equal to the peek height so the collapsed sheet
            // does not cover it. A locked sheet gets no margin.
            bottomLayoutParams.setMargins(0, 0, 0,
                    mLockBottomSheet ? 0 : px);
            salesContentLayout.setLayoutParams(bottomLayoutParams);

            final View bsv = findViewById(R.id.bsv);
            final LinearLayout.LayoutParams bsvParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // The handle is 40dp by 5dp, centred, 8dp below the top. Its starting width is kept so
            // onSlide can grow it from that base.
            final int bsvParamsWidth = bsvParams.width = AppUtils.dp2px(ApplicationLoader.context, 40);
            bsvParams.height = AppUtils.dp2px(ApplicationLoader.context, 5);
            bsvParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

            bsvParams.setMargins(0, AppUtils.dp2px(ApplicationLoader.context, 8), 0, 0);
            bsv.setLayoutParams(bsvParams);
            mBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    // While locked, any state other than expanded is forced back to expanded
                    // before anything else runs.
                    if(mLockBottomSheet && mBottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED){
                        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        return;
                    }

                    // The sheet is hideable, but reaching hidden snaps it back to collapsed, so it
                    // does not stay hidden.
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                    Log.d("offset: ", String.valueOf(slideOffset));
                    // The options button turns one full turn backwards as the offset goes from 0
                    // (collapsed) to 1 (expanded).
                    document_additional_options.setRotation(-360 * slideOffset);

                    // The handle grows by 180px times the offset. With a 40dp base of 80px at
                    // density 2, offset 0.5 gives 90 + 80 = 170px. Negative offsets, between
                    // collapsed and hidden, give base + 1.
                    bsvParams.width = (int) Math.abs((slideOffset < 0 ? 1 : (180 * slideOffset)) + bsvParamsWidth);
                    bsv.setLayoutParams(bsvParams);
                }
            });

            View toggleBottomSheetCollapse = findViewById(R.id.toggle_bottom_sheet_collapse);
            toggleBottomSheetCollapse.setOnClickListener(v -> toggleBottomSheet());
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Tablet landscape: content and sheet sit side by side, and a drag strip resizes the sheet
        // pane.
        if(isLandscape && isTablet){
            mLockBottomSheet = true;
            hidden_layout_content_sales = (CoordinatorLayout) findViewById(R.id.hidden_layout_content_sales);
            hidden_layout_bottom_sheet = (CoordinatorLayout) findViewById(R.id.hidden_layout_bottom_sheet);
            // The divider may only sit in the middle third of the screen. On a 1800px-wide display
            // that is 600px to 1200px.
            int scrap_width = displayMetrics.widthPixels / 3;
            View scrolback = findViewById(R.id.sales_view_dragging);
            int scrolback_color = scrolback.getSolidColor();
            scrolback.setOnTouchListener((view, motionEvent) -> {
                int max_scrap_bs_width = scrap_width;
                switch (motionEvent.getActionMasked()){
                    case MotionEvent.ACTION_DOWN:
                        ValueAnimator colorAnimation = ObjectAnimator.ofInt(scrolback, "backgroundColor", scrolback_color, Color.parseColor("#F09400"));
                        colorAnimation.setDuration(500);
                        colorAnimation.setEvaluator(new ArgbEvaluator());
                        colorAnimation.start();
                        break;
                    case MotionEvent.ACTION_UP:
                        ValueAnimator colorAnimationRelease = ObjectAnimator.ofInt(scrolback, "backgroundColor", Color.parseColor("#F09400"), scrolback_color);
                        colorAnimationRelease.setDuration(1000);
                        colorAnimationRelease.setEvaluator(new ArgbEvaluator());
                        colorAnimationRelease.start();

                        SharedPreferences.Editor editor = mSettingsPreferences.edit();
                        // On release, the raw x is clamped to the middle third and saved as
                        // max_offset, so setSalesBottomSheetSize can restore the width later.
                        editor.putInt("max_offset", ((int) motionEvent.getRawX() > max_scrap_bs_width)
                                ? ((int) motionEvent.getRawX() < displayMetrics.widthPixels - max_scrap_bs_width ? (int) motionEvent.getRawX()
                                : displayMetrics.widthPixels - max_scrap_bs_width) : max_scrap_bs_width)
                                .apply();
                        break;
                    case  MotionEvent.ACTION_MOVE:
                        // While dragging, the sheet pane width follows the finger. Outside the
                        // middle third the event is not consumed and the width is left unchanged.
                        if((int) motionEvent.getRawX() > max_scrap_bs_width
                                && (int) motionEvent.getRawX() < displayMetrics.widthPixels - max_scrap_bs_width){
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) motionEvent.getRawX(), LinearLayout.LayoutParams.MATCH_PARENT);
                            hidden_layout_bottom_sheet.setLayoutParams(layoutParams);
                        }else{
                            return false;
                        }
                        break;
                    default:
                        // Other actions, such as cancel, are not consumed and leave the colour
                        // animation where it is.
                        return false;
                }
                return true;
            });

            setSalesBottomSheetSize();
        }
    }

    /**
     * The width comes from the saved max_offset and defaults to half the screen width. A value of
     * zero or less falls back to a weighted full-size layout. hidden_layout_bottom_sheet is only
     * assigned in tablet landscape, so this is called only from that mode.
     */
    private void setSalesBottomSheetSize(){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = mSettingsPreferences.getInt("max_offset", displayMetrics.widthPixels / 2);
        LinearLayout.LayoutParams layoutParams = width > 0 ? new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT)
                : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);

        hidden_layout_bottom_sheet.setLayoutParams(layoutParams);
    }

    /**
     * Ignored while locked. Does nothing when there is no behavior.
     */
    public void setBottomSheetSate(int state) {
        if(mLockBottomSheet){
            return;
        }

        if (mBottomSheetBehavior != null) {
            mBottomSheetBehavior.setState(state);
        }
    }

    /**
     * In locked mode each tap cycles split (0), then sheet only (1), then content only (2), then
     * back to split. Returning to split reapplies the saved width, because state 1 replaced the
     * sheet's params with a full-width layout.
     */
    private void toggleBottomSheet() {
        if(mLockBottomSheet){
            switch (mBottomLandscapeState){
                case 1: {
                    hidden_layout_content_sales.setVisibility(View.VISIBLE);
                    hidden_layout_bottom_sheet.setVisibility(View.GONE);
                    mBottomLandscapeState = 2;
                }break;
                case 2: {
                    hidden_layout_content_sales.setVisibility(View.VISIBLE);
                    hidden_layout_bottom_sheet.setVisibility(View.VISIBLE);
                    setSalesBottomSheetSize();

                    mBottomLandscapeState = 0;
                }break;
                case 0: {
                    hidden_layout_content_sales.setVisibility(View.GONE);
                    hidden_layout_bottom_sheet.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);

                    hidden_layout_bottom_sheet.setLayoutParams(layoutParams);

                    mBottomLandscapeState = 1;
                }break;
            }

            return;
        }

        // Not reached while locked. Does nothing without a behavior, as in tablet landscape.
        if (mBottomSheetBehavior != null) {
            if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                setBottomSheetSate(BottomSheetBehavior.STATE_HALF_EXPANDED);
            }

            if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HALF_EXPANDED) {
                setBottomSheetSate(BottomSheetBehavior.STATE_EXPANDED);
            }

            if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                setBottomSheetSate(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }
    }

    /**
     * With the suppliers module enabled, only the label changes, to suppliersDocumentName, and the
     * title is left as is. Otherwise the label and title follow the action key. Keys must match
     * exactly, including their mixed casing, and an unknown key changes neither.
     */
    private void setFabLabels(String action_type_key){
        if(isSuppliersModuleEnabled){
            fab_send_document.setLabelText(suppliersDocumentName);
        }else{
            switch (action_type_key){
                case "ACTION_SALES_QUOTATION":
                    fab_send_document.setLabelText(getString(R.string.sales_doc_type_quotations));
                    setTitle(getString(R.string.document_html_doc_type_name_Quotations));
                    break;
                case "ACTION_SALES_ORDERS":
                    fab_send_document.setLabelText(getString(R.string.sales_doc_type_orders));
                    setTitle(getString(R.string.document_html_doc_type_name_Orders));
                    break;
                case "ACTION_SALES_DELIVERY_NOTES":
                    fab_send_document.setLabelText(getString(R.string.sales_doc_type_delivery_notes));
                    setTitle(getString(R.string.document_html_doc_type_name_DeliveryNotes));
                    break;
                case "ACTION_SALES_INVOICES":
                    fab_send_document.setLabelText(getString(R.string.sales_doc_type_invoices));
                    setTitle(getString(R.string.document_html_doc_type_name_Invoices));
                    break;
                case "ACTION_Sales_RETURN_REQUEST":
                    fab_send_document.setLabelText(getString(R.string.sales_doc_type_returns_request));
                    setTitle(getString(R.string.document_html_doc_type_name_return_request));
                    break;
                case "ACTION_SALES_RETURNS":
                    fab_send_document.setLabelText(getString(R.string.sales_doc_type_returns));
                    setTitle(getString(R.string.document_html_doc_type_name_Returns));
                    break;
                case "ACTION_Sales_A_R_Credit":
                    fab_send_document.setLabelText(getString(R.string.sales_doc_type_AR_credit));
                    setTitle(getString(R.string.document_html_doc_type_name_A_R_Credit));
                    break;
                case "ACTION_Sales_RESERVE":
                    fab_send_document.setLabelText(getString(R.string.sales_doc_type_reserve));
                    setTitle(getString(R.string.document_html_doc_type_name_Reserve));
                    break;
            }
        }
    }

    private void recyclerCopyFrom(final String str){
        AppUtils.hideKeyboard(getCurrentFocus());
        // Before the copy list is fetched, the UDF values edited in the adapter are pulled back
        // into mDataSet_udf. This happens only if a dataset already exists.
        if(udf_recycler_view != null
                && udf_recycler_view.getAdapter() != null
                && mDataSet_udf != null) {
            mDataSet_udf = ((UDFDocumentAdapter) udf_recycler_view.getAdapter()).getDataSet();
        }

        // When access to all document copies is disabled, a current agent is required. Without
        // one, nothing is requested. With one, the request is narrowed to that agent's slpCode
        // below.
        if (mPermissionsPreferences.getBoolean("disable_access_to_all_document_copys", false) && mCurrentAgent == null)
            return;

        // The request uses this card code and the current document type, has no date, status or
        // reference filters, excludes drafts and uses group code 0.
        DocumentListRequest documentListRequest = new DocumentListRequest.Builder()
                .DeviceId(AppUtils.getDeviceID(this))
                .FCM_Token(AppUtils.getFCMToken(this))
                .Location(AppUtils.getLocation(this))
                .Token(AppUtils.getToken(this))

                .CardCode(str)
                .DocStatus(null)
                .DocType(mDocumentType.documentType)
                .FromDocDate(null)
                .FromDueDate(null)
                .GroupCode(0)
                .IsDraft(false)
                .NumAtCard(null)
                .TillDocDate(null)
                .TillDueDate(null)
                .slpCode(mPermissionsPreferences.getBoolean("disable_access_to_all_document_copys", false) && mCurrentAgent != null ? String.valueOf(mCurrentAgent.getSlpCode()) : null)
                .build();

        // Runs on the thread pool so it does not wait behind other AsyncTasks on the default
        // serial executor.
        new TaskGetDocumentCopyList(this, this::populateListWithDocuments).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, documentListRequest);
    }

    /**
     * The response must carry Error.ErrorCode. 0 opens the copy-from dialog, any other code shows
     * the server error. A response that cannot be parsed is only logged, and no dialog appears.
     */
    public void populateListWithDocuments(String result_str){
        try {
            JSONObject result = new JSONObject(result_str);
            if(result.getJSONObject("Error").getInt("ErrorCode") == 0){
                DocumentCopyList documentCopyList = new DocumentCopyList();
                documentCopyList.parcelJSONObject(result_str);

                // Every successful load flips open_documents_only_flag and stores it under
                // show_only_open_document.
                open_documents_only_flag = !open_documents_only_flag;
                mSettingsPreferences.edit().putBoolean("show_only_open_document", open_documents_only_flag).apply();

                // keep only open documents
                DocumentCopyList documents = new DocumentCopyList();
                for (int i = 0; i < documentCopyList.getDoc_list().size(); i++) {
                    // Only documents whose lowercased status is "פ" or "o" reach the dialog. A
                    // null status would throw here.
                    if(documentCopyList.getDoc_list().get(i).getDocStatus().toLowerCase().equals("פ")
                            || documentCopyList.getDoc_list().get(i).getDocStatus().toLowerCase().equals("o")) {
                        documents.getDoc_list().add(documentCopyList.getDoc_list().get(i));
                    }
                }

                Dialog_CopyFrom dialog_copyFrom = new Dialog_CopyFrom(this, this::fetchDocsDetails, docTypeForCopyFromDocument, documents);
                // The spinner goes back to its first entry on dismiss so that choosing the same
                // option again fires a new selection.
                dialog_copyFrom.setOnDismissListener(dialogInterface -> copyFromSpinner.setSelection(0));
                dialog_copyFrom.show();
            }else{
                AppUtils.showJsonAlertDialog(this, result, true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads a source document's lines for copying into this document and appends them to destList.
     * The request runs on the thread pool. Its arguments, in order, are the copy-from spinner
     * position, the document number and the document type.
     */
    private void fetchDocsDetails(DocumentCopyList.DocumentCopy mDocumentCopy) {
        new Task_Get_Document_Details(Sales.this, Constants.getActiveSalesMan(this), result -> {
            // An empty result changes nothing: no lines are added and the copy state stays as it
            // was.
            if (!result.isEmpty()) {
                DocumentDetails documentDetails = new Gson().fromJson(result, DocumentDetails.class);
                if (documentDetails != null) {

                    List<DocumentUDFLines> document_udf_lines = documentDetails.doc.udf_item_list;

                    if (document_udf_lines != null && document_udf_lines.size() > 0) {
                        for (int i=0; i<document_udf_lines.size(); i++) {
                            // Each header UDF line gets its spinner choices from the local UDF
                            // table before any line below is matched against it.
                            document_udf_lines.get(i).setTableMainArrayList((ArrayList)
                                    generalRoomHandler.getUDF1TableMainSpinnerList(document_udf_lines.get(i).getFieldID(), document_udf_lines.get(i).getTable()));
                        }
                    }

                    for (int i = 0; i < documentDetails.doc.item_list.size(); i++) {
                        DocumentDetails.Doc.ItemList documentItem = documentDetails.doc.item_list.get(i);

                        // Fill the object
                        Item item = new Item();

                        item.BaseEntry = documentItem.BaseEntry;
                        item.BaseLine = documentItem.BaseLine;
                        item.BaseType = documentItem.BaseType;

                        item.setUMEntry(documentItem.UMEntry);
                        item.setLineNum(documentItem.LineNum);
                        item.setItemName(documentItem.ItemName);
                        item.setItemCode(documentItem.ItemCode);
                        item.setItemBarCode(documentItem.ItemBarCode);
                        item.setItemPrice(String.valueOf(documentItem.ItemPrice));
                        // This second call replaces the value set just above, so the item keeps
                        // PriceBefDi as its price.
                        item.setItemPrice(String.valueOf(documentItem.PriceBefDi));
                        item.setDiscountPrecent(documentItem.DiscountPercent);
                        // The net price comes from PriceBefDi and the discount. For example, 50.0
                        // with 10 percent gives 50.0 * 90 / 100 = 45.0.
                        item.setItemNetoPrice(String.valueOf((documentItem.PriceBefDi * (100.0 - documentItem.DiscountPercent)) / 100.0));
                        item.setLineTotal(String.valueOf(documentItem.LineTotal));
                        item.setQuantity(String.valueOf(documentItem.Quantity));

                        // Check if the item has image
                        item.setItemImageLink(new GeneralRoomHandler(this.getApplication()).getItemByCode(documentItem.ItemCode).ItemImageLink);


                        item.setPackFactor(documentItem.PackFactor);
                        item.setFreeTxt(documentItem.FreeTxt);


                        // Get Item UDF
                        String item_udf = documentItem.itemUDF;

                        if (item_udf != null) {
                            List<DocumentUDFLines> objs = new ArrayList<>();

                            try {

                                JSONArray jsonArray = new JSONArray(item_udf);

                                for (int j = 0; j < jsonArray.length(); j++) {
                                    DocumentUDFLines documentUDFLines = new DocumentUDFLines();
                                    // Entries that parcelJSONObject rejects are dropped. If the
                                    // JSON itself fails to parse, the item gets no UDF objects
                                    // from this string.
                                    boolean isOk = documentUDFLines.parcelJSONObject(jsonArray.getJSONObject(j).toString());

                                    if (isOk) {
                                        objs.add(documentUDFLines);
                                    }

                                }

                                // Append To Item
                                item.setUdfObjects(objs);

                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        }


                        // UDF Item
                        // Check if UDF per line is enabled
                        if (mSettingsPreferences.getBoolean("item_udf_in_reciept", false)) {
                            if (document_udf_lines != null && document_udf_lines.size() > 0) {
                                    List<DocumentUDFLines> documentUDFLinesList = new ArrayList<>();
                                for (int j = 0; j < document_udf_lines.size(); j++) {
                                    // Only header UDF lines whose line number equals this item's
                                    // line are kept.
                                    if (document_udf_lines.get(j).getLineNum() == item.getLineNum() ) {
                                        documentUDFLinesList.add(document_udf_lines.get(j));
                                    }
                                }

                                // The per-line UDFs replace those parsed from itemUDF only when at
                                // least one header line matched. Otherwise the parsed list stays.
                                if (!documentUDFLinesList.isEmpty()) {
                                    item.setUdfObjects(documentUDFLinesList);
                                }
                            }
                        }


                        // Special line params
                        item.isSpecialLine = documentItem.isSpecialLine;
                        item.LineType = documentItem.LineType;
                        item.LineText = documentItem.LineText;
                        item.SubTotal = documentItem.SubTotal;

                        // Weight params
                        item.Wgt = String.valueOf(documentItem.Wgt);
                        item.WgtId = documentItem.WgtId;

                        // A nonzero $_id means the document is saved, so each copied line is also
                        // stored under "sale1".
                        if ($_id != 0L) {
                            mSavedDocument.insert("sale1", $_id, item);
                        }

                        // Check if we run bach numbers in doc
                        if (mSettingsPreferences.getBoolean("enable_support_bach_numbers", false)) {
                            // The BC flag is recomputed from the local item table, overriding
                            // whatever came in the document details.
                            if (generalRoomHandler.getItemByCode(documentItem.ItemCode).isBC()) {
                                documentDetails.doc.item_list.get(i).BC = true;
                            } else {
                                documentDetails.doc.item_list.get(i).BC = false;
                            }

                            // In delivery notes (type 3), batch items go to the batch numbers
                            // dialog instead of straight into destList.
                            if (documentDetails.doc.item_list.get(i).BC
                                    && globalDocumentType == 3) {
                                // Load the dialog with this item
                                showBatchNumbersAlertDialog(item);
                            } else {
                                // Lines are appended to destList, which is not cleared here, so
                                // lines already in it stay.
                                destList.add(item);
                            }
                        } else {
                            destList.add(item);
                        }

                    }


                    // The copy state, delivery date and title are set only when the recycler and
                    // its adapter exist. Without them the lines are collected but not shown, and
                    // is_copyTo_state stays false.
                    if (reciteRecycler != null) {
                        if (reciteRecycler.getAdapter() != null) {

                            is_copyTo_state = true;
                            // The document type string must be numeric, or parseInt throws
                            // NumberFormatException.
                            copyTo_doc_base_type = Integer.parseInt(mDocumentCopy.getDocType());
                            copyTo_doc_base_number = mDocumentCopy.getDocNum();

                            // Set the delivery date
                            document_delivery_date = documentDetails.doc.DateDelivery;

                            // set text
                            text_view_doc_type_name.setText(String.format("%s (%s)", setTextByDocType(globalDocumentType),
                                    setTextByDocType(Integer.parseInt(mDocumentCopy.getDocType())) + " " + mDocumentCopy.getDocNum())
                            );

                            reciteRecyclerAdapter = (ReceiptItemAdapter) reciteRecycler.getAdapter();
                            // The adapter and the helper both receive the same list instance. The
                            // total is then recomputed with the global discount.
                            reciteRecyclerAdapter.setDataSet(destList);

                            setDestList(destList);
                            updateDocumentTotal(destList, document_global_discount);
                        }
                    }
                }

            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                String.valueOf(docTypeForCopyFromDocument.getInt("position")),
                String.valueOf(mDocumentCopy.getDocNum()),
                String.valueOf(mDocumentCopy.getDocType())
        );
    }


    /**
     * Maps an action name to a document type code and, for most types, sets which document types
     * can be copied from. An unknown action leaves globalDocumentType as it was but still
     * refreshes the title.
     */
    private void setGlobalDocType(String value) {

        SharedPreferences.Editor editor = mCurrentDocumentPreferences.edit();

        // A new Bundle is made on every call, so any earlier copy-from selection is lost.
        docTypeForCopyFromDocument = new Bundle();

        switch (value) {
            case "ACTION_SALES_QUOTATION":
                globalDocumentType = 1;
                // apply writes in the background, while the other cases use commit, which writes
                // before returning.
                editor.putBoolean("AllowSendingDocumentWithOutInventory", true).apply();
                break;

            case "ACTION_Sales_RESERVE":
                globalDocumentType = 41;
                break;

            case "ACTION_SALES_INVOICES":
                // Invoices and delivery notes mirror the inventory setting, which defaults to
                // false.
                editor.putBoolean("AllowSendingDocumentWithOutInventory",
                        mSettingsPreferences.getBoolean("document_without_inventory_managment", false))
                        .commit();

                globalDocumentType = 4;

                // Set copy from spinner
                documentTypeList = DocumentType.getInstance().getDocumentsList(
                        new Integer[]{11, 1, 2, 3});
                initCopyFromSpinner(documentTypeList);
                break;

            case "ACTION_SALES_DELIVERY_NOTES":
                editor.putBoolean("AllowSendingDocumentWithOutInventory",
                        mSettingsPreferences.getBoolean("document_without_inventory_managment", false))
                        .commit();

                globalDocumentType = 3;

                // Set copy from spinner
                documentTypeList =  DocumentType.getInstance().getDocumentsList(
                        new Integer[]{11, 1, 2, 5, 41});
                initCopyFromSpinner(documentTypeList);
                break;

            case "ACTION_SALES_ORDERS":
                editor.putBoolean("AllowSendingDocumentWithOutInventory", true).commit();

                globalDocumentType = 2;

                // Set copy from spinner
                documentTypeList =  DocumentType.getInstance().getDocumentsList(
                        new Integer[]{11, 1});
                initCopyFromSpinner(documentTypeList);
                break;

            case "ACTION_Sales_A_R_Credit":
                globalDocumentType = 6;

                // Set copy from spinner
                documentTypeList =  DocumentType.getInstance().getDocumentsList(
                        new Integer[]{11, 4});
                initCopyFromSpinner(documentTypeList);
                break;

            case "ACTION_Sales_RETURN_REQUEST":
                globalDocumentType = 234000031;

                // Set copy from spinner
                documentTypeList =  DocumentType.getInstance().getDocumentsList(
                        new Integer[]{11, 5, 4});
                initCopyFromSpinner(documentTypeList);
                break;

            case "ACTION_SALES_RETURNS":
                editor.putBoolean("AllowSendingDocumentWithOutInventory", true).commit();

                globalDocumentType = 5;

                // Set copy from spinner
                documentTypeList =  DocumentType.getInstance().getDocumentsList(
                        new Integer[]{11, 2});
                initCopyFromSpinner(documentTypeList);
                break;

            default:
                break;
        }

        // The title is set for every action, including ones no case matches.
        text_view_doc_type_name.setText(setTextByDocType(globalDocumentType));
        // lastDocument is static and must be set before this runs, or this line throws
        // NullPointerException.
        lastDocument.setDocumentType(globalDocumentType);
    }



    /**
     * Replaces the spinner's adapter and listener each time a document type with copy-from support
     * is chosen.
     */
    private void initCopyFromSpinner(List<DocumentType> docTypes) {
        // Set adapter
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, docTypes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        copyFromSpinner.setAdapter(adapter);
        // Selecting position 0 does not start a copy, because the listener skips it.
        copyFromSpinner.setSelection(0);
        copyFromSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                // mDocumentType follows every selection, including position 0.
                mDocumentType = adapter.getItem(position);
                if (position != 0) {
                    // The spinner index, not a document type code, is stored under "position".
                    // fetchDocsDetails later sends it as the first task argument.
                    docTypeForCopyFromDocument.putInt("position", position);
                    docTypeForCopyFromDocument.putSerializable("dialog_title", mDocumentType);
                    // Copy-from is only offered for the current bp_code, which may still be null
                    // if no business partner is set.
                    recyclerCopyFrom(bp_code);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

	/**
	 * Reads the launching intent and sets the document type, restores or creates the saved
	 * document, and applies copy-to, duplicate, visit-card and service-call extras. The views and
	 * handlers it touches (button_clear_receipt, text_view_doc_type_name, tn, tSP,
	 * ed_document_global_discount, generalRoomHandler, lastDocument) must already be set before it
	 * is called.
	 */
	private void initializeIntent(Bundle savedInstanceState) {
		intent = getIntent();
		if (intent != null) {
			if (intent.getAction() != null) {
				String action = intent.getAction();
				switch (action) {
				// All sales actions share one path that sets the labels and the document type. An
				// unknown action leaves globalDocumentType at 0.
				case "ACTION_Sales_A_R_Credit":
				case "ACTION_Sales_RESERVE":
				case "ACTION_Sales_RETURN_REQUEST":
				case "ACTION_SALES_ORDERS":
				case "ACTION_SALES_QUOTATION":
				case "ACTION_SALES_DELIVERY_NOTES":
				case "ACTION_SALES_RETURNS":
				case "ACTION_SALES_INVOICES":
					setFabLabels(action);
					setGlobalDocType(action);
					break;

				case "ACTION_PURCHASES_QUOTATION":
					isSuppliersModuleEnabled = true;
					setSuppliersModule("ACTION_PURCHASES_QUOTATION");
					break;

				case "ACTION_PURCHASES_REQUEST":
					isSuppliersModuleEnabled = true;
					setSuppliersModule("ACTION_PURCHASES_REQUEST");
					break;

				case "ACTION_PURCHASES_ORDER":
					isSuppliersModuleEnabled = true;
					setSuppliersModule("ACTION_PURCHASES_ORDER");
					break;
				case "ACTION_PURCHASES_GOODS_RECEIPT_PO":
					isSuppliersModuleEnabled = true;
					// This is the only purchase action that also sets globalDocumentType.
					globalDocumentType = 9;
					setSuppliersModule("ACTION_PURCHASES_GOODS_RECEIPT_PO");
					break;
				default:
					break;
				}

				// With "do_not_restore" set, no saved document is read or created.
				if (!intent.getBooleanExtra("do_not_restore", false)) {
					/*
					 * If $_id exists, recover the document from the database
					 */
					if (intent.getLongExtra("$_id", 0) != 0) {
						$_id = intent.getLongExtra("$_id", 0);
						mDocumentDetails = (DocumentDetails) mSavedDocument.get("sale", $_id);
						if (mDocumentDetails != null) {
							is_edit_document = mDocumentDetails.doc.isEdit;
							is_copyTo_state = mDocumentDetails.doc.isCopyTo;
							setDocumentDetails();
						}
					} else {
						if (savedInstanceState == null) {
							if (mDocumentDetails != null) {

								// The type stored with a new document depends on the module.
								// Purchase actions store docTypeForPurchaseModule, even for goods
								// receipt, where globalDocumentType is 9.
								if (isSuppliersModuleEnabled) {
									mDocumentDetails.doc.DocumentType = docTypeForPurchaseModule;
								} else {
									mDocumentDetails.doc.DocumentType = globalDocumentType;
								}

								// The "sale" row is inserted first because its returned id keys
								// the "sale1" item rows.
								$_id = mSavedDocument.insert("sale",
										mDocumentDetails.doc);
								mSavedDocument.insert("sale1", $_id,
										mDocumentDetails.doc.item_list);
							}
						} else
							getDocumentDetails(savedInstanceState);
					}
				}

			}

			/*
			 * Whether going back is allowed
			 */
			if (intent.hasExtra("onBackPressed")) {
				// canGoBack changes only when the extra is present.
				canGoBack = intent.getBooleanExtra("onBackPressed", false);
			}

			/*
			 * Get BPCard from Visit Card
			 */
			if (intent.hasExtra("bp_card_from_visit_card")
					&& intent.hasExtra("extra_visit_card")) {
				passedBp = (BPCard) intent
						.getSerializableExtra("bp_card_from_visit_card");
				// mVisitCard is assigned after this call, so the handler still sees its earlier
				// value.
				onBPDetails_Dialog_Dismissed(passedBp);
				mVisitCard = (VisitCard) intent
						.getSerializableExtra("extra_visit_card");

			}

			/*
			 * Copy to a new document from a shown document
			 */
			if (intent.hasExtra("document_copy_from_DocumentHTML")) {
				if (intent.getBooleanExtra("document_copy_from_DocumentHTML",
						false)) {

					copyTo_doc_base_number = intent.getIntExtra(
							"document_copy_to_document_base_number", 0);
					copyTo_doc_base_type = intent.getIntExtra(
							"document_copy_to_document_base_type", 0);
					copyTo_doc_type = intent.getIntExtra(
							"document_copy_to_document_type", 0);

					// A negative target type means the target is a draft
					if (copyTo_doc_type < 0) {
						isTargetDraft = true;
						copyTo_doc_type = Math.abs(copyTo_doc_type);
					}

					button_clear_receipt.setVisibility(View.GONE);
					// For example, a target name "Invoice", a base name "Order" and base number
					// 1234 give "Invoice (Order 1234)".
					text_view_doc_type_name
							.setText(String.format("%s (%s %s)",
									setTextByDocType(copyTo_doc_type),
									setTextByDocType(copyTo_doc_base_type),
									copyTo_doc_base_number));
					globalDocumentType = copyTo_doc_type;
					is_copyTo_state = true;

					// This must come after globalDocumentType and is_copyTo_state are set, because
					// the method acts only when both match.
					getESDItemsForPackPOD();

				}
			}

			/*
			 * Duplicate a shown document
			 */
			if (intent.hasExtra("document_copy_from_documentHTML")) {
				if (intent.getBooleanExtra("document_copy_from_documentHTML",
						false)) {

					copyTo_doc_base_number = intent.getIntExtra(
							"document_copy_to_document_base_number", 0);
					copyTo_doc_base_type = intent.getIntExtra(
							"document_copy_to_document_base_type", 0);
					copyTo_doc_type = intent.getIntExtra(
							"document_copy_to_document_type", 0);

					if (copyTo_doc_type < 0) {
						isTargetDraft = true;
						copyTo_doc_type = Math.abs(copyTo_doc_type);
					}

					button_clear_receipt.setVisibility(View.GONE);
					text_view_doc_type_name
							.setText(String.format("%s (%s %s)",
									setTextByDocType(copyTo_doc_type),
									setTextByDocType(copyTo_doc_base_type),
									copyTo_doc_base_number));
					globalDocumentType = copyTo_doc_type;
					isDuplicate = true;

				}
			}

			/*
			 * Get data from temporary storage
			 */
			if (intent.getBooleanExtra("document_copy_to_sales_restore", false)) {
				String docDetailsJson = getSharedPreferences("Temp_values",
						Context.MODE_PRIVATE).getString(
						"document_copy_to_json", "");
				// An empty string means nothing was stored, so no document is created. Pack items
				// are still requested below.
				if (!docDetailsJson.isEmpty()) {
					if (savedInstanceState == null) {
						mDocumentDetails = new Gson().fromJson(docDetailsJson,
								DocumentDetails.class);
						if (mDocumentDetails != null) {
							// is_edit_document is overridden only when the extra is present. An
							// edited document keeps its stored type, and a new one takes the
							// current type.
							if (intent.hasExtra("isEdit"))
								is_edit_document = intent.getBooleanExtra(
										"isEdit", false);
							if (is_edit_document) {
								mDocumentDetails.doc.isEdit = true;
								globalDocumentType = mDocumentDetails.doc.DocumentType;
							} else {
								mDocumentDetails.doc.DocumentType = globalDocumentType;
							}
							// Storing isCopyTo lets a later restore by $_id or from the bundle
							// recover is_copyTo_state.
							mDocumentDetails.doc.isCopyTo = is_copyTo_state;
							if (mDocumentDetails.doc.udf_list != null) {
								if (mDataSet_udf != null)
									mDataSet_udf.clear();
								else
									mDataSet_udf = new ArrayList<>();
								for (int i = 0; i < mDocumentDetails.doc.udf_list
										.size(); i++) {
									DocumentDetails.Doc.UDFList ul = mDocumentDetails.doc.udf_list
											.get(i);
									mDataSet_udf.add(new DocumentUDF(
											ul.CategoryName, ul.DefaultValue,
											ul.Description, ul.FieldID,
											ul.Name, ul.Table, ul.Type, null));
								}
							}
							// This depends on the copy-to block above having run earlier in this
							// method. Every line gets BaseEntry from the target type, BaseLine
							// from the base number and BaseType from the base type. item_list must
							// be non-null.
							if (is_copyTo_state) {
								for (int i = 0; i < mDocumentDetails.doc.item_list
										.size(); i++) {
									mDocumentDetails.doc.item_list.get(i).BaseEntry = copyTo_doc_type;

									mDocumentDetails.doc.item_list
											.get(i).BaseLine = copyTo_doc_base_number;

									mDocumentDetails.doc.item_list
											.get(i).BaseType = copyTo_doc_base_type;
								}
							}
							$_id = mSavedDocument.insert("sale",
									mDocumentDetails.doc);
							mSavedDocument.insert("sale1", $_id,
									mDocumentDetails.doc.item_list);
							setDocumentDetails();
						}
					} else
						getDocumentDetails(savedInstanceState);
				}
				getESDItemsForPackPOD();
			}

			/*
			 * check if "ADD DOCUMENT TO SERVICE CALL".
			 */
			if (intent.hasExtra("service_calls_to_sales_add_document_flag")) {
				if (intent.getBooleanExtra(
						"service_calls_to_sales_add_document_flag", false)) {
					addDocumentToServiceCall = true;
					String CardCode = intent
							.getStringExtra("service_calls_to_sales_add_document_bp_code");

					service_call_id = intent
							.getIntExtra(
									"service_calls_to_sales_add_document_call_id",
									0);

					// passedBp is used without a null check, so the card code must exist in the
					// local database.
					passedBp = generalRoomHandler.getBPCard(CardCode);
					int priceListCode = passedBp.getPriceListNum();
					tn.setText(passedBp.getCardName());
					tSP.setText(generalRoomHandler.getPriceListName(String
							.valueOf(priceListCode)).getPriceListName());

					// The code is stored before prices are updated, so both use the same price
					// list.
					customerPriceListCode = priceListCode;
					updatePricesByBP(String.valueOf(priceListCode));
					lastDocument.setBpCard(passedBp, tSP.getText().toString());
					lastDocument.setRestorable(true);
					show_bp_payment_notifications_Dialog(passedBp);
					ed_document_global_discount.setText(String
							.valueOf((int) mDocumentDetails.doc.DiscountPercent));
					replaceToItemFragment();
					LastDocument last = new LastDocument(this);
					last.clearLastDocument();
					bp_code = intent
							.getStringExtra("service_calls_to_sales_add_document_bp_code");
					last.setRestorable(false);
					setDocumentDetails();
				}
			}

			BPCard bpCard = (BPCard) intent.getSerializableExtra("bp_card");
			if (bpCard != null) {
				// Restorable is cleared before the card is applied.
				lastDocument.setRestorable(false);
				ApplicationLoader.runOnUIThread(() -> onBPDetails_Dialog_Dismissed(bpCard));
			}
			// This shows the sticker button for type 3 even when this is not a copy-to. The
			// copy-to path also wires its click action.
			if (globalDocumentType == 3) {
				if (mPermissionsPreferences.getBoolean("enable_print_sticker", false))
					btnPrintStickers.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Applies only to copy-to documents of type 3 with sticker printing enabled. It wires the
	 * sticker dialog and marks receipt lines collected in the document's pack.
	 */
	private void getESDItemsForPackPOD() {
		if (globalDocumentType == 3 && is_copyTo_state) {
			if (mPermissionsPreferences.getBoolean("enable_print_sticker", false)) {
				btnPrintStickers.setVisibility(View.VISIBLE);
				btnPrintStickers.setOnClickListener(vv -> ApplicationLoader.runOnUIThread(() -> {
					DialogPrintSticker psdf = DialogPrintSticker.getInstance();
					psdf.setStyle(DialogPrintSticker.STYLE_NORMAL, R.style.CustomDialogStyle);
					psdf.show(getSupportFragmentManager(), DialogPrintSticker.class.getSimpleName());
				}));
				// Only a running task is cancelled, so two responses never mark destList at once.
				// A pending task is left as it is.
				if (mTaskESDGetItemsFromPack != null && mTaskESDGetItemsFromPack.getStatus() == AsyncTask.Status.RUNNING) {
					mTaskESDGetItemsFromPack.cancel(true);
				}
				mTaskESDGetItemsFromPack = new TaskESDGetItemsFromPack(this, jsonString -> {
					try {
						// A response without an "Error" object throws JSONException. The exception
						// is logged and no lines are marked.
						JSONObject jsonError = new JSONObject(jsonString);
						JSONObject jsonError1 = jsonError.getJSONObject("Error");
						int errorCode = jsonError1.getInt("ErrorCode");
						// Only ErrorCode 0 is parsed as a list. Any other code shows the server's
						// ErrorMessage.
						if (errorCode == 0) {
							try {
								mPODCollect = new Gson().fromJson(jsonString, PODCollectList.class);
								if (mPODCollect != null) {
									if (mPODCollect.List != null) {
										// Mark the receipt lines whose items were collected in the pack
										for (int i = 0; i < mPODCollect.List.size(); i++) {
											for (int u = 0; u < mPODCollect.List.get(i).PackItems.size(); u++) {
												for (int z = 0; z < destList.size(); z++) {
													// Special lines are never marked. Every non-special
													// line whose item code equals a pack item is marked,
													// including repeated codes, and lines are never
													// unmarked here. destList must be non-null.
													if (!destList.get(z).isSpecialLine)
														if (destList.get(z).getItemCode().equals(mPODCollect.List.get(i).PackItems.get(u).ItemCode)) {
															destList.get(z).selected = true;
															destList.get(z).isPODSelected = true;
														}
												}
											}
										}
										if (reciteRecyclerAdapter != null)
											reciteRecyclerAdapter.setDataSet(destList);
									}
								}
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
							}
						} else {
							AppUtils.showAlertDialog(this, "POD list", String.format("Unable to get POD collected items from pack.\n\n%s", jsonError1.getString("ErrorMessage")));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				});
				// This runs on the thread pool, so several tasks of this type do not queue behind
				// one another.
				mTaskESDGetItemsFromPack.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getDocumentNumber());
			}
		}
	}


	/**
	 * Restores the document whose id was kept in the bundle. A missing id reads as 0, and nothing
	 * is loaded in that case.
	 */
	private void getDocumentDetails(Bundle savedInstanceState) {
		$_id = savedInstanceState.getLong("$_id");
		if ($_id != 0) {
			mDocumentDetails = (DocumentDetails) mSavedDocument.get("sale", $_id);
			if (mDocumentDetails != null) {
				is_edit_document = mDocumentDetails.doc.isEdit;
				is_copyTo_state = mDocumentDetails.doc.isCopyTo;
				setDocumentDetails();
			}
		}
	}

    /**
     * Fills the screen from mDocumentDetails: business partner, header fields, lines and UDFs,
     * then the buttons for edit, copy-to or draft. mDocumentDetails.doc and its Card must be
     * non-null before this is called.
     */
    private void setDocumentDetails() {

        // Loading a given document replaces any saved one, so both restore flags are cleared
        // first.
        display_saved_document = false;
        // The partner below puts its card's discount in the field; the document's own is put back
        // after it.
        double discount = mDocumentDetails.doc.DiscountPercent;

        lastDocument.setRestorable(false);

        if (mDocumentDetails.IsCurrentlyOpenDocument) {

            // Type and number are kept so the open copy of this document in the app can be removed
            // later. needDeleteOpenDocumentInApp marks that this is needed.
            needDeleteOpenDocumentInApp = true;
            mDocTypeDeleteOpenDocumentInApp = mDocumentDetails.doc.DocumentType;
            mDocNumDeleteOpenDocumentInApp = mDocumentDetails.doc.DocumentNumber;

            AppUtils.showAlertDialog(this, mDocumentDetails.CurrentlyOpenDocument);
        }

        // The bottom sheet is expanded only after an 800 ms delay.
        ApplicationLoader.runOnUIThread(() -> setBottomSheetSate(BottomSheetBehavior.STATE_EXPANDED), 800);

        ApplicationLoader.runOnUIThread(() -> {

            // Without a card code there is no partner to look up, so only this block is skipped.
            // Lines and header still load.
            if (mDocumentDetails.doc.Card.CardCode == null || mDocumentDetails.doc.Card.CardCode.isEmpty()) {
                return;
            }

            //Get bp card from device db
            BPCard bpCard;
            // Card type "C" is read from the customer table. Any other type is read from the
            // suppliers table.
            if (mDocumentDetails.doc.Card.CardType.equals("C"))
                bpCard = generalRoomHandler.getBPCard(mDocumentDetails.doc.Card.CardCode);
            else
                bpCard = generalRoomHandler.getBPCardFromSuppliers(mDocumentDetails.doc.Card.CardCode);
            // The name on the document overrides the name stored on the device.
            if (bpCard != null) bpCard.setCardName(mDocumentDetails.doc.Card.CardName);

            // A null code means the partner is not in the local table. The negative button starts
            // a partner sync instead of closing the dialog.
            if (bpCard == null || bpCard.getCardCode() == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.common_hint_bp_card_not_selected))
                        .setPositiveButton(android.R.string.ok, null)
                        .setNegativeButton(getString(R.string.system_settings_activity_auto_sync_bp_cards), (dialogInterface, i) -> {
                            Intent syncBpCards = new Intent(this, Syncronize.class).setAction("ACTION_SYNC_BP");
                            startActivity(syncBpCards);
                        });
                builder.create().show();
            } else
                onBPDetails_Dialog_Dismissed(bpCard);
        });

        ApplicationLoader.runOnUIThread(() -> {

            additional_options_address_to_bill = mDocumentDetails.doc.Address;
            additional_options_address_to_ship = mDocumentDetails.doc.Address2;

            ed_comments.setText(mDocumentDetails.doc.Comment);
            // A duplicate must not inherit the source dates. Null leaves them to be chosen again.
            if (isDuplicate) {
                document_delivery_date = null;
                globalPostingDateDoc = null;
            } else {
                document_delivery_date = mDocumentDetails.doc.DateDelivery;
                globalPostingDateDoc = mDocumentDetails.doc.DatePosting;
            }

            ed_document_global_discount.setText(String.valueOf(discount).replaceAll("\\.0$", ""));
            customer_ref_no = mDocumentDetails.doc.NumAtCard;
            is_copyTo_state = mDocumentDetails.doc.isCopyTo;
            is_edit_document = mDocumentDetails.doc.isEdit;
            // Copy-to base data is read from the first line only, so it assumes every line shares
            // that base. The check avoids reading from an empty list.
            if (is_copyTo_state && mDocumentDetails.doc.item_list.size() > 0) {
                copyTo_doc_type = mDocumentDetails.doc.item_list.get(0).BaseEntry;
                copyTo_doc_base_number = mDocumentDetails.doc.item_list.get(0).BaseLine;
                copyTo_doc_base_type = mDocumentDetails.doc.item_list.get(0).BaseType;
                text_view_doc_type_name.setText(String.format("%s (%s %s)", setTextByDocType(copyTo_doc_type), setTextByDocType(copyTo_doc_base_type), copyTo_doc_base_number));
            }

            List<DocumentUDFLines> update_document_udf_item_list = mDocumentDetails.doc.udf_item_list;
            destList = new ArrayList<>();

            // Each document UDF gets its spinner choices from the local table, keyed by field ID
            // and table.
            if (update_document_udf_item_list != null && update_document_udf_item_list.size() > 0) {
                for (int i = 0; i < update_document_udf_item_list.size(); i++) {
                    update_document_udf_item_list.get(i).setTableMainArrayList((ArrayList) generalRoomHandler.
                            getUDF1TableMainSpinnerList(update_document_udf_item_list.get(i).getFieldID(), update_document_udf_item_list.get(i).getTable()));
                }
            }

            for (int i = 0; i < mDocumentDetails.doc.item_list.size(); i++) {
                DocumentDetails.Doc.ItemList item_list = mDocumentDetails.doc.item_list.get(i);
                // Skip lines that already went to a target draft
                if (isTargetDraft && item_list.IsTargetDraft) {
                    continue;
                }

                // When editing, only open lines are kept
                if (is_edit_document && item_list.LineStatus != null && !item_list.LineStatus.equals("O")) {
                    continue;
                }

                Item item = new Item();

                item.BaseEntry = item_list.BaseEntry;
                item.BaseLine = item_list.BaseLine;
                item.BaseType = item_list.BaseType;
                // A line with base entry 0 is flagged isCopyTo.
                if (item.BaseEntry == 0) {
                    item.isCopyTo = true;
                }

                item.setUMEntry(item_list.UMEntry);
                item.setLineNum(item_list.LineNum);
                item.setItemName(item_list.ItemName);
                item.setItemCode(item_list.ItemCode);
                item.setItemBarCode(item_list.ItemBarCode);
                item.setItemPrice(String.valueOf(item_list.ItemPrice));

                // For copy-to, edit and duplicate, the price before discount replaces ItemPrice,
                // because DiscountPercent is applied again to that price.
                if (is_copyTo_state || is_edit_document || isDuplicate) {

                    item.setItemPrice(String.valueOf(item_list.PriceBefDi));
                }

                item.setDiscountPrecent(item_list.DiscountPercent);

                // Net price is always computed from PriceBefDi. For example, PriceBefDi 100 with
                // DiscountPercent 15 gives 85.0.
                item.setItemNetoPrice(String.valueOf(item_list.PriceBefDi * (100 - item_list.DiscountPercent) / 100));
                item.setLineTotal(String.valueOf(item_list.LineTotal));
                item.setQuantity(String.valueOf(item_list.Quantity));

                // Image link comes from the local item table. An item not stored locally gets an
                // empty link.
                if (new GeneralRoomHandler(getApplication()).getItemByCode(item_list.ItemCode) != null)
                    item.setItemImageLink(new GeneralRoomHandler(getApplication()).getItemByCode(item_list.ItemCode).ItemImageLink);
                else
                    item.setItemImageLink("");
                item.setPackFactor(item_list.PackFactor);
                item.setFreeTxt(item_list.FreeTxt);

                item.Wgt = String.valueOf(item_list.Wgt);
                item.WgtId = item_list.WgtId;

                // Promotion source is copied only when the enable_promotion permission is on.
                if (mPermissionsPreferences.getBoolean("enable_promotion", false))
                    item.setPromoteFromWhichItem(item_list.promoteFromWhichItem);

                // itemUDF holds a JSON array. Entries that parcelJSONObject rejects are dropped.
                // Invalid JSON is logged, and the item gets no UDFs from this source.
                String itemUDF = item_list.itemUDF;
                if (itemUDF != null) {
                    List<DocumentUDFLines> objects = new ArrayList<>();
                    try {
                        JSONArray jsonArray = new JSONArray(itemUDF);
                        for (int j = 0; j < jsonArray.length(); j++) {
                            DocumentUDFLines udfLines = new DocumentUDFLines();
                            if (udfLines.parcelJSONObject(jsonArray.getJSONObject(j).toString()))
                                objects.add(udfLines);
                        }
                        item.setUdfObjects(objects);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                //UDF Item
                if (mSettingsPreferences.getBoolean("item_udf_in_reciept", false) && update_document_udf_item_list != null && update_document_udf_item_list.size() > 0) {
                    List<DocumentUDFLines> udfLines = new ArrayList<>();
                    for (int f = 0; f < update_document_udf_item_list.size(); f++) {
                        if (update_document_udf_item_list.get(f).getLineNum() == item.getLineNum())
                            udfLines.add(update_document_udf_item_list.get(f));
                    }
                    if (!udfLines.isEmpty())
                        item.setUdfObjects(udfLines);
                }

                item.isSpecialLine = item_list.isSpecialLine;
                item.LineText = item_list.LineText;
                item.LineType = item_list.LineType;
                item.SubTotal = item_list.SubTotal;
                // Each line is also written to the saved document "sale1" when a saved id exists.
                // Id 0 means nothing is saved.
                if (mDocumentDetails != null && $_id != 0)
                    mSavedDocument.update("sale1", $_id, item);

                destList.add(item);
            }


            // The adapter and the totals both use destList, which is rebuilt from scratch on every
            // load.
            reciteRecyclerAdapter.setDataSet(destList);
            updateDocumentTotal(destList, document_global_discount);
        });

        // Any exception while setting up buttons is only printed. The remaining button setup is
        // then skipped.
        try {

            // Every draft hides generate-draft and is treated as a modified draft. Only types 8,
            // 9, 10 and 1470000113 also switch to the matching supplier module.
            if (mDocumentDetails.doc.IsDraft) {
                if (mDocumentDetails.doc.DocumentType == 8) {
                    setSuppliersModule("ACTION_PURCHASES_ORDER");
                    fab_generate_draft.setVisibility(View.GONE);
                    is_modify_draft = true;
                    isSuppliersModuleEnabled = true;
                } else if (mDocumentDetails.doc.DocumentType == 9) {
                    setSuppliersModule("ACTION_PURCHASES_GOODS_RECEIPT_PO");
                    fab_generate_draft.setVisibility(View.GONE);
                    is_modify_draft = true;
                    isSuppliersModuleEnabled = true;
                } else if (mDocumentDetails.doc.DocumentType == 1470000113) {
                    setSuppliersModule("ACTION_PURCHASES_REQUEST");
                    fab_generate_draft.setVisibility(View.GONE);
                    is_modify_draft = true;
                    isSuppliersModuleEnabled = true;
                } else if (mDocumentDetails.doc.DocumentType == 10) {
                    setSuppliersModule("ACTION_PURCHASES_QUOTATION");
                    fab_generate_draft.setVisibility(View.GONE);
                    is_modify_draft = true;
                    isSuppliersModuleEnabled = true;
                } else {
                    fab_generate_draft.setVisibility(View.GONE);
                    is_modify_draft = true;
                }
            } else if (!is_copyTo_state && is_edit_document)
                fab_generate_draft.setVisibility(View.GONE);

            // Editing a posted document replaces send with an update button. That button reuses
            // the send button's click handler.
            if (is_edit_document && !is_modify_draft) {

                doc_num_to_update = mDocumentDetails.doc.DocumentNumber;
                // Document type comes from the intent extra. It defaults to 1 when the extra is
                // absent.
                globalDocumentType = getIntent().getIntExtra("document_copy_to_document_type", 1);
                text_view_doc_type_name.setText(String.format("%s (%s)", setTextByDocType(globalDocumentType), doc_num_to_update));
                fab_send_document.setVisibility(View.GONE);
                fab_update_document = new FloatingActionButton(this);
                fab_update_document.setColorNormal(getResources().getColor(R.color.accent_pink));
                fab_update_document.setColorPressed(getResources().getColor(R.color.actionbarcolor));
                fab_update_document.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_file_send_white_24dp));
                fab_update_document.setButtonSize(FloatingActionButton.SIZE_MINI);
                fab_update_document.setLabelText(getResources().getString(R.string.sales_button_update_document_label));
                menu1.addMenuButton(fab_update_document);
                fab_update_document.setOnClickListener(v -> fab_send_document.performClick());
            }

            // is_from_modify_draft records the draft origin for good. is_modify_draft is cleared
            // here and set again only when the modify-draft button is clicked, so the shared send
            // handler can tell which button was pressed.
            if (is_modify_draft) {
                is_from_modify_draft = true;
                is_modify_draft = false;
                doc_num_to_update = mDocumentDetails.doc.DocumentNumber;
                globalDocumentType = getIntent().getIntExtra("document_copy_to_document_type", 1);
                text_view_doc_type_name.setText(String.format("%s (%s)", setTextByDocType(globalDocumentType), doc_num_to_update));
                fab_modify_draft = new FloatingActionButton(this);
                fab_modify_draft.setColorNormal(getResources().getColor(R.color.accent_pink));
                fab_modify_draft.setColorPressed(getResources().getColor(R.color.actionbarcolor));
                fab_modify_draft.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_file_send_white_24dp));
                fab_modify_draft.setButtonSize(FloatingActionButton.SIZE_MINI);
                fab_modify_draft.setLabelText(getResources().getString(R.string.sales_button_update_draft_label));
                menu1.addMenuButton(fab_modify_draft);
                fab_modify_draft.setOnClickListener(v -> {
                    is_modify_draft = true;
                    fab_send_document.performClick();
                });
            }
        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    private void initializeClickListeners() {

        // Sets the draft flag and then runs the send button's handler, so a draft goes through the
        // same checks and creation path as a normal send.
        fab_generate_draft.setOnClickListener(fab -> {
            isCreatingDraftDocument = true;
            fab_send_document.performClick();
        });

        fab_send_document.setOnClickListener(v -> {

            menu1.close(true);
            // Reset on every send so an earlier duplicate state does not carry over.
            isDuplicate = false;

            // A document opened from a draft is never sent with the edit flag set.
            if (is_from_modify_draft)
                is_edit_document = false;

            // Copy-to state takes precedence and is not gated by the item list or business partner
            // check below.
            if (is_copyTo_state) {
                if (copyTo_doc_type != 3 && copyTo_doc_type != 4)
                    createDocument_CopyTo();
                else if (!mSettingsPreferences.getBoolean("enable_support_serial_numbers", false)
                        && !mSettingsPreferences.getBoolean("enable_support_bach_numbers", false))
                    createDocument_CopyTo();
                else
                    createDocument_CopyTo();

            } else if (destList != null && passedBp != null) {
                if (globalDocumentType != 3 && globalDocumentType != 4) {
                    createDocument();
                } else {
                    // The batch_numbers field is refreshed from settings only when the document
                    // type is 3 or 4.
                    batch_numbers = mSettingsPreferences.getBoolean("enable_support_bach_numbers", false);
                    if (batch_numbers)
                        createDocument();
                    if (!batch_numbers)
                        createDocument();
                }
            } else
                Toast.makeText(Sales.this, getResources().getString(R.string.sales_toast_cant_create_empty_document), Toast.LENGTH_LONG).show();
        });

        ed_comments.setOnClickListener(v -> {
            AlertDialog.Builder comment_dialog = new AlertDialog.Builder(this);

            final TextInputLayout layout = new TextInputLayout(this);
            layout.setCounterEnabled(true);
            layout.setErrorEnabled(true);
            layout.setHintEnabled(true);
            // The counter and the LengthFilter below both use 254. The filter stops input beyond
            // that, so the error below appears only when the text is exactly 254 characters.
            layout.setCounterMaxLength(254);

            final EditText ed = new EditText(this);
            ed.setFilters(new InputFilter[]{new InputFilter.LengthFilter(254)});
            LinearLayout lay = new LinearLayout(this);
            LinearLayout.LayoutParams comment_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int margins_padding = AppUtils.dp2px(this, 16);
            comment_params.setMargins(margins_padding, margins_padding, margins_padding, margins_padding);

            layout.setLayoutParams(comment_params);
            lay.setLayoutParams(comment_params);
            layout.addView(ed);
            lay.addView(layout);

            comment_dialog.setView(lay);

            //set TextWatcher for check limit text
            ed.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence,
                                          int i, int i1, int i2) {
                    // Cleared on each change so the error is visible only while the text is at the
                    // limit.
                    layout.setError("");
                    Sales.lastDocument.setComments(ed_comments.getText().toString().trim());
                    if (charSequence.length() >= 254) {
                        layout.setError("You have reached the maximum allowed text !");
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            // A null comment is shown as an empty field.
            ed.setText(Sales.lastDocument.getComments() != null ? Sales.lastDocument.getComments() : "");
            comment_dialog.setTitle(R.string.sales_bottom_strip_comments).setPositiveButton(R.string.capture_signature_activity_btn_save, (dialog, id) -> {
                // Stores the trimmed text. Setting ed_comments also fires comments_watcher, which
                // writes the same value again. Closing without Save changes nothing.
                Sales.lastDocument.setComments(ed.getText().toString().trim());
                ed_comments.setText(ed.getText().toString().trim());
            });
            AlertDialog yt = comment_dialog.create();
            // Focus goes to the Save button rather than the text field. Together with
            // SOFT_INPUT_STATE_HIDDEN, this keeps the keyboard closed when the dialog opens.
            yt.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    yt.getButton(AlertDialog.BUTTON_POSITIVE).requestFocus();
                }
            });

            if (yt.getWindow() != null)
                yt.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            yt.show();
            // Runs on every close of the dialog, including after Save. The Save handler runs
            // before the dismiss, so ed_comments already holds the new text here. The comment is
            // written back to the stored document only when one is loaded, that is when $_id is
            // not 0.
            yt.setOnDismissListener(dialog -> {
                if (mDocumentDetails != null && $_id != 0L) {
                    mDocumentDetails.doc.Comment = ed_comments.getText().toString().trim();
                    mSavedDocument.update("sale", $_id, mDocumentDetails.doc);
                }
            });
        });

        reciteBPCard.setOnClickListener(v -> {
            // The details dialog opens only for a partner with a non-empty card code.
            if (passedBp != null && passedBp.getCardCode() != null && !passedBp.getCardCode().isEmpty())
                new BPDetails_Dialog(this, passedBp).show();
        });

        // Scrolls the partner list to this card when that fragment is attached. Returning true
        // consumes the long click so the normal click does not also fire.
        reciteBPCard.setOnLongClickListener(v -> {
            if (passedBp != null && passedBp.getCardCode() != null && !passedBp.getCardCode().isEmpty()) {
                BPartnersFragment bPartnersFragment = (BPartnersFragment) getSupportFragmentManager()
                        .findFragmentByTag(BPartnersFragment.class.getSimpleName());

                if (bPartnersFragment != null)
                    bPartnersFragment.scrollToCardPosition(passedBp.getCardCode());
            }
            return true;
        });

        button_clear_receipt.setOnClickListener(view -> {
            Dialog clear_receipt_are_you_sure_dialog = new Dialog(Sales.this);
            clear_receipt_are_you_sure_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            clear_receipt_are_you_sure_dialog.setContentView(getLayoutInflater().inflate(R.layout.sales_clear_receipt_are_you_sure_dialog, null));
            com.google.android.material.floatingactionbutton.FloatingActionButton fab_clear_dialog_yes = clear_receipt_are_you_sure_dialog.findViewById(R.id.sales_clear_receipt_button_delete);
            com.google.android.material.floatingactionbutton.FloatingActionButton fab_clear_dialog_no = clear_receipt_are_you_sure_dialog.findViewById(R.id.sales_clear_receipt_button_cancel);
            fab_clear_dialog_yes.setOnClickListener(view1 -> {        //delete all items from list
                clearDocument();
                clear_receipt_are_you_sure_dialog.dismiss();
            });
            fab_clear_dialog_no.setOnClickListener(view1 -> clear_receipt_are_you_sure_dialog.dismiss());
            clear_receipt_are_you_sure_dialog.show();
        });

        comments_watcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Keeps lastDocument in step with every change to ed_comments, whether typed or set in
            // code.
            @Override
            public void afterTextChanged(Editable s) {
                lastDocument.setComments(ed_comments.getText().toString().trim());
            }
        };

        ed_comments.addTextChangedListener(comments_watcher);

        ed_document_global_discount_watcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The local currency symbol is stripped before parsing. Empty or unparseable text
                // counts as 0.0. For example, symbol + "15" gives 15.0, while "12,5" fails
                // Double.valueOf and gives 0.0.
                String s_discount = ed_document_global_discount.getText().toString().replace(mSalesUtils.getLocalCurrencySymbol(), "");
                if (!s_discount.equals("")) {
                    try {
                        document_global_discount = Double.valueOf(s_discount);
                    } catch (NumberFormatException exp) {
                        document_global_discount = 0.0;
                    }
                } else
                    document_global_discount = 0.0;

                Double document_total = null;
                String s_total = tv_s_total.getText().toString().replace(mSalesUtils.getLocalCurrencySymbol(), "");

                try {
                    document_total = Double.valueOf(s_total);
                } catch (NumberFormatException exp) {
                    exp.printStackTrace();
                }

                if (document_total != null && document_total != 0 && document_total != 0.0)
                    if (document_global_discount != null && !document_global_discount.equals(""))
                        document_total -= document_global_discount;

                // The total is recalculated from the whole item list with the new discount, and
                // the discount is then saved to lastDocument and to the saved document.
                updateDocumentTotal(destList, document_global_discount);
                lastDocument.setDocumentDiscount(document_global_discount);
                if (mDocumentDetails != null) {
                    mDocumentDetails.doc.DiscountPercent = document_global_discount;
                    mSavedDocument.update("sale", $_id, mDocumentDetails.doc);
                }
            }
        };

        ed_document_global_discount.addTextChangedListener(ed_document_global_discount_watcher);

        document_additional_options.setOnClickListener(view -> {
            if (passedBp != null && passedBp.getCardName() != null && passedBp.getCardCode() != null) {
                mDialogDocumentAdditionalOptions = new DialogDocumentAdditionalOptions();
                mDialogDocumentAdditionalOptions.show();
            } else {
                showSnackBar(getString(R.string.sales_snack_bar_select_bp_first));
            }
        });

        findViewById(R.id.layout_product_name).setOnClickListener(new View.OnClickListener() {

            int toggle_image_in_receipt = 0;

            @Override
            public void onClick(View v) {
                // The stored preference is read on each click, so it is the only source of the
                // current size. Any stored value other than 0 or 1 wraps to 0.
                toggle_image_in_receipt = mSettingsPreferences.getInt("size_image_in_receipt", 0);
                // cycles the receipt image size 0 -> 1 -> 2 -> 0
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
                if (destList != null) {
                    // Detaching the adapter and layout manager and clearing the recycled pool
                    // makes every row inflate again at the new image size. Reused holders would
                    // otherwise keep the old size.
                    reciteRecycler.setAdapter(null);
                    reciteRecycler.setLayoutManager(null);
                    reciteRecycler.getRecycledViewPool().clear();
                    reciteRecycler.swapAdapter(reciteRecyclerAdapter, false);
                    reciteRecycler.setLayoutManager(new LinearLayoutManager(Sales.this));
                    reciteRecyclerAdapter.setDataSet(destList);
                }
            }
        });

        document_additional_options.setOnLongClickListener(view -> {
            // 1080 degrees is three full turns over 2 seconds.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(document_additional_options, "rotation", 0f, 1080f);
            objectAnimator.setDuration(2000);
            objectAnimator.start();
            return true;
        });

        button_clear_receipt.setOnLongClickListener(view -> {
            // Fades the colour filter from opaque white to transparent and back once. A repeat
            // count of 1 with REVERSE gives two 500 ms passes, 1 second in total.
            ValueAnimator vibrateAnimaion = ObjectAnimator.ofInt(button_clear_receipt, "colorFilter", 0xffffffff, 0x00000000);
            vibrateAnimaion.setDuration(500);
            vibrateAnimaion.setEvaluator(new ArgbEvaluator());
            vibrateAnimaion.setRepeatCount(1);
            vibrateAnimaion.setRepeatMode(ValueAnimator.REVERSE);
            vibrateAnimaion.start();
            return true;
        });
    }

    private void initializeMore() {

        generalRoomHandler = new GeneralRoomHandler(getApplication());
        handler = new LastDocumentHandler(this);
        // The expanded search view list is loaded from the database only once per activity
        // instance.
        if (objectViewListEmpty == null) {
            objectViewListEmpty = new ObjectViewList();
            objectViewListEmpty.setObjectViewList(generalRoomHandler.getAllObjectViewList());//restore expand search preferences //
        }

        mSettingsPreferences = getSharedPreferences("settings_preferences", MODE_PRIVATE);
        action = getIntent().getAction();

        // A fresh LastDocument is created here, and the static fields below are reset. Because
        // these are static, any earlier state shared through them is discarded.
        lastDocument = new LastDocument(this); //create the lastDocument object

        display_saved_document = false;
        selectedSerialNumbers = new ArrayList<>();
        selectedBatchNumbers = new ArrayList<>();
        batchNumberPicked = new ArrayList<>();
        batchNumberListArrayList = new ArrayList<>();
        promoteUsedList = new ArrayList<>();
        // The discount field starts disabled and without a background. It is enabled and styled
        // only when the enable_discount_document permission is set.
        ed_document_global_discount.setEnabled(false);
        ed_document_global_discount.setBackgroundResource(android.R.color.transparent);
        mPermissionsPreferences = getSharedPreferences("permissions_preferences", MODE_PRIVATE);
        if (mPermissionsPreferences.getBoolean("enable_discount_document", false)) {
            ed_document_global_discount.setEnabled(true);
            ed_document_global_discount.setBackground(getResources().getDrawable(R.drawable.shadow));
        }
        prod_packs.setVisibility(View.GONE);

        menu1.showMenuButton(true);
        menu1.setClosedOnTouchOutside(true);

        destList = new ArrayList<>(); //dest list of items
        missingBCList = new ArrayList<>();
        // The receipt list and the BP card are both drop targets handled by this class's onDrag.
        // Each view's tag holds its own id.
        reciteRecycler.setOnDragListener(this);
        reciteRecycler.setTag(reciteRecycler.getId());
        reciteRecycler.setHasFixedSize(true);

        reciteRecycler.setLayoutManager(new LinearLayoutManager(this));
        reciteRecyclerAdapter = new ReceiptItemAdapter(this, destList);
        reciteRecycler.setAdapter(reciteRecyclerAdapter);
        initItemTouchHelper();

        reciteBPCard.setOnDragListener(this);
        reciteBPCard.setTag(reciteBPCard.getId());
        mSelectedEmployee = setDefaultEmployeeID();
        mDocumentProfit = findViewById(R.id.button_view_document_profit);
        if (mPermissionPreferences.getBoolean("enable_view_document_profit", false)) {
            mDocumentProfit.setVisibility(View.VISIBLE);
            // Special lines are left out of the cost request. Currency and item costs are
            // requested as two separate tasks, and their results arrive through their own
            // callbacks.
            mDocumentProfit.setOnClickListener(v -> {
                if (destList == null)
                    destList = new ArrayList<>();

                List<String> items = new ArrayList<>();
                for (int i = 0; i < destList.size(); i++) {
                    if (!destList.get(i).isSpecialLine)
                        items.add(destList.get(i).getItemCode());
                }
                new Task_Get_Currency(Sales.this).execute();
                new Task_Get_ItemsCost(Sales.this, items).execute();
            });
        } else
            mDocumentProfit.setVisibility(View.GONE);
    }

    /**
     * A missing setting reads as 0, which still yields an employee with ID 0. Only -1 means no
     * default employee, and then null is returned.
     */
    private Employee setDefaultEmployeeID() {
        int employeeID = mSettingsPreferences.getInt("selected_owner_id", 0);
        if (employeeID != -1) {
            Employee defEmployee = new Employee();
            defEmployee.setEmployeeID(employeeID);
            return defEmployee;
        } else return null;
    }

    private void initializeViews() {

        reciteRecycler = findViewById(R.id.recite_recycler);
        reciteBPCard = findViewById(R.id.bp_rc);
        tn = findViewById(R.id.bp_name);
        tSP = findViewById(R.id.bp_SPropr);
        prod_packs = findViewById(R.id.prod_packs);
        prod_quant = findViewById(R.id.prod_quant);
        subtotal_with_tax = findViewById(R.id.sub_total);
        tv_s_total = findViewById(R.id.tv_s_total);
        tv_maam = findViewById(R.id.tv_subTax);
        button_clear_receipt = findViewById(R.id.button_clear_receipt);
        ed_comments = findViewById(R.id.ed_comments);
        ed_document_global_discount = findViewById(R.id.tv_receipt_global_discount_calculation);
        tv_document_global_discount_converted_to = findViewById(R.id.tv_receipt_global_discount_percentage);
        document_additional_options = findViewById(R.id.sales_document_additional_options);

        menu1 = findViewById(R.id.menu1);
        fab_send_document = findViewById(R.id.fab_send_document);
        fab_generate_draft = findViewById(R.id.fab_generate_draft);

        text_view_doc_type_name = findViewById(R.id.text_view_doc_type_purchase_module);
        // Tapping the document type only opens a prompt whose button opens the navigation drawer;
        // the type itself is changed from the drawer.
        text_view_doc_type_name.setOnClickListener(v -> {
            Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
            dialog.setContentView(R.layout.dialog_prompt_change_document);
            dialog.show();
            View button_open_drawer = dialog.findViewById(R.id.button_open_drawer);
            button_open_drawer.setOnClickListener(view -> {
                dialog.dismiss();
                ((DrawerLayout) findViewById(R.id.drawer_layout_global)).openDrawer(Gravity.START);
            });
        });
        // Renaming needs a selected partner; the new name is written into passedBp and pushed
        // through update(passedBp), not only shown in the header.
        findViewById(R.id.button_custom_bpName).setOnClickListener(v -> {
            if (passedBp == null) {
                showSnackBar(getString(R.string.sales_snack_bar_select_bp_first));
                AppUtils.shakeView(v, AppUtils.dp2px(ApplicationLoader.context, 2), 0);
                return;
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int dpToPx = AppUtils.dp2px(this, 16);
            lp.setMargins(dpToPx, dpToPx, dpToPx, dpToPx);
            final EditText input = new EditText(this);
            input.setText(tn.getText().toString());
            input.setLayoutParams(lp);
            LinearLayout container = new LinearLayout(this);
            container.setLayoutParams(lp);
            container.addView(input);
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(getString(R.string.sales_snack_bar_enter_custom_name)).setView(container);
            alert.setPositiveButton(android.R.string.ok, null);
            alert.setNegativeButton(android.R.string.cancel, null);

            AlertDialog alertDialog = alert.create();
            if (alertDialog.getWindow() != null) {
                // Keeps the keyboard closed when the dialog opens, even though the field is
                // pre-filled.
                alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
            alertDialog.show();

            // The OK listener is set after show() because getButton returns null before the dialog
            // is shown. Setting it here also keeps the dialog open when the input is empty, which
            // the builder's listener would not.
            Button buttonDone = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            buttonDone.setOnClickListener(v1 -> {
                if (input.getText().toString().trim().isEmpty()) {
                    input.setError(getString(R.string.required_field_error_massage));
                    AppUtils.shakeView(input, AppUtils.dp2px(ApplicationLoader.context, 2), 0);
                    AppUtils.vibrate(ApplicationLoader.context);
                } else {
                    // The text is trimmed before both the label and the partner name are set, so
                    // stray spaces never reach the document.
                    tn.setText(input.getText().toString().trim());
                    passedBp.setCardName(input.getText().toString().trim());
                    update(passedBp);
                    alertDialog.dismiss();
                }
            });
        });

        // Read once when the views are set up; a change to this preference is not picked up until
        // they are set up again.
        open_documents_only_flag = mSettingsPreferences.getBoolean("show_only_open_document", false);

        findViewById(R.id.scan_item_in_receipt)
                .setOnClickListener(v -> {
                    if (destList != null && destList.size() > 0) {
                        searchItemInReceipt(reciteRecycler, destList);
                    } else {
                        AppUtils.showToast(Sales.this, "רשימת הפריטים ריקה");
                    }
                });

        btnPrintStickers = findViewById(R.id.button_print);
        btnPrintStickers.setOnClickListener(v ->
                ApplicationLoader.runOnUIThread(() -> {
                    DialogPrintSticker dialogPrintStickers =
                            DialogPrintSticker.getInstance();
                    dialogPrintStickers.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialogStyle);
                    dialogPrintStickers.show(getSupportFragmentManager(), DialogPrintSticker.class.getSimpleName());
                }));
        copyFromSpinner = findViewById(R.id.spinner_copy_from);
        btnAddSpecialLine = findViewById(R.id.add_special_line);
        btnSearchLocations = findViewById(R.id.search_bin_location);
        // The button is shown and wired only when the preference is on; otherwise it keeps the
        // visibility set in the layout and has no listener.
        if (mSettingsPreferences.getBoolean("display_bin_locations_in_document", false)) {
            btnSearchLocations.setVisibility(View.VISIBLE);
            btnSearchLocations.setOnClickListener(v -> {
                // Worked out on each click, so it follows the current globalDocumentType and
                // intent extra. Base type 8 in the intent, or document type 5, 6 or 9, makes the
                // adapter treat the lines as a delivery.
                boolean is_delivery_document = intent.getIntExtra("document_copy_to_document_base_type", 0) == 8
                        || globalDocumentType == 5
                        || globalDocumentType == 6
                        || globalDocumentType == 9;
                new Task_Get_ItemBinLocations(this, destList, result -> {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // getJSONObject throws when "Error" is missing, and that lands in the
                        // catch below, which shows the exception message.
                        JSONObject error = jsonObject.getJSONObject("Error");
                        if (error.getInt("ErrorCode") == 0) {
                            BinCodes binCodes = new Gson().fromJson(result, BinCodes.class);
                            // A new adapter replaces the old one so every line is rebound with the
                            // bin codes; swapAdapter with true also recycles the views already on
                            // screen.
                            reciteRecyclerAdapter = new ReceiptItemAdapter(Sales.this, destList, binCodes, is_delivery_document);
                            reciteRecycler.swapAdapter(reciteRecyclerAdapter, true);
                        } else {
                            AppUtils.showJsonAlertDialog(this, jsonObject, true);
                        }
                    } catch (JSONException e) {
                        showSnackBar(e.getMessage());
                    }
                }).execute();
            });
        }

        itemTypeSpinner = findViewById(R.id.item_type_spinner);
        // The order must match the switch in onItemSelected: 0 only hides the spinner, 1 opens the
        // free-text screen, 2 adds a subtotal line. Setting the adapter selects position 0, which
        // only hides the spinner.
        String[] itemTypeArray = {"", "טקסט", "סיכום ביניים"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, itemTypeArray);
        itemTypeSpinner.setAdapter(adapter);
        btnAddSpecialLine.setOnClickListener(v -> {
            // A partner with both a name and a code is needed before the spinner opens; the cases
            // below check only that passedBp is not null.
            if (passedBp != null && passedBp.getCardName() != null && passedBp.getCardCode() != null) {
                if (itemTypeSpinner != null) {
                    itemTypeSpinner.setVisibility(View.VISIBLE);
                    itemTypeSpinner.performClick();
                }
            } else {
                showSnackBar(getString(R.string.sales_snack_bar_select_bp_first));
            }
        });
        itemTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        itemTypeSpinner.setVisibility(View.GONE);
                        break;
                    case 1:
                        if (passedBp == null) {
                            showSnackBar(getString(R.string.sales_snack_bar_select_bp_first));
                            itemTypeSpinner.setVisibility(View.GONE);
                            return;
                        }
                        // This local intent hides the field of the same name.
                        Intent intent = new Intent(Sales.this, Dialog_FreeTextItem.class);
                        startActivity(intent);
                        break;
                    case 2:
                        if (passedBp == null) {
                            showSnackBar(getString(R.string.sales_snack_bar_select_bp_first));
                            itemTypeSpinner.setVisibility(View.GONE);
                            return;
                        }
                        addTotalLine();
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // When the layout manager does not scroll vertically the scroll callbacks cannot bring the
        // totals back, so the bar is shown from the start.
        if (reciteRecycler.getLayoutManager() != null && !reciteRecycler.getLayoutManager().canScrollVertically()) {
            findViewById(R.id.sales_receipt_total).setVisibility(View.VISIBLE);
        }
        reciteRecycler.addOnScrollListener(new CustomRecyclerView() {
            @Override
            public void show() {
                findViewById(R.id.sales_receipt_total).setVisibility(View.VISIBLE);
                menu1.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
                findViewById(R.id.sales_receipt_total).animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
            }

            @Override
            public void hide() {
                findViewById(R.id.sales_receipt_total).setVisibility(View.GONE);
                // Hides the bar and then shows it again when the layout manager does not scroll
                // vertically, so such lists never lose their totals. getLayoutManager() must not
                // be null here.
                if (!reciteRecycler.getLayoutManager().canScrollVertically()) {
                    findViewById(R.id.sales_receipt_total).setVisibility(View.VISIBLE);
                }
                // Moves the menu 100 px up while scrolling and back to 0 in show().
                menu1.animate().translationY(-100).setInterpolator(new AccelerateInterpolator(2)).start();
                // Slides the totals bar down by its own height plus 16 px so it leaves the screen
                // completely; with a 120 px bar it moves 136 px.
                findViewById(R.id.sales_receipt_total).animate().translationY( 16+ findViewById(R.id.sales_receipt_total).getHeight()).setInterpolator(new AccelerateInterpolator(2)).start();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // show the totals bar again a few seconds after scrolling stops
                    new Timer()
                            .schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    // TimerTask runs on the timer's own thread, so the view
                                    // changes are posted to the UI thread; 5000 ms is a 5 second
                                    // delay.
                                    ApplicationLoader.runOnUIThread(() -> {
                                        findViewById(R.id.sales_receipt_total).setVisibility(View.VISIBLE);
                                        findViewById(R.id.sales_receipt_total).animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
                                    });
                                }
                            }, 5000);
                }
            }
        });
    }

    private void initItemTouchHelper() {
        if (reciteRecycler.getAdapter() == null) {
            return;
        }
        ItemTouchHelper.Callback callback =
                new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
                    @Override
                    public boolean isLongPressDragEnabled() {
                        return false;
                    }

                    @Override
                    public boolean onMove(RecyclerView recyclerView,
                                          RecyclerView.ViewHolder source,
                                          RecyclerView.ViewHolder target) {
                        // A line can only change places with a line of the same view type, and
                        // free-text lines never move or take another line's place.
                        if (source.getItemViewType() != target.getItemViewType()) {
                            return false;
                        }
                        if (destList != null && destList.size() > 0) {
                            if (destList.get(source.getAdapterPosition()) instanceof FreeTextItem) {
                                return false;
                            }
                            if (destList.get(target.getAdapterPosition()) instanceof FreeTextItem) {
                                return false;
                            }
                        }
                        // Notify the adapter of the move
                        recyclerView.getAdapter().notifyItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
                        return true;
                    }

                    @Override
                    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
                        if (reciteRecycler == null) {
                            return;
                        }
                        Item item = ((ReceiptItemAdapter) reciteRecycler.getAdapter()).getItem(viewHolder.getAdapterPosition());
                        // Lines with LineType "S" cannot be swiped away; a null LineType counts as
                        // a normal, removable line.
                        if (item.LineType == null || !item.LineType.equals("S")) {
                            // NO_POSITION means the holder is no longer bound to a position, so
                            // nothing is removed.
                            if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                                return;
                            }
                            // The document type is recorded for tool usage only when
                            // moveItemToTrash reports that the line was removed.
                            if (moveItemToTrash(viewHolder, viewHolder.getAdapterPosition())) {
                                lastDocument.setDocumentType(globalDocumentType);
                            }

                        }
                    }
                };
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(reciteRecycler);
    }

    /**
     * Removes the swiped line from the receipt list and, through deleteItemFromDocument, from the
     * saved document, its picked numbers and the totals. Returns true when a line was removed.
     */
    private boolean moveItemToTrash(RecyclerView.ViewHolder viewHolder, int position) {
        ReceiptItemAdapter receiptItemAdapter = (ReceiptItemAdapter) reciteRecycler.getAdapter();
        if (receiptItemAdapter == null || destList == null || position < 0 || position >= destList.size()) {
            return false;
        }
        Item item = receiptItemAdapter.getItem(position);
        receiptItemAdapter.onSwipe(position, destList, receiptItemAdapter);
        deleteItemFromDocument(item);
        return true;
    }

    /**
     * Adds a subtotal line (LineType "S") that sums the line totals since the previous subtotal,
     * then resets the item type spinner so the entry can be picked again.
     */
    private void addTotalLine() {
        // The subtotal entry of the line-type spinner.
        new ItemTypeSpinnerListener(this).onItemSelected(null, null, 2, 0);
    }

    /**
     * Refuses to start a drag while any line has LineType "S"; destList must not be null.
     */
    public void startDrag(RecyclerView.ViewHolder viewHolder) {
        for (int i = 0; i < destList.size(); i++) {
            if (destList.get(i).LineType != null && destList.get(i).LineType.equals("S")) {
                return;
            }
        }
        if (mItemTouchHelper != null) {
            mItemTouchHelper.startDrag(viewHolder);
        }
    }

    /**
     * Maps a purchase action to the button label, header text, title and numeric document type. An
     * unknown action keeps the previous name and type, which are still applied below.
     */
    private void setSuppliersModule(String action) {
        switch (action) {
            case "ACTION_PURCHASES_REQUEST":
                suppliersDocumentName = getString(R.string.sales_supplier_module_text_layout_fab_send_document_purchase_request);
                text_view_doc_type_name.setText(getString(R.string.sales_supplier_module_text_layout_purchase_request));
                setTitle(getString(R.string.navigation_DRAWER_ITEM_NAME_Purchases_request));
                docTypeForPurchaseModule = 1470000113;
                break;
            case "ACTION_PURCHASES_QUOTATION":
                suppliersDocumentName = getString(R.string.sales_supplier_module_text_layout_fab_send_document_purchase_quotation);
                text_view_doc_type_name.setText(getString(R.string.sales_supplier_module_text_layout_purchase_quotation));
                setTitle(getString(R.string.navigation_DRAWER_ITEM_NAME_Purchases_quotations));
                docTypeForPurchaseModule = 10;
                break;
            case "ACTION_PURCHASES_ORDER":
                suppliersDocumentName = getString(R.string.sales_supplier_module_text_layout_fab_send_document_order);
                text_view_doc_type_name.setText(getString(R.string.sales_supplier_module_text_layout_order));
                setTitle(getString(R.string.navigation_DRAWER_ITEM_NAME_Purchases_order));
                docTypeForPurchaseModule = 8;
                break;
            case "ACTION_PURCHASES_GOODS_RECEIPT_PO":
                suppliersDocumentName = getString(R.string.sales_supplier_module_text_layout_fab_send_document_goods_receipt);
                text_view_doc_type_name.setText(getString(R.string.sales_supplier_module_text_layout_goods_receipt));
                setTitle(getString(R.string.navigation_DRAWER_ITEM_NAME_Purchases_goods_receipt_po));
                docTypeForPurchaseModule = 9;
                break;
        }
        // Uses the static lastDocument, which must already exist; the new LastDocument below marks
        // the stored document as not restorable.
        lastDocument.setDocumentType(docTypeForPurchaseModule);
        fab_send_document.setLabelText(suppliersDocumentName);
        new LastDocument(this)
                .setRestorable(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A free text line saved in Dialog_FreeTextItem joins the document's lines.
        Item freeTextLine = Dialog_FreeTextItem.takeAddedLine();
        if (freeTextLine != null) {
            destList.add(freeTextLine);
            if (mDocumentDetails != null && $_id != 0) {
                mSavedDocument.insert("sale1", $_id, freeTextLine);
            }
            reciteRecyclerAdapter.setDataSet(destList);
        }
    }

    @Override
    protected void onDestroy() {
        // Resets the static flag so the item details dialog can be opened again from a new screen.
        ItemDetails_Dialog.isDialogOpen = false;
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }

    /**
     * Resets the current document, its selected business partner and its totals to an empty state.
     */
    private void clearDocument() {
        // do_not_restore is set to false and the intent is stored back so later getIntent() calls
        // see it.
        Intent intent = getIntent();
        intent.putExtra("do_not_restore", false);
        setIntent(intent);
        // Saves mDocumentDetails.doc under "sale" and keeps the returned id in $_id; this runs
        // before any of the fields below are reset.
        $_id = mSavedDocument.insert("sale", mDocumentDetails.doc);
        setBottomSheetSate(BottomSheetBehavior.STATE_COLLAPSED);
        // This local lastDocument hides the static field; only the stored last document is cleared
        // here, not the field's object.
        LastDocument lastDocument = new LastDocument(Sales.this);
        lastDocument.clearLastDocument();
        lastDocument.setRestorable(false);
        // The discount is reset to "0" rather than left empty.
        ed_document_global_discount.setText("0");
        ed_comments.setText("");
        destList.clear();
        date_from_calender_dialog = null;
        // The adapter is given the same, now empty, list so it shows no lines.
        reciteRecyclerAdapter.setDataSet(destList);
        // Totals are recalculated for an empty list with zero discount.
        updateDocumentTotal(destList, 0d);
        copyFromSpinner.setVisibility(View.GONE);
        tn.setText(getString(R.string.common_hint_bp_card_not_selected));
        tSP.setText("");
        tSP.setHint(getString(R.string.sales_receipt_bp_drag_hint));
        passedBp = null;

        document_delivery_date = null;
        globalPostingDateDoc = null;
        if (mDataSet_udf != null) {
            mDataSet_udf.clear();
        }
        mBillAddress = null;
        mShipAddress = null;

        isTargetDraft = false;
        needDeleteOpenDocumentInApp = false;
        is_edit_document = false;
        doc_num_to_update = 0;
        mSelectedTerritory = null;
        // The document type is kept; only its label is reset to match globalDocumentType.
        text_view_doc_type_name.setText(setTextByDocType(globalDocumentType));
        ItemsCatalogFragment itemsCatalogFragment =
                (ItemsCatalogFragment) getSupportFragmentManager()
                        .findFragmentByTag(ItemsCatalogFragment.class.getSimpleName());
        // Each list fragment is refreshed only if it is currently attached under its class-name
        // tag.
        if (itemsCatalogFragment != null) {
            itemsCatalogFragment.refresh();
        }
        BPartnersFragment bPartnersFragment =
                (BPartnersFragment) getSupportFragmentManager()
                        .findFragmentByTag(BPartnersFragment.class.getSimpleName());
        if (bPartnersFragment != null) {
            bPartnersFragment.refresh();
        }
        replaceToBPFragment();
        btnPrintStickers.setVisibility(View.GONE);
        // Both lists are cleared in place, so selectedSerialNumbers and promoteUsedList must not
        // be null here.
        selectedSerialNumbers.clear();
        promoteUsedList.clear();
    }

    public BPCard getPassedBp() {
        return passedBp;
    }

    private void loadDocumentCopy(String s) {
        Document document = new Document(this);
        document.setTargetDraftDocument(isTargetDraft);
        // Nothing on screen changes when the copy fails to load.
        if (document.loadDocumentCopyLineStatus(s)) {
            // The document is open elsewhere in the app. Its type and number are kept for later
            // deletion, the alert is shown, and loading continues.
            if (document.isCurrentlyOpenDocument()) {
                needDeleteOpenDocumentInApp = true;
                mDocTypeDeleteOpenDocumentInApp = document.getDocumentType();
                mDocNumDeleteOpenDocumentInApp = document.getDocNumToUpdate();
                AppUtils.showAlertDialog(this, document.getCurrentlyOpenDocument());
            }
            int i = 0;
            // One try covers all item enrichment. A failure on one line leaves that line and all
            // later lines without inventory data, image link or UDFs.
            try {
                ArrayList list = (ArrayList) document.getmUdfLines();
                if (list != null && list.size() > 0) {
                    // Each UDF line gets its spinner values from the local database, looked up by
                    // field ID and table.
                    for (int i1 = 0; i1 < list.size(); i1++) {
                        ((DocumentUDFLines) list.get(i1))
                                .setTableMainArrayList((ArrayList) generalRoomHandler.getUDF1TableMainSpinnerList(((DocumentUDFLines) list.get(i1))
                                .getFieldID(), ((DocumentUDFLines) list.get(i1)).getTable()));
                    }
                }
                for (int i1 = 0; i1 < document.getItemList().size(); i1++) {
                    InventoryObject itemInventoryObjectByCode = generalRoomHandler.getItemInventoryObjectByCode(document.getItemList()
                            .get(i1).getItemCode());
                    document.getItemList().get(i1).setInventoryObj(itemInventoryObjectByCode);
                    String imageLink = generalRoomHandler.getImageLink(document.getItemList().get(i1)
                            .getItemCode());
                    document.getItemList().get(i1).setItemImageLink(imageLink);
                    Item item1 = document.getItemList().get(i1);
                    // Line UDFs are attached only when the item_udf_in_reciept setting is on,
                    // matched by line number. An item with no matching UDF line keeps whatever UDF
                    // objects it already had.
                    if (mSettingsPreferences.getBoolean("item_udf_in_reciept", false) && list != null && list.size() > 0) {
                        ArrayList list1 = new ArrayList<>();
                        for (int i2 = 0; i2 < list.size(); i2++) {
                            if (((DocumentUDFLines) list.get(i2)).getLineNum() == item1.getLineNum()) {
                                list1.add(list.get(i2));
                            }
                        }
                        if (!list1.isEmpty()) {
                            item1.setUdfObjects(list1);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            document_delivery_date = document.getDateDelivery();
            additional_options_address_to_bill = document.getAddress();
            additional_options_address_to_ship = document.getAddress2();
            int ownerId = document.ownerId;
            (mSelectedEmployee = new Employee()).setEmployeeID(ownerId);
            int trnspCode = document.trnspCode;
            (mSelectedShipTypeList = new ShipTypeList().new List()).TrnspCode = trnspCode;
            int contactPersonCode = document.getContactPersonCode();
            (selectedContactPerson = new ContactPerson()).setContactCode(contactPersonCode);
            customer_ref_no = document.getNumAtCard();
            mDataSet_udf = document.getUdfObject();
            ed_comments.setText(document.getComment());
            // lastDocument is static and must already exist before a document is loaded.
            lastDocument.setComments(document.getComment());
            try {
                // If getBPCard throws, passedBp keeps the non-null card from the step above, so
                // the name and price-list lookups below still run.
                if (this.passedBp == null) {
                    this.passedBp = new BPCard();
                }
                this.passedBp = document.getBPCard();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                tn.setText(this.passedBp.getCardName());
                tSP.setText(generalRoomHandler.getPriceListName(String.valueOf(this.passedBp.getPriceListNum()))
                        .getPriceListName());
                // For document types 8, 9, 1470000113 and 10, a draft being modified switches the
                // screen to the matching suppliers action. Every draft hides the generate-draft
                // button.
                if (document.isModifyDraft()) {
                    if (document.getDocumentType() == 8) {
                        setSuppliersModule("ACTION_PURCHASES_ORDER");
                        fab_generate_draft.setVisibility(View.GONE);
                        is_modify_draft = true;
                        isSuppliersModuleEnabled = true;
                    } else if (document.getDocumentType() == 9) {
                        setSuppliersModule("ACTION_PURCHASES_GOODS_RECEIPT_PO");
                        fab_generate_draft.setVisibility(View.GONE);
                        is_modify_draft = true;
                        isSuppliersModuleEnabled = true;
                    } else if (document.getDocumentType() == 1470000113) {
                        setSuppliersModule("ACTION_PURCHASES_REQUEST");
                        fab_generate_draft.setVisibility(View.GONE);
                        is_modify_draft = true;
                        isSuppliersModuleEnabled = true;
                    } else if (document.getDocumentType() == 10) {
                        setSuppliersModule("ACTION_PURCHASES_QUOTATION");
                        fab_generate_draft.setVisibility(View.GONE);
                        is_modify_draft = true;
                        isSuppliersModuleEnabled = true;
                    } else {
                        fab_generate_draft.setVisibility(View.GONE);
                        is_modify_draft = true;
                    }
                } else if (is_copyTo_state) {
                    if (passedBp != null && passedBp.getCardCode() != null) {
                        isCardSelected = true;
                    }
                    replaceToItemFragment();
                } else {
                    fab_generate_draft.setVisibility(View.GONE);
                    is_edit_document = true;
                }
                if (is_edit_document) {
                    doc_num_to_update = document.getDocNumToUpdate();
                    // The document type comes from the intent and defaults to 1 when the extra is
                    // absent. It is also stored in globalDocumentType.
                    globalDocumentType = getIntent().getIntExtra("document_copy_to_document_type", 1);
                    text_view_doc_type_name.setText(String.format("%s (%s)", setTextByDocType(globalDocumentType),
                            Integer.valueOf(doc_num_to_update)));
                    fab_send_document.setVisibility(View.GONE);
                    (fab_update_document = new FloatingActionButton(this))
                            .setColorNormal(getResources().getColor(R.color.accent_pink));
                    fab_update_document.setColorPressed(getResources().getColor(R.color.actionbarcolor));
                    fab_update_document.setImageDrawable(ContextCompat.getDrawable(this,
                            R.drawable.ic_file_send_white_24dp));
                    fab_update_document.setButtonSize(FloatingActionButton.SIZE_MINI);
                    fab_update_document.setLabelText(getResources()
                            .getString(R.string.sales_button_update_document_label));
                    menu1.addMenuButton(fab_update_document);
                    // The update button reuses the send button's click handler. The send button is
                    // hidden but performClick still runs its listener.
                    fab_update_document.setOnClickListener(view -> fab_send_document.performClick());
                    if (passedBp != null && passedBp.getCardCode() != null) {
                        isCardSelected = true;
                        replaceToItemFragment();
                    }
                }
                // is_modify_draft is cleared right away and set again only when the modify-draft
                // button is pressed, so the shared send handler can tell a draft update from a
                // plain send. is_from_modify_draft keeps the fact that the screen was opened as a
                // draft.
                if (is_modify_draft) {
                    is_from_modify_draft = true;
                    is_modify_draft = false;
                    doc_num_to_update = document.getDocNumToUpdate();
                    globalDocumentType = getIntent().getIntExtra("document_copy_to_document_type", 1);
                    text_view_doc_type_name.setText(String.format("%s (%s)", setTextByDocType(globalDocumentType),
                            Integer.valueOf(doc_num_to_update)));
                    (fab_modify_draft = new FloatingActionButton(this))
                            .setColorNormal(getResources().getColor(R.color.accent_pink));
                    fab_modify_draft.setColorPressed(getResources().getColor(R.color.actionbarcolor));
                    fab_modify_draft.setImageDrawable(ContextCompat.getDrawable(this,
                            R.drawable.ic_file_send_white_24dp));
                    fab_modify_draft.setButtonSize(FloatingActionButton.SIZE_MINI);
                    fab_modify_draft.setLabelText(getResources().getString(R.string.sales_button_update_draft_label));
                    menu1.addMenuButton(fab_modify_draft);
                    fab_modify_draft.setOnClickListener(view -> {
                        is_modify_draft = true;
                        fab_send_document.performClick();
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (destList == null) {
                    destList = new ArrayList<>();
                }
                // i is still 0 from its declaration above, so this pass converts the price of
                // every loaded line to the current currency before the adapter is built.
                for (; i < document.getItemList().size(); i++) {
                    fixItemPricesByCurrency(document.getItemList().get(i));
                }
                ArrayList list = destList = document.getItemList();
                ReceiptItemAdapter adapter = reciteRecyclerAdapter = new ReceiptItemAdapter(this, list);
                reciteRecycler.setAdapter(adapter);
                document_global_discount = document.getDiscountPrecent();
                ed_document_global_discount.setText(String.valueOf(document.getDiscountPrecent()));
                // The discount is read back from the field just filled, so the total uses exactly
                // the value shown. If that text does not parse, the exception is caught below
                // after the adapter is already set, and the total is not updated.
                Double d = document_global_discount = Double.valueOf(ed_document_global_discount.getText().toString());
                updateDocumentTotal(destList, d);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private String setTextByDocType(int i) {
        return DocumentType.getInstance().getDocumentName(i);
    }

    @Override
    public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
        // The picker's month is zero-based, hence the +1. The string is built day/month/year to
        // match the dd/MM/yyyy pattern parsed below.
        String s = Constants.pad(dayOfMonth) + "/" + Constants.pad(month + 1) + "/" + year;
        // Neither date is stored unless the additional-options dialog and its delivery view exist.
        // The posting-date branch relies on the same check and does not test posting_date_tv.
        if (mDialogDocumentAdditionalOptions != null && mDialogDocumentAdditionalOptions.delivery_date_tv != null) {
            // isDeliveryDate decides whether the picked date goes to the delivery date or to the
            // posting date.
            if (isDeliveryDate) {
                document_delivery_date = s;
                this.mDialogDocumentAdditionalOptions.delivery_date_tv.setText(getString(R.string.sales_delivery_date_tv_hint)
                        + "  " + s);
            } else {
                SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                try {
                    // after() is strict, so today's date is accepted as a posting date and only
                    // later dates are rejected. Both sides must be in dd/MM/yyyy. If getTodayDate
                    // returns another pattern, the ParseException leaves the posting date
                    // unchanged.
                    if (format.parse(s).after(format.parse(AppUtils.getTodayDate()))) {
                        new AlertDialog.Builder(this).setMessage(R.string.sooner_then_system_date_in_posting_date)
                                .setPositiveButton(android.R.string.ok, null).show();
                    } else {
                        globalPostingDateDoc = s;
                        this.mDialogDocumentAdditionalOptions.posting_date_tv.setText(getString(R.string.generalLedgerFragment_recycler_header_reference_date)
                                + "  " + s);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void showDatePickerDialog(View view) {
        new DatePickerFragment().show(getSupportFragmentManager(), "datePicker");
    }

    @Override
    public void on_Get_Item_Alternatives_Finished(String s, String s1) {
        try {
            JSONObject object = new JSONObject(s);
            ArrayList<Item> list = new ArrayList<>();
            // ErrorCode 0 means success. Any other code is ignored here with no message, and on
            // success an empty list is still passed to the dialog.
            if (object.getJSONObject("Error").getInt("ErrorCode") == 0) {
                JSONArray jsonArray = object.getJSONArray("ItemsList");
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        list.add(new Gson().fromJson(jsonArray.get(i).toString(), Item.class));
                    }
                }
                ItemDetails_Dialog.setAlternativeItemsList(list, s1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void on_alternative_item_click(Item item, String s) {
        Item item1 = new Item();
        // Finds the first line whose item code equals s. If none matches, item1 keeps a null code
        // and nothing is deleted. destList must be non-null.
        for (int i = 0; i < destList.size(); i++) {
            if (destList.get(i).getItemCode().equals(s)) {
                item1 = destList.get(i);
                break;
            }
        }
        if (item1.getItemCode() != null) {
            deleteItemFromDocument(item1);
        }
        // Any open item-details dialog is closed first so that only one is shown. The open flag is
        // set before show.
        if (ItemDetails_Dialog.isDialogOpen) {
            ItemDetails_Dialog.getInstance(null, null, null, 0).dismiss();
        }
        ItemDetails_Dialog.isDialogOpen = true;
        ItemDetails_Dialog.getInstance(this, item, "", 0).show();
    }

    @Override
    public void on_Get_Document_UDF_List_Finished(String s) {
        try {
            JSONObject object = new JSONObject(s);
            if (object.getJSONObject("Error").getInt("ErrorCode") == 0) {
                // The UDF set is replaced, not merged. Entries that fail to parse are dropped.
                mDataSet_udf = new ArrayList<>();
                JSONArray jsonArray = object.getJSONArray("udf_list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    DocumentUDF udf = new DocumentUDF();
                    if (udf.parcelJSONObject(jsonArray.get(i).toString())) {
                        mDataSet_udf.add(udf);
                    }
                }
                // The adapter is set only once the additional-options dialog has been created.
                if (mDialogDocumentAdditionalOptions != null) {
                    udf_recycler_view.setAdapter(new UDFDocumentAdapter(this, mDataSet_udf, false));
                }
            } else {
                // On a non-zero code the server's code and message are shown, and the previous UDF
                // set stays.
                new AlertDialog.Builder(this)
                        .setTitle("ErrorCode: " + object.getJSONObject("Error").getInt("ErrorCode"))
                        .setMessage(object.getJSONObject("Error").getString("ErrorMessage"))
                        .setPositiveButton(android.R.string.ok, null).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // When the response is not valid JSON, the raw text is shown in a short toast.
            Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void on_Service_Call_Relationship_Add_Finished(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // This expects the error code nested under "Error". A non-zero code does nothing, and
            // malformed JSON is only printed.
            JSONObject json_Error = jsonObject.getJSONObject("Error");
            int ErrorCode = json_Error.getInt("ErrorCode");

            if (ErrorCode == 0) {
                // doc_type is copied once, so the click handlers keep the type of this successful
                // document even if globalDocumentType changes later. pdfNUMBER and service_call_id
                // are fields and are read when the button is clicked.
                final int doc_type = globalDocumentType;
                // The button is created and added to the menu only once. Later successes only
                // replace its click listener.
                if (button_showDocument == null) {
                    button_showDocument = new FloatingActionButton(Sales.this);
                    button_showDocument.setColorNormal(getResources().getColor(R.color.purple_400));
                    button_showDocument.setImageDrawable(ContextCompat.getDrawable(Sales.this, R.drawable.ic_receipt_white_18dp));
                    button_showDocument.setButtonSize(FloatingActionButton.SIZE_MINI);
                    button_showDocument.setLabelText(getResources().getString(R.string.sales_button_show_document_lable));
                    menu1.addMenuButton(button_showDocument);
                }

                button_showDocument.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Sales.this, DocumentHTML.class);
                        intent.putExtra("document_number", pdfNUMBER);
                        intent.putExtra("document_type", doc_type);
                        intent.putExtra("show_document_button_pressed", true);
                        intent.putExtra("document_added_to_service_call_relationship", true);
                        intent.putExtra("service_call_id", service_call_id);
                        intent.putExtra("print_action", 2);
                        if (passedBp != null) {
                            intent.putExtra("document_html_card_code", passedBp.getCardCode());
                        }
                        startActivity(intent);
                    }
                });

                //code to show document
                dialog = new Dialog(Sales.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.sales_watch_document_dialog, null);
                dialog.setContentView(dialogView);

                com.google.android.material.floatingactionbutton.FloatingActionButton watch_documnet = (com.google.android.material.floatingactionbutton.FloatingActionButton) dialog.findViewById(R.id.button_swdd_watch_doc);
                com.google.android.material.floatingactionbutton.FloatingActionButton cancel = (com.google.android.material.floatingactionbutton.FloatingActionButton) dialog.findViewById(R.id.button_swdd_cancel);
                TextView massage = (TextView) dialog.findViewById(R.id.tv_swdd_massage);
                massage.setText(Constants.getDocumentTypeName(doc_type, Sales.this) + " " + getString(R.string.sales_document_generated_successfully_show_document_string_number) + " " + pdfNUMBER
                        + " " + getString(R.string.sales_document_generated_successfully_show_document_string_question));
                watch_documnet.setOnClickListener(view -> {
                    Task_Get_Document_HTML get_document_html = new Task_Get_Document_HTML(Sales.this, Constants.getDocumentTypeName(doc_type, Sales.this), String.valueOf(pdfNUMBER), passedBp.getCardCode(), "", false);
                    get_document_html.execute("theToken", String.valueOf(pdfNUMBER), String.valueOf(doc_type));
                    dialog.dismiss();
                });

                cancel.setOnClickListener(view -> {
                    dialog.dismiss();
                });

                dialog.show();
                // Every dismissal, from either button or otherwise, clears the document for the
                // next one.
                dialog.setOnDismissListener(dialogInterface -> {
                    clearDocument();
                });

                Calendar c = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                sdf.format(c.getTime());
                getSharedPreferences("Sync_Date", Context.MODE_PRIVATE);

                // Comments are read from preferences before that copy is cleared. Swapping these
                // two steps would lose them.
                lastDocument.setRestorable(false);
                lastDocument.setComments(lastDocument.getcomments_FromPrefrences());
                lastDocument.clearComments_FromPrefrences();

                // Serial and batch selections belong to the document just created, so they are
                // emptied for the next one.
                selectedSerialNumbers.clear();
                selectedBatchNumbers.clear();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void on_Update_Visit_Card_Finished(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Unlike the service-call response, ErrorCode and ErrorMessage sit at the top level
            // here.
            int ErrorCode = jsonObject.getInt("ErrorCode");
            String ErrorMessage = jsonObject.getString("ErrorMessage");
            if (ErrorCode == 0) {
                // On success the visit card dialog opens for the document just created. Otherwise
                // the server's code and message are shown.
                visitCardDialog = new VisitCardDialog(Sales.this, new_visit_card, pdfNUMBER, globalDocumentType);
                visitCardDialog.show();
            } else {
                new AlertDialog.Builder(Sales.this)
                        .setTitle("ErrorCode: " + ErrorCode)
                        .setMessage(ErrorMessage)
                        .setPositiveButton(android.R.string.ok, null).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the document from a special-price list and then expands the bottom sheet on the UI
     * thread.
     */
    public void set_dest_list_to_special_price(ArrayList<Item> item_list) {
        boolean show_zero = mSettingsPreferences.getBoolean("do_not_show_item_zero_price", true);

        is_from_special_price = true;
        // The current lines and the stored last document are emptied first, so only the
        // special-price items remain after the restore below.
        destList.clear();
        handler.clearLastDocumentTable();
        reciteRecyclerAdapter.notifyDataSetChanged();
        // a price that fails to parse keeps the previous item's price
        double price = 0d;
        for (int i = 0; i < item_list.size(); i++) {
            try {
                price = Double.parseDouble(item_list.get(i).getItemPrice());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // The setting defaults to true, so items priced at zero or below are skipped unless it
            // is turned off.
            if (show_zero && price <= 0) {
                //do not add current item
            } else {
                lastDocument.addItem(item_list.get(i), "0.0", item_list.get(i).getItemPrice());
            }
        }
        restoreLastDocument();
        ApplicationLoader.runOnUIThread(() -> setBottomSheetSate(BottomSheetBehavior.STATE_EXPANDED));
    }


    /**
     * This always adds a new line through addOrUpdateItem with "add", rather than merging into an
     * existing line with the same code.
     */
    public void addNewFastModeItem(Item item, String price, String total_line, double discount, double quantity) {
        if (destList == null) {
            //DO nothing
            return;
        }
        Item newItem;
        // Serialising and parsing back through Gson gives a separate Item, so the price, discount
        // and quantity set below never change the caller's item.
        String string_Item = new Gson().toJson(item, Item.class);
        newItem = new Gson().fromJson(string_Item, Item.class);
        newItem.selected = false;
        newItem.setItemPrice(price);

        newItem.setDiscountPrecent(discount);
        newItem.setQuantity(String.valueOf(quantity));

        // The line total is quantity times the net unit price, e.g. 3 × 12.5 = 37.5. A non-numeric
        // total_line throws NumberFormatException here, which is not caught.
        newItem.setLineTotal(String.valueOf(quantity * Double.parseDouble(total_line)));
        newItem.setItemNetoPrice(total_line);

        if (newItem.getUnitMeasure() != null) {
            newItem.setUMEntry(newItem.getUnitMeasure().getUMEntry());
        }

        addOrUpdateItem(newItem, 0, "add", null);

    }

    /**
     * This merges into the first line with the same item code. If there is no such line, it
     * appends a new one.
     */
    public void addFastModeItem(Item item, String old_quantity, String total_line, double discount) {
        if (destList == null) {
            //DO nothing
            return;
        }
        try {
            item.setDiscountPrecent(discount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean contains = listContainsItem(destList, item.getItemCode());
        if (contains) {
            for (int i = 0; i < destList.size(); i++) {
                if (destList.get(i).getItemCode() != null && destList.get(i).getItemCode().equals(item.getItemCode())) {
                    // With pack factors enabled, one tap adds a whole pack, e.g. 2 + 6 = 8. If the
                    // stored quantity does not parse, the quantity becomes 1.0.
                    if (mPermissionsPreferences.getBoolean("enable_support_pack_factor", false) && item.getPackFactor() > 1) {
                        double pack_factor = item.getPackFactor();
                        double new_qty = 1.0;
                        try {
                            new_qty = Double.parseDouble(destList.get(i).getQuantity()) + pack_factor;
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        destList.get(i).setQuantity(String.valueOf(new_qty));
                    } else {
                        double qty = Double.parseDouble(destList.get(i).getQuantity());
                        // A non-empty old_quantity replaces the line's quantity. Otherwise the
                        // quantity goes up by one.
                        if (old_quantity != null && !old_quantity.isEmpty()) {
                            qty = Double.parseDouble(old_quantity);
                            destList.get(i).setQuantity(String.valueOf(qty));
                        } else {
                            destList.get(i).setQuantity(String.valueOf(qty + 1));
                        }

                        // The stored weight is scaled through a per-unit weight, e.g. Wgt 10 at
                        // qty 2 is 5 per unit, giving 15 for qty + 1. qty must be non-zero,
                        // because 0 gives NaN or an infinite weight.
                        double weight1 = Double.parseDouble(destList.get(i).Wgt == null ? "0" : destList.get(i).Wgt);
                        double weight = weight1 / qty;
                        weight = weight * (qty + 1);

                        destList.get(i).Wgt = String.valueOf(weight);

                        // This uses the quantity just stored, e.g. 3 × 12.5 = 37.5.
                        double total_line1 = Double.parseDouble(destList.get(i).getQuantity()) * Double.parseDouble(total_line);

                        destList.get(i).setLineTotal(String.valueOf(total_line1));

                    }
                    checkItemBuiltQueriesForFastMode(destList.get(i), destList.get(i).getQuantity());
                    if (isaPromotionDoc()) {
                        checkPromotionsForFastMode(item, "add", item.getQuantity());
                    }

                    if (reciteRecycler.getAdapter() != null) {
                        ((ReceiptItemAdapter) reciteRecycler.getAdapter()).setDataSet(destList);
                    }
                    int finalI = i;
                    // The scroll is posted with a short delay so it runs after the adapter has
                    // taken the new data set.
                    reciteRecycler.postDelayed(() -> reciteRecycler.scrollToPosition(finalI), 10);
                    // The saved document is written only when editing an existing one, i.e. when
                    // $_id is non-zero.
                    if (mDocumentDetails != null && $_id != 0) {
                        mSavedDocument.update("sale1", $_id, (SavedDocument.IContentValue) destList.get(i));
                    }
                    if (lastDocument != null)
                        lastDocument.updateItem(destList.get(i), String.valueOf(discount), total_line);
                    break;
                }
            }
        } else {
            getDestList();
            // Line numbers are 1-based: the new line's number is the list size plus one, set
            // before the item is appended.
            item.setLineNum(destList.size() + 1);
            if (old_quantity != null && !old_quantity.isEmpty()) {
                item.setQuantity(old_quantity);
            } else {
                item.setQuantity("1.0");
            }
            double lineTotal = Double.parseDouble(item.getQuantity()) * Double.parseDouble(total_line);
            item.setLineTotal(String.valueOf(lineTotal));
            item.setItemNetoPrice(total_line);
            if (item.getUnitMeasure() != null) {
                item.setUMEntry(item.getUnitMeasure().getUMEntry());
            }
            if (is_copyTo_state) {
                item.isCopyTo = true;
            }

            // The quantity is multiplied by the pack factor, e.g. 2 × 6 = 12. If it does not
            // parse, the quantity becomes 0.0.
            if (mPermissionsPreferences.getBoolean("enable_support_pack_factor", false) && item.getPackFactor() > 1) {
                double pack_factor = item.getPackFactor();
                double qty = 0.0;
                try {
                    qty = Double.parseDouble(item.getQuantity());
                    qty = pack_factor * qty;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                item.setQuantity(String.valueOf(qty));
            }
            if (reciteRecycler.getAdapter() != null) {
                ((ReceiptItemAdapter) reciteRecycler.getAdapter()).setDataSet(destList);
            }

            SharedPreferences preferences = getSharedPreferences("CurrentDoc", MODE_PRIVATE);
            // The item UDF template saved under "CurrentDoc" is attached only when the setting is
            // on. Entries that fail parcelJSONObject are skipped, and a JSON error keeps the
            // entries parsed so far.
            if (preferences.contains("item_udf") && mSettingsPreferences.getBoolean("item_udf_in_reciept", false)) {
                ArrayList<DocumentUDFLines> documentUDFLines = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(preferences.getString("item_udf", null));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        DocumentUDFLines lines = new DocumentUDFLines();
                        if (lines.parcelJSONObject(jsonArray.getJSONObject(i).toString())) {
                            documentUDFLines.add(lines);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                item.setUdfObjects(documentUDFLines);
            }


            checkItemBuiltQueriesForFastMode(item, item.getQuantity());
            if (isaPromotionDoc()) {
                checkPromotionsForFastMode(item, "add", item.getQuantity());
            }

            // The saved document is written only when $_id is non-zero.
            if (mDocumentDetails != null && $_id != 0) {
                mSavedDocument.insert("sale1", $_id, item);
            }
            // The row id from lastDocument is kept on the item so later updates and deletes can
            // find its row.
            long _id = lastDocument.addItem(item, String.valueOf(discount), total_line);
            item.set_id(_id);
            // Batch-managed items for document types 3 to 6, or when getDocumentType() is 9,
            // return early. The item is then not appended to destList, and the spinner, discount
            // and totals below are not updated in this call.
            if (mSettingsPreferences.getBoolean("enable_support_bach_numbers", false)
                    && item.isBC()) {
                if (globalDocumentType == 3 || globalDocumentType == 4 ||
                        globalDocumentType == 5 || globalDocumentType == 6) {
                    showBatchNumbersAlertDialog(item);
                    return;
                } else if (getDocumentType() == 9) {
                    batchNumbersDialogForPurchases(item);
                    return;
                }
            }
            destList.add(item);
            reciteRecycler.postDelayed(() -> reciteRecycler.scrollToPosition(reciteRecyclerAdapter.getItemCount() - 1), 10);
        }

        // The copy-from spinner is shown only while the document has at least one line.
        if (!destList.isEmpty()) {
            copyFromSpinner.setVisibility(View.VISIBLE);
        } else {
            copyFromSpinner.setVisibility(View.GONE);
        }

        // An empty discount field falls back to the document discount. The field shows it
        // truncated to an int while the full value is used, e.g. 7.5 shows "7" but totals use 7.5.
        // mDocumentDetails must be non-null on this path.
        if (!ed_document_global_discount.getText().toString().isEmpty())
            document_global_discount = Double.valueOf(ed_document_global_discount.getText().toString());
        else {
            ed_document_global_discount.setText(String.valueOf((int) mDocumentDetails.doc.DiscountPercent));
            document_global_discount = mDocumentDetails.doc.DiscountPercent;
        }

        updateDocumentTotal(destList, document_global_discount);
    }

    public void removeFastModeItem(Item item, String total_line) {
        if (destList == null) {
            //DO nothing
            return;
        }

        boolean contains = listContainsItem(destList, item.getItemCode());
        if (contains) {
            for (int i = 0; i < destList.size(); i++) {
                // Special lines are never decremented, even if they carry the same item code.
                if (!destList.get(i).isSpecialLine
                        && destList.get(i).getItemCode().equals(item.getItemCode())) {

                    double qty = Double.parseDouble(destList.get(i).getQuantity());
                    destList.get(i).setQuantity(String.valueOf(qty - 1));

                    // The weight is rescaled to the lowered quantity, e.g. Wgt 15 at qty 3 becomes
                    // 10 at qty 2.
                    double weight1 = Double.parseDouble(destList.get(i).Wgt == null ? "0" : destList.get(i).Wgt);
                    double weight = weight1 / qty;
                    weight = weight * Double.parseDouble(destList.get(i).getQuantity());

                    destList.get(i).Wgt = String.valueOf(weight);

                    double total_line1 = Double.parseDouble(destList.get(i).getQuantity()) * Double.parseDouble(total_line);

                    destList.get(i).setLineTotal(String.valueOf(total_line1));

                    if (reciteRecycler.getAdapter() != null) {
                        reciteRecycler.getAdapter().notifyItemChanged(i);
                    }
                    if (mDocumentDetails != null && $_id != 0) {
                        mSavedDocument.update("sale1", $_id, (SavedDocument.IContentValue) destList.get(i));
                    }
                    lastDocument.updateItem(destList.get(i), String.valueOf(destList.get(i).getDiscountPrecent()), total_line);

                    // A line is removed only when its quantity is exactly 0.0. A quantity that
                    // drops below zero, e.g. 0.5 - 1, stays in the list. The line is updated in
                    // lastDocument first and then deleted from it.
                    if (Double.parseDouble(destList.get(i).getQuantity()) == 0.0) {
                        Item do_not_use = destList.get(i);
                        destList.remove(i);
                        reciteRecycler.getAdapter().notifyItemRemoved(i);
                        lastDocument.deleteItem(do_not_use);
                        if (mDocumentDetails != null && $_id != 0) {
                            mSavedDocument.delete("sale1", $_id, do_not_use);
                        }
                    } else {
                        checkItemBuiltQueriesForFastMode(destList.get(i), destList.get(i).getQuantity());
                    }
                    break;
                }
            }
        }

        if (!ed_document_global_discount.getText().toString().isEmpty())
            document_global_discount = Double.valueOf(ed_document_global_discount.getText().toString());
        else {
            ed_document_global_discount.setText(String.valueOf((int) mDocumentDetails.doc.DiscountPercent));
            document_global_discount = mDocumentDetails.doc.DiscountPercent;
        }

        // Sub-sum lines are refreshed before the document total is recomputed.
        updateAllSubSumLines();
        updateDocumentTotal(destList, document_global_discount);
    }

    /**
     * Returns the quantity of the first line with this code, or "" when there is no list, no code
     * or no match.
     */
    public String getItemQuantity(String itemCode) {

        if (destList == null || itemCode == null) {
            return "";
        }

        for (int i = 0; i < destList.size(); i++) {
            if (destList.get(i).getItemCode() != null && destList.get(i).getItemCode().equals(itemCode)) {
                return destList.get(i).getQuantity();
            }
        }
        return "";
    }

    public BPCard getBPCard() {
        return passedBp;
    }

    /**
     * Removes a line from the cart and from the saved document. It then drops its serial and batch
     * picks, returns its promotion usage, and recalculates totals and subtotal lines.
     */
    public void deleteItemFromDocument(Item item) {

        destList.remove(item);


        // The saved copy is touched only when document details exist.
        if (mDocumentDetails != null) {
            mSavedDocument.delete("sale1", $_id, item);
        }


        // delete serial number and batch number
        for (int i = 0; i < batchNumberPicked.size(); i++) {
            if (batchNumberPicked.get(i).getItemCode().equals(item.ItemCode)) {
                batchNumberPicked.remove(batchNumberPicked.get(i));
                // Stepping the index back after a removal keeps the next entry, now shifted into
                // this slot, from being skipped.
                i--;
            }
        }


        for (int i = 0; i < selectedSerialNumbers.size(); i++) {
            if (selectedSerialNumbers.get(i).getItemCode().equals(item.ItemCode)) {
                selectedSerialNumbers.remove(selectedSerialNumbers.get(i));
                // Same index step-back as for batches, so adjacent entries for the same item are
                // all removed.
                i--;
                continue;
            }

            if (selectedSerialNumbers.get(i).getLineNum() != 0) {
                selectedSerialNumbers.get(i).setLineNum((selectedSerialNumbers.get(i).getLineNum() - 1));
            }
        }

        if (mPermissionsPreferences.getBoolean("enable_promotion",false)){
            if (!promoteUsedList.isEmpty()) {
                for (int i = 0; i < promoteUsedList.size(); i++) {
                    // Gives back to the matching promotion the quantity this line had used, so the
                    // promotion can be applied again.
                    if (promoteUsedList.get(i).getPromoteId() == item.getGetIdInPromote()){
                        int oldUsedValue = promoteUsedList.get(i).getUsed();
                        int newUsedValue = oldUsedValue - item.getUsedInPromote();
                        promoteUsedList.get(i).setUsed(newUsedValue);
                    }
                }
            }
        }

        // An empty field counts as no discount; any other text must parse as a double.
        if (ed_document_global_discount.getText().toString() == null || ed_document_global_discount.getText().toString().isEmpty()) {
            document_global_discount = 0.0;
        } else {
            document_global_discount = (Double.valueOf(ed_document_global_discount.getText().toString()));

        }
        updateDocumentTotal(destList, document_global_discount);
        updateAllSubSumLines();
        double subTotal = 0.0;
        double documentTotalSum = 0.0;
        for (int i = 0; i < destList.size(); i++) {
            // Every line total, including those of special lines, must parse as a double or this
            // loop throws.
            subTotal = subTotal + Double.parseDouble(destList.get(i).getLineTotal());
            documentTotalSum = documentTotalSum + Double.parseDouble(destList.get(i).getLineTotal());
            if (destList.get(i).isSpecialLine && destList.get(i).LineType.equals("S")) {
                if (i > 0) {
                    if (destList.get(i - 1).isSpecialLine && destList.get(i - 1).LineType.equals("S")) {
                        destList.get(i).SubTotal = String.valueOf(documentTotalSum);
                    } else {
                        destList.get(i).SubTotal = String.valueOf(subTotal);
                        subTotal = 0.0;
                    }
                } else {
                    destList.get(i).SubTotal = String.valueOf(subTotal);
                    subTotal = 0.0;
                }

            }
        }

        lastDocument.deleteItem(item);
// delete itemsfragment selection
        ItemsCatalogFragment frag = (ItemsCatalogFragment) getSupportFragmentManager().findFragmentByTag(ItemsCatalogFragment.class.getSimpleName());
        // Clears the item's selected state in the catalog when that fragment is present.
        if (frag != null) {
            frag.refreshPosition(item.getItemCode());
        }

    }


    //region get UDF List
    public List<DocumentUDFLines> getItemUdfObjectsEmpty() {
        // The cached list is only reloaded while it is null. An empty list from the local store is
        // kept and returned, and a server fetch starts alongside.
        if (itemUdfObjectsEmpty == null) {
            itemUdfObjectsEmpty = generalRoomHandler.getUdfEmptyForDocType(getDocumentType());
            if (itemUdfObjectsEmpty != null && !itemUdfObjectsEmpty.isEmpty()) {
                return itemUdfObjectsEmpty;
            } else {
                // The fetch runs in the background, so this call still returns the old value. The
                // server list is only seen on a later call, and only when the response reports
                // ErrorCode 0.
                new Task_Get_Item_UDF_Empty(this, response -> {
                    try {
                        JSONObject jo = new JSONObject(response);
                        if (jo.getJSONObject("Error").getInt("ErrorCode") == 0) {
                            List<DocumentUDFLines> itemUdfObjectsEmpty = new ArrayList<>();
                            JSONArray jsonArray = jo.getJSONArray("udf_list");
                            for (int a = 0; a < jsonArray.length(); a++) {
                                DocumentUDFLines udfLines = new DocumentUDFLines();
                                if (udfLines.parcelJSONObject(jsonArray.getJSONObject(a).toString())) {
                                    itemUdfObjectsEmpty.add(udfLines);
                                }
                            }

                            this.itemUdfObjectsEmpty = itemUdfObjectsEmpty;

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(getDocumentType()));
            }
        }

        return itemUdfObjectsEmpty;
    }

    //endregion

    /////////// return the purchase doc type, doc_base_type if is copyTo or the global document type
    public int getDocumentType() {
        // The purchase module takes priority over copy-to mode, which takes priority over the
        // global document type.
        if (isSuppliersModuleEnabled)
            return docTypeForPurchaseModule;
        if (is_copyTo_state)
            return copyTo_doc_base_type;
        else
            return globalDocumentType;
    }

    /////////// return doc_base_number if is copyTo or use doc_num_to_update
    public int getDocumentNumber() {
        // In copy-to mode the number of the source document is used instead of the one being
        // updated.
        if (is_copyTo_state)
            return copyTo_doc_base_number;
        else
            return doc_num_to_update;
    }


    /////////// check if the item is added to cart
    public boolean isItemAddedToCart(String item_code) {
        // Lines without an item code are ignored; a null or empty cart counts as not added.
        if (destList != null) {
            if (!destList.isEmpty()) {
                for (int i = 0; i < destList.size(); i++) {
                    if (destList.get(i).getItemCode() != null) {
                        if (destList.get(i).getItemCode().equals(item_code))
                            return true;
                    }
                }
            }
        }
        return false;
    }

    /////////// for document types 2, 3 and 4: remove all items from cart,
    /////////// open bp fragment and show the obligo warning
    public void stopUserToCreateDocument() {
        // Only document types 2, 3 and 4 are blocked; any other type leaves the cart as it is.
        switch (globalDocumentType) {
            case 2:
            case 3:
            case 4: {
                {
                    clearDocument();

                    ItemsCatalogFragment frag = (ItemsCatalogFragment) getSupportFragmentManager().findFragmentByTag(ItemsCatalogFragment.class.getSimpleName());

                    // The item sync dialog is closed before switching to the business partner
                    // list, so it does not stay over the new fragment.
                    if (frag != null && frag.getSyncBPItemDialog() != null && frag.getSyncBPItemDialog().isShowing()) {
                        {
                            frag.getSyncBPItemDialog().dismiss();
                        }
                    }

                    replaceToBPFragment();
                    new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                            .setTitle(getString(R.string.sales_bp_obligo_warning_header))
                            .setMessage(getString(R.string.sales_bp_obligo_warning_message))
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                }
            }
        }
    }

    /**
     * False when no business partner was passed or it has no card code.
     */
    public boolean isCardSelected(String bp_CardCode) {
        if (passedBp != null)
            if (passedBp.getCardCode() != null) {
                return passedBp.getCardCode().equals(bp_CardCode);
            }
        return false;
    }

    @Override
    public void onGetEmployeeListFinished(String response) {
        try {
            JSONObject jo = new JSONObject(response);
            JSONArray json_replay = jo.optJSONArray("Employee_List");
            // A missing or empty list leaves the previous employee list in place.
            if (json_replay != null && json_replay.length() > 0) {
                this.mEmployeeArrayList = new ArrayList<>();
                for (int a = 0; a < json_replay.length(); a++) {
                    Employee employee = new Employee();
                    if (employee.parcelJSONObject(json_replay.get(a).toString())) {
                        this.mEmployeeArrayList.add(employee);
                    }
                }

                // An open options dialog gets the new list at once; one opened later must read the
                // field itself.
                if (mDialogDocumentAdditionalOptions != null && mDialogDocumentAdditionalOptions.isShowing())
                    mDialogDocumentAdditionalOptions.setEmployeeList(mEmployeeArrayList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        // Turns the profit button back after the profit dialog closes; it is turned to 90 when the
        // dialog opens.
        mDocumentProfit.animate().rotation(180).setDuration(800).start();
    }

    @Override
    public void OnGetItemsPrice(String json) {
        List<ItemsCost> itemsCosts = new ArrayList<>();
        try {
            JSONObject ItemCostObject = new JSONObject(json);

            // On an error code or bad JSON the profit dialog still opens, with no costs or with
            // those parsed before the failure.
            if (ItemCostObject.getJSONObject("Error").getInt("ErrorCode") == 0) {

                JSONArray ItemCostList = ItemCostObject.getJSONArray("ItemCostList");
                ItemsCost itemsCost;
                for (int i = 0; i < ItemCostList.length(); i++) {
                    itemsCost = new ItemsCost();
                    itemsCost.parcelJSONObject(ItemCostList.get(i).toString());
                    itemsCosts.add(itemsCost);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The dialog receives the live cart list together with the currency list.
        Bundle bundle = new Bundle();
        bundle.putSerializable("itemList", destList);
        bundle.putSerializable("itemsCost", (Serializable) itemsCosts);
        bundle.putSerializable("currency",(Serializable) currencyList);
        DocumentProfit_Dialog documentProfitDialog = DocumentProfit_Dialog.getInstance();
        documentProfitDialog.setArguments(bundle);
        documentProfitDialog.show(getSupportFragmentManager(), DocumentProfit_Dialog.class.getSimpleName());

        mDocumentProfit.animate().rotation(90).setDuration(800).start();

    }

    @Override
    public void onFetchExpandItemSearch(ArrayList<Item> list) {
        ItemsCatalogFragment frag = (ItemsCatalogFragment) getSupportFragmentManager().findFragmentByTag(ItemsCatalogFragment.class.getSimpleName());
        if (frag != null) {
            frag.setItemsRecyclerAdapter(list);
        }

    }



    @Override
    public void onFetchExpandBPSearch(ArrayList<BPCard> list) {
        BPartnersFragment bPartnersFragment = (BPartnersFragment) getSupportFragmentManager()
                .findFragmentByTag(BPartnersFragment.class.getSimpleName());

        if (bPartnersFragment != null) {
            RecyclerView bpRecyclerView = bPartnersFragment.getRecyclerView();
            // Each expanded search builds a new adapter and replaces the old one, and updates the
            // result count.
            BPCardsAdapter bpCardsAdapter = new BPCardsAdapter(this, list,null);
            bpRecyclerView.setAdapter(bpCardsAdapter);
            bPartnersFragment.getBp_count_result().setText(getString(R.string.search_total_results, list.size()));
        }

    }

    public void showSerialNumberAlertDialog(Item item) {

        Task_Get_Items_Serial_Numbers task = new Task_Get_Items_Serial_Numbers(Sales.this, item, (response -> {
            try {
                JSONObject jo = new JSONObject(response);
                if (jo.getJSONObject("Error").getInt("ErrorCode") == 0) {
                    JSONArray jsonArray = jo.getJSONArray("ItemSerialNumberDetailsList");
                    if (jsonArray == null) //if the item have not serial number
                        return;

                    ArrayList<ItemSerialDetails> itemSerialDetails = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        ItemSerialDetails itemSerial = new ItemSerialDetails();
                        // An entry that fails to parse is left out, and the response's error
                        // message is shown for each such entry.
                        if (itemSerial.parcelJSONObject(jsonArray.get(i).toString()))
                            itemSerialDetails.add(itemSerial);
                        else {
                            showSnackBar(jo.getJSONObject("Error").getString("ErrorMessage"));
                        }
                    }

                    serialNumbersDialogForSales(itemSerialDetails, item);

                }
            } catch (JSONException e) {
                showSnackBar(e.getMessage());
            }
        }));

        // For document types 5 and 6 the lookup is limited by document type and the passed
        // partner's card code, so a business partner must be set. Other types send no filters.
        switch (getDocumentType()) {
            case 5:
            case 6:
                task.execute(String.valueOf(getDocumentType()), null, passedBp.CardCode);
                break;
            default:
                task.execute(new String[]{null, null, null});
                break;
        }
    }


    public void serialNumbersDialogForSales(ArrayList<ItemSerialDetails> itemSerialDetails, Item item) {
        SerialNumbersDialog snd = SerialNumbersDialog.getInstance(this, itemSerialDetails, item, null, selectedSerialNumbers, null, serialNumbers -> {
            // When the screen was opened to copy from a document view, the item is not added after
            // picking.
            if (!intent.hasExtra("document_copy_from_DocumentHTML")) {
                // update Recycler
                addItemToDocAfterAddingSerialOrBachNum(item);
                // The short delay lets the list take in the new line before scrolling to the last
                // position.
                reciteRecycler.postDelayed(() ->
                        reciteRecycler.scrollToPosition(reciteRecyclerAdapter.getItemCount() - 1), 10);
            }
        });
        snd.show(getSupportFragmentManager(), SerialNumbersDialog.class.getSimpleName());
    }


    private void showBatchNumbersAlertDialog(Item item) {
        String[] itemcod = new String[]{item.getItemCode()};
        TaskGetItemBatchNumbersWithBinAllocations_ task = new TaskGetItemBatchNumbersWithBinAllocations_(this, response -> {
            try {
                JSONObject jo = new JSONObject(response);
                if (jo.getJSONObject("Error").getInt("ErrorCode") == 0) {
                    JSONArray jsonArray = jo.getJSONArray("List");
                    BatchNumberList batchNumberList = new BatchNumberList();
                    if (batchNumberList.parcelJSONObject(jsonArray.toString()))
                        batchNumbersDialogForSales(batchNumberList, item);
                    else {
                        showSnackBar(jo.getJSONObject("Error").getString("ErrorMessage"));
                    }
                }
            } catch (JSONException e) {
                showSnackBar(e.getMessage());
            }

        });

        // Types 5 and 6 also send the partner's card code and the document type; other types send
        // only the item code.
        switch (getDocumentType()) {
            case 5:
            case 6:
                task.execute(itemcod[0], passedBp.CardCode, String.valueOf(getDocumentType()), null);
                break;
            default:
                task.execute(itemcod[0], null, null, null);
                break;
        }

    }

    public void batchNumbersDialogForSales(BatchNumberList bachNumberList, Item item) {
        BachNumberDialog bnd = BachNumberDialog.getInstance(bachNumberList, item, batchNumberPicked, null, null, batchNumbers -> {

            // Batch picks are stored with the last document before any other handling, including
            // when only the save button reopened the dialog.
            lastDocument.save_batch_num_to_last_document(batchNumberPicked);
            // After a save-button edit the list is only refreshed and the flag reset; no new line
            // is added.
            if (isBtnSaveClicked) {
                reciteRecyclerAdapter.setDataSet(destList);
                isBtnSaveClicked = false;
                selectedBatchNumbers = batchNumberPicked;
                return;
            }
            if (!intent.hasExtra("document_copy_from_DocumentHTML")) {
                // update Recycler
                addItemToDocAfterAddingSerialOrBachNum(item);
                reciteRecycler.postDelayed(() ->
                        reciteRecycler.scrollToPosition(reciteRecyclerAdapter.getItemCount() - 1), 10);
            }
        });

        bnd.show(getSupportFragmentManager(), BachNumberDialog.class.getSimpleName());
    }



    // Calback Post run section
    @Override
    public void on_Get_Items_Batch_Numbers_Finished(String result) {
        // numbersAlertDialog is the waiting dialog whose constructor started this task, so close
        // it before either phase runs.
        if (numbersAlertDialog != null)
            numbersAlertDialog.dismiss();
        try {

            // The batch-number task reports here twice, and this static flag alternates between
            // the two phases. When it is false, this is the first run: parse the list and open the
            // selection dialog, or create the document directly when there are no batches. When it
            // is true, this is the second run: reset the flag and hand the list to the open
            // dialog. Because the flag is static, every instance of this screen shares it.
            if (!doseTaskAllreadyRun) {
                doseTaskAllreadyRun = true;
                JSONObject json = new JSONObject(result);
                JSONObject error = json.getJSONObject("Error");
                int err_code = error.getInt("ErrorCode");
                if (err_code == 0) {
                    JSONArray sn_list = json.getJSONArray("sn_List");
                    if (sn_list.length() != 0) {
                        // The dialog receives createCopy results instead of the entries held in
                        // destList.
                        ArrayList<Item> itemsToPut = new ArrayList<>();
                        for (int  i = 0 ; i < destList.size() ; i++){
                            itemsToPut.add(destList.get(i).createCopy());
                        }
                        DocumentBatchNumbersDialog fragment = new DocumentBatchNumbersDialog(this, itemsToPut, result);
                        fragment.show();

                    } else {
                        // this is no batch case
                        createDocument();

                    }
                }
            }
            else{
                doseTaskAllreadyRun = false;

                JSONObject json = new JSONObject(result);
                JSONObject error = json.getJSONObject("Error");
                int err_code = error.getInt("ErrorCode");
                if (err_code == 0) {
                    JSONArray sn_list = json.getJSONArray("sn_List");
                    BatchNumberList batchNumberList = new BatchNumberList();
                    // parcelJSONObject takes the array as a string, and a false return means it
                    // could not store the list.
                    boolean storeSucsess = batchNumberList.parcelJSONObject(sn_list.toString());
                    if (storeSucsess) {
                        DocumentBatchNumbersDialog.setItemsAvailableSerialNumbersList(batchNumberList);
                    } else {
                        showSnackBar(error.getString("ErrorMessage"));
                    }

                }

            }
        } catch (JSONException e) {
            showSnackBar(e.getMessage());
        }
    }


    @Override
    public void onDocumentBatchNumbersDialog_Dismissed(ArrayList<BatchNumber> batchNumbers) {
            // Both branches below read selectedBatchNumbers, so it must be set before either of
            // them runs.
            this.selectedBatchNumbers = batchNumbers;

            if (is_copyTo_state) {
                createDocument_CopyTo();
            } else {
                createDocument();

            }
    }


    @Override
    public void on_Get_Currency_Finished(String result) {
        // The update date is saved before the response is checked, so a failed or unparsable reply
        // still counts as the last currency update.
        SharedPreferences settings_preferences = getSharedPreferences("settings_preferences", MODE_PRIVATE);
        @SuppressLint("CommitPrefEdits") SharedPreferences.Editor editor = settings_preferences.edit();
        editor.putString("last_updated_currency_date", current_date);
        editor.apply();
        try {
            JSONObject result_json = new JSONObject(result);
            JSONObject error = result_json.getJSONObject("Error");
            int errCode = error.getInt("ErrorCode");
            if (errCode == 0) {
                String local_currency = result_json.getString("LocalCurrency");
                // commit() also writes the date already queued by apply() on the same editor.
                editor.putString("currency_json_object", result_json.toString());
                editor.putString("local_currency", local_currency);
                editor.commit();
                if (result_json.has("curr_list")) {
                    JSONArray curr_list = result_json.getJSONArray("curr_list");
                    for (int i = 0; i < curr_list.length(); i++) {
                        JSONObject jsonObject = curr_list.getJSONObject(i);
                        String col_currency_code = jsonObject.getString("CurrencyCode");
                        String col_currency_rate = jsonObject.getString("CurrencyRate");
                        // Entries are added to whatever currencyList already holds.
                        currencyList.add(new Currency(col_currency_code, col_currency_rate));
                    }
                }

            } else
                showSnackBar(getString(R.string.sales_currency_task_fail_massage));
        } catch (JSONException e) {
            showSnackBar(e.getMessage());
        }

    }

    /**
     * Shows a hand-built dialog with three buttons: close, scan and save. Save records one batch
     * number for the item's full quantity and then adds the item to the document.
     * batchNumberPicked must be non-null before save is pressed, because entries are appended to
     * it.
     */
    private void batchNumbersDialogForPurchases(Item item) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout firstLayout = new LinearLayout(this);
        firstLayout.setOrientation(LinearLayout.HORIZONTAL);
        firstLayout.setElevation(AppUtils.dp(this, 2));
        firstLayout.setBackgroundColor(Color.WHITE);
        firstLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageButton closeImageButton = new ImageButton(this);
        closeImageButton.setScaleType(ImageView.ScaleType.CENTER);
        closeImageButton.setBackground(new ColorDrawable(Color.TRANSPARENT));
        closeImageButton.setImageResource(R.drawable.ic_close_black_24dp);
        closeImageButton.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        closeImageButton.setLayoutParams(new LinearLayout.LayoutParams(AppUtils.dp2px(this, 50), AppUtils.dp2px(this, 50)));

        ImageButton scanImageButton = new ImageButton(this);
        scanImageButton.setScaleType(ImageView.ScaleType.CENTER);
        scanImageButton.setBackground(new ColorDrawable(Color.TRANSPARENT));
        scanImageButton.setImageResource(R.drawable.ic_barcode_black_24dp);
        scanImageButton.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        scanImageButton.setLayoutParams(new LinearLayout.LayoutParams(AppUtils.dp2px(this, 50), AppUtils.dp2px(this, 50)));

        ImageButton addImageButton = new ImageButton(this);
        addImageButton.setScaleType(ImageView.ScaleType.CENTER);
        addImageButton.setBackground(new ColorDrawable(Color.TRANSPARENT));
        addImageButton.setImageResource(R.drawable.ic_save_black_24dp);
        addImageButton.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        addImageButton.setLayoutParams(new LinearLayout.LayoutParams(AppUtils.dp2px(this, 50), AppUtils.dp2px(this, 50)));

        // add ripple effect
        TypedValue outValue = new TypedValue();
        // Only the close and scan buttons get the borderless ripple. The save button keeps its
        // transparent background.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true);
        closeImageButton.setBackgroundResource(outValue.resourceId);
        scanImageButton.setBackgroundResource(outValue.resourceId);

        firstLayout.addView(closeImageButton);
        firstLayout.addView(scanImageButton);
        mainLayout.addView(firstLayout);

        LinearLayout thirdLayout = new LinearLayout(this);
        firstLayout.setOrientation(LinearLayout.HORIZONTAL);
        firstLayout.setElevation(AppUtils.dp(this, 2));
        firstLayout.setBackgroundColor(Color.WHITE);
        firstLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        final EditText editText = new EditText(this);
        editText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        editText.setHint(R.string.enter_batch_number);
        editText.setGravity(Gravity.RIGHT);

        thirdLayout.addView(addImageButton);
        thirdLayout.addView(editText);
        mainLayout.addView(thirdLayout);

        builder.setView(mainLayout);
        final AlertDialog alertDialog = builder.create();
        // The dialog cannot be cancelled, so only the close button or a successful save can
        // dismiss it.
        alertDialog.setCancelable(false);
        if(alertDialog.getWindow()!=null)
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        alertDialog.show();
        closeImageButton.setOnClickListener(v ->
        {
            alertDialog.dismiss();

        });
        scanImageButton.setOnClickListener(view -> {
            MaterialBarcodeScanner materialBarcodeScanner = new MaterialBarcodeScannerBuilder()
                    .withActivity(Sales.this)
                    .withEnableAutoFocus(true)
                    .withBleepEnabled(true)
                    .withBackfacingCamera()
                    .withText(getString(R.string.snd_scanning))
                    .withResultListener(barcode -> {
                        // A scan fills the field only when it returns non-empty text. Otherwise
                        // any typed value stays.
                        if (barcode != null && barcode.rawValue != null && !barcode.rawValue.isEmpty()) {
                            editText.setText(barcode.rawValue);
                        }
                    })
                    .build();
            // If the scanner fails to start, the exception is printed and the dialog stays open
            // for manual entry.
            try {
                materialBarcodeScanner.startScan();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        addImageButton.setOnClickListener(view -> {
            // When the field is empty, save does nothing and the dialog stays open.
            if(editText.getText().toString().isEmpty())
                return;
            BatchNumber batchNumber = new BatchNumber();
            batchNumber.setItemCode(item.getItemCode());
            batchNumber.setBatchNumber(editText.getText().toString());
            // item.getQuantity() must hold a numeric string, because Double.parseDouble throws
            // NumberFormatException on anything else.
            batchNumber.setQuantity(Double.parseDouble(item.getQuantity()));
            batchNumberPicked.add(batchNumber);
            if(batchNumberPicked.size()==0){
                AppUtils.showSnackBar(alertDialog.getWindow().getDecorView(), getResources().getString(R.string.enter_batch_number));
                return;
            }
            // selectedBatchNumbers and batchNumberPicked become the same list object, so a later
            // change to one shows in the other.
            selectedBatchNumbers = batchNumberPicked;
            addItemToDocAfterAddingSerialOrBachNum(item);
            alertDialog.dismiss();
        });

    }

    /**
     * Opens a non-cancellable dialog with one blank serial-number row per whole unit of the item's
     * quantity. The SerialNumberEnterAdapter receives the dialog, the item and
     * copyTo_doc_base_type.
     */
    public void serialNumbersDialogForPurchases(Item item) {

        Dialog alertDialog = new Dialog(this);
        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout firstLayout = new LinearLayout(this);
        firstLayout.setOrientation(LinearLayout.HORIZONTAL);
        firstLayout.setElevation(AppUtils.dp(this, 2));
        firstLayout.setBackgroundColor(getResources().getColor(R.color.orange_500));
        firstLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView textView = new TextView(this);
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setHint(R.string.enter_serial_number);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(18);

        ImageButton closeImageButton = new ImageButton(this);
        closeImageButton.setScaleType(ImageView.ScaleType.CENTER);
        closeImageButton.setBackground(new ColorDrawable(Color.TRANSPARENT));
        closeImageButton.setImageResource(R.drawable.ic_close_black_24dp);
        closeImageButton.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        closeImageButton.setLayoutParams(new LinearLayout.LayoutParams(AppUtils.dp2px(this, 50), AppUtils.dp2px(this, 50)));
        firstLayout.addView(closeImageButton);
        firstLayout.addView(textView);
        mainLayout.addView(firstLayout);


        LinearLayout secondLayout = new LinearLayout(this);
        firstLayout.setOrientation(LinearLayout.HORIZONTAL);
        firstLayout.setElevation(AppUtils.dp(this, 2));
        firstLayout.setBackgroundColor(Color.WHITE);
        firstLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        RecyclerView sn_list_rv = new RecyclerView(this);
        sn_list_rv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        sn_list_rv.setLayoutManager(new LinearLayoutManager(this));
        sn_list_rv.setHasFixedSize(true);
        List<ItemSerialDetails> serial_detailsList = new ArrayList<>();
        // The fractional part of the quantity is dropped. For example, "3.7" gives 3 rows and
        // "0.5" gives none.
        int quantity = (int) Double.parseDouble(item.getQuantity());
        for (int i = 0; i < quantity; i++) {

            ItemSerialDetails serialDetails = new ItemSerialDetails();
            serialDetails.setMnfNum("");
            serialDetails.setSerialNumber("");
            serialDetails.setItemCode(item.ItemCode);
            // Every row gets destList.size(), which is the index the item takes when
            // addItemToDocAfterAddingSerialOrBachNum appends it.
            serialDetails.setLineNum(destList.size());
            serial_detailsList.add(serialDetails);
        }
        sn_list_rv.setAdapter(new SerialNumberEnterAdapter(this, alertDialog, serial_detailsList, item, copyTo_doc_base_type));
        secondLayout.addView(sn_list_rv);
        mainLayout.addView(secondLayout);
        alertDialog.addContentView(mainLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        alertDialog.setCancelable(false);
        if (alertDialog.getWindow() != null) {
            // These flags are cleared so the EditText fields in the rows can take focus and bring
            // up the keyboard.
            alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            // On tablets the width is 6/7 of 60% of the screen. For example, a 1000 px screen
            // gives 600 and then 514 px.
            int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.60);
            alertDialog.getWindow().setLayout((6 * width) / 7, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (!(getResources().getBoolean(R.bool.is_tablet))) {
                // On phones this second setLayout replaces the tablet width with 98% of the
                // screen, which is 980 px on a 1000 px screen.
                int mobWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.98);
                alertDialog.getWindow().setLayout(mobWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

            }
        }
        alertDialog.show();

        closeImageButton.setOnClickListener(v -> {
            // selectedSerialNumbers must already be non-null here, and closing the dialog throws
            // away every serial number collected so far.
            selectedSerialNumbers.clear();
            alertDialog.dismiss();
        });


    }


    /**
     * Appends the item and refreshes the receipt list before recalculating the total, so the new
     * line is part of the total.
     */
    public void addItemToDocAfterAddingSerialOrBachNum(Item item) {
        destList.add(item);
        reciteRecyclerAdapter.setDataSet(destList);
        checkItemBuiltQueries(item);
        // The line is written to the stored "sale1" table only for a document that already has
        // details and a non-zero $_id. Otherwise it lives only in destList.
        if (mDocumentDetails != null && $_id != 0) {

            mSavedDocument.insert("sale1", $_id, item);
        }
        // The discount field must hold a number, because Double.valueOf throws
        // NumberFormatException on empty or non-numeric text.
        document_global_discount = Double.valueOf(ed_document_global_discount.getText().toString());
        updateDocumentTotal(destList, document_global_discount);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // In copy-to or edit mode, only the receipt toggle and the items entry remain visible.
        if (is_copyTo_state || is_edit_document) {
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).getItemId() != R.id.action_toggel_recite
                        && menu.getItem(i).getItemId() != R.id.items_frag) {
                    menu.getItem(i).setVisible(false);
                }
            }
        }
        // Free-text items are hidden unless the permission is set, and the default is false. This
        // runs after the loop, so it can only hide the entry, never show it again.
        if (!mPermissionsPreferences.getBoolean("enable_free_text_items", false))
            menu.findItem(R.id.text_frag).setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        // The transaction is started for every menu entry, but only the free-text branch commits
        // it.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        switch (item.getItemId()) {
            case R.id.action_toggel_recite:
                toggleBottomSheet();
                return true;
            case R.id.text_frag:
                // Every fragment-switching entry first collapses the receipt bottom sheet.
                setBottomSheetSate(BottomSheetBehavior.STATE_COLLAPSED);
                // Free text needs a business partner with a non-empty name and code, while the
                // items entry only needs passedBp to be non-null.
                if (passedBp != null && !passedBp.getCardName().isEmpty() && !passedBp.getCardCode().isEmpty()) {
                    Fragment currentFrag = new FreeTextFragment();
                    transaction.replace(R.id.content_sales, currentFrag, "freeText").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.addToBackStack("freeText");
                    transaction.commit();
                } else {
                    showSnackBar(getString(R.string.sales_snack_bar_select_bp_first));

                }
                return true;
            case R.id.items_frag:
                setBottomSheetSate(BottomSheetBehavior.STATE_COLLAPSED);
                if (passedBp != null) {
                    replaceToItemFragment();
                } else {
                    showSnackBar(getString(R.string.sales_snack_bar_select_bp_first));
                }
                return true;
            case R.id.bp_frag:
                setBottomSheetSate(BottomSheetBehavior.STATE_COLLAPSED);
                replaceToBPFragment();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void setSerialNumberList(ArrayList<ItemSerialDetails> serialDetailsList) {
        // Serial numbers are appended to the existing list, and only the close button of the
        // serial dialog empties it.
        selectedSerialNumbers.addAll(serialDetailsList);
    }

    /**
     * Builds a new list on every call from the JSON cached by on_Get_Currency_Finished, separate
     * from the currencyList field. It returns an empty list when nothing is cached, when the
     * cached reply has no curr_list, or when parsing fails.
     */
    public ArrayList<Currency> getCurrencyList() {
        SharedPreferences settings_preferences = getSharedPreferences("settings_preferences", MODE_PRIVATE);
        ArrayList<Currency> currencyArrayList = new ArrayList<>();
        try {
            String result_string = settings_preferences.getString("currency_json_object", null);
            if (result_string != null) {
                JSONObject result_json = new JSONObject(result_string);
                JSONObject error = result_json.getJSONObject("Error");
                int errCode = error.getInt("ErrorCode");
                if (errCode == 0) {
                    if (result_json.has("curr_list")) {
                        JSONArray curr_list = result_json.getJSONArray("curr_list");
                        for (int i = 0; i < curr_list.length(); i++) {
                            JSONObject jsonObject = curr_list.getJSONObject(i);
                            Currency currency = new Currency();
                            // CurrencyCode goes into setLocalCurrency and CurrencyRate goes into
                            // setExchangeRate, which differs from the two-argument constructor
                            // used for currencyList.
                            currency.setLocalCurrency(jsonObject.getString("CurrencyCode"));
                            currency.setExchangeRate(jsonObject.getString("CurrencyRate"));
                            currencyArrayList.add(currency);
                        }
                    }

                } else
                    showSnackBar(getString(R.string.sales_currency_task_fail_massage));
            }

        } catch (JSONException e) {
            showSnackBar(e.getMessage());
        }
        return currencyArrayList;
    }

    @Override
    public boolean onDrag(View view, DragEvent event) {
        // Returning true for every action keeps this view receiving the rest of the drag events,
        // including the drop.
        int setAction = event.getAction();

        switch (setAction) {
            case DragEvent.ACTION_DRAG_STARTED:
                break;
            case DragEvent.ACTION_DRAG_ENTERED:
                if (event.getLocalState() instanceof Item) {
                    try {
                        // The cast throws when the drag is over a view that is not a RecyclerView;
                        // the catch below just prints it.
                        RecyclerView target = (RecyclerView) view;
                        target.setTag(view.getId());
                        if (target.getTag() == reciteRecycler.getTag())
                            reciteRecycler.setBackgroundColor(0x72FFF0BB);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (event.getLocalState() instanceof BPCard) {
                    try {
                        CardView target = (CardView) view;
                        target.setTag(view.getId());
                        if (target.getTag() == reciteBPCard.getTag())
                            animateDragEvent((reciteBPCard), true);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                if (event.getLocalState() instanceof BPCard)
                    animateDragEvent((reciteBPCard), false);
                else if (event.getLocalState() instanceof Item)
                    reciteRecycler.setBackgroundColor(0xFFCFD8DC);
                break;
            case DragEvent.ACTION_DROP:
                if (event.getLocalState() instanceof Item) {

                    try {
                        passedItem = (Item) event.getLocalState();
                        RecyclerView target = (RecyclerView) view;
                        target.setTag(view.getId());
                        if (target.getTag() == reciteRecycler.getTag()) {
                            destList = reciteRecyclerAdapter.getDataSet();
                            // The item takes the customer's price list before its details dialog
                            // opens; the code is 1 until a customer sets another.
                            passedItem.setPriceListCode(String.valueOf(customerPriceListCode));
                            // Items can only be added after a business partner with a non-empty
                            // card code has been chosen.
                            if (passedBp != null && !passedBp.getCardCode().isEmpty()) {

                                if (!free_text_item)
                                    ItemDetails_Dialog.getInstance(this, passedItem, "", 0).show();
                                else {
                                    ItemDetails_Dialog.getInstance(this, passedItem, "free_text_item", 0).show();
                                    // The free-text flag is one-shot: it is cleared once its
                                    // dialog opens, but stays set when the drop is refused for
                                    // lack of a partner.
                                    free_text_item = false;
                                }

                            } else
                                showSnackBar(getString(R.string.sales_snack_bar_select_bp_first));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (event.getLocalState() instanceof BPCard) {
                    try {
                        BPCard bp_card = (BPCard) event.getLocalState();
                        CardView target = (CardView) view;
                        target.setTag(view.getId());
                        bp_code = bp_card.getCardCode();
                        if (target.getTag() == reciteBPCard.getTag())
                            onBPDetails_Dialog_Dismissed(bp_card);
                        // A null intent action throws here and is caught below, leaving the
                        // spinner visibility as it was.
                        if (getIntent().getAction().equals("ACTION_SALES_QUOTATION"))
                            copyFromSpinner.setVisibility(View.GONE);
                        else
                            copyFromSpinner.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                if (event.getLocalState() instanceof BPCard)
                    animateDragEvent((reciteBPCard), false);
                else if (event.getLocalState() instanceof Item)
                    reciteRecycler.setBackgroundColor(0xFFCFD8DC);
                // Falls through to default, which only breaks; ending any drag collapses the
                // bottom sheet.
                setBottomSheetSate(BottomSheetBehavior.STATE_COLLAPSED);
            default:
                break;
        }
        return true;
    }

    private void animateDragEvent(View target, boolean isDraggingOnIt) {
        int from_color = isDraggingOnIt ? Color.WHITE : 0xFFFFF0BB;
        int to_color = isDraggingOnIt ? 0xFFFFF0BB : Color.WHITE;

        // The "backgroundColor" property makes the animator call setBackgroundColor on the target
        // each frame, so the target must expose that setter.
        ObjectAnimator color_animation = ObjectAnimator.ofInt(
                target,
                "backgroundColor",
                from_color,
                to_color
        );
        // ArgbEvaluator is required because the animated ints are packed ARGB colors; plain int
        // interpolation would step through unrelated colors between white and the highlight.
        color_animation.setEvaluator(new ArgbEvaluator());
        color_animation.start();
    }

    @Override
    public void on_Create_Document_Finished(String result, int Document_type) {
        setAllFabEnabled(true);
        // Per-document options are cleared before the result is parsed, so they are reset on
        // success, server error and unparsable result alike.
        customer_ref_no = null;
        additional_options_address_to_bill = null;
        additional_options_address_to_ship = null;
        mSelectedEmployee = setDefaultEmployeeID();
        mSelectedProject = null;
        mSelectedShipTypeList = null;
        try {
            JSONObject json_result = new JSONObject(result);
            int error_code = json_result.getJSONObject("Error").getInt("ErrorCode");

            if (error_code == 0) { // True if there is no error

                is_from_special_price = false;
                isDraftCreated = json_result.optBoolean("IsDraft", false);
                // optInt yields 0 when the key is absent, and 0 suppresses the draft line in the
                // message below.
                int draftDocNum = json_result.optInt("DraftDocNumber");
                if (json_result.has("DocumentNumber")) {
                    if (!addDocumentToServiceCall) {
                        pdfNUMBER = json_result.getString("DocumentNumber");
                        // DocumentNumber and isCreated are set only for the saved-document update
                        // and reset to 0 and false right after, so the in-memory document does not
                        // keep the created state.
                        mDocumentDetails.doc.DocumentNumber = Integer.parseInt(pdfNUMBER);
                        mDocumentDetails.doc.isCreated = true;
                        mSavedDocument.update("sale",$_id, mDocumentDetails.doc);
                        mDocumentDetails.doc.DocumentNumber = 0;
                        mDocumentDetails.doc.isCreated = false;
                        // Captured in a local so the listeners below keep the type the document
                        // was created with, even if globalDocumentType changes before they are
                        // clicked.
                        int doc_type = globalDocumentType;
                        // The show-document button is added to the menu once and reused for later
                        // documents; its click listener is replaced on every successful creation.
                        if (button_showDocument == null) {
                            button_showDocument = new FloatingActionButton(this);
                            button_showDocument.setColorNormal(getResources().getColor(R.color.purple_400));
                            button_showDocument.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_receipt_white_18dp));
                            button_showDocument.setButtonSize(FloatingActionButton.SIZE_MINI);
                            button_showDocument.setLabelText(getResources().getString(R.string.sales_button_show_document_lable));
                            menu1.addMenuButton(button_showDocument);
                        }
                        if (is_from_modify_draft) {
                            is_from_modify_draft = false;
                            fab_continue_to_receipt = new FloatingActionButton(this);
                            fab_continue_to_receipt.setColorNormal(getResources().getColor(R.color.primary_dark_sap));
                            fab_continue_to_receipt.setColorPressed(getResources().getColor(R.color.primay_dark_sap2));
                            fab_continue_to_receipt.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_done_white_24dp));
                            fab_continue_to_receipt.setButtonSize(FloatingActionButton.SIZE_MINI);
                            fab_continue_to_receipt.setLabelText(getResources().getString(R.string.sales_button_update_continue_to_receipt_label));
                            fab_continue_to_receipt.setOnClickListener(v -> {
                                menu1.close(true);
                                continueToReceipt(pdfNUMBER,passedBp);
                            });
                        }
                        button_showDocument.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Sales.this, DocumentHTML.class);
                                intent.putExtra("document_number", pdfNUMBER);
                                intent.putExtra("document_type", isSuppliersModuleEnabled ? docTypeForPurchaseModule : doc_type);
                                intent.putExtra("document_status", "O");
                                intent.putExtra("is_draft", isDraftCreated);
                                intent.putExtra("show_document_button_pressed", true);
                                intent.putExtra("print_action", 2);
                                if (passedBp != null)
                                    intent.putExtra("document_html_card_code", passedBp.getCardCode());
                                startActivity(intent);
                            }
                        });
                        dialog = new Dialog(Sales.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        LayoutInflater inflater = getLayoutInflater();
                        View v = inflater.inflate(R.layout.sales_watch_document_dialog, null);
                        dialog.setContentView(v);
                        com.google.android.material.floatingactionbutton.FloatingActionButton watch_document = (com.google.android.material.floatingactionbutton.FloatingActionButton) dialog.findViewById(R.id.button_swdd_watch_doc);
                        com.google.android.material.floatingactionbutton.FloatingActionButton cancel = (com.google.android.material.floatingactionbutton.FloatingActionButton) dialog.findViewById(R.id.button_swdd_cancel);

                        TextView massage = (TextView) dialog.findViewById(R.id.tv_swdd_massage);
                        String massageText = "" +
                                (isDraftCreated ? getString(R.string.common_document_draft) : Constants.getDocumentTypeName(isSuppliersModuleEnabled ? docTypeForPurchaseModule : doc_type, this))
                                + " " +
                                getString(R.string.sales_document_generated_successfully_show_document_string_number)
                                + " " + pdfNUMBER
                                + " " + (draftDocNum != 0 ? "\n" + DocumentType.getInstance().getDocumentName(globalDocumentType) + " " + getString(R.string.common_draft) + ": " + draftDocNum : "")
                                + "\n"
                                + getString(R.string.sales_document_generated_successfully_show_document_string_question);

                        massage.setText(massageText);
                        watch_document.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String type_name = Constants.getDocumentTypeName(isSuppliersModuleEnabled ? docTypeForPurchaseModule : doc_type, Sales.this);
                                String doc_num = String.valueOf(pdfNUMBER);
                                String passedCardCode = passedBp.getCardCode();
                                new Task_Get_Document_HTML(Sales.this, type_name, doc_num, passedCardCode, "", true, false, isDraftCreated, null).execute("theToken", String.valueOf(pdfNUMBER), String.valueOf(isSuppliersModuleEnabled ? docTypeForPurchaseModule : doc_type));
                                dialog.dismiss();
                            }
                        });
                        cancel.setOnClickListener(view -> dialog.dismiss());

                        dialog.show();
                        // The dismiss listener is set after show but still fires on dismiss, so
                        // both watch and cancel end in clearDocument.
                        dialog.setOnDismissListener(dismiss -> clearDocument());
                        // A created document must not be offered for restore; its comments move
                        // from preferences into lastDocument and the stored copy is cleared.
                        lastDocument.setRestorable(false);
                        lastDocument.setComments(lastDocument.getcomments_FromPrefrences());
                        lastDocument.clearComments_FromPrefrences();
                        selectedSerialNumbers.clear();
                        selectedBatchNumbers.clear();
                        batchNumberPicked.clear();
                    } else {

                        // Service-call mode only links the new document to the service call; the
                        // show-document button, the dialog and the lastDocument and serial/batch
                        // cleanup are skipped.
                        int mDoc_type = globalDocumentType;
                        pdfNUMBER = json_result.getString("DocumentNumber");
                        Task_Service_Call_Relationship_Add task_service_call_relationship_add = new Task_Service_Call_Relationship_Add(Sales.this);
                        task_service_call_relationship_add.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"token", String.valueOf(service_call_id), pdfNUMBER, String.valueOf(mDoc_type)});
                    }
                }
                // Runs on any successful result, whether or not the response carried a
                // DocumentNumber.
                if (needDeleteOpenDocumentInApp) {
                    deleteOpenDocumentInApp();
                }
                // Closing items on pack only happens for document type 3 created as a draft in
                // copy-to mode, and only when the enable_print_sticker permission is on; every
                // other combination skips it.
                if (globalDocumentType == 3 && isCreatingDraftDocument && is_copyTo_state
                        && mPermissionsPreferences.getBoolean("enable_print_sticker", false)) {
                    closePODToConfirmation(copyTo_doc_base_number, pdfNUMBER);
                }
                // Cleared only on a successful result; after a server error or parse failure the
                // draft flag stays as it was.
                isCreatingDraftDocument = false;
            } else {
                AppUtils.showJsonAlertDialog(this, json_result, true);
            }
        } catch (JSONException e) {
            is_from_special_price = false;
            Toast.makeText(this, getResources().getString(R.string.sales_toast_failed_to_creat_document), Toast.LENGTH_LONG).show();
            // Only the literal result "Fail" triggers the network check; other unparsable results
            // just show the toast.
            if (result.equals("Fail")) {
                Constants.networkConnectionAvailable(Sales.this);
            }
        }
        // Runs for success and failure alike; a null pdfNUMBER makes the visit card record that no
        // document was created.
        if (mVisitCard != null) {
            openVisitCardDialog(mVisitCard, pdfNUMBER, globalDocumentType);
        }
    }

    private void closePODToConfirmation(int mDocNum_Source, String mDocNum_Target) {
        // At most one close-on-pack task runs at a time; a running one is cancelled before the new
        // one starts.
        if (mTaskESDCloseItemsOnPack != null && mTaskESDCloseItemsOnPack.getStatus() == AsyncTask.Status.RUNNING)
            mTaskESDCloseItemsOnPack.cancel(true);

        mTaskESDCloseItemsOnPack = new TaskESDCloseItemsOnPack(this, result -> {
            try {
                // The error code is read only to check that the response parses; its value is not
                // acted on.
                new JSONObject(result).getJSONObject("Error").getInt("ErrorCode");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });

        // Target document number comes first and source second; the target string must parse as an
        // integer or Integer.valueOf throws.
        mTaskESDCloseItemsOnPack.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{Integer.valueOf(mDocNum_Target), mDocNum_Source});
    }

    private void deleteOpenDocumentInApp() {
        final TaskDeleteOpenDocumentInApp task = new TaskDeleteOpenDocumentInApp(this);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(mDocNumDeleteOpenDocumentInApp), String.valueOf(mDocTypeDeleteOpenDocumentInApp));
    }

    private void openVisitCardDialog(VisitCard mVisitCard, String docNumber, int docType) {
        // Falls back to "easySale" when no TOKEN_API value is stored in the "Parameters"
        // preferences.
        String token = getSharedPreferences("Parameters",
                Context.MODE_PRIVATE).getString("TOKEN_API", "easySale");

        String deviceId = mVisitCard.getDeviceId();

        String address = mVisitCard.getAddress();

        String cardcode = mVisitCard.getCardCode();

        String cardname = mVisitCard.getCardName();

        String comment = mVisitCard.getComment();

        String date = mVisitCard.getDate();

        int docentry = mVisitCard.getDocEntry();

        int id = mVisitCard.getId();

        double lat = mVisitCard.getLat();

        double lon = mVisitCard.getLon();

        String result = mVisitCard.getResult();

        int slpcode = mVisitCard.getSlpCode();

        String slpname = mVisitCard.getSlpName();

        String time = mVisitCard.getTime();

        // The updated visit card is always sent with status "C".
        String status = "C";

        String currentTime = AppUtils.getCurrentTime();
        String today = AppUtils.getTodayDate();

        String resultCreatDocumentNumber = null;
        String resultCreatDocumentType = null;
        // Result number and type are sent only when a document was created; otherwise both stay
        // null.
        if (docNumber != null) {
            resultCreatDocumentNumber = docNumber;
            resultCreatDocumentType = String.valueOf(docType);
        }
        String docComments;
        if (docNumber == null) {
            docComments = getString(R.string.dialog_visit_card_failed_to_create_document) + ".\n" + mVisitCard.getDocComment();
        }else {
            String DocCommentTmp = mVisitCard.getDocComment();
            // Every period becomes a period plus newline, so "a.b" becomes "a.\nb" and each
            // sentence shows on its own line.
            DocCommentTmp = DocCommentTmp.replace(".",".\n");
            docComments = getString(R.string.dialog_visit_card_created_doc_type_and_num,
                    Constants.getDocumentTypeName(docType,this),docNumber) + ".\n" + DocCommentTmp;
        }

        new_visit_card = new VisitCard(deviceId,token,address,cardcode,cardname,comment,date,docentry,id,
                lat,lon,result,slpcode,slpname,null,status,time,resultCreatDocumentNumber,
                resultCreatDocumentType, docComments, mVisitCard.getResultListArrayList(), null, currentTime, today);

        new Task_Update_Visit_Card(this, new_visit_card).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void continueToReceipt(String pdf,BPCard card){
        Intent intent = new Intent(this, ReceiptsActivity.class);
        intent.setAction("create_receipt_from_sales");
        intent.putExtra("docNumber", pdf);
        // Passing the card as an extra requires BPCard to be Parcelable or Serializable.
        intent.putExtra("bpCard", card);
        startActivity(intent);
    }

    @Override
    public void on_Update_Document_Finished(String json, int requestCode) {
        // The buttons are re-enabled and the per-request options are cleared before the result is
        // checked. A failed update therefore also drops the customer reference and the bill-to and
        // ship-to addresses.
        setAllFabEnabled(true);
        customer_ref_no = null;
        additional_options_address_to_bill = null;
        additional_options_address_to_ship = null;
        // A "Fail" result returns without any message to the user.
        if (json.equals("Fail")) {
            return;
        } else {
            try {
                JSONObject jsonObject = new JSONObject(json);

                // Here ErrorCode is read at the top level of the JSON. The draft and currency
                // responses nest it under "Error".
                final int errorCode = jsonObject.getInt("ErrorCode");
                if (errorCode == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Sales.this);
                    View view = getLayoutInflater().inflate(R.layout.sales_watch_document_dialog, null);

                    builder.setView(view)
                            .setTitle(getString(R.string.sales_toast_document_number_updated, doc_num_to_update));
                    final AlertDialog alertDialog = builder.create();

                    final com.google.android.material.floatingactionbutton.FloatingActionButton watchDoc = (com.google.android.material.floatingactionbutton.FloatingActionButton) view.findViewById(R.id.button_swdd_watch_doc);
                    final com.google.android.material.floatingactionbutton.FloatingActionButton cancel = (com.google.android.material.floatingactionbutton.FloatingActionButton) view.findViewById(R.id.button_swdd_cancel);

                    watchDoc.setOnClickListener(view1 -> {
                        alertDialog.dismiss();
                        new Task_Get_Document_HTML(Sales.this, String.valueOf(globalDocumentType),
                                String.valueOf(doc_num_to_update), passedBp.getCardCode(), "", false)
                                .execute(new String[]{"theToken", String.valueOf(doc_num_to_update),
                                        String.valueOf(globalDocumentType)});
                    });

                    cancel.setOnClickListener(view1 -> alertDialog.dismiss());

                    alertDialog.show();
                    // The listener is attached after show(), but it still fires on every later
                    // dismissal. Closing the dialog by watching the document, by cancelling, or by
                    // any other dismissal always clears the document.
                    alertDialog.setOnDismissListener(dialog -> clearDocument());

                    // The local copy is deleted right after the dialog is shown. It does not wait
                    // for the user's choice.
                    if (needDeleteOpenDocumentInApp) {
                        deleteOpenDocumentInApp();
                    }

                } else {
                    AppUtils.showAlertDialog(Sales.this, "ErrorCode: " + errorCode, jsonObject.getString("ErrorMessage"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void on_Doc_Draft_Modify_Finished(String json, int requestCode) {
        setAllFabEnabled(true);
        is_modify_draft = false;
        if (json.equals("Fail")) {
            return;
        } else {
            try {
                JSONObject jsonObject = new JSONObject(json);

                // A missing "Error" object throws JSONException. That exception is only logged,
                // and the user sees nothing.
                if (jsonObject.getJSONObject("Error").getInt("ErrorCode") == 0) {
                    AppUtils.showAlertDialog(Sales.this, getString(R.string.sales_toast_document_number_draft));
                } else {
                    AppUtils.showAlertDialog(Sales.this, "ErrorCode: " + jsonObject.getJSONObject("Error").getInt("ErrorCode"),
                            jsonObject.getJSONObject("Error").getString("ErrorMessage"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void on_Set_Currency_Finished(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);

            final int errorCode = jsonObject.getJSONObject("Error").getInt("ErrorCode");

            if (errorCode != 0) {
                Toast.makeText(Sales.this, getResources().getString(R.string.sales_currency_toast_currency_update_fail), Toast.LENGTH_LONG).show();
                Log.e("SAPremum_Log_Tag", "Class Sales Method on_Set_Currency_Finished - Exception 106 " + "\nData { \n" + "errorCode: " + errorCode + "\njson: " + json + "\n} ");
            } else {
                Toast.makeText(Sales.this, getResources().getString(R.string.sales_currency_toast_success), Toast.LENGTH_LONG).show();
            }

        } catch (JSONException e) {
            Toast.makeText(Sales.this, getResources().getString(R.string.sales_currency_toast_currency_update_fail), Toast.LENGTH_LONG).show();
            Log.e("SAPremum_Log_Tag", "Class Sales Method on_Set_Currency_Finished - JSONException 107 " + "\n" + e.getMessage() + "\nData { \n" + "json: " + json + "\n} ");
        }
    }

    /**
     * operationType is either "add" or "save_changes". Any other value skips the switch but still
     * refreshes the catalog row and hides the keyboard. For "save_changes", position must be a
     * valid index into destList.
     */
    public void addOrUpdateItem(Item item, int position, String operationType, ArrayList<Item> promotionsList) {
        getDestList();
        switch (operationType) {
            case "add":
                // New lines can only be added once a business partner is chosen.
                if (passedBp != null) {
                    // Check if found a similar item in PromoteFromWhichItem field
                    if (mPermissionsPreferences.getBoolean("enable_promotion", false)) {
                        // An item code may appear only once as a regular line. Lines with a
                        // PromoteFromWhichItem are skipped, so a promotion's gift line does not
                        // block the item being added.
                        for (int i = 0; i < destList.size(); i++) {
                            if (destList.get(i).getPromoteFromWhichItem() == null && destList.get(i).getItemCode() != null && destList.get(i).getItemCode().equals(item.getItemCode())) {
                                new AlertDialog.Builder(Sales.this, R.style.AlertDialogTheme)
                                        .setMessage(R.string.promotion_dialog_cannot_add_item)
                                        .setPositiveButton(R.string.ok, (dialog, which) -> {
                                            dialog.dismiss();
                                        }).setCancelable(false)
                                        .show();
                                return;
                            }
                        }
                    }

                    Item newItem_add = new Item();

                    newItem_add.set_id(item.get_id());
                    // Line numbers are 1-based. Three existing lines give the new line LineNum 4.
                    newItem_add.setLineNum(destList.size() + 1);
                    newItem_add.setItemCode(item.getItemCode());
                    newItem_add.setItemName(item.getItemName());
                    newItem_add.setItemBarCode(item.getItemBarCode());
                    newItem_add.setItemGroupId(item.getItemGroupId());
                    newItem_add.setItemImageLink(item.getItemImageLink());
                    newItem_add.setItemStoreNumber(item.getItemStoreNumber());
                    newItem_add.setTaxCode(item.getTaxCode());
                    newItem_add.setLineTotal(item.getLineTotal());
                    newItem_add.setItemPrice(item.getItemPrice());
                    newItem_add.setItemNetoPrice(item.getItemNetoPrice());
                    newItem_add.setQuantity(item.getQuantity());

                    // Fall back to the local currency when the item has none
                    if (item.getCurrency() == null || item.getCurrency().isEmpty()) {
                        // The fallback is written into the caller's item as well as the new line.
                        item.setCurrency(getSharedPreferences("settings_preferences", Context.MODE_PRIVATE)
                                .getString("local_currency", "ILS"));
                    }
                    newItem_add.setCurrency(item.getCurrency());

                    newItem_add.setPriceListCode(item.getPriceListCode());
                    newItem_add.setDiscountPrecent(item.getDiscountPrecent());
                    newItem_add.setInventoryObj(item.getInventoryObj());
                    newItem_add.setUdfObjects(item.getUdfObjects());
                    newItem_add.setPackFactor(item.getPackFactor());
                    newItem_add.setUMEntry(item.getUMEntry());
                    newItem_add.setFreeTxt(item.getFreeTxt());

                    newItem_add.WgtId = item.WgtId;
                    // The line weight is the unit weight times the quantity. Weight "2.5" with
                    // quantity "4" gives "10.0". A missing or empty weight gives "0.0". A
                    // non-numeric weight or quantity throws NumberFormatException.
                    String wgt = item.Wgt != null && !item.Wgt.isEmpty() ? item.Wgt : "0";
                    newItem_add.Wgt = String.valueOf(Double.parseDouble(wgt) * Double.parseDouble(item.getQuantity()));

                    if (is_copyTo_state) {
                        newItem_add.isCopyTo = true;
                    }

                    // Serial numbers are checked before batch numbers. For document types 3–6 and
                    // 9 the picking dialog takes over and the line is not added here.
                    if (mSettingsPreferences.getBoolean("enable_support_serial_numbers", false) && item.isSN()) {
                        if (getDocumentType() == 3
                                || getDocumentType() == 4
                                || getDocumentType() == 5
                                || getDocumentType() == 6) {
                            showSerialNumberAlertDialog(item);
                            return;
                        } else if (getDocumentType() == 9) {
                            serialNumbersDialogForPurchases(item);
                            return;
                        }
                    }

                    if (mSettingsPreferences.getBoolean("enable_support_bach_numbers", false) && item.isBC()) {
                        if (getDocumentType() == 3
                                || getDocumentType() == 4
                                || getDocumentType() == 5
                                || getDocumentType() == 6) {
                            showBatchNumbersAlertDialog(item);
                            return;
                        } else if (getDocumentType() == 9) {
                            batchNumbersDialogForPurchases(item);
                            return;
                        }
                    }

                    destList.add(newItem_add);
                    reciteRecyclerAdapter.setDataSet(destList);
                    checkItemBuiltQueries(newItem_add);
                    if (isaPromotionDoc()) {
                        checkPromotions(newItem_add, "add");
                    }

                    if (mDocumentDetails != null && $_id != 0) {
                        this.mSavedDocument.insert("sale1", $_id, newItem_add);
                    }
                    // A blank discount field keeps the last discount that was read, not zero. Zero
                    // is used only if no discount was ever entered.
                    if (!ed_document_global_discount.getText().toString().isEmpty()) {
                        document_global_discount = Double.valueOf(ed_document_global_discount.getText().toString());
                    }

                    if (document_global_discount != null) {
                        updateDocumentTotal(destList, document_global_discount);
                    } else {
                        updateDocumentTotal(destList, 0.0);
                    }

                } else {
                    showSnackBar(getString(R.string.sales_snack_bar_select_bp_first));
                }

                // The scroll is posted so it runs after the adapter has the new row. It also runs
                // when no partner was chosen.
                reciteRecycler.postDelayed(() -> reciteRecycler.scrollToPosition(reciteRecyclerAdapter.getItemCount() - 1), 10);

                // Check for promotions with complimentary items
                if (promotionsList != null && !promotionsList.isEmpty()) {
                    ArrayList<Item> fullCatalogNoShadow = new ArrayList<>();
                    ItemsCatalogFragment itemsCatalogFragment = (ItemsCatalogFragment) getSupportFragmentManager().findFragmentByTag(ItemsCatalogFragment.class.getSimpleName());

                    if (itemsCatalogFragment != null) {
                        fullCatalogNoShadow = itemsCatalogFragment.getFullItemList();
                    }

                    if (!fullCatalogNoShadow.isEmpty()) {
                        for (int i = 0; i < promotionsList.size(); i++) {
                            for (int j = 0; j < fullCatalogNoShadow.size(); j++) {
                                if (promotionsList.get(i).getItemCode().equals(fullCatalogNoShadow.get(j).getItemCode())) {
                                    addNewFastModeItem(fullCatalogNoShadow.get(j), fullCatalogNoShadow.get(j).getItemPrice(), fullCatalogNoShadow.get(j).getItemPrice(), 0, Double.parseDouble(item.getQuantity()));
                                    break;
                                }
                            }
                        }
                    }
                }
                break;

            case "save_changes":
                destList.get(position).setItemName(item.getItemName());
                destList.get(position).setQuantity(item.getQuantity());
                destList.get(position).setLineTotal(item.getLineTotal());
                destList.get(position).setDiscountPrecent(item.getDiscountPrecent());

                if (mSettingsPreferences.getBoolean("enable_support_bach_numbers", false)) {
                    // This flag is set whenever batch support is on, even for items without
                    // batches.
                    mSettingsPreferences.edit().putBoolean("save_changes_btn", true).apply();
                    if (item.isBC()) {
                        if (getDocumentType() == 3
                                || getDocumentType() == 4
                                || getDocumentType() == 5
                                || getDocumentType() == 6) {
                            // The loop runs backwards so removals do not shift indexes that are
                            // still to be visited. This item's old picks are cleared so the dialog
                            // starts empty.
                            for (int i = batchNumberPicked.size() - 1; i >= 0; i--) {
                                if (batchNumberPicked.get(i).getItemCode().equals(item.ItemCode)) {
                                    batchNumberPicked.remove(batchNumberPicked.get(i));
                                }
                            }

                            // For types 3–6 the totals, queries and saved copy are not updated
                            // here. Returning now leaves that to the batch dialog's flow.
                            isBtnSaveClicked = true;
                            showBatchNumbersAlertDialog(item);
                            return;

                        } else if (getDocumentType() == 9) {
                            batchNumbersDialogForPurchases(item);
                            return;
                        }
                    }
                }
                // Sub-sums are recalculated before the line is checked, persisted and totalled, so
                // those steps see the edited values.
                updateAllSubSumLines();
                checkItemBuiltQueries(destList.get(position));
                if (isaPromotionDoc()) {
                    checkPromotions( destList.get(position), "save_changes");
                }
                /**
                 * For save change button
                 */
                if (mDocumentDetails != null && $_id != 0) {
                    this.mSavedDocument.update("sale1", $_id, (SavedDocument.IContentValue) destList.get(position));
                }

                if (!ed_document_global_discount.getText().toString().isEmpty()) {
                    document_global_discount = Double.valueOf(ed_document_global_discount.getText().toString());
                }

                if (document_global_discount != null) {
                    updateDocumentTotal(destList, document_global_discount);
                } else {
                    updateDocumentTotal(destList, 0.0);
                }
                break;
        }

        // This runs after either operation, even when an add was refused, so the catalog row
        // always reflects the current document.
        ItemsCatalogFragment itemsCatalogFragment = (ItemsCatalogFragment) getSupportFragmentManager().findFragmentByTag(ItemsCatalogFragment.class.getSimpleName());

        if (itemsCatalogFragment != null) {
            itemsCatalogFragment.refreshPosition(item.getItemCode());
        }

        AppUtils.hideKeyboard(getCurrentFocus());
    }


    /**
     * Promotions apply only to these document types.
     */
    private boolean isaPromotionDoc() {
        return (globalDocumentType == 1
                || globalDocumentType == 2
                || globalDocumentType == 3
                || globalDocumentType == 4
                || globalDocumentType == 41);
    }

    /**
     * Debounce for fast quantity entry. After 3 seconds, promotions are checked only if the
     * quantity still equals the value captured at the call. Rapid edits cause only the last one to
     * trigger a check. checkPromotions then runs on this background thread, not the UI thread.
     */
    private void checkPromotionsForFastMode(final Item item, final String whichTime, final String qtyFirstTime) {
        Thread newMockup = new Thread() {
            @Override
            public void run() {
                try {
                    sleep(3 * 1000);
                    if (qtyFirstTime.equals(item.getQuantity())) {
                        checkPromotions(item, whichTime);
                    }
                } catch (InterruptedException e) {
                    // An interrupt during the wait only logs the exception, and no promotion check
                    // runs.
                    e.printStackTrace();
                }
            }
        };
        newMockup.start();
    }

	public void checkPromotions(Item mItem, final String action) {
		if (mPermissionsPreferences.getBoolean("enable_promotion", false)) {
			new RetrofitPromotionListController(this, passedBp,
					mItem, 0, promoteUsedList, list -> {
						// Single-promotion path, taken when the result is flagged single or
						// already carries a promote item; otherwise the user picks from a list
						// below.
						if (list.isSinglePromote() || list.getPromoteItem() != null) {
							PromotionList.PromoteItem promoteline = list.getPromoteItem();
							if (promoteline == null) {
								// No promotion applies any more. On "save_changes" every
								// promotion-generated line is dropped, whatever item produced it,
								// and this item's promotion usage is reset to zero; on "add"
								// nothing happens.
								if (list.getPromotesLists().size() == 0) {
									if (action.equals("save_changes")) {
										// Walks backwards so that removing a line does not shift
										// the indexes still to be visited.
										for (int i = destList.size() - 1; i >= 0; i--) {
											if (destList.get(i).getPromoteFromWhichItem() != null) {
												destList.remove(destList.get(i));
											}
										}
										((ReceiptItemAdapter) reciteRecycler
												.getAdapter()).setDataSet(destList);
										for (int j = 0; j < promoteUsedList.size(); j++) {
											if (promoteUsedList.get(j).getPromoteId() == mItem
													.getGetIdInPromote()) {
												promoteUsedList.get(j).setUsed(0);
											}
										}
									}
									return;
								}
							}
							// The promotion id stored on the source item is what later resets this
							// promotion's usage on "save_changes".
							mItem.setGetIdInPromote(list.getPromoteDetails().getPromoteId());
							mItem.setUsedInPromote(list.getPromoteDetails().getMaxRepeats());
							// The promote line is the local item record, repriced from the
							// promotion result and tied to the source item code.
							Item itemp = generalRoomHandler.getItemByCode(list.getPromoteItem().getItemCode());
							itemp.setDiscountPrecent(list.getPromoteItem().getDiscount());
							itemp.setQuantity(String.valueOf(list.getPromoteDetails().getMaxRepeats()));
							itemp.setItemPrice(String.valueOf(list.getPromoteItem().getUnitPriceBeforeDisc()));
							itemp.setItemNetoPrice(String.valueOf(list.getPromoteItem().getUnitPriceAfterDisc()));
							itemp.setLineTotal(String.valueOf(list.getPromoteItem().getTotalRow()));
							itemp.setPromoteFromWhichItem(mItem.getItemCode());

							// Text line ("T") carrying the promotion description, tied to the same
							// source item so it is removed along with it.
							Item promoteItemComent = new Item();
							promoteItemComent.isSpecialLine = true;
							promoteItemComent.LineText = list.getPromoteDetails().getPromoteDescription();
							promoteItemComent.LineType = "T";
							promoteItemComent.setPromoteFromWhichItem(mItem.getItemCode());
							switch(action) {
								case "add":
									// A forced promotion is applied at maxRepeats without asking
									// the user.
									if (list.getPromoteDetails().isForcePromote()) {
										destList.add(itemp);
										destList.add(promoteItemComent);
										((ReceiptItemAdapter) reciteRecycler.getAdapter()).setDataSet(destList);
										lastDocument.updateItem(mItem, String.valueOf(mItem.getDiscountPrecent()), mItem.getItemNetoPrice());
										// Lines are persisted only when the document already has a
										// saved id.
										if (mDocumentDetails != null && $_id != 0) {
											mSavedDocument.insert("sale1", $_id, itemp);
											mSavedDocument.insert("sale1", $_id, promoteItemComent);
										}
										updateDocumentTotal(destList, document_global_discount);
										AppUtils.showAlertDialog(Sales.this, "נוספו שורות מבצע על " + itemp.getItemName()
												+ "\n" + "כמות: " + itemp.getQuantity()
												+ "\n" + "הנחה: " + itemp.getDiscountPrecent()
												+ "\n" + "סך הכל: " + itemp.getLineTotal());
										// Same usage rule as the optional path, but adding
										// maxRepeats instead of a user choice.
										if (promoteUsedList.size() == 0) {
											PromoteUsed promoteUsed = new PromoteUsed();
											promoteUsed.setPromoteId(list.getPromoteDetails().getPromoteId());
											promoteUsed.setUsed(list.getPromoteDetails().getMaxRepeats());
											promoteUsedList.add(promoteUsed);
										} else {
											boolean add = true;
											for (int i = 0; i < promoteUsedList.size(); i++) {
												if (promoteUsedList.get(i).getPromoteId() == list.getPromoteDetails().getPromoteId()) {
													promoteUsedList.get(i).setUsed(promoteUsedList.get(i).getUsed() + list.getPromoteDetails().getMaxRepeats());
													add = false;
													break;
												}
											}
											if (add) {
												PromoteUsed promoteUsed = new PromoteUsed();
												promoteUsed.setPromoteId(list.getPromoteDetails().getPromoteId());
												promoteUsed.setUsed(list.getPromoteDetails().getMaxRepeats());
												promoteUsedList.add(promoteUsed);
											}
										}
									} else {
										// Single-element array so the OK lambda and the spinner
										// listener share one mutable choice.
										int[] selected = {0};
										List<Integer> list2 = new ArrayList<Integer>();
										AlertDialog.Builder alertDialog = new AlertDialog.Builder(Sales.this);
										alertDialog.setView(R.layout.dialog_add_promotion);
										alertDialog.setPositiveButton(R.string.ok, (dialog, which) -> {
											// Quantity and total scale with the chosen repeats,
											// e.g. quantity 2 and total 20.0 at 3 repeats give 6
											// and 60.0.
											itemp.setQuantity(String.valueOf(list.getPromoteItem().getQuantity() * selected[0]));
											itemp.setLineTotal(String.valueOf(list.getPromoteItem().getTotalRow() * selected[0]));
											list2.clear();
											destList.add(itemp);
											destList.add(promoteItemComent);
											dialog.dismiss();
											((ReceiptItemAdapter) reciteRecycler.getAdapter()).setDataSet(destList);
											// Usage keeps one entry per promoteId: an existing
											// entry grows by the chosen repeats, otherwise a new
											// entry starts at that count.
											if (promoteUsedList.size() != 0) {
												boolean add = true;
												for (int j = 0; j < promoteUsedList.size(); j++) {
													if (promoteUsedList.get(j).getPromoteId() == list.getPromoteDetails().getPromoteId()) {
														promoteUsedList.get(j).setUsed(promoteUsedList.get(j).getUsed() + selected[0]);
														add = false;
														break;
													}
												}
												if (add) {
													PromoteUsed promoteUsed = new PromoteUsed();
													promoteUsed.setPromoteId(list.getPromoteDetails().getPromoteId());
													promoteUsed.setUsed(selected[0]);
													promoteUsedList.add(promoteUsed);
												}
											} else {
												PromoteUsed promoteUsed = new PromoteUsed();
												promoteUsed.setPromoteId(list.getPromoteDetails().getPromoteId());
												promoteUsed.setUsed(selected[0]);
												promoteUsedList.add(promoteUsed);
											}
										});
										alertDialog.setNegativeButton(R.string.pod_cancel, (dialog, which) -> dialog.dismiss());
										AlertDialog alert = alertDialog.create();
										// The views from setView exist only once the dialog is
										// shown, so findViewById must come after show().
										alert.show();
										TextView promoteDesTextView = alert.findViewById(R.id._description_item_text);
										promoteDesTextView.setText(list.getPromoteDetails().getPromoteDescription());
										Spinner promotion_repeat_time_spinner = alert.findViewById(R.id.repeat_time_spinner);
										// The spinner offers 1 to maxRepeats; with maxRepeats 3
										// the choices are 1, 2, 3.
										for (int i = 0; i < list.getPromoteDetails().getMaxRepeats(); i++) {
											list2.add(i + 1);
										}
										ArrayAdapter<Integer> adapter = new ArrayAdapter<>(Sales.this,
												android.R.layout.simple_spinner_item, list2);
										adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
										promotion_repeat_time_spinner.setAdapter(adapter);
										promotion_repeat_time_spinner.setSelection(0);
										// Remembers the chosen number of promotion repeats
										promotion_repeat_time_spinner
												.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
													@Override
													public void onItemSelected(AdapterView<?> parent, View view,
															int position, long id) {
														selected[0] = adapter.getItem(position);
													}

													@Override
													public void onNothingSelected(AdapterView<?> parent) {
													}
												});
									}
									break;
								// Drops the previous promote line and description for this item,
								// zeroes its usage, then reruns as "add" so the promotion is
								// recalculated for the edited quantity.
								case "save_changes": {
									for (int k = 0; k < destList.size(); k++) {
										if (!destList.get(k).isSpecialLine) {
											if (destList.get(k).getItemCode().equals(itemp.getItemCode())) {
												destList.remove(destList.get(k));
											}
										}
										if (!destList.isEmpty()) {
											if (destList.get(k).isSpecialLine) {
												if (destList.get(k).LineText.equals(promoteItemComent.LineText)) {
													destList.remove(destList.get(k));
												}
											}
										}
									}
									for (int j = 0; j < promoteUsedList.size(); j++) {
										if (promoteUsedList.get(j)
												.getPromoteId() == mItem
												.getGetIdInPromote()) {
											promoteUsedList.get(j)
													.setUsed(0);
										}
									}
									((ReceiptItemAdapter) reciteRecycler
											.getAdapter()).setDataSet(destList);
									checkPromotions(mItem, "add");
									break;
								}
							}
						} else {
							// Several promotions apply: let the user pick one
							if (!list.getPromotesLists().isEmpty()) {
								Dialog promoteDialog = new Dialog(Sales.this);
								RecyclerView promotionRecyclerView = new RecyclerView(Sales.this);
								promotionRecyclerView.setHasFixedSize(true);
								promotionRecyclerView.setLayoutManager(new LinearLayoutManager(Sales.this));
								promotionRecyclerView.setLayoutParams(new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
								promotionRecyclerView.setAdapter(new PromotionAdapter(Sales.this, list, passedBp,
										mItem, reciteRecycler, promoteDialog, action));
								promoteDialog.addContentView(promotionRecyclerView, new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
								promoteDialog.show();
							}
						}
					}).start();
		}
	}

	/**
	 * Runs only when both the permission and the setting are on; a null item is ignored.
	 */
	public void checkItemBuiltQueries(final Item item){
		if(item == null){
			return;
		}

		if(mPermissionsPreferences.getBoolean("enable_build_queries", false)
				&& mSettingsPreferences.getBoolean("item_udf_in_reciept", false))
		{
			TaskGetItemBuiltQueries task = new TaskGetItemBuiltQueries(this, response -> {
				// On "Fail" the user gets a non-cancelable dialog whose retry button reruns the
				// queries for the same item.
				if(response.equals("Fail")){
					final AlertDialog.Builder builder = new AlertDialog.Builder(Sales.this, R.style.AlertDialogTheme);
					builder.setIcon(R.drawable.ic_refresh_black_24dp);
					builder.setTitle("כשל בהרצת שאילתה מובנית");
					builder.setMessage("חלק מהנתונים לא עודכנו בתעודה.\nלחץ על נסה שנית להשלמת הפעולה.");
					builder.setPositiveButton("נסה שנית", (dialog, which) -> checkItemBuiltQueries(item));
					builder.setNegativeButton("ביטול", null);
					builder.setCancelable(false);
					AlertDialog alert = builder.show();
					TextView messageText = alert.findViewById(android.R.id.message);
					messageText.setGravity(Gravity.CENTER);
					return;
				}

				try {
					JSONObject responseJsonObj = new JSONObject(response);
					// A missing "Error" object throws JSONException, which is only logged;
					// ErrorCode 0 means success and any other code shows the error JSON.
					JSONObject error = responseJsonObj.getJSONObject("Error");
					int errorCode = error.getInt("ErrorCode");
					if(errorCode == 0){
						Gson gson = new Gson();
						UserQuery userQuery = gson.fromJson(response, UserQuery.class);
						if (userQuery != null && userQuery.UserQueryObject != null) {

							item.setItemNetoPrice(String.valueOf(userQuery.UserQueryObject.Price));
							item.setQuantity(String.valueOf(userQuery.UserQueryObject.Quantity));
							item.setDiscountPrecent(userQuery.UserQueryObject.DiscPresent);
							item.setItemPrice(String.valueOf(userQuery.UserQueryObject.PriceBefDi));
							// Line total is quantity times net price, e.g. 3 × 10.0 = 30.0; the
							// discount is already in the net price.
							item.setLineTotal(String.valueOf(userQuery.UserQueryObject.Quantity * userQuery.UserQueryObject.Price));

							if(userQuery.UserQueryObject.UDF_Item_List != null){
								List<DocumentUDFLines> objs = new ArrayList<>();
								for (int i = 0; i < userQuery.UserQueryObject.UDF_Item_List.size(); i++) {
									DocumentUDFLines ob = new DocumentUDFLines();
									UserQuery.UserQueryObject.UDF_Item_List udf = userQuery.UserQueryObject.UDF_Item_List.get(i);
									ob.setCategoryName(udf.CategoryName);
									// A numeric db_Alpha value is reformatted to one decimal in
									// the default locale, e.g. "5" becomes "5.0"; anything that
									// does not parse is kept unchanged.
									if(udf.Type.equals("db_Alpha")){
										try {
											final float value = Float.parseFloat(udf.DefaultValue);
											ob.setDefaultValue(String.format(Locale.getDefault(), "%.1f", value));
										}catch (Exception ex){
											ob.setDefaultValue(udf.DefaultValue);
										}
									}else{
										ob.setDefaultValue(udf.DefaultValue);
									}
									ob.setDescription(udf.Description);
									ob.setFieldID(udf.FieldID);
									ob.setName(udf.Name);
									ob.setTable(udf.Table);
									ob.setType(udf.Type);
									ob.setLineNum(udf.LineNum);
									objs.add(ob);
								}
								item.setUdfObjects(objs);
							}

							// Order: refresh the list, record the line in lastDocument, persist it
							// if the document is saved, then recompute totals from destList.
							reciteRecyclerAdapter.notifyDataSetChanged();
							lastDocument.updateItem(item, String.valueOf(item.getDiscountPrecent()), item.getItemNetoPrice());
							if (mDocumentDetails != null && $_id != 0)
								mSavedDocument.update("sale1", $_id, item);
							updateDocumentTotal(destList, document_global_discount);
						}
					}else{
						AppUtils.showJsonAlertDialog(Sales.this, responseJsonObj, true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			});

			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, createUserQuery(item));
		}
	}

	/**
	 * Builds the request from the item's current values. Price and quantity must parse as doubles
	 * or this throws. CardCode is null when no business partner is set.
	 */
	private UserQuery createUserQuery(Item item) {
		UserQuery userQuery = new UserQuery();
		// Inner classes need an enclosing instance, hence the throwaway outer objects.
		UserQuery.UserQueryObject userObj = new UserQuery().new UserQueryObject();
		userObj.CardCode = (passedBp!=null) ? passedBp.getCardCode() : null;
		userObj.DocType = globalDocumentType;
		userObj.ItemCode = item.getItemCode();
		userObj.Price = Double.parseDouble(item.getItemNetoPrice());
		userObj.Quantity = Double.parseDouble(item.getQuantity());
		userObj.DiscPresent = item.getDiscountPrecent();
		List<UserQuery.UserQueryObject.UDF_Item_List> udf_itemList = new ArrayList<>();
		if(item.getUdfObjects() != null) {
			for (int r = 0; r < item.getUdfObjects().size(); r++) {
				UserQuery.UserQueryObject.UDF_Item_List udf_item = new UserQuery().new UserQueryObject().new UDF_Item_List();
				udf_item.CategoryName = item.getUdfObjects().get(r).getCategoryName();
				udf_item.DefaultValue = item.getUdfObjects().get(r).getDefaultValue();
				udf_item.Description = item.getUdfObjects().get(r).getDescription();
				udf_item.FieldID = item.getUdfObjects().get(r).getFieldID();
				udf_item.Name = item.getUdfObjects().get(r).getName();
				udf_item.Table = item.getUdfObjects().get(r).getTable();
				udf_item.Type = item.getUdfObjects().get(r).getType();
				udf_item.LineNum = item.getUdfObjects().get(r).getLineNum();
				udf_itemList.add(udf_item);
			}
		}else {
			// Without item UDFs, the itemUdfObjectsEmpty template is sent instead.
			for (int r = 0; r < itemUdfObjectsEmpty.size(); r++) {
				UserQuery.UserQueryObject.UDF_Item_List udf_item = new UserQuery().new UserQueryObject().new UDF_Item_List();
				udf_item.CategoryName = itemUdfObjectsEmpty.get(r).getCategoryName();
				udf_item.DefaultValue = itemUdfObjectsEmpty.get(r).getDefaultValue();
				udf_item.Description = itemUdfObjectsEmpty.get(r).getDescription();
				udf_item.FieldID = itemUdfObjectsEmpty.get(r).getFieldID();
				udf_item.Name = itemUdfObjectsEmpty.get(r).getName();
				udf_item.Table = itemUdfObjectsEmpty.get(r).getTable();
				udf_item.Type = itemUdfObjectsEmpty.get(r).getType();
				udf_item.LineNum = itemUdfObjectsEmpty.get(r).getLineNum();
				udf_itemList.add(udf_item);
			}
		}
		userObj.UDF_Item_List = udf_itemList;
		userQuery.UserQueryObject = userObj;
		return userQuery;
	}

	/**
	 * Fast mode starts a new thread per call, waits 3 seconds, and runs the queries only if the
	 * quantity still equals the value passed in. Earlier edits are skipped once the quantity has
	 * moved on, so only the last edit triggers a query.
	 */
	public void checkItemBuiltQueriesForFastMode(final Item currentItem, final String quantity){
		Thread thread = new Thread(){
			@Override
			public void run(){
				try {
					sleep(3000);
					// Run the queries only if the quantity did not change meanwhile
					if(quantity.equals(currentItem.getQuantity())) {
						checkItemBuiltQueries(currentItem);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

    @SuppressWarnings("ConstantConditions")
    public void createDocument_CopyTo(){
        // Pop up an End-Clients Alert Setup_Dialog, if any.
        if (!mSettingsPreferences.getString("alert_message_for_document", "").isEmpty()
                && !alertConfirmed) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this,
                    android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
            builder.setTitle(getString(R.string.alert_before_create_document))
                    .setMessage(mSettingsPreferences.getString("alert_message_for_document", ""))
                    .setPositiveButton("הפק", (dialog, which) -> {
                        // Set before re-entering so the second call skips the alert. It is reset
                        // to false once the document is built, so the next document shows the
                        // alert again.
                        alertConfirmed = true;
                        createDocument_CopyTo();
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
            return;
        }

        // The delivery-date prompt applies only to copy-to types 2 and 3 and to the two actions
        // below. A non-null date_from_calender_dialog means a date was already chosen, so re-entry
        // goes past it.
        if(mPermissionsPreferences.getBoolean("remind_set_delivery_date", false)) {
            Intent intent = getIntent();
            String action = intent.getAction();
            int copyToDocumentType = intent.getIntExtra("document_copy_to_document_type", 0);
            if(copyToDocumentType == 2 || copyToDocumentType == 3
                    || (action != null && action.equals("ACTION_SALES_ORDERS"))
                        || (action != null && action.equals("ACTION_SALES_DELIVERY_NOTES"))) {
                if (date_from_calender_dialog == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this,
                            android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
                    builder.setCancelable(false);
                    @SuppressLint("InflateParams") View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_select_delivery_date, null);
                    builder.setView(dialogLayout);
                    builder.setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
                    });

                    final AlertDialog dialog = builder.create();
                    dialog.show();
                    // Buttons exist only after show(). The positive button stays hidden unless a
                    // suggested date is computed below.
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);

                    LinearLayout todayLinearLayout = (LinearLayout) dialogLayout.findViewById(R.id.delivery_date_today);
                    LinearLayout chooseDateLinearLayout = (LinearLayout) dialogLayout.findViewById(R.id.delivery_date_choose_date);
                    final TextView deliveryDateTextView = (TextView) dialogLayout.findViewById(R.id.delivery_days_text);

                    // Set the number of days for delivery date from shared preferences.
                    final int reminderDays = mSettingsPreferences.getInt("delivery_date_day", 0);

                    // Only 1 to 31 days gives a suggestion. The default 0 or any other value
                    // leaves the OK button hidden, so the user must pick today or a date.
                    if(reminderDays > 0 && reminderDays <= 31) {

                        // Suggested delivery date: today plus the configured number of days.
                        Calendar c = Calendar.getInstance();
                        // Calendar is lenient here, so the day of year rolls over into the next
                        // year. For example, day 364 plus 5 in a 365-day year becomes day 4 of the
                        // following year.
                        c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) + reminderDays);

                        try {
                            // Get Active days from the shared preferences.
                            Set<String> activeDays = mSettingsPreferences.getStringSet("active_days",null);

                            // With configured active days the date is moved by
                            // validateBusinessDay. Without them, only Saturday is pushed to
                            // Sunday. If an exception is thrown, the date is left as computed.
                            if (activeDays != null && activeDays.size() > 0){
                                // Move the date to a valid business day.
                                validateBusinessDay(activeDays, c);
                            }else{
                                if(c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY){
                                    // We are Saturday, change to Sunday
                                    c.set(Calendar.DAY_OF_YEAR,c.get(Calendar.DAY_OF_YEAR)+1);
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        // Prepare the Date string to the required format, which is: dateDocument
                        final String dateDocument;
                        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                        dateDocument = format.format(c.getTime());

                        // Set delivery date text view with message and date.
                        final String setTo = String.format("%s: %s",
                                getString(R.string.permissions_settings_activity_reminder_delivery_date_message)
                                ,dateDocument);
                        deliveryDateTextView.setText(setTo);

                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);

                        // Replacing the listener after show() overrides the dialog's own click
                        // handling, so the stored date is set before re-entry.
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
                            dialog.dismiss();
                            document_delivery_date = dateDocument;
                            // Setting this field makes the re-entered call skip the prompt, and it
                            // takes precedence over document_delivery_date.
                            date_from_calender_dialog = dateDocument;
                            createDocument_CopyTo();
                        });

                    }else{
                        deliveryDateTextView.setVisibility(View.GONE);
                    }

                    // The "today" option takes no business-day adjustment.
                    todayLinearLayout.setOnClickListener(view -> {
                        dialog.dismiss();
                        document_delivery_date = AppUtils.getTodayDate();
                        date_from_calender_dialog = AppUtils.getTodayDate();
                        createDocument_CopyTo();
                    });

                    chooseDateLinearLayout.setOnClickListener(view -> {
                        Calendar cal = Calendar.getInstance();
                        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                                new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                        deliveryDateTextView.setVisibility(View.GONE);
                                        Calendar c = Calendar.getInstance();
                                        // monthOfYear is 0-based, like Calendar.MONTH, so it is
                                        // passed on as is.
                                        c.set(year, monthOfYear, dayOfMonth);

                                        try {
                                            // Get Active days from the shared preferences.
                                            Set<String> activeDays  = mSettingsPreferences.getStringSet("active_days",null);

                                            if (activeDays != null && activeDays.size() > 0){
                                                // Move the date to a valid business day.
                                                validateBusinessDay(activeDays, c);
                                            }else{
                                                if(c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY){
                                                    // We are Saturday, change to Sunday
                                                    c.set(Calendar.DAY_OF_YEAR,c.get(Calendar.DAY_OF_YEAR)+1);
                                                }
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }

                                        // Prepare the Date string to the required format, which is: dateDocument
                                        final String dateDocument;
                                        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                                        dateDocument = format.format(c.getTime());

                                        document_delivery_date = dateDocument;
                                        date_from_calender_dialog = dateDocument;
                                        createDocument_CopyTo();
                                    }
                                },cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                        datePickerDialog.show();
                    });
                    // All three choices continue by calling this method again.
                    return;
                }
            }
        }

        if (handler == null) {
            handler = new LastDocumentHandler(this);
        }

        // get the Salesman active account from DB.
        SalesMan salesMan = handler.getActiveSalesMan();


        /*
         * Before generating the document, validate the storage management
         * (bin locations) of its items, in case it is enabled.
         */

        // Validate Storage Management and operation takes place only if its not draft document.
        if(!this.isCreatingDraftDocument) {

            // Get default warehouse object from DB based on default settings.
            Warehouse warehouse = generalRoomHandler
                    .getWarehouse(mSettingsPreferences.getString("default_warehouse_id", "00"));
            // Bin locations are checked only for non-draft documents of types 9, 5 and 6 whose
            // default warehouse uses bin allocation. A warehouse that is not found skips the
            // check.
            if (warehouse != null && warehouse.IsBinAllocation) {
                // Check if storage management is enabled and validate it.
                // It is validated for document types 9, 5 and 6.

                if (globalDocumentType == 9 || globalDocumentType == 5 || globalDocumentType == 6) {
                    ImageView itemLocationImg = new ImageView(this);
                    itemLocationImg.setImageResource(R.drawable.wms_location);
                    // Iterate list of items, and validate bin locations are available.
                    for (int i = 0; i < destList.size(); i++) {
                        // The first line without a bin allocation list stops creation. No re-entry
                        // follows, so the user must start again.
                        if (destList.get(i).getBinAllocationList() == null) {
                            final Dialog dialog = new Dialog(this);
                            dialog.setContentView(R.layout.dialog_bin_location);

                            Button ok = (Button) dialog.findViewById(R.id.btn_ok);
                            ok.setOnClickListener(v -> dialog.dismiss());
                            dialog.show();
                            return;
                        }

                    }
                }
            }
        }

        Calendar c = Calendar.getInstance();
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        int mMonth = c.get(Calendar.MONTH);
        int mYear = c.get(Calendar.YEAR);

        int document_type = globalDocumentType;

        Document document = new Document(this);
        document.setBPCard(this.passedBp);
        if (mPermissionsPreferences.getBoolean("force_agent_to_doc", true)) {
            document.setSlp(salesMan);
        }
        document.setContactPersonCode(0);

        if(date_from_calender_dialog == null) {
            document.setDateDelivery(document_delivery_date);
        } else{
            document.setDateDelivery(date_from_calender_dialog);
        }
        if (globalPostingDateDoc != null) {
            document.setDatePosting(globalPostingDateDoc);
        } else {
            document.setDatePosting(AppUtils.getTodayDate());
        }

        // The document currency is always ILS on this path.
        String currencyType = "ILS";

        document.setDocCurrency(currencyType);
        document.setDocumentType(document_type);
        // When nothing is selected, these fields fall back to 0, null and 0.
        document.ownerId = mSelectedEmployee != null ? mSelectedEmployee.getEmployeeID() : 0;
        document.projectID = mSelectedProject != null ? mSelectedProject.PrjCode : null;
        document.trnspCode = mSelectedShipTypeList != null ? mSelectedShipTypeList.TrnspCode : 0;

        // lastDocument must be set before this point, because it is dereferenced.
        document.setDiscountPrecent(lastDocument.getDocumentDiscount());

        SharedPreferences sharedPreferences = getSharedPreferences("current_document", MODE_PRIVATE);
        document.setComment(sharedPreferences.getString("comments", null));
        alertConfirmed = false;

        // After the loop, item holds the last line, or a new Item if destList is empty. It is
        // passed to the serial and batch dialogs below.
        Item item = new Item();
        for(int i = 0; i < destList.size(); ++i){
            item = destList.get(i);
            document.setItem(item);
        }

        if(selectedSerialNumbers != null && selectedSerialNumbers.size() > 0) {
            document.setSerial_number_list(selectedSerialNumbers);
        }
        if(selectedBatchNumbers != null && selectedBatchNumbers.size() > 0){
            document.setBatch_number_list(selectedBatchNumbers);
        }

        if (mDataSet_udf != null && !mDataSet_udf.isEmpty()) {
            document.setUdfObject(mDataSet_udf);
        }

        // Check to see if we have to create a draft or not document.
        if (isCreatingDraftDocument){
            document.setDraftDocument(true);
        }

        if (customer_ref_no != null && !customer_ref_no.equals("")){
            document.setNumAtCard(customer_ref_no);
        }

        // The first unpacked line stops the flow. Continuing from this dialog goes straight to
        // sending and skips the serial and batch steps below.
        if (mPermissionsPreferences.getBoolean("show_warning_doc_without_packs", false)) {
            for (int i = 0; i < document.getItemList().size(); i++) {
                if (!document.getItemList().get(i).isPODSelected) {
                    // With this setting on, the user only gets a notice and cannot continue.
                    if (mPermissionsPreferences.getBoolean("disable_creating_doc_items_not_packed", false)) {
                        AppUtils.showAlertDialog(this, getString(R.string.items_not_in_packs));
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(R.string.items_not_in_packs);
                        builder.setPositiveButton(getString(R.string.sales_button_generate_draft_label), (dialog, which) -> continueCreateDocumentCopyTo(document));
                        builder.setNegativeButton(android.R.string.cancel, null);
                        builder.show();
                    }
                    return;
                }
            }
        }

        /*
          Check whether serial numbers support is on.
        */

        if(mSettingsPreferences.getBoolean("enable_support_serial_numbers", false)) {
            // This step runs only while isSerialMissing is still true.
            if (isSerialMissing) {
                if(checkSupportSerialOrBatchNumber()){
                    boolean flag;
                    missingBCList = new ArrayList<>();
                    for (int i = 0; i < document.getItemList().size(); i++) {
                        flag = false;
                        // Lines are matched by index, so the document's item list must line up
                        // with destList one to one. The code looked up must also exist in the
                        // local item table, because the result is dereferenced.
                        if(generalRoomHandler.getItemByCode(document.getItemList().get(i).getItemCode()).isSN()) {
                            if(!destList.get(i).isSN()){
                                flag = true;
                            }
                        }
                        if(flag){
                            destList.get(i).setLineNum(i);
                            missingBCList.add(destList.get(i));
                        }
                    }
                    // selectedBatchNumbers must be non-null here, because its size is read.
                    if (missingBCList.size() > 0 && selectedBatchNumbers.size() == 0) {
                        SerialNumbersDialog dialogFragment = SerialNumbersDialog.getInstance(this, null, item,
                                document, selectedSerialNumbers, missingBCList, null);
                        dialogFragment.setArguments(new Bundle());
                        dialogFragment.show(getSupportFragmentManager(), SerialNumbersDialog.class.getSimpleName());

                        // Cleared so the re-entered call skips the serial step instead of showing
                        // this dialog again.
                        isSerialMissing = false;
                        return;
                    } else {
                        if (selectedBatchNumbers.size() != 0) {
                            document.setSerial_number_list(selectedSerialNumbers);
                        }
                    }

                }else{
                    if (globalDocumentType == 9) {
                            for (int i = 0; i < document.getItemList().size(); i++) {
                                if (generalRoomHandler.getItemByCode(document.getItemList().get(i).getItemCode()).isSN()) {
                                    if(!destList.get(i).isSN()) {
                                        // missingBCList is appended to, not rebuilt, on this path.
                                        // The selected mark keeps a line from being added twice
                                        // across repeated calls.
                                        if (!destList.get(i).selected) {
                                            destList.get(i).setLineNum(i);
                                            destList.get(i).selected = true;
                                            destList.get(i).setLineNum(i);
                                            missingBCList.add(destList.get(i));
                                        }
                                    }
                                }
                            }
                            if (missingBCList.size() > 0) {
                                // Only the first missing item is prompted for per call.
                                serialNumbersDialogForPurchases(missingBCList.get(0));
                                return;
                            }
                    }
                }
            }
        }

        // When batch support is on, this block always returns, so the last line of the method runs
        // only when batch support is off.
        if (mSettingsPreferences.getBoolean("enable_support_bach_numbers", false)) {

            // The list is rebuilt on every call in this branch.
            if(checkSupportSerialOrBatchNumber()){
                missingBCList = new ArrayList<>();
                for (int i = 0; i < document.getItemList().size(); i++) {
                    boolean f = false;
                    if(generalRoomHandler.getItemByCode(document.getItemList().get(i).getItemCode()).isBC()) {
                        if(!destList.get(i).isBC()){
                            f = true;
                        }
                    }
                    if(f){
                        missingBCList.add(destList.get(i));
                    }
                }
                if (missingBCList.size() > 0) {
                    BachNumberDialog bachNumberDialog = BachNumberDialog.getInstance(null, item,
                            batchNumberPicked,document,missingBCList,null);
                    bachNumberDialog.setArguments(new Bundle());
                    bachNumberDialog.show(getSupportFragmentManager(),BachNumberDialog.class.getSimpleName());
                }else{
                    // An empty selection falls back to the batches picked in the dialog.
                    if(selectedBatchNumbers.size() ==0){
                        document.setBatch_number_list(batchNumberPicked);
                    }else{
                        document.setBatch_number_list(selectedBatchNumbers);
                    }
                    continueCreateDocumentCopyTo(document);
                }
            }else{
                if (globalDocumentType == 9) {
                    // Missing batch lines are collected only on the first pass. Later calls reuse
                    // the list that the dialog edits.
                    if(isBatchMissing){
                        for (int i = 0; i < document.getItemList().size(); i++) {
                            boolean check1 = false;
                            if(generalRoomHandler.getItemByCode(document.getItemList().get(i).getItemCode()).isBC()) {
                                if(!destList.get(i).isBC()){
                                    check1 = true;
                                }
                                if(check1){
                                    missingBCList.add(destList.get(i));
                                }
                            }
                        }
                        isBatchMissing = false;
                    }

                    // Nothing left to fill, so the document is sent.
                    if(missingBCList.size() ==0){
                        continueCreateDocumentCopyTo(document);
                        return;
                    }


                    final Dialog dialog = new Dialog(this);
                    dialog.setContentView(R.layout.dialog_missing_batch);

                    RecyclerView recycler = (RecyclerView) dialog.findViewById(R.id.missing_bn_recycler);
                    recycler.setLayoutManager(new LinearLayoutManager(this));
                    recycler.setHasFixedSize(true);
                    dialog.setCancelable(false);
                    recycler.setAdapter(new MissingBatchNumInPurchaseAdapter(this, missingBCList, dialog,selectedBatchNumbers));

                    ImageButton close = (ImageButton) dialog.findViewById(R.id.close_dialog);
                    ImageButton save = (ImageButton) dialog.findViewById(R.id.save_settings);

                    // Closing keeps missingBCList as it is, so the next attempt shows this dialog
                    // again.
                    close.setOnClickListener(v -> dialog.dismiss());

                    // Clearing the list is what lets the next call continue. With isBatchMissing
                    // already false, the next call finds the list empty and sends the document.
                    save.setOnClickListener(v -> {
                        missingBCList.clear();
                        dialog.dismiss();
                    });
                    dialog.show();
                }else{
                    continueCreateDocumentCopyTo(document);
                }
            }
            return;
        }
        continueCreateDocumentCopyTo(document);
    }

    // Whether serial and batch numbers are picked for the current document type and copy source.
    private boolean checkSupportSerialOrBatchNumber() {
        boolean flag = false;
        // Type 3 qualifies only when not a draft, and type 5 always. The other pairs qualify only
        // as copies from 1 or 2 into 4, or from 4 into 6.
        if((!isCreatingDraftDocument && globalDocumentType == 3)
                || globalDocumentType == 5
                || (copyTo_doc_base_type == 1 && globalDocumentType == 4)
                || (copyTo_doc_base_type == 4 && globalDocumentType == 6)
                ||(copyTo_doc_base_type == 2 && globalDocumentType == 4)){
            flag = true;
        }
        return flag;
    }

    public void continueCreateDocumentCopyTo(Document document){
        if (AppUtils.isDeviceOnline(Sales.this)) {
            // A null JSON sends nothing and leaves the buttons enabled.
            JSONObject documentJSON = document.createDocument_CopyTo_JSON(Sales.this, copyTo_doc_base_type,copyTo_doc_base_number);
            if(documentJSON != null) {
                // Disabled before the task starts, so a second send cannot begin while this one
                // runs.
                setAllFabEnabled(false);
                // Run the task that sends the document JSON to the server.
                new Task_Create_Document_CopyTo(this).
                        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, documentJSON.toString());
            }
        } else {
            // Offline, the document is queued to send later instead of being sent now.
            final AlertDialog.Builder builder = new AlertDialog.Builder(Sales.this);
            builder.setTitle(getString(R.string.sales_no_internet_connection_snack_bar))
                    .setMessage(getString(R.string.sales_no_internet_send_later_message))
                    .setPositiveButton(android.R.string.ok,(dialog, which) -> {
                        // split[0] is the dd/MM/yyyy part and split[1] the HH:mm part, stored
                        // separately in the queue entry.
                        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                        Date date_send = new Date();
                        final String d = formatter.format(date_send);
                        final String[] split = d.split(" ");
                        Send_later send_later = new Send_later();

                        // The JSON is built again here and must not be null, because toString is
                        // called on it.
                        JSONObject documentJSON = document
                                .createDocument_CopyTo_JSON(Sales.this, copyTo_doc_base_type,copyTo_doc_base_number);

                        send_later.documentJson = documentJSON.toString();
                        // The document must have at least one line, because the first line's
                        // BaseLine is read.
                        send_later.docNum = document.getItemList().get(0).BaseLine;
                        send_later.docType = getDocumentType();

                        send_later.status = "waiting";
                        send_later.sendDate = split[0];
                        send_later.sendTime = split[1];
                        send_later.sendType = 4;

                        sddbHandler = SDDBHandler.getInstance(Sales.this);
                        sddbHandler.insertSendLaterDocument(send_later);
                        // The document is cleared only after the queue insert.
                        clearDocument();
            }).setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
    }



    @Override
    public void  on_Create_Document_CopyTo_Finished (String data, int code){

        // The code received here is dropped. The shared handler always sees 0.
        on_Create_Document_Finished (data, 0);
    }


    /**
     * Builds a Document from the screen state and either sends it or queues it offline. Each gate
     * before the build (alert, warehouse choice, delivery date) shows a dialog and returns; the
     * dialog's confirm action calls this method again. The answer is kept in a field
     * (alertConfirmed, returnsWarehouseCode, salesWarehouseCode, document_delivery_date) so that
     * gate is passed on re-entry.
     */
    private void createDocument() {

        Document document; // this is the document that will be sent to the service layer

        if (destList != null && destList.isEmpty()) {
            Toast.makeText(this, getResources().getString(R.string.sales_toast_cant_create_empty_document), Toast.LENGTH_LONG).show();
            return;
        }

        // A non-empty alert text must be confirmed once per document. The confirm button sets
        // alertConfirmed and re-enters.
        if (!mSettingsPreferences.getString("alert_message_for_document", "").isEmpty()) {
            if (!alertConfirmed) {
                new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                        .setTitle(getString(R.string.alert_before_create_document))
                        .setMessage(mSettingsPreferences.getString("alert_message_for_document", ""))
                        .setPositiveButton("הפק", (d, i) -> {
                            alertConfirmed = true;
                            createDocument();
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();

                return;
            }
        }

        // Type 5 reads its warehouses from "selected_warehouses"; every other type reads
        // "sales_selected_warehouses".
        if (globalDocumentType == 5) {
            Set<String> selectedWarehousesReturns = mSettingsPreferences.getStringSet("selected_warehouses", null);

            if (selectedWarehousesReturns != null) {
                // With exactly one configured code it is used directly, with no dialog. This
                // overwrites any earlier choice.
                if (selectedWarehousesReturns.size() == 1) {
                    try {
                        ArrayList<String> list = new ArrayList<>(selectedWarehousesReturns);
                        returnsWarehouseCode = list.get(0);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (selectedWarehousesReturns.size() > 1) {
                    // Only asks when no code is chosen yet. Re-entry from the OK button finds it
                    // set and skips the dialog.
                    if (returnsWarehouseCode == null) {
                        List<Warehouse> whList = generalRoomHandler.getAllWarehouses();
                        List<Warehouse> selected = new ArrayList<>();

                        // Keep Warehouses objects that match the selected codes
                        for (int i = 0; i < whList.size(); i++) {
                            if (selectedWarehousesReturns.contains(whList.get(i).getWhsCode())) {
                                selected.add(whList.get(i));
                            }
                        }

                        if (selected.size() > 0) {
                            // Preselects the first row to match checked index 0 below, so OK
                            // without tapping a row still yields a code.
                            returnsWarehouseCode = selected.get(0).getWhsCode();

                            // Row text is forced to black so it stays readable on the light dialog
                            // theme used below.
                            ArrayAdapter<Warehouse> adapter = new ArrayAdapter<Warehouse>(getApplicationContext(), android.R.layout.simple_list_item_single_choice, selected) {
                                @Override
                                public View getView(int position, View convertView, ViewGroup parent) {
                                    View view = super.getView(position, convertView, parent);
                                    TextView tv = view.findViewById(android.R.id.text1);
                                    tv.setTextColor(getResources().getColor(android.R.color.black));
                                    return view;
                                }
                            };

                            new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                                    .setTitle(getString(R.string.sales_select_warehouse_title))
                                    .setSingleChoiceItems(adapter, 0, (dialog, i) -> {
                                        Warehouse selectedWarehouse = adapter.getItem(i);
                                        if (selectedWarehouse != null) {
                                            returnsWarehouseCode = selectedWarehouse.getWhsCode();
                                        }
                                    })
                                    .setNegativeButton(android.R.string.cancel, (dialog, i) -> {
                                        // Cancel clears the choice and creates nothing; the next
                                        // attempt asks again.
                                        returnsWarehouseCode = null;
                                        dialog.dismiss();
                                    })
                                    .setPositiveButton(android.R.string.ok, (dialog, i) -> {
                                        dialog.dismiss();
                                        createDocument();
                                    })
                                    .setCancelable(false)
                                    .show();

                            return;
                        } else {
                            // None of the configured codes exist in the local warehouse table, so
                            // creation stops.
                            new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                                    .setMessage(getString(R.string.sales_select_warehouse_no_warehouses))
                                    .setPositiveButton(android.R.string.ok, null)
                                    .show();

                            return;
                        }
                    }
                }
            }
        } else {
            Set<String> selectedWarehousesSales = mSettingsPreferences.getStringSet("sales_selected_warehouses", null);

            // "00" means no default warehouse. A real default is added to the candidates. For
            // example, selected {"01"} plus default "02" gives two codes and the dialog is shown.
            // A default equal to the selected code leaves one.
            if (!mSettingsPreferences.getString("default_warehouse_id", "00").equals("00")) {
                if (selectedWarehousesSales != null) {
                    selectedWarehousesSales.add(mSettingsPreferences.getString("default_warehouse_id", "00"));
                }
            }

            if (selectedWarehousesSales != null) {
                if (selectedWarehousesSales.size() == 1) {
                    try {
                        ArrayList<String> list = new ArrayList<>(selectedWarehousesSales);
                        salesWarehouseCode = list.get(0);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (selectedWarehousesSales.size() > 1) {
                    // Same rule as the returns branch: ask only when no sales code has been
                    // chosen.
                    if (salesWarehouseCode == null) {
                        List<Warehouse> whList = generalRoomHandler.getAllWarehouses();
                        List<Warehouse> selected = new ArrayList<>();

                        // Keep Warehouses objects that match the selected codes
                        for (int i = 0; i < whList.size(); i++) {
                            if (selectedWarehousesSales.contains(whList.get(i).getWhsCode())) {
                                selected.add(whList.get(i));
                            }
                        }

                        if (selected.size() > 0) {
                            // Preselects the first row to match checked index 0, as in the returns
                            // branch.
                            salesWarehouseCode = selected.get(0).getWhsCode();

                            ArrayAdapter<Warehouse> adapter = new ArrayAdapter<Warehouse>(getApplicationContext(), android.R.layout.simple_list_item_single_choice, selected) {
                                @Override
                                public View getView(int position, View convertView, ViewGroup parent) {
                                    View view = super.getView(position, convertView, parent);
                                    TextView tv = view.findViewById(android.R.id.text1);
                                    tv.setTextColor(getResources().getColor(android.R.color.black));
                                    return view;
                                }
                            };

                            new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                                    .setTitle(getString(R.string.sales_select_warehouse_title))
                                    .setSingleChoiceItems(adapter, 0, (dialog, i) -> {
                                        Warehouse selectedWarehouse = adapter.getItem(i);

                                        if (selectedWarehouse != null) {
                                            salesWarehouseCode = selectedWarehouse.getWhsCode();
                                        }
                                    })
                                    .setNegativeButton(android.R.string.cancel, (dialog, i) -> {
                                        // Cancel clears the choice and stops creation.
                                        salesWarehouseCode = null;
                                        dialog.dismiss();
                                    })
                                    .setPositiveButton(android.R.string.ok, (dialog, i) -> {
                                        dialog.dismiss();
                                        createDocument();
                                    })
                                    .setCancelable(false)
                                    .show();

                            return;
                        } else {
                            new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                                    .setMessage(getString(R.string.sales_select_warehouse_no_warehouses))
                                    .setPositiveButton(android.R.string.ok, null)
                                    .show();

                            return;
                        }
                    }
                }
            }
        }

        //get dialog for delivery date
        boolean mandatoryDeliveryDate = mPermissionsPreferences.getBoolean("remind_set_delivery_date", false);

        if (mandatoryDeliveryDate) {
            String action = getIntent().getAction();
            // The delivery-date prompt applies only to sales orders and delivery notes, and only
            // while no date is set. After a choice, re-entry skips it.
            if ((action != null && (action.equals("ACTION_SALES_ORDERS") || action.equals("ACTION_SALES_DELIVERY_NOTES"))) && document_delivery_date == null) {
                AlertDialog.Builder selectDeliveryDateDialog = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);

                selectDeliveryDateDialog.setCancelable(false);

                View alertDialogView = getLayoutInflater().inflate(R.layout.dialog_select_delivery_date, null);

                selectDeliveryDateDialog.setView(alertDialogView);

                // An empty listener is needed so the builder creates the button. Its click is
                // replaced after show(), since getButton only returns it once the dialog is shown.
                selectDeliveryDateDialog.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // do nothing just to set a custom button to alert dialog
                });

                AlertDialog dialog = selectDeliveryDateDialog.create();

                dialog.show();

                // Hidden until a suggested date is computed; it is shown again below only for a
                // valid day count.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);

                LinearLayout deliveryToday = alertDialogView.findViewById(R.id.delivery_date_today);

                LinearLayout deliveryChooseDate = alertDialogView.findViewById(R.id.delivery_date_choose_date);

                TextView deliveryDaysText = alertDialogView.findViewById(R.id.delivery_days_text);

                int deliveryDays = mSettingsPreferences.getInt("delivery_date_day", 0);

                String deliveryDayFormatted = null;

                // Only 1 to 31 days yields a suggestion. The default 0, or anything outside the
                // range, hides the text and leaves just "today" and "choose date".
                if (deliveryDays > 0 && deliveryDays <= 31) {
                    Calendar c = Calendar.getInstance();

                    // Calendar is lenient by default, so going past the last day of the year rolls
                    // into the next year. For example, day 364 plus 5 becomes day 369, which
                    // normalises to early January.
                    c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) + deliveryDays);

                    try {
                        // move the delivery day off non-business days
                        Set<String> activeDays = mSettingsPreferences.getStringSet("active_days", null);

                        // When active days are configured they decide the move. Otherwise only
                        // Saturday is skipped, moving the date to Sunday.
                        if (activeDays != null && activeDays.size() > 0) {
                            validateBusinessDay(activeDays, c);
                        } else {
                            if (c.get(Calendar.DAY_OF_WEEK) == (Calendar.SATURDAY)) {
                                c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) + 1);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    @SuppressLint("SimpleDateFormat") SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

                    deliveryDayFormatted = sdfDate.format(c.getTime());

                    deliveryDaysText.setText(String.format("%s: %s", getString(R.string.permissions_settings_activity_reminder_delivery_date_message), deliveryDayFormatted));

                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);

                    String finalDeliveryDayFormatted = deliveryDayFormatted;
                    AlertDialog finalDialog = dialog;
                    // Replacing the listener keeps the dialog from closing before the date is
                    // stored; it is dismissed here explicitly.
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
                        finalDialog.dismiss();

                        document_delivery_date = finalDeliveryDayFormatted;

                        createDocument();
                    });
                } else {
                    deliveryDaysText.setVisibility(View.GONE);
                }

                AlertDialog finaldialog1 = dialog;
                deliveryToday.setOnClickListener(view -> {
                    finaldialog1.dismiss();

                    // "Today" sets the date and re-enters, passing this gate.
                    document_delivery_date = AppUtils.getTodayDate();

                    createDocument();
                });

                // Picking a date here only stores and shows it; the dialog stays open and nothing
                // is created. The user must still tap "today" or OK to re-enter, and the picked
                // date then wins.
                deliveryChooseDate.setOnClickListener(view -> {
                    Calendar myCalendar = Calendar.getInstance();

                    DatePickerDialog.OnDateSetListener date = (view1, year, monthOfYear, dayOfMonth) -> {

                        // monthOfYear is 0-based like Calendar.MONTH, so it is set unchanged.
                        myCalendar.set(Calendar.YEAR, year);
                        myCalendar.set(Calendar.MONTH, monthOfYear);
                        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        @SuppressLint("SimpleDateFormat") String myFormat = "dd/MM/yyyy";
                        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);

                        date_from_calender_dialog = sdf.format(myCalendar.getTime());

                        deliveryDaysText.setText(String.format("%s: %s", getString(R.string.permissions_settings_activity_reminder_delivery_date_message), date_from_calender_dialog));
                    };

                    new DatePickerDialog(this, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                });

                // Creation waits for a choice in the dialog, which calls this method again.
                return;
            } // if
        } // if

        // Created lazily on first use.
        if (handler == null) {
            handler = new LastDocumentHandler(this);
        }

        SalesMan mSalesMan = handler.getActiveSalesMan();

        int supplierGoodsReceiptPO_ActivityRoot = globalDocumentType;

        /**
         * Only bin allocate in case of final document creation
         * In case of creating draft document, the
         * check will be skipped
         * */
        if (isCreatingDraftDocument == false) {
            Warehouse userSelectedWarehouse = generalRoomHandler.getWarehouse(mSettingsPreferences.getString("default_warehouse_id", "00"));

            if (userSelectedWarehouse != null) {
                // Bin allocation is enforced only for final documents, on goods receipt PO or
                // types 5 and 6, when the default warehouse uses bins.
                if ((intent != null && intent.getAction() != null &&
                        intent.getAction().equals("ACTION_PURCHASES_GOODS_RECEIPT_PO") && userSelectedWarehouse.IsBinAllocation) ||
                        (supplierGoodsReceiptPO_ActivityRoot == 6 && userSelectedWarehouse.IsBinAllocation) ||
                        (supplierGoodsReceiptPO_ActivityRoot == 5 && userSelectedWarehouse.IsBinAllocation)) {
                    // The first item without a bin allocation list blocks creation. A notice is
                    // shown and nothing re-enters.
                    for (int i = 0; i < destList.size(); i++) {
                        if (destList.get(i).getBinAllocationList() == null) {
                            final Dialog dialog = new Dialog(this);
                            dialog.setContentView(R.layout.dialog_bin_location);

                            Button ok = dialog.findViewById(R.id.btn_ok);

                            ok.setOnClickListener(v -> dialog.dismiss());

                            dialog.show();
                            return;
                        }
                    }
                }
            }
        }


        // ## 1 ##
        // set BP
        BPCard mBusinessPartner = passedBp;

        // create new Document
        document = new Document(this);

        // set BP for current Document
        document.setBPCard(mBusinessPartner);

        // set salesMan for current Document
        if (mPermissionsPreferences.getBoolean("force_agent_to_doc", true))
            document.setSlp(mSalesMan);

        // set customer reference no.
        if (customer_ref_no != null)
            if (!customer_ref_no.equals(""))
                document.setNumAtCard(customer_ref_no);

        // customize address 1
        if (additional_options_address_to_bill != null) {
            document.setAddress(additional_options_address_to_bill);
        }

        // customize address 2
        if (additional_options_address_to_ship != null) {
            document.setAddress2(additional_options_address_to_ship);
        }

        // Explicit null keeps an address code from a previous selection off this document.
        if (mBillAddress != null) {
            document.BillToCode = mBillAddress.getAddressId();
        } else
            document.BillToCode = null;

        if (mShipAddress != null) {
            document.ShipToCode = mShipAddress.getAddressId();
        } else
            document.ShipToCode = null;

        // set contact person for current document
        if (selectedContactPerson == null) {
            // 0 stands for no contact person.
            document.setContactPersonCode(0);
        } else {
            document.setContactPersonCode(selectedContactPerson.getContactCode());
        }

        // A date picked in the calendar dialog takes precedence and overwrites
        // document_delivery_date, even when the user then tapped "today" or the suggested date to
        // continue.
        if (date_from_calender_dialog != null)
            if (!date_from_calender_dialog.equals(""))
                document_delivery_date = date_from_calender_dialog;

        if (document_delivery_date != null) {
            document.setDateDelivery(document_delivery_date);
        } else {
            // set today date delivery date
            document.setDateDelivery(AppUtils.getTodayDate());
        }

        // Posting date defaults to today when none was chosen.
        if (globalPostingDateDoc != null)
            document.setDatePosting(globalPostingDateDoc);
        else
            document.setDatePosting(AppUtils.getTodayDate());

        // set ILS (₪) currency
        document.setDocCurrency("ILS");

        // set document type (order, invoice, delivery note,...)
        // check for purchase module

        if (isSuppliersModuleEnabled) {
            // The purchase module supplies its own document type instead of globalDocumentType.
            document.setDocumentType(docTypeForPurchaseModule);
        } else {
            document.setDocumentType(globalDocumentType);
        }

        // set document discount percent
        document.setDiscountPrecent(lastDocument.getDocumentDiscount());

        getSharedPreferences("current_document", MODE_PRIVATE);

        // set document comments
        document.setComment(lastDocument.getComments());

        // set document owner
        if (mSelectedEmployee != null)
            document.ownerId = mSelectedEmployee.getEmployeeID();
        else
            document.ownerId = 0;

        if (mSelectedProject != null)
            document.projectID = mSelectedProject.PrjCode;
        else
            document.projectID = null;

        // 0 stands for no shipping type.
        if (mSelectedShipTypeList != null)
            document.trnspCode = mSelectedShipTypeList.TrnspCode;
        else
            document.trnspCode = 0;

        if (mSelectedTerritory != null)
            document.PickRmrk = String.valueOf(mSelectedTerritory.TerritoryID);
        else
            document.PickRmrk = null;

        // set document custom warehouse if exists
        String customWarehouseId = mSettingsPreferences.getString("default_warehouse_id", "00");

        // Later calls overwrite earlier ones. The sales or returns code chosen in the gates wins
        // over the default warehouse.
        if (!customWarehouseId.equals("00"))
            document.setDefaultWarehouse(customWarehouseId);

        // set returns warehouse
        if (returnsWarehouseCode != null) {
            document.setDefaultWarehouse(returnsWarehouseCode);
        }
        // Cleared so the next document asks for a warehouse again instead of reusing this choice.
        returnsWarehouseCode = null;

        // set sales warehouse
        if (salesWarehouseCode != null) {
            document.setDefaultWarehouse(salesWarehouseCode);
        }
        // Cleared for the same reason as the returns code.
        salesWarehouseCode = null;

        // Reset only after every gate has passed, so a later gate's re-entry does not repeat the
        // alert but the next document does.
        alertConfirmed = false;

        // doc_num_to_update of 0 means no target document, so neither update nor draft
        // modification is marked.
        if (is_edit_document && doc_num_to_update != 0) {
            document.setUpdateDocument(true);
            document.setDocNumToUpdate(doc_num_to_update);
        }

        if (is_modify_draft && doc_num_to_update != 0) {
            document.setModifyDraft(true);
            document.setDocNumToUpdate(doc_num_to_update);
        }

        if (isCreatingDraftDocument == true) {
            document.setDraftDocument(true);
        }

        if (is_from_special_price) {
            document.setIs_from_special_price(true);
        }

        // Items are added in list order.
        for (int i = 0; i < destList.size(); i++) {
            document.setItem(destList.get(i));
        }

        // Serial and batch lists are attached only when non-empty.
        if (selectedSerialNumbers != null && selectedSerialNumbers.size() > 0) {
            document.setSerial_number_list(selectedSerialNumbers);
        }

        if (selectedBatchNumbers != null && selectedBatchNumbers.size() > 0) {
            document.setBatch_number_list(selectedBatchNumbers);
        }

        if (mDataSet_udf != null && !mDataSet_udf.isEmpty()) {
            document.setUdfObject(mDataSet_udf);
        }

        // Offline, the document is queued only after the user confirms. Cancel leaves the screen
        // as is and sends nothing.
        if (!AppUtils.isDeviceOnline(this)) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.sales_no_internet_connection_snack_bar))
                    .setMessage(getString(R.string.sales_no_internet_send_later_message))
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");

                        Date date = new Date();

                        // Splitting on the space gives the "dd/MM/yyyy" part at index 0 and the
                        // "HH:mm" part at index 1.
                        String[] currentDate = formatter.format(date).split(" ");

                        // the Send_later object used to save document to db
                        Send_later sendLaterDocument = new Send_later();

                        sendLaterDocument.documentJson = document.createDocumentJSON().toString();
                        sendLaterDocument.docType = getDocumentType();
                        sendLaterDocument.status = "waiting";
                        sendLaterDocument.sendDate = currentDate[0];
                        sendLaterDocument.sendTime = currentDate[1];

                        // sendType 1 is a new document, 2 an update and 3 a draft modification.
                        // docNum is stored only for 2 and 3.
                        if (document.isUpdateDocument()) {
                            sendLaterDocument.sendType = 2;
                            sendLaterDocument.docNum = document.getDocNumToUpdate();
                        } else if (document.isModifyDraft()) {
                            sendLaterDocument.sendType = 3;
                            sendLaterDocument.docNum = document.getDocNumToUpdate();
                        } else {
                            sendLaterDocument.sendType = 1;
                        }

                        // get instance of sddbhandler and save document to local database
                        sddbHandler = SDDBHandler.getInstance(this);
                        sddbHandler.insertSendLaterDocument(sendLaterDocument);
                        // The screen is cleared only after the document is stored in the
                        // send-later table.
                        clearDocument();
                    }).setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else {

            // Action buttons are disabled before sending so a second tap cannot send the same
            // document twice.
            setAllFabEnabled(false);

            document.sendDocument(this);
        }

    }// end of method ======


    /**
     * Recomputes the footer totals and the item count from dataSet, and shows the copy-from
     * spinner only while the document has no lines. A line whose total or exchange rate does not
     * parse is left out of the subtotal and the loop goes on.
     */
    public void updateDocumentTotal(List<Item> dataSet, Double documentDiscount) {


        boolean support_foreign_currency = mSettingsPreferences.getBoolean("enable_support_foreign_currency", false);
        String local_currency = mSettingsPreferences.getString("local_currency", "ILS");
        String line_currency;
        double exchangeRate = 0;

        ArrayList<Currency> currencies = getCurrencyList();
        double subtotal = 0;
        for (int i = 0; i < dataSet.size(); i++) {
            try {
                exchangeRate = 0;
                double lineTotal = Double.parseDouble(dataSet.get(i).getLineTotal());
                // Conversion applies only when foreign currency support is on and the line has a
                // currency other than the local one. For example, a line total of 100 with a
                // matching rate of 3.5 adds 350 to the subtotal.
                if (support_foreign_currency && (dataSet.get(i).getCurrency() != null)
                        && (!dataSet.get(i).getCurrency().isEmpty()) && (!dataSet.get(i).getCurrency().equals(local_currency))) {
                    line_currency = dataSet.get(i).getCurrency();
                    if (currencies.size() > 0) {
                        for (int j = 0; j < currencies.size(); j++) {
                            if (line_currency.equals(currencies.get(j).getLocalCurrency())) {
                                exchangeRate = Double.parseDouble(currencies.get(j).getExchangeRate());
                            }
                        }
                    }
                    // A rate of 0 means no match has been found yet, and the line total is then
                    // added unconverted.
                    if (exchangeRate != 0) {
                        lineTotal = lineTotal * exchangeRate;
                    }
                }
                subtotal = subtotal + lineTotal;
            } catch (Exception e) {
                e.getCause();
            }
        }

        // documentDiscount is a percentage of the subtotal
        double discount = ((documentDiscount * subtotal) / 100);
        double documentTotal = subtotal - discount;
        double subTotalRound = Const_Lib.roundDouble(subtotal);
        double totalWithVat = documentTotal;
        // The VAT is the gap between the total with VAT and the total without it, so with a
        // VAT-inclusive price list it comes out as 0. The lookup uses customerPriceListCode, which
        // starts at 1.
        if (generalRoomHandler.getPriceListName(String.valueOf(customerPriceListCode)).getIsIncludeVat() == 0) { // price list excludes VAT
            // Example: 180 becomes 210.6, so the VAT shown is 30.6.
            totalWithVat = Const_Lib.roundDouble(documentTotal * 1.17);
        }
        double maam = Const_Lib.roundDouble(totalWithVat - documentTotal);

        tv_s_total.setText(mSalesUtils.getLocalCurrencySymbol() + subTotalRound);
        tv_document_global_discount_converted_to.setText(mSalesUtils.getLocalCurrencySymbol() + Const_Lib.roundDouble(subtotal - discount));
        tv_maam.setText(mSalesUtils.getLocalCurrencySymbol() + maam);
        subtotal_with_tax.setText(mSalesUtils.getLocalCurrencySymbol() + totalWithVat);

        double doc_quant = 0;
        if (destList != null) {
            for (int i = 0; i < destList.size(); i++) {
                if (!destList.get(i).isSpecialLine) { // special lines are not counted in quantities
                    // Every non-special line must hold a numeric quantity. A bad value throws out
                    // of this method, because this loop is not inside the try.
                    doc_quant = doc_quant + Double.parseDouble(destList.get(i).getQuantity());
                }
            }

            prod_quant.setText(getString(R.string.receipt_single_item_quantity, String.valueOf(doc_quant)));
        }
        if (!destList.isEmpty()) {
            copyFromSpinner.setVisibility(View.GONE);
        } else {
            copyFromSpinner.setVisibility(View.VISIBLE);
        }

        // For quotations the spinner stays hidden whatever the line count.
        if ("ACTION_SALES_QUOTATION".equals(getIntent().getAction())) {
            copyFromSpinner.setVisibility(View.GONE);
        }

    }


    /**
     * This only records the partner code under key "1" in CurrentDoc and raises the red price
     * flag. No price is recalculated here.
     */
    public void updatePricesByBP(String BP_Code) {

        SharedPreferences sharedPreferences = getSharedPreferences("CurrentDoc", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("1", BP_Code);
        editor.putBoolean("Price_Text_Red", true);
        editor.apply();
    }

    public void showSnackBar(String msg) {

        // The empty OK action gives the bar a button, and Snackbar dismisses itself when that
        // button is tapped.
        snackbar = Snackbar.make(getWindow().getDecorView(), msg,
                Snackbar.LENGTH_LONG)
                .setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView
                .findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.setActionTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * This refreshes the destList field from the adapter. Other methods read the field directly,
     * so call this first when they need the current lines.
     */
    public List<Item> getDestList() {
        destList = reciteRecyclerAdapter.getDataSet();
        return destList;
    }

    /**
     * Returns null until the recycler and its adapter exist.
     */
    public List<Item> getItemList() {
        if (reciteRecycler != null && reciteRecycler.getAdapter() != null)
            return ((ReceiptItemAdapter) reciteRecycler.getAdapter()).getDataSet();
        return null;
    }

    public List<Item> getSelectedItemList() {
        if (reciteRecycler != null && reciteRecycler.getAdapter() != null)
            return ((ReceiptItemAdapter) reciteRecycler.getAdapter()).getSelectedDataSet();
        return null;
    }

    /**
     * Back works in this order: it closes the open FAB menu first, then the open drawer. After
     * that it asks for confirmation only if the document has lines or a partner, and otherwise it
     * goes to the dashboard and finishes.
     */
    @Override
    public void onBackPressed() {
        if (menu1 != null && menu1.isOpened()) {
            menu1.close(true);
        } else if ((destList != null && !destList.isEmpty()) || passedBp != null) {

            if (((DrawerLayout) findViewById(R.id.drawer_layout_global)).isDrawerOpen(GravityCompat.START)) {
                ((DrawerLayout) findViewById(R.id.drawer_layout_global)).closeDrawer(GravityCompat.START);
            } else {
                Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(getLayoutInflater().inflate(R.layout.exit_sales_activity_dialog, null));
                com.google.android.material.floatingactionbutton.FloatingActionButton exit = dialog.findViewById(R.id.button_exit_sales_activity);
                com.google.android.material.floatingactionbutton.FloatingActionButton makeDocument = dialog.findViewById(R.id.button_exit_sales_activity_cancel);
                exit.setOnClickListener(view -> {
                    // When canGoBack is false the dashboard is started and this activity is not
                    // finished. When it is true the activity simply finishes.
                    if(!canGoBack){
                        Intent goToDashboard = new Intent(Sales.this, DashboardActivity.class);
                        startActivity(goToDashboard);
                        dialog.dismiss();
                    }else{
                        finish();
                    }

                });
                makeDocument.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();

            }
        } else {
            if (((DrawerLayout) findViewById(R.id.drawer_layout_global)).isDrawerOpen(GravityCompat.START)) {
                ((DrawerLayout) findViewById(R.id.drawer_layout_global)).closeDrawer(GravityCompat.START);
            } else {
                Intent goToDashboard = new Intent(Sales.this, DashboardActivity.class);
                startActivity(goToDashboard);
                finish();
            }
        }
    }

    /**
     * Rebuilds the document from the last stored state. Any failing step returns false and leaves
     * whatever was already set in place, including the UDF list, the batch numbers and
     * is_udf_restorable.
     */
    private boolean restoreLastDocument() {
        LastDocument lDoc = new LastDocument(this);
        ArrayList<LastDocument> arrDoc = new ArrayList<>();
        mDataSet_udf = new ArrayList<>();
        // UDF data and batch numbers are loaded before the items, so they are set even when the
        // item restore fails.
        mDataSet_udf = (ArrayList) handler.getLastUdfTable();
        selectedBatchNumbers = (ArrayList) handler.getLastBatchNumbers();
        is_udf_restorable = true;
        try {
            lDoc.init();
            arrDoc = lDoc.getList();
            for (int i = 0; i < arrDoc.size(); i++) {
                // Each stored line gets its current inventory data by item code.
                InventoryObject inventoryObject = generalRoomHandler.getItemInventoryObjectByCode(arrDoc.get(i).getItemCode());
                arrDoc.get(i).setInventoryObject(inventoryObject);
            }
        } catch (Exception ex) {
            Log.d("SALES_ACTIVITY: ", "Exeption=" + ex.getMessage());
            return false;
        }

        try {
            // An existing partner is kept. Only when none is set is it loaded by the code saved in
            // preferences, and the name, price list and picture are then overwritten from
            // preferences in both cases.
            if (passedBp == null) {
                if (generalRoomHandler == null) {
                    generalRoomHandler = new GeneralRoomHandler(getApplication());
                }
                passedBp = generalRoomHandler.getBPCard(lDoc.getCardCode_FromPrefrences());
                BPartnersFragment fragment = (BPartnersFragment) getSupportFragmentManager().findFragmentByTag(BPartnersFragment.class.getSimpleName());
                if (fragment != null) {
                    fragment.refresh();
                }
            }
            passedBp.setCardName(lDoc.getCardName_FromPrefrences());
            // A price list code that is not an integer throws here, and the restore returns false.
            passedBp.setPriceListNum(Integer.valueOf(lDoc.getPriceListCode_FromPrefrences()));
            passedBp.setPicture(lDoc.getCardImageLink_FromPrefrences());
            bp_code = passedBp.getCardCode();
        } catch (Exception ex) {
            Log.d("SALES_ACTIVITY: ", "Exeption=" + ex.getMessage());
            return false;
        }


        try {
            tn.setText(passedBp.getCardName());
            tSP.setText(lDoc.getPriceListName_FromPrefrences());
            ed_comments.setText(lDoc.getcomments_FromPrefrences());
        } catch (Exception ex) {
            Log.d("SALES_ACTIVITY: ", "Exeption=" + ex.getMessage());
            return false;
        }

        try {
            if (destList == null)
                destList = new ArrayList<>();

            // Batch numbers from the current document details are appended to the restored ones.
            // They are not replaced.
            if(mSettingsPreferences.getBoolean("enable_support_bach_numbers", false)){
                for(int i = 0; i<mDocumentDetails.doc.bach_list.size();i++){
                    BatchNumber number = new BatchNumber();
                    number.setBatchNumber(mDocumentDetails.doc.bach_list.get(i).SerialNumber);
                    selectedBatchNumbers.add(number);
                }
            }

            // Lines are appended to destList, which is never cleared first, so lines already
            // present stay.
            for (int i = 0; i < arrDoc.size(); i++) {
                LastDocument object = arrDoc.get(i);
                Item item = new Item();
                item.set_id(object.getDb_id());
                item.setItemCode(object.getItemCode());
                item.setItemName(object.getItemName());
                item.setItemBarCode(object.getItemBarCode());
                item.setItemPrice(String.valueOf(object.getItemPriceBruto()));
                item.setQuantity(String.valueOf(object.getQuantity()));
                item.setItemGroupId(object.getItemGroupId());
                item.setItemImageLink(object.getItemImageLink());
                item.setPriceListCode(String.valueOf(object.getPriceListCode()));
                item.setLineTotal(String.valueOf(object.getLineTotal()));
                item.setUdfObjects(object.getUdfObjects());
                item.setLineNum(object.getLineNum());
                item.setPackFactor(object.getPackFactor());
                item.setDiscountPrecent(object.getItemDiscount());
                item.setCurrency(object.getCurrency());
                item.setItemNetoPrice(String.valueOf(object.getItemPriceNeto()));
                item.setInventoryObj(object.getInventoryObject());
                item.setFreeTxt(object.getFreeTxt());
                destList.add(item);
            }
            reciteRecyclerAdapter.setDataSet(destList);
            document_global_discount = lDoc.getDocumentDiscount();
            ed_document_global_discount.setText(String.valueOf(lDoc.getDocumentDiscount()));
            // Parsing the field back makes the discount used for the totals exactly the one the
            // user sees.
            document_global_discount = Double.valueOf(ed_document_global_discount.getText().toString());
            updateDocumentTotal(destList, document_global_discount);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Loads a saved document into the screen and keeps it in the static lastDocument, which every
     * instance shares. It returns false at the first failing step.
     */
    private boolean displaySavedDocument(LastDocument savedDoc) {
        ArrayList<LastDocument> arrSaveDoc = null;
        try {
            arrSaveDoc = savedDoc.getList();
            mDataSet_udf = new ArrayList<>();
            mDataSet_udf = savedDoc.get_udf_list();
            is_udf_restorable = true;
            lastDocument = savedDoc;
        } catch (Exception ex) {
            Log.d("SALES_ACTIVITY: ", "Exeption=" + ex.getMessage());
            return false;
        }

        try {
            // An existing partner object is updated in place, so other holders of that reference
            // see the saved document's partner.
            if (passedBp != null) {
                passedBp.setCardCode(savedDoc.getCardCode());
                passedBp.setCardName(savedDoc.getCardName());
                passedBp.setPriceListNum(Integer.valueOf(savedDoc.getPriceListCode()));
                passedBp.setPicture(savedDoc.getCardImageLink());
            } else {
                passedBp = new BPCard();
                passedBp.setCardCode(savedDoc.getCardCode());
                passedBp.setCardName(savedDoc.getCardName());
                passedBp.setPriceListNum(Integer.valueOf(savedDoc.getPriceListCode()));
                passedBp.setPicture(savedDoc.getCardImageLink());
            }
        } catch (Exception ex) {
            Log.d("SALES_ACTIVITY: ", "Exeption=" + ex.getMessage());
            return false;
        }

        try {
            tn.setText(passedBp.getCardName());
            tSP.setText(savedDoc.getPriceListName());
            ed_comments.setText(savedDoc.getComments());
        } catch (Exception ex) {
            Log.d("SALES_ACTIVITY: ", "Exeption=" + ex.getMessage());
            return false;
        }

        try {
            if (destList == null)
                destList = new ArrayList<>();

            for (int i = 0; i < arrSaveDoc.size(); i++) {
                LastDocument object = arrSaveDoc.get(i);
                Item item = new Item();
                item.set_id(object.getDb_id());
                item.setItemCode(object.getItemCode());
                item.setItemName(object.getItemName());
                item.setItemBarCode(object.getItemBarCode());
                item.setItemPrice(String.valueOf(object.getItemPriceBruto()));
                item.setItemNetoPrice(String.valueOf(object.getItemPriceNeto()));
                item.setQuantity(String.valueOf(object.getQuantity()));
                item.setItemGroupId(object.getItemGroupId());
                item.setItemImageLink(object.getItemImageLink());
                item.setPriceListCode(String.valueOf(object.getPriceListCode()));
                item.setLineTotal(String.valueOf(object.getLineTotal()));
                item.setLineNum(object.getLineNum());
                item.setPackFactor(object.getPackFactor());
                item.setDiscountPrecent(object.getItemDiscount());

                // With item UDFs enabled, every UDF object must be a DocumentUDFLines. Any other
                // type throws, and the method returns false.
                if(mSettingsPreferences.getBoolean("item_udf_in_reciept", false))
                {
                    if(object.getUdfObjects()!=null && object.getUdfObjects().size() > 0)
                    {
                        // keep only the UDF lines that belong to this item's line
                        ArrayList newUdf = new ArrayList<>();
                        for(int j =0; j <object.getUdfObjects().size(); j++)
                        {
                            if(object.getUdfObjects().get(j).getLineNum() == item.getLineNum())
                                newUdf.add(object.getUdfObjects().get(j));
                        }
                        item.setUdfObjects(newUdf);
                    }
                }

                destList.add(item);
            }

            reciteRecyclerAdapter.setDataSet(destList);
            // The discount comes from the text field, not from savedDoc. An empty or non-numeric
            // field makes this method return false.
            document_global_discount = Double.valueOf(ed_document_global_discount.getText().toString());
            if (document_global_discount != null)
                updateDocumentTotal(destList, document_global_discount);
            else updateDocumentTotal(destList, 0.0);
        } catch (Exception ex) {
            Log.d("SALES_ACTIVITY: ", "Exeption=" + ex.getMessage());
            return false;
        }
        return true;

    }

    /**
     * Matching is exact and case-sensitive. Lines with no code are skipped, and a null
     * catalog_number never matches.
     */
    public boolean listContainsItem(ArrayList<Item> itemDataSet, String catalog_number) {
        for (Item item : itemDataSet) {
            if (item.getItemCode() == null) continue;
            if (item.getItemCode().equals(catalog_number)) return true;
        }
        return false;
    }


    @Override
    public void on_Get_HTML_Finished(String document_url, String msg, String document_number, String card_code, String document_html, boolean succeed, boolean is_draft) {

        // The document URL is passed through the CurrentDoc preferences rather than as an intent
        // extra.
        SharedPreferences sharedPreferences = getSharedPreferences("CurrentDoc", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("document_url", document_url);
        editor.apply();
        Intent intent = new Intent(this, il.co.quatevo.ux.sales.DocumentHTML.class);
        intent.putExtra("document_number", document_number);
        intent.putExtra("document_type", globalDocumentType);
        intent.putExtra("document_status", "O");
        intent.putExtra("is_draft", is_draft);
        intent.putExtra("document_html_card_code", card_code);
        intent.putExtra("sales_new_document", true);
        intent.putExtra("print_action", 2);
        if (passedBp != null) {
            // When a partner is set, its code replaces the card_code put above, because a later
            // putExtra with the same key overwrites the earlier one.
            intent.putExtra("document_html_card_code", passedBp.getCardCode());
            if (passedBp.getEMail() != null) {
                intent.putExtra("bpEmailAddress", passedBp.getEMail());
            }
        }
        // Service call extras are added only when this document is being attached to a service
        // call.
        if (addDocumentToServiceCall) {
            intent.putExtra("document_added_to_service_call_relationship", true);
            intent.putExtra("service_call_id", service_call_id);
        }

        startActivity(intent);
    }


        @Override
        public void onBPDetails_Dialog_Dismissed(BPCard bpCard) {
            selectedContactPerson = null;

            /*
             * check if same bp to not erase current order
             * if user click on the same bp continue
             * */
            if (!isDuplicate && passedBp != null && passedBp.getCardCode() != null && !passedBp.getCardCode().equals(bpCard.getCardCode()) && destList != null && !destList.isEmpty()) {
                new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                        .setMessage(getString(R.string.sales_replace_bp_warning))
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
                // Returns before passedBp is touched, so the current card and its lines stay as
                // they were.
                return;
            }
            passedBp = bpCard;

            BPartnersFragment bPartnersFragment = (BPartnersFragment) getSupportFragmentManager().findFragmentByTag(BPartnersFragment.class.getSimpleName());
            if (bPartnersFragment != null) bPartnersFragment.refresh();
            // True only on a fresh start, never when the activity is rebuilt from saved state.
            isCardSelected = mSavedInstanceState == null;
            int customerPriceListNumber = bpCard.getPriceListNum();
            tn.setText(bpCard.getCardName());
            tSP.setText(generalRoomHandler.getPriceListName(String.valueOf(customerPriceListNumber)).getPriceListName());
            ed_document_global_discount.setText(passedBp.getDiscount());
            customerPriceListCode = customerPriceListNumber;

            updatePricesByBP(String.valueOf(customerPriceListNumber));

            // Must follow the tSP update above, since the price list name is read back from that
            // view.
            lastDocument.setBpCard(bpCard, tSP.getText().toString());
            // Documents opened from a visit card are marked not restorable.
            if (getIntent().hasExtra("bp_card_from_visit_card")) {
                lastDocument.setRestorable(false);

            } else {
                lastDocument.setRestorable(true);
            }

            show_bp_payment_notifications_Dialog(passedBp);
            replaceToItemFragment();
            setBottomSheetSate(4);

            // The stored document is updated only when an existing one is being edited, meaning
            // $_id is non-zero.
            if (mDocumentDetails != null && $_id != 0) {
                update(passedBp);
            }
        }

        /**
         * Falls back to a new, unattached catalog fragment when none with that tag exists.
         */
        public void setSelectedItemGroup(int slection) {
            ItemsCatalogFragment catalogFragment = (ItemsCatalogFragment) getSupportFragmentManager().findFragmentByTag(ItemsCatalogFragment.class.getSimpleName());
            if (catalogFragment == null) catalogFragment = new ItemsCatalogFragment();
            catalogFragment.getGroupItemsList(slection);
        }

        /**
         * Falls back to a new, unattached partner fragment when none with that tag exists.
         */
        public void setSelectedBPGroup(int slection, ArrayList<BPGroup> bpGroups) {
            BPartnersFragment bpartnersFragment = ((BPartnersFragment) getSupportFragmentManager().findFragmentByTag(BPartnersFragment.class.getSimpleName()));
            if (bpartnersFragment == null) bpartnersFragment = new BPartnersFragment();
            bpartnersFragment.getBpGroupList(slection, bpGroups);
        }

        /**
         * Shown only when the payment notifications setting is on, which it is not by default.
         */
        public void show_bp_payment_notifications_Dialog(BPCard card) {
            if (mSettingsPreferences.getBoolean("show_payment_notifications", false)) {
                DialogBPNotificationPayment dialogBPNotificationPayment = new DialogBPNotificationPayment(this);
                Bundle b = new Bundle();
                b.putSerializable("bpCard", card);
                dialogBPNotificationPayment.setArguments(b);
                dialogBPNotificationPayment.setStyle(DialogBPNotificationPayment.STYLE_NORMAL, R.style.CustomDialogStyle);
                dialogBPNotificationPayment.show(getSupportFragmentManager(), "dialog");
            }
        }

        @Override
        public void on_Get_BP_Attachment_Files_List_Finished(String responseString) {
            BPDetails_Dialog.setAttachmentFileList(responseString);
        }

        @Override
        public void on_Get_Item_Attachment_Files_List_Finished(String responseString) {
            FileAttachmentList fileAttachmentList = new FileAttachmentList();
            // Attachments are set only when the response parses.
            if (fileAttachmentList.parcelJSONObject(responseString))
                ItemDetails_Dialog.setAttachmentFiles(fileAttachmentList.getAttachmentsList());
        }

        /**
         * Runs only when foreign currency support is enabled in settings.
         */
        private void checkForForeignCurrencySupport() {
            int year, month, day;
            if (mSettingsPreferences.getBoolean("enable_support_foreign_currency", false)) {
                Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH) + 1;
                day = c.get(Calendar.DAY_OF_MONTH);
                // The month is zero-based in Calendar, hence the +1. Parts are not zero-padded:
                // day 5 of month 3 gives "5/3/" plus the year. The stored date is compared as an
                // exact string, so it must be written in the same format.
                current_date = day + "/" + month + "/" + year;
                String last_update_date = mSettingsPreferences.getString("last_updated_currency_date", null);

                // refresh the rates once a day
                if (last_update_date == null || last_update_date.isEmpty() || !last_update_date.equals(current_date)) {
                    new Task_Get_Currency(this).execute(new String[]{"token"});
                }
            }
        }

        /**
         * Converts a foreign-currency line total by dividing by its rate. For example, 350 at a
         * rate of 3.5 becomes 100. A rate of 0, or a missing currency, or the local currency
         * leaves the total unchanged. The local currency defaults to "ILS" when unset.
         */
        public void fixItemPricesByCurrency(Item item) {
            // Preferences may not be loaded yet when this is called, so they are read here on
            // demand.
            if (mSettingsPreferences == null)
                mSettingsPreferences = getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
            String local_currency = mSettingsPreferences.getString("local_currency", "ILS");
            try {
                double lineTotal = Double.parseDouble(item.getLineTotal());
                if (item.getCurrency() != null && !item.getCurrency().isEmpty() && !item.getCurrency().equals(local_currency)) {
                    double currencyRate = item.getCurrencyRate();
                    lineTotal = (currencyRate != 0.0d ? lineTotal / currencyRate : lineTotal);
                }
                item.setLineTotal(String.valueOf(lineTotal));

            } catch (Exception e) {
                e.getCause();
            }
        }

        /**
         * A free-text line has no price list (code "0"), no discount, and empty barcode, group,
         * image, store and tax fields. Its net price equals its entered price.
         */
        @Override
        public void on_Add_Free_Text_Item(Item itemModel) {
            getDestList();
            itemModel.setPriceListCode(String.valueOf(0));
            itemModel.setItemNetoPrice(itemModel.getItemPrice());
            itemModel.setDiscountPrecent(0.0);
            itemModel.setItemBarCode("");
            itemModel.setAtcEntry(0);
            itemModel.setItemGroupId("");
            itemModel.setItemImageLink("");
            itemModel.setItemStoreNumber("");
            itemModel.setTaxCode("");
            destList.add(itemModel);

            reciteRecyclerAdapter.setDataSet(destList);

            // The global discount field must hold a parseable number here, because Double.valueOf
            // throws on other text.
            document_global_discount = Double.valueOf(ed_document_global_discount.getText().toString());
            if (document_global_discount != null)
                updateDocumentTotal(destList, document_global_discount);
            else
                updateDocumentTotal(destList, 0.0);
            // Mirrors the line into lastDocument with a zero discount.
            if (lastDocument != null) lastDocument.addItem(itemModel, "0.0", itemModel.getItemPrice());
        }

        /**
         * A search query goes to the business partner list if it is attached, otherwise to the
         * item catalog. Any other intent restarts this screen from scratch.
         */
        @Override
        protected void onNewIntent(Intent intent) {
            super.onNewIntent(intent);
            Intent queryIntent = intent;

            String queryAction = queryIntent.getAction();

            if (Intent.ACTION_SEARCH.equals(queryAction)) {
                String sq = queryIntent.getStringExtra(SearchManager.QUERY);
                BPartnersFragment bPartnersFragment = (BPartnersFragment) getSupportFragmentManager().findFragmentByTag(BPartnersFragment.class.getSimpleName());
                if (bPartnersFragment != null && bPartnersFragment.isAdded()) {
                    bPartnersFragment.doSearch(sq, true);
                } else {
                    ItemsCatalogFragment itemsCatalogFragment = (ItemsCatalogFragment) getSupportFragmentManager().findFragmentByTag(ItemsCatalogFragment.class.getSimpleName());
                    if (itemsCatalogFragment != null && itemsCatalogFragment.isAdded()) {
                        itemsCatalogFragment.doSearch(sq, true);
                    }
                }
            } else {
                finish();
                startActivity(new Intent(this, Sales.class));
            }
        }

        /**
         * Keys here must match those read in onRestoreInstanceState. The UDF list is stored only
         * when set, so on restore it stays null otherwise.
         */
        @Override
        protected void onSaveInstanceState(Bundle outState) {
            outState.putLong("$_id", $_id);
            outState.putSerializable("mSelectedEmployee", mSelectedEmployee);
            outState.putSerializable("mEmployeeArrayList", mEmployeeArrayList);
            outState.putSerializable("mProject", mProject);
            outState.putSerializable("mSelectedProject", mSelectedProject);
            outState.putSerializable("mShipTypeList", mShipTypeList);
            outState.putSerializable("mSelectedShipTypeList", mSelectedShipTypeList);
            outState.putSerializable("mSelectedTerritory", mSelectedTerritory);
            outState.putSerializable("mDocumentTypeList", (Serializable) documentTypeList);

            outState.putString("bp_code", bp_code);

            if (itemUdfObjectsEmpty != null)
                outState.putSerializable("mItemUdfObjectsEmpty", (Serializable) itemUdfObjectsEmpty);

            // Saved under its simple class name, the same tag used when the fragment is added.
            if (mFragment != null && mFragment.isAdded()) {
                getSupportFragmentManager().putFragment(outState, mFragment.getClass().getSimpleName(), mFragment);
            }

            // Called last so all extras are in the bundle before the base class saves its own
            // state.
            super.onSaveInstanceState(outState);
        }

        @Override
        protected void onRestoreInstanceState(Bundle savedInstanceState) {
            super.onRestoreInstanceState(savedInstanceState);
            if (savedInstanceState != null) {
                mSelectedEmployee = (Employee) savedInstanceState.getSerializable("mSelectedEmployee");
                mEmployeeArrayList = (ArrayList<Employee>) savedInstanceState.getSerializable("mEmployeeArrayList");
                mSelectedProject = (Project.List) savedInstanceState.getSerializable("mSelectedProject");
                mProject = (Project) savedInstanceState.getSerializable("mProject");
                mSelectedShipTypeList = (ShipTypeList.List) savedInstanceState.getSerializable("mSelectedShipTypeList");
                mShipTypeList = (ShipTypeList) savedInstanceState.getSerializable("mShipTypeList");
                itemUdfObjectsEmpty = (List<DocumentUDFLines>) savedInstanceState.getSerializable("mItemUdfObjectsEmpty");
                mSelectedTerritory = (Territories) savedInstanceState.getSerializable("mSelectedTerritory");
                documentTypeList = (List<DocumentType>) savedInstanceState.getSerializable("mDocumentTypeList");
                bp_code = savedInstanceState.getString("bp_code");
            }
        }

        /**
         * The tag and back-stack name are the class's simple name, which is what the
         * findFragmentByTag lookups in this class rely on. A failed commit, such as one after
         * state is saved, is caught and only logged.
         */
        public void replaceToItemFragment() {
            try {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                mFragment = ItemsCatalogFragment.newInstance();
                transaction.replace(R.id.content_sales, mFragment, ItemsCatalogFragment.class.getSimpleName());
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.addToBackStack(ItemsCatalogFragment.class.getSimpleName());
                transaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        void replaceToBPFragment() {
            try {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                mFragment = new BPartnersFragment();
                Bundle bpartner_bundle = new Bundle();
                // Tells the partner list whether the suppliers module is on.
                bpartner_bundle.putBoolean("suppliers_module_key", isSuppliersModuleEnabled);
                mFragment.setArguments(bpartner_bundle);
                transaction.replace(R.id.content_sales, mFragment, BPartnersFragment.class.getSimpleName());
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.addToBackStack(BPartnersFragment.class.getSimpleName());
                transaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Fills SubTotal on each "S" special line. The first "S" in a run holds the sum of the
         * lines since the previous subtotal, and j then skips past that "S" line so it is never
         * summed. Each later "S" directly after another "S" holds finalSum, the running total of
         * all lines summed so far. Example: A=10, B=20, S, C=5, S, S gives 30, 5 and 35. Every
         * summed line total must parse as a double.
         */
        private void updateAllSubSumLines() {
            double sum = 0;
            double finalSum = 0;
            for (int i = 0, j = 0; i < destList.size(); i++) {
                if (destList.get(i).isSpecialLine && destList.get(i).LineType.equals("S")) {
                    if (i > 0 && destList.get(i - 1).isSpecialLine && destList.get(i - 1).LineType.equals("S")) {
                        destList.get(i).SubTotal = String.valueOf(finalSum);
                    } else {
                        sum = 0;
                        for (; j < i; j++) {
                            sum += Double.parseDouble(destList.get(j).getLineTotal());
                            finalSum += Double.parseDouble(destList.get(j).getLineTotal());
                        }
                        j = i + 1;
                        destList.get(i).SubTotal = String.valueOf(sum);
                    }
                }
            }
            if (reciteRecycler.getAdapter() != null)
                ((ReceiptItemAdapter) reciteRecycler.getAdapter()).setDataSet(destList);
        }

        /**
         * Each button is checked for null, since any of them may not be set.
         */
        private void setAllFabEnabled(Boolean isEnable) {
            if (fab_send_document != null) fab_send_document.setEnabled(isEnable);
            if (fab_generate_draft != null) fab_generate_draft.setEnabled(isEnable);
            if (fab_update_document != null) fab_update_document.setEnabled(isEnable);
            if (fab_modify_draft != null) fab_modify_draft.setEnabled(isEnable);
        }

        @Override
        public void on_Get_Items_Serial_Numbers_Finished(String mSerial_Numbers) {

        }

        /**
         * Codes that tell which send path is used: create, update, draft modify or copy-to.
         */
        public static class SendType {
            public static final int CREATE_DOCUMENT = 1;
            public static final int UPDATE_DOCUMENT = 2;
            public static final int DRAFT_MODIFY = 3;
            public static final int COPY_TO = 4;
        }

	/**
	 * Dialog for reviewing and updating the visit card after a sales document. A null deliveryId
	 * means the document was not created.
	 */
	class VisitCardDialog extends Dialog {
		private Spinner spinner_visit_card_agent;
		private Spinner spinner_visit_card_status;
		private TextView text_visit_card_name;
		private EditText text_visit_card_address;
		private EditText text_visit_card_comment;
		private LinearLayout visit_card_layout_select_date;
		private LinearLayout visit_card_layout_select_time;
		private Spinner spinner_visit_card_result;
		private ImageView close_visit_card_dialog;
		private String mResult;
		private String mStatus;
		private ArrayList<SalesMan> sales_man_list;

		private Activity mActivity;
		private VisitCard visitCard;
		private TextView text_visit_card_date;
		private TextView text_visit_card_time;
		private TextView text_view_doc_comment;
		private TextView go_to_visits_list;
		private CardView card_view_doc_comment;
		private SalesMan selectedSaleMan;

		public VisitCardDialog(Activity activity, VisitCard visitCard,
				final String deliveryId, int docNumber) {
			super(activity, R.style.CustomDialogStyle);
			mActivity = activity;
			this.visitCard = visitCard;
			setContentView(R.layout.dialog_visit_card_from_sales);
			// Keeps the soft keyboard hidden when the dialog opens, even though it contains
			// EditTexts.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			// This must run after setContentView, because findViewById only finds views once the
			// layout is set. It must also run after this.visitCard is assigned, because
			// initDialogView reads its status.
			initDialogView();

			// fillAgents:
			sales_man_list = (ArrayList<SalesMan>) generalRoomHandler.getAllSalesMan();
			// All spinners, texts and listeners are filled only when the list is non-null.
			// Otherwise the dialog opens with empty views and no handlers.
			if (sales_man_list != null) {
				ArrayAdapter<SalesMan> spinnerArrayAdapter = new ArrayAdapter<SalesMan>(mActivity,
						android.R.layout.simple_list_item_1, sales_man_list);
				spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner_visit_card_agent.setAdapter(spinnerArrayAdapter);
				for (int i = 0; i < sales_man_list.size(); ++i) {
					// Matches by slpCode. If no salesman matches, the spinner keeps position 0.
					if (visitCard.getSlpCode() == sales_man_list.get(i).getSlpCode()) {
						spinner_visit_card_agent.setSelection(i);
						break;
					}
				}
				spinner_visit_card_agent.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int arg2, long arg3) {
						// selectedSaleMan is assigned only here, and the save handler reads its
						// slpCode and slpName.
						selectedSaleMan = sales_man_list.get(arg2);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

				// fillStatus:
				String[] statusArray = { activity.getString(R.string.dialog_visit_card_status_spinner_open),
						activity.getString(R.string.dialog_visit_card_status_spinner_close) };
				ArrayAdapter<String> spinnerArrayAdapterStatus = new ArrayAdapter<String>(mActivity,
						android.R.layout.simple_list_item_1, statusArray);
				spinnerArrayAdapterStatus.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner_visit_card_status.setAdapter(spinnerArrayAdapterStatus);
				// The status starts at position 1, "close". mStatus is set only by the listener
				// below: position 0 maps to "O" and 1 maps to "C".
				spinner_visit_card_status.setSelection(1);
				spinner_visit_card_status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
						switch (pos) {
						case 0:
							mStatus = "O";
							break;
						case 1:
							mStatus = "C";
							break;
						default:
							break;
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

				// fillResults:
				ArrayAdapter<VisitCard.ResultList> spinnerArrayAdapterResult = new ArrayAdapter<VisitCard.ResultList>(mActivity,
						android.R.layout.simple_list_item_1, visitCard.getResultListArrayList());
				spinnerArrayAdapterResult.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner_visit_card_result.setAdapter(spinnerArrayAdapterResult);
				for (int i = 0; i < mVisitCard.getResultListArrayList().size(); ++i) {
					if (mVisitCard.getResult().equals(mVisitCard.getResultListArrayList().get(i).getResultName())) {
						spinner_visit_card_result.setSelection(i);
						break;
					}
				}
				spinner_visit_card_result.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
						// The chosen result is written into visitCard straight away, before save
						// is pressed, so closing the dialog keeps the change on that object.
						mResult = visitCard.getResultListArrayList().get(pos).getResultName();
						visitCard.setResult(mResult);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

				// fillName + Date + Time + Address + Comment:
				text_visit_card_name.setText(visitCard.getCardName());
				text_visit_card_date.setText(visitCard.getDate());
				text_visit_card_time.setText(convertTime(visitCard.getTime()));
				text_visit_card_address.setText(visitCard.getAddress());
				text_visit_card_comment.setText(visitCard.getComment());
				
				card_view_doc_comment.setVisibility(View.VISIBLE);
				// With no deliveryId the document comment shows a failure message. Otherwise a
				// line break is inserted after every ".", so each sentence shows on its own line.
				if (deliveryId == null) {
					text_view_doc_comment.setText(getString(R.string.dialog_visit_card_failed_to_create_document) + ".\n"
							);
				} else {
					String temp_comment = visitCard.getDocComment().replace(".", ".\n");
					text_view_doc_comment.setText(temp_comment);
				}

				// time_listener:
				visit_card_layout_select_time.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final Calendar c = Calendar.getInstance();
						// The picker opens at the current time, not the card's time, and uses
						// 24-hour mode.
						TimePickerDialog mTimePicker = new TimePickerDialog(mActivity, new TimePickerDialog.OnTimeSetListener() {
							public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
								String curTime = "";
								String minutes = String.valueOf(selectedMinute);
								String hours = String.valueOf(selectedHour);
								// Hours and minutes are zero-padded, so 9 and 5 become "09:05",
								// the same shape convertTime returns.
								if (selectedHour < 10) {
									hours = "0" + hours;
								}
								if (selectedMinute < 10) {
									minutes = "0" + minutes;
								}
								curTime = hours + ":" + minutes;
								text_visit_card_time.setText(curTime);
							}
						},
								c.get(Calendar.HOUR_OF_DAY),
								c.get(Calendar.MINUTE), true);
						mTimePicker.show();
					}
				});

				// date_listener:
				visit_card_layout_select_date.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The picker opens at today's date. The result is written as dd/MM/yyyy
						// with zero-padded day and month.
						final Calendar myCalendar = Calendar
								.getInstance();
						DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view,
									int year, int monthOfYear, int dayOfMonth) {
								myCalendar.set(Calendar.YEAR, year);
								myCalendar.set(Calendar.MONTH, monthOfYear);
								myCalendar.set(Calendar.DAY_OF_MONTH,
										dayOfMonth);
								String myFormat = "dd/MM/yyyy";
								SimpleDateFormat sdf = new SimpleDateFormat(
										myFormat);
								text_visit_card_date.setText(sdf
										.format(myCalendar.getTime()));
							}
						};
						new DatePickerDialog(Sales.this, date,
								myCalendar.get(Calendar.YEAR),
								myCalendar.get(Calendar.MONTH),
								myCalendar.get(Calendar.DAY_OF_MONTH))
								.show();
					}
				});

				close_visit_card_dialog.setOnClickListener(view -> {
					dismiss();
				});
				

				save_visit_card_dialog.setOnClickListener(view -> {
					// If no token is stored under "Parameters", the default "easySale" is used.
					String tokenApi = getSharedPreferences("Parameters", MODE_PRIVATE).getString("TOKEN_API", "easySale");
					
					String deviceId = visitCard.getDeviceId();
					String address = text_visit_card_address.getText().toString().trim();
					String cardCode = visitCard.getCardCode();
					String cardName = visitCard.getCardName();
					String comment = text_visit_card_comment.getText().toString().trim();
					String date = text_visit_card_date.getText().toString();
					int visitCode = visitCard.getDocEntry();
					int visitId = visitCard.getId();
					double lat = visitCard.getLat();
					double lon = visitCard.getLon();
					String result = mResult;
					int slpCode = selectedSaleMan.getSlpCode();
					String slpName = selectedSaleMan.getSlpName();
					String status = mStatus;
					String time = text_visit_card_time.getText().toString();
					// Empty closing fields are sent as null rather than as empty strings.
					String closingAddress = visitCard.getClosingAddress().isEmpty() ? null : visitCard.getClosingAddress();
					String closingTime = visitCard.getClosingTime().isEmpty() ? null : visitCard.getClosingTime();
					String closingDate = visitCard.getClosingDate().isEmpty() ? null : visitCard.getClosingDate();

					String docEntry = null;
					String docDueDate = null;
					String docComment = null;

					// docEntry and docDueDate are sent only when a deliveryId exists. docDueDate
					// carries the deliveryId itself.
					if (deliveryId != null) {
						docEntry = String.valueOf(docNumber);
						docDueDate = deliveryId;
					}

					// This reads the displayed text, so it includes the line breaks added above,
					// or the failure message.
					docComment = text_view_doc_comment.getText().toString().trim();

					// Kept in a Sales field, so it is the last card built by save.
					new_visit_card = new VisitCard(deviceId, tokenApi, address, cardCode, cardName, comment, date,
							visitCode, visitId, lat, lon, result, slpCode, slpName, null, status, time, docDueDate,
							docEntry, docComment, visitCard.getResultListArrayList(), closingAddress, closingTime,
							closingDate);

					// The save button is hidden and the progress bar shown before the task starts,
					// so the same card cannot be submitted twice from this button.
					save_visit_card_dialog.setVisibility(View.GONE);
					progress_update_visit_card.setVisibility(View.VISIBLE);
					// This runs on the thread pool, so the update does not wait behind other
					// AsyncTasks on the serial executor.
					new Task_Update_Visit_Card(mActivity, new_visit_card).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				});

			}
		}

		private void initDialogView() {
			// save_visit_card_dialog and progress_update_visit_card are fields of Sales, not of
			// this dialog, so each new dialog replaces them.
			save_visit_card_dialog = (ImageView) findViewById(R.id.save_visit_card_dialog);
			progress_update_visit_card = (ProgressBar) findViewById(R.id.progress_update_visit_card);
			close_visit_card_dialog = (ImageView) findViewById(R.id.close_visit_card_dialog);
			go_to_visits_list = (TextView) findViewById(R.id.go_to_visits_list);
			text_visit_card_date = (TextView) findViewById(R.id.text_visit_card_date);
			text_visit_card_time = (TextView) findViewById(R.id.text_visit_card_time);
			text_visit_card_name = (TextView) findViewById(R.id.text_visit_card_name);
			text_visit_card_comment = (EditText) findViewById(R.id.text_visit_card_comment);
			text_visit_card_address = (EditText) findViewById(R.id.text_visit_card_address);
			card_view_doc_comment = (CardView) findViewById(R.id.card_view_doc_comment);
			text_view_doc_comment = (TextView) findViewById(R.id.text_view_doc_comment);
			visit_card_layout_select_time = (LinearLayout) findViewById(R.id.visit_card_layout_select_time);
			visit_card_layout_select_date = (LinearLayout) findViewById(R.id.visit_card_layout_select_date);
			spinner_visit_card_agent = (Spinner) findViewById(R.id.spinner_visit_card_agent);
			spinner_visit_card_status = (Spinner) findViewById(R.id.spinner_visit_card_status);
			spinner_visit_card_result = (Spinner) findViewById(R.id.spinner_visit_card_result);
			save_visit_card_dialog.setVisibility(View.GONE);

			// Opening the visits list also finishes this Sales activity.
			go_to_visits_list.setOnClickListener(view -> {
				startActivity(new Intent(Sales.this, TrackReportActivity.class));
				finish();
			});

			// a closed visit card is shown read-only
			if (visitCard.getStatus().equals("C")) {
				save_visit_card_dialog.setVisibility(View.GONE);
				visit_card_layout_select_time.setEnabled(false);
				visit_card_layout_select_date.setEnabled(false);
				spinner_visit_card_agent.setEnabled(false);
				spinner_visit_card_status.setEnabled(false);
				spinner_visit_card_result.setEnabled(false);
				text_visit_card_comment.setEnabled(false);
				text_visit_card_address.setEnabled(false);
			}
		}

		// turns a time stored as HHmm into HH:mm
		private String convertTime(String time) {
			if (time.contains(":")) {
				return time;
			}
			// A value without a colon is read as an HHmm number. For example, "930" gives 9 hours
			// and 30 minutes, so "09:30", and "1445" gives "14:45". Text that is neither numeric
			// nor contains a colon throws NumberFormatException.
			int timeValue = Integer.parseInt(time);
			int hours = timeValue / 100;
			// Subtracting hours*100 leaves the last two digits as minutes. The % 60 keeps the
			// result below 60, so 1475 gives "14:15".
			int minutes = (timeValue - hours * 100) % 60;
			return String.format("%02d", hours) + ":" + String.format("%02d", minutes);
		}

	}

    /**
     * Dialog that edits the document header options. It reads and writes Sales fields directly, so
     * values outlive the dialog and each new instance rebuilds its views from them.
     *
     * Holds the views of the additional document options dialog: general, UDF and address
     * sections.
     *
     * Dialog for owner, project, shipping type and addresses. Each spinner writes its choice back
     * into the outer Sales fields, so choices outlive the dialog and are used to restore the shown
     * selection the next time a list is set.
     */
    public class DialogDocumentAdditionalOptions extends Dialog {

        private LinearLayout general_btn;
        private LinearLayout udf_btn;
        private LinearLayout address_view_btn;
        private LinearLayout navigation_buttons_layout;
        private LinearLayout general_layout;
        private LinearLayout udf_layout;
        private LinearLayout addresses_layout;
        private Spinner additional_options_dialog_ship_spinner;
        private Spinner additional_options_dialog_bill_spinner;
        private TextView delivery_date_tv;
        private TextView posting_date_tv;
        private ImageButton save_btn;
        private Spinner contacts_spiner;
        private Spinner ownerSpinner;
        private Spinner projectSpinner;
        private Spinner shipTypeListSpinner;
        private Button btnSelectTerritory;
        private EditText sales_additional_options_address_to_bill_et;
        private EditText sales_additional_options_address_to_ship_et;
        private ContactPersonList contactPersonList;

        public DialogDocumentAdditionalOptions() {

            super(Sales.this, R.style.CustomDialogStyle);

            //references:
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.document_additional_options_dialog_layout);
            // Keeps the soft keyboard hidden when the dialog opens, even though the dialog
            // contains text fields.
            getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            general_btn = findViewById(R.id.document_additional_options_dialog_general_btn);
            udf_btn = findViewById(R.id.document_additional_options_dialog_udf_btn);
            address_view_btn = findViewById(R.id.address_view_btn);
            navigation_buttons_layout = findViewById(R.id.document_additional_options_dialog_navigation_buttons_container);
            general_layout = findViewById(R.id.document_additional_options_dialog_general_layout);
            udf_layout = findViewById(R.id.document_additional_options_dialog_user_defined_fileds_layout);
            addresses_layout = findViewById(R.id.document_additional_options_dialog_addresses_layout);
            udf_recycler_view = findViewById(R.id.document_additional_options_dialog_user_defined_fileds_recycler);
            additional_options_dialog_ship_spinner = findViewById(R.id.additional_options_dialog_ship_spinner);
            additional_options_dialog_bill_spinner = findViewById(R.id.additional_options_dialog_bill_spinner);
            delivery_date_tv = findViewById(R.id.document_additional_options_dialog_delivery_date_tv);
            posting_date_tv = findViewById(R.id.document_additional_options_dialog_posting_date_tv);
            save_btn = findViewById(R.id.document_additional_options_dialog_save);
            contacts_spiner = findViewById(R.id.document_additional_options_dialog_contacts_spinner);
            ownerSpinner = findViewById(R.id.document_additional_options_dialog_owner_spinner);
            projectSpinner = findViewById(R.id.document_additional_options_dialog_project_spinner);
            shipTypeListSpinner = findViewById(R.id.document_additional_options_dialog_shipTypeListSpinner);
            sales_additional_options_address_to_bill_et = findViewById(R.id.sales_additional_options_address_to_bill_et);
            sales_additional_options_address_to_ship_et = findViewById(R.id.sales_additional_options_address_to_ship_et);
            btnSelectTerritory = findViewById(R.id.btn_select_territory);

            // Re-read from the database every time the dialog is built, replacing any list fetched
            // from the network earlier. A null result keeps the territory button disabled until a
            // list arrives.
            mTerritoryList = (ArrayList<Territories>) generalRoomHandler.getAllChildTerritories();
            if (mTerritoryList == null) {
                btnSelectTerritory.setEnabled(false);
            }
            //toolbar buttons:
            ImageButton toggle_drawer_btn = findViewById(R.id.bp_dialog_toggle_drawer_btn);
            ImageButton close_dialog_btn = findViewById(R.id.bp_dialog_close_dialog);

            //general layout:
            EditText num_at_card = findViewById(R.id.num_at_card);

            //init customer ref no:
            if (customer_ref_no != null) {
                num_at_card.setText(customer_ref_no);
            }

            //init additional options addresses:
            if (additional_options_address_to_bill != null) {
                sales_additional_options_address_to_bill_et.setText(additional_options_address_to_bill);
            }
            if (additional_options_address_to_ship != null) {
                sales_additional_options_address_to_ship_et.setText(additional_options_address_to_ship);

            }
            udf_recycler_view.setHasFixedSize(true);
            udf_recycler_view.setLayoutManager(new LinearLayoutManager(Sales.this));

            // Contacts are loaded only for a passed card with a non-empty name and code; otherwise
            // the contact spinner gets no adapter.
            if (passedBp != null) {
                if (!passedBp.getCardName().isEmpty()
                        && !passedBp.getCardCode().isEmpty()) {
                    // contactPersonList belongs to this dialog instance, so contacts are read from
                    // the database once for each dialog.
                    if (contactPersonList == null) {
                        contactPersonList = new ContactPersonList();
                        contactPersonList.setContactPerson_list((ArrayList<ContactPerson>) generalRoomHandler.getContactsByCardCode(0, passedBp.getCardCode()));

                    }
                    final ArrayList<ContactPerson> contacts = contactPersonList.getContactPersonList();
                    ContactPerson tmp_contact = new ContactPerson();
                    tmp_contact.setName(getString(R.string.choose_contact));
                    // The placeholder is inserted at index 0 of the list that backs the spinner,
                    // so spinner positions equal list indexes and choosing the first row stores
                    // this placeholder in selectedContactPerson, not null.
                    contacts.add(0, tmp_contact);
                    ArrayAdapter<ContactPerson> con_adapter = new ArrayAdapter<>(Sales.this, android.R.layout.simple_list_item_1, contacts);
                    con_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    contacts_spiner.setAdapter(con_adapter);
                    //if previously selected contact - show it as selected:
                    if (selectedContactPerson != null) {
                        for (int i = 0; i < contacts.size(); i++) {
                            // Contacts are matched by contact code and the first hit wins. If none
                            // matches, the spinner stays on the placeholder row.
                            if (selectedContactPerson.getContactCode() == contacts.get(i).getContactCode()) {
                                contacts_spiner.setSelection(i);
                                break;
                            }
                        }
                    }
                    contacts_spiner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            selectedContactPerson = contacts.get(position);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                }
            }
            // manage document delivery date:
            if (document_delivery_date == null) {
                document_delivery_date = AppUtils.getTodayDate();
            }
            String date_text = getString(R.string.sales_delivery_date_tv_hint) + " " + document_delivery_date;
            delivery_date_tv.setText(date_text);
            if (globalPostingDateDoc == null) {
                globalPostingDateDoc = AppUtils.getTodayDate();
            }
            String posting_text = getString(R.string.generalLedgerFragment_recycler_header_reference_date) + " " + globalPostingDateDoc;
            posting_date_tv.setText(posting_text);

            // The flag records which of the two dates the picker was opened for. Setting it after
            // opening the picker is enough, because a date only arrives once the user confirms
            // one.
            delivery_date_tv.setOnClickListener(view -> {
                showDatePickerDialog(view);
                isDeliveryDate = true;
            });

            posting_date_tv.setOnClickListener(view -> {
                showDatePickerDialog(view);
                isDeliveryDate = false;

            });

            toggle_drawer_btn.setOnClickListener(view -> toggleDrawer());

            close_dialog_btn.setOnClickListener(view -> {
                //call manual dismiss method:
                dismiss();
            });

            general_btn.setOnClickListener(view -> {
                general_layout.setVisibility(View.VISIBLE);
                udf_layout.setVisibility(View.GONE);
                addresses_layout.setVisibility(View.GONE);
            });

            udf_btn.setOnClickListener(view -> {
                general_layout.setVisibility(View.GONE);
                udf_layout.setVisibility(View.VISIBLE);
                addresses_layout.setVisibility(View.GONE);
                int doc_type = globalDocumentType;
                // A restorable set is shown as it is, without a network call, so values edited
                // earlier stay visible.
                if (is_udf_restorable) {
                    //not going to call the Web Service - just reload the Data Set so that
                    //the changed data will echo:
                    udf_recycler_view.setAdapter(new UDFDocumentAdapter(Sales.this, mDataSet_udf, false));
                } else {
                    //get document User Defined Fields:
                    //new set of udf needed:
                    //check if current set of Data Set is not empty:
                    if (mDataSet_udf != null && mDataSet_udf.size() > 0) {
                        udf_recycler_view.setAdapter(new UDFDocumentAdapter(Sales.this, mDataSet_udf, false));
                    } else {
                        // Both branches start the same fetch. The flag only records that a fetch
                        // was requested at least once, so each tap on an empty set starts another
                        // request.
                        if (!is_udf_pressed) {
                            // The document type is passed in its string form as the second
                            // argument.
                            new Task_Get_Document_UDF_List(Sales.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, String.valueOf(doc_type));
                            is_udf_pressed = true;
                        } else {
                            new Task_Get_Document_UDF_List(Sales.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, String.valueOf(doc_type));
                        }
                    }
                }
            });

            address_view_btn.setOnClickListener(view -> {
                general_layout.setVisibility(View.GONE);
                udf_layout.setVisibility(View.GONE);
                addresses_layout.setVisibility(View.VISIBLE);
                // Only ErrorCode 0 changes anything. The local address table is cleared before the
                // new rows go in, so it holds only this card's addresses, which are then handed to
                // set_address_list. Any other code or a JSON error leaves the table and the
                // spinners as they were.
                TaskGetBPCardAddresses taskGetBPCardAddresses = new TaskGetBPCardAddresses(Sales.this, result -> {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject responseParser = jsonObject.getJSONObject("Error");
                        if (responseParser.getInt("ErrorCode") == 0) {
                            generalRoomHandler.clearBpAddressTable();
                            ArrayList<BPAddresses> addresses = new ArrayList<>();
                            JSONArray addressesArray = jsonObject.getJSONArray("bpa_list");
                            for (int i = 0; i < addressesArray.length(); i++) {
                                BPAddresses bpAddresses = new Gson().fromJson(addressesArray.get(i).toString(), BPAddresses.class);
                                addresses.add(bpAddresses);
                            }
                            generalRoomHandler.insertBPAddresses(addresses);
                            set_address_list(addresses);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });
                taskGetBPCardAddresses.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, passedBp.getCardCode());
            });

            save_btn.setOnClickListener(view -> {
                if (udf_recycler_view != null) {
                    if (udf_recycler_view.getAdapter() != null) {
                        // The adapter's data set is read back so edits made in the UDF rows are
                        // kept. It is copied to lastDocument only when non-empty, and only UDF
                        // adapters are ever attached to this recycler.
                        mDataSet_udf = ((UDFDocumentAdapter) udf_recycler_view.getAdapter()).getDataSet();
                        if (!mDataSet_udf.isEmpty()) {
                            if (lastDocument != null) {
                                lastDocument.save_udf_to_last_document(mDataSet_udf);
                            }
                        }
                    }
                }
                String address_to_bill = sales_additional_options_address_to_bill_et.getText().toString().trim();
                String address_to_ship = sales_additional_options_address_to_ship_et.getText().toString().trim();
                // A blank field does not clear the stored address; the last non-blank text is kept
                // and written again on the next save.
                if (!address_to_bill.isEmpty()) {
                    additional_options_address_to_bill = address_to_bill;
                }
                if (!address_to_ship.isEmpty()) {
                    additional_options_address_to_ship = address_to_ship;
                }
                // Unlike the addresses, the customer reference is always overwritten, so clearing
                // the field stores an empty string.
                customer_ref_no = num_at_card.getText().toString().trim();

                // The dialog closes before the draft is written; every value used below has
                // already been copied into Sales fields, so nothing is read from the views
                // afterwards.
                dismiss();
                if (mDocumentDetails != null) {
                    // The stored draft is rewritten only when document details exist and $_id is
                    // non-zero; otherwise the values live only in the Sales fields.
                    if ($_id != 0) {
                        mDocumentDetails.doc.Address = additional_options_address_to_bill;
                        mDocumentDetails.doc.Address2 = additional_options_address_to_ship;
                        // Each unset selection falls back to a fixed value: null for the address
                        // codes, 0 for contact, sales person and transport code, and an empty
                        // string for the project.
                        mDocumentDetails.doc.BillToCode = mBillAddress != null ? mBillAddress.getAddressId() : null;
                        mDocumentDetails.doc.ContactPersonCode = selectedContactPerson != null ? selectedContactPerson.getContactCode() : 0;
                        mDocumentDetails.doc.DateDelivery = document_delivery_date;
                        mDocumentDetails.doc.DatePosting = globalPostingDateDoc;
                        mDocumentDetails.doc.DiscountPercent = document_global_discount;
                        mDocumentDetails.doc.NumAtCard = customer_ref_no;
                        mDocumentDetails.doc.OwnerId = mSelectedEmployee.getEmployeeID();
                        mDocumentDetails.doc.ProjectID = mSelectedProject != null ? mSelectedProject.PrjCode : "";
                        mDocumentDetails.doc.SalesPersonCode = mCurrentAgent != null ? mCurrentAgent.getSlpCode() : 0;
                        mDocumentDetails.doc.ShipToCode = mShipAddress != null ? mShipAddress.getAddressId() : null;
                        mDocumentDetails.doc.TrnspCode = mSelectedShipTypeList != null ? mSelectedShipTypeList.TrnspCode : 0;

                        mSavedDocument.update("sale", $_id, mDocumentDetails.doc);
                    }
                }
            });

            // Employees, ship types and projects are loaded on the serial executor, so these
            // requests run one after another. UDF and address requests use the thread pool
            // instead.
            if (mEmployeeArrayList == null) {
                new TaskGetEmployeeList(Sales.this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            } else {
                setEmployeeList(mEmployeeArrayList);
            }
            // The parsed object is cached whenever parsing yields one, so later dialogs skip this
            // request. The spinner is filled only when the response has a List.
            if (mShipTypeList == null) {
                TaskGetShipTypeList mTaskGetShipTypeList = new TaskGetShipTypeList(Sales.this, result -> {
                    mShipTypeList = new Gson().fromJson(result, ShipTypeList.class);
                    if (mShipTypeList != null) {
                        if (mShipTypeList.List != null) {
                            setShipTypeList(mShipTypeList);
                        }
                    }
                });
                mTaskGetShipTypeList.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            } else {
                setShipTypeList(mShipTypeList);
            }
            // The cached path is taken only when both projects and territories are held; if either
            // is missing, the combined list is requested again.
            if (mProject != null && mTerritoryList != null) {
                setProjectList(mProject);
                btnSelectTerritory.setEnabled(true);
                btnSelectTerritory.setOnClickListener(v -> {
                    // Picking a territory stores it and shows its description on the button. The
                    // same wiring is repeated after a network load below.
                    DialogSelectTerritory dialogSelectTerritory = DialogSelectTerritory.getInstance(mTerritoryList, territories -> {
                        mSelectedTerritory = territories;
                        btnSelectTerritory.setText(mSelectedTerritory.Descript);
                    });
                    dialogSelectTerritory.show(getSupportFragmentManager(), DialogSelectTerritory.class.getSimpleName());
                });
                // A territory chosen in an earlier dialog is shown on the button again.
                if (mSelectedTerritory != null) {
                    btnSelectTerritory.setText(mSelectedTerritory.Descript);
                }
            } else {
                TaskGetProjectsAndTerritoriesList taskGetProjectsList = new TaskGetProjectsAndTerritoriesList(Sales.this, result -> {
                    // A project list parsed earlier is kept; only the territories are taken from
                    // this response.
                    if (mProject == null) {
                        mProject = new Gson().fromJson(result, Project.class);
                    }
                    if (mProject != null) {
                        if (mProject.List != null) {
                            setProjectList(mProject);
                        }
                    }
                    // Territories are rebuilt from the response only when none are held. A parse
                    // error partway keeps the entries read so far, and the button is enabled even
                    // if the list ends up empty.
                    if (mTerritoryList == null || mTerritoryList.isEmpty()) {
                        mTerritoryList = new ArrayList<>();
                        try {
                            JSONObject json = new JSONObject(result);
                            JSONArray jsonArray = json.getJSONArray("Territories");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jTerritory = (JSONObject) jsonArray.get(i);
                                Territories territory = new Territories();
                                // The key name differs from the field name and is read exactly as
                                // written here.
                                territory.TerritoryID = jTerritory.getInt("TerritryID");
                                territory.Parent = jTerritory.getInt("Parent");
                                territory.Descript = jTerritory.getString("Descript");
                                mTerritoryList.add(territory);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        btnSelectTerritory.setEnabled(true);
                        btnSelectTerritory.setOnClickListener(v -> {
                            DialogSelectTerritory dialogSelectTerritory = DialogSelectTerritory.getInstance(mTerritoryList, territories -> {
                                mSelectedTerritory = territories;
                                btnSelectTerritory.setText(mSelectedTerritory.Descript);
                            });
                            dialogSelectTerritory.show(getSupportFragmentManager(), DialogSelectTerritory.class.getSimpleName());
                        });
                    }
                });
                taskGetProjectsList.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            }
        }




		/**
		 * Hidden with GONE only when the out animation ends, so the buttons stay visible while
		 * they slide. When sliding in, they become VISIBLE only after the in animation finishes.
		 */
		public void toggleDrawer() {
			if (navigation_buttons_layout.getVisibility() == View.VISIBLE) {
				Animation animation = AnimationUtils.loadAnimation(Sales.this, R.anim.drawer_out);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						navigation_buttons_layout.setVisibility(View.GONE);
					}
				});
				navigation_buttons_layout.startAnimation(animation);
			} else {
				Animation animation = AnimationUtils.loadAnimation(Sales.this, R.anim.drawer_in);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						navigation_buttons_layout.setVisibility(View.INVISIBLE);
					}
					@Override
					public void onAnimationRepeat(Animation animation) {

					}
					@Override
					public void onAnimationEnd(Animation animation) {
						navigation_buttons_layout.setVisibility(View.VISIBLE);


					}
				});
				navigation_buttons_layout.startAnimation(animation);
			}
		}

		/**
		 * The parameter hides the outer field of the same name. The list passed in is changed in
		 * place by the "none" insertion below.
		 */
		public void setEmployeeList(final java.util.ArrayList<Employee> mEmployeeArrayList){

			// Make sure the list starts with a "none" entry
			if(mEmployeeArrayList.isEmpty() || mEmployeeArrayList.get(0).getEmployeeID() != 0) {
				Employee dummy = new Employee();
				dummy.setEmployeeID(0);
				dummy.setFirstName(getString(R.string.common_none));
				dummy.setLastName("");
				mEmployeeArrayList.add(0, dummy);
			}

			final ArrayAdapter<Employee> employeeAdapter = new ArrayAdapter<Employee>(Sales.this,android.R.layout.simple_list_item_1, mEmployeeArrayList);
			employeeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			ownerSpinner.setAdapter(employeeAdapter);

			// Matching is by employee ID, not by object, because the stored selection may come
			// from an earlier list. When nothing matches, the spinner stays on position 0, the
			// "none" entry.
			if(mSelectedEmployee != null){
				for (int i = 0; i <mEmployeeArrayList.size() ; i++) {
					if(mSelectedEmployee.getEmployeeID() == mEmployeeArrayList.get(i).getEmployeeID()){
						ownerSpinner.setSelection(i);
						break;
					}
				}
			}

			// Set after setSelection, so when the spinner reports its current entry the field is
			// reassigned to whatever is shown. If the old ID was not found, that is the "none"
			// entry with ID 0.
			ownerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					mSelectedEmployee = mEmployeeArrayList.get(position);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});

		}




		public void setProjectList(final Project project) {

			final ArrayAdapter<Project.List> originsAdapter = new ArrayAdapter<Project.List>(Sales.this,android.R.layout.simple_list_item_1, project.List);
			originsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			projectSpinner.setAdapter(originsAdapter);
			// Restores the earlier project by PrjCode string equality. A missing code leaves the
			// first project shown, which the listener below then stores.
			if(mSelectedProject != null){
				for (int i = 0; i <project.List.size() ; i++) {
				   if(mSelectedProject.PrjCode.equals(project.List.get(i).PrjCode)){
					   projectSpinner.setSelection(i);
					   break;
				   }
				}
			}
			projectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					mSelectedProject = project.List.get(position);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
		}

		public void setShipTypeList(final ShipTypeList shipTypeList) {

			final ArrayAdapter<ShipTypeList.List> originsAdapter = new ArrayAdapter<ShipTypeList.List>(Sales.this,android.R.layout.simple_list_item_1, shipTypeList.List);
			originsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			shipTypeListSpinner.setAdapter(originsAdapter);
			// Restores the earlier shipping type by TrnspCode. With no match, the first entry
			// stays shown and becomes the stored choice.
			if(mSelectedShipTypeList != null){
				for (int i = 0; i <shipTypeList.List.size() ; i++) {
					if(mSelectedShipTypeList.TrnspCode == shipTypeList.List.get(i).TrnspCode){
						shipTypeListSpinner.setSelection(i);
						break;
					}
				}
			}
			shipTypeListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					mSelectedShipTypeList = shipTypeList.List.get(position);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
		}

		/**
		 * Addresses of any type other than "1" or "2" appear in neither spinner.
		 */
		private void set_address_list(final ArrayList<BPAddresses> final_bp_addresses_list) {
			int i;
			final ArrayList<BPAddresses> ship_arr = new ArrayList<BPAddresses>();
			final ArrayList<BPAddresses> bill_arr = new ArrayList<BPAddresses>();

			// Address type "2" is shipping, "1" is billing; each list starts with a headline entry
			BPAddresses headline = new BPAddresses(getString(R.string.bp_details_dialog_shipping_address));
			ship_arr.add(0, headline);
			for (i = 0; i < final_bp_addresses_list.size(); i++) {
				if (final_bp_addresses_list.get(i).getAddressType().equals("2")) {
					ship_arr.add(final_bp_addresses_list.get(i));
				}
			}

			headline = new BPAddresses(getString(R.string.bp_details_dialog_billing_address));
			bill_arr.add(0, headline);
			for (i = 0; i < final_bp_addresses_list.size(); i++) {
				if (final_bp_addresses_list.get(i).getAddressType().equals("1")) {
					bill_arr.add(final_bp_addresses_list.get(i));
				}
			}

			ArrayAdapter<BPAddresses> ship_addresses_spinner_adapter = new ArrayAdapter<BPAddresses>(Sales.this, android.R.layout.simple_spinner_item, ship_arr);
			ship_addresses_spinner_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			additional_options_dialog_ship_spinner.setAdapter(ship_addresses_spinner_adapter);
			additional_options_dialog_ship_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
					// The headline entry clears the chosen address but leaves the text field
					// holding the last address written.
					if (pos == 0) {
						mShipAddress = null;
					} else {
						// Parts are joined by single spaces in this order. For example, street
						// "Herzl", number "5", city "Haifa", zip "3100" and country "IL" give
						// "Herzl 5 Haifa 3100 IL".
						sales_additional_options_address_to_ship_et.setText(String.format("%s %s %s %s %s",
																 ship_arr.get(pos).getStreet(),
																 ship_arr.get(pos).getStreetNo(),
																 ship_arr.get(pos).getCity(),
																 ship_arr.get(pos).getZipCode(),
																 ship_arr.get(pos).getCountry()));
						mShipAddress = ship_arr.get(pos);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {


				}
			});

			ArrayAdapter<BPAddresses> bill_addresses_spinner_adapter = new ArrayAdapter<BPAddresses>(Sales.this, android.R.layout.simple_spinner_item, bill_arr);
			bill_addresses_spinner_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			additional_options_dialog_bill_spinner.setAdapter(bill_addresses_spinner_adapter);
			additional_options_dialog_bill_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
					// Same rule as shipping: position 0 is the headline and clears the billing
					// choice without clearing the text field.
					if (pos == 0) {
						mBillAddress = null;
					} else {
						sales_additional_options_address_to_bill_et.setText(String.format("%s %s %s %s %s",
																 bill_arr.get(pos).getStreet(),
																 bill_arr.get(pos).getStreetNo(),
																 bill_arr.get(pos).getCity(),
																 bill_arr.get(pos).getZipCode(),
																 bill_arr.get(pos).getCountry()));
						mBillAddress = bill_arr.get(pos);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {

				}
			});
		}
    }




}
