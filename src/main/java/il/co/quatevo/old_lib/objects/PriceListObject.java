/*
 * Represents one item's price within a price list: the list code, item code, price and currency,
 * all kept as strings. parcelJSONObject fills them from JSON, createJSONObject writes them back
 * under the same keys, and getContentValues maps them to database columns.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

public class PriceListObject {

	public int _id;
	public String PriceListCode;
	public String ItemCode;
	/**
	 * The price is kept as text exactly as received; nothing here parses it as a number.
	 */
	public String ItemPrice;
	public String Currency;

	public PriceListObject() {

	}

	/**
	 * Currency is not set here and stays null until setCurrency or parcelJSONObject assigns it.
	 */
	public PriceListObject(String aPriceListCode, String aItemCode,
			String aItemPrice) {
		this.PriceListCode = aPriceListCode;
		this.ItemCode = aItemCode;
		this.ItemPrice = aItemPrice;
	}

	public String getPriceListCode() {
		return PriceListCode;
	}

	public void setPriceListCode(String priceListCode) {
		this.PriceListCode = priceListCode;
	}

	public String getItemCode() {
		return ItemCode;
	}

	public void setItemCode(String itemCode) {
		this.ItemCode = itemCode;
	}

	public String getItemPrice() {
		return ItemPrice;
	}

	public void setItemPrice(String itemPrice) {
		this.ItemPrice = itemPrice;
	}

	public String getCurrency() {
		return Currency;
	}

	public void setCurrency(String currency) {
		this.Currency = currency;
	}

	public JSONObject createJSONObject() {
		JSONObject object = new JSONObject();

		try {
			object.put("PriceListCode", this.PriceListCode);
			object.put("ItemCode", this.ItemCode);
			object.put("ItemPrice", this.ItemPrice);
			object.put("Currency", this.Currency);

			return object;
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * All four keys are required. At the first missing one this returns false, with the fields
	 * read before it already overwritten.
	 */
	public boolean parcelJSONObject(String json) {
		try {
			JSONObject object = new JSONObject(json);
			this.PriceListCode = object.getString("PriceListCode");
			this.ItemCode = object.getString("ItemCode");
			this.ItemPrice = object.getString("ItemPrice");
			this.Currency = object.getString("Currency");

		} catch (JSONException e) {
			return false;
		}

		return true;
	}

	/**
	 * The column keys for item code, price and currency differ in case from the JSON keys. A
	 * column rename must be matched here and not copied from the JSON names.
	 */
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("PriceListCode", this.PriceListCode);
		cv.put("itemCode", this.ItemCode);
		cv.put("itemPrice", this.ItemPrice);
		cv.put("currency", this.Currency);
		return cv;
	}

}
