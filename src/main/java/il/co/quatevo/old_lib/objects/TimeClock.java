/*
 * Holds one time-clock record: device ID, token, address, date and time, an Slp code and name,
 * status and comment. It keeps its own Token field and overrides getToken and setToken to read and
 * write that field. parcelJSONObject fills every field from JSON, while createJSONObject and
 * getContentValues return null, so records are only read into this type.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeClock extends ESObject {

	private String DeviceId;
	/**
	 * Backs the overridden getToken and setToken; parcelJSONObject also fills it from the Token
	 * key.
	 */
	private String Token;
	private String Address;
	private String Date;
	private int SlpCode;
	private String SlpName;
	private String Status;
	private String Time;
	private String Comment;


	public TimeClock() {
	}
	public TimeClock(String deviceId, String token, String address,
			String date, int slpCode, String slpName, String status, String time, String comment) {
		super();
		this.DeviceId = deviceId;
		this.Token = token;
		this.Address = address;
		this.Date = date;
		this.SlpCode = slpCode;
		this.SlpName = slpName;
		this.Status = status;
		this.Time = time;
		this.Comment = comment;
	}

	public String getDeviceId() {
		return DeviceId;
	}

	public void setDeviceId(String deviceId) {
		this.DeviceId = deviceId;
	}

	@Override
	public String getToken() {
		return Token;
	}

	@Override
	public void setToken(String token) {
		this.Token = token;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		this.Address = address;
	}

	public String getDate() {
		return Date;
	}

	public void setDate(String date) {
		this.Date = date;
	}

	public int getSlpCode() {
		return SlpCode;
	}

	public void setSlpCode(int slpCode) {
		this.SlpCode = slpCode;
	}

	public String getSlpName() {
		return SlpName;
	}

	public void setSlpName(String slpName) {
		this.SlpName = slpName;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		this.Status = status;
	}

	public String getTime() {
		return Time;
	}

	public void setTime(String time) {
		this.Time = time;
	}

	public String getComment() {
		return Comment;
	}

	public void setComment(String comment) {
		Comment = comment;
	}

	@Override
	public boolean parcelJSONObject(String jsonStr){

		try {
			// All nine keys are required, Comment included. If any is missing or SlpCode is not an
			// integer, the stack trace is printed and false is returned, with the fields before it
			// already assigned.
			JSONObject dataObj = new JSONObject(jsonStr);
			DeviceId = dataObj.getString("DeviceId");
			Token = dataObj.getString("Token");
			Address = dataObj.getString("Address");
			Date = dataObj.getString("Date");
			SlpCode = dataObj.getInt("SlpCode");
			SlpName = dataObj.getString("SlpName");
			Status = dataObj.getString("Status");
			Time = dataObj.getString("Time");
			Comment = dataObj.getString("Comment");
			
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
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
