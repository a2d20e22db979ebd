/*
 * Uploads a local file to the server's SigningGeneralReport endpoint over HTTPS on a background
 * thread, then hands the server's reply text to the context that started the task. The constructor
 * reads the base URL from the "Parameters" preferences and casts the context to the callback.
 * onPreExecute shows a wait dialog, and doInBackground builds the address and streams the file as
 * a chunked POST. onPostExecute dismisses the dialog and passes on the result string. That string
 * is either the response body or one of the markers "Fail", "error" or "outofmemoryerror".
 */
package il.co.quatevo.old_lib.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.db.Const_Lib;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class TaskSigningGeneralReport extends AsyncTask<String, Void, String> {

    /**
     * Read once at construction. The endpoint name is appended directly to it, so any separator
     * must come from the stored value.
     */
    private String SERVER_URL;
    private Context mContext;
    private ProgressDialog mProgressDialog;
    private SignReportCallback callback;

    public TaskSigningGeneralReport(Context context){
        mContext = context;
        // The context must implement SignReportCallback; otherwise this cast throws
        // ClassCastException and the task is never built.
        callback = (SignReportCallback) context;
        SharedPreferences sharedPreferences = context.getSharedPreferences("Parameters",
                Context.MODE_PRIVATE);
        SERVER_URL = sharedPreferences.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
    }

    @Override
    protected void onPreExecute() {
        if(mContext != null){
            mProgressDialog = new ProgressDialog(mContext,
                    android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
            mProgressDialog.setMessage(mContext.getString(R.string.global_dialog_please_wait));
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        // Needs at least four params; for example {"a","b","c","/sdcard/r.pdf"} gives SERVER_URL +
        // "SigningGeneralReport/a;b;c" and uploads /sdcard/r.pdf.
        String address = SERVER_URL + "SigningGeneralReport/" + params[0] + ";" + params[1] + ";" + params[2]; // The first three parameters go into the URL, the fourth is the file path.
        return sendFileToServer(params[3],address);
    }

    private String sendFileToServer(String path, String address) {
            // If the certificate step fails, nothing is sent and "Fail" is returned, which is a
            // different marker from the "error" default below.
            if (!Const_Lib.prepareSecurityCertificate(mContext)) {
                return "Fail";
            }

            // Stays "error" unless the whole response is read; every exception caught by the outer
            // catch leaves it unchanged.
            String result = "error";
            FileInputStream fileInputStream = null;
            HttpsURLConnection conn = null;

            try {

                InputStream in;
                int bytesRead, bytesAvailable, bufferSize;
                byte[] buffer;
                int maxBufferSize = 1024;

                File file = new File(path);
                fileInputStream = new FileInputStream(file);

                URL url = new URL(address);

                conn = (HttpsURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);

                // Chunked mode sends the body in 1024-byte pieces without knowing its length in
                // advance, so the file is never held whole in memory.
                conn.setChunkedStreamingMode(1024);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Connection", "Keep-Alive");
                // 4 * 60 * 1000 = 240000 ms, which is four minutes for both connect and read.
                conn.setConnectTimeout(4 * 60 * 1000);
                conn.setReadTimeout(4 * 60 * 1000);

                DataOutputStream outputStream = new DataOutputStream(conn.getOutputStream());

                // available() gives the bytes left in the file, so each pass moves at most 1024
                // bytes. A 2500-byte file goes out as 1024, 1024 and 452. After that available()
                // is 0, read is asked for zero bytes, returns 0, and the loop ends.
                bytesAvailable = fileInputStream.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                buffer = new byte[bufferSize];
                bytesRead = fileInputStream.read(buffer, 0, bufferSize); // Reads the data in order to write them in buffer

                Log.e("Image length", bytesAvailable + "");

                while (bytesRead > 0) {

                    // A failure while writing or reading returns at once; the outer finally still
                    // closes the file and disconnects.
                    try {
                        try {
                            outputStream.write(buffer, 0, bufferSize);
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            return "outofmemoryerror";
                        }
                        bytesAvailable = fileInputStream.available();
                        bufferSize = Math.min(bytesAvailable, maxBufferSize);
                        bytesRead = fileInputStream.read(buffer, 0, bufferSize); // Reads again the data in order to write them in buffer
                    } catch (Exception e) {
                        e.printStackTrace();
                        return "error";
                    }

                }

                // Response from server after file upload.
                conn.getResponseCode();
                in = conn.getInputStream();
                // Reached only after the whole body is sent. On an error status getInputStream
                // throws, the outer catch logs it, and "error" is returned.
                InputStreamReader isw = new InputStreamReader(in);
                BufferedReader reader = new BufferedReader(isw);
                StringBuilder sb = new StringBuilder();
                String line;
                // readLine drops line terminators, so a multi-line reply comes back joined with no
                // separators.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                result = sb.toString();
                fileInputStream.close();
                outputStream.flush();
                outputStream.close();


            } catch (Exception e) {
                Log.e("Send file Exception", e.getMessage() + "");
            } finally {
                // Also runs on the early returns inside the loop. A close failure is ignored
                // because the result is already decided.
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException ignored) {
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }

            return result;
    }

    @Override
    protected void onPostExecute(String s) {
        // The dialog exists only if onPreExecute had a non-null context.
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();

        if(callback !=null)
            callback.OnSignReportCallbackFinished(s);
    }

    /**
     * Implemented by the context passed to the constructor; it receives either the server's text
     * or one of the failure markers.
     */
    public interface SignReportCallback{
        void OnSignReportCallbackFinished(String signResult);
    }
}
