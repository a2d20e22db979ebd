/*
 * Posts a device id and a second code to the license server's LicenseStatus endpoint on a
 * background thread, then acts on the reply on the main thread. doInBackground builds a JSON body
 * from the first two params, sends it, and returns the whole response body as one string. It
 * returns null if certificate preparation fails or any exception occurs. onPostExecute parses that
 * string and clears all app user data when LicenseStatus is DELETED and the demo_version
 * preference is false.
 */
package il.co.quatevo.license;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;

import il.co.quatevo.ApplicationLoader;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskCheckLicense extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... params)
    {
        StringBuilder result = new StringBuilder();

        try {
            // Returning null skips the request, and onPostExecute then fails to parse it and
            // changes nothing.
            if (!Const_Lib.prepareSecurityCertificate(ApplicationLoader.context))
                return null;

            String se = AppUtils.getLICServerURL(ApplicationLoader.context) + "LicenseStatus";

            URL url = new URL(se);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            conn.setDoOutput(true);
            conn.setDoInput(true);

            // Both timeouts are 240 × 1000 = 240000 ms, which is four minutes.
            conn.setConnectTimeout(240 * 1000);
            conn.setReadTimeout(240 * 1000);

            JSONObject jsonToSend = new JSONObject();
            try {

                // params[0] is sent as DeviceId and params[1] as SlpCode. With fewer than two
                // params the array access throws, and the outer catch returns null.
                jsonToSend.put("DeviceId", params[0]);
                jsonToSend.put("SlpCode", params[1]);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            OutputStream os = conn.getOutputStream();
            os.write(jsonToSend.toString().getBytes());

            // A 200 reply is read from the input stream and other codes from the error stream,
            // falling back to the input stream when there is no error stream. Lines are joined
            // without separators.
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    (conn.getResponseCode() == 200) ? conn.getInputStream() :
                            (conn.getErrorStream() == null) ? conn.getInputStream() : conn.getErrorStream()));
            String output;
            while ((output = br.readLine()) != null) {
                result.append(output);
            }

            conn.disconnect();
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return result.toString();
    }

    @Override
    protected void onPostExecute(String result)
    {
        super.onPostExecute(result);

        try
        {
            // A null or non-JSON result, or a reply without LicenseStatus, throws and lands in a
            // catch block, so nothing is cleared.
            JSONObject jsonObject = new JSONObject(result);

            // A deleted license wipes all app data, unless running the demo version
            if (jsonObject.getString("LicenseStatus") != null)
            {
                // demo_version defaults to true, so when that preference was never written the
                // data is kept.
                if (jsonObject.getString("LicenseStatus").equalsIgnoreCase("DELETED") && !ApplicationLoader.context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE).getBoolean("demo_version", true))
                {
                    ActivityManager am = (ActivityManager) ApplicationLoader.context.getSystemService(Context.ACTIVITY_SERVICE);
                    am.clearApplicationUserData();
                }
            }

            jsonObject.getJSONObject("Error").getInt("ErrorCode");
        }
        catch (JSONException e) { e.printStackTrace(); }
        catch (Exception ignore) {}
    }

}
