/*
 * Describes an item group by code, name and locked flag, plus a local row id and an active flag.
 * It converts to and from JSON with the server's key names and to ContentValues for the local
 * table. The negative constants are fixed codes outside the group data itself.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemGroup implements Serializable{

    /**
     * Fixed negative codes; this class never assigns or compares them itself.
     */
    public static final int ALL_ITEMS = -1;
    public static final int SPECIAL_PRICE_FOR_BP = -2;
    public static final int ITEMS_PROPERTY = -3;
    public static final int ITEMS_QUERIES = -4;

    public int _id;
    public int ItmsGrpCod;
    public String ItmsGrpNam;
    public String Locked;
    public boolean isActive;

    public ItemGroup(){

    }

    public ItemGroup(int _id,int ItmsGrpCod, String ItmsGrpNam, String Locked){
        this._id = _id;
        this.ItmsGrpCod = ItmsGrpCod;
        this.ItmsGrpNam = ItmsGrpNam;
        this.Locked = Locked;
    }

    public ItemGroup(int ItmsGrpCod, String ItmsGrpNam){
        this.ItmsGrpCod = ItmsGrpCod;
        this.ItmsGrpNam = ItmsGrpNam;
    }


    public ItemGroup(String ItmsGrpNam){
        this.ItmsGrpNam = ItmsGrpNam;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public int getItmsGrpCod() {
        return ItmsGrpCod;
    }

    public void setItmsGrpCod(int itmsGrpCod) {
        ItmsGrpCod = itmsGrpCod;
    }

    public String getItmsGrpNam() {
        return ItmsGrpNam;
    }

    public void setItmsGrpNam(String itmsGrpNam) {
        ItmsGrpNam = itmsGrpNam;
    }

    public String getLocked() {
        return Locked;
    }

    public void setLocked(String locked) {
        Locked = locked;
    }

    /**
     * Unlike Item's writers, an exception here is printed and the partly filled object is still
     * returned, never null. A null name or Locked leaves its key out.
     */
    public JSONObject createJSONObject(){
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("ItmsGrpCod",ItmsGrpCod);
            jsonObject.put("ItmsGrpNam",ItmsGrpNam);
            jsonObject.put("Locked",Locked);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * All three keys are required. A missing one returns false after any earlier fields were
     * already overwritten, and _id and isActive are never touched.
     */
    public boolean parcelJSONObject(String jItemGroup){
        try {
            JSONObject json = new JSONObject(jItemGroup);

            this.ItmsGrpCod = json.getInt("ItmsGrpCod");
            this.ItmsGrpNam = json.getString("ItmsGrpNam");
            this.Locked = json.getString("Locked");

            return true;

        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Column names are kept exactly as written, including "groupe_code". _id and isActive are not
     * stored.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("groupe_code",ItmsGrpCod);
        values.put("group_name" ,ItmsGrpNam);
        values.put("Locked",Locked);

        return values;
    }

    /**
     * Returns only the group name, or null if it was never set.
     */
    @Override
    public String toString() {
        return getItmsGrpNam();
    }
}
