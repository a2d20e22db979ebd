/*
 * Turns a server response into ObjectView entries. It checks the nested Error.ErrorCode first,
 * then parses each element of the "ObjectViewList" array through ObjectView.parcelJSONObject.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObjectViewList extends ESObject
{
	private List<ObjectView> objectViewList;

	public ObjectViewList()
	{
		objectViewList = new ArrayList<>();
	}

	public List<ObjectView> getObjectViewList() {
		return objectViewList;
	}

	public void setObjectViewList(List<ObjectView> objectViewList) {
		this.objectViewList = objectViewList;
	}

	@Override
	public boolean parcelJSONObject(String JSON)
	{
		try
		{
			JSONObject jsonObject = new JSONObject(JSON);
			JSONObject jsonError = jsonObject.getJSONObject("Error");
			int ErrorCode = jsonError.getInt("ErrorCode");
			// Only code 0 returns true; any other code leaves the list untouched and falls through
			// to false.
			if (ErrorCode == 0)
			{
				JSONArray jsonArray = jsonObject.getJSONArray("ObjectViewList");
				for (int i = 0; i < jsonArray.length(); i++)
				{
					ObjectView objectView = new ObjectView();
					String string = jsonArray.getJSONObject(i).toString();
					// The element's parse result is ignored, so an entry missing keys is still
					// added; entries accumulate across repeated parses.
					objectView.parcelJSONObject(string);
					objectViewList.add(objectView);
				}
				return true;
			}
		}
		catch (JSONException e)
		{
			return false;
		}
		return false;
	}

	@Override
	public String toString() {
		// ObjectView does not override toString, so each entry prints in Object's default
		// class-and-hash form.
		return "ObjectViewList{" +
				"objectViewList=" + objectViewList +
				'}';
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
