/*
 * Implements LastCntDao over the last_cnt table. last_cnt objects are bound to a nine-column
 * INSERT OR REPLACE and read back either all at once or one per card_code.
 * insertOrUpdateLastCntList opens an outer transaction and hands control to the inherited loop.
 * That loop calls getLastCnt for each entry and then insertLastContactAndSignature, both inside
 * the outer transaction. Every read binds its argument, opens a cursor and maps every column onto
 * a new last_cnt. It then closes the cursor and releases the pooled query in finally.
 */
package il.co.quatevo.db.QuateVo.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import il.co.quatevo.db.QuateVo.entities.last_cnt;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LastCntDao_Impl extends LastCntDao {
  private final RoomDatabase __db;

  // Insert statement shared by all inserts; its column order is fixed in createQuery and matched
  // by bind.
  private final EntityInsertionAdapter<last_cnt> __insertionAdapterOflast_cnt;

  public LastCntDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOflast_cnt = new EntityInsertionAdapter<last_cnt>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) lets an _id of 0 mark a new row: 0 becomes NULL and SQLite assigns the id.
        // A nonzero _id such as 5 replaces row 5 instead.
        return "INSERT OR REPLACE INTO `last_cnt` (`_id`,`card_code`,`email`,`email_bc`,`email_bcc`,`signend_name`,`signend_phone`,`signend_id`,`signend_note`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, last_cnt value) {
        // The signend_* columns in positions 6 to 9 are bound from signedName, signedPhone,
        // signedID and signedNote. Each null string is bound as SQL NULL.
        stmt.bindLong(1, value._id);
        if (value.cardCode == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.cardCode);
        }
        if (value.email == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.email);
        }
        if (value.emailBC == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.emailBC);
        }
        if (value.emailBCC == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.emailBCC);
        }
        if (value.signedName == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.signedName);
        }
        if (value.signedPhone == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.signedPhone);
        }
        if (value.signedID == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.signedID);
        }
        if (value.signedNote == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.signedNote);
        }
      }
    };
  }

  @Override
  void insertLastContactAndSignature(List<last_cnt> lst) {
    // The whole list is written in one transaction, so an exception on any row leaves none of it
    // stored.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOflast_cnt.insert(lst);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertOrUpdateLastCntList(List<last_cnt> lst) {
    // Beginning the transaction here makes the per-entry id lookups and the final insert in the
    // inherited method commit or roll back together.
    __db.beginTransaction();
    try {
      super.insertOrUpdateLastCntList(lst);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  last_cnt getLastCnt(String cardCodeSended) {
    final String _sql = "select * from last_cnt where card_code = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null card code binds NULL, which card_code = ? never matches. The lookup then returns
    // null, and the entry keeps its own _id.
    if (cardCodeSended == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cardCodeSended);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfCardCode = CursorUtil.getColumnIndexOrThrow(_cursor, "card_code");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfEmailBC = CursorUtil.getColumnIndexOrThrow(_cursor, "email_bc");
      final int _cursorIndexOfEmailBCC = CursorUtil.getColumnIndexOrThrow(_cursor, "email_bcc");
      final int _cursorIndexOfSignedName = CursorUtil.getColumnIndexOrThrow(_cursor, "signend_name");
      final int _cursorIndexOfSignedPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "signend_phone");
      final int _cursorIndexOfSignedID = CursorUtil.getColumnIndexOrThrow(_cursor, "signend_id");
      final int _cursorIndexOfSignedNote = CursorUtil.getColumnIndexOrThrow(_cursor, "signend_note");
      final last_cnt _result;
      // Only the first row with this card_code is used; its _id is the value the upsert copies.
      if(_cursor.moveToFirst()) {
        _result = new last_cnt();
        _result._id = _cursor.getInt(_cursorIndexOfId);
        _result.cardCode = _cursor.getString(_cursorIndexOfCardCode);
        _result.email = _cursor.getString(_cursorIndexOfEmail);
        _result.emailBC = _cursor.getString(_cursorIndexOfEmailBC);
        _result.emailBCC = _cursor.getString(_cursorIndexOfEmailBCC);
        _result.signedName = _cursor.getString(_cursorIndexOfSignedName);
        _result.signedPhone = _cursor.getString(_cursorIndexOfSignedPhone);
        _result.signedID = _cursor.getString(_cursorIndexOfSignedID);
        _result.signedNote = _cursor.getString(_cursorIndexOfSignedNote);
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
  public List<last_cnt> getLastContactAndSignature() {
    // Reads every stored row with no filter or ordering, and returns an empty list for an empty
    // table.
    final String _sql = "select * from last_cnt";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfCardCode = CursorUtil.getColumnIndexOrThrow(_cursor, "card_code");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfEmailBC = CursorUtil.getColumnIndexOrThrow(_cursor, "email_bc");
      final int _cursorIndexOfEmailBCC = CursorUtil.getColumnIndexOrThrow(_cursor, "email_bcc");
      final int _cursorIndexOfSignedName = CursorUtil.getColumnIndexOrThrow(_cursor, "signend_name");
      final int _cursorIndexOfSignedPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "signend_phone");
      final int _cursorIndexOfSignedID = CursorUtil.getColumnIndexOrThrow(_cursor, "signend_id");
      final int _cursorIndexOfSignedNote = CursorUtil.getColumnIndexOrThrow(_cursor, "signend_note");
      // Capacity comes from the cursor's row count, so the list is filled without resizing.
      final List<last_cnt> _result = new ArrayList<last_cnt>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final last_cnt _item;
        _item = new last_cnt();
        _item._id = _cursor.getInt(_cursorIndexOfId);
        _item.cardCode = _cursor.getString(_cursorIndexOfCardCode);
        _item.email = _cursor.getString(_cursorIndexOfEmail);
        _item.emailBC = _cursor.getString(_cursorIndexOfEmailBC);
        _item.emailBCC = _cursor.getString(_cursorIndexOfEmailBCC);
        _item.signedName = _cursor.getString(_cursorIndexOfSignedName);
        _item.signedPhone = _cursor.getString(_cursorIndexOfSignedPhone);
        _item.signedID = _cursor.getString(_cursorIndexOfSignedID);
        _item.signedNote = _cursor.getString(_cursorIndexOfSignedNote);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
