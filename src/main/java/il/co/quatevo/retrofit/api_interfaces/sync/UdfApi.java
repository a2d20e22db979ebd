/*
 * Three Retrofit POST calls send the caller's map as JSON to separate endpoints. Two parse into
 * nested response wrappers, and the third parses directly into ItemUDFAll.
 */
package il.co.quatevo.retrofit.api_interfaces.sync;

import il.co.quatevo.old_lib.objects.udf.DocumentUDFLines;
import il.co.quatevo.old_lib.objects.udf.ItemUDFAll;
import il.co.quatevo.old_lib.objects.udf.UDF1TableMain;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface UdfApi {
    @POST("UDF1Table")
    Call<UDF1TableMain.MainUdfJsonResponse> getMainUdfList(@Body HashMap<String, Object> map);

    @POST("DocumentUDFLinesEmpty")
    Call<DocumentUDFLines.EmptyUdfJsonResponse> getEmptyUdfList(@Body HashMap<String, Object> map);

    @POST("ItemUDF_ALL")
    Call<ItemUDFAll> getItemUdfValues(@Body HashMap<String, Object> map);
}
