/*
 * Shows one form for creating, editing or deleting a calendar activity and reports the result to
 * the host Activity through OnDialog_Dismissed. Every constructor inflates the same layout, runs
 * initialize_views and initialize_attended_type_spinner, fills the fields from its argument and
 * installs its own picker and save handlers. New-event saves send an Add EventParser built from
 * every field. Edit saves send a full EventParser to onUpdateDismissed, then an Update EventParser
 * holding only changed fields. Shared fields carry the attendee chosen in the spinners and the
 * activity type code, which is set once a background request fills its spinner.
 */
package il.co.quatevo.ux.calendar;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alamkanak.weekview.WeekViewEvent;
import com.google.android.material.snackbar.Snackbar;

import il.co.quatevo.R;
import il.co.quatevo.adapters.UDFDocumentAdapter;
import il.co.quatevo.db.Constants;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.ActivityType;
import il.co.quatevo.old_lib.objects.AttendedUsers;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.DocumentCopyList;
import il.co.quatevo.old_lib.objects.udf.DocumentUDF;
import il.co.quatevo.old_lib.tasks.activity.TaskGetActivityList;
import il.co.quatevo.ux.DialogSelectBPCard;
import il.co.quatevo.ux.sales.BPDetails_Dialog;
import il.co.quatevo.ux.utilities.ViewAnimationUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title-less dialog in CustomDialogStyle. Its six constructors differ in what they prefill and in
 * whether save adds or updates; the private helpers below are shared by all of them.
 */
public class CalendarEvent_Dialog extends Dialog {

    /**
     * Vertical list of user-defined field rows. initialize_views gives it its layout manager, and
     * the adapter comes from a constructor or, for week view events, from the activity list
     * response.
     */
    private RecyclerView udfRecyclerView;
    private ImageButton close_btn, save_btn, calender_event_dialog_toggle_drawer_btn, delete_btn;
    /**
     * The general and UDF panes are shown one at a time; the two tab buttons and every failing
     * check in validateRequest switch between them.
     */
    private LinearLayout general_layout, udf_layout, general_btn, udf_btn,
            calender_event_dialog_navigation_buttons_container;
    /**
     * Date and time fields hold text, dates as dd/MM/yyyy and times as HH:mm, and the save
     * handlers parse that text back to compare start with end.
     */
    private TextView startDate_et, endDate_et, startTime_et, endTime_et, cardName_et, cardCode_et,
            AssignedBy_tv,AttendUser_tv;
    private EditText notes_et, details_et;
    private CardView startDate_cv, endDate_cv, startTime_cv, endTime_cv;
    /**
     * The host Activity cast to the listener interface, so constructing the dialog with an
     * Activity that does not implement OnDialog_Dismissed throws ClassCastException.
     */
    private OnDialog_Dismissed callback;
    private Activity activity;
    /**
     * Object reported on save or delete. initialize_attended_type_spinner creates one so the
     * attendee spinner listeners have a target, and every save or delete replaces it with a new
     * instance.
     */
    private EventParser eventParser;
    /**
     * Business partner card that validateRequest requires for new events; set by the card
     * constructor, setSelectedBPCard and setArguments.
     */
    private BPCard selectedBP;
    private Spinner activity_spinner,activity_type_spinner;
    /**
     * Rows currently shown in spinner_attended_users. It is replaced whenever the attendee type
     * changes, so a spinner position always indexes the list loaded last.
     */
    private ArrayList<AttendedUsers> atnd_users_list;
    private Spinner spinner_attended_users;
    private Spinner spinner_attended_types;
    /**
     * 0 for a user and 1 for an employee, mirroring the position in spinner_attended_types. It
     * decides which id setter receives attended_id on save.
     */
    private int attended_type;
    /**
     * Id of the attendee last reported by spinner_attended_users; it is a user id or an employee
     * id depending on attended_type.
     */
    private int attended_id;
    /**
     * Local database access created in initialize_attended_type_spinner. setArguments and the card
     * details button need it, so neither can run before a constructor has finished.
     */
    private GeneralRoomHandler generalRoomHandler;
    /**
     * Activity types parsed from the server response; the activity type spinner positions index
     * into this list.
     */
    private ArrayList<ActivityType> typeArrayList;
    /**
     * Code of the activity type selected in activity_type_spinner. It stays 0 until the type
     * request completes and the spinner reports a selection.
     */
    private int activity_type_code;
    /**
     * Event being edited in the week view constructor, read by Task_Get_Calendar_Activity_Type to
     * preselect that event's type.
     */
    private WeekViewEvent global_week_event;
    /**
     * Event being edited in the two-argument EventParser constructor; it serves the same
     * preselection and also supplies the code and UDF list on save.
     */
    private EventParser global_event_parser;
    private SharedPreferences sharedPreferences ;
    /**
     * UDF list passed to the first constructor. Besides being attached to the saved event, the
     * close button checks whether it is null to decide whether to notify CalendarActivity.
     */
    private ArrayList<DocumentUDF> documentUDFArrayList;
    /**
     * Document given to setArguments.
     */
    private DocumentCopyList.DocumentCopy mDocumentCopy;

    /**
     * Stores the document and looks up its card code in the local database to fill the card
     * fields. It relies on generalRoomHandler, which exists once a constructor has run.
     * setSelectedBPCard ignores a null lookup result, so the card fields keep their current values
     * in that case.
     */
    public void setArguments(DocumentCopyList.DocumentCopy documentCopy){
        mDocumentCopy = documentCopy;
        setSelectedBPCard(generalRoomHandler.getBPCard(documentCopy.getCardCode()));
    }

    /**
     * Starts a new event at the current time with an editable UDF list that is attached to the
     * saved event. The card fields stay empty until setArguments or the card picker supplies a
     * card, and validateRequest blocks save until then.
     */
    public CalendarEvent_Dialog(Activity activity, ArrayList<DocumentUDF> mUdfList) {
        super(activity, R.style.CustomDialogStyle);

        this.activity = activity;
        this.callback = (OnDialog_Dismissed) activity;

        // requestWindowFeature has to be called before setContentView, because the platform
        // rejects window features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.calendar_event_dialog);
        // Keeps the soft keyboard hidden when the dialog opens, even though the form has text
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        documentUDFArrayList = mUdfList;

        sharedPreferences = this.activity.getSharedPreferences("Temp_values",Context.MODE_PRIVATE);
        // initialize_views must run first, because it finds udfRecyclerView, save_btn and the card
        // fields that the next line and the save handler use.
        initialize_views();
        // This constructor passes true as the adapter's third argument, while the edit
        // constructors pass false for the lists they show.
        udfRecyclerView.setAdapter(new UDFDocumentAdapter(activity, mUdfList,true));

        // These views are looked up here in every constructor instead of in initialize_views. The
        // click listeners below read the fields when they run, so each field must be assigned
        // before the dialog is shown.
        startDate_et = findViewById(R.id.calendar_event_dialog_StartDate_et);
        endDate_et = findViewById(R.id.calendar_event_dialog_EndDuedate_et);
        startTime_et = findViewById(R.id.calendar_event_dialog_StartTime_et);
        endTime_et = findViewById(R.id.calendar_event_dialog_EndTime_et);
        notes_et = findViewById(R.id.calendar_event_dialog_Notes_et);
        details_et = findViewById(R.id.calendar_event_dialog_Details_et);
        startDate_cv = findViewById(R.id.calendar_event_dialog_StartDate_cv);
        endDate_cv = findViewById(R.id.calendar_event_dialog_EndDate_cv);
        startTime_cv = findViewById(R.id.calendar_event_dialog_StartTime_cv);
        endTime_cv = findViewById(R.id.calendar_event_dialog_EndTime_cv);

        // Passing no event leaves the attendee preselection to the saved default in
        // settings_preferences. The call also creates generalRoomHandler and a fresh eventParser.
        initialize_attended_type_spinner(null,null);

        //get the current date
        Calendar calendar = Calendar.getInstance();
        // pad gives a two-digit hour and minute, so 9:05 becomes 09:05, matching the HH:mm text
        // that the time pickers write.
        String time = pad(calendar.get(calendar.HOUR_OF_DAY)) + ":" + pad(calendar.get(calendar.MINUTE));
        // Day and month are zero-padded inline in the same way as pad. Calendar.MONTH counts from
        // zero, hence the +1: the first month gives 0, which becomes 1 and then 01.
        String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        if (day.length()==1)
            day = "0"+day;

        String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        if (month.length()==1)
            month = "0"+month;

        String year=String.valueOf(calendar.get(Calendar.YEAR));
        // Joins the parts as dd/MM/yyyy, the same format the date pickers write and the save
        // handler parses.
        String date =day+"/"+month+"/"+year;

        // Only the start time and both dates are prefilled, and the end date starts equal to the
        // start date. This constructor does not set the end time, so the user supplies it through
        // its picker.
        startTime_et.setText(time);
        startDate_et.setText(date);
        endDate_et.setText(date);

        // Opens a date picker on today's date rather than on the date already in the field. The
        // chosen day is written back as dd/MM/yyyy; c keeps the current time of day, but only its
        // date is formatted.
        startDate_cv.setOnClickListener(view -> {
            final Calendar c = Calendar.getInstance();
            DatePickerDialog.OnDateSetListener mListener = (datePicker, mYear, mMonth, mDay) -> {
                c.set(Calendar.YEAR, mYear);
                c.set(Calendar.MONTH, mMonth);
                c.set(Calendar.DAY_OF_MONTH, mDay);

                // A new formatter is created on each pick, using the default locale for the
                // output.
                String output = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(c.getTime());
                startDate_et.setText(output);
            };
            new DatePickerDialog(activity, mListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH)).show();
        });


