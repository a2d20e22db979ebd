package il.co.quatevo.old_lib.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import il.co.quatevo.old_lib.db.Const_Lib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Downloads the file at the full URL in params[0] to PATH_ROOT/lastDocument.pdf and reports true
 * or false to the callback.
 */
public class Task_Download_PDF extends AsyncTask<String, Integer, Boolean> {

    /**
     * call back to parent activity
     * has only one method to override.
     */
    public interface Post_Run_Callback {
        /**
         * called after task finished running
         * @param result true if the file was downloaded, otherwise false.
         */
        void on_Download_PDF_Finished(boolean result);
    }

    private Post_Run_Callback callback;
    private Activity mActivity;
    private ProgressDialog mProgressDialog;

    /**
     * Constructor
     *
     * @param activity            Receives an activity of class which wants to run the task,
     *                           with it's activity the task will be able to connect afterwards to the parent's class method and variables
     */
    public Task_Download_PDF(Activity activity) {
        mActivity = activity;

        // The activity itself must implement Post_Run_Callback, or this cast throws.
        callback = (Post_Run_Callback) activity;
    }

    /**
     * Constructor
     *
     * @param activity            Receives an activity of class which wants to run the task,
     *                           with it's activity the task will be able to connect afterwards to the parent's class method and variables
     * @param callback          Post run activity
     */
    public Task_Download_PDF(Activity activity, Post_Run_Callback callback) {
        mActivity = activity;
        this.callback = callback;
    }

    /**
     * 1024 * 1024 = 1,048,576 bytes, which is the size of each read buffer.
     */
    private static final int  MEGABYTE = 1024 * 1024;

    @Override
    protected Boolean doInBackground(String... params) {
        HttpsURLConnection urlConnection = null;
        try {
            // make sure that SSL security certificate is valid
            if (!Const_Lib.prepareSecurityCertificate(mActivity)) {
                return false;
            }

            // params[0] is a complete https URL; it is not appended to the server base URL.
            URL url = new URL(params[0]);
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.connect();

            File dir;
            dir = new File(Const_Lib.PATH_ROOT);

            if (!dir.exists()) {
                // mkdirs also creates missing parent folders. If the folder still cannot be made,
                // the FileOutputStream below throws and the task returns false.
                dir.mkdirs();
            }

            // The name is fixed, so each download overwrites the previous document.
            File file = new File(dir + "/lastDocument.pdf");

            InputStream inputStream = urlConnection.getInputStream();
            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                byte[] buffer = new byte[MEGABYTE];
                int bufferLength;
                // read returns -1 at end of stream, which ends the loop.
                while ((bufferLength = inputStream.read(buffer)) > 0 ) {
                    fileOutputStream.write(buffer, 0, bufferLength);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            return false;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        callback.on_Download_PDF_Finished(result);
    }
}
