/*
 * Header of a production order read from a JSON response. parcelJSONObject fills every scalar
 * field from the key of the same name, and productionDetails is not touched here, so it stays as
 * the caller assigns it.
 */
package il.co.quatevo.old_lib.objects.production;

import il.co.quatevo.old_lib.objects.ESObject;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductionOrder implements Serializable, ESObject.Interface {

    public String Comments, DueDate, ItemCode, ItemName, PickRemarks, PostDate, StartDate, Status, Warehouse;
    public int DocNum;
    public boolean HasBatch, HasSerial;
    public double PlannedQty;
    public List<ProductionOrderDetails> productionDetails;

    @Override
    public boolean parcelJSONObject(String jsonObject) {
        try {
            // Keys are read in order with get* calls, which throw on a missing or mistyped key. If
            // "ItemCode" is absent, for example, Comments through HasSerial are already updated,
            // the rest keep their old values, and false is returned.
            JSONObject response = new JSONObject(jsonObject);
            Comments = response.getString("Comments");
            DocNum = response.getInt("DocNum");
            DueDate = response.getString("DueDate");
            HasBatch = response.getBoolean("HasBatch");
            HasSerial = response.getBoolean("HasSerial");
            ItemCode = response.getString("ItemCode");
            ItemName = response.getString("ItemName");
            PickRemarks = response.getString("PickRemarks");
            PlannedQty = response.getDouble("PlannedQty");
            PostDate = response.getString("PostDate");
            StartDate = response.getString("StartDate");
            Status = response.getString("Status");
            Warehouse = response.getString("Warehouse");

            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

    }

}
