/*
 * Stores and reads Warehouse rows in the WarehouseList table of a RoomDatabase. The constructor
 * prepares one REPLACE insert adapter and one shared delete-all statement. The write methods run
 * each inside a begin/success/end transaction, so an exception rolls the work back.
 * updateOrInsertWarehouse wraps the base class's lookup-then-insert loop in one outer transaction,
 * so the per-code lookups and the nested insertWareHouses transaction commit together. Reads map
 * cursor columns by name into Warehouse objects and store the bin-allocation flag as an integer.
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

import il.co.quatevo.old_lib.objects.Warehouse;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class WarehouseListDao_Impl extends WarehouseListDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Warehouse> __insertionAdapterOfWarehouse;

  private final SharedSQLiteStatement __preparedStmtOfDeleteWhsList;

  public WarehouseListDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWarehouse = new EntityInsertionAdapter<Warehouse>(__db) {
      @Override
      public String createQuery() {
        // REPLACE deletes any row that conflicts on a unique key before inserting. nullif writes
        // an _id of 0 as NULL, so new warehouses carry no caller-set id.
        return "INSERT OR REPLACE INTO `WarehouseList` (`_id`,`whsCode`,`whs_Name`,`isBinAllocation`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Warehouse value) {
        stmt.bindLong(1, value._id);
        if (value.WhsCode == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.WhsCode);
        }
        if (value.WhsName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.WhsName);
        }
        final int _tmp;
        // The flag is stored as an integer: true as 1, false as 0.
        _tmp = value.IsBinAllocation ? 1 : 0;
        stmt.bindLong(4, _tmp);
      }
    };
    this.__preparedStmtOfDeleteWhsList = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM WarehouseList";
        return _query;
      }
    };
  }

  @Override
  void insertWareHouses(final List<Warehouse> warehouseList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is inserted in one transaction, so a failure on any element rolls back the
      // others from this call.
      __insertionAdapterOfWarehouse.insert(warehouseList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateOrInsertWarehouse(final List<Warehouse> warehousesList) {
    // When this call opens the outer transaction, the nested begin/end pair in insertWareHouses
    // joins it. The reads in the base loop also see the same transaction state.
    __db.beginTransaction();
    try {
      super.updateOrInsertWarehouse(warehousesList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteWhsList() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is borrowed here and always handed back by release in finally, even if
    // the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteWhsList.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteWhsList.release(_stmt);
    }
  }

  @Override
  public Warehouse getWarehouseByCode(final String whsCode) {
    final String _sql = "select * from WarehouseList where whsCode = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null whsCode binds NULL, which never equals any row under SQL comparison, so the result is
    // null.
    if (whsCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, whsCode);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfWhsCode = CursorUtil.getColumnIndexOrThrow(_cursor, "whsCode");
      final int _cursorIndexOfWhsName = CursorUtil.getColumnIndexOrThrow(_cursor, "whs_Name");
      final int _cursorIndexOfIsBinAllocation = CursorUtil.getColumnIndexOrThrow(_cursor, "isBinAllocation");
      final Warehouse _result;
      // Only the first matching row is mapped if several share a code; no match returns null.
      if(_cursor.moveToFirst()) {
        _result = new Warehouse();
        _result._id = _cursor.getInt(_cursorIndexOfId);
        _result.WhsCode = _cursor.getString(_cursorIndexOfWhsCode);
        _result.WhsName = _cursor.getString(_cursorIndexOfWhsName);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsBinAllocation);
        // Any nonzero value reads as true, so the 1 or 0 written by the insert adapter
        // round-trips.
        _result.IsBinAllocation = _tmp != 0;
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
  public List<Warehouse> getAllWarehouses() {
    final String _sql = "select * from WarehouseList ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfWhsCode = CursorUtil.getColumnIndexOrThrow(_cursor, "whsCode");
      final int _cursorIndexOfWhsName = CursorUtil.getColumnIndexOrThrow(_cursor, "whs_Name");
      final int _cursorIndexOfIsBinAllocation = CursorUtil.getColumnIndexOrThrow(_cursor, "isBinAllocation");
      // Pre-sized to the row count. An empty table yields an empty list, never null.
      final List<Warehouse> _result = new ArrayList<Warehouse>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row once, in whatever
      // order SQLite returns them.
      while(_cursor.moveToNext()) {
        final Warehouse _item;
        _item = new Warehouse();
        _item._id = _cursor.getInt(_cursorIndexOfId);
        _item.WhsCode = _cursor.getString(_cursorIndexOfWhsCode);
        _item.WhsName = _cursor.getString(_cursorIndexOfWhsName);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsBinAllocation);
        _item.IsBinAllocation = _tmp != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
