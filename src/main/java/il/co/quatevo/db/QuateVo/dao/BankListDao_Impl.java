/*
 * Implements BankListDao. Each abstract member is backed by prepared SQL: a replacing insert
 * adapter, an aborting update adapter keyed on _id, a pooled two-argument lookup, and a full-table
 * read. updateBankList puts a transaction around the inherited merge loop. The per-call
 * transactions inside insertBanks and updateBank then nest within it and commit with it.
 */
package il.co.quatevo.db.QuateVo.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import il.co.quatevo.old_lib.objects.BankObject;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BankListDao_Impl extends BankListDao {
  private final RoomDatabase __db;

  // The compiled replacing insert used by insertBanks.
  private final EntityInsertionAdapter<BankObject> __insertionAdapterOfBankObject;

  // The compiled update used by updateBank. It finds the target row by the object's _id.
  private final EntityDeletionOrUpdateAdapter<BankObject> __updateAdapterOfBankObject;

  public BankListDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBankObject = new EntityInsertionAdapter<BankObject>(__db) {
      @Override
      public String createQuery() {
        // An _id of 0 is sent as NULL through nullif instead of being stored as 0. OR REPLACE lets
        // a key clash overwrite the stored row.
        return "INSERT OR REPLACE INTO `banks_list` (`_id`,`bank_code`,`bank_name`,`country_code`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BankObject value) {
        stmt.bindLong(1, value._id);
        if (value.BankCode == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.BankCode);
        }
        if (value.BankName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.BankName);
        }
        if (value.CountryCode == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.CountryCode);
        }
      }
    };
    this.__updateAdapterOfBankObject = new EntityDeletionOrUpdateAdapter<BankObject>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint clash fail the statement with an exception, and in
        // updateBankList that rolls back the whole merge. Every column is rewritten from the
        // object, including _id itself.
        return "UPDATE OR ABORT `banks_list` SET `_id` = ?,`bank_code` = ?,`bank_name` = ?,`country_code` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BankObject value) {
        stmt.bindLong(1, value._id);
        if (value.BankCode == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.BankCode);
        }
        if (value.BankName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.BankName);
        }
        if (value.CountryCode == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.CountryCode);
        }
        // The fifth placeholder is the WHERE key. Binding the same _id here makes the update hit
        // exactly the row the object was read from.
        stmt.bindLong(5, value._id);
      }
    };
  }

  @Override
  void insertBanks(final BankObject BanksList) {
    // Room's check against running this blocking call inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfBankObject.insert(BanksList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void updateBank(final BankObject bankObject) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the update for this one object. The count of changed rows it returns is
      // ignored, so an _id that matches nothing passes silently.
      __updateAdapterOfBankObject.handle(bankObject);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateBankList(final List<BankObject> banksList) {
    // Marked successful only after the inherited loop returns normally. An exception thrown by any
    // lookup, update or insert leaves it unmarked, and ending it rolls everything back.
    __db.beginTransaction();
    try {
      super.updateBankList(banksList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  BankObject getBank(final String bank_code, final String country_code) {
    final String _sql = "select * from banks_list where bank_code = ? and country_code = ?";
    // Takes a pooled statement with two arguments, one per placeholder, bound in order.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (bank_code == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, bank_code);
    }
    _argIndex = 2;
    // If either code is null it is bound as NULL, which never equals anything in SQL, so the
    // lookup returns null and the caller inserts.
    if (country_code == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, country_code);
    }
    __db.assertNotSuspendingTransaction();
    // Returns a plain cursor, not copied into memory, with no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfBankCode = CursorUtil.getColumnIndexOrThrow(_cursor, "bank_code");
      final int _cursorIndexOfBankName = CursorUtil.getColumnIndexOrThrow(_cursor, "bank_name");
      final int _cursorIndexOfCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "country_code");
      final BankObject _result;
      // If several rows share both codes, only the first is returned.
      if(_cursor.moveToFirst()) {
        _result = new BankObject();
        _result._id = _cursor.getInt(_cursorIndexOfId);
        _result.BankCode = _cursor.getString(_cursorIndexOfBankCode);
        _result.BankName = _cursor.getString(_cursorIndexOfBankName);
        _result.CountryCode = _cursor.getString(_cursorIndexOfCountryCode);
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
  public List<BankObject> getAllBanksList() {
    final String _sql = "select * from banks_list";
    // This query has no placeholders, so the statement is taken from the pool with zero arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfBankCode = CursorUtil.getColumnIndexOrThrow(_cursor, "bank_code");
      final int _cursorIndexOfBankName = CursorUtil.getColumnIndexOrThrow(_cursor, "bank_name");
      final int _cursorIndexOfCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "country_code");
      // The capacity is sized from the row count. An empty table gives an empty list, not null.
      final List<BankObject> _result = new ArrayList<BankObject>(_cursor.getCount());
      // moveToNext from the start position visits each row once, in the order the database returns
      // them.
      while(_cursor.moveToNext()) {
        final BankObject _item;
        _item = new BankObject();
        _item._id = _cursor.getInt(_cursorIndexOfId);
        _item.BankCode = _cursor.getString(_cursorIndexOfBankCode);
        _item.BankName = _cursor.getString(_cursorIndexOfBankName);
        _item.CountryCode = _cursor.getString(_cursorIndexOfCountryCode);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cursor and pooled statement are released on every path, including when a missing column
      // throws.
      _cursor.close();
      _statement.release();
    }
  }
}
