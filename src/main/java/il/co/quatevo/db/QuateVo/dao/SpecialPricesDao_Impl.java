/*
 * Stores, changes, deletes and reads per-card item price rows in the bp_item_special_prices table
 * through Room. The constructor builds every write statement once: two insert adapters and an
 * update adapter that bind the same ten columns in the same order, plus two shared delete
 * statements. Each write method runs inside a database transaction, and the two public compound
 * methods wrap the base class's own logic in one transaction. Reads run a query, copy cursor rows
 * into an array or an object, and always close the cursor and release the query in a finally
 * block.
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

import il.co.quatevo.old_lib.objects.BPItemSpecialPrices;

import java.util.List;

@SuppressWarnings("unchecked")
public final class SpecialPricesDao_Impl extends SpecialPricesDao {
  /**
   * Database that every adapter and shared statement is bound to; it also supplies the
   * transactions each write runs in.
   */
  private final RoomDatabase __db;

  /**
   * Insert adapter whose statement aborts on a key conflict rather than overwriting the stored
   * row.
   */
  private final EntityInsertionAdapter<BPItemSpecialPrices> __insertionAdapterOfBPItemSpecialPrices;

  /**
   * Insert adapter used by both insert methods; its REPLACE statement overwrites a row that has
   * the same key.
   */
  private final EntityInsertionAdapter<BPItemSpecialPrices> __insertionAdapterOfBPItemSpecialPrices_1;

  /**
   * Update adapter that finds the target row by the object's _id.
   */
  private final EntityDeletionOrUpdateAdapter<BPItemSpecialPrices> __updateAdapterOfBPItemSpecialPrices;

  /**
   * Shared delete statements are compiled once and reused, so each acquire must be matched by a
   * release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByCardCodeAndItemCode;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByCardCode;

  public SpecialPricesDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBPItemSpecialPrices = new EntityInsertionAdapter<BPItemSpecialPrices>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an _id of 0 into NULL, so an object whose _id is 0 is inserted with a
        // NULL key rather than key 0.
        return "INSERT OR ABORT INTO `bp_item_special_prices` (`_id`,`currency`,`item_code`,`item_price`,`price_list_code`,`card_group_code_discount`,`last_pur_prc`,`card_code`,`special_discount`,`special_price`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BPItemSpecialPrices value) {
        // Parameter positions must follow the column list above; numeric fields are bound
        // directly, while string fields are checked and bound as NULL when missing.
        stmt.bindLong(1, value._id);
        if (value.Currency == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.Currency);
        }
        if (value.ItemCode == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.ItemCode);
        }
        stmt.bindDouble(4, value.ItemPrice);
        stmt.bindLong(5, value.PriceListCode);
        stmt.bindDouble(6, value.CardGroupCodeDiscount);
        stmt.bindDouble(7, value.LastPurPrc);
        if (value.cardCode == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.cardCode);
        }
        stmt.bindDouble(9, value.specialDiscount);
        stmt.bindDouble(10, value.specialPrice);
      }
    };
    this.__insertionAdapterOfBPItemSpecialPrices_1 = new EntityInsertionAdapter<BPItemSpecialPrices>(__db) {
      @Override
      public String createQuery() {
        // Same columns as the ABORT adapter above, but REPLACE lets a row whose key already exists
        // overwrite the stored one instead of failing the batch.
        return "INSERT OR REPLACE INTO `bp_item_special_prices` (`_id`,`currency`,`item_code`,`item_price`,`price_list_code`,`card_group_code_discount`,`last_pur_prc`,`card_code`,`special_discount`,`special_price`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BPItemSpecialPrices value) {
        stmt.bindLong(1, value._id);
        if (value.Currency == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.Currency);
        }
        if (value.ItemCode == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.ItemCode);
        }
        stmt.bindDouble(4, value.ItemPrice);
        stmt.bindLong(5, value.PriceListCode);
        stmt.bindDouble(6, value.CardGroupCodeDiscount);
        stmt.bindDouble(7, value.LastPurPrc);
        if (value.cardCode == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.cardCode);
        }
        stmt.bindDouble(9, value.specialDiscount);
        stmt.bindDouble(10, value.specialPrice);
      }
    };
    this.__updateAdapterOfBPItemSpecialPrices = new EntityDeletionOrUpdateAdapter<BPItemSpecialPrices>(__db) {
      @Override
      public String createQuery() {
        // _id appears both in SET and in WHERE, so the statement takes eleven parameters.
        return "UPDATE OR ABORT `bp_item_special_prices` SET `_id` = ?,`currency` = ?,`item_code` = ?,`item_price` = ?,`price_list_code` = ?,`card_group_code_discount` = ?,`last_pur_prc` = ?,`card_code` = ?,`special_discount` = ?,`special_price` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BPItemSpecialPrices value) {
        stmt.bindLong(1, value._id);
        if (value.Currency == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.Currency);
        }
        if (value.ItemCode == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.ItemCode);
        }
        stmt.bindDouble(4, value.ItemPrice);
        stmt.bindLong(5, value.PriceListCode);
        stmt.bindDouble(6, value.CardGroupCodeDiscount);
        stmt.bindDouble(7, value.LastPurPrc);
        if (value.cardCode == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.cardCode);
        }
        stmt.bindDouble(9, value.specialDiscount);
        stmt.bindDouble(10, value.specialPrice);
        // Parameter 11 feeds the WHERE clause, so the row is matched by the object's current _id;
        // if no row has that _id, nothing changes.
        stmt.bindLong(11, value._id);
      }
    };
    this.__preparedStmtOfDeleteByCardCodeAndItemCode = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from bp_item_special_prices where card_code = ? and item_code = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByCardCode = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from bp_item_special_prices where card_code = ?";
        return _query;
      }
    };
  }

  @Override
  void insertSpecialPrice(BPItemSpecialPrices bpItemSpecialPrice) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Uses the REPLACE adapter, so a row with the same _id is overwritten and an _id of 0 adds a
      // new row.
      __insertionAdapterOfBPItemSpecialPrices_1.insert(bpItemSpecialPrice);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void insertSpecialPrices(List<BPItemSpecialPrices> bpItemsSpecialPrices) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes in under one transaction, so an error on any element also rolls back
      // the rows inserted before it.
      __insertionAdapterOfBPItemSpecialPrices_1.insert(bpItemsSpecialPrices);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void updateSpecialPriceForItem(BPItemSpecialPrices bpItemSpecialPrice) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfBPItemSpecialPrices.handle(bpItemSpecialPrice);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateSpecialPrices(List<BPItemSpecialPrices> bpItemsSpecialPrices) {
    // If the base-class updateSpecialPrices throws, setTransactionSuccessful is skipped and
    // endTransaction rolls back every statement it ran.
    __db.beginTransaction();
    try {
      super.updateSpecialPrices(bpItemsSpecialPrices);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertNewSpecialPrices(String CardCode, List<BPItemSpecialPrices> newPrices,
      boolean override) {
    __db.beginTransaction();
    try {
      // Arguments pass through unchanged; the base logic's reads and writes commit together or not
      // at all.
      super.insertNewSpecialPrices(CardCode, newPrices, override);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void deleteByCardCodeAndItemCode(String cardCode, String itemCode) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByCardCodeAndItemCode.acquire();
    int _argIndex = 1;
    // A null code is bound as NULL, and card_code = NULL is never true in SQL, so a null argument
    // deletes nothing.
    if (cardCode == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, cardCode);
    }
    _argIndex = 2;
    if (itemCode == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, itemCode);
    }
    // Parameters are bound before the transaction starts; only the execution itself is inside it.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing in finally returns the shared statement for reuse even when the delete throws.
      __preparedStmtOfDeleteByCardCodeAndItemCode.release(_stmt);
    }
  }

  @Override
  void deleteByCardCode(String cardCode) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByCardCode.acquire();
    int _argIndex = 1;
    if (cardCode == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, cardCode);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByCardCode.release(_stmt);
    }
  }

  @Override
  public String[] BPsHaveSpecialPrices() {
    // GROUP BY yields one row per distinct card_code; for stored codes C1, C1, C2 the result is
    // ["C1", "C2"].
    final String _sql = "select card_code from bp_item_special_prices group by card_code";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The array is sized from the row count, so an empty table gives an empty array rather than
      // null.
      final String[] _result = new String[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final String _item;
        // Column 0 is card_code; if any rows have a NULL card_code, that group produces a null
        // element.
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
  BPItemSpecialPrices getItemSpecialPrice(String itemCode, String cardCode) {
    final String _sql = "select * from bp_item_special_prices where item_code = ? and card_code = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null argument is bound as NULL, which matches no row, so the method then returns null.
    if (itemCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, itemCode);
    }
    _argIndex = 2;
    if (cardCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cardCode);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are resolved by name and throw if the table lacks any expected column.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
      final int _cursorIndexOfItemCode = CursorUtil.getColumnIndexOrThrow(_cursor, "item_code");
      final int _cursorIndexOfItemPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "item_price");
      final int _cursorIndexOfPriceListCode = CursorUtil.getColumnIndexOrThrow(_cursor, "price_list_code");
      final int _cursorIndexOfCardGroupCodeDiscount = CursorUtil.getColumnIndexOrThrow(_cursor, "card_group_code_discount");
      final int _cursorIndexOfLastPurPrc = CursorUtil.getColumnIndexOrThrow(_cursor, "last_pur_prc");
      final int _cursorIndexOfCardCode = CursorUtil.getColumnIndexOrThrow(_cursor, "card_code");
      final int _cursorIndexOfSpecialDiscount = CursorUtil.getColumnIndexOrThrow(_cursor, "special_discount");
      final int _cursorIndexOfSpecialPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "special_price");
      final BPItemSpecialPrices _result;
      // Only the first matching row is read; further matches are ignored, and no match yields
      // null.
      if(_cursor.moveToFirst()) {
        _result = new BPItemSpecialPrices();
        _result._id = _cursor.getInt(_cursorIndexOfId);
        _result.Currency = _cursor.getString(_cursorIndexOfCurrency);
        _result.ItemCode = _cursor.getString(_cursorIndexOfItemCode);
        _result.ItemPrice = _cursor.getDouble(_cursorIndexOfItemPrice);
        _result.PriceListCode = _cursor.getInt(_cursorIndexOfPriceListCode);
        _result.CardGroupCodeDiscount = _cursor.getDouble(_cursorIndexOfCardGroupCodeDiscount);
        _result.LastPurPrc = _cursor.getDouble(_cursorIndexOfLastPurPrc);
        _result.cardCode = _cursor.getString(_cursorIndexOfCardCode);
        _result.specialDiscount = _cursor.getDouble(_cursorIndexOfSpecialDiscount);
        _result.specialPrice = _cursor.getDouble(_cursorIndexOfSpecialPrice);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Cleanup runs even if reading a column throws, so neither the cursor nor the pooled query
      // is leaked.
      _cursor.close();
      _statement.release();
    }
  }
}
