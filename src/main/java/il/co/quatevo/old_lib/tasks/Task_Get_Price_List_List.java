/*
 * Fetches the collection of price lists from the Price_ListList endpoint using a token-only JSON
 * body. It returns the raw response, or "Fail", to the activity through Post_Run_Callback. The
 * ProgressBar's maximum is set to five and its value to 1 before the request starts. Progress
 * published from the background thread changes nothing on screen, because onProgressUpdate is
 * empty.
 */
package il.co.quatevo.old_lib.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.TextView;

import il.co.quatevo.old_lib.db.Const_Lib;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class Task_Get_Price_List_List extends AsyncTask<String, Integer, String> {

    private Activity activity;
    private Post_Run_Callback callback;
    final private int maxProgress = 5;
    private ProgressBar pBar;
    private TextView percent;
    private ProgressDialog mDialog;
    private String SERVER_URL;
    private String TOKEN;

    public Task_Get_Price_List_List(Activity activity, ProgressBar pp_bar, TextView percent_num) {
        this.activity = activity;
        // The cast fails at construction unless the activity implements Post_Run_Callback.
        callback = ((Post_Run_Callback) activity);
        percent = percent_num;
        pBar = pp_bar;
        // pp_bar must be non-null, since setMax is called on it without a check.
        pBar.setMax(maxProgress);

        SharedPreferences preferences = this.activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);//get settings
        SERVER_URL = preferences.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);//get url
        // The demo URL and a default token are used when no values are stored.
        TOKEN = preferences.getString("TOKEN_API", "easySale");
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground, marking step 1 of 5 as soon as execution
        // begins.
        if (pBar != null)
            pBar.setProgress(1);

    }

    @Override
    protected String doInBackground(String... strings) {
        URL obj;
        HttpsURLConnection con = null;
        BufferedReader in;
        StringBuilder response;
        try {
            if (!Const_Lib.prepareSecurityCertificate(activity)) {
                return "Fail";
            }
            publishProgress(1);
            obj = new URL(SERVER_URL + "/Price_ListList");
            con = (HttpsURLConnection) obj.openConnection();
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("Accept", "application/json");

            // Four-minute connect and read timeouts, in milliseconds.
            con.setConnectTimeout(240000);
            con.setReadTimeout(240000);

            JSONObject mJsonObject = new JSONObject();
            try {
                mJsonObject.put("Token", TOKEN);
            } catch (JSONException ignored) {
                return "Fail";
            }

            OutputStream os = con.getOutputStream();
            os.write(mJsonObject.toString().getBytes());
            os.flush();

            int responseCode = con.getResponseCode();
            // Any status other than 200 returns "Fail".
            if (responseCode != HttpsURLConnection.HTTP_OK) {
                return "Fail";
            }

            in = new BufferedReader(new InputStreamReader(con.getInputStream()));
            String inputLine;
            response = new StringBuilder();
            while ((inputLine = in.readLine()) != null) {
                // These publishes reach the empty onProgressUpdate, so the bar stays where
                // onPreExecute left it.
                publishProgress(2);
                response.append(inputLine);
            }
            publishProgress(5);
            con.disconnect();
        } catch (IOException e) {
            return "Fail";
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        // Reached only on success, since every failure path returns early.
        return response.toString();
    }

    @Override
    protected void onPostExecute(String integer) {
        // Receives either the body or "Fail" on the UI thread.
        callback.on_Get_Price_List_List_Finished(integer);
    }


    @Override
    protected void onProgressUpdate(Integer... values) {

    }

    public interface Post_Run_Callback {
        public void on_Get_Price_List_List_Finished(String result);
    }
}
