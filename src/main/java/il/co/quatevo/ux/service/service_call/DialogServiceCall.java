/*
 * Shows a dialog for viewing, editing or creating a service call, filled from a ServiceCall, from
 * a calendar WeekViewEvent, or from defaults plus an optional document copy when neither is given.
 * onCreateView reads the arguments, and onViewCreated creates the shared helpers in
 * initializeDialog before initializeViews binds and fills the widgets and starts the status-type
 * download. It then wires the drawer buttons, each of which shows one section and starts an async
 * task for that section's data. Task results arrive through the callback methods or inner
 * AsyncTask onPostExecute and fill spinners and recycler lists. Save validates the form, then
 * sends an update request built from the widgets or an add request carrying a new ServiceCall's
 * JSON.
 */
package il.co.quatevo.ux.service.service_call;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alamkanak.weekview.WeekViewEvent;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import il.co.quatevo.R;
import il.co.quatevo.adapters.AttachmentFilesAdapter;
import il.co.quatevo.adapters.ServiceCallDialogActivitiesAdapter;
import il.co.quatevo.adapters.ServiceCallEquipmentCardPickerAdapter;
import il.co.quatevo.adapters.ServiceCallExpensesAdapter;
import il.co.quatevo.adapters.Udf_Generic_Adapter;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.objects.DocumentType;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.ContactPerson;
import il.co.quatevo.old_lib.objects.ContactPersonList;
import il.co.quatevo.old_lib.objects.DocumentCopyList;
import il.co.quatevo.old_lib.objects.Employee;
import il.co.quatevo.old_lib.objects.EquipmentCard;
import il.co.quatevo.old_lib.objects.EquipmentCardList;
import il.co.quatevo.old_lib.objects.FileAttachment;
import il.co.quatevo.old_lib.objects.FileAttachmentList;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.objects.RequestValues;
import il.co.quatevo.old_lib.objects.ServiceCall;
import il.co.quatevo.old_lib.objects.ServiceCallEquipmentCard;
import il.co.quatevo.old_lib.objects.ServiceCallExpenses;
import il.co.quatevo.old_lib.objects.ServiceCallExpensesList;
import il.co.quatevo.old_lib.objects.StatusObject;
import il.co.quatevo.old_lib.objects.UDFList;
import il.co.quatevo.old_lib.tasks.activity.TaskGetBPActivities;
import il.co.quatevo.old_lib.tasks.service_call.Task_Add_Service_Call;
import il.co.quatevo.old_lib.tasks.service_call.Task_Get_Equipment_Card;
import il.co.quatevo.old_lib.tasks.service_call.Task_Get_Service_Call_Expenses;
import il.co.quatevo.old_lib.tasks.service_call.Task_Get_Service_Call_UDF_List;
import il.co.quatevo.old_lib.tasks.service_call.Task_Update_Service_Call;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.DialogSelectBPCard;
import il.co.quatevo.ux.DialogSelectItem;
import il.co.quatevo.ux.calendar.CalendarEvent_Dialog;
import il.co.quatevo.ux.calendar.EventParser;
import il.co.quatevo.ux.sales.DialogAttachImageOrFile;
import il.co.quatevo.ux.sales.Sales;
import il.co.quatevo.ux.service.equipment_card.DialogEquipmentCard;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements five task callbacks; each of those tasks is built with this fragment, so its finished
 * method below receives the raw server response string and turns it into list adapters or
 * follow-up dialogs.
 */
