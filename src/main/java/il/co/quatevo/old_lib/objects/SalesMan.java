/*
 * Represents a salesperson with a code, a name, a Locked flag string, a password and an
 * active-user flag. JSON covers only the code, name and Locked, in both directions.
 * getContentValues also carries password and activeUser for a database row; neither form includes
 * _id or checked.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class SalesMan implements Serializable {
    public int _id;
    /**
     * saleperson ID
     */
    public int slpCode;
    /**
     * saleperson Name
     */
    public String slpName;
    public String Locked;
    public String password;
    /**
     * Defaults to false; only the five-argument constructor or the setter changes it.
     */
    public boolean activeUser = false;
    @SuppressWarnings("FieldCanBeLocal")
    private boolean checked;

    public SalesMan() {

    }

    public SalesMan(int slpCode, String slpName, String locked, String password, boolean active) {
        this.slpCode = slpCode;
        this.slpName = slpName;
        this.Locked = locked;
        this.password = password;
        this.activeUser = active;
    }

    public boolean isActiveUser() {
        return activeUser;
    }

    public void setActiveUser(boolean activeUser) {
        this.activeUser = activeUser;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getSlpCode() {
        return slpCode;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setSlpCode(int slpCode) {
        this.slpCode = slpCode;
    }

    public String getSlpName() {
        return slpName;
    }

    public void setSlpName(String slpName) {
        this.slpName = slpName;
    }

    public String getLocked() {
        return Locked;
    }

    public void setLocked(String Locked) {
        this.Locked = Locked;
    }


    /**
     * Returns null rather than a partial object if any put fails; password and activeUser are
     * never sent.
     */
    public JSONObject createJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("slpCode", slpCode);
            jsonObject.put("slpName", slpName);
            jsonObject.put("Locked", Locked);
            return jsonObject;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * All three keys are required and are read in order, so if Locked is missing, slpCode and
     * slpName are already replaced when false comes back; password, activeUser and _id keep their
     * values.
     */
    public boolean parcelJSONObject(String jsonStr) {
        try {

            JSONObject jsonObject = new JSONObject(jsonStr);
            slpCode = jsonObject.getInt("slpCode");
            slpName = jsonObject.getString("slpName");
            Locked = jsonObject.getString("Locked");

            return true;
        } catch (JSONException e) {
            return false;
        }

    }

    /**
     * Column names match the field names; _id and checked are omitted, so the map holds five
     * values.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("slpCode", slpCode);
        values.put("slpName", slpName);
        values.put("Locked", Locked);
        values.put("password", password);
        values.put("activeUser", activeUser);
        return values;
    }

    @Override
    public String toString() {
        // String conversion yields slpName, which is null until it is set.
        return slpName;
    }
}
