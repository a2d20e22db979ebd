/*
 * Represents a credit card payment line and converts it to JSON, back from JSON and to
 * ContentValues, all keyed by the field names. It holds the card number, validity, owner id and
 * phone, the amounts, the number of payments, a voucher and two integer codes. Parsing is strict:
 * each of the ten keys must be present with a usable value, or parcelJSONObject returns false.
 * Because createJSONObject leaves out keys for null strings, an instance with any null string
 * field does not survive a JSON round trip through this class.
 */
package il.co.quatevo.old_lib.objects.payment;

import android.content.ContentValues;

import il.co.quatevo.old_lib.objects.ESObject;

import org.json.JSONException;
import org.json.JSONObject;

public class Credit_Card extends ESObject {


    private String CreditCardNumber;
    private String CardValidUntil;
    private String OwnerIdNum;
    private String OwnerPhone;
    private int CreditCard;
    private double CreditSum;
    private int NumOfPayments;
    private int FirstPaymentSum;
    private String VoucherNum;
    /**
     * PaymentCode is not a constructor parameter, so it stays 0 until setPaymentCode is called,
     * yet the parser still requires it.
     */
    private int PaymentCode;

    public Credit_Card() {

    }

    public Credit_Card(String creditCardNumber, String cardValidUntil, String ownerIdNum,
                       String ownerPhone, int creditCard, double creditSum, int numOfPayments,
                       int firstPaymentSum, String voucherNum) {

        CreditCardNumber = creditCardNumber;
        CardValidUntil = cardValidUntil;
        OwnerIdNum = ownerIdNum;
        OwnerPhone = ownerPhone;
        CreditCard = creditCard;
        CreditSum = creditSum;
        NumOfPayments = numOfPayments;
        FirstPaymentSum = firstPaymentSum;
        VoucherNum = voucherNum;
    }


    public String getCreditCardNumber() {
        return CreditCardNumber;
    }

    public void setCreditCardNumber(String creditCardNumber) {
        CreditCardNumber = creditCardNumber;
    }

    public String getCardValidUntil() {
        return CardValidUntil;
    }

    public void setCardValidUntil(String cardValidUntil) {
        CardValidUntil = cardValidUntil;
    }

    public String getOwnerIdNum() {
        return OwnerIdNum;
    }

    public void setOwnerIdNum(String ownerIdNum) {
        OwnerIdNum = ownerIdNum;
    }

    public String getOwnerPhone() {
        return OwnerPhone;
    }

    public void setOwnerPhone(String ownerPhone) {
        OwnerPhone = ownerPhone;
    }

    public int getCreditCard() {
        return CreditCard;
    }

    public void setCreditCard(int creditCard) {
        CreditCard = creditCard;
    }

    public double getCreditSum() {
        return CreditSum;
    }

    public void setCreditSum(double creditSum) {
        CreditSum = creditSum;
    }

    public int getNumOfPayments() {
        return NumOfPayments;
    }

    public void setNumOfPayments(int numOfPayments) {
        NumOfPayments = numOfPayments;
    }

    public int getFirstPaymentSum() {
        return FirstPaymentSum;
    }

    public void setFirstPaymentSum(int firstPaymentSum) {
        FirstPaymentSum = firstPaymentSum;
    }

    public String getVoucherNum() {
        return VoucherNum;
    }

    public void setVoucherNum(String voucherNum) {
        VoucherNum = voucherNum;
    }

    public int getPaymentCode() {
        return PaymentCode;
    }

    public void setPaymentCode(int paymentCode) {
        PaymentCode = paymentCode;
    }

    @Override
    public JSONObject createJSONObject() {

        JSONObject jsonObject = new JSONObject();

        try {
            // Keys are written in field order. A NaN or infinite CreditSum makes put throw, and
            // the empty catch then leaves out CreditSum and the four keys after it. That output is
            // in turn rejected by this class's own parser.
            jsonObject.put("CreditCardNumber",CreditCardNumber);
            jsonObject.put("CardValidUntil",CardValidUntil);
            jsonObject.put("OwnerIdNum",OwnerIdNum);
            jsonObject.put("OwnerPhone",OwnerPhone);
            jsonObject.put("CreditCard",CreditCard);
            jsonObject.put("CreditSum",CreditSum);
            jsonObject.put("NumOfPayments",NumOfPayments);
            jsonObject.put("FirstPaymentSum",FirstPaymentSum);
            jsonObject.put("VoucherNum",VoucherNum);
            jsonObject.put("PaymentCode",PaymentCode);

        }catch (Exception e){
        }
        return jsonObject;
    }

    @Override
    public boolean parcelJSONObject(String str_json) {
        JSONObject json_object;
        try {
            json_object = new JSONObject(str_json);
            // Fields are assigned one at a time, so a failure partway through leaves the earlier
            // fields updated. With only PaymentCode missing, the first nine fields take the new
            // values and the method still returns false.
            CreditCardNumber = json_object.getString("CreditCardNumber");
            CardValidUntil = json_object.getString("CardValidUntil");
            OwnerIdNum = json_object.getString("OwnerIdNum");
            OwnerPhone = json_object.getString("OwnerPhone");
            CreditCard = json_object.getInt("CreditCard");
            CreditSum = json_object.getDouble("CreditSum");
            NumOfPayments = json_object.getInt("NumOfPayments");
            // FirstPaymentSum is an int while CreditSum is a double, so getInt here truncates a
            // fractional value such as 10.7 to 10 instead of failing.
            FirstPaymentSum = json_object.getInt("FirstPaymentSum");
            VoucherNum = json_object.getString("VoucherNum");
            PaymentCode= json_object.getInt("PaymentCode");
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    @Override
    public ContentValues getContentValues() {
        // Null strings are put as they are, so the ContentValues keep all ten keys even where
        // createJSONObject would drop one.
        ContentValues content = new ContentValues();
        content.put("CreditCardNumber",CreditCardNumber);
        content.put("CardValidUntil",CardValidUntil);
        content.put("OwnerIdNum",OwnerIdNum);
        content.put("OwnerPhone",OwnerPhone);
        content.put("CreditCard",CreditCard);
        content.put("CreditSum",CreditSum);
        content.put("NumOfPayments",NumOfPayments);
        content.put("FirstPaymentSum",FirstPaymentSum);
        content.put("VoucherNum",VoucherNum);
        content.put("PaymentCode",PaymentCode);
        return content;
    }
}
