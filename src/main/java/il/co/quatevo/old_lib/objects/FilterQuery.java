/*
 * Gson-mapped filter query with an id, an object type and a name; toString yields the name for
 * display. FilterQueriesResponse maps the FilterQueries list and the Error block of the same JSON.
 */
package il.co.quatevo.old_lib.objects;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FilterQuery {

    @SerializedName("QueryId")
    public String QueryId;

    @SerializedName("ObjType")
    public String ObjType;

    @SerializedName("QueryName")
    public String QueryName;

    /**
     * Has no SerializedName, so Gson matches it by the field name _id.
     */
    public int _id;

    @Override

    public String toString() {
        return QueryName;
    }

    public class FilterQueriesResponse {

        @SerializedName("FilterQueries")
        private List<FilterQuery> FilterQueries;

        @SerializedName("Error")
        private ErrorObject.Error error;

        public List<FilterQuery> getFilterQueryList() {
            return FilterQueries;
        }

        public void setFilterQueryList(List<FilterQuery> filterQueryList) {
            this.FilterQueries = filterQueryList;
        }

        public ErrorObject.Error getError() {
            return error;
        }
    }

}
