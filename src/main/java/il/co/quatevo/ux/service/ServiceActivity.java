/*
 * Hosts either a service-call screen or an equipment-card screen in one content container, picked
 * by the launching intent's action, and serves as the callback target for background tasks and
 * dialogs. Most callbacks find the hosted fragment by its class simple-name tag and pass the
 * result on. If that fragment is not present, the result is silently dropped. A few callbacks act
 * here instead: they open the document HTML viewer, show error or success alerts, or show the
 * attachments dialog. The tag used when adding a fragment in onCreate must match the tag used in
 * every lookup, or forwarding finds nothing.
 */
package il.co.quatevo.ux.service;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.DatePicker;

import com.alamkanak.weekview.WeekViewEvent;

import il.co.quatevo.BaseActivity;
import il.co.quatevo.R;
import il.co.quatevo.db.Constants;
import il.co.quatevo.old_lib.objects.DocumentCopyList;
import il.co.quatevo.old_lib.objects.FileAttachment;
import il.co.quatevo.old_lib.objects.FileAttachmentList;
import il.co.quatevo.old_lib.objects.ServiceCall;
import il.co.quatevo.old_lib.objects.ServiceCallEquipmentCard;
import il.co.quatevo.old_lib.tasks.TaskGetEmployeeList;
import il.co.quatevo.old_lib.tasks.Task_Get_Document_Attachment_Files_List;
import il.co.quatevo.old_lib.tasks.Task_Get_Document_HTML;
import il.co.quatevo.old_lib.tasks.activity.TaskActivityAdd;
import il.co.quatevo.old_lib.tasks.activity.TaskActivityDelete;
import il.co.quatevo.old_lib.tasks.activity.TaskActivityUpdate;
import il.co.quatevo.old_lib.tasks.service_call.Task_Add_Service_Call;
import il.co.quatevo.old_lib.tasks.service_call.Task_Get_Equipment_Card;
import il.co.quatevo.old_lib.tasks.service_call.Task_Get_Service_Call_PDF;
import il.co.quatevo.old_lib.tasks.service_call.Task_Update_Service_Call;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.calendar.CalendarEvent_Dialog;
import il.co.quatevo.ux.calendar.EventParser;
import il.co.quatevo.ux.sales.DialogShowAttachmentsFiles;
import il.co.quatevo.ux.sales.DocumentHTML;
import il.co.quatevo.ux.service.equipment_card.DialogEquipmentCard;
import il.co.quatevo.ux.service.equipment_card.EquipmentCardFragment;
import il.co.quatevo.ux.service.service_call.DialogServiceCall;
import il.co.quatevo.ux.service.service_call.ServiceCallFragment;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements each task and dialog callback interface, so tasks and dialogs created with this
 * activity report their results here.
 */
