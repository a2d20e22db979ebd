/*
 * Stores and reads SalesMan rows through the RoomDatabase in __db. Inserts go through one
 * insertion adapter that binds six fields to an INSERT OR REPLACE statement inside a transaction.
 * updateOrInsertSalesMan wraps the parent's lookup-then-insert loop in an outer transaction, so
 * its lookups and its batch insert commit or roll back together. The two queries bind their
 * arguments to a pooled statement and map columns by name onto new SalesMan objects. They close
 * the cursor and release the statement in finally.
 */
package il.co.quatevo.db.QuateVo.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import il.co.quatevo.old_lib.objects.SalesMan;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SalesManDao_Impl extends SalesManDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SalesMan> __insertionAdapterOfSalesMan;

  public SalesManDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSalesMan = new EntityInsertionAdapter<SalesMan>(__db) {
      @Override
      public String createQuery() {
        // An _id of 0 becomes NULL through nullif, so a salesman never matched by slpCode is not
        // written under key 0, while a copied nonzero _id replaces the stored row.
        return "INSERT OR REPLACE INTO `SalesMan` (`_id`,`slpCode`,`slpName`,`Locked`,`activeUser`,`password`) VALUES (nullif(?, 0),?,?,?,?,?)";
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
        // activeUser is stored as an integer, true as 1 and false as 0; reads map any nonzero
        // value back to true.
        _tmp = value.activeUser ? 1 : 0;
        stmt.bindLong(5, _tmp);
        if (value.password == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.password);
        }
      }
    };
  }

  @Override
  void insertSalesMen(final List<SalesMan> menList) {
    __db.assertNotSuspendingTransaction();
    // One transaction covers the batch. When called from updateOrInsertSalesMan it nests inside
    // that outer transaction, so nothing commits until the outer one ends successfully.
    __db.beginTransaction();
    try {
      __insertionAdapterOfSalesMan.insert(menList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateOrInsertSalesMan(final List<SalesMan> items) {
    __db.beginTransaction();
    try {
      // The parent loop calls getSalesManByCode and insertSalesMen on this object, so both run
      // inside this transaction.
      super.updateOrInsertSalesMan(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public SalesMan getSalesManByCode(final int code) {
    final String _sql = "select * from SalesMan where slpCode = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, code);
    __db.assertNotSuspendingTransaction();
    // Query runs without copying the cursor and without a cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfSlpCode = CursorUtil.getColumnIndexOrThrow(_cursor, "slpCode");
      final int _cursorIndexOfSlpName = CursorUtil.getColumnIndexOrThrow(_cursor, "slpName");
      final int _cursorIndexOfLocked = CursorUtil.getColumnIndexOrThrow(_cursor, "Locked");
      final int _cursorIndexOfActiveUser = CursorUtil.getColumnIndexOrThrow(_cursor, "activeUser");
      final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
      final SalesMan _result;
      // If several rows share slpCode, only the first one returned is mapped. No match gives null,
      // which the parent loop treats as a new salesman.
      if (_cursor.moveToFirst()) {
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

  @Override
  public List<SalesMan> getAllSalesMan() {
    final String _sql = "select * from SalesMan";
    // There are no placeholders, so the statement is acquired with zero arguments and nothing is
    // bound.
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
      // The list is empty, never null, when the table has no rows; each row becomes a new
      // SalesMan.
      final List<SalesMan> _result = new ArrayList<SalesMan>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SalesMan _item;
        _item = new SalesMan();
        _item._id = _cursor.getInt(_cursorIndexOfId);
        _item.slpCode = _cursor.getInt(_cursorIndexOfSlpCode);
        _item.slpName = _cursor.getString(_cursorIndexOfSlpName);
        _item.Locked = _cursor.getString(_cursorIndexOfLocked);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfActiveUser);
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
}
