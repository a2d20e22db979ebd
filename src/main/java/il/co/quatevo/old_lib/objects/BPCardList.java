/*
 * Wraps a list of BPCard and converts it to and from one JSON object that holds a "BP_List" array.
 * createJSONObject also adds "Token", taken from the ESObject state. parcelJSONObject appends to
 * the current list rather than replacing it, so parsing twice doubles the entries.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BPCardList extends ESObject{
	private ArrayList<BPCard> BP_List;
	
	public BPCardList(ArrayList<BPCard> bp_list)
	{
		BP_List = bp_list;
	}
	
	public BPCardList()
	{
		BP_List = new ArrayList<BPCard>();
	}
	
	
	public ArrayList<BPCard> getBp_list() {
		return BP_List;
	}


	public void setBp_list(ArrayList<BPCard> bp_list) {
		BP_List = bp_list;
	}




	@Override
	public JSONObject createJSONObject()
	{
		JSONObject obj = new JSONObject();
				
		try {
			// The token comes from the ESObject base, so it has to be set there before this method
			// is called.
			obj.put("Token", super.getToken());
			
			JSONArray arr = new JSONArray();
			
			for (int i = 0; i < BP_List.size(); i++) {
				arr.put(BP_List.get(i).createJSONObject());
			}
			obj.put("BP_List", arr);
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		return obj;
	}
	@Override
	public boolean parcelJSONObject(String jsonString)
	{
		JSONObject obj;
		try {
			obj = new JSONObject(jsonString);
			JSONObject errObj = obj.getJSONObject("Error");
			// Only ErrorCode 0 adds cards; a nonzero code returns false with the list unchanged.
			if(errObj.getInt("ErrorCode") == 0)
			{
				JSONArray arr = obj.getJSONArray("BP_List");
				
				for (int i = 0; i < arr.length(); i++) {
					
					BPCard bp = new BPCard();
					// The card's parse result is ignored, so a card missing a required key is
					// still added with only some of its fields set.
					bp.parcelJSONObject(arr.getJSONObject(i) + "");
					BP_List.add(bp);
					
				}
				return true;
			}
		} catch (JSONException e) {
			return false;
		}
		
		return false;
	}

	@Override
	public ContentValues getContentValues() {
		return null;
	}
	
	
	
	
}
