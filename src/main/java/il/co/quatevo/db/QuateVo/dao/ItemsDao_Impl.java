/*
 * Carries out the item reads and writes against the Items, PriceList and Items_view tables of one
 * RoomDatabase. Inserts go through one insertion adapter that maps an Item onto 22 columns with
 * INSERT OR REPLACE, the two updates reuse shared compiled statements, and reads copy cursor
 * values into plain results and free the cursor in a finally block. Every write runs in a
 * transaction. The two upsert methods wrap the inherited lookup-then-insert logic in one outer
 * transaction, so the lookups, the insert and the price update commit or roll back together.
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

import il.co.quatevo.old_lib.objects.Item;

import java.util.List;

public final class ItemsDao_Impl extends ItemsDao {
  private final RoomDatabase __db;

  /**
   * Holds the INSERT OR REPLACE statement for Items and the rule for binding an Item to it; both
   * the list insert and the single-item insert use it.
   */
  private final EntityInsertionAdapter<Item> __insertionAdapterOfItem;

  /**
   * Reusable compiled UPDATE statements; each method acquires one, binds it, runs it and releases
   * it in a finally block so the next call can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdatePriceForSingleItem;

  private final SharedSQLiteStatement __preparedStmtOfUpdateItemImageLink;

  public ItemsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfItem = new EntityInsertionAdapter<Item>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an _id of 0 into NULL, so a new Item with no id gets one from the
        // database, while a nonzero _id copied from a stored row makes the REPLACE overwrite that
        // row. The 22 column names here fix the order that bind() must follow.
        return "INSERT OR REPLACE INTO `Items` (`_id`,`itemCode`,`itemName`,`itemBarCode`,`itemGroupId`,`itemImageLink`,`itemStoreNumber`,`taxCode`,`lineTotal`,`itemPrice`,`quantity`,`PriceListCode`,`attachmentEntry`,`pack_factor`,`qnt_per_package`,`item_type`,`property`,`sn`,`bc`,`item_f_name`,`weight`,`weight_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Item value) {
        // Positions 1 to 22 must stay in step with the column list above; the _id is always bound
        // as a number, and the SQL handles the step from 0 to NULL.
        stmt.bindLong(1, value._id);
        // Each String field is checked on its own: a null field binds SQL NULL and any other value
        // binds as text.
        if (value.ItemCode == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.ItemCode);
        }
        if (value.ItemName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.ItemName);
        }
        if (value.ItemBarCode == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.ItemBarCode);
        }
        if (value.ItemGroupId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.ItemGroupId);
        }
        if (value.ItemImageLink == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.ItemImageLink);
        }
        if (value.itemStoreNumber == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.itemStoreNumber);
        }
        if (value.taxCode == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.taxCode);
        }
        if (value.LineTotal == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.LineTotal);
        }
        if (value.ItemPrice == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.ItemPrice);
        }
        if (value.Quantity == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.Quantity);
        }
        if (value.PriceListCode == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.PriceListCode);
        }
        // Primitive fields have no null case: the attachment entry binds as an integer, and the
        // pack factor and quantity per package bind as reals.
        stmt.bindLong(13, value.AtcEntry);
        stmt.bindDouble(14, value.PackFactor);
        stmt.bindDouble(15, value.QtyPerPackage);
        if (value.ItemType == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.ItemType);
        }
        if (value.Prprty == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.Prprty);
        }
        final int _tmp;
        // Booleans are stored as 1 or 0; getItemByItemCode reads any nonzero value back as true.
        _tmp = value.SN ? 1 : 0;
        stmt.bindLong(18, _tmp);
        final int _tmp_1;
        _tmp_1 = value.BC ? 1 : 0;
        stmt.bindLong(19, _tmp_1);
        if (value.ItemFName == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.ItemFName);
        }
        if (value.Wgt == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.Wgt);
        }
        stmt.bindLong(22, value.WgtId);
      }
    };
    this.__preparedStmtOfUpdatePriceForSingleItem = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update PriceList set itemPrice = ? where PriceListCode = ? and itemCode = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateItemImageLink = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update Items set itemImageLink = ? where itemCode = ?";
        return _query;
      }
    };
  }

  @Override
  void insertItems(List<Item> items) {
    // Refuses to run inside a suspending (coroutine) transaction, then writes the whole list in
    // one transaction, so a failure partway through leaves none of it applied.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfItem.insert(items);
      // The transaction is marked successful only after every row is inserted; if insert throws,
      // endTransaction in the finally block rolls the batch back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertSingleItem(Item item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfItem.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateOrInsertItems(final List<Item> Items) {
    // Opens the outer transaction in which the inherited method's lookups and REPLACE insert run;
    // an exception from any of them skips setTransactionSuccessful, so endTransaction discards
    // every row written so far.
    __db.beginTransaction();
    try {
      super.updateOrInsertItems(Items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateOrInsertSingleItem(final Item item) {
    // Wraps one item the same way: the lookup, the insert and the PriceList update commit
    // together, so the item row is never kept without its price update, or the reverse.
    __db.beginTransaction();
    try {
      super.updateOrInsertSingleItem(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void updatePriceForSingleItem(String itemPrice, String priceListCode, String itemCode) {
    __db.assertNotSuspendingTransaction();
    // Takes the shared compiled statement; all three placeholders are bound below, so no value
    // from an earlier call is left in place.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePriceForSingleItem.acquire();
    int _argIndex = 1;
    // A null argument binds SQL NULL. In the WHERE clause `= NULL` is never true, so a null price
    // list code or item code updates no row, while a null price sets the stored price to NULL.
    if (itemPrice == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, itemPrice);
    }
    _argIndex = 2;
    if (priceListCode == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, priceListCode);
    }
    _argIndex = 3;
    if (itemCode == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, itemCode);
    }
    __db.beginTransaction();
    try {
      // The count of changed rows is discarded, so a call that matches no PriceList row ends
      // normally with nothing written.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdatePriceForSingleItem.release(_stmt);
    }
  }

  @Override
  public void updateItemImageLink(String itemCode, String imageLink) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateItemImageLink.acquire();
    // imageLink takes position 1 and itemCode position 2 because the SET value comes before the
    // WHERE key in the SQL, which is the reverse of the parameter order; swapping them would write
    // the item code as the link.
    int _argIndex = 1;
    if (imageLink == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, imageLink);
    }
    _argIndex = 2;
    if (itemCode == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, itemCode);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateItemImageLink.release(_stmt);
    }
  }

  @Override
  public Item getItemByItemCode(String itemCode) {
    final String _sql = "Select * from Items where itemCode = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null code binds NULL, and since `itemCode = NULL` matches nothing, the method returns
    // null; updateOrInsertItems relies on this to treat such items as new.
    if (itemCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, itemCode);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // All 22 column indexes are looked up by name first, so a schema missing any of them throws
      // before a row is read.
      final int _cursorIndexOf_Id = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfItemCode = CursorUtil.getColumnIndexOrThrow(_cursor, "itemCode");
      final int _cursorIndexOfItemName = CursorUtil.getColumnIndexOrThrow(_cursor, "itemName");
      final int _cursorIndexOfItemBarCode = CursorUtil.getColumnIndexOrThrow(_cursor, "itemBarCode");
      final int _cursorIndexOfItemGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "itemGroupId");
      final int _cursorIndexOfItemImageLink = CursorUtil.getColumnIndexOrThrow(_cursor, "itemImageLink");
      final int _cursorIndexOfItemStoreNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "itemStoreNumber");
      final int _cursorIndexOfTaxCode = CursorUtil.getColumnIndexOrThrow(_cursor, "taxCode");
      final int _cursorIndexOfLineTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "lineTotal");
      final int _cursorIndexOfItemPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "itemPrice");
      final int _cursorIndexOfQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "quantity");
      final int _cursorIndexOfPriceListCode = CursorUtil.getColumnIndexOrThrow(_cursor, "PriceListCode");
      final int _cursorIndexOfAtcEntry = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentEntry");
      final int _cursorIndexOfPackFactor = CursorUtil.getColumnIndexOrThrow(_cursor, "pack_factor");
      final int _cursorIndexOfQtyPerPackage = CursorUtil.getColumnIndexOrThrow(_cursor, "qnt_per_package");
      final int _cursorIndexOfItemType = CursorUtil.getColumnIndexOrThrow(_cursor, "item_type");
      final int _cursorIndexOfPrprty = CursorUtil.getColumnIndexOrThrow(_cursor, "property");
      final int _cursorIndexOfSN = CursorUtil.getColumnIndexOrThrow(_cursor, "sn");
      final int _cursorIndexOfBC = CursorUtil.getColumnIndexOrThrow(_cursor, "bc");
      final int _cursorIndexOfItemFName = CursorUtil.getColumnIndexOrThrow(_cursor, "item_f_name");
      final int _cursorIndexOfWgt = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
      final int _cursorIndexOfWgtId = CursorUtil.getColumnIndexOrThrow(_cursor, "weight_id");
      final Item _result;
      // Only the first matching row is mapped; if several items share a code, the upsert methods
      // copy the _id of that first row. No match gives null.
      if(_cursor.moveToFirst()) {
        _result = new Item();
        _result._id = _cursor.getLong(_cursorIndexOf_Id);
        _result.ItemCode = _cursor.getString(_cursorIndexOfItemCode);
        _result.ItemName = _cursor.getString(_cursorIndexOfItemName);
        _result.ItemBarCode = _cursor.getString(_cursorIndexOfItemBarCode);
        _result.ItemGroupId = _cursor.getString(_cursorIndexOfItemGroupId);
        _result.ItemImageLink = _cursor.getString(_cursorIndexOfItemImageLink);
        _result.itemStoreNumber = _cursor.getString(_cursorIndexOfItemStoreNumber);
        _result.taxCode = _cursor.getString(_cursorIndexOfTaxCode);
        _result.LineTotal = _cursor.getString(_cursorIndexOfLineTotal);
        _result.ItemPrice = _cursor.getString(_cursorIndexOfItemPrice);
        _result.Quantity = _cursor.getString(_cursorIndexOfQuantity);
        _result.PriceListCode = _cursor.getString(_cursorIndexOfPriceListCode);
        _result.AtcEntry = _cursor.getInt(_cursorIndexOfAtcEntry);
        _result.PackFactor = _cursor.getDouble(_cursorIndexOfPackFactor);
        _result.QtyPerPackage = _cursor.getDouble(_cursorIndexOfQtyPerPackage);
        _result.ItemType = _cursor.getString(_cursorIndexOfItemType);
        _result.Prprty = _cursor.getString(_cursorIndexOfPrprty);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSN);
        _result.SN = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfBC);
        _result.BC = _tmp_1 != 0;
        _result.ItemFName = _cursor.getString(_cursorIndexOfItemFName);
        _result.Wgt = _cursor.getString(_cursorIndexOfWgt);
        _result.WgtId = _cursor.getInt(_cursorIndexOfWgtId);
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
  public int countItems() {
    final String _sql = "select count(*) from Items";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // count(*) always yields one row, so the 0 fallback only guards the cursor call; an empty
      // table returns 0 through getInt.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Cursor getAllItems() {
    final String _sql = "select * from Items_view";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The cursor is returned open and reads Items_view rather than Items; the caller owns it and
    // must close it, because nothing here does.
    final Cursor _cursor = __db.query(_statement);
    return _cursor;
  }

  @Override
  public String getImageLink(String itemCode) {
    final String _sql = "select itemImageLink from Items where itemCode = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (itemCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, itemCode);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String _result;
      // Null is returned both when no item has the code and when the matching row's itemImageLink
      // is NULL, so callers cannot tell the two cases apart from the result.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getString(0);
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
  public int getItemAttachmentEntry(String itemCode) {
    final String _sql = "select attachmentEntry from Items where itemCode = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (itemCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, itemCode);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // An item code with no row returns 0, the same value as a stored entry of 0, so a result of
      // 0 does not prove that the item exists.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
