/*
 * Holds one user-defined field definition (category, default value, description, id, name, table
 * and type), a selection flag and a list of UDF1TableMain entries. The definition comes from the
 * full constructor, the setters or parcelJSONObject; the list and the flag are only set from
 * outside, never from JSON.
 */
package il.co.quatevo.old_lib.objects.udf;

import android.content.ContentValues;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DocumentUDF implements Serializable {

	public int _id;
    private String CategoryName;
    private String DefaultValue;
    private String Description;
    private int FieldID;
    private String Name;
    private String Table;
    private String Type;

    /**
     * Kept only in memory. It defaults to false and parcelJSONObject leaves it unchanged.
     */
    private boolean checked ;

    /**
     * Starts empty, so a default-constructed object returns a usable list. The constructor or
     * setter can replace it, including with null.
     */
    private ArrayList<UDF1TableMain> tableMainArrayList = new ArrayList<>();

    public DocumentUDF() {
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show through this object.
     */
    public DocumentUDF(String categoryName, String defaultValue, String description, int fieldID, String name, String table, String type, ArrayList<UDF1TableMain> tableMainArrayList) {
        CategoryName = categoryName;
        DefaultValue = defaultValue;
        Description = description;
        FieldID = fieldID;
        Name = name;
        Table = table;
        Type = type;
        this.tableMainArrayList = tableMainArrayList;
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

    public ArrayList<UDF1TableMain> getTableMainArrayList() {
        return tableMainArrayList;
    }

    public void setTableMainArrayList(ArrayList<UDF1TableMain> tableMainArrayList) {
        this.tableMainArrayList = tableMainArrayList;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Returns false only when the text is not a JSON object. The constructor then throws before
     * any field is assigned, so the old values stay. Missing keys give "" or 0. For example,
     * {"Name":"Color"} sets Name to "Color", FieldID to 0 and every other string to "".
     */
    public boolean parcelJSONObject(String jResults) {
        try {
            JSONObject jDoc = new JSONObject(jResults);

            // For a JSON null, optString returns the text "null". Here that text becomes "" for
            // CategoryName and DefaultValue.
            if(jDoc.optString("CategoryName").equals("null")){
                CategoryName = "";
            }else{
                CategoryName = jDoc.optString("CategoryName");
            }

            if(jDoc.optString("DefaultValue").equals("null")){
                DefaultValue = "";
            }else{
                DefaultValue = jDoc.optString("DefaultValue");
            }

            // Copied as read, so a JSON null in these keys stays the text "null".
            Description = jDoc.optString("Description");
            FieldID = jDoc.optInt("FieldID");
            Name = jDoc.optString("Name");
            Table = jDoc.optString("Table");
            Type = jDoc.optString("Type");

        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public JSONObject createJSONObject() {
        return null;
    }

    public ContentValues getContentValues() {
        return null;
    }
}
