/*
 * Downloads an item image over HTTPS, saves a copy under Const_Lib.PATH_IMAGES and shows the
 * decoded bitmap in the given ImageView. The caller passes a path segment and the item code.
 * doInBackground delegates to downloadImage, which returns null on any failure, and a null result
 * leaves the view untouched in onPostExecute.
 */
package il.co.quatevo.old_lib.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import il.co.quatevo.old_lib.db.Const_Lib;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class Task_Get_Item_Image extends AsyncTask<String, Integer, Bitmap>
{
    private ImageView imageView = null;
    private String itemCode;
    private String itemImageLink;

    private String SERVER_URL;

    private Activity mActivity;


    public Task_Get_Item_Image(Activity activity , ImageView imageView)
    {
        this.imageView = imageView;

        mActivity = activity;
        SharedPreferences sharedPreferences = mActivity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        // Only the server URL is read; this request sends no token.
        SERVER_URL = sharedPreferences.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
    }



    protected Bitmap doInBackground(String... urls)
    {
        return downloadImage(urls);
    }



    protected void onPostExecute(Bitmap result)
    {
        if( result != null )
            imageView.setImageBitmap(result);
    }


    /**
     * Downloads the item image, stores a copy in the images folder and returns it as a Bitmap.
     *
     * @param params path segment and item code
     * @return image in bitmap representation
     */
    private Bitmap downloadImage(String[] params)
    {
        // params needs at least two entries, because both go into the URL path as
        // GetImage/params[0]/params[1].
        itemCode = params[1];
        HttpsURLConnection connection = null;

        try {

            if (!Const_Lib.prepareSecurityCertificate(mActivity))
                return null;


            URL url = new URL( SERVER_URL + "GetImage/" + params[0] + "/" + params[1] );
            connection = (HttpsURLConnection) url.openConnection();

            // This is a plain GET request. For a status of 400 or above, getInputStream throws,
            // and the catch block returns null.
            InputStream in = connection.getInputStream();

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int read;
            byte[] buffer = new byte[2048];




            File folder = new File(Const_Lib.PATH_IMAGES);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            itemImageLink = Const_Lib.PATH_IMAGES + "item" + params[1] + ".jpg";
            File file = new File(itemImageLink);
            // Any older copy for the same code is removed before the new one is written; for code
            // 123 the file is item123.jpg.
            if (file.exists())
                file.delete();




            try (FileOutputStream fos = new FileOutputStream(file)) {
                // Each chunk goes both to memory, for decoding, and to the file.
                while ((read = in.read(buffer, 0, buffer.length)) != -1) {
                    out.write(buffer, 0, read);
                    fos.write(buffer, 0, read);
                }
            }
            out.flush();

            byte[] byteArray = out.toByteArray();


            // decodeByteArray returns null when the bytes are not a decodable image, and
            // onPostExecute then leaves the view as it was.
            return BitmapFactory.decodeByteArray( byteArray , 0, byteArray.length);
        }

        catch ( Exception e ) {
            // Any exception, including one from creating the file, ends here and yields null.
            e.printStackTrace();
            return null;
        }
        finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

    }


}
