/*
 * Parses a response made of an Error object and a series_list array into an ArrayList of BPSeries.
 * It first checks the error code, then builds one BPSeries per array element by handing that
 * element's JSON text to the element's own parser.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BPSeriesList extends ESObject {

    //region Memebers
    private ArrayList<BPSeries> list;

    /**
     * Starts with an empty list, because parcelJSONObject only appends and never creates the list.
     */
    public BPSeriesList() {
        list = new ArrayList<>();
    }

    /**
     * The list given here is the one parcelJSONObject appends into.
     */
    public BPSeriesList(ArrayList<BPSeries> list) {
        this.list = list;
    }

    public ArrayList<BPSeries> getList() {
        return list;
    }

    public void setList(ArrayList<BPSeries> list) {
        this.list = list;
    }


    //endregion

    @Override
    public boolean parcelJSONObject(String jsonString) {
        try{
            JSONObject jObj = new JSONObject(jsonString);
            // A nonzero ErrorCode returns false before the array is read. A missing Error object
            // or ErrorCode throws and also ends in false.
            if(jObj.getJSONObject("Error").getInt("ErrorCode") != 0) return false;

            JSONArray jArray = jObj.getJSONArray("series_list");
            for(int i = 0; i < jArray.length(); i++){
                BPSeries bpSeries = new BPSeries();
                // The element is added whatever its own parse returns. Because entries are
                // appended, parsing twice into one instance keeps the first batch of entries too.
                bpSeries.parcelJSONObject(jArray.getJSONObject(i).toString());
                list.add(bpSeries);
            }
            return true;
        }catch (JSONException e){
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
