/*
 * Stores and reads UnitsOfMeasurementList rows in the Un_measure table of a RoomDatabase. The
 * constructor builds three write adapters and two shared delete statements once. Each write method
 * borrows one of them inside its own begin/success/end transaction block. An exception therefore
 * skips setTransactionSuccessful, and endTransaction rolls the work back. insertOrUpdateUMs and
 * insertNewUMs instead run the base class's own logic inside one transaction, so everything that
 * call does on this database commits or rolls back together. Reads bind their arguments to a
 * pooled RoomSQLiteQuery, map the first cursor row by column name, and release both cursor and
 * query in finally.
 */
package il.co.quatevo.db.QuateVo.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import il.co.quatevo.old_lib.objects.UnitsOfMeasurementList;

import java.util.List;

@SuppressWarnings("unchecked")
public final class UMDao_Impl extends UMDao {
  private final RoomDatabase __db;

  /**
   * Plain insert used by insertUM. It is INSERT OR ABORT, so a key or constraint conflict throws
   * and no row is written.
   */
  private final EntityInsertionAdapter<UnitsOfMeasurementList> __insertionAdapterOfUnitsOfMeasurementList;

  /**
   * Used by insertUMs. Its column binding matches the adapter above, but it uses INSERT OR
   * REPLACE, so a conflicting row is deleted and the new one takes its place.
   */
  private final EntityInsertionAdapter<UnitsOfMeasurementList> __insertionAdapterOfUnitsOfMeasurementList_1;

  private final EntityDeletionOrUpdateAdapter<UnitsOfMeasurementList> __updateAdapterOfUnitsOfMeasurementList;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByPriceListCodeAndItemCode;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByPriceListCode;

