package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the lines of one opportunity. The list starts empty, never null, unless setLine_list
 * passes null.
 */
public class OpportunityLineList extends ESObject {
    private ArrayList<OpportunityLine> line_list = new ArrayList<>();

    public ArrayList<OpportunityLine> getLine_list() {
        return line_list;
    }

    public void setLine_list(ArrayList<OpportunityLine> line_list) {
        this.line_list = line_list;
    }

    /**
     * Get the JSONObject representing this object.
     *
     * @return JSONObject - the JSONObject representation of this object.
     */
    @Override
    public JSONObject createJSONObject() {
        JSONObject values = new JSONObject();
        try {
            // The token comes from the base class and is written first.
            values.put("Token", super.getToken());
            JSONArray array = new JSONArray();
            for (int i = 0; i < line_list.size(); i++) {
                OpportunityLine ret = line_list.get(i);
                JSONObject ob = ret.createJSONObject();
                array.put(ob);
            }
            values.put("line_list", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return values;
    }

    /**
     * Parses the JSONObject in order to get all of the parameters of this object.
     *
     * @param res - the JSONObject to be parsed.
     * @return true - if the parsing was good. False - otherwise.
     */
    @Override
    public boolean parcelJSONObject(String res) {
        try {
            // The input must be a bare JSON array, not an object wrapping one.
            JSONArray jsonObject = new JSONArray(res);
            for (int i = 0; i < jsonObject.length(); i++) {
                OpportunityLine opportunityLine = new OpportunityLine();
                // Each line is added even when its own parse returns false.
                opportunityLine.parcelJSONObject(jsonObject.getJSONObject(i).toString());
                // Appends to the current list, so parsing twice into the same instance accumulates
                // lines.
                line_list.add(opportunityLine);
            }
            return true;
        } catch (JSONException e) {
            // Returns false when the input is not an array or an element is not an object. Lines
            // added before that point are kept.
            return false;
        }
    }

    @Override
    public ContentValues getContentValues() {
        return null;
    }
}
