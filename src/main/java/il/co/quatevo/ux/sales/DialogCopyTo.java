/*
 * Offers the document types a given base document can be copied into, then opens the screen that
 * creates the copy. The constructor picks the targets from the base type number and shows a picker
 * built with its own AlertDialog.Builder. On a pick it checks the user's permission for the target
 * and fetches the base document's details asynchronously. Stock transfers (base 1250000001) go to
 * StockTransferActivity with Gson-parsed details. Other bases store the fetched JSON in the
 * "Temp_values" preferences and start Sales, or ReceiptsActivity when base 4 is copied to type 7,
 * passing the base type, target type and base number as extras.
 */
package il.co.quatevo.ux.sales;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;

import il.co.quatevo.ApplicationLoader;
import il.co.quatevo.R;
import il.co.quatevo.db.Constants;
import il.co.quatevo.objects.DocumentType;
import il.co.quatevo.old_lib.objects.SalesMan;
import il.co.quatevo.old_lib.objects.stock_transfer.StockTransferDetails;
import il.co.quatevo.old_lib.tasks.Task_Get_Document_Details;
import il.co.quatevo.old_lib.tasks.stock_transfer.TaskGetStockTransferDetails;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.receipts.ReceiptsActivity;
import il.co.quatevo.ux.reports.Reports;
import il.co.quatevo.ux.wms.StockTransferActivity;

import java.util.List;

/**
 * The constructor shows a separate dialog made by its builder; the code here never shows this
 * instance itself.
 */
public class DialogCopyTo extends AlertDialog {

    /**
     * Filled by the constructor's switch and left null for unsupported base types; the picker rows
     * are these items' toString values.
     */
    private List<DocumentType> mDocumentsList;

