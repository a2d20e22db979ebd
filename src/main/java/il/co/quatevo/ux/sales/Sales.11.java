package il.co.quatevo.ux.sales;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.edwardvanraak.materialbarcodescanner.MaterialBarcodeScanner;
import com.edwardvanraak.materialbarcodescanner.MaterialBarcodeScannerBuilder;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import il.co.quatevo.R;
import il.co.quatevo.adapters.AlternativeItemsAdapter;
import il.co.quatevo.adapters.ReceiptItemAdapter;
import il.co.quatevo.adapters.SerialNumberEnterAdapter;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.BatchNumber;
import il.co.quatevo.old_lib.objects.BatchNumberList;
import il.co.quatevo.old_lib.objects.Currency;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.objects.ItemSerialDetails;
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
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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
        TaskGetEmployeeList.Callback
        , DialogInterface.OnDismissListener,
        Task_Get_ItemsCost.GetItemsPrice,
        Dialog_ExpandedSearch.FethExpandItemSearch,
        Dialog_ExpandedSearch.FethExpandBPSearch {

    private static boolean doseTaskAllreadyRun;


    private int copyTo_doc_base_type;
    public String current_date;
    ArrayList<Item> destList;
    Double document_global_discount;
    private EditText ed_document_global_discount;
    private BatchNumbersAlertDialog numbersAlertDialog;
    private BPCard passedBp;
    ReceiptItemAdapter reciteRecyclerAdapter;
    private ArrayList<BatchNumber> selectedBatchNumbers;
    private boolean is_copyTo_state = false;
    private boolean is_edit_document = false;



    // Calback Post run section
    @Override
    public void on_Get_Items_Batch_Numbers_Finished(String result) {
        // numbersAlertDialog is the waiting dialog whose constructor started this task, so close
        // it before either phase runs.
        if (numbersAlertDialog != null)
            numbersAlertDialog.dismiss();
        try {

            // The batch-number task reports here twice, and this static flag alternates between
            // the two phases. When it is false, this is the first run: parse the list and open the
            // selection dialog, or create the document directly when there are no batches. When it
            // is true, this is the second run: reset the flag and hand the list to the open
            // dialog. Because the flag is static, every instance of this screen shares it.
            if (!doseTaskAllreadyRun) {
                doseTaskAllreadyRun = true;
                JSONObject json = new JSONObject(result);
                JSONObject error = json.getJSONObject("Error");
                int err_code = error.getInt("ErrorCode");
                if (err_code == 0) {
                    JSONArray sn_list = json.getJSONArray("sn_List");
                    if (sn_list.length() != 0) {
                        // The dialog receives createCopy results instead of the entries held in
                        // destList.
                        ArrayList<Item> itemsToPut = new ArrayList<>();
                        for (int  i = 0 ; i < destList.size() ; i++){
                            itemsToPut.add(destList.get(i).createCopy());
                        }
                        DocumentBatchNumbersDialog fragment = new DocumentBatchNumbersDialog(this, itemsToPut, result);
                        fragment.show();

                    } else {
                        // this is no batch case
                        createDocument();

                    }
                }
            }
            else{
                doseTaskAllreadyRun = false;

                JSONObject json = new JSONObject(result);
                JSONObject error = json.getJSONObject("Error");
                int err_code = error.getInt("ErrorCode");
                if (err_code == 0) {
                    JSONArray sn_list = json.getJSONArray("sn_List");
                    BatchNumberList batchNumberList = new BatchNumberList();
                    // parcelJSONObject takes the array as a string, and a false return means it
                    // could not store the list.
                    boolean storeSucsess = batchNumberList.parcelJSONObject(sn_list.toString());
                    if (storeSucsess) {
                        DocumentBatchNumbersDialog.setItemsAvailableSerialNumbersList(batchNumberList);
                    } else {
                        showSnackBar(error.getString("ErrorMessage"));
                    }

                }

            }
        } catch (JSONException e) {
            showSnackBar(e.getMessage());
        }
    }


    @Override
    public void onDocumentBatchNumbersDialog_Dismissed(ArrayList<BatchNumber> batchNumbers) {
            // Both branches below read selectedBatchNumbers, so it must be set before either of
            // them runs.
            this.selectedBatchNumbers = batchNumbers;

            if (is_copyTo_state) {
                createDocument_CopyTo();
            } else {
                createDocument();

            }
    }


    @Override
    public void on_Get_Currency_Finished(String result) {
        // The update date is saved before the response is checked, so a failed or unparsable reply
        // still counts as the last currency update.
        SharedPreferences settings_preferences = getSharedPreferences("settings_preferences", MODE_PRIVATE);
        @SuppressLint("CommitPrefEdits") SharedPreferences.Editor editor = settings_preferences.edit();
        editor.putString("last_updated_currency_date", current_date);
        editor.apply();
        try {
            JSONObject result_json = new JSONObject(result);
            JSONObject error = result_json.getJSONObject("Error");
            int errCode = error.getInt("ErrorCode");
            if (errCode == 0) {
                String local_currency = result_json.getString("LocalCurrency");
                // commit() also writes the date already queued by apply() on the same editor.
                editor.putString("currency_json_object", result_json.toString());
                editor.putString("local_currency", local_currency);
                editor.commit();
                if (result_json.has("curr_list")) {
                    JSONArray curr_list = result_json.getJSONArray("curr_list");
                    for (int i = 0; i < curr_list.length(); i++) {
                        JSONObject jsonObject = curr_list.getJSONObject(i);
                        String col_currency_code = jsonObject.getString("CurrencyCode");
                        String col_currency_rate = jsonObject.getString("CurrencyRate");
                        // Entries are added to whatever currencyList already holds.
                        currencyList.add(new Currency(col_currency_code, col_currency_rate));
                    }
                }

            } else
                showSnackBar(getString(R.string.sales_currency_task_fail_massage));
        } catch (JSONException e) {
            showSnackBar(e.getMessage());
        }

    }

    /**
     * This dialog does its work as a side effect of construction: it starts the batch-number task
     * for the code of every destList item. destList must therefore be non-null and filled before
     * it is created. The dialog stays up until the first-phase callback dismisses it.
     */
    private class BatchNumbersAlertDialog extends Dialog {
        public BatchNumbersAlertDialog(@NonNull Context context) {
            super(context);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.batch_numbers_alert_dialog_layout);
            Window window = getWindow();
            Objects.requireNonNull(window).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            String[] itemCodes = new String[destList.size()];
            for (int i = 0; i < destList.size(); i++) {
                itemCodes[i] = destList.get(i).getItemCode();
            }
            new Task_Get_Items_Batch_Numbers(Sales.this).execute(itemCodes);


        }
    }

    public ArrayList<BatchNumber> batchNumberPicked;
    /**
     * Shows a hand-built dialog with three buttons: close, scan and save. Save records one batch
     * number for the item's full quantity and then adds the item to the document.
     * batchNumberPicked must be non-null before save is pressed, because entries are appended to
     * it.
     */
    private void batchNumbersDialogForPurchases(Item item) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout firstLayout = new LinearLayout(this);
        firstLayout.setOrientation(LinearLayout.HORIZONTAL);
        firstLayout.setElevation(AppUtils.dp(this, 2));
        firstLayout.setBackgroundColor(Color.WHITE);
        firstLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageButton closeImageButton = new ImageButton(this);
        closeImageButton.setScaleType(ImageView.ScaleType.CENTER);
        closeImageButton.setBackground(new ColorDrawable(Color.TRANSPARENT));
        closeImageButton.setImageResource(R.drawable.ic_close_black_24dp);
        closeImageButton.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        closeImageButton.setLayoutParams(new LinearLayout.LayoutParams(AppUtils.dp2px(this, 50), AppUtils.dp2px(this, 50)));

        ImageButton scanImageButton = new ImageButton(this);
        scanImageButton.setScaleType(ImageView.ScaleType.CENTER);
        scanImageButton.setBackground(new ColorDrawable(Color.TRANSPARENT));
        scanImageButton.setImageResource(R.drawable.ic_barcode_black_24dp);
        scanImageButton.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        scanImageButton.setLayoutParams(new LinearLayout.LayoutParams(AppUtils.dp2px(this, 50), AppUtils.dp2px(this, 50)));

        ImageButton addImageButton = new ImageButton(this);
        addImageButton.setScaleType(ImageView.ScaleType.CENTER);
        addImageButton.setBackground(new ColorDrawable(Color.TRANSPARENT));
        addImageButton.setImageResource(R.drawable.ic_save_black_24dp);
        addImageButton.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        addImageButton.setLayoutParams(new LinearLayout.LayoutParams(AppUtils.dp2px(this, 50), AppUtils.dp2px(this, 50)));

        // add ripple effect
        TypedValue outValue = new TypedValue();
        // Only the close and scan buttons get the borderless ripple. The save button keeps its
        // transparent background.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true);
        closeImageButton.setBackgroundResource(outValue.resourceId);
        scanImageButton.setBackgroundResource(outValue.resourceId);

        firstLayout.addView(closeImageButton);
        firstLayout.addView(scanImageButton);
        mainLayout.addView(firstLayout);

        LinearLayout thirdLayout = new LinearLayout(this);
        firstLayout.setOrientation(LinearLayout.HORIZONTAL);
        firstLayout.setElevation(AppUtils.dp(this, 2));
        firstLayout.setBackgroundColor(Color.WHITE);
        firstLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        final EditText editText = new EditText(this);
        editText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        editText.setHint(R.string.enter_batch_number);
        editText.setGravity(Gravity.RIGHT);

        thirdLayout.addView(addImageButton);
        thirdLayout.addView(editText);
        mainLayout.addView(thirdLayout);

        builder.setView(mainLayout);
        final AlertDialog alertDialog = builder.create();
        // The dialog cannot be cancelled, so only the close button or a successful save can
        // dismiss it.
        alertDialog.setCancelable(false);
        if(alertDialog.getWindow()!=null)
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        alertDialog.show();
        closeImageButton.setOnClickListener(v ->
        {
            alertDialog.dismiss();

        });
        scanImageButton.setOnClickListener(view -> {
            MaterialBarcodeScanner materialBarcodeScanner = new MaterialBarcodeScannerBuilder()
                    .withActivity(Sales.this)
                    .withEnableAutoFocus(true)
                    .withBleepEnabled(true)
                    .withBackfacingCamera()
                    .withText(getString(R.string.snd_scanning))
                    .withResultListener(barcode -> {
                        // A scan fills the field only when it returns non-empty text. Otherwise
                        // any typed value stays.
                        if (barcode != null && barcode.rawValue != null && !barcode.rawValue.isEmpty()) {
                            editText.setText(barcode.rawValue);
                        }
                    })
                    .build();
            // If the scanner fails to start, the exception is printed and the dialog stays open
            // for manual entry.
            try {
                materialBarcodeScanner.startScan();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        addImageButton.setOnClickListener(view -> {
            // When the field is empty, save does nothing and the dialog stays open.
            if(editText.getText().toString().isEmpty())
                return;
            BatchNumber batchNumber = new BatchNumber();
            batchNumber.setItemCode(item.getItemCode());
            batchNumber.setBatchNumber(editText.getText().toString());
            // item.getQuantity() must hold a numeric string, because Double.parseDouble throws
            // NumberFormatException on anything else.
            batchNumber.setQuantity(Double.parseDouble(item.getQuantity()));
            batchNumberPicked.add(batchNumber);
            if(batchNumberPicked.size()==0){
                AppUtils.showSnackBar(alertDialog.getWindow().getDecorView(), getResources().getString(R.string.enter_batch_number));
                return;
            }
            // selectedBatchNumbers and batchNumberPicked become the same list object, so a later
            // change to one shows in the other.
            selectedBatchNumbers = batchNumberPicked;
            addItemToDocAfterAddingSerialOrBachNum(item);
            alertDialog.dismiss();
        });

    }

    private ArrayList<ItemSerialDetails> selectedSerialNumbers;

    /**
     * Opens a non-cancellable dialog with one blank serial-number row per whole unit of the item's
     * quantity. The SerialNumberEnterAdapter receives the dialog, the item and
     * copyTo_doc_base_type.
     */
    public void serialNumbersDialogForPurchases(Item item) {

        Dialog alertDialog = new Dialog(this);
        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout firstLayout = new LinearLayout(this);
        firstLayout.setOrientation(LinearLayout.HORIZONTAL);
        firstLayout.setElevation(AppUtils.dp(this, 2));
        firstLayout.setBackgroundColor(getResources().getColor(R.color.orange_500));
        firstLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView textView = new TextView(this);
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setHint(R.string.enter_serial_number);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(18);

        ImageButton closeImageButton = new ImageButton(this);
        closeImageButton.setScaleType(ImageView.ScaleType.CENTER);
        closeImageButton.setBackground(new ColorDrawable(Color.TRANSPARENT));
        closeImageButton.setImageResource(R.drawable.ic_close_black_24dp);
        closeImageButton.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        closeImageButton.setLayoutParams(new LinearLayout.LayoutParams(AppUtils.dp2px(this, 50), AppUtils.dp2px(this, 50)));
        firstLayout.addView(closeImageButton);
        firstLayout.addView(textView);
        mainLayout.addView(firstLayout);


        LinearLayout secondLayout = new LinearLayout(this);
        firstLayout.setOrientation(LinearLayout.HORIZONTAL);
        firstLayout.setElevation(AppUtils.dp(this, 2));
        firstLayout.setBackgroundColor(Color.WHITE);
        firstLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        RecyclerView sn_list_rv = new RecyclerView(this);
        sn_list_rv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        sn_list_rv.setLayoutManager(new LinearLayoutManager(this));
        sn_list_rv.setHasFixedSize(true);
        List<ItemSerialDetails> serial_detailsList = new ArrayList<>();
        // The fractional part of the quantity is dropped. For example, "3.7" gives 3 rows and
        // "0.5" gives none.
        int quantity = (int) Double.parseDouble(item.getQuantity());
        for (int i = 0; i < quantity; i++) {

            ItemSerialDetails serialDetails = new ItemSerialDetails();
            serialDetails.setMnfNum("");
            serialDetails.setSerialNumber("");
            serialDetails.setItemCode(item.ItemCode);
            // Every row gets destList.size(), which is the index the item takes when
            // addItemToDocAfterAddingSerialOrBachNum appends it.
            serialDetails.setLineNum(destList.size());
            serial_detailsList.add(serialDetails);
        }
        sn_list_rv.setAdapter(new SerialNumberEnterAdapter(this, alertDialog, serial_detailsList, item, copyTo_doc_base_type));
        secondLayout.addView(sn_list_rv);
        mainLayout.addView(secondLayout);
        alertDialog.addContentView(mainLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        alertDialog.setCancelable(false);
        if (alertDialog.getWindow() != null) {
            // These flags are cleared so the EditText fields in the rows can take focus and bring
            // up the keyboard.
            alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            // On tablets the width is 6/7 of 60% of the screen. For example, a 1000 px screen
            // gives 600 and then 514 px.
            int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.60);
            alertDialog.getWindow().setLayout((6 * width) / 7, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (!(getResources().getBoolean(R.bool.is_tablet))) {
                // On phones this second setLayout replaces the tablet width with 98% of the
                // screen, which is 980 px on a 1000 px screen.
                int mobWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.98);
                alertDialog.getWindow().setLayout(mobWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

            }
        }
        alertDialog.show();

        closeImageButton.setOnClickListener(v -> {
            // selectedSerialNumbers must already be non-null here, and closing the dialog throws
            // away every serial number collected so far.
            selectedSerialNumbers.clear();
            alertDialog.dismiss();
        });


    }


    /**
     * Appends the item and refreshes the receipt list before recalculating the total, so the new
     * line is part of the total.
     */
    public void addItemToDocAfterAddingSerialOrBachNum(Item item) {
        destList.add(item);
        reciteRecyclerAdapter.setDataSet(destList);
        checkItemBuiltQueries(item);
        // The line is written to the stored "sale1" table only for a document that already has
        // details and a non-zero $_id. Otherwise it lives only in destList.
        if (mDocumentDetails != null && $_id != 0) {

            mSavedDocument.insert("sale1", $_id, item);
        }
        // The discount field must hold a number, because Double.valueOf throws
        // NumberFormatException on empty or non-numeric text.
        document_global_discount = Double.valueOf(ed_document_global_discount.getText().toString());
        updateDocumentTotal(destList, document_global_discount);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // In copy-to or edit mode, only the receipt toggle and the items entry remain visible.
        if (is_copyTo_state || is_edit_document) {
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).getItemId() != R.id.action_toggel_recite
                        && menu.getItem(i).getItemId() != R.id.items_frag) {
                    menu.getItem(i).setVisible(false);
                }
            }
        }
        // Free-text items are hidden unless the permission is set, and the default is false. This
        // runs after the loop, so it can only hide the entry, never show it again.
        if (!mPermissionsPreferences.getBoolean("enable_free_text_items", false))
            menu.findItem(R.id.text_frag).setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        // The transaction is started for every menu entry, but only the free-text branch commits
        // it.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        switch (item.getItemId()) {
            case R.id.action_toggel_recite:
                toggleBottomSheet();
                return true;
            case R.id.text_frag:
                // Every fragment-switching entry first collapses the receipt bottom sheet.
                setBottomSheetSate(BottomSheetBehavior.STATE_COLLAPSED);
                // Free text needs a business partner with a non-empty name and code, while the
                // items entry only needs passedBp to be non-null.
                if (passedBp != null && !passedBp.getCardName().isEmpty() && !passedBp.getCardCode().isEmpty()) {
                    Fragment currentFrag = new FreeTextFragment();
                    transaction.replace(R.id.content_sales, currentFrag, "freeText").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.addToBackStack("freeText");
                    transaction.commit();
                } else {
                    showSnackBar(getString(R.string.sales_snack_bar_select_bp_first));

                }
                return true;
            case R.id.items_frag:
                setBottomSheetSate(BottomSheetBehavior.STATE_COLLAPSED);
                if (passedBp != null) {
                    replaceToItemFragment();
                } else {
                    showSnackBar(getString(R.string.sales_snack_bar_select_bp_first));
                }
                return true;
            case R.id.bp_frag:
                setBottomSheetSate(BottomSheetBehavior.STATE_COLLAPSED);
                replaceToBPFragment();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void setSerialNumberList(ArrayList<ItemSerialDetails> serialDetailsList) {
        // Serial numbers are appended to the existing list, and only the close button of the
        // serial dialog empties it.
        selectedSerialNumbers.addAll(serialDetailsList);
    }


    private List<Currency> currencyList = new ArrayList<>();

    /**
     * Builds a new list on every call from the JSON cached by on_Get_Currency_Finished, separate
     * from the currencyList field. It returns an empty list when nothing is cached, when the
     * cached reply has no curr_list, or when parsing fails.
     */
    public ArrayList<Currency> getCurrencyList() {
        SharedPreferences settings_preferences = getSharedPreferences("settings_preferences", MODE_PRIVATE);
        ArrayList<Currency> currencyArrayList = new ArrayList<>();
        try {
            String result_string = settings_preferences.getString("currency_json_object", null);
            if (result_string != null) {
                JSONObject result_json = new JSONObject(result_string);
                JSONObject error = result_json.getJSONObject("Error");
                int errCode = error.getInt("ErrorCode");
                if (errCode == 0) {
                    if (result_json.has("curr_list")) {
                        JSONArray curr_list = result_json.getJSONArray("curr_list");
                        for (int i = 0; i < curr_list.length(); i++) {
                            JSONObject jsonObject = curr_list.getJSONObject(i);
                            Currency currency = new Currency();
                            // CurrencyCode goes into setLocalCurrency and CurrencyRate goes into
                            // setExchangeRate, which differs from the two-argument constructor
                            // used for currencyList.
                            currency.setLocalCurrency(jsonObject.getString("CurrencyCode"));
                            currency.setExchangeRate(jsonObject.getString("CurrencyRate"));
                            currencyArrayList.add(currency);
                        }
                    }

                } else
                    showSnackBar(getString(R.string.sales_currency_task_fail_massage));
            }

        } catch (JSONException e) {
            showSnackBar(e.getMessage());
        }
        return currencyArrayList;
    }


}
