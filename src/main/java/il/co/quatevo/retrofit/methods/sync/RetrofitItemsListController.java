/*
 * Downloads items together with their property definitions in one asynchronous Retrofit request.
 * It stamps every property with object type "OITM" and hands both lists to FullSyncRoomHandler.
 * The item and property lists are taken from the response only when it holds at least one item;
 * otherwise the empty lists from the constructor are stored. A single-step progress bar, a
 * writeLog entry and one OnTaskFinished call report the outcome.
 */
package il.co.quatevo.retrofit.methods.sync;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.gson.Gson;

import il.co.quatevo.db.QuateVo.FullSyncRoomHandler;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.objects.Property;
import il.co.quatevo.retrofit.api_interfaces.sync.ItemListApi;
import il.co.quatevo.retrofit.methods.RetrofitController;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RetrofitItemsListController extends RetrofitController {

    private RetrofitBPCardsController.CallBack listener;
    private LinearProgressIndicator mProgressBar;
    private Item.ItemJSONResponse itemJSONResponse;
    private List<Item> itemList;
    /**
     * Properties belong to the same response as the items and are only replaced together with
     * itemList.
     */
    private List<Property> propertyList;
    private LinearLayout mProgressLayout;
    private boolean succeedRequests;

    public RetrofitItemsListController(Activity mActivity, LinearProgressIndicator mProgressBar, LinearLayout mProgressLayout, RetrofitBPCardsController.CallBack listener) {
        super(mActivity);
        this.listener = listener;
        this.mProgressBar = mProgressBar;
        mProgressBar.setMax(1);
        this.mProgressLayout = mProgressLayout;
        succeedRequests = true;
        // Empty defaults mean that a valid response with no items still gives the store calls
        // empty lists rather than null.
        itemList = new ArrayList<>();
        propertyList = new ArrayList<>();

    }

    public void start() {
        getItems();
    }

    private void getItems() {

        Call<Item.ItemJSONResponse> callUsingRetrofit = retrofit.create(ItemListApi.class).getItems(map);

        callUsingRetrofit.enqueue(new Callback<Item.ItemJSONResponse>() {
            @Override
            public void onResponse(Call<Item.ItemJSONResponse> call, Response<Item.ItemJSONResponse> response) {
                // Because of requireNonNull, a successful response with a null body throws
                // NullPointerException here instead of reaching the else branch.
                if (response.isSuccessful() && Objects.requireNonNull(response.body()).getError().ErrorCode == 0) {
                    itemJSONResponse = response.body();
                    // When the item list is empty, any properties in the response are also
                    // ignored, and propertyList stays empty.
                    if (!itemJSONResponse.getItemList().isEmpty()) {
                        itemList = itemJSONResponse.getItemList();
                        propertyList = itemJSONResponse.getPropertyList();
                        mProgressBar.setProgress(1);
                    }
                    // Every property is tagged "OITM", the same type that insertProperty receives
                    // below, so the stored rows and the call agree.
                    for (int i = 0; i < propertyList.size(); i++) {
                        propertyList.get(i).objType = "OITM";
                    }
                    writeLog("Items", String.valueOf(itemJSONResponse.getItemList().size()), new Gson().toJson(response.body()), succeedRequests, mProgressLayout);

                    FullSyncRoomHandler fullSyncRoomHandler = new FullSyncRoomHandler(mActivity.getApplication());
                    fullSyncRoomHandler.insertItemsTables(itemList);
                    fullSyncRoomHandler.insertProperty(propertyList, "OITM");
                    listener.OnTaskFinished(succeedRequests);
                } else {
                    succeedRequests = false;
                    // Logs the held item count, which is 0 unless an earlier request of this
                    // instance succeeded.
                    writeLog("Items", String.valueOf(itemList.size()), new Gson().toJson(response.body()), succeedRequests, mProgressLayout);
                    listener.OnTaskFinished(succeedRequests);
                }
            }

            @Override
            public void onFailure(Call<Item.ItemJSONResponse> call, Throwable t) {
                succeedRequests = false;
                listener.OnTaskFinished(false);
                writeLog("Items", String.valueOf(itemList.size()), new Gson().toJson(t), succeedRequests, mProgressLayout);
                t.printStackTrace();
            }
        });
    }

    /**
     * A single-method callback that reports whether a sync task succeeded. The listener field of
     * this class is typed as RetrofitBPCardsController.CallBack.
     */
    public interface CallBack {
        void OnTaskFinished(Boolean succeeded);
    }
}
