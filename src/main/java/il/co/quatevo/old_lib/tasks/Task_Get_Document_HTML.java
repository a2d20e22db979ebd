/*
 * Asks the server's DocumentHTML endpoint for a link to a document's printable form while a
 * non-cancelable dialog is shown, then returns that link together with the document's identifiers.
 * The shorter constructors chain into the full one, leaving the listener null. The full
 * constructor stores the identifiers and flags and reads the base URL and token via AppUtils.
 * doInBackground posts the token, device data, document number and type, plus the printed and
 * draft flags. onPostExecute extracts docLink, or "Fail", and sends it to the Callback listener
 * or, when none is set, to the activity as a Post_Run_Callback.
 */
package il.co.quatevo.old_lib.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class Task_Get_Document_HTML extends AsyncTask<String, Integer, String> {
	
	private Activity mActivity;
	private ProgressDialog mProgressDialog;
	
	private String SERVER_URL;
	private String TOKEN;	
	
	private String document_type;
	private String document_number;
	private String document_status;
	private String cardCode;
	private boolean isPrinted;
	private boolean isTargetDraft;
	private boolean isDraft;
	private Callback mListener;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		// The dialog cannot be cancelled, so it stays until onPostExecute dismisses it.
		mProgressDialog = new ProgressDialog(mActivity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
		mProgressDialog.setMessage(mActivity.getString(R.string.download_pdf_please_wait_message));
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}
	
	/**
	 * Shortest form: no card code, status, flags or listener, so the result goes to the activity
	 * callback.
	 */
	public Task_Get_Document_HTML(Activity activity, String doc_type, String doc_number) {
		this(activity, doc_type, doc_number, null);
	}
	
	public Task_Get_Document_HTML(Activity activity, String doc_type, String doc_number, String cardCode) {
		this(activity, doc_type, doc_number, cardCode, null, false);
	}
	
	public Task_Get_Document_HTML(Activity activity, String doc_type, String doc_number, String cardCode, String document_status, boolean isPrinted) {
		this(activity, doc_type, doc_number, cardCode, document_status, isPrinted, false);
	}
	
	/**
	 * isDraft defaults to false and the listener to null.
	 */
	public Task_Get_Document_HTML(Activity activity, String doc_type, String doc_number, String cardCode, String document_status, boolean isPrinted, boolean isTargetDraft) {
		this(activity, doc_type, doc_number, cardCode, document_status, isPrinted, isTargetDraft, false, null);
	}
	
	public Task_Get_Document_HTML(Activity activity, String doc_type, String doc_number, String cardCode, 
			String document_status, boolean isPrinted, boolean isTargetDraft, boolean isDraft, Callback listener) {
		mActivity = activity;
		this.document_type = doc_type;
		this.document_number = doc_number;
		this.document_status = document_status;
		this.cardCode = cardCode;
		this.isPrinted = isPrinted;
		this.isTargetDraft = isTargetDraft;
		this.isDraft = isDraft;
		mListener = listener;
		
		SERVER_URL = AppUtils.getServerURL(activity);
		
		TOKEN = AppUtils.getToken(activity);
	}
	
	public interface Callback {
		
		/**
		 * Receives the link or "Fail", plus the identifiers and flags stored at construction.
		 */
		void OnTaskFinished(String source, String documentType, String documentNumber, String cardCode, String documentStatus, boolean isTargetDraft, boolean isDraft);
	}

	@Override
	protected String doInBackground(String... urls) {
		HttpsURLConnection conn = null;
		try {
			
			if(!Const_Lib.prepareSecurityCertificate(mActivity))
				return "Fail";

			URL url = new URL(SERVER_URL + "DocumentHTML");

			conn = (HttpsURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestProperty("Accept", "application/json");
			conn.setConnectTimeout(240000);
			conn.setReadTimeout(240000);
			
			JSONObject jsonParam = new JSONObject();
			
			try {
				
				jsonParam.put("Token", TOKEN);
				jsonParam.put("DeviceId", AppUtils.getDeviceID(mActivity));
				jsonParam.put("FCM_Token", AppUtils.getFCMToken(mActivity));
				jsonParam.put("Location", AppUtils.getLocation(mActivity));
				// The number and type in the request come from execute arguments [1] and [2]. They
				// are separate from the constructor's document_number and document_type, which the
				// callback reports.
				jsonParam.put("docNumber", urls[1]);
				jsonParam.put("docTypeNumber", urls[2]);
				// A false flag becomes null, which org.json treats as removing the key, so
				// IsFirstPrinted and IsDraft are sent only when true.
				jsonParam.put("IsFirstPrinted",
						isPrinted ? isPrinted : null);
				jsonParam.put("IsDraft", isDraft ? isDraft : null);
				
			} catch (JSONException e) {
				return "Fail";
			}
			
			OutputStream os = conn.getOutputStream();
			os.write(jsonParam.toString().getBytes());
			os.flush();

				
			if(conn.getResponseCode() != HttpsURLConnection.HTTP_OK) {
				return "Fail";
			}
			BufferedReader br;
			StringBuilder response;
			br = new BufferedReader(new InputStreamReader((conn.getInputStream())));
			response = new StringBuilder();
 
			String line;
			while ((line = br.readLine()) != null) {
				
				response.append(line);
			}
			
			conn.disconnect();

 			return response.toString();
			
		} catch(IOException e) {
			e.printStackTrace();
			return "Fail";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
	
	@Override
	protected void onPostExecute(String result) {
		// The dismiss call is wrapped so that an exception from the dialog cannot stop the
		// callback below.
		try {
			mProgressDialog.dismiss();
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		String hrefLink;
		try {
			// A "Fail" result, or a reply without docLink, throws JSONException and becomes "Fail"
			// again, so both cases reach the callback the same way.
			JSONObject jsonObject = new JSONObject(result);
			hrefLink = jsonObject.getString("docLink");
			
		} catch (JSONException e) {
			e.printStackTrace();
			hrefLink = "Fail";
		}
		
		
		// Without a listener, the activity must implement Post_Run_Callback, or the cast throws
		// ClassCastException.
		if (mListener != null) {
			mListener.OnTaskFinished(hrefLink, document_type, document_number, cardCode, document_status,isTargetDraft, isDraft);
		} else {
			((Task_Get_Document_HTML.Post_Run_Callback) mActivity).on_Get_HTML_Finished(hrefLink, document_type, document_number, cardCode, document_status,isTargetDraft, isDraft);
		}
	}
	
	public interface Post_Run_Callback {
		public void on_Get_HTML_Finished(String path, String document_type, String document_number, String cardCode, String Docstatus, boolean isTargetDraft, boolean isDraft);
	}
}
