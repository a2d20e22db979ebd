/*
 * Fetches a gross profit report for a customer, a number of months and a sales person code, and
 * passes the raw JSON response to a listener. The constructor caches the base URL and token from
 * the "Parameters" preferences. doInBackground posts the three arguments and returns the body or
 * "Fail". onPostExecute separates success, the -777 code and every other error code.
 */
package il.co.quatevo.old_lib.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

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

public class TaskGetDashboardGrossProfitReport extends AsyncTask<String, Integer, String> {

    private Context mContext;
    private DashboardGrossProfitReportListener mLister;
    private String SERVER_URL, TOKEN;

    public TaskGetDashboardGrossProfitReport(Context context, DashboardGrossProfitReportListener lister){
        mContext = context;
        mLister = lister;

        // Missing keys fall back to Const_Lib.SERVER_DEMO_URL and the token "easySale"; the values
        // are fixed once the task is created.
        SharedPreferences prefs = mContext.getSharedPreferences("Parameters", Context.MODE_PRIVATE);

        SERVER_URL = prefs.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
        TOKEN = prefs.getString("TOKEN_API", "easySale");
    }

    @Override
    protected String doInBackground(String... arg) {

        StringBuilder sb = new StringBuilder();

        try {
            if(!Const_Lib.prepareSecurityCertificate(mContext)) {

                return "Fail";
            }

            String serverUrl = SERVER_URL + "/DashboardGrossProfitReport";

            URL url = new URL(serverUrl);
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept","application/json");
            connection.setConnectTimeout(240000);
            connection.setReadTimeout(240000);

            JSONObject req = new JSONObject();
            try {
                req.put("Token", TOKEN);
                // All three values are sent as JSON strings exactly as passed, including
                // NumOfMonth; arg must hold at least three elements.
                req.put("CardCode", arg[0]);
                req.put("NumOfMonth", arg[1]);
                req.put("SlpCode", arg[2]);

            } catch (JSONException e) {

                return "Fail";
            }

            // The stream is flushed but left open; getResponseCode then completes the request and
            // waits for the status.
            OutputStream os = connection.getOutputStream();
            os.write(req.toString().getBytes());
            os.flush();

            if(connection.getResponseCode() != HttpsURLConnection.HTTP_OK) { // Response is not success

                connection.disconnect();
                return "Fail";
            }

            // Response is success
            BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));


            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            connection.disconnect();

        } catch (IOException e) {
            return "Fail";

        }

        return sb.toString();
    }

    @Override
    protected void onPostExecute(String result) {

        try {
            // A "Fail" result is not checked for separately: it is not valid JSON, so parsing
            // throws, and a failed request ends with a printed stack trace and no message to the
            // user.
            JSONObject json = new JSONObject(result);

            int errorCode = json.getJSONObject("Error").getInt("ErrorCode");

            // No error
            if(errorCode == 0) {


                if(mLister != null)
                    mLister.OnGetDashboardGrossProfitReportFinished(result);

                // Customer not assigned to the agent
            } else if (errorCode == -777) {

                // This alert has no title and uses fixed text instead of the server's message.
                AppUtils.showAlertDialog(mContext, null, "הלקוח הנבחר אינו משויך לסוכן");

                // Error
            } else {
                AppUtils.showJsonAlertDialog(mContext, json, true);
            }


        } catch (JSONException e) {
            e.printStackTrace();

        }
    }



    /**
     * Receives the full, unparsed response text only when ErrorCode is 0.
     */
    public interface DashboardGrossProfitReportListener {
        public void OnGetDashboardGrossProfitReportFinished(String result);
    }
}
