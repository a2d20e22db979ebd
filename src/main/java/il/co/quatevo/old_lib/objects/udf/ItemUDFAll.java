/*
 * Gson reads one response into this object: field descriptions under "FieldsDetails", per-item
 * values under "FieldsValues" and an error under "Error". Absent keys leave the matching field
 * null.
 */
package il.co.quatevo.old_lib.objects.udf;

import com.google.gson.annotations.SerializedName;

import il.co.quatevo.old_lib.objects.ErrorObject;

import java.util.List;

public class ItemUDFAll {

    @SerializedName("FieldsDetails")
    public List<FieldsDetails> FieldsDetails;

    @SerializedName("FieldsValues")
    public List<FieldsValues> FieldsValues;

    @SerializedName("Error")
    private ErrorObject.Error error;

    public ErrorObject.Error getError() {
        return error;
    }
}
