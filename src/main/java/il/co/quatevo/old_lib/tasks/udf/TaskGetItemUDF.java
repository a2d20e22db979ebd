/*
 * Posts a JSON request to the server's ItemUDF endpoint off the main thread and hands the raw
 * reply to a caller-supplied callback on the main thread. The constructor reads the server URL and
 * token once. doInBackground builds the body from the token, device details and an optional item
 * code, sends it, and returns either the joined response lines or the literal "Fail".
 * onPostExecute forwards that string unchanged, so the caller must check for "Fail" itself.
 */
package il.co.quatevo.old_lib.tasks.udf;

import android.content.Context;
import android.os.AsyncTask;

import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskGetItemUDF extends AsyncTask<String, Integer, String> {

	/**
	 * Held weakly so a running task does not keep the context from being collected.
	 */
	private WeakReference<Context> mWeakReference;
	private Callback mListener;
	private String SERVER_URL, TOKEN;


	public interface Callback {
		void OnTaskFinished(String result);
	}

	public TaskGetItemUDF(Context context, Callback onListener) {
		this.mWeakReference = new WeakReference<>(context);
		this.mListener = onListener;
		this.SERVER_URL = AppUtils.getServerURL(context);
		this.TOKEN = AppUtils.getToken(context);
	}

	@Override
	protected String doInBackground(String... params) {
		HttpsURLConnection urlConnection = null;
		String result = null;

		try {
			// The certificate step must succeed before any connection is opened; if it returns
			// false the task ends as "Fail" without contacting the server.
			if(!Const_Lib.prepareSecurityCertificate(mWeakReference.get())) return "Fail";

			URL url = new URL(SERVER_URL + "/ItemUDF");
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
				// Only the first argument is used. With no argument, ItemCode is put as null,
				// which JSONObject.put treats as removing the key, so the field is left out of the
				// body.
				jObj_Param.put("ItemCode", (params.length > 0) ? params[0] : null);
			} catch (JSONException jEx) {
				return "Fail";
			}

			OutputStream os = urlConnection.getOutputStream();
			os.write(jObj_Param.toString().getBytes());
			os.flush();

			// Any status other than 200 ends as "Fail" without reading the error body.
			int HttpResult = urlConnection.getResponseCode();
			if (HttpResult == HttpURLConnection.HTTP_OK) {
				BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
				StringBuilder sb = new StringBuilder();
				String line;
				// readLine strips line breaks, so a multi-line body comes back joined with no
				// separators.
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
				result = sb.toString();
				urlConnection.disconnect();

			}else{
				return "Fail";
			}


		} catch (IOException e) {
			return "Fail";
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

		// The string is passed on as is: either the response body or "Fail".
		if(mListener != null) mListener.OnTaskFinished(result);
	}

}
