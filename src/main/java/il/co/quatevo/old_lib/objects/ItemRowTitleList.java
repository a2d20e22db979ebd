/*
 * Response wrapper that fills a list of ItemRowTitle entries. parcelJSONObject rejects the
 * response unless Error.ErrorCode is 0, then appends one parsed entry per element of "Fields". The
 * Gson annotations map the same keys, and Gson is the only thing that fills the error field.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemRowTitleList extends ESObject {
    @SerializedName("Fields")
    private List<ItemRowTitle> Fields;

    @SerializedName("Error")
    private ErrorObject.Error error;

    /**
     * The list starts empty so parsing can append without a null check.
     */
    public ItemRowTitleList() {
        Fields = new ArrayList<>();
    }

    public ErrorObject.Error getError() {
        return error;
    }

    public List<ItemRowTitle> getFields() {
        return Fields;
    }

    public void setFields(List<ItemRowTitle> fields) {
        Fields = fields;
    }

    @Override
    public boolean parcelJSONObject(String JSONString) {
        try {
            JSONObject root = new JSONObject(JSONString);
            int errorcode = root.getJSONObject("Error").getInt("ErrorCode");
            if (errorcode != 0) return false;
            JSONArray headerTitleJson = root.getJSONArray("Fields");
            for (int i = 0; i < headerTitleJson.length(); i++) {
                ItemRowTitle headerTitle = new ItemRowTitle();
                // The entry is added even if its own parse returns false, so it may hold null or
                // default fields.
                headerTitle.parcelJSONObject(headerTitleJson.getJSONObject(i).toString());
                Fields.add(headerTitle);
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Neither a JSON form nor content values are built for this wrapper.
     */
    @Override
    public JSONObject createJSONObject() {
        return null;
    }

    @Override
    public ContentValues getContentValues() {
        return null;
    }
}
