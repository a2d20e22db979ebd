/*
 * Holds a group code, a group name and a price list number, filled from JSON by parcelJSONObject;
 * toString shows only the name. Both writer methods return null, and no method here reads or
 * writes _id.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BPGroup implements Serializable {
	public int _id;
	public int GroupCode;
	public String GroupName;
	private int PriceList;
	
	public BPGroup()
	{
		
	}
	
	public BPGroup(int groupCode, String groupName, int priceList) {
		super();
		
		GroupCode = groupCode;
		GroupName = groupName;
		PriceList = priceList;
	}

	public int getGroupCode() {
		return GroupCode;
	}

	public void setGroupCode(int groupCode) {
		GroupCode = groupCode;
	}

	public String getGroupName() {
		return GroupName;
	}

	public void setGroupName(String groupName) {
		GroupName = groupName;
	}
	

	public int getPriceList() {
		return PriceList;
	}

	public void setPriceList(int priceList) {
		PriceList = priceList;
	}

	/**
	 * All three keys are required. GroupCode and PriceList must be numbers or numeric strings that
	 * org.json can coerce. On failure it prints the trace and returns false, and fields read
	 * before the bad key stay set.
	 */
	public boolean parcelJSONObject(String jsonString) {
		
		
		
		JSONObject obj;
		try {
			obj = new JSONObject(jsonString);
			GroupCode = obj.getInt("GroupCode");
			GroupName = obj.getString("GroupName");
			PriceList = obj.getInt("PriceList");
			
			
			
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		
		
		return true;
	}
	
	public String toString()
	{
		return GroupName;
	}

	public JSONObject createJSONObject() {
		return null;
	}

	public ContentValues getContentValues() {
		return null;
	}

	
}
