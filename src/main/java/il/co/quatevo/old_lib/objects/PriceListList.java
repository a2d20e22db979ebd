/*
 * Holds a list of price lists taken from a server response. parcelJSONObject checks the Error
 * block and turns each Price_List element into a PriceListListObject, and createJSONObject writes
 * the entries back out. The error field is filled only when Gson builds the object, because the
 * hand-written parser reads the error code but never stores it.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PriceListList extends ESObject {
	@SerializedName("Error")
	private ErrorObject.Error error;

	public ErrorObject.Error getError() {
		return error;
	}

	@SerializedName("Price_List")
	private ArrayList<PriceListListObject> Price_List;

	/**
	 * Starts with an empty list because parcelJSONObject appends to it rather than replacing it.
	 */
	public PriceListList() {
		Price_List = new ArrayList<PriceListListObject>();
	}

	/**
	 * Keeps the given list reference, so parsing later appends into the caller's list.
	 */
	public PriceListList(ArrayList<PriceListListObject> objectList) {
		this.Price_List = objectList;
	}

	public ArrayList<PriceListListObject> getPrice_List() {
		return Price_List;
	}

	public void setPrice_List(ArrayList<PriceListListObject> objectList) {
		Price_List = objectList;
	}

	@Override
	public JSONObject createJSONObject() {
		JSONObject data = new JSONObject();

		try {
			JSONArray objectArray = new JSONArray();

			for (int i = 0; i < Price_List.size(); i++) {
				JSONObject object = new JSONObject();
				object = Price_List.get(i).createJSONObject();

				objectArray.put(object);
			}

			data.put("Price_List", objectArray);
		} catch (JSONException e) {
			return null;
		}

		return data;
	}

	@Override
	public boolean parcelJSONObject(String json) {
		try {
			JSONObject object = new JSONObject(json);
			JSONObject jObj = object.getJSONObject("Error");
			if (jObj.getInt("ErrorCode") != 0) {
				return false;
			}
			JSONArray objectArray = object.getJSONArray("Price_List");
			for (int i = 0; i < objectArray.length(); i++) {
				PriceListListObject itemObj = new PriceListListObject();
				itemObj.parcelJSONObject(objectArray.getJSONObject(i)
						.toString());
				Price_List.add(itemObj);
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
