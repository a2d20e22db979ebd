package il.co.quatevo.ux.sales;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.snackbar.Snackbar;
import il.co.quatevo.R;
import il.co.quatevo.adapters.AlternativeItemsAdapter;
import il.co.quatevo.adapters.ReceiptItemAdapter;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.db.last_document.LastDocumentHandler;
import il.co.quatevo.objects.LastDocument;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.BatchNumber;
import il.co.quatevo.old_lib.objects.Currency;
import il.co.quatevo.old_lib.objects.InventoryObject;
import il.co.quatevo.old_lib.objects.Item;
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
import il.co.quatevo.ux.DashboardActivity;
import il.co.quatevo.ux.Dialog_ExpandedSearch;
import java.util.ArrayList;
import java.util.List;

public class Sales extends SalesHelper implements
        View.OnDragListener,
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
        Dialog_ExpandedSearch.FethExpandBPSearch


{
    ArrayList<Item> destList;
    private Spinner copyFromSpinner;
    public static LastDocument lastDocument;
    private boolean canGoBack;
    private int customerPriceListCode = 1;
    private TextView subtotal_with_tax;
    private TextView prod_quant;
    private TextView tv_s_total;
    private TextView tv_document_global_discount_converted_to;
    private TextView tv_maam;
    private boolean addDocumentToServiceCall = false;
    private int service_call_id = 0;
    private TextView ed_comments;
    private ArrayList<BatchNumber> selectedBatchNumbers;
    private boolean is_udf_restorable = false;
    private ArrayList<DocumentUDF> mDataSet_udf;
    private TextView tn;
    private TextView tSP;
    private String bp_code;
    private BPCard passedBp;
    public int globalDocumentType = 0;
    private List<Currency> currencyList = new ArrayList<>();
    private Snackbar snackbar;
    private EditText ed_document_global_discount;
    Double document_global_discount;
    RecyclerView reciteRecycler;
    ReceiptItemAdapter reciteRecyclerAdapter;

    private SalesUtils mSalesUtils;

    private Dialog dialog;
    private GeneralRoomHandler generalRoomHandler;

    private LastDocumentHandler handler;


    /**
     * Recomputes the footer totals and the item count from dataSet, and shows the copy-from
     * spinner only while the document has no lines. A line whose total or exchange rate does not
     * parse is left out of the subtotal and the loop goes on.
     */
    public void updateDocumentTotal(List<Item> dataSet, Double documentDiscount) {


        boolean support_foreign_currency = mSettingsPreferences.getBoolean("enable_support_foreign_currency", false);
        String local_currency = mSettingsPreferences.getString("local_currency", "ILS");
        String line_currency;
        double exchangeRate = 0;

        ArrayList<Currency> currencies = getCurrencyList();
        double subtotal = 0;
        for (int i = 0; i < dataSet.size(); i++) {
            try {
                double lineTotal = Double.parseDouble(dataSet.get(i).getLineTotal());
                // Conversion applies only when foreign currency support is on and the line has a
                // currency other than the local one. For example, a line total of 100 with a
                // matching rate of 3.5 adds 350 to the subtotal.
                if (support_foreign_currency && (dataSet.get(i).getCurrency() != null)
                        && (!dataSet.get(i).getCurrency().isEmpty()) && (!dataSet.get(i).getCurrency().equals(local_currency))) {
                    line_currency = dataSet.get(i).getCurrency();
                    if (currencies.size() > 0) {
                        for (int j = 0; j < currencies.size(); j++) {
                            if (line_currency.equals(currencies.get(j).getLocalCurrency())) {
                                exchangeRate = Double.parseDouble(currencies.get(j).getExchangeRate());
                            }
                        }
                    }
                    // A rate of 0 means no match has been found yet, and the line total is then
                    // added unconverted.
                    if (exchangeRate != 0) {
                        lineTotal = lineTotal * exchangeRate;
                    }
                }
                subtotal = subtotal + lineTotal;
            } catch (Exception e) {
                e.getCause();
            }
        }

        // documentDiscount is a percentage of the subtotal
        double discount = ((documentDiscount * subtotal) / 100);
        double documentTotal = subtotal - discount;
        double subTotalRound = Const_Lib.roundDouble(subtotal);
        double totalWithVat = documentTotal;
        // The VAT is the gap between the total with VAT and the total without it, so with a
        // VAT-inclusive price list it comes out as 0. The lookup uses customerPriceListCode, which
        // starts at 1.
        if (generalRoomHandler.getPriceListName(String.valueOf(customerPriceListCode)).getIsIncludeVat() == 0) { // price list excludes VAT
            // Example: 180 becomes 210.6, so the VAT shown is 30.6.
            totalWithVat = Const_Lib.roundDouble(documentTotal * 1.17);
        }
        double maam = Const_Lib.roundDouble(totalWithVat - documentTotal);

        tv_s_total.setText(mSalesUtils.getLocalCurrencySymbol() + subTotalRound);
        tv_document_global_discount_converted_to.setText(mSalesUtils.getLocalCurrencySymbol() + Const_Lib.roundDouble(subtotal - discount));
        tv_maam.setText(mSalesUtils.getLocalCurrencySymbol() + maam);
        subtotal_with_tax.setText(mSalesUtils.getLocalCurrencySymbol() + totalWithVat);

        double doc_quant = 0;
        if (destList != null) {
            for (int i = 0; i < destList.size(); i++) {
                if (!destList.get(i).isSpecialLine) { // special lines are not counted in quantities
                    // Every non-special line must hold a numeric quantity. A bad value throws out
                    // of this method, because this loop is not inside the try.
                    doc_quant = doc_quant + Double.parseDouble(destList.get(i).getQuantity());
                }
            }

            prod_quant.setText(getString(R.string.receipt_single_item_quantity, String.valueOf(doc_quant)));
        }
        if (!destList.isEmpty()) {
            copyFromSpinner.setVisibility(View.GONE);
        } else {
            copyFromSpinner.setVisibility(View.VISIBLE);
        }

        // For quotations the spinner stays hidden whatever the line count.
        if ("ACTION_SALES_QUOTATION".equals(getIntent().getAction())) {
            copyFromSpinner.setVisibility(View.GONE);
        }

    }


    /**
     * This only records the partner code under key "1" in CurrentDoc and raises the red price
     * flag. No price is recalculated here.
     */
    public void updatePricesByBP(String BP_Code) {

        SharedPreferences sharedPreferences = getSharedPreferences("CurrentDoc", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("1", BP_Code);
        editor.putBoolean("Price_Text_Red", true);
        editor.apply();
    }

    public void showSnackBar(String msg) {

        // The empty OK action gives the bar a button, and Snackbar dismisses itself when that
        // button is tapped.
        snackbar = Snackbar.make(getWindow().getDecorView(), msg,
                Snackbar.LENGTH_LONG)
                .setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView
                .findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.setActionTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * This refreshes the destList field from the adapter. Other methods read the field directly,
     * so call this first when they need the current lines.
     */
    public List<Item> getDestList() {
        destList = reciteRecyclerAdapter.getDataSet();
        return destList;
    }

    /**
     * Returns null until the recycler and its adapter exist.
     */
    public List<Item> getItemList() {
        if (reciteRecycler != null && reciteRecycler.getAdapter() != null)
            return ((ReceiptItemAdapter) reciteRecycler.getAdapter()).getDataSet();
        return null;
    }

    public List<Item> getSelectedItemList() {
        if (reciteRecycler != null && reciteRecycler.getAdapter() != null)
            return ((ReceiptItemAdapter) reciteRecycler.getAdapter()).getSelectedDataSet();
        return null;
    }

    FloatingActionMenu menu1;

    /**
     * Back works in this order: it closes the open FAB menu first, then the open drawer. After
     * that it asks for confirmation only if the document has lines or a partner, and otherwise it
     * goes to the dashboard and finishes.
     */
    @Override
    public void onBackPressed() {
        if (menu1 != null && menu1.isOpened()) {
            menu1.close(true);
        } else if ((destList != null && !destList.isEmpty()) || passedBp != null) {

            if (((DrawerLayout) findViewById(R.id.drawer_layout_global)).isDrawerOpen(GravityCompat.START)) {
                ((DrawerLayout) findViewById(R.id.drawer_layout_global)).closeDrawer(GravityCompat.START);
            } else {
                Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(getLayoutInflater().inflate(R.layout.exit_sales_activity_dialog, null));
                com.google.android.material.floatingactionbutton.FloatingActionButton exit = dialog.findViewById(R.id.button_exit_sales_activity);
                com.google.android.material.floatingactionbutton.FloatingActionButton makeDocument = dialog.findViewById(R.id.button_exit_sales_activity_cancel);
                exit.setOnClickListener(view -> {
                    // When canGoBack is false the dashboard is started and this activity is not
                    // finished. When it is true the activity simply finishes.
                    if(!canGoBack){
                        Intent goToDashboard = new Intent(Sales.this, DashboardActivity.class);
                        startActivity(goToDashboard);
                        dialog.dismiss();
                    }else{
                        finish();
                    }

                });
                makeDocument.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();

            }
        } else {
            if (((DrawerLayout) findViewById(R.id.drawer_layout_global)).isDrawerOpen(GravityCompat.START)) {
                ((DrawerLayout) findViewById(R.id.drawer_layout_global)).closeDrawer(GravityCompat.START);
            } else {
                Intent goToDashboard = new Intent(Sales.this, DashboardActivity.class);
                startActivity(goToDashboard);
                finish();
            }
        }
    }

    /**
     * Rebuilds the document from the last stored state. Any failing step returns false and leaves
     * whatever was already set in place, including the UDF list, the batch numbers and
     * is_udf_restorable.
     */
    private boolean restoreLastDocument() {
        LastDocument lDoc = new LastDocument(this);
        ArrayList<LastDocument> arrDoc = new ArrayList<>();
        mDataSet_udf = new ArrayList<>();
        // UDF data and batch numbers are loaded before the items, so they are set even when the
        // item restore fails.
        mDataSet_udf = (ArrayList) handler.getLastUdfTable();
        selectedBatchNumbers = (ArrayList) handler.getLastBatchNumbers();
        is_udf_restorable = true;
        try {
            lDoc.init();
            arrDoc = lDoc.getList();
            for (int i = 0; i < arrDoc.size(); i++) {
                // Each stored line gets its current inventory data by item code.
                InventoryObject inventoryObject = generalRoomHandler.getItemInventoryObjectByCode(arrDoc.get(i).getItemCode());
                arrDoc.get(i).setInventoryObject(inventoryObject);
            }
        } catch (Exception ex) {
            Log.d("SALES_ACTIVITY: ", "Exeption=" + ex.getMessage());
            return false;
        }

        try {
            // An existing partner is kept. Only when none is set is it loaded by the code saved in
            // preferences, and the name, price list and picture are then overwritten from
            // preferences in both cases.
            if (passedBp == null) {
                if (generalRoomHandler == null) {
                    generalRoomHandler = new GeneralRoomHandler(getApplication());
                }
                passedBp = generalRoomHandler.getBPCard(lDoc.getCardCode_FromPrefrences());
                BPartnersFragment fragment = (BPartnersFragment) getSupportFragmentManager().findFragmentByTag(BPartnersFragment.class.getSimpleName());
                if (fragment != null) {
                    fragment.refresh();
                }
            }
            passedBp.setCardName(lDoc.getCardName_FromPrefrences());
            // A price list code that is not an integer throws here, and the restore returns false.
            passedBp.setPriceListNum(Integer.valueOf(lDoc.getPriceListCode_FromPrefrences()));
            passedBp.setPicture(lDoc.getCardImageLink_FromPrefrences());
            bp_code = passedBp.getCardCode();
        } catch (Exception ex) {
            Log.d("SALES_ACTIVITY: ", "Exeption=" + ex.getMessage());
            return false;
        }


        try {
            tn.setText(passedBp.getCardName());
            tSP.setText(lDoc.getPriceListName_FromPrefrences());
            ed_comments.setText(lDoc.getcomments_FromPrefrences());
        } catch (Exception ex) {
            Log.d("SALES_ACTIVITY: ", "Exeption=" + ex.getMessage());
            return false;
        }

        try {
            if (destList == null)
                destList = new ArrayList<>();

            // Batch numbers from the current document details are appended to the restored ones.
            // They are not replaced.
            if(mSettingsPreferences.getBoolean("enable_support_bach_numbers", false)){
                for(int i = 0; i<mDocumentDetails.doc.bach_list.size();i++){
                    BatchNumber number = new BatchNumber();
                    number.setBatchNumber(mDocumentDetails.doc.bach_list.get(i).SerialNumber);
                    selectedBatchNumbers.add(number);
                }
            }

            // Lines are appended to destList, which is never cleared first, so lines already
            // present stay.
            for (int i = 0; i < arrDoc.size(); i++) {
                LastDocument object = arrDoc.get(i);
                Item item = new Item();
                item.set_id(object.getDb_id());
                item.setItemCode(object.getItemCode());
                item.setItemName(object.getItemName());
                item.setItemBarCode(object.getItemBarCode());
                item.setItemPrice(String.valueOf(object.getItemPriceBruto()));
                item.setQuantity(String.valueOf(object.getQuantity()));
                item.setItemGroupId(object.getItemGroupId());
                item.setItemImageLink(object.getItemImageLink());
                item.setPriceListCode(String.valueOf(object.getPriceListCode()));
                item.setLineTotal(String.valueOf(object.getLineTotal()));
                item.setUdfObjects(object.getUdfObjects());
                item.setLineNum(object.getLineNum());
                item.setPackFactor(object.getPackFactor());
                item.setDiscountPrecent(object.getItemDiscount());
                item.setCurrency(object.getCurrency());
                item.setItemNetoPrice(String.valueOf(object.getItemPriceNeto()));
                item.setInventoryObj(object.getInventoryObject());
                item.setFreeTxt(object.getFreeTxt());
                destList.add(item);
            }
            reciteRecyclerAdapter.setDataSet(destList);
            document_global_discount = lDoc.getDocumentDiscount();
            ed_document_global_discount.setText(String.valueOf(lDoc.getDocumentDiscount()));
            // Parsing the field back makes the discount used for the totals exactly the one the
            // user sees.
            document_global_discount = Double.valueOf(ed_document_global_discount.getText().toString());
            updateDocumentTotal(destList, document_global_discount);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Loads a saved document into the screen and keeps it in the static lastDocument, which every
     * instance shares. It returns false at the first failing step.
     */
    private boolean displaySavedDocument(LastDocument savedDoc) {
        ArrayList<LastDocument> arrSaveDoc = null;
        try {
            arrSaveDoc = savedDoc.getList();
            mDataSet_udf = new ArrayList<>();
            mDataSet_udf = savedDoc.get_udf_list();
            is_udf_restorable = true;
            lastDocument = savedDoc;
        } catch (Exception ex) {
            Log.d("SALES_ACTIVITY: ", "Exeption=" + ex.getMessage());
            return false;
        }

        try {
            // An existing partner object is updated in place, so other holders of that reference
            // see the saved document's partner.
            if (passedBp != null) {
                passedBp.setCardCode(savedDoc.getCardCode());
                passedBp.setCardName(savedDoc.getCardName());
                passedBp.setPriceListNum(Integer.valueOf(savedDoc.getPriceListCode()));
                passedBp.setPicture(savedDoc.getCardImageLink());
            } else {
                passedBp = new BPCard();
                passedBp.setCardCode(savedDoc.getCardCode());
                passedBp.setCardName(savedDoc.getCardName());
                passedBp.setPriceListNum(Integer.valueOf(savedDoc.getPriceListCode()));
                passedBp.setPicture(savedDoc.getCardImageLink());
            }
        } catch (Exception ex) {
            Log.d("SALES_ACTIVITY: ", "Exeption=" + ex.getMessage());
            return false;
        }

        try {
            tn.setText(passedBp.getCardName());
            tSP.setText(savedDoc.getPriceListName());
            ed_comments.setText(savedDoc.getComments());
        } catch (Exception ex) {
            Log.d("SALES_ACTIVITY: ", "Exeption=" + ex.getMessage());
            return false;
        }

        try {
            if (destList == null)
                destList = new ArrayList<>();

            for (int i = 0; i < arrSaveDoc.size(); i++) {
                LastDocument object = arrSaveDoc.get(i);
                Item item = new Item();
                item.set_id(object.getDb_id());
                item.setItemCode(object.getItemCode());
                item.setItemName(object.getItemName());
                item.setItemBarCode(object.getItemBarCode());
                item.setItemPrice(String.valueOf(object.getItemPriceBruto()));
                item.setItemNetoPrice(String.valueOf(object.getItemPriceNeto()));
                item.setQuantity(String.valueOf(object.getQuantity()));
                item.setItemGroupId(object.getItemGroupId());
                item.setItemImageLink(object.getItemImageLink());
                item.setPriceListCode(String.valueOf(object.getPriceListCode()));
                item.setLineTotal(String.valueOf(object.getLineTotal()));
                item.setLineNum(object.getLineNum());
                item.setPackFactor(object.getPackFactor());
                item.setDiscountPrecent(object.getItemDiscount());

                // With item UDFs enabled, every UDF object must be a DocumentUDFLines. Any other
                // type throws, and the method returns false.
                if(mSettingsPreferences.getBoolean("item_udf_in_reciept", false))
                {
                    if(object.getUdfObjects()!=null && object.getUdfObjects().size() > 0)
                    {
                        // keep only the UDF lines that belong to this item's line
                        ArrayList newUdf = new ArrayList<>();
                        for(int j =0; j <object.getUdfObjects().size(); j++)
                        {
                            if(((DocumentUDFLines) object.getUdfObjects().get(j)).getLineNum() == item.getLineNum())
                                newUdf.add(object.getUdfObjects().get(j));
                        }
                        item.setUdfObjects(newUdf);
                    }
                }

                destList.add(item);
            }

            reciteRecyclerAdapter.setDataSet(destList);
            // The discount comes from the text field, not from savedDoc. An empty or non-numeric
            // field makes this method return false.
            document_global_discount = Double.valueOf(ed_document_global_discount.getText().toString());
            if (document_global_discount != null)
                updateDocumentTotal(destList, document_global_discount);
            else updateDocumentTotal(destList, 0.0);
        } catch (Exception ex) {
            Log.d("SALES_ACTIVITY: ", "Exeption=" + ex.getMessage());
            return false;
        }
        return true;

    }

    /**
     * Matching is exact and case-sensitive. Lines with no code are skipped, and a null
     * catalog_number never matches.
     */
    public boolean listContainsItem(ArrayList<Item> itemDataSet, String catalog_number) {
        for (Item item : itemDataSet) {
            if (item.getItemCode() == null) continue;
            if (item.getItemCode().equals(catalog_number)) return true;
        }
        return false;
    }


    @Override
    public void on_Get_HTML_Finished(String document_url, String msg, String document_number, String card_code, String document_html, boolean succeed, boolean is_draft) {

        // The document URL is passed through the CurrentDoc preferences rather than as an intent
        // extra.
        SharedPreferences sharedPreferences = getSharedPreferences("CurrentDoc", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("document_url", document_url);
        editor.apply();
        Intent intent = new Intent(this, il.co.quatevo.ux.sales.DocumentHTML.class);
        intent.putExtra("document_number", document_number);
        intent.putExtra("document_type", globalDocumentType);
        intent.putExtra("document_status", "O");
        intent.putExtra("is_draft", is_draft);
        intent.putExtra("document_html_card_code", card_code);
        intent.putExtra("sales_new_document", true);
        intent.putExtra("print_action", 2);
        if (passedBp != null) {
            // When a partner is set, its code replaces the card_code put above, because a later
            // putExtra with the same key overwrites the earlier one.
            intent.putExtra("document_html_card_code", passedBp.getCardCode());
            if (passedBp.getEMail() != null) {
                intent.putExtra("bpEmailAddress", passedBp.getEMail());
            }
        }
        // Service call extras are added only when this document is being attached to a service
        // call.
        if (addDocumentToServiceCall) {
            intent.putExtra("document_added_to_service_call_relationship", true);
            intent.putExtra("service_call_id", service_call_id);
        }

        startActivity(intent);
    }


}
