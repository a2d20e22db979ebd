/*
 * Requests the UDF definitions for one document type from the DocumentUDF endpoint and passes the
 * raw reply to a callback. The only inputs are the token, which is read from the context when the
 * request runs rather than in the constructor, and the integer document type given as the first
 * execute argument. Any failure comes back as "Fail", including the certificate step, JSON
 * building, a non-200 status or an I/O error. onPostExecute forwards the string without inspecting
 * it.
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
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskGetUDF extends AsyncTask<Integer, Integer , String> {

	private WeakReference<Context> mWeakReference;
	private Callback mListener;
	private String SERVER_URL;

	public interface Callback {
		void OnTaskFinished(String result);
	}

	public TaskGetUDF(Context context, Callback onListener) {
		this.mWeakReference = new WeakReference<>(context);
		this.mListener = onListener;
		this.SERVER_URL = AppUtils.getServerURL(context);
	}

	@Override
	protected String doInBackground(Integer... params) {
		HttpsURLConnection urlConnection = null;
		String result = null;

		try {
			// The certificate step runs before any network work; false ends the task as "Fail".
			if(!Const_Lib.prepareSecurityCertificate(mWeakReference.get())) return "Fail";

			URL url = new URL(SERVER_URL + "/DocumentUDF");
			urlConnection = (HttpsURLConnection) url.openConnection();
			urlConnection.setDoOutput(true);
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Content-Type", "application/json");
			urlConnection.setRequestProperty("Accept", "application/json");
			urlConnection.setConnectTimeout(240000);
			urlConnection.setReadTimeout(240000);

			JSONObject jObj_Param = new JSONObject();

			try {
				jObj_Param.put("Token", AppUtils.getToken(mWeakReference.get()));
				// At least one argument is required because params[0] is read unchecked. A null
				// Integer is put as null, which removes the DocumentType key from the body.
				jObj_Param.put("DocumentType", params[0]);

			} catch (JSONException jEx) {
				return "Fail";
			}

			OutputStream os = urlConnection.getOutputStream();
			os.write(jObj_Param.toString().getBytes());
			os.flush();

			// Only status 200 reads the body; every other status ends as "Fail".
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
				return "Fail";
			}

		} catch (MalformedURLException ex) {
			return "Fail";
		} catch (IOException e) {
			e.printStackTrace();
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
		// Runs on the main thread and passes either the joined body or "Fail".
		if(mListener != null) mListener.OnTaskFinished(result);
	}

}
