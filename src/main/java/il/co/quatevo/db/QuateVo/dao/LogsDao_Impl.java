/*
 * Stores, wipes and reads Logs rows in the logs table through a RoomDatabase. Each write runs
 * inside its own transaction, and that transaction is marked successful only after the statement
 * has run, so a thrown error ends it without commit. The insert adapter and the delete statement
 * are built once in the constructor and reused on every call. Each read acquires a pooled query
 * and, in a finally block, closes the cursor and releases the query.
 */
package il.co.quatevo.db.QuateVo.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import il.co.quatevo.old_lib.objects.Logs;

import java.util.ArrayList;
import java.util.List;

public final class LogsDao_Impl extends LogsDao {
  private final RoomDatabase __db;

  /**
   * Holds the INSERT OR REPLACE text and binds one Logs object's fields to its five placeholders
   * in column order.
   */
  private final EntityInsertionAdapter<Logs> __insertionAdapterOfLogs;

  /**
   * Compiled once and handed out per call by acquire; each caller must release it so the next call
   * can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllLogs;

  public LogsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLogs = new EntityInsertionAdapter<Logs>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an _id of 0 into NULL, while any other _id is inserted as given; OR REPLACE
        // removes a stored row whose unique key clashes before inserting the new one.
        return "INSERT OR REPLACE INTO `logs` (`_id`,`data`,`time`,`date`,`url`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Logs value) {
        stmt.bindLong(1, value._id);
        // Null strings go through bindNull, because bindString does not accept a null value.
        if (value.data == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.data);
        }
        if (value.time == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.time);
        }
        if (value.date == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.date);
        }
        if (value.url == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.url);
        }
      }
    };
    this.__preparedStmtOfDeleteAllLogs = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from logs";
        return _query;
      }
    };
  }

  @Override
  public void insertLogs(final Logs logs) {
    // Throws if called from inside a suspending transaction, before any work starts.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfLogs.insert(logs);
      __db.setTransactionSuccessful();
    } finally {
      // Without setTransactionSuccessful, for example when insert threw, this ends the transaction
      // and discards the write.
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllLogs() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllLogs.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction, in finally, so the shared statement returns to the pool
      // even when the delete throws.
      __preparedStmtOfDeleteAllLogs.release(_stmt);
    }
  }

  @Override
  public List<Logs> getLogs() {
    final String _sql = "select * from logs";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop; a missing column throws here
      // rather than partway through the rows.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      // Presized to the row count; an empty table yields an empty list, not null.
      final List<Logs> _result = new ArrayList<Logs>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Logs _item;
        _item = new Logs();
        _item._id = _cursor.getInt(_cursorIndexOfId);
        _item.data = _cursor.getString(_cursorIndexOfData);
        _item.time = _cursor.getString(_cursorIndexOfTime);
        _item.date = _cursor.getString(_cursorIndexOfDate);
        _item.url = _cursor.getString(_cursorIndexOfUrl);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
