/*
 * Represents one line of an opportunity, with its step, salesperson, dates and amounts, and
 * converts it to and from a flat JSON object whose keys match the field names. OpportunityLineList
 * calls createJSONObject for each line when writing and parcelJSONObject for each array entry when
 * reading, so these two methods define the line format used inside an Opportunity's opp_lines
 * array.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

public class OpportunityLine extends ESObject {
    public int OpprId;
    public int Line;
    public String OpenDate;
    public String CloseDate;
    public int SlpCode;
    public String SlpName;
    public int Step_Id;
    public String Step_Descript;
    public double ClosePrcnt;
    public double MaxSumLoc;
    public double WtSumLoc;

    public OpportunityLine(){
        super();
    }

    /**
     * Takes its arguments in the same order as the fields are declared and assigns each one
     * directly, with no checks.
     */
    public OpportunityLine(int oppId, int line, String openDate, String closeDate, int slpCode, String slpName, int step_id, String step_descript, double closePrcnt, double maxSumLoc, double wtSumLoc) {
        super();
        OpprId = oppId;
        Line = line;
        OpenDate = openDate;
        CloseDate = closeDate;
        SlpCode = slpCode;
        SlpName = slpName;
        Step_Id = step_id;
        Step_Descript = step_descript;
        ClosePrcnt = closePrcnt;
        MaxSumLoc = maxSumLoc;
        WtSumLoc = wtSumLoc;
    }

    public int getOpprId() {
        return OpprId;
    }

    public void setOpprId(int oppId) {
        OpprId = oppId;
    }

    public int getLine() {
        return Line;
    }

    public void setLine(int line) {
        Line = line;
    }

    public String getOpenDate() {
        return OpenDate;
    }

    public void setOpenDate(String openDate) {
        OpenDate = openDate;
    }

    public String getCloseDate() {
        return CloseDate;
    }

    public void setCloseDate(String closeDate) {
        CloseDate = closeDate;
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

    public int getStep_Id() {
        return Step_Id;
    }

    public void setStep_Id(int step_id) {
        Step_Id = step_id;
    }

    public String getStep_Descript() {
        return Step_Descript;
    }

    public void setStep_Descript(String step_descript) {
        Step_Descript = step_descript;
    }

    public double getClosePrcnt() {
        return ClosePrcnt;
    }

    public void setClosePrcnt(double closePrcnt) {
        ClosePrcnt = closePrcnt;
    }

    public double getMaxSumLoc() {
        return MaxSumLoc;
    }

    public void setMaxSumLoc(double maxSumLoc) {
        MaxSumLoc = maxSumLoc;
    }

    public double getWtSumLoc() {
        return WtSumLoc;
    }

    public void setWtSumLoc(double wtSumLoc) {
        WtSumLoc = wtSumLoc;
    }

    /**
     * Get the JSONObject representing this object.
     *
     * @return JSONObject - the JSONObject representation of this object.
     */
    @Override
    public JSONObject createJSONObject() {
        // Writes all eleven fields. As in Opportunity, a null String drops its key and a NaN or
        // infinite double ends the writing early.
        JSONObject values = new JSONObject();
        try {
            values.put("OpprId", OpprId);
            values.put("Line", Line);
            values.put("OpenDate", OpenDate);
            values.put("CloseDate", CloseDate);
            values.put("SlpCode", SlpCode);
            values.put("SlpName", SlpName);
            values.put("Step_Id", Step_Id);
            values.put("Step_Descript", Step_Descript);
            values.put("ClosePrcnt", ClosePrcnt);
            values.put("MaxSumLoc", MaxSumLoc);
            values.put("WtSumLoc", WtSumLoc);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On a JSONException the partial object is returned. The stack trace is printed, and
        // nothing tells the caller that keys are missing.
        return values;    }

    /**
     * Parses the JSONObject in order to get all of the parameters of this object.
     *
     * @param res - the JSONObject to be parsed.
     * @return true - if the parsing was good. False - otherwise.
     */
    @Override
    public boolean parcelJSONObject(String res) {
        // All eleven keys are required and are read in declaration order. For example, if the
        // input has OpprId and Line but no OpenDate, OpprId and Line are set, getString throws,
        // the method returns false, and the later fields keep their previous values.
        try {
            JSONObject jsonObject = new JSONObject(res);
            OpprId = jsonObject.getInt("OpprId");
            Line = jsonObject.getInt("Line");
            OpenDate = jsonObject.getString("OpenDate");
            CloseDate = jsonObject.getString("CloseDate");
            SlpCode = jsonObject.getInt("SlpCode");
            SlpName = jsonObject.getString("SlpName");
            Step_Id = jsonObject.getInt("Step_Id");
            Step_Descript = jsonObject.getString("Step_Descript");
            ClosePrcnt = jsonObject.getDouble("ClosePrcnt");
            MaxSumLoc = jsonObject.getDouble("MaxSumLoc");
            WtSumLoc = jsonObject.getDouble("WtSumLoc");
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    @Override
    public ContentValues getContentValues() {
        // No ContentValues mapping exists for a line, so null is returned.
        return null;
    }
}
