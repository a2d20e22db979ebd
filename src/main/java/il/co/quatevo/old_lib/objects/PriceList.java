/*
 * Holds price list items and converts them to and from JSON. createJSONObject sends the base-class
 * token with each item's own JSON under "Price_List". parcelJSONObject expects a response with an
 * "Error" object and reads items only from the first "Price_List" entry. The getter and setter
 * names say item_list but work on price_List.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PriceList extends ESObject {
    private ArrayList<PriceListObject> price_List;

    public PriceList() {
        super();
        price_List = new ArrayList<>();
    }

    /**
     * Stores the given list itself, so later changes through either reference are seen by both.
     */
    public PriceList(ArrayList<PriceListObject> price_List){
        super();
        this.price_List = price_List;
    }

    public ArrayList<PriceListObject> getItem_list() {
        return price_List;
    }

    public void setItem_list(ArrayList<PriceListObject> price_List) {
        this.price_List = price_List;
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
            values.put("Token",super.getToken());
            JSONArray array = new JSONArray();
            for (int i = 0; i < price_List.size(); i++) {
                PriceListObject item = price_List.get(i);
                JSONObject ob = item.createJSONObject();
                array.put(ob);
            }
            values.put("Price_List",array);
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
            // A nonzero ErrorCode returns false before any item is read; a missing "Error" object
            // throws and also returns false.
            int errCode = jsonObject.getJSONObject("Error").getInt("ErrorCode");
            if(errCode != 0){
                return false;
            }
            // Only element 0 of Price_List is read. An empty array makes getJSONObject(0) throw,
            // so parsing returns false with no items added.
            String priceListCode = jsonObject.getJSONArray("Price_List").getJSONObject(0).getString("PriceListCode");
            JSONArray jsonArray = jsonObject.getJSONArray("Price_List").getJSONObject(0).getJSONArray("item_list");
            for (int i = 0; i < jsonArray.length(); i++) {
                PriceListObject item = new PriceListObject();
                item.parcelJSONObject(jsonArray.getJSONObject(i).toString());
                // Set after the item parses, so the list-level code overrides any value the item's
                // own parse may have assigned.
                item.setPriceListCode(priceListCode);
                // Items are appended, so parsing into a non-empty list keeps the earlier items.
                price_List.add(item);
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
