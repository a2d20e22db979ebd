/*
 * Runs caller-built SQL and returns the raw Cursor, which the caller must close.
 */
package il.co.quatevo.db.QuateVo.dao;

import android.database.Cursor;

import androidx.room.Dao;
import androidx.room.RawQuery;
import androidx.sqlite.db.SupportSQLiteQuery;

@Dao
public abstract class GeneralDao {
    @RawQuery
    public abstract Cursor customQuery(SupportSQLiteQuery query);
}
