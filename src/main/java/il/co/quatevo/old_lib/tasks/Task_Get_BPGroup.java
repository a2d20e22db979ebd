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
 * Posts only the token to BPGroupsList. The activity then gets the raw body, or the literal
 * "Fail".
 */
public class Task_Get_BPGroup extends AsyncTask < String, Integer, String > {

	private Activity mActivity;
	private Post_Run_Callback callback;
	private String SERVER_URL;
	private String TOKEN;

		public Task_Get_BPGroup(Activity mActivity) {
		this.mActivity = mActivity;
		// The activity must implement Post_Run_Callback, or the constructor throws
		// ClassCastException.
		this.callback = (Post_Run_Callback) mActivity; // get the activity, so later we can get the value.
		SharedPreferences prefs = mActivity.getSharedPreferences("Parameters", Activity.MODE_PRIVATE);
		this.SERVER_URL = prefs.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
		// Preferences are read once here, so later changes do not reach a task that is already
		// built.
		this.TOKEN = prefs.getString("TOKEN_API", "easySale");
	}

	@Override
	protected String doInBackground(String... params) {
		StringBuilder sb = null;
		HttpsURLConnection urlConnection = null;

		try {
			// Unlike its siblings, this task publishes no progress at all.
			if(!Const_Lib.prepareSecurityCertificate(mActivity)) return "Fail";

			// the Url
			URL url = new URL(SERVER_URL + "/BPGroupsList");

			// All request settings must be made before getOutputStream opens the connection.
			urlConnection = (HttpsURLConnection) url.openConnection();
			//below are the basic step of work with url connection:
			urlConnection.setDoOutput(true); // we will send stuff
			urlConnection.setRequestMethod("POST"); // we will send stuff
			urlConnection.setRequestProperty("Content-Type", "application/json");  // we send json
			urlConnection.setRequestProperty("Accept", "application/json");  // we expect to get back json

			// The connect and read limits of 4 minutes each apply separately.
			urlConnection.setConnectTimeout(4*60*1000); //240,000 milliseconds = 4 minutes in an miliseconds
			urlConnection.setReadTimeout(4*60*1000);

			//JSON the credentials for send - ready
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("Token", TOKEN);
			} catch (JSONException e) {
				return "Fail";
			}

			//get connection stream, write the JSON to the stream
			OutputStream outputStream = urlConnection.getOutputStream();
			outputStream.write(jsonObject.toString().getBytes());
			outputStream.flush();

			// Only exactly 200 is success. Every other status returns "Fail".
			if (urlConnection.getResponseCode() == HttpsURLConnection.HTTP_OK)
			{
				// we had a good respond- it means there is stuff in inputStream
				BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

				String line;
				sb = new StringBuilder();
				// readLine drops the line breaks, so a multi-line body arrives as one line.
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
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


		// sb cannot be null here, because every path that skips creating it has already returned.
		return sb.toString();
	}

	@Override
	protected void onPostExecute(String result) {
		//Send result back to the activity:

		callback.on_Get_BPGroup_Finished(result);
	}
	
	//use by implement the Listener interface
	public interface Post_Run_Callback {
	    //just one call back function
	    void on_Get_BPGroup_Finished(String result);
	}
	  

}
