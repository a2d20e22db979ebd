/*
 * Shows the activities fetched from a server in a RecyclerView, with card-name search and a filter
 * dialog, and sends the add, update and delete choices made in CalendarEvent_Dialog to background
 * tasks. executeTaskGetAvtivityList starts TaskGetActivityList with the current filter fields, and
 * its callback parses the JSON into EventParser objects and empty UDF templates before rebuilding
 * the adapter. Each dialog dismissal is dispatched by request code to a task whose callback shows
 * a message, schedules an alarm broadcast to NotificationPublisher keyed by the activity's
 * ClgCode, and reloads the list. A delete cancels that alarm instead. The update path needs
 * onUpdateDismissed to have set updated_event before the update dismissal arrives.
 */
package il.co.quatevo.ux.calendar;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import il.co.quatevo.BaseActivity;
import il.co.quatevo.R;
import il.co.quatevo.adapters.CalendarActivityListAdapter;
import il.co.quatevo.db.Constants;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.DocumentCopyList;
import il.co.quatevo.old_lib.objects.udf.DocumentUDF;
import il.co.quatevo.old_lib.tasks.activity.TaskActivityAdd;
import il.co.quatevo.old_lib.tasks.activity.TaskActivityDelete;
import il.co.quatevo.old_lib.tasks.activity.TaskActivityUpdate;
import il.co.quatevo.old_lib.tasks.activity.TaskGetActivityList;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.DialogSelectBPCard;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarActivityList extends BaseActivity
        implements TaskGetActivityList.Post_Run_Callback, TaskActivityAdd.Post_Run_Callback,
        TaskActivityUpdate.Post_Run_Callback, TaskActivityDelete.Post_Run_Callback,
        CalendarEvent_Dialog.OnDialog_Dismissed {

    private RecyclerView mRecyclerView;
    private FloatingActionButton mFab;
    /**
     * Read from the launching intent; when present, an add dialog prefilled from it opens as soon
     * as the screen is created.
     */
    private DocumentCopyList.DocumentCopy mDocumentCopy;
    private SharedPreferences mTempPreferences;
    /**
     * Rebuilt from scratch on every fetch, so the event appended after a successful add is
     * replaced by the reload that follows.
     */
    private ArrayList<EventParser> eventParserArrayList;

    /**
     * Set only when the card picker is opened from the filter dialog; the picker callback applies
     * a card only while it is set and then clears it, so one pick is taken per opening.
     */
    private boolean is_for_sort = false;
    /**
     * Filter values sent with every fetch; null means no filter. The dates are stored as
     * dd/MM/yyyy text exactly as shown in the dialog.
     */
    private String CardCode, str_from_date, str_to_date;

    private TextView text_selected_card;
    private CheckBox show_closed_activities;
    /**
     * Kept across openings of the filter dialog and passed to every fetch.
     */
    private boolean is_show_closed_activities;
    private BPCard card;
    /**
     * Last unfiltered list from the server, which the search filters; it stays null until the
     * first fetch succeeds.
     */
    private ArrayList<EventParser> activity_list;
    private ArrayList<EventParser> temp_search;
    /**
     * updated_event comes from onUpdateDismissed and calendarEvent from the most recent dialog
     * dismissal; the task callbacks read them later, after the server replies.
     */
    private EventParser updated_event, calendarEvent;
    /**
     * The same list object is handed to every CalendarEvent_Dialog. setEmptyDocumentUdf refills it
     * in place rather than replacing it, so that reference stays valid.
     */
    private ArrayList<DocumentUDF> documentUDFArrayListEmpty;

    /**
     * Item id for the sort entry added in code; onOptionsItemSelected matches on it.
     */
    private final int mMenuItemSort = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(Constants.setUiElements(this,
                getLayoutInflater().inflate(R.layout.calendar_activity_list_layout, null), 27));
        Constants.initializeDrawer(this);

        if (getIntent() != null) {
            mDocumentCopy = (DocumentCopyList.DocumentCopy) getIntent().getSerializableExtra("document_copy");
        }

        mTempPreferences = getSharedPreferences("Temp_values", MODE_PRIVATE);
        eventParserArrayList = new ArrayList<>();
        documentUDFArrayListEmpty = new ArrayList<>();

        mRecyclerView = findViewById(R.id.calendar_activity_list_rv);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mFab = findViewById(R.id.base_activity_add_event_btn);
        // Opens a blank add dialog with the current UDF templates, which are still empty until a
        // fetch has returned some.
        mFab.setOnClickListener(view -> new CalendarEvent_Dialog(this, documentUDFArrayListEmpty).show());

        // The fetch runs on the thread pool, so the prefilled dialog below opens without waiting
        // for the list.
        executeTaskGetAvtivityList();
        if (mDocumentCopy != null) {
            CalendarEvent_Dialog mCalendarEventDialog = new CalendarEvent_Dialog(this, documentUDFArrayListEmpty);
            mCalendarEventDialog.setArguments(mDocumentCopy);
            mCalendarEventDialog.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_list, menu);

        final MenuItem item = menu.findItem(R.id.action_search);
        final SearchView actionView = (SearchView) item.getActionView();

        actionView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Before the first fetch returns there is nothing to filter, so typing changes
                // nothing.
                if (activity_list == null)
                    return false;
                // Case-sensitive substring match on the card name. An empty query matches every
                // activity, because contains("") is true, so clearing the text shows the full list
                // again. A new adapter is built for each change.
                temp_search = new ArrayList<>();
                for (EventParser mEventParser : activity_list) {
                    if (mEventParser.getCardName().contains(newText))
                        temp_search.add(mEventParser);
                }
                mRecyclerView.setAdapter(new CalendarActivityListAdapter(CalendarActivityList.this, temp_search, mRecyclerView, newText));
                return false;
            }
        });

        // When the search field loses focus it collapses and its text is cleared.
        actionView.setOnQueryTextFocusChangeListener((view, b) -> {
            if (!b) {
                item.collapseActionView();
                actionView.setQuery("", false);
            }

        });

        menu.add(Menu.NONE, mMenuItemSort, 1, getString(R.string.calendar_activity_list_sort_by));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item after the superclass has handled it.
        super.onOptionsItemSelected(item);
        if (item.getItemId() == mMenuItemSort)
            showSortDialog();
        return true;
    }

    private void showSortDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_activity_list_sort_date, null);
        builder.setView(dialogLayout);

        LinearLayout select_card = dialogLayout.findViewById(R.id.activity_list_select_card);
        LinearLayout from_date = dialogLayout.findViewById(R.id.activity_list_from_date);
        LinearLayout to_date = dialogLayout.findViewById(R.id.activity_list_to_date);

        final TextView FromDate = dialogLayout.findViewById(R.id.text_from_date);
        final TextView ToDate = dialogLayout.findViewById(R.id.text_to_date);
        // These two fields always point at the views of the most recently opened filter dialog,
        // which the card picker and the clear button update.
        text_selected_card = dialogLayout.findViewById(R.id.text_selected_card);
        show_closed_activities = dialogLayout.findViewById(R.id.show_closed_activities);

        // Prefills the dialog from the filters chosen earlier.
        if (card != null)
            text_selected_card.setText(card.getCardName());

        if (str_from_date != null)
            FromDate.setText(str_from_date);

        if (str_to_date != null)
            ToDate.setText(str_to_date);

        show_closed_activities.setChecked(is_show_closed_activities);
        // The flag changes as soon as the box is toggled, so the choice persists even if the
        // dialog is closed without OK. Card and dates are stored the same way, and OK only
        // triggers the fetch.
        show_closed_activities.setOnCheckedChangeListener((buttonView, isChecked) -> is_show_closed_activities = isChecked);

        select_card.setOnClickListener(v -> {
            is_for_sort = true;
            // The lambda parameter card shadows the field, so this.card is needed to store the
            // pick.
            new DialogSelectBPCard(this, card -> {
                if (is_for_sort) {
                    this.card = card;
                    CardCode = card.getCardCode();
                    is_for_sort = false;
                    text_selected_card.setText(card.getCardName());
                }
            }).show();
        });

        from_date.setOnClickListener(view -> {
            final Calendar myCalendar = Calendar.getInstance();
            // The month arrives zero-based from the picker, as Calendar expects. Picking the fifth
            // day of the third month produces "05/03/" followed by the four-digit year.
            new DatePickerDialog(CalendarActivityList.this, (datePicker, i, i1, i2) -> {
                myCalendar.set(Calendar.YEAR, i);
                myCalendar.set(Calendar.MONTH, i1);
                myCalendar.set(Calendar.DAY_OF_MONTH, i2);
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                FromDate.setText(sdf.format(myCalendar.getTime()));
                str_from_date = FromDate.getText().toString();
            }, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();
        });

        to_date.setOnClickListener(view -> {
            final Calendar myCalendar = Calendar.getInstance();
            new DatePickerDialog(CalendarActivityList.this, (datePicker, i, i1, i2) -> {
                myCalendar.set(Calendar.YEAR, i);
                myCalendar.set(Calendar.MONTH, i1);
                myCalendar.set(Calendar.DAY_OF_MONTH, i2);
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                ToDate.setText(sdf.format(myCalendar.getTime()));
                str_to_date = ToDate.getText().toString();
            }, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();
        });

        // The neutral button gets an empty listener here so that it appears; its real handler is
        // attached after show(), because getButton returns the button only once the dialog is
        // shown.
        builder.setTitle(getString(R.string.calendar_activity_list_sort_by))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> executeTaskGetAvtivityList())
                .setNeutralButton(getString(R.string.calendar_activity_list_dialog_clean), (dialog, i) -> {
                });

        AlertDialog dialog = builder.create();
        dialog.show();

        // The neutral button clears the filters without closing the dialog
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(view -> {
            text_selected_card.setText("");
            FromDate.setText("");
            ToDate.setText("");
            card = null;
            CardCode = null;
            str_from_date = null;
            str_to_date = null;
            // Unchecking fires the checked listener, which also resets is_show_closed_activities.
            // Clearing does not refetch; that waits for OK.
            show_closed_activities.setChecked(false);
        });
    }

    public void executeTaskGetAvtivityList() {

        SharedPreferences mPreferences = getSharedPreferences("settings_preferences", MODE_PRIVATE);

        // default_calendar_type 0 selects "AttendUser_id" and any other stored value selects
        // "Employee_id". CardCode may be null when no card filter is set.
        TaskGetActivityList mTask = new TaskGetActivityList(this, is_show_closed_activities, CardCode, attended_type(mPreferences.getInt("default_calendar_type", 0)));
        // The extra trailing "Y" argument is passed only when this permission flag is on. The user
        // id defaults to 0, and either date may be null.
        if (mPermissionsPreferences.getBoolean("enable_sales_opportunity_lead", false))
            mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    "token", String.valueOf(mPreferences.getInt("default_calendar_user_id", 0)), str_from_date, str_to_date, "Y");
        else
            mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    "token", String.valueOf(mPreferences.getInt("default_calendar_user_id", 0)), str_from_date, str_to_date);
    }

    /**
     * Stores the unfiltered list for the search and attaches a new adapter with no query text.
     */
    public void setActivityListAdapter(ArrayList<EventParser> activity_list) {
        this.activity_list = activity_list;
        mRecyclerView.setAdapter(new CalendarActivityListAdapter(this, activity_list, mRecyclerView, null));
    }

    @Override
    public void on_Add_Activity_Event_Finished(String response) {
        try {
            // Parsing happens first, so a reply that is not JSON skips the message, the alarm and
            // the reload. A missing "ClgCode" throws after the alert has already shown, skipping
            // only the alarm and the reload.
            JSONObject js = new JSONObject(response);
            eventParserArrayList.add(calendarEvent);
            AppUtils.showAlertDialog(this, getString(R.string.calendar_activity_add_activity_resualt_msg_success));

            // ClgCode becomes the alarm's request code, which lets a later update replace this
            // alarm and a delete cancel it.
            int id = js.getInt("ClgCode");
            // The delay is measured from now to the start of the event that was just added, held
            // in calendarEvent.
            long when = (getDelayInMili(calendarEvent));
            scheduleNotification(getNotification(calendarEvent.getName()), when, id);
            executeTaskGetAvtivityList();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void on_Delete_Activity_Event_Finished() {
        AppUtils.showAlertDialog(this, getString(R.string.calendar_activity_delete_activity_resualt_msg_success));
        executeTaskGetAvtivityList();
    }

    @Override
    public void on_Get_Activity_List_Finished(String response) {
        // Replaced rather than cleared, so the list given to the previous adapter is left
        // untouched.
        eventParserArrayList = new ArrayList<>();
        ArrayList<DocumentUDF> documentUDFArrayList = new ArrayList<>();
        try {
            JSONObject mJsonObject = new JSONObject(response);
            // "act_list" is required; without it a JSONException leaves the current adapter and
            // templates as they were.
            JSONArray act_list_JSONArray = mJsonObject.getJSONArray("act_list");
            for (int i = 0; i < act_list_JSONArray.length(); i++) {
                EventParser event = new EventParser();
                event.parcelJSONObject(act_list_JSONArray.get(i).toString());
                eventParserArrayList.add(event);
            }
            // The UDF templates are optional, and entries whose parcelJSONObject returns false are
            // skipped.
            JSONArray documentUDFArray = mJsonObject.optJSONArray("udfEmptyList");
            if (documentUDFArray != null) {
                for (int i = 0; i < documentUDFArray.length(); i++) {
                    DocumentUDF documentUDF = new DocumentUDF();
                    if (documentUDF.parcelJSONObject(documentUDFArray.get(i).toString()))
                        documentUDFArrayList.add(documentUDF);
                }
            }
            // Templates are replaced only when the reply has some, so a reply without them keeps
            // the earlier set.
            if (!documentUDFArrayList.isEmpty())
                setEmptyDocumentUdf(documentUDFArrayList);
            setActivityListAdapter(eventParserArrayList);
        } catch (JSONException je) {

            je.printStackTrace();
        }
    }

    private void setEmptyDocumentUdf(ArrayList<DocumentUDF> documentUDFArrayList) {
        // Each template is copied field by field into a new DocumentUDF, so the shared list holds
        // objects separate from the parsed ones. The table list is passed on as the getter returns
        // it.
        documentUDFArrayListEmpty.clear();
        for (DocumentUDF d : documentUDFArrayList) {
            DocumentUDF documentUDF = new DocumentUDF();
            documentUDF.setCategoryName(d.getCategoryName());
            documentUDF.setDefaultValue(d.getDefaultValue());
            documentUDF.setDescription(d.getDescription());
            documentUDF.setFieldID(d.getFieldID());
            documentUDF.setName(d.getName());
            documentUDF.setTable(d.getTable());
            documentUDF.setType(d.getType());
            documentUDF.setTableMainArrayList(d.getTableMainArrayList());
            documentUDFArrayListEmpty.add(documentUDF);
        }

    }

    @Override
    public void on_Update_Activity_Event_Finished() {
        AppUtils.showAlertDialog(this, getString(R.string.calendar_activity_update_activity_resualt_msg_success));

        // The delay comes from updated_event, while the notification text and request code come
        // from calendarEvent; both must be set by the dialog callbacks before this runs. parseInt
        // throws NumberFormatException if ClgCode is not numeric.
        long when = (getDelayInMili(updated_event));
        scheduleNotification(getNotification(calendarEvent.getName()), when, Integer.parseInt(calendarEvent.getClgCode()));
        executeTaskGetAvtivityList();
    }

    @Override
    public void onCalendarEvent_Dialog_Dismissed(EventParser event, int requestCode) {
        // Stored before the dispatch so the task callbacks can read it when the server replies.
        this.calendarEvent = event;
        switch (requestCode) {
            // Other codes are ignored.
            case Constants.CALENDAR_ACTIVITY_CalendarEvent_Dialog_ACTION_Add:
                // Positional string arguments whose order must match what TaskActivityAdd reads;
                // the two trailing nulls fill the remaining slots.
                new TaskActivityAdd(this, get_attended_calendar(event), calendarEvent.getDocumentUDFArrayList()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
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
                        String.valueOf(event.getActivityType()), null, null);
                break;

            case Constants.CALENDAR_ACTIVITY_CalendarEvent_Dialog_ACTION_Update:
                // Unlike the add, this passes the card name and ClgCode and takes its UDF list
                // from updated_event, which throws if onUpdateDismissed never ran.
                new TaskActivityUpdate(this, get_attended_calendar(event), updated_event.getDocumentUDFArrayList()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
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

            // The PendingIntent is built with the same request code and the same component intent
            // that scheduleNotification used. Intent matching ignores extras, so this finds and
            // cancels that alarm, and the alarm is gone even if the delete request later fails.
            case Constants.CALENDAR_ACTIVITY_CalendarEvent_Dialog_ACTION_Delete:
                ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(PendingIntent.getBroadcast(this,
                        Integer.parseInt(event.getClgCode()), new Intent(this, NotificationPublisher.class), PendingIntent.FLAG_UPDATE_CURRENT));
                new TaskActivityDelete(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "token", event.getClgCode());
                break;

            default:
                break;
        }
    }

    private int get_attended_id(EventParser event) {
        // A nonzero attend-user id wins. With AttendUser_id 0 and Employee_id 12 the result is 12,
        // and with both at 0 it is 0.
        if (event.getAttendUser_id() != 0)
            return event.getAttendUser_id();
        else if (event.getEmployee_id() != 0)
            return event.getEmployee_id();
        return 0;
    }

    /**
     * Makes the same choice as get_attended_id, so the field name sent always matches the id sent;
     * with both ids at zero it gives "".
     */
    private String get_attended_calendar(EventParser event) {
        if (event.getAttendUser_id() != 0)
            return "AttendUser_id";
        else if (event.getEmployee_id() != 0)
            return "Employee_id";
        return "";
    }


    @Override
    public void onUpdateDismissed(EventParser event) {
        // Saved for the update branch of onCalendarEvent_Dialog_Dismissed and for the delay
        // computed in on_Update_Activity_Event_Finished.
        updated_event = event;
    }

    private void scheduleNotification(Notification notification, long delay, int requestCode) {

        Intent notificationIntent = new Intent(this, NotificationPublisher.class);
        // The request code also serves as the notification id, so each activity has at most one
        // pending reminder.
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, requestCode);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);

        // With FLAG_UPDATE_CURRENT an existing PendingIntent with this code gets the new extras,
        // and setting an alarm with an equal PendingIntent replaces the old alarm rather than
        // adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Elapsed-realtime time counts through device sleep, and the WAKEUP type wakes the device.
        // A negative delay, when the start has already passed, gives a time in the past, and
        // AlarmManager fires such alarms right away.
        long futureInMillis = SystemClock.elapsedRealtime() + delay;
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
    }

    private Notification getNotification(String content) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.ic_current_location);
        builder.setContentTitle("SAPremum - Scheduled Notification");
        builder.setContentText(content);
        Intent intent = new Intent(this, CalendarActivityList.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // Tapping the notification opens this list with CalendarActivity's declared parent chain
        // beneath it on the back stack.
        stackBuilder.addParentStack(CalendarActivity.class);
        stackBuilder.addNextIntent(intent);
        // Request code 0 is shared by every notification; since the intent is always the same,
        // they can all use one PendingIntent.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(pendingIntent);

        // build() is used from API 16 on, and the older getNotification() below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return builder.build();
        } else {
            return builder.getNotification();
        }

    }

    // Milliseconds from now until the event's start date and time
    private long getDelayInMili(EventParser event) {
        // Times use the 24-hour HH:mm form and dates a two-digit year. A parsed time lands on the
        // epoch day, and only its hour and minute are kept later.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        SimpleDateFormat date_formatter = new SimpleDateFormat("dd/MM/yy");

        // These default to the current moment, so a field that fails to parse contributes today's
        // date or the current time.
        Date date_time_start = new Date();
        Date date_date_start = new Date();

        try {
            date_time_start = formatter.parse(event.getStartTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        try {
            date_date_start = date_formatter.parse(event.getmStartDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar cur_cal = Calendar.getInstance();
        // Only a Calendar object is needed here; its time is overwritten by the parsed date on the
        // next line.
        Calendar cal_date_start = (Calendar) cur_cal.clone();
        Calendar cal_time_end = new GregorianCalendar();

        cal_date_start.setTimeInMillis(date_date_start.getTime());
        cal_time_end.setTimeInMillis(date_time_start.getTime());

        // Copies the day from the parsed date onto the parsed time, giving the event's start in
        // the default time zone. With a start of 14:30 today and the clock at 13:00, the result is
        // about 5,400,000 ms.
        cal_time_end.set(Calendar.YEAR, cal_date_start.get(Calendar.YEAR));
        cal_time_end.set(Calendar.MONTH, cal_date_start.get(Calendar.MONTH));
        cal_time_end.set(Calendar.DAY_OF_MONTH, cal_date_start.get(Calendar.DAY_OF_MONTH));

        return (cal_time_end.getTimeInMillis() - cur_cal.getTimeInMillis());
    }

    /**
     * Stored value 0 maps to "AttendUser_id", and every other value maps to "Employee_id".
     */
    private String attended_type(int type) {
        if (type == 0)
            return "AttendUser_id";
        return "Employee_id";
    }
}
