/*
 * Represents one item line (code, name, quantity) plus a selection flag. It is built either
 * through the constructors or from a JSON object string through parcelJSONObject.
 * LoadingAndDistributionList calls parcelJSONObject once for each element of its array.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadingAndDistribution extends ESObject {
    private String itemcode;
    private String itemname;
    private double quantity;
    /**
     * The selection flag is an int rather than a boolean and defaults to 0; neither the
     * three-argument constructor nor parcelJSONObject sets it.
     */
    private int isSelected;

    public LoadingAndDistribution() {
    }

    public LoadingAndDistribution(String itemcode, String itemname, double quantity) {
        this.itemcode = itemcode;
        this.itemname = itemname;
        this.quantity = quantity;
    }

    public int isSelected() {
        return isSelected;
    }

    public void setSelected(int selected) {
        isSelected = selected;
    }

    public String getItemcode() {
        return itemcode;
    }

    public void setItemcode(String itemcode) {
        this.itemcode = itemcode;
    }

    public String getItemname() {
        return itemname;
    }

    public void setItemname(String itemname) {
        this.itemname = itemname;
    }

    public double getQuantity() {
        return quantity;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    @Override
    public boolean parcelJSONObject(String JSON) {
        // The keys are read in order, so a missing or mistyped key returns false with earlier
        // fields already overwritten; for example, without "quantity" the new itemcode and
        // itemname are kept while quantity keeps its old value.
        try {
            JSONObject jsonObject = new JSONObject(JSON);
            itemcode = jsonObject.getString("itemcode");
            itemname = jsonObject.getString("itemname");
            quantity = jsonObject.getDouble("quantity");
        } catch (JSONException e) {
            return false;
        }

        return true;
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
