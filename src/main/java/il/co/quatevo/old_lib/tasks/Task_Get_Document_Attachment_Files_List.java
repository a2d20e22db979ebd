/*
 * Posts the stored API token and an attachment entry to the server's AttachmentsFiles endpoint in
 * the background and hands the raw response text to the calling activity. The constructor reads
 * the base URL and token from the "Parameters" preferences, falling back to the demo URL and a
 * fixed default token. doInBackground builds the JSON body and reads the reply. onPostExecute
 * passes either the joined response lines or the literal "Fail" to
 * on_Get_Document_Attachment_Files_List_Finished.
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

import org.json.JSONException;
import org.json.JSONObject;

public class Task_Get_Document_Attachment_Files_List extends
		AsyncTask<String, Integer, String> {

	private Activity mActivity;

	private String SERVER_URL;
	private String TOKEN;

	private Post_Run_Callback callback;

	private final int maxProgress = 5;

	public Task_Get_Document_Attachment_Files_List(Activity activity) {
		mActivity = activity;
		// The activity must implement Post_Run_Callback, or this cast throws ClassCastException.
		callback = (Post_Run_Callback) mActivity;
		final SharedPreferences sharedPreferences = activity
				.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
		SERVER_URL = sharedPreferences.getString("SERVER_BASE_URL",
				Const_Lib.SERVER_DEMO_URL);
		TOKEN = sharedPreferences.getString("TOKEN_API", "easySale");
	}

	@Override
	protected String doInBackground(String... params) {
		HttpsURLConnection conn = null;
		try {

			// Certificate setup, JSON building, a non-200 status and I/O errors all yield the same
			// "Fail" string, so the caller sees a single sentinel for every failure.
			if (!Const_Lib.prepareSecurityCertificate(mActivity))
				return "Fail";

			publishProgress(1);

			URL url = new URL(this.SERVER_URL + "AttachmentsFiles");

			conn = (HttpsURLConnection) url
					.openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestProperty("Accept", "application/json");
			conn.setConnectTimeout(240000);
			conn.setReadTimeout(240000);

			JSONObject jsonParam = new JSONObject();

			try {
				jsonParam.put("Token", TOKEN);
				// Only the second execute argument is read, as the attachment entry, so callers
				// must pass at least two values.
				jsonParam.put("AttachmentEntry", params[1]);

			} catch (JSONException e) {
				return "Fail";
			}

			OutputStream os = conn.getOutputStream();
			os.write(jsonParam.toString().getBytes());
			os.flush();

			if (conn.getResponseCode() != HttpsURLConnection.HTTP_OK) {

				return "Fail";
			}
			StringBuilder response;
			BufferedReader br;
			br = new BufferedReader(new InputStreamReader(
					(conn.getInputStream())));
			response = new StringBuilder();

			String line;
			// Line breaks are dropped as the lines are joined. The progress calls here reach an
			// empty onProgressUpdate.
			while ((line = br.readLine()) != null) {
				publishProgress(2);
				response.append(line);
			}
			publishProgress(5);
			conn.disconnect();
			publishProgress(5);
			return response.toString();

		} catch (IOException e) {
			return "Fail";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {

	}

	@Override
	protected void onPostExecute(String result) {
		callback.on_Get_Document_Attachment_Files_List_Finished(result);
	}

	public interface Post_Run_Callback {
		public void on_Get_Document_Attachment_Files_List_Finished(String result);
	}
}
