/*
 * Carries one serial number of an item, with its system number, bin allocation and MnfNum.
 * createJSONObject writes only ItemCode, SerialNumber and SysNumber. parcelJSONObject needs those
 * plus BinAllocationAbs, BinAllocationCode and MnfNum, so an object written here does not parse
 * back through parcelJSONObject.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

public class SerialNumber extends ESObject {
    private String ItemCode;
    private String SerialNumber;
    private int SysNumber;
    /**
     * Read from the BinAllocationAbs key and never written to JSON.
     */
    private int binAllocationAbs;
    private String binAllocationCode;
    private String mnfNum;

    public SerialNumber() {
    }

    /**
     * With this constructor, the bin fields and mnfNum keep their defaults, 0 and null.
     */
    public SerialNumber(String itemCode, String serialNumber, int sysNumber) {
        ItemCode = itemCode;
        SerialNumber = serialNumber;
        SysNumber = sysNumber;
    }

    public String getItemCode() {
        return ItemCode;
    }

    public void setItemCode(String itemCode) {
        ItemCode = itemCode;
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

    public int getBinAllocationAbs() {
        return binAllocationAbs;
    }

    public void setBinAllocationAbs(int binAllocationAbs) {
        this.binAllocationAbs = binAllocationAbs;
    }

    public String getBinAllocationCode() {
        return binAllocationCode;
    }

    public void setBinAllocationCode(String binAllocationCode) {
        this.binAllocationCode = binAllocationCode;
    }

    public String getMnfNum() {
        return mnfNum;
    }

    public void setMnfNum(String mnfNum) {
        this.mnfNum = mnfNum;
    }

    @Override
    public JSONObject createJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ItemCode", ItemCode);
            jsonObject.put("SerialNumber", SerialNumber);
            jsonObject.put("SysNumber", SysNumber);
        } catch (JSONException e) {
            // A failed put is printed, and the partly built object is still returned.
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public boolean parcelJSONObject(String jsonStr) {
        try {
            // All six keys are required, and reading stops at the first missing one; e.g. with no
            // BinAllocationAbs, the item code, serial and SysNumber are already replaced when
            // false is returned.
            JSONObject jsonObject = new JSONObject(jsonStr);
            ItemCode = jsonObject.getString("ItemCode");
            SerialNumber = jsonObject.getString("SerialNumber");
            SysNumber = jsonObject.getInt("SysNumber");
            binAllocationAbs = jsonObject.getInt("BinAllocationAbs");
            binAllocationCode = jsonObject.getString("BinAllocationCode");
            mnfNum = jsonObject.getString("MnfNum");
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    @Override
    public ContentValues getContentValues() {
        // There is no database mapping; callers get null.
        return null;
    }
}
