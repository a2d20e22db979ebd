/*
 * Builds a growable list of UDF1TableMain entries from a JSON response. parcelJSONObject checks
 * the "Error" object first and, only when its "ErrorCode" is 0, walks the "udf_list" array,
 * passing each element's text to a new UDF1TableMain and appending it; the two ESObject output
 * hooks return null.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import il.co.quatevo.old_lib.objects.udf.UDF1TableMain;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UDF1List extends ESObject
{
    public UDF1List()
    {
        // Starts with an empty list so parcelJSONObject can append without a null check.
        udf1Objects = new ArrayList<>();
    }

    /**
     * Keeps the given list itself; it must be non-null before parcelJSONObject runs, since that
     * method appends to it.
     */
    public UDF1List(ArrayList<UDF1TableMain> udf1Objects) {
        this.udf1Objects = udf1Objects;
    }

    private ArrayList<UDF1TableMain> udf1Objects;

    public ArrayList<UDF1TableMain> getUdf1Objects() {
        return udf1Objects;
    }

    public void setUdf1Objects(ArrayList<UDF1TableMain> udf1Objects) {
        this.udf1Objects = udf1Objects;
    }

    @Override
    public boolean parcelJSONObject(String json) {
        try {
            JSONObject jsonList = new JSONObject(json);
            JSONObject error = jsonList.getJSONObject("Error");
            int errorCode = error.getInt("ErrorCode");
            if (errorCode == 0) {

                JSONArray packList = jsonList.getJSONArray("udf_list")

                        ;

                // Entries are added to whatever the list already holds, so parsing two responses
                // into one object keeps both sets.
                for (int i = 0; i < packList.length(); i++){
                    UDF1TableMain udf1TableMain = new UDF1TableMain();
                    udf1TableMain.parcelJSONObject(packList.get(i).toString());
                    this.udf1Objects.add(udf1TableMain);
                }
                return true;
            }else {
                return false;
            }
        } catch (JSONException e) {
            return false;
        }
    }

    @Override
    public ContentValues getContentValues() {
        return null;
    }

    @Override
    public JSONObject createJSONObject() {
        return null;
    }
}
