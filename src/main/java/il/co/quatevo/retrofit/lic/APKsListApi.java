/*
 * Retrofit declaration that POSTs the request map to APKsList, relative to the base URL, and
 * parses the reply into APKObject.APKsList.
 */
package il.co.quatevo.retrofit.lic;

import il.co.quatevo.old_lib.objects.APKObject;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface APKsListApi {
    @POST("APKsList")
    Call<APKObject.APKsList> getAPKsList(@Body HashMap<String, Object> map);
}
