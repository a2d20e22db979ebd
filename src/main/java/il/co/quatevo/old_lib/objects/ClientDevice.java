/*
 * Describes a client device by its device id, a token and an optional group name. createJSONObject
 * sends all three as one JSON object under the same key names as the fields.
 */
package il.co.quatevo.old_lib.objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientDevice {

    //region Memebers
    private String device_id;
    private String firebase_token;
    private String group_name;
    //endregion

    public ClientDevice() {
    }

    /**
     * Leaves group_name null. Because org.json drops keys whose value is null, createJSONObject
     * then emits only device_id and firebase_token.
     */
    public ClientDevice(String device_id, String firebase_token) {
        this.device_id = device_id;
        this.firebase_token = firebase_token;
    }

    public ClientDevice(String device_id, String firebase_token, String group_name) {
        this.device_id = device_id;
        this.firebase_token = firebase_token;
        this.group_name = group_name;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getFirebase_token() {
        return firebase_token;
    }

    public void setFirebase_token(String firebase_token) {
        this.firebase_token = firebase_token;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public JSONObject createJSONObject(){
        JSONObject object = new JSONObject();

        // On a JSONException the trace is printed and the object built so far is returned rather
        // than null.
        try {
            object.put("device_id", device_id);
            object.put("firebase_token", firebase_token);
            object.put("group_name", group_name);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return  object;
    }
}
