/*
 * Downloads one document image from the URL given as the first execute argument, showing byte
 * progress in a horizontal dialog. It saves the raw bytes to lastDocumentImage.png under the root
 * path and decodes them into a Bitmap for the calling activity. The constructor creates the dialog
 * and requires the activity to implement Post_Run_Callback. doInBackground delegates to
 * downloadImage, whose progress updates move the dialog bar. onPostExecute delivers the bitmap,
 * which is null on any failure, and then dismisses the dialog.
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

public class Task_Get_Document_IMAGE extends AsyncTask<String, Integer, Bitmap> {
	
    private ProgressDialog mDialog;
	private Activity mActivity;
	private Post_Run_Callback callback;
	
	public Task_Get_Document_IMAGE(Activity activity){
	
		mActivity = activity;
		callback = (Post_Run_Callback)mActivity;
		mDialog = new ProgressDialog(mActivity);
    }

	
    /**
     * Interface that should be implemented by the caller, so this task can interact with it.
     */
    public interface Post_Run_Callback {
        public void on_Get_Doc_IMAGE_Finished(Bitmap result);
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
    	
    	Log.d("doInBackground", "starting download of image");
        return downloadImage(urls[0]);
    }
    
    @Override
    protected void onPreExecute() {
    	
    	mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    	mDialog.setCancelable(true);
    	mDialog.setMessage("מוריד תעודה");
    	// The second message replaces the first, so only it is shown.
    	mDialog.setMessage("מוריד העתק תעודה, אנא המתן");
        mDialog.setProgress(0);
        mDialog.show();
    }
    
    @Override
    protected void onProgressUpdate(Integer... values) {
    	
    	if (mActivity != null && mDialog != null){
    		try {
    			mDialog.setProgress(values[0]);
    			
    		} catch(Exception e) {
    			e.printStackTrace();
    		}
    	}
    }
    
    @Override
    protected void onPostExecute(Bitmap result) {
    	 
    	// The callback runs before the dialog is dismissed.
    	callback.on_Get_Doc_IMAGE_Finished(result);
    	mDialog.dismiss();
    }
    
    private Bitmap downloadImage(String src){

    	Bitmap image = null;
    	ByteArrayOutputStream outstr = null;
    	int fileLength = 0;
    	HttpsURLConnection urlConnection = null;
	    try {
	    	
	    	if(!Const_Lib.prepareSecurityCertificate(mActivity))
				return null;
				
		    URL url = new URL(src);
		    urlConnection = (HttpsURLConnection)url.openConnection();
		    InputStream inputStream = urlConnection.getInputStream();
		    // The content length becomes the progress maximum; HttpURLConnection returns -1 when
		    // the server does not report it.
		    fileLength = urlConnection.getContentLength();
    
	        byte[] buffer = new byte[2048];
	        int bufferLength = 0;
            outstr = new ByteArrayOutputStream();
	        int total = 0;
	        
	        mDialog.setMax(fileLength);

	        while((bufferLength = inputStream.read(buffer, 0, 2048)) != -1){
	            
	        	outstr.write(buffer, 0, bufferLength);
	            total += bufferLength;

	            // Progress is the cumulative byte count, matching the maximum taken from the
	            // content length. For example, a 5000-byte body reports 2048, 4096 and then 5000
	            // when each read fills the buffer.
	            publishProgress(total);
	        }
	        outstr.flush();
	
	        byte[] bulk = outstr.toByteArray();
	        String path = Const_Lib.PATH_ROOT;
   
	        File folder = new File(path);
	        if(!folder.exists()){
	        	
	        	folder.mkdirs();
	        }

	        // Every download uses the same file name, so each run overwrites the previous image.
	        File file = new File(path + "/lastDocumentImage.png");
	        BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(file));
			try {
				fos.write(bulk);
				fos.flush();
			} finally {
				fos.close();
			}
			
	    	// Decoding works on the in-memory bytes rather than the saved file, and bytes that are
	    	// not a decodable image give null.
	    	image = BitmapFactory.decodeByteArray(bulk, 0, bulk.length);
	    	
	    } catch (Exception e) {
	        e.printStackTrace();
	    } finally {
	        if (urlConnection != null) {
	            urlConnection.disconnect();
	        }
	    }
	    
	    // Stays null when certificate setup fails or any step throws.
	    return image;
    }
}
