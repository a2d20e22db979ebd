/*
 * A serializable list of BatchNumber. createJSONArray turns each element into its outgoing JSON
 * object in list order, and parcelJSONObject appends one element per stock row found in a JSON
 * array string.
 */
package il.co.quatevo.old_lib.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class BatchNumberList implements Serializable {

    //region Members
    private ArrayList<BatchNumber> batchNumbers;

    public BatchNumberList(ArrayList<BatchNumber> batchNumbers) {
        this.batchNumbers = batchNumbers;
    }

    public BatchNumberList() {
        batchNumbers = new ArrayList<>();
    }

    public ArrayList<BatchNumber> getBatchNumbers() {
        return batchNumbers;
    }

    public void setBatchNumbers(ArrayList<BatchNumber> batchNumbers) {
        this.batchNumbers = batchNumbers;
    }

    //endregion

    public JSONArray createJSONArray(){
        JSONArray jsonArray = new JSONArray();
        try{
            // Any exception stops the loop. The array returned then holds only the elements before
            // the failing one.
            for(int i = 0; i < batchNumbers.size(); i++){
                jsonArray.put(batchNumbers.get(i).createJSONObject());
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return jsonArray;
    }

    public boolean parcelJSONObject(String jsonString){
        try{
            // Expects a top-level JSON array, not an object. Each element is appended whatever its
            // own parse returns. A non-object element throws and returns false, but the elements
            // already appended stay in the list.
            JSONArray jsonArray = new JSONArray(jsonString);
            for(int i=0;i < jsonArray.length();i++){
                BatchNumber temp = new BatchNumber();
                temp.parcelJSONObject(jsonArray.getJSONObject(i).toString());
                batchNumbers.add(temp);
            }
        }catch (JSONException e){
            return false;
        }
        return true;
    }
}
