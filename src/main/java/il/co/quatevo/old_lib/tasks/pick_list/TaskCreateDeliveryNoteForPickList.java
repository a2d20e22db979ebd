/*
 * Sends one HTTPS POST asking the server to create a delivery note for a pick list, with a
 * progress dialog shown until the reply arrives. The caller passes the pick list entry as the
 * first argument to execute. doInBackground returns either the raw reply text or the string
 * "Fail". onPostExecute turns that into a toast, an alert dialog or a listener call. All three
 * steps share the weakly held context.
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

public class TaskCreateDeliveryNoteForPickList extends AsyncTask<String, Integer, String> {

	// Members
	private String							SERVER_URL;
	private String							TOKEN;

	/**
	 * Held weakly so a closed screen can still be freed while the request runs, so every use must
	 * allow for null.
	 */
	private WeakReference<Context>			mWeakReference;
	private ProgressDialog					mProgressDialog;
	private CreateDeliveryNoteForPickListListener mListener;


	// Constructors
							public	TaskCreateDeliveryNoteForPickList(Context context, CreateDeliveryNoteForPickListListener listener) {
								mWeakReference	= new WeakReference<Context>(context);
								mListener		= listener;

								SERVER_URL		= AppUtils.getServerURL(context);
								TOKEN			= AppUtils.getToken(context);
							}

	// Methods
	@Override
	protected void onPreExecute() {
		// With no context no dialog is created, and onPostExecute then skips the dismiss because
		// the field stays null.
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
			// A failed certificate setup gives the same "Fail" as a network error, so the user
			// sees only the toast.
			if(Const_Lib.prepareSecurityCertificate(mWeakReference.get()) == false) {
				return "Fail";
			}

			// The base URL is joined directly to the endpoint name, so it must end where the name
			// begins, and it must be https for the cast below.
			URL url = new URL(SERVER_URL + "PickList_DeliveryNote");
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
				// execute must be given at least one argument, and params[0] is sent unchanged.
				jsonParam.put("AbsEntry", params[0]);

			} catch (JSONException e) {
				return "Fail";
			}

			OutputStream os = http.getOutputStream();
			os.write(jsonParam.toString().getBytes());
			os.flush();

			// Only HTTP 200 counts as success, and any other code, including other 2xx codes,
			// gives "Fail".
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
		if(mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}

		Context context = mWeakReference.get();
		if(context == null) {
			return;
		}

		if("Fail".equals(stringResponse)) {
			Toast.makeText(context, "The delivery note was not created.", Toast.LENGTH_LONG).show();
			return;
		}

		try {
			JSONObject jsonResponse		= new JSONObject(stringResponse);
			// A reply without an Error object holding an integer ErrorCode throws here and is only
			// printed, so no callback runs.
			JSONObject jsonError		= jsonResponse.getJSONObject("Error");
			int errorCode				= jsonError.getInt("ErrorCode");

			if(errorCode != 0) {
				AppUtils.showJsonAlertDialog(context, jsonResponse, true);
			} else if (mListener != null) {
				// Runs on the UI thread, only when ErrorCode is 0, and passes the raw reply text
				// rather than the parsed object.
				mListener.onCreateDeliveryNoteForPickListFinished(stringResponse);
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public interface CreateDeliveryNoteForPickListListener {
		void onCreateDeliveryNoteForPickListFinished(String result);
	}
}
