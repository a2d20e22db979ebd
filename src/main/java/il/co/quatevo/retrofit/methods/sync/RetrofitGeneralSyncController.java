/*
 * Downloads twelve general reference tables from the sync service, one after another, and stores
 * them all together through FullSyncRoomHandler once every one has arrived. start() sends the
 * first request. Each success callback keeps the body in a field, moves a progress bar to that
 * table's step number and calls the next request method, so requests never overlap and their order
 * is fixed. The fields act as the shared buffer between callbacks until the last step passes them
 * all to the insert at once. The first rejected or failed request stops the chain, clears the
 * success flag and notifies the listener with false, without calling the insert.
 */
package il.co.quatevo.retrofit.methods.sync;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.gson.Gson;

import il.co.quatevo.db.QuateVo.FullSyncRoomHandler;
import il.co.quatevo.old_lib.objects.AttendedUserList;
import il.co.quatevo.old_lib.objects.BPGroupList;
import il.co.quatevo.old_lib.objects.BankList;
import il.co.quatevo.old_lib.objects.BarcodeList;
import il.co.quatevo.old_lib.objects.CreditLimitList;
import il.co.quatevo.old_lib.objects.ItemGroupList;
import il.co.quatevo.old_lib.objects.ItemRowTitleList;
import il.co.quatevo.old_lib.objects.ItemWeightList;
import il.co.quatevo.old_lib.objects.PriceListList;
import il.co.quatevo.old_lib.objects.SalesManList;
import il.co.quatevo.old_lib.objects.TerritoriesList;
import il.co.quatevo.old_lib.objects.WarehouseList;
import il.co.quatevo.retrofit.api_interfaces.sync.GeneralSynchronizeApi;
import il.co.quatevo.retrofit.methods.RetrofitController;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Relies on the retrofit instance, the request map, mActivity and writeLog inherited from
 * RetrofitController. One instance serves one sync, since nothing resets the success flag or the
 * buffered tables after a run.
 */
public class RetrofitGeneralSyncController extends RetrofitController {

    /**
     * Callback contract that receives a Boolean success flag when a task ends.
     */
    public interface CallBack {
        void OnTaskFinished(Boolean succeeded);
    }

    /**
     * Starts true and only ever changes to false. Because the chain stops at the first failure,
     * every log on the success path passes true, and the final listener call passes true only when
     * all twelve steps succeeded.
     */
    private boolean succeedAllRequests;
    /**
     * Driven with absolute step numbers from 1 to 12 set by each step's success branch.
     */
    private final LinearProgressIndicator mProgressBar;
    /**
     * Passed unchanged to every writeLog call, together with the current success flag.
     */
    private final LinearLayout mProgressLayout;
    /**
     * Notified when the chain stops, either from a failing step or after the final insert; it is
     * typed as RetrofitBPCardsController's CallBack, not the nested interface above.
     */
    private final RetrofitBPCardsController.CallBack listener;
    /**
     * Every step calls one of its endpoints with the same inherited map.
     */
    private GeneralSynchronizeApi generalSynchronizeApi;
    /**
     * Each table holder starts as a default-constructed object and is replaced by the response
     * body when its step succeeds. The failure paths read their logged count from whatever holder
     * is present, which at that point is still the constructor's instance.
     */
    private ItemGroupList itemGroupLists;
    /**
     * Holds the raw barcode response; unlike the other holders, its list reaches barcodeLists only
     * when it is non-empty.
     */
    private BarcodeList.BarcodeJsonResponse barcodeJsonResponse;
    /**
     * Stays the empty ArrayList from the constructor when the server returns no barcodes, so the
     * final insert receives a non-null barcode list in both cases.
     */
    private List<BarcodeList> barcodeLists;
    private BPGroupList bpGroup;
    private CreditLimitList creditLimitList;
    private ItemWeightList itemWeightList;
    private PriceListList priceListList;
    private SalesManList salesManList;
    private TerritoriesList territoriesList;
    private WarehouseList warehouseList;
    private BankList bankList;
    private ItemRowTitleList itemRowTitleList;
    private AttendedUserList attendedUserList;

