package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A service-call status (an entry of the ServiceCallsTypesList reply's "sc_types"), shown in the
 * status spinner by its name.
 */
public class StatusObject extends ESObject {

    private int StatusCode;
    private String StatusName;

    public int getStatusCode() {
        return StatusCode;
    }

    public void setStatusCode(int statusCode) {
        StatusCode = statusCode;
    }

    public String getStatusName() {
        return StatusName;
    }

    public void setStatusName(String statusName) {
        StatusName = statusName;
    }

    /**
     * Reads "StatusID" and "StatusName", the keys a service call uses for its status.
     */
    @Override
    public boolean parcelJSONObject(String jsonStr) {
        try {
            JSONObject object = new JSONObject(jsonStr);
            StatusCode = object.getInt("StatusID");
            StatusName = object.getString("StatusName");
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    @Override
    public JSONObject createJSONObject() {
        return null;
    }

    @Override
    public ContentValues getContentValues() {
        return null;
    }

    @Override
    public String toString() {
        return StatusName;
    }
}
