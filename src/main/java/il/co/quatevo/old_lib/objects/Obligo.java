/*
 * Holds a customer's credit and balance figures and the list of unrepaid cheques, parsed from one
 * JSON object. The figures are optional: missing numbers default to 0 and IsExceed defaults to
 * false. The "UnrepaidedCheckList" array is required. Each of its elements goes through the inner
 * UnRepaidCheques parser and is kept only when that parser succeeds.
 */
package il.co.quatevo.old_lib.objects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ESObject.Interface directly instead of extending ESObject, so it carries no inherited
 * state such as the token.
 */
public class Obligo implements ESObject.Interface, Serializable {

    public double CardDiscount;
    public double CreditLine;
    public double Cumulative_Balance;
    public boolean IsExceed;
    public double Obligo;
    public double ObligoDeviation;
    public double OpnInvTotal;
    public double Total_Card_Balance;
    public double Total_Open_Delivery_Note;
    public double Total_Open_Orders;
    public double Total_Undeposited_Cheques;
    public double Total_Unrepaided_Cheques;
    public List<UnRepaidCheques> unrepaidedCheckList;

    @Override
    public boolean parcelJSONObject(String json) {

        try {

            JSONObject jObject = new JSONObject(json);
            // optDouble yields the given 0 when the key is absent or its value cannot be read as a
            // number, so these assignments never throw.
            CardDiscount = jObject.optDouble("CardDiscount", 0);
            CreditLine = jObject.optDouble("CreditLine", 0);
            Cumulative_Balance = jObject.optDouble("Cumulative_Balance", 0);
            IsExceed = jObject.optBoolean("IsExceed");
            Obligo = jObject.optDouble("Obligo", 0);
            ObligoDeviation = jObject.optDouble("ObligoDeviation", 0);
            OpnInvTotal = jObject.optDouble("OpnInvTotal", 0);
            Total_Card_Balance = jObject.optDouble("Total_Card_Balance", 0);
            Total_Open_Delivery_Note = jObject.optDouble("Total_Open_Delivery_Note", 0);
            Total_Open_Orders = jObject.optDouble("Total_Open_Orders", 0);
            Total_Undeposited_Cheques = jObject.optDouble("Total_Undeposited_Cheques", 0);
            Total_Unrepaided_Cheques = jObject.optDouble("Total_Unrepaided_Cheques", 0);

            // The list is replaced on every parse and created before the array is read, so a
            // missing array still leaves an empty, non-null list while the method returns false.
            unrepaidedCheckList = new ArrayList<>();
            JSONArray jsonArray = jObject.getJSONArray("UnrepaidedCheckList");
            for (int i = 0; i < jsonArray.length(); i++) {
                UnRepaidCheques unRepaidCheques = new UnRepaidCheques();
                // A failing element is skipped, so the list can be shorter than the array; for
                // example, three elements, one without "CheckKey", give two entries.
                if (unRepaidCheques.parcelJSONObject(jsonArray.get(i).toString()))
                    unrepaidedCheckList.add(unRepaidCheques);
            }

        } catch (JSONException o) {
            o.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Being a non-static inner class, each instance needs an enclosing Obligo, which is why it is
     * created inside parcelJSONObject.
     */
    public class UnRepaidCheques implements ESObject.Interface {

        public String CheckDate;
        public int CheckKey;
        public long CheckNumber;
        public double CheckSum;

        @Override
        public boolean parcelJSONObject(String json) {

            try {

                JSONObject jObject = new JSONObject(json);
                // CheckDate, CheckKey and CheckNumber are required and any one missing fails the
                // element, while CheckSum defaults to 0; CheckNumber is read as a long, so values
                // beyond the int range still parse.
                CheckDate = jObject.getString("CheckDate");
                CheckKey = jObject.getInt("CheckKey");
                CheckNumber = jObject.getLong("CheckNumber");
                CheckSum = jObject.optDouble("CheckSum", 0);

            } catch (JSONException o) {
                o.printStackTrace();
                return false;
            }

            return true;

        }
    }

}
