/*
 * Runs the items catalog screen. It keeps one ItemsCatalogFragment, looked up by its simple class
 * name as tag, and sends it the results of background tasks, dialogs, search intents and local
 * broadcasts; some results go instead to ItemDetails_Dialog's static setters. Adding an item takes
 * several steps: the add task's callback checks the server's ErrorCode, then posts the item code
 * to the Inventory endpoint and stores the returned inventory. It then either inserts the item
 * directly or uploads its image, in which case onUploadImage_Finished completes the add. Editing
 * goes from the update callback straight to the image upload. When the logo_image_status
 * preference asks for it, onCreate also downloads the company logo used by PDF export.
 */
package il.co.quatevo.ux;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;

import il.co.quatevo.BaseActivity;
import il.co.quatevo.R;
import il.co.quatevo.db.Constants;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.FileAttachmentList;
import il.co.quatevo.old_lib.objects.Inventory;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.tasks.Task_Add_Item;
import il.co.quatevo.old_lib.tasks.Task_Get_Item_Alternative_Items;
import il.co.quatevo.old_lib.tasks.Task_Get_Item_Attachment_Files_List;
import il.co.quatevo.old_lib.tasks.Task_Update_Item;
import il.co.quatevo.old_lib.tasks.Task_Upload_Image;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.pdf.TaskDownloadFile;
import il.co.quatevo.ux.sales.ItemDetails_Dialog;
import il.co.quatevo.ux.sales.ItemsCatalogFragment;
import il.co.quatevo.ux.settings.DialogAddNewItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the callback interfaces of the item, attachment, alternatives, image-upload and
 * expanded-search tasks, so they report back through the on_..._Finished and onFetch... methods
 * below, which run on the main thread and touch views and dialogs.
 */
