/*
 * Fetches the Item_weight row whose unit_code equals the given number and maps its three columns
 * onto an ItemWeight, or returns null when no row matches.
 */
package il.co.quatevo.db.QuateVo.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import il.co.quatevo.old_lib.objects.ItemWeight;

public final class ItemWeightDao_Impl extends ItemWeightDao {
  private final RoomDatabase __db;

  public ItemWeightDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public ItemWeight getWeightUnit(int unitCode) {
    final String _sql = "select * from Item_weight where unit_code = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int code is bound as a long, which is the integer bind the statement offers; position 1
    // fills the single ? in the query.
    _statement.bindLong(_argIndex, unitCode);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUnitCode = CursorUtil.getColumnIndexOrThrow(_cursor, "unit_code");
      final int _cursorIndexOfUnitDisply = CursorUtil.getColumnIndexOrThrow(_cursor, "unit_display");
      final int _cursorIndexOfUnitName = CursorUtil.getColumnIndexOrThrow(_cursor, "unit_name");
      final ItemWeight _result;
      // Only the first row is read, and any further rows with the same code are ignored; no row
      // gives null rather than an empty object.
      if(_cursor.moveToFirst()) {
        _result = new ItemWeight();
        final int _tmpUnitCode;
        _tmpUnitCode = _cursor.getInt(_cursorIndexOfUnitCode);
        _result.UnitCode = _tmpUnitCode;
        final String _tmpUnitDisply;
        _tmpUnitDisply = _cursor.getString(_cursorIndexOfUnitDisply);
        _result.UnitDisply = _tmpUnitDisply;
        final String _tmpUnitName;
        _tmpUnitName = _cursor.getString(_cursorIndexOfUnitName);
        _result.UnitName = _tmpUnitName;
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
