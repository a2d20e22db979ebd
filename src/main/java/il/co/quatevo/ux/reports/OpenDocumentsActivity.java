/*
 * Shows a screen where the user picks a business partner card or a partner group and a set of
 * document types, then fetches that partner's open documents and lists them. onCreate loads the
 * groups and document types 1 to 7, with only type 4 checked. The settings dialog toggles the
 * checked flags on those same DocumentType objects, and executeTask reads them when the button is
 * pressed. The background task passes its JSON result to parcelJson, which rebuilds the list.
 * Public methods keep a set of selected OpenInvoice items, unique by doc entry, and show their
 * applied total; on_Get_HTML_Finished opens a fetched document in DocumentHTML.
 */
package il.co.quatevo.ux.reports;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import il.co.quatevo.BaseActivity;
import il.co.quatevo.R;
import il.co.quatevo.adapters.CustomDividerDecoration;
import il.co.quatevo.adapters.DocumentTypeAdapter;
import il.co.quatevo.adapters.OpenDocumentsAdapter;
import il.co.quatevo.db.Constants;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.objects.DocumentType;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.BPGroup;
import il.co.quatevo.old_lib.objects.DocumentCopyList;
import il.co.quatevo.old_lib.objects.DocumentListRequest;
import il.co.quatevo.old_lib.objects.payment.OpenInvoice;
import il.co.quatevo.old_lib.tasks.TaskGetDocumentCopyList;
import il.co.quatevo.old_lib.tasks.Task_Get_Document_HTML;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.DialogSelectBPCard;
import il.co.quatevo.ux.sales.DocumentHTML;
import il.co.quatevo.ux.utilities.ViewAnimationUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OpenDocumentsActivity extends BaseActivity implements Task_Get_Document_HTML.Post_Run_Callback {
    //Views and selection state
    private FloatingActionButton mFab;
    private Spinner mBPGroupSpinner;
    private TextView selected_bp_name_tv;
    private TextView selected_bp_code_tv;
    private BPCard mSelectedBPCard;
    /**
     * Zero means no group is chosen, and executeTask rejects the request when this is zero and no
     * card is selected either.
     */
    private int mBPGroupCode;
    private TextView open_invoices_total_tv;
    private RecyclerView recyclerView;

    //Lists
    private List<BPGroup> mBPGroupList;
    /**
     * Replaced with the parsed result on every fetch, so it holds only the latest response.
     */
    private ArrayList<DocumentCopyList.DocumentCopy> open_invoices_list;
    /**
     * Selected invoices, unique by getDocEntry; the shown total is the sum of their applied
     * amounts.
     */
    private ArrayList<OpenInvoice> openInvoiceArrayList;
    private List<DocumentType> mDocumentTypeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.open_documents_activity);
        Constants.initializeDrawer(this);
        GeneralRoomHandler generalHandler = new GeneralRoomHandler(getApplication());
        mBPGroupList = generalHandler.getBPGroupTable();
        // Only types 1 through 7 are offered. The DocumentType objects in this list are shared
        // with the settings dialog's adapter.
        mDocumentTypeList = DocumentType.getInstance().getDocumentsList(new Integer[]{1, 2, 3, 4, 5, 6, 7});
        // Only document type 4 is selected by default
        for (DocumentType docType : mDocumentTypeList) {
            // The flag is set on each list item in place, so unchecked types are forced to false
            // as well.
            docType.checked = docType.documentType == 4;
        }

        //Initialize views
        initializeViews();

        // Built after initializeViews, which needs only mBPGroupList; clearFields null-checks
        // these lists anyway.
        open_invoices_list = new ArrayList<>();
        openInvoiceArrayList = new ArrayList<>();

        //Loading previous selection if any
        getDocTypeStringSet();

        // A newly chosen card replaces any earlier one. The group spinner is left as is, so a card
        // and a group code can both go into the request.
        findViewById(R.id.select_bp_card).setOnClickListener(v ->
                new DialogSelectBPCard(OpenDocumentsActivity.this, bpCard -> {
                    mSelectedBPCard = bpCard;
                    selected_bp_name_tv.setText(mSelectedBPCard.getCardName());
                    selected_bp_code_tv.setText(mSelectedBPCard.getCardCode());
                }).show()
        );

        mFab = findViewById(R.id.fab);
        mFab.setOnClickListener(view -> executeTask());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 0 and 1 must match the cases in onOptionsItemSelected: 0 clears the form and 1
        // opens the document type dialog.
        menu.add(Menu.NONE, 0, Menu.NONE, getString(R.string.common_clear));
        menu.add(Menu.NONE, 1, Menu.NONE, "").setIcon(R.drawable.ic_settings_white_24dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0: {
                clearFields();
                return true;
            }
            case 1: {
                openSelectDocumentDialog();
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    private void initializeViews() {
        mBPGroupSpinner = findViewById(R.id.spinner_bp_group);
        selected_bp_name_tv = findViewById(R.id.open_documents_activity_bp_name);
        selected_bp_code_tv = findViewById(R.id.open_documents_activity_bp_code);
        open_invoices_total_tv = findViewById(R.id.open_documents_activity_open_invoices_total_tv);
        recyclerView = findViewById(R.id.open_documents_activity_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new CustomDividerDecoration(4, 4));


        // Setting up the Spinner
        if (mBPGroupList != null) {
            // Setting up the ArrayAdapter
            mBPGroupList.add(0, new BPGroup(0, getString(R.string.AgentReportFragment_selected_bp_group), 0));
            ArrayAdapter<BPGroup> bpGroupAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                    mBPGroupList);
            bpGroupAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mBPGroupSpinner.setAdapter(bpGroupAdapter);
            mBPGroupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Each selection, the placeholder included, overwrites mBPGroupCode with that
                    // item's group code.
                    BPGroup group = bpGroupAdapter.getItem(position);
                    if (group != null)
                        OpenDocumentsActivity.this.mBPGroupCode = group.getGroupCode();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

    }

    private void clearFields() {
        mSelectedBPCard = null;
        selected_bp_name_tv.setText("");
        selected_bp_code_tv.setText("");

        if (openInvoiceArrayList != null)
            openInvoiceArrayList.clear();
        if (open_invoices_list != null)
            open_invoices_list.clear();
        // Changing the spinner back to position 0 fires the listener, which puts back the
        // placeholder's zero code.
        mBPGroupSpinner.setSelection(0);
        // The total goes through the same rounding used for real totals, so a cleared form reads
        // as rounded zero.
        open_invoices_total_tv.setText(String.valueOf(Const_Lib.roundDouble(0.0)));
    }

    private void openSelectDocumentDialog() {
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new CustomDividerDecoration(16, 16));
        // The adapter works on the shared DocumentType objects, so the OK button needs no handler;
        // the checked flags are already up to date when the dialog closes.
        recyclerView.setAdapter(new DocumentTypeAdapter(mDocumentTypeList));
        new AlertDialog.Builder(this).setView(recyclerView).setPositiveButton(android.R.string.ok, (dialog, which) -> {
        }).show();
    }

    public void addOpenInvoiceObject(OpenInvoice open_invoice_obj) {
        if (openInvoiceArrayList == null) {
            openInvoiceArrayList = new ArrayList<>();
        }
        // Scans the whole list and adds only if no entry has the same doc entry, so adding twice
        // leaves one copy.
        boolean duplicate = false;
        for (int x = 0; x < openInvoiceArrayList.size(); x++) {
            if (open_invoice_obj.getDocEntry() == openInvoiceArrayList.get(x).getDocEntry()) {
                duplicate = true;
            }
        }
        if (!duplicate) {
            openInvoiceArrayList.add(open_invoice_obj);
        }

    }

    public void removeOpenInvoiceObject(OpenInvoice open_invoice_obj) {
        if (openInvoiceArrayList != null) {
            // Because adding keeps doc entries unique, at most one entry matches and is removed.
            for (int x = 0; x < openInvoiceArrayList.size(); x++) {
                if (openInvoiceArrayList.get(x).getDocEntry() == open_invoice_obj.getDocEntry()) {
                    openInvoiceArrayList.remove(x);
                }
            }

        }
    }

    private void executeTask() {
        // Needs a partner group or a card. Without either, a snackbar appears, the card selector
        // is animated and no request is sent.
        if (mBPGroupCode == 0 && mSelectedBPCard == null) {
            AppUtils.showSnackBar(mFab, getString(R.string.receipts_activity_snack_bar_massage_select_bp));
            ViewAnimationUtils.animateErrorView(findViewById(R.id.select_bp_card));
            return;
        }

        // Two passes: the first counts the checked types to size the array, the second fills it in
        // list order. For example, with types 2 and 4 checked the count is 2 and the array is [2,
        // 4]. If nothing is checked, an empty array is sent.
        int count = 0;
        for (DocumentType docType : mDocumentTypeList) {
            if (docType.checked)
                count++;
        }
        int[] docTypeArray = new int[count];

        int index = 0;
        for (int i = 0; i < mDocumentTypeList.size(); i++) {
            if (mDocumentTypeList.get(i).checked) {
                docTypeArray[index] = mDocumentTypeList.get(i).documentType;
                index++;
            }
        }
        // DocType is fixed at 0 here; the real types travel through setMultipleDocuments below.
        // Only open documents are requested, filtered by card code, group code or both.
        DocumentListRequest request = new DocumentListRequest.Builder()
                .CardCode(mSelectedBPCard != null ? mSelectedBPCard.getCardCode() : null)
                .DocStatus(DOCUMENT_STATUS_OPEN)
                .DocType(0)
                .FromDocDate(null)
                .FromDueDate(null)
                .FCM_Token(AppUtils.getFCMToken(this))
                .GroupCode(mBPGroupCode)
                .IsDraft(false)
                .Location(AppUtils.getLocation(this))
                .NumAtCard(null)
                .TillDocDate(null)
                .TillDueDate(null)
                .Token(AppUtils.getToken(this))
                .DeviceId(AppUtils.getDeviceID(this))
                .slpCode(null)
                .UDFVal(null)
                .build();
        TaskGetDocumentCopyList copyList = new TaskGetDocumentCopyList(this, this::parcelJson);
        copyList.setMultipleDocuments(true, docTypeArray);
        // Running on the thread pool executor lets this task run beside other AsyncTasks instead
        // of queuing behind them on the serial executor.
        copyList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
    }

    /**
     * Called with the task's response. Each call builds a new parser, list and adapter, so earlier
     * results are replaced, not merged.
     */
    private void parcelJson(String jsonString) {
        DocumentCopyList parser = new DocumentCopyList();
        parser.parcelJSONObject(jsonString);
        open_invoices_list = parser.getDoc_list();
        OpenDocumentsAdapter adapter = new OpenDocumentsAdapter(open_invoices_list);
        recyclerView.setAdapter(adapter);
    }


    /**
     * Adds up getSumApplied over the list and returns 0 for an empty list. For example, 100.5 and
     * 49.5 give 150.0.
     */
    public double get_SelectedInvoives_Total(ArrayList<OpenInvoice> selectedInvoicesList) {
        double totall = 0;
        for (int i = 0; i < selectedInvoicesList.size(); i++) {

            totall = totall + selectedInvoicesList.get(i).getSumApplied();

        }
        return totall;
    }


    /**
     * Both branches recompute the total from the full selected list instead of adjusting it, so
     * the label always matches the current selection.
     */
    public void adapter_Add_reomve_open_invoice(OpenInvoice open_invoice_obj, boolean add) {
        if (add) {
            addOpenInvoiceObject(open_invoice_obj);
            open_invoices_total_tv.setText(String.valueOf(Const_Lib.roundDouble(get_SelectedInvoives_Total(openInvoiceArrayList))));

        } else {
            removeOpenInvoiceObject(open_invoice_obj);
            open_invoices_total_tv.setText(String.valueOf(Const_Lib.roundDouble(get_SelectedInvoives_Total(openInvoiceArrayList))));

        }
    }

    private void getDocTypeStringSet() {
        SharedPreferences tmpPref = getSharedPreferences("Temp_values", Context.MODE_PRIVATE);
        Set<String> oDocTypeStringSet = tmpPref.getStringSet("open_document_types", null);
        if (oDocTypeStringSet == null) {
            oDocTypeStringSet = new HashSet<>();
        }
    }

    @Override
    public void on_Get_HTML_Finished(String result, String doc_type, String doc_num, String bp_code, String doc_status, boolean isTargetDefault, boolean isDraft) {
        // The document URL is handed to DocumentHTML through the CurrentDoc preferences, not the
        // intent. apply writes to disk in the background, but the in-memory value is set at once,
        // before the activity starts.
        SharedPreferences docPref = getSharedPreferences("CurrentDoc", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = docPref.edit();
        editor.putString("document_url", result);
        editor.apply();
        Intent intent = new Intent(this, DocumentHTML.class);
        intent.putExtra("document_number", doc_num);
        intent.putExtra("document_status", doc_status);
        // doc_type must be a numeric string, since Integer.valueOf throws NumberFormatException
        // otherwise.
        intent.putExtra("document_type", Integer.valueOf(doc_type));
        intent.putExtra("isTargetDraft", isTargetDefault);
        intent.putExtra("is_draft", isDraft);
        intent.putExtra("print_action", 1);
        // The card code extra is added only when a card code is present.
        if (bp_code != null) {
            intent.putExtra("document_html_card_code", bp_code);
        }
        startActivity(intent);
    }

    /**
     * Status code sent in the request to ask for open documents only.
     */
    private static final String DOCUMENT_STATUS_OPEN = "O";
}
