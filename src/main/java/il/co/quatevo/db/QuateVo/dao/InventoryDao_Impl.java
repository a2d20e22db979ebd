/*
 * Backs InventoryDao with SQL on the Inventory table: a REPLACE insert adapter that binds field by
 * field, and a single-row lookup by ItemCode. updateOrInsertInventory wraps the inherited merge in
 * a transaction, so the per-item lookups and the batch insert commit together or not at all.
 */
package il.co.quatevo.db.QuateVo.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import il.co.quatevo.old_lib.objects.InventoryObject;

import java.util.List;

public final class InventoryDao_Impl extends InventoryDao {
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused for every batch; it holds the insert SQL and binds
   * each object through bind().
   */
  private final EntityInsertionAdapter<InventoryObject> __insertionAdapterOfInventoryObject;

  public InventoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfInventoryObject = new EntityInsertionAdapter<InventoryObject>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an _id of 0 into NULL, so an object with no stored key leaves the key
        // to the database. A copied non-zero _id makes REPLACE overwrite that row.
        return "INSERT OR REPLACE INTO `Inventory` (`_id`,`ItemCode`,`OnHand`,`IsCommitted`,`OnOrder`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, InventoryObject value) {
        stmt.bindLong(1, value._id);
        if (value.ItemCode == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.ItemCode);
        }
        stmt.bindDouble(3, value.OnHand);
        stmt.bindDouble(4, value.IsCommitted);
        stmt.bindDouble(5, value.OnOrder);
      }
    };
  }

  @Override
  void insertInventories(List<InventoryObject> objects) {
    __db.assertNotSuspendingTransaction();
    // The batch runs in its own transaction. When called from updateOrInsertInventory it nests
    // inside the outer one, and the rows become permanent only when the outer transaction commits.
    __db.beginTransaction();
    try {
      __insertionAdapterOfInventoryObject.insert(objects);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateOrInsertInventory(List<InventoryObject> objects) {
    // If super throws, endTransaction runs without setTransactionSuccessful, which rolls back any
    // rows already inserted.
    __db.beginTransaction();
    try {
      super.updateOrInsertInventory(objects);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public InventoryObject getInventoryByItemCode(String code) {
    final String _sql = "Select * from Inventory where ItemCode = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null code binds NULL, and ItemCode = NULL is never true in SQL, so the lookup returns null
    // even when rows with a NULL ItemCode exist.
    if (code == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, code);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfItemCode = CursorUtil.getColumnIndexOrThrow(_cursor, "ItemCode");
      final int _cursorIndexOfOnHand = CursorUtil.getColumnIndexOrThrow(_cursor, "OnHand");
      final int _cursorIndexOfIsCommitted = CursorUtil.getColumnIndexOrThrow(_cursor, "IsCommitted");
      final int _cursorIndexOfOnOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "OnOrder");
      final InventoryObject _result;
      // Only the first matching row is read; other rows with the same ItemCode are ignored, and no
      // match gives null.
      if(_cursor.moveToFirst()) {
        _result = new InventoryObject();
        _result._id = _cursor.getInt(_cursorIndexOfId);
        _result.ItemCode = _cursor.getString(_cursorIndexOfItemCode);
        _result.OnHand = _cursor.getDouble(_cursorIndexOfOnHand);
        _result.IsCommitted = _cursor.getDouble(_cursorIndexOfIsCommitted);
        _result.OnOrder = _cursor.getDouble(_cursorIndexOfOnOrder);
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
