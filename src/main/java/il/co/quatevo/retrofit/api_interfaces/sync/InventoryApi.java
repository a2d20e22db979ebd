/*
 * Retrofit declaration that POSTs the caller's map to Inventory and parses the JSON reply into an
 * Inventory object.
 */
package il.co.quatevo.retrofit.api_interfaces.sync;

import il.co.quatevo.old_lib.objects.Inventory;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface InventoryApi {
    @POST("Inventory")
    Call<Inventory> getInventory(@Body HashMap<String, Object> map);
}
