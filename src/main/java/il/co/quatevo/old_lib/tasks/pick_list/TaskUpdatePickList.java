/*
 * Sends an edited pick list to the server in one HTTPS POST, with a progress dialog shown until
 * the reply arrives. The pick list object is given to the constructor rather than to execute.
 * doInBackground wraps it with the token, the device data and the location, and returns the raw
 * reply or "Fail". onPostExecute shows a toast, an alert or calls the listener, reading ErrorCode
 * at the top level of the reply.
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

public class TaskUpdatePickList extends AsyncTask<String, Integer, String> {

	// Members
	private String							SERVER_URL;
	private String							TOKEN;
	/**
	 * Kept as the caller's own object and serialized on the background thread, so the caller
	 * should not change it until the task ends.
	 */
	private JSONObject						mPickList;

	/**
	 * Weak so that a closed screen can be freed during the request, and each use checks for null.
	 */
	private WeakReference<Context>			mWeakReference;
	private ProgressDialog					mProgressDialog;
	private UpdatePickListListener			mListener;


	// Constructors
							public	TaskUpdatePickList(Context context, JSONObject pickList, UpdatePickListListener listener) {
								mWeakReference	= new WeakReference<Context>(context);
								mListener		= listener;

								SERVER_URL		= AppUtils.getServerURL(context);
								TOKEN			= AppUtils.getToken(context);
								mPickList		= pickList;
							}

	// Methods
	@Override
	protected void onPreExecute() {
		// Without a context no dialog is shown, and the later dismiss is skipped because the field
		// is still null.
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
			// Certificate setup failing is reported as "Fail", the same as a timeout or a bad
			// response code.
			if(Const_Lib.prepareSecurityCertificate(mWeakReference.get()) == false) {
				return "Fail";
			}

			// The base URL and endpoint name are concatenated directly, and the URL must be https
			// because of the cast.
			URL url = new URL(SERVER_URL + "PickList_Update");
			http = (HttpsURLConnection)url.openConnection();

			http.setDoOutput(true);
			http.setRequestMethod("POST");
			http.setRequestProperty("Content-Type", "application/json");
			http.setRequestProperty("Accept", "application/json");
			http.setConnectTimeout(4 * 60 * 1000);	// 4 minutes in milliseconds
			http.setReadTimeout(4 * 60 * 1000);		// 4 minutes in milliseconds

			// The arguments to execute are not read, and the whole body comes from fields and the
			// context.
			JSONObject jsonParam = new JSONObject();
			try {
				jsonParam.put("Token", TOKEN);
				jsonParam.put("DeviceId", AppUtils.getDeviceID(mWeakReference.get()));
				jsonParam.put("FCM_Token", AppUtils.getFCMToken(mWeakReference.get()));
				jsonParam.put("Location", AppUtils.getLocation(mWeakReference.get()));
				// The pick list is nested as a JSON object under List rather than sent as a
				// string.
				jsonParam.put("List", mPickList);

			} catch (JSONException e) {
				return "Fail";
			}

			OutputStream os = http.getOutputStream();
			os.write(jsonParam.toString().getBytes());
			os.flush();

			// Any code other than 200 gives "Fail", even when the server sent a body.
			if (http.getResponseCode() == HttpURLConnection.HTTP_OK) {
		        BufferedReader reader		= new BufferedReader(new InputStreamReader(http.getInputStream()));
		        String nextLine				= "";
				StringBuilder responseOutput = new StringBuilder();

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
		// Dismissed before the context check so the dialog never outlives the task.
		if(mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}

		Context context = mWeakReference.get();
		if(context == null) {
			return;
		}

		if("Fail".equals(stringResponse)) {
			Toast.makeText(context, "The pick list was not saved.", Toast.LENGTH_LONG).show();
			return;
		}

		try {
			JSONObject jsonResponse		= new JSONObject(stringResponse);
			// Read from the top level here, not from an Error object. A non-JSON reply goes to the
			// catch and no callback runs.
			int errorCode				= jsonResponse.getInt("ErrorCode");

			if(errorCode != 0) {
				AppUtils.showJsonAlertDialog(context, jsonResponse, false);
			} else if (mListener != null) {
				// Called on the UI thread with the raw reply text, only when ErrorCode is 0.
				mListener.onUpdatePickListFinished(stringResponse);
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public interface UpdatePickListListener {
		void onUpdatePickListFinished(String result);
	}
}