    /**
     * Fixes the progress scale and prepares a default holder for every table before any request,
     * so the callbacks can read a size from each field even before that table's response arrives.
     * No network call happens here; start() begins the chain.
     */
    public RetrofitGeneralSyncController(Activity activity, LinearProgressIndicator progressBar, LinearLayout progressLayout, RetrofitBPCardsController.CallBack callBack) {
        super(activity);
        this.listener = callBack;
        this.mProgressBar = progressBar;
        // One progress step per synchronized table
        this.mProgressBar.setMax(12);
        this.mProgressLayout = progressLayout;
        // This is the only place the flag is set to true. Reusing an instance after a failed run
        // would report false again even if every request then succeeded.
        this.succeedAllRequests = true;
        // The API implementation is built once from the interface; each enqueue below runs
        // asynchronously and reports back through its own callback.
        generalSynchronizeApi = retrofit.create(GeneralSynchronizeApi.class);
        itemGroupLists = new ItemGroupList();
        barcodeLists = new ArrayList<>();
        bpGroup = new BPGroupList();
        creditLimitList = new CreditLimitList();
        itemWeightList = new ItemWeightList();
        priceListList = new PriceListList();
        salesManList = new SalesManList();
        territoriesList = new TerritoriesList();
        warehouseList = new WarehouseList();
        bankList = new BankList();
        itemRowTitleList = new ItemRowTitleList();
        attendedUserList = new AttendedUserList();
    }

    // Each request starts the next one on success; the last one stores all tables
    public void start() {
        // Returns right after queueing the first request; results arrive later through the
        // listener, not through this method.
        getItemGroups();
    }

    /**
     * Step 1 of 12: item groups. Its callbacks set the pattern shared by all steps: a successful
     * HTTP status with ErrorCode 0 stores the body and moves on, and anything else ends the run.
     */
    private void getItemGroups() {
        generalSynchronizeApi.getItemGroupList(map).enqueue(new Callback<ItemGroupList>() {
            @Override
            public void onResponse(Call<ItemGroupList> call, Response<ItemGroupList> response) {
                // Both checks are needed: isSuccessful tests the HTTP status, and ErrorCode tests
                // the service's own error object inside the body. A successful status with a null
                // body makes requireNonNull throw a NullPointerException inside the callback
                // instead of taking the else branch.
                if (response.isSuccessful() && Objects.requireNonNull(response.body()).getError().ErrorCode == 0) {
                    itemGroupLists = response.body();
                    // An empty table still counts as success: the progress update and log are
                    // skipped, but the chain continues and the empty list is later passed to the
                    // final insert.
                    if (!itemGroupLists.getItemGroupsList().isEmpty()) {
                        // Progress is set to an absolute step, not incremented. If a table is
                        // empty, the bar keeps its previous value until a later non-empty step
                        // jumps past it; for example, empty barcodes leave it at 1 until card
                        // groups set 3.
                        mProgressBar.setProgress(1);
                        writeLog("ItemGroups", String.valueOf(itemGroupLists.getItemGroupsList().size()), new Gson().toJson(response.body()), succeedAllRequests, mProgressLayout);
                    }
                    // Called only after this table's body is stored, which keeps the requests
                    // strictly sequential.
                    getBarcodes();
                } else {
                    // Covers both a non-2xx status and a nonzero ErrorCode. The field still holds
                    // its earlier object, so the count logged next comes from that object, not
                    // from the rejected body.
                    succeedAllRequests = false;
                    // On an error status the body may be null; Gson serializes a null object as
                    // the text null.
                    writeLog("ItemGroups", String.valueOf(itemGroupLists.getItemGroupsList().size()), new Gson().toJson(response.body()), succeedAllRequests, mProgressLayout);
                    // Ends the run with false; no later step runs and the insert never happens.
                    listener.OnTaskFinished(succeedAllRequests);
                }
            }

            @Override
            public void onFailure(Call<ItemGroupList> call, Throwable t) {
                // Network errors and errors while building the request or reading the response
                // arrive here instead of in onResponse.
                succeedAllRequests = false;
                // The listener hears false before the log entry is written, the reverse of the
                // order in the else branch above.
                listener.OnTaskFinished(false);
                writeLog("ItemGroups", String.valueOf(itemGroupLists.getItemGroupsList().size()), new Gson().toJson(t), succeedAllRequests, mProgressLayout);
                t.printStackTrace();
            }
        });
    }

