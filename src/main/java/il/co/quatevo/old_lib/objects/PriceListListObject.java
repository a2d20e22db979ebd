/*
 * Represents one price list by code and name, with an include-VAT flag held as the int 1 or 0 and
 * a checked state held only in memory. parcelJSONObject fills it from JSON, createJSONObject
 * writes it back, and getContentValues maps it to database columns. These three methods do not
 * cover the same fields.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

public class PriceListListObject {

	public int _id;
	public String PriceListCode;
	public String PriceListName;
	public String update_date;
	public String update_time;
	/**
	 * This is selection state only: none of the conversion methods reads or writes it.
	 */
	private boolean checked;
	/**
	 * Holds 1 when the JSON isIncludeVat is true and 0 when it is false.
	 */
	public int isIncludeVat;

	public PriceListListObject() {

	}

	public PriceListListObject(String aPriceListCode, String aPriceListName) {
		this.PriceListCode = aPriceListCode;
		this.PriceListName = aPriceListName;
	}

	public String getPriceListCode() {
		return PriceListCode;
	}

	public void setPriceListCode(String priceListCode) {
		this.PriceListCode = priceListCode;
	}

	public String getPriceListName() {
		return PriceListName;
	}

	public void setPriceListName(String priceListName) {
		this.PriceListName = priceListName;
	}

	public boolean isChecked() {
		return this.checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public int getIsIncludeVat() {
		return isIncludeVat;
	}

	public void setIsIncludeVat(int isIncludeVat) {
		this.isIncludeVat = isIncludeVat;
	}

	/**
	 * Writes only the code and name, leaving out the VAT flag and the checked state. Returns null
	 * if a put fails.
	 */
	public JSONObject createJSONObject() {
		JSONObject object = new JSONObject();

		try {
			object.put("PriceListCode", this.PriceListCode);
			object.put("PriceListName", this.PriceListName);

			return object;
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * PriceListCode, PriceListName and isIncludeVat are all required. If one is missing or
	 * isIncludeVat cannot be read as a boolean, this returns false, and fields assigned before it
	 * stay changed.
	 */
	public boolean parcelJSONObject(String json) {
		try {
			JSONObject object = new JSONObject(json);
			this.PriceListCode = object.getString("PriceListCode");
			this.PriceListName = object.getString("PriceListName");
			this.isIncludeVat = object.getBoolean("isIncludeVat") ? 1 : 0;

		} catch (JSONException e) {
			return false;
		}

		return true;
	}

	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("PriceListCode", this.PriceListCode);
		cv.put("PriceListName", this.PriceListName);
		cv.put("isIncludeVat", this.isIncludeVat);
		return cv;
	}

	@Override
	public String toString() {
		// The string form is the name alone.
		return getPriceListName();
	}

}
