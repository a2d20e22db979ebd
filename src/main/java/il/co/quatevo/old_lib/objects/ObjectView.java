/*
 * Describes one field definition: its category, default value, description, numeric id, line
 * number, name, table and type. The values are exposed both as public fields and through
 * accessors. It is filled from a JSON object and mapped to ContentValues for storage. It does not
 * extend ESObject, but ObjectViewList calls its parcelJSONObject for each element of the
 * "ObjectViewList" array.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ObjectView implements Serializable {
    public int _id;
    public String CategoryName;
    public String DefaultValue;
    public String Description;
    public int FieldID;
    public int LineNum;
    public String Name;
    public String Table;
    public String Type;
    public String ValidateValue;
    public String ValidationType;
    /**
     * A selection flag kept apart from the data: parcelJSONObject does not read it and
     * getContentValues does not write it.
     */
    private boolean isChecked;

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public ObjectView() {
    }

    public ObjectView(String categoryName, String defaultValue, String description, int fieldID, int lineNum, String name, String table, String type) {
        CategoryName = categoryName;
        DefaultValue = defaultValue;
        Description = description;
        FieldID = fieldID;
        LineNum = lineNum;
        Name = name;
        Table = table;
        Type = type;
    }

    public String getCategoryName() {
        return CategoryName;
    }

    public void setCategoryName(String categoryName) {
        CategoryName = categoryName;
    }

    public String getDefaultValue() {
        return DefaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        DefaultValue = defaultValue;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    /**
     * The accessor is spelled getFieldId, but it reads FieldID, which is parsed from the "FieldID"
     * key and stored under "fieldId".
     */
    public int getFieldId() {
        return FieldID;
    }

    public void setFieldId(int fieldId) {
        FieldID = fieldId;
    }

    public int getLineNum() {
        return LineNum;
    }

    public void setLineNum(int lineNum) {
        LineNum = lineNum;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getTable() {
        return Table;
    }

    public void setTable(String table) {
        Table = table;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    /**
     * Eight keys are required; the first one missing returns false, with the fields before it
     * already replaced.
     */
    public boolean parcelJSONObject(String JSON) {
        try {
            JSONObject jObject = new JSONObject(JSON);

            CategoryName = jObject.getString("CategoryName");
            DefaultValue = jObject.getString("DefaultValue");
            Description = jObject.getString("Description");
            FieldID = jObject.getInt("FieldID");
            LineNum = jObject.getInt("LineNum");
            Name = jObject.getString("Name");
            Table = jObject.getString("Table");
            Type = jObject.getString("Type");

        } catch (JSONException w) {
            return false;
        }

        return true;
    }

    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        // The storage keys are lower camel case and differ from the JSON keys; Table goes under
        // "tbl", and the two int fields are stored as integers.
        cv.put("categoryName", CategoryName);
        cv.put("defaultValue", DefaultValue);
        cv.put("description", Description);
        cv.put("fieldId", FieldID);
        cv.put("lineNum", LineNum);
        cv.put("name", Name);
        cv.put("tbl", Table);
        cv.put("type", Type);
        return cv;
    }

    public JSONObject createJSONObject()
    {
        return null;
    }
}
