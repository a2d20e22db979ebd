/*
 * Models an item's unit of measure: base quantity, price, special price, discount factor,
 * price-list code, default flag and the unit's code, entry, name and group name. It is filled from
 * a JSON object whose keys match the field names exactly, including the spelling "BaseQuntity".
 * toString gives a short label of quantity, unit name and price.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MeasureUnit extends ESObject
{
	/**
	 * The field name doubles as the JSON key read in parcelJSONObject, so the spelling must match
	 * the incoming data.
	 */
	private double BaseQuntity;
	private double DiscountFactor;
	private boolean IsDefault;
	private double Price;
	private int PriceListCode;
	private double SpecialPriceForMsrUnit;
	private String UMCode;
	private int UMEntry;
	private String UMName;
	private String UnitsGroupName;

	public MeasureUnit()
	{
	}

	/**
	 * The parameter named entry sets UMEntry; the argument order follows the field order.
	 */
	public MeasureUnit(double baseQuntity, double discountFactor, boolean isDefault,
	                   double price, int priceListCode, double specialPriceForMsrUnit,
	                   String UMCode, int entry, String UMName, String unitsGroupName)
	{
		BaseQuntity = baseQuntity;
		DiscountFactor = discountFactor;
		IsDefault = isDefault;
		Price = price;
		PriceListCode = priceListCode;
		SpecialPriceForMsrUnit = specialPriceForMsrUnit;
		this.UMCode = UMCode;
		UMEntry = entry;
		this.UMName = UMName;
		UnitsGroupName = unitsGroupName;
	}

	public double getBaseQuntity() {
		return BaseQuntity;
	}

	public void setBaseQuntity(double baseQuntity) {
		BaseQuntity = baseQuntity;
	}

	public double getDiscountFactor() {
		return DiscountFactor;
	}

	public void setDiscountFactor(double discountFactor) {
		DiscountFactor = discountFactor;
	}

	public boolean isDefault() {
		return IsDefault;
	}

	public void setDefault(boolean aDefault) {
		IsDefault = aDefault;
	}

	public double getPrice() {
		return Price;
	}

	public void setPrice(double price) {
		Price = price;
	}

	public int getPriceListCode() {
		return PriceListCode;
	}

	public void setPriceListCode(int priceListCode) {
		PriceListCode = priceListCode;
	}

	/**
	 * Only reads are rounded; the field and its setter keep full precision, so a stored 7.456
	 * reads back as 7.46 while the field still holds 7.456.
	 */
	public double getSpecialPriceForMsrUnit()
	{
		// Rounded to two decimals; a fixed locale keeps the '.' separator that parseDouble expects
		String Result = String.format(Locale.US, "%.2f", SpecialPriceForMsrUnit);
		return Double.parseDouble(Result);
	}

	public void setSpecialPriceForMsrUnit(double specialPriceForMsrUnit) {
		SpecialPriceForMsrUnit = specialPriceForMsrUnit;
	}

	public String getUMCode()
	{
		return UMCode;
	}

	public void setUMCode(String UMCode)
	{
		this.UMCode = UMCode;
	}

	public int getUMEntry()
	{
		return UMEntry;
	}

	public void setUMEntry(int UMEntry)
	{
		this.UMEntry = UMEntry;
	}

	public String getUMName() {
		return UMName;
	}

	public void setUMName(String UMName) {
		this.UMName = UMName;
	}

	public String getUnitsGroupName() {
		return UnitsGroupName;
	}

	public void setUnitsGroupName(String unitsGroupName) {
		UnitsGroupName = unitsGroupName;
	}

	@Override
	public boolean parcelJSONObject(String JSON)
	{
		try
		{
			// All ten keys are required; the first missing or mistyped one returns false, leaving
			// the fields read before it already overwritten.
			JSONObject jObject = new JSONObject(JSON);

			BaseQuntity = jObject.getDouble("BaseQuntity");
			DiscountFactor = jObject.getDouble("DiscountFactor");
			IsDefault = jObject.getBoolean("IsDefault");
			Price = jObject.getDouble("Price");
			PriceListCode = jObject.getInt("PriceListCode");
			SpecialPriceForMsrUnit = jObject.getDouble("SpecialPriceForMsrUnit");
			UMCode = jObject.getString("UMCode");
			UMEntry = jObject.getInt("UMEntry");
			UMName = jObject.getString("UMName");
			UnitsGroupName = jObject.getString("UnitsGroupName");
		}
		catch (JSONException w)
		{
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		// Uses the raw Price rather than the rounded special price; for example, BaseQuntity 12.0,
		// UMName "box" and Price 30.5 give "(12.0 box) (30.5)".
		return "(" + BaseQuntity + " " + UMName + ") (" + Price + ")";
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
