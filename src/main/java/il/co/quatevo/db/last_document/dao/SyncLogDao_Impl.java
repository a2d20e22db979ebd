/*
 * Implements SyncLogDao on Room. An insertion adapter writes SyncLog fields into the SyncLog
 * table, a shared statement deletes 500 rows, and cursor queries count the rows and read them
 * back. insertNewLog opens an outer transaction and then runs the inherited logic, so its
 * countLogs, deleteFirst500Logs and insertLog calls happen inside it and the count check, trim and
 * insert commit as one unit. Each write method also begins its own transaction. On Android a
 * nested transaction commits only with the outermost one, and a failure at any level rolls back
 * the whole.
 */
package il.co.quatevo.db.last_document.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import il.co.quatevo.sync_service.service.SyncLog;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class SyncLogDao_Impl extends SyncLogDao {
  private final RoomDatabase __db;
  private final EntityInsertionAdapter<SyncLog> __insertionAdapterOfSyncLog;
  private final SharedSQLiteStatement __preparedStmtOfDeleteFirst500Logs;
  public SyncLogDao_Impl(RoomDatabase __db) {
    this.__db = __db;

    this.__insertionAdapterOfSyncLog = new EntityInsertionAdapter<SyncLog>(__db) {
      @Override
      public String createQuery() {
        // Field names differ from the columns: DateAndTime goes to Time and ErrorCode goes to
        // Error_Code. nullif(?, 0) writes an _id of 0 as NULL, and OR ABORT makes a constraint
        // violation throw.
        return "INSERT OR ABORT INTO `SyncLog` (`_id`,`Time`,`Error_Code`,`Message`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SyncLog value) {
        stmt.bindLong(1, value._id);
        if (value.DateAndTime == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.DateAndTime);
        }
        if (value.ErrorCode == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.ErrorCode);
        }
        if (value.Message == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.Message);
        }
      }
    };
    this.__preparedStmtOfDeleteFirst500Logs = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes the rows with the 500 smallest _id values. With fewer than 500 rows the subquery
        // selects all of them, so the table empties.
        final String _query = "delete from SyncLog where _id in (select _id from SyncLog order by _id limit 500)";
        return _query;
      }
    };
  }

  @Override
  void insertLog(final SyncLog log) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSyncLog.insert(log);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertNewLog(final SyncLog log) {
    __db.beginTransaction();
    try {
      super.insertNewLog(log);
      __db.setTransactionSuccessful();
    } finally {
      // If super.insertNewLog throws, setTransactionSuccessful is skipped and the trim is undone
      // along with the insert.
      __db.endTransaction();
    }
  }

  @Override
  void deleteFirst500Logs() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFirst500Logs.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction, so the compiled statement returns for reuse even if the
      // delete fails.
      __preparedStmtOfDeleteFirst500Logs.release(_stmt);
    }
  }

  @Override
  public List<SyncLog> getAllSyncLogs() {
    final String _sql = "select * from SyncLog order by _id desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfDateAndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "Time");
      final int _cursorIndexOfErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "Error_Code");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "Message");
      // Rows arrive in descending _id order, so ids 1, 2, 3 give the list 3, 2, 1, and an empty
      // table gives an empty list.
      final List<SyncLog> _result = new ArrayList<SyncLog>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SyncLog _item;
        _item = new SyncLog();
        _item._id = _cursor.getInt(_cursorIndexOfId);
        _item.DateAndTime = _cursor.getString(_cursorIndexOfDateAndTime);
        _item.ErrorCode = _cursor.getString(_cursorIndexOfErrorCode);
        _item.Message = _cursor.getString(_cursorIndexOfMessage);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  int countLogs() {
    final String _sql = "select count(_id) from SyncLog";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // A COUNT without GROUP BY always yields one row, so the 0 fallback only covers a cursor
      // that somehow has no rows.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
