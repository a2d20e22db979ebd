package il.co.quatevo.ux.sales;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;
import il.co.quatevo.R;
import il.co.quatevo.adapters.AlternativeItemsAdapter;
import il.co.quatevo.adapters.ReceiptItemAdapter;
import il.co.quatevo.db.Constants;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.db.last_document.LastDocumentHandler;
import il.co.quatevo.objects.DocumentType;
import il.co.quatevo.objects.LastDocument;
import il.co.quatevo.old_lib.objects.BPAddresses;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.BatchNumber;
import il.co.quatevo.old_lib.objects.ContactPerson;
import il.co.quatevo.old_lib.objects.Currency;
import il.co.quatevo.old_lib.objects.Employee;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.objects.ItemSerialDetails;
import il.co.quatevo.old_lib.objects.ObjectViewList;
import il.co.quatevo.old_lib.objects.Project;
import il.co.quatevo.old_lib.objects.PromoteUsed;
import il.co.quatevo.old_lib.objects.ShipTypeList;
import il.co.quatevo.old_lib.objects.Territories;
import il.co.quatevo.old_lib.objects.VisitCard;
import il.co.quatevo.old_lib.objects.supply_chain.pod.PODCollectList;
import il.co.quatevo.old_lib.objects.udf.DocumentUDF;
import il.co.quatevo.old_lib.objects.udf.DocumentUDFLines;
import il.co.quatevo.old_lib.saved_documents.database.SDDBHandler;
import il.co.quatevo.old_lib.tasks.TaskGetEmployeeList;
import il.co.quatevo.old_lib.tasks.Task_Create_Document;
import il.co.quatevo.old_lib.tasks.Task_Create_Document_CopyTo;
import il.co.quatevo.old_lib.tasks.Task_Doc_Draft_Modify;
import il.co.quatevo.old_lib.tasks.Task_Get_BP_Attachment_Files_List;
import il.co.quatevo.old_lib.tasks.Task_Get_Currency;
import il.co.quatevo.old_lib.tasks.Task_Get_Document_HTML;
import il.co.quatevo.old_lib.tasks.Task_Get_Item_Alternative_Items;
import il.co.quatevo.old_lib.tasks.Task_Get_Item_Attachment_Files_List;
import il.co.quatevo.old_lib.tasks.Task_Get_ItemsCost;
import il.co.quatevo.old_lib.tasks.Task_Get_Items_Batch_Numbers;
import il.co.quatevo.old_lib.tasks.Task_Get_Items_Serial_Numbers;
import il.co.quatevo.old_lib.tasks.Task_Set_Currency;
import il.co.quatevo.old_lib.tasks.Task_Update_Document;
import il.co.quatevo.old_lib.tasks.Task_Update_Visit_Card;
import il.co.quatevo.old_lib.tasks.service_call.Task_Service_Call_Relationship_Add;
import il.co.quatevo.old_lib.tasks.supply_chain.pod.TaskESDCloseItemsOnPack;
import il.co.quatevo.old_lib.tasks.supply_chain.pod.TaskESDGetItemsFromPack;
import il.co.quatevo.old_lib.tasks.udf.Task_Get_Document_UDF_List;
import il.co.quatevo.old_lib.tasks.udf.Task_Get_Item_UDF;
import il.co.quatevo.ux.Dialog_ExpandedSearch;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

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
    private List<DocumentType> documentTypeList;
    private DocumentType mDocumentType;
    // Static flag, shared across instances of this activity.
    static boolean textWatcherinUse;
    private boolean batch_numbers;
    private Bundle docTypeForCopyFromDocument;
    public ArrayList<BatchNumber> batchNumberPicked;
    private ArrayList<ArrayList<BatchNumber>> batchNumberListArrayList;
    private ArrayList<DocumentUDF> mDataSet_udf;



    private SDDBHandler sddbHandler;
    private String pdfNUMBER;
    private String action;

    public String current_date, document_delivery_date;
    private String additional_options_address_to_ship;
    private String additional_options_address_to_bill;
    private BPAddresses mShipAddress, mBillAddress;
    private DialogDocumentAdditionalOptions mDialogDocumentAdditionalOptions;
    private String globalPostingDateDoc;

    Double document_global_discount;
    public static boolean free_text_item;
    // Defaults to price list 1 until a customer's list is known.
    private int customerPriceListCode = 1;
    private int doc_num_to_update, mDocNumDeleteOpenDocumentInApp,
            copyTo_doc_base_number, copyTo_doc_base_type, copyTo_doc_type,
            mDocTypeDeleteOpenDocumentInApp;
    private boolean is_copyTo_state = false, is_udf_pressed = false, is_udf_restorable = false,
            addDocumentToServiceCall = false, isDuplicate = false, is_from_special_price = false,
            is_edit_document = false, is_modify_draft = false, is_from_modify_draft = false,
            isTargetDraft, isSuppliersModuleEnabled = false,
            open_documents_only_flag;
    private int service_call_id = 0;
    private String returnsWarehouseCode = null;
    private String salesWarehouseCode = null;
    private BPCard passedBp;
    private Item passedItem;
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
    private boolean isBatchMissing = true, isSerialMissing = true;
    private Intent intent;
    private boolean isBtnSaveClicked = false;
    String date_from_calender_dialog;
    private boolean canGoBack;
    private boolean isDeliveryDate = true;

    private LastDocumentHandler handler;
    public static LastDocument lastDocument;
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




}
