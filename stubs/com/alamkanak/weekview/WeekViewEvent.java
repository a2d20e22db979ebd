/*
 * Stand-in for the week-view calendar library's event class (com.alamkanak.weekview.WeekViewEvent).
 * The app was written against a build of the library whose event also carries the activity and
 * service-call fields that the calendar screens read and write, and is Serializable (it travels in a
 * Bundle); the version the registry serves has neither. This class takes its place: the library's
 * members that its WeekView calls, and the fields that the app sets and reads.
 */
package com.alamkanak.weekview;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Holds one calendar event as plain mutable values: the id, start and end Calendars, name,
 * location and colour that the week view draws, beside the activity and service-call fields that
 * screens fill through setters and read back. Each getter returns the stored value or reference as
 * it stands. Equality and hash code rest on the id alone, so two events with the same id compare
 * equal whatever their other fields hold.
 */
public class WeekViewEvent implements Serializable {

    private long mId;
    private Calendar mStartTime;
    private Calendar mEndTime;
    private String mName;
    private String mLocation;
    private int mColor;
    private int mActivity;
    private int mActivityType;
    private String mAssignedBy;
    private String mAttendUser;
    private int mAttendUser_id;
    private int mCallID;
    private String mCardCode;
    private String mCardName;
    private String mCity;
    private String mClgCode;
    private String mCloseDate;
    private int mContctCode;
    private String mCreateDate;
    private String mDetails;
    private int mEmployee_id;
    private String mEndDate;
    private String mInternalSN;
    private String mItemCode;
    private String mItemName;
    private String mManufactorSN;
    private String mResolution;
    private String mSc_EndTime;
    private String mSc_StartTime;
    private String mStartDate;
    private int mStatusID;
    private String mStatusName;
    private String mStreet;
    private String mSubject;
    private int mTechnicianCode;

    public WeekViewEvent() {
    }

    public WeekViewEvent(long id, String name, String location, Calendar startTime, Calendar endTime) {
        mId = id;
        mName = name;
        mLocation = location;
        mStartTime = startTime;
        mEndTime = endTime;
    }

    public WeekViewEvent(long id, String name, Calendar startTime, Calendar endTime) {
        this(id, name, null, startTime, endTime);
    }

    public long getId() {
        return mId;
    }

    public void setId(long value) {
        mId = value;
    }

    public Calendar getStartTime() {
        return mStartTime;
    }

    public void setStartTime(Calendar value) {
        mStartTime = value;
    }

    public Calendar getEndTime() {
        return mEndTime;
    }

    public void setEndTime(Calendar value) {
        mEndTime = value;
    }

    public String getName() {
        return mName;
    }

    public void setName(String value) {
        mName = value;
    }

    public String getLocation() {
        return mLocation;
    }

    public void setLocation(String value) {
        mLocation = value;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int value) {
        mColor = value;
    }

    public int getActivity() {
        return mActivity;
    }

    public void setActivity(int value) {
        mActivity = value;
    }

    public int getActivityType() {
        return mActivityType;
    }

    public void setActivityType(int value) {
        mActivityType = value;
    }

    public String getAssignedBy() {
        return mAssignedBy;
    }

    public void setAssignedBy(String value) {
        mAssignedBy = value;
    }

    public String getAttendUser() {
        return mAttendUser;
    }

    public void setAttendUser(String value) {
        mAttendUser = value;
    }

    public int getAttendUser_id() {
        return mAttendUser_id;
    }

    public void setAttendUser_id(int value) {
        mAttendUser_id = value;
    }

    public int getCallID() {
        return mCallID;
    }

    public void setCallID(int value) {
        mCallID = value;
    }

    public String getCardCode() {
        return mCardCode;
    }

    public void setCardCode(String value) {
        mCardCode = value;
    }

    public String getCardName() {
        return mCardName;
    }

    public void setCardName(String value) {
        mCardName = value;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String value) {
        mCity = value;
    }

    public String getClgCode() {
        return mClgCode;
    }

    public void setClgCode(String value) {
        mClgCode = value;
    }

    public String getCloseDate() {
        return mCloseDate;
    }

    public void setCloseDate(String value) {
        mCloseDate = value;
    }

    public int getContctCode() {
        return mContctCode;
    }

    public void setContctCode(int value) {
        mContctCode = value;
    }

    public String getCreateDate() {
        return mCreateDate;
    }

    public void setCreateDate(String value) {
        mCreateDate = value;
    }

    public String getDetails() {
        return mDetails;
    }

    public void setDetails(String value) {
        mDetails = value;
    }

    public int getEmployee_id() {
        return mEmployee_id;
    }

    public void setEmployee_id(int value) {
        mEmployee_id = value;
    }

    public String getEndDate() {
        return mEndDate;
    }

    public void setEndDate(String value) {
        mEndDate = value;
    }

    public String getInternalSN() {
        return mInternalSN;
    }

    public void setInternalSN(String value) {
        mInternalSN = value;
    }

    public String getItemCode() {
        return mItemCode;
    }

    public void setItemCode(String value) {
        mItemCode = value;
    }

    public String getItemName() {
        return mItemName;
    }

    public void setItemName(String value) {
        mItemName = value;
    }

    public String getManufactorSN() {
        return mManufactorSN;
    }

    public void setManufactorSN(String value) {
        mManufactorSN = value;
    }

    public String getResolution() {
        return mResolution;
    }

    public void setResolution(String value) {
        mResolution = value;
    }

    public String getSc_EndTime() {
        return mSc_EndTime;
    }

    public void setSc_EndTime(String value) {
        mSc_EndTime = value;
    }

    public String getSc_StartTime() {
        return mSc_StartTime;
    }

    public void setSc_StartTime(String value) {
        mSc_StartTime = value;
    }

    public String getStartDate() {
        return mStartDate;
    }

    public void setStartDate(String value) {
        mStartDate = value;
    }

    public int getStatusID() {
        return mStatusID;
    }

    public void setStatusID(int value) {
        mStatusID = value;
    }

    public String getStatusName() {
        return mStatusName;
    }

    public void setStatusName(String value) {
        mStatusName = value;
    }

    public String getStreet() {
        return mStreet;
    }

    public void setStreet(String value) {
        mStreet = value;
    }

    public String getSubject() {
        return mSubject;
    }

    public void setSubject(String value) {
        mSubject = value;
    }

    public int getTechnicianCode() {
        return mTechnicianCode;
    }

    public void setTechnicianCode(int value) {
        mTechnicianCode = value;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof WeekViewEvent && mId == ((WeekViewEvent) o).mId);
    }

    @Override
    public int hashCode() {
        return (int) (mId ^ (mId >>> 32));
    }
}
