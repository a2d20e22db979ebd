/*
 * Describes one check (account, bank, branch, number, sum, details, due date and a transferable
 * flag) and moves it between JSON, ContentValues and fields. Unlike the other payment types in
 * this package, its parsing is lenient: every key is optional and falls back to a default, so
 * parcelJSONObject fails only on malformed JSON text. The transferable flag travels under the key
 * Trnsfrable in both JSON and ContentValues, so any reader of the stored data must use that
 * spelling.
 */
package il.co.quatevo.old_lib.objects.payment;

import android.content.ContentValues;

import il.co.quatevo.old_lib.objects.ESObject;

import org.json.JSONException;
import org.json.JSONObject;

public class Check extends ESObject {



    private String AccounttNum;
    private String CountryCode;
    private String BankCode;
    private String Branch;
    private long CheckNumber;
    private double CheckSum;
    private String Details;
    private String DueDate;
    /**
     * The eight-argument constructor does not set this, so it stays false until setTransferable is
     * called.
     */
    private boolean Transferable;

    public Check() {
    }

    public Check(String accounttNum, String countryCode, String bankCode, String branch,
                 long checkNumber, double checkSum, String details, String dueDate) {

        AccounttNum = accounttNum;
        CountryCode = countryCode;
        BankCode = bankCode;
        Branch = branch;
        CheckNumber = checkNumber;
        CheckSum = checkSum;
        Details = details;
        DueDate= dueDate;

    }

    //Getters and Setters
    public String getAccounttNum() {
        return AccounttNum;
    }

    public void setAccounttNum(String accounttNum) {
        AccounttNum = accounttNum;
    }

    public String getCountryCode() {
        return CountryCode;
    }

    public void setCountryCode(String countryCode) {
        CountryCode = countryCode;
    }

    public String getBankCode() {
        return BankCode;
    }

    public void setBankCode(String bankCode) {
        BankCode = bankCode;
    }

    public String getBranch() {
        return Branch;
    }

    public void setBranch(String branch) {
        Branch = branch;
    }

    public long getCheckNumber() {
        return CheckNumber;
    }

    public void setCheckNumber(long checkNumber) {
        CheckNumber = checkNumber;
    }

    public double getCheckSum() {
        return CheckSum;
    }

    public void setCheckSum(double checkSum) {
        CheckSum = checkSum;
    }

    public String getDetails() {
        return Details;
    }

    public void setDetails(String details) {
        Details = details;
    }

    public String getDueDate() {
        return DueDate;
    }

    public void setDueDate(String dueDate) {
        DueDate = dueDate;
    }

    public boolean isTransferable() {
        return Transferable;
    }

    public void setTransferable(boolean transferable) {
        Transferable = transferable;
    }

    @Override
    public JSONObject createJSONObject() {

        JSONObject jsonObject = new JSONObject();

        try {
            // Null string fields are dropped by put rather than written as JSON null, so parsing
            // the output gives an empty string for them through optString.
            jsonObject.put("AccounttNum",AccounttNum);
            jsonObject.put("CountryCode",CountryCode);
            jsonObject.put("BankCode",BankCode);
            jsonObject.put("Branch",Branch);
            jsonObject.put("CheckNumber",CheckNumber);
            // put throws on a NaN CheckSum, and the empty catch would then skip every key after
            // it. A check parsed without CheckSum therefore serializes without the CheckSum key.
            if (!Double.isNaN(CheckSum)) {
                jsonObject.put("CheckSum",CheckSum);
            }
            jsonObject.put("Details",Details);
            jsonObject.put("DueDate", DueDate);
            jsonObject.put("Trnsfrable",Transferable);
        }catch (Exception e){
        }
        return jsonObject;
    }

    @Override
    public boolean parcelJSONObject(String str_json) {
        JSONObject json_object;
        try {
            // Only this constructor can throw. Each opt call below uses a default for a missing or
            // mismatched key: an empty string for text, 0 for CheckNumber, NaN for CheckSum and
            // false for Trnsfrable. For example, {"CheckNumber":"12"} gives CheckNumber 12 through
            // string coercion and CheckSum NaN.
            json_object = new JSONObject(str_json);
            AccounttNum = json_object.optString("AccounttNum");
            CountryCode = json_object.optString("CountryCode");
            BankCode = json_object.optString("BankCode");
            Branch = json_object.optString("Branch");
            CheckNumber = json_object.optLong("CheckNumber");
            CheckSum = json_object.optDouble("CheckSum");
            Details = json_object.optString("Details");
            DueDate = json_object.optString("DueDate");
            Transferable = json_object.optBoolean("Trnsfrable");
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    @Override
    public ContentValues getContentValues() {
        // Stores the raw field values, keeping a NaN CheckSum as it is, whereas createJSONObject
        // leaves that key out.
        ContentValues content = new ContentValues();
        content.put("AccounttNum",AccounttNum);
        content.put("CountryCode",CountryCode);
        content.put("BankCode",BankCode);
        content.put("Branch",Branch);
        content.put("CheckNumber",CheckNumber);
        content.put("CheckSum",CheckSum);
        content.put("Details",Details);
        content.put("DueDate",DueDate);
        content.put("Trnsfrable",Transferable);
        return content;
    }



}
