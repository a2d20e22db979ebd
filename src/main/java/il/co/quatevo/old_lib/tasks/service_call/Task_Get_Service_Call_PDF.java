/*
 * Downloads a service call's PDF document in two requests while a please-wait dialog is shown.
 * getFileLink posts the token and the call id from params[0] to the ServiceCall_CR endpoint under
 * a separately stored base URL. downloadFile reads errorDetails.ErrorCode and docLink from that
 * reply and saves the linked file as lastDocument.pdf under Const_Lib.PATH_ROOT. onPostExecute
 * closes the dialog and passes the activity the outcome together with the ServiceCall given to the
 * constructor. The outcome is DOWNLOAD_SUCCEED after a saved file, and otherwise the text
 * getFileLink returned, which is "Fail" or the server's JSON.
 */
package il.co.quatevo.old_lib.tasks.service_call;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.ServiceCall;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class Task_Get_Service_Call_PDF extends AsyncTask<String, Integer, String> {

    // Callback interface //
    public interface Callback {
        void OnGetServiceCallFinished(String ret, ServiceCall po);
    }

    /**
     * Returned in place of the server reply once the file is written, so the callback can tell
     * that the PDF is on disk.
     */
    public static final String DOWNLOAD_SUCCEED = "download_succeed";

    /**
     * 1024*1024 = 1048576 bytes, the size of the copy buffer.
     */
    private static final int MEGABYTE = 1024*1024;

    private String SERVER_URL;
    private String TOKEN;

    // Progress message //
    private ProgressDialog mProgressDialog;

    /**
     * Held strongly and cast to Callback in onPostExecute, so it must implement Callback.
     */
    private Activity mActivity;
    private ServiceCall serviceCall;

    public Task_Get_Service_Call_PDF(Activity activity, ServiceCall serviceCall) {

        this.mActivity   = activity;
        this.serviceCall = serviceCall;

        // Load user settings //
        SharedPreferences settings = activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        // Uses its own preference key and demo default, separate from the SERVER_BASE_URL key read
        // by the other service-call tasks here.
        SERVER_URL = settings.getString("SERVER_BASE_CR_URL", Const_Lib.SERVER_DEMO_CR_API);
        TOKEN      = settings.getString("TOKEN_API",          "easySale");
    }

    @Override
    protected void onPreExecute() {

        // Prepare progress dialog //
        mProgressDialog = new ProgressDialog(mActivity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
        mProgressDialog.setMessage(mActivity.getString(R.string.global_dialog_please_wait));
        mProgressDialog.show();
    }

    @Override
    protected String doInBackground(String... params) {

        // getFileLink's result, including "Fail", always goes to downloadFile, which returns text
        // that cannot be parsed unchanged.
        return downloadFile(getFileLink(params));
    }

    private String getFileLink(String[] params) {

        HttpsURLConnection conn = null;
        try {

            // A false result here makes the whole task report "Fail".
            if (!Const_Lib.prepareSecurityCertificate(mActivity))
                return "Fail";

            // build JSON request
            URL url = new URL(SERVER_URL + "/ServiceCall_CR");
            conn = (HttpsURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty( "Accept",      "application/json");
            conn.setConnectTimeout(4*60*1000);
            conn.setReadTimeout(4*60*1000);

            JSONObject body;
            try {
                body = new JSONObject();
                body.put("Token",      TOKEN);
                body.put("CallID", params[0]);
            } catch (JSONException ex) {
                return "Fail";
            }

            // send body
            OutputStream os = conn.getOutputStream();
            os.write(body.toString().getBytes());
            os.flush();

            if (conn.getResponseCode() != HttpsURLConnection.HTTP_OK)
                return "Fail";

            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null)
                sb.append(line);

            conn.disconnect();

            return sb.toString();

        } catch (IOException ex) {
            return "Fail";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private String downloadFile(String ret) {
        try {
            JSONObject json         = new JSONObject(ret);
            // This reply's error object is read under errorDetails, not Error. A missing key
            // throws JSONException, and ret is returned as is.
            JSONObject errorDetails = json.getJSONObject("errorDetails");

            // If ErrorCode=0 - proceed, else - report failure
            if (errorDetails.getInt("ErrorCode") == 0) {

                HttpsURLConnection c = null;
                try {

                    // The second request is a plain GET to the server-provided link, and no token
                    // or JSON body is sent with it.
                    URL url = new URL(json.getString("docLink"));
                    c = (HttpsURLConnection) url.openConnection();
                    c.connect();

                    // Create PDF directory
                    File pdfDir = new File(Const_Lib.PATH_ROOT);
                    // If the directory still does not exist after this, opening the file below
                    // throws an IOException, and the method falls through to return ret.
                    if (!pdfDir.exists())
                        pdfDir.mkdirs();

                    // Create the file
                    File pdfFile = new File(pdfDir + "/lastDocument.pdf");

                    // The file has a fixed name, so each download overwrites the previous
                    // document.
                    InputStream is = c.getInputStream();

                    // Initialize a new FileOutputStream create a new file.
                    try (FileOutputStream fos = new FileOutputStream(pdfFile)) {

                        // This will be used in reading the data from the internet
                        byte[] buffer = new byte[MEGABYTE];

                        // Number of bytes read in each pass
                        int len;

                        // finally writing the file.
                        while ((len = is.read(buffer)) > 0)
                            fos.write(buffer, 0, len);
                    }

                    // Reached only after read returned -1 and try-with-resources closed the file,
                    // so the whole stream has been written.
                    return DOWNLOAD_SUCCEED;

                } catch (IOException ex) {
                    // After any exception, the finally block disconnects and the method falls
                    // through to return the original JSON reply.
                    ex.printStackTrace();
                } catch (Exception ex) {
                    // do nothing here
                } finally {
                    if (c != null) {
                        c.disconnect();
                    }
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        // Reached on a nonzero ErrorCode, a JSON error or a failed download, so the caller
        // receives the server reply or "Fail" rather than DOWNLOAD_SUCCEED.
        return ret;
    }

    @Override
    protected void onPostExecute(String ret) {
        super.onPostExecute(ret);

        // dismiss waiting dialog //
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();

        ((Callback) mActivity).OnGetServiceCallFinished(ret, serviceCall);
    }
}
