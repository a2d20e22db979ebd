package il.co.quatevo.ux.sales;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;

import il.co.quatevo.ApplicationLoader;
import il.co.quatevo.R;
import il.co.quatevo.adapters.AlternativeItemsAdapter;
import il.co.quatevo.adapters.ReceiptItemAdapter;
import il.co.quatevo.db.Constants;
import il.co.quatevo.db.last_document.LastDocumentHandler;
import il.co.quatevo.objects.LastDocument;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.BatchNumber;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.objects.ItemSerialDetails;
import il.co.quatevo.old_lib.objects.VisitCard;
import il.co.quatevo.old_lib.objects.udf.DocumentUDFLines;
import il.co.quatevo.old_lib.saved_documents.SavedDocument;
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
import il.co.quatevo.ux.Dialog_ExpandedSearch;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sales extends SalesHelper implements View.OnDragListener, Task_Create_Document.Post_Run_Callback,
        Task_Create_Document_CopyTo.Post_Run_Callback, Task_Update_Document.Post_Run_Callback,
        Task_Doc_Draft_Modify.Post_Run_Callback, Task_Set_Currency.Post_Run_Callback, Task_Get_Currency.Post_Run_Callback,
        Task_Get_Document_HTML.Post_Run_Callback, Task_Get_BP_Attachment_Files_List.Post_Run_Callback,
        Task_Get_Item_Attachment_Files_List.Post_Run_Callback, Task_Get_Items_Serial_Numbers.Post_Run_Callback,
        Task_Get_Items_Batch_Numbers.Post_Run_Callback, DatePickerDialog.OnDateSetListener,
        DocumentBatchNumbersDialog.OnDocumentBatcNumbersDialog, FreeTextFragment.On_Add_Free_Text_Item,
        Task_Get_Item_Alternative_Items.Post_Run_Callback, AlternativeItemsAdapter.On_Alternative_Item_Clicked,
        Task_Get_Document_UDF_List.Post_Run_Callback, Task_Service_Call_Relationship_Add.Post_Run_Callback,
        BPDetails_Dialog.OnBPDetails_Dialog, Task_Update_Visit_Card.Post_Run_Callback, TaskGetEmployeeList.Callback,
        DialogInterface.OnDismissListener, Task_Get_ItemsCost.GetItemsPrice,
        Dialog_ExpandedSearch.FethExpandItemSearch, Dialog_ExpandedSearch.FethExpandBPSearch {

    /**
     * Static, so the last document is shared by every Sales instance.
     */
    public static LastDocument lastDocument;
    private FloatingActionButton button_showDocument;
    private Spinner copyFromSpinner;
    ArrayList<Item> destList;
    private Dialog dialog;
    Double document_global_discount;
    private EditText ed_document_global_discount;
    private LastDocumentHandler handler;
    private Intent intent;
    FloatingActionMenu menu1;
    private VisitCard new_visit_card;
    private BPCard passedBp;
    private String pdfNUMBER;
    RecyclerView reciteRecycler;
    ReceiptItemAdapter reciteRecyclerAdapter;
    private ArrayList<BatchNumber> selectedBatchNumbers;
    private ArrayList<ItemSerialDetails> selectedSerialNumbers;
    private VisitCardDialog visitCardDialog;
    private boolean is_copyTo_state = false;
    private int service_call_id = 0;
    private boolean is_from_special_price = false;
    public int globalDocumentType = 0;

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
                    button_showDocument.setButtonSize(1);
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
                getSharedPreferences("Sync_Date", 0);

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
}
