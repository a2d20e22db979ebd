package il.co.quatevo.ux.sales;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import il.co.quatevo.R;
import il.co.quatevo.adapters.AlternativeItemsAdapter;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.db.last_document.LastDocumentHandler;
import il.co.quatevo.objects.DocumentType;
import il.co.quatevo.objects.LastDocument;
import il.co.quatevo.old_lib.objects.BPAddresses;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.BatchNumber;
import il.co.quatevo.old_lib.objects.ContactPerson;
import il.co.quatevo.old_lib.objects.Document;
import il.co.quatevo.old_lib.objects.Employee;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.objects.ItemSerialDetails;
import il.co.quatevo.old_lib.objects.Project;
import il.co.quatevo.old_lib.objects.SalesMan;
import il.co.quatevo.old_lib.objects.Send_later;
import il.co.quatevo.old_lib.objects.ShipTypeList;
import il.co.quatevo.old_lib.objects.Territories;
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
import il.co.quatevo.ux.Dialog_ExpandedSearch;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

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
        DialogInterface.OnDismissListener,
        Task_Get_ItemsCost.GetItemsPrice,
        Dialog_ExpandedSearch.FethExpandItemSearch,
        Dialog_ExpandedSearch.FethExpandBPSearch {

    private String customer_ref_no;
    private String additional_options_address_to_bill;
    private String additional_options_address_to_ship;
    public String document_delivery_date;
    private BPAddresses mBillAddress;
    private BPAddresses mShipAddress;
    private String action;
    /**
     * Set by the alert's confirm button and reset once the document is built.
     */
    private boolean alertConfirmed = false;
    private Intent intent;
    protected Employee mSelectedEmployee;
    private Project.List mSelectedProject;
    private ShipTypeList.List mSelectedShipTypeList;
    private Territories mSelectedTerritory;
    private boolean is_from_special_price = false;
    private String globalPostingDateDoc = null;
    private int docTypeForPurchaseModule = 0;
    private boolean isSuppliersModuleEnabled = false;
    private BPCard passedBp;

    private boolean is_edit_document = false;
    /**
     * 0 means there is no existing document to update or modify.
     */
    private int doc_num_to_update;
    private boolean is_modify_draft = false;

    public int globalDocumentType = 0;
    /**
     * null means no sales warehouse has been chosen for the current document yet.
     */
    private String salesWarehouseCode = null;
    /**
     * null means no returns warehouse has been chosen for the current document yet.
     */
    private String returnsWarehouseCode = null;

    private ContactPerson selectedContactPerson;

    private ArrayAdapter<DocumentType> adapter;
    private ArrayList<DocumentUDF> mDataSet_udf;

    private ArrayList<BatchNumber> selectedBatchNumbers;
    private ArrayList<ItemSerialDetails> selectedSerialNumbers;
    private SDDBHandler sddbHandler;
    private LastDocumentHandler handler;
    private GeneralRoomHandler generalRoomHandler;

    ArrayList<Item> destList;

    /**
     * Date picked in the calendar dialog; it takes precedence over document_delivery_date when the
     * document is built.
     */
    String date_from_calender_dialog;
    /**
     * Static, so one value is shared by every instance of this screen.
     */
    public static LastDocument lastDocument;


    /**
     * Builds a Document from the screen state and either sends it or queues it offline. Each gate
     * before the build (alert, warehouse choice, delivery date) shows a dialog and returns; the
     * dialog's confirm action calls this method again. The answer is kept in a field
     * (alertConfirmed, returnsWarehouseCode, salesWarehouseCode, document_delivery_date) so that
     * gate is passed on re-entry.
     */
    private void createDocument() {

        Document document; // this is the document that will be sent to the service layer

        if (destList != null && destList.isEmpty()) {
            Toast.makeText(this, getResources().getString(R.string.sales_toast_cant_create_empty_document), Toast.LENGTH_LONG).show();
            return;
        }

        // A non-empty alert text must be confirmed once per document. The confirm button sets
        // alertConfirmed and re-enters.
        if (!mSettingsPreferences.getString("alert_message_for_document", "").isEmpty()) {
            if (!alertConfirmed) {
                new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                        .setTitle(getString(R.string.alert_before_create_document))
                        .setMessage(mSettingsPreferences.getString("alert_message_for_document", ""))
                        .setPositiveButton("הפק", (d, i) -> {
                            alertConfirmed = true;
                            createDocument();
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();

                return;
            }
        }

        // Type 5 reads its warehouses from "selected_warehouses"; every other type reads
        // "sales_selected_warehouses".
        if (globalDocumentType == 5) {
            Set<String> selectedWarehousesReturns = mSettingsPreferences.getStringSet("selected_warehouses", null);

            if (selectedWarehousesReturns != null) {
                // With exactly one configured code it is used directly, with no dialog. This
                // overwrites any earlier choice.
                if (selectedWarehousesReturns.size() == 1) {
                    try {
                        ArrayList<String> list = new ArrayList<>(selectedWarehousesReturns);
                        returnsWarehouseCode = list.get(0);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (selectedWarehousesReturns.size() > 1) {
                    // Only asks when no code is chosen yet. Re-entry from the OK button finds it
                    // set and skips the dialog.
                    if (returnsWarehouseCode == null) {
                        List<Warehouse> whList = generalRoomHandler.getAllWarehouses();
                        List<Warehouse> selected = new ArrayList<>();

                        // Keep Warehouses objects that match the selected codes
                        for (int i = 0; i < whList.size(); i++) {
                            if (selectedWarehousesReturns.contains(whList.get(i).getWhsCode())) {
                                selected.add(whList.get(i));
                            }
                        }

                        if (selected.size() > 0) {
                            // Preselects the first row to match checked index 0 below, so OK
                            // without tapping a row still yields a code.
                            returnsWarehouseCode = selected.get(0).getWhsCode();

                            // Row text is forced to black so it stays readable on the light dialog
                            // theme used below.
                            ArrayAdapter<Warehouse> adapter = new ArrayAdapter<Warehouse>(getApplicationContext(), android.R.layout.simple_list_item_single_choice, selected) {
                                @Override
                                public View getView(int position, View convertView, ViewGroup parent) {
                                    View view = super.getView(position, convertView, parent);
                                    TextView tv = view.findViewById(android.R.id.text1);
                                    tv.setTextColor(getResources().getColor(android.R.color.black));
                                    return view;
                                }
                            };

                            new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                                    .setTitle(getString(R.string.sales_select_warehouse_title))
                                    .setSingleChoiceItems(adapter, 0, (dialog, i) -> {
                                        Warehouse selectedWarehouse = adapter.getItem(i);
                                        if (selectedWarehouse != null) {
                                            returnsWarehouseCode = selectedWarehouse.getWhsCode();
                                        }
                                    })
                                    .setNegativeButton(android.R.string.cancel, (dialog, i) -> {
                                        // Cancel clears the choice and creates nothing; the next
                                        // attempt asks again.
                                        returnsWarehouseCode = null;
                                        dialog.dismiss();
                                    })
                                    .setPositiveButton(android.R.string.ok, (dialog, i) -> {
                                        dialog.dismiss();
                                        createDocument();
                                    })
                                    .setCancelable(false)
                                    .show();

                            return;
                        } else {
                            // None of the configured codes exist in the local warehouse table, so
                            // creation stops.
                            new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                                    .setMessage(getString(R.string.sales_select_warehouse_no_warehouses))
                                    .setPositiveButton(android.R.string.ok, null)
                                    .show();

                            return;
                        }
                    }
                }
            }
        } else {
            Set<String> selectedWarehousesSales = mSettingsPreferences.getStringSet("sales_selected_warehouses", null);

            // "00" means no default warehouse. A real default is added to the candidates. For
            // example, selected {"01"} plus default "02" gives two codes and the dialog is shown.
            // A default equal to the selected code leaves one.
            if (!mSettingsPreferences.getString("default_warehouse_id", "00").equals("00")) {
                if (selectedWarehousesSales != null) {
                    selectedWarehousesSales.add(mSettingsPreferences.getString("default_warehouse_id", "00"));
                }
            }

            if (selectedWarehousesSales != null) {
                if (selectedWarehousesSales.size() == 1) {
                    try {
                        ArrayList<String> list = new ArrayList<>(selectedWarehousesSales);
                        salesWarehouseCode = list.get(0);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (selectedWarehousesSales.size() > 1) {
                    // Same rule as the returns branch: ask only when no sales code has been
                    // chosen.
                    if (salesWarehouseCode == null) {
                        List<Warehouse> whList = generalRoomHandler.getAllWarehouses();
                        List<Warehouse> selected = new ArrayList<>();

                        // Keep Warehouses objects that match the selected codes
                        for (int i = 0; i < whList.size(); i++) {
                            if (selectedWarehousesSales.contains(whList.get(i).getWhsCode())) {
                                selected.add(whList.get(i));
                            }
                        }

                        if (selected.size() > 0) {
                            // Preselects the first row to match checked index 0, as in the returns
                            // branch.
                            salesWarehouseCode = selected.get(0).getWhsCode();

                            ArrayAdapter<Warehouse> adapter = new ArrayAdapter<Warehouse>(getApplicationContext(), android.R.layout.simple_list_item_single_choice, selected) {
                                @Override
                                public View getView(int position, View convertView, ViewGroup parent) {
                                    View view = super.getView(position, convertView, parent);
                                    TextView tv = view.findViewById(android.R.id.text1);
                                    tv.setTextColor(getResources().getColor(android.R.color.black));
                                    return view;
                                }
                            };

                            new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                                    .setTitle(getString(R.string.sales_select_warehouse_title))
                                    .setSingleChoiceItems(adapter, 0, (dialog, i) -> {
                                        Warehouse selectedWarehouse = adapter.getItem(i);

                                        if (selectedWarehouse != null) {
                                            salesWarehouseCode = selectedWarehouse.getWhsCode();
                                        }
                                    })
                                    .setNegativeButton(android.R.string.cancel, (dialog, i) -> {
                                        // Cancel clears the choice and stops creation.
                                        salesWarehouseCode = null;
                                        dialog.dismiss();
                                    })
                                    .setPositiveButton(android.R.string.ok, (dialog, i) -> {
                                        dialog.dismiss();
                                        createDocument();
                                    })
                                    .setCancelable(false)
                                    .show();

                            return;
                        } else {
                            new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                                    .setMessage(getString(R.string.sales_select_warehouse_no_warehouses))
                                    .setPositiveButton(android.R.string.ok, null)
                                    .show();

                            return;
                        }
                    }
                }
            }
        }

        //get dialog for delivery date
        boolean mandatoryDeliveryDate = mPermissionsPreferences.getBoolean("remind_set_delivery_date", false);

        if (mandatoryDeliveryDate) {
            String action = getIntent().getAction();
            // The delivery-date prompt applies only to sales orders and delivery notes, and only
            // while no date is set. After a choice, re-entry skips it.
            if ((action != null && (action.equals("ACTION_SALES_ORDERS") || action.equals("ACTION_SALES_DELIVERY_NOTES"))) && document_delivery_date == null) {
                AlertDialog.Builder selectDeliveryDateDialog = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);

                selectDeliveryDateDialog.setCancelable(false);

                View alertDialogView = getLayoutInflater().inflate(R.layout.dialog_select_delivery_date, null);

                selectDeliveryDateDialog.setView(alertDialogView);

                // An empty listener is needed so the builder creates the button. Its click is
                // replaced after show(), since getButton only returns it once the dialog is shown.
                selectDeliveryDateDialog.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // do nothing just to set a custom button to alert dialog
                });

                AlertDialog dialog = selectDeliveryDateDialog.create();

                dialog.show();

                // Hidden until a suggested date is computed; it is shown again below only for a
                // valid day count.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);

                LinearLayout deliveryToday = alertDialogView.findViewById(R.id.delivery_date_today);

                LinearLayout deliveryChooseDate = alertDialogView.findViewById(R.id.delivery_date_choose_date);

                TextView deliveryDaysText = alertDialogView.findViewById(R.id.delivery_days_text);

                int deliveryDays = mSettingsPreferences.getInt("delivery_date_day", 0);

                String deliveryDayFormatted = null;

                // Only 1 to 31 days yields a suggestion. The default 0, or anything outside the
                // range, hides the text and leaves just "today" and "choose date".
                if (deliveryDays > 0 && deliveryDays <= 31) {
                    Calendar c = Calendar.getInstance();

                    // Calendar is lenient by default, so going past the last day of the year rolls
                    // into the next year. For example, day 364 plus 5 becomes day 369, which
                    // normalises to early January.
                    c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) + deliveryDays);

                    try {
                        // move the delivery day off non-business days
                        Set<String> activeDays = mSettingsPreferences.getStringSet("active_days", null);

                        // When active days are configured they decide the move. Otherwise only
                        // Saturday is skipped, moving the date to Sunday.
                        if (activeDays != null && activeDays.size() > 0) {
                            validateBusinessDay(activeDays, c);
                        } else {
                            if (c.get(Calendar.DAY_OF_WEEK) == (Calendar.SATURDAY)) {
                                c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) + 1);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    @SuppressLint("SimpleDateFormat") SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

                    deliveryDayFormatted = sdfDate.format(c.getTime());

                    deliveryDaysText.setText(String.format("%s: %s", getString(R.string.permissions_settings_activity_reminder_delivery_date_message), deliveryDayFormatted));

                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);

                    String finalDeliveryDayFormatted = deliveryDayFormatted;
                    AlertDialog finalDialog = dialog;
                    // Replacing the listener keeps the dialog from closing before the date is
                    // stored; it is dismissed here explicitly.
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
                        finalDialog.dismiss();

                        document_delivery_date = finalDeliveryDayFormatted;

                        createDocument();
                    });
                } else {
                    deliveryDaysText.setVisibility(View.GONE);
                }

                AlertDialog finaldialog1 = dialog;
                deliveryToday.setOnClickListener(view -> {
                    finaldialog1.dismiss();

                    // "Today" sets the date and re-enters, passing this gate.
                    document_delivery_date = AppUtils.getTodayDate();

                    createDocument();
                });

                // Picking a date here only stores and shows it; the dialog stays open and nothing
                // is created. The user must still tap "today" or OK to re-enter, and the picked
                // date then wins.
                deliveryChooseDate.setOnClickListener(view -> {
                    Calendar myCalendar = Calendar.getInstance();

                    DatePickerDialog.OnDateSetListener date = (view1, year, monthOfYear, dayOfMonth) -> {

                        // monthOfYear is 0-based like Calendar.MONTH, so it is set unchanged.
                        myCalendar.set(Calendar.YEAR, year);
                        myCalendar.set(Calendar.MONTH, monthOfYear);
                        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        @SuppressLint("SimpleDateFormat") String myFormat = "dd/MM/yyyy";
                        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);

                        date_from_calender_dialog = sdf.format(myCalendar.getTime());

                        deliveryDaysText.setText(String.format("%s: %s", getString(R.string.permissions_settings_activity_reminder_delivery_date_message), date_from_calender_dialog));
                    };

                    new DatePickerDialog(this, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                });

                // Creation waits for a choice in the dialog, which calls this method again.
                return;
            } // if
        } // if

        // Created lazily on first use.
        if (handler == null) {
            handler = new LastDocumentHandler(this);
        }

        SalesMan mSalesMan = handler.getActiveSalesMan();

        int supplierGoodsReceiptPO_ActivityRoot = globalDocumentType;

        /**
         * Only bin allocate in case of final document creation
         * In case of creating draft document, the
         * check will be skipped
         * */
        if (isCreatingDraftDocument == false) {
            Warehouse userSelectedWarehouse = generalRoomHandler.getWarehouse(mSettingsPreferences.getString("default_warehouse_id", "00"));

            if (userSelectedWarehouse != null) {
                // Bin allocation is enforced only for final documents, on goods receipt PO or
                // types 5 and 6, when the default warehouse uses bins.
                if ((intent != null && intent.getAction() != null &&
                        intent.getAction().equals("ACTION_PURCHASES_GOODS_RECEIPT_PO") && userSelectedWarehouse.IsBinAllocation) ||
                        (supplierGoodsReceiptPO_ActivityRoot == 6 && userSelectedWarehouse.IsBinAllocation) ||
                        (supplierGoodsReceiptPO_ActivityRoot == 5 && userSelectedWarehouse.IsBinAllocation)) {
                    // The first item without a bin allocation list blocks creation. A notice is
                    // shown and nothing re-enters.
                    for (int i = 0; i < destList.size(); i++) {
                        if (destList.get(i).getBinAllocationList() == null) {
                            final Dialog dialog = new Dialog(this);
                            dialog.setContentView(R.layout.dialog_bin_location);

                            Button ok = dialog.findViewById(R.id.btn_ok);

                            ok.setOnClickListener(v -> dialog.dismiss());

                            dialog.show();
                            return;
                        }
                    }
                }
            }
        }


        // ## 1 ##
        // set BP
        BPCard mBusinessPartner = passedBp;

        // create new Document
        document = new Document(this);

        // set BP for current Document
        document.setBPCard(mBusinessPartner);

        // set salesMan for current Document
        if (mPermissionsPreferences.getBoolean("force_agent_to_doc", true))
            document.setSlp(mSalesMan);

        // set customer reference no.
        if (customer_ref_no != null)
            if (!customer_ref_no.equals(""))
                document.setNumAtCard(customer_ref_no);

        // customize address 1
        if (additional_options_address_to_bill != null) {
            document.setAddress(additional_options_address_to_bill);
        }

        // customize address 2
        if (additional_options_address_to_ship != null) {
            document.setAddress2(additional_options_address_to_ship);
        }

        // Explicit null keeps an address code from a previous selection off this document.
        if (mBillAddress != null) {
            document.BillToCode = mBillAddress.getAddressId();
        } else
            document.BillToCode = null;

        if (mShipAddress != null) {
            document.ShipToCode = mShipAddress.getAddressId();
        } else
            document.ShipToCode = null;

        // set contact person for current document
        if (selectedContactPerson == null) {
            // 0 stands for no contact person.
            document.setContactPersonCode(0);
        } else {
            document.setContactPersonCode(selectedContactPerson.getContactCode());
        }

        // A date picked in the calendar dialog takes precedence and overwrites
        // document_delivery_date, even when the user then tapped "today" or the suggested date to
        // continue.
        if (date_from_calender_dialog != null)
            if (!date_from_calender_dialog.equals(""))
                document_delivery_date = date_from_calender_dialog;

        if (document_delivery_date != null) {
            document.setDateDelivery(document_delivery_date);
        } else {
            // set today date delivery date
            document.setDateDelivery(AppUtils.getTodayDate());
        }

        // Posting date defaults to today when none was chosen.
        if (globalPostingDateDoc != null)
            document.setDatePosting(globalPostingDateDoc);
        else
            document.setDatePosting(AppUtils.getTodayDate());

        // set ILS (₪) currency
        document.setDocCurrency("ILS");

        // set document type (order, invoice, delivery note,...)
        // check for purchase module

        if (isSuppliersModuleEnabled) {
            // The purchase module supplies its own document type instead of globalDocumentType.
            document.setDocumentType(docTypeForPurchaseModule);
        } else {
            document.setDocumentType(globalDocumentType);
        }

        // set document discount percent
        document.setDiscountPrecent(lastDocument.getDocumentDiscount());

        getSharedPreferences("current_document", MODE_PRIVATE);

        // set document comments
        document.setComment(lastDocument.getComments());

        // set document owner
        if (mSelectedEmployee != null)
            document.ownerId = mSelectedEmployee.getEmployeeID();
        else
            document.ownerId = 0;

        if (mSelectedProject != null)
            document.projectID = mSelectedProject.PrjCode;
        else
            document.projectID = null;

        // 0 stands for no shipping type.
        if (mSelectedShipTypeList != null)
            document.trnspCode = mSelectedShipTypeList.TrnspCode;
        else
            document.trnspCode = 0;

        if (mSelectedTerritory != null)
            document.PickRmrk = String.valueOf(mSelectedTerritory.TerritoryID);
        else
            document.PickRmrk = null;

        // set document custom warehouse if exists
        String customWarehouseId = mSettingsPreferences.getString("default_warehouse_id", "00");

        // Later calls overwrite earlier ones. The sales or returns code chosen in the gates wins
        // over the default warehouse.
        if (!customWarehouseId.equals("00"))
            document.setDefaultWarehouse(customWarehouseId);

        // set returns warehouse
        if (returnsWarehouseCode != null) {
            document.setDefaultWarehouse(returnsWarehouseCode);
        }
        // Cleared so the next document asks for a warehouse again instead of reusing this choice.
        returnsWarehouseCode = null;

        // set sales warehouse
        if (salesWarehouseCode != null) {
            document.setDefaultWarehouse(salesWarehouseCode);
        }
        // Cleared for the same reason as the returns code.
        salesWarehouseCode = null;

        // Reset only after every gate has passed, so a later gate's re-entry does not repeat the
        // alert but the next document does.
        alertConfirmed = false;

        // doc_num_to_update of 0 means no target document, so neither update nor draft
        // modification is marked.
        if (is_edit_document && doc_num_to_update != 0) {
            document.setUpdateDocument(true);
            document.setDocNumToUpdate(doc_num_to_update);
        }

        if (is_modify_draft && doc_num_to_update != 0) {
            document.setModifyDraft(true);
            document.setDocNumToUpdate(doc_num_to_update);
        }

        if (isCreatingDraftDocument == true) {
            document.setDraftDocument(true);
        }

        if (is_from_special_price) {
            document.setIs_from_special_price(true);
        }

        // Items are added in list order.
        for (int i = 0; i < destList.size(); i++) {
            document.setItem(destList.get(i));
        }

        // Serial and batch lists are attached only when non-empty.
        if (selectedSerialNumbers != null && selectedSerialNumbers.size() > 0) {
            document.setSerial_number_list(selectedSerialNumbers);
        }

        if (selectedBatchNumbers != null && selectedBatchNumbers.size() > 0) {
            document.setBatch_number_list(selectedBatchNumbers);
        }

        if (mDataSet_udf != null && !mDataSet_udf.isEmpty()) {
            document.setUdfObject(mDataSet_udf);
        }

        // Offline, the document is queued only after the user confirms. Cancel leaves the screen
        // as is and sends nothing.
        if (!AppUtils.isDeviceOnline(this)) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.sales_no_internet_connection_snack_bar))
                    .setMessage(getString(R.string.sales_no_internet_send_later_message))
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");

                        Date date = new Date();

                        // Splitting on the space gives the "dd/MM/yyyy" part at index 0 and the
                        // "HH:mm" part at index 1.
                        String[] currentDate = formatter.format(date).split(" ");

                        // the Send_later object used to save document to db
                        Send_later sendLaterDocument = new Send_later();

                        sendLaterDocument.documentJson = document.createDocumentJSON().toString();
                        sendLaterDocument.docType = getDocumentType();
                        sendLaterDocument.status = "waiting";
                        sendLaterDocument.sendDate = currentDate[0];
                        sendLaterDocument.sendTime = currentDate[1];

                        // sendType 1 is a new document, 2 an update and 3 a draft modification.
                        // docNum is stored only for 2 and 3.
                        if (document.isUpdateDocument()) {
                            sendLaterDocument.sendType = 2;
                            sendLaterDocument.docNum = document.getDocNumToUpdate();
                        } else if (document.isModifyDraft()) {
                            sendLaterDocument.sendType = 3;
                            sendLaterDocument.docNum = document.getDocNumToUpdate();
                        } else {
                            sendLaterDocument.sendType = 1;
                        }

                        // get instance of sddbhandler and save document to local database
                        sddbHandler = SDDBHandler.getInstance(this);
                        sddbHandler.insertSendLaterDocument(sendLaterDocument);
                        // The screen is cleared only after the document is stored in the
                        // send-later table.
                        clearDocument();
                    }).setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else {

            // Action buttons are disabled before sending so a second tap cannot send the same
            // document twice.
            setAllFabEnabled(false);

            document.sendDocument(this);
        }

    }// end of method ======

} // end of main class
