/*
 * Holds one group code and name, and toString returns only the name. parcelJSONObject fills both
 * fields from a JSON object and returns false when the text is not JSON or a key is missing. The
 * ESObject writer methods here return null.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

public class BPCardGroup extends ESObject{
	private String GroupCode;
	private String GroupName;
	
	public BPCardGroup()
	{
		
	}
	
	public BPCardGroup(String groupCode, String groupName)
	{
		GroupCode = groupCode;
		GroupName = groupName;
	}
	
	public String getGroupCode() {
		return GroupCode;
	}
	public void setGroupCode(String groupCode) {
		GroupCode = groupCode;
	}
	public String getGroupName() {
		return GroupName;
	}
	public void setGroupName(String groupName) {
		GroupName = groupName;
	}
	
	public String toString()
	{
		return GroupName;
	}
	
	@Override
	public boolean parcelJSONObject(String jsonString) {
		JSONObject obj;
		try {
			obj = new JSONObject(jsonString);
			
			GroupCode = obj.getString("GroupCode");
			GroupName = obj.getString("GroupName");
			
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
