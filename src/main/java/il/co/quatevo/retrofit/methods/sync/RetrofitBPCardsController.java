/*
 * Runs a three-step sync of leads, suppliers and customer cards, each an asynchronous request
 * whose success starts the next step. The leads step runs only when enable_sales_opportunity_lead
 * is set (default off), and the suppliers step only when enable_purchases is set (default on); a
 * skipped step passes straight on. Any failed step writes a failure row, reports false through the
 * callback and ends the chain, so nothing is written to the database. After cards succeed, all
 * three lists and the card properties are stored, and the callback reports true.
 */
package il.co.quatevo.retrofit.methods.sync;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.gson.Gson;

import il.co.quatevo.db.Constants;
import il.co.quatevo.db.QuateVo.FullSyncRoomHandler;
import il.co.quatevo.db.QuateVo.entities.Lids;
import il.co.quatevo.db.QuateVo.entities.Suppliers;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.BPCardList;
import il.co.quatevo.old_lib.objects.Property;
import il.co.quatevo.old_lib.objects.SalesMan;
import il.co.quatevo.retrofit.api_interfaces.sync.BPListApi;
import il.co.quatevo.retrofit.methods.RetrofitController;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Downloads leads, suppliers and customer cards from the server and stores them in the local database.
 */
public class RetrofitBPCardsController extends RetrofitController {

    private CallBack listener;
    private LinearLayout mProgressLayout;
    private LinearProgressIndicator mProgressBar;
    /**
     * Starts true and is only ever set to false. Because a failure ends the chain, it is still
     * true whenever a later step runs; it also picks the icon in writeLog.
     */
    private boolean succeedAllRequests;
    /**
     * Set only when disable_access_to_all_customers is on; the leads and cards requests then carry
     * this salesman's slp_code.
     */
    private SalesMan currentlyActiveUser;

    private BPCard.LidsJSONResponse lidsJSONResponse;
    /**
     * Lists start empty so their sizes can be logged and stored even when a step is skipped or
     * returns nothing.
     */
    private List<Lids> lidsList;

    private BPCard.SuppliersJSONResponse suppliersJSONResponse;
    private List<Suppliers> suppliersList;

    private BPCardList bpCardList;
    private BPCard.BPJSONResponse bpJsonResponse;
    private List<Property> propertyList;

    public RetrofitBPCardsController(Activity activity, LinearProgressIndicator mProgressBar, LinearLayout mProgressLayout, CallBack callback){
        super(activity);
        this.listener = callback;
        this.mProgressBar = mProgressBar;
        // Max 3 matches the three steps. Each step sets its own number (1, 2, 3) instead of
        // incrementing, and only when it returned a non-empty list. With leads disabled and both
        // other lists non-empty, the bar goes 0, 2, 3.
        this.mProgressBar.setMax(3);
        this.mProgressLayout = mProgressLayout;

        succeedAllRequests = true;

        if(preferencesPermissions.getBoolean("disable_access_to_all_customers", false))
            currentlyActiveUser = Constants.getActiveSalesMan(activity);

        lidsList = new ArrayList<>();
        suppliersList = new ArrayList<>();

        bpCardList = new BPCardList();
        propertyList = new ArrayList<>();
    }

    public void start() { getBPCardsStartWithLids(); }

    private void getBPCardsStartWithLids(){
        if(preferencesPermissions.getBoolean("enable_sales_opportunity_lead", false)) {
            map.put("CardType", "L");
            if (currentlyActiveUser != null) map.put("slp_code", currentlyActiveUser.getSlpCode());
            BPListApi api = retrofit.create(BPListApi.class);
            api.getLids(map).enqueue(new Callback<BPCard.LidsJSONResponse>() {
                @Override
                public void onResponse(Call<BPCard.LidsJSONResponse> call, Response<BPCard.LidsJSONResponse> response) {
                    if (response.isSuccessful() && response.body() != null && response.body().getError().ErrorCode == 0) {
                        lidsJSONResponse = response.body();
                        // An empty server list keeps the initial empty ArrayList, so the log shows
                        // 0 and the bar does not move for this step.
                        if (!lidsJSONResponse.getLidsList().isEmpty()) {
                            lidsList = lidsJSONResponse.getLidsList();
                            mProgressBar.setProgress(1);
                        }
                        writeLog("Leads", String.valueOf(lidsList.size()), new Gson().toJson(lidsJSONResponse), succeedAllRequests, mProgressLayout);
                        getSuppliers();
                    } else {
                        succeedAllRequests = false;
                        writeLog("Leads", String.valueOf(lidsList.size()), new Gson().toJson(response.body()), succeedAllRequests, mProgressLayout);
                        // Ends the chain: suppliers and cards are not requested and nothing is
                        // stored.
                        listener.OnTaskFinished(succeedAllRequests);
                    }
                }

                @Override
                public void onFailure(Call<BPCard.LidsJSONResponse> call, Throwable t) {
                    succeedAllRequests = false;
                    // Here the callback fires before the log row is added, unlike in the
                    // non-success branch.
                    listener.OnTaskFinished(false);
                    writeLog("Leads", String.valueOf(lidsList.size()), new Gson().toJson(t), succeedAllRequests, mProgressLayout);
                    t.printStackTrace();
                }
            });
        } else getSuppliers();
    }

