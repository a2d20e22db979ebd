/*
 * Shows one item's image full screen in a zoomable PhotoView, loaded through Glide from the
 * server's GetImage_ endpoint built from the stored server URL and token. The menu offers a
 * refresh and a share action. Refresh hides the image and runs a background task that posts the
 * item code to the ItemDetails endpoint, stores the returned image link in the Room database,
 * broadcasts it and reloads the view. Share downloads the current image as a bitmap and hands it
 * to a system chooser. A successful refresh replaces item_image, so later shares use the new image
 * name.
 */
package il.co.quatevo.ux.sales;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.github.chrisbanes.photoview.PhotoView;

import il.co.quatevo.BaseActivity;
import il.co.quatevo.R;
import il.co.quatevo.db.Constants;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageFullScreen extends BaseActivity {

    private PhotoView mPhotoView;
    private RelativeLayout mProgressBar;
    /**
     * URL is the image base and is set in onCreate; SERVER_URL and TOKEN are set only by the
     * Task_Update_Image constructor and are read by getItemImageLink, so a task must be
     * constructed before that method runs.
     */
    private String item_code, item_image, item_image_link, URL, SERVER_URL, TOKEN;
    private GeneralRoomHandler generalRoomHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_full_screen);

        generalRoomHandler = new GeneralRoomHandler(getApplication());
        // The base ends with "/", so appending an image name gives the full link, e.g. "a b.jpg"
        // becomes base + "a%20b.jpg" after the encoding below.
        URL = AppUtils.getServerURL(this) + "GetImage_/" + AppUtils.getToken(this) + "/";

        Toolbar mToolbar =  findViewById(R.id.image_toobar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationOnClickListener(v -> onBackPressed());

        getWindow().setStatusBarColor(ContextCompat.getColor(this,android.R.color.black));

        mProgressBar = findViewById(R.id.mRelativeLayout);

        mPhotoView = findViewById(R.id.mPhotoView);
        try {


            item_image = getIntent().getStringExtra("item_image");
            item_code = getIntent().getStringExtra("item_code");

            String link = "";
            // An empty name loads the placeholder drawable with no network request; only spaces
            // are encoded, other characters pass through unchanged.
            if (!item_image.isEmpty()) {
                item_image = item_image.replace(" ", "%20");
                link = URL + item_image;
            }

            RequestBuilder<Drawable> requestBuilder = Glide.with(this)
                    .load(item_image.isEmpty() ? R.drawable.itemholder : link).error(R.drawable.ic_no_image_black_24dp);

            // With DiskCacheStrategy.ALL a later load of the same URL can come from cache, which
            // is why the refresh path adds a time-based signature.
            requestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL).into(mPhotoView);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Item id 0 is refresh and id 1 is share; the order values 1 and 0 place share before
        // refresh.
        menu.add(0, 0, 1, "").setIcon(R.drawable.ic_sync_white_24dp).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(0, 1, 0, "").setIcon(R.drawable.ic_share_vector).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // These ids match those added in onCreateOptionsMenu; any other id, such as home, goes to
        // the superclass.
        switch (item.getItemId()) {
            case 0:
                updateImage();
                return true;
            case 1:
                // This rebuilds the URL from the current server URL and token, using the current
                // image name, which a successful refresh updates.
                String link = item_image.replace(" ", "%20");
                link = AppUtils.getServerURL(this) + "GetImage_/" + AppUtils.getToken(this) + "/" + link;

                // The images directory is created if needed, and any earlier shareImage.jpg there
                // is removed before the new download.
                File PathImage = new File(Const_Lib.PATH_IMAGES);
                if (!PathImage.exists()) {
                    PathImage.mkdirs();
                }

                File sharedImage = new File(Const_Lib.PATH_IMAGES + "shareImage" + ".jpg");
                if (sharedImage.exists()) {
                    sharedImage.delete();
                }

                // Glide loads asynchronously, and the chooser starts only in onResourceReady, so a
                // failed download opens no chooser; onLoadCleared is empty because no view holds
                // this bitmap.
                Glide.with(this).asBitmap().load(link).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {

                        ImageFullScreen.this.startActivity(
                                Intent.createChooser(new Intent().setAction(Intent.ACTION_SEND)
                                        .setType("image/jpeg")
                                        .putExtra(Intent.EXTRA_STREAM, Constants.getLocalBitmapUri(resource, ImageFullScreen.this)), "Share via")
                                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

                    }



                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });

                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**************************************** Update Image  ******************************************************************/

    private void updateImage() {
        // Both branches of onPostExecute make the image visible again and hide the progress
        // layout.
        mPhotoView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        // item_code becomes params[0] in doInBackground and in getItemImageLink.
        new Task_Update_Image().execute(item_code);
    }

    private class Task_Update_Image extends AsyncTask<String, Integer, Boolean> {

        /**
         * This constructor runs on the UI thread before execute and reads the "Parameters"
         * preferences, falling back to the demo server URL and a fixed default token.
         */
        public Task_Update_Image() {
            SharedPreferences prefs = getSharedPreferences("Parameters", MODE_PRIVATE);
            SERVER_URL = prefs.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
            TOKEN = prefs.getString("TOKEN_API", "easySale");

        }

        @Override
        protected Boolean doInBackground(String... params) {
            // "Fail" is the only failure marker. Any other returned string is written to the
            // database as the item's image link.
            item_image_link = getItemImageLink(params);

            if (item_image_link.equals("Fail")) {
                return false;
            } else {
                // The Room update runs on the background thread, off the main thread.
                generalRoomHandler.updateItemImageLink(params[0],item_image_link);
                return true;
            }
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            super.onPostExecute(isSuccess);
            mProgressBar.setVisibility(View.GONE);

            if (isSuccess) {
                mPhotoView.setVisibility(View.VISIBLE);
                // The broadcast carries the link as the server returned it, because the %20
                // encoding is applied only afterwards.
                LocalBroadcastManager.getInstance(ImageFullScreen.this).sendBroadcast(new Intent("update_image_finished").
                        putExtra("item_code", item_code).
                        putExtra("new_item_image_link", item_image_link));

                String link = "";
                if (!item_image_link.isEmpty()) {
                    item_image_link = item_image_link.replace(" ", "%20");
                    link = URL + item_image_link;
                }
                // item_image now holds the encoded name, so the share path's space replacement has
                // nothing left to change.
                item_image = item_image_link;

                RequestBuilder<Drawable> requestBuilder = Glide.with(ImageFullScreen.this)
                        .load(item_image_link.isEmpty() ? R.drawable.itemholder : link).error(R.drawable.ic_no_image_black_24dp);
                // A MediaStoreSignature built from the current time gives each refresh a new cache
                // key, so Glide fetches again even when the link is unchanged.
                requestBuilder.signature(new MediaStoreSignature("mimeType", (new Date()).getTime(), 1)).into(mPhotoView);

            } else {
                // On failure the previously loaded image stays on screen and a short toast is
                // shown.
                mPhotoView.setVisibility(View.VISIBLE);
                Toast.makeText(ImageFullScreen.this, getString(R.string.image_full_screen_unable_to_load_image), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns the first item's ItemImageLink, or "Fail" when certificate setup fails, the response
     * is not HTTP 200, an IOException occurs, the JSON cannot be parsed, ItemsList is empty, or
     * ErrorCode is not 0.
     */
    private String getItemImageLink(String[] params) {
        String str = "";

        HttpsURLConnection httpsURLConnection = null;
        try {

            if (!Const_Lib.prepareSecurityCertificate(this))
                return "Fail";

            // The item code is appended to the path as is, and the POST body is the JSON object
            // {"Token": TOKEN}.
            URL url = new URL(SERVER_URL + "ItemDetails/" + params[0]);
            httpsURLConnection = (HttpsURLConnection) (url.openConnection());
            httpsURLConnection.setDoOutput(true);
            httpsURLConnection.setRequestMethod("POST");
            httpsURLConnection.setRequestProperty("Content-Type", "application/json");
            httpsURLConnection.setRequestProperty("Accept", "application/json");
            // 240000 ms is four minutes for both connecting and reading.
            httpsURLConnection.setConnectTimeout(240000);
            httpsURLConnection.setReadTimeout(240000);


            // JsonObject
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("Token", TOKEN);
            } catch (JSONException e) {
                return "Fail";
            }


            OutputStream outputStream = httpsURLConnection.getOutputStream();
            outputStream.write(jsonObject.toString().getBytes());
            outputStream.flush();

            if (httpsURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpsURLConnection.getInputStream()));
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                // Lines are joined without separators, which leaves the JSON text parseable.
                while ((line = bufferedReader.readLine()) != null)
                    stringBuilder.append(line);

                str = stringBuilder.toString();
                httpsURLConnection.disconnect();
            } else
                return "Fail";

        } catch (IOException e) {
            return "Fail";
        } finally {
            if (httpsURLConnection != null) {
                httpsURLConnection.disconnect();
            }
        }

        // Get list from receiving json; on a server error code "Fail" is returned
        try {

            JSONObject results = new JSONObject(str);
            JSONArray items_array;
            JSONObject items;
            String item_image_link = "";

            JSONObject Error = results.getJSONObject("Error");
            int Error_Code = Error.getInt("ErrorCode");

            // For example, {"Error":{"ErrorCode":0},"ItemsList":[{"ItemImageLink":"x.jpg"}]}
            // returns "x.jpg"; an empty link string is returned as is and later shows the
            // placeholder.
            if (Error_Code == 0) {

                items_array = results.getJSONArray("ItemsList");
                items = items_array.getJSONObject(0);
                item_image_link = items.getString("ItemImageLink");
                return item_image_link;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "Fail";
    }


}
