/*
 * Holds ServiceCallEquipmentCard entries filled from a JSON response. parcelJSONObject rejects any
 * response whose Error.ErrorCode is not 0. Otherwise it re-serialises each element of the eqp_list
 * array to a string, hands it to a fresh ServiceCallEquipmentCard and appends the result.
 * Serialising back and ContentValues are not supported; both return null.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EquipmentCardList extends ESObject {
    private ArrayList<ServiceCallEquipmentCard> equipmentCards;

    public EquipmentCardList() {
        equipmentCards = new ArrayList<>();
    }

    /**
     * Keeps the list passed in, so later parsing appends into the caller's own list.
     */
    public EquipmentCardList(ArrayList<ServiceCallEquipmentCard> equipmentCards) {
        this.equipmentCards = equipmentCards;
    }

    public ArrayList<ServiceCallEquipmentCard> getEquipmentCards() {
        return equipmentCards;
    }

    public void setEquipmentCards(ArrayList<ServiceCallEquipmentCard> equipmentCards) {
        this.equipmentCards = equipmentCards;
    }

    /**
     * A missing Error object or eqp_list array throws and yields false. Each element is appended
     * whatever its own parse returns, and elements added before an exception stay in the list.
     */
    @Override
    public boolean parcelJSONObject(String jsonObject) {
        try {
            JSONObject json_obj = new JSONObject(jsonObject);
            if (json_obj.getJSONObject("Error").getInt("ErrorCode") != 0)
                return false;
            JSONArray jsonArray = json_obj.getJSONArray("eqp_list");
            for (int i = 0; i < jsonArray.length(); i++) {
                ServiceCallEquipmentCard eq = new ServiceCallEquipmentCard();
                eq.parcelJSONObject(jsonArray.getJSONObject(i).toString());
                equipmentCards.add(eq);
            }
            return true;
        } catch (JSONException e) {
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
