/*
 * Builds a sales opportunity request from an Opportunity, its lines and optional user-defined
 * fields, posts it as JSON to OpportunityAdd, and passes the reply text to the launching activity.
 * The constructor captures the data and reads the base URL and token from preferences.
 * doInBackground assembles the body, always including at least one line, and sends it.
 * onPostExecute hands over the body on HTTP 200, or "Fail" otherwise.
 */
package il.co.quatevo.old_lib.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.Opportunity;
import il.co.quatevo.old_lib.objects.OpportunityLine;
import il.co.quatevo.old_lib.objects.UDFObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Task_Add_Sales_Opportunity extends
		AsyncTask<String, Integer, String> {

	private Activity activity;
	private Post_Run_Callback callback;
	/**
	 * Published once the response has been fully read.
	 */
	private final int maxProgress = 5;
	
	private Opportunity opportunity;
	/**
	 * May be null or empty; in either case the UdfList key is left out of the request.
	 */
	private ArrayList<UDFObject> udf1Objects;
	private String SERVER_URL;
	private String TOKEN;

	public Task_Add_Sales_Opportunity(Activity activity, Opportunity opportunity, ArrayList<UDFObject> temp_UdfObjects) {
		this.activity = activity;
		this.opportunity = opportunity;
		udf1Objects = temp_UdfObjects;
		this.callback = (Post_Run_Callback) activity;

		SharedPreferences sharedPreferences = activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
		SERVER_URL = sharedPreferences.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
		TOKEN = sharedPreferences.getString("TOKEN_API", "easySale");
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	}

	@Override
	protected String doInBackground(String... params) {

		if (!Const_Lib.prepareSecurityCertificate(activity))
            return "Fail";

		publishProgress(1);
		HttpsURLConnection urlConnection = null;
		try {

			// Connect
			urlConnection = (HttpsURLConnection) (new URL(SERVER_URL + "/OpportunityAdd")
					.openConnection());
			urlConnection.setDoOutput(true);
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Content-Type", "application/json");
			urlConnection.setRequestProperty("Accept", "application/json");
			urlConnection.setConnectTimeout(4 * 60000);
			urlConnection.setReadTimeout(4 * 60000);

			// Set up post parameters
			JSONObject jsonParam = new JSONObject();

			try {
				jsonParam.put("Token", TOKEN);
				jsonParam.put("Name", opportunity.getName());
				jsonParam.put("CardCode", opportunity.getCardCode());
				jsonParam.put("CardName", opportunity.getCardName());
				jsonParam.put("CprCode", opportunity.getCprCode());
				jsonParam.put("CprName", opportunity.getCprName());
				jsonParam.put("SlpCode", opportunity.getSlpCode());
				jsonParam.put("SlpName", opportunity.getSlpName());
				jsonParam.put("LastSlp", opportunity.getLastSlp());
				jsonParam.put("StepLast", opportunity.getStepLast());
				jsonParam.put("Status", opportunity.getStatus());
				jsonParam.put("MaxSumLoc", opportunity.getMaxSumLoc());
				jsonParam.put("OpenDate", opportunity.getOpenDate());
				jsonParam.put("Memo", opportunity.getMemo());
				jsonParam.put("Source", opportunity.getSource());
				jsonParam.put("SourceName", opportunity.getSourceName());

				// Set up OpportunityLines list
				JSONArray oppLinesJSONArray = new JSONArray();
				// Each line's JSON is rebuilt from its text, giving this array its own separate
				// object.
				for(int i=0; i < opportunity.getOpp_lines().size(); i++) {
					JSONObject oppline = new JSONObject(opportunity.getOpp_lines().get(i).createJSONObject().toString());
					oppLinesJSONArray.put(oppline);
				}
				// When the opportunity has no lines, a default first step is built here, so the
				// request always carries at least one line.
				if (oppLinesJSONArray.length()==0){
					OpportunityLine opportunityLine = new OpportunityLine();
					Calendar c = Calendar.getInstance();
					int year = c.get(Calendar.YEAR);
					// Calendar.MONTH is zero-based, hence the +1. The parts are not padded, so day
					// 5 of the third month becomes "5/3/" followed by the year.
					int month = c.get(Calendar.MONTH) +1;
					int day = c.get(Calendar.DAY_OF_MONTH);
					opportunityLine.setCloseDate(day+"/"+month +"/"+year);
					// The default line starts at step 1 and copies the opportunity's MaxSumLoc.
					opportunityLine.setStep_Id(1);
					opportunityLine.setMaxSumLoc(opportunity.getMaxSumLoc());
					JSONObject oppline = new JSONObject((opportunityLine.createJSONObject().toString()));
					oppLinesJSONArray.put(oppline);
				}
				jsonParam.put("opp_lines", oppLinesJSONArray);

				// set up UDF-1 object.
				if(udf1Objects!=null && !udf1Objects.isEmpty()) {
					JSONArray udf1JSONArray = new JSONArray();
					for (int i = 0; i < udf1Objects.size(); i++) {
						JSONObject udfObject = new JSONObject(
								udf1Objects.get(i).createJSONObject().toString());
						udf1JSONArray.put(udfObject);
					}
					jsonParam.put("UdfList", udf1JSONArray);
				}
				
			} catch (JSONException e) {
				// A JSON error in any field, line or UDF stops the task before anything is
				// written; the finally still disconnects.
				return "Fail";
			}

			// Send POST output
			OutputStream os = urlConnection.getOutputStream();
			// getBytes uses the platform default charset, which is UTF-8 on Android.
			os.write(jsonParam.toString().getBytes());
			os.flush();

			// Blocks until the server answers with a status after receiving the body.
			int HttpResult = urlConnection.getResponseCode();
			if (HttpResult == HttpURLConnection.HTTP_OK) {

				BufferedReader br = new BufferedReader(new InputStreamReader(
						urlConnection.getInputStream()));
				StringBuilder sb = new StringBuilder();
				String line;
				while ((line = br.readLine()) != null) {
					sb.append(line);
					publishProgress(0);
				}
				publishProgress(maxProgress);
				urlConnection.disconnect();
				publishProgress(50);
				return sb.toString();

			} else {
				return "Fail";
			}

		} catch (IOException e) {
			// I/O failures and non-200 statuses both produce "Fail".
			return "Fail";
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}

	}

	@Override
	protected void onPostExecute(String result) {

		// Runs on the UI thread with either the response body or "Fail".
		callback.on_Add_Sales_Opportunity_Finished(result);

	}

	public interface Post_Run_Callback {
		void on_Add_Sales_Opportunity_Finished(String result);
	}
}
