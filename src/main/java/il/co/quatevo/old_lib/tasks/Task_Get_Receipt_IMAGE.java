/*
 * Downloads an image over HTTPS from the URL given as the first argument and shows byte progress
 * in a horizontal dialog. It saves a copy to a fixed file and delivers the decoded Bitmap to the
 * activity. The activity has to implement Post_Run_Callback, because the constructor casts it. If
 * the download fails, or certificate preparation returns false, the callback receives null.
 */
package il.co.quatevo.old_lib.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import il.co.quatevo.old_lib.db.Const_Lib;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class Task_Get_Receipt_IMAGE extends AsyncTask<String, Integer, Bitmap>
{
    private Post_Run_Callback callback;
    private Activity mActivity;
    private ProgressDialog mDialog;

    public interface Post_Run_Callback {
        void on_Get_Receipt_IMAGE_Finished(Bitmap bitmap);
    }

    public Task_Get_Receipt_IMAGE(Activity mActivity)
    {
        this.mActivity = mActivity;
        this.callback = (Post_Run_Callback) this.mActivity;
        this.mDialog = new ProgressDialog(this.mActivity);
    }

    @Override
    protected Bitmap doInBackground(String... images) {
        Log.d("doInBackground","starting download of image");
        return downloadImage(images[0]);
    }

    @Override
    protected void onPreExecute() {
        mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDialog.setCancelable(true);
        mDialog.setMessage("מוריד תעודה");
        mDialog.setMessage("מוריד העתק תעודה, אנא המתן");
        mDialog.setProgress(0);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    @Override
    protected void onProgressUpdate(Integer... progress)
    {
        // progress[0] is the total number of bytes read so far. Against a maximum of 10240 bytes,
        // a value of 4096 fills 40 percent of the bar.
        mDialog.setProgress(progress[0]);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // The callback runs before the dialog is dismissed, so the dialog stays on screen while
        // the callback works.
        callback.on_Get_Receipt_IMAGE_Finished(bitmap);
        mDialog.dismiss();
    }

    /**
     * Returns null when certificate preparation returns false, which reaches the final return, and
     * when any exception is caught.
     */
    private Bitmap downloadImage(String url)
    {
        HttpsURLConnection connection = null;
        try
        {
            if(Const_Lib.prepareSecurityCertificate(mActivity)) {
                connection = (HttpsURLConnection) new URL(url).openConnection();
                InputStream is = connection.getInputStream();
                // getContentLength returns -1 when the server sends no length, and that value then
                // becomes the dialog's maximum.
                int contentLength = connection.getContentLength();

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Reads in 2048-byte chunks and publishes the running total after each chunk.
                byte[] chunk = new byte[2048];
                int readRead, progress = 0;
                mDialog.setMax(contentLength);
                while ((readRead = is.read(chunk, 0, chunk.length)) != -1) {
                    baos.write(chunk, 0, readRead);
                    progress += readRead;
                    publishProgress(progress);
                }
                baos.flush();

                byte[] imageBytes = baos.toByteArray();

                File myFilesDirectory = new File(Const_Lib.PATH_ROOT);
                if (!myFilesDirectory.exists()) {
                    myFilesDirectory.mkdirs();
                }
                // The file name never changes, so each download overwrites the image saved before
                // it.
                File file = new File(Const_Lib.PATH_ROOT + "/lastDocumentImage.png");
                BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(file));
                try {
                    fos.write(imageBytes);
                    fos.flush();
                } finally {
                    fos.close();
                }

                // decodeByteArray returns null when the bytes are not a decodable image. The file
                // has already been written by then.
                return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            if (connection != null)
            {
                connection.disconnect();
            }
        }
        return null;
    }
}
