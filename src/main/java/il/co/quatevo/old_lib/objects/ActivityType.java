/*
 * Holds one activity type's code and name, read from a JSON entry; it is never written back, so
 * the other conversions return null.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A calendar activity type (an entry of the ActivityType reply's "ActivityTypeList"), shown in
 * the type spinner by its name.
 */
public class ActivityType extends ESObject {

    private int Code;
    private String Name;

    public int getCode() {
        return Code;
    }

    public String getName() {
        return Name;
    }

    @Override
    public boolean parcelJSONObject(String jsonStr) {
        try {
            JSONObject object = new JSONObject(jsonStr);
            // getInt also accepts a code sent as text, such as "3". If Name is then missing, Code
            // stays set from this call and the old Name is kept.
            Code = object.getInt("Code");
            Name = object.getString("Name");
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    @Override
    public JSONObject createJSONObject() {
        return null;
    }

    @Override
    public ContentValues getContentValues() {
        return null;
    }

    @Override
    public String toString() {
        // Null until a parse has set it.
        return Name;
    }
}
