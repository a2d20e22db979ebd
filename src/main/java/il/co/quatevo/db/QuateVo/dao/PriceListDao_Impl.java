/*
 * Persists and reads PriceList rows through one RoomDatabase shared by every member. Writes go
 * through three entity adapters (ABORT insert, REPLACE insert, update by _id) or two reusable
 * delete statements. Each write is wrapped in beginTransaction, setTransactionSuccessful and
 * endTransaction, so a thrown error skips the success mark and the work is rolled back. Reads
 * acquire a RoomSQLiteQuery, bind its arguments, run it with DBUtil.query and copy cursor columns
 * into PriceListObject fields or a String array, closing the cursor and releasing the query in
 * finally. updateItemsPrices and insertNewPrices run the inherited PriceListDao logic inside one
 * outer transaction.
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

import il.co.quatevo.old_lib.objects.PriceListObject;

import java.util.List;

public final class PriceListDao_Impl extends PriceListDao {
  private final RoomDatabase __db;

  /**
   * Its ABORT policy makes a key clash throw instead of overwriting the
   * row.
   */
  private final EntityInsertionAdapter<PriceListObject> __insertionAdapterOfPriceListObject;

  /**
   * Used by insertPriceList. It binds the same columns as the ABORT insert but uses REPLACE, so
   * a clashing row is overwritten rather than causing a failure.
   */
  private final EntityInsertionAdapter<PriceListObject> __insertionAdapterOfPriceListObject_1;

  /**
   * Sets every column, _id included, on the row whose current _id equals the object's _id; an
   * object with no stored match changes nothing and raises no error.
   */
  private final EntityDeletionOrUpdateAdapter<PriceListObject> __updateAdapterOfPriceListObject;

  /**
   * One compiled statement shared between calls; each user must acquire it and release it
   * afterwards so the next call can take it again.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeletePriceByPriceListAndItemCode;

  private final SharedSQLiteStatement __preparedStmtOfDeletePriceByPriceList;

  public PriceListDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPriceListObject = new EntityInsertionAdapter<PriceListObject>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an _id of 0 into NULL, so an object not yet stored lets the database
        // pick its key, while a non-zero _id is written as given.
        return "INSERT OR ABORT INTO `PriceList` (`_id`,`PriceListCode`,`itemPrice`,`itemCode`,`currency`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PriceListObject value) {
        // Bind indexes 1 to 5 follow the column list in createQuery; a null string field must go
        // through bindNull because bindString does not accept null.
        stmt.bindLong(1, value._id);
        if (value.PriceListCode == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.PriceListCode);
        }
        if (value.ItemPrice == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.ItemPrice);
        }
        if (value.ItemCode == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.ItemCode);
        }
        if (value.Currency == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.Currency);
        }
      }
    };
    this.__insertionAdapterOfPriceListObject_1 = new EntityInsertionAdapter<PriceListObject>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `PriceList` (`_id`,`PriceListCode`,`itemPrice`,`itemCode`,`currency`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PriceListObject value) {
        stmt.bindLong(1, value._id);
        if (value.PriceListCode == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.PriceListCode);
        }
        if (value.ItemPrice == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.ItemPrice);
        }
        if (value.ItemCode == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.ItemCode);
        }
        if (value.Currency == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.Currency);
        }
      }
    };
    this.__updateAdapterOfPriceListObject = new EntityDeletionOrUpdateAdapter<PriceListObject>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `PriceList` SET `_id` = ?,`PriceListCode` = ?,`itemPrice` = ?,`itemCode` = ?,`currency` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PriceListObject value) {
        stmt.bindLong(1, value._id);
        if (value.PriceListCode == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.PriceListCode);
        }
        if (value.ItemPrice == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.ItemPrice);
        }
        if (value.ItemCode == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.ItemCode);
        }
        if (value.Currency == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.Currency);
        }
        // The sixth placeholder belongs to the WHERE clause and is bound again to _id, so the row
        // is matched by the object's own key and that key is rewritten to the same value.
        stmt.bindLong(6, value._id);
      }
    };
    this.__preparedStmtOfDeletePriceByPriceListAndItemCode = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from PriceList where PriceListCode = ? and itemCode = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeletePriceByPriceList = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from PriceList where PriceListCode = ?";
        return _query;
      }
    };
  }

  /**
   * Replaces the stored row if _id is non-zero and already stored, because the adapter uses REPLACE.
   */
  @Override
  void insertPriceList(PriceListObject priceListObject) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    // If the adapter throws, setTransactionSuccessful is skipped and endTransaction in finally
    // rolls the insert back.
    try {
      __insertionAdapterOfPriceListObject_1.insert(priceListObject);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void insertPriceLists(List<PriceListObject> priceListObjects) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is inserted inside one transaction; with ABORT a key clash on any element
      // throws, and the rows already inserted from the same list are rolled back with it.
      __insertionAdapterOfPriceListObject.insert(priceListObjects);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void updateItemPriceList(PriceListObject priceListObject) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count of updated rows returned by handle is not used, so a caller cannot tell from
      // here whether any row matched.
      __updateAdapterOfPriceListObject.handle(priceListObject);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateItemsPrices(List<PriceListObject> list) {
    __db.beginTransaction();
    try {
      // Everything the inherited method writes joins this transaction; an exception from any step
      // propagates past setTransactionSuccessful and rolls all of it back.
      super.updateItemsPrices(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertNewPrices(String priceTableCode, List<PriceListObject> list,
      boolean updateOnly) {
    __db.beginTransaction();
    try {
      // Same pattern as updateItemsPrices: the inherited logic, with its updateOnly flag, commits
      // only as a whole.
      super.insertNewPrices(priceTableCode, list, updateOnly);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void deletePriceByPriceListAndItemCode(String priceListCode, String itemCode) {
    __db.assertNotSuspendingTransaction();
    // Borrowed shared statement; it is released in the finally block even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePriceByPriceListAndItemCode.acquire();
    int _argIndex = 1;
    // A null argument binds NULL, and "= NULL" matches no row in SQL, so a null code deletes
    // nothing.
    if (priceListCode == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, priceListCode);
    }
    _argIndex = 2;
    if (itemCode == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, itemCode);
    }
    __db.beginTransaction();
    try {
      // The number of deleted rows is discarded.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeletePriceByPriceListAndItemCode.release(_stmt);
    }
  }

  @Override
  void deletePriceByPriceList(String priceListCode) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePriceByPriceList.acquire();
    int _argIndex = 1;
    // As in the two-argument delete, a null code matches no rows.
    if (priceListCode == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, priceListCode);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeletePriceByPriceList.release(_stmt);
    }
  }

  @Override
  public String[] priceListCodes() {
    // GROUP BY yields one row per distinct code; SQLite column names are case-insensitive, so
    // PricelistCode reads the PriceListCode column. For stored codes A, A, B the result is {"A",
    // "B"}.
    final String _sql = "select PricelistCode from PriceList group by PricelistCode";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The array is sized from the cursor's row count, so the loop fills it exactly; an empty
      // table gives an empty array, and a NULL code contributes a null entry.
      final String[] _result = new String[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final String _item;
        _item = _cursor.getString(0);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  PriceListObject getPriceListEntity(String PriceListCode, String itemCode) {
    final String _sql = "select * from PriceList where PriceListCode = ? and itemCode = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (PriceListCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, PriceListCode);
    }
    _argIndex = 2;
    if (itemCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, itemCode);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, and a missing column throws instead of
      // reading the wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfPriceListCode = CursorUtil.getColumnIndexOrThrow(_cursor, "PriceListCode");
      final int _cursorIndexOfItemPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "itemPrice");
      final int _cursorIndexOfItemCode = CursorUtil.getColumnIndexOrThrow(_cursor, "itemCode");
      final int _cursorIndexOfCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
      final PriceListObject _result;
      // Only the first row is mapped; the query has no ORDER BY, so if several rows share the same
      // code pair, which one comes back is up to SQLite. No matching row gives null.
      if(_cursor.moveToFirst()) {
        _result = new PriceListObject();
        _result._id = _cursor.getInt(_cursorIndexOfId);
        _result.PriceListCode = _cursor.getString(_cursorIndexOfPriceListCode);
        _result.ItemPrice = _cursor.getString(_cursorIndexOfItemPrice);
        _result.ItemCode = _cursor.getString(_cursorIndexOfItemCode);
        _result.Currency = _cursor.getString(_cursorIndexOfCurrency);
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
