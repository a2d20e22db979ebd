/*
 * Saves and loads business-partner groups in the `bp_group` table. Inserts go through one adapter
 * that replaces a clashing row. `updateOrInsertBPGroups` runs the base class's lookup-then-insert
 * loop inside one transaction, so the `_id` copied from `getGroupByID` and the following replace
 * happen together. Reads map rows into `BPGroup` by column name and release their cursor and
 * pooled query in `finally`.
 */
package il.co.quatevo.db.QuateVo.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import il.co.quatevo.old_lib.objects.BPGroup;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class BPGroupDao_Impl extends BPGroupDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<BPGroup> __insertionAdapterOfBPGroup;

  public BPGroupDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBPGroup = new EntityInsertionAdapter<BPGroup>(__db) {
      @Override
      public String createQuery() {
        // As with cards, an `_id` of 0 is sent as NULL so the database supplies an id. The base
        // loop copies an existing row's `_id` into a group so this statement replaces that row
        // instead of adding a second one.
        return "INSERT OR REPLACE INTO `bp_group` (`_id`,`group_id`,`group_name`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BPGroup value) {
        stmt.bindLong(1, value._id);
        stmt.bindLong(2, value.GroupCode);
        if (value.GroupName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.GroupName);
        }
      }
    };
  }

  @Override
  void insertBPGroups(List<BPGroup> bpGroups) {
    // Package-private, called by the base `updateOrInsertBPGroups` from inside its own
    // transaction. This one then nests and commits with it.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfBPGroup.insert(bpGroups);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateOrInsertBPGroups(List<BPGroup> bpGroups) {
    // The lookups and the final insert of the base method share this transaction. A failure in
    // either rolls back every group in the list.
    __db.beginTransaction();
    try {
      super.updateOrInsertBPGroups(bpGroups);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public BPGroup getGroupByID(int groupID) {
    final String _sql = "select * from bp_group where group_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The group code is bound as a number, so there is no null case here.
    _statement.bindLong(_argIndex, groupID);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfGroupCode = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
      final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "group_name");

      final BPGroup _result;
      // No matching row gives null, which the base loop reads as a new group and leaves that
      // group's `_id` unchanged.
      if(_cursor.moveToFirst()) {
        _result = new BPGroup();
        _result._id = _cursor.getInt(_cursorIndexOfId);
        _result.GroupCode = _cursor.getInt(_cursorIndexOfGroupCode);
        _result.GroupName = _cursor.getString(_cursorIndexOfGroupName);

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
  public List<BPGroup> getBPGroupTable() {

    final String _sql = "select * from bp_group";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfGroupCode = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
      final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "group_name");

      // An empty table returns an empty, presized list rather than null.
      final List<BPGroup> _result = new ArrayList<BPGroup>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BPGroup _item;
        _item = new BPGroup();
        _item._id = _cursor.getInt(_cursorIndexOfId);
        _item.GroupCode = _cursor.getInt(_cursorIndexOfGroupCode);
        _item.GroupName = _cursor.getString(_cursorIndexOfGroupName);

        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
