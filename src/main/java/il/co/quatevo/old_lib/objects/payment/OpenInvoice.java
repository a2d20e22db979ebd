/*
 * Links a payment to one invoice through an integer type and document entry, plus the amount
 * applied to it, and converts that triple to and from JSON and ContentValues. Payment compares
 * instances by DocEntry alone when adding or removing them, and builds them from its
 * openInvoiceList array when parsing.
 */
package il.co.quatevo.old_lib.objects.payment;

import android.content.ContentValues;

import il.co.quatevo.old_lib.objects.ESObject;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenInvoice extends ESObject {

    public OpenInvoice() {}

    public OpenInvoice(int invoiceType, int docEntry, double sumApplied) {
        super();
        InvoiceType = invoiceType;
        DocEntry = docEntry;
        SumApplied = sumApplied;
    }

    private int InvoiceType;
    private int DocEntry;
    private double SumApplied;



    public int getInvoiceType() {
        return InvoiceType;
    }

    public void setInvoiceType(int invoiceType) {
        InvoiceType = invoiceType;
    }

    public int getDocEntry() {
        return DocEntry;
    }

    public void setDocEntry(int docEntry) {
        DocEntry = docEntry;
    }

    public double getSumApplied() {
        return SumApplied;
    }

    public void setSumApplied(double sumApplied) {
        SumApplied = sumApplied;
    }

    @Override
    public JSONObject createJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("InvoiceType",InvoiceType);
            jsonObject.put("DocEntry",DocEntry);
            // All three fields are primitives, so only a NaN or infinite SumApplied can make put
            // throw. Because it is written last, only that key is then lost.
            jsonObject.put("SumApplied",SumApplied);
        }catch (Exception e){
        }
        return jsonObject;
    }

    @Override
    public boolean parcelJSONObject(String str_json) {
        JSONObject json_object;
        try {
            json_object = new JSONObject(str_json);
            // All three keys are required. getInt accepts an integral string such as "42" and
            // truncates 3.9 to 3. A missing key returns false after any earlier fields have
            // already been set.
            InvoiceType = json_object.getInt("InvoiceType");
            DocEntry = json_object.getInt("DocEntry");
            SumApplied = json_object.getDouble("SumApplied");
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues content = new ContentValues();
        content.put("InvoiceType", InvoiceType);
        content.put("DocEntry",DocEntry);
        content.put("SumApplied",SumApplied);
        return content;
    }
}
