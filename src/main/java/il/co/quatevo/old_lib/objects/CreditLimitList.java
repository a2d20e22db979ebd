/*
 * Holds a list of CreditLimit entries plus the inherited token, building a request body from them
 * and filling itself from a server reply. Parsing checks Error.ErrorCode first and then appends
 * one CreditLimit per array element. Gson annotations map the same keys for Gson-based conversion.
 * getContentValues returns null, so the list itself can't be stored as a row.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreditLimitList extends ESObject {

    @SerializedName("creditList")
    private ArrayList<CreditLimit> creditList;

    @SerializedName("Error")
    private ErrorObject.Error error;

    public CreditLimitList() {
        creditList = new ArrayList<>();
    }

    public CreditLimitList(ArrayList<CreditLimit> creditList) {
        this.creditList = creditList;
    }

    public ArrayList<CreditLimit> getCreditList() {
        return creditList;
    }

    public void setCreditList(ArrayList<CreditLimit> creditList) {
        this.creditList = creditList;
    }

    public ErrorObject.Error getError() {
        return error;
    }

    @Override
    public JSONObject createJSONObject() {

        // Each array element is that CreditLimit's own createJSONObject result, its five fields
        // without a token; the token appears only once, at the top level.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Token", super.getToken());

            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < creditList.size(); i++) {
                jsonArray.put(creditList.get(i).createJSONObject());
            }

            jsonObject.put("creditList", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Returns false on a non-zero ErrorCode before touching the list, and on any missing top-level
     * key. Entries are appended to the existing list, and an entry whose own parse fails is still
     * added with the fields read so far. The error field is not assigned here.
     */
    @Override
    public boolean parcelJSONObject(String creditList_obj) {

        JSONObject jsonCreditList;
        try {
            jsonCreditList = new JSONObject(creditList_obj);

            JSONObject error = jsonCreditList.getJSONObject("Error");
            int errorCode = error.getInt("ErrorCode");

            if (errorCode != 0) {
                return false;
            }

            JSONArray jsonArray = jsonCreditList.getJSONArray("creditList");

            for (int i = 0; i < jsonArray.length(); i++) {
                CreditLimit creditLimit = new CreditLimit();
                creditLimit.parcelJSONObject(jsonArray.getJSONObject(i).toString());
                creditList.add(creditLimit);
            }

        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    @Override
    public ContentValues getContentValues() {
        return null;
    }
}
