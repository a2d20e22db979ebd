/*
 * Holds the warehouse list and the error object that Gson fills from one server reply.
 */
package il.co.quatevo.old_lib.objects;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Filled by Gson from the WarehaouseList reply: "WhsList" and "Error".
 */
public class WarehouseList {

    @SerializedName("WhsList")
    private List<Warehouse> warehouseList;

    @SerializedName("Error")
    private ErrorObject.Error error;

    /**
     * Gson keeps this empty list when the reply lacks "WhsList", so getWarehouseList then returns
     * an empty list rather than null.
     */
    public WarehouseList() {
        warehouseList = new ArrayList<>();
    }

    public List<Warehouse> getWarehouseList() {
        return warehouseList;
    }

    public ErrorObject.Error getError() {
        return error;
    }
}
