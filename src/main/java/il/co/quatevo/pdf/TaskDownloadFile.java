/*
 * Downloads a file over HTTPS in the background to the local path passed as the first argument and
 * reports success to a callback on the main thread. The URL is the configured server address,
 * "CompanyLogo/" and the user's token.
 */
package il.co.quatevo.pdf;

import android.app.Activity;
import android.os.AsyncTask;

import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class TaskDownloadFile extends AsyncTask<String, Void, Boolean> {

    /**
     * Size of the copy buffer; each read moves up to this many bytes.
     */
    private static final int MEGABYTE = 1024 * 1024;
    private Activity mContext;
    private Callback mListener;

    public interface Callback {
        void OnDownloadFinished(boolean result);
    }

    public TaskDownloadFile(Activity context, Callback listener) {
        mContext = context;
        mListener = listener;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        HttpsURLConnection conn = null;
        try {

            // If certificate setup fails, no connection is opened and the callback receives false.
            if (!Const_Lib.prepareSecurityCertificate(mContext)) {
                return false;
            }

            URL url = new URL(String.format("%s%s%s",
                    AppUtils.getCONFServerURL(mContext),
                    "CompanyLogo/",
                    AppUtils.getToken(mContext)));

            conn = (HttpsURLConnection) url.openConnection();

            InputStream inputStream = conn.getInputStream();

            // Try-with-resources closes the output file even when the copy fails.
            try (FileOutputStream fileOutputStream = new FileOutputStream(strings[0])) {
                // Download file
                //create a buffer...
                byte[] buffer = new byte[MEGABYTE];
                int bufferLength = 0;
                // read returns -1 at end of stream, which ends the copy.
                while((bufferLength = inputStream.read(buffer))>0) {
                    fileOutputStream.write(buffer, 0, bufferLength);
                }
            }

        }
        catch (Exception e) {
            // Any failure, including a missing path argument, is logged and reported as false.
            e.printStackTrace();
            return false;
        }
        finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        // With no listener the result is dropped.
        if (mListener != null) {
            mListener.OnDownloadFinished(aBoolean);
        }
    }
}