public class ServiceActivity extends BaseActivity
        implements Task_Add_Service_Call.Post_Run_Callback, Task_Update_Service_Call.Post_Run_Callback,
        TaskGetEmployeeList.Callback, TaskActivityAdd.Post_Run_Callback, TaskActivityUpdate.Post_Run_Callback,
        TaskActivityDelete.Post_Run_Callback, Task_Get_Document_HTML.Post_Run_Callback,
        Task_Get_Service_Call_PDF.Callback, Task_Get_Document_Attachment_Files_List.Post_Run_Callback,
        CalendarEvent_Dialog.OnDialog_Dismissed, DatePickerDialog.OnDateSetListener,
        Task_Get_Equipment_Card.Post_Run_Callback {

    /**
     * Intent action that loads ServiceCallFragment; matched by the switch in onCreate.
     */
    public static final String ACTION_SERVICE_CALL = "SERVICE_CALL";
    /**
     * Intent action that loads EquipmentCardFragment; matched by the same switch.
     */
    public static final String ACTION_EQUIPMENT_CARD = "EQUIPMENT_CARD";
    /**
     * Read from the "document_copy" extra and only handed to ServiceCallFragment; it is null when
     * the extra is absent.
     */
    private DocumentCopyList.DocumentCopy mDocumentCopy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);
        Constants.initializeDrawer(this);

        Intent intent = getIntent();

        // With no intent, no action, or an unrecognised action, no fragment is added and the
        // content container stays empty.
        if (intent != null) {
            mDocumentCopy = (DocumentCopyList.DocumentCopy) intent.getSerializableExtra("document_copy");
            if (intent.getAction() != null) {
                switch (intent.getAction()) {
                    case ACTION_SERVICE_CALL:
                        ServiceCallFragment fragment = new ServiceCallFragment();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("document_copy", mDocumentCopy);
                        fragment.setArguments(bundle);
                        // The tag is the fragment's simple class name, which is what every later
                        // findFragmentByTag lookup uses.
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.content, fragment,
                                        ServiceCallFragment.class.getSimpleName()).commit();
                        break;
                    case ACTION_EQUIPMENT_CARD:
                        // The equipment card fragment gets no arguments, so mDocumentCopy goes
                        // unused on this path.
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.content,
                                        new EquipmentCardFragment(),
                                        EquipmentCardFragment.class.getSimpleName()).commit();
                        break;
                }
            }
        }
    }

    @Override
    public void on_Get_Equipment_Card_Finished(String result) {
        // Forwards only if the equipment card screen is the one hosted; otherwise the result is
        // ignored.
        EquipmentCardFragment fragment = (EquipmentCardFragment) getSupportFragmentManager()
                .findFragmentByTag(EquipmentCardFragment.class.getSimpleName());
        if (fragment != null) {
            fragment.on_Get_Equipment_Card_Finished(result);
        }
    }

    @Override
    public void on_Add_Service_Call_Finished(String result) {
        // Forwards the raw result without checking it; ServiceCallFragment interprets any error
        // itself.
        ServiceCallFragment fragment = (ServiceCallFragment) getSupportFragmentManager()
                .findFragmentByTag(ServiceCallFragment.class.getSimpleName());
        if (fragment != null) {
            fragment.on_Add_Service_Call_Finished(result);
        }
    }

    @Override
    public void on_Update_Service_Call_Finished(String result) {
        // Unlike the add callback, this checks the result first. A nonzero "ErrorCode" shows an
        // alert with that code and "ErrorMessage", and the fragment is not notified. Zero forwards
        // the same string.
        try {
            JSONObject res = new JSONObject(result);
            if (res.getInt("ErrorCode") != 0) {
                AppUtils.showAlertDialog(this, "ErrorCode: " + res.getInt("ErrorCode"),
                        res.getString("ErrorMessage"));
            } else {
                ServiceCallFragment fragment = (ServiceCallFragment) getSupportFragmentManager()
                        .findFragmentByTag(ServiceCallFragment.class.getSimpleName());
                if (fragment != null) {
                    fragment.on_Update_Service_Call_Finished(result);
                }
            }
        } catch (JSONException e) {
            // Malformed JSON or a missing key ends here: the stack trace is printed and the user
            // sees nothing.
            e.printStackTrace();
        }
    }

    @Override
    public void onGetEmployeeListFinished(String result) {
        // The employee list is typically requested by openServiceCallDialog, so it goes back to
        // the same fragment.
        ServiceCallFragment fragment = (ServiceCallFragment) getSupportFragmentManager()
                .findFragmentByTag(ServiceCallFragment.class.getSimpleName());
        if (fragment != null) {
            fragment.onGetEmployeeListFinished(result);
        }
    }

    @Override
    public void on_Add_Activity_Event_Finished(String result) {
        ServiceCallFragment fragment = (ServiceCallFragment) getSupportFragmentManager()
                .findFragmentByTag(ServiceCallFragment.class.getSimpleName());
        if (fragment != null) {
            fragment.on_Add_Activity_Event_Finished(result);
        }
    }

    @Override
    public void on_Delete_Activity_Event_Finished() {
        // Deletion only shows a success alert here; the fragment is not notified, so its view is
        // not refreshed by this path.
        AppUtils.showAlertDialog(ServiceActivity.this,
                getString(R.string.calendar_activity_delete_activity_resualt_msg_success));
    }

    @Override
    public void on_Update_Activity_Event_Finished() {
        ServiceCallFragment fragment = (ServiceCallFragment) getSupportFragmentManager()
                .findFragmentByTag(ServiceCallFragment.class.getSimpleName());
        if (fragment != null) {
            fragment.on_Update_Activity_Event_Finished();
        }
    }

    /**
     * @param url       the url of the document
     * @param type      the document type
     * @param draft_key the document number
     * @param card_code the document card_code
     * @param isDraft   is this a draft document or a real document
     */
    @Override
    public void on_Get_HTML_Finished(String url, String type, String draft_key, String card_code,
                                     String series_name, boolean clear_old, boolean isDraft) {
        // The URL is stored in the "CurrentDoc" preferences rather than passed as an extra. commit
        // writes synchronously, so the value is saved before the viewer is started.
        SharedPreferences.Editor editor = getSharedPreferences("CurrentDoc", MODE_PRIVATE).edit();
        editor.putString("document_url", url);
        editor.commit();


        Intent i = new Intent(this, DocumentHTML.class);
        i.putExtra("document_number", draft_key);
        i.putExtra("is_draft", isDraft);
        // type must be a decimal integer string, or Integer.valueOf throws NumberFormatException.
        // series_name and clear_old are not used by this method.
        i.putExtra("document_type", Integer.valueOf(type));
        i.putExtra("print_action", 1);
        // The card code extra is added only when present, so the viewer sees no such key for a
        // null card code.
        if (card_code != null) {
            i.putExtra("document_html_card_code", card_code);
        }
        startActivity(i);
    }

    @Override
    public void onCalendarEvent_Dialog_Dismissed(EventParser event, int returnCode) {
        // Forwards both the edited event and the dialog's return code unchanged.
        ServiceCallFragment fragment = (ServiceCallFragment) getSupportFragmentManager()
                .findFragmentByTag(ServiceCallFragment.class.getSimpleName());
        if (fragment != null) {
            fragment.onCalendarEvent_Dialog_Dismissed(event, returnCode);
        }
    }

    @Override
    public void OnGetServiceCallFinished(String result, ServiceCall serviceCall) {
        // The literal "download_succeed" signals success. Any other string is parsed as JSON with
        // an "errorDetails" object, for example
        // {"errorDetails":{"ErrorCode":5,"ErrorMessage":"x"}} gives title "ErrorCode: 5" and
        // message "x".
        if (result.equals("download_succeed")) {
            // Unlike on_Get_HTML_Finished, no is_draft or print_action extras are set and no URL
            // is saved to preferences. The call ID serves as the document number, with a fixed
            // document type.
            startActivity(new Intent(this, DocumentHTML.class)
                    .putExtra("document_number", serviceCall.getCallID())
                    .putExtra("document_type", 191)
                    .putExtra("document_html_card_code", serviceCall.getCardCode()));
        } else {
            try {
                JSONObject result_obj = new JSONObject(result);
                new AlertDialog.Builder(this)
                        .setTitle("ErrorCode: " + result_obj.getJSONObject("errorDetails").getInt("ErrorCode"))
                        .setMessage(result_obj.getJSONObject("errorDetails").getString("ErrorMessage"))
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            } catch (JSONException e) {
                // A non-JSON failure string, or one without errorDetails, is only logged, with no
                // dialog.
                e.printStackTrace();
            }
        }
    }

    /**
     * Required by CalendarEvent_Dialog.OnDialog_Dismissed, but this activity takes no action on
     * it.
     */
    @Override
    public void onUpdateDismissed(EventParser event) {

    }

    @Override
    public void on_Get_Document_Attachment_Files_List_Finished(String result) {
        FileAttachmentList fileAttachments = new FileAttachmentList();

        // When parcelJSONObject returns false, no dialog is shown and the failure is not reported
        // to the user.
        if (fileAttachments.parcelJSONObject(result))
        {
            ArrayList<FileAttachment> attachments = fileAttachments.getAttachmentsList();
            DialogShowAttachmentsFiles attachmentsDialog = new DialogShowAttachmentsFiles();
            Bundle args = new Bundle();
            // The list goes in as a Serializable under "array_attachments", the key the dialog
            // reads from its arguments.
            args.putSerializable("array_attachments", attachments);
            attachmentsDialog.setArguments(args);
            // Style 0 is DialogFragment.STYLE_NORMAL, combined with the app's custom dialog theme.
            attachmentsDialog.setStyle(0, R.style.CustomDialogStyle);
            attachmentsDialog.show(getSupportFragmentManager(), "showAttachmentsFiles");
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // Date picks are forwarded to the service-call fragment only; the equipment card screen
        // never receives them.
        ServiceCallFragment fragment = (ServiceCallFragment) getSupportFragmentManager()
                .findFragmentByTag(ServiceCallFragment.class.getSimpleName());
        if (fragment != null) {
            fragment.onDateSet(view, year, month, dayOfMonth);
        }
    }

    /**
     * Public entry point for other components, such as an equipment card picker, to pass a chosen
     * card into the service-call form.
     */
    public void setEquipmentCard(ServiceCallEquipmentCard card) {
        ServiceCallFragment fragment = (ServiceCallFragment) getSupportFragmentManager()
                .findFragmentByTag(ServiceCallFragment.class.getSimpleName());
        if (fragment != null) {
            fragment.setEquipmentCard(card);
        }
    }

    /**
     * Lets other components ask the service-call fragment to reload its list, for example after an
     * add or update.
     */
    public void getServiceCallList() {
        ServiceCallFragment fragment = (ServiceCallFragment) getSupportFragmentManager()
                .findFragmentByTag(ServiceCallFragment.class.getSimpleName());
        if (fragment != null) {
            fragment.getServiceCallList();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Both fragments are checked independently, though onCreate adds only one. Any open dialog
        // then has onResume called directly so it can refresh its layout for the new
        // configuration.
        super.onConfigurationChanged(newConfig);
        EquipmentCardFragment fragment = (EquipmentCardFragment) getSupportFragmentManager()
                .findFragmentByTag(EquipmentCardFragment.class.getSimpleName());
        if (fragment != null) {
            DialogEquipmentCard equipmentCardDialog = fragment.getDialog();
            if (equipmentCardDialog != null) {
                equipmentCardDialog.onResume();
            }
        }

        ServiceCallFragment serviceCallFragment = (ServiceCallFragment) getSupportFragmentManager()
                .findFragmentByTag(ServiceCallFragment.class.getSimpleName());
        if (serviceCallFragment != null) {
            DialogServiceCall serviceCallDialog = serviceCallFragment.getDialog();
            if (serviceCallDialog != null) {
                serviceCallDialog.onResume();
            }
        }
    }

    /**
     * The dialog is opened first. The employee list is then fetched, and its result returns
     * through onGetEmployeeListFinished to the same fragment. If the fragment is missing, neither
     * step runs.
     */
    public void openServiceCallDialog(ServiceCall serviceCall, WeekViewEvent eventToParse) {
        ServiceCallFragment fragment = (ServiceCallFragment) getSupportFragmentManager()
                .findFragmentByTag(ServiceCallFragment.class.getSimpleName());
        if (fragment != null) {
            fragment.openServiceCallDialog(serviceCall, eventToParse);
            // SERIAL_EXECUTOR runs AsyncTasks one at a time in submission order, so this fetch
            // queues behind any other serial task.
            new TaskGetEmployeeList(this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
    }
}
