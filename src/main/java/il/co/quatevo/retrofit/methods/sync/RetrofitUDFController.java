/*
 * Syncs user-defined field data through a chain of up to three asynchronous Retrofit requests on
 * one UdfApi instance. The chain fetches item UDF values (only when the
 * "item_udf_to_display_in_views" permission is on), then the main UDF list, then the empty UDF
 * list for items in documents. Each success starts the next request, and any error or failure ends
 * the chain with one OnTaskFinished(false). Only the last step writes all three results to
 * FullSyncRoomHandler in one call, so nothing is stored unless every step succeeds. The progress
 * bar counts these steps up to 3.
 */
package il.co.quatevo.retrofit.methods.sync;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.gson.Gson;

import il.co.quatevo.db.QuateVo.FullSyncRoomHandler;
import il.co.quatevo.old_lib.objects.udf.DocumentUDFLines;
import il.co.quatevo.old_lib.objects.udf.ItemUDFAll;
import il.co.quatevo.old_lib.objects.udf.UDF1TableMain;
import il.co.quatevo.retrofit.api_interfaces.sync.UdfApi;
import il.co.quatevo.retrofit.methods.RetrofitController;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RetrofitUDFController extends RetrofitController {
    private RetrofitBPCardsController.CallBack listener;
    private LinearProgressIndicator mProgressBar;
    /**
     * Created once and reused by all three steps, so every request is built from the same
     * inherited map.
     */
    private UdfApi udfApi;
    private ItemUDFAll itemUDFAll;
    private UDF1TableMain.MainUdfJsonResponse mainUdfJsonResponse;
    private List<UDF1TableMain> mainUdfList;
    private DocumentUDFLines.EmptyUdfJsonResponse emptyUdfJsonResponse;
    private List<DocumentUDFLines> emptyUdfList;
    private LinearLayout mProgressLayout;
    /**
     * Starts true and only turns false on a failed step, which also stops the chain.
     */
    private boolean succeedAllRequests;

    public RetrofitUDFController(Activity mActivity, LinearProgressIndicator mProgressBar, LinearLayout mProgressLayout, RetrofitBPCardsController.CallBack listener) {
        super(mActivity);
        this.listener = listener;
        this.mProgressBar = mProgressBar;
        // There are three steps, and each success sets progress to 1, 2 and 3 in turn. When the
        // first step is skipped, the bar goes straight from 0 to 2 (if main UDFs exist), then to
        // 3.
        mProgressBar.setMax(3);
        this.mProgressLayout = mProgressLayout;
        succeedAllRequests = true;
        udfApi = retrofit.create(UdfApi.class);
        // Pre-filled with empty lists so that, when the item-values step is skipped,
        // insertAllUdfTables still receives non-null field lists.
        itemUDFAll = new ItemUDFAll();
        itemUDFAll.FieldsDetails = new ArrayList<>();
        itemUDFAll.FieldsValues = new ArrayList<>();
        mainUdfList = new ArrayList<>();
        emptyUdfList = new ArrayList<>();

    }

    public void start() {
        getItemUdfValues();
    }

    private void getItemUdfValues() {

        // When this permission is off, the first request is skipped and the item UDF data stays as
        // the empty object from the constructor.
        if (preferencesPermissions.getBoolean("item_udf_to_display_in_views", false)) {
            //item UDF values are fetched only when they are set to be displayed in views
            Call<ItemUDFAll> callUsingRetrofit = udfApi.getItemUdfValues(map);

            callUsingRetrofit.enqueue(new Callback<ItemUDFAll>() {
                @Override
                public void onResponse(Call<ItemUDFAll> call, Response<ItemUDFAll> response) {
                    if (response.isSuccessful() && Objects.requireNonNull(response.body()).getError().ErrorCode == 0) {
                        itemUDFAll = response.body();
                        // Step 1 moves the bar only when field values arrived; an empty result
                        // still continues the chain.
                        if (!itemUDFAll.FieldsValues.isEmpty()) {
                            mProgressBar.setProgress(1);
                        }
                        writeLog("ItemUdfValues", String.valueOf(itemUDFAll.FieldsValues.size()), new Gson().toJson(response.body()), succeedAllRequests, mProgressLayout);
                        // The next request is started only from the success path, which keeps the
                        // three steps strictly in order.
                        getMainUdf();
                    } else {
                        succeedAllRequests = false;
                        writeLog("ItemUdfValues", String.valueOf(itemUDFAll.FieldsValues.size()), new Gson().toJson(response.body()), succeedAllRequests, mProgressLayout);
                        listener.OnTaskFinished(succeedAllRequests);
                    }
                }

                @Override
                public void onFailure(Call<ItemUDFAll> call, Throwable t) {
                    succeedAllRequests = false;
                    listener.OnTaskFinished(false);
                    writeLog("ItemUdfValues", String.valueOf(emptyUdfList.size()), new Gson().toJson(t), succeedAllRequests, mProgressLayout);
                    t.printStackTrace();
                }
            });
        } else {
            // Skipping straight to step 2 keeps the later steps independent of the permission.
            getMainUdf();
        }


    }

    private void getMainUdf() {
        Call<UDF1TableMain.MainUdfJsonResponse> callUsingRetrofit = udfApi.getMainUdfList(map);
        callUsingRetrofit.enqueue(new Callback<UDF1TableMain.MainUdfJsonResponse>() {
            @Override
            public void onResponse(Call<UDF1TableMain.MainUdfJsonResponse> call, Response<UDF1TableMain.MainUdfJsonResponse> response) {
                if (response.isSuccessful() && Objects.requireNonNull(response.body()).getError().ErrorCode == 0) {
                    mainUdfJsonResponse = response.body();
                    // mainUdfList is replaced only when the response holds rows; otherwise it
                    // stays empty.
                    if (!mainUdfJsonResponse.getMainUdf().isEmpty()) {
                        mainUdfList = mainUdfJsonResponse.getMainUdf();
                        mProgressBar.setProgress(2);
                    }
                    writeLog("MainUdf", String.valueOf(mainUdfJsonResponse.getMainUdf().size()), new Gson().toJson(response.body()), succeedAllRequests, mProgressLayout);
                    getEmptyUdfForItemInDoc();
                } else {
                    succeedAllRequests = false;
                    writeLog("MainUdf", String.valueOf(mainUdfList.size()), new Gson().toJson(response.body()), succeedAllRequests, mProgressLayout);
                    // A literal false here matches the flag, which was just cleared.
                    listener.OnTaskFinished(false);
                }
            }

            @Override
            public void onFailure(Call<UDF1TableMain.MainUdfJsonResponse> call, Throwable t) {
                succeedAllRequests = false;
                listener.OnTaskFinished(false);
                writeLog("MainUdf", String.valueOf(mainUdfList.size()), new Gson().toJson(t), succeedAllRequests, mProgressLayout);
                t.printStackTrace();
            }
        });
    }

    private void getEmptyUdfForItemInDoc() {
        Call<DocumentUDFLines.EmptyUdfJsonResponse> callUsingRetrofit = udfApi.getEmptyUdfList(map);
        callUsingRetrofit.enqueue(new Callback<DocumentUDFLines.EmptyUdfJsonResponse>() {
            @Override
            public void onResponse(Call<DocumentUDFLines.EmptyUdfJsonResponse> call, Response<DocumentUDFLines.EmptyUdfJsonResponse> response) {
                if (response.isSuccessful() && Objects.requireNonNull(response.body()).getError().ErrorCode == 0) {
                    emptyUdfJsonResponse = response.body();
                    if (!emptyUdfJsonResponse.getEmptyUdf().isEmpty()) {
                        // An empty response leaves emptyUdfList as the constructor's empty list.
                        emptyUdfList = emptyUdfJsonResponse.getEmptyUdf();
                    }
                    // Unlike the earlier steps, this one sets the bar to 3 whether or not the list
                    // is empty.
                    mProgressBar.setProgress(3);
                    writeLog("EmptyUdf", String.valueOf(emptyUdfJsonResponse.getEmptyUdf().size()), new Gson().toJson(response.body()), succeedAllRequests, mProgressLayout);
                    FullSyncRoomHandler fullSyncRoomHandler = new FullSyncRoomHandler(mActivity.getApplication());
                    // All three results from the chain are written together here, and only after
                    // every request has succeeded.
                    fullSyncRoomHandler.insertAllUdfTables(mainUdfList, emptyUdfList, itemUDFAll);
                    listener.OnTaskFinished(succeedAllRequests);
                } else {
                    succeedAllRequests = false;
                    writeLog("EmptyUdf", String.valueOf(emptyUdfList.size()), new Gson().toJson(response.body()), succeedAllRequests, mProgressLayout);
                    listener.OnTaskFinished(succeedAllRequests);
                }
            }

            @Override
            public void onFailure(Call<DocumentUDFLines.EmptyUdfJsonResponse> call, Throwable t) {
                succeedAllRequests = false;
                listener.OnTaskFinished(false);
                writeLog("EmptyUdf", String.valueOf(emptyUdfList.size()), new Gson().toJson(t), succeedAllRequests, mProgressLayout);
                // Each failure path prints the stack trace after the listener and the log, so
                // these calls finish the step.
                t.printStackTrace();
            }
        });
    }

}
