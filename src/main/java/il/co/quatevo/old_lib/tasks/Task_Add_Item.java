/*
 * Posts one Item as JSON to the server's ItemAdd endpoint on a background thread while a wait
 * dialog that cannot be cancelled is shown. It then passes the reply and the same Item back to the
 * launching activity. The activity supplies the base URL and API token through its "Parameters"
 * preferences. It must also implement Post_Run_Callback, because onPostExecute casts it. The
 * result is the response body on HTTP 200 and "Fail" in every other case.
 */
package il.co.quatevo.old_lib.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.Item;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class Task_Add_Item extends AsyncTask<String, Integer, String> {

	private Item item;
	private Activity mActivity;
	private ProgressDialog mProgressDialog;
	private String SERVER_URL;
	private String TOKEN;

	public Task_Add_Item(Activity activity,Item item) {
		this.mActivity = activity;
		this.item = item;

		SharedPreferences sharedPreferences = mActivity.getSharedPreferences("Parameters",
                Context.MODE_PRIVATE);
		SERVER_URL = sharedPreferences.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
		// The token travels inside the request body built by the Item; a fixed fallback is used
		// when none was stored.
		TOKEN = sharedPreferences.getString("TOKEN_API", "easySale");
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mProgressDialog = new ProgressDialog(mActivity,
                android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
		mProgressDialog.setMessage(mActivity.getString(R.string.add_item_please_wait_message));
		// setCancelable(false) also blocks the back key, so the dialog only goes away in
		// onPostExecute.
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	@Override
	protected String doInBackground(String... params) {

		if (!Const_Lib.prepareSecurityCertificate(mActivity))
            return "Fail";

		HttpsURLConnection urlConnection = null;
		try {
			//Connect
			urlConnection = (HttpsURLConnection) ((new URL(
					SERVER_URL + "ItemAdd").openConnection()));
			// "ItemAdd" is appended with no separator, so any slash must come from the stored base
			// URL.
			urlConnection.setDoOutput(true);
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Content-Type", "application/json");
			urlConnection.setRequestProperty("Accept", "application/json");
			// 4 * 60000 = 240000 ms, which is four minutes.
			urlConnection.setConnectTimeout(4 * 60000);
			urlConnection.setReadTimeout(4 * 60000);

			// Set up post parameters
			JSONObject jsonParam = item.createRequestJSONObject(TOKEN);
			// Send POST output
			OutputStream os = urlConnection.getOutputStream();
			os.write(jsonParam.toString().getBytes());
			os.flush();
			os.close();

			int HttpResult = urlConnection.getResponseCode();
			// Any status other than 200, including other 2xx codes, is reported as "Fail".
			if (HttpResult == HttpURLConnection.HTTP_OK) {

				BufferedReader br = new BufferedReader(new InputStreamReader(
						urlConnection.getInputStream()));
				StringBuilder sb = new StringBuilder();
				String line;
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
				br.close();
				urlConnection.disconnect();
				return sb.toString();

			} else {
				return "Fail";
			}

		} catch (IOException e) {
			// Connection, write and read errors all collapse into the same "Fail" as a bad status,
			// so the caller cannot tell them apart.
			return "Fail";
		} finally {
			if (urlConnection != null)
				urlConnection.disconnect();
		}

	}

	@Override
	protected void onPostExecute(String s) {
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();

		((Post_Run_Callback) mActivity).on_Add_Item_Finished(s,item);

	}

	/**
	 * The activity must implement this. The cast happens only in onPostExecute, so a missing
	 * implementation fails after the request has already run.
	 */
	public interface Post_Run_Callback {
		void on_Add_Item_Finished(String result, Item item);
	}
}
