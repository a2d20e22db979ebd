/*
 * Loads one source document, either a sales document or a stock-transfer request, into an editable
 * list of lines and then sends it on as a new document once every line is marked. The source comes
 * either as JSON from temporary preferences or as a copy saved earlier in the local SavedDocument
 * store. Each line is mirrored into that store under the header row id $_id. Exactly one of
 * mDocumentDetails and mStockTransferDetails ends up set, and that choice routes adds, deletes,
 * the table names used and which send path runs. Sales sources are sent as a copy-to document of
 * type 3, or queued for later when offline. Stock transfers are sent as a type 67 request.
 */
package il.co.quatevo.ux.wms.collection;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.gson.Gson;

import il.co.quatevo.ApplicationLoader;
import il.co.quatevo.BaseActivity;
import il.co.quatevo.BaseFragment;
import il.co.quatevo.R;
import il.co.quatevo.adapters.CollectionAdapter;
import il.co.quatevo.adapters.CollectionPersonalViewAdapter;
import il.co.quatevo.db.Constants;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.db.last_document.LastDocumentHandler;
import il.co.quatevo.objects.DocumentType;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.BatchNumber;
import il.co.quatevo.old_lib.objects.ContactPerson;
import il.co.quatevo.old_lib.objects.Document;
import il.co.quatevo.old_lib.objects.DocumentDetails;
import il.co.quatevo.old_lib.objects.Employee;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.objects.ObjectViewList;
import il.co.quatevo.old_lib.objects.Project;
import il.co.quatevo.old_lib.objects.SalesMan;
import il.co.quatevo.old_lib.objects.Send_later;
import il.co.quatevo.old_lib.objects.stock_transfer.StockTransfer;
import il.co.quatevo.old_lib.objects.stock_transfer.StockTransferDetails;
import il.co.quatevo.old_lib.objects.stock_transfer.StockTransferLines;
import il.co.quatevo.old_lib.objects.udf.DocumentUDFLines;
import il.co.quatevo.old_lib.saved_documents.SavedDocument;
import il.co.quatevo.old_lib.saved_documents.database.SDDBHandler;
import il.co.quatevo.old_lib.tasks.TaskGetEmployeeList;
import il.co.quatevo.old_lib.tasks.Task_Create_Document_CopyTo;
import il.co.quatevo.old_lib.tasks.Task_Get_Document_HTML;
import il.co.quatevo.old_lib.tasks.Task_Get_PersonalSalesView;
import il.co.quatevo.old_lib.tasks.stock_transfer.TaskCreateOrUpdateStockTransfer;
import il.co.quatevo.old_lib.tasks.udf.Task_Get_Item_UDF_Empty;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.BachNumberDialog;
import il.co.quatevo.ux.DialogSelectItem;
import il.co.quatevo.ux.sales.DocumentHTML;
import il.co.quatevo.ux.sales.SalesUtils;
import il.co.quatevo.ux.stickers.DialogPrintSticker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionFragment extends BaseFragment {
    /**
     * Date picked in a delivery-date calendar, in dd/MM/yyyy form. When non-null at send time it
     * overrides document_delivery_date, and the stock-request builder clears it after each build.
     */
    String date_from_calender_dialog;
    /**
     * Number of the last copy-to document created, kept as the string the server returned. The
     * show-document button and the watch button both use it.
     */
    String pdfNUMBER;
    Activity mActivity;
    CollectionAdapter collectionAdapter;
    /**
     * Local database access for BP cards, items, price lists, warehouses, UDF spinner options and
     * the stored personal view list.
     */
    private GeneralRoomHandler generalRoomHandler;
    /**
     * Success dialog for a created copy-to document. A new one is built on each success.
     */
    Dialog dialog;

    RecyclerView mRecyclerView;
    /**
     * True when the header already had a saved row ($_id non-zero) at load time. The line rows
     * then already exist, so loading does not insert them again.
     */
    private boolean isUpdate;
    /**
     * Business partner looked up locally by the source document's card code. It is null when no
     * local card matches, and each use below checks for that.
     */
    BPCard passedBp;

    private TextView text_view_doc_type_name;
    private TextView tn;
    private TextView tSP;
    private TextView title;
    private LinearLayout whs_layout;
    private TextView stock_transfer_from_whs_name;
    private TextView stock_transfer_to_whs_name;

    /**
     * Created on the first successful copy-to send and added to the FAB menu only once. Later
     * successes only rebind its click handler.
     */
    private FloatingActionButton button_showDocument;

    private SavedDocument mSavedDocument;

    private FloatingActionButton fabSendDocument;
    private ImageButton btnPrintStickers;

    private FloatingActionButton fabGenerateDraft;

    public FloatingActionMenu menu1;

    private SearchView mSearchView;
    /**
     * All lines of the document, shown and sent. Search hands a filtered copy to the adapter and
     * leaves this list whole.
     */
    List<Item> mDataSet;

    private ItemTouchHelper mItemTouchHelper;

    /**
     * Menu item id for search. The value -1 keeps it apart from the ids 0, 1 and 3 used by the
     * other entries.
     */
    private final int mMenuSearch = -1;

    /**
     * Batches chosen for the document. At copy-to send time this list is used when non-empty, and
     * batchNumberPicked is used otherwise.
     */
    public ArrayList<BatchNumber> selectedBatchNumbers;
    public ArrayList<BatchNumber> batchNumberPicked;
    private LastDocumentHandler handler;
    /**
     * Type of the source document. It is passed when fetching the empty item UDF template and is
     * replaced by the type the server returns after a copy-to send.
     */
    public int globalDocumentType = 0;

    private DocumentDetails mDocumentDetails;
    /**
     * Set by the draft FAB right before it clicks the send FAB, so draft and plain sends share one
     * routine. Both send paths clear it on every early exit and after reading it, so a later plain
     * press is not sent as a draft.
     */
    private boolean isCreatingDraftDocument = false;
    boolean isDraftCreated = false;

    private String globalPostingDateDoc;

    private SalesUtils mSalesUtils;
    /**
     * Row id of the saved header. A value of 0 means no row exists yet; the details setters then
     * insert a header and store the new id here.
     */
    private long $_id;

    private ContactPerson selectedContactPerson;
    private String customer_ref_no;
    private String additional_options_address_to_bill;
    private String additional_options_address_to_ship;
    /**
     * Delivery date sent with the document. In the copy-to path a non-null value also keeps the
     * reminder dialog from opening again.
     */
    private String document_delivery_date;
    private MenuItem mMenuItemSearch;
    protected Employee mSelectedEmployee;
    private Project.List mSelectedProject;
    private StockTransferDetails mStockTransferDetails;
    /**
     * Base type and number of the source document. They are passed to createDocument_CopyTo_JSON
     * so the new document refers back to its source.
     */
    private int copyTo_doc_base_type;
    private int copyTo_doc_base_number;
    private int doc_num_to_update;
    private String salesWarehouseCode;
    /**
     * Item UDF template handed to the adapter. It is taken from the source document, or fetched
     * when the source has none.
     */
    private List<DocumentUDFLines> itemUdfObjectsEmpty;
    /**
     * Batch-managed lines that still lack a batch. The list is rebuilt on each non-draft copy-to
     * send.
     */
    private ArrayList<Item> missingBCList;

    public CollectionFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance. Both init paths and addItem append to this same
        // list.
        mDataSet = new ArrayList<>();
        mActivity = getActivity();
        generalRoomHandler = new GeneralRoomHandler(mActivity.getApplication());
    }

    /**
     * Chooses the init path. Arguments present means a locally saved document is being reopened.
     * No arguments means the source arrives as JSON in temporary preferences. Both paths bind the
     * FAB and title fields that the lines below dereference.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_collection, container, false);
        // Needed so onCreateOptionsMenu runs and adds the add, personal-view, owner and search
        // actions.
        setHasOptionsMenu(true);
        Bundle bundle = getArguments();
        if (bundle != null) {
            initializeFromSaveDocuments(view, bundle);
        } else {
            initializeVies(view);
        }

        mSalesUtils = SalesUtils.getInstance(mActivity);

        // Visibility changes only when creating documents is allowed at all; otherwise both FABs
        // keep the layout's default. The same stored copy-to type is checked twice: false asks
        // about real documents, true about drafts.
        if (mPermissionsPreferences.getBoolean("allowed_create_doc_or_draft", false)) {
            fabSendDocument.setVisibility(mSalesUtils.isDocumentNotAllowed(mTempPreferences.getInt("collection_copy_to_doc_type", 0), false) ? View.GONE : View.VISIBLE);
            fabGenerateDraft.setVisibility
                    (mSalesUtils.isDocumentNotAllowed(mTempPreferences.getInt("collection_copy_to_doc_type", 0), true) ? View.GONE : View.VISIBLE);
        }

        // The owner line shows only when a non-zero owner id is stored. openEmployeeListDialog
        // writes these two keys.
        title.setVisibility(mSettingsPreferences.getInt("selected_owner_id", 0) == 0 ? View.GONE : View.VISIBLE);
        title.setText(String.format("%s: %s", getString(R.string.sales_owner), mSettingsPreferences.getString("selected_owner_name", "")));

        return view;
    }

    /**
     * Reopens a document saved locally. The header id comes from the arguments and the store from
     * the hosting activity, which must be a BaseActivity. The "action" string chooses the header
     * table: "STOCK_TRANSFER_REQUEST" or "1250000001" reads "owtr_clc", while
     * "ACTION_SALES_ORDERS" or "2" reads "sale_clc". Any other value leaves both details null, so
     * the send FAB does nothing. A missing action throws at equals.
     */
    private void initializeFromSaveDocuments(View view, Bundle bundle) {
        $_id = bundle.getLong("$_id");
        BaseActivity baseActivity = (BaseActivity) mActivity;
        mSavedDocument = baseActivity.mSavedDocument;
        mRecyclerView = view.findViewById(R.id.collection_rv);
        menu1 = view.findViewById(R.id.menu1);
        btnPrintStickers = view.findViewById(R.id.button_print);
        btnPrintStickers.setVisibility(mPermissionsPreferences.getBoolean("enable_print_sticker", false) ? View.VISIBLE : View.GONE);
        // Each click shows the dialog returned by getInstance in the custom dialog style.
        btnPrintStickers.setOnClickListener(view1 -> ApplicationLoader.runOnUIThread(() -> {
            DialogPrintSticker dialogPrintSticker = DialogPrintSticker.getInstance();
            dialogPrintSticker.setStyle(0, R.style.CustomDialogStyle);
            dialogPrintSticker.show(getFragmentManager(), DialogPrintSticker.class.getSimpleName());
        }));
        menu1.showMenuButton(true);
        menu1.setClosedOnTouchOutside(true);
        fabSendDocument = view.findViewById(R.id.fab_send_document);
        // Routes by whichever details object was loaded. The sales branch is checked first.
        fabSendDocument.setOnClickListener(view12 -> {
            if (mDocumentDetails != null) {
                createDocumentCopyTo();
            } else if (mStockTransferDetails != null) {
                createDocumentStockRequest(view);
            }
        });

        fabGenerateDraft = view.findViewById(R.id.fab_generate_draft);

        // set onClick Listener for FAB Generate Draft
        fabGenerateDraft.setOnClickListener(view13 -> {
            // The flag must be set before performClick, because the send path reads it
            // synchronously within that click.
            isCreatingDraftDocument = true;

            // perform FAB send document click
            fabSendDocument.performClick();
        });

        text_view_doc_type_name = view.findViewById(R.id.text_view_doc_type_purchase_module);
        text_view_doc_type_name = view.findViewById(R.id.text_view_doc_type_purchase_module);
        stock_transfer_from_whs_name = view.findViewById(R.id.stock_transfer_from_whs_name);
        stock_transfer_to_whs_name = view.findViewById(R.id.stock_transfer_to_whs_name);
        whs_layout = view.findViewById(R.id.whs_layout);
        tn = view.findViewById(R.id.bp_name);
        title = view.findViewById(R.id.owner_title);
        tSP = view.findViewById(R.id.bp_SPropr);
        // Presets the document owner from the id stored in settings.
        mSelectedEmployee = setDefaultEmployeeID();
        selectedBatchNumbers = new ArrayList<>();
        batchNumberPicked = new ArrayList<>();
        String action = bundle.getString("action");
        if (action.equals("STOCK_TRANSFER_REQUEST") || (action.equals(String.valueOf(1250000001)))) {
            mStockTransferDetails = (StockTransferDetails) mSavedDocument.get("owtr_clc", $_id);
        } else if (action.equals("ACTION_SALES_ORDERS") || (action.equals(String.valueOf(2)))) {
            mDocumentDetails = (DocumentDetails) mSavedDocument.get("sale_clc", $_id);
        }

        if (mStockTransferDetails != null) {
            // Null tells the setter to keep the details just read from the store instead of
            // parsing JSON.
            setStockTransferDetails(null);
        } else if (mDocumentDetails != null) {
            setDocumentDetails(null);
        }
        // When the source carried no item UDF template, the adapter is built only after the fetch
        // finishes in onTaskSuccess. Until then the list has no adapter, so addItem, doSearch and
        // swipe handling skip their refresh.
        if (itemUdfObjectsEmpty == null || itemUdfObjectsEmpty.isEmpty()) {
            Task_Get_Item_UDF_Empty task_get_item_udf_empty = new Task_Get_Item_UDF_Empty(mActivity, this::onTaskSuccess);
            task_get_item_udf_empty.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(globalDocumentType));
        } else {
            collectionAdapter = new CollectionAdapter(mActivity, mDataSet, mSavedDocument, $_id, itemUdfObjectsEmpty, passedBp);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setAdapter(collectionAdapter);
            initItemTouchHelper();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Ids: 1 opens the personal view (overflow only), 0 adds an item, 3 picks the owner. The
        // third argument is the order, so search (order 0) comes first.
        menu.add(Menu.NONE, 1, 3, getString(R.string.master_layout_personal_sales_view)).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(Menu.NONE, 0, 4, getString(R.string.common_add)).setIcon(R.drawable.ic_add_white_24dp).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(Menu.NONE, 3, 1, getString(R.string.common_add)).setIcon(R.drawable.ic_person_white_24dp).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        if (appCompatActivity != null && appCompatActivity.getSupportActionBar() != null) {
            // Uses the action bar's themed context so the field matches the bar. Without a support
            // action bar mSearchView stays null and the search item gets no action view.
            mSearchView = new SearchView(appCompatActivity.getSupportActionBar().getThemedContext());
            mSearchView.setQueryHint(getString(R.string.global_search));
            mSearchView.setMaxWidth(Integer.MAX_VALUE);
            mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Filters on every keystroke. Submit adds nothing, because the list is already
                    // filtered by then.
                    doSearch(newText);
                    return false;
                }
            });
        }

        menu.add(Menu.NONE, mMenuSearch, 0, getString(R.string.global_search)).setIcon(R.drawable.ic_search_white_24dp)
                .setActionView(mSearchView).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        mMenuItemSearch = menu.findItem(mMenuSearch);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Ids 0 and 3 fall through to super. Id 1 returns the dialog's result, which is true,
        // directly.
        switch (item.getItemId()) {
            case 0:
                // The picked item goes through addItem, which also saves it.
                new DialogSelectItem(mActivity, selectedItem -> addItem(selectedItem)).show();
                break;
            case 1:
                return showObjectViewListDialog();
            case 3:
                // Fetches owners in the background. The response is JSON with an "Employee_List"
                // array, and entries that fail parcelJSONObject are dropped. The dialog opens only
                // when the array is non-empty. Malformed JSON is only logged.
                TaskGetEmployeeList employeeListTask = new TaskGetEmployeeList(mActivity, response -> {
                    try {
                        List<Employee> employeeList_local = null;
                        JSONArray Employee_Jarray = new JSONObject(response).optJSONArray("Employee_List");
                        if (Employee_Jarray != null && Employee_Jarray.length() > 0) {
                            employeeList_local = new ArrayList<>();

                            for (int i = 0; i < Employee_Jarray.length(); i++) {
                                Employee emp_local = new Employee();
                                if (emp_local.parcelJSONObject(Employee_Jarray.get(i).toString())) {
                                    employeeList_local.add(emp_local);
                                }
                            }
                            openEmployeeListDialog(employeeList_local);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });
                employeeListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows owners in a plain list and prepends a "none" entry with id 0 unless the first entry
     * already has id 0; for example ids [5, 7] become [0, 5, 7]. Expects a non-empty list, because
     * get(0) is read first. The pick sets mSelectedEmployee, which createDocumentCopyTo sends as
     * ownerId. It is also stored in settings so onCreateView and setDefaultEmployeeID use it next
     * time.
     */
    void openEmployeeListDialog(List<Employee> employeeList_) {
        if (employeeList_.get(0).getEmployeeID() != 0) {
            Employee employee_ = new Employee();
            employee_.setEmployeeID(0);
            employee_.setFirstName(getString(R.string.common_none));
            employee_.setLastName("");
            employeeList_.add(0, employee_);
        }
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(mActivity);
        final ListView listView = new ListView(mActivity);
        final ArrayAdapter<Employee> adapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, employeeList_);

        listView.setAdapter(adapter);
        mBuilder.setView(listView);

        final AlertDialog dialog = mBuilder.create();
        dialog.show();

        // Id 0 clears the stored owner and hides the title. Any other id stores the id and "First
        // Last" and shows the owner line.
        listView.setOnItemClickListener((adapterView, view, i, l) -> {
            Employee employee = adapter.getItem(i);
            if (employee != null) {
                mSelectedEmployee = employee;
                if (employee.getEmployeeID() == 0) {
                    mSettingsPreferences.edit().putInt("selected_owner_id", 0).apply();
                    mSettingsPreferences.edit().putString("selected_owner_name", "").apply();
                    title.setVisibility(View.GONE);
                } else {
                    mSettingsPreferences.edit().putInt("selected_owner_id", employee.getEmployeeID()).apply();
                    mSettingsPreferences.edit().putString("selected_owner_name", String.format("%s %s", employee.getFirstName(), employee.getLastName())).apply();
                    title.setVisibility(View.VISIBLE);
                    title.setText(String.format("%s: %s %s", getString(R.string.sales_owner), employee.getFirstName(), employee.getLastName()));
                }
            }
            dialog.dismiss();
        });
    }


    /**
     * Adds a picked item as a new line with quantity "1". LineNum -1 and isCopyTo true mark it as
     * not coming from the source document, so createStockRequestDocumentJSON sends BaseLine -1 for
     * it. The line is also written to the saved line table of the active document type, so it is
     * kept when the document is reopened. A null pick is ignored.
     */
    private void addItem(Item item) {
        if (item == null) return;
        item.setQuantity("1");
        mDataSet.add(item);
        item.isCopyTo = true;
        item.setLineNum(-1);
        if (mDocumentDetails != null) {
            mSavedDocument.insert("sale_clc1", $_id, item);
        } else if (mStockTransferDetails != null) {
            mSavedDocument.insert("wtrclc1", $_id, item);
        }
        // The adapter may be absent, either because there was no source JSON or because the UDF
        // fetch is pending. The line is then stored but not drawn until an adapter is built.
        if (mRecyclerView.getAdapter() != null) {
            ((CollectionAdapter) mRecyclerView.getAdapter()).setDataSet(mDataSet);
        }
    }

    /**
     * Fresh-start path. The header id and the store come from the hosting BaseActivity. The source
     * document is JSON under "collection_copy_to_json"; "collection_copy_to_is_order" true means a
     * sales document, otherwise a stock transfer. Empty JSON leaves both details null and no
     * adapter, so the list stays empty and the send FAB does nothing.
     */
    private void initializeVies(View view) {
        mRecyclerView = view.findViewById(R.id.collection_rv);
        menu1 = view.findViewById(R.id.menu1);
        btnPrintStickers = view.findViewById(R.id.button_print);
        btnPrintStickers.setVisibility(mPermissionsPreferences.getBoolean("enable_print_sticker", false) ? View.VISIBLE : View.GONE);
        btnPrintStickers.setOnClickListener(view1 -> ApplicationLoader.runOnUIThread(() -> {
            DialogPrintSticker dialogPrintSticker = DialogPrintSticker.getInstance();
            dialogPrintSticker.setStyle(0, R.style.CustomDialogStyle);
            dialogPrintSticker.show(getFragmentManager(), DialogPrintSticker.class.getSimpleName());
        }));
        menu1.showMenuButton(true);
        menu1.setClosedOnTouchOutside(true);
        fabSendDocument = view.findViewById(R.id.fab_send_document);
        fabSendDocument.setOnClickListener(view1 -> {
            if (mDocumentDetails != null) {
                createDocumentCopyTo();
            } else if (mStockTransferDetails != null) {
                createDocumentStockRequest(view);
            }
        });

        fabGenerateDraft = view.findViewById(R.id.fab_generate_draft);

        // set onClick Listener for FAB Generate Draft
        fabGenerateDraft.setOnClickListener(view12 -> {
            isCreatingDraftDocument = true;

            // perform FAB send document click
            fabSendDocument.performClick();
        });

        text_view_doc_type_name = view.findViewById(R.id.text_view_doc_type_purchase_module);
        stock_transfer_from_whs_name = view.findViewById(R.id.stock_transfer_from_whs_name);
        stock_transfer_to_whs_name = view.findViewById(R.id.stock_transfer_to_whs_name);
        whs_layout = view.findViewById(R.id.whs_layout);
        tn = view.findViewById(R.id.bp_name);
        tSP = view.findViewById(R.id.bp_SPropr);
        title = view.findViewById(R.id.owner_title);
        mSelectedEmployee = setDefaultEmployeeID();
        selectedBatchNumbers = new ArrayList<>();
        batchNumberPicked = new ArrayList<>();
        $_id = ((BaseActivity) mActivity).$_id;
        mSavedDocument = ((BaseActivity) mActivity).mSavedDocument;
        String copyToJson = mTempPreferences.getString("collection_copy_to_json", "");
        boolean copyToIsOrder = mTempPreferences.getBoolean("collection_copy_to_is_order", false);

        if (!copyToJson.isEmpty()) {
            if (copyToIsOrder) {
                setDocumentDetails(copyToJson);
                // In the sales path the send FAB is labelled as a delivery note.
                fabSendDocument.setLabelText(mActivity.getString(R.string.sales_doc_type_delivery_notes));

            } else {
                setStockTransferDetails(copyToJson);
            }

            // Here the adapter is built at once with whatever UDF template the source carried,
            // which may be null. No fetch is made on this path.
            collectionAdapter = new CollectionAdapter(mActivity, mDataSet, mSavedDocument, $_id, itemUdfObjectsEmpty, passedBp);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setAdapter(collectionAdapter);
            initItemTouchHelper();
        }
    }

    /**
     * Needs an adapter, so it is called after each adapter is first built. Swiping either way
     * would remove a line through deleteItemFromDocument. However, isItemViewSwipeEnabled returns
     * false, so user gestures start no swipe. Drag is off as well, with drag flags 0 and onMove
     * returning false.
     */
    private void initItemTouchHelper() {
        if (mRecyclerView.getAdapter() == null) {
            return;
        }
        mItemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0,
                ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean isItemViewSwipeEnabled() {
                return false;
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView,
                                  @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder viewHolder1) {
                return false;
            }

            @Override
            public void onSwiped(@NonNull final RecyclerView.ViewHolder viewHolder, int direction) {
                // Guards against an unbound holder (NO_POSITION) and against a position beyond the
                // end of mDataSet.
                int position = viewHolder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && position < mDataSet.size()) {
                    deleteItemFromDocument(mDataSet.get(position));
                    if (mRecyclerView.getAdapter() != null) {
                        ((CollectionAdapter) mRecyclerView.getAdapter()).setDataSet(mDataSet);
                    }
                }
            }
        });

        mItemTouchHelper.attachToRecyclerView(mRecyclerView);
    }

    /**
     * Opens a dialog, fetches the personal view definition, stores it locally and lists the stored
     * entries. The size is a fraction of the screen chosen by the tablet flag and orientation. For
     * example, a phone in portrait at 1080x1920 px gets 864x1440. It returns true so menu handling
     * stops here.
     */
    private boolean showObjectViewListDialog() {
        final Dialog dialog = new Dialog(mActivity);
        dialog.setContentView(R.layout.fetch_personal_view_dialog);

        TextView importStatus = dialog.getWindow().findViewById(R.id.tv_succesfull_import);
        TextView otherFieldTitle = dialog.getWindow().findViewById(R.id.tv_other_field_title);
        CheckBox checkBoxView = dialog.getWindow().findViewById(R.id.image_view_mode);
        checkBoxView.setChecked(mSettingsPreferences.getBoolean("image_mode_in_personal_view", false));
        ProgressBar progressbar = dialog.getWindow().findViewById(R.id.dialog_personal_view_progress_bar);
        Button btn_confirm = dialog.getWindow().findViewById(R.id.btn_confirm);
        RecyclerView rv_list_pv_datails = dialog.getWindow().findViewById(R.id.rv_pv_params);

        int width, height;
        if (mActivity.getResources().getBoolean(R.bool.is_tablet)) {
            if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                width = (int) (mActivity.getResources().getDisplayMetrics().widthPixels * 0.35);
                height = (int) (mActivity.getResources().getDisplayMetrics().heightPixels * 0.7);
            } else {
                width = (int) (mActivity.getResources().getDisplayMetrics().widthPixels * 0.45);
                height = (int) (mActivity.getResources().getDisplayMetrics().heightPixels * 0.4);
            }
        } else {
            if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                width = (int) (mActivity.getResources().getDisplayMetrics().widthPixels * 0.55);
                height = (int) (mActivity.getResources().getDisplayMetrics().heightPixels * 0.8);
            } else {
                width = (int) (mActivity.getResources().getDisplayMetrics().widthPixels * 0.8);
                height = (int) (mActivity.getResources().getDisplayMetrics().heightPixels * 0.75);
            }
        }
        dialog.getWindow().setLayout(width, height);
        dialog.show();

        // A literal "Fail" response ends quietly, leaving the progress bar visible. After a
        // successful insert, confirm rebuilds the adapter so the lines are redrawn. If the insert
        // fails, the dialog, if still open, shows "Import Failed".
        Task_Get_PersonalSalesView taskObjectViewList = new Task_Get_PersonalSalesView(mActivity, 0, (response, errorCode) -> {
            if (response.equals("Fail")) {
                return;
            }
            ObjectViewList objectViewList;
            if (generalRoomHandler.insertPersonViewObjectList(response)) {
                objectViewList = new ObjectViewList();
                objectViewList.setObjectViewList(generalRoomHandler.getAllObjectViewList());
                progressbar.setVisibility(View.GONE);
                btn_confirm.setVisibility(View.VISIBLE);
                importStatus.setVisibility(View.VISIBLE);
                otherFieldTitle.setVisibility(View.GONE);
                btn_confirm.setOnClickListener(view -> {
                    dialog.dismiss();
                    // The new adapter reuses the current lines and template. The touch helper
                    // stays attached because it is bound to the RecyclerView, not the adapter.
                    collectionAdapter = new CollectionAdapter(mActivity, mDataSet, mSavedDocument, $_id, itemUdfObjectsEmpty, passedBp);
                    mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    mRecyclerView.setAdapter(collectionAdapter);

                    dialog.dismiss();
                });
                rv_list_pv_datails.setLayoutManager(new LinearLayoutManager(mActivity));
                rv_list_pv_datails.setHasFixedSize(true);
                CollectionPersonalViewAdapter mPersonalViewAdapter = new CollectionPersonalViewAdapter(objectViewList, mActivity);
                rv_list_pv_datails.setAdapter(mPersonalViewAdapter);
            } else {
                if (dialog.isShowing()) {
                    progressbar.setVisibility(View.GONE);
                    btn_confirm.setVisibility(View.VISIBLE);
                    importStatus.setVisibility(View.VISIBLE);
                    importStatus.setText("Import Failed");
                    btn_confirm.setOnClickListener(view -> dialog.dismiss());
                }
            }
        });
        taskObjectViewList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "1");
        // Hides the keyboard of whatever view had focus behind the dialog.
        if (getActivity() != null) {
            AppUtils.hideKeyboard(getActivity().getCurrentFocus());
        }
        return true;
    }

    /**
     * Handles the empty item UDF fetch, which is expected as
     * {"Error":{"ErrorCode":n},"udf_list":[...]}. Only ErrorCode 0 stores the template and builds
     * the adapter and touch helper. A non-zero code or any parse failure leaves the list without
     * an adapter. Entries failing parcelJSONObject are skipped.
     */
    private void onTaskSuccess(String response) {
        try {
            JSONObject jResponse = new JSONObject(response);
            JSONObject errorObject = jResponse.getJSONObject("Error");
            if (errorObject.getInt("ErrorCode") == 0) {
                ArrayList<DocumentUDFLines> tempUDFLines = new ArrayList<>();
                JSONArray udf_list = jResponse.getJSONArray("udf_list");
                for (int i = 0; i < udf_list.length(); i++) {
                    DocumentUDFLines documentUDFLines = new DocumentUDFLines();
                    if (documentUDFLines.parcelJSONObject(udf_list.getJSONObject(i).toString())) {
                        tempUDFLines.add(documentUDFLines);
                    }
                }
                itemUdfObjectsEmpty = tempUDFLines;
                collectionAdapter = new CollectionAdapter(mActivity, mDataSet, mSavedDocument, $_id, tempUDFLines, passedBp);
                mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
                mRecyclerView.setHasFixedSize(true);
                mRecyclerView.setAdapter(collectionAdapter);
                initItemTouchHelper();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Removes the line from mDataSet and from the saved line table of the active type, then
     * recomputes section subtotals in one pass. Every remaining line total must parse as a double,
     * or the exception leaves the subtotals partly updated. Trace with totals A 10, B 20, section
     * S 0, C 5, S2 0, S3 0: S gets "30.0" and resets the section sum. C gives section 5 and
     * running 35. S2 gets "5.0". S3 sits right under S2, so it gets the running "35.0".
     */
    final void deleteItemFromDocument(Item item) {
        mDataSet.remove(item);
        if (mDocumentDetails != null) {
            mSavedDocument.delete("sale_clc1", $_id, item);
        } else if (mStockTransferDetails != null) {
            mSavedDocument.delete("wtrclc1", $_id, item);
        }

        double sectionTotalSum = 0;
        double totalSum = 0;
        for (int i = 0; i < mDataSet.size(); i++) {
            // Both sums also take in the special lines' own totals.
            sectionTotalSum += Double.parseDouble(mDataSet.get(i).getLineTotal());
            totalSum += Double.parseDouble(mDataSet.get(i).getLineTotal());

            if (mDataSet.get(i).isSpecialLine) {
                if (mDataSet.get(i).LineType.equals("S")) {
                    // i > 0 keeps the check from reading before the first line.
                    if (i > 0) {
                        if (mDataSet.get(i - 1).isSpecialLine && mDataSet.get(i - 1).LineType.equals("S")) {
                            // two sections one under another: the second gets the running total
                            mDataSet.get(i).SubTotal = String.valueOf(totalSum);
                            continue;
                        }
                    }
                    // set the total to the section
                    mDataSet.get(i).SubTotal = String.valueOf(sectionTotalSum);
                    sectionTotalSum = 0;
                }
            }
        }
    }

    /**
     * Loads a sales source into the screen and the store. Non-null JSON is parsed with Gson; null
     * keeps the mDocumentDetails already read from the store. The header fields are read in a try,
     * so a null document or card stops that block early and the exception is ignored. The header
     * is then updated when $_id is non-zero, or inserted with its new id kept. Each source line
     * becomes an Item in mDataSet. Lines are inserted into "sale_clc1" only on first save.
     */
    private void setDocumentDetails(String copyToJson) {
        if (copyToJson != null) {
            mDocumentDetails = new Gson().fromJson(copyToJson, DocumentDetails.class);
        }
        try {
            globalDocumentType = mDocumentDetails.doc.DocumentType;
            passedBp = generalRoomHandler.getBPCard(mDocumentDetails.doc.Card.CardCode);
            copyTo_doc_base_type = mDocumentDetails.doc.DocumentType;
            copyTo_doc_base_number = mDocumentDetails.doc.DocumentNumber;

            doc_num_to_update = mDocumentDetails.doc.DocumentNumber;
            itemUdfObjectsEmpty = mDocumentDetails.doc.udf_item_list;
        } catch (Exception e) {
        }


        if (mDocumentDetails != null) {

            if ($_id != 0) {
                isUpdate = true;
                mSavedDocument.update("sale_clc", $_id, mDocumentDetails.doc);
            } else {
                $_id = mSavedDocument.insert("sale_clc", mDocumentDetails.doc);
            }

            for (int i = 0; i < mDocumentDetails.doc.item_list.size(); i++) {
                DocumentDetails.Doc.ItemList itemList = mDocumentDetails.doc.item_list.get(i);
                Item item = new Item();

                item.BaseEntry = itemList.BaseEntry;
                item.BaseLine = itemList.BaseLine;
                item.BaseType = itemList.BaseType;
                if (mSettingsPreferences.getBoolean("item_udf_in_reciept", false)) {
                    List<DocumentUDFLines> udfLines = mDocumentDetails.doc.udf_item_list;
                    if (udfLines != null && udfLines.size() > 0) {
                        List<DocumentUDFLines> tempLines = new ArrayList<>();
                        for (int j = 0; j < udfLines.size(); j++) {
                            if (udfLines.get(j).getLineNum() == itemList.LineNum) {
                                tempLines.add(udfLines.get(j));
                            }
                        }
                        if (!tempLines.isEmpty())
                            item.setUdfObjects(tempLines);
                    }
                }
                item.setUMEntry(itemList.UMEntry);
                item.setLineNum(itemList.LineNum);
                item.setItemName(itemList.ItemName);
                item.setItemCode(itemList.ItemCode);
                item.setItemBarCode(itemList.ItemBarCode);
                item.setItemPrice(String.valueOf(itemList.ItemPrice));
                // The item price kept is PriceBefDi, the second of the two calls.
                item.setItemPrice(String.valueOf(itemList.PriceBefDi));
                item.setDiscountPrecent(itemList.DiscountPercent);
                // The net price is the pre-discount price less the discount percent: 50.0 at 10
                // gives 50*90/100 = 45.0.
                item.setItemNetoPrice(String.valueOf(itemList.PriceBefDi * (100.0 - itemList.DiscountPercent) / 100.0));
                item.setLineTotal(String.valueOf(itemList.LineTotal));
                item.setQuantity(String.valueOf(itemList.Quantity));
                // The image link comes from the local item record and is empty when the code is
                // unknown locally.
                Item localItem = generalRoomHandler.getItemByCode(itemList.ItemCode);
                item.setItemImageLink(localItem != null ? localItem.ItemImageLink : "");
                item.setPackFactor(itemList.PackFactor);
                item.setFreeTxt(itemList.FreeTxt);

                // The line's own UDF JSON is applied after the header match, so when present it
                // replaces those lines. If the JSON is malformed the error is logged and the
                // earlier UDFs stay.
                String itemUDF = itemList.itemUDF;
                if (itemUDF != null) {
                    List<DocumentUDFLines> udfLines = new ArrayList<>();
                    try {
                        JSONArray tempJArray = new JSONArray(itemUDF);
                        for (int j = 0; j < tempJArray.length(); j++) {
                            DocumentUDFLines documentUDFLines = new DocumentUDFLines();
                            if (documentUDFLines.parcelJSONObject(tempJArray.getJSONObject(j).toString())) {
                                udfLines.add(documentUDFLines);
                            }
                        }
                        item.setUdfObjects(udfLines);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                item.isSpecialLine = itemList.isSpecialLine;
                item.LineType = itemList.LineType;
                item.LineText = itemList.LineText;
                item.SubTotal = itemList.SubTotal;
                item.selected = itemList.selected;
                item.isCopyTo = itemList.isCopyTo;
                item.Wgt = String.valueOf(itemList.Wgt);
                item.WgtId = itemList.WgtId;
                mDataSet.add(item);
                if (!isUpdate) {
                    mSavedDocument.insert("sale_clc1", $_id, item);
                }
            }

            text_view_doc_type_name.setText(String.format("%s (%s)", setTextByDocType(globalDocumentType), doc_num_to_update));
            if (passedBp != null) {
                tn.setText(passedBp.getCardName());
                // The price list found for the card's number is dereferenced directly, so one must
                // exist locally.
                tSP.setText(generalRoomHandler.getPriceListName(String.valueOf(passedBp.getPriceListNum())).getPriceListName());
                // Refreshes the saved header's card from the local BP record.
                updateBpForSaveDocument(passedBp);
            }
        }
    }

    /**
     * Stock-transfer counterpart of setDocumentDetails, using header table "owtr_clc" and line
     * table "wtrclc1". It differs in a few ways: lines flagged IsTargetDraft are skipped, a null
     * weight becomes "0", header UDF lines get spinner options, and the warehouse panel is shown.
     */
    private void setStockTransferDetails(String copyToJson) {
        if (copyToJson != null) {
            mStockTransferDetails = new Gson().fromJson(copyToJson, StockTransferDetails.class);
        }
        try {
            globalDocumentType = mStockTransferDetails.doc.DocType;
            passedBp = generalRoomHandler.getBPCard(mStockTransferDetails.doc.CardCode);
            copyTo_doc_base_type = mStockTransferDetails.doc.DocType;
            copyTo_doc_base_number = mStockTransferDetails.doc.DocNum;
            doc_num_to_update = mStockTransferDetails.doc.DocNum;
            itemUdfObjectsEmpty = mStockTransferDetails.doc.udf_item_list;
        } catch (Exception e) {
        }

        if (mStockTransferDetails != null) {

            if ($_id != 0) {
                isUpdate = true;
                mSavedDocument.update("owtr_clc", $_id, mStockTransferDetails.doc);
            } else {
                $_id = mSavedDocument.insert("owtr_clc", mStockTransferDetails.doc);
            }

            // add the spinner values to the udf_item_list
            List<DocumentUDFLines> udfLines = mStockTransferDetails.doc.udf_item_list;
            // Each header UDF line gets its spinner option list from the local database, looked up
            // by field id and table.
            if (udfLines != null && udfLines.size() > 0) {
                for (int j = 0; j < udfLines.size(); j++) {
                    udfLines.get(j).setTableMainArrayList((ArrayList) generalRoomHandler.getUDF1TableMainSpinnerList(udfLines.get(j).getFieldID(), udfLines.get(j).getTable()));
                }
            }


            // add items view
            for (int i = 0; i < mStockTransferDetails.doc.Lines.size(); i++) {

                if (mStockTransferDetails.doc.Lines.get(i).IsTargetDraft) {
                    continue;
                }
                Item item = new Item();
                item.setLineNum(mStockTransferDetails.doc.Lines.get(i).LineNum);
                item.BaseEntry = mStockTransferDetails.doc.Lines.get(i).BaseEntry;
                item.setItemName(mStockTransferDetails.doc.Lines.get(i).Dscription);
                item.setItemCode(mStockTransferDetails.doc.Lines.get(i).ItemCode);
                item.setItemPrice(String.valueOf(mStockTransferDetails.doc.Lines.get(i).Price));
                item.setItemNetoPrice(String.valueOf(mStockTransferDetails.doc.Lines.get(i).Price));
                item.setLineTotal(String.valueOf(mStockTransferDetails.doc.Lines.get(i).LineTotal));
                item.setQuantity(String.valueOf(mStockTransferDetails.doc.Lines.get(i).Quantity));
                Item localItem = generalRoomHandler.getItemByCode(mStockTransferDetails.doc.Lines.get(i).ItemCode);
                item.setItemImageLink(localItem != null ? localItem.ItemImageLink : "");

                item.Wgt = mStockTransferDetails.doc.Lines.get(i).weight == null ? "0" : mStockTransferDetails.doc.Lines.get(i).weight;
                item.WgtId = mStockTransferDetails.doc.Lines.get(i).weightID;
                item.selected = mStockTransferDetails.doc.Lines.get(i).selected;

                // The order is the reverse of the sales path. The line's own UDF JSON is set
                // first, and header matches, when the setting is on and any match, replace it.
                String itemUDF = mStockTransferDetails.doc.Lines.get(i).udf;
                if (itemUDF != null) {
                    List<DocumentUDFLines> udfLines_item = new ArrayList<>();
                    try {
                        JSONArray tempJArray = new JSONArray(itemUDF);
                        for (int j = 0; j < tempJArray.length(); j++) {
                            DocumentUDFLines documentUDFLines = new DocumentUDFLines();
                            if (documentUDFLines.parcelJSONObject(tempJArray.getJSONObject(j).toString())) {
                                udfLines_item.add(documentUDFLines);
                            }
                        }
                        item.setUdfObjects(udfLines_item);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (mSettingsPreferences.getBoolean("item_udf_in_reciept", false) && udfLines != null && udfLines.size() > 0) {
                    List<DocumentUDFLines> matchingLines = new ArrayList<>();

                    for (int j = 0; j < udfLines.size(); j++) {
                        if (udfLines.get(j).getLineNum() == item.getLineNum())
                            matchingLines.add(udfLines.get(j));
                    }
                    if (!matchingLines.isEmpty())
                        item.setUdfObjects(matchingLines);
                }

                mDataSet.add(item);
                if (!isUpdate) {
                    mSavedDocument.insert("wtrclc1", $_id, item);
                }
            }

            whs_layout.setVisibility(View.VISIBLE);

            // Warehouse names stay empty when a code is unknown locally. Filler holds the source
            // warehouse and ToWhsCode the target, matching how createStockRequestDocumentJSON
            // sends them as from and to.
            String fromWhsName = "";
            String toWhsName = "";

            if (generalRoomHandler.getWarehouse(mStockTransferDetails.doc.Filler) != null) {
                fromWhsName = generalRoomHandler.getWarehouse(mStockTransferDetails.doc.Filler).WhsName;

            }
            if (generalRoomHandler.getWarehouse(mStockTransferDetails.doc.ToWhsCode) != null) {
                toWhsName = generalRoomHandler.getWarehouse(mStockTransferDetails.doc.ToWhsCode).WhsName;
            }

            stock_transfer_from_whs_name.setText(fromWhsName == null ? "" : fromWhsName);
            stock_transfer_to_whs_name.setText(toWhsName != null ? toWhsName : "");

            text_view_doc_type_name.setText(String.format("%s (%s)", setTextByDocType(globalDocumentType), doc_num_to_update));

            if (passedBp != null) {
                tn.setText(passedBp.getCardName());
                tSP.setText(generalRoomHandler.getPriceListName(String.valueOf(passedBp.getPriceListNum())).getPriceListName());
            }


        }
    }

    /**
     * Copies the local BP card into the saved sales header so the stored copy reflects current
     * local data, then persists it. Street is blanked and isNewCard is cleared.
     * PaymentTermsGroupNum goes through Integer.parseInt, so a non-numeric value throws.
     */
    private void updateBpForSaveDocument(BPCard bp) {

        if (mDocumentDetails != null) {
            mDocumentDetails.doc.Card.Address = bp.getAddress();
            mDocumentDetails.doc.Card.AttachmentEntry = bp.getAttachmentEntry();
            mDocumentDetails.doc.Card.CardCode = bp.getCardCode();
            mDocumentDetails.doc.Card.CardName = bp.getCardName();
            mDocumentDetails.doc.Card.CardType = bp.getCardType();
            mDocumentDetails.doc.Card.City = bp.getCity();
            mDocumentDetails.doc.Card.CntctPrsn = bp.getCntctPrsn();
            mDocumentDetails.doc.Card.Company_ID = bp.getCompany_ID();
            mDocumentDetails.doc.Card.CreditLimit = bp.getCreditLimit();
            mDocumentDetails.doc.Card.Discount = bp.getDiscount();
            mDocumentDetails.doc.Card.EMail = bp.getEMail();
            mDocumentDetails.doc.Card.Fax = bp.getFax();
            mDocumentDetails.doc.Card.Free_Text = bp.getFree_Text();
            mDocumentDetails.doc.Card.GroupCode = bp.getGroup_Code();
            mDocumentDetails.doc.Card.MailAddres = bp.getMailAddres();
            mDocumentDetails.doc.Card.Notes = bp.getNotes();
            mDocumentDetails.doc.Card.PaymentTermsGroupNum = Integer.parseInt(bp.getPaymentTermsGroupNum());
            mDocumentDetails.doc.Card.Phone1 = bp.getPhone1();
            mDocumentDetails.doc.Card.Phone2 = bp.getPhone2();
            mDocumentDetails.doc.Card.Picture = bp.getPicture();
            mDocumentDetails.doc.Card.PriceListNum = bp.getPriceListNum();
            mDocumentDetails.doc.Card.Series = bp.getSeries();
            mDocumentDetails.doc.Card.SlpCode = bp.getSlpCode();
            mDocumentDetails.doc.Card.Street = "";
            mDocumentDetails.doc.Card.ZipCode = bp.getZipCode();
            mDocumentDetails.doc.Card.isNewCard = false;
            mSavedDocument.update("sale_clc", $_id, mDocumentDetails.doc);
        } else if (mStockTransferDetails != null) {
            // In the stock-transfer branch only the address, card code and card name are copied.
            mStockTransferDetails.doc.Address = bp.getAddress();
            mStockTransferDetails.doc.CardCode = bp.getCardCode();
            mStockTransferDetails.doc.CardName = bp.getCardName();
            mSavedDocument.update("sale_clc", $_id, mDocumentDetails.doc);
        }
    }


    /**
     * Filters lines for display. A query containing a space is split on whitespace runs, so "red
     * 12" gives ["red","12"]. An item matches when every word appears, ignoring case, in its code,
     * name or barcode. An empty query matches every item, which restores the full list. Only the
     * adapter gets the result; mDataSet is untouched. A null field throws, which is caught and
     * logged, and the display is left as it was.
     */
    public void doSearch(String query) {
        List<String> stringArrayList = new ArrayList<>();
        if (query.contains(" ")) {
            stringArrayList.addAll(Arrays.asList(query.split("\\s+")));
        } else {
            stringArrayList.add(query);
        }

        try {
            // an item matches when every search word is found in its code, name or barcode
            List<Item> filteredDataSet = new ArrayList<>();
            for (Item item : mDataSet) {
                boolean found = true;
                for (int i = 0; i < stringArrayList.size(); i++) {
                    if (item.getItemCode().toLowerCase().contains(stringArrayList.get(i).toLowerCase()) || item.getItemName().toLowerCase().contains(stringArrayList.get(i).toLowerCase()) || item.getItemBarCode().toLowerCase().contains(stringArrayList.get(i).toLowerCase())) {
                        found = true;
                    } else {
                        found = false;
                        break;
                    }
                }
                if (found) filteredDataSet.add(item);
            }
            if (mRecyclerView.getAdapter() != null) {
                ((CollectionAdapter) mRecyclerView.getAdapter()).setDataSet(filteredDataSet);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stock-transfer send path. In order: close the menu, reject an empty list, require every line
     * to be selected, prompt for a delivery date when needed, then build the JSON and send. Every
     * early exit clears the draft flag.
     */
    private void createDocumentStockRequest(View view) {
        menu1.close(true);
        if (mDataSet != null && mDataSet.isEmpty()) {
            isCreatingDraftDocument = false;
            AppUtils.showSnackBar(menu1, getString(R.string.sta_unable_to_create_empty_document));
            return;
        }
        for (int i = 0; i < mDataSet.size(); i++) {
            if (!mDataSet.get(i).selected) {
                isCreatingDraftDocument = false;
                new AlertDialog.Builder(mActivity).setMessage(mActivity.getString(R.string.marks_items_collected_alert)).setPositiveButton(mActivity.getString(R.string.ok), (dialogInterface, i1) -> dialogInterface.dismiss()).
                        show();
                return;
            }
        }


        // The prompt opens only for source type 1250000001 with the reminder permission on and no
        // date chosen yet. Each choice in the dialog clears dateFromCalenderIsEmpty and calls this
        // method again, so the second pass goes straight to sending.
        if (mStockTransferDetails.doc.DocType == 1250000001 & mPermissionsPreferences.getBoolean("remind_set_delivery_date", false) & dateFromCalenderIsEmpty) {
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(mActivity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
            mBuilder.setCancelable(false);
            View dView = this.getLayoutInflater().inflate(R.layout.dialog_select_delivery_date, null);
            mBuilder.setView(dView);
            mBuilder.setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
                // do nothing
            });

            final AlertDialog dialog = mBuilder.create();
            dialog.show();
            // OK stays hidden unless a proposed date is computed. Without one, only the "today"
            // option resumes sending.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
            //UI, id's
            LinearLayout today_date_layout = dView.findViewById(R.id.delivery_date_today);
            LinearLayout choose_date_picker_layout = dView.findViewById(R.id.delivery_date_choose_date);
            TextView delivery_days_text_view = dView.findViewById(R.id.delivery_days_text);

            int due_days = mSettingsPreferences.getInt("delivery_date_day", 0);

            // The proposed date is today plus due_days, where due_days is between 1 and 31.
            // Overflowing DAY_OF_YEAR rolls into the next year because Calendar is lenient by
            // default; for example day 360 plus 10 in a 365-day year gives day 5 of the next year.
            if (due_days > 0 && due_days <= 31) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + due_days);

                try {
                    // With active days configured, the date moves forward to the next listed
                    // weekday. Without them, only Saturday (7) moves one day to Sunday.
                    Set<String> set = mSettingsPreferences.getStringSet("active_days", null);
                    if (set != null && set.size() > 0) {
                        validateBusinessDay(set, calendar);
                    } else {
                        if (calendar.get(Calendar.DAY_OF_WEEK) == 7) {
                            calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + 1);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String format = "dd/MM/yyyy";
                String propDeadDateInMyFormatDATE = new SimpleDateFormat(format, Locale.getDefault()).format(calendar.getTime());
                delivery_days_text_view.setText(String.format("%s: %s", getString(R.string.permissions_settings_activity_reminder_delivery_date_message), propDeadDateInMyFormatDATE));
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);

                // Accepting the proposed date sets document_delivery_date. A date picked in the
                // calendar still overrides it when the JSON is built.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view1 -> {
                    dialog.dismiss();
                    document_delivery_date = propDeadDateInMyFormatDATE;
                    dateFromCalenderIsEmpty = false;
                    createDocumentStockRequest(view);
                });
            } else {
                delivery_days_text_view.setVisibility(View.GONE);
            }
            today_date_layout.setOnClickListener(view1 -> {
                dialog.dismiss();
                // Stores today as the picked date, so the builder copies it into
                // document_delivery_date.
                date_from_calender_dialog = AppUtils.getTodayDate();
                dateFromCalenderIsEmpty = false;
                createDocumentStockRequest(view);
            });
            // The picker only records the date and updates the text. It neither closes the dialog
            // nor resumes the send.
            choose_date_picker_layout.setOnClickListener(view1 -> {
                final Calendar myCalendar = Calendar.getInstance();
                DatePickerDialog.OnDateSetListener date = (view11, year, monthOfYear, dayOfMonth) -> {
                    myCalendar.set(Calendar.YEAR, year);
                    myCalendar.set(Calendar.MONTH, monthOfYear);
                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    date_from_calender_dialog = new SimpleDateFormat("dd/MM/yyyy").format(myCalendar.getTime());
                    delivery_days_text_view.setText(String.format("%s: %s", getString(R.string.permissions_settings_activity_reminder_delivery_date_message), date_from_calender_dialog));
                };
                new DatePickerDialog(mActivity, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            });
            return;
        }
        final int mode = 0;
        // The response JSON carries DocumentNumber and IsDraft. A draft shows a message whose OK
        // starts a fresh screen. Otherwise the success dialog opens for type 67. Parse errors are
        // only logged.
        TaskCreateOrUpdateStockTransfer task = new TaskCreateOrUpdateStockTransfer(mActivity, mode, (response, errorCode) -> {
            if (mode == 0) {
                try {
                    JSONObject jResponse = new JSONObject(response);
                    int documentNumber = jResponse.getInt("DocumentNumber");
                    if (jResponse.getBoolean("IsDraft")) {
                        String isDraftString = mActivity.getString(R.string.sales_receipt_draft_document_created);
                        try {
                            new AlertDialog.Builder(mActivity).setMessage(isDraftString).setCancelable(false).setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
                                clearDocument();
                            }).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        jResponse.getInt("DocumentNumber");
                    } else {
                        displayDialog(documentNumber, 67);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                if (mStockTransferDetails == null) {
                    new AlertDialog.Builder(mActivity)
                            .setMessage("Document successfully updated")
                            .setOnDismissListener(dialog -> clearDocument())
                            .show();
                } else {
                    displayDialog(mStockTransferDetails.doc.DocNum, 67);
                }
            }
        });

        // The JSON is built on the calling thread before the task runs. Building it also resets
        // the date and draft state.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, createStockRequestDocumentJSON().toString());
    }

    /**
     * Success dialog after a stock-transfer send. Watch fetches the document HTML, stores its path
     * under "document_url" in the "CurrentDoc" preferences, and opens DocumentHTML with type 67 as
     * a fixed extra. The card code extra is replaced by passedBp's when a card is known. Cancel
     * starts a fresh screen.
     */
    void displayDialog(int documentNumber, int documentType) {
        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dView = this.getLayoutInflater().inflate(R.layout.sales_watch_document_dialog, null);
        dialog.setContentView(dView);

        String theTextToBeDisplayed = getString(R.string.sta_document_created_successfully, documentNumber);
        ((TextView) dialog.findViewById(R.id.tv_swdd_massage)).setText(theTextToBeDisplayed);
        dialog.findViewById(R.id.button_swdd_watch_doc).setOnClickListener(view -> {
            Task_Get_Document_HTML mGetHTMLTask = new Task_Get_Document_HTML(mActivity, String.valueOf(documentType), String.valueOf(documentNumber), passedBp != null ? passedBp.getCardCode() : null, "O", true, false, isDraftCreated, (responsePath, theTitle, theDocumentNumber, theCardCode, theStatus, isLandscapeOriented, isDraft) -> {
                SharedPreferences.Editor editor = mActivity.getSharedPreferences("CurrentDoc", Context.MODE_PRIVATE).edit();
                editor.putString("document_url", responsePath);
                editor.apply();
                Intent html_doc_activity = new Intent(mActivity, DocumentHTML.class);
                html_doc_activity.putExtra("document_number", theDocumentNumber);
                html_doc_activity.putExtra("document_type", 67);
                html_doc_activity.putExtra("document_status", "O");
                html_doc_activity.putExtra("is_draft", isDraft);
                html_doc_activity.putExtra("document_html_card_code", theCardCode);
                html_doc_activity.putExtra("sales_new_document", true);
                html_doc_activity.putExtra("print_action", 2);
                if (passedBp != null) {
                    html_doc_activity.putExtra("document_html_card_code", passedBp.getCardCode());
                    if (passedBp.getEMail() != null) {
                        html_doc_activity.putExtra("bpEmailAddress", passedBp.getEMail());
                    }
                }
                startActivity(html_doc_activity);
            });
            mGetHTMLTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "theToken", String.valueOf(documentNumber), String.valueOf(documentType));
            dialog.dismiss();

        });
        dialog.findViewById(R.id.button_swdd_cancel).setOnClickListener(view -> {
            clearDocument();
            dialog.dismiss();
        });

        dialog.show();
    }

    /**
     * Builds the request from the current lines. Every line gets BaseEntry -1. BaseLine is -1 for
     * added items and the original line number otherwise. Price and quantity go through
     * Double.valueOf, so non-numeric strings throw. Filler is read from the first source line, so
     * the source needs at least one line. DocNum keeps an existing number, else 0. SlpCode is the
     * current agent's, or -1 when there is none. DocDueDate is null when the source type is 67.
     */
    private JSONObject createStockRequestDocumentJSON() {
        int fromWhsCode = 0;
        List<StockTransferLines> lines = new ArrayList<>();

        int lineNum = -1;
        for (int i = 0; i < mDataSet.size(); i++) {
            Item item = mDataSet.get(i);

            StockTransferLines stockTransferLines = new StockTransferLines.Builder()
                    .Dscription(item.getItemName())
                    .FromWhsCod(mStockTransferDetails.doc.Filler)
                    .ItemCode(item.getItemCode())
                    .Price(Double.valueOf(item.getItemPrice()))
                    .Quantity(Double.valueOf(item.getQuantity()))
                    .WhsCode(mStockTransferDetails.doc.ToWhsCode)
                    .unitMsr(item.getUnitMeasure().getUMCode())
                    .itemUdf(item.getUdfObjects())
                    .binAllocationIn(item.binAllocationIn)
                    .binAllocationOut(item.binAllocationOut)
                    .BaseEntry(-1)
                    .BaseLine(item.isCopyTo ? -1 : item.getLineNum())
                    .BaseType(item.BaseType)
                    .build();

            lines.add(stockTransferLines);
        }
        // A date picked in the calendar wins over one chosen through the proposal.
        if (date_from_calender_dialog != null) {
            document_delivery_date = date_from_calender_dialog;
        }

        StockTransfer mStockTransfer = new StockTransfer.Builder()
                .DeviceId(AppUtils.getDeviceID(mActivity))
                .FCM_Token(AppUtils.getFCMToken(mActivity))
                .Location(AppUtils.getLocation(mActivity))
                .Token(AppUtils.getToken(mActivity))
                .Address("")
                .CardCode(passedBp != null ? passedBp.getCardCode() : null)
                .CardName(passedBp != null ? passedBp.getCardName() : null)
                .CntctCode(0)
                .DocDueDate(mStockTransferDetails.doc.DocType == 67 ? null : document_delivery_date)
                .DocNum(0 != (mStockTransferDetails != null ? mStockTransferDetails.doc.DocNum : 0) ? mStockTransferDetails.doc.DocNum : 0)
                .DocType(67)
                .Filler(mStockTransferDetails.doc.Lines.get(fromWhsCode).FromWhsCod)
                .IsDraft(isCreatingDraftDocument)
                .SlpCode(mCurrentAgent != null ? mCurrentAgent.getSlpCode() : lineNum)
                .ToWhsCode(mStockTransferDetails.doc.ToWhsCode)

                .lines(lines)
                .batchNumbers(selectedBatchNumbers)

                .build();
        // Date and draft state are reset after every build, so the next send asks for a delivery
        // date again and is not a draft unless asked for.
        date_from_calender_dialog = null;
        dateFromCalenderIsEmpty = true;
        isCreatingDraftDocument = false;
        return mStockTransfer.createJSONObject();
    }

    /**
     * True until a choice is made in the stock-request date dialog. It is reset after every build,
     * so each send asks again.
     */
    private boolean dateFromCalenderIsEmpty = true;

    private boolean isBatchMissing = true;

    /**
     * Copy-to send path. After the same empty and selected checks, it prompts for a delivery date
     * for source types 2 or 3. It then builds a type 3 document in currency "ILS", checks packs
     * and batches, and hands off to continueCreateDocumentCopyTo. The prompt depends on
     * document_delivery_date being null, and this path does not reset it, so after a first choice
     * the prompt does not show again for this fragment.
     */
    private void createDocumentCopyTo() {
        menu1.close(true);

        if (mDataSet != null && mDataSet.isEmpty()) {
            isCreatingDraftDocument = false;
            Toast.makeText(mActivity, getResources().getString(R.string.sales_toast_cant_create_empty_document), Toast.LENGTH_LONG).show();
            return;
        }

        for (int i = 0; i < mDataSet.size(); i++) {
            if (!mDataSet.get(i).selected) {
                isCreatingDraftDocument = false;
                new AlertDialog.Builder(mActivity).setMessage(mActivity.getString(R.string.marks_items_collected_alert)).setPositiveButton(mActivity.getString(R.string.ok), (dialogInterface, i1) -> dialogInterface.dismiss()).
                        show();
                return;
            }
        }

        if (mPermissionsPreferences.getBoolean("remind_set_delivery_date", false) && (mDocumentDetails.doc.DocumentType == 2 || mDocumentDetails.doc.DocumentType == 3) && document_delivery_date == null) {
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(mActivity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
            mBuilder.setCancelable(false);
            View dView = this.getLayoutInflater().inflate(R.layout.dialog_select_delivery_date, null);
            mBuilder.setView(dView);
            mBuilder.setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
                // do nothing
            });

            final AlertDialog dialog = mBuilder.create();
            dialog.show();
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
            //UI, id's
            LinearLayout today_date_layout = dView.findViewById(R.id.delivery_date_today);
            LinearLayout cose_date_picker_layout = dView.findViewById(R.id.delivery_date_choose_date);
            TextView delivery_days_text_view = dView.findViewById(R.id.delivery_days_text);

            int due_days = mSettingsPreferences.getInt("delivery_date_day", 0);

            if (due_days > 0 && due_days <= 31) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + due_days);

                try {
                    Set<String> set = mSettingsPreferences.getStringSet("active_days", null);
                    if (set != null && set.size() > 0) {
                        validateBusinessDay(set, calendar);
                    } else {
                        if (calendar.get(Calendar.DAY_OF_WEEK) == 7) {
                            calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + 1);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String format = "dd/MM/yyyy";
                String propDeadDateInMyFormatDate = new SimpleDateFormat(format, Locale.getDefault()).format(calendar.getTime());
                delivery_days_text_view.setText(String.format("%s: %s", getString(R.string.permissions_settings_activity_reminder_delivery_date_message), propDeadDateInMyFormatDate));
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);

                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
                    dialog.dismiss();
                    document_delivery_date = propDeadDateInMyFormatDate;
                    createDocumentCopyTo();
                });
            } else {
                delivery_days_text_view.setVisibility(View.GONE);
            }
            today_date_layout.setOnClickListener(view -> {
                dialog.dismiss();
                document_delivery_date = AppUtils.getTodayDate();
                createDocumentCopyTo();
            });
            // The picker only sets date_from_calender_dialog. That value overrides
            // document_delivery_date once sending resumes.
            cose_date_picker_layout.setOnClickListener(view -> {
                final Calendar myCalendar = Calendar.getInstance();
                DatePickerDialog.OnDateSetListener date = (view1, year, monthOfYear, dayOfMonth) -> {
                    myCalendar.set(Calendar.YEAR, year);
                    myCalendar.set(Calendar.MONTH, monthOfYear);
                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    date_from_calender_dialog = new SimpleDateFormat("dd/MM/yyyy").format(myCalendar.getTime());
                    delivery_days_text_view.setText(String.format("%s: %s", getString(R.string.permissions_settings_activity_reminder_delivery_date_message), date_from_calender_dialog));
                };
                new DatePickerDialog(mActivity, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            });
            return;
        }

        if (handler == null)
            handler = new LastDocumentHandler(mActivity);

        // The active salesman comes from a lazily created handler. It is attached only when
        // "force_agent_to_doc" is on, which is the default.
        SalesMan salesMan = handler.getActiveSalesMan();
        BPCard passedBp = this.passedBp;

        Document document = new Document(mActivity);
        document.setBPCard(passedBp);

        if (mPermissionsPreferences.getBoolean("force_agent_to_doc", true))
            document.setSlp(salesMan);

        // The contact code is 0 when none is chosen and is written both to the saved header and to
        // the new document.
        mDocumentDetails.doc.ContactPersonCode = selectedContactPerson != null ? selectedContactPerson.getContactCode() : 0;

        // set contact person entry - (zero if not found)
        document.setContactPersonCode(selectedContactPerson != null ? selectedContactPerson.getContactCode() : 0);
        if (date_from_calender_dialog != null && !date_from_calender_dialog.equals(""))
            document_delivery_date = date_from_calender_dialog;


        // Falls back to today when no delivery date was set.
        document.setDateDelivery(document_delivery_date != null ? document_delivery_date : AppUtils.getTodayDate());

        globalPostingDateDoc = mDocumentDetails.doc.DatePosting;
        if (globalPostingDateDoc != null) {
            document.setDatePosting(globalPostingDateDoc);
        } else document.setDatePosting(AppUtils.getTodayDate());

        document.setDocCurrency("ILS");

        document.setDocumentType(3);

        document.ownerId = mSelectedEmployee != null ? mSelectedEmployee.getEmployeeID() : 0;
        document.projectID = mSelectedProject != null ? mSelectedProject.PrjCode : null;
        // After the loop, item holds the last line, which is passed on to BachNumberDialog.
        Item item = null;
        for (int i = 0; i < mDataSet.size(); i++) {
            item = mDataSet.get(i);
            document.setItem(item);
        }

        // The draft flag is copied and cleared here, so the next press is a plain send however
        // this attempt ends.
        boolean isDraftDocument = isCreatingDraftDocument;
        if (isCreatingDraftDocument) {
            document.setDraftDocument(true);
            isCreatingDraftDocument = false;

        }
        if (customer_ref_no != null && !customer_ref_no.equals("")) {
            document.setNumAtCard(customer_ref_no);
        }

        // The first line not marked isPODSelected stops the send. With
        // "disable_creating_doc_items_not_packed" on, only an alert is shown. Otherwise a confirm
        // dialog appears whose positive button sends through continueCreateDocumentCopyTo,
        // skipping the batch check below.
        if (mPermissionsPreferences.getBoolean("show_warning_doc_without_packs", false)) {
            for (int i = 0; i < document.getItemList().size(); i++){
                if (!document.getItemList().get(i).isPODSelected){
                    if (mPermissionsPreferences.getBoolean("disable_creating_doc_items_not_packed", false)) {
                        AppUtils.showAlertDialog(mActivity, getString(R.string.items_not_in_packs));
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        builder.setMessage(R.string.items_not_in_packs)
                                .setPositiveButton(getString(R.string.sales_button_generate_draft_label), (dialogInterface, i1) -> {
                                    continueCreateDocumentCopyTo(document);
                                })
                                .setNegativeButton(android.R.string.cancel, null);

                        builder.show();
                    }
                    return;
                }
            }
        }

        // Batch check for non-drafts only. A line joins missingBCList when its local item is
        // batch-managed (isBC) but the line itself is not. If any line is missing a batch,
        // BachNumberDialog opens with "isCopyTo" true and this method stops. Otherwise the batch
        // list is attached and the send goes on.
        if (mSettingsPreferences.getBoolean("enable_support_bach_numbers", false)) {
            if (!isDraftDocument) {
                // collect batch-managed items that have no batch number yet
                missingBCList = new ArrayList<>();
                for (int i = 0; i < document.getItemList().size(); i++) {
                    // The local item lookup is dereferenced directly, so every line's code must
                    // exist locally.
                    if (generalRoomHandler.getItemByCode(document.getItemList().get(i).getItemCode()).isBC()
                            && !mDataSet.get(i).isBC()) {
                        missingBCList.add(mDataSet.get(i));
                    }
                }

                if (missingBCList.size() > 0) {
                    BachNumberDialog batchNumbersDialog = BachNumberDialog.getInstance(null, item, batchNumberPicked, document, missingBCList, null);

                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isCopyTo", true);

                    batchNumbersDialog.setArguments(bundle);
                    batchNumbersDialog.show(Objects.requireNonNull(getFragmentManager()), BachNumberDialog.class.getSimpleName());

                } else {
                    if (selectedBatchNumbers.size() == 0) {
                        document.setBatch_number_list(batchNumberPicked);
                    } else {
                        document.setBatch_number_list(selectedBatchNumbers);
                    }
                    continueCreateDocumentCopyTo(document);
                }
            } else {
                continueCreateDocumentCopyTo(document);
            }
        } else {
            continueCreateDocumentCopyTo(document);
        }
    }

    /**
     * Sends the copy-to JSON. The callback re-enables both FABs and clears the per-document
     * options whatever the outcome. ErrorCode 0 with a DocumentNumber adds or rebinds the
     * show-document FAB and opens the success dialog. A non-zero code shows the server's error
     * JSON. Unparsable text shows a toast, and a literal "Fail" also triggers a connection check.
     */
    private void taskCreateDocCopyTo(Document document) {
        Task_Create_Document_CopyTo mCreateDocTask = new Task_Create_Document_CopyTo(mActivity, (response, theToken) -> {
            setAllFabEnabled(true);
            customer_ref_no = null;
            additional_options_address_to_bill = null;
            additional_options_address_to_ship = null;
            mSelectedEmployee = setDefaultEmployeeID();
            mSelectedProject = null;
            try {
                JSONObject jCreateDocResponse = new JSONObject(response);
                JSONObject jError = jCreateDocResponse.getJSONObject("Error");

                int errorCode = jError.getInt("ErrorCode");
                if (errorCode == 0) {
                    isDraftCreated = jCreateDocResponse.optBoolean("IsDraft", false);
                    int intDraftNumber = jCreateDocResponse.optInt("DraftDocNumber");
                    if (jCreateDocResponse.has("DocumentNumber")) {
                        pdfNUMBER = jCreateDocResponse.getString("DocumentNumber");
                        mDocumentDetails.doc.DocumentNumber = Integer.parseInt(pdfNUMBER);
                        mDocumentDetails.doc.isCreated = true;
                        mDocumentDetails.doc.DocumentNumber = 0;
                        mDocumentDetails.doc.isCreated = false;
                        // Takes the type from the response, falling back to 3 when it is 0.
                        int documentType = jCreateDocResponse.getInt("DocumentType") != 0 ? jCreateDocResponse.getInt("DocumentType") : 3;
                        if (documentType != 0) {
                            globalDocumentType = documentType;
                        } else {
                            globalDocumentType = 3;
                        }

                        // The FAB is built and added to the menu only once; later successes reuse
                        // it.
                        if (button_showDocument == null) {
                            button_showDocument = new FloatingActionButton(mActivity);
                            button_showDocument.setColorNormal(getResources().getColor(R.color.purple_400));
                            button_showDocument.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.ic_receipt_white_18dp));
                            button_showDocument.setButtonSize(FloatingActionButton.SIZE_MINI);
                            button_showDocument.setLabelText(getResources().getString(R.string.sales_button_show_document_lable));
                            menu1.addMenuButton(button_showDocument);
                        }
                        button_showDocument.setOnClickListener(view -> {
                            Task_Get_Document_HTML mGetHTMLTask = new Task_Get_Document_HTML(mActivity, String.valueOf(documentType), pdfNUMBER, passedBp != null ? passedBp.getCardCode() : null, "O", true, false, isDraftCreated, (responsePath, theTitle, theDocumentNumber, theCardCode, theStatus, isLandscapeOriented, isDraft) -> {

                                try {
                                    SharedPreferences.Editor editor = mActivity.getSharedPreferences("CurrentDoc", Context.MODE_PRIVATE).edit();
                                    editor.putString("document_url", responsePath);
                                    editor.apply();
                                    Intent html_doc_activity = new Intent(mActivity, DocumentHTML.class);
                                    html_doc_activity.putExtra("document_number", theDocumentNumber);
                                    html_doc_activity.putExtra("document_type", documentType);
                                    html_doc_activity.putExtra("document_status", "O");
                                    html_doc_activity.putExtra("is_draft", isDraft);
                                    html_doc_activity.putExtra("document_html_card_code", theCardCode);
                                    html_doc_activity.putExtra("sales_new_document", true);
                                    html_doc_activity.putExtra("print_action", 2);
                                    if (passedBp != null) {
                                        html_doc_activity.putExtra("document_html_card_code", passedBp.getCardCode());
                                        if (passedBp.getEMail() != null) {
                                            html_doc_activity.putExtra("bpEmailAddress", passedBp.getEMail());
                                        }
                                    }
                                    startActivity(html_doc_activity);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });
                            mGetHTMLTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "theToken", String.valueOf(documentType), pdfNUMBER);
                        });
                        dialog = new Dialog(mActivity);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        View dView = this.getLayoutInflater().inflate(R.layout.sales_watch_document_dialog, null);
                        dialog.setContentView(dView);

                        com.google.android.material.floatingactionbutton.FloatingActionButton button_watchDocument = dialog.findViewById(R.id.button_swdd_watch_doc);
                        com.google.android.material.floatingactionbutton.FloatingActionButton button_cancel = dialog.findViewById(R.id.button_swdd_cancel);
                        String theTextToBeDisplayed = String.format("%s %s %s %s\n%s", isDraftCreated ? getString(R.string.common_document_draft) : Constants.getDocumentTypeName(documentType, mActivity), getString(R.string.sales_document_generated_successfully_show_document_string_number), pdfNUMBER, intDraftNumber != 0 ? "\n" + DocumentType.getInstance().getDocumentName(globalDocumentType) + " " + getString(R.string.common_draft) + ": " + intDraftNumber : "", getString(R.string.sales_document_generated_successfully_show_document_string_question));
                        ((TextView) dialog.findViewById(R.id.tv_swdd_massage)).setText(theTextToBeDisplayed);

                        button_watchDocument.setOnClickListener(view -> {
                            Task_Get_Document_HTML mGetHTMLTask = new Task_Get_Document_HTML(mActivity, String.valueOf(globalDocumentType), String.valueOf(pdfNUMBER), passedBp != null ? passedBp.getCardCode() : null, "O", true, false, isDraftCreated, (responsePath, theTitle, theDocumentNumber, theCardCode, theStatus, isLandscapeOriented, isDraft) -> {

                                try {
                                    SharedPreferences.Editor editor = mActivity.getSharedPreferences("CurrentDoc", Context.MODE_PRIVATE).edit();
                                    editor.putString("document_url", responsePath);
                                    editor.apply();
                                    Intent html_doc_activity = new Intent(mActivity, DocumentHTML.class);
                                    html_doc_activity.putExtra("document_number", theDocumentNumber);
                                    html_doc_activity.putExtra("document_type", globalDocumentType);
                                    // Unlike the show-document FAB, which always sends "O" and a
                                    // new-document flag of true, watch marks drafts with "D" and
                                    // sends false.
                                    html_doc_activity.putExtra("document_status", isDraft ? "D" : "O");
                                    html_doc_activity.putExtra("is_draft", isDraft);
                                    html_doc_activity.putExtra("document_html_card_code", theCardCode);
                                    html_doc_activity.putExtra("sales_new_document", false);
                                    html_doc_activity.putExtra("print_action", 2);
                                    if (passedBp != null) {
                                        html_doc_activity.putExtra("document_html_card_code", passedBp.getCardCode());
                                        if (passedBp.getEMail() != null) {
                                            html_doc_activity.putExtra("bpEmailAddress", passedBp.getEMail());
                                        }
                                    }
                                    startActivity(html_doc_activity);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });
                            mGetHTMLTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "theToken", String.valueOf(globalDocumentType), String.valueOf(pdfNUMBER));
                            dialog.dismiss();
                        });

                        button_cancel.setOnClickListener(view -> {
                            clearDocument();
                            dialog.dismiss();
                        });

                        dialog.show();
                    }
                } else {
                    AppUtils.showJsonAlertDialog(mActivity, jCreateDocResponse, true);
                }

            } catch (JSONException e) {
                Toast.makeText(mActivity, getResources().getString(R.string.sales_toast_failed_to_creat_document), Toast.LENGTH_LONG).show();
                if (response.equals("Fail"))
                    Constants.networkConnectionAvailable(mActivity);
            }
        });
        mCreateDocTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, document.createDocument_CopyTo_JSON(mActivity, copyTo_doc_base_type, copyTo_doc_base_number).toString());
    }

    /**
     * Online: the JSON is built once as a check. A null result aborts and leaves the FABs enabled.
     * Otherwise both FABs are disabled until the task callback re-enables them. Offline: the user
     * is asked to queue the document. OK stores the JSON as a send-later row with docNum set to
     * the first line's BaseLine, type 3, status "waiting" and sendType 4. The date and time come
     * from splitting "dd/MM/yyyy HH:mm" at its single space. Then a fresh screen starts.
     */
    private void continueCreateDocumentCopyTo(Document document) {
        if (AppUtils.isDeviceOnline(mActivity)) {
            if (document.createDocument_CopyTo_JSON(mActivity, copyTo_doc_base_type, copyTo_doc_base_number) == null) {
                return;
            }
            setAllFabEnabled(false);
            taskCreateDocCopyTo(document);
        } else {
            new AlertDialog.Builder(mActivity).setTitle(getString(R.string.sales_no_internet_connection_snack_bar)).setMessage(getString(R.string.sales_no_internet_send_later_message)).setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
                Date dateNow = new Date();
                SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                String formatterString = formatter.format(dateNow);
                String[] sendDateANdTime = formatterString.split(" ");
                Send_later laterDocument = new Send_later();
                laterDocument.documentJson = document.createDocument_CopyTo_JSON(mActivity, copyTo_doc_base_type, copyTo_doc_base_number).toString();
                laterDocument.docNum = document.getItemList().get(0).BaseLine;
                laterDocument.docType = 3;
                laterDocument.status = "waiting";
                laterDocument.sendDate = sendDateANdTime[0];
                laterDocument.sendTime = sendDateANdTime[1];
                laterDocument.sendType = 4;
                SDDBHandler.getInstance(mActivity).insertSendLaterDocument(laterDocument);
                clearDocument();
            }).setNegativeButton(android.R.string.cancel, null).show();
        }
    }

    /**
     * Moves the calendar forward one day at a time until its DAY_OF_WEEK, in Calendar's numbering
     * from Sunday 1 to Saturday 7, appears as a string in the set. For example, with
     * {"1","2","3","4","5"} a date on day 6 moves to 7, then to 1, and stops on Sunday. It changes
     * the calendar passed in, and the set must hold at least one of "1" to "7" for it to end.
     */
    protected void validateBusinessDay(Set set, Calendar calendar) {
        if (!set.contains(String.valueOf(calendar.get(Calendar.DAY_OF_WEEK)))) {
            calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + 1);
            validateBusinessDay(set, calendar);
        }
    }

    /**
     * Checks each FAB for null so the call is harmless before the views are bound.
     */
    private void setAllFabEnabled(Boolean isEnabled) {
        if (fabSendDocument != null)
            fabSendDocument.setEnabled(isEnabled);
        if (fabGenerateDraft != null)
            fabGenerateDraft.setEnabled(isEnabled);
    }

    /**
     * Builds the owner from settings. The stored id (default 0) is wrapped in an Employee with
     * only the id set. Only -1 gives null, which createDocumentCopyTo then sends as owner 0.
     */
    private Employee setDefaultEmployeeID() {
        int mEmployeeID = mSettingsPreferences.getInt("selected_owner_id", 0);
        if (mEmployeeID != -1) {
            Employee employee_new = new Employee();
            employee_new.setEmployeeID(mEmployeeID);
            return employee_new;
        } else {
            return null;
        }
    }

    /**
     * Starts a fresh CollectionActivity to begin a new collection. The current activity is not
     * finished here.
     */
    private void clearDocument() {
        startActivity(new Intent(getActivity(), CollectionActivity.class));
    }

    /**
     * Returns the display name that the DocumentType singleton gives for the type number.
     */
    private String setTextByDocType(int documentType) {
        return DocumentType.getInstance().getDocumentName(documentType);
    }
}
