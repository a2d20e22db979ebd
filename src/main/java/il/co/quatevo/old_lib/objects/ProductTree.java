/*
 * Carries an item code, name and quantity, all as strings, reachable only through getters and
 * setters. The ESObject conversion hooks produce nothing: createJSONObject and getContentValues
 * return null, and parcelJSONObject returns false without reading its input.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import org.json.JSONObject;

public class ProductTree extends ESObject {
	private String ItemCode;
	private String ItemName;
	private String Quantity;

	public String getItemCode() {
		return ItemCode;
	}

	public void setItemCode(String itemCode) {
		this.ItemCode = itemCode;
	}

	public String getItemName() {
		return ItemName;
	}

	public void setItemName(String itemName) {
		this.ItemName = itemName;
	}

	public String getQuantity() {
		return Quantity;
	}

	public void setQuantity(String quantity) {
		this.Quantity = quantity;
	}

	@Override
	public JSONObject createJSONObject() {
		return null;
	}

	@Override
	public boolean parcelJSONObject(String json) {
		return false;
	}

	@Override
	public ContentValues getContentValues() {
		return null;
	}

}
