/*
 * Holds an item's cost price and its currency. createJSONObject and parcelJSONObject mirror each
 * other on the keys CostPrice, ItemCode and CurrencyType.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemsCost extends ESObject implements Serializable {

    private double costPrice;
    private String itemCode;
    private String currencyType;


    public ItemsCost(){

    }
    /**
     * currencyType stays null here. createJSONObject then omits CurrencyType, because a null put
     * removes the key, and parsing that output returns false.
     */
    public ItemsCost(double costPrice, String itemCode){
        this.costPrice=costPrice;
        this.itemCode=itemCode;
    }

    public double getCostPrice() {
        return costPrice;
    }

    public void setCostPrice(double costPrice) {
        this.costPrice = costPrice;
    }

    public String getItemCode() {
        return itemCode;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public String getCurrencyType() {
        return currencyType;
    }

    public void setCurrencyType(String currencyType) {
        this.currencyType = currencyType;
    }

    @Override
    public JSONObject createJSONObject() {
        JSONObject root = new JSONObject();
        try {
            root.put("CostPrice",costPrice);
            root.put("ItemCode",itemCode);
            root.put("CurrencyType",currencyType);
        } catch (JSONException e) {
            // Returns null instead of a partial object. For example, a NaN or infinite costPrice
            // makes org.json's put throw, so the caller gets null.
            return null;
        }
        return root;
    }

    @Override
    public boolean parcelJSONObject(String JSONString) {

        try {
            JSONObject root = new JSONObject(JSONString);
            // All three keys are required; a missing one returns false, and fields assigned before
            // it keep their new values.
            costPrice=root.getDouble("CostPrice");
            itemCode=root.getString("ItemCode");
            currencyType=root.getString("CurrencyType");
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
