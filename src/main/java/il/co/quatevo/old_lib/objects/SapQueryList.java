/*
 * Describes a saved query by its id, its name and its list of QueryFields, all filled by
 * parcelJSONObject from one JSON object. viewChild is not part of the JSON; it starts false and
 * changes only through its setter.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SapQueryList extends ESObject implements Serializable {
    private ArrayList<QueryFields> queryFieldsArrayList;
    private int queryID;
    private String queryName;
    private boolean viewChild=false;

    public void setViewChild(boolean viewChild) {
        this.viewChild = viewChild;
    }

    public boolean isViewChild() {
        return viewChild;
    }

    /**
     * Null until parcelJSONObject has run, since no constructor creates the list.
     */
    public ArrayList<QueryFields> getQueryFieldsArrayList() {
        return queryFieldsArrayList;
    }

    public int getQueryID() {
        return queryID;
    }

    public void setQueryID(int queryID) {
        this.queryID = queryID;
    }

    public String getQueryName() {
        return queryName;
    }

    public void setQueryName(String queryName) {
        this.queryName = queryName;
    }

    @Override
    public boolean parcelJSONObject(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            queryFieldsArrayList = new ArrayList<>();
            // QueryFields, QueryID and QueryName are all required, and each array element must be
            // an object, or the whole parse returns false.
            JSONArray jsonArray = jsonObject.getJSONArray("QueryFields");

            for (int i = 0; i < jsonArray.length(); i++) {
                QueryFields queryFields = new QueryFields();
                if (queryFields.parcelJSONObject(jsonArray.getJSONObject(i).toString())) {
                    queryFieldsArrayList.add(queryFields);
                }
            }
            // Read after the list is rebuilt, so a missing QueryID leaves the new field list
            // paired with the old id and name.
            queryID = jsonObject.getInt("QueryID");
            queryName = jsonObject.getString("QueryName");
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
