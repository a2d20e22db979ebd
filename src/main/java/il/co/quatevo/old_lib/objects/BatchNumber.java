/*
 * A batch record used in two directions. parcelJSONObject reads a stock row: entry, batch, bin,
 * on-hand count, item, system number and warehouse. createJSONObject writes a document line:
 * batch, bin allocation entry and code, item, line number, quantity and system number. Only
 * BatchNumber, ItemCode and SysNumber are shared by the two sets, so a parsed object sent back out
 * carries default zero or null values for the other outgoing fields unless they are set first.
 * BatchNumberList calls both methods for each element.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BatchNumber implements Serializable {

    //region Memebers
    private int AbsEntry;
    private String BatchNumber;
    private String BinCode;
    private int OnHand;
    private String WhsCode;
    public int BinAllocationAbs;
    public String BinAllocationCode;
    public boolean Selected = false;
    private String ItemCode;

    private double Quantity;
    private int LineNum;
    private int SysNumber;

    public int _id;
    /**
     * Separate from the int OnHand. isOnHand and setOnHand(boolean) touch only this flag, while
     * getOnHand and setOnHand(int) touch only the count, so the overload chosen decides which
     * field changes.
     */
    private boolean onHand;

    public BatchNumber() {}

    /**
     * Fills the outgoing-line fields: item, quantity and line number.
     */
    public BatchNumber(String itemCode, double quantity, int lineNum) {
        this.ItemCode = itemCode;
        this.Quantity = quantity;
        this.LineNum = lineNum;
    }

    /**
     * Fills the identifying fields: item, batch and system number.
     */
    public BatchNumber(String itemCode, String batchNumber, int sysNumber) {
        ItemCode = itemCode;
        BatchNumber = batchNumber;
        SysNumber = sysNumber;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public boolean isOnHand() {
        return onHand;
    }

    public void setOnHand(boolean onHand) {
        this.onHand = onHand;
    }

    public double getQuantity() {
        return Quantity;
    }

    public void setQuantity(double quantity) {
        Quantity = quantity;
    }

    public int getLineNum() {
        return LineNum;
    }

    public void setLineNum(int lineNum) {
        LineNum = lineNum;
    }

    public boolean isSelected() {
        return Selected;
    }

    public void setSelected(boolean selected) {
        Selected = selected;
    }

    public int getAbsEntry() {
        return AbsEntry;
    }

    public void setAbsEntry(int absEntry) {
        AbsEntry = absEntry;
    }

    public String getBatchNumber() {
        return BatchNumber;
    }

    public void setBatchNumber(String batchNumber) {
        BatchNumber = batchNumber;
    }

    public String getBinCode() {
        return BinCode;
    }

    public void setBinCode(String binCode) {
        BinCode = binCode;
    }

    public String getItemCode() {
        return ItemCode;
    }

    public void setItemCode(String itemCode) {
        ItemCode = itemCode;
    }

    public int getOnHand() {
        return OnHand;
    }

    public void setOnHand(int onHand) {
        OnHand = onHand;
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

    //endregion

    public JSONObject createJSONObject(){
        // In org.json, putting a null value removes the key, so a null BatchNumber or
        // BinAllocationCode leaves that key out. A NaN or infinite Quantity makes put throw. The
        // trace is then printed and the object is returned holding only the keys put before that
        // point.
        JSONObject jsonForm = new JSONObject();
        try {
            jsonForm.put("BatchNumber",BatchNumber);
            jsonForm.put("BinAllocationAbs",BinAllocationAbs);
            jsonForm.put("BinAllocationCode",BinAllocationCode);
            jsonForm.put("ItemCode",ItemCode);
            jsonForm.put("LineNum",LineNum);
            jsonForm.put("Quantity",Quantity);
            jsonForm.put("SysNumber",SysNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonForm;
    }

    public boolean parcelJSONObject(String jsonString){
        try{
            JSONObject jsonObj = new JSONObject(jsonString);
            // All seven keys are required. The first missing or unconvertible key returns false,
            // and the fields assigned before it stay overwritten.
            AbsEntry = jsonObj.getInt("AbsEntry");
            BatchNumber = jsonObj.getString("BatchNumber");
            BinCode = jsonObj.getString("BinCode");
            OnHand = jsonObj.getInt("OnHand");
            ItemCode = jsonObj.getString("ItemCode");
            SysNumber = jsonObj.getInt("SysNumber");
            WhsCode = jsonObj.getString("WhsCode");
            return true;
        }
        catch (JSONException e){
            return false;
        }
    }

    public ContentValues getContentValues() {
        return null;
    }
}
