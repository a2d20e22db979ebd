/*
 * Shows a paged, searchable list of service calls and hosts the DialogServiceCall used to add or
 * edit one. getServiceCallList builds the query from the technician settings, the chosen card code
 * and the page counter. Its callback appends the page to mServiceCalls, sorts it and passes it to
 * setAdapter, which applies the open-calls filter. The public *_Finished callbacks, when called
 * with a result, dismiss the dialog or forward data to it, reset paging and reload. Calendar
 * events from the dialog are kept in calendarEvent so that the later add/update callbacks can
 * schedule a local notification for the event's start.
 */
package il.co.quatevo.ux.service.service_call;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alamkanak.weekview.WeekViewEvent;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import il.co.quatevo.BaseFragment;
import il.co.quatevo.R;
import il.co.quatevo.adapters.ServiceCallsAdapter;
import il.co.quatevo.db.Constants;
import il.co.quatevo.old_lib.objects.DocumentCopyList;
import il.co.quatevo.old_lib.objects.Employee;
import il.co.quatevo.old_lib.objects.ServiceCall;
import il.co.quatevo.old_lib.objects.ServiceCallEquipmentCard;
import il.co.quatevo.old_lib.objects.ServiceCallsList;
import il.co.quatevo.old_lib.tasks.activity.TaskActivityAdd;
import il.co.quatevo.old_lib.tasks.activity.TaskActivityDelete;
import il.co.quatevo.old_lib.tasks.activity.TaskActivityUpdate;
import il.co.quatevo.old_lib.tasks.service_call.TaskGetServiceCallList;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.DialogSelectBPCard;
import il.co.quatevo.ux.calendar.CalendarActivity;
import il.co.quatevo.ux.calendar.EventParser;
import il.co.quatevo.ux.calendar.NotificationPublisher;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceCallFragment extends BaseFragment {

    // status codes
    public static final int STATUS_OPEN = -3;
    // objects
    private ArrayList<Employee> mEmployeeArrayList;
    /**
     * The dialog currently shown, or null. It is set in openServiceCallDialog and cleared by
     * dismiss(), and every callback that forwards data to it checks it for null first.
     */
    private DialogServiceCall dialogServiceCall;
    /**
     * Read from the fragment arguments. When it is non-null, a dialog opens as soon as the views
     * are initialized, and it is passed to every dialog this fragment opens.
     */
    private DocumentCopyList.DocumentCopy mDocumentCopy;
    /**
     * The last event given to onCalendarEvent_Dialog_Dismissed. The activity add/update callbacks
     * read it for the delay, the notification text and the dialog refresh, so it must be set
     * before they run.
     */
    private EventParser calendarEvent;
    /**
     * Pages gathered so far, kept sorted by call ID in descending order. resetPageCounter replaces
     * it, clearFields empties it in place, and the search filters over it.
     */
    private List<ServiceCall> mServiceCalls;
    private Activity mActivity;
    /**
     * Rebuilt from scratch on every change to the query text.
     */
    private ServiceCallsList mSearchResult;
    /**
     * Persisted in settings under "showOpenCalls", so the filter survives a restart of the
     * fragment.
     */
    private boolean showOpenCalls = false;
    // UI references
    private FloatingActionButton mFab;
    private RecyclerView mRecyclerView;
    // counters
    private int serviceCallPageCounter = 1;
    private TextView cardName;
    /**
     * The text of this view is sent as the card filter in params[2], and it is empty when no card
     * has been picked.
     */
    private TextView cardCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mActivity = getActivity();
        if (getActivity() != null && getActivity().getWindow() != null)
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Read before the menu is built, so the lock icon in onCreateOptionsMenu matches the saved
        // state.
        this.showOpenCalls = mSettingsPreferences.getBoolean("showOpenCalls", false);
        mServiceCalls = new ArrayList<>();
        if (getArguments() != null) {
            mDocumentCopy = (DocumentCopyList.DocumentCopy) getArguments().getSerializable("document_copy");

        }

        mActivity.setTitle(R.string.navigation_DRAWER_ITEM_NAME_Service_call);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.service_calls_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initializeViews(view);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The item IDs are 0 clear, 1 refresh, 2 lock toggle and 3 search. onOptionsItemSelected
        // and the focus listener below look items up by these IDs, so they must stay in step.
        menu.add(Menu.NONE, 0, 0, getString(R.string.common_clear));// 0
        menu.add(Menu.NONE, 1, 2, "").setIcon(R.drawable.ic_refresh_white_24dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);// 1
        // An open lock means only open calls are shown, and an outlined lock means all calls are
        // shown.
        menu.add(Menu.NONE, 2, 1, "").setIcon(showOpenCalls ? R.drawable.ic_lock_open : R.drawable.ic_lock_outline).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);// 2
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null && activity.getSupportActionBar() != null) {
            SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
            final SearchView searchView = new SearchView(activity.getSupportActionBar().getThemedContext());
            searchView.setQueryHint(getString(R.string.global_search));
            searchView.setMaxWidth(Integer.MAX_VALUE);
            menu.add(Menu.NONE, 3, 0, getString(R.string.global_search)).setIcon(R.drawable.ic_search_white_24dp).setActionView(searchView).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);// 3 ;
            // listening to search query text change
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextChange(String query) {
                    mSearchResult = new ServiceCallsList();
                    if (mServiceCalls != null) {
                        try {
                            for (int i = 0; i < mServiceCalls.size(); i++) {
                                if (mServiceCalls.get(i).getCustmrName().toLowerCase().contains(query.toLowerCase()) ||
                                        mServiceCalls.get(i).getStartDate().toLowerCase().contains(query.toLowerCase()) ||
                                        mServiceCalls.get(i).getManufactorSN().toLowerCase().contains(query.toLowerCase()) ||
                                        String.valueOf(mServiceCalls.get(i).getCallID()).contains(query) ||
                                        String.valueOf(mServiceCalls.get(i).getDocNum()).contains(query) ||
                                        mServiceCalls.get(i).getSubject().toLowerCase().contains(query.toLowerCase())) {
                                    mSearchResult.getServiceCalls().add(mServiceCalls.get(i));
                                }
                            }
                            mRecyclerView.setAdapter(new ServiceCallsAdapter(mActivity, mSearchResult.getServiceCalls(), query));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Returning false leaves SearchView's default handling in place.
                    return false;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }
            });
            // Hides clear, refresh and lock while the search field has focus, and shows them again
            // when it loses focus.
            searchView.setOnQueryTextFocusChangeListener((View view, boolean queryTextFocused) -> {
                menu.findItem(0).setVisible(!queryTextFocused);
                menu.findItem(1).setVisible(!queryTextFocused);
                menu.findItem(2).setVisible(!queryTextFocused);
            });

        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // Empties the list and card filter, then loads page 1 with no card code.
            case 0: // clear filter button
                clearFields();
                getServiceCallList();
                return true;
            case 1: // refresh button
                getServiceCallList();
                return true;
            case 2: // toggle lock button
                // A toggle before any list exists is ignored and reported as unhandled.
                if (mServiceCalls == null) return false;
                // change button icon
                if (showOpenCalls) {
                    // The old icon is cleared before the new drawable is set.
                    menuItem.setIcon(null);
                    menuItem.setIcon(ContextCompat.getDrawable(mActivity, R.drawable.ic_lock_outline));
                } else {
                    menuItem.setIcon(null);
                    menuItem.setIcon(ContextCompat.getDrawable(mActivity, R.drawable.ic_lock_open));
                }
                // update param and apply to adapter
                showOpenCalls = !showOpenCalls;
                mSettingsPreferences.edit().putBoolean("showOpenCalls", showOpenCalls).apply();
                // refresh adapter
                setAdapter(mServiceCalls);
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    /**
     * Empties the shown list only once the views and adapter exist. resetPageCounter then gives a
     * fresh list and page 1, and the card fields are blanked so the next fetch sends an empty card
     * code. The card fields must already be bound, so this must not run before initializeViews.
     */
    void clearFields() {
        if (mRecyclerView != null && mRecyclerView.getAdapter() != null && mServiceCalls != null) {
            mServiceCalls.clear();
            setAdapter(mServiceCalls);
        }
        resetPageCounter();
        cardName.setText("");
        cardCode.setText("");
    }

    /**
     * Binds the views, then starts the first fetch. The list starts with an empty adapter so that
     * setAdapter's non-null adapter check passes when data arrives.
     */
    void initializeViews(View v) {
        // bind Recycler view
        mRecyclerView = v.findViewById(R.id.service_calls_activity_recycler);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecyclerView.setAdapter(new ServiceCallsAdapter(mActivity, new ArrayList<>(), null));
        // bind add item FAB
        mFab = v.findViewById(R.id.service_calls_fab_add);
        mFab.setOnClickListener(v1 -> openServiceCallDialog(null, null));
        // bind search
        cardName = v.findViewById(R.id.service_call_card_bp_name);
        cardName = v.findViewById(R.id.service_call_card_bp_name);
        cardCode = v.findViewById(R.id.service_call_card_bp_code);
        // Picking a card resets paging, so the list reloads from page 1 with only that card's
        // calls rather than adding to the earlier results.
        v.findViewById(R.id.service_call_select_bp).setOnClickListener(v_ -> new DialogSelectBPCard(getActivity(), card -> {
            resetPageCounter();
            cardName.setText(card.getCardName());
            cardCode.setText(card.getCardCode());

            getServiceCallList();
        }).show());

        // get data
        getServiceCallList();
        // open dialog if a document copy was passed in
        if (mDocumentCopy != null)
            openServiceCallDialog(null, null);
    }

    /**
     * Gives the next fetch an empty list to fill, starting at page 1.
     */
    private void resetPageCounter() {

        mServiceCalls = new ArrayList<>();
        serviceCallPageCounter = 1;
    }

    /**
     * After a successful add, closes the dialog, confirms, and reloads from page 1 so the new call
     * is in the list.
     */
    public void on_Add_Service_Call_Finished(final String result) {
        if (dialogServiceCall != null) dialogServiceCall.dismiss();
        AppUtils.showAlertDialog(mActivity,
                0,
                null,
                getString(R.string.service_calls_activity_task_Add_result_msg_success));
        resetPageCounter();
        getServiceCallList();
    }

    /**
     * Same flow as the add callback, with the update success message.
     */
    public void on_Update_Service_Call_Finished(final String result) {
        // close Dialog
        if (dialogServiceCall != null) dialogServiceCall.dismiss();
        AppUtils.showAlertDialog(mActivity, getString(R.string.service_calls_activity_task_Update_result_msg_success));
        resetPageCounter();
        getServiceCallList();
    }

    /**
     * Handle remote call result
     *
     * @param response String - the handle object
     */
    public void onGetEmployeeListFinished(final String response) {
        // Reads the "Employee_List" array and keeps only items whose parcelJSONObject returns
        // true. A missing or empty array leaves the earlier employee list and the dialog as they
        // were. Malformed JSON is logged and ignored.
        try {
            JSONObject mainJsonObject = new JSONObject(response);
            JSONArray employeeArray = mainJsonObject.optJSONArray("Employee_List");
            if (employeeArray != null && employeeArray.length() > 0) {
                Employee item;
                mEmployeeArrayList = new ArrayList<>();
                for (int i = 0; i < employeeArray.length(); i++) {
                    item = new Employee();
                    if (item.parcelJSONObject(employeeArray.get(i).toString()))
                        mEmployeeArrayList.add(item);
                }

                if (dialogServiceCall != null) dialogServiceCall.setEmployeeList(mEmployeeArrayList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void on_Add_Activity_Event_Finished(final String s) {
        // A non-zero Error.ErrorCode shows the failure message. On zero, it shows success and
        // reads ClgCode, which becomes both the notification ID and the alarm request code. It
        // then schedules a notification at the event's start and asks the dialog to reload with
        // the card code and parent ID. A missing key throws JSONException, which is logged, so
        // nothing is scheduled.
        try {
            JSONObject response = new JSONObject(s);

            if (response.getJSONObject("Error").getInt("ErrorCode") != 0) {
                String msg = response.getJSONObject("Error").getString("ErrorMessage");
                AppUtils.showAlertDialog(mActivity,
                        0,
                        null,
                        getString(R.string.calendar_activity_add_activity_resualt_msg_fail));
            } else {
                AppUtils.showAlertDialog(mActivity,
                        0,
                        null,
                        getString(R.string.calendar_activity_add_activity_resualt_msg_success));
                int clgCode = response.getInt("ClgCode");
                long future = getDelayInMili(calendarEvent);
                scheduleNotification(getNotification(calendarEvent.getName()), future, clgCode);
                // update calendar in case of service call
                if (dialogServiceCall != null)
                    dialogServiceCall.executeTask(calendarEvent.getCardCode(), String.valueOf(calendarEvent.getParentId()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the event's existing ClgCode as the notification ID, so the alarm scheduled for it on
     * add is replaced rather than doubled.
     */
    public void on_Update_Activity_Event_Finished() {
        AppUtils.showAlertDialog(mActivity, getString(R.string.calendar_activity_update_activity_resualt_msg_success));
        long future = getDelayInMili(calendarEvent);
        scheduleNotification(getNotification(calendarEvent.getName()), future, Integer.valueOf(calendarEvent.getClgCode()));
        // update calendar in case of service call
        if (dialogServiceCall != null)
            dialogServiceCall.executeTask(calendarEvent.getCardCode(), String.valueOf(calendarEvent.getParentId()));
    }

    public void onCalendarEvent_Dialog_Dismissed(final EventParser activityItem, final int action) {
        // Stored before the task starts, because the add/update callbacks read calendarEvent once
        // the task finishes.
        calendarEvent = activityItem;
        switch (action) {
            // handle "Add" Activity case
            case Constants.CALENDAR_ACTIVITY_CalendarEvent_Dialog_ACTION_Add:
                // get_attended_calendar names the field and get_attended_id supplies its value.
                // Both check AttendUser_id before Employee_id, so they always agree.
                new TaskActivityAdd(mActivity, get_attended_calendar(activityItem)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        String.valueOf(activityItem.getActivity()),
                        activityItem.getCardCode(),// card code
                        activityItem.getEndDuedate(),// end due date
                        activityItem.getName(),// activity title
                        activityItem.getEndDuedate(),// end due date
                        activityItem.getEndTime(),// end time
                        activityItem.getDetails(),// notes
                        activityItem.getmStartDate(),// start date
                        activityItem.getStartTime(),// start time
                        String.valueOf(get_attended_id(activityItem)),// attended user id
                        String.valueOf(activityItem.getActivityType()),
                        String.valueOf(activityItem.getParentId()),
                        String.valueOf(activityItem.getParentType())

                );
                break;
            // handle "Update" Activity case
            case Constants.CALENDAR_ACTIVITY_CalendarEvent_Dialog_ACTION_Update:
                // call remote task
                new TaskActivityUpdate(mActivity, get_attended_calendar(activityItem)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        String.valueOf(activityItem.getActivity()),
                        activityItem.getCardCode(),// card code
                        activityItem.getCardName(),// card name
                        activityItem.getClgCode(),
                        activityItem.getEndDuedate(),
                        activityItem.getName(),// activity title
                        activityItem.getEndDuedate(),// end due date
                        activityItem.getEndTime(),// end time
                        activityItem.getDetails(),// note
                        activityItem.getmStartDate(),// start date
                        activityItem.getStartTime(),// start time
                        String.valueOf(get_attended_id(activityItem)),// attended user id
                        String.valueOf(activityItem.getActivityType()),
                        String.valueOf(activityItem.getParentId()),
                        String.valueOf(activityItem.getParentType())
                );
                break;

            // handle "Delete" Activity case
            case Constants.CALENDAR_ACTIVITY_CalendarEvent_Dialog_ACTION_Delete:

                // Deletion needs only the event's ClgCode.
                new TaskActivityDelete(mActivity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        "token",// token
                        activityItem.getClgCode());
                break;
        }
    }

    /**
     * Call remote service to get the next page of service calls, limited to the default technician
     * when agent access to all service calls is disabled
     */
    public void getServiceCallList() {
        String technician;
        if (mSettingsPreferences.getBoolean("is_default_technician_selected", false) && mPermissionsPreferences.getBoolean("disable_agent_access_to_all_service_calls", false)) {
            technician = mSettingsPreferences.getString("default_technician_id", "-200");
            if (technician.equals("-200")) {
                technician = null;
            }
        } else {
            technician = null;
        }

        // set query params
        String[] params = new String[4];
        // The params are [0] technician or null, [1] always null, [2] card code, and [3] page
        // number as text.
        params[0] = technician; // technician id

        params[1] = null;
        params[2] = cardCode.getText().toString();
        params[3] = String.valueOf(serviceCallPageCounter);
        // execute query
        new TaskGetServiceCallList(mActivity, s -> {
            // The counter goes up only after a result arrives, so a failed request asks for the
            // same page again.
            serviceCallPageCounter++;
            ServiceCallsList mainObject = new ServiceCallsList();
            mainObject.parcelJSONObject(s);
            mServiceCalls.addAll(mainObject.getServiceCalls());
            // Sorts by call ID from high to low. For example, IDs 5, 9, 7 become 9, 7, 5.
            Collections.sort(mServiceCalls, (o1, o2) -> Integer.compare(o2.getCallID(), o1.getCallID()));
            // set result to adapter
            setAdapter(mServiceCalls);
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /**
     * Does nothing until the recycler and its adapter exist. With the open filter on, it builds a
     * new list of calls whose status is STATUS_OPEN and leaves the full list as it is; otherwise
     * the full list is shown. It uses whichever adapter is current, including one set by the
     * search.
     */
    private void setAdapter(List<ServiceCall> mServiceCalls) {
        if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {
            if (showOpenCalls) {
                ArrayList<ServiceCall> list = new ArrayList<>();
                for (int i = 0; i < mServiceCalls.size(); i++) {
                    if (mServiceCalls.get(i).getStatusCode() == STATUS_OPEN)
                        list.add(mServiceCalls.get(i));
                }
                ((ServiceCallsAdapter) mRecyclerView.getAdapter()).setDataSet(list);
            } else {
                ((ServiceCallsAdapter) mRecyclerView.getAdapter()).setDataSet(mServiceCalls);
            }
            ((ServiceCallsAdapter) mRecyclerView.getAdapter()).removeItem();
            ((ServiceCallsAdapter) mRecyclerView.getAdapter()).addItem();
        }
    }

    /**
     * Zero-pads to two digits: 7 gives "07" and 12 gives "12".
     */
    private String pad(int c) {
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + c;
    }

    /**
     * Function that check field result from Employee ID or User ID
     *
     * @return int
     */
    private int get_attended_id(EventParser activityItem) {

        // An ID of 0 means unset. AttendUser_id wins over Employee_id, and 0 is returned when
        // neither is set.
        if (activityItem.getAttendUser_id() != 0)
            return activityItem.getAttendUser_id();
        else if (activityItem.getEmployee_id() != 0)
            return activityItem.getEmployee_id();
        else
            return 0;
    }

    /**
     * Function that check field result from Employee ID or User ID
     *
     * @return String - the name of the attended field
     */
    private String get_attended_calendar(EventParser activityItem) {

        // Returns the field name matching get_attended_id's choice, or "" when neither ID is set.
        if (activityItem.getAttendUser_id() != 0)
            return "AttendUser_id";
        else if (activityItem.getEmployee_id() != 0)
            return "Employee_id";
        else
            return "";
    }

    private void scheduleNotification(Notification notification, long delay, int id) {

        // The ID goes in both as an extra and as the PendingIntent request code. With
        // FLAG_UPDATE_CURRENT, a second schedule for the same ClgCode updates the same
        // PendingIntent, and AlarmManager.set then replaces the earlier alarm.
        Intent notificationIntent = new Intent(mActivity, NotificationPublisher.class);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, id);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mActivity, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Elapsed realtime keeps wall-clock changes from moving the alarm. A negative delay gives
        // a time already past, so the alarm fires at once.
        long futureInMillis = SystemClock.elapsedRealtime() + delay;
        AlarmManager alarmManager = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
    }


    private Notification getNotification(String content) {
        // Tapping the notification opens CalendarActivity with its parent back stack.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mActivity);
        builder.setSmallIcon(R.drawable.ic_current_location);
        builder.setContentTitle("SAPremum - Scheduled Notification");
        builder.setContentText(content);

        // define click action
        Intent resultIntent = new Intent(mActivity, CalendarActivity.class);

        // Create the TaskStackBuilder
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mActivity);
        // Add the back stack of CalendarActivity
        stackBuilder.addParentStack(CalendarActivity.class);
        // Add the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
        // Every notification uses request code 0 for this same intent, so they all share one
        // PendingIntent.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);
        return builder.build();
    }

    /**
     * Gets the milliseconds from now to the event start by joining an "HH:mm" time with a
     * "dd/MM/yy" date. A null event, or a missing time or date, gives 0. A part that fails to
     * parse falls back to the current moment. For example, at 10:00 with an event today at
     * "14:30", the result is 16,200,000 ms. A start that has passed gives a negative value.
     */
    private long getDelayInMili(EventParser event) {
        long delay = 0;
        if (event == null) return 0;
        if (event.getStartTime() != null && event.getmStartDate() != null) {
            SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm");
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy");
            Date hour = new Date();
            Date date = new Date();
            try {
                hour = hourFormat.parse(event.getStartTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                date = dateFormat.parse(event.getmStartDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                Calendar mCal = Calendar.getInstance();
                // dCal is cloned from the current calendar so it reads the date in the same time
                // zone and calendar system.
                Calendar dCal = ((Calendar) mCal.clone());
                Calendar hCal = new GregorianCalendar();
                dCal.setTimeInMillis(date.getTime());
                // hCal takes the parsed time of day, then gets its year, month and day from the
                // parsed date. Seconds stay 0 because the format has none.
                hCal.setTimeInMillis(hour.getTime());
                hCal.set(Calendar.YEAR, dCal.get(Calendar.YEAR));
                hCal.set(Calendar.MONTH, dCal.get(Calendar.MONTH));
                hCal.set(Calendar.DATE, dCal.get(Calendar.DATE));
                delay = hCal.getTimeInMillis() - mCal.getTimeInMillis();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return delay;
    }

    /**
     * item and event may both be null for a new call, and the document copy is passed either way.
     * The dialog is shown through the host activity's support fragment manager.
     */
    public void openServiceCallDialog(ServiceCall item, WeekViewEvent event) {
        dialogServiceCall = DialogServiceCall.newInstance();
        Bundle b = new Bundle();
        b.putSerializable("serviceCall", item);
        b.putSerializable("weekViewEvent", event);
        b.putSerializable("document_copy", mDocumentCopy);
        dialogServiceCall.setArguments(b);
        dialogServiceCall.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialogStyle);
        dialogServiceCall.show(getActivity().getSupportFragmentManager(), "equipmentCard_dialog");
    }

    /**
     * Drops the reference, so later callbacks skip the closed dialog.
     */
    public void dismiss() {
        dialogServiceCall = null;
    }

    /**
     * May return null when no dialog is open.
     */
    public DialogServiceCall getDialog() {
        return dialogServiceCall;
    }

    /**
     * DatePicker months start at 0, hence the +1. Day 5 of month 0 gives "05/01/" followed by the
     * year. The temp flag is used once: it is cleared with commit before the date is forwarded, so
     * only a pick that set it reaches the UDF item.
     */
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        String date = pad(dayOfMonth) + "/" + pad(month + 1) + "/" + year;
        if (mTempPreferences.getBoolean("service_calls_activity_set_udf_item_date", false)) {
            mTempPreferences.edit().putBoolean("service_calls_activity_set_udf_item_date", false).commit();
            // set result to UDF item in dialog
            if (dialogServiceCall != null)
                dialogServiceCall.setDateToUdfAdapter(date);
        }

    }

    /**
     * Forwarded only while a dialog is open; otherwise the card is dropped.
     */
    public void setEquipmentCard(ServiceCallEquipmentCard equipmentCard) {
        if (dialogServiceCall != null)
            dialogServiceCall.setEquipmentCard(equipmentCard);
    }
}
