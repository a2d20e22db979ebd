/*
 * Room data-access implementation for the bp_address table that writes, clears and looks up
 * BPAddresses rows through one RoomDatabase. Inserts run through a reusable insertion adapter and
 * deletes through a shared prepared statement. Each write method wraps its work in a transaction
 * that commits only if setTransactionSuccessful is reached before endTransaction. getBpByCode
 * builds a one-off query, maps the first matching row field by field into a new BPAddresses, and
 * releases the cursor and query in a finally block.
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

import il.co.quatevo.old_lib.objects.BPAddresses;

import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BPAddressDao_Impl extends BPAddressDao {
  // Database that every statement, transaction and query in this class runs against.
  private final RoomDatabase __db;

  // Reusable insert statement that binds every column of a BPAddresses; writing a row that clashes
  // on a unique key replaces the old row.
  private final EntityInsertionAdapter<BPAddresses> __insertionAdapterOfBPAddresses;

  // Single compiled delete statement, shared between calls; it must be acquired before use and
  // released afterwards.
  private final SharedSQLiteStatement __preparedStmtOfClearBpAddressTable;

  public BPAddressDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBPAddresses = new EntityInsertionAdapter<BPAddresses>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an _id of 0 into NULL, so unsaved entities are not written with id 0. For
        // example, _id 0 binds as NULL while _id 7 is kept as 7.
        return "INSERT OR REPLACE INTO `bp_address` (`_id`,`address_id`,`AddressType`,`block`,`building`,`card_code`,`card_name`,`city`,`complex_address`,`country`,`county`,`line_num`,`street`,`street_no`,`zip_code`,`is_default`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BPAddresses value) {
        // _id is a primitive and always binds as a number. Positions 2 to 16 follow the column
        // order of the INSERT, so a reordered column list must be matched here.
        stmt.bindLong(1, value._id);
        // Each nullable string field binds SQL NULL when unset, because bindString cannot take
        // null.
        if (value.AddressId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.AddressId);
        }
        if (value.AddressType == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.AddressType);
        }
        if (value.Block == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.Block);
        }
        if (value.Building == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.Building);
        }
        if (value.CardCode == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.CardCode);
        }
        if (value.CardName == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.CardName);
        }
        if (value.City == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.City);
        }
        if (value.complexAddress == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.complexAddress);
        }
        if (value.Country == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.Country);
        }
        if (value.county == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.county);
        }
        if (value.LineNum == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.LineNum);
        }
        if (value.Street == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.Street);
        }
        if (value.StreetNo == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.StreetNo);
        }
        if (value.ZipCode == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.ZipCode);
        }
        // isDefault is stored as text rather than as a boolean.
        if (value.isDefault == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.isDefault);
        }
      }
    };
    this.__preparedStmtOfClearBpAddressTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Without a WHERE clause, this removes every row in bp_address.
        final String _query = "delete from bp_address";
        return _query;
      }
    };
  }

  @Override
  public void insertBPAddress(List<BPAddresses> BPAddress) {
    // Room's check that this blocking write is not made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes in one transaction, so either every row is written or, if an insert
      // throws, none is.
      __insertionAdapterOfBPAddresses.insert(BPAddress);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateOrInsertBps(List<BPAddresses> items) {
    __db.beginTransaction();
    try {
      // The inherited implementation runs inside this transaction, so all of its reads and writes
      // commit together, or none of them do if it throws.
      BPAddressDao_Impl.super.updateOrInsertBps(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearBpAddressTable() {
    __db.assertNotSuspendingTransaction();
    // The statement is taken before the transaction starts. The finally block releases it after
    // endTransaction so it can be reused even when the delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearBpAddressTable.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearBpAddressTable.release(_stmt);
    }
  }

  @Override
  public BPAddresses getBpByCode(String cardCode, String addressId, String addressType) {
    // IS compares a NULL address id or type as equal to a NULL one.
    final String _sql = "select * from bp_address where card_code = ? and address_id is ? and AddressType is ?";
    // The query is acquired with three argument slots, one for each ? bound below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // A null cardCode binds NULL, and card_code = NULL never matches, so the method then returns
    // null.
    if (cardCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cardCode);
    }
    _argIndex = 2;
    if (addressId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, addressId);
    }
    _argIndex = 3;
    if (addressType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, addressType);
    }
    __db.assertNotSuspendingTransaction();
    // The cursor and the acquired query are both released in the finally block below, on both the
    // normal and the exception path.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name, and a missing column throws instead of reading the wrong
      // index.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfAddressId = CursorUtil.getColumnIndexOrThrow(_cursor, "address_id");
      final int _cursorIndexOfAddressType = CursorUtil.getColumnIndexOrThrow(_cursor, "AddressType");
      final int _cursorIndexOfBlock = CursorUtil.getColumnIndexOrThrow(_cursor, "block");
      final int _cursorIndexOfBuilding = CursorUtil.getColumnIndexOrThrow(_cursor, "building");
      final int _cursorIndexOfCardCode = CursorUtil.getColumnIndexOrThrow(_cursor, "card_code");
      final int _cursorIndexOfCardName = CursorUtil.getColumnIndexOrThrow(_cursor, "card_name");
      final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
      final int _cursorIndexOfComplexAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "complex_address");
      final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
      final int _cursorIndexOfCounty = CursorUtil.getColumnIndexOrThrow(_cursor, "county");
      final int _cursorIndexOfLineNum = CursorUtil.getColumnIndexOrThrow(_cursor, "line_num");
      final int _cursorIndexOfStreet = CursorUtil.getColumnIndexOrThrow(_cursor, "street");
      final int _cursorIndexOfStreetNo = CursorUtil.getColumnIndexOrThrow(_cursor, "street_no");
      final int _cursorIndexOfZipCode = CursorUtil.getColumnIndexOrThrow(_cursor, "zip_code");
      final int _cursorIndexOfIsDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "is_default");
      final BPAddresses _result;
      // Only the first matching row is read. If several rows share the same code, id and type, the
      // others are ignored.
      if(_cursor.moveToFirst()) {
        _result = new BPAddresses();
        _result._id = _cursor.getInt(_cursorIndexOfId);
        _result.AddressId = _cursor.getString(_cursorIndexOfAddressId);
        _result.AddressType = _cursor.getString(_cursorIndexOfAddressType);
        _result.Block = _cursor.getString(_cursorIndexOfBlock);
        _result.Building = _cursor.getString(_cursorIndexOfBuilding);
        _result.CardCode = _cursor.getString(_cursorIndexOfCardCode);
        _result.CardName = _cursor.getString(_cursorIndexOfCardName);
        _result.City = _cursor.getString(_cursorIndexOfCity);
        _result.complexAddress = _cursor.getString(_cursorIndexOfComplexAddress);
        _result.Country = _cursor.getString(_cursorIndexOfCountry);
        _result.county = _cursor.getString(_cursorIndexOfCounty);
        _result.LineNum = _cursor.getString(_cursorIndexOfLineNum);
        _result.Street = _cursor.getString(_cursorIndexOfStreet);
        _result.StreetNo = _cursor.getString(_cursorIndexOfStreetNo);
        _result.ZipCode = _cursor.getString(_cursorIndexOfZipCode);
        _result.isDefault = _cursor.getString(_cursorIndexOfIsDefault);
      } else {
        // When no row matches, the method returns null rather than an empty object.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
