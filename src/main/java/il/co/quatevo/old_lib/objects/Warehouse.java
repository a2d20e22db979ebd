/*
 * Holds one warehouse entry with a code, a name and a bin-allocation flag. parcelJSONObject fills
 * it from JSON and getContentValues writes it out. A separate checked flag is touched by neither
 * conversion. It does not extend ESObject.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Warehouse implements Serializable{

    public int _id;
    public String WhsCode;
    public String WhsName;
    public boolean IsBinAllocation;
    private boolean checked;

    public Warehouse() {
    }

    public Warehouse(String whsCode, String whsName, boolean isBinAllocation) {
        WhsCode = whsCode;
        WhsName = whsName;
        IsBinAllocation = isBinAllocation;
    }

    public String getWhsCode() {
        return WhsCode;
    }

    public void setWhsCode(String whsCode) {
        WhsCode = whsCode;
    }

    public String getWhsName() {
        return WhsName;
    }

    public void setWhsName(String whsName) {
        WhsName = whsName;
    }

    public boolean isBinAllocation() {
        return IsBinAllocation;
    }

    public void setBinAllocation(boolean binAllocation) {
        IsBinAllocation = binAllocation;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public ContentValues getContentValues() {

        ContentValues values;

        values = new ContentValues();

        // Column keys differ from the field names ("whs_Name" for WhsName); _id and checked are
        // not written.
        values.put("whsCode", WhsCode);
        values.put("whs_Name", WhsName);
        values.put("isBinAllocation", IsBinAllocation);

        return values;
    }

    @Override
    public String toString() {
        // Appends a bullet when IsBinAllocation is true, e.g. "W1 - Main•", otherwise "W1 - Main".
        return String.format("%s - %s%s",
                WhsCode,
                WhsName,
                IsBinAllocation?"\u2022":"");
    }
    public boolean parcelJSONObject(String json) {

        try {

            JSONObject mainObj = new JSONObject(json);

            // WhsCode and WhsName are required and a missing one returns false; IsBinAllocation
            // defaults to false when absent and also accepts the strings "true" or "false".
            this.WhsCode = mainObj.getString("WhsCode");
            this.WhsName = mainObj.getString("WhsName");
            this.IsBinAllocation = mainObj.optBoolean("IsBinAllocation",false);
            return true;

        } catch (JSONException e) {
            e.printStackTrace();
            return false;

        }
    }
}
