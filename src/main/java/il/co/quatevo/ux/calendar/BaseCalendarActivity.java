/*
 * Shows a scrollable calendar grid and links it to the app's activity and service-call dialogs.
 * onCreate wires up the floating add buttons and registers this class for click, long-press and
 * month-change callbacks. The options menu switches between one, three and seven visible days and
 * rebuilds the date labels. Activity-list results arrive as JSON in on_Get_Activity_List_Finished,
 * which fills the shared events list and a parallel list of parsers and then asks the grid to
 * redraw. An opened service-call dialog is kept in a field so that later data callbacks can be
 * forwarded to it.
 */
package il.co.quatevo.ux.calendar;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alamkanak.weekview.DateTimeInterpreter;
import com.alamkanak.weekview.MonthLoader;
import com.alamkanak.weekview.WeekView;
import com.alamkanak.weekview.WeekViewEvent;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.snackbar.Snackbar;

import il.co.quatevo.BaseActivity;
import il.co.quatevo.R;
import il.co.quatevo.adapters.ActivityAttendedEmployeesAdapter;
import il.co.quatevo.adapters.ActivityAttendedUserAdapter;
import il.co.quatevo.db.Constants;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.old_lib.objects.AttendedUsers;
import il.co.quatevo.old_lib.objects.Employee;
import il.co.quatevo.old_lib.objects.SalesMan;
import il.co.quatevo.old_lib.objects.ServiceCall;
import il.co.quatevo.old_lib.objects.ServiceCallEquipmentCard;
import il.co.quatevo.old_lib.objects.ServiceCallExpensesList;
import il.co.quatevo.old_lib.objects.UDFList;
import il.co.quatevo.old_lib.objects.udf.DocumentUDF;
import il.co.quatevo.old_lib.tasks.activity.TaskGetActivityList;
import il.co.quatevo.ux.service.service_call.DialogServiceCall;
import il.co.quatevo.ux.settings.DialogSelectAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract because the month-change callback from MonthLoader is not implemented here, so each
 * concrete calendar screen supplies it.
 */
