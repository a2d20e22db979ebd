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
 * Posts the stored token to BPCardGroupList and hands the activity either the raw response body or
 * the literal "Fail"; failures never throw past this task.
 */
public class Task_Get_BPCard_Group_List extends AsyncTask < String, Integer, String > {

	private Activity activity;
	private Post_Run_Callback callback;
	private String SERVER_URL;
	private String TOKEN;

	private final int maxProgress=5;

	public Task_Get_BPCard_Group_List(Activity activity) {
		this.activity = activity;
		// The activity must implement Post_Run_Callback, or this cast throws ClassCastException
		// when the task is built, not when it finishes.
		this.callback = (Post_Run_Callback) activity; // get the activity, so later we can get the value.
		// Server address and token are read once here, so preference changes made after
		// construction do not reach this task.
		SharedPreferences prefs = activity.getSharedPreferences("Parameters", Activity.MODE_PRIVATE);
		this.SERVER_URL = prefs.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
		this.TOKEN = prefs.getString("TOKEN_API", "easySale");
	}

	@Override
	protected String doInBackground(String... params) {
		StringBuilder sb = null;
		HttpsURLConnection urlConnection = null;

		try {
			if(!Const_Lib.prepareSecurityCertificate(activity)) return "Fail";
			publishProgress(1);

			// the Url
			URL url = new URL(SERVER_URL + "/BPCardGroupList");

			// Every setting below must come before getOutputStream, which opens the connection.
			urlConnection = (HttpsURLConnection) url.openConnection();
			//below are the basic step of work with url connection:
			urlConnection.setDoOutput(true); // we will send stuff
			urlConnection.setRequestMethod("POST"); // we will send stuff
			urlConnection.setRequestProperty("Content-Type", "application/json");  // we send json
			urlConnection.setRequestProperty("Accept", "application/json");  // we expect to get back json

			// Connect and read limits apply separately, so a slow response can take longer than 4
			// minutes overall.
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

			if (urlConnection.getResponseCode() == HttpsURLConnection.HTTP_OK)
			{
				// we had a good respond- it means there is stuff in inputStream
				BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

				String line;
				sb = new StringBuilder();
				// readLine drops line breaks, so a body sent as "{" and "}" on two lines comes
				// back as "{}".
				while ((line = reader.readLine()) != null) {
					// Progress goes 1, then 2 for each line, then 5, which is maxProgress.
					// onProgressUpdate is not overridden, so nothing shows it.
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
		
		callback.on_Get_BPCard_Group_List_Finished(result);
	}
	
	//use by implement the Listener interface
	public interface Post_Run_Callback {
	    //just one call back function
	    void on_Get_BPCard_Group_List_Finished(String result);
	}
	  

}
