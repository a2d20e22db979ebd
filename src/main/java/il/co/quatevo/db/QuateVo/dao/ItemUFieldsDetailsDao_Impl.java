/*
 * Loads every row of the itmUdfTtl table into a list of FieldsDetails, copying the _id, u_key,
 * description and name columns into each object. A pooled query object and the cursor are both
 * given back in the finally block, so they are freed even when a column lookup throws.
 */
package il.co.quatevo.db.QuateVo.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import il.co.quatevo.old_lib.objects.udf.FieldsDetails;

import java.util.ArrayList;
import java.util.List;

public final class ItemUFieldsDetailsDao_Impl extends ItemUFieldsDetailsDao {
  private final RoomDatabase __db;

  public ItemUFieldsDetailsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public List<FieldsDetails> getUFieldsDetails() {
    final String _sql = "select * from itmUdfTtl";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs without copying the cursor and with no cancellation signal; an empty table gives a
    // cursor with no rows and so an empty list.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are resolved by name once, before the loop; a table that lacks any of these
      // four columns throws here before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "u_key");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final List<FieldsDetails> _result = new ArrayList<FieldsDetails>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FieldsDetails _item;
        _item = new FieldsDetails();
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfId);
        _item._id = _tmp;
        final String _tmpKey;
        _tmpKey = _cursor.getString(_cursorIndexOfKey);
        _item.Key = _tmpKey;
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        _item.Description = _tmpDescription;
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.Name = _tmpName;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
