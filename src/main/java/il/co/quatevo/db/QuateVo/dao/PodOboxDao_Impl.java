/*
 * Implements the pod_obox queries on a RoomDatabase: clearing the table, batch-inserting
 * ESDObox.List rows with replace on conflict, swapping in a new list, and reading every row.
 * insertNewOboxList opens an outer transaction around the inherited clear-then-insert sequence, so
 * a failed insert leaves the earlier rows in place. The insert adapter and the delete statement
 * are created once and shared by all calls, while each read acquires and releases its own pooled
 * query.
 */
package il.co.quatevo.db.QuateVo.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import il.co.quatevo.old_lib.objects.supply_chain.pod.ESDObox;

import java.util.ArrayList;
import java.util.List;

public final class PodOboxDao_Impl extends PodOboxDao {
  private final RoomDatabase __db;

  /**
   * Holds the six-column INSERT OR REPLACE text and binds each ESDObox.List field to its
   * placeholder.
   */
  private final EntityInsertionAdapter<ESDObox.List> __insertionAdapterOfList;

  /**
   * Compiled DELETE reused across calls; acquire and release must be paired around each use.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearPodObox;

  public PodOboxDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfList = new EntityInsertionAdapter<ESDObox.List>(__db) {
      @Override
      public String createQuery() {
        // nullif makes an _id of 0 go in as NULL, while any other _id is kept as given; OR REPLACE
        // deletes a row with a clashing unique key first.
        return "INSERT OR REPLACE INTO `pod_obox` (`_id`,`code`,`name`,`price`,`size`,`weight`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ESDObox.List value) {
        stmt.bindLong(1, value._id);
        if (value.Code == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.Code);
        }
        if (value.Name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.Name);
        }
        // Price and Weight are primitive doubles, so they are bound with no null check and a value
        // of 0.0 is stored as 0.0.
        stmt.bindDouble(4, value.Price);
        if (value.Size == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.Size);
        }
        stmt.bindDouble(6, value.Weight);
      }
    };
    this.__preparedStmtOfClearPodObox = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from pod_obox";
        return _query;
      }
    };
  }

  @Override
  void insertOboxList(final List<ESDObox.List> oboxList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // One transaction covers the whole list, so an exception on any row discards every row from
      // this call.
      __insertionAdapterOfList.insert(oboxList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertNewOboxList(List<ESDObox.List> oboxList) {
    // Because setTransactionSuccessful is reached only after both the clear and the insert return,
    // a failure in either one rolls back the whole swap.
    __db.beginTransaction();
    try {
      super.insertNewOboxList(oboxList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void clearPodObox() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearPodObox.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Given back in finally, after the transaction ends, whether or not the delete succeeded.
      __preparedStmtOfClearPodObox.release(_stmt);
    }
  }

  @Override
  public List<ESDObox.List> podGetOboxList() {
    final String _sql = "select * from pod_obox";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
      // Presized to the row count; an empty table gives an empty list.
      final List<ESDObox.List> _result = new ArrayList<ESDObox.List>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ESDObox.List _item;
        _item = new ESDObox.List();
        _item._id = _cursor.getInt(_cursorIndexOfId);
        _item.Code = _cursor.getString(_cursorIndexOfCode);
        _item.Name = _cursor.getString(_cursorIndexOfName);
        // Price and Weight are read back with getDouble to match how they were bound.
        _item.Price = _cursor.getDouble(_cursorIndexOfPrice);
        _item.Size = _cursor.getString(_cursorIndexOfSize);
        _item.Weight = _cursor.getDouble(_cursorIndexOfWeight);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
