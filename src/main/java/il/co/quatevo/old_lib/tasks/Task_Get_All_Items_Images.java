/*
 * Brings the local item-image folder in line with the server and the item table. The constructor
 * loads every item from the Room database into a working list and writes a placeholder image.
 * doInBackground drops from that list each item that already has an item_<code>.jpg file, then
 * asks the server's GetImageList endpoint which files to delete and which images to refresh. It
 * adds the refreshable known items to the list and downloads the list one image at a time. The
 * PROGRESS_UPDATE and maxProgress fields, set in the background, tell onProgressUpdate on the UI
 * thread which label and total to show.
 */
package il.co.quatevo.old_lib.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.provider.Settings;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import il.co.quatevo.R;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.objects.ItemList;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Task_Get_All_Items_Images extends AsyncTask <String, Integer, Boolean> {

    /**
     * Phase codes stored in PROGRESS_UPDATE; each one selects the label that onProgressUpdate
     * shows.
     */
    private static final int LOAD_IMAGES = 0;
    private static final int UPDATE_IMAGES = 1;
    private static final int DOWNLOAD_IMAGES = 2;

    /**
     * Written on the background thread just before each publishProgress and read on the UI thread
     * in onProgressUpdate.
     */
    private int PROGRESS_UPDATE;
    private Activity mActivity;

    private String SERVER_URL, TOKEN;
    private ItemList itemList;
    /**
     * Divisor for the percentage and the count reported on finish; stays 100 until the download
     * phase sets it to the queue size.
     */
    private int maxProgress = 100;
    /**
     * Path of the most recently opened image file, overwritten by each downloadImage call.
     */
    private String lastItemImageLink;
    private ProgressBar progressBar;
    private TextView percent;
    /**
     * Both maps are used as sets keyed by item code (key and value are the same), giving
     * constant-time lookups while the server's list is merged in.
     */
    private HashMap<String, String> itemToDownloadHashMap = new HashMap<String, String>();
    private HashMap<String, String> allItemsHashMap = new HashMap<String, String>();
    private ArrayList<Item> allItemArrayList;

    /**
     * The constructor reads the database and writes the placeholder file on the calling thread,
     * before execute starts the background work.
     */
    public Task_Get_All_Items_Images(Activity activity, ProgressBar progressBar, TextView percent){
        this.mActivity = activity;
        this.percent = percent;
        this.progressBar = progressBar;
        SharedPreferences preferences = activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SERVER_URL = preferences.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
        TOKEN = preferences.getString("TOKEN_API", "easySale");
        // Every stored item; the copy in itemList loses the items whose image is already on disk.
        allItemArrayList = (ArrayList<Item>) new GeneralRoomHandler(activity.getApplication()).getAllItems();
        itemList = new ItemList(new ArrayList<>(allItemArrayList));
        createDefaultImage();
    }

    @Override
    protected Boolean doInBackground(String... params) {

        // The 0 published in the first two phases only changes the label, not the bar.
        PROGRESS_UPDATE = LOAD_IMAGES;
        publishProgress(0);
        try {
            File dir = new File(Const_Lib.PATH_IMAGES);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // check pictures
            String[] list = dir.list();
            // dir.list() returns null if the folder cannot be read, which leaves every item queued
            // for download.
            if (list != null && list.length > 0) {
                for (int i = 0; i < list.length; i++) {
                    // Strips every "item_" and ".jpg" from the file name and compares the rest to
                    // item codes exactly; for example, "item_A100.jpg" gives "A100".
                    String tempItemCode = list[i].replace("item_", "").replace(".jpg", "");

                    for (Iterator<Item> iterator = itemList.getItem_list().iterator(); iterator.hasNext(); ) {
                        Item item = iterator.next();
                        if (item.getItemCode().equals(tempItemCode)){
                            // Only the first item with that code is removed; the iterator is
                            // needed because the list is changed while it is being walked.
                            iterator.remove();
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // doInBackground runs off the UI thread, so the toast is posted through runOnUiThread;
            // the sync then carries on with whatever list remains.
            mActivity.runOnUiThread(() -> Toast.makeText(mActivity,mActivity.getString(R.string.Task_Get_All_Items_Images_download_fail),Toast.LENGTH_LONG).show());
        }
        // The bar's maximum is the count of items with no image on disk, counted before the
        // server-listed refreshes are added.
        progressBar.setMax(itemList.getItem_list().size());

        for (Item item: itemList.getItem_list()){
            itemToDownloadHashMap.put(item.getItemCode(), item.getItemCode());
        }

        for (Item item: allItemArrayList){
            allItemsHashMap.put(item.getItemCode(), item.getItemCode());
        }
        PROGRESS_UPDATE = UPDATE_IMAGES;
        publishProgress(0);
        // Besides returning codes, this call deletes the files the server lists for removal; a
        // null result means no refresh list.
        ArrayList<String> deltaImages = getDeltaImages();
        if (deltaImages!= null && !deltaImages.isEmpty()) {
            for (String itemCode : deltaImages) {
                // A server code is added only if it is not already queued and is a known local
                // item. For img_list A, B, C, where A has no file, B has a file and C is not in
                // the table, only B is appended, so it is downloaded again over its existing file.
                if (!itemToDownloadHashMap.containsKey(itemCode)) {
                    if (allItemsHashMap.containsKey(itemCode)) {
                        itemList.getItem_list().add(new Item(itemCode));
                    }
                }
            }
        }

        try {
            // Downloads run in order, and counter is published after each one, so the bar steps
            // 1..n and the label reads, for example, image 3 of 12.
            int counter = 0;
            PROGRESS_UPDATE = DOWNLOAD_IMAGES;
            maxProgress = itemList.getItem_list().size();
            while (counter < itemList.getItem_list().size()){
                // A failed single download returns false instead of throwing, so the loop moves on
                // to the next item.
                downloadImage(itemList.getItem_list().get(counter).getItemCode());
                counter += 1;
                publishProgress(counter);
            }
            return true;
        }catch (Exception e){
            return false;
        }
    }

    /**
     * Returns null on every failure: certificate setup, building the JSON, a non-200 status, an
     * I/O error, a nonzero ErrorCode, a parse error, or an empty or absent img_list.
     */
    private ArrayList<String> getDeltaImages() {
        ArrayList<String> imagesList = new ArrayList<>();
        StringBuilder output = null;
        HttpsURLConnection connection = null;
        try {
            //Prepare The SSL certificate for use
            if (!Const_Lib.prepareSecurityCertificate(mActivity)) {
                return null;
            }
            URL url = new URL(SERVER_URL + "/GetImageList");

            // Connecting to the server
            connection = (HttpsURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            connection.setConnectTimeout(240000);
            connection.setReadTimeout(240000);

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("Token", TOKEN);
                // The device id here is the platform's ANDROID_ID setting, read directly.
                jsonObject.put("DeviceId", Settings.Secure.getString(mActivity.getContentResolver(),
                        Settings.Secure.ANDROID_ID));
            } catch (JSONException e) {
                return null;
            }

            OutputStream os = connection.getOutputStream();
            os.write(jsonObject.toString().getBytes());
            os.flush();

            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }

            // Get result from Server
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String input;
            output = new StringBuilder();
            while ((input = reader.readLine()) != null) {
                output.append(input);
            }

            connection.disconnect();

        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // output is non-null here, because each path that could leave it unset has already
        // returned null.
        try {
            JSONObject jsonObject = new JSONObject(output.toString());
            // A reply without an "Error" object throws JSONException and yields null.
            JSONObject errorObj = jsonObject.getJSONObject("Error");
            if (errorObj.getInt("ErrorCode") == 0) {
                //take image to delete
                JSONArray jsonArray = jsonObject.optJSONArray("delete_img_list");
                // Deletions are applied before img_list is checked, so they take effect even when
                // the method then returns null for an empty img_list.
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject imageObj = jsonArray.getJSONObject(i);
                        // optString with a null fallback returns null for entries that lack
                        // ItemCode, and those entries are skipped.
                        String itemCode = imageObj.optString("ItemCode", null);
                        if (itemCode != null) {
                            deleteImageFromDevice("item_" + itemCode + ".jpg");
                        }
                    }
                }

                JSONArray imageListArray = jsonObject.optJSONArray("img_list");
                if (imageListArray != null && imageListArray.length() > 0) {
                    for (int i = 0; i < imageListArray.length(); i++) {
                        JSONObject imageObj = imageListArray.getJSONObject(i);
                        String itemCode = imageObj.optString("ItemCode", null);
                        if (itemCode != null) {
                            imagesList.add(itemCode);
                        }
                    }
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return imagesList;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // For example, 30 published against a maxProgress of 120 gives 25.0, truncated to 25.
        Double valueOfPercent=((Double.valueOf(values[0])/Double.valueOf(maxProgress)))*100;
        int value=(int)(double)valueOfPercent;
        switch (PROGRESS_UPDATE){
            case LOAD_IMAGES:
                // The first two phases show fixed text only; the computed percent is used only in
                // the download phase.
                percent.setText("טוען רשימת פריטים");

                break;
            case UPDATE_IMAGES:
                percent.setText("מעדכן שינויים, אנא המתן...");
                break;
            case DOWNLOAD_IMAGES:
                // The bar takes the raw count, matching the maximum set from the item count, not a
                // percentage.
                progressBar.setProgress(values[0]);
                percent.setText("מוריד תמונה "+values[0]+" מיתוך "+maxProgress+"               %"+value+" ");
                break;
        }
    }

    /**
     * Builds the request path from the encoded code and saves the body to item_<code>.jpg, turning
     * "%20" into "_" in the file name; for example, code "A B" is fetched as A%20B and stored as
     * item_A_B.jpg. Returns false on any exception and true otherwise, even when the saved file
     * turned out empty.
     */
    private boolean downloadImage (String itemCode) {
        String validUrl = validateURL(itemCode);
        HttpsURLConnection urlConnection = null;
        try {
            //Prepare The SSL certificate for use
            if(!Const_Lib.prepareSecurityCertificate(mActivity)){
                // Returns before connecting; the certificate step repeats for every image, since
                // this method runs once per item.
                return false;
            }

            URL url = new URL(SERVER_URL + "GetImage/sdfs/" + validUrl);

            urlConnection = (HttpsURLConnection) url.openConnection();

            // getInputStream sends a plain GET; an error status of 400 or above throws
            // IOException, so the method returns false before any file is created.
            InputStream input = urlConnection.getInputStream();

            int fileLength = urlConnection.getContentLength();
            byte data[] = new byte[2048];
            int count;

            // clean the url from spaces before storing it to local storage.
            itemCode = validUrl.replace("%20","_");

            lastItemImageLink = Const_Lib.PATH_IMAGES + "item_" + itemCode +".jpg";

            File file = new File(lastItemImageLink);
            // The download stream is closed with the file, whether the copy ends or throws.
            try (input; FileOutputStream output = new FileOutputStream(file)) {
                while ((count = input.read(data, 0, data.length)) != -1) {
                    output.write(data, 0, count);
                }
            } catch (IOException e) {
                // A cut-off image is not kept: the next sync skips items whose image is on disk.
                file.delete();
                throw e;
            }

            // An empty body leaves no file, so the item counts as missing and is queued again on
            // the next run.
            if(file.length() == 0) {
                file.delete();
            }

            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Writes the placeholder only when PATH_IMAGE_DEFAULT is absent, so it is created once. The
     * drawable is cast to BitmapDrawable and compressed to JPEG at quality 100. Any failure,
     * including a drawable that is not a bitmap, is shown as a toast.
     */
    private void createDefaultImage() {

        File dir = new File(Const_Lib.PATH_IMAGES);

        // have the object build the directory structure, if needed.
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // Create the default placeholder image if it does not exist yet.
        File imagDir = new File(Const_Lib.PATH_IMAGE_DEFAULT);
        if (!imagDir.exists()) {
            try {
                Drawable d = ContextCompat.getDrawable(mActivity, R.drawable.itemholdergrid);
                Bitmap bitmap = ((BitmapDrawable)d).getBitmap();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                byte imageInByte[]= stream.toByteArray();
                System.out.println("........length......"+imageInByte);
                // Copies the compressed bytes to the file in 1024-byte chunks.
                InputStream is = new ByteArrayInputStream(imageInByte);
                OutputStream os = new FileOutputStream(Const_Lib.PATH_IMAGE_DEFAULT);
                byte[] buffer = new byte[1024];
                int length;
                while ((length = is.read(buffer)) > 0) {
                    os.write(buffer, 0, length);
                }
                is.close();
                os.close();
            } catch (Exception e) {
                Toast.makeText(mActivity, e.getMessage(),Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Only codes that contain "/" are escaped: "/" becomes "@!" and the whole code is URL-encoded,
     * so "X/1" becomes "X%40%211". Spaces in any other code become "%20"; for example, "A B" gives
     * "A%20B".
     */
    private String validateURL (String itemCode) {
        if (itemCode.contains("/")) {
            itemCode = itemCode.replace("/", "@!");
            try {
                itemCode = URLEncoder.encode(itemCode, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        itemCode = itemCode.replace(" ", "%20");
        return itemCode;
    }

    /**
     * Maps "@!" to "/" and URL-encodes that result, then turns "%20" into spaces; for example,
     * "A%20B" gives "A B".
     */
    private String restoreItemCode (String itemCode) {
        if (itemCode.contains("@!")) {
            itemCode = itemCode.replace("@!", "/");
            try {
                itemCode = URLEncoder.encode(itemCode, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        itemCode = itemCode.replace("%20", " ");
        return itemCode;
    }

    /**
     * Resolves the target canonically and refuses any name that lands outside the image folder,
     * such as one carrying ../ segments. Returns true only when an existing file inside the folder
     * was deleted.
     */
    private boolean deleteImageFromDevice(String fileName) {
        File target = new File(Const_Lib.PATH_IMAGES + fileName);
        try {
            String basePath = new File(Const_Lib.PATH_IMAGES).getCanonicalPath() + File.separator;
            if (!target.getCanonicalPath().startsWith(basePath)) {
                return false;
            }
        } catch (IOException e) {
            return false;
        }
        if (target.exists()) {
            return target.delete();
        }
        return false;
    }


    /**
     * The activity is cast only here. It receives maxProgress, the number of images queued in the
     * download phase, not the number actually saved.
     */
    @Override
    protected void onPostExecute(Boolean aBoolean) {
        ((Post_Run_Callback)mActivity).on_Get_All_Items_Images_Finished(maxProgress);
    }

    public interface Post_Run_Callback{
        void on_Get_All_Items_Images_Finished(int downloadCount);
    }
}
