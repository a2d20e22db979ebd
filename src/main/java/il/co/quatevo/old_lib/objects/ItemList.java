/*
 * Carries a list of Item objects plus the Property list sent with them. createJSONObject sends the
 * token and each item's JSON under "Item_list". parcelJSONObject reads items from "ItemsList" and
 * properties from an optional "PrprtysList". The request key and the response key for items
 * differ.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemList extends ESObject {
    private ArrayList<Item> item_list;
    private ArrayList<Property> propertyArrayList;


    /**
     * Both lists start empty so parcelJSONObject can append to them.
     */
    public ItemList() {
        item_list = new ArrayList<Item>();
        propertyArrayList = new ArrayList<>();
    }

    public ArrayList<Property> getPropertyArrayList() {
        return propertyArrayList;
    }

    public void setPropertyArrayList(ArrayList<Property> propertyArrayList) {
        this.propertyArrayList = propertyArrayList;
    }

    /**
     * The property list is still created here so that parsing properties does not meet a null
     * list.
     */
    public ItemList(ArrayList<Item> item_list) {
        this.item_list = item_list;
        propertyArrayList = new ArrayList<>();
    }

    public ArrayList<Item> getItem_list() {
        return item_list;
    }

    public void setItem_list(ArrayList<Item> item_list) {
        this.item_list = item_list;
    }

    @Override
    public JSONObject createJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("Token", super.getToken());
            JSONArray item_list = new JSONArray();
            for (int i = 0; i < this.item_list.size(); i++)
                item_list.put(this.item_list.get(i).createJSONObject());
            json.put("Item_list", item_list);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public boolean parcelJSONObject(String JSONString) {
        try {
            JSONObject root = new JSONObject(JSONString);
            // Parsing stops with false unless Error.ErrorCode is 0; a missing Error object also
            // ends in false.
            int errorcode = root.getJSONObject("Error").getInt("ErrorCode");
            if (errorcode != 0) return false;
            JSONArray itemsJSon = root.getJSONArray("ItemsList");
            for (int i = 0; i < itemsJSon.length(); i++) {
                Item item = new Item();
                // The nested parse result is not checked, so every entry is added.
                item.parcelJSONObject(itemsJSon.getJSONObject(i).toString());
                item_list.add(item);
            }
            // optJSONArray returns null when the key is absent or not an array. In that case only
            // items are filled and the call still succeeds.
            JSONArray prprtyJSONArray = root.optJSONArray("PrprtysList");
            if (prprtyJSONArray != null && prprtyJSONArray.length() != 0)
                for (int i = 0; i < prprtyJSONArray.length(); i++) {
                    Property property = new Property();
                    property.parcelJSONObject(prprtyJSONArray.getJSONObject(i).toString());
                    propertyArrayList.add(property);
                }

        } catch (JSONException je) {
            // Items or properties added before the exception stay in the lists even though false
            // is returned.
            return false;
        }
        return true;
    }

    @Override
    public ContentValues getContentValues() {
        return null;
    }
}
