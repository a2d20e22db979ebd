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

/**
 * Downloads a document over HTTPS, saves it as lastDocument.pdf under Const_Lib.PATH_ROOT and then
 * notifies the hosting activity with the URL, or "Fail" when nothing was saved, and the result_code
 * it was given.
 */
public class Task_Get_Document_PDF extends AsyncTask<String, Integer, String> {

    private Activity mActivity;
    private Post_Run_Callback callback;
    private ProgressDialog mDialog;
    int result_code;
    private boolean saved;

    public interface Post_Run_Callback {
        void on_Get_PDF_Finished(String result,int result_code);
    }

    public Task_Get_Document_PDF(Activity activity, int result_code) {
        mActivity = activity;
        // The activity must implement Post_Run_Callback, or this cast throws ClassCastException
        // when the task is constructed.
        callback = (Post_Run_Callback) mActivity;
        //Initialize mDialog
        mDialog = new ProgressDialog(mActivity);
        this.result_code=result_code;

    }

    @Override
    protected String doInBackground(String...params) {
        Log.d("doInBackground", "starting download of image");
        downloadImage(params[0]);
        return saved ? params[0] : "Fail";
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
    }

    // Not an AsyncTask override (different signature), so it is never invoked by the framework
    protected void onPreExecute(String s) {
        //Customize mDialog
        mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDialog.setCancelable(true);
        mDialog.setMessage("Loading...");
        mDialog.setProgress(0);
    }


    // Downloads the document into memory, saves it as lastDocument.pdf and tries to decode it as a bitmap
    private Bitmap downloadImage(String param) {

        InputStream input = null;
        HttpsURLConnection conn = null;
        int BUFFER_SIZE = 2048 ;
        String savePath=Const_Lib.PATH_ROOT ;
        try {
            if (!Const_Lib.prepareSecurityCertificate(mActivity)) {
                return null;
            }
            conn = (HttpsURLConnection) new URL(param).openConnection();
            input = conn.getInputStream();
            // getContentLength returns -1 when the server sends no length, and that value then
            // becomes the dialog maximum.
            int totalSize = conn.getContentLength();
            int downloadedSize = 0;
            //Calculate progress as bytes and transfer to Progress Listener
            byte[] buffer = new byte[BUFFER_SIZE];
            int bufferLength = 0;
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            mDialog.setMax(totalSize);
            while ((bufferLength = input.read(buffer, 0, BUFFER_SIZE)) != -1) {
                outputStream.write(buffer, 0, bufferLength);
                downloadedSize += bufferLength;
                // Progress is the running byte total. A 5000-byte body read in full chunks reports
                // 2048, 4096 and then 5000.
                publishProgress(downloadedSize);
            }
            outputStream.flush();
            byte[] byte_arr = outputStream.toByteArray();

            File file = new File(savePath);

            if (!file.exists()) {
                file.mkdirs();
            }

            //save
            File pdfFile = new File(savePath+"/lastDocument.pdf") ;

            // An empty body writes no file and leaves any earlier lastDocument.pdf in place.
            if(byte_arr.length!=0){
                // FileOutputStream overwrites an existing lastDocument.pdf.
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(pdfFile)) ;

                try {
                    bos.write(byte_arr);
                    bos.flush();
                } finally {
                    bos.close();
                }
                saved = true;

                // decodeByteArray returns null for bytes it cannot decode as an image, so PDF
                // content yields null here even though the file was saved.
                return BitmapFactory.decodeByteArray(byte_arr, 0, byte_arr.length);
            }

            return null;

        } catch (Exception e) {
            // Any failure, including one partway through the file write, ends with null.
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {

        //Invoke listener method
        callback.on_Get_PDF_Finished(result,result_code);

        if(mDialog!=null) {

            mDialog.dismiss();
        }

    }
}
