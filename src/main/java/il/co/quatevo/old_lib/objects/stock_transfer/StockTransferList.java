/*
 * Holds the header fields of one stock transfer document. parcelJSONObject fills them from a JSON
 * string, and the getters and setters read and change them afterwards. The public collapse flag is
 * neither read nor set by the parsing.
 */
package il.co.quatevo.old_lib.objects.stock_transfer;

import il.co.quatevo.old_lib.objects.ESObject;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class StockTransferList implements Serializable, ESObject.Interface {
	private String CardCode, CardName, DocDate, DocDueDate, DocType, Comments, DocStatus, TargetDraftDocument;
	private int DocNum;
	private boolean IsDraft;
	public boolean collapse;

	public String getCardCode() {
		return CardCode;
	}

	public void setCardCode(String value) {
		CardCode = value;
	}

	public String getCardName() {
		return CardName;
	}

	public void setCardName(String value) {
		CardName = value;
	}

	public String getComments() {
		return Comments;
	}

	public void setComments(String comments) {
		Comments = comments;
	}

	public String getDocDate() {
		return DocDate;
	}

	public void setDocDate(String value) {
		DocDate = value;
	}

	public String getDocDueDate() {
		return DocDueDate;
	}

	public void setDocDueDate(String value) { DocDueDate = value; }

	public int getDocNum() {
		return DocNum;
	}

	public void setDocNum(int value) {
		DocNum = value;
	}

	public String getDocType() {
		return DocType;
	}

	public void setDocType(String value) {
		DocType = value;
	}

	public String getDocStatus() {
		return DocStatus;
	}

	public void setDocStatus(String value) {
		DocStatus = value;
	}

	public boolean isDraft() {
		return IsDraft;
	}

	public void setDraft(boolean draft) {
		IsDraft = draft;
	}

	public String getTargetDraftDocument() {
		// the literal text "null" from the JSON is shown as empty
		if (TargetDraftDocument != null && TargetDraftDocument.equals("null")) {
			return "";
		}
		return TargetDraftDocument;
	}

	public void setTargetDraftDocument(String value) {
		TargetDraftDocument = value;
	}

	/**
	 * Reads every field from JSON text. getString, getInt and getBoolean throw when their key is
	 * missing, so any missing required key makes this print the error and return false. Fields
	 * assigned before that key keep their new values; for example, a missing DocType leaves
	 * CardCode through DocStatus already set. DocStatus falls back to C when absent, and a missing
	 * TargetDraftDocument becomes the empty string.
	 */
	@Override
	public boolean parcelJSONObject(String JSONObject) {
		try {
			JSONObject jObj = new JSONObject(JSONObject);
			CardCode = jObj.getString("CardCode");
			CardName = jObj.getString("CardName");
			Comments = jObj.getString("Comments");
			DocDate = jObj.getString("DocDate");
			DocDueDate = jObj.getString("DocDueDate");
			DocNum = jObj.getInt("DocNum");
			DocStatus = jObj.optString("DocStatus", "C");
			DocType = jObj.getString("DocType");
			IsDraft = jObj.getBoolean("IsDraft");
			TargetDraftDocument = jObj.optString("TargetDraftDocument");
			return true;
		}
		catch (JSONException e) { e.printStackTrace(); }
		return false;
	}
}
