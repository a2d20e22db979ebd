/*
 * Downloads item images one by one from the server into the local images folder on a background
 * thread, then reports how many were saved. Each constructor reads the server base URL from the
 * "Parameters" preferences. The one-argument constructor takes its item list from
 * ServerImageList's delta list and also writes a placeholder JPEG if the default image file is
 * missing; the other takes the list from the caller. doInBackground calls downloadImage for each
 * entry, and downloadImage bumps the shared count only for non-empty files. onPostExecute shows
 * that count in a toast, then passes the overall result to the activity, which must implement
 * Post_Run_Callback.
 */
package il.co.quatevo.old_lib.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.ServerImageList;
import il.co.quatevo.old_lib.objects.ServerImageListeObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

public class Task_Get_Delta_Items_Images extends AsyncTask<String, Integer, Boolean> {

	private Activity mActivity;

	private Post_Run_Callback callback;
	/**
	 * Number of non-empty image files written. It is incremented in doInBackground and read in
	 * onPostExecute, which AsyncTask runs only after doInBackground has returned.
	 */
	private int count = 0;
	private String SERVER_URL;

	private ProgressBar pBar;
	private TextView percent;
	private ArrayList<ServerImageListeObject> imgList;
	private int maxProgress = 100;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	public Task_Get_Delta_Items_Images(Activity activity) {
		mActivity = activity;
		// The activity must implement Post_Run_Callback, otherwise this cast throws
		// ClassCastException as soon as the task is built.
		callback = (Post_Run_Callback) mActivity;

		imgList = new ServerImageList().getDeltaImgList();
		final SharedPreferences sharedPreferences = mActivity
				.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
		SERVER_URL = sharedPreferences.getString("SERVER_BASE_URL",
				Const_Lib.SERVER_DEMO_URL);

		percent = percent;

		// The placeholder is produced only when the file is absent, so later constructions skip
		// the bitmap work.
		File deletefile = new File(Const_Lib.PATH_IMAGE_DEFAULT);
		if (!deletefile.exists()) {

			Toast.makeText(mActivity, "Create Default File For The First Time",
					Toast.LENGTH_LONG).show();

			try {

				// Renders the itemholdergrid drawable to JPEG at quality 100 and copies those
				// bytes in 1024-byte chunks to the default image path; any exception here is
				// caught and construction continues.
				Bitmap bitmap = ((BitmapDrawable) ContextCompat.getDrawable(mActivity, R.drawable.itemholdergrid)).getBitmap();
				ByteArrayOutputStream stream2 = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream2);
				byte[] b2 = stream2.toByteArray();
				System.out.println("........length......" + b2);
				InputStream inputStream = new ByteArrayInputStream(b2);
				OutputStream output = new FileOutputStream(
						Const_Lib.PATH_IMAGE_DEFAULT);
				int read = 0;
				byte[] bytes = new byte[1024];
				while ((read = inputStream.read(bytes)) > 0) {
					output.write(bytes, 0, read);
				}
				inputStream.close();
				output.close();

			} catch (Exception e) {

			}
		}
	}

	public Task_Get_Delta_Items_Images(Activity activity,
			ArrayList<ServerImageListeObject> img_list) {
		imgList = img_list;
		mActivity = activity;
		callback = (Post_Run_Callback) mActivity;

		final SharedPreferences sharedPreferences = mActivity
				.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
		SERVER_URL = sharedPreferences.getString("SERVER_BASE_URL",
				Const_Lib.SERVER_DEMO_URL);
	}

	/**
	 * Interface that should be implemented by the caller, so this task can
	 * interact with it.
	 */
	public interface Post_Run_Callback {
		public void on_Get_Delta_Items_Images_Finished(boolean res);
	}

	@Override
	protected Boolean doInBackground(String... urls) {
		Log.d("doInBackground", "starting download of image");
		try {

			// downloadImage catches its own exceptions, so a failed item just moves on to the next
			// one and the task can still return true; only an exception raised outside it makes
			// the result false.
			for (int i = 0; i < this.imgList.size(); i++) {
				downloadImage(this.imgList.get(i).getItemCode());
			}

		} catch (Exception e) {
			return false;
		}
		return true;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (result)
			Toast.makeText(mActivity, "Total images download " + count,
					Toast.LENGTH_LONG).show();
		else
			Toast.makeText(mActivity, "Fail Downloading images",
					Toast.LENGTH_LONG).show();

		// Runs after the toast in both branches, so the activity is notified whether or not the
		// downloads succeeded.
		callback.on_Get_Delta_Items_Images_Finished(result);

	}

	private boolean downloadImage(String item_code) {

		boolean Downloaded = false;
		HttpsURLConnection urlConnection = null;
		try {
			if (!Const_Lib.prepareSecurityCertificate(mActivity))
				return false;

			// The item code is appended directly after the stored base URL, so that value must end
			// with its own path separator.
			URL url = new URL(this.SERVER_URL + "GetImage/sdfs/" + item_code);

			urlConnection = (HttpsURLConnection) url
					.openConnection();
			InputStream inputStream = urlConnection.getInputStream();
			urlConnection.getContentLength();

			byte[] buffer = new byte[2048];
			int bufferLength = 0;
			File folder = new File(Const_Lib.PATH_IMAGES);
			if (!folder.exists()) {
				folder.mkdirs();
			}
			// Each item maps to a fixed name, item_<code>.jpg, so a later download of the same
			// code overwrites the earlier file.
			File fileImage = new File(Const_Lib.PATH_IMAGES + "item_"
					+ item_code + ".jpg");
			try (FileOutputStream fos = new FileOutputStream(fileImage)) {
				while ((bufferLength = inputStream.read(buffer, 0, 2048)) != -1) {

					fos.write(buffer, 0, bufferLength);

				}
			}
			// A zero-byte file is deleted and not counted, yet the call still reports it as
			// downloaded. For example, with three items where one body is empty, count ends at 2.
			if (fileImage.length() == 0) {
				fileImage.delete();
				Downloaded = true;
			} else {
				this.count++;
				Downloaded = true;
			}
		} catch (Exception e) {
			Downloaded = false;
		} finally {
			// Disconnect runs on success and on error alike.
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return Downloaded;
	}
}
