/*
 * Wraps a list of ItemGroup objects for a server exchange. createJSONObject builds a request from
 * the inherited token and each group's own JSON. parcelJSONObject reads a response, rejects it
 * unless Error.ErrorCode is 0, and appends one parsed ItemGroup per array entry. The Gson
 * annotations map the same two keys for Gson parsing, which is the only way the error field gets
 * filled, since the manual parser never sets it.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemGroupList extends ESObject {
    @SerializedName("ItemGroupsList")
    private ArrayList<ItemGroup> ItemGroupsList;

    @SerializedName("Error")
    private ErrorObject.Error error;

    /**
     * Starting with an empty list lets parcelJSONObject append straight away.
     */
    public ItemGroupList() {
        ItemGroupsList = new ArrayList<>();
    }

    public ItemGroupList(ArrayList<ItemGroup> itemGroupsList) {
        ItemGroupsList = itemGroupsList;
    }

    public ArrayList<ItemGroup> getItemGroupsList() {
        return ItemGroupsList;
    }

    public void setItemGroupsList(ArrayList<ItemGroup> itemGroupsList) {
        ItemGroupsList = itemGroupsList;
    }

    public ErrorObject.Error getError() {
        return error;
    }

    @Override
    public JSONObject createJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("Token",super.getToken());
            JSONArray itemGroupsList = new JSONArray();
            // Each group serializes itself, and the array keeps list order.
            for (int i =0 ;i<ItemGroupsList.size();i++){
                itemGroupsList.put(ItemGroupsList.get(i).createJSONObject());
            }
            json.put("ItemGroupsList",itemGroupsList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  json;    }

    @Override
    public boolean parcelJSONObject(String JSONString) {
        try {
            JSONObject root = new JSONObject(JSONString);
            // A missing Error object or ErrorCode throws and ends in false, the same result as a
            // non-zero code.
            int errorcode=root.getJSONObject("Error").getInt("ErrorCode");
            if (errorcode!=0) return false;
            // Groups are appended to what the list already holds, so parsing twice into one
            // instance doubles the entries.
            JSONArray ItemGroupsListJSOn = root.getJSONArray("ItemGroupsList");
            for (int i=0;i<ItemGroupsListJSOn.length();i++){
                ItemGroup itemGroup = new ItemGroup();
                // The nested parse result is not checked, so the group is added whatever it
                // returns.
                itemGroup.parcelJSONObject(ItemGroupsListJSOn.getJSONObject(i).toString());
                ItemGroupsList.add(itemGroup);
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
