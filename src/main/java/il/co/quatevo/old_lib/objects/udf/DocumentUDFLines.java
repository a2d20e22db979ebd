/*
 * Describes one user-defined field of a document line: the definition data plus a document type, a
 * line number and a list of UDF1TableMain entries. The object moves between three forms.
 * parcelJSONObject reads it from JSON text, createJSONObject writes it back as JSON, and
 * getContentValues flattens it into a database row. The public fields keep raw values, while most
 * string getters turn the text "null" into "". EmptyUdfJsonResponse wraps a list of these objects
 * and an error for Gson.
 */
package il.co.quatevo.old_lib.objects.udf;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

import il.co.quatevo.old_lib.objects.ErrorObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentUDFLines implements Serializable {
    
    public int _id;
    public String CategoryName;
    public String DefaultValue;
    public String Description;
    public int FieldID;
    public String Name;
    public String Table;
    public String Type;
    public int DocType;
    public int LineNum;

    private ArrayList<UDF1TableMain> tableMainArrayList = new ArrayList<>();

    public DocumentUDFLines(String description) {
        Description = description;
    }
    
    public DocumentUDFLines() { 
    }

    /**
     * A null field is returned as null; only the exact text "null" becomes "".
     */
    public String getCategoryName() {
        if(CategoryName != null)
            return (CategoryName.equals("null"))?"":CategoryName;
        else
            return CategoryName;
    }

    public void setCategoryName(String categoryName) {
        CategoryName = categoryName;
    }

    /**
     * Never returns null. A null field is replaced by "", and that empty string stays stored in
     * the field.
     */
    public String getDefaultValue() {
        if(DefaultValue == null) {
            DefaultValue = "";
        }
        return (DefaultValue.equals("null"))? "":DefaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        DefaultValue = defaultValue;
    }

    /**
     * Calling equals on the literal keeps a null field from throwing, and null is returned
     * unchanged.
     */
    public String getDescription() {
        return ("null".equals(Description))?"":Description;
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
        if(Name != null)
            return (Name.equals("null"))?"":Name;
        else
            return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getTable() {
        return ("null".equals(Table))?"":Table;
    }

    public void setTable(String table) {
        Table = table;
    }

    public String getType() {
        return ("null".equals(Type))?"":Type;
    }

    public void setType(String type) {
        Type = type;
    }
    
    public int getDocType() {
        return DocType;
    }

    public void setDocType(int docType) {
        DocType = docType;
    }
    
     public int getLineNum() {
        return LineNum;
    }

    public void setLineNum(int lineNum) {
        LineNum = lineNum;
    }

    public ArrayList<UDF1TableMain> getTableMainArrayList() {
        return tableMainArrayList;
    }

    public void setTableMainArrayList(ArrayList<UDF1TableMain> tableMainArrayList) {
        this.tableMainArrayList = tableMainArrayList;
    }

    @Override
    public String toString() {
        // Returns the raw field, so a null or "null" description shows as is, unlike in
        // getDescription.
        return Description;
    }

    /**
     * Writes the raw field values and leaves out CategoryName and the entry list. org.json drops a
     * key whose value is null, so a null field is absent from the result rather than written as
     * JSON null.
     */
    public JSONObject createJSONObject() {
        JSONObject jobObj = new JSONObject();
        try {
            
            jobObj.put("DefaultValue", DefaultValue);
            jobObj.put("Description", Description);
            jobObj.put("FieldID", FieldID);
            jobObj.put("Name", Name);
            jobObj.put("Table", Table);
            jobObj.put("Type", Type);
            jobObj.put("LineNum", LineNum);
            jobObj.put("DocType", DocType);
            
            
        } catch (JSONException e) {
            return null;
        }
        return jobObj;
    }

    /**
     * Fields are stored as read; the "null" cleanup is left to the getters. Missing keys give ""
     * or 0. Returns false only for text that is not a JSON object, and then no field changes.
     */
    public boolean parcelJSONObject(String jResults) {
        try {
            JSONObject jDoc = new JSONObject(jResults);

            CategoryName = jDoc.optString("CategoryName");
            DefaultValue = jDoc.optString("DefaultValue");
            Description = jDoc.optString("Description");
            FieldID = jDoc.optInt("FieldID");
            Name = jDoc.optString("Name");
            Table = jDoc.optString("Table");
            Type = jDoc.optString("Type");
            DocType = jDoc.optInt("DocType");
            LineNum = jDoc.optInt("LineNum");

            JSONArray jUdf1TableMainDocList = jDoc.optJSONArray("tableMainArrayList");
            // Each array element becomes a new UDF1TableMain appended to the existing list, which
            // is not cleared first, so parsing twice into one object doubles the entries. The
            // child's result is ignored, so an element missing a required key is still added with
            // only the values read before that key.
            if(jUdf1TableMainDocList != null && jUdf1TableMainDocList.length() > 0){
                for(int i = 0; i < jUdf1TableMainDocList.length(); i++) {
                    UDF1TableMain udf1TableMain = new UDF1TableMain();
                    udf1TableMain.parcelJSONObject(jUdf1TableMainDocList.get(i).toString());
                    getTableMainArrayList().add(udf1TableMain);
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;

    }

    public ContentValues getContentValues() {

        ContentValues values = new ContentValues();

        // Keys are database column names, and Table goes to "table_name". Null strings are stored
        // as null values, and the entry list is not part of the row.
        values.put("category_name", CategoryName);
        values.put("default_value", DefaultValue);
        values.put("description", Description);
        values.put("field_id", FieldID);
        values.put("name", Name);
        values.put("table_name", Table);
        values.put("type", Type);
        values.put("doc_type", DocType);
        values.put("line_num", LineNum);

        return values;
    }
    
    
    /**
     * Gson reads the "udf_list" array into these objects and "Error" into the error. Either stays
     * null when its key is absent.
     */
    public static class EmptyUdfJsonResponse {

        @SerializedName("udf_list")
        private List<DocumentUDFLines> emptyUdf;

        @SerializedName("Error")
        private ErrorObject.Error error;

        public List<DocumentUDFLines> getEmptyUdf() {
            return emptyUdf;
        }

        public ErrorObject.Error getError() {
            return error;
        }
    }
}
