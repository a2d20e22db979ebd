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
 * Posts the token and a card code to BPCardUDF and sends the body, or the literal "Fail", to a
 * listener that is passed in.
 */
public class Task_Get_BP_UDF_List extends AsyncTask < String, Integer, String > {

	private Activity activity;
	private Post_Run_Callback listener;
	private String SERVER_URL;
	private String TOKEN;

	/**
	 * Any object can be the listener, not only the activity. A null listener fails with
	 * NullPointerException in onPostExecute.
	 */
	public Task_Get_BP_UDF_List(Activity activity, Post_Run_Callback listener) {
		this.activity = activity;
		this.listener = listener;
		SharedPreferences prefs = activity.getSharedPreferences("Parameters", Activity.MODE_PRIVATE);
		this.SERVER_URL = prefs.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
		this.TOKEN = prefs.getString("TOKEN_API", "easySale");
	}

	@Override
	protected String doInBackground(String... params) {
		StringBuilder sb = null;
		HttpsURLConnection urlConnection = null;

		try {
			// If certificate setup fails, "Fail" is returned before any network call.
			if(!Const_Lib.prepareSecurityCertificate(activity)) return "Fail";

			// the Url
			URL url = new URL(SERVER_URL + "/BPCardUDF");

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
				// Here the card code is params[0], unlike the payment and attachment tasks, which
				// read params[1].
				jsonObject.put("CardCode", params[0]);
			} catch (JSONException e) {
				return "Fail";
			}
			//get connection stream, write the JSON to the stream
			OutputStream outputStream = urlConnection.getOutputStream();
			outputStream.write(jsonObject.toString().getBytes());
			outputStream.flush();

			// Only exactly 200 counts as success. Every other status returns "Fail".
			if (urlConnection.getResponseCode() == HttpsURLConnection.HTTP_OK)
			{
				// we had a good respond- it means there is stuff in inputStream
				BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

				String line;
				sb = new StringBuilder();
				// readLine drops line breaks, so a multi-line body arrives as one line.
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
		//Send result back to the listener:
		listener.on_Get_Udf_Finished(result);
	}
	
	//use by implement the Listener interface
	public interface Post_Run_Callback {
	    //just one call back function
	    void on_Get_Udf_Finished(String result);
	}
	  

}
