/*
 * Collects LogObject entries in both directions. createJSONObject wraps the inherited token and
 * each entry's JSON into one object. parcelJSONObject appends entries from a response whose nested
 * Error.ErrorCode is 0.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogObjectList extends ESObject
{
	private ArrayList<LogObject> logObjectArrayList;

	public LogObjectList()
	{
		logObjectArrayList = new ArrayList<>();
	}

	public ArrayList<LogObject> getLogObjectArrayList()
	{
		return logObjectArrayList;
	}

	public void setLogObjectArrayList(ArrayList<LogObject> logObjectArrayList) {
		this.logObjectArrayList = logObjectArrayList;
	}

	@Override
	public JSONObject createJSONObject()
	{
		JSONObject JSON = new JSONObject();
		try {
			// The token comes from the ESObject base; if it is null, org.json drops the "Token"
			// key instead of storing null.
			JSON.put("Token", super.getToken());
			JSONArray jsonArr = new JSONArray();
			for (int i = 0; i < logObjectArrayList.size(); i ++)
			{
				jsonArr.put(logObjectArrayList.get(i).createJSONObject());
			}
			JSON.put("arr", jsonArr);
		} catch (JSONException e) {
			// After an exception the partly built object is still returned, so this method never
			// returns null, unlike LogObject.createJSONObject.
			e.printStackTrace();
		}
		return JSON;
	}

	@Override
	public boolean parcelJSONObject(String json)
	{
		try
		{
			JSONObject jsonObject = new JSONObject(json);
			JSONObject jsonError = jsonObject.getJSONObject("Error");
			int ErrorCode = jsonError.getInt("ErrorCode");
			// Only code 0 reads "LogObjectList" and returns true; any other code returns false
			// without touching the list.
			if (ErrorCode == 0)
			{
				JSONArray jsonArray = jsonObject.getJSONArray("LogObjectList");
				for (int i = 0; i < jsonArray.length(); i++)
				{
					LogObject logObject = new LogObject();
					String string = jsonArray.getJSONObject(i).toString();
					// The parse result is ignored, so an element with a missing key is still
					// appended, holding only the fields read before the failure.
					logObject.parcelJSONObject(string);
					logObjectArrayList.add(logObject);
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
	public ContentValues getContentValues() {
		return null;
	}
}
