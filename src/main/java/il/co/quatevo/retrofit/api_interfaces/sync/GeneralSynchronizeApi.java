/*
 * Declares one Retrofit call per lookup list. Each one POSTs a caller-built map as the JSON body
 * to a path relative to the Retrofit base URL. It returns an unexecuted Call, so the caller
 * decides whether to execute or enqueue it and which thread handles the result.
 */
package il.co.quatevo.retrofit.api_interfaces.sync;

import il.co.quatevo.old_lib.objects.AttendedUserList;
import il.co.quatevo.old_lib.objects.BPGroupList;
import il.co.quatevo.old_lib.objects.BankList;
import il.co.quatevo.old_lib.objects.BarcodeList;
import il.co.quatevo.old_lib.objects.CreditLimitList;
import il.co.quatevo.old_lib.objects.ItemGroupList;
import il.co.quatevo.old_lib.objects.ItemRowTitleList;
import il.co.quatevo.old_lib.objects.ItemWeightList;
import il.co.quatevo.old_lib.objects.PriceListList;
import il.co.quatevo.old_lib.objects.SalesManList;
import il.co.quatevo.old_lib.objects.TerritoriesList;
import il.co.quatevo.old_lib.objects.WarehouseList;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface GeneralSynchronizeApi {
    @POST("BPGroupsList")
    Call<BPGroupList> getBPGroup(@Body HashMap<String, Object> map);

    @POST("TerritoriesList")
    Call<TerritoriesList> getTerritories(@Body HashMap<String, Object> map);

    /**
     * Paths are sent exactly as written here, including trailing underscores and spelling, so
     * editing any of these strings changes which server path is called.
     */
    @POST("SalesManList_")
    Call<SalesManList> getSalesManList(@Body HashMap<String, Object> map);

    @POST("CreditLimit_")
    Call<CreditLimitList> getCreditLimit(@Body HashMap<String, Object> map);

    @POST("Price_ListList_")
    Call<PriceListList> getPriceListList(@Body HashMap<String, Object> map);

    @POST("ItemGroups")
    Call<ItemGroupList> getItemGroupList(@Body HashMap<String, Object> map);

    @POST("ItemWeightList")
    Call<ItemWeightList> getItemWeight(@Body HashMap<String, Object> map);

    @POST("BankList")
    Call<BankList> getBankList(@Body HashMap<String, Object> map);

    /**
     * Unlike its neighbours, this call parses into the nested wrapper
     * BarcodeList.BarcodeJsonResponse rather than a top-level list class.
     */
    @POST("ItemBarCodes")
    Call<BarcodeList.BarcodeJsonResponse> getBarcodeList(@Body HashMap<String, Object> map);

    @POST("WarehaouseList")
    Call<WarehouseList> getWarehouseList(@Body HashMap<String, Object> map);

    @POST("RowTitleDescription")
    Call<ItemRowTitleList> getItemRowTitleList(@Body HashMap<String, Object> map);

    @POST("ActivityAtendedUsers")
    Call<AttendedUserList> getAttendedUserList(@Body HashMap<String, Object> map);
}
