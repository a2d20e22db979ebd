/*
 * Runs the BatchNumber queries declared in BatchNumberDao against a RoomDatabase. An insertion
 * adapter binds each BatchNumber's eight fields into one compiled INSERT, a shared DELETE
 * statement empties the table, and a cursor loop maps rows back into new BatchNumber objects
 * through their setters. insertNewBatchNumbers wraps the inherited clear-then-insert in an outer
 * transaction, so the inner transactions of clearBatchNumbers and insertBatchNumbers join it and
 * commit or roll back together.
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

import il.co.quatevo.old_lib.objects.BatchNumber;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BatchNumberDao_Impl extends BatchNumberDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<BatchNumber> __insertionAdapterOfBatchNumber;

  // Compiled DELETE that callers acquire and must release; a second caller gets its own statement
  // while the cached one is in use.
  private final SharedSQLiteStatement __preparedStmtOfClearBatchNumbers;

  public BatchNumberDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBatchNumber = new EntityInsertionAdapter<BatchNumber>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores an _id of 0 as NULL, so SQLite picks a new row id; any other _id is
        // kept, and OR ABORT makes a clash with an existing id throw.
        return "INSERT OR ABORT INTO `BatchNumber` (`_id`,`abs_entry`,`batch_number`,`bin_code`,`item_code`,`on_hand`,`sys_number`,`whs_code`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BatchNumber value) {
        // Placeholder numbers follow the column order in createQuery; string fields bind NULL
        // explicitly because bindString does not accept null.
        stmt.bindLong(1, value._id);
        stmt.bindLong(2, value.getAbsEntry());
        if (value.getBatchNumber() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getBatchNumber());
        }
        if (value.getBinCode() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getBinCode());
        }
        if (value.getItemCode() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getItemCode());
        }
        stmt.bindLong(6, value.getOnHand());
        stmt.bindLong(7, value.getSysNumber());
        if (value.getWhsCode() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getWhsCode());
        }
      }
    };
    this.__preparedStmtOfClearBatchNumbers = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from BatchNumber";
        return _query;
      }
    };
  }

  @Override
  void insertBatchNumbers(List<BatchNumber> batchNumberList) {
    // Throws if a suspending Room transaction is active on this thread.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All list elements go through the same compiled statement; if one throws,
      // setTransactionSuccessful is skipped and endTransaction rolls back the rows already
      // inserted.
      __insertionAdapterOfBatchNumber.insert(batchNumberList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertNewBatchNumbers(final List<BatchNumber> list) {
    // Opening the transaction before calling the base method makes the clear and the insert below
    // it one unit: a failing insert also undoes the delete, leaving the previous rows in place.
    __db.beginTransaction();
    try {
      super.insertNewBatchNumbers(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void clearBatchNumbers() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearBatchNumbers.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearBatchNumbers.release(_stmt);
    }
  }

  @Override
  public List<BatchNumber> getLastBatchNumbers() {
    final String _sql = "select * from BatchNumber";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false keeps the cursor uncopied and null gives no cancellation signal, so rows are read
    // straight from the open cursor that the finally block closes.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column index is resolved by name once before the loop; a column missing from the
      // table throws IllegalArgumentException rather than reading the wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfAbsEntry = CursorUtil.getColumnIndexOrThrow(_cursor, "abs_entry");
      final int _cursorIndexOfBatchNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "batch_number");
      final int _cursorIndexOfBinCode = CursorUtil.getColumnIndexOrThrow(_cursor, "bin_code");
      final int _cursorIndexOfItemCode = CursorUtil.getColumnIndexOrThrow(_cursor, "item_code");
      final int _cursorIndexOfOnHand = CursorUtil.getColumnIndexOrThrow(_cursor, "on_hand");
      final int _cursorIndexOfSysNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "sys_number");
      final int _cursorIndexOfWhsCode = CursorUtil.getColumnIndexOrThrow(_cursor, "whs_code");
      // Presized from the row count; an empty table yields an empty list, not null.
      final List<BatchNumber> _result = new ArrayList<BatchNumber>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BatchNumber _item;
        _item = new BatchNumber();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item._id = _tmpId;
        final int _tmpAbsEntry;
        _tmpAbsEntry = _cursor.getInt(_cursorIndexOfAbsEntry);
        _item.setAbsEntry(_tmpAbsEntry);
        final String _tmpBatchNumber;
        // getString returns null for a NULL column, matching the null binding used on insert.
        _tmpBatchNumber = _cursor.getString(_cursorIndexOfBatchNumber);
        _item.setBatchNumber(_tmpBatchNumber);
        final String _tmpBinCode;
        _tmpBinCode = _cursor.getString(_cursorIndexOfBinCode);
        _item.setBinCode(_tmpBinCode);
        final String _tmpItemCode;
        _tmpItemCode = _cursor.getString(_cursorIndexOfItemCode);
        _item.setItemCode(_tmpItemCode);
        final int _tmpOnHand;
        _tmpOnHand = _cursor.getInt(_cursorIndexOfOnHand);
        _item.setOnHand(_tmpOnHand);
        final int _tmpSysNumber;
        _tmpSysNumber = _cursor.getInt(_cursorIndexOfSysNumber);
        _item.setSysNumber(_tmpSysNumber);
        final String _tmpWhsCode;
        _tmpWhsCode = _cursor.getString(_cursorIndexOfWhsCode);
        _item.setWhsCode(_tmpWhsCode);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
