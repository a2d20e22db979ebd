/*
 * Three Retrofit calls POST the caller's map as JSON to the same BPList path and differ only in
 * the type Gson parses the reply into.
 */
package il.co.quatevo.retrofit.api_interfaces.sync;

import il.co.quatevo.old_lib.objects.BPCard;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface BPListApi {
    @POST("BPList")
    Call<BPCard.BPJSONResponse> getCards(@Body HashMap<String, Object> map);

    @POST("BPList")
    Call<BPCard.SuppliersJSONResponse> getSuppliers(@Body HashMap<String, Object> map);

    @POST("BPList")
    Call<BPCard.LidsJSONResponse> getLids(@Body HashMap<String, Object> map);
}
