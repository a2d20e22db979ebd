/*
 * Holds a sales opportunity source with an id, a name and a CloPrcnt value. parcelJSONObject fills
 * it from JSON, and toString shows it by its name. The JSON and ContentValues builders return
 * null.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class SalesOppSource extends ESObject {
    private int Id;
    private String Name;
    private double CloPrcnt;


    public SalesOppSource() {
    }

    public SalesOppSource(int id, String name, double cloPrcnt) {
        Id = id;
        Name = name;
        CloPrcnt = cloPrcnt;
    }

    /**
     * CloPrcnt stays 0 with this constructor.
     */
    public SalesOppSource(int id, String name) {
        Id = id;
        Name = name;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }


    public double getCloPrcnt() {
        return CloPrcnt;
    }

    public void setCloPrcnt(double cloPrcnt) {
        CloPrcnt = cloPrcnt;
    }

    @Override
    public String toString() {
        return Name;
    }

    @Override
    public boolean parcelJSONObject(String jsonStr) {
        try {

            JSONObject jsonObject = new JSONObject(jsonStr);
            Id = jsonObject.getInt("Id");
            Name = jsonObject.getString("Name");
            // CloPrcnt is optional; when it is absent, the previous value is kept, which is 0 on a
            // fresh object. A missing Id or Name makes the parse return false.
            if (jsonObject.has("CloPrcnt")) {
                CloPrcnt = jsonObject.getDouble("CloPrcnt");
            }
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
}
