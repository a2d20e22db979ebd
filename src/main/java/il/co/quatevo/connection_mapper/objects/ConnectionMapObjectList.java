/*
 * Holds the connection-map entries parsed from a server response and hands them to MapPainter,
 * which lays them out and reads and writes each entry's view. parcelJSONObject appends to the
 * current list rather than replacing it, so a second call on the same instance adds to the entries
 * of the first.
 */
package il.co.quatevo.connection_mapper.objects;

import android.content.ContentValues;

import il.co.quatevo.old_lib.objects.ESObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionMapObjectList extends ESObject {

    /**
     * MapPainter reads and mutates this list in place; the one-argument constructor and setList
     * keep the caller's list object itself.
     */
    private ArrayList<ConnectionsMapObject> list;

    public ConnectionMapObjectList() {
        this.list = new ArrayList<ConnectionsMapObject>();
    }

    public ConnectionMapObjectList(ArrayList<ConnectionsMapObject> list) {
        this.list = list;
    }

    public ArrayList<ConnectionsMapObject> getList() {
        return list;
    }

    public void setList(ArrayList<ConnectionsMapObject> list) {
        this.list = list;
    }

    @Override
    public boolean parcelJSONObject(String json) {
        try {
            JSONObject object = new JSONObject(json);
            // A missing "Error" object or ErrorCode throws JSONException and returns false, as
            // does any non-zero code; entries are read only from "tree".
            if (object.getJSONObject("Error").getInt("ErrorCode") != 0)
                return false;
            JSONArray arr = object.getJSONArray("tree");
            for (int i = 0; i < arr.length(); i++) {
                ConnectionsMapObject data = new ConnectionsMapObject();
                // An entry that fails its own parse rejects the response and is not added.
                if (!data.parcelJSONObject(arr.getJSONObject(i).toString()))
                    return false;
                // Entries added before a later failing one stay in the list even though false is
                // returned.
                list.add(data);
            }

        } catch (JSONException e) {
            return false;
        }
        return true;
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
