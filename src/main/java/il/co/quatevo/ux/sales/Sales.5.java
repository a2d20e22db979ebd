package il.co.quatevo.ux.sales;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import il.co.quatevo.ApplicationLoader;
import il.co.quatevo.R;
import il.co.quatevo.adapters.AlternativeItemsAdapter;
import il.co.quatevo.adapters.ReceiptItemAdapter;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.objects.LastDocument;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.DocumentDetails;
import il.co.quatevo.old_lib.objects.Item;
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
import il.co.quatevo.ux.Syncronize;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Sales document screen. It receives the results of the document, currency, attachment, batch,
 * serial, UDF and search tasks and dialogs it starts, through the callback interfaces listed here.
 */
public class Sales extends SalesHelper
        implements View.OnDragListener,
        Task_Create_Document.Post_Run_Callback,
        Task_Create_Document_CopyTo.Post_Run_Callback,
        Task_Update_Document.Post_Run_Callback,
        Task_Doc_Draft_Modify.Post_Run_Callback,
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
        Task_Service_Call_Relationship_Add.Post_Run_Callback,
        BPDetails_Dialog.OnBPDetails_Dialog,
        Task_Update_Visit_Card.Post_Run_Callback,
        TaskGetEmployeeList.Callback,
        DialogInterface.OnDismissListener, Task_Get_ItemsCost.GetItemsPrice,
        Dialog_ExpandedSearch.FethExpandItemSearch,
        Dialog_ExpandedSearch.FethExpandBPSearch {

    /**
     * Static, so one value is shared by every instance of this screen and stays set after the
     * screen is closed.
     */
    public static LastDocument lastDocument;
    public static boolean display_saved_document = false;

    Double document_global_discount;

    private int doc_num_to_update;
    private int mDocNumDeleteOpenDocumentInApp;
    private int mDocTypeDeleteOpenDocumentInApp;

    private String additional_options_address_to_bill;
    private String additional_options_address_to_ship;

    private TextView ed_comments;

    public String document_delivery_date;
    public int globalDocumentType = 0;
    private String globalPostingDateDoc;
    private String customer_ref_no;
    FloatingActionMenu menu1;

    ArrayList<Item> destList;
    ReceiptItemAdapter reciteRecyclerAdapter;

    private FloatingActionButton fab_send_document;

    private FloatingActionButton fab_update_document;
    private FloatingActionButton fab_generate_draft;
    private FloatingActionButton fab_modify_draft;

    /**
     * When true, the loaded document is copied as a new one: its delivery and posting dates are
     * dropped, and line prices are taken before discount.
     */
    private boolean isDuplicate = false;

    private TextView text_view_doc_type_name;
    private int copyTo_doc_type;
    private int copyTo_doc_base_number;
    private int copyTo_doc_base_type;
    private boolean is_copyTo_state = false;
    private boolean is_edit_document = false;
    private boolean isTargetDraft;
    private boolean isSuppliersModuleEnabled = false;
    private boolean is_modify_draft = false;
    private boolean is_from_modify_draft = false;
    private boolean needDeleteOpenDocumentInApp;


    private GeneralRoomHandler generalRoomHandler;

    /**
     * Fills the screen from mDocumentDetails: business partner, header fields, lines and UDFs,
     * then the buttons for edit, copy-to or draft. mDocumentDetails.doc and its Card must be
     * non-null before this is called.
     */
    private void setDocumentDetails() {

        // Loading a given document replaces any saved one, so both restore flags are cleared
        // first.
        display_saved_document = false;

        lastDocument.setRestorable(false);

        if (mDocumentDetails.IsCurrentlyOpenDocument) {

            // Type and number are kept so the open copy of this document in the app can be removed
            // later. needDeleteOpenDocumentInApp marks that this is needed.
            needDeleteOpenDocumentInApp = true;
            mDocTypeDeleteOpenDocumentInApp = mDocumentDetails.doc.DocumentType;
            mDocNumDeleteOpenDocumentInApp = mDocumentDetails.doc.DocumentNumber;

            AppUtils.showAlertDialog(this, mDocumentDetails.CurrentlyOpenDocument);
        }

        // Bottom sheet moves to state 3 only after an 800 ms delay.
        ApplicationLoader.runOnUIThread(() -> setBottomSheetSate(3), 800);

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
            bpCard.setCardName(mDocumentDetails.doc.Card.CardName);

            // A null code means the partner is not in the local table. The negative button starts
            // a partner sync instead of closing the dialog.
            if (bpCard.getCardCode() == null) {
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

            document_global_discount = mDocumentDetails.doc.DiscountPercent;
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
                    update_document_udf_item_list.get(i).setTableMainArrayList((ArrayList<String>) generalRoomHandler.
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

}
