package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One cell of a query result row: the column name (Key), its type (Type) and the value as text
 * (Value), as the SapQueryResult reply sends them.
 */
public class SapQueryKTV extends ESObject implements Serializable {

    private String Key;
    private String Type;
    private String Value;

    public String getKey() {
        return Key;
    }

    public void setKey(String key) {
        Key = key;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getValue() {
        return Value;
    }

    public void setValue(String value) {
        Value = value;
    }

    /**
     * Key is required; Type and Value default to "".
     */
    @Override
    public boolean parcelJSONObject(String jsonStr) {
        try {
            JSONObject object = new JSONObject(jsonStr);
            Key = object.getString("Key");
            Type = object.optString("Type", "");
            Value = object.optString("Value", "");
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
}
