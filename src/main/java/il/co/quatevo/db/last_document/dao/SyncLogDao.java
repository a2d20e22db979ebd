/*
 * Keeps the SyncLog table bounded: insertNewLog trims old entries before each insert, and
 * getAllSyncLogs lists entries newest first by _id.
 */
package il.co.quatevo.db.last_document.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Transaction;

import il.co.quatevo.sync_service.service.SyncLog;

import java.util.List;

@Dao
public abstract class SyncLogDao {
    @Insert
    abstract void insertLog(SyncLog log);

    @Transaction
    public void insertNewLog(SyncLog log) {
        int numberOfLogs = countLogs();

        // At 1000 or more rows the 500 lowest ids are deleted, so a table of 1000 drops to 500 and
        // holds 501 after the insert.
        if (numberOfLogs >= 1000) {
            deleteFirst500Logs();
        }
        insertLog(log);
    }

    @Query("select * from SyncLog order by _id desc")
    public abstract List<SyncLog> getAllSyncLogs();

    @Query("select count(_id) from SyncLog")
    abstract int countLogs();

    @Query("delete from SyncLog where _id in (select _id from SyncLog order by _id limit 500)")
    abstract void deleteFirst500Logs();
}