    public DialogCopyTo(final Context context,
                        final int baseDocumentType,
                        final int itemSalesReport_docEntry,
                        final boolean createOpenDocuments, boolean isDocumentInDraft) {
        super(context);
        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setTitle(R.string.document_html_document_copy_to_dialog_title);

        // Each supported base type offers a fixed set of targets; for example base 3 offers types
        // 4 and 5, and base 41 offers 3 and 6.
        switch (baseDocumentType) {
            case 1:
                mDocumentsList = DocumentType.getInstance().getDocumentsList(
                        new Integer[]{2, 3, 4});
                break;
            case 2:
                // A draft of base 2 also offers DELIVERY_NOTES_DRAFT, and the loop renames the
                // first entry of that type to the completion label so it reads as finishing the
                // draft.
                if (isDocumentInDraft) {
                    mDocumentsList = DocumentType.getInstance().getDocumentsList(new
                            Integer[]{3, DocumentType.DELIVERY_NOTES_DRAFT, 4});
                    for (int i = 0; i < mDocumentsList.size(); i++) {
                        if (mDocumentsList.get(i).documentType == DocumentType.DELIVERY_NOTES_DRAFT) {
                            mDocumentsList.get(i).documentName = String.format("%s", context.getString(R.string.document_html_doc_type_completion));
                            break;
                        }
                    }
                } else
                    mDocumentsList = DocumentType.getInstance().getDocumentsList(
                            new Integer[]{3, 4});
                break;
            case 3:
                mDocumentsList = DocumentType.getInstance().getDocumentsList(
                        new Integer[]{4, 5});
                break;
            case 4:
                mDocumentsList = DocumentType.getInstance().getDocumentsList(new
                        Integer[]{6, 7});
                break;
            case 5:
                mDocumentsList = DocumentType.getInstance().getDocumentsList(new
                        Integer[]{6, 3});
                break;
            case 8:
                mDocumentsList = DocumentType.getInstance().getDocumentsList(new
                        Integer[]{9});
                break;
            case 41:
                mDocumentsList = DocumentType.getInstance().getDocumentsList(new
                        Integer[]{3, 6});
                break;
            case 234000031:
                mDocumentsList = DocumentType.getInstance().getDocumentsList(new
                        Integer[]{5, 6});
                break;
            case 1250000001:
                // A draft stock transfer can also be copied to STOCK_TRANSFER_DRAFT; a non-draft
                // one offers type 67 only.
                if (isDocumentInDraft) {
                    mDocumentsList = DocumentType.getInstance().getDocumentsList(new
                            Integer[]{67, DocumentType.STOCK_TRANSFER_DRAFT});
                } else {
                    mDocumentsList = DocumentType.getInstance().getDocumentsList(new
                            Integer[]{67});
                }
                break;
            // Unsupported base types get an alert; the list stays null, so the check below returns
            // before any picker is built.
            default:
                AppUtils.showAlertDialog(context, "Unable to copy this document to another one");
                dismiss();
                break;
        }

        // Returning here means no picker is built or shown.
        if (mDocumentsList == null) return;

        // which is the tapped row's index, used to read the target type from mDocumentsList.
        alert.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, mDocumentsList), (dialog, which) -> {

            // Without permission for the chosen target only a toast appears and nothing is
            // fetched.
            if (!DocumentType.getInstance().hasDocPermission(mDocumentsList.get(which).documentType))
                AppUtils.showToast(ApplicationLoader.context, ApplicationLoader.context.getResources().getString(R.string.permissions_settings_activity_no_pemission_msg));
            else if (baseDocumentType == 1250000001) {

                // The fetched result is parsed by Gson into StockTransferDetails and passed to the
                // transfer screen flagged as a copy, not an edit, along with the base entry
                // number.
                TaskGetStockTransferDetails.CallBack callBack = result -> {
                    StockTransferDetails details = new Gson().fromJson(result, StockTransferDetails.class);

                    context.startActivity(new Intent(context, StockTransferActivity.class)
                            .setAction("STOCK_TRANSFER")
                            .putExtra("stockTransferDetails", details)
                            .putExtra("isEditDocument", false)
                            .putExtra("isDocCopyTo", true)
                            .putExtra("mDocumentNumber", itemSalesReport_docEntry));

                };
                // Parameters are passed as strings in the order base entry, base type, target
                // type.
                new TaskGetStockTransferDetails(context, callBack).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(itemSalesReport_docEntry), String.valueOf(baseDocumentType), String.valueOf(mDocumentsList.get(which).documentType));

            } else {
                // Base 4 is the only base whose targets split between the receipts screen and the
                // sales screen.
                if (baseDocumentType == 4) {
                    // Document type 7 is handled by the receipts screen
                    if (mDocumentsList.get(which).documentType == 7) {
                        continueToReceipt(context, baseDocumentType, itemSalesReport_docEntry);
                    } else {
                        SalesMan salesMan = Constants.getActiveSalesMan(context);

                        Task_Get_Document_Details.Callback callback = result -> {
                            // The fetched JSON is passed through the Temp_values preferences
                            // rather than the intent; apply() writes to disk later, but the
                            // in-memory value is already visible to the activity started next.
                            context.getSharedPreferences("Temp_values", Context.MODE_PRIVATE).edit().putString("document_copy_to_json", result).apply();

                            Intent intent = new Intent(context, Sales.class);
                            // onBackPressed is true only when the dialog was opened from the
                            // Reports screen.
                            intent.putExtra("onBackPressed", context instanceof Reports);
                            intent.putExtra("document_copy_from_DocumentHTML", true);
                            intent.putExtra("document_copy_to_document_base_type", Integer.valueOf(baseDocumentType));
                            intent.putExtra("document_copy_to_document_type", mDocumentsList.get(which).documentType);
                            intent.putExtra("document_copy_to_document_base_number", Integer.valueOf(itemSalesReport_docEntry));
                            intent.putExtra("document_copy_to_sales_restore", true);
                            context.startActivity(intent);
                        };
                        // Parameters go in the order target type, base entry, base type, then
                        // "true" or "false" from createOpenDocuments.
                        new Task_Get_Document_Details(context, salesMan, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(mDocumentsList.get(which).documentType), String.valueOf(itemSalesReport_docEntry), String.valueOf(baseDocumentType), !createOpenDocuments ? "false" : "true");

                    }

                } else {
                    // Every base other than 4 and 1250000001 takes this path, which builds the
                    // same Sales intent as the non-receipt branch above.
                    SalesMan salesMan = Constants.getActiveSalesMan(context);

                    Task_Get_Document_Details.Callback callback = result -> {
                        context.getSharedPreferences("Temp_values", Context.MODE_PRIVATE).edit().putString("document_copy_to_json", result).apply();

                        Intent intent = new Intent(context, Sales.class);
                        intent.putExtra("onBackPressed", context instanceof Reports);
                        intent.putExtra("document_copy_from_DocumentHTML", true);
                        intent.putExtra("document_copy_to_document_base_type", Integer.valueOf(baseDocumentType));
                        intent.putExtra("document_copy_to_document_type", mDocumentsList.get(which).documentType);
                        intent.putExtra("document_copy_to_document_base_number", Integer.valueOf(itemSalesReport_docEntry));
                        intent.putExtra("document_copy_to_sales_restore", true);
                        context.startActivity(intent);
                    };
                    new Task_Get_Document_Details(context, salesMan, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(mDocumentsList.get(which).documentType), String.valueOf(itemSalesReport_docEntry), String.valueOf(baseDocumentType), !createOpenDocuments ? "false" : "true");

                }

            }
        });
        // Cancel only closes the picker; no request is started.
        alert.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss());

        alert.create().show();
    }


    /**
     * Checks the receipt permission (type 7), fetches the base document with a null target type
     * and no open-documents flag, stores the JSON under the same preferences key, and starts
     * ReceiptsActivity with the create_receipt_from_copy_to action and the base entry as a string
     * docNumber.
     */
    private void continueToReceipt(Context context, int baseDocumentType, int itemSalesReport_docEntry) {
        if (!DocumentType.getInstance().hasDocPermission(7)) {
            AppUtils.showToast(ApplicationLoader.context, ApplicationLoader.context.getResources().getString(R.string.permissions_settings_activity_no_pemission_msg));
        } else {
            Task_Get_Document_Details.Callback callback = result -> {
                context.getSharedPreferences("Temp_values", Context.MODE_PRIVATE).edit().putString("document_copy_to_json", result).apply();

                Intent intent = new Intent(context, ReceiptsActivity.class);
                intent.setAction("create_receipt_from_copy_to");
                intent.putExtra("docNumber", String.valueOf(itemSalesReport_docEntry));
                context.startActivity(intent);
            };
            new Task_Get_Document_Details(context, Constants.getActiveSalesMan(context), callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, String.valueOf(itemSalesReport_docEntry), String.valueOf(baseDocumentType));

        }
    }

    /**
     * Maps a drawer item id to its sales action string; any id outside the seven listed returns
     * null.
     */
    private String setActionByID(int id) {
        switch (id) {
            case Constants.DRAWER_ITEM_Sales_RESERVE:
                return "ACTION_Sales_RESERVE";

            case Constants.DRAWER_ITEM_Sales_A_R_Credit:
                return "ACTION_Sales_A_R_Credit";

            case Constants.DRAWER_ITEM_Sales_Returns:
                return "ACTION_SALES_RETURNS";

            case Constants.DRAWER_ITEM_Sales_Invoices:
                return "ACTION_SALES_INVOICES";

            case Constants.DRAWER_ITEM_Sales_Delivery_Notes:
                return "ACTION_SALES_DELIVERY_NOTES";

            case Constants.DRAWER_ITEM_Sales_Orders:
                return "ACTION_SALES_ORDERS";

            case Constants.DRAWER_ITEM_Sales_Quotation:
                return "ACTION_SALES_QUOTATION";

            default:
                return null;

        }

    }
}
