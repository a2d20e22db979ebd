/*
 * Maps ItemGroup objects to and from the ItemGroups table, where groupe_code and group_name hold
 * ItmsGrpCod and ItmsGrpNam. Inserts go through one REPLACE adapter inside a transaction.
 * updateOrInsertItemGroup adds an outer transaction, so the per-group lookups and the insert
 * commit as one unit. The two readers each run one query and free the cursor and the pooled
 * statement in finally.
 */
package il.co.quatevo.db.QuateVo.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import il.co.quatevo.old_lib.objects.ItemGroup;

import java.util.ArrayList;
import java.util.List;

public final class ItemGroupsDao_Impl extends ItemGroupsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ItemGroup> __insertionAdapterOfItemGroup;

  public ItemGroupsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfItemGroup = new EntityInsertionAdapter<ItemGroup>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores an _id of 0 as NULL, so the database assigns the key. A non-zero _id
        // copied by the merge makes REPLACE delete the old row and insert this one under the same
        // key.
        return "INSERT OR REPLACE INTO `ItemGroups` (`_id`,`groupe_code`,`group_name`,`Locked`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ItemGroup value) {
        stmt.bindLong(1, value._id);
        stmt.bindLong(2, value.ItmsGrpCod);
        if (value.ItmsGrpNam == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.ItmsGrpNam);
        }
        // A null Locked binds SQL NULL. ItmsGrpCod has no nullif, so a group code of 0 is stored
        // as 0.
        if (value.Locked == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.Locked);
        }
      }
    };
  }

  @Override
  void insertItemGroup(List<ItemGroup> itemGroup) {
    __db.assertNotSuspendingTransaction();
    // Nested under updateOrInsertItemGroup's transaction, this inner commit only marks success;
    // the rows persist when the outer transaction ends successfully.
    __db.beginTransaction();
    try {
      __insertionAdapterOfItemGroup.insert(itemGroup);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateOrInsertItemGroup(List<ItemGroup> groups) {
    // If a lookup or the insert throws, endTransaction runs without setTransactionSuccessful and
    // the whole merge rolls back.
    __db.beginTransaction();
    try {
      super.updateOrInsertItemGroup(groups);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public ItemGroup getGroupByCode(int code) {
    final String _sql = "select * from ItemGroups where groupe_code = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, code);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfItmsGrpCod = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe_code");
      final int _cursorIndexOfItmsGrpNam = CursorUtil.getColumnIndexOrThrow(_cursor, "group_name");
      final int _cursorIndexOfLocked = CursorUtil.getColumnIndexOrThrow(_cursor, "Locked");
      final ItemGroup _result;
      // Only the first match is read. No row gives null, which the merge treats as a new group and
      // leaves its _id untouched.
      if(_cursor.moveToFirst()) {
        _result = new ItemGroup();
        _result._id = _cursor.getInt(_cursorIndexOfId);
        _result.ItmsGrpCod = _cursor.getInt(_cursorIndexOfItmsGrpCod);
        _result.ItmsGrpNam = _cursor.getString(_cursorIndexOfItmsGrpNam);
        _result.Locked = _cursor.getString(_cursorIndexOfLocked);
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
  public List<ItemGroup> selectItemGroupsList() {
    final String _sql = "select * from ItemGroups";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfItmsGrpCod = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe_code");
      final int _cursorIndexOfItmsGrpNam = CursorUtil.getColumnIndexOrThrow(_cursor, "group_name");
      final int _cursorIndexOfLocked = CursorUtil.getColumnIndexOrThrow(_cursor, "Locked");
      // An empty table gives an empty list; a NULL groupe_code reads back as 0 through getInt.
      final List<ItemGroup> _result = new ArrayList<ItemGroup>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ItemGroup _item;
        _item = new ItemGroup();
        _item._id = _cursor.getInt(_cursorIndexOfId);
        _item.ItmsGrpCod = _cursor.getInt(_cursorIndexOfItmsGrpCod);
        _item.ItmsGrpNam = _cursor.getString(_cursorIndexOfItmsGrpNam);
        _item.Locked = _cursor.getString(_cursorIndexOfLocked);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
