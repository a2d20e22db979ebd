/*
 * Wraps a single cash sum, serializes it to a one-key JSON object or to ContentValues, and parses
 * the same key back.
 */
package il.co.quatevo.old_lib.objects.payment;

import android.content.ContentValues;

import il.co.quatevo.old_lib.objects.ESObject;

import org.json.JSONException;
import org.json.JSONObject;

public class Cash extends ESObject {

    private double CashSum;

    public Cash() {
    }

    public Cash(double cashSum) {
        CashSum = cashSum;
    }

    public double getCashSum() {
        return CashSum;
    }

    public void setCashSum(double cashSum) {
        CashSum = cashSum;
    }

    @Override
    public JSONObject createJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            // A NaN or infinite sum makes put throw, and the empty catch then returns an empty
            // object.
            jsonObject.put("CashSum",CashSum);

        }catch (Exception e){
        }

        return jsonObject;

    }

    @Override
    public boolean parcelJSONObject(String str_json) {
        JSONObject json_object;
        try {
            // A missing or non-numeric CashSum returns false and leaves the current sum unchanged.
            // getDouble also accepts a numeric string such as "12.5".
            json_object = new JSONObject(str_json);

            CashSum = json_object.getDouble("CashSum");


        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues content = new ContentValues();
        content.put("CashSum",CashSum);
        return content;
    }
}
