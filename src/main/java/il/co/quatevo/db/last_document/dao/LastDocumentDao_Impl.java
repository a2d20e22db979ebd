/*
 * Runs the LastDocument queries declared in LastDocumentDao against the current_document table.
 * insertItemRow binds seventeen fields into one INSERT OR REPLACE and returns the row id SQLite
 * reports. deleteItemRow and clearLastDocumentTable each run a shared DELETE statement, and
 * lastDocumentItemList maps every row back into a new LastDocument through its setters. Each write
 * runs in its own transaction and none is grouped with another, so a caller that clears and then
 * reinserts lines gets no joint rollback from this class.
 */
package il.co.quatevo.db.last_document.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import il.co.quatevo.objects.LastDocument;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LastDocumentDao_Impl extends LastDocumentDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<LastDocument> __insertionAdapterOfLastDocument;

  // Compiled DELETE with one _id placeholder; acquire hands out the cached copy or, if it is in
  // use, a fresh one, and release gives it back.
  private final SharedSQLiteStatement __preparedStmtOfDeleteItemRow;

  private final SharedSQLiteStatement __preparedStmtOfClearLastDocumentTable;

  public LastDocumentDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLastDocument = new EntityInsertionAdapter<LastDocument>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a nonzero _id that already exists replaces that whole row; an _id of 0
        // becomes NULL through nullif, so SQLite assigns a new id. For example, _id 7 on an
        // existing row 7 overwrites it, while _id 0 adds a line.
        return "INSERT OR REPLACE INTO `current_document` (`_id`,`lineNum`,`item_code`,`item_name`,`bar_code`,`currency`,`item_price_bruto`,`item_price_neto`,`item_quantity`,`item_discount`,`item_line_total`,`group_id`,`item_image`,`price_list_id`,`item_udf`,`pack_factor`,`free_text`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LastDocument value) {
        // Indexes follow the seventeen-column list above; the price, quantity, discount, total and
        // pack factor doubles go through bindDouble, and each string is null-checked because
        // bindString rejects null.
        stmt.bindLong(1, value._id);
        stmt.bindLong(2, value.getLineNum());
        if (value.getItemCode() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getItemCode());
        }
        if (value.getItemName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getItemName());
        }
        if (value.getItemBarCode() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getItemBarCode());
        }
        if (value.getCurrency() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCurrency());
        }
        stmt.bindDouble(7, value.getItemPriceBruto());
        stmt.bindDouble(8, value.getItemPriceNeto());
        stmt.bindDouble(9, value.getQuantity());
        stmt.bindDouble(10, value.getItemDiscount());
        stmt.bindDouble(11, value.getLineTotal());
        if (value.getItemGroupId() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getItemGroupId());
        }
        if (value.getItemImageLink() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getItemImageLink());
        }
        stmt.bindLong(14, value.getPriceListCode());
        // item_udf holds the UDF objects as one string; how it is encoded is up to LastDocument.
        if (value.getUdfObjectsString() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getUdfObjectsString());
        }
        stmt.bindDouble(16, value.getPackFactor());
        if (value.getFreeTxt() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getFreeTxt());
        }
      }
    };
    this.__preparedStmtOfDeleteItemRow = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from current_document where _id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearLastDocumentTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from current_document";
        return _query;
      }
    };
  }

  @Override
  public long insertItemRow(final LastDocument lastDocument) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insertAndReturnId yields the row id of the written row: the existing _id on replace, or
      // the new id when _id was 0. lastDocument itself is not updated here, so a caller that needs
      // deleteItemRow later must keep this value.
      long _result = __insertionAdapterOfLastDocument.insertAndReturnId(lastDocument);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteItemRow(final long id) {
    __db.assertNotSuspendingTransaction();
    // The id is bound before the transaction starts; index 1 is the single placeholder in the
    // query.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteItemRow.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // An id with no matching row deletes nothing and raises no error; the deleted count is
      // discarded.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction in the finally block, so the statement is freed even when
      // the delete throws.
      __preparedStmtOfDeleteItemRow.release(_stmt);
    }
  }

  @Override
  public void clearLastDocumentTable() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearLastDocumentTable.acquire();
    __db.beginTransaction();
    try {
      // Empties current_document in one statement; on an empty table it simply affects no rows.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearLastDocumentTable.release(_stmt);
    }
  }

  @Override
  public List<LastDocument> lastDocumentItemList() {
    final String _sql = "select * from current_document";
    // The query has no placeholders, so the pooled statement is acquired with zero arguments and
    // released in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false skips copying rows into memory and null gives no cancellation signal; the cursor stays
    // open until the finally block.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // All seventeen indexes are looked up by column name before the loop, so column order in the
      // table does not matter, but a missing column throws IllegalArgumentException.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      // lineNum is the one column named in camel case; the others use underscores.
      final int _cursorIndexOfLineNum = CursorUtil.getColumnIndexOrThrow(_cursor, "lineNum");
      final int _cursorIndexOfItemCode = CursorUtil.getColumnIndexOrThrow(_cursor, "item_code");
      final int _cursorIndexOfItemName = CursorUtil.getColumnIndexOrThrow(_cursor, "item_name");
      final int _cursorIndexOfItemBarCode = CursorUtil.getColumnIndexOrThrow(_cursor, "bar_code");
      final int _cursorIndexOfCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
      final int _cursorIndexOfItemPriceBruto = CursorUtil.getColumnIndexOrThrow(_cursor, "item_price_bruto");
      final int _cursorIndexOfItemPriceNeto = CursorUtil.getColumnIndexOrThrow(_cursor, "item_price_neto");
      final int _cursorIndexOfQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "item_quantity");
      final int _cursorIndexOfItemDiscount = CursorUtil.getColumnIndexOrThrow(_cursor, "item_discount");
      final int _cursorIndexOfLineTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "item_line_total");
      final int _cursorIndexOfItemGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
      final int _cursorIndexOfItemImageLink = CursorUtil.getColumnIndexOrThrow(_cursor, "item_image");
      final int _cursorIndexOfPriceListCode = CursorUtil.getColumnIndexOrThrow(_cursor, "price_list_id");
      final int _cursorIndexOfUdfObjectsString = CursorUtil.getColumnIndexOrThrow(_cursor, "item_udf");
      final int _cursorIndexOfPackFactor = CursorUtil.getColumnIndexOrThrow(_cursor, "pack_factor");
      final int _cursorIndexOfFreeTxt = CursorUtil.getColumnIndexOrThrow(_cursor, "free_text");
      // Presized to the row count; an empty table returns an empty list, never null.
      final List<LastDocument> _result = new ArrayList<LastDocument>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LastDocument _item;
        _item = new LastDocument();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item._id = _tmpId;
        final int _tmpLineNum;
        _tmpLineNum = _cursor.getInt(_cursorIndexOfLineNum);
        _item.setLineNum(_tmpLineNum);
        final String _tmpItemCode;
        _tmpItemCode = _cursor.getString(_cursorIndexOfItemCode);
        _item.setItemCode(_tmpItemCode);
        final String _tmpItemName;
        _tmpItemName = _cursor.getString(_cursorIndexOfItemName);
        _item.setItemName(_tmpItemName);
        final String _tmpItemBarCode;
        _tmpItemBarCode = _cursor.getString(_cursorIndexOfItemBarCode);
        _item.setItemBarCode(_tmpItemBarCode);
        final String _tmpCurrency;
        _tmpCurrency = _cursor.getString(_cursorIndexOfCurrency);
        _item.setCurrency(_tmpCurrency);
        final double _tmpItemPriceBruto;
        // Prices, quantity, discount, total and pack factor come back as doubles, the same type
        // bindDouble stored.
        _tmpItemPriceBruto = _cursor.getDouble(_cursorIndexOfItemPriceBruto);
        _item.setItemPriceBruto(_tmpItemPriceBruto);
        final double _tmpItemPriceNeto;
        _tmpItemPriceNeto = _cursor.getDouble(_cursorIndexOfItemPriceNeto);
        _item.setItemPriceNeto(_tmpItemPriceNeto);
        final double _tmpQuantity;
        _tmpQuantity = _cursor.getDouble(_cursorIndexOfQuantity);
        _item.setQuantity(_tmpQuantity);
        final double _tmpItemDiscount;
        _tmpItemDiscount = _cursor.getDouble(_cursorIndexOfItemDiscount);
        _item.setItemDiscount(_tmpItemDiscount);
        final double _tmpLineTotal;
        _tmpLineTotal = _cursor.getDouble(_cursorIndexOfLineTotal);
        _item.setLineTotal(_tmpLineTotal);
        final String _tmpItemGroupId;
        _tmpItemGroupId = _cursor.getString(_cursorIndexOfItemGroupId);
        _item.setItemGroupId(_tmpItemGroupId);
        final String _tmpItemImageLink;
        _tmpItemImageLink = _cursor.getString(_cursorIndexOfItemImageLink);
        _item.setItemImageLink(_tmpItemImageLink);
        final int _tmpPriceListCode;
        _tmpPriceListCode = _cursor.getInt(_cursorIndexOfPriceListCode);
        _item.setPriceListCode(_tmpPriceListCode);
        final String _tmpUdfObjectsString;
        // String columns stored as NULL come back as null through getString.
        _tmpUdfObjectsString = _cursor.getString(_cursorIndexOfUdfObjectsString);
        _item.setUdfObjectsString(_tmpUdfObjectsString);
        final double _tmpPackFactor;
        _tmpPackFactor = _cursor.getDouble(_cursorIndexOfPackFactor);
        _item.setPackFactor(_tmpPackFactor);
        final String _tmpFreeTxt;
        _tmpFreeTxt = _cursor.getString(_cursorIndexOfFreeTxt);
        _item.setFreeTxt(_tmpFreeTxt);
        // Rows are appended in cursor order; the query has no ORDER BY, so callers should not rely
        // on lineNum ordering.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
