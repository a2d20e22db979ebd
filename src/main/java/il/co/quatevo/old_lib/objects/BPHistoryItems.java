/*
 * Holds one item's sales history for a business partner: a history flag, the last price and the
 * quantity sold. parcelJSONObject reads an item entry and takes the card code from the caller, and
 * getContentValues writes all five values to a row.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

public class BPHistoryItems {

    public boolean IsHistory;
    public String ItemCode;
    public String CardCode;
    public double LastPrice;
    public double SaleQuantity;
    public int _id;


    public boolean isHistory() {
        return IsHistory;
    }

    public void setHistory(boolean history) {
        IsHistory = history;
    }

    public String getItemCode() {
        return ItemCode;
    }

    public void setItemCode(String itemCode) {
        ItemCode = itemCode;
    }

    public String getCardCode() {
        return CardCode;
    }

    public void setCardCode(String cardCode) {
        CardCode = cardCode;
    }

    public double getLastPrice() {
        return LastPrice;
    }

    public void setLastPrice(double lastPrice) {
        LastPrice = lastPrice;
    }

    public double getSaleQuantity() {
        return SaleQuantity;
    }

    public void setSaleQuantity(double saleQuantity) {
        SaleQuantity = saleQuantity;
    }

    /**
     * None of the JSON keys read here holds a card code, so the caller supplies it as a separate
     * argument.
     */
    public boolean parcelJSONObject(String jsonString, String cardCode)
    {


        JSONObject obj;
        try {
            obj = new JSONObject(jsonString);
            // IsHistory, ItemCode and LastPrice are required; if one is missing, the method
            // returns false with the earlier fields already set.
            IsHistory = obj.getBoolean("IsHistory");
            ItemCode = obj.getString("ItemCode");
            CardCode = cardCode;
            LastPrice = obj.getDouble("LastPrice");
            // optDouble gives NaN when SaleQuantity is missing or not numeric, so the field can
            // hold NaN rather than 0.
            SaleQuantity = obj.optDouble("SaleQuantity");


            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }



    }
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();

        cv.put("history", IsHistory);
        cv.put("item_code", ItemCode);
        cv.put("card_code", CardCode);
        cv.put("last_price", LastPrice);
        // A NaN quantity from parsing is passed into the row unchanged.
        cv.put("sale_quantity", SaleQuantity);


        return cv;
    }
}
