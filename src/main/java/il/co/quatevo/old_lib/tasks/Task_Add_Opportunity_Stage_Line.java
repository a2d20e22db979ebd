/*
 * Sends one opportunity stage line as a JSON POST to OpportunityAddStep and passes the reply text
 * to the launching activity. The eleven string params are mapped by position onto JSON keys, along
 * with the stored API token. No dialog is shown. The result is the response body on HTTP 200,
 * otherwise "Fail".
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
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class Task_Add_Opportunity_Stage_Line extends
		AsyncTask<String, Integer, String> {

	private Activity activity;
	private Post_Run_Callback callback;
	/**
	 * Used only as a progress value, published after the response is read.
	 */
	private final int maxProgress = 5;
	private String TOKEN;
	private String SERVER_URL;

	public Task_Add_Opportunity_Stage_Line(Activity act) {
		this.activity = act;
		// The activity must implement Post_Run_Callback, or construction throws
		// ClassCastException.
		this.callback = (Post_Run_Callback) act;

		SharedPreferences sharedPreferences = activity.getSharedPreferences("Parameters",
                Context.MODE_PRIVATE);
		SERVER_URL = sharedPreferences.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
		TOKEN = sharedPreferences.getString("TOKEN_API", "easySale");
	}

	@Override
	protected String doInBackground(String... params) {

		if (!Const_Lib.prepareSecurityCertificate(activity))
            return "Fail";

		// onProgressUpdate is not overridden. The values published here and below (1, then 0 per
		// response line, then 5, then 50) therefore reach AsyncTask's empty default.
		publishProgress(1);
		HttpsURLConnection urlConnection = null;
		try {

			// Connect
			urlConnection = (HttpsURLConnection) (new URL(SERVER_URL + "/OpportunityAddStep")
					.openConnection());
			urlConnection.setDoOutput(true);
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Content-Type", "application/json");
			urlConnection.setRequestProperty("Accept", "application/json");
			urlConnection.setConnectTimeout(4 * 60000);
			urlConnection.setReadTimeout(4 * 60000);

			// Set up post parameters
			JSONObject jsonParam = new JSONObject();
			try {
				jsonParam.put("Token", TOKEN);
				// params must hold at least eleven entries in exactly this order. Fewer throws
				// ArrayIndexOutOfBoundsException, which neither catch block handles.
				jsonParam.put("CloseDate", params[0]);
				jsonParam.put("ClosePrcnt", params[1]);
				jsonParam.put("Line", params[2]);
				jsonParam.put("MaxSumLoc", params[3]);
				jsonParam.put("OpenDate", params[4]);
				jsonParam.put("OpprId", params[5]);
				jsonParam.put("SlpCode", params[6]);
				jsonParam.put("SlpName", params[7]);
				jsonParam.put("Step_Descript", params[8]);
				jsonParam.put("Step_Id", params[9]);
				jsonParam.put("WtSumLoc", params[10]);

			} catch (JSONException e) {
				return "Fail";
			}

			// Send POST output
			OutputStream os = urlConnection.getOutputStream();
			// Closing in finally releases the stream even if the write fails; the IOException
			// still reaches the outer catch.
			try {
				os.write(jsonParam.toString().getBytes());
				os.flush();
			} finally {
				os.close();
			}

			int HttpResult = urlConnection.getResponseCode();
			// Only 200 counts as success; the body is read only in that case.
			if (HttpResult == HttpURLConnection.HTTP_OK) {

				BufferedReader br = new BufferedReader(new InputStreamReader(
						urlConnection.getInputStream()));
				StringBuilder sb = new StringBuilder();
				String line;
				// The reader is closed even if a read fails partway through.
				try {
					while ((line = br.readLine()) != null) {
						sb.append(line);
						publishProgress(0);
					}
				} finally {
					br.close();
				}
				publishProgress(maxProgress);
				urlConnection.disconnect();
				publishProgress(50);
				return sb.toString();

			} else {
				return "Fail";
			}

		} catch (IOException e) {
			return "Fail";
		} finally {
			if (urlConnection != null)
				urlConnection.disconnect();
		}

	}

	@Override
	protected void onPostExecute(String result) {

		// Called on the UI thread with the body or "Fail". There is no null check, so this relies
		// on the cast made in the constructor.
		callback.on_Add_Opportunity_Stage_Line_Finished(result);

	}

	public interface Post_Run_Callback {
		void on_Add_Opportunity_Stage_Line_Finished(String result);
	}
}
