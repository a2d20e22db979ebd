package il.co.quatevo.ux.sales;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import il.co.quatevo.R;
import il.co.quatevo.adapters.AlternativeItemsAdapter;
import il.co.quatevo.adapters.BPCardsAdapter;
import il.co.quatevo.adapters.ReceiptItemAdapter;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.objects.LastDocument;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.BatchNumber;
import il.co.quatevo.old_lib.objects.BatchNumberList;
import il.co.quatevo.old_lib.objects.Currency;
import il.co.quatevo.old_lib.objects.Employee;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.objects.ItemSerialDetails;
import il.co.quatevo.old_lib.objects.ItemsCost;
import il.co.quatevo.old_lib.objects.PromoteUsed;
import il.co.quatevo.old_lib.objects.udf.DocumentUDFLines;
import il.co.quatevo.old_lib.tasks.TaskGetEmployeeList;
import il.co.quatevo.old_lib.tasks.TaskGetItemBatchNumbersWithBinAllocations_;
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
import il.co.quatevo.old_lib.tasks.udf.Task_Get_Item_UDF_Empty;
import il.co.quatevo.ux.BachNumberDialog;
import il.co.quatevo.ux.Dialog_ExpandedSearch;
import il.co.quatevo.ux.DocumentProfit_Dialog;
import il.co.quatevo.ux.SerialNumbersDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sales document screen. It holds the cart lines, their picked serial and batch numbers, and
 * promotion usage, and receives the results of the document, currency, attachment, UDF and lookup
 * tasks it starts.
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
        TaskGetEmployeeList.Callback, DialogInterface.OnDismissListener, Task_Get_ItemsCost.GetItemsPrice,
        Dialog_ExpandedSearch.FethExpandItemSearch, Dialog_ExpandedSearch.FethExpandBPSearch {

    public static boolean isCardSelected = false;
    public static LastDocument lastDocument;
    private ArrayList<ItemSerialDetails> selectedSerialNumbers;
    private ArrayList<BatchNumber> selectedBatchNumbers;

    //region Recycler ( order) Adapter
    RecyclerView reciteRecycler;
    ReceiptItemAdapter reciteRecyclerAdapter;
    ArrayList<Item> destList;
    private EditText ed_document_global_discount;
    private GeneralRoomHandler generalRoomHandler;
    //endregion

    private Intent intent;
    public int globalDocumentType = 0;
    private int docTypeForPurchaseModule;

    private List<DocumentUDFLines> itemUdfObjectsEmpty;
    private List<Currency> currencyList = new ArrayList<>();

    public ArrayList<BatchNumber> batchNumberPicked;

    private DialogDocumentAdditionalOptions mDialogDocumentAdditionalOptions;
    private boolean isBtnSaveClicked = false;

    /////////// when you use copyTo perform operations on the soruce document
    private boolean is_copyTo_state = false;
    private int doc_num_to_update;
    private int copyTo_doc_base_type;
    private int copyTo_doc_base_number;
    private BPCard passedBp;

    // purchase
    private boolean isSuppliersModuleEnabled = false;

    // promote
    public static List<PromoteUsed> promoteUsedList = null;

    //////////// delete Item From Document remove from DB and calculate updateDocumentTotal
    Double document_global_discount;
    protected ArrayList<Employee> mEmployeeArrayList;
    private ImageButton mDocumentProfit;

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


}
