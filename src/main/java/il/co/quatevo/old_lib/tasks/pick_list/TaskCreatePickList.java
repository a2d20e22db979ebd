/*
 * Sends one HTTPS POST asking the server to create a pick list from an order number, with a
 * progress dialog shown until the reply arrives. The constructor reads the server URL and token
 * once. The order number comes from the first argument to execute. Any local or network failure
 * collapses into the single result "Fail". Any other reply is parsed on the UI thread, and only an
 * ErrorCode of 0 reaches the listener.
 */
package il.co.quatevo.old_lib.tasks.pick_list;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import il.co.quatevo.R;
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

public class TaskCreatePickList extends AsyncTask<String, Integer, String> {

	// Members
	private String							SERVER_URL;
	private String							TOKEN;

	/**
	 * Weak so that the request does not keep a finished screen in memory, and each callback checks
	 * it again.
	 */
	private WeakReference<Context>			mWeakReference;
	private ProgressDialog					mProgressDialog;
	private CreatePickListListener			mListener;


	// Constructors
							public	TaskCreatePickList(Context context, CreatePickListListener listener) {
								mWeakReference	= new WeakReference<Context>(context);
								mListener		= listener;

								SERVER_URL		= AppUtils.getServerURL(context);
								TOKEN			= AppUtils.getToken(context);
							}

	// Methods
	@Override
	protected void onPreExecute() {
		Context context = mWeakReference.get();
		if (context == null) {
			return;
		}

		mProgressDialog = new ProgressDialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
		mProgressDialog.setMessage(context.getString(R.string.global_dialog_please_wait));
		mProgressDialog.show();
	}

	@Override
	protected String doInBackground(String... params) {

		HttpsURLConnection http = null;
		try {
			// Must run before the connection opens, and a false result stops the task with "Fail".
			if(Const_Lib.prepareSecurityCertificate(mWeakReference.get()) == false) {
				return "Fail";
			}

			// The endpoint name is appended straight to the stored base URL, which must use https
			// or the cast fails.
			URL url = new URL(SERVER_URL + "PickList_Create");
			http = (HttpsURLConnection)url.openConnection();

			http.setDoOutput(true);
			http.setRequestMethod("POST");
			http.setRequestProperty("Content-Type", "application/json");
			http.setRequestProperty("Accept", "application/json");
			http.setConnectTimeout(4 * 60 * 1000);	// 4 minutes in milliseconds
			http.setReadTimeout(4 * 60 * 1000);		// 4 minutes in milliseconds

			JSONObject jsonParam = new JSONObject();
			try {
				jsonParam.put("Token", TOKEN);
				jsonParam.put("DeviceId", AppUtils.getDeviceID(mWeakReference.get()));
				jsonParam.put("FCM_Token", AppUtils.getFCMToken(mWeakReference.get()));
				jsonParam.put("Location", AppUtils.getLocation(mWeakReference.get()));
				// params[0] is required, so calling execute with no arguments throws here.
				jsonParam.put("OrderNum", params[0]);

			} catch (JSONException e) {
				return "Fail";
			}

			// The body is encoded with the platform default charset.
			OutputStream os = http.getOutputStream();
			os.write(jsonParam.toString().getBytes());
			os.flush();

			if (http.getResponseCode() == HttpURLConnection.HTTP_OK) {
		        BufferedReader reader		= new BufferedReader(new InputStreamReader(http.getInputStream()));
		        String nextLine				= "";
				StringBuilder responseOutput = new StringBuilder();

				// Lines are joined without their breaks, which leaves a JSON reply intact.
				while((nextLine = reader.readLine()) != null) {
					responseOutput.append(nextLine);
				}

				http.disconnect();

				return responseOutput.toString();
			} else {
				return "Fail";
			}

		}
		catch (IOException e) {
			return "Fail";
		}
		finally {
			if (http != null) {
				http.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(String stringResponse) {
		// Closed first, so the dialog goes away even if the screen is gone.
		if(mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}

		Context context = mWeakReference.get();
		if(context == null) {
			return;
		}

		if("Fail".equals(stringResponse)) {
			Toast.makeText(context, "The pick list was not created.", Toast.LENGTH_LONG).show();
			return;
		}

		try {
			// Throws for any non-JSON reply. That is only printed, so the caller gets no callback.
			JSONObject jsonResponse		= new JSONObject(stringResponse);
			// The code is nested under Error here, and any nonzero value shows the whole reply in
			// an alert.
			JSONObject jsonError		= jsonResponse.getJSONObject("Error");
			int errorCode				= jsonError.getInt("ErrorCode");

			if(errorCode != 0) {
				AppUtils.showJsonAlertDialog(context, jsonResponse, true);
			} else if (mListener != null) {
				mListener.onCreatePickListFinished(stringResponse);
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Implemented by the caller, and called only when the server reports success.
	 */
	public interface CreatePickListListener {
		void onCreatePickListFinished(String result);
	}
}
