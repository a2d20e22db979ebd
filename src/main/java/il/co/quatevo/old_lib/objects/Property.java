/*
 * Represents a named property identified by an int id, plus an object-type tag. parcelJSONObject
 * reads the id and name from JSON, and getContentValues writes id, name and type to database
 * columns. createJSONObject returns null.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Property implements Serializable{
	public int _id;
	public int PrprtyId;
	public String PrprtyName;

	/**
	 * This is never read from JSON and must be set through setObjType before getContentValues, or
	 * the ObjType column gets null.
	 */
	public String objType;

	public Property() {

	}

	public Property(int aID, String aPrprtyName) {
		this.PrprtyId = aID;
		this.PrprtyName = aPrprtyName;
	}

	public int getPrprtyId() {
		return PrprtyId;
	}

	public void setPrprtyId(int prprtyId) {
		this.PrprtyId = prprtyId;
	}

	public String getPrprtyName() {
		return PrprtyName;
	}

	public void setPrprtyName(String prprtyName) {
		this.PrprtyName = prprtyName;
	}

	public String getObjType() {
		return objType;
	}

	public void setObjType(String objType) {
		this.objType = objType;
	}

	public JSONObject createJSONObject() {
		return null;
	}

	/**
	 * PrprtyId must be an int and PrprtyName must be present. Otherwise the stack trace is printed
	 * and false is returned, with the id possibly already overwritten.
	 */
	public boolean parcelJSONObject(String json) {
		try {
			JSONObject object = new JSONObject(json);

			this.PrprtyId = object.getInt("PrprtyId");
			this.PrprtyName = object.getString("PrprtyName");

			return true;

		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * Uses the column names pr_id, pr_name and ObjType, not the JSON key names; _id is not
	 * written.
	 */
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();

		cv.put("pr_id", this.PrprtyId);
		cv.put("pr_name", this.PrprtyName);
		cv.put("ObjType", this.objType);

		return cv;
	}

	@Override
	public String toString() {
		return this.PrprtyName;
	}
}
