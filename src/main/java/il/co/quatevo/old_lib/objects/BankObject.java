/*
 * A bank entry of name, code and country code. parcelJSONObject fills it from one JSON object,
 * getContentValues writes it as a three-column row, and toString renders the name above the code.
 * _id is not set by any method here.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

public class BankObject {

    public String BankName;
    public String BankCode;
    public String CountryCode;
    public int _id;

    public BankObject(){}

    public BankObject(String bankName, String bankCode, String countryCode) {
        BankName = bankName;
        BankCode = bankCode;
        CountryCode = countryCode;
    }

    public String getBankName() {
        return BankName;
    }

    public void setBankName(String bankName) {
        BankName = bankName;
    }

    public String getBankCode() {
        return BankCode;
    }

    public void setBankCode(String bankCode) {
        BankCode = bankCode;
    }

    public String getCountryCode() {
        return CountryCode;
    }

    public void setCountryCode(String countryCode) {
        CountryCode = countryCode;
    }

    public boolean parcelJSONObject(String jsonString){
        try{
            JSONObject jObj = new JSONObject(jsonString);
            BankName = jObj.getString("BankName");
            BankCode = jObj.getString("BankCode");
            // CountryCode is optional and falls back to an empty string. BankName and BankCode are
            // required, so a missing one returns false, and BankName may already be overwritten
            // when BankCode is the missing key.
            CountryCode = jObj.optString("CountryCode","");
            return true;
        }catch (JSONException e){
            return false;
        }
    }

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("bank_name",             BankName );
        values.put("bank_code",             BankCode);
        values.put("country_code",          CountryCode);
        return values;
    }

    public JSONObject createJSONObject(){
        return null;
    }

    /**
     * Joins the name and code with a newline. For example, BankName "Alpha" and BankCode "31" give
     * "Alpha" on one line and "31" on the next. A null field prints as the text "null".
     */
    @Override
    public String toString() {
        return BankName + "\n" + BankCode;
    }
}
