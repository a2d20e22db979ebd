/*
 * Holds one bank transfer (account, date and sum) and converts it to JSON, back from JSON and to
 * ContentValues, using the same three keys each way. A JSON round trip only works when the account
 * and date are non-null, because the parser needs every key.
 */
package il.co.quatevo.old_lib.objects.payment;

import android.content.ContentValues;

import il.co.quatevo.old_lib.objects.ESObject;

import org.json.JSONException;
import org.json.JSONObject;

public class BankTransfer extends ESObject {


    private String TransferAccount;
    private String TransferDate;
    private double TransferSum;


    public BankTransfer() {

    }

    public BankTransfer(String transferAccount, String transferDate, double transferSum) {

        TransferAccount = transferAccount;
        TransferDate = transferDate;
        TransferSum = transferSum;
    }


    public String getTransferAccount() {
        return TransferAccount;
    }

    public void setTransferAccount(String transferAccount) {
        TransferAccount = transferAccount;
    }

    public String getTransferDate() {
        return TransferDate;
    }

    public void setTransferDate(String transferDate) {
        TransferDate = transferDate;
    }

    public double getTransferSum() {
        return TransferSum;
    }

    public void setTransferSum(double transferSum) {
        TransferSum = transferSum;
    }

    @Override
    public JSONObject createJSONObject() {

        JSONObject jsonObject = new JSONObject();

        try {
            // A null account or date makes put drop that key rather than write JSON null. A NaN or
            // infinite sum makes put throw, and the empty catch then returns the object built so
            // far, without the sum.
            jsonObject.put("TransferAccount",TransferAccount);
            jsonObject.put("TransferDate",TransferDate);
            jsonObject.put("TransferSum",TransferSum);

        }catch (Exception e){
        }
        return jsonObject;
    }

    @Override
    public boolean parcelJSONObject(String str_json) {
        JSONObject json_object;
        try {
            // The strict getters are used, so any missing key ends in false. Fields read before
            // the missing key have already been overwritten: an input lacking only TransferSum
            // updates the account and date and still returns false.
            json_object = new JSONObject(str_json);

            TransferAccount = json_object.getString("TransferAccount");
            TransferDate = json_object.getString("TransferDate");
            TransferSum = json_object.getDouble("TransferSum");
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues content = new ContentValues();
        content.put("TransferAccount",TransferAccount);
        content.put("TransferDate",TransferDate);
        content.put("TransferSum",TransferSum);
        return content;
    }
}
