/*
 * Passes the query straight to the database and returns its open Cursor unread; the caller
 * iterates it and closes it when done.
 */
package il.co.quatevo.db.QuateVo.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteQuery;

public final class GeneralDao_Impl extends GeneralDao {
  private final RoomDatabase __db;

  public GeneralDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public Cursor customQuery(SupportSQLiteQuery query) {
    return __db.query(query);
  }
}
