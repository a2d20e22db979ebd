/*
 * Turns a server response into a list of LoadingAndDistribution items. It checks the nested
 * Error.ErrorCode first, then hands each element of the "loading_list" array, as a string, to
 * LoadingAndDistribution.parcelJSONObject.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadingAndDistributionList extends ESObject
{
	private ArrayList<LoadingAndDistribution> list;

	public LoadingAndDistributionList()
	{
		list = new ArrayList<>();
	}

	public LoadingAndDistributionList(ArrayList<LoadingAndDistribution> list) {
		this.list = list;
	}

	public ArrayList<LoadingAndDistribution> getList() {
		return list;
	}

	public void setList(ArrayList<LoadingAndDistribution> list) {
		this.list = list;
	}

	@Override
	public boolean parcelJSONObject(String json)
	{
		try
		{
			JSONObject jsonObject = new JSONObject(json);
			JSONObject jsonError = jsonObject.getJSONObject("Error");
			int ErrorCode = jsonError.getInt("ErrorCode");
			// Only code 0 leads to true; any other code skips the array and falls through to
			// false, while malformed JSON or a missing "Error" object returns false from the
			// catch.
			if (ErrorCode == 0)
			{
				JSONArray jsonArray = jsonObject.getJSONArray("loading_list");
				for (int i = 0; i < jsonArray.length(); i++)
				{
					LoadingAndDistribution loadingAndDistribution = new LoadingAndDistribution();
					String string = jsonArray.getJSONObject(i).toString();
					// The element's own parse result is ignored, so an element lacking a key is
					// still added with only the fields read before the failure.
					loadingAndDistribution.parcelJSONObject(string);
					// Items are appended, not replaced, so parsing twice into the same instance
					// keeps both batches.
					list.add(loadingAndDistribution);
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
	public JSONObject createJSONObject() {
		return null;
	}

	@Override
	public ContentValues getContentValues() {
		return null;
	}
}
