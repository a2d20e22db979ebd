package il.co.quatevo.ux.sales;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.Gson;
import il.co.quatevo.R;
import il.co.quatevo.adapters.AlternativeItemsAdapter;
import il.co.quatevo.adapters.UDFDocumentAdapter;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.objects.DocumentType;
import il.co.quatevo.objects.LastDocument;
import il.co.quatevo.old_lib.objects.BPAddresses;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.ContactPerson;
import il.co.quatevo.old_lib.objects.ContactPersonList;
import il.co.quatevo.old_lib.objects.Employee;
import il.co.quatevo.old_lib.objects.Project;
import il.co.quatevo.old_lib.objects.ShipTypeList;
import il.co.quatevo.old_lib.objects.Territories;
import il.co.quatevo.old_lib.objects.udf.DocumentUDF;
import il.co.quatevo.old_lib.tasks.TaskGetEmployeeList;
import il.co.quatevo.old_lib.tasks.TaskGetProjectsAndTerritoriesList;
import il.co.quatevo.old_lib.tasks.TaskGetShipTypeList;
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
import il.co.quatevo.old_lib.tasks.bp_card.TaskGetBPCardAddresses;
import il.co.quatevo.old_lib.tasks.service_call.Task_Service_Call_Relationship_Add;
import il.co.quatevo.old_lib.tasks.udf.Task_Get_Document_UDF_List;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.Dialog_ExpandedSearch;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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
        DialogInterface.OnDismissListener, Task_Get_ItemsCost.GetItemsPrice, Dialog_ExpandedSearch.FethExpandItemSearch, Dialog_ExpandedSearch.FethExpandBPSearch {

    /**
     * Static, so it is shared by every Sales instance and outlives any one of them; the dialog
     * writes UDF values into it on save.
     */
    public static LastDocument lastDocument;
    private boolean is_udf_pressed = false;
    /**
     * When true, the UDF tab shows mDataSet_udf again without requesting it.
     */
    private boolean is_udf_restorable = false;
    public int globalDocumentType = 0;
    /**
     * True when the picker was opened from the delivery date, false when it was opened from the
     * posting date.
     */
    private boolean isDeliveryDate = true;
    //drop down adapters:
    private ArrayAdapter<DocumentType> adapter;
    private BPCard passedBp;

    /*
    Additional options variables
     */
    private RecyclerView udf_recycler_view;
    private BPAddresses mShipAddress;
    private ArrayList<Territories> mTerritoryList;
    private BPAddresses mBillAddress;
    private ContactPerson selectedContactPerson;
    private String customer_ref_no;
    public String document_delivery_date;
    Double document_global_discount;
    private String additional_options_address_to_ship;
    private String additional_options_address_to_bill;
    private ArrayList<DocumentUDF> mDataSet_udf;
    private ShipTypeList mShipTypeList;
    private ShipTypeList.List mSelectedShipTypeList;
    private Territories mSelectedTerritory;
    private String globalPostingDateDoc;
    protected Employee mSelectedEmployee;
    private Project mProject;
    private GeneralRoomHandler generalRoomHandler;
    protected ArrayList<Employee> mEmployeeArrayList;
    private Project.List mSelectedProject;
    /**
     * Dialog that edits the document header options. It reads and writes Sales fields directly, so
     * values outlive the dialog and each new instance rebuilds its views from them.
     */
    public class DialogDocumentAdditionalOptions extends Dialog {

        private LinearLayout general_btn;
        private LinearLayout udf_btn;
        private LinearLayout address_view_btn;
        private LinearLayout navigation_buttons_layout;
        private LinearLayout general_layout;
        private LinearLayout udf_layout;
        private LinearLayout addresses_layout;
        private Spinner additional_options_dialog_ship_spinner;
        private Spinner additional_options_dialog_bill_spinner;
        private TextView delivery_date_tv;
        private TextView posting_date_tv;
        private ImageButton save_btn;
        private Spinner contacts_spiner;
        private Spinner ownerSpinner;
        private Spinner projectSpinner;
        private Spinner shipTypeListSpinner;
        private Button btnSelectTerritory;
        private EditText sales_additional_options_address_to_bill_et;
        private EditText sales_additional_options_address_to_ship_et;
        private ContactPersonList contactPersonList;

        public DialogDocumentAdditionalOptions() {

            super(Sales.this, R.style.CustomDialogStyle);

            //references:
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.document_additional_options_dialog_layout);
            // Keeps the soft keyboard hidden when the dialog opens, even though the dialog
            // contains text fields.
            getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            general_btn = findViewById(R.id.document_additional_options_dialog_general_btn);
            udf_btn = findViewById(R.id.document_additional_options_dialog_udf_btn);
            address_view_btn = findViewById(R.id.address_view_btn);
            navigation_buttons_layout = findViewById(R.id.document_additional_options_dialog_navigation_buttons_container);
            general_layout = findViewById(R.id.document_additional_options_dialog_general_layout);
            udf_layout = findViewById(R.id.document_additional_options_dialog_user_defined_fileds_layout);
            addresses_layout = findViewById(R.id.document_additional_options_dialog_addresses_layout);
            udf_recycler_view = findViewById(R.id.document_additional_options_dialog_user_defined_fileds_recycler);
            additional_options_dialog_ship_spinner = findViewById(R.id.additional_options_dialog_ship_spinner);
            additional_options_dialog_bill_spinner = findViewById(R.id.additional_options_dialog_bill_spinner);
            delivery_date_tv = findViewById(R.id.document_additional_options_dialog_delivery_date_tv);
            posting_date_tv = findViewById(R.id.document_additional_options_dialog_posting_date_tv);
            save_btn = findViewById(R.id.document_additional_options_dialog_save);
            contacts_spiner = findViewById(R.id.document_additional_options_dialog_contacts_spinner);
            ownerSpinner = findViewById(R.id.document_additional_options_dialog_owner_spinner);
            projectSpinner = findViewById(R.id.document_additional_options_dialog_project_spinner);
            shipTypeListSpinner = findViewById(R.id.document_additional_options_dialog_shipTypeListSpinner);
            sales_additional_options_address_to_bill_et = findViewById(R.id.sales_additional_options_address_to_bill_et);
            sales_additional_options_address_to_ship_et = findViewById(R.id.sales_additional_options_address_to_ship_et);
            btnSelectTerritory = findViewById(R.id.btn_select_territory);

            // Re-read from the database every time the dialog is built, replacing any list fetched
            // from the network earlier. A null result keeps the territory button disabled until a
            // list arrives.
            mTerritoryList = (ArrayList<Territories>) generalRoomHandler.getAllChildTerritories();
            if (mTerritoryList == null) {
                btnSelectTerritory.setEnabled(false);
            }
            //toolbar buttons:
            ImageButton toggle_drawer_btn = findViewById(R.id.bp_dialog_toggle_drawer_btn);
            ImageButton close_dialog_btn = findViewById(R.id.bp_dialog_close_dialog);

            //general layout:
            EditText num_at_card = findViewById(R.id.num_at_card);

            //init customer ref no:
            if (customer_ref_no != null) {
                num_at_card.setText(customer_ref_no);
            }

            //init additional options addresses:
            if (additional_options_address_to_bill != null) {
                sales_additional_options_address_to_bill_et.setText(additional_options_address_to_bill);
            }
            if (additional_options_address_to_ship != null) {
                sales_additional_options_address_to_ship_et.setText(additional_options_address_to_ship);

            }
            udf_recycler_view.setHasFixedSize(true);
            udf_recycler_view.setLayoutManager(new LinearLayoutManager(Sales.this));

            // Contacts are loaded only for a passed card with a non-empty name and code; otherwise
            // the contact spinner gets no adapter.
            if (passedBp != null) {
                if (!passedBp.getCardName().isEmpty()
                        && !passedBp.getCardCode().isEmpty()) {
                    // contactPersonList belongs to this dialog instance, so contacts are read from
                    // the database once for each dialog.
                    if (contactPersonList == null) {
                        contactPersonList = new ContactPersonList();
                        contactPersonList.setContactPerson_list((ArrayList<ContactPerson>) generalRoomHandler.getContactsByCardCode(0, passedBp.getCardCode()));

                    }
                    final ArrayList<ContactPerson> contacts = contactPersonList.getContactPersonList();
                    ContactPerson tmp_contact = new ContactPerson();
                    tmp_contact.setName(getString(R.string.choose_contact));
                    // The placeholder is inserted at index 0 of the list that backs the spinner,
                    // so spinner positions equal list indexes and choosing the first row stores
                    // this placeholder in selectedContactPerson, not null.
                    contacts.add(0, tmp_contact);
                    ArrayAdapter<ContactPerson> con_adapter = new ArrayAdapter<>(Sales.this, android.R.layout.simple_list_item_1, contacts);
                    con_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    contacts_spiner.setAdapter(con_adapter);
                    //if previously selected contact - show it as selected:
                    if (selectedContactPerson != null) {
                        for (int i = 0; i < contacts.size(); i++) {
                            // Contacts are matched by contact code and the first hit wins. If none
                            // matches, the spinner stays on the placeholder row.
                            if (selectedContactPerson.getContactCode() == contacts.get(i).getContactCode()) {
                                contacts_spiner.setSelection(i);
                                break;
                            }
                        }
                    }
                    contacts_spiner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            selectedContactPerson = contacts.get(position);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                }
            }
            // manage document delivery date:
            if (document_delivery_date == null) {
                document_delivery_date = AppUtils.getTodayDate();
            }
            String date_text = getString(R.string.sales_delivery_date_tv_hint) + " " + document_delivery_date;
            delivery_date_tv.setText(date_text);
            if (globalPostingDateDoc == null) {
                globalPostingDateDoc = AppUtils.getTodayDate();
            }
            String posting_text = getString(R.string.generalLedgerFragment_recycler_header_reference_date) + " " + globalPostingDateDoc;
            posting_date_tv.setText(posting_text);

            // The flag records which of the two dates the picker was opened for. Setting it after
            // opening the picker is enough, because a date only arrives once the user confirms
            // one.
            delivery_date_tv.setOnClickListener(view -> {
                showDatePickerDialog(view);
                isDeliveryDate = true;
            });

            posting_date_tv.setOnClickListener(view -> {
                showDatePickerDialog(view);
                isDeliveryDate = false;

            });

            toggle_drawer_btn.setOnClickListener(view -> toggleDrawer());

            close_dialog_btn.setOnClickListener(view -> {
                //call manual dismiss method:
                dismiss();
            });

            general_btn.setOnClickListener(view -> {
                general_layout.setVisibility(View.VISIBLE);
                udf_layout.setVisibility(View.GONE);
                addresses_layout.setVisibility(View.GONE);
            });

            udf_btn.setOnClickListener(view -> {
                general_layout.setVisibility(View.GONE);
                udf_layout.setVisibility(View.VISIBLE);
                addresses_layout.setVisibility(View.GONE);
                int doc_type = globalDocumentType;
                // A restorable set is shown as it is, without a network call, so values edited
                // earlier stay visible.
                if (is_udf_restorable) {
                    //not going to call the Web Service - just reload the Data Set so that
                    //the changed data will echo:
                    udf_recycler_view.setAdapter(new UDFDocumentAdapter(Sales.this, mDataSet_udf, false));
                } else {
                    //get document User Defined Fields:
                    //new set of udf needed:
                    //check if current set of Data Set is not empty:
                    if (mDataSet_udf != null && mDataSet_udf.size() > 0) {
                        udf_recycler_view.setAdapter(new UDFDocumentAdapter(Sales.this, mDataSet_udf, false));
                    } else {
                        // Both branches start the same fetch. The flag only records that a fetch
                        // was requested at least once, so each tap on an empty set starts another
                        // request.
                        if (!is_udf_pressed) {
                            // The document type is passed in its string form as the second
                            // argument.
                            new Task_Get_Document_UDF_List(Sales.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, String.valueOf(doc_type));
                            is_udf_pressed = true;
                        } else {
                            new Task_Get_Document_UDF_List(Sales.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, String.valueOf(doc_type));
                        }
                    }
                }
            });

            address_view_btn.setOnClickListener(view -> {
                general_layout.setVisibility(View.GONE);
                udf_layout.setVisibility(View.GONE);
                addresses_layout.setVisibility(View.VISIBLE);
                // Only ErrorCode 0 changes anything. The local address table is cleared before the
                // new rows go in, so it holds only this card's addresses, which are then handed to
                // set_address_list. Any other code or a JSON error leaves the table and the
                // spinners as they were.
                TaskGetBPCardAddresses taskGetBPCardAddresses = new TaskGetBPCardAddresses(Sales.this, result -> {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject responseParser = jsonObject.getJSONObject("Error");
                        if (responseParser.getInt("ErrorCode") == 0) {
                            generalRoomHandler.clearBpAddressTable();
                            ArrayList<BPAddresses> addresses = new ArrayList<>();
                            JSONArray addressesArray = jsonObject.getJSONArray("bpa_list");
                            for (int i = 0; i < addressesArray.length(); i++) {
                                BPAddresses bpAddresses = new Gson().fromJson(addressesArray.get(i).toString(), BPAddresses.class);
                                addresses.add(bpAddresses);
                            }
                            generalRoomHandler.insertBPAddresses(addresses);
                            set_address_list(addresses);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });
                taskGetBPCardAddresses.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, passedBp.getCardCode());
            });

            save_btn.setOnClickListener(view -> {
                if (udf_recycler_view != null) {
                    if (udf_recycler_view.getAdapter() != null) {
                        // The adapter's data set is read back so edits made in the UDF rows are
                        // kept. It is copied to lastDocument only when non-empty, and only UDF
                        // adapters are ever attached to this recycler.
                        mDataSet_udf = ((UDFDocumentAdapter) udf_recycler_view.getAdapter()).getDataSet();
                        if (!mDataSet_udf.isEmpty()) {
                            if (lastDocument != null) {
                                lastDocument.save_udf_to_last_document(mDataSet_udf);
                            }
                        }
                    }
                }
                String address_to_bill = sales_additional_options_address_to_bill_et.getText().toString().trim();
                String address_to_ship = sales_additional_options_address_to_ship_et.getText().toString().trim();
                // A blank field does not clear the stored address; the last non-blank text is kept
                // and written again on the next save.
                if (!address_to_bill.isEmpty()) {
                    additional_options_address_to_bill = address_to_bill;
                }
                if (!address_to_ship.isEmpty()) {
                    additional_options_address_to_ship = address_to_ship;
                }
                // Unlike the addresses, the customer reference is always overwritten, so clearing
                // the field stores an empty string.
                customer_ref_no = num_at_card.getText().toString().trim();

                // The dialog closes before the draft is written; every value used below has
                // already been copied into Sales fields, so nothing is read from the views
                // afterwards.
                dismiss();
                if (mDocumentDetails != null) {
                    // The stored draft is rewritten only when document details exist and $_id is
                    // non-zero; otherwise the values live only in the Sales fields.
                    if ($_id != 0) {
                        mDocumentDetails.doc.Address = additional_options_address_to_bill;
                        mDocumentDetails.doc.Address2 = additional_options_address_to_ship;
                        // Each unset selection falls back to a fixed value: null for the address
                        // codes, 0 for contact, sales person and transport code, and an empty
                        // string for the project.
                        mDocumentDetails.doc.BillToCode = mBillAddress != null ? mBillAddress.getAddressId() : null;
                        mDocumentDetails.doc.ContactPersonCode = selectedContactPerson != null ? selectedContactPerson.getContactCode() : 0;
                        mDocumentDetails.doc.DateDelivery = document_delivery_date;
                        mDocumentDetails.doc.DatePosting = globalPostingDateDoc;
                        mDocumentDetails.doc.DiscountPercent = document_global_discount;
                        mDocumentDetails.doc.NumAtCard = customer_ref_no;
                        mDocumentDetails.doc.OwnerId = mSelectedEmployee.getEmployeeID();
                        mDocumentDetails.doc.ProjectID = mSelectedProject != null ? mSelectedProject.PrjCode : "";
                        mDocumentDetails.doc.SalesPersonCode = mCurrentAgent != null ? mCurrentAgent.getSlpCode() : 0;
                        mDocumentDetails.doc.ShipToCode = mShipAddress != null ? mShipAddress.getAddressId() : null;
                        mDocumentDetails.doc.TrnspCode = mSelectedShipTypeList != null ? mSelectedShipTypeList.TrnspCode : 0;

                        mSavedDocument.update("sale", $_id, mDocumentDetails.doc);
                    }
                }
            });

            // Employees, ship types and projects are loaded on the serial executor, so these
            // requests run one after another. UDF and address requests use the thread pool
            // instead.
            if (mEmployeeArrayList == null) {
                new TaskGetEmployeeList(Sales.this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            } else {
                setEmployeeList(mEmployeeArrayList);
            }
            // The parsed object is cached whenever parsing yields one, so later dialogs skip this
            // request. The spinner is filled only when the response has a List.
            if (mShipTypeList == null) {
                TaskGetShipTypeList mTaskGetShipTypeList = new TaskGetShipTypeList(Sales.this, result -> {
                    mShipTypeList = new Gson().fromJson(result, ShipTypeList.class);
                    if (mShipTypeList != null) {
                        if (mShipTypeList.List != null) {
                            setShipTypeList(mShipTypeList);
                        }
                    }
                });
                mTaskGetShipTypeList.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            } else {
                setShipTypeList(mShipTypeList);
            }
            // The cached path is taken only when both projects and territories are held; if either
            // is missing, the combined list is requested again.
            if (mProject != null && mTerritoryList != null) {
                setProjectList(mProject);
                btnSelectTerritory.setEnabled(true);
                btnSelectTerritory.setOnClickListener(v -> {
                    // Picking a territory stores it and shows its description on the button. The
                    // same wiring is repeated after a network load below.
                    DialogSelectTerritory dialogSelectTerritory = DialogSelectTerritory.getInstance(mTerritoryList, territories -> {
                        mSelectedTerritory = territories;
                        btnSelectTerritory.setText(mSelectedTerritory.Descript);
                    });
                    dialogSelectTerritory.show(getSupportFragmentManager(), DialogSelectTerritory.class.getSimpleName());
                });
                // A territory chosen in an earlier dialog is shown on the button again.
                if (mSelectedTerritory != null) {
                    btnSelectTerritory.setText(mSelectedTerritory.Descript);
                }
            } else {
                TaskGetProjectsAndTerritoriesList taskGetProjectsList = new TaskGetProjectsAndTerritoriesList(Sales.this, result -> {
                    // A project list parsed earlier is kept; only the territories are taken from
                    // this response.
                    if (mProject == null) {
                        mProject = new Gson().fromJson(result, Project.class);
                    }
                    if (mProject != null) {
                        if (mProject.List != null) {
                            setProjectList(mProject);
                        }
                    }
                    // Territories are rebuilt from the response only when none are held. A parse
                    // error partway keeps the entries read so far, and the button is enabled even
                    // if the list ends up empty.
                    if (mTerritoryList == null || mTerritoryList.isEmpty()) {
                        mTerritoryList = new ArrayList<>();
                        try {
                            JSONObject json = new JSONObject(result);
                            JSONArray jsonArray = json.getJSONArray("Territories");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jTerritory = (JSONObject) jsonArray.get(i);
                                Territories territory = new Territories();
                                // The key name differs from the field name and is read exactly as
                                // written here.
                                territory.TerritoryID = jTerritory.getInt("TerritryID");
                                territory.Parent = jTerritory.getInt("Parent");
                                territory.Descript = jTerritory.getString("Descript");
                                mTerritoryList.add(territory);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        btnSelectTerritory.setEnabled(true);
                        btnSelectTerritory.setOnClickListener(v -> {
                            DialogSelectTerritory dialogSelectTerritory = DialogSelectTerritory.getInstance(mTerritoryList, territories -> {
                                mSelectedTerritory = territories;
                                btnSelectTerritory.setText(mSelectedTerritory.Descript);
                            });
                            dialogSelectTerritory.show(getSupportFragmentManager(), DialogSelectTerritory.class.getSimpleName());
                        });
                    }
                });
                taskGetProjectsList.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            }
        }

    }

}
