/*
 * Asks the server's ItemBatchNumbers endpoint for the batch numbers of one item, optionally
 * narrowed by card code, document type and warehouse code, and returns the raw reply through
 * Post_Run_Callback. Both constructors read the server URL and token from the "Parameters"
 * preferences, falling back to Const_Lib's demo URL and a fixed token. They differ only in whether
 * the activity itself or a separate object acts as the callback. The callback receives the reply
 * text or "Fail" without filtering, so callers check for the marker themselves.
 */
package il.co.quatevo.old_lib.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import il.co.quatevo.old_lib.db.Const_Lib;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Task_Get_Items_Batch_Numbers extends AsyncTask<String, Integer, String> {
	private Activity activity;
	private Post_Run_Callback callback;
	private String SERVER_URL;
	private String TOKEN;

	public Task_Get_Items_Batch_Numbers(Activity activity) {
		this.activity = activity;
		// The activity must implement Post_Run_Callback, or this cast throws ClassCastException.
		this.callback = (Post_Run_Callback) activity;

        SharedPreferences settings_preferences = activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SERVER_URL = settings_preferences.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
        // Read once here; preference changes made later are not seen by this task.
        TOKEN = settings_preferences.getString("TOKEN_API", "easySale");
	}

	public Task_Get_Items_Batch_Numbers(Activity activity, Post_Run_Callback callback) {
		this.activity = activity;
		this.callback = callback;

        SharedPreferences settings_preferences = activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SERVER_URL = settings_preferences.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
        TOKEN = settings_preferences.getString("TOKEN_API", "easySale");
	}

	public interface Post_Run_Callback {
		public void on_Get_Items_Batch_Numbers_Finished(String message);
	}

	@Override
	protected String doInBackground(String... params) {
		HttpsURLConnection conn = null;
		try {
            if (!Const_Lib.prepareSecurityCertificate(activity))
                return "Fail";

			URL url = new URL(SERVER_URL + "ItemBatchNumbers");

			conn = (HttpsURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestProperty("Accept", "application/json");
			conn.setConnectTimeout(240000);
			conn.setReadTimeout(240000);

			JSONObject jsonObjectTaskParameters = new JSONObject();
			// Only one code goes into this list, taken from params[0], even though the server
			// field is an array.
			JSONArray ItemCodeList = new JSONArray();
			try {
				jsonObjectTaskParameters.put("Token", TOKEN);
				ItemCodeList.put(params[0]);
				jsonObjectTaskParameters.put("ItemCodeList", ItemCodeList);
				// Callers pass one, three or four values: one sends the item code alone, three add
				// CardCode and DocumentType, and four also add WhsCode.
				if(params.length > 1) {
					jsonObjectTaskParameters.put("CardCode", params[1]);
					jsonObjectTaskParameters.put("DocumentType", params[2]);
				}
				if(params.length == 4)
					jsonObjectTaskParameters.put("WhsCode", params[3]);
			} catch (JSONException e) {
				return "Fail";
			}
			OutputStream os = conn.getOutputStream();
			os.write(jsonObjectTaskParameters.toString().getBytes());
			os.flush();

			// Any non-200 status gives "Fail" without reading the error body.
			if (conn.getResponseCode() != HttpsURLConnection.HTTP_OK) {
				return "Fail";
			}
			BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

			StringBuilder stringBuilder = new StringBuilder();
			String output;
			while ((output = br.readLine()) != null) {
				stringBuilder.append(output);
			}

			conn.disconnect();

			return stringBuilder.toString();

		} catch (IOException e) {
			return "Fail";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(String result) {
		// Runs on the UI thread with the body or "Fail" unchanged. No JSON parsing or error-code
		// check happens here.
		callback.on_Get_Items_Batch_Numbers_Finished(result);
	}
}
