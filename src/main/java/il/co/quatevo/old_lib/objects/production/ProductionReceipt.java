/*
 * Header of a production receipt parsed from JSON. parcelJSONObject sets the five scalar fields
 * and leaves productionDetails for the caller to fill.
 */
package il.co.quatevo.old_lib.objects.production;

import il.co.quatevo.old_lib.objects.ESObject;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductionReceipt implements Serializable, ESObject.Interface
{
    public String Comments, DueDate, JournalMemo, Ref2;
    public int DocNum;
    public List<ProductionReceiptDetails> productionDetails;

    @Override
    public boolean parcelJSONObject(String jsonObject)
    {
        try
        {
            // Fields are assigned in order, so a missing "JournalMemo" leaves Comments, DocNum and
            // DueDate updated and returns false.
            JSONObject response = new JSONObject(jsonObject);
            Comments = response.getString("Comments");
            DocNum = response.getInt("DocNum");
            DueDate = response.getString("DueDate");
            JournalMemo = response.getString("JournalMemo");
            Ref2 = response.getString("Ref2");

            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

}
