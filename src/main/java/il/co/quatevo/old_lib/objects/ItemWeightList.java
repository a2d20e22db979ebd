/*
 * Gson target for a weight-unit response: "WeightList" maps to itemWeightList and "Error" to
 * error. Without Gson or the setter, the list stays empty and error stays null, since no manual
 * parser exists here.
 */
package il.co.quatevo.old_lib.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ItemWeightList implements Serializable {

    @SerializedName("WeightList")
    List<ItemWeight> itemWeightList;

    @SerializedName("Error")
    private ErrorObject.Error error;


    public ItemWeightList(){
        itemWeightList = new ArrayList<>();
    }

    public List<ItemWeight> getItemWeightList() {
        return itemWeightList;
    }

    public void setItemWeightList(List<ItemWeight> itemWeightList) {
        this.itemWeightList = itemWeightList;
    }

    public ErrorObject.Error getError() {
        return error;
    }
}
