/*
 * Downloads the inventory list from the server in one asynchronous Retrofit request, which
 * FullSyncRoomHandler then stores. Before the call, up to three optional filters are added to the
 * shared request map. One comes from the permissions preferences (item groups) and two come from
 * the settings preferences (warehouse code and on-hand only). A single-step progress bar, a log
 * entry through writeLog and one OnTaskFinished call report each outcome.
 */
package il.co.quatevo.retrofit.methods.sync;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.gson.Gson;

import il.co.quatevo.db.QuateVo.FullSyncRoomHandler;
import il.co.quatevo.old_lib.objects.Inventory;
import il.co.quatevo.retrofit.api_interfaces.sync.InventoryApi;
import il.co.quatevo.retrofit.methods.RetrofitController;

import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RetrofitInventoryController extends RetrofitController {

    private RetrofitBPCardsController.CallBack listener;
    private LinearProgressIndicator mProgressBar;
    /**
     * Starts as an empty Inventory so the failure branches have an object to read a count from.
     */
    private Inventory inventoryList;
    private LinearLayout mProgressLayout;
    private boolean succeedRequests;

    public RetrofitInventoryController(Activity mActivity, LinearProgressIndicator mProgressBar, LinearLayout mProgressLayout, RetrofitBPCardsController.CallBack listener) {
        super(mActivity);
        this.listener = listener;
        this.mProgressBar = mProgressBar;
        // There is one request, so the maximum is 1. The bar moves to 1 only when at least one
        // inventory row arrives.
        mProgressBar.setMax(1);
        this.mProgressLayout = mProgressLayout;
        succeedRequests = true;
        inventoryList = new Inventory();
    }

    public void start() {
        getInventory();
    }

    private void getInventory() {
        //For when the user wants to sync only the selected groups of items
        if (preferencesPermissions.getBoolean("enable_sync_item_groups_string_set", false)) {
            // The saved group names are sent as a JSON array under "itemGroupList". A string set
            // has no fixed order, so the array order can vary between runs.
            Set<String> itemGroupStringSet = preferencesPermissions.getStringSet("item_groups_string_set", null);
            JSONArray jsonArray = new JSONArray(itemGroupStringSet);
            map.put("itemGroupList", jsonArray);
        }
        //For when the user wants to see the Items available only for the chosen warehouse
        if (mSettingsPreferences.getBoolean("enable_managing_selected_warehous_inventory", false)) {
            // Falls back to "00" when no default warehouse has been saved. With the flag on and a
            // saved code of "01", the map gets WhsCode="01".
            String defaultWarehouseCode = mSettingsPreferences.getString("default_warehouse_id", "00");
            map.put("WhsCode", defaultWarehouseCode);
        }
        //If the items to be displayed are only the items on hand in the chosen warehouse, False = others
        if (mSettingsPreferences.getBoolean("display_selected_warwhouse_items_only", false)) {
            // The key is added only when the option is on, and no false value is ever sent. With
            // both warehouse options on, the request carries both WhsCode and IsOnHand=true.
            map.put("IsOnHand", true);
        }

        // The filters must be in the map before this call is created, because the map is passed in
        // here.
        Call<Inventory> callUsingRetrofit = retrofit.create(InventoryApi.class).getInventory(map);

        callUsingRetrofit.enqueue(new Callback<Inventory>() {
            @Override
            public void onResponse(Call<Inventory> call, Response<Inventory> response) {
                // A nonzero ErrorCode counts as failure. A successful response with no body also
                // reaches the else branch.
                if (response.isSuccessful() && response.body() != null && response.body().getError().ErrorCode == 0) {
                    inventoryList = response.body();
                    // An empty result still counts as success and is stored; only the progress
                    // step is skipped.
                    if (!inventoryList.getInventory_list().isEmpty()) {
                        mProgressBar.setProgress(1);
                    }
                    writeLog("Inventory", String.valueOf(inventoryList.getInventory_list().size()), new Gson().toJson(response.body()), succeedRequests, mProgressLayout);

                    FullSyncRoomHandler fullSyncRoomHandler = new FullSyncRoomHandler(mActivity.getApplication());
                    // Inventory rows are handed to the store before the listener is notified.
                    fullSyncRoomHandler.insertInventory(inventoryList.getInventory_list());
                    listener.OnTaskFinished(succeedRequests);
                } else {
                    succeedRequests = false;
                    // Logs the size held in the field, which is the placeholder's count, because a
                    // failed response is never assigned to it.
                    writeLog("Inventory", String.valueOf(inventoryList.getInventory_list().size()), new Gson().toJson(response.body()), succeedRequests, mProgressLayout);
                    listener.OnTaskFinished(succeedRequests);
                }
            }

            @Override
            public void onFailure(Call<Inventory> call, Throwable t) {
                succeedRequests = false;
                // Network or conversion failure: the listener gets false before the exception is
                // serialized with Gson and logged.
                listener.OnTaskFinished(false);
                writeLog("Inventory", String.valueOf(inventoryList.getInventory_list().size()), new Gson().toJson(t), succeedRequests, mProgressLayout);
                t.printStackTrace();
            }
        });
    }

}
