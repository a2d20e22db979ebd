/*
 * Screen for finding open documents in a document-date range, optionally for one business partner,
 * and for turning a chosen document into a pick list. initializeViews wires a partner chooser, two
 * date pickers and a button that runs executeTask. executeTask sends a DocumentListRequest on the
 * thread pool, filters the reply and hands it to the DocumentsCopyAdapter. createPickList takes a
 * document entry, and openPickListDialog parses its reply into the inner PickList and PickListList
 * objects shown in a DialogPickList. The class also answers two task callbacks: one shows a
 * document's attachments and the other opens a document in DocumentHTML.
 */
package il.co.quatevo.ux.wms;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.BaseActivity;
import il.co.quatevo.R;
import il.co.quatevo.adapters.DocumentsCopyAdapter;
import il.co.quatevo.db.Constants;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.DocumentCopyList;
import il.co.quatevo.old_lib.objects.DocumentListRequest;
import il.co.quatevo.old_lib.objects.ESObject;
import il.co.quatevo.old_lib.objects.FileAttachment;
import il.co.quatevo.old_lib.objects.FileAttachmentList;
import il.co.quatevo.old_lib.tasks.TaskGetDocumentCopyList;
import il.co.quatevo.old_lib.tasks.Task_Get_Document_Attachment_Files_List;
import il.co.quatevo.old_lib.tasks.Task_Get_Document_HTML;
import il.co.quatevo.old_lib.tasks.pick_list.TaskCreatePickList;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.DialogSelectBPCard;
import il.co.quatevo.ux.sales.DialogShowAttachmentsFiles;
import il.co.quatevo.ux.sales.DocumentHTML;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PickListActivity extends BaseActivity implements Task_Get_Document_Attachment_Files_List.Post_Run_Callback, Task_Get_Document_HTML.Post_Run_Callback {

    /**
     * Null until a partner is chosen, and null again after clearFields; while null, the request
     * carries no CardCode.
     */
    private BPCard mSelectedBPCard;
    private RecyclerView mRecyclerView;
    private TextView bpName, bpCode, fromDateTextView, toDateTextView;
    /**
     * Date strings sent as the request range. The pickers and clearFields keep them in step with
     * the two labels.
     */
    private String fromDocDate, toDocDate;
    /**
     * The filtered rows last handed to the adapter, or null before the first successful reply;
     * executeTask and clearFields empty it before notifying the adapter.
     */
    private List<DocumentCopyList.DocumentCopy> mDataSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_list);
        Constants.initializeDrawer(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.navigation_DRAWER_ITEM_NAME_PICK_LIST));
        }

        initializeViews();
    }

    void initializeViews() {
        mRecyclerView = findViewById(R.id.recycler_view_pick_list);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Starts with an empty adapter, so the list can later be filled through setDataSet and
        // emptied through notifyDataSetChanged.
        mRecyclerView.setAdapter(new DocumentsCopyAdapter(this, new ArrayList<>()));
        bpName = findViewById(R.id.pick_list_bp_name);
        bpCode = findViewById(R.id.pick_list_bp_code);
        fromDateTextView = findViewById(R.id.pick_list_from_date_tv);
        toDateTextView = findViewById(R.id.pick_list_to_date_tv);

        // The labels are filled first and the fields are copied from them, so both hold the same
        // text returned by AppUtils.getTodayDate.
        fromDateTextView.setText(AppUtils.getTodayDate(-1));
        toDateTextView.setText(AppUtils.getTodayDate());
        fromDocDate = fromDateTextView.getText().toString();
        toDocDate = toDateTextView.getText().toString();

        findViewById(R.id.pick_list_select_bp_card).setOnClickListener(v -> {
            // The callback stores the chosen partner and shows its name and code; executeTask then
            // reads the card code from it.
            DialogSelectBPCard dialogSelectBPCard = new DialogSelectBPCard(this, result -> {
                mSelectedBPCard = result;
                bpName.setText(mSelectedBPCard.getCardName());
                bpCode.setText(mSelectedBPCard.getCardCode());
            });
            dialogSelectBPCard.show();
        });

        findViewById(R.id.pick_list_select_from_date).setOnClickListener(v -> {
            // The from-date picker opens on today and has no upper limit. The chosen day is
            // formatted as dd/MM/yyyy; for example, day 7 with month index 0 gives 07/01 followed
            // by the four-digit year.
            final Calendar cal = Calendar.getInstance();
            DatePickerDialog datePickerDialog = new DatePickerDialog(this, (view, year, monthOfYear, dayOfMonth) -> {
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, monthOfYear);
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                fromDocDate = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(cal.getTime());
                fromDateTextView.setText(fromDocDate);
            }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
            datePickerDialog.show();
        });

        findViewById(R.id.pick_list_select_to_date).setOnClickListener(v -> {
            final Calendar cal = Calendar.getInstance();
            DatePickerDialog datePickerDialog = new DatePickerDialog(this, (view, year, monthOfYear, dayOfMonth) -> {
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, monthOfYear);
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                toDocDate = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(cal.getTime());
                toDateTextView.setText(toDocDate);
            }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
            datePickerDialog.show();
            // setMaxDate is applied after show() and caps the to-date at the current moment, so no
            // future end date can be picked.
            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        });

        findViewById(R.id.pick_list_fab).setOnClickListener(view -> executeTask());
    }

    void executeTask() {
        // Old rows are cleared before the request, so stale results do not stay on screen while
        // waiting or after a failed call.
        if (mDataSet != null && mRecyclerView != null && mRecyclerView.getAdapter() != null) {
            mDataSet.clear();
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }

        // CardCode and slpCode are sent as null when no partner is selected or no agent is set.
        // The agent comes from the inherited mCurrentAgent.
        DocumentListRequest request = new DocumentListRequest.Builder()
                .DeviceId(AppUtils.getDeviceID(this))
                .FCM_Token(AppUtils.getFCMToken(this))
                .Location(AppUtils.getLocation(this))
                .Token(AppUtils.getToken(this))
                .CardCode(mSelectedBPCard != null ? mSelectedBPCard.getCardCode() : null)
                .DocStatus(null)
                .DocType(2)
                .FromDocDate(fromDocDate)
                .FromDueDate(null)
                .GroupCode(0)
                .IsDraft(false)
                .NumAtCard(null)
                .TillDocDate(toDocDate)
                .TillDueDate(null)
                .slpCode(mCurrentAgent != null ? String.valueOf(mCurrentAgent.getSlpCode()) : null)
                .UDFVal(null)
                .build();

        TaskGetDocumentCopyList task = new TaskGetDocumentCopyList(this, result -> {
            try {
                // The reply must carry an Error object. ErrorCode 0 means success, and any other
                // code is shown with showJsonAlertDialog. A reply without Error, or one that is
                // not valid JSON, ends in the JSONException catch, which only prints the trace.
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getJSONObject("Error").getInt("ErrorCode") == 0) {
                    DocumentCopyList myDocumentList = new DocumentCopyList();
                    myDocumentList.parcelJSONObject(result);
                    mDataSet = myDocumentList.getDoc_list();

                    if (mDataSet != null && mRecyclerView != null && mRecyclerView.getAdapter() != null) {

                        List<DocumentCopyList.DocumentCopy> finalDocList = new ArrayList<>();

                        // Keep only open documents
                        for (int x = 0; x < mDataSet.size(); x++) {
                            if (mDataSet.get(x).getDocStatus().toLowerCase().equals("\u05e4") || mDataSet.get(x).getDocStatus().toLowerCase().equals("o")) {
                                finalDocList.add(mDataSet.get(x));
                            }
                        }

                        mDataSet = finalDocList;
                        ((DocumentsCopyAdapter) mRecyclerView.getAdapter()).setDataSet(mDataSet);
                    }
                } else {
                    AppUtils.showJsonAlertDialog(this, jsonObject, true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        // Runs on the shared thread pool, so it does not wait behind other tasks in AsyncTask's
        // default serial queue.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
    }

    @Override
    public void on_Get_Document_Attachment_Files_List_Finished(String result) {
        FileAttachmentList fileAttachmentList = new FileAttachmentList();
        if (fileAttachmentList.parcelJSONObject(result)) {

            ArrayList<FileAttachment> fileAttachmentArrayList = fileAttachmentList.getAttachmentsList();
            DialogShowAttachmentsFiles dialog = new DialogShowAttachmentsFiles();
            Bundle args = new Bundle();
            args.putSerializable("array_attachments", fileAttachmentArrayList);
            dialog.setArguments(args);
            dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialogStyle);
            dialog.show(getSupportFragmentManager(), "showAttachmentsFiles");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 0 is the id matched in onOptionsItemSelected to clear the form.
        menu.add(0, 0, 0, getString(R.string.common_clear));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                clearFields();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the screen to the state initializeViews sets up: default dates, no partner and an
     * empty list.
     */
    void clearFields() {
        if (mDataSet != null && mRecyclerView != null && mRecyclerView.getAdapter() != null) {
            mDataSet.clear();
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
        fromDateTextView.setText(AppUtils.getTodayDate(-1));
        toDateTextView.setText(AppUtils.getTodayDate());
        fromDocDate = fromDateTextView.getText().toString();
        toDocDate = toDateTextView.getText().toString();
        mSelectedBPCard = null;
        bpName.setText("");
        bpCode.setText("");
    }

    /**
     * Sends the document entry as a string; the reply's List array holds one object per pick list.
     * A missing List returns silently, one entry opens directly, and several entries open a
     * chooser. An empty array makes get(0) throw, which lands in the catch and shows the exception
     * message as a toast.
     */
    public void createPickList(int docEntry) {
        TaskCreatePickList task = new TaskCreatePickList(this, (response) -> {
            try {
                JSONObject mainObject = new JSONObject(response);
                JSONArray allPickLIst = mainObject.optJSONArray("List");
                if (allPickLIst == null) {
                    return;
                }
                if (allPickLIst.length() > 1) {
                    List<String> pickList = new ArrayList<>();
                    for (int x = 0; x < allPickLIst.length(); x++) {
                        // Each element is parsed again from its string form to read AbsEntry. For
                        // example, entry 15 is labelled with the pick_number text followed by ":
                        // 15".
                        JSONObject pick = new JSONObject(allPickLIst.get(x).toString());
                        int entry = pick.getInt("AbsEntry");
                        String pickNumber = String.format("%s: %s", getString(R.string.pick_number), String.valueOf(entry));
                        pickList.add(pickNumber);
                    }

                    ListView listView = new ListView(this);
                    listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, pickList));

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    alertDialog.setTitle(getString(R.string.select_pick_number)).setView(listView);
                    AlertDialog dialog = alertDialog.create();
                    dialog.show();
                    // Row positions match indexes in allPickLIst because pickList was built in the
                    // same order, so a tap opens the pick list at that index.
                    listView.setOnItemClickListener((adapterView, view, position, id) -> {
                        try {
                            String currentPick = allPickLIst.get(position).toString();
                            openPickListDialog(currentPick);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The chooser closes even if the tapped pick list could not be read.
                        dialog.dismiss();
                    });

                } else {
                    String currentPick = allPickLIst.get(0).toString();
                    openPickListDialog(currentPick);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                AppUtils.showToast(this, e.getMessage());
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(docEntry));
    }

    void openPickListDialog(String currentPick) {
        try {
            // AbsEntry, DocDate and PickRemarks are required and throw if absent, which aborts
            // with a toast. Lines is optional, and a missing array gives an empty line list. Lines
            // that fail to parse are skipped instead of aborting the whole pick list.
            JSONObject pick = new JSONObject(currentPick);
            JSONArray lines = pick.optJSONArray("Lines");

            PickList pickList = new PickList();
            pickList.AbsEntry = pick.getInt("AbsEntry");
            pickList.DocDate = pick.getString("DocDate");
            pickList.PickRemarks = pick.getString("PickRemarks");

            List<PickListList> listLines = new ArrayList<>();
            for (int y = 0; lines != null && y < lines.length(); y++) {
                PickListList pickListList = new PickListList();
                boolean parseSuccess = pickListList.parcelJSONObject(lines.get(y).toString());
                if (parseSuccess) {
                    listLines.add(pickListList);
                }
            }

            pickList.pickListLists = listLines;

            DialogPickList dialogPickList = new DialogPickList(this, pickList);
            dialogPickList.show();

        } catch (JSONException e) {
            e.printStackTrace();
            AppUtils.showToast(this, e.getMessage());
        }
    }

    /**
     * Header of one pick list as built by openPickListDialog. As an inner class, each instance is
     * tied to the activity that created it.
     */
    public class PickList implements ESObject.Interface, Serializable {
        public int AbsEntry;
        public String DocDate;
        public String PickRemarks;
        public List<PickListList> pickListLists;
    }

    /**
     * One pick list line. Because it extends PickList it also has the header fields, which
     * parcelJSONObject leaves at their defaults.
     */
    public class PickListList extends PickList {
        public String Barcode;
        public String BinLocation;
        public boolean IsDeliveryNote;
        public String ItemCode;
        public String ItemName;
        public int OrderEntry;
        public int OrderRowID;
        public double PickedQuantity;
        public double PreviousReleasedQuantity;
        public double ReleasedQuantity;
        public String Status;
        public String WhsCode;
        /**
         * Not read from or written to JSON, so it starts false for every parsed line.
         */
        public boolean picked;

        @Override
        public boolean parcelJSONObject(String JSON) {
            try {
                JSONObject object = new JSONObject(JSON);
                this.Barcode = object.getString("Barcode");
                this.BinLocation = object.getString("BinLocation");
                this.IsDeliveryNote = object.getBoolean("IsDeliveryNote");
                this.ItemCode = object.getString("ItemCode");
                this.ItemName = object.getString("ItemName");
                this.OrderEntry = object.getInt("OrderEntry");
                this.OrderRowID = object.getInt("OrderRowID");
                this.PickedQuantity = object.getDouble("PickedQuantity");
                this.PreviousReleasedQuantity = object.getDouble("PreviousReleasedQuantity");
                this.ReleasedQuantity = object.getDouble("ReleasedQuantity");
                this.Status = object.getString("Status");
                this.WhsCode = object.getString("WhsCode");
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        public JSONObject createJSONObject() {
            JSONObject object = new JSONObject();
            try {
                object.put("Barcode", this.Barcode);
                object.put("BinLocation", this.BinLocation);
                object.put("ItemCode", this.ItemCode);
                object.put("ItemName", this.ItemName);
                object.put("OrderEntry", this.OrderEntry);
                object.put("OrderRowID", this.OrderRowID);
                object.put("PickedQuantity", this.PickedQuantity);
                object.put("ReleasedQuantity", this.ReleasedQuantity);
                object.put("Status", this.Status);
                object.put("WhsCode", this.WhsCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return object;
        }
    }

    @Override
    public void on_Get_HTML_Finished(String url, String documentType, String documentNumber, String cardCode, String params, boolean isReplacementSO, boolean isDraft) {
        // The URL goes to the CurrentDoc preferences rather than into the intent. commit() writes
        // synchronously, so the value is stored before the next activity starts.
        SharedPreferences.Editor editor = getSharedPreferences("CurrentDoc", MODE_PRIVATE).edit();
        editor.putString("document_url", url);
        editor.commit();
        Intent intent = new Intent(this, DocumentHTML.class);
        intent.putExtra("document_number", documentNumber);
        intent.putExtra("is_draft", isDraft);
        // documentType must be a numeric string, otherwise Integer.valueOf throws
        // NumberFormatException.
        intent.putExtra("document_type", Integer.valueOf(documentType));
        intent.putExtra("print_action", 1);
        // The card code extra is added only when present, so the receiving screen finds no key
        // rather than a null value.
        if (cardCode != null) {
            intent.putExtra("document_html_card_code", cardCode);
        }
        startActivity(intent);
    }
}
