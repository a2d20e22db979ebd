/*
 * Describes one serial or batch record of an item: its bin, warehouse, lot, manufacturer data,
 * dates and on-hand state. parcelJSONObject fills it from server JSON, and createJSONObject writes
 * it back under the same keys. hasLineNum and isSelected are local flags that never appear in the
 * JSON. SerialFlag numbers the kinds of tracking with fixed integer codes.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemSerialDetails extends ESObject {

    /**
     * BinAllocationAbs and BinAllocationCode are the only keys parcelJSONObject requires; the
     * other fields fall back to defaults.
     */
    private int BinAllocationAbs;
    private String BinAllocationCode;
    private String ExpieryDate;
    private String GrnExpieryDate;
    private String GrnStartDate;
    private String InDate;
    private String ItemCode;
    private String ItemName;
    /**
     * LineNum is written by createJSONObject but never read by parcelJSONObject, so a parsed
     * instance keeps 0 until setLineNum is called.
     */
    private int LineNum;
    private String Location;
    private String LotNumber;
    private String MnfDate;
    private String MnfNum;
    private String Notes;
    private boolean OnHand;
    private String SerialNumber;
    private int SysNumber;
    private String WhsCode;
    /**
     * hasLineNum and isSelected are neither serialized nor parsed; they live only on this instance
     * and are changed only through their setters.
     */
    private boolean hasLineNum;
    private boolean isSelected;


    public boolean isHasLineNum() {
        return hasLineNum;
    }

    public void setHasLineNum(boolean hasLineNum) {
        this.hasLineNum = hasLineNum;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public int getBinAllocationAbs() {
        return BinAllocationAbs;
    }

    public void setBinAllocationAbs(int binAllocationAbs) {
        BinAllocationAbs = binAllocationAbs;
    }

    public String getBinAllocationCode() {
        return BinAllocationCode;
    }

    public void setBinAllocationCode(String binAllocationCode) {
        BinAllocationCode = binAllocationCode;
    }

    public String getExpieryDate() {
        return ExpieryDate;
    }

    public void setExpieryDate(String expieryDate) {
        ExpieryDate = expieryDate;
    }

    public String getGrnExpieryDate() {
        return GrnExpieryDate;
    }

    public void setGrnExpieryDate(String grnExpieryDate) {
        GrnExpieryDate = grnExpieryDate;
    }

    public String getGrnStartDate() {
        return GrnStartDate;
    }

    public void setGrnStartDate(String grnStartDate) {
        GrnStartDate = grnStartDate;
    }

    public String getInDate() {
        return InDate;
    }

    public void setInDate(String inDate) {
        InDate = inDate;
    }

    public String getItemCode() {
        return ItemCode;
    }

    public void setItemCode(String itemCode) {
        ItemCode = itemCode;
    }

    public String getItemName() {
        return ItemName;
    }

    public void setItemName(String itemName) {
        ItemName = itemName;
    }

    public String getLocation() {
        return Location;
    }

    public void setLocation(String location) {
        Location = location;
    }

    public String getLotNumber() {
        return LotNumber;
    }

    public void setLotNumber(String lotNumber) {
        LotNumber = lotNumber;
    }

    public String getMnfDate() {
        return MnfDate;
    }

    public void setMnfDate(String mnfDate) {
        MnfDate = mnfDate;
    }

    public String getMnfNum() {
        return MnfNum;
    }

    public void setMnfNum(String mnfNum) {
        MnfNum = mnfNum;
    }

    public String getNotes() {
        return Notes;
    }

    public void setNotes(String notes) {
        Notes = notes;
    }

    public boolean isOnHand() {
        return OnHand;
    }

    public void setOnHand(boolean onHand) {
        OnHand = onHand;
    }

    public String getSerialNumber() {
        return SerialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        SerialNumber = serialNumber;
    }

    public int getSysNumber() {
        return SysNumber;
    }

    public void setSysNumber(int sysNumber) {
        SysNumber = sysNumber;
    }

    public String getWhsCode() {
        return WhsCode;
    }

    public void setWhsCode(String whsCode) {
        WhsCode = whsCode;
    }

    public int getLineNum() {
        return LineNum;
    }

    public void setLineNum(int lineNum) {
        LineNum = lineNum;
    }

    /**
     * Each constant carries a fixed int code in flagType, from 0 for NONE up to 4 for
     * BATCH_NUMBER. The codes equal declaration order, so reordering or inserting constants
     * without changing the numbers keeps the codes but breaks that match.
     */
    public enum SerialFlag{
        NONE(0),
        UNDEFINED(1),
        MANUFACTURER_SERIAL_NUMBER(2),
        SERIAL_NUMBER(3),
        BATCH_NUMBER(4);

        public final int flagType;

        private SerialFlag(int flagType){
            this.flagType = flagType;
        }
    }

    public ItemSerialDetails(){}

    @Override
    public JSONObject createJSONObject() {
        JSONObject json = new JSONObject();
        try {
            // With Android's org.json, putting a null String removes the key. Any string field
            // still null, such as a fresh instance's BinAllocationCode, is therefore absent from
            // the output, and parsing that output fails because BinAllocationCode is required.
            json.put("BinAllocationAbs",BinAllocationAbs);
            json.put("BinAllocationCode",BinAllocationCode);
            json.put("ExpieryDate",ExpieryDate);
            json.put("GrnExpieryDate",GrnExpieryDate);
            json.put("GrnStartDate",GrnStartDate);
            json.put("InDate",InDate);
            json.put("ItemCode",ItemCode);
            json.put("ItemName",ItemName);
            json.put("LineNum",LineNum);
            json.put("Location",Location);
            json.put("LotNumber",LotNumber);
            json.put("MnfDate",MnfDate);
            json.put("MnfNum",MnfNum);
            json.put("Notes",Notes);
            json.put("OnHand",OnHand);
            json.put("SerialNumber",SerialNumber);
            json.put("SysNumber",SysNumber);
            json.put("WhsCode",WhsCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public boolean parcelJSONObject(String JSONString) {
        try {
            JSONObject root = new JSONObject(JSONString);
            // These two gets throw when the key is missing. Because they run first, a missing
            // BinAllocationAbs leaves every field unchanged, and a missing BinAllocationCode
            // changes only BinAllocationAbs.
            BinAllocationAbs = root.getInt("BinAllocationAbs");
            BinAllocationCode = root.getString("BinAllocationCode");
            // optString turns absent keys into "" rather than null, so after a successful parse
            // these strings are never null.
            ExpieryDate = root.optString("ExpieryDate");
            GrnExpieryDate = root.optString("GrnExpieryDate");
            GrnStartDate = root.optString("GrnStartDate");
            InDate = root.optString("InDate");
            ItemCode = root.optString("ItemCode");
            ItemName = root.optString("ItemName");
            Location = root.optString("Location");
            LotNumber = root.optString("LotNumber");
            MnfDate = root.optString("MnfDate");
            MnfNum = root.optString("MnfNum");
            Notes = root.optString("Notes");
            // A missing OnHand reads as false and a missing SysNumber as 0, so these cannot be
            // told apart from real false or zero values.
            OnHand = root.optBoolean("OnHand");
            SerialNumber = root.optString("SerialNumber");
            SysNumber = root.optInt("SysNumber");
            WhsCode = root.optString("WhsCode");
            return true;
        } catch (JSONException e) {
            // False means a required key was missing or the string was not a JSON object.
            e.printStackTrace();
            return false;
        }

    }

    @Override
    public ContentValues getContentValues() {
        return null;
    }
}
