/*
 * Downloads a card picture over HTTPS on a background thread, saving the bytes to a local file
 * while buffering them in memory, then shows the decoded bitmap in the given ImageView.
 * doInBackground passes the execute arguments to downloadImage, and any failure yields null.
 */
package il.co.quatevo.old_lib.tasks;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import il.co.quatevo.old_lib.db.Const_Lib;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class Task_Get_BPCard_Picture extends AsyncTask<String, Void, Bitmap> {
	
	private ImageView imageView_bp;
	private String cardCode;
	private String picture_local_path;
	private Activity activity;
	private String SERVER_URL;
	
	public Task_Get_BPCard_Picture(Activity activity, ImageView imageView_bp, String cardCode)
	{
	    this.imageView_bp = imageView_bp;
	    this.cardCode = cardCode;
	    this.activity = activity;
	    SharedPreferences prefs = activity.getSharedPreferences("Parameters", Activity.MODE_PRIVATE);
		this.SERVER_URL = prefs.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		return downloadImage(urls);
	}

	// Sets the Bitmap returned by doInBackground
	@Override
	protected void onPostExecute(Bitmap result) {
		// A null result means some step failed, so the view keeps its current image.
		if(result != null){
			imageView_bp.setImageBitmap(result);
		}
	}

	// Downloads the picture, saves a local copy and returns it as a Bitmap
	private Bitmap downloadImage(String[] params) {
		HttpsURLConnection connection =null;
		FileOutputStream os = null;
		try {
			if(!Const_Lib.prepareSecurityCertificate(activity)) return null;
			// The first argument goes into the path, and the second is both the last segment and
			// the local file name. With fewer than two arguments this throws, and the catch
			// returns null.
			URL url = new URL(SERVER_URL + "GetBpCardImage/" +
					params[0] + "/" + params[1]);
			connection = (HttpsURLConnection) url.openConnection();
			InputStream stream = connection.getInputStream();
			// length of the picture.
			connection.getContentLength();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[2048];
			File dir = new File(Const_Lib.PATH_IMAGES_CARDS); // creating folder if its not exists
			if(!dir.exists()){
				dir.mkdirs(); // create missing directories
			}
			
			// An existing file of this name is overwritten.
			picture_local_path = Const_Lib.PATH_IMAGES_CARDS + params[1];
			File dest = new File(picture_local_path);
			os = new FileOutputStream(dest);
			
			int read = 0;
			// Each chunk of up to 2048 bytes goes both to memory and to the file, so the stream is
			// read once.
			while ((read = stream.read(buffer, 0, buffer.length)) != -1) {
				baos.write(buffer, 0, read);
				os.write(buffer, 0, read);
			}
			baos.flush();
			byte[] result = baos.toByteArray();
			// This returns null for bytes that are not an image, even though the file is already
			// written.
			return BitmapFactory.decodeByteArray(result, 0, result.length);	
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs after success or failure, so the file is closed either way.
			if (os != null) {
				try { os.close(); } catch (IOException ignored) { }
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
		return null;
	}
}
