/*
 * Downloads the contact person list from the server in one asynchronous Retrofit request and hands
 * the received contacts to FullSyncRoomHandler for insertion. When the
 * "disable_access_to_all_customers" permission is set, the request is narrowed to the active
 * salesman's SlpCode. The progress bar has a single step, and every outcome is written with
 * writeLog to the progress layout. Each outcome, whether success, error response or network
 * failure, ends with exactly one OnTaskFinished call carrying the result.
 */
package il.co.quatevo.retrofit.methods.sync;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.gson.Gson;

import il.co.quatevo.db.Constants;
import il.co.quatevo.db.QuateVo.FullSyncRoomHandler;
import il.co.quatevo.old_lib.objects.ContactPersonList;
import il.co.quatevo.old_lib.objects.SalesMan;
import il.co.quatevo.retrofit.api_interfaces.sync.ContactListApi;
import il.co.quatevo.retrofit.methods.RetrofitController;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RetrofitContactPersonListController extends RetrofitController {

    private RetrofitBPCardsController.CallBack listener;
    private LinearProgressIndicator mProgressBar;
    private LinearLayout mProgressLayout;
    private ContactPersonList contactPersonList;
    private SalesMan currentlyActiveUser;
    /**
     * Starts true and is only ever set to false. It is the value passed to both writeLog and the
     * listener.
     */
    private boolean succeedRequests;

    public RetrofitContactPersonListController(Activity mActivity, LinearProgressIndicator mProgressBar, LinearLayout mProgressLayout, RetrofitBPCardsController.CallBack listener) {
        super(mActivity);
        this.listener = listener;
        this.mProgressBar = mProgressBar;
        // There is one request, so the maximum is 1. The bar reaches 1 only when a non-empty list
        // arrives.
        mProgressBar.setMax(1);
        this.mProgressLayout = mProgressLayout;
        succeedRequests = true;
        // Unless this permission is on, currentlyActiveUser stays null and getContactList sends no
        // SlpCode filter.
        boolean disabledAccessToAllCustomers = preferencesPermissions.getBoolean("disable_access_to_all_customers", false);
        if (disabledAccessToAllCustomers) {
            currentlyActiveUser = Constants.getActiveSalesMan(mActivity);
        }
        // An empty placeholder means the failure branches read their logged count from an object
        // rather than from a null field.
        contactPersonList = new ContactPersonList();
    }

    public void start() {
        getContactList();
    }

    private void getContactList() {

        if (currentlyActiveUser != null) {
            // This writes into the map inherited from RetrofitController, so the SlpCode entry
            // stays there for any later request built from the same map.
            map.put("SlpCode", currentlyActiveUser.getSlpCode());
        }
        Call<ContactPersonList> callUsingRetrofit = retrofit.create(ContactListApi.class).getContactList(map);

        // enqueue returns at once. Retrofit later calls exactly one of onResponse or onFailure,
        // and on Android it does so on the main thread by default.
        callUsingRetrofit.enqueue(new Callback<ContactPersonList>() {
            @Override
            public void onResponse(Call<ContactPersonList> call, Response<ContactPersonList> response) {
                // A nonzero ErrorCode counts as failure. A successful response with no body also
                // reaches the else branch.
                if (response.isSuccessful() && response.body() != null && response.body().getError().ErrorCode == 0) {
                    contactPersonList = response.body();
                    // An empty but valid list still counts as success and is still stored; only
                    // the progress step is skipped.
                    if (!contactPersonList.getContactPersonList().isEmpty()) {
                        mProgressBar.setProgress(1);
                    }
                    // The count comes from the received list. For example, 25 contacts are logged
                    // as "25".
                    writeLog("Contacts", String.valueOf(contactPersonList.getContactPersonList().size()), new Gson().toJson(response.body()), succeedRequests, mProgressLayout);

                    FullSyncRoomHandler fullSyncRoomHandler = new FullSyncRoomHandler(mActivity.getApplication());
                    fullSyncRoomHandler.insertAllContacts(contactPersonList.getContactPersonList());
                    listener.OnTaskFinished(succeedRequests);
                } else {
                    succeedRequests = false;
                    // The count here comes from the field, not the failed response, so it is the
                    // placeholder's size unless an earlier request succeeded.
                    writeLog("Contacts", String.valueOf(contactPersonList.getContactPersonList().size()), new Gson().toJson(response.body()), succeedRequests, mProgressLayout);
                    listener.OnTaskFinished(succeedRequests);
                }
            }

            @Override
            public void onFailure(Call<ContactPersonList> call, Throwable t) {
                succeedRequests = false;
                // In this branch the listener is told before the log is written, which is the
                // reverse of the order in onResponse.
                listener.OnTaskFinished(false);
                writeLog("Contacts", String.valueOf(contactPersonList.getContactPersonList().size()), new Gson().toJson(t), succeedRequests, mProgressLayout);
                t.printStackTrace();
            }
        });
    }

}