        // Same flow for the end date. Nothing here stops an end date earlier than the start; only
        // the save handler checks the order.
        endDate_cv.setOnClickListener(view -> {
            final Calendar c = Calendar.getInstance();
            DatePickerDialog.OnDateSetListener mListener = (datePicker, mYear, mMonth, mDay) -> {
                c.set(Calendar.YEAR, mYear);
                c.set(Calendar.MONTH, mMonth);
                c.set(Calendar.DAY_OF_MONTH, mDay);

                String output = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(c.getTime());
                endDate_et.setText(output);
            };
            new DatePickerDialog(activity, mListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH)).show();
        });

        // Opens a 24-hour time picker at the current time. %02d pads both parts, so a choice of
        // hour 7 and minute 5 is written as 07:05.
        startTime_cv.setOnClickListener(view -> {
            Calendar calendar1 = Calendar.getInstance();
            TimePickerDialog.OnTimeSetListener mTimeSetListener = (timePicker, hourOfDay, minutes) ->
                    startTime_et.setText(String.format(Locale.getDefault(),"%02d:%02d", hourOfDay, minutes));

            new TimePickerDialog(activity, mTimeSetListener, calendar1.get(Calendar.HOUR_OF_DAY),
                    calendar1.get(Calendar.MINUTE), true).show();
        });

        // Same as the start time picker, but it writes to the end time field.
        endTime_cv.setOnClickListener(view -> {
            Calendar calendar1 = Calendar.getInstance();
            TimePickerDialog.OnTimeSetListener mTimeSetListener = (timePicker, hourOfDay, minutes) ->
                    endTime_et.setText(String.format(Locale.getDefault(),"%02d:%02d", hourOfDay, minutes));

            new TimePickerDialog(activity, mTimeSetListener, calendar1.get(Calendar.HOUR_OF_DAY),
                    calendar1.get(Calendar.MINUTE), true).show();
        });

        // When validateRequest fails, nothing is sent; validateRequest itself marks the offending
        // field and shows the general pane.
        save_btn.setOnClickListener(view -> {
            if (validateRequest()) {
                // A fresh parser replaces the one the attendee spinner listeners wrote into, which
                // is why set_event_atteded copies attended_id into it again below.
                eventParser = new EventParser();
                eventParser.setCardName(cardName_et.getText().toString());
                eventParser.setCardCode(cardCode_et.getText().toString());
                // The details field supplies the event name, and the notes field below supplies
                // the event details.
                eventParser.setName(details_et.getText().toString());
                eventParser.setmStartDate(startDate_et.getText().toString()); // Start Date
                // The end date field fills both the end due date and the end date.
                eventParser.setEndDuedate(endDate_et.getText().toString()); // End Due Date
                eventParser.setmEndDate(endDate_et.getText().toString()); // End Date
                String startTime = startTime_et.getText().toString();
                eventParser.setStartTime(startTime);
                String endTime = endTime_et.getText().toString();
                eventParser.setEndTime(endTime);
                eventParser.setDetails(notes_et.getText().toString());
                // Activity codes are one-based: spinner position 0 is sent as 1, and the edit
                // constructors subtract 1 again when they restore the selection.
                eventParser.setActivity(activity_spinner.getSelectedItemPosition()+1);
                // The color is always the fixed value "red", whatever the activity.
                eventParser.setColor("red");
                // This is the only new-event constructor that attaches a UDF list to the saved
                // event.
                eventParser.setDocumentUDFArrayList(documentUDFArrayList);
                // This call must come after the new parser is assigned, or the attendee id would
                // land on the replaced instance.
                set_event_atteded(attended_type);  //setting event properties with attended user info
                eventParser.setActivityType(activity_type_code); //setting activity type to selected on ui by user
                //checking start date  > end date and alerting the user about it
                SimpleDateFormat formatter = new SimpleDateFormat("ddMMyyyyHHmm");
                Date start = null, end = null;
                // Joining the date and time and then dropping every ':' and '/' turns dd/MM/yyyy
                // plus HH:mm into the twelve digits ddMMyyyyHHmm that the formatter expects.
                String dateStart = eventParser.getmStartDate() + eventParser.getStartTime();
                String dateEnd = eventParser.getmEndDate() + eventParser.getEndTime();
                dateStart = dateStart.replaceAll("[:/]", "");
                dateEnd = dateEnd.replaceAll("[:/]", "");

                try {
                    start = formatter.parse(dateStart);
                    end = formatter.parse(dateEnd);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // An end equal to the start is rejected as well. For 09:30 to 09:30 on the same
                // day, before() is false, so the Snackbar appears and the dialog stays open for
                // correction.
                if (!start.before(end)) {
                    // The Snackbar is attached to this dialog's decor view so it appears over the
                    // dialog rather than over the Activity behind it, and it shows a fixed message
                    // for a long duration.
                    Snackbar snackBar = Snackbar.make(getWindow().getDecorView(), "הכנס שעה ותאריך נכונים", Snackbar.LENGTH_LONG);
                    View sbView = snackBar.getView();
                    // The message TextView is looked up by the snackbar_text id so that its color
                    // can be forced to white.
                    TextView snackbarText = (TextView) sbView.findViewById(R.id.snackbar_text);
                    snackbarText.setTextColor(Color.WHITE);
                    snackBar.show();
                } else {
                    // Only a valid range reaches this point: the Add action is reported with the
                    // filled parser, and then the dialog closes.
                    callback.onCalendarEvent_Dialog_Dismissed(eventParser, Constants.CALENDAR_ACTIVITY_CalendarEvent_Dialog_ACTION_Add);
                    dismiss();
                }
            }
        });
    }

    /**
     * Starts a new event prefilled from the given Calendar's date and time, without any UDF list.
     * The card must come from the picker or setArguments before save passes validation.
     */
    public CalendarEvent_Dialog(Activity activity, Calendar calendar) {
        super(activity, R.style.CustomDialogStyle);

        this.activity = activity;
        this.callback = (OnDialog_Dismissed) activity;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.calendar_event_dialog);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);


        sharedPreferences = this.activity.getSharedPreferences("Temp_values",Context.MODE_PRIVATE);
        // This constructor sets no UDF adapter, so the UDF pane has no rows to show.
        initialize_views();

        startDate_et = findViewById(R.id.calendar_event_dialog_StartDate_et);
        endDate_et = findViewById(R.id.calendar_event_dialog_EndDuedate_et);
        startTime_et = findViewById(R.id.calendar_event_dialog_StartTime_et);
        endTime_et = findViewById(R.id.calendar_event_dialog_EndTime_et);
        notes_et = findViewById(R.id.calendar_event_dialog_Notes_et);
        details_et = findViewById(R.id.calendar_event_dialog_Details_et);
        startDate_cv = findViewById(R.id.calendar_event_dialog_StartDate_cv);
        endDate_cv = findViewById(R.id.calendar_event_dialog_EndDate_cv);
        startTime_cv = findViewById(R.id.calendar_event_dialog_StartTime_cv);
        endTime_cv = findViewById(R.id.calendar_event_dialog_EndTime_cv);

        initialize_attended_type_spinner(null,null);

        // The time and date come from the passed calendar instead of the current moment; a
        // calendar at 14:00 prefills 14:00 as the start time.
        String time = pad(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + pad(calendar.get(Calendar.MINUTE));
        String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        if (day.length()==1)
            day = "0"+day;

        String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        if (month.length()==1)
            month = "0"+month;

        String year=String.valueOf(calendar.get(Calendar.YEAR));
        String date =day+"/"+month+"/"+year;

        startTime_et.setText(time);
        startDate_et.setText(date);
        endDate_et.setText(date);

        // The date and time pickers below still open on the current date and time, not on the
        // values prefilled from the calendar.
        startDate_cv.setOnClickListener(view -> {
            final Calendar c = Calendar.getInstance();
            DatePickerDialog.OnDateSetListener mListener = (datePicker, mYear, mMonth, mDay) -> {
                c.set(Calendar.YEAR, mYear);
                c.set(Calendar.MONTH, mMonth);
                c.set(Calendar.DAY_OF_MONTH, mDay);

                String output = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(c.getTime());
                startDate_et.setText(output);
            };
            new DatePickerDialog(activity, mListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH)).show();
        });


        endDate_cv.setOnClickListener(view -> {
            final Calendar c = Calendar.getInstance();
            DatePickerDialog.OnDateSetListener mListener = (datePicker, mYear, mMonth, mDay) -> {
                c.set(Calendar.YEAR, mYear);
                c.set(Calendar.MONTH, mMonth);
                c.set(Calendar.DAY_OF_MONTH, mDay);

                String output = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(c.getTime());
                endDate_et.setText(output);
            };
            new DatePickerDialog(activity, mListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH)).show();
        });

        startTime_cv.setOnClickListener(view -> {
            Calendar calendar1 = Calendar.getInstance();
            TimePickerDialog.OnTimeSetListener mTimeSetListener = (timePicker, hourOfDay, minutes) ->
                    startTime_et.setText(String.format(Locale.getDefault(),"%02d:%02d", hourOfDay, minutes));

            new TimePickerDialog(activity, mTimeSetListener, calendar1.get(Calendar.HOUR_OF_DAY),
                    calendar1.get(Calendar.MINUTE), true).show();
        });

        endTime_cv.setOnClickListener(view -> {
            Calendar calendar1 = Calendar.getInstance();
            TimePickerDialog.OnTimeSetListener mTimeSetListener = (timePicker, hourOfDay, minutes) ->
                    endTime_et.setText(String.format(Locale.getDefault(),"%02d:%02d", hourOfDay, minutes));

            new TimePickerDialog(activity, mTimeSetListener, calendar1.get(Calendar.HOUR_OF_DAY),
                    calendar1.get(Calendar.MINUTE), true).show();
        });

        // Same validation and Add flow as the first constructor, except that the saved event
        // carries no UDF list and its formatter is given the default locale explicitly.
        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateRequest()) {
                    // Replaces the parser the attendee listeners wrote into; set_event_atteded
                    // below restores the attendee on this new object.
                    eventParser = new EventParser();
                    eventParser.setCardName(cardName_et.getText().toString());
                    eventParser.setCardCode(cardCode_et.getText().toString());
                    eventParser.setName(details_et.getText().toString());
                    eventParser.setmStartDate(startDate_et.getText().toString()); // Start Date
                    eventParser.setEndDuedate(endDate_et.getText().toString()); // End Due Date
                    eventParser.setmEndDate(endDate_et.getText().toString()); // End Date
                    String startTime = startTime_et.getText().toString();
                    eventParser.setStartTime(startTime);
                    String endTime = endTime_et.getText().toString();
                    eventParser.setEndTime(endTime);
                    eventParser.setDetails(notes_et.getText().toString());
                    // The spinner position is shifted by one to form the one-based activity code.
                    eventParser.setActivity(activity_spinner.getSelectedItemPosition()+1);
                    eventParser.setColor("red");
                    set_event_atteded(attended_type);  //setting event properties with attended user info
                    eventParser.setActivityType(activity_type_code); //setting activity type to selected on ui by user

                    //checking start date  > end date and alerting the user about it
                    SimpleDateFormat formatter = new SimpleDateFormat("ddMMyyyyHHmm", Locale.getDefault());
                    Date start = null, end = null;
                    // The date and time texts are concatenated and stripped of separators, giving
                    // ddMMyyyyHHmm for the formatter.
                    String dateStart = eventParser.getmStartDate() + eventParser.getStartTime();
                    String dateEnd = eventParser.getmEndDate() + eventParser.getEndTime();
                    dateStart = dateStart.replaceAll("[:/]", "");
                    dateEnd = dateEnd.replaceAll("[:/]", "");

                    try {
                        start = formatter.parse(dateStart);
                        end = formatter.parse(dateEnd);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Equal or reversed start and end show the Snackbar and keep the dialog open;
                    // otherwise Add is reported and the dialog is dismissed.
                    if (!start.before(end)) {
                        Snackbar snackBar = Snackbar.make(getWindow().getDecorView(), "הכנס שעה ותאריך נכונים", Snackbar.LENGTH_LONG);
                        View sbView = snackBar.getView();
                        TextView snackbarText = (TextView) sbView.findViewById(R.id.snackbar_text);
                        snackbarText.setTextColor(Color.WHITE);
                        snackBar.show();
                    } else {
                        callback.onCalendarEvent_Dialog_Dismissed(eventParser, Constants.CALENDAR_ACTIVITY_CalendarEvent_Dialog_ACTION_Add);
                        dismiss();
                    }
                }
            }
        });
    }

    /**
     * Starts a new event for a known business partner and links it to a parent document. Because
     * selectedBP is set here, save passes the card check without the picker being used.
     */
    public CalendarEvent_Dialog(Activity activity, Calendar calendar, BPCard bpCard, int docEntry) {
        super(activity, R.style.CustomDialogStyle);

        this.activity = activity;
        this.callback = (OnDialog_Dismissed) activity;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.calendar_event_dialog);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // selectedBP is assigned directly; the card text fields are filled further down, after
        // initialize_views has found them.
        selectedBP = bpCard;

        sharedPreferences = this.activity.getSharedPreferences("Temp_values",Context.MODE_PRIVATE);
        initialize_views();

        startDate_et = findViewById(R.id.calendar_event_dialog_StartDate_et);
        endDate_et = findViewById(R.id.calendar_event_dialog_EndDuedate_et);
        startTime_et = findViewById(R.id.calendar_event_dialog_StartTime_et);
        endTime_et = findViewById(R.id.calendar_event_dialog_EndTime_et);
        notes_et = findViewById(R.id.calendar_event_dialog_Notes_et);
        details_et = findViewById(R.id.calendar_event_dialog_Details_et);
        startDate_cv = findViewById(R.id.calendar_event_dialog_StartDate_cv);
        endDate_cv = findViewById(R.id.calendar_event_dialog_EndDate_cv);
        startTime_cv = findViewById(R.id.calendar_event_dialog_StartTime_cv);
        endTime_cv = findViewById(R.id.calendar_event_dialog_EndTime_cv);

        initialize_attended_type_spinner(null,null);

        String time = pad(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + pad(calendar.get(Calendar.MINUTE));
        String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        if (day.length()==1)
            day = "0"+day;

        String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        if (month.length()==1)
            month = "0"+month;

        String year=String.valueOf(calendar.get(Calendar.YEAR));
        String date =day+"/"+month+"/"+year;

        startTime_et.setText(time);
        startDate_et.setText(date);
        endDate_et.setText(date);

        // bpCard is dereferenced without a null check, so callers must pass a card.
        this.cardName_et.setText(bpCard.getCardName());
        this.cardCode_et.setText(bpCard.getCardCode());

        startDate_cv.setOnClickListener(view -> {
            final Calendar c = Calendar.getInstance();
            DatePickerDialog.OnDateSetListener mListener = (datePicker, mYear, mMonth, mDay) -> {
                c.set(Calendar.YEAR, mYear);
                c.set(Calendar.MONTH, mMonth);
                c.set(Calendar.DAY_OF_MONTH, mDay);

                String output = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(c.getTime());
                startDate_et.setText(output);
            };
            new DatePickerDialog(activity, mListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH)).show();
        });


        endDate_cv.setOnClickListener(view -> {
            final Calendar c = Calendar.getInstance();
            DatePickerDialog.OnDateSetListener mListener = (datePicker, mYear, mMonth, mDay) -> {
                c.set(Calendar.YEAR, mYear);
                c.set(Calendar.MONTH, mMonth);
                c.set(Calendar.DAY_OF_MONTH, mDay);

                String output = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(c.getTime());
                endDate_et.setText(output);
            };
            new DatePickerDialog(activity, mListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH)).show();
        });

        startTime_cv.setOnClickListener(view -> {
            Calendar calendar1 = Calendar.getInstance();
            TimePickerDialog.OnTimeSetListener mTimeSetListener = (timePicker, hourOfDay, minutes) ->
                    startTime_et.setText(String.format(Locale.getDefault(),"%02d:%02d", hourOfDay, minutes));

            new TimePickerDialog(activity, mTimeSetListener, calendar1.get(Calendar.HOUR_OF_DAY),
                    calendar1.get(Calendar.MINUTE), true).show();
        });

        endTime_cv.setOnClickListener(view -> {
            Calendar calendar1 = Calendar.getInstance();
            TimePickerDialog.OnTimeSetListener mTimeSetListener = (timePicker, hourOfDay, minutes) ->
                    endTime_et.setText(String.format(Locale.getDefault(),"%02d:%02d", hourOfDay, minutes));

            new TimePickerDialog(activity, mTimeSetListener, calendar1.get(Calendar.HOUR_OF_DAY),
                    calendar1.get(Calendar.MINUTE), true).show();
        });

        // Same validation and Add flow as the other new-event constructors, with the parent link
        // added to the saved event.
        save_btn.setOnClickListener(view -> {
            if (validateRequest()) {
                eventParser = new EventParser();
                // docEntry becomes the parent id and the parent type is the fixed text "191".
                // These two fields are all that set this save apart from the second constructor's.
                eventParser.setParentId(docEntry);
                eventParser.setParentType(String.valueOf(191));
                eventParser.setCardName(cardName_et.getText().toString());
                eventParser.setCardCode(cardCode_et.getText().toString());
                eventParser.setName(details_et.getText().toString());
                eventParser.setmStartDate(startDate_et.getText().toString()); // Start Date
                eventParser.setEndDuedate(endDate_et.getText().toString()); // End Due Date
                eventParser.setmEndDate(endDate_et.getText().toString()); // End Date
                String startTime = startTime_et.getText().toString();
                eventParser.setStartTime(startTime);
                String endTime = endTime_et.getText().toString();
                eventParser.setEndTime(endTime);
                eventParser.setDetails(notes_et.getText().toString());
                // One-based activity code, taken from the spinner position.
                eventParser.setActivity(activity_spinner.getSelectedItemPosition()+1);
                eventParser.setColor("red");
                set_event_atteded(attended_type);  //setting event properties with attended user info
                eventParser.setActivityType(activity_type_code); //setting activity type to selected on ui by user

                //checking start date  > end date and alerting the user about it
                SimpleDateFormat formatter = new SimpleDateFormat("ddMMyyyyHHmm");
                Date start = null, end = null;
                // Builds the twelve-digit ddMMyyyyHHmm strings by concatenating and stripping ':'
                // and '/'.
                String dateStart = eventParser.getmStartDate() + eventParser.getStartTime();
                String dateEnd = eventParser.getmEndDate() + eventParser.getEndTime();
                dateStart = dateStart.replaceAll("[:/]", "");
                dateEnd = dateEnd.replaceAll("[:/]", "");

                try {
                    start = formatter.parse(dateStart);
                    end = formatter.parse(dateEnd);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // A start that is not strictly before the end keeps the dialog open and shows the
                // Snackbar; otherwise Add is reported.
                if (!start.before(end)) {
                    Snackbar snackBar = Snackbar.make(getWindow().getDecorView(), "הכנס שעה ותאריך נכונים", Snackbar.LENGTH_LONG);
                    View sbView = snackBar.getView();
                    TextView snackbarText = (TextView) sbView.findViewById(R.id.snackbar_text);
                    snackbarText.setTextColor(Color.WHITE);
                    snackBar.show();
                } else {
                    callback.onCalendarEvent_Dialog_Dismissed(eventParser, Constants.CALENDAR_ACTIVITY_CalendarEvent_Dialog_ACTION_Add);
                    dismiss();
                }
            }
        });
    }

    /**
     * Edits an event taken from the week view. The fields are filled from the WeekViewEvent, the
     * UDF list is fetched from the server, save sends an update without calling validateRequest,
     * and the delete button is shown.
     */
    public CalendarEvent_Dialog(Activity activity,final WeekViewEvent weekViewEvent){

        super(activity, R.style.CustomDialogStyle);
        this.activity = activity;
        this.callback = (OnDialog_Dismissed) activity;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.calendar_event_dialog);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        sharedPreferences = this.activity.getSharedPreferences("Temp_values",Context.MODE_PRIVATE);
        initialize_views();

        // Receives the fetched activity and later supplies the UDF list when saving. Until the
        // request returns, it holds only what a new EventParser holds.
        final EventParser documentCopy = new EventParser();
        // Runs on the thread-pool executor, so it does not queue behind serial AsyncTasks such as
        // the activity type request. The card code goes to the task's constructor, and the event's
        // clgCode is the seventh execute argument. The response must contain an Error object;
        // act_list is read only when its ErrorCode is 0, so a non-zero code leaves the UDF pane
        // without an adapter.
        new TaskGetActivityList(activity, false, weekViewEvent.getCardCode(), null, response -> {
            try {
                JSONObject j = new JSONObject(response);
                if (j.getJSONObject("Error").getInt("ErrorCode") != 0) {
                    String ErrorMessage = j.getJSONObject("Error").getString("ErrorMessage");
                } else {
                    // Every entry is parsed into the same documentCopy and the adapter is replaced
                    // on each success. With several entries, the last one that parses is the one
                    // shown and the one used on save.
                    JSONArray ec = j.getJSONArray("act_list");
                    for (int k = 0; k < ec.length(); k++) {
                        Object o = ec.get(k);
                        String documentCopyJson = o.toString();
                        if (documentCopy.parcelJSONObject(documentCopyJson)){
                            udfRecyclerView.setAdapter(new UDFDocumentAdapter(activity,documentCopy.getDocumentUDFArrayList(), false));
                        }
                    }

                }
            } catch (JSONException e) {
                // A malformed response is printed and otherwise ignored, leaving documentCopy as
                // it was.
                e.printStackTrace();
            }

        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null, null, null, null, String.valueOf(weekViewEvent.getClgCode()));

        startDate_et = findViewById(R.id.calendar_event_dialog_StartDate_et);
        endDate_et = findViewById(R.id.calendar_event_dialog_EndDuedate_et);
        startTime_et = findViewById(R.id.calendar_event_dialog_StartTime_et);
        endTime_et = findViewById(R.id.calendar_event_dialog_EndTime_et);
        // The assigned-by and attend-user labels are display-only and are filled only by the edit
        // constructors.
        AssignedBy_tv = findViewById(R.id.calendar_event_dialog_AssignedBy_tv);
        AttendUser_tv = findViewById(R.id.calendar_event_dialog_AttendUser_tv);
        notes_et = findViewById(R.id.calendar_event_dialog_Notes_et);
        details_et = findViewById(R.id.calendar_event_dialog_Details_et);
        startDate_cv = findViewById(R.id.calendar_event_dialog_StartDate_cv);
        endDate_cv = findViewById(R.id.calendar_event_dialog_EndDate_cv);
        startTime_cv = findViewById(R.id.calendar_event_dialog_StartTime_cv);
        endTime_cv = findViewById(R.id.calendar_event_dialog_EndTime_cv);
        // The delete button is found only in the edit constructors; it is made visible at the end
        // of this constructor.
        delete_btn = findViewById(R.id.calendar_event_dialog_delete_btn);

        // Stored so the activity type request, whose response arrives later, can preselect this
        // event's type.
        this.global_week_event = weekViewEvent;
        // Passing the WeekViewEvent lets its attending user or employee override the saved
        // default. The activity spinner is then set back from the one-based code to a position by
        // subtracting 1.
        initialize_attended_type_spinner(null, weekViewEvent);
        //set the default activity
        activity_spinner.setSelection(weekViewEvent.getActivity()-1);

        // Rebuilds dd/MM/yyyy and HH:mm text from the event's Calendars with pad, so day 3 of the
        // first month gives 03/01/ followed by the year. The save handler rebuilds the same
        // strings to detect changes.
        String start_date = pad(weekViewEvent.getStartTime().get(Calendar.DAY_OF_MONTH)) + "/" + pad(weekViewEvent.getStartTime().get(Calendar.MONTH) + 1) + "/" + weekViewEvent.getStartTime().get(Calendar.YEAR);
        String end_date = pad(weekViewEvent.getEndTime().get(Calendar.DAY_OF_MONTH)) + "/" + pad(weekViewEvent.getEndTime().get(Calendar.MONTH) + 1) + "/" + weekViewEvent.getEndTime().get(Calendar.YEAR);
        String start_time = pad(weekViewEvent.getStartTime().get(Calendar.HOUR_OF_DAY)) + ":" + pad(weekViewEvent.getStartTime().get(Calendar.MINUTE));
        String end_time = pad(weekViewEvent.getEndTime().get(Calendar.HOUR_OF_DAY)) + ":" + pad(weekViewEvent.getEndTime().get(Calendar.MINUTE));


        // Text fields are filled from the event: details go to the notes field, and the name goes
        // to the details field.
        cardName_et.setText(weekViewEvent.getCardName());
        cardCode_et.setText(weekViewEvent.getCardCode());
        startDate_et.setText(start_date);
        endDate_et.setText(end_date);
        startTime_et.setText(start_time);
        endTime_et.setText(end_time);
        notes_et.setText(weekViewEvent.getDetails());
        details_et.setText(weekViewEvent.getName());
        AssignedBy_tv.setText(weekViewEvent.getAssignedBy());
        AttendUser_tv.setText(weekViewEvent.getAttendUser());

        // The date and time pickers behave as in the new-event constructors and open on the
        // current date and time, not on the event's.
        startDate_cv.setOnClickListener(view -> {
            final Calendar c = Calendar.getInstance();
            DatePickerDialog.OnDateSetListener mListener = (datePicker, mYear, mMonth, mDay) -> {
                c.set(Calendar.YEAR, mYear);
                c.set(Calendar.MONTH, mMonth);
                c.set(Calendar.DAY_OF_MONTH, mDay);

                String output = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(c.getTime());
                startDate_et.setText(output);
            };
            new DatePickerDialog(activity, mListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH)).show();
        });


        endDate_cv.setOnClickListener(view -> {
            final Calendar c = Calendar.getInstance();
            DatePickerDialog.OnDateSetListener mListener = (datePicker, mYear, mMonth, mDay) -> {
                c.set(Calendar.YEAR, mYear);
                c.set(Calendar.MONTH, mMonth);
                c.set(Calendar.DAY_OF_MONTH, mDay);

                String output = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(c.getTime());
                endDate_et.setText(output);
            };
            new DatePickerDialog(activity, mListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH)).show();
        });

        startTime_cv.setOnClickListener(view -> {
            Calendar calendar = Calendar.getInstance();
            TimePickerDialog.OnTimeSetListener mTimeSetListener = (timePicker, hourOfDay, minutes) ->
                    startTime_et.setText(String.format(Locale.getDefault(),"%02d:%02d", hourOfDay, minutes));

            new TimePickerDialog(activity, mTimeSetListener, calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE), true).show();
        });

        endTime_cv.setOnClickListener(view -> {
            Calendar calendar = Calendar.getInstance();
            TimePickerDialog.OnTimeSetListener mTimeSetListener = (timePicker, hourOfDay, minutes) ->
                    endTime_et.setText(String.format(Locale.getDefault(),"%02d:%02d", hourOfDay, minutes));

            new TimePickerDialog(activity, mTimeSetListener, calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE), true).show();
        });

        // The update path does not call validateRequest. It builds two parsers: eventParser
        // carries the event code plus only the fields whose text differs from the original, and
        // event_p holds every field as currently entered.
        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                eventParser = new EventParser();
                // clgCode identifies the event being updated. Besides it, only the activity, UDFs,
                // attendee and type are copied whether or not they changed.
                eventParser.setClgCode(weekViewEvent.getClgCode());
                // Fields are compared as text against the original event; a field that has not
                // changed stays unset in eventParser.
                if(!weekViewEvent.getCardName().equals(cardName_et.getText().toString())) {
                    eventParser.setCardName(cardName_et.getText().toString());
                }
                if(!weekViewEvent.getCardCode().equals(cardCode_et.getText().toString())) {
                    eventParser.setCardCode(cardCode_et.getText().toString());
                }
                if(!weekViewEvent.getName().equals(details_et.getText().toString())) {
                    eventParser.setName(details_et.getText().toString());
                }

                // The original dates and times are rebuilt in the same padded format the
                // constructor used to fill the fields, so a field the user did not touch compares
                // equal.
                String old_start_date= pad(weekViewEvent.getStartTime().get(Calendar.DAY_OF_MONTH)) + "/" + pad(weekViewEvent.getStartTime().get(Calendar.MONTH) + 1) + "/" + weekViewEvent.getStartTime().get(Calendar.YEAR);
                String old_end_date= pad(weekViewEvent.getEndTime().get(Calendar.DAY_OF_MONTH)) + "/" + pad(weekViewEvent.getEndTime().get(Calendar.MONTH) + 1) + "/" + weekViewEvent.getEndTime().get(Calendar.YEAR);

                String old_start_time= pad(weekViewEvent.getStartTime().get(Calendar.HOUR_OF_DAY)) + ":" + pad(weekViewEvent.getStartTime().get(Calendar.MINUTE));
                String old_end_time= pad(weekViewEvent.getEndTime().get(Calendar.HOUR_OF_DAY)) + ":" + pad(weekViewEvent.getEndTime().get(Calendar.MINUTE));

                if(!old_start_date.equals(startDate_et.getText().toString())){
                    eventParser.setmStartDate(startDate_et.getText().toString());
                }
                // A changed end date sets both end date fields, as the add path does.
                if(!old_end_date.equals(endDate_et.getText().toString())) {
                    eventParser.setEndDuedate(endDate_et.getText().toString());
                    eventParser.setmEndDate(endDate_et.getText().toString());
                }

                if(!old_start_time.equals(startTime_et.getText().toString())) {
                    eventParser.setStartTime(startTime_et.getText().toString());
                }
                if(!old_end_time.equals(endTime_et.getText().toString())) {
                    eventParser.setEndTime(endTime_et.getText().toString());
                }

                // The notes field maps to details and the details field maps to name; this mapping
                // matches how the constructor filled them.
                if(!weekViewEvent.getDetails().equals(notes_et.getText().toString()))
                    eventParser.setDetails(notes_et.getText().toString());


                if(!weekViewEvent.getName().equals(details_et.getText().toString()))
                    eventParser.setName(details_et.getText().toString());

                // The activity is always sent, changed or not, as the one-based code.
                eventParser.setActivity(activity_spinner.getSelectedItemPosition()+1);
                // The UDF list is read from documentCopy at click time, so it reflects whatever
                // the activity list response has parsed by then.
                eventParser.setDocumentUDFArrayList(documentCopy.getDocumentUDFArrayList());

                // Complete edited event for onUpdateDismissed, built from the current field text
                // whether the values changed or not.
                EventParser  event_p = new EventParser();
                event_p.setClgCode(weekViewEvent.getClgCode());
                event_p.setCardName(cardName_et.getText().toString());
                event_p.setCardCode(cardCode_et.getText().toString());
                event_p.setName(details_et.getText().toString());
                event_p.setmStartDate(startDate_et.getText().toString()); // Start Date
                event_p.setEndDuedate(endDate_et.getText().toString()); // End Due Date
                event_p.setmEndDate(endDate_et.getText().toString());
                event_p.setStartTime(startTime_et.getText().toString());
                event_p.setEndTime(endTime_et.getText().toString());
                event_p.setDetails(notes_et.getText().toString());
                event_p.setActivity(activity_spinner.getSelectedItemPosition()+1);
                event_p.setColor("red");
                event_p.setDocumentUDFArrayList(eventParser.getDocumentUDFArrayList());
                updated_full_object_attended(event_p,attended_type); //this is the object type that we are sending on update dismissed
                // The attendee goes into both objects: the line above writes it to event_p, and
                // this line writes it to eventParser.
                set_event_atteded(attended_type);
                eventParser.setActivityType(activity_type_code); //setting activity type to selected on ui by user
                event_p.setActivityType(activity_type_code);

                //checking start date  > end date and alerting the user about it
                SimpleDateFormat formatter = new SimpleDateFormat("ddMMyyyyHHmm");
                Date start = null, end = null;
                // The order check uses the full object, because eventParser lacks any dates and
                // times that were left unchanged.
                String dateStart = event_p.getmStartDate() + event_p.getStartTime();
                String dateEnd = event_p.getmEndDate() + event_p.getEndTime();
                dateStart = dateStart.replaceAll("[:/]", "");
                dateEnd = dateEnd.replaceAll("[:/]", "");

                try {
                    start = formatter.parse(dateStart);
                    end = formatter.parse(dateEnd);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Equal or reversed times keep the dialog open with the Snackbar; nothing is
                // reported in that case.
                if (!start.before(end)) {
                    Snackbar snackBar = Snackbar.make(getWindow().getDecorView(), "הכנס שעה ותאריך נכונים", Snackbar.LENGTH_LONG);
                    View sbView = snackBar.getView();
                    TextView snackbarText = (TextView) sbView.findViewById(R.id.snackbar_text);
                    snackbarText.setTextColor(Color.WHITE);
                    snackBar.show();
                } else {
                    // The host receives the full object first and the changes object with the
                    // Update action second, then the dialog closes.
                    callback.onUpdateDismissed(event_p);
                    callback.onCalendarEvent_Dialog_Dismissed(eventParser, Constants.CALENDAR_ACTIVITY_CalendarEvent_Dialog_ACTION_Update);
                    dismiss();
                }
            }
        });

        // Delete sends only the event code with the Delete action and closes the dialog at once,
        // without asking for confirmation.
        delete_btn.setVisibility(View.VISIBLE);
        delete_btn.setOnClickListener(view -> {
            eventParser = new EventParser();
            eventParser.setClgCode(weekViewEvent.getClgCode());
            callback.onCalendarEvent_Dialog_Dismissed(eventParser,Constants.CALENDAR_ACTIVITY_CalendarEvent_Dialog_ACTION_Delete);
            dismiss();
        });
    }

    /**
     * Edits an event supplied as an EventParser whose dates and times are already text. The object
     * is kept in global_event_parser so the activity type request can preselect its type and the
     * save handler can reuse its code and UDF list.
     */
    public CalendarEvent_Dialog(Activity activity, EventParser event_p) {

        super(activity, R.style.CustomDialogStyle);
        this.activity = activity;
        this.callback = (OnDialog_Dismissed) activity;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.calendar_event_dialog);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        sharedPreferences = this.activity.getSharedPreferences("Temp_values",Context.MODE_PRIVATE);
        initialize_views();

        // Shows the event's own UDF list; unlike the week view path, no server request is made for
        // it.
        udfRecyclerView.setAdapter(new UDFDocumentAdapter(activity,event_p.getDocumentUDFArrayList(), false));

        startDate_et = findViewById(R.id.calendar_event_dialog_StartDate_et);
        endDate_et = findViewById(R.id.calendar_event_dialog_EndDuedate_et);
        startTime_et = findViewById(R.id.calendar_event_dialog_StartTime_et);
        endTime_et = findViewById(R.id.calendar_event_dialog_EndTime_et);
        AssignedBy_tv = findViewById(R.id.calendar_event_dialog_AssignedBy_tv);
        AttendUser_tv = findViewById(R.id.calendar_event_dialog_AttendUser_tv);
        notes_et = findViewById(R.id.calendar_event_dialog_Notes_et);
        details_et = findViewById(R.id.calendar_event_dialog_Details_et);
        startDate_cv = findViewById(R.id.calendar_event_dialog_StartDate_cv);
        endDate_cv = findViewById(R.id.calendar_event_dialog_EndDate_cv);
        startTime_cv = findViewById(R.id.calendar_event_dialog_StartTime_cv);
        endTime_cv = findViewById(R.id.calendar_event_dialog_EndTime_cv);
        delete_btn = findViewById(R.id.calendar_event_dialog_delete_btn);

        // Set before the activity type response can arrive, so the type spinner can preselect
        // event_p's type.
        this.global_event_parser = event_p;
        // event_p's attending user, or else its employee, overrides the saved default
        // preselection.
        initialize_attended_type_spinner(event_p,null);
        //set the default activity
        activity_spinner.setSelection(event_p.getActivity()-1);

        // Dates and times are shown exactly as stored in event_p, without reformatting, and the
        // save handler compares against these same strings.
        String start_date = event_p.getmStartDate();
        String end_date = event_p.getmEndDate();
        String start_time = event_p.getStartTime();
        String end_time = event_p.getEndTime();

        cardName_et.setText(event_p.getCardName());
        cardCode_et.setText(event_p.getCardCode());
        startDate_et.setText(start_date);
        endDate_et.setText(end_date);
        startTime_et.setText(start_time);
        endTime_et.setText(end_time);
        notes_et.setText(event_p.getDetails());
        details_et.setText(event_p.getName());
        AssignedBy_tv.setText(event_p.getAssignedBy());
        AttendUser_tv.setText(event_p.getAttendUser());

        // The date and time pickers open on the current date and time, not on the stored values.
        startDate_cv.setOnClickListener(view -> {
            final Calendar c = Calendar.getInstance();
            DatePickerDialog.OnDateSetListener mListener = (datePicker, mYear, mMonth, mDay) -> {
                c.set(Calendar.YEAR, mYear);
                c.set(Calendar.MONTH, mMonth);
                c.set(Calendar.DAY_OF_MONTH, mDay);

                String output = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(c.getTime());
                startDate_et.setText(output);
            };
            new DatePickerDialog(activity, mListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH)).show();
        });


        endDate_cv.setOnClickListener(view -> {
            final Calendar c = Calendar.getInstance();
            DatePickerDialog.OnDateSetListener mListener = (datePicker, mYear, mMonth, mDay) -> {
                c.set(Calendar.YEAR, mYear);
                c.set(Calendar.MONTH, mMonth);
                c.set(Calendar.DAY_OF_MONTH, mDay);

                String output = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(c.getTime());
                endDate_et.setText(output);
            };
            new DatePickerDialog(activity, mListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH)).show();
        });

        startTime_cv.setOnClickListener(view -> {
            Calendar calendar = Calendar.getInstance();
            TimePickerDialog.OnTimeSetListener mTimeSetListener = (timePicker, hourOfDay, minutes) ->
                    startTime_et.setText(String.format(Locale.getDefault(),"%02d:%02d", hourOfDay, minutes));

            new TimePickerDialog(activity, mTimeSetListener, calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE), true).show();
        });

        endTime_cv.setOnClickListener(view -> {
            Calendar calendar = Calendar.getInstance();
            TimePickerDialog.OnTimeSetListener mTimeSetListener = (timePicker, hourOfDay, minutes) ->
                    endTime_et.setText(String.format(Locale.getDefault(),"%02d:%02d", hourOfDay, minutes));

            new TimePickerDialog(activity, mTimeSetListener, calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE), true).show();
        });

        // Update flow as in the week view constructor: no validateRequest, a changes-only
        // eventParser and a full parser1.
        save_btn.setOnClickListener(view -> {
            eventParser = new EventParser();
            eventParser.setClgCode(event_p.getClgCode());
            if(!event_p.getCardName().equals(cardName_et.getText().toString())) {
                eventParser.setCardName(cardName_et.getText().toString());
            }
            if(!event_p.getCardCode().equals(cardCode_et.getText().toString())) {
                eventParser.setCardCode(cardCode_et.getText().toString());
            }
            if(!event_p.getName().equals(details_et.getText().toString())) {
                eventParser.setName(details_et.getText().toString());
            }

            // The originals are the stored strings, so a change is any difference in text,
            // compared character by character.
            String old_start_date = event_p.getmStartDate();
            String old_end_date = event_p.getmEndDate();

            String old_start_time = event_p.getStartTime();
            String old_end_time = event_p.getEndTime();

            if(!old_start_date.equals(startDate_et.getText().toString())){
                eventParser.setmStartDate(startDate_et.getText().toString());
            }
            // A changed end date sets both end date fields.
            if(!old_end_date.equals(endDate_et.getText().toString())) {
                eventParser.setEndDuedate(endDate_et.getText().toString());
                eventParser.setmEndDate(endDate_et.getText().toString());
            }

            if(!old_start_time.equals(startTime_et.getText().toString())) {
                eventParser.setStartTime(startTime_et.getText().toString());
            }
            if(!old_end_time.equals(endTime_et.getText().toString())) {
                eventParser.setEndTime(endTime_et.getText().toString());
            }

            if(!event_p.getDetails().equals(notes_et.getText().toString()))
                eventParser.setDetails(notes_et.getText().toString());


            if(!event_p.getName().equals(details_et.getText().toString()))
                eventParser.setName(details_et.getText().toString());

            // The activity is always included as the one-based spinner code.
            eventParser.setActivity(activity_spinner.getSelectedItemPosition()+1);

            // The full object takes its code and UDF list from global_event_parser, which this
            // constructor set to event_p.
            EventParser  parser1 = new EventParser();
            parser1.setClgCode(global_event_parser.getClgCode());
            parser1.setCardName(cardName_et.getText().toString());
            parser1.setCardCode(cardCode_et.getText().toString());
            parser1.setName(details_et.getText().toString());
            parser1.setmStartDate(startDate_et.getText().toString()); // Start Date
            parser1.setEndDuedate(endDate_et.getText().toString()); // End Due Date
            parser1.setmEndDate(endDate_et.getText().toString());
            parser1.setStartTime(startTime_et.getText().toString());
            parser1.setEndTime(endTime_et.getText().toString());
            parser1.setDetails(notes_et.getText().toString());
            parser1.setActivity(activity_spinner.getSelectedItemPosition()+1);
            parser1.setColor("red");
            parser1.setDocumentUDFArrayList(global_event_parser.getDocumentUDFArrayList());
            // The attendee is written to parser1 here and to eventParser on the next line, both
            // according to attended_type.
            updated_full_object_attended(parser1,attended_type); //this is the object type that we are sending on update dismissed
            set_event_atteded(attended_type);
            eventParser.setActivityType(activity_type_code); //setting activity type to selected on ui by user

            //checking start date  > end date and alerting the user about it
            SimpleDateFormat formatter = new SimpleDateFormat("ddMMyyyyHHmm");
            Date start = null, end = null;
            // The order check is done on parser1, whose dates and times are always present.
            String dateStart = parser1.getmStartDate() + parser1.getStartTime();
            String dateEnd = parser1.getmEndDate() + parser1.getEndTime();
            dateStart = dateStart.replaceAll("[:/]", "");
            dateEnd = dateEnd.replaceAll("[:/]", "");

            try {
                start = formatter.parse(dateStart);
                end = formatter.parse(dateEnd);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // A start that is not strictly before the end shows the Snackbar and keeps the dialog
            // open.
            if (start != null && end != null && !start.before(end)) {
                Snackbar snackBar = Snackbar.make(getWindow().getDecorView(), "הכנס שעה ותאריך נכונים", Snackbar.LENGTH_LONG);
                View sbView = snackBar.getView();
                TextView snackbarText = (TextView) sbView.findViewById(R.id.snackbar_text);
                snackbarText.setTextColor(Color.WHITE);
                snackBar.show();
            } else {
                // onUpdateDismissed receives the full object before the Update action is reported
                // with the changes object.
                callback.onUpdateDismissed(parser1);
                callback.onCalendarEvent_Dialog_Dismissed(eventParser, Constants.CALENDAR_ACTIVITY_CalendarEvent_Dialog_ACTION_Update);
                dismiss();
            }
        });

        // Delete reports only the event code with the Delete action and closes without
        // confirmation.
        delete_btn.setVisibility(View.VISIBLE);
        delete_btn.setOnClickListener(view -> {
            eventParser = new EventParser();
            eventParser.setClgCode(event_p.getClgCode());
            callback.onCalendarEvent_Dialog_Dismissed(eventParser,Constants.CALENDAR_ACTIVITY_CalendarEvent_Dialog_ACTION_Delete);
            dismiss();
        });
    }

    /**
     * Same edit form as the constructor above, except that event_p is not stored in
     * global_event_parser. As a result, the activity type request preselects no type from it, and
     * the save handler reads the code and UDFs directly from event_p.
     */
    public CalendarEvent_Dialog(Activity activity, EventParser event_p, boolean disabled) {

        super(activity, R.style.CustomDialogStyle);
        this.activity = activity;
        this.callback = (OnDialog_Dismissed) activity;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.calendar_event_dialog);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        sharedPreferences = this.activity.getSharedPreferences("Temp_values",Context.MODE_PRIVATE);
        initialize_views();


        // Lists event_p's UDFs, with false as the adapter's third argument as in the other edit
        // constructors.
        udfRecyclerView.setAdapter(new UDFDocumentAdapter(activity,event_p.getDocumentUDFArrayList(), false));

        startDate_et = findViewById(R.id.calendar_event_dialog_StartDate_et);
        endDate_et = findViewById(R.id.calendar_event_dialog_EndDuedate_et);
        startTime_et = findViewById(R.id.calendar_event_dialog_StartTime_et);
        endTime_et = findViewById(R.id.calendar_event_dialog_EndTime_et);
        AssignedBy_tv = findViewById(R.id.calendar_event_dialog_AssignedBy_tv);
        AttendUser_tv = findViewById(R.id.calendar_event_dialog_AttendUser_tv);
        notes_et = findViewById(R.id.calendar_event_dialog_Notes_et);
        details_et = findViewById(R.id.calendar_event_dialog_Details_et);
        startDate_cv = findViewById(R.id.calendar_event_dialog_StartDate_cv);
        endDate_cv = findViewById(R.id.calendar_event_dialog_EndDate_cv);
        startTime_cv = findViewById(R.id.calendar_event_dialog_StartTime_cv);
        endTime_cv = findViewById(R.id.calendar_event_dialog_EndTime_cv);
        delete_btn = findViewById(R.id.calendar_event_dialog_delete_btn);

        // Applies event_p's attendee over the saved default and loads the matching user or
        // employee list.
        initialize_attended_type_spinner(event_p,null);
        //set the default activity
        activity_spinner.setSelection(event_p.getActivity()-1);

        // Stored text is shown unchanged and later serves as the baseline for change detection.
        String start_date = event_p.getmStartDate();
        String end_date = event_p.getmEndDate();
        String start_time = event_p.getStartTime();
        String end_time = event_p.getEndTime();

        cardName_et.setText(event_p.getCardName());
        cardCode_et.setText(event_p.getCardCode());
        startDate_et.setText(start_date);
        endDate_et.setText(end_date);
        startTime_et.setText(start_time);
        endTime_et.setText(end_time);
        notes_et.setText(event_p.getDetails());
        details_et.setText(event_p.getName());
        AssignedBy_tv.setText(event_p.getAssignedBy());
        AttendUser_tv.setText(event_p.getAttendUser());

        startDate_cv.setOnClickListener(view -> {
            final Calendar c = Calendar.getInstance();
            DatePickerDialog.OnDateSetListener mListener = (datePicker, mYear, mMonth, mDay) -> {
                c.set(Calendar.YEAR, mYear);
                c.set(Calendar.MONTH, mMonth);
                c.set(Calendar.DAY_OF_MONTH, mDay);

                String output = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(c.getTime());
                startDate_et.setText(output);
            };
            new DatePickerDialog(activity, mListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH)).show();
        });


        endDate_cv.setOnClickListener(view -> {
            final Calendar c = Calendar.getInstance();
            DatePickerDialog.OnDateSetListener mListener = (datePicker, mYear, mMonth, mDay) -> {
                c.set(Calendar.YEAR, mYear);
                c.set(Calendar.MONTH, mMonth);
                c.set(Calendar.DAY_OF_MONTH, mDay);

                String output = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(c.getTime());
                endDate_et.setText(output);
            };
            new DatePickerDialog(activity, mListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH)).show();
        });

        startTime_cv.setOnClickListener(view -> {
            Calendar calendar = Calendar.getInstance();
            TimePickerDialog.OnTimeSetListener mTimeSetListener = (timePicker, hourOfDay, minutes) ->
                    startTime_et.setText(String.format(Locale.getDefault(),"%02d:%02d", hourOfDay, minutes));

            new TimePickerDialog(activity, mTimeSetListener, calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE), true).show();
        });

        endTime_cv.setOnClickListener(view -> {
            Calendar calendar = Calendar.getInstance();
            TimePickerDialog.OnTimeSetListener mTimeSetListener = (timePicker, hourOfDay, minutes) ->
                    endTime_et.setText(String.format(Locale.getDefault(),"%02d:%02d", hourOfDay, minutes));

            new TimePickerDialog(activity, mTimeSetListener, calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE), true).show();
        });

        // Update flow: eventParser gets the code plus the changed fields, and event_p_full gets
        // every field.
        save_btn.setOnClickListener(view -> {
                eventParser = new EventParser();
                eventParser.setClgCode(event_p.getClgCode());
                if(!event_p.getCardName().equals(cardName_et.getText().toString())) {
                    eventParser.setCardName(cardName_et.getText().toString());
                }
                if(!event_p.getCardCode().equals(cardCode_et.getText().toString())) {
                    eventParser.setCardCode(cardCode_et.getText().toString());

                }
                if(!event_p.getName().equals(details_et.getText().toString())) {
                    eventParser.setName(details_et.getText().toString());
                }

                // The baseline values are event_p's own strings, compared as plain text with the
                // current fields.
                String old_start_date = event_p.getmStartDate();
                String old_end_date = event_p.getmEndDate();

                String old_start_time = event_p.getStartTime();
                String old_end_time = event_p.getEndTime();

                if(!old_start_date.equals(startDate_et.getText().toString())){
                    eventParser.setmStartDate(startDate_et.getText().toString());
                }
                // A changed end date fills both end date fields.
                if(!old_end_date.equals(endDate_et.getText().toString())) {
                    eventParser.setEndDuedate(endDate_et.getText().toString());
                    eventParser.setmEndDate(endDate_et.getText().toString());
                }

                if(!old_start_time.equals(startTime_et.getText().toString())) {
                    eventParser.setStartTime(startTime_et.getText().toString());
                }
                if(!old_end_time.equals(endTime_et.getText().toString())) {
                    eventParser.setEndTime(endTime_et.getText().toString());
                }

                if(!event_p.getDetails().equals(notes_et.getText().toString()))
                    eventParser.setDetails(notes_et.getText().toString());


                if(!event_p.getName().equals(details_et.getText().toString()))
                    eventParser.setName(details_et.getText().toString());

            // The activity code is always sent.
            eventParser.setActivity(activity_spinner.getSelectedItemPosition()+1);

            // The full edited event for onUpdateDismissed, taking its code and UDF list from
            // event_p.
            EventParser  event_p_full = new EventParser();
            event_p_full.setClgCode(event_p.getClgCode());
            event_p_full.setCardName(cardName_et.getText().toString());
            event_p_full.setCardCode(cardCode_et.getText().toString());
            event_p_full.setName(details_et.getText().toString());
            event_p_full.setmStartDate(startDate_et.getText().toString()); // Start Date
            event_p_full.setEndDuedate(endDate_et.getText().toString()); // End Due Date
            event_p_full.setmEndDate(endDate_et.getText().toString());
            event_p_full.setStartTime(startTime_et.getText().toString());
            event_p_full.setEndTime(endTime_et.getText().toString());
            event_p_full.setDetails(notes_et.getText().toString());
            event_p_full.setActivity(activity_spinner.getSelectedItemPosition()+1);
            event_p_full.setColor("red");
            event_p_full.setDocumentUDFArrayList(event_p.getDocumentUDFArrayList());
            // The line above sets the full object's attendee, and this line sets the attendee on
            // the changes object.
            updated_full_object_attended(event_p_full,attended_type); //this is the object type that we are sending on update dismissed
            set_event_atteded(attended_type);
            eventParser.setActivityType(activity_type_code); //setting activity type to selected on ui by user

            //checking start date  > end date and alerting the user about it
            SimpleDateFormat formatter = new SimpleDateFormat("ddMMyyyyHHmm");
            Date start = null, end = null;
            // The dates and times are joined and stripped to ddMMyyyyHHmm for parsing.
            String dateStart = event_p_full.getmStartDate() + event_p_full.getStartTime();
            String dateEnd = event_p_full.getmEndDate() + event_p_full.getEndTime();
            dateStart = dateStart.replaceAll("[:/]", "");
            dateEnd = dateEnd.replaceAll("[:/]", "");

            try {
                start = formatter.parse(dateStart);
                end = formatter.parse(dateEnd);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // If parsing failed and start or end stays null, the order check is skipped and the
            // update is sent as entered.
            if (start != null && end != null && !start.before(end)) {
                Snackbar snackBar = Snackbar.make(getWindow().getDecorView(), "הכנס שעה ותאריך נכונים", Snackbar.LENGTH_LONG);
                View sbView = snackBar.getView();
                TextView snackbarText = (TextView) sbView.findViewById(R.id.snackbar_text);
                snackbarText.setTextColor(Color.WHITE);
                snackBar.show();
            } else {
                // The host sees the full object first, then the Update action with the changes
                // object.
                callback.onUpdateDismissed(event_p_full);
                callback.onCalendarEvent_Dialog_Dismissed(eventParser, Constants.CALENDAR_ACTIVITY_CalendarEvent_Dialog_ACTION_Update);
                dismiss();
            }
        });

        // Delete sends only the event code with the Delete action and closes without confirmation.
        delete_btn.setVisibility(View.VISIBLE);
        delete_btn.setOnClickListener(view -> {
            eventParser = new EventParser();
            eventParser.setClgCode(event_p.getClgCode());
            callback.onCalendarEvent_Dialog_Dismissed(eventParser,Constants.CALENDAR_ACTIVITY_CalendarEvent_Dialog_ACTION_Delete);
            dismiss();
        });
    }

    /**
     * Used as the card picker's callback and by setArguments. A null card is ignored, so the
     * previous card stays, and each text view is written only if initialize_views has already
     * found it.
     */
    public void setSelectedBPCard(BPCard bpCard){
        if (bpCard != null) {
            this.selectedBP = bpCard;
            if (cardName_et != null)
                cardName_et.setText(bpCard.getCardName());

            if (cardCode_et != null)
                cardCode_et.setText(selectedBP.getCardCode());
        }
    }

    /**
     * Two-digit zero padding for day, month, hour and minute: pad(7) gives 07 and pad(12) gives
     * 12.
     */
    private String pad(int c) {
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }

    /**
     * Returns false at the first rule that fails. The card check animates the card selector; the
     * later checks put an error on the first empty field in the order details, start date, end
     * date, start time, end time. Each failure switches to the general pane so the marked view is
     * visible.
     */
    private boolean validateRequest() {

        // Both the selected card object and the card code text must be filled, so a chosen card
        // whose code field was later cleared still fails.
        if (selectedBP == null || selectedBP.getCardCode() == null ||
                selectedBP.getCardCode().isEmpty() || selectedBP.getCardName() == null ||
                selectedBP.getCardName().isEmpty() || cardCode_et.getText().toString().isEmpty()) {
            ViewAnimationUtils.animateErrorView(findViewById(R.id.select_bp_card));
            udf_layout.setVisibility(View.GONE);
            general_layout.setVisibility(View.VISIBLE);
            return false;
        }

        // Only an empty string or a single space counts as empty in these field checks.
        if (details_et.getText().toString().isEmpty() || details_et.getText().toString().equals(" ") || details_et.getText().toString() == null) {
            details_et.setError(activity.getString(R.string.required_field_error_massage));
            general_layout.setVisibility(View.VISIBLE);
            udf_layout.setVisibility(View.GONE);
            return false;
        } else if (startDate_et.getText().toString().isEmpty() || startDate_et.getText().toString().equals(" ") || startDate_et.getText().toString() == null) {
            startDate_et.setError(activity.getString(R.string.required_field_error_massage));
            general_layout.setVisibility(View.VISIBLE);
            udf_layout.setVisibility(View.GONE);
            return false;
        } else if (endDate_et.getText().toString().isEmpty() || endDate_et.getText().toString().equals(" ") || endDate_et.getText().toString() == null) {
            endDate_et.setError(activity.getString(R.string.required_field_error_massage));
            general_layout.setVisibility(View.VISIBLE);
            udf_layout.setVisibility(View.GONE);
            return false;
        } else if (startTime_et.getText().toString().isEmpty() || startTime_et.getText().toString().equals(" ") || startTime_et.getText().toString() == null) {
            startTime_et.setError(activity.getString(R.string.required_field_error_massage));
            general_layout.setVisibility(View.VISIBLE);
            udf_layout.setVisibility(View.GONE);
            return false;
        } else if (endTime_et.getText().toString().isEmpty() || endTime_et.getText().toString().equals(" ") || endTime_et.getText().toString() == null) {
            endTime_et.setError(activity.getString(R.string.required_field_error_massage));
            general_layout.setVisibility(View.VISIBLE);
            udf_layout.setVisibility(View.GONE);
            return false;
        }
        return true;
    }

    /**
     * Finds the shared views and wires the tab buttons, the activity spinner, the close, card
     * picker and card details buttons, then starts the activity type request. Every constructor
     * calls it before touching udfRecyclerView, save_btn or the card fields.
     */
    private void initialize_views() {
        close_btn = findViewById(R.id.calendar_event_dialog_close_btn);
        save_btn = findViewById(R.id.calendar_event_dialog_save_event_btn);
        calender_event_dialog_toggle_drawer_btn = findViewById(R.id.calender_event_dialog_toggle_drawer_btn);
        calender_event_dialog_navigation_buttons_container = findViewById(R.id.calender_event_dialog_navigation_buttons_container);

        general_layout = findViewById(R.id.calender_event_additional_options_dialog_general_layout);
        general_btn = findViewById(R.id.calender_event_additional_options_dialog_general_btn);
        udf_btn = findViewById(R.id.calender_event_additional_options_dialog_udf_btn);

        udf_layout = findViewById(R.id.calender_event_additional_options_dialog_user_defined_fileds_layout);
        udfRecyclerView = findViewById(R.id.calender_event_additional_options_dialog_user_defined_fileds_recycler);
        // A LinearLayoutManager lays the UDF rows out vertically; fixed size lets the RecyclerView
        // skip relayout when only the adapter contents change.
        udfRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        udfRecyclerView.setHasFixedSize(true);

        calender_event_dialog_toggle_drawer_btn.setOnClickListener(view -> toggleDrawer());

        // Tab buttons swap the two panes; entered data stays in the views, because the panes are
        // only hidden.
        general_btn.setOnClickListener(view -> {
            general_layout.setVisibility(View.VISIBLE);
            udf_layout.setVisibility(View.GONE);
        });
        udf_btn.setOnClickListener(view -> {
            general_layout.setVisibility(View.GONE);
            udf_layout.setVisibility(View.VISIBLE);
        });

        activity_spinner = findViewById(R.id.calendar_event_dialog_activity_spinner);
        activity_type_spinner = findViewById(R.id.calendar_event_dialog_activity_type);
        // Activity choices come from the ActivityType string array resource, and the position of
        // each entry plus one becomes its activity code on save.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activity,
                R.array.ActivityType, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        activity_spinner.setAdapter(adapter);
        // Closing saves nothing. When the host is CalendarActivity and no UDF list was given,
        // which holds for every constructor except the first, the host is told through
        // on_Update_Activity_Event_Finished before the dialog is dismissed.
        close_btn.setOnClickListener(view -> {
            if (activity instanceof CalendarActivity && documentUDFArrayList == null)
                ((CalendarActivity) activity).on_Update_Activity_Event_Finished();
            dismiss();
        });

        // Started once per construction; the activity type spinner stays empty until its response
        // arrives on the UI thread.
        new Task_Get_Calendar_Activity_Type(activity).execute();

        cardName_et = findViewById(R.id.calendar_event_dialog_CardName_et);
        cardCode_et = findViewById(R.id.calendar_event_dialog_CardCode_et);

        // The picker reports the chosen card through setSelectedBPCard, which updates selectedBP
        // and both card fields.
        findViewById(R.id.select_bp_card).setOnClickListener(view -> {
            new DialogSelectBPCard(activity, this::setSelectedBPCard).show();
        });

        // Opens partner details for the code currently in the text field, looked up in the local
        // database; an empty code does nothing.
        findViewById(R.id.bp_details_dialog).setOnClickListener(view -> {
            String cardCode = cardCode_et.getText().toString();
            if (!cardCode.isEmpty()) {
                BPDetails_Dialog dialog2 = new BPDetails_Dialog(activity, generalRoomHandler.getBPCard(cardCode));
                dialog2.show();
            }
        });
    }

    /**
     * Chooses which attendee to preselect and fills the type spinner, whose listener then loads
     * the user or employee list. The preselected id comes from the saved default in
     * settings_preferences, then an attendee on event_p, then one on weekViewEvent, each later
     * source overriding the earlier ones.
     */
    private void initialize_attended_type_spinner(EventParser event_p, final WeekViewEvent weekViewEvent) {

        // Gives the attendee listeners an object to write into before any save creates its own.
        eventParser = new EventParser(); //init global eventParser
        spinner_attended_users = findViewById(R.id.spinner_attended_users);
        spinner_attended_types = findViewById(R.id.spinner_attended_types);
        generalRoomHandler = new GeneralRoomHandler(activity.getApplication());
        // Position 0 is the user type and position 1 the employee type; the listener switch,
        // set_event_atteded and updated_full_object_attended all rely on this order.
        String[] type = new String[]{activity.getString(R.string.agent_settings_activity_attended_user), activity.getString(R.string.agent_settings_activity_attended_employee) };
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, type);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_attended_types.setAdapter(adapter);
        final int finalEvent_id;
        SharedPreferences pref = activity.getSharedPreferences("settings_preferences",Context.MODE_PRIVATE);
        int event_id = 0;
        // A saved non-zero default user locks both spinners, so the attendee cannot be changed in
        // this dialog. A default_calendar_type of 0 selects users, and any other value selects
        // employees.
        if (pref.getInt("default_calendar_user_id",0)!= 0) {
            event_id = pref.getInt("default_calendar_user_id", 0);

            if (pref.getInt("default_calendar_type",0) == 0) {
                spinner_attended_types.setSelection(0);
            } else {
                spinner_attended_types.setSelection(1);
            }

            spinner_attended_users.setEnabled(false);
            spinner_attended_types.setEnabled(false);
        }
        // An id of 0 means none: a user id is tried first, then an employee id. For example, an
        // event with user id 0 and employee id 8 selects the employee type and preselects 8.
        if (event_p != null && event_p.getAttendUser_id() != 0) {
            event_id = event_p.getAttendUser_id();
            spinner_attended_types.setSelection(0);
        } else if (event_p != null && event_p.getEmployee_id() != 0) {
            event_id = event_p.getEmployee_id();
            spinner_attended_types.setSelection(1);
        }

        // A week view event overrides the saved default in the same way, user id first and then
        // employee id.
        if (weekViewEvent != null && weekViewEvent.getAttendUser_id() != 0) {
            spinner_attended_types.setSelection(0);
            event_id = weekViewEvent.getAttendUser_id();
        } else if (weekViewEvent != null && weekViewEvent.getEmployee_id() != 0) {
            spinner_attended_types.setSelection(1);
            event_id = weekViewEvent.getEmployee_id();
        }
        // Copied into a final local because the anonymous listener can capture only effectively
        // final values.
        finalEvent_id = event_id;
        // A Spinner reports its initial selection to the listener once laid out, so the matching
        // list is loaded without user action. Each type change reloads the list and reapplies the
        // same preselected id.
        spinner_attended_types.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //Type selected
                    switch (position) {
                        case 0:
                            initialize_attended_user_spinner(finalEvent_id);
                            break;
                        case 1:
                            initialize_attended_employee_spinner(finalEvent_id);
                            break;
                    }

                // Records the visible type, so save knows whether attended_id is a user id or an
                // employee id.
                attended_type = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    /**
     * Loads users from the local database and puts a "no user" entry with id 0 in front, so an id
     * of 0 preselects position 0. For example, with ids 0, 12 and 40, a user_id of 40 selects
     * position 2; an id that is not in the list leaves the first position selected.
     */
    private void initialize_attended_user_spinner(int user_id) {
        atnd_users_list = new ArrayList<AttendedUsers>();
        // The result is cast to ArrayList, so the database handler must return an ArrayList; the
        // list created on the line above is simply replaced.
        atnd_users_list = (ArrayList<AttendedUsers>) generalRoomHandler.getAttendedUsersList();
        atnd_users_list.add(0, new AttendedUsers(activity.getString(R.string.agent_settings_activity_no_calendar_user), 0));
        ArrayAdapter<AttendedUsers> adapter = new ArrayAdapter<AttendedUsers>(activity, android.R.layout.simple_spinner_item, atnd_users_list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_attended_users.setAdapter(adapter);
        for (int i = 0; i < atnd_users_list.size(); i++) {
            if (atnd_users_list.get(i).getAttendedUser_id() == user_id) {
                spinner_attended_users.setSelection(i);
                break;
            }
        }
        // Each selection, including the initial one, writes the user id into the current
        // eventParser and into attended_id.
        spinner_attended_users.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                AttendedUsers attended = atnd_users_list.get(position);
                eventParser.setAttendUser_id(attended.getAttendedUser_id());
                attended_id = attended.getAttendedUser_id();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    /**
     * No "none" entry is added, so an id that matches no employee leaves the first employee
     * selected, and that employee becomes attended_id when the spinner reports its selection.
     */
    private void initialize_attended_employee_spinner(int user_id) {
        atnd_users_list = new ArrayList<AttendedUsers>();
        atnd_users_list = (ArrayList<AttendedUsers>) generalRoomHandler.getAttendedEmployeesList();
        ArrayAdapter<AttendedUsers> adapter = new ArrayAdapter<AttendedUsers>(activity, android.R.layout.simple_spinner_item, atnd_users_list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_attended_users.setAdapter(adapter);
        for (int i = 0; i < atnd_users_list.size(); i++) {
            if (atnd_users_list.get(i).getEmployee_id() == user_id) {
                spinner_attended_users.setSelection(i);
                break;
            }
        }

        // Each selection writes the employee id into the current eventParser and into attended_id.
        spinner_attended_users.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                AttendedUsers attended = atnd_users_list.get(position);
                eventParser.setEmployee_id(attended.getEmployee_id());
                attended_id = attended.getEmployee_id();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }


    /**
     * Copies attended_id into eventParser as a user id when type is 0, or as an employee id when
     * type is 1. The other id field is left as it was, and any other type value changes nothing.
     */
    private void set_event_atteded(int type) {
        switch (type) {
            case 0:
                //TYPE - USER
                eventParser.setAttendUser_id(attended_id);
                break;
            case 1:
                //TYPE - EMPLOYEE
                eventParser.setEmployee_id(attended_id);
                break;
        }
    }

    /**
     * Same mapping as set_event_atteded, applied to the given parser, which the update paths use
     * for their full object.
     */
    private void updated_full_object_attended(EventParser parser,int type) {
        switch (type) {
            case 0:
                //TYPE - USER
                parser.setAttendUser_id(attended_id);
                break;
            case 1:
                //TYPE - EMPLOYEE
                parser.setEmployee_id(attended_id);
                break;
        }
    }

    /**
     * Slides the navigation buttons container in or out, depending on whether it is currently
     * visible.
     */
    public void toggleDrawer(){
        if (calender_event_dialog_navigation_buttons_container.getVisibility() == View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.drawer_out);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {}
                // The container becomes GONE only when the out animation ends, so it stays drawn
                // while it slides away.
                @Override public void onAnimationEnd(Animation animation) {calender_event_dialog_navigation_buttons_container.setVisibility(View.GONE);}
                @Override public void onAnimationRepeat(Animation animation) {}
            });
            calender_event_dialog_navigation_buttons_container.startAnimation(animation);

        } else {
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.drawer_in);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // INVISIBLE during the in animation keeps the container's layout space
                    // reserved, and it becomes VISIBLE only when the animation ends.
                    calender_event_dialog_navigation_buttons_container.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    calender_event_dialog_navigation_buttons_container.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            calender_event_dialog_navigation_buttons_container.startAnimation(animation);
        }
    }

    /**
     * Host callbacks. onCalendarEvent_Dialog_Dismissed receives the parser together with the Add,
     * Update or Delete action constant. onUpdateDismissed receives the complete edited event; it
     * is called only on the update paths, each time just before the Update action.
     */
    public interface OnDialog_Dismissed {
        void onCalendarEvent_Dialog_Dismissed(EventParser event_p,int type);
        void onUpdateDismissed(EventParser event_p);
    }

    /**
     * Fetches the activity type list from the server in the background and, on the UI thread,
     * fills activity_type_spinner, preselects the edited event's type and keeps activity_type_code
     * in step with the selection.
     */
    private class Task_Get_Calendar_Activity_Type extends AsyncTask<String, Void, String> {

        private Activity mActivity;
        private String SERVER_URL;
        private String TOKEN;

        public Task_Get_Calendar_Activity_Type(Activity activity) {
            mActivity = activity;
            // The server base URL and the token come from the Parameters preferences, with
            // Const_Lib.SERVER_DEMO_URL and a fixed token string as defaults.
            SharedPreferences pref = mActivity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
            SERVER_URL = pref.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
            TOKEN = pref.getString("TOKEN_API", "API_TOKEN_PLACEHOLDER");
        }

        @Override
        protected String doInBackground(String... params) {

            HttpsURLConnection conn = null;
            try {

                // Certificate setup must succeed before any connection is opened; on failure the
                // task returns Fail without a request.
                if (!Const_Lib.prepareSecurityCertificate(mActivity)) //prepare the security certificate
                    return "Fail";

                // POSTs to the ActivityType endpoint under the configured base URL, sending a JSON
                // body and accepting JSON back.
                URL url = new URL(SERVER_URL + "/ActivityType");

                conn = (HttpsURLConnection) url.openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Accept", "application/json");
                // 240000 ms is four minutes for both the connect and the read timeout.
                conn.setConnectTimeout(240000);
                conn.setReadTimeout(240000);

                // The request body carries only the token, as {"Token": value}.
                JSONObject jsonParam = new JSONObject();

                try {
                    jsonParam.put("Token", TOKEN);

                } catch (JSONException e1) {
                    return "Fail";
                }

                OutputStream os = conn.getOutputStream();
                // The body is written as bytes in the platform default charset.
                os.write(jsonParam.toString().getBytes());
                os.flush();

                // Any status other than 200 is treated the same as a network failure.
                if (conn.getResponseCode() != HttpsURLConnection.HTTP_OK)
                    return "Fail";

                // Response lines are concatenated without separators, which leaves the JSON itself
                // intact.
                BufferedReader response = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder builder = new StringBuilder();
                String line;

                while ((line = response.readLine()) != null)
                    builder.append(line);

                conn.disconnect();
                return builder.toString();

            } catch (IOException e) {
                // An I/O failure, including a timeout, maps to Fail; the finally block disconnects
                // on every exit path once a connection exists.
                return "Fail";
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Fail leaves the activity type spinner without an adapter and activity_type_code at
            // 0.
            if (result.equals("Fail")) {
                return;
            }
            JSONArray ec;
            JSONObject j;

            try {
                j = new JSONObject(result);
                // A non-zero ErrorCode skips the parse, so typeArrayList keeps its earlier value,
                // which is null if no list has been loaded yet.
                if (j.getJSONObject("Error").getInt("ErrorCode") == 0) {
                    typeArrayList = new ArrayList<ActivityType>();
                    ec = j.getJSONArray("ActivityTypeList");
                    for (int k = 0; k < ec.length(); k++) {
                        Object o = ec.get(k);
                        String documentCopyJson = o.toString();
                        ActivityType actType = new ActivityType();
                        // Entries that fail to parse are skipped, so spinner positions count only
                        // the types that parsed.
                        if (actType.parcelJSONObject(documentCopyJson)) {
                            typeArrayList.add(actType);
                        }

                    }
                }

                // The spinner is filled only when at least one type parsed.
                if (typeArrayList != null && typeArrayList.size() > 0){
                    ArrayAdapter<ActivityType> adapter = new ArrayAdapter<ActivityType>(mActivity, android.R.layout.simple_spinner_item, typeArrayList);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    activity_type_spinner.setAdapter(adapter);
                    // The preselected code comes from global_week_event, otherwise from
                    // global_event_parser, otherwise 0. Only the week view constructor and the
                    // two-argument EventParser constructor set these fields.
                    int code = 0;
                    if (global_week_event != null)
                        code = global_week_event.getActivityType();
                    else if (global_event_parser != null)
                        code = global_event_parser.getActivityType();

                    // Selects the first type whose code matches. With codes 3, 5 and 7 and an
                    // event code of 5, position 1 is chosen; when nothing matches, the spinner
                    // stays at position 0.
                    for (int i = 0; i < typeArrayList.size(); i++) {
                        if (code == typeArrayList.get(i).getCode()) {
                            activity_type_spinner.setSelection(i);
                            break;
                        }
                    }
                    //when a certain activity type is selected, assign the code
                    activity_type_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                            // Runs for the initial selection and for later ones, so
                            // activity_type_code becomes the code of whichever type is shown, for
                            // example 5 in the case above.
                            ActivityType actType = typeArrayList.get(position);
                            activity_type_code = actType.getCode();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                }

            } catch (JSONException e) {
                // A malformed response is printed, leaving the spinner as it was.
                e.printStackTrace();
            }


        }
    }
}
