/*
 * Backs CreditLimitDao with Room. An insertion adapter writes CreditLimit objects with INSERT OR
 * REPLACE, and getCreditLimitByCode reads one row by paymentTermsGroupNum.
 * updateOrInsertCreditLimit runs the inherited lookup-then-insert loop in a transaction, and the
 * transactions opened by its inner calls nest inside it. The lookups and the final insert
 * therefore commit or roll back as one unit.
 */
package il.co.quatevo.db.QuateVo.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import il.co.quatevo.old_lib.objects.CreditLimit;

import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CreditLimitDao_Impl extends CreditLimitDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CreditLimit> __insertionAdapterOfCreditLimit;

  public CreditLimitDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCreditLimit = new EntityInsertionAdapter<CreditLimit>(__db) {
      @Override
      public String createQuery() {
        // A zero _id is bound as NULL through nullif, so only a non-zero _id, such as one copied
        // in by updateOrInsertCreditLimit, can make REPLACE overwrite the stored row; for example,
        // a received group whose stored row has _id 7 is bound with 7 and replaces that row.
        return "INSERT OR REPLACE INTO `CreditLimit` (`_id`,`extraDays`,`extraMonth`,`payDuMonth`,`paymentTermsGroupName`,`paymentTermsGroupNum`,`token`,`db_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CreditLimit value) {
        // Placeholder numbers follow the column list in createQuery; the three String fields are
        // bound as NULL when null, because bindString rejects null.
        stmt.bindLong(1, value._id);
        stmt.bindLong(2, value.ExtraDays);
        stmt.bindLong(3, value.ExtraMonth);
        if (value.PayDuMonth == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.PayDuMonth);
        }
        if (value.PaymentTermsGroupName == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.PaymentTermsGroupName);
        }
        if (value.PaymentTermsGroupNum == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.PaymentTermsGroupNum);
        }
        // token and db_id are read through accessors rather than fields; db_id is an int bound as
        // a long and never as NULL.
        if (value.getToken() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getToken());
        }
        stmt.bindLong(8, value.getDb_id());
      }
    };
  }

  @Override
  void insertCreditLimits(final List<CreditLimit> creditLimitList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCreditLimit.insert(creditLimitList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateOrInsertCreditLimit(final List<CreditLimit> receivedList) {
    // setTransactionSuccessful is reached only if the whole loop and the insert finish; any
    // exception rolls back every replace in the batch.
    __db.beginTransaction();
    try {
      super.updateOrInsertCreditLimit(receivedList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public CreditLimit getCreditLimitByCode(final String code) {
    final String _sql = "select * from CreditLimit where paymentTermsGroupNum = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null code matches no row, since paymentTermsGroupNum = NULL is never true, so the method
    // returns null and updateOrInsertCreditLimit leaves that record's _id unchanged.
    if (code == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, code);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column names here are the lowercase table names, such as extraDays for the field
      // ExtraDays.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfExtraDays = CursorUtil.getColumnIndexOrThrow(_cursor, "extraDays");
      final int _cursorIndexOfExtraMonth = CursorUtil.getColumnIndexOrThrow(_cursor, "extraMonth");
      final int _cursorIndexOfPayDuMonth = CursorUtil.getColumnIndexOrThrow(_cursor, "payDuMonth");
      final int _cursorIndexOfPaymentTermsGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "paymentTermsGroupName");
      final int _cursorIndexOfPaymentTermsGroupNum = CursorUtil.getColumnIndexOrThrow(_cursor, "paymentTermsGroupNum");
      final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
      final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "db_id");
      final CreditLimit _result;
      // Only the first row is used, and an empty cursor yields null.
      if(_cursor.moveToFirst()) {
        _result = new CreditLimit();
        _result._id = _cursor.getInt(_cursorIndexOfId);
        _result.ExtraDays = _cursor.getInt(_cursorIndexOfExtraDays);
        _result.ExtraMonth = _cursor.getInt(_cursorIndexOfExtraMonth);
        _result.PayDuMonth = _cursor.getString(_cursorIndexOfPayDuMonth);
        _result.PaymentTermsGroupName = _cursor.getString(_cursorIndexOfPaymentTermsGroupName);
        _result.PaymentTermsGroupNum = _cursor.getString(_cursorIndexOfPaymentTermsGroupNum);
        _result.setToken(_cursor.getString(_cursorIndexOfToken));
        _result.setDb_id(_cursor.getInt(_cursorIndexOfDbId));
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
