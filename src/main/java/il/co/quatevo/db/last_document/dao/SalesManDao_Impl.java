/*
 * Reads and writes SalesMan rows for the SalesManDao contract through Room's SQLite helpers.
 * Inserts go through an insertion adapter that binds each field to a fixed INSERT statement, and
 * clearing reuses one shared DELETE statement. Reads map cursor columns back onto new SalesMan
 * objects by name. Every write runs inside a database transaction that commits only when the
 * statement finishes without throwing.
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

import il.co.quatevo.old_lib.objects.SalesMan;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class SalesManDao_Impl extends SalesManDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SalesMan> __insertionAdapterOfSalesMan;

  private final SharedSQLiteStatement __preparedStmtOfClearSalesMan;

  public SalesManDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSalesMan = new EntityInsertionAdapter<SalesMan>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR ABORT makes a constraint violation, such as a duplicate _id, throw and undo
        // this statement. nullif(?, 0) writes an _id of 0 as NULL, so an unset id of 0 is not
        // stored as key 0.
        return "INSERT OR ABORT INTO `SalesMan` (`_id`,`slpCode`,`slpName`,`Locked`,`activeUser`,`password`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SalesMan value) {
        stmt.bindLong(1, value._id);
        stmt.bindLong(2, value.slpCode);
        if (value.slpName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.slpName);
        }
        if (value.Locked == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.Locked);
        }
        final int _tmp;
        // The boolean is stored as an integer, true as 1 and false as 0, which is what the
        // activeUser = 1 filter in getActiveSalesMan matches.
        _tmp = value.activeUser ? 1 : 0;
        stmt.bindLong(5, _tmp);
        if (value.password == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.password);
        }
      }
    };
    this.__preparedStmtOfClearSalesMan = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from SalesMan";
        return _query;
      }
    };
  }

  @Override
  void insertSalesMan(final SalesMan man) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSalesMan.insert(man);
      __db.setTransactionSuccessful();
    } finally {
      // If setTransactionSuccessful has not run, endTransaction rolls back, so a failed insert
      // leaves the table unchanged.
      __db.endTransaction();
    }
  }

  @Override
  public void insertSalesManPasswordRow(final SalesMan sp) {
    // Wraps the inherited implementation in one transaction, so all the writes it makes commit
    // together or, if it throws, none do.
    __db.beginTransaction();
    try {
      super.insertSalesManPasswordRow(sp);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void clearSalesMan() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in finally after
    // endTransaction, so it goes back for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearSalesMan.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearSalesMan.release(_stmt);
    }
  }

  @Override
  public List<SalesMan> getSalesManPasswordList() {
    final String _sql = "select * from SalesMan";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop, and a missing column throws
      // instead of reading the wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfSlpCode = CursorUtil.getColumnIndexOrThrow(_cursor, "slpCode");
      final int _cursorIndexOfSlpName = CursorUtil.getColumnIndexOrThrow(_cursor, "slpName");
      final int _cursorIndexOfLocked = CursorUtil.getColumnIndexOrThrow(_cursor, "Locked");
      final int _cursorIndexOfActiveUser = CursorUtil.getColumnIndexOrThrow(_cursor, "activeUser");
      final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
      // Capacity is preset to the row count, and an empty table yields an empty list rather than
      // null.
      final List<SalesMan> _result = new ArrayList<SalesMan>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SalesMan _item;
        _item = new SalesMan();
        _item._id = _cursor.getInt(_cursorIndexOfId);
        _item.slpCode = _cursor.getInt(_cursorIndexOfSlpCode);
        _item.slpName = _cursor.getString(_cursorIndexOfSlpName);
        _item.Locked = _cursor.getString(_cursorIndexOfLocked);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfActiveUser);
        // Any nonzero value reads as true, so both 1 and 2 give an active user.
        _item.activeUser = _tmp != 0;
        _item.password = _cursor.getString(_cursorIndexOfPassword);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public SalesMan getActiveSalesMan() {
    // There is no ORDER BY, so when several rows have activeUser = 1 the one returned is whichever
    // SQLite yields first.
    final String _sql = "select * from SalesMan where activeUser = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfSlpCode = CursorUtil.getColumnIndexOrThrow(_cursor, "slpCode");
      final int _cursorIndexOfSlpName = CursorUtil.getColumnIndexOrThrow(_cursor, "slpName");
      final int _cursorIndexOfLocked = CursorUtil.getColumnIndexOrThrow(_cursor, "Locked");
      final int _cursorIndexOfActiveUser = CursorUtil.getColumnIndexOrThrow(_cursor, "activeUser");
      final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
      final SalesMan _result;
      // Only the first row is mapped, and when no row matches the method returns null, so callers
      // must handle that case.
      if(_cursor.moveToFirst()) {
        _result = new SalesMan();
        _result._id = _cursor.getInt(_cursorIndexOfId);
        _result.slpCode = _cursor.getInt(_cursorIndexOfSlpCode);
        _result.slpName = _cursor.getString(_cursorIndexOfSlpName);
        _result.Locked = _cursor.getString(_cursorIndexOfLocked);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfActiveUser);
        _result.activeUser = _tmp != 0;
        _result.password = _cursor.getString(_cursorIndexOfPassword);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
