/*
 * Wraps a bank-list response, an Error object plus a bnkList array, in two ways. The
 * SerializedName annotations let Gson fill both fields by reflection. parcelJSONObject instead
 * reads the JSON with org.json and fills only bnkList, checking ErrorCode without storing the
 * error. As a result, getError returns a value only when the object came from Gson.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankList extends ESObject {

    @SerializedName("Error")
    private ErrorObject.Error error;
    @SerializedName("bnkList")
    private ArrayList<BankObject> bnkList;

    public ErrorObject.Error getError() {
        return error;
    }

    public BankList(){
        bnkList = new ArrayList<>();
    }

    public BankList(ArrayList<BankObject> bnkList) {
        this.bnkList = bnkList;
    }

    public ArrayList<BankObject> getBnkList() {
        return bnkList;
    }

    public void setBnkList(ArrayList<BankObject> bnkList) {
        this.bnkList = bnkList;
    }

    @Override
    public boolean parcelJSONObject(String jsonString) {
        try{
            JSONObject jObj = new JSONObject(jsonString);
            // Only an ErrorCode of 0 leads into the array. Any other code returns false with the
            // list untouched, and a missing Error or bnkList key throws and also returns false.
            if(jObj.getJSONObject("Error").getInt("ErrorCode") == 0){
                JSONArray jsonArray = jObj.getJSONArray("bnkList");
                for(int i = 0; i < jsonArray.length(); i++){
                    BankObject obj = new BankObject();
                    // get(i).toString() yields the element's JSON text. Each BankObject is
                    // appended even when its own parse returned false.
                    obj.parcelJSONObject(jsonArray.get(i).toString());
                    bnkList.add(obj);
                }
                return true;
            }
            else return false;

        }catch (JSONException e){
            return false;
        }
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
