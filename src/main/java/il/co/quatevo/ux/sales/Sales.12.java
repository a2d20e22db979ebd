package il.co.quatevo.ux.sales;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import il.co.quatevo.R;
import il.co.quatevo.adapters.AlternativeItemsAdapter;
import il.co.quatevo.adapters.ReceiptItemAdapter;
import il.co.quatevo.db.Constants;
import il.co.quatevo.objects.DocumentType;
import il.co.quatevo.objects.LastDocument;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.BatchNumber;
import il.co.quatevo.old_lib.objects.Employee;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.objects.ItemSerialDetails;
import il.co.quatevo.old_lib.objects.Project;
import il.co.quatevo.old_lib.objects.ShipTypeList;
import il.co.quatevo.old_lib.objects.VisitCard;
import il.co.quatevo.old_lib.tasks.TaskDeleteOpenDocumentInApp;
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
import il.co.quatevo.old_lib.tasks.udf.Task_Get_Document_UDF_List;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.Dialog_ExpandedSearch;
import il.co.quatevo.ux.receipts.ReceiptsActivity;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SAP Sales Sales activity to create orders/Invoices etc..
 **/

public class Sales extends SalesHelper implements View.OnDragListener,
        Task_Create_Document.Post_Run_Callback, Task_Create_Document_CopyTo.Post_Run_Callback,
        Task_Update_Document.Post_Run_Callback, Task_Doc_Draft_Modify.Post_Run_Callback,
        Task_Set_Currency.Post_Run_Callback, Task_Get_Currency.Post_Run_Callback,
        Task_Get_Document_HTML.Post_Run_Callback, Task_Get_BP_Attachment_Files_List.Post_Run_Callback,
        Task_Get_Item_Attachment_Files_List.Post_Run_Callback, Task_Get_Items_Serial_Numbers.Post_Run_Callback,
        Task_Get_Items_Batch_Numbers.Post_Run_Callback, DatePickerDialog.OnDateSetListener,
        DocumentBatchNumbersDialog.OnDocumentBatcNumbersDialog, FreeTextFragment.On_Add_Free_Text_Item,
        Task_Get_Item_Alternative_Items.Post_Run_Callback, AlternativeItemsAdapter.On_Alternative_Item_Clicked,
        Task_Get_Document_UDF_List.Post_Run_Callback, Task_Service_Call_Relationship_Add.Post_Run_Callback, BPDetails_Dialog.OnBPDetails_Dialog, Task_Update_Visit_Card.Post_Run_Callback,
        TaskGetEmployeeList.Callback, DialogInterface.OnDismissListener, Task_Get_ItemsCost.GetItemsPrice,
        Dialog_ExpandedSearch.FethExpandItemSearch, Dialog_ExpandedSearch.FethExpandBPSearch {


    private BPCard passedBp;
    ArrayList<Item> destList;
    private Item passedItem;
    private Dialog dialog;
    private String pdfNUMBER;
    private String bp_code;
    FloatingActionMenu menu1;
    RecyclerView reciteRecycler;
    ReceiptItemAdapter reciteRecyclerAdapter;
    private CardView reciteBPCard;
    /**
     * Static, so it is shared by every instance of this activity.
     */
    public static LastDocument lastDocument;
    private FloatingActionButton button_showDocument, fab_continue_to_receipt;
    public int globalDocumentType = 0;
    private Spinner copyFromSpinner;
    private boolean is_copyTo_state = false;
    private boolean addDocumentToServiceCall = false;
    private int service_call_id = 0;
    private boolean is_from_special_price = false;
    private boolean is_from_modify_draft;
    private VisitCard mVisitCard,new_visit_card;
    private String customer_ref_no;
    private String additional_options_address_to_bill;
    private String additional_options_address_to_ship;
    protected Employee mSelectedEmployee;
    private Project.List mSelectedProject;
    private ShipTypeList.List mSelectedShipTypeList;
    private TaskESDCloseItemsOnPack mTaskESDCloseItemsOnPack;
    private boolean isSuppliersModuleEnabled = false;
    private int docTypeForPurchaseModule;
    private int customerPriceListCode = 1;
    /**
     * Static flag read and cleared by the next item drop.
     */
    public static boolean free_text_item = false;
    private int copyTo_doc_base_number;
    private Intent intent;
    private boolean needDeleteOpenDocumentInApp;
    private int mDocNumDeleteOpenDocumentInApp, mDocTypeDeleteOpenDocumentInApp;
    public ArrayList<BatchNumber> batchNumberPicked;
    private ArrayList<BatchNumber> selectedBatchNumbers;
    private ArrayList<ItemSerialDetails> selectedSerialNumbers;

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
}
