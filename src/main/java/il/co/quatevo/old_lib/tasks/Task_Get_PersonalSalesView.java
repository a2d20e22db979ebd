/*
 * Posts a JSON request to the PersonalSalesView endpoint on a background thread and hands the raw
 * response text back to a listener on the UI thread. The constructor reads the server URL and
 * token once. doInBackground builds the body from the token, device and location data and an
 * optional document type, then returns either the concatenated body or the marker "Fail".
 * onPostExecute shows a toast for that marker, and in both cases passes the caller's previous-view
 * value through unchanged.
 */
package il.co.quatevo.old_lib.tasks;

import android.app.Dialog;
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

public class Task_Get_PersonalSalesView extends AsyncTask<String, Integer, String> {

    private Context context;
    private String TOKEN;
    private String SERVER_URL;
    private Dialog dialog;
    private OnPersonalSalesViewListener listener;
    private SharedPreferences mPermissionsPreferences;
    private SharedPreferences mSettingsPreferences;
    /**
     * Opaque value supplied by the caller and returned with every result, so the listener can tell
     * which screen started the request.
     */
    private int mPreviousView;

    public Task_Get_PersonalSalesView(Context pContext, int pPreviousView, OnPersonalSalesViewListener pListener) {
        context = pContext;
        listener = pListener;

        // Server URL and token are read here, on the constructing thread, so later changes to them
        // do not affect a task already created.
        SERVER_URL = AppUtils.getServerURL(context);
        TOKEN = AppUtils.getToken(context);
        mPermissionsPreferences = context.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);
        mSettingsPreferences = context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        mPreviousView = pPreviousView;
    }

    @Override
    protected String doInBackground(String... strings) {
        URL obj = null;
        HttpsURLConnection con = null;
        BufferedReader in;
        StringBuilder response;
        try {
            // Certificate preparation must succeed before any connection opens; if it does not,
            // the task reports "Fail" without any network traffic.
            if (!Const_Lib.prepareSecurityCertificate(context)) {
                return "Fail";
            }

            obj = new URL(SERVER_URL + "PersonalSalesView");
            con = (HttpsURLConnection) obj.openConnection();
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("Accept", "application/json");

            // Both timeouts are in milliseconds: 240000 allows four minutes to connect and four
            // minutes between reads.
            con.setConnectTimeout(240000);
            con.setReadTimeout(240000);

            JSONObject mJsonObject = new JSONObject();
            try {
                mJsonObject.put("Token", TOKEN);
                //put Device ID
                mJsonObject.put("DeviceId", AppUtils.getDeviceID(context));
                //put FCM Token
                mJsonObject.put("FCM_Token", AppUtils.getFCMToken(context));
                //put location parameter
                mJsonObject.put("Location", AppUtils.getLocation(context));
                //put document type
                if (strings != null && strings.length > 0) {
                    // The first execute argument, when given, must be an integer string, since it
                    // is parsed with Integer.parseInt. For example, execute("13") sends
                    // DocumentType 13, while execute() leaves the field out.
                    mJsonObject.put("DocumentType", Integer.parseInt(strings[0]));
                }
            } catch (JSONException ignored) {
                return "Fail";
            }

            OutputStream os = con.getOutputStream();
            // getBytes() uses the platform default charset, which is UTF-8 on Android.
            os.write(mJsonObject.toString().getBytes());
            os.flush();

            int responseCode = con.getResponseCode();
            // Only status 200 counts as success; any other code, including other 2xx codes, yields
            // "Fail".
            if (responseCode != HttpsURLConnection.HTTP_OK) {
                return "Fail";
            }

            in = new BufferedReader(new InputStreamReader(con.getInputStream()));
            String inputLine;
            response = new StringBuilder();
            // Lines are appended without separators, so a multi-line body arrives as a single
            // line.
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            con.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
            // Clearing response sends I/O failures to the same "Fail" result as the other error
            // paths.
            response = null;
        } finally {
            // Runs on every exit path, including the early returns, so the connection is released
            // even when the status check fails.
            if (con != null) {
                con.disconnect();
            }
        }
        if (response == null)
            return "Fail";
        else
            return response.toString();
    }

    @Override
    protected void onPostExecute(String s) {
        // On failure the user sees a toast, and the listener gets "Fail" so the caller can close
        // its progress view.
        if (s == null || s.equals("Fail")) {
            AppUtils.showToast(context, "Somethine went wrong, please try again");
            if (listener != null)
                listener.onPersonalSalesViewListener("Fail", mPreviousView);
        } else {
            if (listener != null) {
                listener.onPersonalSalesViewListener(s, mPreviousView);
            }
        }
    }

    public interface OnPersonalSalesViewListener {
        /**
         * result is either the server body or "Fail"; previous is the value given to the
         * constructor.
         */
        void onPersonalSalesViewListener(String result, int previous);
    }
}
