/*
 * Sends a print request for a named PDF file and passes the raw response, or "Fail", to the
 * Context, which must implement Callback. One constructor names the target printers, and the other
 * only sets whether to print to the default printer. doInBackground turns whichever was given into
 * the JSON body. The server URL and token come from the "Parameters" preferences when the task is
 * created.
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
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskPrintPDF extends AsyncTask<String, String, String> {
    /**
     * Starts empty so that, with the defaultPrinter constructor, which never assigns it, the
     * isEmpty check still works and no printers are sent.
     */
    private ArrayList<String> mPrinters = new ArrayList<>();
    /**
     * Holds false unless the second constructor sets it, so JSONObject.put always receives a plain
     * true or false.
     */
    private Boolean mDefaultPrinter = false;
    private Context mContext;
    private Callback mCallback;
    private String SERVER_URL, TOKEN, mFileName;

    public TaskPrintPDF(Context context, String fileName, ArrayList<String> printers) {
        mContext = context;
        mFileName = fileName;
        // With this constructor PrintToDefault is sent as false together with the given printers.
        mPrinters = printers;
        // Throws ClassCastException if the Context does not implement Callback.
        mCallback = (Callback) context;

        SharedPreferences shared = mContext.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SERVER_URL = shared.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
        TOKEN = shared.getString("TOKEN_API", "easySale");
    }

    public TaskPrintPDF(Context context, String fileName, boolean defaultPrinter) {
        mContext = context;
        mFileName = fileName;
        mDefaultPrinter = defaultPrinter;
        mCallback = (Callback) context;

        SharedPreferences shared = mContext.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SERVER_URL = shared.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
        TOKEN = shared.getString("TOKEN_API", "easySale");
    }

    @Override
    protected String doInBackground(String... strings) {
        HttpsURLConnection con = null;
        try {
            if (!Const_Lib.prepareSecurityCertificate(mContext))
                return "Fail";

            URL url = new URL(SERVER_URL + "/PrintPdf");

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
                jsonParam.put("FileName", mFileName);
                // This key is sent on every request, with false unless the second constructor set
                // it to true.
                jsonParam.put("PrintToDefault", mDefaultPrinter);
                JSONArray printers = new JSONArray();
                // An empty list leaves out the Printers key entirely rather than sending an empty
                // array; printers ["P1","P2"] would add "Printers":["P1","P2"].
                if (!mPrinters.isEmpty()) {
                    for (String p : mPrinters) {
                        printers.put(p);
                    }
                    jsonParam.put("Printers", printers);
                }

            } catch (JSONException e) {
                return "Fail";
            }
            OutputStream os = con.getOutputStream();
            os.write(jsonParam.toString().getBytes());
            os.flush();

            // Only HTTP 200 returns the body; other statuses and any IOException give "Fail".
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
            if (con != null) {
                con.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String json) {
        // The response is delivered unchanged on the UI thread; the Context parses it.
        if (mCallback != null)
            mCallback.OnPDFPrinted(json);
    }

    public interface Callback {
        void OnPDFPrinted(String json);
    }

}
