package il.co.quatevo.ux.sales;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import il.co.quatevo.R;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.BPHistoryItems;
import il.co.quatevo.old_lib.objects.BPItemSpecialPrices;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.objects.ItemList;
import il.co.quatevo.old_lib.objects.PriceList;
import il.co.quatevo.old_lib.tasks.TaskGetBPItemHistory;
import il.co.quatevo.old_lib.tasks.TaskGetSpecialPriceForBP;
import il.co.quatevo.ux.ItemsCatalogActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Brings the local tables behind the item catalogue (ItemsCatalogFragment of the hosting screen)
 * up to date from the server, showing a wait dialog meanwhile: for a business partner its special
 * prices and item history, for a price list its prices. Each ends with a local broadcast that the
 * host screen answers by reloading the catalogue.
 */
public class SyncBPItemDialog {

    private final Activity mActivity;
    private final BPCard mBPCard;
    private final GeneralRoomHandler mGeneralRoomHandler;
    private ProgressDialog mDialog;

    public SyncBPItemDialog(Activity activity) {
        this(activity, null);
    }

    public SyncBPItemDialog(Activity activity, BPCard bpCard) {
        mActivity = activity;
        mBPCard = bpCard;
        mGeneralRoomHandler = new GeneralRoomHandler(activity.getApplication());
    }

