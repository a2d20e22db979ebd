/*
 * Holds a key/value pair tagged with a document type. It is parsed from JSON and stored locally
 * through getContentValues under the columns doc_type, key_name and value. It does not extend
 * ESObject, yet it has the same three method names.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemRowTitle implements Serializable {
    /**
     * _id is public and is set by no code in this class.
     */
    public int _id;
    private String Key;
    private String Value;
    private int DocType;

    public ItemRowTitle() {
    }

    public ItemRowTitle(String key, String value, int docType) {
        Key = key;
        Value = value;
        DocType = docType;
    }

    public String getKey() {
        return Key;
    }

    public void setKey(String key) {
        Key = key;
    }

    public String getValue() {
        return Value;
    }

    public void setValue(String value) {
        Value = value;
    }

    public int getDocType() {
        return DocType;
    }

    public void setDocType(int docType) {
        DocType = docType;
    }

    public boolean parcelJSONObject(String JSONString) {
        try {
            JSONObject root = new JSONObject(JSONString);
            // All three keys are required; a missing one throws and returns false, leaving earlier
            // fields already assigned.
            Key = root.getString("Key");
            Value = root.getString("Value");
            DocType = root.getInt("DocType");
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("doc_type", DocType);
        cv.put("key_name", Key);
        cv.put("value", Value);
        return cv;
    }


    /**
     * No JSON form is produced for this type.
     */
    public JSONObject createJSONObject() {
        return null;
    }

}
