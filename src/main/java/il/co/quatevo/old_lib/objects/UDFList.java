/*
 * Holds a list of UDFObject rows and converts it to and from JSON. createJSONObject wraps each
 * row's own JSON in a "UDFList" array, and createJSONArray returns that array bare.
 * parcelJSONObject reads an "Error" envelope and, when "ErrorCode" is 0, parses each "udf_list"
 * element into a new UDFObject appended to the list.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UDFList extends ESObject
{
    public UDFList()
    {
        list = new ArrayList<>();
    }

    public UDFList(ArrayList<UDFObject> list) {
        this.list = list;
    }

    private ArrayList<UDFObject> list;

    public ArrayList<UDFObject> getList() {
        return list;
    }

    public void setList(ArrayList<UDFObject> list) {
        this.list = list;
    }

    @Override
    public JSONObject createJSONObject() {
        JSONObject mainObject = new JSONObject();
        JSONArray array = new JSONArray();
        // Any exception, such as a null entry in the list, ends the loop; the object is then
        // returned without the "UDFList" key.
        try {
            for (int i = 0; i < list.size(); i++) {
                UDFObject udfRow = list.get(i);
                JSONObject jsonRow = udfRow.createJSONObject();
                array.put(jsonRow);
            }
            mainObject.put("UDFList", array);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mainObject;
    }


    public JSONArray createJSONArray() {
        JSONArray array = new JSONArray();
        // On an exception the array is returned holding only the rows converted before it.
        try {
            for (int i = 0; i < list.size(); i++) {
                UDFObject udfRow = list.get(i);
                JSONObject jsonRow = udfRow.createJSONObject();
                array.put(jsonRow);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array;
    }

        @Override
    public boolean parcelJSONObject(String json) {
        try {
            JSONObject jsonList = new JSONObject(json);
            JSONObject error = jsonList.getJSONObject("Error");
            int errorCode = error.getInt("ErrorCode");
            if (errorCode == 0) {

                JSONArray packList = jsonList.getJSONArray("udf_list")

                        ;

                // Rows are appended to the current contents; the list is not cleared first.
                for (int i = 0; i < packList.length(); i++){
                        UDFObject udfPRow = new UDFObject();
                    // The first row that fails stops the parse with false, but earlier rows stay
                    // appended: if the third of five fails, two have been added.
                    if (!udfPRow.parcelJSONObject(packList.get(i).toString())) {
                        return false;
                    }
                    this.list.add(udfPRow);
                }
                return true;
            }else {
                return false;
            }
        } catch (JSONException e) {
            return false;
        }
    }

    @Override
    public ContentValues getContentValues() {
        return null;
    }


}
