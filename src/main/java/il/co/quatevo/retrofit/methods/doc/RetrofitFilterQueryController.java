/*
 * Sends the base parameters (token and device details) to the filter-queries endpoint and hands
 * the parsed response to the caller's callback. The call runs asynchronously after start. The
 * callback fires only when the HTTP status is successful, a body exists and its ErrorCode is 0.
 */
package il.co.quatevo.retrofit.methods.doc;

import android.app.Activity;

import il.co.quatevo.old_lib.objects.FilterQuery;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.retrofit.api_interfaces.doc.FilterQueriesApi;
import il.co.quatevo.retrofit.methods.RetrofitController;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Fetches the full filter query list from the server.
 */
public class RetrofitFilterQueryController extends RetrofitController {
    private OnTaskFinish listener;
    private FilterQueriesApi api;

    public RetrofitFilterQueryController(Activity activity, OnTaskFinish callback){
        super(activity);
        listener = callback;
        api = retrofit.create(FilterQueriesApi.class);
    }

    public void start(){ getFilterQueryList();}

    private void getFilterQueryList(){
        api.getPromotions(map).enqueue(new Callback<FilterQuery.FilterQueriesResponse>() {
            @Override
            public void onResponse(Call<FilterQuery.FilterQueriesResponse> call, Response<FilterQuery.FilterQueriesResponse> response) {
                // A non-zero ErrorCode with a body shows the server's message in an alert. An HTTP
                // error without a body, or a network failure, is only printed, and the callback is
                // never called.
                if(response.isSuccessful() && response.body() != null && response.body().getError().ErrorCode == 0) {
                    listener.callback(response.body());
                } else if (response.body() != null)
                    AppUtils.showJsonAlertDialogWithRetrofit(mActivity, response.body().getError().ErrorCode, response.body().getError().ErrorMessage, true);
            }
            @Override
            public void onFailure(Call<FilterQuery.FilterQueriesResponse> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    public interface OnTaskFinish{
        void callback(FilterQuery.FilterQueriesResponse response);
    }
}
