/*
 * Loads every ItmRowTtl row into an ItemRowTitle object. It sets _id directly and sets value,
 * key_name and doc_type through setters. Column indexes are looked up once before the loop, and
 * the cursor and the pooled statement are freed in finally even if mapping throws.
 */
package il.co.quatevo.db.QuateVo.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import il.co.quatevo.old_lib.objects.ItemRowTitle;

import java.util.ArrayList;
import java.util.List;

public final class ItemRowTitleDao_Impl extends ItemRowTitleDao {
  private final RoomDatabase __db;

  public ItemRowTitleDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public List<ItemRowTitle> getAllItemRowTitleList() {
    final String _sql = "select * from ItmRowTtl";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      // The key_name column feeds setKey; if the column is renamed, getColumnIndexOrThrow throws
      // here.
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key_name");
      final int _cursorIndexOfDocType = CursorUtil.getColumnIndexOrThrow(_cursor, "doc_type");
      final List<ItemRowTitle> _result = new ArrayList<ItemRowTitle>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ItemRowTitle _item;
        _item = new ItemRowTitle();
        _item._id = _cursor.getInt(_cursorIndexOfId);
        _item.setValue(_cursor.getString(_cursorIndexOfValue));
        _item.setKey(_cursor.getString(_cursorIndexOfKey));
        // A NULL doc_type reads as 0 through getInt.
        _item.setDocType(_cursor.getInt(_cursorIndexOfDocType));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
