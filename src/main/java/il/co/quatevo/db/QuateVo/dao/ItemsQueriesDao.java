/*
 * Reads, replaces and clears the stored filter queries in the Filter_Queries table, selecting them
 * by object type, by QueryId or all at once. updateOrInsertItemQueries gives each incoming query
 * the _id of the stored query with the same QueryId, then inserts the whole list with REPLACE, so
 * an existing query keeps the id of its stored row.
 */
package il.co.quatevo.db.QuateVo.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import il.co.quatevo.old_lib.objects.FilterQuery;

import java.util.List;

@Dao
public abstract class ItemsQueriesDao {
    /**
     * Returns the queries stored for one object type, such as OITM for items.
     */
    @Query("select * from Filter_Queries where ObjType = :ObjType")
    public abstract List<FilterQuery> getItemQueries(String ObjType);

    /**
     * Uses the same filter, here for business partners (OCRD).
     */
    @Query("select * from Filter_Queries where ObjType = :ObjType")
    public abstract List<FilterQuery> getBPQueries(String ObjType);

    /**
     * Package-private; updateOrInsertItemQueries uses it to find the stored row for an incoming
     * QueryId.
     */
    @Query("select * from Filter_Queries where QueryId = :QueryId")
    abstract FilterQuery getQueryById(String QueryId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertFilterQueries(List<FilterQuery> queries);

    @Query("delete from Filter_Queries")
    public abstract void deleteFilterQueries();

    @Query("select * from Filter_Queries")
    public abstract List<FilterQuery> getAllFilterQueries();

    @Transaction
    public void updateOrInsertItemQueries(List<FilterQuery> queries) {
        // The lookups run one by one before the single REPLACE insert, and the whole method is one
        // transaction, so an id copied here cannot go stale before the insert uses it.
        for (int i = 0; i < queries.size(); i++) {
            FilterQuery query = getQueryById(queries.get(i).QueryId);
            if (queries != null && query != null)
                queries.get(i)._id = query._id;
        }
        insertFilterQueries(queries);
    }
}
