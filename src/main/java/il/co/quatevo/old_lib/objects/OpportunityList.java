package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the opportunities from one server response. The list starts empty.
 */
public class OpportunityList extends ESObject {
    private ArrayList<Opportunity> opp_list = new ArrayList<>();

    public ArrayList<Opportunity> getOpp_list() {
        return opp_list;
    }

    public void setOpp_list(ArrayList<Opportunity> opp_list) {
        this.opp_list = opp_list;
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
            // The token from the base class is sent with the request.
            values.put("Token", super.getToken());
            JSONArray array = new JSONArray();
            for (int i = 0; i < opp_list.size(); i++) {
                Opportunity ret = opp_list.get(i);
                JSONObject ob = ret.createJSONObject();
                array.put(ob);
            }
            values.put("opp_list", array);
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
            JSONObject jsonObject = new JSONObject(res);
            // The response must contain Error.ErrorCode. Any non-zero code returns false before
            // any opportunity is read, and a missing Error object also ends in false.
            int errCode = jsonObject.getJSONObject("Error").getInt("ErrorCode");
            if (errCode != 0) {
                return false;
            }
            // opp_list is required and must be an array.
            JSONArray jsonArray = jsonObject.getJSONArray("opp_list");
            for (int i = 0; i < jsonArray.length(); i++) {
                Opportunity opportunity = new Opportunity();
                // The per-opportunity result is ignored, so a record that fails partway is still
                // added.
                opportunity.parcelJSONObject(jsonArray.getJSONObject(i).toString());
                // Appends to the existing list, so a reused instance accumulates results.
                opp_list.add(opportunity);
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    @Override
    public ContentValues getContentValues() {
        return null;
    }
}
