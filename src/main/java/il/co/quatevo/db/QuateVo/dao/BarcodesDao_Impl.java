/*
 * Implements BarcodesDao. Lookups by item code map the first matching row into a BarcodeList. A
 * prepared INSERT OR REPLACE adapter writes the whole list in one nested transaction.
 * updateOrInsert wraps the inherited lookup-then-insert sequence in an outer transaction, so the
 * id copying and the batch write commit together.
 */
package il.co.quatevo.db.QuateVo.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import il.co.quatevo.old_lib.objects.BarcodeList;

import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BarcodesDao_Impl extends BarcodesDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<BarcodeList> __insertionAdapterOfBarcodeList;

  public BarcodesDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBarcodeList = new EntityInsertionAdapter<BarcodeList>(__db) {
      @Override
      public String createQuery() {
        // A zero _id becomes NULL via nullif. Where updateOrInsert copied a stored _id, a non-zero
        // value makes REPLACE overwrite that row.
        return "INSERT OR REPLACE INTO `barcodes` (`_id`,`itemCode`,`barcode`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BarcodeList value) {
        // The object's Barcodes field is bound to the barcode column. Null strings are bound as
        // SQL NULL.
        stmt.bindLong(1, value._id);
        if (value.ItemCode == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.ItemCode);
        }
        if (value.Barcodes == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.Barcodes);
        }
      }
    };
  }

  @Override
  void insertBarcodes(final List<BarcodeList> barcodeList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter reuses one compiled statement for every element of the list. A failure on any
      // element leaves the transaction unmarked, so none of them are kept.
      __insertionAdapterOfBarcodeList.insert(barcodeList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateOrInsert(final List<BarcodeList> barcodeList) {
    // Wraps the inherited loop and insert. The inner transaction nests inside this one.
    __db.beginTransaction();
    try {
      super.updateOrInsert(barcodeList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  BarcodeList getBarcodesByItemCode(final String itemCode) {
    // A null item code is bound as NULL and matches no row, so that item keeps its own _id.
    final String _sql = "select * from barcodes where itemCode = ?";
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
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfItemCode = CursorUtil.getColumnIndexOrThrow(_cursor, "itemCode");
      final int _cursorIndexOfBarcodes = CursorUtil.getColumnIndexOrThrow(_cursor, "barcode");
      final BarcodeList _result;
      // Only the first row with this item code is read. Its _id is the one updateOrInsert reuses.
      if(_cursor.moveToFirst()) {
        _result = new BarcodeList();
        _result._id = _cursor.getInt(_cursorIndexOfId);
        _result.ItemCode = _cursor.getString(_cursorIndexOfItemCode);
        _result.Barcodes = _cursor.getString(_cursorIndexOfBarcodes);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled statement released even if mapping throws.
      _cursor.close();
      _statement.release();
    }
  }
}
