/*
 * Sends a list of UDF names to the ItemsUDFList endpoint, together with the token and device
 * details, and reports the raw reply through a callback. Unlike the other tasks in this package,
 * every failure here produces null rather than a marker string: a failed certificate step, a JSON
 * error, a non-200 status or an I/O error. The listener must therefore treat null as failure. The
 * listener's type is the Callback declared by TaskGetGoodsList, not the nested Callback interface
 * declared in this class.
 */
package il.co.quatevo.old_lib.tasks.udf;

import android.content.Context;
import android.os.AsyncTask;

import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.tasks.TaskGetGoodsList;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskGetItemsUDFList extends AsyncTask<List<?>, Integer, String> {

	private WeakReference<Context> mWeakReference;
	private TaskGetGoodsList.Callback mListener;
	/**
	 * Both values are captured once in the constructor, so later changes to stored settings do not
	 * affect a task that has already been created.
	 */
	private String SERVER_URL, TOKEN;

	public interface Callback {
		void OnTaskFinished(String result);
	}

	public TaskGetItemsUDFList(Context context, TaskGetGoodsList.Callback onListener) {
		this.mWeakReference = new WeakReference<>(context);
		this.mListener = onListener;
		this.SERVER_URL = AppUtils.getServerURL(context);
		this.TOKEN = AppUtils.getToken(context);
	}

	@Override
	protected String doInBackground(List<?>... params) {
		HttpsURLConnection urlConnection = null;
		String result = null;

		try {
			// A false result from the certificate step ends the task with null before any
			// connection is opened.
			if(!Const_Lib.prepareSecurityCertificate(mWeakReference.get())) return null;

			URL url = new URL(SERVER_URL + "ItemsUDFList");
			urlConnection = (HttpsURLConnection) url.openConnection();
			urlConnection.setDoOutput(true);
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Content-Type", "application/json");
			urlConnection.setRequestProperty("Accept", "application/json");
			urlConnection.setConnectTimeout(240000);
			urlConnection.setReadTimeout(240000);

			JSONObject jObj_Param = new JSONObject();

			try {
				jObj_Param.put("Token", TOKEN);
				jObj_Param.put("DeviceId", AppUtils.getDeviceID(mWeakReference.get()));
				jObj_Param.put("FCM_Token", AppUtils.getFCMToken(mWeakReference.get()));
				jObj_Param.put("Location", AppUtils.getLocation(mWeakReference.get()));
				// Only the first list is read. When it is null, the UdfNames key is left out
				// entirely; an empty list sends an empty array.
				if(params[0] != null) {
					JSONArray json_udfArray = new JSONArray();
					for(int i = 0; i < params[0].size(); i++) {
						// Elements are added to the JSONArray unconverted, so the list should hold
						// values JSON can represent, such as strings.
						json_udfArray.put(params[0].get(i));
					}
					jObj_Param.put("UdfNames", json_udfArray);
				}
			} catch (JSONException jEx) {
				return null;
			}

			OutputStream os = urlConnection.getOutputStream();
			os.write(jObj_Param.toString().getBytes());
			os.flush();

			// A non-200 status returns null without reading the error body, the same as an I/O
			// error.
			int HttpResult = urlConnection.getResponseCode();
			if (HttpResult == HttpURLConnection.HTTP_OK) {
				BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
				StringBuilder sb = new StringBuilder();
				String line;
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
				result = sb.toString();
				urlConnection.disconnect();

			}else{
				return null;
			}

		} catch (IOException e) {
			return null;
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}

		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		// A null result here means the request failed at some step; otherwise it is the response
		// body with line breaks removed.
		if(mListener != null) mListener.OnTaskFinished(result);
	}

}
