/*
 * Holds one parsed row of an item report: code, name, quantity and invoice total. Only
 * parcelJSONObject does work; createJSONObject and getContentValues return null, so the object is
 * read-only towards the server and the local store.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemReport extends ESObject implements Serializable {
    private String ItemCode;
    private String ItemName;
    private double Quantity;
    private double TotalInvoices;

    public String getItemCode() {
        return ItemCode;
    }

    public void setItemCode(String itemCode) {
        ItemCode = itemCode;
    }

    public String getItemName() {
        return ItemName;
    }

    public void setItemName(String itemName) {
        ItemName = itemName;
    }

    public double getQuantity() {
        return Quantity;
    }

    public void setQuantity(double quantity) {
        Quantity = quantity;
    }

    public double getTotalInvoices() {
        return TotalInvoices;
    }

    public void setTotalInvoices(double totalInvoices) {
        TotalInvoices = totalInvoices;
    }

    @Override
    public boolean parcelJSONObject(String JSONString) {
        try {
            JSONObject root = new JSONObject(JSONString);
            // Every key is optional. Missing strings become "" and missing numbers become NaN, so
            // only a malformed JSON string reaches the catch.
            ItemCode = root.optString("ItemCode");
            ItemName = root.optString("ItemName");
            Quantity = root.optDouble("Quantity");
            TotalInvoices = root.optDouble("TotalInvoices");
            return true;
        } catch (JSONException e) {
            // Unlike the sibling parsers, this one prints the stack trace before returning false.
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public JSONObject createJSONObject() {
        return null;
    }

    @Override
    public ContentValues getContentValues() {
        return null;
    }
}