public class ItemsCatalogActivity extends BaseActivity
        implements Task_Add_Item.Post_Run_Callback,
                    Task_Update_Item.Post_Run_Callback,
                    Task_Get_Item_Attachment_Files_List.Post_Run_Callback,
                    Task_Get_Item_Alternative_Items.Post_Run_Callback,
                    Task_Upload_Image.OnUploadImage_Finished,
                    Dialog_ExpandedSearch.FethExpandItemSearch
{
    /**
     * Local store for items and inventory, created in onCreate; every callback that writes to it
     * depends on onCreate having run first.
     */
    private GeneralRoomHandler generalRoomHandler;
    /**
     * Set in onCreate to the restored or newly added fragment; every other method looks the
     * fragment up by tag again instead of reading this field.
     */
    private ItemsCatalogFragment icf;

    /**
     * Request code passed with the storage permission request; onRequestPermissionsResult matches
     * on it to resume the PDF export.
     */
    private static final int WRITE_EXTERNAL_STORAGE = 901;

    /**
     * The add or edit dialog opened most recently, replaced each time one opens. The add and
     * update paths dismiss it only once the server and the local store have accepted the change,
     * so on failure the user keeps the form.
     */
    private DialogAddNewItem dialogAddNewItem;

    /**
     * One receiver serves both local broadcasts registered in onCreate and tells them apart by
     * action string; it is unregistered in onDestroy.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent != null && intent.getAction() != null)
            {
                switch (intent.getAction())
                {
                    case "update_image_finished":
                        String newItemImageLink = intent.getStringExtra("new_item_image_link");
                        String item_code = intent.getStringExtra("item_code");
                        // When no fragment carries the tag, a new ItemsCatalogFragment instance is
                        // created and called directly; that instance is not added to the fragment
                        // manager here.
                        ItemsCatalogFragment fragment =  (ItemsCatalogFragment) getSupportFragmentManager().findFragmentByTag(ItemsCatalogFragment.class.getSimpleName());
                        if (fragment == null){
                            fragment = new ItemsCatalogFragment();
                        }

                        // The details dialog gets the new link through a static setter, then the
                        // catalog list refreshes the row for item_code.
                        ItemDetails_Dialog.setItemImageView(newItemImageLink);
                        fragment.refreshAfterImage(item_code, newItemImageLink);
                        break;
                    case "sync_ispl_only_price_list_finished":
                        // A broadcast without the extra reads as price list 0; the refresh runs
                        // without a snackbar because no user action triggered it.
                        int price_List_id = intent.getIntExtra("priceListId", 0);
                        priceListSelected(price_List_id, false);
                        break;
                }
            }
        }
    };

    /**
     * Holds the logo download started in onCreate; the callback given to it runs when the download
     * ends.
     */
    private TaskDownloadFile mTaskDownloadFile;
    /**
     * Logo state read from preferences in onCreate; it decides whether the download is started.
     */
    private LogoImageStatus mLogoImageStatus;

    /**
     * Logo states saved as ints under "logo_image_status"; stored numbers are read back through
     * getLogoImageStatusByValue, so each constant's value must stay fixed.
     */
    public enum LogoImageStatus
    {
        WITHOUT_IMAGE(0),
        NEED_TO_DOWNLOAD(1),
        DOWNLOADED(2);

        public int mValue;
        LogoImageStatus(int value)
        {
            mValue = value;
        }

        /**
         * Values other than 1 and 2, for example 7 or -1, map to WITHOUT_IMAGE, so an unexpected
         * stored number never starts a download.
         */
        public static LogoImageStatus getLogoImageStatusByValue(int value)
        {
            switch (value)
            {
                case 1:
                    return NEED_TO_DOWNLOAD;
                case 2:
                    return DOWNLOADED;
                case 0:
                default:
                    return WITHOUT_IMAGE;
            }
        }

        public int getLogoImageStatusValue()
        {
            return mValue;
        }
    };

    /**
     * Search results from Dialog_ExpandedSearch replace the list shown by the fragment; if the
     * fragment is not attached, the results are dropped.
     */
    @Override
    public void onFetchExpandItemSearch(ArrayList<Item> list)
    {
        final ItemsCatalogFragment fragment =  (ItemsCatalogFragment) getSupportFragmentManager().findFragmentByTag(ItemsCatalogFragment.class.getSimpleName());
        if (fragment != null)
        {
            fragment.setItemsRecyclerAdapter(list);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = getLayoutInflater();
        // Inflated without a parent, then passed through Constants.setUiElements with this
        // screen's id; the view it returns is the one set as content.
        View contentView = inflater.inflate(R.layout.items_catalog_activity, null);
        contentView = Constants.setUiElements(this, contentView, Constants.ACTIVITY_ID_Items_catalog);
        setContentView(contentView);
        Constants.initializeDrawer(this);
        generalRoomHandler = new GeneralRoomHandler(getApplication());
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Reuses a fragment the FragmentManager has already restored, for example after a
        // configuration change, so a second copy is not stacked; only a new fragment is added and
        // put on the back stack. The commit also runs when nothing was added.
        icf = (ItemsCatalogFragment) getSupportFragmentManager().findFragmentByTag(ItemsCatalogFragment.class.getSimpleName());
        if (icf == null)
        {
            icf = new ItemsCatalogFragment();
            ft.add(R.id.frame_layout_items_catalog_activity, icf, ItemsCatalogFragment.class.getSimpleName());
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.addToBackStack(ItemsCatalogFragment.class.getSimpleName());
        }
        ft.commit();

        // Both actions go to the same receiver; registering before onCreate returns lets
        // broadcasts sent while the screen is alive reach the fragment.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter("update_image_finished"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter("sync_ispl_only_price_list_finished"));
        // A missing key reads as 0, which is WITHOUT_IMAGE.
        mLogoImageStatus = LogoImageStatus.getLogoImageStatusByValue(mSettingsPreferences.getInt("logo_image_status", 0));
        // Downloads only when the PDF company logo setting is on and the status is
        // NEED_TO_DOWNLOAD. Success stores DOWNLOADED so later launches skip this step; a failed
        // download leaves NEED_TO_DOWNLOAD, so the next onCreate tries again.
        if (mSettingsPreferences.getBoolean("pdf_company_logo", false) && mLogoImageStatus == LogoImageStatus.NEED_TO_DOWNLOAD)
        {
            mTaskDownloadFile = new TaskDownloadFile(this, downloaded ->
            {
                if (downloaded)
                {
                    mSettingsPreferences.edit().putInt("logo_image_status", LogoImageStatus.DOWNLOADED.mValue).apply();
                }
            });
            // THREAD_POOL_EXECUTOR lets the download run in parallel instead of waiting behind
            // AsyncTasks on the default serial executor, such as the inventory request started by
            // execute in on_Add_Item_Finished.
            mTaskDownloadFile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, createPathToDownload());
        }
    }

    /**
     * Builds the absolute path for the downloaded logo, ending in ESC_logo.jpg, inside the pdf
     * folder under external storage's Android/data/il.co.quatevo/files, and creates that folder
     * first if it does not exist.
     */
    String createPathToDownload()
    {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/il.co.quatevo/files/pdf/";
        File pdfDirPath = new File(path);

        if(!pdfDirPath.exists())
        {
            pdfDirPath.mkdirs();
        }

        path += "ESC_logo.jpg";
        File logo = new File(path);
        return logo.getAbsolutePath();
    }

    @Override
    protected void onDestroy() {
        // The dialog's open flag is static and would outlive this activity, so it is reset here.
        ItemDetails_Dialog.isDialogOpen = false;
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 0 is add-item and id 1 is PDF export; onOptionsItemSelected switches on these
        // same numbers, so the two methods must change together.
        menu.add(0, 0, 0, "")
                .setIcon(R.drawable.ic_add_shopping_cart_24)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // The export action is shown unless the permission flag disables it; a missing key leaves
        // it shown.
        if (!mPermissionsPreferences.getBoolean("disable_sales_create_item_catalog_pdf", false))
        {
            menu.add(0, 1, 0, getString(R.string.catalog_pdf_export_menu))
                    .setIcon(R.drawable.ic_picture_as_pdf_white_24dp)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item)
    {
        switch (item.getItemId())
        {
            case 0:
                // Add permission is read straight from "permissions_preferences"; a missing key
                // means adding is allowed.
                final SharedPreferences shp_func_per = getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);
                final boolean enableAddItem = shp_func_per.getBoolean("enable_item_add", true);
                if(!enableAddItem)
                {
                    Toast.makeText(ItemsCatalogActivity.this,
                            getResources().getString(R.string.permissions_settings_activity_no_pemission_msg), Toast.LENGTH_LONG).show();

                    // Returns false without calling super, so the selection is not passed on.
                    return false;
                }
                // Passing null here, where openEditDialog passes the item being edited, is what
                // separates adding from editing.
                dialogAddNewItem = DialogAddNewItem.newInstance(null);
                dialogAddNewItem.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialogStyle);
                dialogAddNewItem.show(getFragmentManager(), "dialog");
                break;

            case 1:
                // Without permission, the request goes out and false comes back; the export then
                // resumes from onRequestPermissionsResult if the user grants it.
                if (hasStoragePermission())
                {
                    exportPDF();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true only when write permission is already granted. Otherwise both branches make the
     * same request and return false, so the caller never exports on this call.
     */
    private boolean hasStoragePermission() {

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                ActivityCompat.requestPermissions(
                        ItemsCatalogActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        WRITE_EXTERNAL_STORAGE);
                return false;
            }
            else
            {
                ActivityCompat.requestPermissions(
                        ItemsCatalogActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        WRITE_EXTERNAL_STORAGE);
                return false;
            }
        }
        else
        {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == WRITE_EXTERNAL_STORAGE)
        {
            // An empty grantResults array, which occurs when the request is interrupted, counts as
            // a denial, and nothing is exported.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                exportPDF();
            }
        }
    }

    /**
     * Export needs an attached fragment with a non-empty current list. A null or empty list shows
     * a snackbar on the fragment's container; otherwise the fragment's PDF settings dialog takes
     * over. Without a fragment, nothing happens.
     */
    private void exportPDF()
    {
        final ItemsCatalogFragment fragment =  (ItemsCatalogFragment) getSupportFragmentManager().findFragmentByTag(ItemsCatalogFragment.class.getSimpleName());
        if (fragment != null){
            if (fragment.getCurrentItemList() == null || fragment.getCurrentItemList().isEmpty())
            {
                AppUtils.showSnackBar(findViewById(R.id.frame_layout_items_catalog_activity), getString(R.string.catalog_pdf_no_items_to_export));
            }
            else
            {
                fragment.openDialogSettingsPDF();
            }
        }
    }

    /**
     * First step of the add flow. The output is expected as JSON with top-level ErrorCode and
     * ErrorMessage; a nonzero code shows both and stops. Unparsable output or a missing key falls
     * into the outer catch, which shows the failure toast.
     */
    @Override
    public void on_Add_Item_Finished(String output, final Item temp_item)
    {
        try
        {
            JSONObject jsonOBJ = new JSONObject(output);

            if (jsonOBJ.getInt("ErrorCode") != 0)
            {
                int error_code = jsonOBJ.getInt("ErrorCode");
                String error_msg = jsonOBJ.getString("ErrorMessage");
                show_alert_dialog(R.drawable.ic_info_outline_black_24dp, "ErrorCode: " + error_code, "ErrorMessage:\n" + error_msg);
            }
            else
            {
                // Fetches the inventory of the newly added item before storing it locally
                new AsyncTask<String, Void, String>()
                {
                    // Read on the main thread in onPreExecute, before doInBackground uses them;
                    // they fall back to the demo server URL and a default token when not stored.
                    String SERVER_URL;
                    String TOKEN;

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();

                        SharedPreferences shp = getSharedPreferences("Parameters", Context.MODE_PRIVATE);
                        SERVER_URL = shp.getString("SERVER_BASE_URL" ,Const_Lib.SERVER_DEMO_URL);
                        TOKEN = shp.getString("TOKEN_API" ,"easySale");
                    }

                    @Override
                    protected String doInBackground(String... params)
                    {
                        HttpsURLConnection con = null;
                        try
                        {
                            // Every failure path below returns "Fail", on which onPostExecute
                            // shows the update-failed toast; the dialog stays open and nothing is
                            // stored.
                            if (!Const_Lib.prepareSecurityCertificate(ItemsCatalogActivity.this))
                                return "Fail";
                            // The endpoint is the stored base URL with "Inventory" appended as-is,
                            // so the base URL must already end with a path separator.
                            URL object = new URL(SERVER_URL + "Inventory");
                            con = (HttpsURLConnection) object.openConnection();

                            con.setDoOutput(true);
                            con.setRequestMethod("POST");
                            con.setRequestProperty("Content-Type", "application/json");
                            con.setRequestProperty("Accept", "application/json");
                            // Both timeouts are in milliseconds: 240000 ms is four minutes, once
                            // for connecting and once for reading.
                            con.setConnectTimeout(240000);
                            con.setReadTimeout(240000);

                            JSONObject jsonParam = new JSONObject();

                            try
                            {
                                jsonParam.put("Token", TOKEN);
                                // The body carries the token, this device's ANDROID_ID and the
                                // item code passed to execute as params[0].
                                jsonParam.put("DeviceId", Settings.Secure.getString(ItemsCatalogActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID));
                                jsonParam.put("ItemCode", params[0]);

                            } catch (JSONException e)
                            {
                                return "Fail";
                            }

                            OutputStream os = con.getOutputStream();
                            os.write(jsonParam.toString().getBytes());
                            os.flush();

                            // Any status other than 200 becomes "Fail" without the error body
                            // being read.
                            if (con.getResponseCode() == HttpsURLConnection.HTTP_OK)
                            {
                                BufferedReader br = new BufferedReader(new InputStreamReader((con.getInputStream())));
                                StringBuilder tot_response = new StringBuilder();
                                String output;
                                // readLine drops line breaks, so a multi-line response is joined
                                // into one string, which does not matter for JSON.
                                while ((output = br.readLine()) != null)
                                {
                                    tot_response.append(output);
                                }
                                con.disconnect();
                                return tot_response.toString();

                            } else
                            {
                                return "Fail";
                            }
                        } catch (IOException e)
                        {
                            return "Fail";
                        } finally
                        {
                            if (con != null)
                            {
                                con.disconnect();
                            }
                        }
                    }

                    @Override
                    protected void onPostExecute(String s_result)
                    {
                        super.onPostExecute(s_result);
                        if ("Fail".equals(s_result))
                        {
                            Toast.makeText(ItemsCatalogActivity.this, getResources().getString(R.string.items_catalog_activity_toast_update_item_fail), Toast.LENGTH_LONG).show();
                            return;
                        }
                        try
                        {
                            JSONObject jsonOBJ = new JSONObject(s_result);

                            // This response nests its error under "Error", unlike the add
                            // response, whose ErrorCode is at the top level.
                            if (jsonOBJ.getJSONObject("Error").getInt("ErrorCode") != 0)
                            {
                                int error_code = jsonOBJ.getJSONObject("Error").getInt("ErrorCode");
                                String error_msg = jsonOBJ.getJSONObject("Error").getString("ErrorMessage");
                                show_alert_dialog(R.drawable.ic_info_outline_black_24dp, "ErrorCode: " + error_code, "ErrorMessage:\n" + error_msg);
                            }
                            else
                            {
                                Inventory inventory = new Inventory();
                                // Inventory is stored only if parsing succeeds, but the item
                                // itself is still saved either way.
                                boolean isParsed = inventory.parcelJSONObject(s_result);
                                if (isParsed)
                                {
                                    generalRoomHandler.insertInventory(inventory.getInventory_list());
                                }
                                if (dialogAddNewItem != null) dialogAddNewItem.dismiss();
                                // With an image link, the local insert waits for the upload and
                                // finishes in onUploadImage_Finished with is_add_mode true;
                                // without one, the item is inserted here.
                                if (temp_item.getItemImageLink() != null && !temp_item.getItemImageLink().isEmpty())
                                {
                                    new Task_Upload_Image(ItemsCatalogActivity.this, temp_item, true)
                                            .execute(temp_item.getItemImageLink(), temp_item.getItemCode());
                                }
                                else
                                {
                                    // The success alert and list refresh appear only when the
                                    // insert reports true; a false result ends the flow with no
                                    // message.
                                    boolean is_Inserted = generalRoomHandler.insertSingleItem(temp_item);
                                    if (is_Inserted) {
                                        String message = getResources().getString(R.string.add_new_item_dialog_success, temp_item.getItemName(), temp_item.getItemCode());
                                        show_alert_dialog(R.drawable.ic_shopping_cart_black_24dp, getString(R.string.add_new_item_dialog_title), message);
                                        refreshAfterNewItemAdded(temp_item);
                                    }
                                }
                            }
                        } catch (JSONException e)
                        { e.printStackTrace(); }
                    }
                }.execute(temp_item.getItemCode());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Toast.makeText(ItemsCatalogActivity.this, getResources().getString(R.string.items_catalog_activity_toast_update_item_fail), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A nonzero ErrorCode stops the edit with an alert. On success the image upload always starts,
     * and the local update, success alert and dialog dismissal follow in onUploadImage_Finished
     * with is_add_mode false, so the upload's result decides how the edit is reported.
     */
    @Override
    public void on_Update_Item_Finished(final String str_result, final Item temp_item, final String itemImageLink) {
        try
        {
            JSONObject jsonOBJ = new JSONObject(str_result);

            if (jsonOBJ.getInt("ErrorCode") != 0) {
                int error_code = jsonOBJ.getInt("ErrorCode");
                String error_msg = jsonOBJ.getString("ErrorMessage");
                show_alert_dialog(R.drawable.ic_info_outline_black_24dp, "ErrorCode: " + error_code, "ErrorMessage:\n" + error_msg);
            } else {
                new Task_Upload_Image(this, temp_item, false).execute(itemImageLink, temp_item.getItemCode());
            }
        } catch (Exception e){
            e.printStackTrace();
            Toast.makeText(ItemsCatalogActivity.this, getResources().getString(R.string.items_catalog_activity_toast_update_item_fail), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Forwards the chosen item group number to the fragment, falling back to a new unattached
     * instance when none is found by tag.
     */
    public void setSelectedItemGroup(int itemGroupNum)
    {
        ItemsCatalogFragment fragment =  (ItemsCatalogFragment) getSupportFragmentManager().findFragmentByTag(ItemsCatalogFragment.class.getSimpleName());
        if (fragment == null){
            fragment = new ItemsCatalogFragment();
        }
        fragment.getGroupItemsList(itemGroupNum);
    }

    /**
     * Parsed attachments go to the details dialog's static setter; if parsing fails, the dialog is
     * left unchanged.
     */
    @Override
    public void on_Get_Item_Attachment_Files_List_Finished(String str_result) {
        FileAttachmentList fileAttachmentList = new FileAttachmentList();
        boolean isParsed = fileAttachmentList.parcelJSONObject(str_result);
        if (isParsed) {
            ItemDetails_Dialog.setAttachmentFiles(fileAttachmentList.getAttachmentsList());
        }
    }

    /**
     * Alternatives reach the dialog only when Error.ErrorCode is 0. Each ItemsList element is
     * turned into an Item with Gson; an empty array still sends an empty list for itemCode, so the
     * dialog can show that there are none. JSON errors are only logged.
     */
    @Override
    public void on_Get_Item_Alternatives_Finished(String output, final String itemCode)
    {
        try
        {
            JSONObject jsonOBJ = new JSONObject(output);
            ArrayList<Item> items_list = new ArrayList<>();
            if (jsonOBJ.getJSONObject("Error").getInt("ErrorCode") == 0)
            {
                Gson gson = new Gson();
                JSONArray itemsJsonArray = jsonOBJ.getJSONArray("ItemsList");
                if (itemsJsonArray.length() > 0) {
                    for (int i = 0; i < itemsJsonArray.length(); i++) {
                        items_list.add(gson.fromJson(itemsJsonArray.get(i).toString(), Item.class));
                    }
                }
                ItemDetails_Dialog.setAlternativeItemsList(items_list, itemCode);
            }
        } catch (JSONException e) { e.printStackTrace(); }
    }

    /**
     * In add mode the stored image name is replaced by the server-side form, so item code A100
     * becomes item_A100.jpg, and the item is inserted or updated locally before the success alert
     * and list refresh.
     */
    @Override
    public void onUploadImage_Finished(boolean uploaded, Item temp_item, boolean is_add_mode) {
        if (uploaded) {
            if (is_add_mode) {
                temp_item.setItemImageLink(String.format(Locale.getDefault(), "item_%s.jpg", temp_item.getItemCode()));
                generalRoomHandler.updateOrInsertSingleItem(temp_item);
                String message = getResources().getString(R.string.add_new_item_dialog_success, temp_item.getItemName(), temp_item.getItemCode());
                show_alert_dialog(R.drawable.ic_shopping_cart_black_24dp, getString(R.string.add_new_item_dialog_title), message);
                refreshAfterNewItemAdded(temp_item);
            } else {
                // In edit mode a non-empty link is renamed the same way, while an empty link is
                // stored as empty.
                if (!temp_item.getItemImageLink().isEmpty()) {
                    temp_item.setItemImageLink(String.format(Locale.getDefault(), "item_%s.jpg", temp_item.getItemCode()));
                }
                generalRoomHandler.updateItemImageLink(temp_item.getItemCode(), temp_item.getItemImageLink());
                String message = getResources().getString(R.string.update_item_dialog_success, temp_item.getItemName(), temp_item.getItemCode());
                show_alert_dialog(R.drawable.ic_shopping_cart_black_24dp, getString(R.string.update_item_dialog_title), message);
                // Only edit mode dismisses the dialog here; in add mode it was already dismissed
                // after the inventory response.
                if (dialogAddNewItem != null) dialogAddNewItem.dismiss();
                final ItemsCatalogFragment fragment =  (ItemsCatalogFragment) getSupportFragmentManager().findFragmentByTag(ItemsCatalogFragment.class.getSimpleName());
                if (fragment != null){
                    fragment.refreshAfterItemUpdated(temp_item);
                }
            }
        }
        // A failed upload in either mode shows an alert and leaves the dialog open; in add mode
        // the item has then not been stored locally.
        if (!uploaded) {
            String updateMsg = getResources().getString(R.string.items_catalog_activity_toast_update_item_fail);
            AppUtils.showAlertDialog(this, updateMsg);
        }
    }

    /**
     * Builds an alert with the given icon, title and message whose OK button only closes it.
     */
    private void show_alert_dialog(@DrawableRes int icon_id, String title, String msg) {
        AlertDialog.Builder alertDialog_builder = new AlertDialog.Builder(this);
        alertDialog_builder
                .setIcon(icon_id)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, null);

        AlertDialog alertDialog = alertDialog_builder.create();
        alertDialog.show();
    }

    /**
     * A search intent sends its query to the fragment's doSearch with true. Any other new intent
     * finishes this instance and starts a fresh one, rebuilding the screen from onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        if (Intent.ACTION_SEARCH.equals(intent.getAction()))
        {
            String query = intent.getStringExtra(SearchManager.QUERY);
            ItemsCatalogFragment fragment = (ItemsCatalogFragment) getSupportFragmentManager().findFragmentByTag(ItemsCatalogFragment.class.getSimpleName());
            if (fragment != null)
            {
                fragment.doSearch(query, true);
            }
        }
        else
        {
            finish();
            startActivity(new Intent(ItemsCatalogActivity.this, ItemsCatalogActivity.class));
        }
    }

    /**
     * Reloads the fragment's list prices for the chosen list, falling back to a new unattached
     * instance when none is found by tag.
     */
    public void priceListSelected(int priceListId, boolean isNeedShowSnackbar)
    {
        ItemsCatalogFragment fragment = (ItemsCatalogFragment) getSupportFragmentManager().findFragmentByTag(ItemsCatalogFragment.class.getSimpleName());
        if (fragment == null)
        {
            fragment = new ItemsCatalogFragment();
        }
        fragment.refreshItemsListWithPriceList(priceListId, isNeedShowSnackbar);
    }

    /**
     * Adds the new item to the attached fragment's list; does nothing when no fragment is
     * attached.
     */
    public void refreshAfterNewItemAdded(Item item){
        final ItemsCatalogFragment fragment =  (ItemsCatalogFragment) getSupportFragmentManager().findFragmentByTag(ItemsCatalogFragment.class.getSimpleName());
        if (fragment != null){
            fragment.refreshAfterNewItemAdded(item);
        }
    }

    /**
     * Opens the form for an existing item and keeps it in dialogAddNewItem, so the update
     * callbacks dismiss this dialog.
     */
    public void openEditDialog(Item updateItemObj){
        dialogAddNewItem = DialogAddNewItem.newInstance(updateItemObj);
        dialogAddNewItem.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialogStyle);
        dialogAddNewItem.show(getFragmentManager(), "dialog");
    }
}
