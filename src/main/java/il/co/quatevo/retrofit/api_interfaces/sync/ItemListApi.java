/*
 * Retrofit declaration that POSTs the caller's map to ItemList_ and parses the reply through the
 * nested Item.ItemJSONResponse type.
 */
package il.co.quatevo.retrofit.api_interfaces.sync;

import il.co.quatevo.old_lib.objects.Item;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ItemListApi {
    @POST("ItemList_")
    Call<Item.ItemJSONResponse> getItems(@Body HashMap<String, Object> map);
}
