/*
 * Collects InventoryObject rows from JSON in two ways. parcelJSONObject reads an envelope holding
 * Error.ErrorCode and an inventory_list array, while parcelJSONArray reads a bare array with no
 * error check. Both append to the same list. The Gson annotations let a Gson reader fill the list
 * and error fields directly instead.
 */
package il.co.quatevo.old_lib.objects;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Inventory {
	@SerializedName("inventory_list")
	private ArrayList<InventoryObject> inventory_list;
	/**
	 * Set only by Gson deserialization; no constructor or parse method here assigns it, so
	 * otherwise it stays null.
	 */
	@SerializedName("Error")
	private ErrorObject.Error error;
	
	public Inventory() {
		inventory_list = new ArrayList<InventoryObject>();
	}
	
	public Inventory(ArrayList<InventoryObject> inventory_list) {
		this.inventory_list = inventory_list;
	}
	
	public ArrayList<InventoryObject> getInventory_list() {
		return inventory_list;
	}

	public void setInventory_list(ArrayList<InventoryObject> inventory_list) {
		this.inventory_list = inventory_list;
	}
	
	public ErrorObject.Error getError(){
		return error;
	}

	
	/**
	 * A non-zero ErrorCode returns false before any row is added. Otherwise the method stops at
	 * the first element whose fields fail to parse and returns false, leaving the rows added
	 * before it in the list.
	 */
	public boolean parcelJSONObject(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			int errorCode = (obj.getJSONObject("Error")).getInt("ErrorCode");
			if(errorCode != 0)
				return false;
			
			JSONArray temp = obj.getJSONArray("inventory_list");
			for (int i = 0; i < temp.length(); i++) {
				InventoryObject temp2 = new InventoryObject();
				if (!temp2.parcelJSONObject(temp.getJSONObject(i).toString()))
					return false;
				this.inventory_list.add(temp2);
			}
			
			return true;
		
		} catch (JSONException e) {
			return false;
		}
	}
	
	/**
	 * Each element's own parse result is ignored, so a partly read element is still appended. Only
	 * text that is not an array, or an element that is not an object, gives false.
	 */
	public boolean parcelJSONArray(String json) {
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				InventoryObject temp2 = new InventoryObject();
				temp2.parcelJSONObject(array.getJSONObject(i).toString());
				this.inventory_list.add(temp2);
			}
			
			return true;
		
		} catch (JSONException e) {
			return false;
		}
	}
	
}
