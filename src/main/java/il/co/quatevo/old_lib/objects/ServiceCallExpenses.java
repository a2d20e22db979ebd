/*
 * Holds one expense document line linked to a service call: document number, posting date, line
 * number, document type and service call ID. parcelJSONObject fills it from JSON, as
 * ServiceCallExpensesList does for each element of its array. createJSONObject and
 * getContentValues return null.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceCallExpenses extends ESObject {

	private int docNumber;
	private String docPstDate;
	private int line;
	private int docType;
	private int srcvCallID;
	
	public ServiceCallExpenses() {
	}
	public ServiceCallExpenses(int docNumber, String docPstDate, int line,
			int docType, int srcvCallID) {
		super();
		this.docNumber = docNumber;
		this.docPstDate = docPstDate;
		this.line = line;
		this.docType = docType;
		this.srcvCallID = srcvCallID;
	}
	
	public int getDocNumber() {
		return docNumber;
	}
	
	public void setDocNumber(int docNumber) {
		this.docNumber = docNumber;
	}
	
	public String getDocPstDate() {
		return docPstDate;
	}
	
	public void setDocPstDate(String docPstDate) {
		this.docPstDate = docPstDate;
	}
	
	public int getLine() {
		return line;
	}
	
	public void setLine(int line) {
		this.line = line;
	}
	
	/**
	 * Reads and writes docType, the field parcelJSONObject fills from the DocType key.
	 */
	public int getObjectType() {
		return docType;
	}
	
	public void setObjectType(int docType) {
		this.docType = docType;
	}
	
	public int getSrcvCallID() {
		return srcvCallID;
	}
	
	public void setSrcvCallID(int srcvCallID) {
		this.srcvCallID = srcvCallID;
	}


	@Override
	public JSONObject createJSONObject() {
		return null;
	}

	@Override
	public boolean parcelJSONObject(String jsonStr) {
		try {
			// All five keys are required; the first missing or non-numeric one ends the parse with
			// false, with the fields before it already set.
			JSONObject ESObjectObj = new JSONObject(jsonStr);
			
			docNumber = ESObjectObj.getInt("DocNumber");
			docPstDate = ESObjectObj.getString("DocPstDate");
			line = ESObjectObj.getInt("Line");
			docType = ESObjectObj.getInt("DocType");
			srcvCallID = ESObjectObj.getInt("SrcvCallID");
			
		} catch (JSONException e) {
			return false;
		}
		return true;
	}

	@Override
	public ContentValues getContentValues() {
		return null;
	}
}
