/*
 * Represents one payment-terms entry (extra days and months, due-month setting, group name and
 * number) and, through ESObject, converts it to and from JSON and to ContentValues.
 * CreditLimitList relies on createJSONObject and parcelJSONObject for each element of its list.
 * The JSON keys match the field names, while the ContentValues keys start lowercase, and _id
 * appears in neither.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditLimit extends ESObject {

    public int _id;
    public int ExtraDays;
    public int ExtraMonth;
    public String PayDuMonth;
    public String PaymentTermsGroupName;
    public String PaymentTermsGroupNum;

    /**
     * Leaves the ints at 0 and the strings at null until parcelJSONObject or the setters fill
     * them.
     */
    public CreditLimit() {
    }

    public CreditLimit(int extraDays, int extraMonth, String payDuMonth, String paymentTermsGroupName, String paymentTermsGroupNum) {
        ExtraDays = extraDays;
        ExtraMonth = extraMonth;
        PayDuMonth = payDuMonth;
        PaymentTermsGroupName = paymentTermsGroupName;
        PaymentTermsGroupNum = paymentTermsGroupNum;
    }

    public int getExtraDays() {
        return ExtraDays;
    }

    public void setExtraDays(int extraDays) {
        ExtraDays = extraDays;
    }

    public int getExtraMonth() {
        return ExtraMonth;
    }

    public void setExtraMonth(int extraMonth) {
        ExtraMonth = extraMonth;
    }

    public String getPayDuMonth() {
        return PayDuMonth;
    }

    public void setPayDuMonth(String payDuMonth) {
        PayDuMonth = payDuMonth;
    }

    public String getPaymentTermsGroupName() {
        return PaymentTermsGroupName;
    }

    public void setPaymentTermsGroupName(String paymentTermsGroupName) {
        PaymentTermsGroupName = paymentTermsGroupName;
    }

    public String getPaymentTermsGroupNum() {
        return PaymentTermsGroupNum;
    }

    public void setPaymentTermsGroupNum(String paymentTermsGroupNum) {
        PaymentTermsGroupNum = paymentTermsGroupNum;
    }

    /**
     * Writes the five data fields without a token; null strings are dropped by put. On
     * JSONException it returns null instead of a partly filled object, so a caller putting the
     * result into an array can receive null.
     */
    @Override
    public JSONObject createJSONObject() {

        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("ExtraDays", ExtraDays);
            jsonObject.put("ExtraMonth", ExtraMonth);
            jsonObject.put("PayDuMonth", PayDuMonth);
            jsonObject.put("PaymentTermsGroupName", PaymentTermsGroupName);
            jsonObject.put("PaymentTermsGroupNum", PaymentTermsGroupNum);

        } catch (JSONException e) {
            return null;
        }
        return jsonObject;
    }

    /**
     * Reads five required keys in order; ExtraDays and ExtraMonth use getInt, so they must parse
     * as ints, otherwise JSONException gives false. Fields read before a missing or bad key stay
     * overwritten.
     */
    @Override
    public boolean parcelJSONObject(String creditList) {

        JSONObject jsonCredit;
        try {
            jsonCredit = new JSONObject(creditList);

            ExtraDays = jsonCredit.getInt("ExtraDays");
            ExtraMonth = jsonCredit.getInt("ExtraMonth");
            PayDuMonth = jsonCredit.getString("PayDuMonth");
            PaymentTermsGroupName = jsonCredit.getString("PaymentTermsGroupName");
            PaymentTermsGroupNum = jsonCredit.getString("PaymentTermsGroupNum");

        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    /**
     * Keys are lowerCamel ("extraDays" and so on) and differ in case from the JSON keys, so a row
     * can't be built by reusing the JSON names.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();

        cv.put("extraDays", ExtraDays);
        cv.put("extraMonth", ExtraMonth);
        cv.put("payDuMonth", PayDuMonth);
        cv.put("paymentTermsGroupName", PaymentTermsGroupName);
        cv.put("paymentTermsGroupNum", PaymentTermsGroupNum);

        return cv;
    }
}
