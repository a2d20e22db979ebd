/*
 * Turns one activity record, given as JSON text, into an event for the week view calendar.
 * parcelJSONObject fills the fields from the JSON, turns the raw time digits into HH:mm text and
 * picks a display color from the activity code. toWeekViewEvent then reads those same fields,
 * parses the date and time strings and merges them into start and end Calendars. The two must run
 * in that order, since the conversion reads the strings and the color that parsing sets. The
 * getters and setters let callers read or override any field between the two steps.
 */
package il.co.quatevo.ux.calendar;

import android.graphics.Color;

import com.alamkanak.weekview.WeekViewEvent;

import il.co.quatevo.old_lib.objects.udf.DocumentUDF;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventParser {

    /**
     * Event title; parcelJSONObject fills it from the JSON Details key, while the Details field
     * below gets the Notes key.
     */
    private String mName;
    private int mDayOfMonth;
    /**
     * Expected as dd/MM/yy text, the pattern toWeekViewEvent parses; mEndDate is read from the
     * EndDuedate key, the same value also stored in EndDuedate.
     */
    private String mStartDate;
    private String mEndDate;
    private String mStartTime;
    private String mEndTime;
    private String Details;
    private String mColor;
    private String clgCode;
    private String CardCode;
    private String CardName;
    private String Closed;
    private String EndDuedate;
    private String AssignedBy;
    private String AttendUser;
    private int AttendUser_id;
    private int Employee_id;
    /**
     * Activity code from the Activity key; it alone picks the color, while ActivityType is a
     * separate optional value.
     */
    private int activity;
    private int ParentId;
    private String ParentType;
    /**
     * Rebuilt as a new list on each parse and holding only the entries whose own parse succeeded.
     */
    private ArrayList<DocumentUDF> documentUDFArrayList;
    private int ActivityType;

    public ArrayList<DocumentUDF> getDocumentUDFArrayList() {
        return documentUDFArrayList;
    }

    public void setDocumentUDFArrayList(ArrayList<DocumentUDF> documentUDFArrayList) {
        this.documentUDFArrayList = documentUDFArrayList;
    }

    public String getCardCode() {
        return CardCode;
    }

    public void setCardCode(String cardCode) {
        CardCode = cardCode;
    }

    public String getCardName() {
        return CardName;
    }

    public void setCardName(String cardName) {
        CardName = cardName;
    }

    public String getDetails() {
        return Details;
    }

    public void setDetails(String details) {
        Details = details;
    }

    public String getEndDuedate() {
        return EndDuedate;
    }

    public void setEndDuedate(String endDuedate) {
        EndDuedate = endDuedate;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public int getDayOfMonth() {
        return mDayOfMonth;
    }

    public void setDayOfMonth(int mDayOfMonth) {
        this.mDayOfMonth = mDayOfMonth;
    }

    public String getmStartDate() {
        return mStartDate;
    }

    public void setmStartDate(String mStartDate) {
        this.mStartDate = mStartDate;
    }

    public String getmEndDate() {
        return mEndDate;
    }

    public void setmEndDate(String mEndDate) {
        this.mEndDate = mEndDate;
    }

    public String getStartTime() {
        return mStartTime;
    }

    public void setStartTime(String mStartTime) {
        this.mStartTime = mStartTime;
    }

    public String getEndTime() {
        return mEndTime;
    }

    public void setEndTime(String mEndTime) {
        this.mEndTime = mEndTime;
    }

    public String getColor() {
        return mColor;
    }

    public void setColor(String mColor) {
        this.mColor = mColor;
    }

    public String getClgCode() {
        return clgCode;
    }

    public void setClgCode(String clgCode) {
        this.clgCode = clgCode;
    }

    public String getAssignedBy() {
        return AssignedBy;
    }

    public void setAssignedBy(String assignedBy) {
        AssignedBy = assignedBy;
    }

    public String getAttendUser() {
        return AttendUser;
    }

    public void setAttendUser(String attendUser) {
        AttendUser = attendUser;
    }

    public int getAttendUser_id() {
        return AttendUser_id;
    }

    public void setAttendUser_id(int attendUser_id) {
        AttendUser_id = attendUser_id;
    }

    public int getEmployee_id() {
        return Employee_id;
    }

    public void setEmployee_id(int employee_id) {
        Employee_id = employee_id;
    }

    public int getActivity() {return activity;}

    public void setActivity(int activity) {this.activity = activity;}

    public int getParentId() {
        return ParentId;
    }

    public void setParentId(int parentId) {
        ParentId = parentId;
    }

    public String getParentType() {
        return ParentType;
    }

    public void setParentType(String parentType) {
        ParentType = parentType;
    }

    public String getClosed() {
        return Closed;
    }

    public void setClosed(String closed) {
        Closed = closed;
    }

    public int getActivityType() {
        return ActivityType;
    }

    public void setActivityType(int activityType) {
        ActivityType = activityType;
    }

    /**
     * Returns true once every key is read, or false on any JSONException: malformed text, a
     * missing key or a value that can't be converted. Fields are assigned one by one, so after a
     * failure those set before the bad key keep their new values and the rest keep their old ones.
     */
    public boolean parcelJSONObject(String jsonString) {
        boolean returnValue;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            this.CardCode = jsonObject.getString("CardCode");
            this.CardName = jsonObject.getString("CardName");
            this.mName = jsonObject.getString("Details");
            this.mStartDate = jsonObject.getString("StartDate");
            this.mEndDate = jsonObject.getString("EndDuedate");
            this.clgCode = jsonObject.getString("ClgCode");
            this.activity = jsonObject.getInt("Activity");//activty type key
            // A missing udf_list key fails the whole parse; an empty array just gives an empty
            // list.
            JSONArray jsonArray_udfList = jsonObject.getJSONArray("udf_list");
            this.documentUDFArrayList = new ArrayList<>();
            for (int idx = 0; idx < jsonArray_udfList.length(); idx++) {
                DocumentUDF documentUDF = new DocumentUDF();
                // Each element is passed as its JSON text; an entry that DocumentUDF rejects is
                // dropped without failing the event.
                if (documentUDF.parcelJSONObject(jsonArray_udfList.get(idx).toString())) {
                    this.documentUDFArrayList.add(documentUDF);
                }
            }
            //Handle start time
            this.mStartTime = jsonObject.getString("StartTime");
            // Left-pads the digits to four characters so the first two are the hour: 930 becomes
            // 0930 and then 09:30, and 5 becomes 0005 and then 00:05.
            while (this.mStartTime.length() < 4) {
                this.mStartTime = '0' + this.mStartTime;
            }
            final String hour = this.mStartTime.substring(0, 2);
            final String minute = this.mStartTime.substring(2, mStartTime.length());
            this.mStartTime = hour + ":" + minute;
            //Handle end time
            this.mEndTime = jsonObject.getString("EndTime");
            // Same steps for the end time, so 1700 becomes 17:00.
            while (this.mEndTime.length() < 4) {
                this.mEndTime = '0' + this.mEndTime;
            }
            final String hour2 = this.mEndTime.substring(0, 2);
            final String minute2 = this.mEndTime.substring(2, mEndTime.length());
            this.mEndTime = hour2 + ":" + minute2;

            this.Details = jsonObject.getString("Notes");
            this.Closed = jsonObject.getString("Closed");
            this.EndDuedate = jsonObject.getString("EndDuedate");
            this.AssignedBy = jsonObject.getString("AssignedBy");
            this.AttendUser = jsonObject.getString("AttendUser");
            this.AttendUser_id = jsonObject.getInt("AttendUser_id");
            this.Employee_id = jsonObject.getInt("Employee_id");
            // optInt gives 0 when the key is absent or not numeric, so this is the only top-level
            // key that cannot fail the parse.
            this.ActivityType = jsonObject.optInt("ActivityType", 0);
            //set color by activity type
            this.mColor = setColorByActivityType(this.activity);
            returnValue = true;
        } catch (JSONException je) {
            returnValue = false;
        }
        return returnValue;
    }

    /**
     * Call this only after a successful parcelJSONObject, or after setting the time, date and
     * color fields, because it reads them all. A string that fails to parse prints a stack trace
     * and that part falls back to the current moment.
     */
    public WeekViewEvent toWeekViewEvent() {
        // The HH:mm pattern gives a Date on the epoch day that holds only the time of day; the
        // dd/MM/yy pattern gives midnight of the date. The two are merged below.
        SimpleDateFormat sdfHour = new SimpleDateFormat("HH:mm");
        SimpleDateFormat sdfFull = new SimpleDateFormat("dd/MM/yy");

        // These fallbacks mean a bad time keeps the current time of day and a bad date keeps
        // today's date.
        Date startTimeDate = new Date();
        Date endTimeDate = new Date();

        Date startDateDate = new Date();
        Date endDateDate = new Date();

        try {
            startTimeDate = sdfHour.parse(getStartTime());

        } catch (ParseException e) {
            e.printStackTrace();
        }

        try {
            endTimeDate = sdfHour.parse(getEndTime());

        } catch (ParseException e) {
            e.printStackTrace();
        }

        try {
            startDateDate = sdfFull.parse(getmStartDate());

        } catch (ParseException e) {
            e.printStackTrace();
        }

        try {
            endDateDate = sdfFull.parse(getmEndDate());

        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar calendar = Calendar.getInstance();
        Calendar startCal = (Calendar) calendar.clone();
        Calendar startDate = (Calendar) calendar.clone();
        Calendar endDate = (Calendar) calendar.clone();

        startDate.setTimeInMillis(startDateDate.getTime());
        endDate.setTimeInMillis(endDateDate.getTime());

        // Starts from the time-only Date, then overwrites year, month and day from the parsed
        // date, so StartTime 09:30 gives that date at 09:30 with zero seconds.
        startCal.setTimeInMillis(startTimeDate.getTime());
        startCal.set(Calendar.YEAR, startDate.get(Calendar.YEAR));
        startCal.set(Calendar.MONTH, startDate.get(Calendar.MONTH));
        startCal.set(Calendar.DAY_OF_MONTH, startDate.get(Calendar.DAY_OF_MONTH));

        // The clone only brings over the calendar settings; setTimeInMillis replaces the time
        // fully, and the end date is then applied in the same way.
        Calendar endCal = (Calendar) startCal.clone();
        endCal.setTimeInMillis(endTimeDate.getTime());
        endCal.set(Calendar.YEAR, endDate.get(Calendar.YEAR));
        endCal.set(Calendar.MONTH, endDate.get(Calendar.MONTH));
        endCal.set(Calendar.DAY_OF_MONTH, endDate.get(Calendar.DAY_OF_MONTH));

        WeekViewEvent weekViewEvent = new WeekViewEvent();
        weekViewEvent.setName(getName());
        weekViewEvent.setCardCode(this.CardCode);
        weekViewEvent.setCardName(this.CardName);
        weekViewEvent.setDetails(this.Details);
        weekViewEvent.setClgCode(this.clgCode);
        weekViewEvent.setActivity(this.activity);
        weekViewEvent.setStartTime(startCal);
        weekViewEvent.setEndTime(endCal);
        // parseColor accepts both the #rrggbb strings and the named default; an unrecognised
        // string throws IllegalArgumentException.
        weekViewEvent.setColor(Color.parseColor(getColor()));
        weekViewEvent.setAssignedBy(this.AssignedBy);
        weekViewEvent.setAttendUser(this.AttendUser);
        weekViewEvent.setAttendUser_id(this.AttendUser_id);
        weekViewEvent.setEmployee_id(this.Employee_id);
        weekViewEvent.setActivityType(this.ActivityType);

        return weekViewEvent;

    }

    /**
     * Maps activity codes 1 through 6 to fixed hex strings, and any other code, including 0, to
     * the name blue; it only returns the string and changes no field.
     */
    public String setColorByActivityType(int activity) {

        String color;

        switch (activity) {
            case 1:
                color = "#59dbe0";
                break;
            case 2:
                color = "#f57f68";
                break;
            case 3:
                color = "#87d288";
                break;
            case 4:
                color = "#f8b552";
                break;
            case 5:
                color = "#2789e4";
                break;
            case 6:
                color = "#F8BBD0";
                break;
            default:
                color = "blue";

        }
        return color;
    }
}
