/*
 * Holds a list of ServiceCall objects. createJSONObject sends them out as a JSON object with Token
 * and sc_list, and parcelJSONObject reads them back from a reply whose Error.ErrorCode must be 0
 * before its sc_list array is parsed.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceCallsList extends ESObject {
	
	private ArrayList<ServiceCall> serviceCalls;
	
	public ServiceCallsList() {
		serviceCalls = new ArrayList<ServiceCall>();
	}

	public ServiceCallsList(ArrayList<ServiceCall> serviceCalls) {
		super();
		this.serviceCalls = serviceCalls;
	}

	public ArrayList<ServiceCall> getServiceCalls() {
		return serviceCalls;
	}

	public void setServiceCalls(ArrayList<ServiceCall> serviceCalls) {
		this.serviceCalls = serviceCalls;
	}

	
	
	@Override
	public JSONObject createJSONObject() {
		JSONObject fullObj =  new JSONObject();
		try {
			// The token comes from the inherited getToken. Each call is serialised by
			// ServiceCall.createJSONObject, which writes only its filled fields.
			fullObj.put("Token", super.getToken());
			JSONArray jsonArray = new JSONArray();
			for(int i=0;i<serviceCalls.size();i++)
				jsonArray.put(serviceCalls.get(i).createJSONObject());
			fullObj.put("sc_list", jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return fullObj;
	}

	@Override
	public boolean parcelJSONObject(String jsonStr) {
		try {
			JSONObject serviceCallArrObj = new JSONObject(jsonStr);
			
			JSONObject errorCodeJSONObj = serviceCallArrObj.getJSONObject("Error");
			int errorCode = errorCodeJSONObj.getInt("ErrorCode");
			// A non-zero code returns false without touching the list; a missing Error or sc_list
			// key throws and also returns false.
			if(errorCode != 0)
				return false;
			
			JSONArray dataArray = serviceCallArrObj.getJSONArray("sc_list");
			int len = dataArray.length();
			for(int i=0;i<len;i++) {
				JSONObject currentObj = dataArray.getJSONObject(i);
				ServiceCall currenrCard = new ServiceCall();
				// The per-item parse result is ignored, and items are appended to any already
				// held, so parsing the same reply twice doubles the entries.
				currenrCard.parcelJSONObject(currentObj.toString());
				serviceCalls.add(currenrCard);
			}
		} catch (JSONException e) {
			return false;
		}
		return true;	}

	@Override
	public ContentValues getContentValues() {
		return null;
	}
}
