/*
 * Posts a prebuilt JSON document body to DocCreate and reports the reply, together with a
 * caller-supplied position, to the context that started it. The context is held only weakly, so
 * the task neither keeps it alive nor calls back once it is gone. The first constructor creates a
 * wait dialog that is shown during the request. The second skips the dialog and records a position
 * instead. The result is the body on HTTP 200, otherwise "Fail".
 */
package il.co.quatevo.old_lib.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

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

public class Task_Create_Document extends AsyncTask<String, Integer, String> {

	/**
	 * Weak so that a closed screen can be garbage-collected while the request runs; onPreExecute
	 * and onPostExecute check for null before use.
	 */
	private WeakReference<Context> mWeakReference;
	private String SERVER_URL;
	private ProgressDialog mProgressDialog;
	private boolean mSendLater = false;
	/**
	 * Echoed unchanged to the callback. It is 0 unless the second constructor sets it.
	 */
	private int mPosition = 0;

	public Task_Create_Document(Context context) {
		this.mWeakReference = new WeakReference<>(context);
		SERVER_URL = AppUtils.getServerURL(context);
		// Only this constructor creates the dialog; tasks built with the other constructor run
		// without one.
		mProgressDialog = new ProgressDialog(context,
				android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);

	}


	public Task_Create_Document(Context context, boolean isForSendingLater, int position) {
		this.mWeakReference = new WeakReference<>(context);
		SERVER_URL = AppUtils.getServerURL(context);
		mSendLater = isForSendingLater;
		this.mPosition = position;
	}

	@Override
	protected void onPreExecute() {

        Context context = mWeakReference.get();
        // Skips the dialog when the context has been collected or when the second constructor was
        // used.
        if (context != null && mProgressDialog != null) {

			// Not for send later case.
				mProgressDialog.setMessage(context.getString(R.string.global_dialog_please_wait));
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.show();

		}
	}

	@Override
	protected String doInBackground(String... params) {

		if (!Const_Lib.prepareSecurityCertificate(mWeakReference.get()))
			return "Fail";

		HttpsURLConnection urlConnection = null;
		try {

			// Connect
			URL mURL = new URL(SERVER_URL + "/DocCreate");

			urlConnection = (HttpsURLConnection) mURL.openConnection();
			urlConnection.setDoOutput(true);
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Content-Type", "application/json");
			urlConnection.setRequestProperty("Accept", "application/json");
			// 4 * 60000 * 2 = 480000 ms, which is eight minutes for both connect and read.
			urlConnection.setConnectTimeout(4 * 60000*2);
			urlConnection.setReadTimeout(4 * 60000*2);


			// Insert log of document request
			AppUtils.insertLog(mWeakReference.get(), params[0], mURL);

			// Send POST output
			OutputStream os = urlConnection.getOutputStream();
			// params[0] is the complete JSON body, sent as is; it was logged together with the URL
			// just before this.
			try {
				os.write(params[0].getBytes());
				os.flush();
			} finally {
				os.close();
			}

			//response
			int HttpResult = urlConnection.getResponseCode();
			// Any status other than 200 yields "Fail" without reading the body.
			if (HttpResult == HttpURLConnection.HTTP_OK) {
				BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
				StringBuilder sb = new StringBuilder();
				String line;
				try {
					while ((line = br.readLine()) != null) {
						sb.append(line);
					}
				} finally {
					br.close();
				}
				urlConnection.disconnect();
				return sb.toString();

			} else {
				return "Fail";
			}

		} catch (IOException e) {
			e.printStackTrace();
			return "Fail";
		} finally {
			if (urlConnection != null)
				urlConnection.disconnect();
		}

	}

	@Override
	protected void onPostExecute(String result) {

		// Dismiss progress dialog.
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();

		Context context = mWeakReference.get();
		// If the context was collected, the result is dropped and no callback runs.
		if (context == null) return;
		((Post_Run_Callback) context).on_Create_Document_Finished(result, mPosition);
	}

	/**
	 * Implemented by the starting context; otherwise the cast in onPostExecute throws
	 * ClassCastException.
	 */
	public interface Post_Run_Callback {
		void on_Create_Document_Finished(String result, int position);

	}
}
