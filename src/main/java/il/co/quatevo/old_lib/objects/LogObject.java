/*
 * Models one log entry made of a time stamp, a message and a device id. The Context constructor
 * fills the stamp from the current clock and the device id from Android's secure settings. The
 * entry converts to a JSON object, which LogObjectList uses to build its payload, is read back
 * from JSON, and maps to ContentValues under the same three keys.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;
import android.content.Context;
import android.provider.Settings;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class LogObject extends ESObject {
    private String time_stamp;
    private String message;
    private String device_id;

    public LogObject() {
    }

    public LogObject(Context context, String message) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so one is added; January gives 1.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        // No part is zero-padded, and the date and time are joined by two spaces, a comma and two
        // spaces; for example, hour 9, minute 7, second 3 becomes "9 : 7 : 3".
        setTime_stamp(day + "-" + month + "-" + year + "  ,  " + hour + " : " + minute + " : " + second);
        // This fallback survives only when the lookup throws, for example with a null context; if
        // the lookup returns null, the device id becomes null.
        String deviceId = "no_id";
        try {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        setDevice_id(deviceId);
        setMessage(message);
    }

    public LogObject(String time_stamp, String message, String device_id) {
        this.time_stamp = time_stamp;
        this.message = message;
        this.device_id = device_id;
    }

    public String getTime_stamp() {
        return time_stamp;
    }

    public void setTime_stamp(String time_stamp) {
        this.time_stamp = time_stamp;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    @Override
    public JSONObject createJSONObject() {
        JSONObject JSON = new JSONObject();
        try {
            // With org.json, putting a null value removes the key, so an entry with a null message
            // yields an object without "message", which parcelJSONObject would then reject.
            JSON.put("time_stamp", time_stamp);
            JSON.put("message", message);
            JSON.put("device_id", device_id);
            return JSON;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public boolean parcelJSONObject(String JSON) {
        try
        {
            // All three keys are required; the first one missing returns false, leaving any fields
            // already read overwritten.
            JSONObject jsonObject = new JSONObject(JSON);
            time_stamp = jsonObject.getString("time_stamp");
            message = jsonObject.getString("message");
            device_id = jsonObject.getString("device_id");
        }
        catch (JSONException w)
        {
            return false;
        }

        return true;
    }

    @Override
    public ContentValues getContentValues() {
        // The keys match the JSON keys, so a stored row and a serialized entry use the same names.
        ContentValues cv = new ContentValues();
        cv.put("time_stamp", time_stamp);
        cv.put("message", message);
        cv.put("device_id", device_id);
        return cv;
    }
}
