/*
 * Parses a top-level JSON array into a list of SapQueryKTV rows, each parsed by its own
 * parcelJSONObject. The JSON and ContentValues builders return null.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SapQuery extends ESObject implements Serializable {
    private ArrayList<SapQueryKTV> sapQueryResultArrayList;

    public SapQuery() {
    }

    public SapQuery(ArrayList<SapQueryKTV> sapQueryResultArrayList) {
        this.sapQueryResultArrayList = sapQueryResultArrayList;
    }

    public ArrayList<SapQueryKTV> getSapQueryResultArrayList() {
        return sapQueryResultArrayList;
    }

    public void setSapQueryResultArrayList(ArrayList<SapQueryKTV> sapQueryResultArrayList) {
        this.sapQueryResultArrayList = sapQueryResultArrayList;
    }

    @Override
    public boolean parcelJSONObject(String jsonStr) {
        try {
            // The list is replaced before parsing, so each call discards previous rows. Input that
            // is not a JSON array leaves the list empty and returns false.
            sapQueryResultArrayList = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(jsonStr);

            for (int i = 0; i < jsonArray.length(); i++) {
                SapQueryKTV sapQueryKTV = new SapQueryKTV();
                // Elements are passed in their string form, and any element whose own parse
                // reports false is dropped rather than failing the whole call.
                if (sapQueryKTV.parcelJSONObject(jsonArray.get(i).toString())) {
                    sapQueryResultArrayList.add(sapQueryKTV);
                }
            }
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