    private void getSuppliers(){
        if(preferencesPermissions.getBoolean("enable_purchases", true)){
            // Replaces the lead CardType; an slp_code put by the leads step stays in the map and
            // goes with this request too.
            map.remove("CardType");
            map.put("CardType", "S");
            BPListApi api = retrofit.create(BPListApi.class);
            api.getSuppliers(map).enqueue(new Callback<BPCard.SuppliersJSONResponse>() {
                @Override
                public void onResponse(Call<BPCard.SuppliersJSONResponse> call, Response<BPCard.SuppliersJSONResponse> response) {
                    if(response.isSuccessful() && response.body() != null && response.body().getError().ErrorCode == 0){
                        suppliersJSONResponse = response.body();
                        if(!suppliersJSONResponse.getSuppliersList().isEmpty()){
                            suppliersList = suppliersJSONResponse.getSuppliersList();
                            mProgressBar.setProgress(2);
                        }
                        writeLog("Suppliers", String.valueOf(suppliersList.size()), new Gson().toJson(suppliersJSONResponse), succeedAllRequests, mProgressLayout);
                        getCards();
                    } else {
                        succeedAllRequests = false;
                        writeLog("Suppliers", String.valueOf(suppliersList.size()), new Gson().toJson(response.body()), succeedAllRequests, mProgressLayout);
                        listener.OnTaskFinished(succeedAllRequests);
                    }
                }

                @Override
                public void onFailure(Call<BPCard.SuppliersJSONResponse> call, Throwable t) {
                    succeedAllRequests = false;
                    listener.OnTaskFinished(false);
                    writeLog("Suppliers", String.valueOf(suppliersList.size()), new Gson().toJson(t), succeedAllRequests, mProgressLayout);
                    t.printStackTrace();
                }
            });
        } else { getCards(); }
    }

    private void getCards() {
        // Cards are requested without a CardType key. slp_code is put again because the leads step
        // may have been skipped.
        map.remove("CardType");
        if(currentlyActiveUser != null) map.put("slp_code", currentlyActiveUser.getSlpCode());
        // Read again from the same permissions file that preferencesPermissions points to;
        // defaults to false.
        map.put("IncludeValidForNo",
                mActivity.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE).getBoolean("enable_sync_non_active_bp", false));
        BPListApi api = retrofit.create(BPListApi.class);
        api.getCards(map).enqueue(new Callback<BPCard.BPJSONResponse>() {
            @Override
            public void onResponse(Call<BPCard.BPJSONResponse> call, Response<BPCard.BPJSONResponse> response) {
                if(response.isSuccessful() && response.body() != null && response.body().getError().ErrorCode == 0){
                    bpJsonResponse = response.body();
                    if(!bpJsonResponse.getBpCardList().isEmpty()){
                        // Cards are appended to the list created empty in the constructor.
                        // Properties are taken only from a response with cards; otherwise the
                        // constructor's empty list remains and insertProperty gets no rows.
                        bpCardList.getBp_list().addAll(bpJsonResponse.getBpCardList());
                        propertyList = bpJsonResponse.getPropertyList();
                        mProgressBar.setProgress(3);
                    }
                    /* set "OCRD" as objType on all properties */
                    for(int i = 0; i < propertyList.size(); i++){
                        propertyList.get(i).objType = "OCRD";
                    }
                    writeLog("Cards", String.valueOf(bpCardList.getBp_list().size()), new Gson().toJson(bpJsonResponse), succeedAllRequests, mProgressLayout);
                    // Storing happens only here, after every requested step succeeded; leads and
                    // suppliers are held in memory until then.
                    FullSyncRoomHandler handler = new FullSyncRoomHandler(mActivity.getApplication());
                    handler.insertAllCardsTables(bpCardList.getBp_list(), suppliersList, lidsList);
                    handler.insertProperty(propertyList, "OCRD");
                    listener.OnTaskFinished(succeedAllRequests);
                } else {
                    succeedAllRequests = false;
                    writeLog("Cards", String.valueOf(bpCardList.getBp_list().size()), new Gson().toJson(response.body()), succeedAllRequests, mProgressLayout);
                    listener.OnTaskFinished(succeedAllRequests);
                }
            }

            @Override
            public void onFailure(Call<BPCard.BPJSONResponse> call, Throwable t) {
                succeedAllRequests = false;
                listener.OnTaskFinished(false);
                writeLog("Cards", String.valueOf(bpCardList.getBp_list().size()), new Gson().toJson(t), succeedAllRequests, mProgressLayout);
                t.printStackTrace();
            }
        });
    }

    /**
     * Receives the overall result once per chain: false from the first failing step, or true after
     * the cards are stored.
     */
    public interface CallBack{
        void OnTaskFinished(Boolean succeeded);
    }
}