public abstract class BaseCalendarActivity extends BaseActivity implements WeekView.EventClickListener,
        MonthLoader.MonthChangeListener,
        WeekView.EventLongPressListener,
        WeekView.EmptyViewLongPressListener,
        TaskGetActivityList.Post_Run_Callback {

    private static final int TYPE_DAY_VIEW = 1;
    private static final int TYPE_THREE_DAY_VIEW = 2;
    private static final int TYPE_WEEK_VIEW = 3;
    /**
     * Starts in three-day mode, so choosing the three-day menu item first changes nothing until
     * another mode has been selected.
     */
    private int mWeekViewType = TYPE_THREE_DAY_VIEW;
    private WeekView mWeekView;
    /**
     * Emptied and refilled on every activity-list result, never appended to across results.
     */
    public List<WeekViewEvent> events = new ArrayList<>();

    private FloatingActionMenu addNewEventMenu;
    private FloatingActionButton add_new_activity, add_new_service_call;

    private GeneralRoomHandler generalRoomHandler;
    /**
     * Kept in step with events: both lists are added to together, so index i in each refers to the
     * same parsed item.
     */
    private ArrayList<EventParser> eventParserArrayList;
    /**
     * Holds blank copies of the user-defined field definitions of the first loaded event, handed
     * to the new-activity dialog as a template.
     */
    private ArrayList<DocumentUDF> documentUDFArrayListEmpty;
    private SharedPreferences sharedPreferences;

    private SalesMan mSelectedSalesMan;
    private DialogSelectAgent mDialogSelectAgent;
    private TextView aging_agent_name,aging_agent_code;

    private AlertDialog alertDialog;

    private TextView attended_user_count_result;

    private RecyclerView attended_user_recycler;
    private RecyclerView.Adapter users_adapter;

    private RecyclerView attended_employees_recycler;
    private RecyclerView.Adapter employees_adapter;

    ArrayList<AttendedUsers> atnd_users_list;
    ArrayList<AttendedUsers> temp_atnd_users_list;
    ArrayList<AttendedUsers> atnd_employees_list;
    ArrayList<AttendedUsers> temp_atnd_employees_list;

    private SearchView search ;

    private DialogServiceCall serviceCall_dialog;

    public static final int MONTH_AFTER = 3;
    public static final int MONTH_BEFORE = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(R.layout.activity_base, null);
        view = Constants.setUiElements(this, view, Constants.ACTIVITY_ID_Calendar_Activity);
        setContentView(view);

        Constants.initializeDrawer(this);

        generalRoomHandler = new GeneralRoomHandler(getApplication());
        eventParserArrayList = new ArrayList<>();

        addNewEventMenu = findViewById(R.id.base_activity_add_event_btn);
        add_new_activity = findViewById(R.id.add_new_activity);
        add_new_service_call = findViewById(R.id.add_new_service_call);

        // The listener reads documentUDFArrayListEmpty only at click time, after the list has been
        // created below and possibly filled by a result.
        add_new_activity.setOnClickListener(view1 -> {
            CalendarEvent_Dialog calendarEvent_dialog = new CalendarEvent_Dialog(BaseCalendarActivity.this,
                    documentUDFArrayListEmpty);
            calendarEvent_dialog.show();
            // Closes the floating menu with animation so it does not stay expanded behind the
            // dialog.
            addNewEventMenu.close(true);
        });

        add_new_service_call.setOnClickListener(view12 -> {
            // Both arguments null open the service-call dialog for a new call rather than an
            // existing one.
            openServiceCallDialog(null,null);
            addNewEventMenu.close(true);
        });

        sharedPreferences = getSharedPreferences("Temp_values", MODE_PRIVATE);

        // Get a reference for the WeekView in the layout.
        mWeekView = findViewById(R.id.weekView);

        // Set an action when any event is clicked.
        mWeekView.setOnEventClickListener(this);

        // The week view has infinite scrolling horizontally. We have to provide the events of a
        // month every time the month changes on the week view.
        mWeekView.setMonthChangeListener(this);

        // Set long press listener for events.
        mWeekView.setEventLongPressListener(this);

        // Set long press listener for empty view
        mWeekView.setEmptyViewLongPressListener(this);

        // Set up a date time interpreter to interpret how the date and time will be formatted in
        // the week view. This is optional.
        setupDateTimeInterpreter(false);
        // Scrolls the grid so 8:00 is at the top instead of midnight.
        mWeekView.goToHour(8);

        // Replaces the earlier reference, so from here on the field points at the settings file,
        // which the menu code reads for the default calendar user.
        sharedPreferences = getSharedPreferences("settings_preferences", MODE_PRIVATE);

        documentUDFArrayListEmpty = new ArrayList<>();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.calendar_activity_menu, menu);
        MenuItem menuItem =menu.findItem(R.id.select_calendar_user);
        // A stored default user id other than 0 means a default calendar user is set, and the menu
        // icon changes to show it.
        if(sharedPreferences.getInt("default_calendar_user_id",0)!=0){
            menuItem.setIcon(R.drawable.ic_perm_contact_calendar_grey_24dp);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
      // Every menu selection re-installs the interpreter, with one-letter day names whenever week
      // mode is chosen or stays in effect.
      boolean shortDaysName = (id == R.id.action_week_view) || (mWeekViewType == TYPE_WEEK_VIEW
              && id != R.id.action_day_view && id != R.id.action_three_day_view);
        // Runs before the switch, so the labels are rebuilt even for items that only jump to today
        // or open the user picker.
        setupDateTimeInterpreter(shortDaysName);

        switch (id){
            case R.id.action_today:
                // Jumping to today resets the view to the current date, so the 8:00 scroll is
                // applied again.
                mWeekView.goToToday();
                mWeekView.goToHour(8);
                return true;
            case R.id.action_day_view:
                // Acts only on a real mode change, so picking the current mode does not toggle the
                // check mark or reset the scroll.
                if (mWeekViewType != TYPE_DAY_VIEW) {
                    item.setChecked(!item.isChecked());
                    mWeekViewType = TYPE_DAY_VIEW;
                    mWeekView.setNumberOfVisibleDays(1);

                    // Lets change some dimensions to best fit the view.
                    mWeekView.setColumnGap((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()));
                    // Converts 12 sp to pixels for the current display, so text stays readable on
                    // a single wide column.
                    mWeekView.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
                    mWeekView.setEventTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
                    mWeekView.goToHour(8);
                }
                return true;
            case R.id.action_three_day_view:
                if (mWeekViewType != TYPE_THREE_DAY_VIEW) {
                    item.setChecked(!item.isChecked());
                    mWeekViewType = TYPE_THREE_DAY_VIEW;
                    mWeekView.setNumberOfVisibleDays(3);

                    // Lets change some dimensions to best fit the view.
                    mWeekView.setColumnGap((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()));
                    mWeekView.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
                    mWeekView.setEventTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
                    mWeekView.goToHour(8);
                }
                return true;
            case R.id.action_week_view:
                if (mWeekViewType != TYPE_WEEK_VIEW) {
                    item.setChecked(!item.isChecked());
                    mWeekViewType = TYPE_WEEK_VIEW;
                    mWeekView.setNumberOfVisibleDays(7);

                    // Lets change some dimensions to best fit the view.
                    mWeekView.setColumnGap((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
                    mWeekView.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
                    mWeekView.setEventTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
                    mWeekView.goToHour(8);
                }
                return true;
            case R.id.select_calendar_user:
                // Without a stored default user the picker dialog opens; otherwise the current
                // default is only reported in a snackbar.
                if(sharedPreferences.getInt("default_calendar_user_id",0)==0){
                    inflate_calendar_view();
                }
                else {
                    String text = sharedPreferences.getString("default_calendar_user_name", "");
                    // Type 0 marks the default as an attended user; any other value marks it as an
                    // employee, and each uses its own message.
                    if(sharedPreferences.getInt("default_calendar_type", 0) == 0){
                        text = getString(R.string.agent_settings_activity_default_attended_user_is, text);
                    }
                    else{
                        text = getString(R.string.agent_settings_activity_default_attended_employee_is, text);
                    }

                    Snackbar snackbar = Snackbar.make(getWindow().getDecorView(), text, Snackbar.LENGTH_LONG);
                    // Reaches the snackbar's built-in text view by id to force white text.
                    TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.WHITE);
                    snackbar.show();
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

	/**
	 * An agent whose code is -1 acts as a "no agent" entry: the labels are first filled, then
	 * cleared and the selection reset to null.
	 */
	public void setSelectedSalesMan(SalesMan salesMan) {
		mSelectedSalesMan = salesMan;
		if (mSelectedSalesMan != null) {
			aging_agent_name.setText(mSelectedSalesMan.getSlpName());
			aging_agent_code.setText(String.valueOf(mSelectedSalesMan.getSlpCode()));
			if (mSelectedSalesMan.getSlpCode() == -1) {
				mSelectedSalesMan = null;
				aging_agent_name.setText("");
				aging_agent_code.setText("");
			}
		}
		// Closes the agent picker after any choice, including a null or cleared one.
		if (mDialogSelectAgent != null) {
			mDialogSelectAgent.dismiss();
		}
	}

    // **************** keyboard *************************************

    private void keyboardBehavior(EditText user_edit_text, EditText employee_edit_text) {

        // Sets the Done action and the editor listener each time the field is touched; returning
        // false lets the touch go on to focus the field as usual.
        user_edit_text.setOnTouchListener((view, motionEvent) -> {
            user_edit_text.setImeOptions(EditorInfo.IME_ACTION_DONE);
            user_edit_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                // hide keyboard on enter or done //
                private InputMethodManager input_method_manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

                @Override
                public boolean onEditorAction(TextView textView, int actionId,KeyEvent event) {
                    // Enter from a hardware key arrives with a key event, while the on-screen Done
                    // button arrives only as an action id, so both paths hide the keyboard.
                    if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId ==  EditorInfo.IME_ACTION_DONE) {
                        input_method_manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    // Returning false leaves the default editor action handling in place after the
                    // keyboard is hidden.
                    return false;
                }
            });

            return false;
        });

        // *************** keyboard ************************
        employee_edit_text.setOnTouchListener((view, motionEvent) -> {
            user_edit_text.setImeOptions(EditorInfo.IME_ACTION_DONE);
            user_edit_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                // hide keyboard on enter or done //
                private InputMethodManager input_method_manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                    if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE)
                        input_method_manager.hideSoftInputFromWindow(view.getWindowToken(), 0);

                    return false;
                }
            });

            return false;
        });

    }

    /**
     * Set up a date time interpreter which will show short date values when in week view and long
     * date values otherwise.
     *
     * @param shortDate True if the date values should be short.
     */
    private void setupDateTimeInterpreter(boolean shortDate) {
        // A new interpreter is installed on every call, with shortDate captured in it, so the
        // labels change only when this method runs again.
        mWeekView.setDateTimeInterpreter(new DateTimeInterpreter() {
            @Override
            public String interpretDate(Calendar date) {
                SimpleDateFormat weekdayNameFormat = new SimpleDateFormat("EEE", Locale.getDefault());
                String weekday = weekdayNameFormat.format(date.getTime());
                SimpleDateFormat format = new SimpleDateFormat(" dd/MM", Locale.getDefault());

                // Takes the localized weekday abbreviation and keeps only its first letter in
                // short mode; in an English locale Monday 5 March gives "MON 05/03" normally and
                // "M 05/03" in short mode.
                return ((shortDate ? String.valueOf(weekday.charAt(0)) : weekday).toUpperCase() + format.format(date.getTime()));
            }

            @Override
            public String interpretTime(int hour) {
                // Converts the 24-hour grid hour to a 12-hour label: 15 gives "3 PM", 12 gives "12
                // PM", 0 gives "12 AM" and 9 gives "9 AM".
                return hour > 12 ? (hour - 12) + " PM" : (hour == 12 ? "12 PM" : (hour == 0 ? "12 AM" : hour + " AM"));
            }
        });
    }

    protected String getEventTitle(Calendar time) {
        // Calendar.MONTH counts from zero, hence the +1; 09:05 on 4 March becomes "Event of 09:05
        // 3/4".
        return String.format("Event of %02d:%02d %s/%d", time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), time.get(Calendar.MONTH) + 1, time.get(Calendar.DAY_OF_MONTH));
    }

	@Override
	public void on_Get_Activity_List_Finished(String result) {
		// Both lists are cleared before parsing, so an error reply leaves the grid empty rather
		// than showing stale events.
		events.clear();
		eventParserArrayList.clear();

		try {
			JSONObject jsonObject = new JSONObject(result);

			// The reply must contain an Error object; a nonzero ErrorCode shows its message and
			// redraws the now empty grid.
			if (jsonObject.getJSONObject("Error").getInt("ErrorCode") != 0) {
				Toast.makeText(BaseCalendarActivity.this, jsonObject.getJSONObject("Error").getString("ErrorMessage"), Toast.LENGTH_SHORT).show();
				BaseCalendarActivity.this.getWeekView().notifyDatasetChanged();
			} else {
				JSONArray items = jsonObject.getJSONArray("act_list");

				for (int i = 0; i < items.length(); i++) {
					EventParser parser = new EventParser();
					// Items the parser rejects are skipped and added to neither list, which keeps
					// the two lists aligned.
					if (parser.parcelJSONObject(items.get(i).toString())) {
						events.add(parser.toWeekViewEvent());
						eventParserArrayList.add(parser);
					}
				}

				//Add this section to create empty document udf list
				if (eventParserArrayList != null && !eventParserArrayList.isEmpty()) {
					setEmptyDocumentUdf();
				}
				BaseCalendarActivity.this.getWeekView().notifyDatasetChanged();
			}
		} catch (JSONException e) {
			// A malformed reply is only logged; the lists stay cleared and the grid is not asked
			// to redraw here.
			e.printStackTrace();
		}
	}

    /**
     * Create empty list of our documentUDF list to work with.
     */
    private void setEmptyDocumentUdf() {
        // Cleared first so repeated results do not pile up duplicate field definitions.
        documentUDFArrayListEmpty.clear();
        // Uses only the first event's field definitions as the template, copying each field's
        // metadata into a new object and leaving out any value that event carries.
        for (DocumentUDF documentUDF :  eventParserArrayList.get(0).getDocumentUDFArrayList()) {
            DocumentUDF childDocumentUDF = new DocumentUDF();
            childDocumentUDF.setCategoryName(documentUDF.getCategoryName());
            childDocumentUDF.setDefaultValue(documentUDF.getDefaultValue());
            childDocumentUDF.setDescription(documentUDF.getDescription());
            childDocumentUDF.setFieldID(documentUDF.getFieldID());
            childDocumentUDF.setName(documentUDF.getName());
            childDocumentUDF.setTable(documentUDF.getTable());
            childDocumentUDF.setType(documentUDF.getType());
            childDocumentUDF.setTableMainArrayList(documentUDF.getTableMainArrayList());
            documentUDFArrayListEmpty.add(childDocumentUDF);
        }
    }

	@Override
	public void onEventClick(WeekViewEvent event, RectF eventRect) {
    	// Events whose name contains this fixed marker text open the service-call dialog with the
    	// clicked event; all others open the activity dialog.
    	if(event.getName().contains("קריאת שירות")){
		    openServiceCallDialog(null, event);
        }else {
		    CalendarEvent_Dialog calendarEvent_dialog = new CalendarEvent_Dialog(BaseCalendarActivity.this, event);
		    calendarEvent_dialog.show();
	    }
	}

	@Override
	public void onEventLongPress(WeekViewEvent event, RectF eventRect) {
		if(event.getName().contains("קריאת שירות")){
			Toast.makeText(BaseCalendarActivity.this, "" + event.getName(), Toast.LENGTH_SHORT).show();
		}else {
			Toast.makeText(BaseCalendarActivity.this, "" + event.getName(), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onEmptyViewLongPress(Calendar time) {
		// Passes the pressed time so the new-activity dialog starts at that slot.
		CalendarEvent_Dialog calendarEvent_dialog = new CalendarEvent_Dialog(BaseCalendarActivity.this, time);
		calendarEvent_dialog.show();
	}


	public WeekView getWeekView() {

		return mWeekView;
	}


//method to inflate calendar view
    private void inflate_calendar_view() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(BaseCalendarActivity.this);

        View attended_user_view = getLayoutInflater().inflate(R.layout.dialog_attended_user, null);
        alertBuilder.setView(attended_user_view);

        alertDialog = alertBuilder.create();
        Window window = alertDialog.getWindow();
        // Keeps the soft keyboard closed when the dialog opens, together with the non-focusable
        // search box below.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        attended_user_count_result = attended_user_view.findViewById(R.id.attended_user_count_result);
        attended_user_recycler = attended_user_view.findViewById(R.id.attended_user_recycler);
        attended_employees_recycler = attended_user_view.findViewById(R.id.attended_employees_recycler);

	    attended_user_recycler.setHasFixedSize(true);
	    attended_employees_recycler.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(BaseCalendarActivity.this);
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(BaseCalendarActivity.this);

	    attended_user_recycler.setLayoutManager(linearLayoutManager);
        attended_employees_recycler.setLayoutManager(linearLayoutManager1);

        atnd_users_list = new ArrayList<>();
        atnd_employees_list = new ArrayList<>();

	    // The casts require the room handler to return ArrayList instances; the empty lists
	    // created just above are replaced by these results.
	    atnd_users_list = (ArrayList<AttendedUsers>) generalRoomHandler.getAttendedUsersList();
	    atnd_employees_list = (ArrayList<AttendedUsers>) generalRoomHandler.getAttendedEmployeesList();

	    // Adapters are attached only when there are attended users, so with none both lists stay
	    // empty even if employees exist.
	    if (atnd_users_list.size() != 0) {
            //insert a "no calendar user" entry at the top of the list
            atnd_users_list.add(0, new AttendedUsers(getString(R.string.agent_settings_activity_no_calendar_user), 0));
            // The count includes the inserted "no calendar user" entry: 4 users and 3 employees
            // show 8 results.
            attended_user_count_result.setText(getString(R.string.search_total_results,(atnd_users_list.size()+atnd_employees_list.size())));

		    users_adapter = new ActivityAttendedUserAdapter(BaseCalendarActivity.this,atnd_users_list, null);
		    employees_adapter = new ActivityAttendedEmployeesAdapter(BaseCalendarActivity.this,atnd_employees_list, null);

		    attended_user_recycler.setAdapter(users_adapter);
		    attended_employees_recycler.setAdapter(employees_adapter);
	    }

	    search = attended_user_view.findViewById(R.id.searchbox_attended_user_dialog);
	    search.setFocusable(false);
	    search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
		    @Override
		    public boolean onQueryTextSubmit(String query) {
			    return false;
		    }

		    @Override
		    public boolean onQueryTextChange(String newText) {
			    // Filters both full lists again from scratch on each keystroke with a
			    // case-insensitive substring match, so deleting characters widens the results
			    // again.
			    temp_atnd_users_list = new ArrayList<>();
			    temp_atnd_employees_list = new ArrayList<>();
			    for (int i = 0; i < atnd_users_list.size(); i++) {
				    if (atnd_users_list.get(i).getAttendedUser_name().toLowerCase().contains(newText.toLowerCase())) {
					    temp_atnd_users_list.add(atnd_users_list.get(i));
				    }
			    }
			    for (int i = 0; i < atnd_employees_list.size(); i++) {
				    if (atnd_employees_list.get(i).getEmployee_name().toLowerCase().contains(newText.toLowerCase())) {
					    temp_atnd_employees_list.add(atnd_employees_list.get(i));
				    }
			    }
			    attended_user_count_result.setText(getString(R.string.search_total_results, (temp_atnd_users_list.size() + temp_atnd_employees_list.size())));

			    // New adapters are created per keystroke and also receive the query text.
			    users_adapter = new ActivityAttendedUserAdapter(BaseCalendarActivity.this, temp_atnd_users_list, newText);
			    employees_adapter = new ActivityAttendedEmployeesAdapter(BaseCalendarActivity.this, temp_atnd_employees_list, newText);

			    attended_user_recycler.setAdapter(users_adapter);
			    attended_employees_recycler.setAdapter(employees_adapter);
			    // Returning false leaves the SearchView's default handling in place.
			    return false;
		    }
	    });

        // A null listener means Cancel only closes the dialog.
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), (DialogInterface.OnClickListener)null);

        alertDialog.show();
    }


    public void set_attended_user(int attended_user_id, int user_or_employee) {
        // Closes the picker first, so the calendar load starts with the dialog already gone.
        if(alertDialog!=null && alertDialog.isShowing())
            alertDialog.dismiss();

        // Delegates loading to CalendarActivity, passing which kind of user the id belongs to.
        CalendarActivity.get_list_calendar_user(BaseCalendarActivity.this, attended_user_id, user_or_employee);
    }

	public void openServiceCallDialog(ServiceCall serviceCall, WeekViewEvent event) {
		// The new dialog is stored in the field, so the setter methods below forward to the most
		// recently opened instance.
		serviceCall_dialog = DialogServiceCall.newInstance();
		Bundle bundle = new Bundle();
		// Either value may be null; null for both means a new service call, and an event alone
		// means one opened from the calendar.
		bundle.putSerializable("serviceCall", serviceCall);
		bundle.putSerializable("weekViewEvent", event);
		serviceCall_dialog.setArguments(bundle);
		serviceCall_dialog.setStyle(DialogFragment.STYLE_NORMAL,R.style.CustomDialogStyle);
		serviceCall_dialog.show(getSupportFragmentManager(), "equipmentCard_dialog");
	}

	protected void setActivitiesAdapter(ArrayList<EventParser> eventParserArrayList) {
		// Each forwarding method does nothing if no service-call dialog has been opened yet, so
		// data that arrives first is dropped.
		if(serviceCall_dialog != null ){
			serviceCall_dialog.setActivitiesAdapter(eventParserArrayList);
		}
	}

	protected void setEmployeeList(ArrayList<Employee> employeeList) {
		if(serviceCall_dialog != null ){
			serviceCall_dialog.setEmployeeList(employeeList);
		}
	}

	protected void setExpenses_List(ServiceCallExpensesList serviceCallExpensesList) {
		if(serviceCall_dialog != null ){
			serviceCall_dialog.setExpenses_List(serviceCallExpensesList);
		}
	}

	protected void setUDF_List(UDFList udfList) {
		if(serviceCall_dialog != null ){
			serviceCall_dialog.setUDF_List(udfList);
		}
	}

	protected void closeServiceCallDialog() {
		// The field is not cleared after dismissing, so later forwarding calls still reach this
		// instance.
		if(serviceCall_dialog != null ){
			serviceCall_dialog.dismiss();
		}
	}

	public void setEquipmentCard(ServiceCallEquipmentCard data) {
		if(serviceCall_dialog != null ){
			serviceCall_dialog.setEquipmentCard(data);
		}
	}

}
