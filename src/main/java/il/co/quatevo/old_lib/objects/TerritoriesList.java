/*
 * Holds the territories list and the error object that Gson fills from one server reply.
 */
package il.co.quatevo.old_lib.objects;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Filled by Gson from the TerritoriesList reply: "TerritoriesList" and "Error".
 */
public class TerritoriesList {

    @SerializedName("TerritoriesList")
    private List<Territories> territoriesList;

    @SerializedName("Error")
    private ErrorObject.Error error;

    /**
     * Gson keeps this empty list when the reply has no "TerritoriesList" key, so
     * getTerritoriesList returns an empty list rather than null in that case.
     */
    public TerritoriesList() {
        territoriesList = new ArrayList<>();
    }

    public List<Territories> getTerritoriesList() {
        return territoriesList;
    }

    public ErrorObject.Error getError() {
        return error;
    }
}
