/*
 * Holds one receipt summary: customer code and name, document and due dates as strings, document
 * number, total, payment method and a second reference. Only parcelJSONObject is implemented.
 * createJSONObject and getContentValues return null, so data comes in from JSON only.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Receipt extends ESObject implements Serializable {
    private String cardCode;
    private String cardName;

    private String docDate;
    private String docDueDate;

    private int documentNumber;
    private double documentTotal;

    private String PaymentMethod;
    private String Ref2;


    public String getCardCode() {
        return cardCode;
    }

    public void setCardCode(String cardCode) {
        this.cardCode = cardCode;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getDocDate() {
        return docDate;
    }

    public void setDocDate(String docDate) {
        this.docDate = docDate;
    }

    public String getDocDueDate() {
        return docDueDate;
    }

    public void setDocDueDate(String docDueDate) {
        this.docDueDate = docDueDate;
    }

    public int getDocumentNumber() {
        return documentNumber;
    }

    public void setDocumentNumber(int documentNumber) {
        this.documentNumber = documentNumber;
    }

    public double getDocumentTotal() {
        return documentTotal;
    }

    public void setDocumentTotal(double documentTotal) {
        this.documentTotal = documentTotal;
    }

    public String getPaymentMethod() {
        return PaymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        PaymentMethod = paymentMethod;
    }

    public String getRef2() {
        return Ref2;
    }

    public void setRef2(String ref2) {
        Ref2 = ref2;
    }

    @Override
    public boolean parcelJSONObject(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            this.cardCode = obj.getString("CardCode");
            this.cardName = obj.getString("CardName");
            this.docDate = obj.getString("DocDate");
            this.docDueDate = obj.getString("DocDueDate");
            this.documentNumber = obj.getInt("DocNum");
            this.documentTotal = obj.getDouble("DocTotal");

            // Optional: a missing PaymentMethod becomes an empty string rather than a failure.
            this.PaymentMethod = obj.optString("PaymentMethod");
            // isNull is true both for an absent key and for an explicit JSON null, so either case
            // stores an empty string.
            this.Ref2 = obj.isNull("Ref2") ? "" : obj.optString("Ref2");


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
