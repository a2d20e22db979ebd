/*
 * Keeps a credit card record and a check record for a payment and moves them between three forms:
 * the inner objects in memory, one JSON string in private preferences, and a JSON reply that
 * carries an error code. The constructor creates both records empty and opens the preferences, so
 * an Activity must be given before any save or restore. saveToPrefrences and restoreFromPrefrences
 * work as a pair on one key, while createJSONObject and parcelJSONObject carry the full data with
 * nothing blanked. Both inner classes are non-static, so each of their instances belongs to an
 * enclosing BpPaymentDetails.
 */
package il.co.quatevo.objects;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import il.co.quatevo.old_lib.objects.ESObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds card and check details for the current receipt. Saving stores both as one JSON string
 * under "bp_payment_details_object" in the "current_receipt" preferences file, with the card
 * number and owner ID number left empty.
 */
public class BpPaymentDetails extends ESObject {

    /**
     * Card fields are written to and read from JSON under keys equal to their own field names, as
     * plain strings with no format check.
     */
    public class CreditCardDtl extends ESObject{
        public String CardValid;
        public String CrCardNum;
        public String OwnerIdNum;

        public CreditCardDtl() {
        }

        public CreditCardDtl(String cardValid, String crCardNum, String ownerIdNum) {
            CardValid = cardValid;
            CrCardNum = crCardNum;
            OwnerIdNum = ownerIdNum;
        }

        public String getCardValid() {
            return CardValid;
        }

        public void setCardValid(String cardValid) {
            CardValid = cardValid;
        }

        public String getCrCardNum() {
            return CrCardNum;
        }

        public void setCrCardNum(String crCardNum) {
            CrCardNum = crCardNum;
        }

        public String getOwnerIdNum() {
            return OwnerIdNum;
        }

        public void setOwnerIdNum(String ownerIdNum) {
            OwnerIdNum = ownerIdNum;
        }

        /**
         * JSONObject.put drops a key whose value is null, so a record with an unset field
         * serializes without that key, and parcelJSONObject on that output returns false.
         */
        @Override
        public JSONObject createJSONObject() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("CardValid" , this.CardValid);
                jsonObject.put("CrCardNum" , this.CrCardNum);
                jsonObject.put("OwnerIdNum" , this.OwnerIdNum);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        public boolean parcelJSONObject(String JSONObjectString) {
            try {
                JSONObject jsonObject = new JSONObject(JSONObjectString);
                this.CardValid = jsonObject.getString("CardValid");
                this.CrCardNum = jsonObject.getString("CrCardNum");
                this.OwnerIdNum = jsonObject.getString("OwnerIdNum");
            } catch (JSONException e) {
                return false;
            }
            return true;
        }

        @Override
        public ContentValues getContentValues() {
            return null;
        }
    }

    public class CheckDtl extends ESObject {
        public String BankCode;
        public String Country;
        public String DflAccount;
        public String DflBranch;

        public CheckDtl() {
        }

        public CheckDtl(String bankCode, String country, String dflAccount, String dflBranch) {
            BankCode = bankCode;
            Country = country;
            DflAccount = dflAccount;
            DflBranch = dflBranch;
        }

        public String getBankCode() {
            return BankCode;
        }

        public void setBankCode(String bankCode) {
            BankCode = bankCode;
        }

        public String getCountry() {
            return Country;
        }

        public void setCountry(String country) {
            Country = country;
        }

        public String getDflAccount() {
            return DflAccount;
        }

        public void setDflAccount(String dflAccount) {
            DflAccount = dflAccount;
        }

        public String getDflBranch() {
            return DflBranch;
        }

        public void setDflBranch(String dflBranch) {
            DflBranch = dflBranch;
        }

        @Override
        public JSONObject createJSONObject() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("BankCode" , this.BankCode);
                jsonObject.put("Country" , this.Country);
                jsonObject.put("DflAccount" , this.DflAccount);
                jsonObject.put("DflBranch" , this.DflBranch);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        /**
         * The same partial-update rule as the card record applies: a missing key leaves the fields
         * before it replaced and returns false.
         */
        @Override
        public boolean parcelJSONObject(String JSONObjectString) {
            try {
                JSONObject jsonObject = new JSONObject(JSONObjectString);
                this.BankCode = jsonObject.getString("BankCode");
                this.Country = jsonObject.getString("Country");
                this.DflAccount = jsonObject.getString("DflAccount");
                this.DflBranch = jsonObject.getString("DflBranch");
            } catch (JSONException e) {
                return false;
            }
            return true;
        }

