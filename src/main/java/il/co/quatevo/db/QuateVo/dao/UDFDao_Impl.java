/*
 * Implements UDFDao by binding the field id and table name into a pooled two-argument query. Each
 * result row of the udf table is mapped onto a new UDF1TableMain. The cursor is closed and the
 * query returned to the pool in a finally block, even when a column is missing.
 */
package il.co.quatevo.db.QuateVo.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import il.co.quatevo.old_lib.objects.udf.UDF1TableMain;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UDFDao_Impl extends UDFDao {
  private final RoomDatabase __db;

  public UDFDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public List<UDF1TableMain> getUDF1TableMainSpinnerList(int fieldID, String table) {
    final String _sql = "select * from udf where field_id = ? and table_name = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Placeholders are numbered from 1: fieldID fills the first and table the second.
    _statement.bindLong(_argIndex, fieldID);
    _argIndex = 2;
    // A null table is bound as NULL. Since table_name = NULL is never true in SQL, such a call
    // returns an empty list.
    if (table == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, table);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfDescr = CursorUtil.getColumnIndexOrThrow(_cursor, "descr");
      final int _cursorIndexOfFieldID = CursorUtil.getColumnIndexOrThrow(_cursor, "field_id");
      final int _cursorIndexOfFldValue = CursorUtil.getColumnIndexOrThrow(_cursor, "fld_value");
      final int _cursorIndexOfIndexID = CursorUtil.getColumnIndexOrThrow(_cursor, "index_id");
      // Columns are looked up by name, so a missing column throws before any row is read.
      final int _cursorIndexOfTable = CursorUtil.getColumnIndexOrThrow(_cursor, "table_name");
      final int _cursorIndexOfFldDate = CursorUtil.getColumnIndexOrThrow(_cursor, "fld_date");
      // With no matching rows the result is an empty list, never null.
      final List<UDF1TableMain> _result = new ArrayList<UDF1TableMain>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UDF1TableMain _item;
        _item = new UDF1TableMain();
        _item._id = _cursor.getInt(_cursorIndexOfId);
        _item.Descr = _cursor.getString(_cursorIndexOfDescr);
        _item.FieldID = _cursor.getInt(_cursorIndexOfFieldID);
        _item.FldValue = _cursor.getString(_cursorIndexOfFldValue);
        _item.IndexID = _cursor.getInt(_cursorIndexOfIndexID);
        _item.Table = _cursor.getString(_cursorIndexOfTable);
        _item.fldDate = _cursor.getString(_cursorIndexOfFldDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
