package il.co.quatevo.objects;

import android.content.ContentValues;

import il.co.quatevo.old_lib.objects.ESObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A currency and its rate, an entry of the item price reply's "CurrencyList".
 */
public class CurrencyList extends ESObject {

    private String CurrencyCode;
    private double CurrencyRate;

    public String getCurrencyCode() {
        return CurrencyCode;
    }

    public double getCurrencyRate() {
        return CurrencyRate;
    }

    /**
     * Reads "CurrencyCode" and "CurrencyRate"; a missing key returns false.
     */
    @Override
    public boolean parcelJSONObject(String jsonStr) {
        try {
            JSONObject object = new JSONObject(jsonStr);
            CurrencyCode = object.getString("CurrencyCode");
            CurrencyRate = object.getDouble("CurrencyRate");
            return true;
        } catch (JSONException e) {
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
