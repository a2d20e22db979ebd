/*
 * Implements TransactionDao on a RoomDatabase with two reusable statements and a pooled query for
 * reading. The reusable statements are an insertion adapter for single rows and a shared delete
 * statement. Each write runs in its own transaction, which commits only if the statement returns,
 * and each path releases its statement or closes its cursor in a finally block. Rows are read back
 * in _id order and mapped by column name, so the column order of the table does not matter.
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

import il.co.quatevo.db.QuateVo.entities.transactions;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TransactionDao_Impl extends TransactionDao {
  private final RoomDatabase __db;

  // Created once per DAO. Every insertTransactionLog call uses its createQuery and bind.
  private final EntityInsertionAdapter<transactions> __insertionAdapterOftransactions;

  private final SharedSQLiteStatement __preparedStmtOfClearTransactions;

  public TransactionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOftransactions = new EntityInsertionAdapter<transactions>(__db) {
      @Override
      public String createQuery() {
        // The twelve placeholders follow this column list. nullif turns an _id of 0 into NULL, so
        // an unset key is not written as 0.
        return "INSERT OR REPLACE INTO `transactions` (`_id`,`date`,`time`,`type`,`amount`,`n_payment`,`last_digits`,`expired`,`cvv`,`id`,`status`,`voucher`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, transactions value) {
        // Every other field is a String that is bound as NULL when absent. A missing value
        // therefore stays NULL in the table rather than becoming empty text.
        stmt.bindLong(1, value._id);
        if (value.date == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.date);
        }
        if (value.time == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.time);
        }
        if (value.type == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.type);
        }
        if (value.amount == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.amount);
        }
        if (value.payments == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.payments);
        }
        if (value.lastDigits == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.lastDigits);
        }
        if (value.expired == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.expired);
        }
        // The card security code is never stored. A given code is written as an empty value.
        if (value.cvv == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, "");
        }
        // transactionId goes to the column named id, which is separate from the _id key bound
        // first.
        if (value.transactionId == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.transactionId);
        }
        if (value.status == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.status);
        }
        if (value.voucher == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.voucher);
        }
      }
    };
    // A shared statement is compiled once and handed out by acquire. release must follow so that
    // later calls can reuse it.
    this.__preparedStmtOfClearTransactions = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from transactions";
        return _query;
      }
    };
  }

  @Override
  public void insertTransactionLog(transactions transactions) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the row
      // back.
      __insertionAdapterOftransactions.insert(transactions);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearTransactions() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction opens and released in the finally block
    // after the transaction ends, so a failed delete still returns it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearTransactions.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearTransactions.release(_stmt);
    }
  }

  @Override
  public List<transactions> getAllTransactions() {
    final String _sql = "select * from transactions order by _id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the pooled query on the database without a cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
      final int _cursorIndexOfPayments = CursorUtil.getColumnIndexOrThrow(_cursor, "n_payment");
      final int _cursorIndexOfLastDigits = CursorUtil.getColumnIndexOrThrow(_cursor, "last_digits");
      final int _cursorIndexOfExpired = CursorUtil.getColumnIndexOrThrow(_cursor, "expired");
      final int _cursorIndexOfCvv = CursorUtil.getColumnIndexOrThrow(_cursor, "cvv");
      final int _cursorIndexOfTransactionId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfVoucher = CursorUtil.getColumnIndexOrThrow(_cursor, "voucher");
      // The list is sized from the row count. An empty table gives an empty list.
      final List<transactions> _result = new ArrayList<transactions>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final transactions _item;
        _item = new transactions();
        _item._id = _cursor.getInt(_cursorIndexOfId);
        _item.date = _cursor.getString(_cursorIndexOfDate);
        _item.time = _cursor.getString(_cursorIndexOfTime);
        _item.type = _cursor.getString(_cursorIndexOfType);
        _item.amount = _cursor.getString(_cursorIndexOfAmount);
        // payments is read from n_payment and lastDigits from last_digits, the same columns used
        // when binding.
        _item.payments = _cursor.getString(_cursorIndexOfPayments);
        _item.lastDigits = _cursor.getString(_cursorIndexOfLastDigits);
        _item.expired = _cursor.getString(_cursorIndexOfExpired);
        // cvv comes back as stored: NULL when none was given, otherwise the empty text written by
        // bind.
        _item.cvv = _cursor.getString(_cursorIndexOfCvv);
        _item.transactionId = _cursor.getString(_cursorIndexOfTransactionId);
        _item.status = _cursor.getString(_cursorIndexOfStatus);
        _item.voucher = _cursor.getString(_cursorIndexOfVoucher);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