    /**
     * Step 2: barcodes. The list sits inside a wrapper response, so only a non-empty list replaces
     * barcodeLists.
     */
    private void getBarcodes() {
        generalSynchronizeApi.getBarcodeList(map).enqueue(new Callback<BarcodeList.BarcodeJsonResponse>() {
            @Override
            public void onResponse(Call<BarcodeList.BarcodeJsonResponse> call, Response<BarcodeList.BarcodeJsonResponse> response) {
                if (response.isSuccessful() && Objects.requireNonNull(response.body()).getError().ErrorCode == 0) {
                    barcodeJsonResponse = response.body();
                    if (!barcodeJsonResponse.getBarcodeLists().isEmpty()) {
                        // The holder field is the wrapper, but the insert reads this list, so this
                        // assignment is the only way fetched barcodes reach the database.
                        barcodeLists = barcodeJsonResponse.getBarcodeLists();
                        mProgressBar.setProgress(2);
                        writeLog("BarCodes", String.valueOf(barcodeLists.size()), new Gson().toJson(response.body()), succeedAllRequests, mProgressLayout);
                    }
                    // Card groups run next whether or not any barcodes came back.
                    getCardGroups();
                } else {
                    succeedAllRequests = false;
                    writeLog("BarCodes", String.valueOf(barcodeLists.size()), new Gson().toJson(response.body()), succeedAllRequests, mProgressLayout);
                    listener.OnTaskFinished(succeedAllRequests);
                }
            }

            @Override
            public void onFailure(Call<BarcodeList.BarcodeJsonResponse> call, Throwable t) {
                succeedAllRequests = false;
                listener.OnTaskFinished(false);
                writeLog("BarCodes", String.valueOf(barcodeLists.size()), new Gson().toJson(t), succeedAllRequests, mProgressLayout);
                t.printStackTrace();
            }
        });
    }

    /**
     * Step 3: card groups, stored in bpGroup; success moves on to credit limits.
     */
    private void getCardGroups() {
        generalSynchronizeApi.getBPGroup(map).enqueue(new Callback<BPGroupList>() {
            @Override
            public void onResponse(Call<BPGroupList> call, Response<BPGroupList> response) {
                if (response.isSuccessful() && Objects.requireNonNull(response.body()).getError().ErrorCode == 0) {
                    bpGroup = response.body();
                    if (!bpGroup.getBpGroupList().isEmpty()) {
                        mProgressBar.setProgress(3);
                        writeLog("CardGroups", String.valueOf(bpGroup.getBpGroupList().size()), new Gson().toJson(response.body()), succeedAllRequests, mProgressLayout);
                    }
                    getCreditLimitList();
                } else {
                    succeedAllRequests = false;
                    writeLog("CardGroups", String.valueOf(bpGroup.getBpGroupList().size()), new Gson().toJson(response.body()), succeedAllRequests, mProgressLayout);
                    listener.OnTaskFinished(succeedAllRequests);
                }
            }

            @Override
            public void onFailure(Call<BPGroupList> call, Throwable t) {
                succeedAllRequests = false;
                listener.OnTaskFinished(false);
                writeLog("CardGroups", String.valueOf(bpGroup.getBpGroupList().size()), new Gson().toJson(t), succeedAllRequests, mProgressLayout);
                t.printStackTrace();
            }
        });
    }

    /**
     * Step 4: credit limits; success moves on to item weights, and failure ends the run with
     * false.
     */
    private void getCreditLimitList() {
        generalSynchronizeApi.getCreditLimit(map).enqueue(new Callback<CreditLimitList>() {
            @Override
            public void onResponse(Call<CreditLimitList> call, Response<CreditLimitList> response) {
                if (response.isSuccessful() && Objects.requireNonNull(response.body()).getError().ErrorCode == 0) {
                    creditLimitList = response.body();
                    if (!creditLimitList.getCreditList().isEmpty()) {
                        mProgressBar.setProgress(4);
                        writeLog("CreditLimitList", String.valueOf(creditLimitList.getCreditList().size()), new Gson().toJson(response.body()), succeedAllRequests, mProgressLayout);
                    }
                    getItemWeight();
                } else {
                    succeedAllRequests = false;
                    writeLog("CreditLimitList", String.valueOf(creditLimitList.getCreditList().size()), new Gson().toJson(response.body()), succeedAllRequests, mProgressLayout);
                    listener.OnTaskFinished(succeedAllRequests);
                }
            }

            @Override
            public void onFailure(Call<CreditLimitList> call, Throwable t) {
                succeedAllRequests = false;
                listener.OnTaskFinished(false);
                writeLog("CreditLimitList", String.valueOf(creditLimitList.getCreditList().size()), new Gson().toJson(t), succeedAllRequests, mProgressLayout);
                t.printStackTrace();
            }
        });
    }

