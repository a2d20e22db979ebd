/*
 * Models one open document balance on a receipt. parcelJSONObject fills it from a server JSON
 * object, and createJSONObject builds a smaller outgoing object. The two directions differ:
 * reading takes eight keys, writing sends four, and OpenBalance goes out under SumApplied. The
 * checked flag is held only in memory, and no method here reads or writes it as JSON.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class RecieptOpenBalances extends ESObject {
    private int DocEntry;
    private int DocNum;
    private int InvoiceType;
    private int LineId;
    @SuppressWarnings("FieldCanBeLocal")
    private double OpenBalance;
    @SuppressWarnings("FieldCanBeLocal")
    private double Paid;
    private boolean checked;
    @SuppressWarnings("FieldCanBeLocal")
    private String Date;
    @SuppressWarnings("FieldCanBeLocal")
    private String DueDate;

    public RecieptOpenBalances() {
    }

    /**
     * Sets the values createJSONObject sends, except LineId, which stays 0; e.g. (13, 500, 120.5)
     * serialises as InvoiceType 13, DocEntry 500, SumApplied 120.5 and LineId 0.
     */
    public RecieptOpenBalances(int invoiceType, int docEntry, double openBalance) {
        InvoiceType = invoiceType;
        DocEntry = docEntry;
        OpenBalance = openBalance;
    }

    public RecieptOpenBalances(int docEntry, int docNum, int invoiceType, int lineId, double openBalance, double paid) {
        DocEntry = docEntry;
        DocNum = docNum;
        InvoiceType = invoiceType;
        LineId = lineId;
        OpenBalance = openBalance;
        Paid = paid;
    }

    public String getDate() {
        return Date;
    }

    public String getDueDate() {
        return DueDate;
    }

    public void setDueDate(String dueDate) {
        DueDate = dueDate;
    }

    public void setDate(String date) {
        Date = date;
    }

    public int getDocEntry() {
        return DocEntry;
    }

    public void setDocEntry(int docEntry) {
        DocEntry = docEntry;
    }

    public int getDocNum() {
        return DocNum;
    }

    public void setDocNum(int docNum) {
        DocNum = docNum;
    }

    public int getInvoiceType() {
        return InvoiceType;
    }

    public void setInvoiceType(int invoiceType) {
        InvoiceType = invoiceType;
    }

    public int getLineId() {
        return LineId;
    }

    public void setLineId(int lineId) {
        LineId = lineId;
    }

    public double getOpenBalance() {
        return OpenBalance;
    }

    public void setOpenBalance(double openBalance) {
        OpenBalance = openBalance;
    }

    public double getPaid() {
        return Paid;
    }

    public void setPaid(double paid) {
        Paid = paid;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public JSONObject createJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("InvoiceType", InvoiceType);
            jsonObject.put("DocEntry", DocEntry);
            // The current open balance is written as the applied sum; Paid, DocNum and both dates
            // are left out.
            jsonObject.put("SumApplied", OpenBalance);
            jsonObject.put("LineId", LineId);
        } catch (Exception e) {
            // Any failure is printed and swallowed, so the caller gets whatever keys were put
            // before it.
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public boolean parcelJSONObject(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);

            // Fields are assigned in order, so a failure part-way leaves the earlier ones already
            // overwritten even though false is returned.
            Date = jsonObject.getString("Date");
            // DueDate is the only optional key; every other key here is required, and a missing
            // one throws, which returns false.
            DueDate = jsonObject.optString("DueDate");
            DocEntry = jsonObject.getInt("DocEntry");
            DocNum = jsonObject.getInt("DocNum");
            InvoiceType = jsonObject.getInt("InvoiceType");
            LineId = jsonObject.getInt("LineId");
            OpenBalance = jsonObject.getDouble("OpenBalance");
            Paid = jsonObject.getDouble("Paid");

            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    @Override
    public ContentValues getContentValues() {
        // There is no database mapping for this type; callers get null.
        return null;
    }
}
