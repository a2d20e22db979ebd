package il.co.quatevo.ux.sales;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.gson.Gson;
import il.co.quatevo.R;
import il.co.quatevo.adapters.AlternativeItemsAdapter;
import il.co.quatevo.adapters.ReceiptItemAdapter;
import il.co.quatevo.adapters.UDFDocumentAdapter;
import il.co.quatevo.db.Constants;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.objects.DocumentType;
import il.co.quatevo.objects.LastDocument;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.ContactPerson;
import il.co.quatevo.old_lib.objects.Document;
import il.co.quatevo.old_lib.objects.Employee;
import il.co.quatevo.old_lib.objects.InventoryObject;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.objects.ShipTypeList;
import il.co.quatevo.old_lib.objects.udf.DocumentUDF;
import il.co.quatevo.old_lib.objects.udf.DocumentUDFLines;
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
import il.co.quatevo.old_lib.tasks.udf.Task_Get_Document_UDF_List;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.Dialog_ExpandedSearch;
import il.co.quatevo.ux.reports.DatePickerFragment;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Document entry screen that also receives the results of the background tasks and dialogs it
 * starts.
 */
public class Sales extends SalesHelper implements View.OnDragListener, Task_Create_Document.Post_Run_Callback,
        Task_Create_Document_CopyTo.Post_Run_Callback, Task_Update_Document.Post_Run_Callback,
        Task_Doc_Draft_Modify.Post_Run_Callback, Task_Set_Currency.Post_Run_Callback,
        Task_Get_Currency.Post_Run_Callback, Task_Get_Document_HTML.Post_Run_Callback,
        Task_Get_BP_Attachment_Files_List.Post_Run_Callback, Task_Get_Item_Attachment_Files_List.Post_Run_Callback,
        Task_Get_Items_Serial_Numbers.Post_Run_Callback, Task_Get_Items_Batch_Numbers.Post_Run_Callback,
        DatePickerDialog.OnDateSetListener, DocumentBatchNumbersDialog.OnDocumentBatcNumbersDialog,
        FreeTextFragment.On_Add_Free_Text_Item, Task_Get_Item_Alternative_Items.Post_Run_Callback,
        AlternativeItemsAdapter.On_Alternative_Item_Clicked, Task_Get_Document_UDF_List.Post_Run_Callback,
        Task_Service_Call_Relationship_Add.Post_Run_Callback, BPDetails_Dialog.OnBPDetails_Dialog,
        Task_Update_Visit_Card.Post_Run_Callback, TaskGetEmployeeList.Callback, DialogInterface.OnDismissListener,
        Task_Get_ItemsCost.GetItemsPrice, Dialog_ExpandedSearch.FethExpandItemSearch,
        Dialog_ExpandedSearch.FethExpandBPSearch {
    public static boolean isCardSelected;
    public static LastDocument lastDocument;
    private ArrayAdapter<DocumentType> adapter;
    private String additional_options_address_to_bill;
    private String additional_options_address_to_ship;
    private String customer_ref_no;
    ArrayList<Item> destList;
    private int doc_num_to_update;
    public String document_delivery_date;
    Double document_global_discount;
    private TextView ed_comments;
    private EditText ed_document_global_discount;
    private FloatingActionButton fab_generate_draft;
    private FloatingActionButton fab_modify_draft;
    private FloatingActionButton fab_send_document;
    private FloatingActionButton fab_update_document;
    private GeneralRoomHandler generalRoomHandler;
    private String globalPostingDateDoc;
    private boolean isTargetDraft;
    private ArrayList<DocumentUDF> mDataSet_udf;
    private DialogDocumentAdditionalOptions mDialogDocumentAdditionalOptions;
    private int mDocNumDeleteOpenDocumentInApp;
    private int mDocTypeDeleteOpenDocumentInApp;
    protected Employee mSelectedEmployee;
    private ShipTypeList.List mSelectedShipTypeList;
    FloatingActionMenu menu1;
    private boolean needDeleteOpenDocumentInApp;
    private BPCard passedBp;
    RecyclerView reciteRecycler;
    ReceiptItemAdapter reciteRecyclerAdapter;
    private ContactPerson selectedContactPerson;
    private TextView tSP;
    private TextView text_view_doc_type_name;
    private TextView tn;
    private RecyclerView udf_recycler_view;
    private boolean is_copyTo_state = false;
    private boolean is_edit_document = false;
    private boolean is_modify_draft = false;
    private boolean is_from_modify_draft = false;
    private boolean isSuppliersModuleEnabled = false;
    public int globalDocumentType = 0;
    private boolean isDeliveryDate = true;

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
                    InventoryObject itemInventoryObjectByCode = generalRoomHandler.getItemInventoryObjectByCode(((Item) document.getItemList()
                            .get(i1)).getItemCode());
                    ((Item) document.getItemList().get(i1)).setInventoryObj(itemInventoryObjectByCode);
                    String imageLink = generalRoomHandler.getImageLink(((Item) document.getItemList().get(i1))
                            .getItemCode());
                    ((Item) document.getItemList().get(i1)).setItemImageLink(imageLink);
                    Item item1 = (Item) document.getItemList().get(i1);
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
                        fab_generate_draft.setVisibility(8);
                        is_modify_draft = true;
                        isSuppliersModuleEnabled = true;
                    } else if (document.getDocumentType() == 9) {
                        setSuppliersModule("ACTION_PURCHASES_GOODS_RECEIPT_PO");
                        fab_generate_draft.setVisibility(8);
                        is_modify_draft = true;
                        isSuppliersModuleEnabled = true;
                    } else if (document.getDocumentType() == 1470000113) {
                        setSuppliersModule("ACTION_PURCHASES_REQUEST");
                        fab_generate_draft.setVisibility(8);
                        is_modify_draft = true;
                        isSuppliersModuleEnabled = true;
                    } else if (document.getDocumentType() == 10) {
                        setSuppliersModule("ACTION_PURCHASES_QUOTATION");
                        fab_generate_draft.setVisibility(8);
                        is_modify_draft = true;
                        isSuppliersModuleEnabled = true;
                    } else {
                        fab_generate_draft.setVisibility(8);
                        is_modify_draft = true;
                    }
                } else if (is_copyTo_state) {
                    BPCard passedBp = this.passedBp;
                    if (passedBp != null && passedBp.getCardCode() != null) {
                        isCardSelected = true;
                    }
                    replaceToItemFragment();
                } else {
                    fab_generate_draft.setVisibility(8);
                    is_edit_document = true;
                }
                if (is_edit_document) {
                    doc_num_to_update = document.getDocNumToUpdate();
                    // The document type comes from the intent and defaults to 1 when the extra is
                    // absent. It is also stored in globalDocumentType.
                    int i1 = globalDocumentType = getIntent().getIntExtra("document_copy_to_document_type", 1);
                    text_view_doc_type_name.setText(String.format("%s (%s)", setTextByDocType(i1),
                            Integer.valueOf(doc_num_to_update)));
                    fab_send_document.setVisibility(8);
                    (fab_update_document = new FloatingActionButton(this))
                            .setColorNormal(getResources().getColor(R.color.accent_pink));
                    fab_update_document.setColorPressed(getResources().getColor(R.color.actionbarcolor));
                    fab_update_document.setImageDrawable(ContextCompat.getDrawable(this,
                            R.drawable.ic_file_send_white_24dp));
                    fab_update_document.setButtonSize(1);
                    fab_update_document.setLabelText(getResources()
                            .getString(R.string.sales_button_update_document_label));
                    menu1.addMenuButton(fab_update_document);
                    // The update button reuses the send button's click handler. The send button is
                    // hidden (setVisibility 8 is View.GONE) but performClick still runs its
                    // listener.
                    fab_update_document.setOnClickListener(view -> fab_send_document.performClick());
                    BPCard passedBp = this.passedBp;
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
                    int i1 = globalDocumentType = getIntent().getIntExtra("document_copy_to_document_type", 1);
                    text_view_doc_type_name.setText(String.format("%s (%s)", setTextByDocType(i1),
                            Integer.valueOf(doc_num_to_update)));
                    (fab_modify_draft = new FloatingActionButton(this))
                            .setColorNormal(getResources().getColor(R.color.accent_pink));
                    fab_modify_draft.setColorPressed(getResources().getColor(R.color.actionbarcolor));
                    fab_modify_draft.setImageDrawable(ContextCompat.getDrawable(this,
                            R.drawable.ic_file_send_white_24dp));
                    fab_modify_draft.setButtonSize(1);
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
                    fixItemPricesByCurrency((Item) document.getItemList().get(i));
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
    public void onDateSet(DatePicker picker, int i, int i1, int i2) {
        // The picker's month is zero-based, hence the +1. The string is built day/month/year to
        // match the dd/MM/yyyy pattern parsed below.
        String s = Constants.pad(i2) + "/" + Constants.pad(i1 + 1) + "/" + i;
        DialogDocumentAdditionalOptions mDialogDocumentAdditionalOptions = this.mDialogDocumentAdditionalOptions;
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
            // When the response is not valid JSON, the raw text is shown in a short toast (0 is
            // Toast.LENGTH_SHORT).
            Toast.makeText(this, s, 0).show();
        }
    }
}
