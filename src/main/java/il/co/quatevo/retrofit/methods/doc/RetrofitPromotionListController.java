/*
 * Requests the promotions that apply to one item line for a customer and returns them through the
 * callback. start adds the customer, price list, item, quantity, line total and promotion id to
 * the base parameter map, then enqueues the request. The callback is reached only for a successful
 * response whose body has ErrorCode 0.
 */
package il.co.quatevo.retrofit.methods.doc;

import android.app.Activity;

import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.objects.PromoteUsed;
import il.co.quatevo.old_lib.objects.PromotionList;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.retrofit.api_interfaces.doc.PromotionListApi;
import il.co.quatevo.retrofit.methods.RetrofitController;
import il.co.quatevo.ux.sales.Sales;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Asks the server for the promotions that apply to an item for the given customer.
 */
public class RetrofitPromotionListController extends RetrofitController{

    private OnTaskFinish listener;

    private BPCard bpCard;
    private Item item;
    private int promoteId;
    private List<PromoteUsed> promoteUsedList;

    private PromotionListApi api;


    public RetrofitPromotionListController(Activity activity, BPCard bpCard, Item item,
                                           int promoteId, List<PromoteUsed> promoteUsedList, OnTaskFinish onTaskFinish){
        super(activity);

        this.bpCard = bpCard;
        this.item = item;
        this.listener = onTaskFinish;
        this.promoteId = promoteId;
        this.promoteUsedList = promoteUsedList;

        this.api = retrofit.create(PromotionListApi.class);
    }

    public void start() { getPromotionList(); }

    private void getPromotionList(){
        // The keys are put into the instance's map on each call, so calling start again overwrites
        // them with the same values.
        map.put("CardCode", bpCard.CardCode);
        map.put("PriceListCode", bpCard.getPriceListNum());
        map.put("ItemCode", item.ItemCode);
        map.put("Quantity", item.Quantity);
        map.put("SumPrice", item.LineTotal);
        map.put("PromoteId", promoteId);
        // Promotions already used are sent only from the Sales screen; from any other activity the
        // PromotesUsed key is absent from the request.
        if (mActivity instanceof Sales) {
            map.put("PromotesUsed", promoteUsedList);
        }

        api.getPromotions(map).enqueue(new Callback<PromotionList>() {
            @Override
            public void onResponse(Call<PromotionList> call, Response<PromotionList> response) {
                // Server errors that come with a body show an alert. Failures without a body are
                // only printed, so the caller gets no callback in those cases.
                if(response.isSuccessful() && response.body() != null && response.body().getError().ErrorCode == 0) {
                    listener.callback(response.body());
                } else if (response.body() != null)
                    AppUtils.showJsonAlertDialogWithRetrofit(mActivity, response.body().getError().ErrorCode, response.body().getError().ErrorMessage, true);
            }
            @Override
            public void onFailure(Call<PromotionList> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    public interface OnTaskFinish{
        void callback(PromotionList response);
    }
}
