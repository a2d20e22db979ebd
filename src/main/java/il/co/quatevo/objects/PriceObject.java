/*
 * Carries one item's price on a price list: currency, price, last purchase price and currency, a
 * card-group discount, and an optional special discount and price. parcelJSONObject fills the
 * fields from a JSON string, while the setters or the five-argument constructor set them directly.
 * getContentValues then copies four of the fields into Android ContentValues under fixed column
 * names.
 */
package il.co.quatevo.objects;

import android.content.ContentValues;

import il.co.quatevo.old_lib.objects.ESObject;

import org.json.JSONException;
import org.json.JSONObject;

public class PriceObject extends ESObject {

	/**
	 * ItemPrice is kept as text, unlike the double fields, so getContentValues writes it exactly
	 * as it was parsed or set.
	 */
	private String Currency, ItemCode, ItemPrice, PriceListCode, LastPurCur;
	/**
	 * These doubles stay 0.0 until set. Of them, the five-argument constructor fills only
	 * CardGroupCodeDiscount.
	 */
	private double LastPurPrc, CardGroupCodeDiscount,SpecialDiscount,SpecialPrice;
	
	public PriceObject() {
		
	}
	
	public PriceObject(String Currency,  	String ItemCode, String ItemPrice, String PriceListCode, double CardGroupCodeDiscount) {
		this.Currency = Currency;
		this.ItemCode = ItemCode;
		this.ItemPrice = ItemPrice;
		this.PriceListCode = PriceListCode;
		this.CardGroupCodeDiscount = CardGroupCodeDiscount;
	}
	
	
	

	public double getSpecialPrice() {
		return SpecialPrice;
	}

	public void setSpecialPrice(double specialPrice) {
		SpecialPrice = specialPrice;
	}

	public double getSpecialDiscount() {
		return SpecialDiscount;
	}

	public void setSpecialDiscount(double specialDiscount) {
		SpecialDiscount = specialDiscount;
	}

	public String getCurrency() {
		return Currency;
	}

	public void setCurrency(String currency) {
		Currency = currency;
	}

	public String getItemCode() {
		return ItemCode;
	}

	public void setItemCode(String itemCode) {
		ItemCode = itemCode;
	}

	public String getItemPrice() {
		return ItemPrice;
	}

	public void setItemPrice(String itemPrice) {
		ItemPrice = itemPrice;
	}

	public String getPriceListCode() {
		return PriceListCode;
	}

	public void setPriceListCode(String priceListCode) {
		PriceListCode = priceListCode;
	}

	public double getLastPurPrc() {
		return LastPurPrc;
	}
	
	/**
	 * LastPurCur has no setter and no constructor argument, so only parcelJSONObject fills it.
	 * Before a successful parse this returns null.
	 */
	public String getLatsPurCur() {
		return LastPurCur;
	}

	public void setLastPurPrc(double lastPurPrc) {
		LastPurPrc = lastPurPrc;
	}

	public double getCardGroupCodeDiscount() {
		return CardGroupCodeDiscount;
	}

	public void setCardGroupCodeDiscount(double cardGroupCodeDiscount) {
		CardGroupCodeDiscount = cardGroupCodeDiscount;
	}

	@Override
	public JSONObject createJSONObject() {
		return null;
	}

	@Override
	public boolean parcelJSONObject(String jsonDetails) {

		try {
			// Every key read outside the if below is required. A missing one throws JSONException
			// and the method returns false, but fields assigned before the failing key keep their
			// new values.
			JSONObject jsonDetail = new JSONObject(jsonDetails);
			this.Currency = jsonDetail.getString("Currency");
			this.ItemCode = jsonDetail.getString("ItemCode");
			this.ItemPrice = jsonDetail.getString("ItemPrice");
			this.PriceListCode = jsonDetail.getString("PriceListCode");
			this.LastPurCur = jsonDetail.getString("LastPurCur");
			this.LastPurPrc = jsonDetail.getDouble("LastPurPrc");
			this.CardGroupCodeDiscount = jsonDetail.getDouble("CardGroupCodeDiscount");
			// The special pair is read only when specialDiscount is present, and then specialPrice
			// must exist too, or the parse fails. Without the key, both keep their earlier values.
			if(jsonDetail.has("specialDiscount") && jsonDetail.getString("specialDiscount") != null){
				this.SpecialDiscount = jsonDetail.getDouble("specialDiscount");
				this.SpecialPrice = jsonDetail.getDouble("specialPrice");
			}

		} catch (JSONException e) {
			return false;
		}
		return true;
	}

	@Override
	public ContentValues getContentValues() {
		// Only price list code, item code, item price and currency are written. Last purchase data
		// and all three discounts are left out.
		ContentValues cv = new ContentValues();

		cv.put("PriceListCode", PriceListCode);
		cv.put("itemCode", ItemCode);
		cv.put("itemPrice", ItemPrice);
		cv.put("currency", Currency);

		return cv;
	}

}
