/*
 * One linked document of a service call, parsed from a JSON entry and given a RectangleView by
 * MapPainter's service-call constructor. Its docType only selects the label text, since every
 * entry goes into the same column. Its view must be set before the arrow from the service call box
 * is drawn to it.
 */
package il.co.quatevo.connection_mapper.objects;

import android.content.ContentValues;

import il.co.quatevo.connection_mapper.views.RectangleView;
import il.co.quatevo.old_lib.objects.ESObject;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceCallMapObject extends ESObject {

	@Override
	public boolean parcelJSONObject(String json) {
		try {
			JSONObject object = new JSONObject(json);
			// A missing key or a non-integer value throws JSONException and returns false, and
			// fields read before that point stay set.
			this.docNumber = object.getInt("DocNumber");
			this.docType = object.getInt("DocType");
            this.call_id = object.getInt("call_id");
		} catch (JSONException e) {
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

	private int docNumber;
	private int docType;
	private int call_id;
	private int view_type;
	/**
	 * Null until MapPainter.drawServiceCallDocumentSection assigns it.
	 */
	private RectangleView view;

	public int getDocNumber() {
		return docNumber;
	}

	public void setDocNumber(int docNumber) {
		this.docNumber = docNumber;
	}

	public int getDocType() {
		return docType;
	}

	public void setDocType(int docType) {
		this.docType = docType;
	}

	public int getCall_id() {
		return call_id;
	}

	public void setCall_id(int call_id) {
		this.call_id = call_id;
	}

	public int getView_type() {
		return view_type;
	}

	public void setView_type(int view_type) {
		this.view_type = view_type;
	}

	public RectangleView getView() {
		return view;
	}

	public void setView(RectangleView view) {
		this.view = view;
	}


}
