/*
 * Runs the three PriceListListDao queries on one RoomDatabase: it acquires a RoomSQLiteQuery,
 * binds the code if there is one, and reads the cursor through DBUtil.query. All three map the
 * same six columns into PriceListListObject in the same way. The two single-row lookups take the
 * first row or return null, and the table read builds a list. Cursor and query are always closed
 * and released in finally, even when mapping throws.
 */
package il.co.quatevo.db.QuateVo.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import il.co.quatevo.old_lib.objects.PriceListListObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only the database, with no write adapters, because every method here only reads.
 */
public final class PriceListListDao_Impl extends PriceListListDao {
  private final RoomDatabase __db;

  public PriceListListDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public PriceListListObject getPriceListName(String priceListCode) {
    final String _sql = "select * from PriceListList where PriceListCode = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null code binds NULL, which "= ?" never matches, so the method then returns null.
    if (priceListCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, priceListCode);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are resolved by name once per query; if select * lacks any of the six columns,
      // getColumnIndexOrThrow throws before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfPriceListCode = CursorUtil.getColumnIndexOrThrow(_cursor, "PriceListCode");
      final int _cursorIndexOfPriceListName = CursorUtil.getColumnIndexOrThrow(_cursor, "PriceListName");
      final int _cursorIndexOfUpdateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "update_date");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfIsIncludeVat = CursorUtil.getColumnIndexOrThrow(_cursor, "isIncludeVat");
      final PriceListListObject _result;
      // Only the first row is mapped; with no ORDER BY, which of several rows sharing a code comes
      // back is up to SQLite.
      if(_cursor.moveToFirst()) {
        _result = new PriceListListObject();
        _result._id = _cursor.getInt(_cursorIndexOfId);
        _result.PriceListCode = _cursor.getString(_cursorIndexOfPriceListCode);
        _result.PriceListName = _cursor.getString(_cursorIndexOfPriceListName);
        _result.update_date = _cursor.getString(_cursorIndexOfUpdateDate);
        _result.update_time = _cursor.getString(_cursorIndexOfUpdateTime);
        _result.isIncludeVat = _cursor.getInt(_cursorIndexOfIsIncludeVat);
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
  public List<PriceListListObject> getPriceListListTable() {
    final String _sql = "select * from PriceListList";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfPriceListCode = CursorUtil.getColumnIndexOrThrow(_cursor, "PriceListCode");
      final int _cursorIndexOfPriceListName = CursorUtil.getColumnIndexOrThrow(_cursor, "PriceListName");
      final int _cursorIndexOfUpdateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "update_date");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfIsIncludeVat = CursorUtil.getColumnIndexOrThrow(_cursor, "isIncludeVat");
      // Capacity comes from the row count so the list never regrows; an empty table yields an
      // empty list, never null.
      final List<PriceListListObject> _result = new ArrayList<PriceListListObject>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits every row once in cursor
      // order.
      while(_cursor.moveToNext()) {
        final PriceListListObject _item;
        _item = new PriceListListObject();
        _item._id = _cursor.getInt(_cursorIndexOfId);
        _item.PriceListCode = _cursor.getString(_cursorIndexOfPriceListCode);
        _item.PriceListName = _cursor.getString(_cursorIndexOfPriceListName);
        _item.update_date = _cursor.getString(_cursorIndexOfUpdateDate);
        _item.update_time = _cursor.getString(_cursorIndexOfUpdateTime);
        _item.isIncludeVat = _cursor.getInt(_cursorIndexOfIsIncludeVat);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public PriceListListObject getLastDateSyncByPriceListList(int priceListCode) {
    final String _sql = "select * from  PriceListList where PriceListCode = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int code is bound as a long, whereas getPriceListName binds a String; otherwise the two
    // methods map rows identically.
    _statement.bindLong(_argIndex, priceListCode);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfPriceListCode = CursorUtil.getColumnIndexOrThrow(_cursor, "PriceListCode");
      final int _cursorIndexOfPriceListName = CursorUtil.getColumnIndexOrThrow(_cursor, "PriceListName");
      final int _cursorIndexOfUpdateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "update_date");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfIsIncludeVat = CursorUtil.getColumnIndexOrThrow(_cursor, "isIncludeVat");
      final PriceListListObject _result;
      // First row only, or null when no row has this code.
      if(_cursor.moveToFirst()) {
        _result = new PriceListListObject();
        _result._id = _cursor.getInt(_cursorIndexOfId);
        _result.PriceListCode = _cursor.getString(_cursorIndexOfPriceListCode);
        _result.PriceListName = _cursor.getString(_cursorIndexOfPriceListName);
        _result.update_date = _cursor.getString(_cursorIndexOfUpdateDate);
        _result.update_time = _cursor.getString(_cursorIndexOfUpdateTime);
        _result.isIncludeVat = _cursor.getInt(_cursorIndexOfIsIncludeVat);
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