        @Override
        public ContentValues getContentValues() {
            return null;
        }
    }

    /**
     * Both records are created in the constructor; the setters swap in a whole new object rather
     * than changing fields.
     */
    private CreditCardDtl creditCardDtl;
    private CheckDtl checkDtl;
    /**
     * This handle is opened once in the constructor and shared by save and restore.
     */
    private SharedPreferences sharedPreferences;

    public CreditCardDtl getCreditCardDtl() {
        return creditCardDtl;
    }

    public void setCreditCardDtl(CreditCardDtl creditCardDtl) {
        this.creditCardDtl = creditCardDtl;
    }

    public CheckDtl getCheckDtl() {
        return checkDtl;
    }

    public void setCheckDtl(CheckDtl checkDtl) {
        this.checkDtl = checkDtl;
    }

    public BpPaymentDetails(Activity activity) {
        creditCardDtl = new CreditCardDtl();
        checkDtl = new CheckDtl();
        sharedPreferences = activity.getSharedPreferences("current_receipt" , Context.MODE_PRIVATE);
    }


    /**
     * The blanking works on the fresh JSONObject that createJSONObject returns, so after saving,
     * the in-memory creditCardDtl still holds the real number and ID.
     */
    public boolean saveToPrefrences(){
        JSONObject jsonObject = new JSONObject();
        try {
            // The full card number and the owner's ID number are not kept on the device. They
            // are stored empty, and only the validity date is restored.
            jsonObject.put("creditCardDtl" , creditCardDtl.createJSONObject().put("CrCardNum" , "").put("OwnerIdNum" , ""));
            jsonObject.put("checkDtl" , checkDtl.createJSONObject());
            // commit() writes synchronously; its own boolean result is not part of what this
            // method returns, which comes from the JSON step alone.
            sharedPreferences.edit().putString("bp_payment_details_object" , jsonObject.toString()).commit();
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    /**
     * With nothing saved, the default empty string skips parsing and the method returns true with
     * both records untouched. Data written by saveToPrefrences restores CrCardNum and OwnerIdNum
     * as empty strings.
     */
    public boolean restoreFromPrefrences(){
        try {
            String restoredJSONString = sharedPreferences.getString("bp_payment_details_object" , "");
                if(restoredJSONString!=null && !restoredJSONString.isEmpty()){
                    JSONObject jsonObject = new JSONObject(restoredJSONString);

                    // The inner parse results are ignored, so false comes only from malformed JSON
                    // or a missing "creditCardDtl" or "checkDtl" object.
                    creditCardDtl.parcelJSONObject(jsonObject.getJSONObject("creditCardDtl").toString());
                    checkDtl.parcelJSONObject(jsonObject.getJSONObject("checkDtl").toString());
                }
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    /**
     * Unlike saveToPrefrences, this output keeps the full card number and owner ID.
     */
    @Override
    public JSONObject createJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("creditCardDtl" , this.creditCardDtl.createJSONObject());
            jsonObject.put("checkDtl" , this.checkDtl.createJSONObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Expects a reply shaped as an "Error" object holding "ErrorCode" beside the "creditCardDtl"
     * and "checkDtl" objects. A missing Error object returns false. A nonzero code skips both
     * records and still returns true, so true alone does not show that anything was loaded.
     */
    @Override
    public boolean parcelJSONObject(String JSONObjectString) {
        try {
            JSONObject jsonObject = new JSONObject(JSONObjectString);


            int ErrorCode = jsonObject.getJSONObject("Error").getInt("ErrorCode");

            if(ErrorCode == 0) {
                this.creditCardDtl.parcelJSONObject(jsonObject.getJSONObject("creditCardDtl").toString());
                this.checkDtl.parcelJSONObject(jsonObject.getJSONObject("checkDtl").toString());
            }
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    @Override
    public ContentValues getContentValues() {
        return null;
    }
}
