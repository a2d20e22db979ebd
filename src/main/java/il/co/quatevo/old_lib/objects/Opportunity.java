/*
 * Holds one sales opportunity together with its OpportunityLine entries and converts it to and
 * from JSON, using each field's own name as the key. createJSONObject writes every scalar field
 * and then hands the lines to an OpportunityLineList, keeping only that list's line array.
 * parcelJSONObject reads the same keys back and passes the opp_lines array text to a new
 * OpportunityLineList to rebuild the lines. OpportunityList creates one instance per entry of its
 * opp_list array. The sortById comparator orders instances by OpprId.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Opportunity extends ESObject {
    public int OpprId;
    public String Name;
    public String CardCode;
    public String CardName;
    public int CprCode;
    public String CprName;
    public int SlpCode;
    public String SlpName;
    public int LastSlp;
    public int StepLast;
    public String Status;
    public double CloPrcnt;
    public double MaxSumLoc;
    public String OpenDate;
    public String Memo;
    public int Source;
    public String SourceName;
    public String PredDate;
    public String AreaName;
    /**
     * Written and read under the key opp_lines. The no-argument constructor starts it empty,
     * setOpp_lines stores the caller's list itself, and parcelJSONObject replaces it with the list
     * built by an OpportunityLineList.
     */
    public ArrayList<OpportunityLine> opp_lines;

    public Opportunity() {
        super();
        opp_lines = new ArrayList<>();
    }

    /**
     * Unlike the no-argument constructor, this one does not create opp_lines, so the field stays
     * null until setOpp_lines or parcelJSONObject assigns it.
     */
    public Opportunity(String name, int step_last) {
        super();
        Name = name;
        StepLast = step_last;
    }

    public int getOpprId() {
        return OpprId;
    }

    public void setOpprId(int opprId) {
        OpprId = opprId;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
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

    public int getCprCode() {
        return CprCode;
    }

    public void setCprCode(int cprCode) {
        CprCode = cprCode;
    }

    public String getCprName() {
        return CprName;
    }

    public void setCprName(String cprName) {
        CprName = cprName;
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

    public int getLastSlp() {
        return LastSlp;
    }

    public void setLastSlp(int lastSlp) {
        LastSlp = lastSlp;
    }

    public int getStepLast() {
        return StepLast;
    }

    public void setStepLast(int stepLast) {
        StepLast = stepLast;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public double getCloPrcnt() {
        return CloPrcnt;
    }

    public void setCloPrcnt(double cloPrcnt) {
        CloPrcnt = cloPrcnt;
    }

    public double getMaxSumLoc() {
        return MaxSumLoc;
    }

    public void setMaxSumLoc(double maxSumLoc) {
        MaxSumLoc = maxSumLoc;
    }

    public String getOpenDate() {
        return OpenDate;
    }

    public void setOpenDate(String openDate) {
        OpenDate = openDate;
    }

    public String getMemo() {
        return Memo;
    }

    public void setMemo(String memo) {
        Memo = memo;
    }

    public int getSource() {
        return Source;
    }

    public void setSource(int source) {
        Source = source;
    }

    public String getSourceName() {
        return SourceName;
    }

    public void setSourceName(String sourceName) {
        SourceName = sourceName;
    }

    public String getPredDate() {
        return PredDate;
    }

    public void setPredDate(String predDate) {
        PredDate = predDate;
    }

    public String getAreaName() {
        return AreaName;
    }

    public void setAreaName(String areaName) {
        AreaName = areaName;
    }

    public ArrayList<OpportunityLine> getOpp_lines() {
        return opp_lines;
    }

    public void setOpp_lines(ArrayList<OpportunityLine> opp_lines) {
        this.opp_lines = opp_lines;
    }

    /**
     * Get the JSONObject representing this object.
     *
     * @return JSONObject - the JSONObject representation of this object.
     */
    @Override
    public JSONObject createJSONObject() {
        // The keys written here are the same keys parcelJSONObject requires, so a full object can
        // be written out and read back field for field.
        JSONObject values = new JSONObject();
        try {
            values.put("OpprId", OpprId);
            // With the org.json put methods, a null String value removes the key instead of
            // storing it. An object with, say, a null Memo is therefore written without Memo, and
            // parcelJSONObject on that text would return false.
            values.put("Name", Name);
            values.put("CardCode", CardCode);
            values.put("CardName", CardName);
            values.put("CprCode", CprCode);
            values.put("CprName", CprName);
            values.put("SlpCode", SlpCode);
            values.put("SlpName", SlpName);
            values.put("LastSlp", LastSlp);
            values.put("StepLast", StepLast);
            values.put("Status", Status);
            // org.json rejects NaN and infinite doubles with a JSONException, so such a CloPrcnt
            // or MaxSumLoc ends the writing here and the catch below returns only the keys put so
            // far.
            values.put("CloPrcnt", CloPrcnt);
            values.put("MaxSumLoc", MaxSumLoc);
            values.put("OpenDate", OpenDate);
            values.put("Memo", Memo);
            values.put("Source", Source);
            values.put("SourceName", SourceName);
            values.put("PredDate", PredDate);
            values.put("AreaName", AreaName);
            // The lines go through an OpportunityLineList so that its createJSONObject builds the
            // line array stored under opp_lines.
            OpportunityLineList opportunityLineList = new OpportunityLineList();
            opportunityLineList.setLine_list(opp_lines);
            values.put("opp_lines", opportunityLineList.createJSONObject().getJSONArray("line_list"));
        } catch (JSONException e) {
            // The exception is only printed; the caller still gets the partly filled object and
            // has no failure flag.
            e.printStackTrace();
        }
        return values;
    }

    /**
     * Parses the JSONObject in order to get all of the parameters of this object.
     *
     * @param res - the JSONObject to be parsed.
     * @return true - if the parsing was good. False - otherwise.
     */
    @Override
    public boolean parcelJSONObject(String res) {
        // Every key below is required. The first missing or unconvertible one throws, the method
        // returns false, and the fields already assigned before it keep their new values.
        try {
            JSONObject jsonObject = new JSONObject(res);
            OpprId = jsonObject.getInt("OpprId");
            Name = jsonObject.getString("Name");
            CardCode = jsonObject.getString("CardCode");
            CardName = jsonObject.getString("CardName");
            CprCode = jsonObject.getInt("CprCode");
            CprName = jsonObject.getString("CprName");
            SlpCode = jsonObject.getInt("SlpCode");
            SlpName = jsonObject.getString("SlpName");
            LastSlp = jsonObject.getInt("LastSlp");
            StepLast = jsonObject.getInt("StepLast");
            Status = jsonObject.getString("Status");
            CloPrcnt = jsonObject.getDouble("CloPrcnt");
            MaxSumLoc = jsonObject.getDouble("MaxSumLoc");
            OpenDate = jsonObject.getString("OpenDate");
            Memo = jsonObject.getString("Memo");
            Source = jsonObject.getInt("Source");
            SourceName = jsonObject.getString("SourceName");
            PredDate = jsonObject.getString("PredDate");
            AreaName = jsonObject.getString("AreaName");
            // The opp_lines value is read as text and parsed again as a JSONArray, because
            // OpportunityLineList.parcelJSONObject takes the text of an array rather than an
            // object.
            JSONArray jsonArray = new JSONArray(jsonObject.getString("opp_lines"));
            OpportunityLineList opportunityLineList = new OpportunityLineList();
            // The boolean result is not checked. A malformed line does not change this method's
            // return value, and each line is still added with whatever fields it parsed before its
            // first failing key.
            opportunityLineList.parcelJSONObject(jsonArray.toString());
            // Replaces opp_lines with the new list instead of appending, so parsing into a reused
            // object drops the lines it held before.
            opp_lines = opportunityLineList.getLine_list();
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    @Override
    public ContentValues getContentValues() {
        // No ContentValues mapping is defined for this type, so callers always get null.
        return null;
    }

    public static Comparator<Opportunity> sortById = new Comparator<Opportunity>() {
        @Override
        public int compare(Opportunity o1, Opportunity o2) {
            // Sorts by ascending OpprId. For ids 7 and 3 the result is 4, which is positive, so
            // the opportunity with id 3 comes first.
            return o1.getOpprId() - o2.getOpprId();
        }
    };
}
