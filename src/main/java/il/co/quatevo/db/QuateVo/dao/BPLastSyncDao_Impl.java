/*
 * Implements BPLastSyncDao against a RoomDatabase. The lookup binds the card code into a pooled
 * query and maps at most one cursor row into a bp_last_sync. The insert goes through a prepared
 * INSERT OR REPLACE adapter. updateOrInsertBPLastSync wraps the inherited read-modify-write in one
 * transaction. Because the inner insert opens its own transaction on the same database, it nests
 * inside the outer one, so the read and the write commit or roll back together.
 */
package il.co.quatevo.db.QuateVo.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import il.co.quatevo.db.QuateVo.entities.bp_last_sync;
import il.co.quatevo.old_lib.objects.BPCard;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BPLastSyncDao_Impl extends BPLastSyncDao {
  // The shared database handle. Every query, insert and transaction in this class runs through it.
  private final RoomDatabase __db;

  // Holds the compiled replacing insert, so repeated writes reuse one statement.
  private final EntityInsertionAdapter<bp_last_sync> __insertionAdapterOfbp_last_sync;

  public BPLastSyncDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfbp_last_sync = new EntityInsertionAdapter<bp_last_sync>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an _id of 0 into NULL rather than storing 0. With OR REPLACE, a row that
        // clashes on a key column is deleted and this one is written in its place.
        return "INSERT OR REPLACE INTO `bp_last_sync` (`_id`,`card_code`,`lastSync`,`bp_item_history`,`bp_special_price`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, bp_last_sync value) {
        // Placeholders are bound in the same order as the column list above. Each null string
        // field is bound as SQL NULL, because bindString cannot take null.
        stmt.bindLong(1, value._id);
        if (value.cardCode == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.cardCode);
        }
        if (value.lastSync == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.lastSync);
        }
        if (value.bpItemHistory == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.bpItemHistory);
        }
        if (value.bpSpecialPrice == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.bpSpecialPrice);
        }
      }
    };
  }

  @Override
  public void insertBpLastSync(final bp_last_sync bpLastSync) {
    // Room's check that this blocking call is not made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfbp_last_sync.insert(bpLastSync);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateOrInsertBPLastSync(final BPCard BPCard, final long date, final String column) {
    // Opens the outer transaction. setTransactionSuccessful is reached only if the inherited body
    // returns normally, so an exception rolls back both the lookup and the write.
    __db.beginTransaction();
    try {
      super.updateOrInsertBPLastSync(BPCard, date, column);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public bp_last_sync getLastBPLastSync(final String cardCode) {
    final String _sql = "select * from  bp_last_sync where card_code = ?";
    // Takes a statement with one argument from Room's pool. It has to be released in the finally
    // block so it can be reused.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null card code is bound as NULL. Since NULL = NULL is not true in SQL, that query finds no
    // row and the method returns null.
    if (cardCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cardCode);
    }
    __db.assertNotSuspendingTransaction();
    // false asks for a plain cursor that is not copied into memory first, and null means the query
    // takes no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Looks up each column index once, before any row is read. It throws if the table lacks a
      // column this mapping expects.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfCardCode = CursorUtil.getColumnIndexOrThrow(_cursor, "card_code");
      final int _cursorIndexOfLastSync = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSync");
      final int _cursorIndexOfBpItemHistory = CursorUtil.getColumnIndexOrThrow(_cursor, "bp_item_history");
      final int _cursorIndexOfBpSpecialPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "bp_special_price");
      final bp_last_sync _result;
      // Only the first matching row is mapped, and any further rows with the same card code are
      // ignored. With no match the result is null, which sends the caller to its insert branch.
      if(_cursor.moveToFirst()) {
        _result = new bp_last_sync();
        _result._id = _cursor.getInt(_cursorIndexOfId);
        _result.cardCode = _cursor.getString(_cursorIndexOfCardCode);
        _result.lastSync = _cursor.getString(_cursorIndexOfLastSync);
        _result.bpItemHistory = _cursor.getString(_cursorIndexOfBpItemHistory);
        _result.bpSpecialPrice = _cursor.getString(_cursorIndexOfBpSpecialPrice);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled statement returned whether the mapping succeeds or
      // throws.
      _cursor.close();
      _statement.release();
    }
  }
}
