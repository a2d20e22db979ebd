package il.co.quatevo.old_lib.tasks;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import il.co.quatevo.old_lib.db.Const_Lib;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the token and a card code to AttachmentsFiles. The activity then gets the raw body, or the
 * literal "Fail".
 */
public class Task_Get_BP_Attachment_Files_List extends AsyncTask < String, Integer, String > {

	private Activity mActivity;
	private Post_Run_Callback callback;
	private String SERVER_URL;
	private String TOKEN;

	private final int maxProgress=5;

	public Task_Get_BP_Attachment_Files_List(Activity mActivity) {
		this.mActivity = mActivity;
		// The activity must implement Post_Run_Callback, or the constructor throws
		// ClassCastException.
		this.callback = (Post_Run_Callback) mActivity; // get the activity, so later we can get the value.
		SharedPreferences prefs = mActivity.getSharedPreferences("Parameters", Activity.MODE_PRIVATE);
		this.SERVER_URL = prefs.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
		this.TOKEN = prefs.getString("TOKEN_API", "easySale");
	}

	@Override
	protected String doInBackground(String... params) {
		StringBuilder sb = null;
		HttpsURLConnection urlConnection = null;

		try {
			if(!Const_Lib.prepareSecurityCertificate(mActivity)) return "Fail";
			publishProgress(1);

			// the Url
			URL url = new URL(SERVER_URL + "AttachmentsFiles");

			urlConnection = (HttpsURLConnection) url.openConnection();
			//below are the basic step of work with url connection:
			urlConnection.setDoOutput(true); // we will send stuff
			urlConnection.setRequestMethod("POST"); // we will send stuff
			urlConnection.setRequestProperty("Content-Type", "application/json");  // we send json
			urlConnection.setRequestProperty("Accept", "application/json");  // we expect to get back json

			urlConnection.setConnectTimeout(4*60*1000); //240,000 milliseconds = 4 minutes in an miliseconds
			urlConnection.setReadTimeout(4*60*1000);

			//JSON the credentials for send - ready
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("Token", TOKEN);
				// Callers must pass at least two arguments. The card code is the second, and
				// params[0] is not read.
				jsonObject.put("CardCode", params[1]);
			} catch (JSONException e) {
				return "Fail";
			}
			//get connection stream, write the JSON to the stream
			OutputStream outputStream = urlConnection.getOutputStream();
			// getBytes uses the platform default charset, which is UTF-8 on Android.
			outputStream.write(jsonObject.toString().getBytes());
			outputStream.flush();
			// Only exactly 200 counts as success. Other 2xx codes also return "Fail".
			if (urlConnection.getResponseCode() == HttpsURLConnection.HTTP_OK)
			{
				// we had a good respond- it means there is stuff in inputStream
				BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

				String line;
				sb = new StringBuilder();
				while ((line = reader.readLine()) != null) {
					publishProgress(2);
					sb.append(line);
				}
				publishProgress(5);
				urlConnection.disconnect(); // close the connection
			} else { // something went wrong
				return "Fail";
			}
		} catch (IOException e) {
			return "Fail";
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}

		publishProgress(5);


		return sb.toString();
	}

	@Override
	protected void onPostExecute(String result) {
		//Send result back to the activity:
		
		callback.on_Get_BP_Attachment_Files_List_Finished(result);
	}

	/**
	 * Left empty, so the progress values 1, 2 and 5 sent by doInBackground have no visible effect.
	 */
	@Override
	protected void onProgressUpdate(Integer... values) {
	}
	
	//use by implement the Listener interface
	public interface Post_Run_Callback {
	    //just one call back function
	    void on_Get_BP_Attachment_Files_List_Finished(String result);
	}
	  

}
