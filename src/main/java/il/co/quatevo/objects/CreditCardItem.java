/*
 * Holds one credit card choice that can only be filled from JSON, since createJSONObject and
 * getContentValues return null.
 */
package il.co.quatevo.objects;

import android.content.ContentValues;

import il.co.quatevo.old_lib.objects.ESObject;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditCardItem extends ESObject {
    private String AccountCode;
    private String CreditCardName;
    private int CreditCard_Id;

    public CreditCardItem(String AccountCode, String CreditCardName, int creditCard_Id) {
        this.AccountCode = AccountCode;
        this.CreditCardName = CreditCardName;
        this.CreditCard_Id = creditCard_Id;
    }

    public CreditCardItem() {

    }

    public String getAccountCode() {
        return AccountCode;
    }

    public void setAccountCode(String AccountCode) {
        this.AccountCode = AccountCode;
    }

    public String getCreditCardName() {
        return CreditCardName;
    }

    public void setCreditCardName(String CreditCardName) {
        this.CreditCardName = CreditCardName;
    }

    public int getCreditCard_Id() {
        return CreditCard_Id;
    }

    public void setCreditCard_Id(int CreditCard_Id) {
        this.CreditCard_Id = CreditCard_Id;
    }

    /**
     * All three keys are required: a missing one returns false with the fields before it already
     * replaced. getInt also accepts a numeric string such as "12" for CreditCard_Id, but a
     * non-numeric value fails.
     */
    @Override
    public boolean parcelJSONObject(String JSONObjectString) {
        try {
            JSONObject jsonObject = new JSONObject(JSONObjectString);
            this.AccountCode = jsonObject.getString("AccountCode");
            this.CreditCardName = jsonObject.getString("CreditCardName");
            this.CreditCard_Id = jsonObject.getInt("CreditCard_Id");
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
