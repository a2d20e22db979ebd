/*
 * Asks the server to print a label for a document item and passes the raw response, or "Fail", to
 * the Callback. It posts to the CR base URL from the "Parameters" preferences, which defaults to
 * the demo CR API address, not to the main server URL. The five execute() arguments fill a nested
 * PrintLabel object and a page count, in a fixed order.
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
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskPrintLabel extends AsyncTask<String, String, String> {
    private Context mContext;
    private String SERVER_URL, TOKEN;
    private Callback mCallback;

    public TaskPrintLabel(Context context, Callback callback) {
        mContext = context;
        mCallback = callback;

        SharedPreferences shared = mContext.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        // Read in the constructor, so preference changes after creation do not affect this task.
        SERVER_URL = shared.getString("SERVER_BASE_CR_URL", Const_Lib.SERVER_DEMO_CR_API);
        TOKEN = shared.getString("TOKEN_API", "easySale");
    }

    @Override
    protected String doInBackground(String... parameters) {
        HttpsURLConnection con = null;
        try {
            if (!Const_Lib.prepareSecurityCertificate(mContext))
                return "Fail";

            URL url = new URL(SERVER_URL + "/PrintLabel");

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
                jsonParam.put("DeviceId", AppUtils.getDeviceID(mContext));
                jsonParam.put("FCM_Token", AppUtils.getFCMToken(mContext));
                jsonParam.put("Location", AppUtils.getLocation(mContext));
                JSONObject labelRead = new JSONObject();
                // Arguments in order are PrintCode, ItemCode, DocType, DocNum and TotalPages. For
                // example, ("3", "A100", "13", "5071", "2") gives PrintLabel {PrintCode:3,
                // ItemCode:"A100", DocType:13, DocNum:5071} and TotalPages:2. All but ItemCode
                // must parse as int; a NumberFormatException, or fewer than five arguments, is
                // caught by neither handler here.
                labelRead.put("PrintCode", Integer.valueOf(parameters[0]));
                labelRead.put("ItemCode", parameters[1]);
                labelRead.put("DocType", Integer.valueOf(parameters[2]));
                labelRead.put("DocNum", Integer.valueOf(parameters[3]));
                jsonParam.put("PrintLabel", labelRead);
                // TotalPages goes at the top level of the body, beside PrintLabel rather than
                // inside it.
                jsonParam.put("TotalPages", Integer.valueOf(parameters[4]));

            } catch (JSONException e) {
                return "Fail";
            }
            OutputStream os = con.getOutputStream();
            os.write(jsonParam.toString().getBytes());
            os.flush();

            // Any status other than 200 gives "Fail"; the body is read only on success.
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {

                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = in.readLine()) != null) {
                    response.append(line);
                }
                con.disconnect();
                return response.toString();

            } else {
                return "Fail";
            }

        } catch (IOException ignored) {
            return "Fail";
        } finally {
            if (con != null)
                con.disconnect();
        }
    }

    @Override
    protected void onPostExecute(String json) {
        // Called on the UI thread whatever the outcome; the Callback must tell success from
        // "Fail".
        if (mCallback != null)
            mCallback.OnPrinterLabelFinished(json);
    }

    public interface Callback {
        void OnPrinterLabelFinished(String json);
    }
}