    /**
     * Step 5: item weights, then price lists.
     */
    private void getItemWeight() {
        generalSynchronizeApi.getItemWeight(map).enqueue(new Callback<ItemWeightList>() {
            @Override
            public void onResponse(Call<ItemWeightList> call, Response<ItemWeightList> response) {
                if (response.isSuccessful() && Objects.requireNonNull(response.body()).getError().ErrorCode == 0) {
                    itemWeightList = response.body();
                    if (!itemWeightList.getItemWeightList().isEmpty()) {
                        mProgressBar.setProgress(5);
                        writeLog("ItemWeight", String.valueOf(itemWeightList.getItemWeightList().size()), new Gson().toJson(response.body()), succeedAllRequests, mProgressLayout);
                    }
                    getPriceListList();
                } else {
                    succeedAllRequests = false;
                    writeLog("ItemWeight", String.valueOf(itemWeightList.getItemWeightList().size()), new Gson().toJson(response.body()), succeedAllRequests, mProgressLayout);
                    listener.OnTaskFinished(succeedAllRequests);
                }
            }

            @Override
            public void onFailure(Call<ItemWeightList> call, Throwable t) {
                succeedAllRequests = false;
                listener.OnTaskFinished(false);
                writeLog("ItemWeight", String.valueOf(itemWeightList.getItemWeightList().size()), new Gson().toJson(t), succeedAllRequests, mProgressLayout);
                t.printStackTrace();
            }
        });
    }

    /**
     * Step 6: price lists, then salesmen.
     */
    private void getPriceListList() {
        generalSynchronizeApi.getPriceListList(map).enqueue(new Callback<PriceListList>() {
            @Override
            public void onResponse(Call<PriceListList> call, Response<PriceListList> response) {
                if (response.isSuccessful() && Objects.requireNonNull(response.body()).getError().ErrorCode == 0) {
                    priceListList = response.body();
                    if (!priceListList.getPrice_List().isEmpty()) {
                        mProgressBar.setProgress(6);
                        writeLog("PriceListList", String.valueOf(priceListList.getPrice_List().size()), new Gson().toJson(response.body()), succeedAllRequests, mProgressLayout);
                    }
                    getSalesmenList();
                } else {
                    succeedAllRequests = false;
                    writeLog("PriceListList", String.valueOf(priceListList.getPrice_List().size()), new Gson().toJson(response.body()), succeedAllRequests, mProgressLayout);
                    listener.OnTaskFinished(succeedAllRequests);
                }
            }

            @Override
            public void onFailure(Call<PriceListList> call, Throwable t) {
                succeedAllRequests = false;
                listener.OnTaskFinished(false);
                writeLog("PriceListList", String.valueOf(priceListList.getPrice_List().size()), new Gson().toJson(t), succeedAllRequests, mProgressLayout);
                t.printStackTrace();
            }
        });
    }

    /**
     * Step 7: salesmen, then territories.
     */
    private void getSalesmenList() {
        generalSynchronizeApi.getSalesManList(map).enqueue(new Callback<SalesManList>() {
            @Override
            public void onResponse(Call<SalesManList> call, Response<SalesManList> response) {
                if (response.isSuccessful() && Objects.requireNonNull(response.body()).getError().ErrorCode == 0) {
                    salesManList = response.body();
                    if (!salesManList.getSlpList().isEmpty()) {
                        mProgressBar.setProgress(7);
                        writeLog("SalesMan", String.valueOf(salesManList.getSlpList().size()), new Gson().toJson(response.body()), succeedAllRequests, mProgressLayout);
                    }
                    getTerritories();
                } else {
                    succeedAllRequests = false;
                    writeLog("SalesMan", String.valueOf(salesManList.getSlpList().size()), new Gson().toJson(response.body()), succeedAllRequests, mProgressLayout);
                    listener.OnTaskFinished(succeedAllRequests);
                }
            }

            @Override
            public void onFailure(Call<SalesManList> call, Throwable t) {
                succeedAllRequests = false;
                listener.OnTaskFinished(false);
                writeLog("SalesMan", String.valueOf(salesManList.getSlpList().size()), new Gson().toJson(t), succeedAllRequests, mProgressLayout);
                t.printStackTrace();
            }
        });
    }

