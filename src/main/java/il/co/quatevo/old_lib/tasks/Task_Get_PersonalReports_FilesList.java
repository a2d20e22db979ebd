/*
 * Fetches the list of personal report files from the reports server and gives the raw reply to the
 * launching activity. A wait dialog covers the request. doInBackground posts only the token as
 * JSON over HTTPS and returns the body or "Fail". onPostExecute dismisses the dialog and calls the
 * activity through Callback, so the activity must implement that interface.
 */
package il.co.quatevo.old_lib.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.db.Const_Lib;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class Task_Get_PersonalReports_FilesList extends AsyncTask<String, Integer, String> {
    private Activity mActivity;
    private ProgressDialog mProgressDialog;
    private String SERVER_URL;
    private String TOKEN;

    /**
     * The base URL and token are read once from the "Parameters" preferences, with demo defaults,
     * so the request uses the values present when the task is built.
     */
    public Task_Get_PersonalReports_FilesList(Activity activity) {
        mActivity = activity;
        SharedPreferences pref_parameters = mActivity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SERVER_URL = pref_parameters.getString("SERVER_BASE_CR_URL", Const_Lib.SERVER_DEMO_CR_API);
        TOKEN = pref_parameters.getString("TOKEN_API", "easySale");
    }

    @Override
    protected void onPreExecute() {

        // Change style of the dialog
        mProgressDialog = new ProgressDialog(mActivity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
        mProgressDialog.setMessage(mActivity.getString(R.string.global_dialog_please_wait));
        mProgressDialog.show();

    }

    @Override
    protected String doInBackground(String... voids) {
        BufferedReader bufferedReader;
        StringBuilder Response;
        HttpsURLConnection urlConnection = null;
        URL url;

        try {
            if (!Const_Lib.prepareSecurityCertificate(mActivity)) { return "Fail"; }

            // Unlike the report request, this path is appended with a leading slash.
            url = new URL(SERVER_URL + "/PersonalReports_FilesList");
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setConnectTimeout(240000); // 240 seconds
            urlConnection.setReadTimeout(240000); // 240 seconds

            JSONObject JSONBodyObject = new JSONObject();
            try {
                JSONBodyObject.put("Token", TOKEN);

            } catch (JSONException error) {
                return "Fail";
            }

            OutputStream os = urlConnection.getOutputStream();
            os.write(JSONBodyObject.toString().getBytes());
            os.flush();
            if (urlConnection.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                return "Fail";
            }
            bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            Response = new StringBuilder();
            String JSONStringOutput;
            // Lines are joined without their line breaks, so the result is the body with newlines
            // removed.
            while ((JSONStringOutput = bufferedReader.readLine()) != null) {
                Response.append(JSONStringOutput);
            }
            urlConnection.disconnect();

            return Response.toString();

        } catch (IOException exception) {
            return "Fail";
        } finally {
            // Runs on every path once the connection object exists, including the early return on
            // a bad status.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {

        // The dialog is dismissed only if it is still showing. The cast that follows throws
        // ClassCastException if the activity does not implement Callback.
        if (mProgressDialog != null && mProgressDialog.isShowing()) { mProgressDialog.dismiss(); }
        ((Callback) mActivity).OnGet_PersonalReportsFinished(result);
    }

    public interface Callback{

        void OnGet_PersonalReportsFinished(String result);
    }

}
