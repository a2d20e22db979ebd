/*
 * Fills list with BPCardGroup entries from a response that holds an "Error" object and a
 * "card_group_list" array. The list is created empty by the no-arg constructor, and each parse
 * appends to it.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BPCardGroupList extends ESObject{
	private ArrayList<BPCardGroup> list;
	
	public BPCardGroupList()
	{
		list = new ArrayList<BPCardGroup>();
	}
	
	public BPCardGroupList(ArrayList<BPCardGroup> list) {
		super();
		this.list = list;
	}



	public ArrayList<BPCardGroup> getList() {
		return list;
	}



	public void setList(ArrayList<BPCardGroup> list) {
		this.list = list;
	}



	@Override
	public boolean parcelJSONObject(String jsonString) {
		JSONObject obj;
		try {
			obj = new JSONObject(jsonString);
			JSONObject errObj = obj.getJSONObject("Error");
			// Only ErrorCode 0 fills the list; any other code returns false with the list
			// unchanged. A missing Error object or code throws, so the method returns false.
			if(errObj.getInt("ErrorCode") == 0)
			{
				JSONArray arr = obj.getJSONArray("card_group_list");
				// A fixed entry with code "0" is added ahead of the parsed groups, so three groups
				// in the response give four entries.
				list.add(new BPCardGroup("0" , "כל האיזורים"));
				for (int i = 0; i < arr.length(); i++) {
					
					BPCardGroup bp = new BPCardGroup();
					// The element is turned back into text and parsed again. Its boolean result is
					// ignored, so a group with missing keys is still added with null fields.
					bp.parcelJSONObject(arr.getJSONObject(i) + "");
					list.add(bp);
					
				}
				return true;
			}
		} catch (JSONException e) {
			return false;
		}
		
		return false;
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