    /**
     * Step 8: territories. If this step fails after steps 1 to 7 returned non-empty tables, the
     * bar stays at 7, the flag turns false, the listener gets false, and nothing from steps 1 to 7
     * is inserted.
     */
    private void getTerritories() {
        generalSynchronizeApi.getTerritories(map).enqueue(new Callback<TerritoriesList>() {
            @Override
            public void onResponse(Call<TerritoriesList> call, Response<TerritoriesList> response) {
                if (response.isSuccessful() && Objects.requireNonNull(response.body()).getError().ErrorCode == 0) {
                    territoriesList = response.body();
                    if (!territoriesList.getTerritoriesList().isEmpty()) {
                        mProgressBar.setProgress(8);
                        writeLog("Territories", String.valueOf(territoriesList.getTerritoriesList().size()), new Gson().toJson(response.body()), succeedAllRequests, mProgressLayout);
                    }
                    getWarehouseList();
                } else {
                    succeedAllRequests = false;
                    writeLog("Territories", String.valueOf(territoriesList.getTerritoriesList().size()), new Gson().toJson(response.body()), succeedAllRequests, mProgressLayout);
                    listener.OnTaskFinished(succeedAllRequests);
                }
            }

            @Override
            public void onFailure(Call<TerritoriesList> call, Throwable t) {
                succeedAllRequests = false;
                listener.OnTaskFinished(false);
                writeLog("Territories", String.valueOf(territoriesList.getTerritoriesList().size()), new Gson().toJson(t), succeedAllRequests, mProgressLayout);
                t.printStackTrace();
            }
        });
    }

    /**
     * Step 9: warehouses, then banks.
     */
    private void getWarehouseList() {
        generalSynchronizeApi.getWarehouseList(map).enqueue(new Callback<WarehouseList>() {
            @Override
            public void onResponse(Call<WarehouseList> call, Response<WarehouseList> response) {
                if (response.isSuccessful() && Objects.requireNonNull(response.body()).getError().ErrorCode == 0) {
                    warehouseList = response.body();
                    if (!warehouseList.getWarehouseList().isEmpty()) {
                        mProgressBar.setProgress(9);
                        writeLog("WarehouseList", String.valueOf(warehouseList.getWarehouseList().size()), new Gson().toJson(response.body()), succeedAllRequests, mProgressLayout);
                    }
                    getBanksList();
                } else {
                    succeedAllRequests = false;
                    writeLog("WarehouseList", String.valueOf(warehouseList.getWarehouseList().size()), new Gson().toJson(response.body()), succeedAllRequests, mProgressLayout);
                    listener.OnTaskFinished(succeedAllRequests);
                }
            }

            @Override
            public void onFailure(Call<WarehouseList> call, Throwable t) {
                succeedAllRequests = false;
                listener.OnTaskFinished(false);
                writeLog("WarehouseList", String.valueOf(warehouseList.getWarehouseList().size()), new Gson().toJson(t), succeedAllRequests, mProgressLayout);
                t.printStackTrace();
            }
        });
    }

    /**
     * Step 10: banks, then item row titles.
     */
    private void getBanksList() {
        generalSynchronizeApi.getBankList(map).enqueue(new Callback<BankList>() {
            @Override
            public void onResponse(Call<BankList> call, Response<BankList> response) {
                if (response.isSuccessful() && Objects.requireNonNull(response.body()).getError().ErrorCode == 0) {
                    bankList = response.body();
                    if (!bankList.getBnkList().isEmpty()) {
                        mProgressBar.setProgress(10);
                        writeLog("Banks", String.valueOf(bankList.getBnkList().size()), new Gson().toJson(response.body()), succeedAllRequests, mProgressLayout);
                    }
                    getItemRowTitle();
                } else {
                    succeedAllRequests = false;
                    writeLog("Banks", String.valueOf(bankList.getBnkList().size()), new Gson().toJson(response.body()), succeedAllRequests, mProgressLayout);
                    listener.OnTaskFinished(succeedAllRequests);
                }
            }

            @Override
            public void onFailure(Call<BankList> call, Throwable t) {
                succeedAllRequests = false;
                listener.OnTaskFinished(false);
                writeLog("Banks", String.valueOf(bankList.getBnkList().size()), new Gson().toJson(t), succeedAllRequests, mProgressLayout);
                t.printStackTrace();
            }
        });
    }

