/*
 * Stores one visit record: card code and name, date and time, address and coordinates,
 * salesperson, status, result, a linked document and closing address, date and time.
 * createJSONObject and parcelJSONObject move the scalar fields to and from JSON under their own
 * names, while getTime and getClosingTime reformat stored times. The nested ResultList pairs a
 * code with a name. A single ResultList and a list of them sit beside the record, but neither is
 * serialised, and getContentValues returns null.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class VisitCard extends ESObject implements Serializable {
    private int Id;
    private String DeviceId;
    private String Token;
    private String CardCode;
    private String CardName;
    /**
     * Date and ClosingDate are plain strings, passed through without parsing or formatting.
     */
    private String Date;
    private String Time;
    private String Address;
    /**
     * Lat and Lon are copied to and from JSON as doubles and are 0 until set.
     */
    private double Lat;
    private double Lon;
    private String SlpType;
    private String Status;
    private String Result;
    private String Comment;
    private int DocEntry;
    private String DocNum;
    private String DocType;
    private String DocComment;
    private int SlpCode;
    private String SlpName;
    private String ClosingAddress;
    private String ClosingTime;
    private String ClosingDate;

    /**
     * resultList and resultListArrayList are independent; neither is read or written by the JSON
     * methods.
     */
    private ResultList resultList;
    private ArrayList<ResultList> resultListArrayList;

    public VisitCard() {

    }

    /**
     * Parameters come in a different order from the fields, e.g. address before cardCode and id
     * after docEntry, so arguments must follow the parameter names; resultList stays null.
     */
    public VisitCard(String deviceId, String token, String address, String cardCode, String cardName, String comment, String date, int docEntry, int id, double lat, double lon, String result, int slpCode, String slpName, String slpType, String status, String time, String docNum, String docType, String docComment, ArrayList<ResultList> resultListArrayList, String closingAddress, String closingTime, String closingDate) {
        DeviceId = deviceId;
        Token = token;
        Address = address;
        CardCode = cardCode;
        CardName = cardName;
        Comment = comment;
        Date = date;
        DocEntry = docEntry;
        Id = id;
        Lat = lat;
        Lon = lon;
        Result = result;
        SlpCode = slpCode;
        SlpName = slpName;
        SlpType = slpType;
        Status = status;
        Time = time;
        DocNum = docNum;
        DocType = docType;
        DocComment = docComment;
        this.resultListArrayList = resultListArrayList;
        ClosingAddress = closingAddress;
        ClosingTime = closingTime;
        ClosingDate = closingDate;
    }


    public String getDeviceId() {
        return DeviceId;
    }

    public void setDeviceId(String deviceId) {
        DeviceId = deviceId;
    }

    /**
     * Overrides the ESObject accessors to use this class's own Token field.
     */
    @Override
    public String getToken() {
        return Token;
    }

    @Override
    public void setToken(String token) {
        Token = token;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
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

    public String getComment() {
        return Comment;
    }

    public void setComment(String comment) {
        Comment = comment;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public int getDocEntry() {
        return DocEntry;
    }

    public void setDocEntry(int docEntry) {
        DocEntry = docEntry;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public double getLat() {
        return Lat;
    }

    public void setLat(double lat) {
        Lat = lat;
    }

    public double getLon() {
        return Lon;
    }

    public void setLon(double lon) {
        Lon = lon;
    }

    public String getResult() {
        return Result;
    }

    public void setResult(String result) {
        Result = result;
    }

    public int getSlpCode() {
        return SlpCode;
    }

    public void setSlpCode(int slpCode) {
        SlpCode = slpCode;
    }

    public String getSlpName() {
        return SlpName;
    }

    public void setSlpName(String slpName) {
        SlpName = slpName;
    }

    public String getSlpType() {
        return SlpType;
    }

    public void setSlpType(String slpType) {
        SlpType = slpType;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    /**
     * Returns Time unchanged when it contains a colon; otherwise reads it as an HHMM number, so
     * Time must be non-null and, without a colon, all digits (an empty string fails too), else
     * Integer.parseInt throws.
     */
    public String getTime() {

        String time = "";

        if (this.Time.contains(":"))
        {
            time = this.Time;
        }
        else
        {
            // Time stored as HHMM number
            int timeint = Integer.parseInt(this.Time);

            // Example: "930" gives units 9 and (930 - 900) % 60 = 30, so "09:30"; minute parts of
            // 60 or more wrap, so "1075" gives "10:15".
            int units = timeint / 100;
            int tenths = (timeint - units*100) % 60;

            // Digits are formatted with the device locale, so locales with their own digit set
            // show those digits.
            time = String.format(Locale.getDefault(), "%02d",units) + ":" + String.format(Locale.getDefault(), "%02d",tenths);
        }
        return time;
    }

    public void setTime(String time) {
        Time = time;
    }

    public String getDocNum() {
        return DocNum;
    }

    public void setDocNum(String docNum) {
        DocNum = docNum;
    }

    public String getDocType() {
        return DocType;
    }

    public void setDocType(String docType) {
        DocType = docType;
    }

    public String getDocComment() {
        return DocComment;
    }

    public void setDocComment(String docComment) {
        DocComment = docComment;
    }

    /**
     * Code and name pair; toString gives resultName, so it shows as the name wherever objects are
     * rendered through toString.
     */
    public static class ResultList implements Serializable {
        private String resultCode;
        private String resultName;

        public ResultList() {
        }

        public ResultList(String resultCode, String resultName) {
            this.resultCode = resultCode;
            this.resultName = resultName;
        }

        public String getResultCode() {
            return resultCode;
        }

        public void setResultCode(String resultCode) {
            this.resultCode = resultCode;
        }

        public String getResultName() {
            return resultName;
        }

        public void setResultName(String resultName) {
            this.resultName = resultName;
        }

        public String toString() {
            return resultName;
        }
    }

    public ArrayList<ResultList> getResultListArrayList() {
        return resultListArrayList;
    }

    public void setResultListArrayList(ArrayList<ResultList> resultListArrayList) {
        this.resultListArrayList = resultListArrayList;
    }


    public ResultList getResultList() {
        return resultList;
    }

    public void setResultList(ResultList resultList) {
        this.resultList = resultList;
    }

    public String getClosingAddress() {
        return ClosingAddress;
    }

    public void setClosingAddress(String closingAddress) {
        ClosingAddress = closingAddress;
    }

    /**
     * Same conversion as getTime, but a null or empty ClosingTime gives "" instead of failing;
     * e.g. "1405" gives "14:05".
     */
    public String getClosingTime() {

        if (ClosingTime == null || ClosingTime.isEmpty()) {
            return "";
        }

        if (this.ClosingTime.contains(":"))
        {
            return this.ClosingTime;
        }
        else
        {
            // Time stored as HHMM number
            int timeint = Integer.parseInt(this.ClosingTime);

            int units = timeint / 100;
            int tenths = (timeint - units*100) % 60;

            return String.format(Locale.getDefault(), "%02d",units) + ":" + String.format(Locale.getDefault(), "%02d",tenths);
        }
    }

    public void setClosingTime(String closingTime) {
        ClosingTime = closingTime;
    }

    @Override
    public ContentValues getContentValues() {
        return null;
    }

    @Override
    public JSONObject createJSONObject() {

        // Time and ClosingTime are written as stored, not as the getters format them; a null
        // string field is dropped, since put with a null value removes the key.
        JSONObject mainobject = new JSONObject();

        // If Lat or Lon is NaN or infinite, put throws JSONException; the stack trace is printed
        // and the object returned holds only the keys written before it.
        try {
            mainobject.put("DeviceId", DeviceId);
            mainobject.put("Token", Token);
            mainobject.put("Address", Address);
            mainobject.put("CardCode", CardCode);
            mainobject.put("CardName", CardName);
            mainobject.put("Comment", Comment);
            mainobject.put("Date", Date);
            mainobject.put("DocEntry", DocEntry);
            mainobject.put("Id", Id);
            mainobject.put("Lat", Lat);
            mainobject.put("Lon", Lon);
            mainobject.put("Result", Result);
            mainobject.put("SlpCode", SlpCode);
            mainobject.put("SlpName", SlpName);
            mainobject.put("SlpType", SlpType);
            mainobject.put("Status", Status);
            mainobject.put("Time", Time);
            mainobject.put("DocNum", DocNum);
            mainobject.put("DocType", DocType);
            mainobject.put("DocComment", DocComment);
            mainobject.put("ClosingAddress", ClosingAddress);
            mainobject.put("ClosingTime", ClosingTime);
            mainobject.put("ClosingDate", ClosingDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mainobject;
    }

    /**
     * Keys "DeviceId" through "Time" are required; a missing one returns false after the earlier
     * fields were already overwritten. The document and closing keys are optional, defaulting to
     * "0" for DocNum and DocType and "" for the rest.
     */
    public boolean parcelJSONObject(String json) {
        try {

            JSONObject mainobject = new JSONObject(json);
            this.DeviceId = mainobject.getString("DeviceId");
            this.Token = mainobject.getString("Token");
            this.Address = mainobject.getString("Address");
            this.CardCode = mainobject.getString("CardCode");
            this.CardName = mainobject.getString("CardName");
            this.Comment = mainobject.getString("Comment");
            this.Date = mainobject.getString("Date");
            // getInt and getDouble also accept numeric strings, and getInt truncates a fraction.
            this.DocEntry = mainobject.getInt("DocEntry");
            this.Id = mainobject.getInt("Id");
            this.Lat = mainobject.getDouble("Lat");
            this.Lon = mainobject.getDouble("Lon");
            this.Result = mainobject.getString("Result");
            this.SlpCode = mainobject.getInt("SlpCode");
            this.SlpName = mainobject.getString("SlpName");
            this.SlpType = mainobject.getString("SlpType");
            this.Status = mainobject.getString("Status");
            // Time is stored as received; getTime later chooses between the colon form and the
            // HHMM number.
            this.Time = mainobject.getString("Time");
            // A key present with a JSON null value yields the text "null", not the default.
            this.DocNum = mainobject.optString("DocNum", "0");
            this.DocType = mainobject.optString("DocType", "0");
            this.DocComment = mainobject.optString("DocComment", "");
            this.ClosingAddress = mainobject.optString("ClosingAddress", "");
            this.ClosingTime = mainobject.optString("ClosingTime", "");
            this.ClosingDate = mainobject.optString("ClosingDate", "");

            return true;

        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    public String getClosingDate() {
        return ClosingDate;
    }

    public void setClosingDate(String closingDate) {
        ClosingDate = closingDate;
    }
}
