/*
 * Retrofit endpoint that POSTs the given map as the request body to PromotionList and parses the
 * reply.
 */
package il.co.quatevo.retrofit.api_interfaces.doc;

import il.co.quatevo.old_lib.objects.PromotionList;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface PromotionListApi {
    @POST("PromotionList")
    Call<PromotionList> getPromotions(@Body HashMap<String, Object> map);
}
