/*
 * Downloads the item list from the server's ItemList endpoint and hands the raw reply to the
 * activity through Post_Run_Callback, updating a progress bar and text view supplied by the
 * caller. The constructor reads the server URL and token from the "Parameters" preferences and
 * filter switches from "permissions_preferences". doInBackground turns those switches into
 * optional body fields, posts the request and reads the reply, publishing steps 1, 2 and 5 on a
 * scale of 5. The result is the reply text or "Fail", passed to the callback without inspection.
 */
package il.co.quatevo.old_lib.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import il.co.quatevo.old_lib.db.Const_Lib;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Task_Get_Items_List extends AsyncTask<String, Integer, String> {
	/**
	 * One scale shared by the progress bar, the dialog setup and the percentage text; the steps
	 * published against it are 1, 2 and 5.
	 */
	private final int maxProgress = 5;
	private Activity activity;
	private Post_Run_Callback callback;
	private ProgressDialog mDialog;
	private ProgressBar pBar;
	private TextView percent;
	private TextView message;
	private String SERVER_URL;
	private String TOKEN;
	private SharedPreferences permissions_prefrences;

	public Task_Get_Items_List(Activity activity, ProgressBar pBar, TextView percent) {
		this.activity = activity;
		this.callback = (Post_Run_Callback) activity;

		this.mDialog = new ProgressDialog(this.activity);
		this.percent = percent;
		this.pBar = pBar;
		// pBar must not be null, because its maximum is set here during construction.
		pBar.setMax(maxProgress);

		SharedPreferences sharedPreferences = this.activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
		SERVER_URL = sharedPreferences.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
		permissions_prefrences = this.activity.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);
		TOKEN = sharedPreferences.getString("TOKEN_API", "easySale");
	}

	public interface Post_Run_Callback {
		void on_Get_Items_List_Finished(String message);
	}

	@Override
	protected void onPreExecute() {
		mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mDialog.setCancelable(true);
		mDialog.setMessage("Loading...");
		mDialog.setProgress(0);
		mDialog.setMax(maxProgress);
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		pBar.setProgress(progress[0]);
		// Example: progress 2 gives 2.0 / 5 = 0.4, so inpers is 40. The int cast truncates rather
		// than rounds.
		double pers = Double.valueOf(progress[0]) / maxProgress;
		int inpers = (int) (pers * 100);
		// The label combines the current step, maxProgress and the percentage; for step 2 it shows
		// 2, 5 and 40.
		percent.setText("מוריד בלוק " + progress[0] + " מיתוך "+maxProgress+"               %" + inpers+" ");
	}

	@Override
	protected String doInBackground(String... params) {
		HttpsURLConnection conn = null;

		try {
            if (!Const_Lib.prepareSecurityCertificate(activity))
                return "Fail";
			// Step 1 is published only after certificate setup succeeds, so on a certificate
			// failure the bar keeps its earlier value.
			publishProgress(1);

			URL url = new URL(SERVER_URL + "ItemList");

			conn = (HttpsURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestProperty("Accept", "application/json");
			conn.setConnectTimeout(240000);
			conn.setReadTimeout(240000);

			JSONObject jsonObjectTaskParameters = new JSONObject();
			try {
				jsonObjectTaskParameters.put("Token", TOKEN);

				// The device id is read directly from Settings.Secure.ANDROID_ID in this task.
				jsonObjectTaskParameters.put("DeviceId", Settings.Secure.getString(activity.getContentResolver(),
						Settings.Secure.ANDROID_ID));

				// params[0] is never read. A second value, when present, is sent as
				// Sync_From_Date.
				if (params.length > 1)
					jsonObjectTaskParameters.put("Sync_From_Date", params[1]);

				// A missing preference counts as true, so onlyInInventory is sent only when this
				// switch is explicitly set to false.
				if (!permissions_prefrences.getBoolean("enable_non_inventory_managed_items", true))
					jsonObjectTaskParameters.put("onlyInInventory", true);

				// When enabled, the stored string set is sent as a JSON array under itemGroupList.
				if (permissions_prefrences.getBoolean("enable_sync_item_groups_string_set", false))
					jsonObjectTaskParameters.put("itemGroupList", new JSONArray(permissions_prefrences.getStringSet("item_groups_string_set", null)));

				// Defaults to false, so onlySalesProducts is added only when the switch is turned
				// on.
				if (permissions_prefrences.getBoolean("sync_only_sales_products", false))
					jsonObjectTaskParameters.put("onlySalesProducts", true);

			} catch (JSONException e) {
				return "Fail";
			}
			String str = jsonObjectTaskParameters.toString();

			OutputStream os = conn.getOutputStream();
			os.write(str.getBytes());
			os.flush();

			if (conn.getResponseCode() != HttpsURLConnection.HTTP_OK) {
				return "Fail";
			}
			BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

			StringBuilder stringBuilder = new StringBuilder();
			String output;
			while ((output = br.readLine()) != null) {
				// Step 2 is published once for every line read, so the bar stays at 2 for the
				// whole read and jumps to 5 when the stream ends.
				publishProgress(2);
				stringBuilder.append(output);
			}
			publishProgress(5);

			conn.disconnect();

			return stringBuilder.toString();

		} catch (MalformedURLException e) {
			Log.d("TAG", "Fail MalformedURLException" + e.getMessage());
			return "Fail";
		} catch (UnsupportedEncodingException e) {
			Log.d("TAG", "Fail UnsupportedEncodingException" + e.getMessage());
			return "Fail";
		} catch (IllegalStateException e) {
			Log.d("TAG", "Fail IllegalStateException" + e.getMessage());
			return "Fail";
		} catch (IOException e) {
			Log.d("TAG", "Fail IOException" + e.getMessage());
			return "Fail";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(String message) {
		// Runs on the UI thread with the body or "Fail" unchanged; the callback must tell the two
		// apart.
		callback.on_Get_Items_List_Finished(message);
	}

}
