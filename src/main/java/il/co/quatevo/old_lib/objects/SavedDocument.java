/*
 * Pairs an integer id with a JSONObject, both stored as given; getJsonObject returns that same
 * reference, so edits through it change the held document.
 */
package il.co.quatevo.old_lib.objects;

import org.json.JSONObject;

public class SavedDocument {
    private int _id;
    private JSONObject jsonObject;

    public SavedDocument() {
    }

    public SavedDocument(int id, JSONObject jsonObject) {
        _id = id;
        this.jsonObject = jsonObject;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }
}
