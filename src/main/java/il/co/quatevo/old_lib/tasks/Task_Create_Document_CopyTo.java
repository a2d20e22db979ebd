/*
 * Posts a prebuilt JSON body to DocCopyTo and passes the reply and a position to a callback. The
 * context is held weakly. The callback is either an explicit listener or the context itself, cast
 * to Post_Run_Callback. Of the three constructors, the first and third create a wait dialog. The
 * second runs without a dialog and is the only one that sets a position, so the others report 0.
 * The result is the body on HTTP 200, otherwise "Fail".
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

public class Task_Create_Document_CopyTo extends AsyncTask<String, Integer, String> {

	private WeakReference<Context> mWeakReference;
	private String SERVER_URL;
	private ProgressDialog mProgressDialog;
	/**
	 * Set only by the third constructor; when it is null, onPostExecute falls back to the context.
	 */
	private Post_Run_Callback listener;
	private int mPosition = 0;

	public Task_Create_Document_CopyTo(Context context) {
		this.mWeakReference = new WeakReference<>(context);
		SERVER_URL = AppUtils.getServerURL(context);
		mProgressDialog = new ProgressDialog(context,
                android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
	}

	// Runs without a progress dialog.
	public Task_Create_Document_CopyTo(Context context, int position) {
		this.mWeakReference = new WeakReference<>(context);
		SERVER_URL = AppUtils.getServerURL(context);
		this.mPosition = position;
	}

	/**
	 * The dialog is built from the context, but the result goes to the listener instead of the
	 * context.
	 */
	public Task_Create_Document_CopyTo(Context context, Post_Run_Callback listener) {
		this.listener = listener;
		this.mWeakReference = new WeakReference<>(context);
		SERVER_URL = AppUtils.getServerURL(context);
		mProgressDialog = new ProgressDialog(context,
				android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
	}

	@Override
	protected void onPreExecute() {

        Context context = mWeakReference.get();
        // mProgressDialog is null when the position constructor was used, so that path shows
        // nothing.
        if(context != null && mProgressDialog != null) {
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
			URL mURL = new URL(SERVER_URL + "DocCopyTo");
			// The endpoint name is appended directly to the base URL with no separator.
			urlConnection = (HttpsURLConnection) mURL
					.openConnection();
			urlConnection.setDoOutput(true);
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Content-Type", "application/json");
			urlConnection.setRequestProperty("Accept", "application/json");
			// 4 * 60000 * 2 = 480000 ms, which is eight minutes.
			urlConnection.setConnectTimeout(4 * 60000*2);
			urlConnection.setReadTimeout(4 * 60000*2);


			// Insert log of document request
			AppUtils.insertLog(mWeakReference.get(), params[0], mURL);

			// Send POST output
			OutputStream os = urlConnection.getOutputStream();
			// params[0] must be the complete JSON body. With an empty params array, the earlier
			// log call already throws ArrayIndexOutOfBoundsException.
			os.write(params[0].getBytes());
			os.flush();
			os.close();

			// Any status other than 200 yields "Fail" without reading the body.
			int HttpResult = urlConnection.getResponseCode();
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
        // The context check comes before the listener check, so even an explicit listener is not
        // called once the context has been collected.
        if (context == null) return;

		// An explicit listener takes precedence. Otherwise the context must implement
		// Post_Run_Callback, or the cast throws ClassCastException.
		if(listener!=null)
            listener.on_Create_Document_CopyTo_Finished(result, mPosition);
		else
			((Post_Run_Callback) context).on_Create_Document_CopyTo_Finished(result, mPosition);
	}

	public interface Post_Run_Callback {
		void on_Create_Document_CopyTo_Finished(String result, int position);
	}
}
