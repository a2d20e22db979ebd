/*
 * Downloads the territories list and passes the raw response, or "Fail", to a Callback on the UI
 * thread without parsing it. The first and third constructors take a progress flag. The second
 * takes a ProgressBar and a percentage TextView, and only it gives onProgressUpdate anything to
 * draw. All three read the server URL and token from the "Parameters" preferences, falling back to
 * the demo URL and a fixed default token.
 */
package il.co.quatevo.old_lib.tasks;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.TextView;

import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskGetTerritoriesList extends AsyncTask<String, Integer, String> {
    /**
     * Denominator of the percentage; doInBackground only publishes 0, 1 and 5, so the label shows
     * 0%, 20% or 100%.
     */
    private final int maxProgress = 5;
    private Activity mActivity;
    private ProgressBar pBar;
    private TextView percent;
    private boolean mWithProgressBar = true;
    private String SERVER_URL, TOKEN;
    private Callback mCallback;

    public TaskGetTerritoriesList(Activity activity, boolean withProgressBar) {
        mActivity = activity;
        // The Activity itself must implement Callback, or this cast throws ClassCastException.
        mCallback = (Callback) activity;
        // pBar and percent stay null with this constructor, so no progress is drawn even when the
        // flag is true.
        mWithProgressBar = withProgressBar;

        SharedPreferences shared = mActivity.getSharedPreferences("Parameters", Activity.MODE_PRIVATE);
        SERVER_URL = shared.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
        TOKEN = shared.getString("TOKEN_API", "easySale");
    }

    /**
     * mWithProgressBar keeps its default of true, so this is the only constructor whose progress
     * updates reach the views.
     */
    public TaskGetTerritoriesList(Activity activity, ProgressBar progressBar, TextView tPercent) {
        mActivity = activity;
        pBar = progressBar;
        percent = tPercent;
        mCallback = (Callback) activity;

        SharedPreferences shared = mActivity.getSharedPreferences("Parameters", Activity.MODE_PRIVATE);
        SERVER_URL = shared.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
        TOKEN = shared.getString("TOKEN_API", "easySale");
    }

    public TaskGetTerritoriesList(Activity activity, boolean withProgressBar, Callback callback) {
        mActivity = activity;
        mCallback = callback;
        mWithProgressBar = withProgressBar;

        SharedPreferences shared = mActivity.getSharedPreferences("Parameters", Activity.MODE_PRIVATE);
        SERVER_URL = shared.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
        TOKEN = shared.getString("TOKEN_API", "easySale");
    }

    @Override
    protected void onProgressUpdate(Integer... arg) {
        super.onProgressUpdate(arg);
        if (mWithProgressBar && pBar != null && percent != null) {
            // Progress 0 is published before any other value, so the maximum is set before the
            // first real update.
            if (arg[0] == 0) {
                pBar.setMax(maxProgress);
            }
            pBar.setProgress(arg[0]);
            // Double division keeps the fraction: progress 1 gives 1/5*100 = 20, and progress 5
            // gives 100; integer division would give 0 for progress 1.
            int pr = (int) ((Double.valueOf(arg[0]) / maxProgress) * 100);
            // The label is built from the current block number, maxProgress and the computed
            // percentage.
            percent.setText("מוריד בלוק " + arg[0] + " מיתוך " + maxProgress + "               %" + pr + " ");
        }
    }

    @Override
    protected String doInBackground(String... strings) {
        HttpsURLConnection con = null;
        try {
            if (!Const_Lib.prepareSecurityCertificate(mActivity))
                return "Fail";

            URL url = new URL(SERVER_URL + "/TerritoriesList");

            con = (HttpsURLConnection) url.openConnection();
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("Accept", "application/json");
            con.setConnectTimeout(240000); //set timeout to 4 minutes
            con.setReadTimeout(240000);

            JSONObject jsonParam = new JSONObject();
            try {
                jsonParam.put("Token", TOKEN);
                jsonParam.put("DeviceId", AppUtils.getDeviceID(mActivity));
                jsonParam.put("FCM_Token", AppUtils.getFCMToken(mActivity));
                jsonParam.put("Location", AppUtils.getLocation(mActivity));
            } catch (JSONException e) {
                return "Fail";
            }
            OutputStream os = con.getOutputStream();
            os.write(jsonParam.toString().getBytes());
            os.flush();

            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {

                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                StringBuilder response = new StringBuilder();
                String line;
                // 0 sets up the bar, every line read republishes 1, and 5 marks completion, so the
                // bar holds at 20% however many lines arrive.
                publishProgress(0);
                while ((line = in.readLine()) != null) {
                    publishProgress(1);
                    response.append(line);
                }
                publishProgress(5);
                con.disconnect();
                publishProgress(5);
                return response.toString();

            } else {
                return "Fail";
            }

        } catch (IOException ignored) {
            return "Fail";
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // The result is not inspected here; the Callback must tell "Fail" and server error objects
        // apart itself.
        if (mCallback != null)
            mCallback.OnTaskGetTerritoriesFinished(result);
    }

    public interface Callback {
        void OnTaskGetTerritoriesFinished(String json);
    }

}