  public UMDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUnitsOfMeasurementList = new EntityInsertionAdapter<UnitsOfMeasurementList>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) writes an _id of 0 as NULL, so an object whose _id is still 0 is inserted
        // without a caller-chosen id. Any other _id is written as given.
        return "INSERT OR ABORT INTO `Un_measure` (`_id`,`ItemCode`,`BaseQuntity`,`SpecialUnitDiscount`,`Price`,`PriceListCode`,`SpecialPriceForMsrUnit`,`UMCode`,`UMEntry`,`UMName`,`UnitsGroupName`,`pricePerBaseUnit`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UnitsOfMeasurementList value) {
        // Placeholder order must match the column list in createQuery, from 1 for _id to 12 for
        // pricePerBaseUnit. String fields become NULL when null, and numeric fields are bound
        // without a null check.
        stmt.bindLong(1, value._id);
        if (value.ItemCode == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.ItemCode);
        }
        stmt.bindDouble(3, value.BaseQuntity);
        stmt.bindDouble(4, value.SpecialUnitDiscount);
        stmt.bindDouble(5, value.Price);
        stmt.bindLong(6, value.PriceListCode);
        stmt.bindDouble(7, value.SpecialPriceForMsrUnit);
        if (value.UMCode == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.UMCode);
        }
        stmt.bindLong(9, value.UMEntry);
        if (value.UMName == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.UMName);
        }
        if (value.UnitsGroupName == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.UnitsGroupName);
        }
        stmt.bindDouble(12, value.pricePerBaseUnit);
      }
    };
    this.__insertionAdapterOfUnitsOfMeasurementList_1 = new EntityInsertionAdapter<UnitsOfMeasurementList>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `Un_measure` (`_id`,`ItemCode`,`BaseQuntity`,`SpecialUnitDiscount`,`Price`,`PriceListCode`,`SpecialPriceForMsrUnit`,`UMCode`,`UMEntry`,`UMName`,`UnitsGroupName`,`pricePerBaseUnit`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UnitsOfMeasurementList value) {
        // Binding is identical to the ABORT adapter; only the conflict clause in the SQL differs.
        stmt.bindLong(1, value._id);
        if (value.ItemCode == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.ItemCode);
        }
        stmt.bindDouble(3, value.BaseQuntity);
        stmt.bindDouble(4, value.SpecialUnitDiscount);
        stmt.bindDouble(5, value.Price);
        stmt.bindLong(6, value.PriceListCode);
        stmt.bindDouble(7, value.SpecialPriceForMsrUnit);
        if (value.UMCode == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.UMCode);
        }
        stmt.bindLong(9, value.UMEntry);
        if (value.UMName == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.UMName);
        }
        if (value.UnitsGroupName == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.UnitsGroupName);
        }
        stmt.bindDouble(12, value.pricePerBaseUnit);
      }
    };
    this.__updateAdapterOfUnitsOfMeasurementList = new EntityDeletionOrUpdateAdapter<UnitsOfMeasurementList>(__db) {
      @Override
      public String createQuery() {
        // _id appears twice: placeholder 1 sets it and placeholder 13 selects the row. An object
        // whose _id matches no row therefore updates nothing, and a constraint conflict aborts
        // with an exception.
        return "UPDATE OR ABORT `Un_measure` SET `_id` = ?,`ItemCode` = ?,`BaseQuntity` = ?,`SpecialUnitDiscount` = ?,`Price` = ?,`PriceListCode` = ?,`SpecialPriceForMsrUnit` = ?,`UMCode` = ?,`UMEntry` = ?,`UMName` = ?,`UnitsGroupName` = ?,`pricePerBaseUnit` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UnitsOfMeasurementList value) {
        stmt.bindLong(1, value._id);
        if (value.ItemCode == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.ItemCode);
        }
        stmt.bindDouble(3, value.BaseQuntity);
        stmt.bindDouble(4, value.SpecialUnitDiscount);
        stmt.bindDouble(5, value.Price);
        stmt.bindLong(6, value.PriceListCode);
        stmt.bindDouble(7, value.SpecialPriceForMsrUnit);
        if (value.UMCode == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.UMCode);
        }
        stmt.bindLong(9, value.UMEntry);
        if (value.UMName == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.UMName);
        }
        if (value.UnitsGroupName == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.UnitsGroupName);
        }
        stmt.bindDouble(12, value.pricePerBaseUnit);
        // Bound from the same _id as argument 1, so the key column is set to the value it already
        // holds.
        stmt.bindLong(13, value._id);
      }
    };
    this.__preparedStmtOfDeleteByPriceListCodeAndItemCode = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from Un_measure where PriceListCode = ? and ItemCode = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByPriceListCode = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from Un_measure where PriceListCode = ?";
        return _query;
      }
    };
  }

  @Override
  void insertUM(final UnitsOfMeasurementList unitsOfMeasurementList) {
    // Room guard that throws if this blocking call runs while a coroutine-based transaction is
    // suspended on this thread.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfUnitsOfMeasurementList.insert(unitsOfMeasurementList);
      // Reached only if insert returned normally; otherwise endTransaction rolls back, so an ABORT
      // conflict leaves the table unchanged.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void insertUMs(final List<UnitsOfMeasurementList> unitsOfMeasurementList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Every element of the list is inserted in one transaction. If any element fails, the rows
      // already inserted by this call are rolled back too.
      __insertionAdapterOfUnitsOfMeasurementList_1.insert(unitsOfMeasurementList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void updateUM(final UnitsOfMeasurementList unitsOfMeasurementList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the UPDATE for this one object; the changed-row count it returns is ignored
      // here.
      __updateAdapterOfUnitsOfMeasurementList.handle(unitsOfMeasurementList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertOrUpdateUMs(final List<UnitsOfMeasurementList> UMList) {
    __db.beginTransaction();
    try {
      super.insertOrUpdateUMs(UMList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertNewUMs(final int priceListCode, final List<UnitsOfMeasurementList> UMList,
      final boolean deleteOldData) {
    __db.beginTransaction();
    try {
      // All three arguments pass through unchanged. The transaction makes the whole base call
      // atomic, and any nested begin/end pairs inside it join this one.
      super.insertNewUMs(priceListCode, UMList, deleteOldData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void deleteByPriceListCodeAndItemCode(final int priceListCode, final String itemCode) {
    __db.assertNotSuspendingTransaction();
    // Arguments are bound before the transaction starts. The borrowed statement must go back
    // through release in finally, even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByPriceListCodeAndItemCode.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, priceListCode);
    _argIndex = 2;
    // A null itemCode binds NULL, and `ItemCode = NULL` is never true in SQL. The delete then
    // removes no rows, not even rows whose ItemCode is NULL.
    if (itemCode == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, itemCode);
    }
    __db.beginTransaction();
    try {
      // The affected-row count is discarded, so deleting zero rows is not an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByPriceListCodeAndItemCode.release(_stmt);
    }
  }

  @Override
  void deleteByPriceListCode(final int priceListCode) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByPriceListCode.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, priceListCode);
    __db.beginTransaction();
    try {
      // Removes every row with this price list code whatever the item; for example, code 3 clears
      // all items under list 3.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByPriceListCode.release(_stmt);
    }
  }

  @Override
  public int priceListInUse(final int priceListCode) {
    // GROUP BY collapses all matching rows into one. The query therefore yields either a single
    // row holding priceListCode itself or no row at all.
    final String _sql = "select PriceListCode from Un_measure where PriceListCode = ? group by PriceListCode";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, priceListCode);
    __db.assertNotSuspendingTransaction();
    // false and null ask for no cursor copy and no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // Returns the code when it is in use and 0 otherwise: code 5 with matching rows gives 5, and
      // with none gives 0. For code 0 both cases give 0.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled query is released back for reuse.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  UnitsOfMeasurementList getUM(final String itemCode, final int priceListCode) {
    final String _sql = "select * from Un_measure where ItemCode = ? and PriceListCode = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null itemCode matches no row under SQL NULL comparison, so the method then returns null.
    if (itemCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, itemCode);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, priceListCode);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name, so their order in the table does not matter; a missing
      // column throws.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfItemCode = CursorUtil.getColumnIndexOrThrow(_cursor, "ItemCode");
      final int _cursorIndexOfBaseQuntity = CursorUtil.getColumnIndexOrThrow(_cursor, "BaseQuntity");
      final int _cursorIndexOfSpecialUnitDiscount = CursorUtil.getColumnIndexOrThrow(_cursor, "SpecialUnitDiscount");
      final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "Price");
      final int _cursorIndexOfPriceListCode = CursorUtil.getColumnIndexOrThrow(_cursor, "PriceListCode");
      final int _cursorIndexOfSpecialPriceForMsrUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "SpecialPriceForMsrUnit");
      final int _cursorIndexOfUMCode = CursorUtil.getColumnIndexOrThrow(_cursor, "UMCode");
      final int _cursorIndexOfUMEntry = CursorUtil.getColumnIndexOrThrow(_cursor, "UMEntry");
      final int _cursorIndexOfUMName = CursorUtil.getColumnIndexOrThrow(_cursor, "UMName");
      final int _cursorIndexOfUnitsGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "UnitsGroupName");
      final int _cursorIndexOfPricePerBaseUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "pricePerBaseUnit");
      final UnitsOfMeasurementList _result;
      // Only the first row is mapped, and any further rows with the same item and price list code
      // are ignored. No match returns null, not an empty object.
      if(_cursor.moveToFirst()) {
        _result = new UnitsOfMeasurementList();
        _result._id = _cursor.getInt(_cursorIndexOfId);
        _result.ItemCode = _cursor.getString(_cursorIndexOfItemCode);
        _result.BaseQuntity = _cursor.getDouble(_cursorIndexOfBaseQuntity);
        _result.SpecialUnitDiscount = _cursor.getDouble(_cursorIndexOfSpecialUnitDiscount);
        _result.Price = _cursor.getDouble(_cursorIndexOfPrice);
        _result.PriceListCode = _cursor.getInt(_cursorIndexOfPriceListCode);
        _result.SpecialPriceForMsrUnit = _cursor.getDouble(_cursorIndexOfSpecialPriceForMsrUnit);
        _result.UMCode = _cursor.getString(_cursorIndexOfUMCode);
        _result.UMEntry = _cursor.getInt(_cursorIndexOfUMEntry);
        _result.UMName = _cursor.getString(_cursorIndexOfUMName);
        _result.UnitsGroupName = _cursor.getString(_cursorIndexOfUnitsGroupName);
        _result.pricePerBaseUnit = _cursor.getDouble(_cursorIndexOfPricePerBaseUnit);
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
