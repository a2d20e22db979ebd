/*
 * Describes one parameter of a query: its column, condition, id, text, type and type name, and the
 * id of the query it belongs to. Data arrives only through parcelJSONObject or the full
 * constructor. createJSONObject and getContentValues return null, so this object cannot be written
 * back to JSON or to the database through those hooks.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryFields extends ESObject implements Serializable {
	private String paramColumn;
	private String paramCond;
	private int paramID;
	private String paramString;
	private String paramType;
	private String paramTypeName;
	private int queryID;

	/**
	 * Needed so an empty instance can be created and then filled by parcelJSONObject.
	 */
	public QueryFields() {
	}

	/**
	 * The arguments come in the same order as the fields, with the two int ids as the third and
	 * last arguments.
	 */
	public QueryFields(String aParamColumn, String aParamCond, int aParamId, String aParamString, String aParamType, String aParamTypeName, int aQueryId) {
		this.paramColumn = aParamColumn;
		this.paramCond = aParamCond;
		this.paramID = aParamId;
		this.paramString = aParamString;
		this.paramType = aParamType;
		this.paramTypeName = aParamTypeName;
		this.queryID = aQueryId;
	}

	public String getParamColumn() {
		return paramColumn;
	}

	public void setParamColumn(String paramColumn) {
		this.paramColumn = paramColumn;
	}

	public String getParamCond() {
		return paramCond;
	}

	public void setParamCond(String paramCond) {
		this.paramCond = paramCond;
	}

	public int getParamID() {
		return paramID;
	}

	public void setParamID(int paramID) {
		this.paramID = paramID;
	}

	public String getParamString() {
		return paramString;
	}

	public void setParamString(String paramString) {
		this.paramString = paramString;
	}

	public String getParamType() {
		return paramType;
	}

	public void setParamType(String paramType) {
		this.paramType = paramType;
	}

	public String getParamTypeName() {
		return paramTypeName;
	}

	public void setParamTypeName(String paramTypeName) {
		this.paramTypeName = paramTypeName;
	}

	public int getQueryID() {
		return queryID;
	}

	public void setQueryID(int queryID) {
		this.queryID = queryID;
	}

	@Override
	public boolean parcelJSONObject(String json) {
		try {
			JSONObject object = new JSONObject(json);
			this.paramColumn = object.getString("ParamColumn");
			this.paramCond = object.getString("ParamCond");
			this.paramID = object.getInt("ParamID");
			this.paramString = object.getString("ParamString");
			this.paramType = object.getString("ParamType");
			this.paramTypeName = object.getString("ParamTypeName");
			this.queryID = object.getInt("QueryID");

			return true;
		} catch (JSONException e) {
			return false;
		}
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
