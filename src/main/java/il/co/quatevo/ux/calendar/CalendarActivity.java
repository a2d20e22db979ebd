/*
 * Drives a week calendar that shows two kinds of entries from one shared `events` list:
 * activities, which can be fetched, added, updated and deleted, and service calls, which are
 * fetched after the employee list so each can carry its technician's name. The first onMonthChange
 * call starts the network loads and sets calledNetwork, and later calls only filter the cached
 * list by month. A dialog dismissal hands over an EventParser and a result code that pick the
 * background task to run. Each task reports back through one of the implemented callbacks, which
 * parse the JSON reply, change the list, redraw the week view and show an alert. Successful
 * activity adds and updates also schedule a local notification with AlarmManager keyed by the
 * activity's ClgCode, and a delete cancels that alarm.
 */
package il.co.quatevo.ux.calendar;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.alamkanak.weekview.WeekViewEvent;

import il.co.quatevo.R;
import il.co.quatevo.db.Constants;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.Employee;
import il.co.quatevo.old_lib.objects.ServiceCall;
import il.co.quatevo.old_lib.objects.ServiceCallExpensesList;
import il.co.quatevo.old_lib.objects.UDFList;
import il.co.quatevo.old_lib.tasks.TaskGetEmployeeList;
import il.co.quatevo.old_lib.tasks.Task_Get_Document_HTML;
import il.co.quatevo.old_lib.tasks.activity.TaskActivityAdd;
import il.co.quatevo.old_lib.tasks.activity.TaskActivityDelete;
import il.co.quatevo.old_lib.tasks.activity.TaskActivityUpdate;
import il.co.quatevo.old_lib.tasks.activity.TaskGetActivityList;
import il.co.quatevo.old_lib.tasks.activity.TaskGetBPActivities;
import il.co.quatevo.old_lib.tasks.service_call.TaskGetServiceCallList;
import il.co.quatevo.old_lib.tasks.service_call.Task_Add_Service_Call;
import il.co.quatevo.old_lib.tasks.service_call.Task_Get_Service_Call_Expenses;
import il.co.quatevo.old_lib.tasks.service_call.Task_Get_Service_Call_UDF_List;
import il.co.quatevo.old_lib.tasks.service_call.Task_Update_Service_Call;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.sales.DocumentHTML;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarActivity extends BaseCalendarActivity
        implements TaskGetActivityList.Post_Run_Callback,
        TaskActivityAdd.Post_Run_Callback,
        TaskActivityUpdate.Post_Run_Callback,
        TaskActivityDelete.Post_Run_Callback,
        Task_Add_Service_Call.Post_Run_Callback,
        Task_Update_Service_Call.Post_Run_Callback,
        TaskGetBPActivities.Post_Run_Callback,
        Task_Get_Document_HTML.Post_Run_Callback,
        Task_Get_Service_Call_UDF_List.Post_Run_Callback,
        Task_Get_Service_Call_Expenses.Post_Run_Callback,
        CalendarEvent_Dialog.OnDialog_Dismissed,
        TaskGetEmployeeList.Callback {

    /**
     * Event from the latest dialog dismissal; the add and update callbacks read it when their task
     * finishes, so a second dismissal before then replaces what they see.
     */
    private EventParser calendarEvent;
    private BPCard mBpCard;
    /**
     * Set by onUpdateDismissed; the update action takes its UDF list from here, and the update
     * callback schedules a notification only when this is non-null.
     */
    private EventParser updated_event;

    /**
     * Guards onMonthChange, which the week view may call many times, so the loads start once; the
     * activity add, update and delete callbacks reset it so the next onMonthChange fetches again.
     */
    boolean calledNetwork = false;

    /**
     * Reassigned on every getServiceCallList call.
     */
    private SharedPreferences preferences;

    //region Employee members
    private ArrayList<Employee> mEmployeeArrayList;

    /**
     * Returns the field itself, which stays null until an employee reply with at least one entry
     * arrives.
     */
    public ArrayList<Employee> getmEmployeeArrayList() {
        return mEmployeeArrayList;
    }
    //endregion

    @Override
    public void openServiceCallDialog(ServiceCall serviceCall, WeekViewEvent event) {
        super.openServiceCallDialog(serviceCall, event);
        // The dialog's views, which take the technician list, exist once show()'s transaction
        // has run. A new call (no event) has no technician to select. Service call events are
        // loaded after the list, so an event's dialog finds it here.
        getSupportFragmentManager().executePendingTransactions();
        if (event != null && mEmployeeArrayList != null)
            setEmployeeList(mEmployeeArrayList);
    }

    /**
     * On the first call this starts the activity, employee and service call loads; every call then
     * returns the cached events whose start or end falls in the requested month.
     */
    @Override
    public List<? extends WeekViewEvent> onMonthChange(int newYear, int newMonth) {

        if (!calledNetwork) {

            SharedPreferences settings = getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);

            // Setting defaults are user id 0, one month back, three months ahead and calendar type
            // 0; the start offset is negated so it is passed as -1 by default.
            int default_calendar_user_id = settings.getInt("default_calendar_user_id", 0);
            int default_calendar_start_date = settings.getInt("default_start_date", 1);
            int default_calendar_end_date = settings.getInt("default_end_date", 3);
            int default_calendar_type = settings.getInt("default_calendar_type", 0);
            String start_date = AppUtils.getDateByMonth(-default_calendar_start_date);
            String end_date = AppUtils.getDateByMonth(default_calendar_end_date);
            // Calendar type 0 sends "AttendUser_id" to the task, any other type sends
            // "Employee_id".
            new TaskGetActivityList(this, false, null, get_attended_calendar(default_calendar_type)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    "token", String.valueOf(default_calendar_user_id), start_date, end_date);

            calledNetwork = true;

            // Service calls need the employee list to resolve technician names, so they are
            // fetched from the employee callback when the list is missing, and directly otherwise.
            if (mEmployeeArrayList == null)
                new TaskGetEmployeeList(this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            else getServiceCallList();
        }

        List<WeekViewEvent> matchedEvents = new ArrayList<>();

        for (WeekViewEvent event : events) {
            if (eventMatches(event, newYear, newMonth)) {
                matchedEvents.add(event);
            }
        }

        return matchedEvents;
    }

    /**
     * The code treats the given month as one-based while Calendar.MONTH is zero-based, hence month
     * - 1: month 3 matches MONTH 2. An event starting in one month and ending in the next is
     * returned for both.
     */
    private boolean eventMatches(WeekViewEvent event, int year, int month) {
        return (event.getStartTime().get(Calendar.YEAR) == year && event.getStartTime().get(Calendar.MONTH) == month - 1) || (event.getEndTime().get(Calendar.YEAR) == year && event.getEndTime().get(Calendar.MONTH) == month - 1);
    }

    // Dialog calendar events --------------------------------------------------------------------------------------------
    @Override
    public void onCalendarEvent_Dialog_Dismissed(EventParser event, int checkResult) {

        // Kept for the add and update callbacks, which run later and have no event argument.
        calendarEvent = event;

        // Any other result code from the dialog does nothing.
        switch (checkResult) {
            // The task reads these strings by position, so their order must match what
            // TaskActivityAdd expects; the two trailing values are null.
            case Constants.CALENDAR_ACTIVITY_CalendarEvent_Dialog_ACTION_Add:
                new TaskActivityAdd(this,
                        get_attended_calendar(event),
                        event.getDocumentUDFArrayList()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        String.valueOf(event.getActivity()),
                        event.getCardCode(),
                        event.getEndDuedate(),
                        event.getName(),
                        event.getEndDuedate(),
                        event.getEndTime(),
                        event.getDetails(),
                        event.getmStartDate(),
                        event.getStartTime(),
                        String.valueOf(get_attended_id(event)),
                        String.valueOf(event.getActivityType()),
                        null, null);
                break;
            // The UDFs come from updated_event, so onUpdateDismissed must have run before this
            // dismissal or this line has no object to read.
            case Constants.CALENDAR_ACTIVITY_CalendarEvent_Dialog_ACTION_Update:
                new TaskActivityUpdate(this,
                        get_attended_calendar(event),
                        updated_event.getDocumentUDFArrayList()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        String.valueOf(event.getActivity()),
                        event.getCardCode(),
                        event.getCardName(),
                        event.getClgCode(),
                        event.getEndDuedate(),
                        event.getName(),
                        event.getEndDuedate(),
                        event.getEndTime(),
                        event.getDetails(),
                        event.getmStartDate(),
                        event.getStartTime(),
                        String.valueOf(get_attended_id(event)),
                        String.valueOf(event.getActivityType()));
                break;
            // The PendingIntent is rebuilt with the same request code (ClgCode) and target as in
            // scheduleNotification, so it matches the scheduled alarm, since extras are not
            // compared. A ClgCode that is not numeric makes Integer.parseInt throw
            // NumberFormatException.
            case Constants.CALENDAR_ACTIVITY_CalendarEvent_Dialog_ACTION_Delete:
                ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(PendingIntent.getBroadcast(this,
                        Integer.parseInt(event.getClgCode()), new Intent(this, NotificationPublisher.class), PendingIntent.FLAG_UPDATE_CURRENT));
                new TaskActivityDelete(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        "token",
                        event.getClgCode());
                break;
        }
    }

    /**
     * Prefers the attend user id, then the employee id, and gives 0 when both are 0; for example
     * attend 0 and employee 12 gives 12.
     */
    private int get_attended_id(EventParser event) {

        if (event.getAttendUser_id() != 0)
            return event.getAttendUser_id();
        else if (event.getEmployee_id() != 0)
            return event.getEmployee_id();
        return 0;
    }

    /**
     * Uses the same order as get_attended_id so the field name sent always matches the id sent;
     * when both ids are 0 it returns an empty string.
     */
    private String get_attended_calendar(EventParser event) {

        if (event.getAttendUser_id() != 0)
            return "AttendUser_id";
        else if (event.getEmployee_id() != 0)
            return "Employee_id";
        return "";
    }

    /**
     * Stored for the update action and its callback; the dismissal that carries the action code
     * comes separately.
     */
    @Override
    public void onUpdateDismissed(EventParser event) {
        updated_event = event;
    }
    //endregion

    //region On callback events
    @Override
    public void on_Add_Activity_Event_Finished(String response) {
        // An activity add reply carries an Error object with ErrorCode and ErrorMessage, and on
        // success a top-level ClgCode. A missing key throws JSONException, which is only printed,
        // so no alert is shown.
        try {
            JSONObject jsonResponse = new JSONObject(response);
            int error_code = jsonResponse.getJSONObject("Error").getInt("ErrorCode");
            String error_msg = jsonResponse.getJSONObject("Error").getString("ErrorMessage");

            if (error_code != 0) {
                AppUtils.showAlertDialog(this,
                        0,
                        getString(R.string.calendar_activity_add_activity_resualt_msg_fail),
                        "ErrorCode: " + error_code +
                                "\nErrorMessage: " + error_msg);
            } else {
                // The local copy of the event is shown at once; clearing calledNetwork makes the
                // next onMonthChange fetch the list from the server again.
                events.add(calendarEvent.toWeekViewEvent());
                calledNetwork = false;
                getWeekView().notifyDatasetChanged();
                AppUtils.showAlertDialog(this, 0, null, getString(R.string.calendar_activity_add_activity_resualt_msg_success));
                // The server's ClgCode is both the notification id and the alarm's request code,
                // which is what lets a later delete cancel this alarm.
                int ClgCode = jsonResponse.getInt("ClgCode");
                // The delay is negative when the start time has passed, and AlarmManager fires an
                // alarm set in the past right away.
                long delay = getDelayInMili(calendarEvent);
                scheduleNotification(getNotification(calendarEvent.getName()), delay, ClgCode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * No reply is parsed here. The notification uses calendarEvent's name and ClgCode; setting an
     * alarm with an equal PendingIntent replaces the alarm scheduled when the activity was added.
     */
    @Override
    public void on_Update_Activity_Event_Finished() {
        calledNetwork = false;
        getWeekView().notifyDatasetChanged();
        AppUtils.showAlertDialog(this, 0, null, getString(R.string.calendar_activity_update_activity_resualt_msg_success));
        if (updated_event != null) {
            long delay = getDelayInMili(updated_event);
            scheduleNotification(getNotification(calendarEvent.getName()), delay, Integer.valueOf(calendarEvent.getClgCode()));
        }

    }

    /**
     * Only resets calledNetwork, redraws and shows a message; the alarm was already cancelled when
     * the delete was sent.
     */
    @Override
    public void on_Delete_Activity_Event_Finished() {
        calledNetwork = false;
        getWeekView().notifyDatasetChanged();
        AppUtils.showAlertDialog(this, getString(R.string.calendar_activity_delete_activity_resualt_msg_success));

    }
    //endregion

    //region schedule notification
    private void scheduleNotification(Notification notification, long delay, int id) {

        Intent notificationIntent = new Intent(this, NotificationPublisher.class);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, id);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        long futureInMillis = SystemClock.elapsedRealtime() + delay;
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
    }

    /**
     * Tapping the notification opens CalendarActivity on top of its declared parent stack. Request
     * code 0 with FLAG_UPDATE_CURRENT means every such notification shares one content
     * PendingIntent.
     */
    private Notification getNotification(String content) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_current_location)
                .setContentTitle("SAPremum - Scheduled Notification")
                .setContentText(content);
        Intent resultIntent = new Intent(this, CalendarActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(CalendarActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);
        return builder.build();
    }

    /**
     * Returns milliseconds from now until the event's start by taking the day from the "dd/MM/yy"
     * date and the time of day from the "HH:mm" time. A part that fails to parse keeps the current
     * date or time. For example, a start of 10:30 on today's date at 10:00 gives about 1,800,000.
     */
    private long getDelayInMili(EventParser event) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yy");
        java.util.Date startTimeDate = new Date();
        java.util.Date startDate = new Date();
        try {
            Date startTime = sdf.parse(event.getStartTime());
            startTimeDate = (java.util.Date) startTime.clone();

        } catch (ParseException e) {
            e.printStackTrace();
        }


        try {
            Date date = sdfDate.parse(event.getmStartDate());
            startDate = (java.util.Date) date.clone();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar now = Calendar.getInstance();
        // The clone only supplies a Calendar object; its time is then replaced by the parsed date.
        Calendar mCal = (java.util.Calendar) now.clone();
        mCal.setTimeInMillis(startDate.getTime());
        // The parsed time has the formatter's default date, so year, month and day are overwritten
        // with the event date while hour and minute stay.
        Calendar mCalTime = new GregorianCalendar();
        mCalTime.setTimeInMillis(startTimeDate.getTime());
        mCalTime.set(Calendar.YEAR, mCal.get(Calendar.YEAR));
        mCalTime.set(Calendar.MONTH, mCal.get(Calendar.MONTH));
        mCalTime.set(Calendar.DAY_OF_MONTH, mCal.get(Calendar.DAY_OF_MONTH));
        return mCalTime.getTimeInMillis() - now.getTimeInMillis();

    }
    //endregion

    @Override
    public void on_Update_Service_Call_Finished(String response) {
        try {
            JSONObject responseJSON = new JSONObject(response);
            int error_code = responseJSON.getInt("ErrorCode");
            if (error_code != 0) {
                // Skipped while the activity is finishing, because a dialog cannot be shown then.
                if (!isFinishing())
                    AppUtils.showAlertDialog(this,
                            0,
                            "ErrorCode: " + responseJSON.getInt("ErrorCode"),
                            responseJSON.getString("ErrorMessage"));

            } else {
                // On success the whole events list is cleared, activities included, and refilled
                // with service calls only.
                closeServiceCallDialog();
                events.clear();
                getServiceCallList();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear search comparing the code to each employee's id as a string; returns an empty string
     * when the list is null or nothing matches. tech_code must not be null.
     */
    private String get_tech_name(String tech_code) {

        if (mEmployeeArrayList != null)
            for (int i = 0; i < mEmployeeArrayList.size(); i++)
                if (tech_code.equals(String.valueOf(mEmployeeArrayList.get(i).getEmployeeID())))
                    return mEmployeeArrayList.get(i).getFirstName() + " " + mEmployeeArrayList.get(i).getLastName();

        return "";

    }

    /**
     * Reads the default technician setting; when that setting is off, or the stored id equals the
     * "-200" default, no technician id is sent.
     */
    private void getServiceCallList() {
        preferences = getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        boolean is_default_tech_selected = preferences.getBoolean("is_default_technician_selected", false);

        String default_technician_id = null;
        if (is_default_tech_selected) {
            default_technician_id = preferences.getString("default_technician_id", "-200");
            if (default_technician_id.equals("-200"))
                default_technician_id = null;
        }

        // Positional task arguments: the technician id or null, the string "true", then three
        // nulls; TaskGetServiceCallList defines what each position means.
        String[] serviceCall = {default_technician_id, String.valueOf(true), null, null, null};

        // Each service call in "sc_list" is appended to events and the view redrawn once; with a
        // non-zero ErrorCode nothing is added.
        new TaskGetServiceCallList(this, resulte -> {

            try {
                JSONObject responseJSON = new JSONObject(resulte);
                int error_code = responseJSON.getJSONObject("Error").getInt("ErrorCode");

                if (error_code != 0) responseJSON.getJSONObject("Error").getString("ErrorMessage");
                else {
                    JSONArray jsonArray = responseJSON.getJSONArray("sc_list");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        ServiceCall_DisplayInCal event = new ServiceCall_DisplayInCal();

                        event.parcelJSONObject(jsonArray.get(i).toString());
                        // The name is empty when the employee list has not loaded or has no
                        // matching id.
                        event.setTechnicianName(get_tech_name(String.valueOf(event.getTechnicianCode())));
                        events.add(event.toWeekViewEvent());
                    }
                    getWeekView().notifyDatasetChanged();
                }
            } catch (
                    JSONException e) {
                e.printStackTrace();
            }

        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, serviceCall);

    }

    /**
     * Parses "act_list" into EventParser objects and passes them to the adapter only when there is
     * at least one, so an empty reply leaves the current adapter unchanged.
     */
    @Override
    public void on_Get_BP_Activity_List_Finished(String bpActivity) {

        try {
            ArrayList<EventParser> act_list = new ArrayList<>();

            JSONObject jsonResponse = new JSONObject(bpActivity);
            int error_code = jsonResponse.getJSONObject("Error").getInt("ErrorCode");

            if (error_code != 0) {
                jsonResponse.getJSONObject("Error").getString("ErrorMessage");
            } else {
                JSONArray jsonArray = jsonResponse.getJSONArray("act_list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    EventParser event = new EventParser();
                    event.parcelJSONObject(jsonArray.get(i).toString());
                    act_list.add(event);
                }
                if (act_list.size() > 0)
                    setActivitiesAdapter(act_list);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * The reply is parsed straight into the list and handed over; the parse result is not checked.
     */
    @Override
    public void on_Get_Service_Call_Expenses_Finished(String expenses) {
        ServiceCallExpensesList expensesList = new ServiceCallExpensesList();
        expensesList.parcelJSONObject(expenses);
        setExpenses_List(expensesList);
    }

    /**
     * The URL is stored in the "CurrentDoc" preferences rather than the intent. htmlString is
     * parsed as the integer document type, and a non-numeric value throws NumberFormatException.
     */
    @Override
    public void on_Get_HTML_Finished(String url, String htmlString, String document_number, String cardCode, String cURL, boolean isZipEnbled, boolean isDraft) {
        SharedPreferences spCurrentDoc = getSharedPreferences("CurrentDoc", MODE_PRIVATE);
        SharedPreferences.Editor editor = spCurrentDoc.edit();
        editor.putString("document_url", url);
        editor.apply();
        Intent intent = new Intent(this, DocumentHTML.class);
        intent.putExtra("document_number", document_number);
        intent.putExtra("document_type", Integer.valueOf(htmlString));
        intent.putExtra("is_draft", isDraft);
        intent.putExtra("print_action", 1);
        if (cardCode != null)
            intent.putExtra("document_html_card_code", cardCode);
        startActivity(intent);
    }

    /**
     * The UDF list is set only when a reply arrived and it parsed successfully.
     */
    @Override
    public void on_Get_Service_Call_UDF_List_Finished(String response) {
        UDFList userDefinedFields_list = new UDFList();
        if (response != null && userDefinedFields_list.parcelJSONObject(response))
            setUDF_List(userDefinedFields_list);
    }

    /**
     * Static so other screens can fetch a user's activities; both dates are null, and the calendar
     * type maps to a field name as in onMonthChange.
     */
    public static void get_list_calendar_user(Activity activity, int user_id, int default_calendar_type) {

        new TaskGetActivityList(activity, false, null, get_attended_calendar(default_calendar_type))
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "token", String.valueOf(user_id), null, null);
    }

    /**
     * The settings come from this activity but the task is built with the given activity; the date
     * range and id are passed with a null in the fifth position.
     */
    public void get_list_calendar_by_dates(Activity activity, String d1, String d2, String id) {
        SharedPreferences settings = getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        int default_calendar_type = settings.getInt("default_calendar_type", 0);
        new TaskGetActivityList(activity, false, null, get_attended_calendar(default_calendar_type)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                "token", String.valueOf(settings.getInt("default_calendar_user_id", 0)), d1, d2, null, id);
    }

    /**
     * A service call add reply also has ErrorCode at the top level. On success only events with a
     * non-zero call id are removed, which keeps activities, and service calls are then fetched
     * again.
     */
    @Override
    public void on_Add_Service_Call_Finished(String response) {
        try {
            JSONObject jsonResponse = new JSONObject(response);
            int error_code = jsonResponse.getInt("ErrorCode");
            if (error_code != 0) {
                String error_msg = jsonResponse.getString("ErrorMessage");
                AppUtils.showAlertDialog(this,
                        "ErrorCode: " + error_code,
                        getString(R.string.service_calls_activity_task_Add_result_msg_fail) +
                                "\nErrorMessage:\n" + error_msg);
            } else {
                closeServiceCallDialog();
                AppUtils.showAlertDialog(this, getString(R.string.service_calls_activity_task_Add_result_msg_success));
                // Removing through the iterator avoids a ConcurrentModificationException while
                // looping over the same list.
                for (Iterator<WeekViewEvent> it = events.iterator(); it.hasNext(); )
                    if (it.next().getCallID() != 0) it.remove();
                getServiceCallList();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * optJSONArray gives null when "Employee_List" is missing; then, or when the array is empty,
     * the field keeps its old value and service calls are not fetched. Entries whose parse returns
     * false are skipped.
     */
    @Override
    public void onGetEmployeeListFinished(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.optJSONArray("Employee_List");
            if (jsonArray != null && (jsonArray.length() > 0)) {
                mEmployeeArrayList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    Employee employeeData = new Employee();
                    boolean canAddData = employeeData.parcelJSONObject(jsonArray.get(i).toString());
                    if (canAddData) {
                        mEmployeeArrayList.add(employeeData);
                    }
                }
                getServiceCallList();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 0 maps to "AttendUser_id"; any other value, negative ones included, maps to
     * "Employee_id".
     */
    private static String get_attended_calendar(int calendarType) {
        if (calendarType == 0)
            return "AttendUser_id";
        else return "Employee_id";
    }
}
