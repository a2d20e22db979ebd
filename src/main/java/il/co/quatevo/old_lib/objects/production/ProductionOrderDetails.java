/*
 * One component line of a production order, filled from a JSON object whose keys match the field
 * names.
 */
package il.co.quatevo.old_lib.objects.production;

import il.co.quatevo.old_lib.objects.ESObject;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductionOrderDetails implements Serializable, ESObject.Interface
{
    public double BaseQty, IssuedQty, PlannedQty;
    public String ItemCode, ItemName;
    public int LineNum;
    public boolean checked;

    @Override
    public boolean parcelJSONObject(String jsonObject)
    {
        try
        {
            // Each get* call throws on a missing or wrongly typed key, which stops parsing there
            // and returns false. The checked flag is never read from JSON and keeps its current
            // value.
            JSONObject response = new JSONObject(jsonObject);
            BaseQty = response.getDouble("BaseQty");
            IssuedQty = response.getDouble("IssuedQty");
            ItemCode = response.getString("ItemCode");
            ItemName = response.getString("ItemName");
            LineNum = response.getInt("LineNum");
            PlannedQty = response.getDouble("PlannedQty");
            return true;

        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }
}
