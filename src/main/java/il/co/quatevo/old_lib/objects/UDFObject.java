/*
 * Holds one user-defined field entry with ID, name, table, type, default value, description and
 * line number. It also carries two boolean flags, isSelected and checked, that no JSON method
 * reads or writes. parcelJSONObject fills the entry from a single JSON row and turns some values
 * into empty strings, createJSONObject writes back a subset of the fields, and getContentValues
 * returns null.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UDFObject extends ESObject implements Serializable
{
    public UDFObject()
    {
    }

    public UDFObject(String defaultValue, String description, int fieldID, String name, String table, String type, int lineNum) {
        DefaultValue = defaultValue;
        Description = description;
        FieldID = fieldID;
        Name = name;
        Table = table;
        Type = type;
        LineNum = lineNum;
    }

    private String DefaultValue;
    private String Description;
    private int FieldID;
    private String Name;
    private String Table;
    private String Type;
    private int LineNum;
    private boolean isSelected;
    private boolean checked;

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

    public int getFieldID() {
        return FieldID;
    }

    public void setFieldID(int fieldID) {
        FieldID = fieldID;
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

    public int getLineNum() {
        return LineNum;
    }

    public void setLineNum(int lineNum) {
        LineNum = lineNum;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Gives Description as the display text; on an object built with the no-arg constructor and
     * never parsed this is null.
     */
    public String toString()
    {
        return getDescription();
    }

    @Override
    public ContentValues getContentValues() {
        return null;
    }

    @Override
    public JSONObject createJSONObject() {
        // Only DefaultValue, Description, FieldID, Name and Table are written; Type, LineNum and
        // the two flags are left out, and a null string field is dropped because put with a null
        // value removes the key.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("DefaultValue", DefaultValue);
            jsonObject.put("Description", Description);
            jsonObject.put("FieldID", FieldID);
            jsonObject.put("Name", Name);
            jsonObject.put("Table", Table);
            return jsonObject;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Every key except "LineNum" is required: a missing one throws JSONException and returns
     * false, yet fields read before it keep their new values, e.g. a row lacking "Table" still
     * overwrites DefaultValue, Description, FieldID and Name.
     */
    public boolean parcelJSONObject(String json) {
        try {

            JSONObject jsonUDFObject = new JSONObject(json);
            this.DefaultValue = jsonUDFObject.getString("DefaultValue");
            // getString turns a JSON null into the text "null"; for DefaultValue that text becomes
            // an empty string, while the other string fields keep it.
            if (this.DefaultValue == null || this.DefaultValue.equals("null")) {
                this.DefaultValue = "";
            }
            this.Description = jsonUDFObject.getString("Description");
            if (this.Description == null) {
                this.Description = "";
            }
            // getInt also accepts a numeric string or a fractional number, truncating, so "7" and
            // 7.9 both give 7.
            this.FieldID = jsonUDFObject.getInt("FieldID");
            this.Name = jsonUDFObject.getString("Name");
            if (this.Name == null) {
                this.Name = "";
            }
            this.Table = jsonUDFObject.getString("Table");
            if (this.Table == null) {
                this.Table = "";
            }
            this.Type = jsonUDFObject.getString("Type");
            if (this.Type == null)
            {
                this.Type = "";
            }
            // When "LineNum" is absent the previous value stays, which is 0 for a fresh object.
            if (jsonUDFObject.has("LineNum"))
            {
                this.LineNum = jsonUDFObject.getInt("LineNum");
            }

            return true;

        } catch (JSONException e) {

            return false;

        }
    }

}