public class DialogServiceCall extends DialogFragment implements Task_Get_Equipment_Card.Post_Run_Callback, Task_Update_Service_Call.Post_Run_Callback,
        Task_Get_Service_Call_UDF_List.Post_Run_Callback, Task_Get_Service_Call_Expenses.Post_Run_Callback,TaskGetBPActivities.Post_Run_Callback {

    /**
     * Local Room access used to look up business partner cards, contacts and items by code; it is
     * created in initializeDialog, which must run before initializeViews because initializeViews
     * reads cards through it.
     */
    private GeneralRoomHandler generalRoomHandler;
    private TextView mSubject, mCloseDate, mCreateDate, mEndDate, mStatartDate, cardName_tv, cardCode_tv;
    private EditText mDescription, resolution_tv, service_call_dialog_street, service_call_dialog_city;
    private TextView mStartTime, mEndTime , manufactorSN_et,  internalSN_tv, itemCode_tv, itemName_tv;
    private ImageView equipment_card_msn,equipment_card_sn;
    private LinearLayout main_details_layout, resolution_layout,drawer_layout, calendar_activity_layout, cardName_cv, itemName_cv,
            scheduling_layout, udf_layout, call_expenses_layout, drawer_main_details_btn, drawer_activities_btn
            , drawer_scheduling_btn, drawer_udf_btn, drawer_attachment_btn, attachment_layout, drawer_expenses_btn, drawer_resolution_btn,
            technician_container_layout;
    private RecyclerView activities_recycler, udf_recycler, call_expenses_recycler , recycler_view_attachment;
    private ImageButton save_btn, add_activity_event_btn;
    private FloatingActionButton attachment_add;

    /**
     * The status spinner drives statusObject through its selection listener, and the contact
     * spinner drives selectedContactPerson; both listeners are set only once their adapters are
     * filled.
     */
    private Spinner contact_person_spinner, mSpinnerStatus, technician_spinner;

    private ArrayList<ContactPerson> contactPerson_list;

    /**
     * Wrapper whose list is replaced on each setSelectedBPCard call; contactPerson_list is then
     * taken from it and backs the contact spinner, so positions in the spinner index straight into
     * that list.
     */
    private ContactPersonList contactPersonList;
    private Activity mActivity;
    private SharedPreferences mPermissionsPreferences;
    private ContactPerson selectedContactPerson;
    private ServiceCall mServiceCall;
    /**
     * Stays null until the user-defined-fields tab loads or a save runs; each save path builds an
     * empty adapter first when it is still null, so getEditedItemsList is always available to the
     * update and add tasks.
     */
    private Udf_Generic_Adapter udfAdapter;
    private boolean isTablet;
    /**
     * Being static, this is shared by every instance of the dialog and keeps whatever contact code
     * the last opened call or event assigned; setSelectedBPCard uses it to preselect the matching
     * contact.
     */
    private static int contactCode;
    /**
     * Card code of the loaded call or event; it is handed to the expenses adapter and stays null
     * for a new call.
     */
    private String cardCode;
    /**
     * Call ID of the loaded call or event, sent as the document number when the attachment dialog
     * is opened from the attachments tab.
     */
    private int docNumForAttachment;
    /**
     * Starts as an empty Employee from initializeDialog and is replaced by the technician
     * spinner's selection; the update builders compare its ID with employee_code to decide whether
     * to send a technician change.
     */
    private Employee mSelectedEmployee ;
    private Item selectedItem;
    /**
     * Technician code of the loaded call or event as a string; it is set only in the call and
     * event branches of initializeViews and is compared against the technician spinner's items and
     * selection.
     */
    private String employee_code;
    private ArrayList<StatusObject> status_type_list;
    /**
     * Created empty in initializeDialog, then given the loaded call's status code and name in
     * initializeViews, and later replaced by whichever entry the status spinner selects; save
     * compares its code with the original status.
     */
    private StatusObject statusObject;
    private WeekViewEvent mWeekViewEvent ;
    private CheckBox cb_disp_in_cal;
    /**
     * Optional document passed in when a new call is created from a document; it supplies the
     * partner card code and seeds the expenses list with one entry.
     */
    private DocumentCopyList.DocumentCopy mDocumentCopy;

    /**
     * Returns a bare instance; callers attach the "serviceCall", "weekViewEvent" or
     * "document_copy" Serializable arguments that onCreateView reads, and with none of them the
     * dialog works in create mode.
     */
    public static DialogServiceCall newInstance() {
        return new DialogServiceCall();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cached here because later listeners and tasks use mActivity as their Context, and it
        // must be set before onViewCreated calls initializeDialog.
        mActivity = getActivity();
        // Any of the three arguments may be absent; a missing key leaves its field null, and which
        // fields are non-null decides the edit, calendar or create mode used throughout.
        if(getArguments() != null ){
            mServiceCall = (ServiceCall) getArguments().getSerializable("serviceCall");
            mWeekViewEvent = (WeekViewEvent)getArguments().getSerializable("weekViewEvent");
            mDocumentCopy = (DocumentCopyList.DocumentCopy)getArguments().getSerializable("document_copy");
        }
        // Keeps the soft keyboard closed when the dialog first appears, so it does not cover the
        // form until a field is touched.
        if(getDialog().getWindow() != null)
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return inflater.inflate(R.layout.service_call_details_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initializeDialog creates statusObject, contactPersonList and
        // generalRoomHandler, and isTablet must be read before initializeViews sets the drawer's
        // starting visibility from it.
        initializeDialog();
        isTablet = getResources().getBoolean(R.bool.is_tablet);
        initializeViews(view,mServiceCall,mWeekViewEvent);

        recycler_view_attachment = view.findViewById(R.id.service_call_recycler_view_attachment);
        attachment_add = view.findViewById(R.id.service_call_dialog_attachment_add);
        TextView callID_tv = view.findViewById(R.id.service_call_dialog_callID_et);
        // Picks the displayed call ID from the ServiceCall first, then from the calendar event,
        // and shows "-" in create mode when neither exists.
        callID_tv.setText(mActivity.getString(R.string.service_calls_activity_call_id
                ,mServiceCall != null?mServiceCall.getCallID():
                        mWeekViewEvent == null?"-":mWeekViewEvent.getCallID()));

        // Each drawer button below shows exactly one content section, hides the others and toggles
        // the drawer; on a tablet the drawer starts visible, so picking a section closes it.
        drawer_main_details_btn.setOnClickListener(v -> {
            main_details_layout.setVisibility(View.VISIBLE);
            calendar_activity_layout.setVisibility(View.GONE);
            add_activity_event_btn.setVisibility(View.GONE);
            scheduling_layout.setVisibility(View.GONE);
            udf_layout.setVisibility(View.GONE);
            attachment_layout.setVisibility(View.GONE);
            call_expenses_layout.setVisibility(View.GONE);
            resolution_layout.setVisibility(View.GONE);
            toggleDrawer();
        });
        drawer_activities_btn.setOnClickListener(v -> {
            main_details_layout.setVisibility(View.GONE);
            calendar_activity_layout.setVisibility(View.VISIBLE);
            udf_layout.setVisibility(View.GONE);
            call_expenses_layout.setVisibility(View.GONE);
            attachment_layout.setVisibility(View.GONE);
            resolution_layout.setVisibility(View.GONE);
            scheduling_layout.setVisibility(View.GONE);
            toggleDrawer();
            // The add-activity button is shown only for an existing call or event, since its click
            // handler is installed only in those two branches of initializeViews.
            add_activity_event_btn.setVisibility(mWeekViewEvent != null || mServiceCall != null ? View.VISIBLE : View.GONE);
            // Loads the activity list for the call ID; the result arrives in
            // on_Get_BP_Activity_List_Finished, which fills activities_recycler.
            if(mWeekViewEvent != null)
                executeTask(null, String.valueOf(mWeekViewEvent.getCallID()));
            if(mServiceCall != null)
                executeTask(null, String.valueOf(mServiceCall.getCallID()));

        });
        drawer_scheduling_btn.setOnClickListener(v -> {
            scheduling_layout.setVisibility(View.VISIBLE);
            main_details_layout.setVisibility(View.GONE);
            add_activity_event_btn.setVisibility(View.GONE);
            calendar_activity_layout.setVisibility(View.GONE);
            attachment_layout.setVisibility(View.GONE);
            udf_layout.setVisibility(View.GONE);
            call_expenses_layout.setVisibility(View.GONE);
            resolution_layout.setVisibility(View.GONE);
            toggleDrawer();
        });
        drawer_udf_btn.setOnClickListener(v -> {
            main_details_layout.setVisibility(View.GONE);
            calendar_activity_layout.setVisibility(View.GONE);
            udf_layout.setVisibility(View.VISIBLE);
            add_activity_event_btn.setVisibility(View.GONE);
            attachment_layout.setVisibility(View.GONE);
            scheduling_layout.setVisibility(View.GONE);
            call_expenses_layout.setVisibility(View.GONE);
            resolution_layout.setVisibility(View.GONE);

            toggleDrawer();
            // Fetches user-defined fields for the call ID; in create mode an empty ID is sent, and
            // the result replaces udfAdapter in setUDF_List so edits made before save are
            // collected from the new adapter.
            if(mServiceCall != null)
                new Task_Get_Service_Call_UDF_List(mActivity, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR
                        , "token", String.valueOf(mServiceCall.getCallID()));
            else if (mWeekViewEvent != null){
                new Task_Get_Service_Call_UDF_List(mActivity, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR
                        , "token", String.valueOf(mWeekViewEvent.getCallID()));
            }else {
                new Task_Get_Service_Call_UDF_List(mActivity, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR
                        , "token", "");
            }
        });
        drawer_expenses_btn.setOnClickListener(v -> {
            main_details_layout.setVisibility(View.GONE);
            calendar_activity_layout.setVisibility(View.GONE);
            udf_layout.setVisibility(View.GONE);
            call_expenses_layout.setVisibility(View.VISIBLE);
            resolution_layout.setVisibility(View.GONE);
            add_activity_event_btn.setVisibility(View.GONE);
            scheduling_layout.setVisibility(View.GONE);
            attachment_layout.setVisibility(View.GONE);
            toggleDrawer();
            // Expense requests are sent by call ID; in create mode neither branch runs, so the
            // list seeded from a document copy in initializeViews is left as it is.
            if(mServiceCall != null)
                new Task_Get_Service_Call_Expenses(mActivity, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR
                        , "token", String.valueOf(mServiceCall.getCallID()));
            if(mWeekViewEvent != null)
                new Task_Get_Service_Call_Expenses(mActivity, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR
                        , "token", String.valueOf(mWeekViewEvent.getCallID()));
        });
        drawer_resolution_btn.setOnClickListener(v -> {
            main_details_layout.setVisibility(View.GONE);
            calendar_activity_layout.setVisibility(View.GONE);
            udf_layout.setVisibility(View.GONE);
            add_activity_event_btn.setVisibility(View.GONE);
            scheduling_layout.setVisibility(View.GONE);
            call_expenses_layout.setVisibility(View.GONE);
            attachment_layout.setVisibility(View.GONE);
            resolution_layout.setVisibility(View.VISIBLE);
            toggleDrawer();
        });
        drawer_attachment_btn.setOnClickListener(v -> {
            main_details_layout.setVisibility(View.GONE);
            calendar_activity_layout.setVisibility(View.GONE);
            udf_layout.setVisibility(View.GONE);
            add_activity_event_btn.setVisibility(View.GONE);
            scheduling_layout.setVisibility(View.GONE);
            call_expenses_layout.setVisibility(View.GONE);
            resolution_layout.setVisibility(View.GONE);
            attachment_layout.setVisibility(View.VISIBLE);
            toggleDrawer();
            // A ServiceCall sends its ActEntry as the attachment entry while a calendar event
            // sends its call ID; the inner task reads that value as params[1].
            if(mServiceCall != null)
                new Task_Get_Document_Attachment_Files_List().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR
                        , "token", String.valueOf(mServiceCall.getActEntry()));
            if(mWeekViewEvent != null)
                new Task_Get_Document_Attachment_Files_List().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR
                        , "token", String.valueOf(mWeekViewEvent.getCallID()) );
        });
        // Looks up one equipment card by manufacturer serial number, passed as the third task
        // parameter with the other three null; the icon is shown only when that field has text.
        equipment_card_msn.setOnClickListener(v ->
            new Task_Get_Equipment_Card(mActivity,this)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,null,null,manufactorSN_et.getText().toString().trim(),null));
        // Same lookup by internal serial number, passed as the fourth task parameter instead.
        equipment_card_sn.setOnClickListener(v ->
                new Task_Get_Equipment_Card(mActivity,this)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,null,null,null,internalSN_tv.getText().toString().trim()));

        // The chosen card comes back through setSelectedBPCard, which also reloads the contact
        // spinner for that partner; the row is disabled for existing calls and events.
        cardName_cv.setOnClickListener(v -> new DialogSelectBPCard(mActivity, this::setSelectedBPCard).show());
        // Stores the chosen item so its code and name fill the item fields sent on save.
        itemName_cv.setOnClickListener(v -> new DialogSelectItem(mActivity, item -> {
            selectedItem = item;
            itemCode_tv.setText(item.getItemCode());
            itemName_tv.setText(selectedItem.getItemName());

        }).show());
        // Tapping either serial-number field lists the partner's equipment cards for picking,
        // which requires a partner to be chosen first; otherwise a snack bar asks for one.
        manufactorSN_et.setOnClickListener(v -> {
            if(selectedBP != null){
                new Task_Get_Service_Call_Equipment_Card().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "token", selectedBP.getCardCode());
            }else {
                showSnackBar(mActivity.getString(R.string.sales_snack_bar_select_bp_first));
            }
        });
        internalSN_tv.setOnClickListener(v -> {
            if(selectedBP != null){
                new Task_Get_Service_Call_Equipment_Card().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "token", selectedBP.getCardCode());
            }else {
                showSnackBar(mActivity.getString(R.string.sales_snack_bar_select_bp_first));
            }
        });

        // Save logic has three variants by mode; the edit and calendar variants send an update
        // request, and the create variant sends an add request.
        if(mServiceCall != null){
            save_btn.setOnClickListener(v -> {
                if(validateRequest()) {
                    int statuscode = mServiceCall.getStatusCode();
                    // Changing the status requires a resolution: for example, a call loaded with
                    // status code 1 and saved with code 2 and an empty resolution field stops with
                    // a snack bar, while saving with code 1 skips the check.
                    if(statusObject.getStatusCode() != statuscode){
                        if((resolution_tv.getText().toString().isEmpty() || resolution_tv.getText().toString().equals(""))){
                            showSnackBar(mActivity.getString(R.string.service_calls_dialog_status_msg));
                        }else {
                            // When the user-defined-fields tab was never opened the adapter is
                            // still null, so an empty one is attached here to give the update task
                            // an edited-items list.
                            if (udfAdapter == null) {
                                udf_recycler.setHasFixedSize(true);
                                LinearLayoutManager mLayoutManager = new LinearLayoutManager(mActivity);
                                udf_recycler.setLayoutManager(mLayoutManager);

                                UDFList UDFList = new UDFList();
                                udfAdapter = new Udf_Generic_Adapter(mActivity, UDFList.getList(), udf_recycler);
                                udf_recycler.setAdapter(udfAdapter);
                            }
                            new Task_Update_Service_Call(mActivity, this
                                    , prepareUpdateRequest(mServiceCall), udfAdapter.getEditedItemsList())
                                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "token");
                        }
                    }else {
                        if (udfAdapter == null) {
                            udf_recycler.setHasFixedSize(true);
                            LinearLayoutManager mLayoutManager = new LinearLayoutManager(mActivity);
                            udf_recycler.setLayoutManager(mLayoutManager);

                            UDFList UDFList = new UDFList();
                            udfAdapter = new Udf_Generic_Adapter(mActivity, UDFList.getList(), udf_recycler);
                            udf_recycler.setAdapter(udfAdapter);
                        }
                        new Task_Update_Service_Call(mActivity, this
                                , prepareUpdateRequest(mServiceCall), udfAdapter.getEditedItemsList())
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "token");
                    }
                }
            });
        }else if(mWeekViewEvent != null){
            // Calendar variant: the original status comes from the event's status ID and the
            // request is built by prepareUpdateRequestFromCalendar, which takes card and contact
            // codes from the event rather than from the widgets.
            save_btn.setOnClickListener(v -> {
                if(validateRequest()){
                    int statuscode = mWeekViewEvent.getStatusID();
                  if(statusObject.getStatusCode() != statuscode){
                      if(resolution_tv.getText().toString().isEmpty() || resolution_tv.getText().toString().equals("")){
                          showSnackBar(mActivity.getString(R.string.service_calls_dialog_status_msg));
                      }else {
                          if(udfAdapter == null){
                              udf_recycler.setHasFixedSize(true);
                              LinearLayoutManager mLayoutManager = new LinearLayoutManager(mActivity);
                              udf_recycler.setLayoutManager(mLayoutManager);

                              UDFList UDFList = new UDFList();
                              udfAdapter = new Udf_Generic_Adapter(mActivity, UDFList.getList(),udf_recycler);
                              udf_recycler.setAdapter(udfAdapter);
                          }
                          new Task_Update_Service_Call(mActivity, this
                                  , prepareUpdateRequestFromCalendar(mWeekViewEvent),udfAdapter.getEditedItemsList())
                                  .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"token");
                      }
                  }else {
                      if(udfAdapter == null){
                          udf_recycler.setHasFixedSize(true);
                          LinearLayoutManager mLayoutManager = new LinearLayoutManager(mActivity);
                          udf_recycler.setLayoutManager(mLayoutManager);

                          UDFList UDFList = new UDFList();
                          udfAdapter = new Udf_Generic_Adapter(mActivity, UDFList.getList(),udf_recycler);
                          udf_recycler.setAdapter(udfAdapter);
                      }
                      new Task_Update_Service_Call(mActivity, this
                              , prepareUpdateRequestFromCalendar(mWeekViewEvent),udfAdapter.getEditedItemsList())
                              .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"token");
                  }

                }
            });
        }else {
            // In create mode a document copy preselects its business partner from the local
            // database, which also loads that partner's contacts into the spinner.
            if(mDocumentCopy != null){
                setSelectedBPCard(generalRoomHandler.getBPCard(mDocumentCopy.getCardCode()));
            }
                save_btn.setOnClickListener(v -> {
                    if (validateRequest()) {
                        ServiceCall serviceCall = new ServiceCall();
                        serviceCall.setCardCode(cardCode_tv.getText().toString());
                        serviceCall.setCustmrName(cardName_tv.getText().toString());
                        serviceCall.setEndDate(mEndDate.getText().toString());
                        serviceCall.setStartDate(mStatartDate.getText().toString());
                        // With no contact chosen, a placeholder contact with code 0 is stored in
                        // the field, so later saves in this dialog reuse it.
                        if (selectedContactPerson == null) {
                            selectedContactPerson = new ContactPerson();
                            selectedContactPerson.setContactCode(0);
                        }
                        serviceCall.setContctCode(selectedContactPerson.getContactCode());
                        serviceCall.setStartTime(mStartTime.getText().toString());
                        serviceCall.setEndTime(mEndTime.getText().toString());
                        serviceCall.setSubject(mSubject.getText().toString());
                        serviceCall.setCloseDate(mCloseDate.getText().toString());
                        serviceCall.setCreateDate(mCreateDate.getText().toString());
                        serviceCall.setDescrption(mDescription.getText().toString());
                        serviceCall.setInternalSN(internalSN_tv.getText().toString());
                        serviceCall.setItemCode(itemCode_tv.getText().toString());
                        serviceCall.setItemName(itemName_tv.getText().toString());
                        serviceCall.setManufactorSN(manufactorSN_et.getText().toString());
                        // New calls are always sent with status code -3, regardless of the status
                        // spinner's selection.
                        serviceCall.setStatusCode(-3);
                        serviceCall.setStreet(service_call_dialog_street.getText().toString().trim());
                        serviceCall.setCity(service_call_dialog_city.getText().toString().trim());
                        serviceCall.setDisp_in_cal(cb_disp_in_cal.isChecked());
                        SharedPreferences preferences = mActivity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
                        // The technician comes from the settings preferences only when a default
                        // technician is flagged; otherwise, and when the flag is set but the ID
                        // key is missing, the code is -200.
                        if(preferences.getBoolean("is_default_technician_selected",false))
                            serviceCall.setTechnicianCode(Integer.valueOf(preferences.getString("default_technician_id", "-200")));
                        else
                            serviceCall.setTechnicianCode(-200);
                        if (udfAdapter == null) {
                            udf_recycler.setHasFixedSize(true);
                            LinearLayoutManager mLayoutManager = new LinearLayoutManager(mActivity);
                            udf_recycler.setLayoutManager(mLayoutManager);

                            UDFList UDFList = new UDFList();
                            udfAdapter = new Udf_Generic_Adapter(mActivity, UDFList.getList(), udf_recycler);
                            udf_recycler.setAdapter(udfAdapter);
                        }

                        // The add task receives the call as JSON built by createJSONObject plus
                        // the edited user-defined fields.
                        new Task_Add_Service_Call(mActivity, udfAdapter.getEditedItemsList()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, serviceCall.createJSONObject());
                    }
                });
        }
    }

    /**
     * Business partner chosen through the picker or loaded for the call; null until then, and the
     * update request sends a null CardCode while it stays null.
     */
    private BPCard selectedBP;

    /**
     * Shows the card's name and code and, when the card has a code, reloads that partner's
     * contacts into the spinner and preselects the one whose code equals contactCode; the last
     * match wins if codes repeat. The card must not be null, since its name is read first.
     */
    public void setSelectedBPCard(BPCard bpCard) {
        selectedBP = bpCard;
        cardName_tv.setText(selectedBP.getCardName());
        cardCode_tv.setText(selectedBP.getCardCode());
        if(bpCard.getCardCode() != null) {
            // Contacts are read from the local database by card code; the first argument is passed
            // as 0.
            contactPersonList.setContactPerson_list((ArrayList<ContactPerson>) generalRoomHandler.getContactsByCardCode(0, bpCard.getCardCode()));
            contactPerson_list = contactPersonList.getContactPersonList();

            ArrayAdapter<ContactPerson> adapter = new ArrayAdapter<>(mActivity,
                    android.R.layout.simple_spinner_item, contactPerson_list);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            contact_person_spinner.setAdapter(adapter);

            // in case if the selected BPCard is the same as mServiceCall
            if (contactCode != 0) {
                for (int i = 0; i < contactPerson_list.size(); i++) {
                    if (contactCode == contactPerson_list.get(i).getContactCode()) {
                        contact_person_spinner.setSelection(i);
                    }
                }
            }

            // The listener is set after setSelection, and it stores the chosen contact for save
            // and for the call button.
            contact_person_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    selectedContactPerson = contactPerson_list.get(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

    }

    /**
     * Passes a date string to the user-defined-fields adapter; udfAdapter must already exist, so
     * this works only after the fields list or a save has created it.
     */
    public void setDateToUdfAdapter(String date){
        udfAdapter.setDefultValue(date);
    }

    /**
     * Checks end time, customer name, start date, end date and subject without stopping at the
     * first failure, so every empty field shows its error at once; returns true only when all five
     * hold text.
     */
    public boolean validateRequest() {
        boolean isValid = true;
        if(mEndTime.getText().toString().isEmpty()) {
            mEndTime.setError("Required field");
            isValid = false;
        }

        if(cardName_tv.getText().toString().isEmpty()){
            cardName_tv.setError("Required field");
            isValid = false;
        }

        if(mStatartDate.getText().toString().isEmpty()) {
            mStatartDate.setError("Required field");
            isValid = false;
        }

        if(mEndDate.getText().toString().isEmpty()){
            mEndDate.setError("Required field");
            isValid = false;
        }

        if(mSubject.getText().toString().isEmpty()){
            mSubject.setError("Required field");
            isValid = false;
        }

        return isValid;
    }

    /**
     * Flips the drawer between visible and gone; the drawer buttons call it after switching
     * sections, so on a phone, where it starts gone, they would reopen it.
     */
    public void toggleDrawer(){
        drawer_layout.setVisibility(drawer_layout.getVisibility() == View.VISIBLE? View.GONE : View.VISIBLE);
    }

    /**
     * Replaces the activities list with a new adapter on each call, so the latest response fully
     * replaces the previous one.
     */
    public void setActivitiesAdapter(ArrayList<EventParser> value){
        activities_recycler.setHasFixedSize(true);
        RecyclerView.LayoutManager recyclerLayoutManager = new LinearLayoutManager(mActivity);
        activities_recycler.setLayoutManager(recyclerLayoutManager);
        activities_recycler.setAdapter(new ServiceCallDialogActivitiesAdapter(mActivity,value,activities_recycler));
    }

    /**
     * Starts the activity-list request; the token argument is passed through as the task's first
     * parameter and the value is the call ID.
     */
    public void executeTask(String token, String value){
        new TaskGetBPActivities(mActivity, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, token, value);
    }
    /**
     * Builds a fresh adapter from the parsed fields and stores it in udfAdapter, so any edits held
     * by a previous adapter are dropped.
     */
    public void setUDF_List(UDFList list){
        udf_recycler.setHasFixedSize(true);
        RecyclerView.LayoutManager recyclerLayoutManager = new LinearLayoutManager(mActivity);
        udf_recycler.setLayoutManager(recyclerLayoutManager);
        udfAdapter = new Udf_Generic_Adapter(mActivity,list.getList(), udf_recycler);
        udf_recycler.setAdapter(udfAdapter);
    }
    /**
     * The expenses adapter also receives cardCode, which is null in create mode.
     */
    public void setExpenses_List(ServiceCallExpensesList list){
        call_expenses_recycler.setHasFixedSize(true);
        RecyclerView.LayoutManager recyclerLayoutManager = new LinearLayoutManager(mActivity);
        call_expenses_recycler.setLayoutManager(recyclerLayoutManager);
        call_expenses_recycler.setAdapter(new ServiceCallExpensesAdapter(mActivity,list.getExpensesArrayList(),call_expenses_recycler,cardCode));
    }

    /**
     * Fills the status spinner from the downloaded types and keeps statusObject pointed at the
     * selected entry. When editing, it selects the entry whose code matches the loaded status; for
     * a new call it ends on position 2 whatever the loop matched.
     */
    public void setServiceTypesSpinner(ArrayList<StatusObject> value, boolean isCreate) {
        status_type_list = value;
        ArrayAdapter<StatusObject> adapter = new ArrayAdapter<StatusObject>(mActivity,
                android.R.layout.simple_spinner_item, status_type_list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerStatus.setAdapter(adapter);

        mSpinnerStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                statusObject = status_type_list.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The list must hold at least three entries for setSelection(2) below; for example a list
        // of two types would make position 2 out of range.
        if(statusObject != null){
            for (int i = 0; i < status_type_list.size(); i++) {
                if(statusObject.getStatusCode() == status_type_list.get(i).getStatusCode()){
                    mSpinnerStatus.setSelection(i);
                }
            }
        }else {
            mSpinnerStatus.setSelection(2);
        }
        if(isCreate)
            mSpinnerStatus.setSelection(2);

    }
    /**
     * Fills item and serial fields from a picked equipment card only when the card has an item
     * code; the item is looked up locally by that code and must exist, since its code and name are
     * read without a check.
     */
    public void setEquipmentCard(ServiceCallEquipmentCard card){
        if(card.getItemCode() != null && !card.getItemCode().isEmpty()){
            selectedItem = generalRoomHandler.getItemByCode(card.getItemCode());
            itemCode_tv.setText(selectedItem.getItemCode());
            itemName_tv.setText(selectedItem.getItemName());
            manufactorSN_et.setText(card.getManufactorSN());
            internalSN_tv.setText(card.getInternalSN());
            // Lookup icons appear only beside non-empty serial fields, matching the visibility
            // rule applied when a call or event is loaded.
            equipment_card_msn.setVisibility(manufactorSN_et.getText().toString().trim().isEmpty() ?
                    View.GONE : View.VISIBLE);
            equipment_card_sn.setVisibility(internalSN_tv.getText().toString().trim().isEmpty() ?
                    View.GONE : View.VISIBLE);
        }
    }
    /**
     * Fills the technician spinner and preselects the employee whose ID string equals
     * employee_code; employee_code must be set beforehand, which only happens for an existing call
     * or event.
     */
    public void setEmployeeList(ArrayList<Employee> value){
        ArrayAdapter<Employee> technician_adapter = new ArrayAdapter<Employee>(mActivity,
                android.R.layout.simple_spinner_item, value);
        technician_spinner.setAdapter(technician_adapter);
        technician_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mSelectedEmployee = technician_adapter.getItem(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        for (int i = 0; i < value.size(); i++) {
            if(employee_code.equals(String.valueOf(value.get(i).getEmployeeID())))
                technician_spinner.setSelection(i);
        }

    }
    /**
     * Builds the update request for a ServiceCall from the widgets' current text. StatusID is
     * always sent, and TechnicianCode is added only when the selected employee's ID differs from
     * the loaded technician code; for example a loaded code "7" and a selection with ID 7 send
     * nothing.
     */
    public ArrayList<RequestValues> prepareUpdateRequest(ServiceCall select_serviceCall) {
        ArrayList<RequestValues> requestValues = new ArrayList<>();
        String enddateString = mEndDate.getText().toString();
        String startDateString = mStatartDate.getText().toString();
        String startTimeString = mStartTime.getText().toString();
        String endTimeString = mEndTime.getText().toString();
        String subjectString = mSubject.getText().toString();
        String descriptionString = mDescription.getText().toString();
        String internalSN_String = internalSN_tv.getText().toString();
        String itemCode_String = itemCode_tv.getText().toString();
        String itemName_String = itemName_tv.getText().toString();
        String manufactorSN_String = manufactorSN_et.getText().toString();
        String resolution_String = resolution_tv.getText().toString();
        String service_call_dialog_street_str = service_call_dialog_street.getText().toString().trim();
        String service_call_dialog_city_str = service_call_dialog_city.getText().toString().trim();
        // The token is read from AppUtils rather than from the "token" literal passed to the task.
        requestValues.add(new RequestValues("Token", AppUtils.getToken(mActivity)));
        requestValues.add(new RequestValues("callID", String.valueOf(select_serviceCall.getCallID())));
        requestValues.add(new RequestValues("DisplInCal", cb_disp_in_cal.isChecked()));
        // CardCode and contctCode are null when no partner or contact was picked.
        requestValues.add(new RequestValues("CardCode", selectedBP != null? selectedBP.getCardCode() : null));
        requestValues.add(new RequestValues("contctCode", selectedContactPerson != null ? String.valueOf(selectedContactPerson.getContactCode()) : null));
        requestValues.add(new RequestValues("EndDate", enddateString));
        requestValues.add(new RequestValues("StartDate", startDateString));
        requestValues.add(new RequestValues("StartTime", startTimeString));
        requestValues.add(new RequestValues("EndTime", endTimeString));
        requestValues.add(new RequestValues("subject", subjectString));
        requestValues.add(new RequestValues("descrption", descriptionString));
        requestValues.add(new RequestValues("internalSN", internalSN_String));
        requestValues.add(new RequestValues("itemCode", itemCode_String));
        requestValues.add(new RequestValues("itemName", itemName_String));
        requestValues.add(new RequestValues("manufactorSN", manufactorSN_String));
        requestValues.add(new RequestValues("resolution", resolution_String));
        // statusObject is never null here because initializeDialog creates it, so the status code
        // is always available.
        requestValues.add(new RequestValues("StatusID", String.valueOf(statusObject.getStatusCode())));
        requestValues.add(new RequestValues("Street", service_call_dialog_street_str));
        requestValues.add(new RequestValues("City", service_call_dialog_city_str));
        if(mSelectedEmployee != null){
            String technician = String.valueOf(mSelectedEmployee.getEmployeeID());
            if(!technician.isEmpty() && !employee_code.equals(technician) )
                requestValues.add(new RequestValues("TechnicianCode", technician));
        }

        return requestValues;
    }

    /**
     * Calendar variant of the update request: card and contact codes come from the event, and
     * StatusID is added only when the selected status differs from the event's; for example status
     * ID 3 kept at 3 omits the key.
     */
    public ArrayList<RequestValues> prepareUpdateRequestFromCalendar(WeekViewEvent mWeekViewEvent) {
        ArrayList<RequestValues> requestValues = new ArrayList<>();
        String endDate = mEndDate.getText().toString();
        String startDate = mStatartDate.getText().toString();
        String startTimeString = mStartTime.getText().toString();
        String endTimeString = mEndTime.getText().toString();
        String subjectString = mSubject.getText().toString();
        String descriptionString = mDescription.getText().toString();
        String internalSN_String = internalSN_tv.getText().toString();
        String itemCode_String = itemCode_tv.getText().toString();
        String itemName_String = itemName_tv.getText().toString();
        String manufactorSN_String = manufactorSN_et.getText().toString();
        String resolution_String = resolution_tv.getText().toString();
        String CardCode = mWeekViewEvent.getCardCode();
        String ContctCode = String.valueOf(mWeekViewEvent.getContctCode());
        String service_call_dialog_street_str = service_call_dialog_street.getText().toString().trim();
        String service_call_dialog_city_str = service_call_dialog_city.getText().toString().trim();

        requestValues.add(new RequestValues("Token", AppUtils.getToken(mActivity)));
        requestValues.add(new RequestValues("callID", String.valueOf(mWeekViewEvent.getCallID())));
        requestValues.add(new RequestValues("DisplInCal", cb_disp_in_cal.isChecked()));
        requestValues.add(new RequestValues("CardCode", CardCode));
        requestValues.add(new RequestValues("contctCode", ContctCode));
        requestValues.add(new RequestValues("EndDate", endDate));
        requestValues.add(new RequestValues("StartDate", startDate));
        requestValues.add(new RequestValues("StartTime", startTimeString));
        requestValues.add(new RequestValues("EndTime", endTimeString));
        requestValues.add(new RequestValues("subject", subjectString));
        requestValues.add(new RequestValues("descrption", descriptionString));
        requestValues.add(new RequestValues("internalSN", internalSN_String));
        requestValues.add(new RequestValues("itemCode", itemCode_String));
        requestValues.add(new RequestValues("itemName", itemName_String));
        requestValues.add(new RequestValues("manufactorSN", manufactorSN_String));
        requestValues.add(new RequestValues("resolution", resolution_String));
        requestValues.add(new RequestValues("Street", service_call_dialog_street_str));
        requestValues.add(new RequestValues("City", service_call_dialog_city_str));

        if(statusObject.getStatusCode() != mWeekViewEvent.getStatusID()){
                        requestValues.add(new RequestValues("StatusID", String.valueOf(statusObject.getStatusCode())));
        }
        if(mSelectedEmployee != null){
            String technician = String.valueOf(mSelectedEmployee.getEmployeeID());
            if(!technician.isEmpty() && !employee_code.equals(technician) )
                requestValues.add(new RequestValues("TechnicianCode", technician));
        }

        return requestValues;
    }

    /**
     * Snack bars are anchored to the main details layout, so they appear even when another section
     * is showing.
     */
    public void showSnackBar(String mMsg) {
        AppUtils.showSnackBar(main_details_layout, mMsg);
    }

    /**
     * Zero-pads values below ten to two digits for dates and times, for example pad(7) gives "07"
     * and pad(12) gives "12".
     */
    private String pad(int c) {
        if (c >= 10) return String.valueOf(c);
        return "0" + c;
    }

    /**
     * Parses the equipment-card list response and, when parsing succeeds, either shows an
     * empty-list alert or opens a picker with one row per card. The adapter receives the dialog,
     * and Cancel is wired as the positive button with no action.
     */
    private void openEquipmentDialog(String response) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        View view = getLayoutInflater().inflate(R.layout.serial_number_picker_dialog_layout, null);
        builder.setView(view);
        builder.setPositiveButton(android.R.string.cancel, null);
        RecyclerView recycler_view = view.findViewById(R.id.serial_number_picker_dialog_recycler_view);
        recycler_view.setHasFixedSize(true);
        RecyclerView.LayoutManager recyclerLayoutManager = new LinearLayoutManager(mActivity);
        recycler_view.setLayoutManager(recyclerLayoutManager);
        AlertDialog popupDialog = builder.create();

        EquipmentCardList equipmentCardList = new EquipmentCardList();
        // When parsing fails nothing is shown, so the user gets no feedback for an unreadable
        // response.
        if(equipmentCardList.parcelJSONObject(response)){
            if(equipmentCardList.getEquipmentCards().isEmpty())
                AppUtils.showAlertDialog(mActivity,mActivity.getString(R.string.service_calls_equipment_empty_list));
            else {
                recycler_view.setAdapter(new ServiceCallEquipmentCardPickerAdapter(mActivity, popupDialog,
                        equipmentCardList.getEquipmentCards() ));
                popupDialog.show();
            }
        }
    }

    /**
     * Binds every widget, installs click handlers and pickers, starts the status-type download and
     * fills the form for the current mode. It relies on statusObject, contactPersonList and
     * generalRoomHandler created by initializeDialog, and on isTablet already read.
     */
    private void initializeViews(View view, ServiceCall serviceCall, WeekViewEvent event) {
        equipment_card_msn = view.findViewById(R.id.equipment_card_msn);
        equipment_card_sn = view.findViewById(R.id.equipment_card_sn);
        activities_recycler = view.findViewById(R.id.service_call_dialog_activity_recycler);
        udf_recycler = view.findViewById(R.id.service_call_dialog_user_defined_fileds_recycler);
        call_expenses_recycler = view.findViewById(R.id.service_call_dialog_expenses_recycler);
        resolution_layout = view.findViewById(R.id.service_call_dialog_resolution_layout);
        drawer_attachment_btn = view.findViewById(R.id.service_call_dialog_drawer_attachment);
        drawer_layout = view.findViewById(R.id.service_call_dialog_drawer_layout);
        // The drawer starts open on tablets and closed on phones; toggleDrawer flips it from
        // there.
        drawer_layout.setVisibility(isTablet ? View.VISIBLE : View.GONE);
        mPermissionsPreferences = mActivity.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);
        drawer_main_details_btn = view.findViewById(R.id.service_call_dialog_drawer_main_details_btn);
        drawer_activities_btn = view.findViewById(R.id.service_call_dialog_drawer_activities_btn);
        drawer_scheduling_btn = view.findViewById(R.id.service_call_dialog_drawer_schedule_btn);
        main_details_layout = view.findViewById(R.id.service_call_dialog_main_details_layout);
        calendar_activity_layout = view.findViewById(R.id.service_call_dialog_activities_layout);
        scheduling_layout = view.findViewById(R.id.service_call_dialog_scheduling_layout);
        attachment_layout = view.findViewById(R.id.service_call_dialog_attachment_layout);
        udf_layout = view.findViewById(R.id.service_call_dialog_user_defined_fileds_layout);
        call_expenses_layout = view.findViewById(R.id.service_call_dialog_expenses_layout);
        drawer_udf_btn = view.findViewById(R.id.service_call_dialog_drawer_udf_btn);
        cardName_cv = view.findViewById(R.id.service_call_dialog_CardName_cv);
        itemName_cv = view.findViewById(R.id.service_call_dialog_itemName_cv);
        contact_person_spinner = view.findViewById(R.id.service_call_dialog_contctCode_spinner);
        mSpinnerStatus = view.findViewById(R.id.service_call_dialog_status_spinner);
        cardCode_tv = view.findViewById(R.id.service_call_dialog_cardCode_tv);
        cardName_tv = view.findViewById(R.id.service_call_dialog_CardName_tv);
        mEndDate = view.findViewById(R.id.service_call_dialog_endDate_tv);
        mStatartDate = view.findViewById(R.id.service_call_dialog_startDate_tv);
        mStartTime = view.findViewById(R.id.service_call_dialog_StartTime_tv);
        mEndTime = view.findViewById(R.id.service_call_dialog_EndTime_tv);
        mCloseDate = view.findViewById(R.id.service_call_dialog_closeDate_tv);
        mCreateDate = view.findViewById(R.id.service_call_dialog_createDate_tv);
        mDescription = view.findViewById(R.id.service_call_dialog_descrption_et);
        manufactorSN_et = view.findViewById(R.id.service_call_dialog_manufactorSN_et);
        internalSN_tv = view.findViewById(R.id.service_call_dialog_internalSN_tv);
        itemCode_tv = view.findViewById(R.id.service_call_dialog_itemCode_tv);
        itemName_tv = view.findViewById(R.id.service_call_dialog_itemName_tv);
        mSubject = view.findViewById(R.id.service_call_dialog_subject_et);
        resolution_tv = view.findViewById(R.id.service_call_dialog_resolution_layout_tv);
        save_btn = view.findViewById(R.id.service_call_dialog_save_event_btn);
        cb_disp_in_cal = view.findViewById(R.id.cb_disp_in_cal);
        service_call_dialog_street = view.findViewById(R.id.service_call_dialog_street);
        service_call_dialog_city = view.findViewById(R.id.service_call_dialog_city);
        drawer_expenses_btn = view.findViewById(R.id.service_call_dialog_drawer_expenses_btn);
        drawer_resolution_btn = view.findViewById(R.id.service_call_dialog_drawer_resolution_btn);
        technician_container_layout = view.findViewById(R.id.service_call_dialog_technician_container);
        add_activity_event_btn = view.findViewById(R.id.service_call_dialog_add_service_call_line_btn);
        technician_spinner = view.findViewById(R.id.service_call_dialog_technician_et);

        View delete_saveBtn = view.findViewById(R.id.service_call_dialog_delete_btn);
        delete_saveBtn.setOnClickListener(v -> {
        });
        View close_saveBtn = view.findViewById(R.id.service_call_dialog_close_btn);
        close_saveBtn.setOnClickListener(v -> dismiss());
        View drawer_btn = view.findViewById(R.id.service_call_dialog_toggle_drawer_btn);
        drawer_btn.setOnClickListener(v -> toggleDrawer());

        View call_contact_person_btn = view.findViewById(R.id.btn_call_contact_person);
        View btn_start_waze_navigation = view.findViewById(R.id.service_call_waze_navigation);
        // Builds the destination as street plus space plus city; when both are empty the result is
        // a single space, which is caught to show a short toast instead of launching navigation.
        btn_start_waze_navigation.setOnClickListener(view12 -> {
            String destination = (service_call_dialog_street.getText().toString().trim() + " " + service_call_dialog_city.getText().toString().trim());
            if(destination.equals(" ")){
                Toast.makeText(mActivity,"לא הוזן כתובת",Toast.LENGTH_SHORT).show();
                return;
            }
            // Waze navigation
            try {
                // The destination is URI-encoded into the navigation app's query; if the launch
                // throws, for example because no app handles the scheme, the error is only logged.
                String uri = "waze://?q="+Uri.encode(destination)+"&navigate=yes";
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
            } catch (Exception e) {
                Log.e("Service call dialog", "new service call, waze navigation: " + e.getMessage());
            }
        });
        // Collects the selected contact's non-empty cellular, first and second phone numbers, does
        // nothing when there are none, calls directly when there is one, and shows a chooser when
        // there are two or three.
        call_contact_person_btn.setOnClickListener(view1 -> {
            if (selectedContactPerson != null) {
                ArrayList<String> numbers_list = new ArrayList<>();
                if (!selectedContactPerson.getCellolar().isEmpty())
                    numbers_list.add(selectedContactPerson.getCellolar());

                if (!selectedContactPerson.getTel1().isEmpty())
                    numbers_list.add(selectedContactPerson.getTel1());

                if (!selectedContactPerson.getTel2().isEmpty())
                    numbers_list.add(selectedContactPerson.getTel2());

                if (numbers_list.isEmpty())
                    return;
                if (numbers_list.size() == 1) {
                    AppUtils.call(mActivity, numbers_list.get(0));
                    return;
                }
                String[] numbers = new String[numbers_list.size()];
                numbers = numbers_list.toArray(numbers);

                AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
                String[] finalNumbers = numbers;
                dialog.setItems(numbers, (dialog13, which) -> {
                    AppUtils.call(mActivity, finalNumbers[which]);
                    dialog13.dismiss();
                }).show();

            }
        });

        // Time pickers open at the current time in 24-hour mode and write "%02d:%02d", for example
        // hour 9 and minute 5 give "09:05".
        view.findViewById(R.id.service_call_dialog_createTime_cv).setOnClickListener(v -> {
            final Calendar cldr = Calendar.getInstance();
            TimePickerDialog picker = new TimePickerDialog(mActivity, (view1, hourOfDay, minute) -> {
                TextView startTime_tv = view.findViewById(R.id.service_call_dialog_createTime_tv);
                startTime_tv.setText(String.format(Locale.getDefault(),"%02d:%02d",hourOfDay,minute));
            }, cldr.get(Calendar.HOUR_OF_DAY), cldr.get(Calendar.MINUTE), true);
            picker.show();
        });

        view.findViewById(R.id.service_call_dialog_closeTime_cv).setOnClickListener(v -> {
            final Calendar cldr = Calendar.getInstance();
            TimePickerDialog picker = new TimePickerDialog(mActivity, (view12, hourOfDay, minute) -> {
                TextView startTime_tv = view.findViewById(R.id.service_call_dialog_closeTime_tv);
                startTime_tv.setText(String.format(Locale.getDefault(),"%02d:%02d",hourOfDay,minute));
            }, cldr.get(Calendar.HOUR_OF_DAY), cldr.get(Calendar.MINUTE), true);
            picker.show();
        });

        // Date pickers open on today; the zero-based month from the picker goes straight into
        // Calendar.MONTH, and the result is formatted as dd/MM/yyyy.
        view.findViewById(R.id.service_call_dialog_CreateDate_cv).setOnClickListener(v -> {
            Calendar cal = Calendar.getInstance();
            DatePickerDialog datePickerDialog = new DatePickerDialog(mActivity, (view1, year, monthOfYear, dayOfMonth) -> {
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, monthOfYear);
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String date_from_string = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(cal.getTime());
                mCreateDate.setText(date_from_string);
            }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
        });

        view.findViewById(R.id.service_call_dialog_closeDate_cv).setOnClickListener(v -> {
            Calendar cal = Calendar.getInstance();
            DatePickerDialog datePickerDialog = new DatePickerDialog(mActivity, (view13, year, monthOfYear, dayOfMonth) -> {
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, monthOfYear);
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String date_from_string = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(cal.getTime());
                mCloseDate.setText(date_from_string);
            }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
        });

        view.findViewById(R.id.service_call_dialog_StartTime_cv).setOnClickListener(v -> {
            final Calendar cldr = Calendar.getInstance();
            TimePickerDialog picker = new TimePickerDialog(mActivity, (view12, hourOfDay, minute) -> mStartTime.setText(String.format(Locale.getDefault(),"%02d:%02d",hourOfDay,minute)), cldr.get(Calendar.HOUR_OF_DAY), cldr.get(Calendar.MINUTE), true);
            picker.show();
        });

        view.findViewById(R.id.service_call_dialog_EndTime_cv).setOnClickListener(v -> {
            final Calendar cldr = Calendar.getInstance();
            TimePickerDialog picker = new TimePickerDialog(mActivity, (view1, hourOfDay, minute) -> mEndTime.setText(String.format(Locale.getDefault(),"%02d:%02d",hourOfDay,minute)), cldr.get(Calendar.HOUR_OF_DAY), cldr.get(Calendar.MINUTE), true);
            picker.show();
        });

        view.findViewById(R.id.service_call_dialog_StartDate_cv).setOnClickListener(v -> {
            final Calendar cldr = Calendar.getInstance();
            DatePickerDialog datePickerDialog = new DatePickerDialog(mActivity, (view1, year, monthOfYear, dayOfMonth) -> {
                cldr.set(Calendar.YEAR, year);
                cldr.set(Calendar.MONTH, monthOfYear);
                cldr.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String date_from_string = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(cldr.getTime());
                mStatartDate.setText(date_from_string);
            }, cldr.get(Calendar.YEAR), cldr.get(Calendar.MONTH), cldr.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
        });

        view.findViewById(R.id.service_call_dialog_EndDate_cv).setOnClickListener(v -> {
            final Calendar cldr = Calendar.getInstance();
            DatePickerDialog datePickerDialog = new DatePickerDialog(mActivity, (view1, year, monthOfYear, dayOfMonth) -> {
                cldr.set(Calendar.YEAR, year);
                cldr.set(Calendar.MONTH, monthOfYear);
                cldr.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String date_from_string = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(cldr.getTime());
                mEndDate.setText(date_from_string);
            }, cldr.get(Calendar.YEAR), cldr.get(Calendar.MONTH), cldr.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
        });

        // The task is told it is a new call only when neither a call nor an event was given, which
        // makes the status spinner land on position 2 once the types arrive.
        new
                Task_Get_Service_Call_Types(mActivity,serviceCall == null && event == null)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "token");

        // Edit mode: the partner row is locked, and the IDs used by attachments, technician
        // matching, contact preselection and status comparison are copied in before any widget is
        // filled.
        if(serviceCall != null) {
            cardName_cv.setEnabled(false);
            docNumForAttachment = serviceCall.getCallID();
            employee_code = String.valueOf(serviceCall.getTechnicianCode());
            contactCode = serviceCall.getContctCode();
            // The loaded status is written into the existing statusObject so the spinner can match
            // it later and save can compare against it.
            statusObject.setStatusCode( serviceCall.getStatusCode());
            statusObject.setStatusName( serviceCall.getStatusName());
            cardCode = serviceCall.getCardCode();
            cardCode_tv.setText(serviceCall.getCardCode());
            cardName_tv.setText(serviceCall.getCustmrName());
            mEndDate.setText(serviceCall.getEndDate());
            mStatartDate.setText(serviceCall.getStartDate());
            mStartTime.setText(serviceCall.getStartTime());
            mEndTime.setText(serviceCall.getEndTime());
            mSubject.setText(serviceCall.getSubject());
            mCloseDate.setText(serviceCall.getCloseDate());
            mCreateDate.setText(serviceCall.getCreateDate());
            mDescription.setText(serviceCall.getDescrption());
            manufactorSN_et.setText(serviceCall.getManufactorSN());
            internalSN_tv.setText(serviceCall.getInternalSN());
            itemCode_tv.setText(serviceCall.getItemCode());
            itemName_tv.setText(serviceCall.getItemName());
            resolution_tv.setText(serviceCall.getResolution());
            cb_disp_in_cal.setChecked(serviceCall.isDisp_in_cal());
            service_call_dialog_street.setText(serviceCall.getStreet());
            service_call_dialog_city.setText(serviceCall.getCity());
            equipment_card_msn.setVisibility(manufactorSN_et.getText().toString().trim().isEmpty()?
                    View.GONE : View.VISIBLE);
            equipment_card_sn.setVisibility(internalSN_tv.getText().toString().trim().isEmpty()?
                    View.GONE : View.VISIBLE);
            // The partner card is read from the local database and must exist, because
            // setSelectedBPCard reads its name without a null check.
            BPCard bpCard = generalRoomHandler.getBPCard(serviceCall.getCardCode());
            setSelectedBPCard(bpCard);
            add_activity_event_btn.setOnClickListener(viewButton ->
                    new CalendarEvent_Dialog(mActivity,  Calendar.getInstance(), bpCard, serviceCall.getCallID()).show()
            );
            // Offers six document types; the chosen index 0 to 5 maps to an action string passed
            // to the Sales screen, together with a flag, the partner code and the call ID to link
            // the new document to this call.
            view.findViewById(R.id.service_call_dialog_expenses_add_document_btn).setOnClickListener(v -> {
                List<DocumentType> docList = DocumentType.getInstance().getDocumentsList(1,2,3,4,5,6);
                String[] docNamesArray = new String[docList.size()];
                for (int i = 0; i < docList.size();i++){
                    docNamesArray[i] = docList.get(i).documentName;
                }
                AlertDialog.Builder choose_doc = new AlertDialog.Builder(mActivity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
                choose_doc.setItems(docNamesArray, (dialogInterface, i) -> {
                    Intent add_sales_order_intent = new Intent(mActivity, Sales.class);
                    String action = "";
                    switch (i){
                        case 0:
                            action = "ACTION_SALES_QUOTATION";
                            break;
                        case 1:
                            add_sales_order_intent.setAction("ACTION_SALES_ORDERS");
                            action = "ACTION_SALES_ORDERS";
                            break;
                        case 2:
                            action = "ACTION_SALES_DELIVERY_NOTES";
                            break;
                        case 3:
                            action = "ACTION_SALES_INVOICES";
                            break;
                        case 4:
                            action = "ACTION_SALES_RETURNS";
                            break;
                        case 5:
                            action = "ACTION_Sales_A_R_Credit";
                            break;

                    }
                    add_sales_order_intent.setAction(action);
                    add_sales_order_intent.putExtra("service_calls_to_sales_add_document_flag", true);
                    add_sales_order_intent.putExtra("service_calls_to_sales_add_document_bp_code", bpCard.getCardCode());
                    add_sales_order_intent.putExtra("service_calls_to_sales_add_document_call_id", serviceCall.getCallID());
                    // The reminder preference is written only when it already reads true.
                    if (mPermissionsPreferences.getBoolean("remind_set_delivery_date", false))
                        mPermissionsPreferences.edit().putBoolean("remind_set_delivery_date", true).apply();
                    mActivity.startActivity(add_sales_order_intent);
                }).setTitle(R.string.dash_choose_doc_type)
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            });
        }else if(event != null){
            // Calendar mode mirrors edit mode but reads its values from the event, always checks
            // the show-in-calendar box, and sets the status spinner position directly from the
            // status ID.
            cardName_cv.setEnabled(false);
            docNumForAttachment = event.getCallID();
            employee_code = String.valueOf(event.getTechnicianCode());
            contactCode = event.getContctCode();
            statusObject.setStatusCode(event.getStatusID());
            statusObject.setStatusName( event.getStatusName());
            cardCode = event.getCardCode();
            technician_spinner = view.findViewById(R.id.service_call_dialog_technician_et);
            int statusId = event.getStatusID();
            // A negative status ID is negated before use as a spinner position, for example -2
            // becomes position 2.
            if(statusId < 0)
                statusId *= -1;
            mSpinnerStatus.setSelection(statusId);
            cardCode_tv.setText(event.getCardCode());
            cardName_tv.setText(event.getCardName());
            mEndDate.setText(event.getEndDate());
            mStatartDate.setText(event.getStartDate());
            mStartTime.setText(event.getSc_StartTime());
            mEndTime.setText(event.getSc_EndTime());
            mSubject.setText(event.getSubject());
            mCloseDate.setText(event.getCloseDate());
            mCreateDate.setText(event.getCreateDate());
            mDescription.setText(event.getDetails());
            manufactorSN_et.setText(event.getManufactorSN());
            internalSN_tv.setText(event.getInternalSN());
            itemCode_tv.setText(event.getItemCode());
            itemName_tv.setText(event.getItemName());
            resolution_tv.setText(event.getResolution());
            cb_disp_in_cal.setChecked(true);
            service_call_dialog_street.setText(event.getStreet());
            service_call_dialog_city.setText(event.getCity());
            equipment_card_msn.setVisibility(manufactorSN_et.getText().toString().trim().isEmpty()?
                    View.GONE : View.VISIBLE);
            equipment_card_sn.setVisibility(internalSN_tv.getText().toString().trim().isEmpty()?
                    View.GONE : View.VISIBLE);
            BPCard bpCard = generalRoomHandler.getBPCard(event.getCardCode());
            setSelectedBPCard(bpCard);
            // Offers five document types here; the position is shifted by one so case 1 is the
            // first entry, and any other position gives an empty action.
            view.findViewById(R.id.service_call_dialog_expenses_add_document_btn).setOnClickListener(v -> {
                List<DocumentType> docList = DocumentType.getInstance().getDocumentsList(1,2,3,4,5);
                String[] docNamesArray = new String[docList.size()];
                for (int i = 0; i < docList.size();i++){
                    docNamesArray[i] = docList.get(i).documentName;
                }
                AlertDialog.Builder choose_doc = new AlertDialog.Builder(mActivity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
                choose_doc.setItems(docNamesArray, (dialog, which) -> {
                    String action_name;
                    switch (which + 1) {
                        case 1:
                            action_name = "ACTION_SALES_QUOTATION";
                            break;
                        case 2:
                            action_name = "ACTION_SALES_ORDERS";
                            break;
                        case 3:
                            action_name = "ACTION_SALES_DELIVERY_NOTES";
                            break;
                        case 4:
                            action_name = "ACTION_SALES_INVOICES";
                            break;
                        case 5:
                            action_name = "ACTION_SALES_RETURNS";
                            break;
                        default:
                            action_name = "";
                            break;
                    }
                    Intent intent = new Intent(mActivity, Sales.class);
                    intent.setAction(action_name);
                    intent.putExtra("service_calls_to_sales_add_document_flag", true);
                    intent.putExtra("service_calls_to_sales_add_document_bp_code", bpCard.getCardCode());
                    intent.putExtra("service_calls_to_sales_add_document_call_id", event.getCallID());
                    mActivity.startActivity(intent);
                }).setTitle(R.string.dash_choose_doc_type)
                        .setNegativeButton(android.R.string.cancel, null)
                    .show();

            });
            add_activity_event_btn.setOnClickListener(viewButton ->
                    new CalendarEvent_Dialog(mActivity,  Calendar.getInstance(), bpCard, event.getCallID()).show()
            );
        }else {
            // Create mode hides the delete button, the close date and time row, and the
            // attachment, expenses and activities tabs, then fills today's date and the current
            // time.
            internalSN_tv.setFocusable(false);
            view.findViewById(R.id.service_call_dialog_delete_btn).setVisibility(View.GONE);
            drawer_attachment_btn.setVisibility(View.GONE);
            drawer_expenses_btn.setVisibility(View.GONE);
            drawer_activities_btn.setVisibility(View.GONE);
            view.findViewById(R.id.layout_close_date_and_time).setVisibility(View.GONE);
            Calendar cal = Calendar.getInstance();
            int day = cal.get(Calendar.DAY_OF_MONTH);
            // Calendar.MONTH is zero-based, so one is added; for example day 5 with month index 2
            // gives "05/03/" followed by the year.
            int month = cal.get(Calendar.MONTH) + 1;
            int year = cal.get(Calendar.YEAR);
            String createDate = (pad(day) + "/" + pad(month) + "/" + year);
            mCreateDate.setText(createDate);
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int minute = cal.get(Calendar.MINUTE);
            String startTimeString = pad(hour) + ":" + pad(minute);
            mStartTime.setText(startTimeString);

            //end time
            Calendar endTime = Calendar.getInstance();
            // The default end time is fifteen minutes after now, for example 10:50 gives 11:05,
            // while both start and end dates are set to today.
            int minuteToAdd = 15;
            endTime.add(Calendar.MINUTE, minuteToAdd);
            String endTimeString = pad(endTime.getTime().getHours())+":"+pad(endTime.getTime().getMinutes());
            mEndTime.setText(endTimeString);
            TextView createTimeTV = view.findViewById(R.id.service_call_dialog_createTime_tv);
            createTimeTV.setText(startTimeString);
            mStatartDate.setText(AppUtils.getTodayDate());
            mEndDate.setText(AppUtils.getTodayDate());
            // A document copy re-enables the expenses tab, hides its add-document button and seeds
            // the list with one expense entry carrying the copy's number, date and numeric type
            // parsed from its type string.
            if(mDocumentCopy != null){
                drawer_expenses_btn.setVisibility(View.VISIBLE);
                view.findViewById(R.id.service_call_dialog_expenses_add_document_btn).setVisibility(View.GONE);
                ServiceCallExpenses serviceCallExpenses = new ServiceCallExpenses();
                serviceCallExpenses.setDocNumber(mDocumentCopy.getDocNum());
                serviceCallExpenses.setObjectType(Integer.parseInt(mDocumentCopy.getDocType()));
                serviceCallExpenses.setDocPstDate(mDocumentCopy.getDocDate());
                ServiceCallExpensesList serviceCallExpensesList = new ServiceCallExpensesList();
                serviceCallExpensesList.getExpensesArrayList().add(serviceCallExpenses);
                setExpenses_List(serviceCallExpensesList);
            }
        }
    }

    /**
     * Creates the helpers and the empty selection objects that initializeViews and the save
     * handlers read; it must run before initializeViews.
     */
    private void initializeDialog() {
        contactPersonList = new ContactPersonList();
        generalRoomHandler = new GeneralRoomHandler(mActivity.getApplication());
        contactPerson_list = new ArrayList<>();
        status_type_list = new ArrayList<>();
        mSelectedEmployee = new Employee();
        statusObject = new StatusObject();

    }

    /**
     * Dismissing this dialog also dismisses the ServiceCallFragment found under its simple class
     * name tag, so both close together.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if(getActivity() != null) {
            ServiceCallFragment serviceCallFragment = (ServiceCallFragment) getActivity().getSupportFragmentManager().findFragmentByTag(ServiceCallFragment.class.getSimpleName());
            if (serviceCallFragment != null)
                serviceCallFragment.dismiss();
        }
    }

    /**
     * Phones get a full-screen window. Tablets get 80% of the screen width and, in portrait, 70%
     * of its height; for example a 1200 by 1920 portrait display gives 960 by 1344, and landscape
     * keeps the full height.
     */
    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        if (window == null || getActivity() == null)
            return;
        boolean is_landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        boolean isTablet = getResources().getBoolean(R.bool.is_tablet);
        if (!isTablet) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            return;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int tabletWidth = (int) (displayMetrics.widthPixels * 0.8);
        int tabletHeight = (int) (displayMetrics.heightPixels * 0.7);

        window.setLayout(tabletWidth, is_landscape ? WindowManager.LayoutParams.MATCH_PARENT : tabletHeight);
    }

    /**
     * Posts the selected partner's card code to the equipment-card endpoint behind a progress
     * dialog and, on a response with error code 0, opens the equipment picker. Any network,
     * certificate or HTTP failure becomes the string "Fail", which onPostExecute ignores.
     */
    public class Task_Get_Service_Call_Equipment_Card extends AsyncTask<String, Integer, String> {

        private String TOKEN, SERVER_URL;
        private ProgressDialog mProgressDialog;

        public Task_Get_Service_Call_Equipment_Card() {
            // The server base URL and API token are read once from the "Parameters" preferences,
            // with the library demo URL and a fixed token as fallbacks.
            SharedPreferences prefs = mActivity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
            SERVER_URL = prefs.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
            TOKEN = prefs.getString("TOKEN_API", "easySale");
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(mActivity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
            mProgressDialog.setMessage(mActivity.getString(R.string.global_dialog_please_wait));
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            HttpsURLConnection conn = null;
            try {
                if (!Const_Lib.prepareSecurityCertificate(mActivity))
                    return "Fail";

                URL mUrl = new URL(SERVER_URL + "/ServiceCallEquipmentCard");
                conn = (HttpsURLConnection) mUrl.openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Accept", "application/json");
                // Connect and read timeouts are 240000 ms, that is four minutes each.
                conn.setConnectTimeout(240000);
                conn.setReadTimeout(240000);

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("Token", TOKEN);
                    // params[1] is the card code; params[0] carries the "token" literal passed by
                    // the caller and is not read.
                    jsonObject.put("cardCode",params[1]);
                } catch (JSONException e) {
                    return "Fail";
                }
                OutputStream os = conn.getOutputStream();
                os.write(jsonObject.toString().getBytes());
                os.flush();
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                    return "Fail";

                // Lines are joined without separators, which is enough for a JSON body.
                final BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String output;

                while ((output = br.readLine()) != null) {
                    sb.append(output);
                }
                conn.disconnect();
                return sb.toString();
            } catch (IOException e) {
                return "Fail";
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(String s) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            // A failed request only closes the progress dialog and shows nothing further.
            if (s.equals("Fail")) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(s);
                // A non-zero error code shows the server's message with the code; zero passes the
                // whole response to openEquipmentDialog for parsing.
                if (jsonObject.getJSONObject("Error").getInt("ErrorCode") != 0)
                    AppUtils.showAlertDialog(mActivity, 0,"ErrorCode: " + jsonObject.getJSONObject("Error").getInt("ErrorCode"),jsonObject.getJSONObject("Error").getString("ErrorMessage"));
                else {
                    openEquipmentDialog(s);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * Handles a single-card lookup by serial number: when the response holds an "EquipmentCard"
     * object that parses, the card opens in its own dialog; without that object a no-results alert
     * is shown, and a JSON error is only printed.
     */
    @Override
    public void on_Get_Equipment_Card_Finished(String response) {

        AppUtils.hideKeyboard(mActivity.getCurrentFocus());
        try {
            JSONObject jsonObject = new JSONObject(response).optJSONObject("EquipmentCard");
            if(jsonObject != null){
                EquipmentCard equipmentCard = new EquipmentCard();
                if(equipmentCard.parcelJSONObject(jsonObject.toString())){

                    DialogEquipmentCard equipmentCardDialog = DialogEquipmentCard.newInstance();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("equipmentCard", equipmentCard);
                    equipmentCardDialog.setArguments(bundle);
                    equipmentCardDialog.setStyle(androidx.fragment.app.DialogFragment.STYLE_NORMAL, R.style.CustomDialogStyle);
                    equipmentCardDialog.show(getActivity().getSupportFragmentManager(), "equipmentCard_dialog");
                }
            }else{
                AppUtils.showAlertDialog(mActivity,getString(R.string.snd_no_results));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Forwards the update result to the ServiceCallFragment when it is present; otherwise shows a
     * success alert and closes this dialog.
     */
    @Override
    public void on_Update_Service_Call_Finished(String response) {
        if(getActivity() != null) {
            ServiceCallFragment serviceCallFragment = (ServiceCallFragment) getActivity().getSupportFragmentManager().findFragmentByTag(ServiceCallFragment.class.getSimpleName());
            if (serviceCallFragment != null)
                serviceCallFragment.on_Update_Service_Call_Finished(response);
            else{
                AppUtils.showAlertDialog(mActivity,getString(R.string.service_calls_activity_task_Update_result_msg_success));
                dismiss();
            }

        }
    }



    /**
     * Replaces the user-defined-fields adapter only when the response parses, so a failed response
     * keeps the current list and any edits in it.
     */
    @Override
    public void on_Get_Service_Call_UDF_List_Finished(String response) {
        UDFList mUDFList = new UDFList();
        if(mUDFList.parcelJSONObject(response))
            setUDF_List(mUDFList);
    }

    /**
     * The parse result is ignored, so the expenses adapter is rebuilt even when the response could
     * not be read.
     */
    @Override
    public void on_Get_Service_Call_Expenses_Finished(String response) {
        ServiceCallExpensesList expensesList = new ServiceCallExpensesList();
        expensesList.parcelJSONObject(response);
        setExpenses_List(expensesList);
    }


    /**
     * Parses "act_list" into events and fills the activities list only when at least one arrived,
     * so an empty answer leaves the previous list showing; a JSON error is printed and nothing
     * changes.
     */
    @Override
    public void on_Get_BP_Activity_List_Finished(String response) {
        try {
            ArrayList<EventParser> list = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.getJSONArray("act_list");
            for (int i = 0; i < jsonArray.length(); i++) {
                EventParser event = new EventParser();
                event.parcelJSONObject(jsonArray.get(i).toString());
                list.add(event);
            }
            if (list.size() > 0) {
                setActivitiesAdapter(list);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the service call status types and fills the status spinner. It holds the Context
     * weakly and stops in onPostExecute once the Context is gone, so a finished download does not
     * touch a destroyed screen.
     */
    public class Task_Get_Service_Call_Types extends AsyncTask<String, Integer, String> {

        private WeakReference<Context> mWeakReference;
        private String TOKEN, SERVER_URL;
        private boolean isNewServiceCall;

        public Task_Get_Service_Call_Types(Context context, boolean isNewSvCall) {
            this.mWeakReference = new WeakReference<>(context);
            this.isNewServiceCall = isNewSvCall;
            SharedPreferences prefs = context.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
            SERVER_URL = prefs.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
            TOKEN = prefs.getString("TOKEN_API", "easySale");
        }

        @Override
        protected String doInBackground(String... params) {
            HttpsURLConnection conn = null;
            try {
                if (!Const_Lib.prepareSecurityCertificate(mWeakReference.get()))
                    return "Fail";

                // The endpoint name is appended directly to the base URL.
                URL mUrl = new URL(SERVER_URL + "ServiceCallsTypesList");
                conn = (HttpsURLConnection) mUrl.openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Accept", "application/json");
                conn.setConnectTimeout(240000);
                conn.setReadTimeout(240000);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("Token", TOKEN);
                } catch (JSONException e) {
                    return "Fail";
                }
                OutputStream os = conn.getOutputStream();
                os.write(jsonObject.toString().getBytes());
                os.flush();
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                    return "Fail";

                final BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String output;

                while ((output = br.readLine()) != null) {
                    sb.append(output);
                }
                conn.disconnect();
                return sb.toString();
            } catch (IOException e) {
                return "Fail";
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(String s) {
            if (this.mWeakReference.get() == null)
                return;
            try {
                ArrayList<StatusObject> mStatusObjectArray_list = new ArrayList<>();
                JSONObject jsonObject = new JSONObject(s);
                // A non-zero error code reads the message but shows nothing, and an empty type
                // list leaves the spinner untouched.
                if (jsonObject.getJSONObject("Error").getInt("ErrorCode") != 0) {
                    jsonObject.getJSONObject("Error").getString("ErrorMessage");

                } else {
                    JSONArray jsonArray = jsonObject.getJSONArray("sc_types");
                    for (int i = 0; i < jsonArray.length(); i++) {

                        StatusObject serviceCallsTypes = new StatusObject();
                        serviceCallsTypes.parcelJSONObject(jsonArray.get(i).toString());
                        mStatusObjectArray_list.add(serviceCallsTypes);
                    }
                    if(mStatusObjectArray_list.size() > 0)
                        setServiceTypesSpinner(mStatusObjectArray_list,isNewServiceCall);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the attachment list for the entry given as params[1], fills the attachments list
     * when the response parses, and always enables the add-attachment button afterwards.
     */
    public class Task_Get_Document_Attachment_Files_List extends AsyncTask<String, Integer, String> {
        private String TOKEN, SERVER_URL;

        public Task_Get_Document_Attachment_Files_List() {
            SharedPreferences prefs = mActivity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
            SERVER_URL = prefs.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
            TOKEN = prefs.getString("TOKEN_API", "easySale");
        }

        @Override
        protected String doInBackground(String... params) {
            HttpsURLConnection conn = null;
            try {
                if (!Const_Lib.prepareSecurityCertificate(mActivity))
                    return "Fail";
                URL mUrl = new URL(SERVER_URL + "AttachmentsFiles");
                conn = (HttpsURLConnection) mUrl.openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Accept", "application/json");
                conn.setConnectTimeout(240000);
                conn.setReadTimeout(240000);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("Token", TOKEN);
                    // For a ServiceCall this is its ActEntry, and for a calendar event its call
                    // ID, as chosen by the attachments drawer button.
                    jsonObject.put("AttachmentEntry", params[1]);
                } catch (JSONException e) {
                    return "Fail";
                }
                OutputStream os = conn.getOutputStream();
                os.write(jsonObject.toString().getBytes());
                os.flush();
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                    return "Fail";

                final BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String output;

                while ((output = br.readLine()) != null) {
                    sb.append(output);
                }
                conn.disconnect();
                return sb.toString();
            } catch (IOException e) {
                return "Fail";
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(String s) {
            FileAttachmentList list = new FileAttachmentList();
            if(list.parcelJSONObject(s)){
                ArrayList<FileAttachment> attachmentArrayList = list.getAttachmentsList();
                recycler_view_attachment.setHasFixedSize(true);
                RecyclerView.LayoutManager recyclerLayoutManager = new LinearLayoutManager(mActivity);
                recycler_view_attachment.setLayoutManager(recyclerLayoutManager);
                AttachmentFilesAdapter adapter = new AttachmentFilesAdapter(attachmentArrayList);
                recycler_view_attachment.setAdapter(adapter);
            }

            // The add button is wired only here, so attaching works once the attachments tab has
            // loaded at least once; the attach dialog receives document type 191 and the call ID
            // held in docNumForAttachment.
            attachment_add.setOnClickListener(v -> {
                DialogAttachImageOrFile popupDialog = new DialogAttachImageOrFile();
                Bundle parameters = new Bundle();
                parameters.putInt("document_type", 191);
                parameters.putInt("document_number", docNumForAttachment);
                popupDialog.setArguments(parameters);
                popupDialog.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
                popupDialog.show(mActivity.getFragmentManager(), "dialog");
            });
        }

    }
}
