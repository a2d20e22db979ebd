/*
 * Holds one territory (description, parent and ID) read from JSON and written to a database row.
 * It does not extend ESObject but has the same three conversion methods, and toString returns the
 * description.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Territories implements Serializable{
	public int _id;
	public int Parent;
	public String Descript;
	public int TerritoryID;
	
	public Territories() {}
	
	public Territories(String descript, int territoryID) {
		super();
		Descript = descript;
		TerritoryID = territoryID;
	}

	public int getParent() {
		return Parent;
	}
	
	public void setParent(int parent) {
		Parent = parent;
	}
	
	public String getDescript() {
		return Descript;
	}
	
	public void setDescript(String descript) {
		Descript = descript;
	}
	
	public int getTerritoryID() {
		return TerritoryID;
	}
	
	public void setTerritoryID(int territoryID) {
		TerritoryID = territoryID;
	}

	/**
	 * All three keys are required; _id is never set here, and getContentValues leaves it out.
	 */
	public boolean parcelJSONObject(String jsonStr) {

		JSONObject itemObj;
		try
		{
			itemObj = new JSONObject(jsonStr);
			Descript = itemObj.getString("Descript");
			Parent = itemObj.getInt("Parent");
			TerritoryID = itemObj.getInt("TerritoryID");
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Column names differ from the JSON keys: Descript goes to description and TerritoryID to
	 * territory_id.
	 */
	public ContentValues getContentValues() {
		ContentValues values;
		values = new ContentValues();		
		values.put("description", Descript);		
		values.put("parent", Parent);		
		values.put("territory_id", TerritoryID);		
		return values;
	}
	
	@Override
	public String toString()
	{
		return Descript;
	}

	public JSONObject createJSONObject()
	{
		return null;
	}

}
