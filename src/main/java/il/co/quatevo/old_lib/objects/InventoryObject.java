/*
 * One stock row for an item code, parsed from JSON and written out as Android ContentValues. Its
 * fields are public and also reachable through accessors. _id has no accessor and is set by
 * neither parcelJSONObject nor getContentValues.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InventoryObject implements Serializable {
	public String ItemCode;
	public String WhsCode;
	public int _id;
	public double OnHand, IsCommitted, OnOrder;
	
	public String getItemCode() {
		return ItemCode;
	}
	public void setItemCode(String ItemCode) {
		this.ItemCode = ItemCode;
	}
	public String getWhsCode() {
		return WhsCode;
	}
	public void setWhsCode(String WhsCode) {
		this.WhsCode = WhsCode;
	}
	public double getOnHand() {
		return OnHand;
	}
	public void setOnHand(double OnHand) {
		this.OnHand = OnHand;
	}
	public double getIsCommitted() {
		return IsCommitted;
	}
	public void setIsCommitted(double IsCommitted) {
		this.IsCommitted = IsCommitted;
	}
	public double getOnOrder() {
		return OnOrder;
	}
	public void setOnOrder(double OnOrder) {
		this.OnOrder = OnOrder;
	}
	
	public boolean parcelJSONObject(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			
			this.ItemCode = obj.getString("ItemCode");
			// WhsCode is optional and falls back to "0". Every other key is required, and because
			// fields are assigned in order, a false result can leave ItemCode and WhsCode already
			// replaced.
			this.WhsCode = obj.optString("WhsCode", "0");
			this.OnHand = obj.getDouble("OnHand");
			this.IsCommitted = obj.getDouble("IsCommitted");
			this.OnOrder = obj.getDouble("OnOrder");
			
			return true;
		
		} catch (JSONException e) {
			return false;
		}
	}	
	public JSONObject createJSONObject() {
		return null;
	}
	
	
	/**
	 * Writes only ItemCode, OnHand, IsCommitted and OnOrder, under those same names as keys.
	 */
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		
		values.put("ItemCode", ItemCode);
		values.put("OnHand", OnHand);
		values.put("IsCommitted", IsCommitted);
		values.put("OnOrder", OnOrder);
		
		return values;
	}
	
}
