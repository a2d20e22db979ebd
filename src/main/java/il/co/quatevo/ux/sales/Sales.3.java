package il.co.quatevo.ux.sales;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.Gson;
import il.co.quatevo.adapters.AlternativeItemsAdapter;
import il.co.quatevo.adapters.ReceiptItemAdapter;
import il.co.quatevo.db.Constants;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.objects.DocumentType;
import il.co.quatevo.objects.LastDocument;
import il.co.quatevo.old_lib.objects.DocumentCopyList;
import il.co.quatevo.old_lib.objects.DocumentDetails;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.objects.udf.DocumentUDFLines;
import il.co.quatevo.old_lib.tasks.TaskGetEmployeeList;
import il.co.quatevo.old_lib.tasks.Task_Create_Document;
import il.co.quatevo.old_lib.tasks.Task_Create_Document_CopyTo;
import il.co.quatevo.old_lib.tasks.Task_Doc_Draft_Modify;
import il.co.quatevo.old_lib.tasks.Task_Get_BP_Attachment_Files_List;
import il.co.quatevo.old_lib.tasks.Task_Get_Currency;
import il.co.quatevo.old_lib.tasks.Task_Get_Document_Details;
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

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
        Task_Get_ItemsCost.GetItemsPrice,
        Dialog_ExpandedSearch.FethExpandItemSearch,
        Dialog_ExpandedSearch.FethExpandBPSearch {

    // The last document parameters
    public static LastDocument lastDocument;

    private DocumentType mDocumentType;
    private ArrayAdapter<DocumentType> adapter;

    // Documents types
    private List<DocumentType> documentTypeList;


    private TextView text_view_doc_type_name;
    private Spinner copyFromSpinner;
    private String bp_code;
    private boolean is_copyTo_state = false;

    private Bundle docTypeForCopyFromDocument;

    public int globalDocumentType = 0;
    private GeneralRoomHandler generalRoomHandler;

    // CopyTo Fields
    private int copyTo_doc_base_type, copyTo_doc_base_number;

    // Delivery date of the copied document
    public String document_delivery_date;



    ReceiptItemAdapter reciteRecyclerAdapter;
    RecyclerView reciteRecycler;
    Double document_global_discount;
    ArrayList<Item> destList;

    /**
     * Loads a source document's lines for copying into this document and appends them to destList.
     * The request runs on the thread pool. Its arguments, in order, are the copy-from spinner
     * position, the document number and the document type.
     */
    private void fetchDocsDetails(DocumentCopyList.DocumentCopy mDocumentCopy) {
        new Task_Get_Document_Details(Sales.this, Constants.getActiveSalesMan(this), result -> {
            // An empty result changes nothing: no lines are added and the copy state stays as it
            // was.
            if (!result.isEmpty()) {
                DocumentDetails documentDetails = new Gson().fromJson(result, DocumentDetails.class);
                if (documentDetails != null) {

                    List<DocumentUDFLines> document_udf_lines = documentDetails.doc.udf_item_list;

                    if (document_udf_lines != null && document_udf_lines.size() > 0) {
                        for (int i=0; i<document_udf_lines.size(); i++) {
                            // Each header UDF line gets its spinner choices from the local UDF
                            // table before any line below is matched against it.
                            document_udf_lines.get(i).setTableMainArrayList((ArrayList)
                                    generalRoomHandler.getUDF1TableMainSpinnerList(document_udf_lines.get(i).getFieldID(), document_udf_lines.get(i).getTable()));
                        }
                    }

                    for (int i = 0; i < documentDetails.doc.item_list.size(); i++) {
                        DocumentDetails.Doc.ItemList documentItem = documentDetails.doc.item_list.get(i);

                        // Fill the object
                        Item item = new Item();

                        item.BaseEntry = documentItem.BaseEntry;
                        item.BaseLine = documentItem.BaseLine;
                        item.BaseType = documentItem.BaseType;

                        item.setUMEntry(documentItem.UMEntry);
                        item.setLineNum(documentItem.LineNum);
                        item.setItemName(documentItem.ItemName);
                        item.setItemCode(documentItem.ItemCode);
                        item.setItemBarCode(documentItem.ItemBarCode);
                        item.setItemPrice(String.valueOf(documentItem.ItemPrice));
                        // This second call replaces the value set just above, so the item keeps
                        // PriceBefDi as its price.
                        item.setItemPrice(String.valueOf(documentItem.PriceBefDi));
                        item.setDiscountPrecent(documentItem.DiscountPercent);
                        // The net price comes from PriceBefDi and the discount. For example, 50.0
                        // with 10 percent gives 50.0 * 90 / 100 = 45.0.
                        item.setItemNetoPrice(String.valueOf((documentItem.PriceBefDi * (100.0 - documentItem.DiscountPercent)) / 100.0));
                        item.setLineTotal(String.valueOf(documentItem.LineTotal));
                        item.setQuantity(String.valueOf(documentItem.Quantity));

                        // Check if the item has image
                        item.setItemImageLink(new GeneralRoomHandler(this.getApplication()).getItemByCode(documentItem.ItemCode).ItemImageLink);


                        item.setPackFactor(documentItem.PackFactor);
                        item.setFreeTxt(documentItem.FreeTxt);


                        // Get Item UDF
                        String item_udf = documentItem.itemUDF;

                        if (item_udf != null) {
                            List<DocumentUDFLines> objs = new ArrayList<>();

                            try {

                                JSONArray jsonArray = new JSONArray(item_udf);

                                for (int j = 0; j < jsonArray.length(); j++) {
                                    DocumentUDFLines documentUDFLines = new DocumentUDFLines();
                                    // Entries that parcelJSONObject rejects are dropped. If the
                                    // JSON itself fails to parse, the item gets no UDF objects
                                    // from this string.
                                    boolean isOk = documentUDFLines.parcelJSONObject(jsonArray.getJSONObject(j).toString());

                                    if (isOk) {
                                        objs.add(documentUDFLines);
                                    }

                                }

                                // Append To Item
                                item.setUdfObjects(objs);

                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        }


                        // UDF Item
                        // Check if UDF per line is enabled
                        if (mSettingsPreferences.getBoolean("item_udf_in_reciept", false)) {
                            if (document_udf_lines != null && document_udf_lines.size() > 0) {
                                    List<DocumentUDFLines> documentUDFLinesList = new ArrayList<>();
                                for (int j = 0; j < document_udf_lines.size(); j++) {
                                    // Only header UDF lines whose line number equals this item's
                                    // line are kept.
                                    if (document_udf_lines.get(j).getLineNum() == item.getLineNum() ) {
                                        documentUDFLinesList.add(document_udf_lines.get(j));
                                    }
                                }

                                // The per-line UDFs replace those parsed from itemUDF only when at
                                // least one header line matched. Otherwise the parsed list stays.
                                if (!documentUDFLinesList.isEmpty()) {
                                    item.setUdfObjects(documentUDFLinesList);
                                }
                            }
                        }


                        // Special line params
                        item.isSpecialLine = documentItem.isSpecialLine;
                        item.LineType = documentItem.LineType;
                        item.LineText = documentItem.LineText;
                        item.SubTotal = documentItem.SubTotal;

                        // Weight params
                        item.Wgt = String.valueOf(documentItem.Wgt);
                        item.WgtId = documentItem.WgtId;

                        // A nonzero $_id means the document is saved, so each copied line is also
                        // stored under "sale1".
                        if ($_id != 0L) {
                            mSavedDocument.insert("sale1", $_id, item);
                        }

                        // Check if we run bach numbers in doc
                        if (mSettingsPreferences.getBoolean("enable_support_bach_numbers", false)) {
                            // The BC flag is recomputed from the local item table, overriding
                            // whatever came in the document details.
                            if (generalRoomHandler.getItemByCode(documentItem.ItemCode).isBC()) {
                                documentDetails.doc.item_list.get(i).BC = true;
                            } else {
                                documentDetails.doc.item_list.get(i).BC = false;
                            }

                            // In delivery notes (type 3), batch items go to the batch numbers
                            // dialog instead of straight into destList.
                            if (documentDetails.doc.item_list.get(i).BC
                                    && globalDocumentType == 3) {
                                // Load the dialog with this item
                                showBatchNumbersAlertDialog(item);
                            } else {
                                // Lines are appended to destList, which is not cleared here, so
                                // lines already in it stay.
                                destList.add(item);
                            }
                        } else {
                            destList.add(item);
                        }

                    }


                    // The copy state, delivery date and title are set only when the recycler and
                    // its adapter exist. Without them the lines are collected but not shown, and
                    // is_copyTo_state stays false.
                    if (reciteRecycler != null) {
                        if (reciteRecycler.getAdapter() != null) {

                            is_copyTo_state = true;
                            // The document type string must be numeric, or parseInt throws
                            // NumberFormatException.
                            copyTo_doc_base_type = Integer.parseInt(mDocumentCopy.getDocType());
                            copyTo_doc_base_number = mDocumentCopy.getDocNum();

                            // Set the delivery date
                            document_delivery_date = documentDetails.doc.DateDelivery;

                            // set text
                            text_view_doc_type_name.setText(String.format("%s (%s)", setTextByDocType(globalDocumentType),
                                    setTextByDocType(Integer.parseInt(mDocumentCopy.getDocType())) + " " + mDocumentCopy.getDocNum())
                            );

                            reciteRecyclerAdapter = (ReceiptItemAdapter) reciteRecycler.getAdapter();
                            // The adapter and the helper both receive the same list instance. The
                            // total is then recomputed with the global discount.
                            reciteRecyclerAdapter.setDataSet(destList);

                            setDestList(destList);
                            updateDocumentTotal(destList, document_global_discount);
                        }
                    }
                }

            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                String.valueOf(docTypeForCopyFromDocument.getInt("position")),
                String.valueOf(mDocumentCopy.getDocNum()),
                String.valueOf(mDocumentCopy.getDocType())
        );
    }


    /**
     * Maps an action name to a document type code and, for most types, sets which document types
     * can be copied from. An unknown action leaves globalDocumentType as it was but still
     * refreshes the title.
     */
    private void setGlobalDocType(String value) {

        SharedPreferences.Editor editor = mCurrentDocumentPreferences.edit();

        // A new Bundle is made on every call, so any earlier copy-from selection is lost.
        docTypeForCopyFromDocument = new Bundle();

        switch (value) {
            case "ACTION_SALES_QUOTATION":
                globalDocumentType = 1;
                // apply writes in the background, while the other cases use commit, which writes
                // before returning.
                editor.putBoolean("AllowSendingDocumentWithOutInventory", true).apply();
                break;

            case "ACTION_Sales_RESERVE":
                globalDocumentType = 41;
                break;

            case "ACTION_SALES_INVOICES":
                // Invoices and delivery notes mirror the inventory setting, which defaults to
                // false.
                editor.putBoolean("AllowSendingDocumentWithOutInventory",
                        mSettingsPreferences.getBoolean("document_without_inventory_managment", false))
                        .commit();

                globalDocumentType = 4;

                // Set copy from spinner
                documentTypeList = DocumentType.getInstance().getDocumentsList(
                        new Integer[]{11, 1, 2, 3});
                initCopyFromSpinner(documentTypeList);
                break;

            case "ACTION_SALES_DELIVERY_NOTES":
                editor.putBoolean("AllowSendingDocumentWithOutInventory",
                        mSettingsPreferences.getBoolean("document_without_inventory_managment", false))
                        .commit();

                globalDocumentType = 3;

                // Set copy from spinner
                documentTypeList =  DocumentType.getInstance().getDocumentsList(
                        new Integer[]{11, 1, 2, 5, 41});
                initCopyFromSpinner(documentTypeList);
                break;

            case "ACTION_SALES_ORDERS":
                editor.putBoolean("AllowSendingDocumentWithOutInventory", true).commit();

                globalDocumentType = 2;

                // Set copy from spinner
                documentTypeList =  DocumentType.getInstance().getDocumentsList(
                        new Integer[]{11, 1});
                initCopyFromSpinner(documentTypeList);
                break;

            case "ACTION_Sales_A_R_Credit":
                globalDocumentType = 6;

                // Set copy from spinner
                documentTypeList =  DocumentType.getInstance().getDocumentsList(
                        new Integer[]{11, 4});
                initCopyFromSpinner(documentTypeList);
                break;

            case "ACTION_Sales_RETURN_REQUEST":
                globalDocumentType = 234000031;

                // Set copy from spinner
                documentTypeList =  DocumentType.getInstance().getDocumentsList(
                        new Integer[]{11, 5, 4});
                initCopyFromSpinner(documentTypeList);
                break;

            case "ACTION_SALES_RETURNS":
                editor.putBoolean("AllowSendingDocumentWithOutInventory", true).commit();

                globalDocumentType = 5;

                // Set copy from spinner
                documentTypeList =  DocumentType.getInstance().getDocumentsList(
                        new Integer[]{11, 2});
                initCopyFromSpinner(documentTypeList);
                break;

            default:
                break;
        }

        // The title is set for every action, including ones no case matches.
        text_view_doc_type_name.setText(setTextByDocType(globalDocumentType));
        // lastDocument is static and must be set before this runs, or this line throws
        // NullPointerException.
        lastDocument.setDocumentType(globalDocumentType);
    }



    /**
     * Replaces the spinner's adapter and listener each time a document type with copy-from support
     * is chosen.
     */
    private void initCopyFromSpinner(List<DocumentType> docTypes) {
        // Set adapter
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, docTypes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        copyFromSpinner.setAdapter(adapter);
        // Selecting position 0 does not start a copy, because the listener skips it.
        copyFromSpinner.setSelection(0);
        copyFromSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                // mDocumentType follows every selection, including position 0.
                mDocumentType = adapter.getItem(position);
                if (position != 0) {
                    // The spinner index, not a document type code, is stored under "position".
                    // fetchDocsDetails later sends it as the first task argument.
                    docTypeForCopyFromDocument.putInt("position", position);
                    docTypeForCopyFromDocument.putSerializable("dialog_title", mDocumentType);
                    // Copy-from is only offered for the current bp_code, which may still be null
                    // if no business partner is set.
                    recyclerCopyFrom(bp_code);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }


}
