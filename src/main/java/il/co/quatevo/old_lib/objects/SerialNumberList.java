/*
 * Keeps an ordered list of SerialNumber entries and converts it to and from a top-level JSON
 * array, each element handled by SerialNumber's own methods.
 */
package il.co.quatevo.old_lib.objects;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class SerialNumberList {
    private ArrayList<SerialNumber> serialNumbers;

    public SerialNumberList(ArrayList<SerialNumber> serialNumbers) {
        this.serialNumbers = serialNumbers;
    }

    /**
     * Starts empty, so parcelJSONObject can append straight away.
     */
    public SerialNumberList() {
        serialNumbers = new ArrayList<>();
    }

    public ArrayList<SerialNumber> getSerialNumbers() {
        return serialNumbers;
    }

    public void setSerialNumbers(ArrayList<SerialNumber> serialNumbers) {
        this.serialNumbers = serialNumbers;
    }

    public JSONArray createJSONArray() {
        JSONArray jsonArray = new JSONArray();
        try {
            for (int i = 0; i < serialNumbers.size(); i++) {
                JSONObject sn = serialNumbers.get(i).createJSONObject();
                jsonArray.put(sn);
            }
        } catch (Exception e) {
            // Any exception ends the loop; the array built up to that point is still returned.
            e.printStackTrace();
        }
        return jsonArray;
    }

    public boolean parcelJSONObject(String jsonStr) {
        try {
            JSONArray jsonArray = new JSONArray(jsonStr);
            // Entries are appended to the existing list, so parsing twice doubles it, and each
            // element is added even when its own parse returned false.
            for (int i = 0; i < jsonArray.length(); i++) {
                SerialNumber serialNumber = new SerialNumber();
                serialNumber.parcelJSONObject(jsonArray.getJSONObject(i).toString());
                serialNumbers.add(serialNumber);
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }
}
