/*
 * Holds the service call's linked documents parsed from a server response. MapPainter sizes its
 * single column by this list's size and gives each entry a view. parcelJSONObject appends to the
 * current list rather than replacing it.
 */
package il.co.quatevo.connection_mapper.objects;

import android.content.ContentValues;

import il.co.quatevo.old_lib.objects.ESObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceCallMapObjectList extends ESObject {

	private ArrayList<ServiceCallMapObject> serviceCallMapObjects;

	public ServiceCallMapObjectList() {
		this.serviceCallMapObjects = new ArrayList<ServiceCallMapObject>();
	}

	public ServiceCallMapObjectList(ArrayList<ServiceCallMapObject> list) {
		this.serviceCallMapObjects = list;
	}

	public ArrayList<ServiceCallMapObject> getServiceCallMapObjects() {
		return serviceCallMapObjects;
	}

	public void setServiceCallMapObjects(ArrayList<ServiceCallMapObject> serviceCallMapObjects) {
		this.serviceCallMapObjects = serviceCallMapObjects;
	}

	@Override
	public boolean parcelJSONObject(String json) {

		try {
			JSONObject object=new JSONObject(json);
			// A non-zero ErrorCode, or a missing "Error" object, yields false before the "rm_obj"
			// array is read.
			if(object.getJSONObject("Error").getInt("ErrorCode")!=0)
				return false;
			JSONArray arr=object.getJSONArray("rm_obj");
			for (int i = 0; i < arr.length(); i++) {
				ServiceCallMapObject obj=new ServiceCallMapObject();
				// An entry that fails its own parse rejects the response and is not added.
				if(!obj.parcelJSONObject(arr.getJSONObject(i).toString()))
					return false;
				// Entries added before a failing one remain in the list although false is
				// returned.
				serviceCallMapObjects.add(obj);
			}

		}catch (JSONException e){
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
