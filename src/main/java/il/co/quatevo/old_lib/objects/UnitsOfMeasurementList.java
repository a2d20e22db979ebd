/*
 * Represents one unit-of-measure price row for an item. It has public fields with getters and
 * setters, a parser that fills the fields from abbreviated JSON keys, and getContentValues, which
 * writes them under the full field names. It does not extend ESObject. createJSONObject returns
 * null. _id is neither parsed nor written, so it stays 0 unless assigned directly.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UnitsOfMeasurementList implements Serializable {

    public int _id;
    public double BaseQuntity;
    public double SpecialUnitDiscount;
    public String ItemCode;
    public double Price;
    public int PriceListCode;
    public double SpecialPriceForMsrUnit;
    public String UMCode;
    public int UMEntry;
    public String UMName;
    public String UnitsGroupName;
    public double pricePerBaseUnit;

    public double getBaseQuntity() {
        return BaseQuntity;
    }

    public void setBaseQuntity(double baseQuntity) {
        BaseQuntity = baseQuntity;
    }

    public double getSpecialUnitDiscount() {
        return SpecialUnitDiscount;
    }

    public void setSpecialUnitDiscount(double specialUnitDiscount) {
        SpecialUnitDiscount = specialUnitDiscount;
    }

    public String getItemCode() {
        return ItemCode;
    }

    public void setItemCode(String itemCode) {
        ItemCode = itemCode;
    }

    public double getPrice() {
        return Price;
    }

    public void setPrice(double price) {
        Price = price;
    }

    public int getPriceListCode() {
        return PriceListCode;
    }

    public void setPriceListCode(int priceListCode) {
        PriceListCode = priceListCode;
    }

    public double getSpecialPriceForMsrUnit() {
        return SpecialPriceForMsrUnit;
    }

    public void setSpecialPriceForMsrUnit(double specialPriceForMsrUnit) {
        SpecialPriceForMsrUnit = specialPriceForMsrUnit;
    }

    public String getUMCode() {
        return UMCode;
    }

    public void setUMCode(String UMCode) {
        this.UMCode = UMCode;
    }

    public int getUMEntry() {
        return UMEntry;
    }

    public void setUMEntry(int UMEntry) {
        this.UMEntry = UMEntry;
    }

    public String getUMName() {
        return UMName;
    }

    public void setUMName(String UMName) {
        this.UMName = UMName;
    }

    public String getUnitsGroupName() {
        return UnitsGroupName;
    }

    public void setUnitsGroupName(String unitsGroupName) {
        UnitsGroupName = unitsGroupName;
    }

    public double getPricePerBaseUnit() {
        return pricePerBaseUnit;
    }

    public void setPricePerBaseUnit(double pricePerBaseUnit) {
        this.pricePerBaseUnit = pricePerBaseUnit;
    }

    public ContentValues getContentValues() {

        // Keys are the Java field names ("BaseQuntity", "pricePerBaseUnit" and so on), not the
        // JSON keys read by parcelJSONObject.
        ContentValues values = new ContentValues();

        values.put("BaseQuntity", BaseQuntity);
        values.put("SpecialUnitDiscount", SpecialUnitDiscount);
        values.put("ItemCode", ItemCode);
        values.put("Price", Price);
        values.put("PriceListCode", PriceListCode);
        values.put("SpecialPriceForMsrUnit", SpecialPriceForMsrUnit);
        values.put("UMCode", UMCode);
        values.put("UMEntry", UMEntry);
        values.put("UMName", UMName);
        values.put("UnitsGroupName", UnitsGroupName);
        values.put("pricePerBaseUnit", pricePerBaseUnit);

        return values;
    }


    public JSONObject createJSONObject() {
        return null;
    }

    /**
     * Maps short JSON keys to fields: "BaseQty" to BaseQuntity, "SpclUntDsct" to
     * SpecialUnitDiscount, "PriceList" to PriceListCode, "MsrUnitSpclPrice" to
     * SpecialPriceForMsrUnit, "UmGrpName" to UnitsGroupName and "BaseUntPrs" to pricePerBaseUnit;
     * the other keys match the field names.
     */
    public boolean parcelJSONObject(String json) {

        try {

            // All eleven keys are required; the first missing or mistyped one ends parsing with
            // false, leaving fields before it updated and the rest unchanged.
            JSONObject mainObj = new JSONObject(json);

            // getDouble also converts a numeric string, so "2.5" and 2.5 both give 2.5; getInt on
            // "PriceList" or "UMEntry" truncates a fraction, e.g. 3.9 gives 3.
            this.BaseQuntity = mainObj.getDouble("BaseQty");
            this.SpecialUnitDiscount = mainObj.getDouble("SpclUntDsct");
            this.ItemCode = mainObj.getString("ItemCode");
            this.Price = mainObj.getDouble("Price");
            this.PriceListCode = mainObj.getInt("PriceList");
            this.SpecialPriceForMsrUnit = mainObj.getDouble("MsrUnitSpclPrice");
            // getString returns any value as text, so a number 12 becomes "12" and a JSON null
            // becomes "null".
            this.UMCode = mainObj.getString("UMCode");
            this.UMEntry = mainObj.getInt("UMEntry");
            this.UMName = mainObj.getString("UMName");
            this.UnitsGroupName = mainObj.getString("UmGrpName");
            this.pricePerBaseUnit = mainObj.getDouble("BaseUntPrs");

            return true;

        } catch (JSONException e) {
            e.printStackTrace();
            return false;

        }
    }
}