    /**
     * The catalogue shows the card's price list at once; the card's special prices and item
     * history then replace the stored ones and "sync_ispl_mu_history_finished" reloads it. The
     * special prices task calls back only for a reply without error; otherwise it shows the error
     * and the dialog is left for the user to cancel.
     */
    public void showDialogForBP() {
        show();
        ItemsCatalogFragment fragment = getCatalogFragment();
        if (fragment == null || mBPCard == null) {
            dismiss();
            return;
        }
        fragment.refreshItemsListWithPriceList(mBPCard.getPriceListNum(), false);

        String cardCode = mBPCard.getCardCode();
        new TaskGetSpecialPriceForBP(mActivity, specialPrices -> {
            mGeneralRoomHandler.insertNewSpecialPrices(cardCode, readSpecialPrices(specialPrices, cardCode), true);
            new TaskGetBPItemHistory(mActivity, history -> {
                List<BPHistoryItems> items = readHistory(history, cardCode);
                if (items != null)
                    mGeneralRoomHandler.insertNewBpHistory(cardCode, items, true);
                LocalBroadcastManager.getInstance(mActivity).sendBroadcast(
                        new Intent("sync_ispl_mu_history_finished").putExtra("bpCard", mBPCard));
                dismiss();
            }).execute(cardCode);
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cardCode);
    }

    /**
     * Downloads the list's prices changed since its last sync (the whole list when it has none,
     * as after the general sync), stores them and stamps the list. The catalogue screen and the
     * cash register reload on "sync_ispl_only_price_list_finished"; other hosts have no receiver
     * for it, so their catalogue is reloaded here. A failed download leaves the stored prices as
     * they were.
     */
    public void showDialogForPriceList(int priceListCode) {
        show();
        String lastSync = mGeneralRoomHandler.getLastDateSyncByPriceListLastSync(priceListCode).getDate();
        boolean isFullSync = lastSync == null || lastSync.isEmpty();
        Date now = new Date();
        new TaskGetPriceList(result -> {
            PriceList priceList = new PriceList();
            if (priceList.parcelJSONObject(result)) {
                mGeneralRoomHandler.insertNewPrices(String.valueOf(priceListCode), priceList.getItem_list(), isFullSync);
                mGeneralRoomHandler.updateOrInsertUnitMesureORPriceList(String.valueOf(priceListCode),
                        new SimpleDateFormat("dd-MM-yyyy").format(now), new SimpleDateFormat("HH:mm").format(now), priceListCode);
            }
            LocalBroadcastManager.getInstance(mActivity).sendBroadcast(
                    new Intent("sync_ispl_only_price_list_finished").putExtra("priceListId", priceListCode));
            ItemsCatalogFragment fragment = getCatalogFragment();
            if (!(mActivity instanceof ItemsCatalogActivity) && fragment != null) {
                fragment.refreshItemsListWithPriceList(priceListCode, false);
            }
            dismiss();
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(priceListCode), isFullSync ? null : lastSync);
    }

    /**
     * The wait dialog, or null before one was shown.
     */
    public Dialog getDialog() {
        return mDialog;
    }

    private void show() {
        mDialog = new ProgressDialog(mActivity);
        mDialog.setMessage(mActivity.getString(R.string.global_dialog_please_wait));
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    private void dismiss() {
        if (mDialog != null && mDialog.isShowing() && !mActivity.isFinishing()) {
            mDialog.dismiss();
        }
    }

    private ItemsCatalogFragment getCatalogFragment() {
        if (!(mActivity instanceof AppCompatActivity)) return null;
        return (ItemsCatalogFragment) ((AppCompatActivity) mActivity).getSupportFragmentManager()
                .findFragmentByTag(ItemsCatalogFragment.class.getSimpleName());
    }

    /**
     * The card's special prices from an ItemListSpecialPriceForBP reply, read as the catalogue's
     * special-price view reads it (an ItemList): each item's price before discount and its discount.
     */
    private static List<BPItemSpecialPrices> readSpecialPrices(String result, String cardCode) {
        ItemList itemList = new ItemList();
        itemList.parcelJSONObject(result);
        List<BPItemSpecialPrices> list = new ArrayList<>();
        for (Item item : itemList.getItem_list()) {
            BPItemSpecialPrices specialPrice = new BPItemSpecialPrices();
            specialPrice.ItemCode = item.getItemCode();
            specialPrice.cardCode = cardCode;
            specialPrice.ItemPrice = Double.parseDouble(item.getItemPrice());
            specialPrice.specialDiscount = item.getDiscountPrecent();
            specialPrice.specialPrice = specialPrice.ItemPrice * (100 - specialPrice.specialDiscount) / 100;
            list.add(specialPrice);
        }
        return list;
    }

    /**
     * The BPHistoryItems_List of a BPItemHistory reply, each row given the card; null when the
     * task failed or the server answered an error.
     */
    private static List<BPHistoryItems> readHistory(String result, String cardCode) {
        try {
            JSONObject root = new JSONObject(result);
            if (root.getJSONObject("Error").getInt("ErrorCode") != 0) return null;
            JSONArray array = root.getJSONArray("BPHistoryItems_List");
            List<BPHistoryItems> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                BPHistoryItems item = new BPHistoryItems();
                if (item.parcelJSONObject(array.getJSONObject(i).toString(), cardCode))
                    list.add(item);
            }
            return list;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * One price list from Price_List/{code}, with the item-group filter the full price sync sends;
     * params[1], when given, asks only for the prices changed since that date (dd-MM-yyyy). The
     * callback gets the reply, or "Fail" on any error.
     */
    private class TaskGetPriceList extends AsyncTask<String, Void, String> {

        private final Callback mCallback;
        private final String SERVER_URL;
        private final String TOKEN;
        private final SharedPreferences mPermissionsPreferences;

        TaskGetPriceList(Callback callback) {
            mCallback = callback;
            SharedPreferences preferences = mActivity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
            SERVER_URL = preferences.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
            TOKEN = preferences.getString("TOKEN_API", "easySale");
            mPermissionsPreferences = mActivity.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);
        }

        @Override
        protected String doInBackground(String... params) {
            HttpsURLConnection con = null;
            try {
                if (!Const_Lib.prepareSecurityCertificate(mActivity)) {
                    return "Fail";
                }
                con = (HttpsURLConnection) new URL(SERVER_URL + "Price_List/" + params[0]).openConnection();
                con.setDoOutput(true);
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/json");
                con.setRequestProperty("Accept", "application/json");
                con.setConnectTimeout(480000);
                con.setReadTimeout(480000);

                JSONObject jsonParam = new JSONObject();
                try {
                    jsonParam.put("Token", TOKEN);
                    if (mPermissionsPreferences.getBoolean("enable_sync_item_groups_string_set", false)) {
                        jsonParam.put("itemGroupList", new JSONArray(mPermissionsPreferences.getStringSet("item_groups_string_set", null)));
                    }
                    if (params[1] != null) {
                        jsonParam.put("Sync_From_Date", params[1]);
                    }
                } catch (JSONException e) {
                    return "Fail";
                }
                OutputStream os = con.getOutputStream();
                os.write(jsonParam.toString().getBytes());
                os.flush();

                if (con.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                    return "Fail";
                }
                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = in.readLine()) != null) {
                    response.append(line);
                }
                con.disconnect();
                return response.toString();
            } catch (IOException e) {
                return "Fail";
            } finally {
                if (con != null) {
                    con.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            mCallback.OnPriceListFinished(result);
        }
    }

    private interface Callback {
        void OnPriceListFinished(String result);
    }
}