    /**
     * Step 11: item row titles, then attended users.
     */
    private void getItemRowTitle() {
        generalSynchronizeApi.getItemRowTitleList(map).enqueue(new Callback<ItemRowTitleList>() {
            @Override
            public void onResponse(Call<ItemRowTitleList> call, Response<ItemRowTitleList> response) {
                if (response.isSuccessful() && Objects.requireNonNull(response.body()).getError().ErrorCode == 0) {
                    itemRowTitleList = response.body();
                    if (!itemRowTitleList.getFields().isEmpty()) {
                        mProgressBar.setProgress(11);
                        writeLog("ItemRowTtl", String.valueOf(itemRowTitleList.getFields().size()), new Gson().toJson(response.body()), succeedAllRequests, mProgressLayout);
                    }
                    getAttendedUsers();
                } else {
                    succeedAllRequests = false;
                    writeLog("ItemRowTtl", String.valueOf(itemRowTitleList.getFields().size()), new Gson().toJson(response.body()), succeedAllRequests, mProgressLayout);
                    listener.OnTaskFinished(succeedAllRequests);
                }
            }

            @Override
            public void onFailure(Call<ItemRowTitleList> call, Throwable t) {
                succeedAllRequests = false;
                listener.OnTaskFinished(false);
                writeLog("ItemRowTtl", String.valueOf(itemRowTitleList.getFields().size()), new Gson().toJson(t), succeedAllRequests, mProgressLayout);
                t.printStackTrace();
            }
        });
    }

    /**
     * Step 12 is the only step that writes to the database; its success branch both stores all
     * tables and finishes the run.
     */
    private void getAttendedUsers() {
        generalSynchronizeApi.getAttendedUserList(map).enqueue(new Callback<AttendedUserList>() {
            @Override
            public void onResponse(Call<AttendedUserList> call, Response<AttendedUserList> response) {
                if (response.isSuccessful() && Objects.requireNonNull(response.body()).getError().ErrorCode == 0) {
                    attendedUserList = response.body();
                    if (!attendedUserList.getAttendedUsersList().isEmpty()) {
                        // Reaching 12 fills the bar only because the constructor's setMax(12)
                        // matches this last step number.
                        mProgressBar.setProgress(12);
                        writeLog("AtendedUsers", String.valueOf(attendedUserList.getAttendedUsersList().size()), new Gson().toJson(response.body()), succeedAllRequests, mProgressLayout);
                    }
                    // By this point every earlier step has replaced its field with a successful
                    // body, so each argument is the list from that step's response, or
                    // barcodeLists for barcodes. A new FullSyncRoomHandler is built from the
                    // application for this call.
                    new FullSyncRoomHandler(mActivity.getApplication()).insertAllGeneralTables(
                            itemGroupLists.getItemGroupsList(),
                            barcodeLists,
                            bpGroup.getBpGroupList(),
                            creditLimitList.getCreditList(),
                            itemWeightList.getItemWeightList(),
                            priceListList.getPrice_List(),
                            salesManList.getSlpList(),
                            territoriesList.getTerritoriesList(),
                            warehouseList.getWarehouseList(),
                            bankList.getBnkList(),
                            itemRowTitleList.getFields(),
                            attendedUserList.getAttendedUsersList()
                    );
                    // On a fresh instance the flag is necessarily still true here, since any
                    // earlier failure would have stopped the chain before this step.
                    listener.OnTaskFinished(succeedAllRequests);
                } else {
                    // An error at this last step drops the eleven tables already fetched, because
                    // the insert sits only in the success branch.
                    succeedAllRequests = false;
                    writeLog("AtendedUsers", String.valueOf(attendedUserList.getAttendedUsersList().size()), new Gson().toJson(response.body()), succeedAllRequests, mProgressLayout);
                    listener.OnTaskFinished(succeedAllRequests);
                }
            }

            @Override
            public void onFailure(Call<AttendedUserList> call, Throwable t) {
                succeedAllRequests = false;
                // Same order as the other failure handlers: the listener is told first, and the
                // tables from steps 1 to 11 remain only in this object's fields.
                listener.OnTaskFinished(false);
                writeLog("AtendedUsers", String.valueOf(attendedUserList.getAttendedUsersList().size()), new Gson().toJson(t), succeedAllRequests, mProgressLayout);
                t.printStackTrace();
            }
        });
    }
}
