/*
 * One line of a production receipt, read from a JSON object that holds quantities, item identity
 * and unit-of-measure fields under keys equal to the field names.
 */
package il.co.quatevo.old_lib.objects.production;

import il.co.quatevo.old_lib.objects.ESObject;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductionReceiptDetails implements ESObject.Interface
{
    public double CmpltQty,PlannedQty,Quantity;
    public String ItemCode, ItemName;
    public int ItemType,BaseRef, UoMEntry;
    public String TranType, UoMCode;

    @Override
    public boolean parcelJSONObject(String jsonObject) {
        try {
            // All ten keys are required. The first get* call that finds a key missing or of the
            // wrong type throws, which leaves the later fields unchanged and gives false.
            JSONObject response = new JSONObject(jsonObject);
            BaseRef = response.getInt("BaseRef");
            CmpltQty = response.getDouble("CmpltQty");
            ItemCode = response.getString("ItemCode");
            ItemName = response.getString("ItemName");
            ItemType = response.getInt("ItemType");
            PlannedQty = response.getDouble("PlannedQty");
            Quantity = response.getDouble("Quantity");
            TranType = response.getString("TranType");
            UoMCode = response.getString("UoMCode");
            UoMEntry = response.getInt("UoMEntry");
            return true;

        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }
}
