/*
 * Holds an item code and six user field values for that item, and flattens them into ContentValues
 * for a database row.
 */
package il.co.quatevo.old_lib.objects.udf;

import android.content.ContentValues;

import org.json.JSONObject;

public class FieldsValues {

    public int _id;
    public String ItemCode;
    public String U_Field1;
    public String U_Field2;
    public String U_Field3;
    public String U_Field4;
    public String U_Field5;
    public String U_Field6;

    /**
     * Column names use a lowercase "field" ("U_field1" to "U_field6") while the members use
     * "Field". _id is not part of the row.
     */
    public ContentValues getContentValues() {

        ContentValues values = new ContentValues();
        values.put("item_code", ItemCode);
        values.put("U_field1", U_Field1);
        values.put("U_field2", U_Field2);
        values.put("U_field3", U_Field3);
        values.put("U_field4", U_Field4);
        values.put("U_field5", U_Field5);
        values.put("U_field6", U_Field6);

        return values;
    }


    public JSONObject createJSONObject() {
        return null;
    }

    public boolean parcelJSONObject(String jResults) {
        return false;
    }
}
