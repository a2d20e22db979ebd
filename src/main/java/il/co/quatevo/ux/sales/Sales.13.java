package il.co.quatevo.ux.sales;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import il.co.quatevo.R;
import il.co.quatevo.adapters.AlternativeItemsAdapter;
import il.co.quatevo.adapters.ReceiptItemAdapter;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.BatchNumber;
import il.co.quatevo.old_lib.objects.Item;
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
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.Dialog_ExpandedSearch;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for building a sales document. It receives the results of the background tasks it starts
 * through the callback interfaces listed here.
 */
public class Sales extends SalesHelper implements View.OnDragListener,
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
        DialogInterface.OnDismissListener,
        Task_Get_ItemsCost.GetItemsPrice, Dialog_ExpandedSearch.FethExpandItemSearch
        ,Dialog_ExpandedSearch.FethExpandBPSearch {
    /**
     * Batch picks from all lines share this list. Entries are matched by item code, so editing a
     * line clears only that item's picks.
     */
    public ArrayList<BatchNumber> batchNumberPicked;
    ArrayList<Item> destList;
    private BPCard passedBp;
    private String customer_ref_no;
    private String additional_options_address_to_bill;
    private String additional_options_address_to_ship;
    private int doc_num_to_update;
    Double document_global_discount;
    private EditText ed_document_global_discount;
    private boolean needDeleteOpenDocumentInApp;
    RecyclerView reciteRecycler;
    ReceiptItemAdapter reciteRecyclerAdapter;
    private boolean is_copyTo_state = false;
    private boolean is_modify_draft = false;
    public int globalDocumentType = 0;
    private boolean isBtnSaveClicked = false;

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



}
