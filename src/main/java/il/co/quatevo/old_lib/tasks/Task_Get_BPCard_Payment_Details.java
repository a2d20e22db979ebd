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
 * Posts the token and a card code to BPCardPaymentDtl. The activity then gets the raw body, or the
 * literal "Fail".
 */
public class Task_Get_BPCard_Payment_Details extends AsyncTask < String, Integer, String > {

	private Activity activity;
	private Post_Run_Callback callback;
	private String SERVER_URL;
	private String TOKEN;

	private final int maxProgress=5;

	public Task_Get_BPCard_Payment_Details(Activity activity) {
		this.activity = activity;
		// The activity must implement Post_Run_Callback, or the constructor throws
		// ClassCastException.
		this.callback = (Post_Run_Callback) activity; // get the activity, so later we can get the value.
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
			publishProgress(1);

			// the Url
			URL url = new URL(SERVER_URL + "/BPCardPaymentDtl");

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
				// params[0] is never read.
				jsonObject.put("CardCode", params[1]);
			} catch (JSONException e) {
				return "Fail";
			}
			//get connection stream, write the JSON to the stream
			OutputStream outputStream = urlConnection.getOutputStream();
			// getBytes uses the platform default charset, which is UTF-8 on Android.
			outputStream.write(jsonObject.toString().getBytes());
			outputStream.flush();

			// Only exactly 200 counts as success. Any other status, other 2xx codes included,
			// yields "Fail".
			if (urlConnection.getResponseCode() == HttpsURLConnection.HTTP_OK)
			{
				// we had a good respond- it means there is stuff in inputStream
				BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

				String line;
				sb = new StringBuilder();
				// Lines are joined without their breaks, and each line sends progress 2.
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


		// sb cannot be null here, because every path that skips creating it has already returned.
		return sb.toString();
	}

	@Override
	protected void onPostExecute(String result) {
		//Send result back to the activity:

		callback.on_Get_BP_Payment_Details_Finished(result);
	}
	
	//use by implement the Listener interface
	public interface Post_Run_Callback {
	    //just one call back function
	    void on_Get_BP_Payment_Details_Finished(String result);
	}
	  

}
