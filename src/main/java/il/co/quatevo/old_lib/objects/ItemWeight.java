/*
 * Holds one weight unit in plain public fields, stored locally through getContentValues under the
 * columns unit_code, unit_display and unit_name. Its JSON methods do nothing, so instances are
 * filled by direct assignment or through ItemWeightList's Gson mapping.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import org.json.JSONObject;

public class ItemWeight {
    public String UnitDisply;
    public int UnitCode;
    public String UnitName;


    public ItemWeight(){}

    public JSONObject createJSONObject() {
       return null;
    }

    public boolean parcelJSONObject(String JSONString) {
        return false;
    }

    public ContentValues getContentValues() {
        ContentValues cv= new ContentValues();
        cv.put("unit_code",UnitCode);
        cv.put("unit_display",UnitDisply);
        cv.put("unit_name",UnitName);
        return cv;
    }
}
