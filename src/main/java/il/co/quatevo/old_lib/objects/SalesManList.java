/*
 * Wraps a list of SalesMan entries with a token for sending and an error check on receipt.
 * parcelJSONObject rejects responses whose Error.ErrorCode is non-zero, then appends one SalesMan
 * per slpList element to the current list. createJSONObject sends the inherited token and each
 * entry's own JSON.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class SalesManList extends ESObject {

    @SerializedName("slpList")
    private ArrayList<SalesMan> slpList;

    /**
     * parcelJSONObject reads the Error object but never stores it in this field.
     */
    @SerializedName("Error")
    private ErrorObject.Error error;

    public ErrorObject.Error getError() {
        return error;
    }

    public SalesManList() {
        slpList = new ArrayList<>();
    }

    public SalesManList(ArrayList<SalesMan> slpList) {
        this.slpList = slpList;
    }

    public ArrayList<SalesMan> getSlpList() {
        return slpList;
    }

    public void setSlpList(ArrayList<SalesMan> slpList) {
        this.slpList = slpList;
    }


    public JSONObject createJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Token", super.getToken());
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < slpList.size(); i++) {
                jsonArray.put(slpList.get(i).createJSONObject());
            }
            jsonObject.put("slpList", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public boolean parcelJSONObject(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // Error is required: a response without it fails with false, as does a non-zero
            // ErrorCode, before any entry is added.
            JSONObject error = jsonObject.getJSONObject("Error");
            if (error.getInt("ErrorCode") != 0) {
                return false;
            }
            JSONArray jsonArray = jsonObject.getJSONArray("slpList");
            for (int i = 0; i < jsonArray.length(); i++) {
                SalesMan salesMan = new SalesMan();
                // Each element is added whether or not its own parse succeeded, and entries are
                // appended, so parsing twice doubles the list.
                salesMan.parcelJSONObject(jsonArray.getJSONObject(i).toString());
                slpList.add(salesMan);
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
