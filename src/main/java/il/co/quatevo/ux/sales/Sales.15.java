package il.co.quatevo.ux.sales;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import il.co.quatevo.R;
import il.co.quatevo.adapters.AlternativeItemsAdapter;
import il.co.quatevo.adapters.MissingBatchNumInPurchaseAdapter;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.db.last_document.LastDocumentHandler;
import il.co.quatevo.objects.LastDocument;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.BatchNumber;
import il.co.quatevo.old_lib.objects.Document;
import il.co.quatevo.old_lib.objects.Employee;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.objects.ItemSerialDetails;
import il.co.quatevo.old_lib.objects.Project;
import il.co.quatevo.old_lib.objects.SalesMan;
import il.co.quatevo.old_lib.objects.Send_later;
import il.co.quatevo.old_lib.objects.ShipTypeList;
import il.co.quatevo.old_lib.objects.Warehouse;
import il.co.quatevo.old_lib.objects.udf.DocumentUDF;
import il.co.quatevo.old_lib.saved_documents.database.SDDBHandler;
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
import il.co.quatevo.ux.BachNumberDialog;
import il.co.quatevo.ux.Dialog_ExpandedSearch;
import il.co.quatevo.ux.SerialNumbersDialog;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import org.json.JSONObject;

public class Sales extends SalesHelper implements View.OnDragListener
        , Task_Create_Document.Post_Run_Callback
        , Task_Create_Document_CopyTo.Post_Run_Callback
        , Task_Update_Document.Post_Run_Callback
        , Task_Doc_Draft_Modify.Post_Run_Callback
        , Task_Set_Currency.Post_Run_Callback
        , Task_Get_Currency.Post_Run_Callback
        , Task_Get_Document_HTML.Post_Run_Callback
        , Task_Get_BP_Attachment_Files_List.Post_Run_Callback
        , Task_Get_Item_Attachment_Files_List.Post_Run_Callback
        , Task_Get_Items_Serial_Numbers.Post_Run_Callback
        , Task_Get_Items_Batch_Numbers.Post_Run_Callback
        , DatePickerDialog.OnDateSetListener
        , DocumentBatchNumbersDialog.OnDocumentBatcNumbersDialog
        , FreeTextFragment.On_Add_Free_Text_Item
        , Task_Get_Item_Alternative_Items.Post_Run_Callback
        , AlternativeItemsAdapter.On_Alternative_Item_Clicked
        , Task_Get_Document_UDF_List.Post_Run_Callback
        , Task_Service_Call_Relationship_Add.Post_Run_Callback
        , BPDetails_Dialog.OnBPDetails_Dialog
        , Task_Update_Visit_Card.Post_Run_Callback
        , TaskGetEmployeeList.Callback,
        DialogInterface.OnDismissListener,
        Task_Get_ItemsCost.GetItemsPrice,
        Dialog_ExpandedSearch.FethExpandItemSearch,
        Dialog_ExpandedSearch.FethExpandBPSearch {

    public static LastDocument lastDocument;
    protected Employee mSelectedEmployee;
    private ArrayList<ItemSerialDetails> selectedSerialNumbers;
    private ArrayList<BatchNumber> selectedBatchNumbers;
    private Project.List mSelectedProject;
    private ShipTypeList.List mSelectedShipTypeList;
    private LastDocumentHandler handler;
    private GeneralRoomHandler generalRoomHandler;
    private BPCard passedBp;
    private ArrayList<DocumentUDF> mDataSet_udf;
    private int copyTo_doc_base_number, copyTo_doc_base_type;
    private boolean alertConfirmed = false;
    public String document_delivery_date;
    private String globalPostingDateDoc, action;
    public int globalDocumentType = 0;
    private String customer_ref_no;
    String date_from_calender_dialog;
    public ArrayList<BatchNumber> batchNumberPicked;
    private Intent  intent;
    private SDDBHandler sddbHandler;
    public ArrayList<Item> missingBCList;
    ArrayList<Item> destList;
    /**
     * Both flags start true. Each is cleared after its first prompt, so later calls skip
     * collecting that step again.
     */
    private boolean isBatchMissing = true , isSerialMissing = true;

    @SuppressWarnings("ConstantConditions")
    public void createDocument_CopyTo(){
        // Pop up an End-Clients Alert Setup_Dialog, if any.
        if (!mSettingsPreferences.getString("alert_message_for_document", "").isEmpty()
                && !alertConfirmed) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this,
                    android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
            builder.setTitle(getString(R.string.alert_before_create_document))
                    .setMessage(mSettingsPreferences.getString("alert_message_for_document", ""))
                    .setPositiveButton("הפק", (dialog, which) -> {
                        // Set before re-entering so the second call skips the alert. It is reset
                        // to false once the document is built, so the next document shows the
                        // alert again.
                        alertConfirmed = true;
                        createDocument_CopyTo();
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
            return;
        }

        // The delivery-date prompt applies only to copy-to types 2 and 3 and to the two actions
        // below. A non-null date_from_calender_dialog means a date was already chosen, so re-entry
        // goes past it.
        if(mPermissionsPreferences.getBoolean("remind_set_delivery_date", false)) {
            Intent intent = getIntent();
            String action = intent.getAction();
            int copyToDocumentType = intent.getIntExtra("document_copy_to_document_type", 0);
            if(copyToDocumentType == 2 || copyToDocumentType == 3
                    || (action != null && action.equals("ACTION_SALES_ORDERS"))
                        || (action != null && action.equals("ACTION_SALES_DELIVERY_NOTES"))) {
                if (date_from_calender_dialog == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this,
                            android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
                    builder.setCancelable(false);
                    @SuppressLint("InflateParams") View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_select_delivery_date, null);
                    builder.setView(dialogLayout);
                    builder.setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
                    });

                    final AlertDialog dialog = builder.create();
                    dialog.show();
                    // Buttons exist only after show(). The positive button stays hidden unless a
                    // suggested date is computed below.
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);

                    LinearLayout todayLinearLayout = (LinearLayout) dialogLayout.findViewById(R.id.delivery_date_today);
                    LinearLayout chooseDateLinearLayout = (LinearLayout) dialogLayout.findViewById(R.id.delivery_date_choose_date);
                    final TextView deliveryDateTextView = (TextView) dialogLayout.findViewById(R.id.delivery_days_text);

                    // Set the number of days for delivery date from shared preferences.
                    final int reminderDays = mSettingsPreferences.getInt("delivery_date_day", 0);

                    // Only 1 to 31 days gives a suggestion. The default 0 or any other value
                    // leaves the OK button hidden, so the user must pick today or a date.
                    if(reminderDays > 0 && reminderDays <= 31) {

                        // Suggested delivery date: today plus the configured number of days.
                        Calendar c = Calendar.getInstance();
                        // Calendar is lenient here, so the day of year rolls over into the next
                        // year. For example, day 364 plus 5 in a 365-day year becomes day 4 of the
                        // following year.
                        c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) + reminderDays);

                        try {
                            // Get Active days from the shared preferences.
                            Set<String> activeDays = mSettingsPreferences.getStringSet("active_days",null);

                            // With configured active days the date is moved by
                            // validateBusinessDay. Without them, only Saturday is pushed to
                            // Sunday. If an exception is thrown, the date is left as computed.
                            if (activeDays != null && activeDays.size() > 0){
                                // Move the date to a valid business day.
                                validateBusinessDay(activeDays, c);
                            }else{
                                if(c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY){
                                    // We are Saturday, change to Sunday
                                    c.set(Calendar.DAY_OF_YEAR,c.get(Calendar.DAY_OF_YEAR)+1);
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        // Prepare the Date string to the required format, which is: dateDocument
                        final String dateDocument;
                        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                        dateDocument = format.format(c.getTime());

                        // Set delivery date text view with message and date.
                        final String setTo = String.format("%s: %s",
                                getString(R.string.permissions_settings_activity_reminder_delivery_date_message)
                                ,dateDocument);
                        deliveryDateTextView.setText(setTo);

                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);

                        // Replacing the listener after show() overrides the dialog's own click
                        // handling, so the stored date is set before re-entry.
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
                            dialog.dismiss();
                            document_delivery_date = dateDocument;
                            // Setting this field makes the re-entered call skip the prompt, and it
                            // takes precedence over document_delivery_date.
                            date_from_calender_dialog = dateDocument;
                            createDocument_CopyTo();
                        });

                    }else{
                        deliveryDateTextView.setVisibility(View.GONE);
                    }

                    // The "today" option takes no business-day adjustment.
                    todayLinearLayout.setOnClickListener(view -> {
                        dialog.dismiss();
                        document_delivery_date = AppUtils.getTodayDate();
                        date_from_calender_dialog = AppUtils.getTodayDate();
                        createDocument_CopyTo();
                    });

                    chooseDateLinearLayout.setOnClickListener(view -> {
                        Calendar cal = Calendar.getInstance();
                        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                                new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                        deliveryDateTextView.setVisibility(View.GONE);
                                        Calendar c = Calendar.getInstance();
                                        // monthOfYear is 0-based, like Calendar.MONTH, so it is
                                        // passed on as is.
                                        c.set(year, monthOfYear, dayOfMonth);

                                        try {
                                            // Get Active days from the shared preferences.
                                            Set<String> activeDays  = mSettingsPreferences.getStringSet("active_days",null);

                                            if (activeDays != null && activeDays.size() > 0){
                                                // Move the date to a valid business day.
                                                validateBusinessDay(activeDays, c);
                                            }else{
                                                if(c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY){
                                                    // We are Saturday, change to Sunday
                                                    c.set(Calendar.DAY_OF_YEAR,c.get(Calendar.DAY_OF_YEAR)+1);
                                                }
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }

                                        // Prepare the Date string to the required format, which is: dateDocument
                                        final String dateDocument;
                                        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                                        dateDocument = format.format(c.getTime());

                                        document_delivery_date = dateDocument;
                                        date_from_calender_dialog = dateDocument;
                                        createDocument_CopyTo();
                                    }
                                },cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                        datePickerDialog.show();
                    });
                    // All three choices continue by calling this method again.
                    return;
                }
            }
        }

        if (handler == null) {
            handler = new LastDocumentHandler(this);
        }

        // get the Salesman active account from DB.
        SalesMan salesMan = handler.getActiveSalesMan();


        /*
         * Before generating the document, validate the storage management
         * (bin locations) of its items, in case it is enabled.
         */

        // Validate Storage Management and operation takes place only if its not draft document.
        if(!this.isCreatingDraftDocument) {

            // Get default warehouse object from DB based on default settings.
            Warehouse warehouse = generalRoomHandler
                    .getWarehouse(mSettingsPreferences.getString("default_warehouse_id", "00"));
            // Bin locations are checked only for non-draft documents of types 9, 5 and 6 whose
            // default warehouse uses bin allocation. A warehouse that is not found skips the
            // check.
            if (warehouse != null && warehouse.IsBinAllocation) {
                // Check if storage management is enabled and validate it.
                // It is validated for document types 9, 5 and 6.

                if (globalDocumentType == 9 || globalDocumentType == 5 || globalDocumentType == 6) {
                    ImageView itemLocationImg = new ImageView(this);
                    itemLocationImg.setImageResource(R.drawable.wms_location);
                    // Iterate list of items, and validate bin locations are available.
                    for (int i = 0; i < destList.size(); i++) {
                        // The first line without a bin allocation list stops creation. No re-entry
                        // follows, so the user must start again.
                        if (destList.get(i).getBinAllocationList() == null) {
                            final Dialog dialog = new Dialog(this);
                            dialog.setContentView(R.layout.dialog_bin_location);

                            Button ok = (Button) dialog.findViewById(R.id.btn_ok);
                            ok.setOnClickListener(v -> dialog.dismiss());
                            dialog.show();
                            return;
                        }

                    }
                }
            }
        }

        Calendar c = Calendar.getInstance();
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        int mMonth = c.get(Calendar.MONTH);
        int mYear = c.get(Calendar.YEAR);

        int document_type = globalDocumentType;

        Document document = new Document(this);
        document.setBPCard(this.passedBp);
        if (mPermissionsPreferences.getBoolean("force_agent_to_doc", true)) {
            document.setSlp(salesMan);
        }
        document.setContactPersonCode(0);

        if(date_from_calender_dialog == null) {
            document.setDateDelivery(document_delivery_date);
        } else{
            document.setDateDelivery(date_from_calender_dialog);
        }
        if (globalPostingDateDoc != null) {
            document.setDatePosting(globalPostingDateDoc);
        } else {
            document.setDatePosting(AppUtils.getTodayDate());
        }

        // The document currency is always ILS on this path.
        String currencyType = "ILS";

        document.setDocCurrency(currencyType);
        document.setDocumentType(document_type);
        // When nothing is selected, these fields fall back to 0, null and 0.
        document.ownerId = mSelectedEmployee != null ? mSelectedEmployee.getEmployeeID() : 0;
        document.projectID = mSelectedProject != null ? mSelectedProject.PrjCode : null;
        document.trnspCode = mSelectedShipTypeList != null ? mSelectedShipTypeList.TrnspCode : 0;

        // lastDocument must be set before this point, because it is dereferenced.
        document.setDiscountPrecent(lastDocument.getDocumentDiscount());

        SharedPreferences sharedPreferences = getSharedPreferences("current_document", MODE_PRIVATE);
        document.setComment(sharedPreferences.getString("comments", null));
        alertConfirmed = false;

        // After the loop, item holds the last line, or a new Item if destList is empty. It is
        // passed to the serial and batch dialogs below.
        Item item = new Item();
        for(int i = 0; i < destList.size(); ++i){
            item = destList.get(i);
            document.setItem(item);
        }

        if(selectedSerialNumbers != null && selectedSerialNumbers.size() > 0) {
            document.setSerial_number_list(selectedSerialNumbers);
        }
        if(selectedBatchNumbers != null && selectedBatchNumbers.size() > 0){
            document.setBatch_number_list(selectedBatchNumbers);
        }

        if (mDataSet_udf != null && !mDataSet_udf.isEmpty()) {
            document.setUdfObject(mDataSet_udf);
        }

        // Check to see if we have to create a draft or not document.
        if (isCreatingDraftDocument){
            document.setDraftDocument(true);
        }

        if (customer_ref_no != null && !customer_ref_no.equals("")){
            document.setNumAtCard(customer_ref_no);
        }

        // The first unpacked line stops the flow. Continuing from this dialog goes straight to
        // sending and skips the serial and batch steps below.
        if (mPermissionsPreferences.getBoolean("show_warning_doc_without_packs", false)) {
            for (int i = 0; i < document.getItemList().size(); i++) {
                if (!document.getItemList().get(i).isPODSelected) {
                    // With this setting on, the user only gets a notice and cannot continue.
                    if (mPermissionsPreferences.getBoolean("disable_creating_doc_items_not_packed", false)) {
                        AppUtils.showAlertDialog(this, getString(R.string.items_not_in_packs));
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(R.string.items_not_in_packs);
                        builder.setPositiveButton(getString(R.string.sales_button_generate_draft_label), (dialog, which) -> continueCreateDocumentCopyTo(document));
                        builder.setNegativeButton(android.R.string.cancel, null);
                        builder.show();
                    }
                    return;
                }
            }
        }

        /*
          Check whether serial numbers support is on.
        */

        if(mSettingsPreferences.getBoolean("enable_support_serial_numbers", false)) {
            // This step runs only while isSerialMissing is still true.
            if (isSerialMissing) {
                if(checkSupportSerialOrBatchNumber()){
                    boolean flag;
                    missingBCList = new ArrayList<>();
                    for (int i = 0; i < document.getItemList().size(); i++) {
                        flag = false;
                        // Lines are matched by index, so the document's item list must line up
                        // with destList one to one. The code looked up must also exist in the
                        // local item table, because the result is dereferenced.
                        if(generalRoomHandler.getItemByCode(document.getItemList().get(i).getItemCode()).isSN()) {
                            if(!destList.get(i).isSN()){
                                flag = true;
                            }
                        }
                        if(flag){
                            destList.get(i).setLineNum(i);
                            missingBCList.add(destList.get(i));
                        }
                    }
                    // selectedBatchNumbers must be non-null here, because its size is read.
                    if (missingBCList.size() > 0 && selectedBatchNumbers.size() == 0) {
                        SerialNumbersDialog dialogFragment = SerialNumbersDialog.getInstance(this, null, item,
                                document, selectedSerialNumbers, missingBCList, null);
                        dialogFragment.setArguments(new Bundle());
                        dialogFragment.show(getSupportFragmentManager(), SerialNumbersDialog.class.getSimpleName());

                        // Cleared so the re-entered call skips the serial step instead of showing
                        // this dialog again.
                        isSerialMissing = false;
                        return;
                    } else {
                        if (selectedBatchNumbers.size() != 0) {
                            document.setSerial_number_list(selectedSerialNumbers);
                        }
                    }

                }else{
                    if (globalDocumentType == 9) {
                            for (int i = 0; i < document.getItemList().size(); i++) {
                                if (generalRoomHandler.getItemByCode(document.getItemList().get(i).getItemCode()).isSN()) {
                                    if(!destList.get(i).isSN()) {
                                        // missingBCList is appended to, not rebuilt, on this path.
                                        // The selected mark keeps a line from being added twice
                                        // across repeated calls.
                                        if (!destList.get(i).selected) {
                                            destList.get(i).setLineNum(i);
                                            destList.get(i).selected = true;
                                            destList.get(i).setLineNum(i);
                                            missingBCList.add(destList.get(i));
                                        }
                                    }
                                }
                            }
                            if (missingBCList.size() > 0) {
                                // Only the first missing item is prompted for per call.
                                serialNumbersDialogForPurchases(missingBCList.get(0));
                                return;
                            }
                    }
                }
            }
        }

        // When batch support is on, this block always returns, so the last line of the method runs
        // only when batch support is off.
        if (mSettingsPreferences.getBoolean("enable_support_bach_numbers", false)) {

            // The list is rebuilt on every call in this branch.
            if(checkSupportSerialOrBatchNumber()){
                missingBCList = new ArrayList<>();
                for (int i = 0; i < document.getItemList().size(); i++) {
                    boolean f = false;
                    if(generalRoomHandler.getItemByCode(document.getItemList().get(i).getItemCode()).isBC()) {
                        if(!destList.get(i).isBC()){
                            f = true;
                        }
                    }
                    if(f){
                        missingBCList.add(destList.get(i));
                    }
                }
                if (missingBCList.size() > 0) {
                    BachNumberDialog bachNumberDialog = BachNumberDialog.getInstance(null, item,
                            batchNumberPicked,document,missingBCList,null);
                    bachNumberDialog.setArguments(new Bundle());
                    bachNumberDialog.show(getSupportFragmentManager(),BachNumberDialog.class.getSimpleName());
                }else{
                    // An empty selection falls back to the batches picked in the dialog.
                    if(selectedBatchNumbers.size() ==0){
                        document.setBatch_number_list(batchNumberPicked);
                    }else{
                        document.setBatch_number_list(selectedBatchNumbers);
                    }
                    continueCreateDocumentCopyTo(document);
                }
            }else{
                if (globalDocumentType == 9) {
                    // Missing batch lines are collected only on the first pass. Later calls reuse
                    // the list that the dialog edits.
                    if(isBatchMissing){
                        for (int i = 0; i < document.getItemList().size(); i++) {
                            boolean check1 = false;
                            if(generalRoomHandler.getItemByCode(document.getItemList().get(i).getItemCode()).isBC()) {
                                if(!destList.get(i).isBC()){
                                    check1 = true;
                                }
                                if(check1){
                                    missingBCList.add(destList.get(i));
                                }
                            }
                        }
                        isBatchMissing = false;
                    }

                    // Nothing left to fill, so the document is sent.
                    if(missingBCList.size() ==0){
                        continueCreateDocumentCopyTo(document);
                        return;
                    }


                    final Dialog dialog = new Dialog(this);
                    dialog.setContentView(R.layout.dialog_missing_batch);

                    RecyclerView recycler = (RecyclerView) dialog.findViewById(R.id.missing_bn_recycler);
                    recycler.setLayoutManager(new LinearLayoutManager(this));
                    recycler.setHasFixedSize(true);
                    dialog.setCancelable(false);
                    recycler.setAdapter(new MissingBatchNumInPurchaseAdapter(this, missingBCList, dialog,selectedBatchNumbers));

                    ImageButton close = (ImageButton) dialog.findViewById(R.id.close_dialog);
                    ImageButton save = (ImageButton) dialog.findViewById(R.id.save_settings);

                    // Closing keeps missingBCList as it is, so the next attempt shows this dialog
                    // again.
                    close.setOnClickListener(v -> dialog.dismiss());

                    // Clearing the list is what lets the next call continue. With isBatchMissing
                    // already false, the next call finds the list empty and sends the document.
                    save.setOnClickListener(v -> {
                        missingBCList.clear();
                        dialog.dismiss();
                    });
                    dialog.show();
                }else{
                    continueCreateDocumentCopyTo(document);
                }
            }
            return;
        }
        continueCreateDocumentCopyTo(document);
    }

    // Whether serial and batch numbers are picked for the current document type and copy source.
    private boolean checkSupportSerialOrBatchNumber() {
        boolean flag = false;
        // Type 3 qualifies only when not a draft, and type 5 always. The other pairs qualify only
        // as copies from 1 or 2 into 4, or from 4 into 6.
        if((!isCreatingDraftDocument && globalDocumentType == 3)
                || globalDocumentType == 5
                || (copyTo_doc_base_type == 1 && globalDocumentType == 4)
                || (copyTo_doc_base_type == 4 && globalDocumentType == 6)
                ||(copyTo_doc_base_type == 2 && globalDocumentType == 4)){
            flag = true;
        }
        return flag;
    }

    public void continueCreateDocumentCopyTo(Document document){
        if (AppUtils.isDeviceOnline(Sales.this)) {
            // A null JSON sends nothing and leaves the buttons enabled.
            JSONObject documentJSON = document.createDocument_CopyTo_JSON(Sales.this, copyTo_doc_base_type,copyTo_doc_base_number);
            if(documentJSON != null) {
                // Disabled before the task starts, so a second send cannot begin while this one
                // runs.
                setAllFabEnabled(false);
                // Run the task that sends the document JSON to the server.
                new Task_Create_Document_CopyTo(this).
                        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, documentJSON.toString());
            }
        } else {
            // Offline, the document is queued to send later instead of being sent now.
            final AlertDialog.Builder builder = new AlertDialog.Builder(Sales.this);
            builder.setTitle(getString(R.string.sales_no_internet_connection_snack_bar))
                    .setMessage(getString(R.string.sales_no_internet_send_later_message))
                    .setPositiveButton(android.R.string.ok,(dialog, which) -> {
                        // split[0] is the dd/MM/yyyy part and split[1] the HH:mm part, stored
                        // separately in the queue entry.
                        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                        Date date_send = new Date();
                        final String d = formatter.format(date_send);
                        final String[] split = d.split(" ");
                        Send_later send_later = new Send_later();

                        // The JSON is built again here and must not be null, because toString is
                        // called on it.
                        JSONObject documentJSON = document
                                .createDocument_CopyTo_JSON(Sales.this, copyTo_doc_base_type,copyTo_doc_base_number);

                        send_later.documentJson = documentJSON.toString();
                        // The document must have at least one line, because the first line's
                        // BaseLine is read.
                        send_later.docNum = document.getItemList().get(0).BaseLine;
                        send_later.docType = getDocumentType();

                        send_later.status = "waiting";
                        send_later.sendDate = split[0];
                        send_later.sendTime = split[1];
                        send_later.sendType = 4;

                        sddbHandler = SDDBHandler.getInstance(Sales.this);
                        sddbHandler.insertSendLaterDocument(send_later);
                        // The document is cleared only after the queue insert.
                        clearDocument();
            }).setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
    }



    @Override
    public void  on_Create_Document_CopyTo_Finished (String data, int code){

        // The code received here is dropped. The shared handler always sees 0.
        on_Create_Document_Finished (data, 0);
    }



}
