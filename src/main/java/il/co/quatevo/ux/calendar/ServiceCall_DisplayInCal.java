/*
 * Holds one service call read from JSON and turns it into an event for the week view calendar.
 * parcelJSONObject copies the keys into the fields and reformats the raw start and end times as
 * HH:mm. toWeekViewEvent then parses the date and time strings into Calendars, copies the call's
 * details onto the event and colors it by status name. Call parcelJSONObject, and
 * setTechnicianName, before converting: the name is not read from the JSON but is used in the
 * event title.
 */
package il.co.quatevo.ux.calendar;

import android.graphics.Color;

import com.alamkanak.weekview.WeekViewEvent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceCall_DisplayInCal {

    private String CardCode;
    private boolean DisplInCal;
    /**
     * Expected as dd/MM/yy text, the pattern toWeekViewEvent parses; the raw strings are also
     * copied onto the event.
     */
    private String EndDate;
    private String EndTime;
    private String StartDate;
    /**
     * Holds HH:mm text after parcelJSONObject; the event receives this string as well as the
     * Calendar built from it.
     */
    private String StartTime;
    private int StatusID;
    private String StatusName;
    private int TechnicianCode;
    private int callID;
    private String closeDate;
    private int contctCode;
    private String createDate;
    private String custmrName;
    private String descrption;
    private String internalSN;
    private String itemCode;
    private String itemName;
    private String manufactorSN;
    private String resolution;
    private String subject;
    private String udf_list;
    /**
     * Set only through setTechnicianName; parcelJSONObject never touches it, so it keeps any
     * earlier value.
     */
    private String TechnicianName;
    private String Street;
    private String City;


    public String getCardCode() {
        return CardCode;
    }

    public void setCardCode(String cardCode) {
        CardCode = cardCode;
    }

    public boolean isDisplInCal() {
        return DisplInCal;
    }

    public void setDisplInCal(boolean displInCal) {
        DisplInCal = displInCal;
    }

    public String getEndDate() {
        return EndDate;
    }

    public void setEndDate(String endDate) {
        EndDate = endDate;
    }

    public String getEndTime() {
        return EndTime;
    }

    public void setEndTime(String endTime) {
        EndTime = endTime;
    }

    public String getStartDate() {
        return StartDate;
    }

    public void setStartDate(String startDate) {
        StartDate = startDate;
    }

    public String getStartTime() {
        return StartTime;
    }

    public void setStartTime(String startTime) {
        StartTime = startTime;
    }

    public int getStatusID() {
        return StatusID;
    }

    public void setStatusID(int statusID) {
        StatusID = statusID;
    }

    public String getStatusName() {
        return StatusName;
    }

    public void setStatusName(String statusName) {
        StatusName = statusName;
    }

    public int getTechnicianCode() {
        return TechnicianCode;
    }

    public void setTechnicianCode(int technicianCode) {
        TechnicianCode = technicianCode;
    }

    public int getCallID() {
        return callID;
    }

    public void setCallID(int callID) {
        this.callID = callID;
    }

    public String getCloseDate() {
        return closeDate;
    }

    public void setCloseDate(String closeDate) {
        this.closeDate = closeDate;
    }

    public int getContctCode() {
        return contctCode;
    }

    public void setContctCode(int contctCode) {
        this.contctCode = contctCode;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getCustmrName() {
        return custmrName;
    }

    public void setCustmrName(String custmrName) {
        this.custmrName = custmrName;
    }

    public String getDescrption() {
        return descrption;
    }

    public void setDescrption(String descrption) {
        this.descrption = descrption;
    }

    public String getInternalSN() {
        return internalSN;
    }

    public void setInternalSN(String internalSN) {
        this.internalSN = internalSN;
    }

    public String getItemCode() {
        return itemCode;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getManufactorSN() {
        return manufactorSN;
    }

    public void setManufactorSN(String manufactorSN) {
        this.manufactorSN = manufactorSN;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getUdf_list() {
        return udf_list;
    }

    public void setUdf_list(String udf_list) {
        this.udf_list = udf_list;
    }

    public String getTechnicianName() {
        return TechnicianName;
    }

    public void setTechnicianName(String technicianName) {
        TechnicianName = technicianName;
    }

    public String getStreet() {
        return Street;
    }

    public void setStreet(String street) {
        Street = street;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        City = city;
    }

    /**
     * Returns true after every key is read, or false on the first JSONException from malformed
     * text, a missing key or a value that can't be converted. Fields assigned before that point
     * keep their new values. TechnicianName is the only field not read here.
     */
    public boolean parcelJSONObject(String jsonString) {
        boolean returnValue;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            this.CardCode = jsonObject.getString("CardCode");
            this.DisplInCal = jsonObject.getBoolean("DisplInCal");
            this.EndDate = jsonObject.getString("EndDate");
            this.StartDate = jsonObject.getString("StartDate");
            this.StatusID = jsonObject.getInt("StatusID");
            this.StatusName = jsonObject.getString("StatusName");
            this.TechnicianCode = jsonObject.getInt("TechnicianCode");
            this.callID = jsonObject.getInt("callID");
            this.closeDate = jsonObject.getString("closeDate");
            this.contctCode = jsonObject.getInt("contctCode");
            this.createDate = jsonObject.getString("createDate");
            this.custmrName = jsonObject.getString("custmrName");
            this.descrption = jsonObject.getString("descrption");
            this.internalSN = jsonObject.getString("internalSN");
            this.itemCode = jsonObject.getString("itemCode");
            this.itemName = jsonObject.getString("itemName");
            this.manufactorSN = jsonObject.getString("manufactorSN");
            this.resolution = jsonObject.getString("resolution");
            this.subject = jsonObject.getString("subject");
            // Stored as the text of the value; nothing here parses the entries inside it.
            this.udf_list = jsonObject.getString("udf_list");
            this.Street = jsonObject.getString("Street");
            this.City = jsonObject.getString("City");
            // Times arrive as HHmm digits without leading zeros; pad and format as HH:mm
            this.StartTime = jsonObject.getString("StartTime");
            // For example, 800 becomes 0800 and then 08:00, and an empty string becomes 00:00.
            while (this.StartTime.length() < 4) {
                this.StartTime = '0' + this.StartTime;
            }
            final String hour = this.StartTime.substring(0, 2);
            final String minute = this.StartTime.substring(2, StartTime.length());
            this.StartTime = hour + ":" + minute;
            this.EndTime = jsonObject.getString("EndTime");
            // Same padding for the end time, so 1630 keeps its length and becomes 16:30.
            while (this.EndTime.length() < 4) {
                this.EndTime = '0' + this.EndTime;
            }
            final String hour3 = this.EndTime.substring(0, 2);
            final String minute3 = this.EndTime.substring(2, EndTime.length());
            this.EndTime = hour3 + ":" + minute3;

            // The times are read last, so a bad time key fails the parse after all other fields
            // have already been updated.
            returnValue = true;
        } catch (JSONException je) {
            returnValue = false;
        }
        return returnValue;
    }

    /**
     * Builds the start and end Calendars the week view uses, then copies the call's fields onto
     * the event. A string that fails to parse prints a stack trace and leaves that part at the
     * current moment, so a bad date lands on today and a bad time on the current time of day.
     */
    public WeekViewEvent toWeekViewEvent() {
        SimpleDateFormat sdfHour = new SimpleDateFormat("HH:mm");
        // Time parsing gives a time on the epoch day and date parsing gives midnight, so each
        // Calendar takes its hour and minute from one and its year, month and day from the other.
        SimpleDateFormat sdfFull = new SimpleDateFormat("dd/MM/yy");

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
            startDateDate = sdfFull.parse(getStartDate());

        } catch (ParseException e) {
            e.printStackTrace();
        }

        try {
            endDateDate = sdfFull.parse(getEndDate());

        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar calendar = Calendar.getInstance();
        Calendar startCal = (Calendar) calendar.clone();
        Calendar startDate = (Calendar) calendar.clone();
        Calendar endDate = (Calendar) calendar.clone();

        startDate.setTimeInMillis(startDateDate.getTime());
        endDate.setTimeInMillis(endDateDate.getTime());

        // For example, StartTime 14:00 with a given StartDate gives that day at 14:00, with
        // seconds and milliseconds zero from the time parse.
        startCal.setTimeInMillis(startTimeDate.getTime());
        startCal.set(Calendar.YEAR, startDate.get(Calendar.YEAR));
        startCal.set(Calendar.MONTH, startDate.get(Calendar.MONTH));
        startCal.set(Calendar.DAY_OF_MONTH, startDate.get(Calendar.DAY_OF_MONTH));

        // The clone only carries the calendar settings; the time is fully replaced, and the end
        // falls on another day whenever EndDate differs from StartDate.
        Calendar endCal = (Calendar) startCal.clone();
        endCal.setTimeInMillis(endTimeDate.getTime());
        endCal.set(Calendar.YEAR, endDate.get(Calendar.YEAR));
        endCal.set(Calendar.MONTH, endDate.get(Calendar.MONTH));
        endCal.set(Calendar.DAY_OF_MONTH, endDate.get(Calendar.DAY_OF_MONTH));

        WeekViewEvent weekViewEvent = new WeekViewEvent();
        // The title joins a fixed prefix with the technician name, street and city. String
        // concatenation turns any null part into the text null, so setTechnicianName is needed
        // beforehand for a name to show.
        weekViewEvent.setName("קריאת שירות " + this.TechnicianName + " - " + this.Street + ", " + this.City);
        weekViewEvent.setCardCode(this.CardCode);
        weekViewEvent.setCardName(this.custmrName);
        weekViewEvent.setDetails(this.descrption);
        weekViewEvent.setStartTime(startCal);
        weekViewEvent.setEndTime(endCal);
        // The HH:mm strings go to the event along with the Calendars built from them.
        weekViewEvent.setSc_StartTime(this.StartTime);
        weekViewEvent.setSc_EndTime(this.EndTime);
        // Open calls are shown in red, all others in gray
        if (this.StatusName.equals("פתוח"))
            weekViewEvent.setColor(Color.RED);
        else
            weekViewEvent.setColor(Color.GRAY);
        // The dates are passed as the same raw strings that were parsed above, so the event has
        // both text and Calendar forms.
        weekViewEvent.setStartDate(this.StartDate);
        weekViewEvent.setEndDate(this.EndDate);
        weekViewEvent.setStatusName(this.StatusName);
        // The remaining call details are copied unchanged from the parsed fields, so the event can
        // show them without this object.
        weekViewEvent.setCallID(this.callID);
        weekViewEvent.setInternalSN(this.internalSN);
        weekViewEvent.setItemCode(this.itemCode);
        weekViewEvent.setItemName(this.itemName);
        weekViewEvent.setItemCode(this.itemCode);
        weekViewEvent.setManufactorSN(this.manufactorSN);
        weekViewEvent.setCloseDate(this.closeDate);
        weekViewEvent.setCreateDate(this.createDate);
        weekViewEvent.setSubject(this.subject);
        weekViewEvent.setContctCode(this.contctCode);
        weekViewEvent.setTechnicianCode(this.TechnicianCode);
        weekViewEvent.setStatusID(this.StatusID);
        weekViewEvent.setResolution(this.resolution);
        weekViewEvent.setStreet(this.Street);
        weekViewEvent.setCity(this.City);

        return weekViewEvent;

    }

}
