/*
 * A bin location with its warehouse, plus a quantity and a selected flag that the caller sets.
 * parcelJSONObject fills the bin fields from JSON through the ESObject.Interface contract. The
 * nested In and Out classes are plain serializable carriers of entry, quantity, bin code and line
 * number.
 */
package il.co.quatevo.old_lib.objects;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BinAllocation implements Serializable, ESObject.Interface {

    //region Memebers
    private int AbsEntry;
    private String BinCode;
    private String WhsCode;
    /**
     * Neither quantity nor selected is read from JSON, so both keep their defaults of 0.0 and
     * false until set.
     */
    private double quantity;
    public boolean selected;

    public double getQuantity() {
        return quantity;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public int getAbsEntry() {
        return AbsEntry;
    }

    public void setAbsEntry(int absEntry) {
        AbsEntry = absEntry;
    }

    public String getBinCode() {
        return BinCode;
    }

    public void setBinCode(String binCode) {
        BinCode = binCode;
    }

    public String getWhsCode() {
        return WhsCode;
    }

    public void setWhsCode(String whsCode) {
        WhsCode = whsCode;
    }

    //endregion

    @Override
    public boolean parcelJSONObject(String jsonString) {
        // AbsEntry, BinCode and WhsCode are all required. A failure prints the trace and returns
        // false, and the fields read before the failing key keep their new values.
        try{
            JSONObject jsonObj = new JSONObject(jsonString);
            AbsEntry = jsonObj.getInt("AbsEntry");
            BinCode = jsonObj.getString("BinCode");
            WhsCode = jsonObj.getString("WhsCode");
            return true;
        }catch (JSONException e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * In and Out have identical fields but are distinct types, so a method declared to take one
     * cannot be passed the other.
     */
    public static class In implements Serializable{
        public int AbsEntry;
        public double Quantity;
        public String BinCode;
        public int LineNum;
        public In(int absEntry, double quantity, String binCode,int lineNum) {
            AbsEntry = absEntry;
            Quantity = quantity;
            BinCode = binCode;
            LineNum = lineNum;
        }
    }

    public static class Out implements Serializable{
        public int AbsEntry;
        public double Quantity;
        public String BinCode;
        public int LineNum;
        public Out(int absEntry, double quantity, String binCode,int lineNum) {
            AbsEntry = absEntry;
            Quantity = quantity;
            BinCode = binCode;
            LineNum = lineNum;
        }
    }

}
