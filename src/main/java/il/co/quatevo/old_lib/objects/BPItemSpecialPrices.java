/*
 * Holds one item's pricing for a card code: list price and price list, group discount, last
 * purchase price, and a special discount and price. parcelJSONObject fills these fields from one
 * JSON object string. getContentValues turns most of them into a database row keyed by snake_case
 * column names. Currency and _id are neither read from JSON nor written to the row.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BPItemSpecialPrices implements Serializable {

    public String ItemCode;
    public double ItemPrice;
    public int PriceListCode;
    /**
     * Read from JSON by parcelJSONObject but not put into the row built by getContentValues.
     */
    public double CardGroupCodeDiscount;
    public double LastPurPrc;
    public String cardCode;
    public double specialDiscount;
    public double specialPrice;
    public String Currency;
    public int _id;

    public BPItemSpecialPrices(){}

    public String getItemCode() {
        return ItemCode;
    }

    public void setItemCode(String itemCode) {
        ItemCode = itemCode;
    }

    public double getItemPrice() {
        return ItemPrice;
    }

    public void setItemPrice(double itemPrice) {
        ItemPrice = itemPrice;
    }

    public int getPriceListCode() {
        return PriceListCode;
    }

    public void setPriceListCode(int priceListCode) {
        PriceListCode = priceListCode;
    }

    public double getLastPurPrc() {
        return LastPurPrc;
    }

    public void setLastPurPrc(double lastPurPrc) {
        LastPurPrc = lastPurPrc;
    }

    public String getCardCode() {
        return cardCode;
    }

    public void setCardCode(String cardCode) {
        this.cardCode = cardCode;
    }

    public double getSpecialDiscount() {
        return specialDiscount;
    }

    public void setSpecialDiscount(double specialDiscount) {
        this.specialDiscount = specialDiscount;
    }

    public double getSpecialPrice() {
        return specialPrice;
    }

    public void setSpecialPrice(double specialPrice) {
        this.specialPrice = specialPrice;
    }

    public double getCardGroupCodeDiscount() {
        return CardGroupCodeDiscount;
    }

    public void setCardGroupCodeDiscount(double cardGroupCodeDiscount) {
        CardGroupCodeDiscount = cardGroupCodeDiscount;
    }

    /**
     * Every key is required, because getString, getDouble and getInt throw JSONException when a
     * key is absent or its value can't be converted. One bad key therefore prints the trace and
     * returns false. Fields assigned before the failing key keep their new values. For example, a
     * missing specialPrice leaves ItemCode through specialDiscount overwritten while the method
     * still reports false.
     */
    public boolean parcelJSONObject(String jsonString){
        try
        {
            JSONObject jsonObj = new JSONObject(jsonString);
            ItemCode = jsonObj.getString("ItemCode");
            ItemPrice = jsonObj.getDouble("ItemPrice");
            PriceListCode = jsonObj.getInt("PriceListCode");
            CardGroupCodeDiscount = jsonObj.getDouble("CardGroupCodeDiscount");
            LastPurPrc = jsonObj.getDouble("LastPurPrc");
            cardCode = jsonObj.getString("cardCode");
            specialDiscount = jsonObj.getDouble("specialDiscount");
            specialPrice = jsonObj.getDouble("specialPrice");
            return true;
        }
        catch(JSONException e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Puts seven values under fixed column names. A null ItemCode or cardCode is stored as a null
     * column value rather than being skipped.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("item_code",         ItemCode );
        values.put("item_price",        ItemPrice);
        values.put("price_list_code",   PriceListCode);
        values.put("last_pur_prc",      LastPurPrc);
        values.put("card_code",         cardCode);
        values.put("special_discount",  specialDiscount);
        values.put("special_price",     specialPrice);
        return values;
    }

    public JSONObject createJSONObject(){
        return null;
    }
}
