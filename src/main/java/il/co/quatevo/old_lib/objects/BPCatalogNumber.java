/*
 * Carries one partner-specific catalog number for an item between a JSON response and a
 * ContentValues row. The row has bp_code, item_code and catalog_num columns.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

public class BPCatalogNumber {
	public int _id;
	public String bpCode;
	public String itemCode;
	public String catalogNum;
	
	
	public BPCatalogNumber()
	{
		
	}
	
	public BPCatalogNumber(String bpCode, String itemCode, String catalogNumber) {
		super();
		this.bpCode = bpCode;
		this.itemCode = itemCode;
		this.catalogNum = catalogNumber;
	}

	public String getBpCode() {
		return bpCode;
	}


	public void setBpCode(String bpCode) {
		this.bpCode = bpCode;
	}


	public String getItemCode() {
		return itemCode;
	}


	public void setItemCode(String itemCode) {
		this.itemCode = itemCode;
	}


	public String getCatalogNum() {
		return catalogNum;
	}


	public void setCatalogNum(String catalogNumber) {
		this.catalogNum = catalogNumber;
	}
	
	/**
	 * Reads only ItemCode and the catalog number from "SubCatNum". bpCode is not taken from the
	 * JSON, so it keeps whatever the constructor or setter gave it, and it goes into the row as
	 * null if never set.
	 */
	public boolean parcelJSONObject(String jsonString)
	{
		
		
		JSONObject obj;
		try {
			obj = new JSONObject(jsonString);
			itemCode = obj.getString("ItemCode");
			catalogNum = obj.getString("SubCatNum");
			
		
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		
		
		
	}
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		
		cv.put("bp_code", bpCode);
		cv.put("item_code", itemCode);
		cv.put("catalog_num", catalogNum);
		
		return cv;
	}
	/**
	 * Returns null; this class builds no JSON form.
	 */
	public JSONObject createJSONObject() {
		return null;
	}

}
