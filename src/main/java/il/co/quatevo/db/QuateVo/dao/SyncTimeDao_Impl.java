/*
 * Runs the bp_last_sync lookup declared in SyncTimeDao against a given RoomDatabase. It binds the
 * card code into a pooled statement, maps the first matching row's five columns into a
 * bp_last_sync object, then closes the cursor and releases the statement in a finally block.
 */
package il.co.quatevo.db.QuateVo.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import il.co.quatevo.db.QuateVo.entities.bp_last_sync;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SyncTimeDao_Impl extends SyncTimeDao {
  private final RoomDatabase __db;

  public SyncTimeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  // Returns null when no row matches, and also whenever code is null, because card_code = NULL is
  // never true in SQL. With several matches only the first row the cursor yields is returned.
  @Override
  public bp_last_sync getConvertedBPLastSync(String code) {
    final String _sql = "select * from bp_last_sync where card_code = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (code == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, code);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each name lookup throws if its column is missing, before any field is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfCardCode = CursorUtil.getColumnIndexOrThrow(_cursor, "card_code");
      final int _cursorIndexOfLastSync = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSync");
      final int _cursorIndexOfBpItemHistory = CursorUtil.getColumnIndexOrThrow(_cursor, "bp_item_history");
      final int _cursorIndexOfBpSpecialPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "bp_special_price");
      final bp_last_sync _result;
      if(_cursor.moveToFirst()) {
        _result = new bp_last_sync();
        _result._id = _cursor.getInt(_cursorIndexOfId);
        _result.cardCode = _cursor.getString(_cursorIndexOfCardCode);
        _result.lastSync = _cursor.getString(_cursorIndexOfLastSync);
        _result.bpItemHistory = _cursor.getString(_cursorIndexOfBpItemHistory);
        _result.bpSpecialPrice = _cursor.getString(_cursorIndexOfBpSpecialPrice);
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
