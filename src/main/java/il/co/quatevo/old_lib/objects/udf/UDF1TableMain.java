/*
 * Holds a description, field id, field value, index id and table name. parcelJSONObject fills it
 * from JSON text; DocumentUDFLines calls it this way for each element of its "tableMainArrayList"
 * array. getContentValues flattens the object into a database row. MainUdfJsonResponse wraps a
 * list of these for Gson.
 */
package il.co.quatevo.old_lib.objects.udf;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

import il.co.quatevo.old_lib.objects.ErrorObject;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UDF1TableMain implements Serializable {

	public int _id;
    public String Descr;
    public int FieldID;
    public String FldValue;
    public int IndexID;
    public String Table;
    /**
     * Neither parcelJSONObject nor getContentValues reads or writes this field, and it has no
     * accessor.
     */
    public String fldDate;

    public UDF1TableMain() {
    }

    public UDF1TableMain(String descr, int fieldID, String fldValue, int indexID, String table) {
        Descr = descr;
        FieldID = fieldID;
        FldValue = fldValue;
        IndexID = indexID;
        Table = table;
    }

    public String getDescr() {
        return Descr;
    }

    public void setDescr(String descr) {
        Descr = descr;
    }

    public int getFieldID() {
        return FieldID;
    }

    public void setFieldID(int fieldID) {
        FieldID = fieldID;
    }

    public String getFldValue() {
        return FldValue;
    }

    public void setFldValue(String fldValue) {
        FldValue = fldValue;
    }

    public int getIndexID() {
        return IndexID;
    }

    public void setIndexID(int indexID) {
        IndexID = indexID;
    }

    public String getTable() {
        return Table;
    }

    public void setTable(String table) {
        Table = table;
    }

    @Override
    public String toString() {
        // Returns Descr as is, which may be null.
        return Descr;
    }
    public JSONObject createJSONObject() {
        return  null;
    }

    /**
     * Uses the strict getters, so a missing key, or a FieldID or IndexID that cannot be read as a
     * number, throws and returns false. Fields read before the failing key keep their new values.
     * For example, an object without "IndexID" updates Descr, FieldID and FldValue but leaves
     * IndexID and Table unchanged.
     */
    public boolean parcelJSONObject(String jResults) {
        try {
            JSONObject jDoc = new JSONObject(jResults);

            Descr = jDoc.getString("Descr");
            FieldID = jDoc.getInt("FieldID");
            FldValue = jDoc.getString("FldValue");
            IndexID = jDoc.getInt("IndexID");
            Table = jDoc.getString("Table");

        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;


    }

    /**
     * Writes the columns descr, field_id, fld_value, index_id and table_name; _id and fldDate are
     * left out.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();

        values.put("descr", Descr);
        values.put("field_id", FieldID);
        values.put("fld_value", FldValue);
        values.put("index_id", IndexID);
        values.put("table_name", Table);

        return values;
    }
    
    /**
     * Gson reads the "udf_list" array into these entries and "Error" into the error. Either stays
     * null when its key is absent.
     */
    public static class MainUdfJsonResponse {

        @SerializedName("udf_list")
        private List<UDF1TableMain> mainUdf;

        @SerializedName("Error")
        private ErrorObject.Error error;

        public List<UDF1TableMain> getMainUdf() {
            return mainUdf;
        }

        public ErrorObject.Error getError() {
            return error;
        }
    }
    
}
