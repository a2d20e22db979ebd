/*
 * Persists and reads Property rows through the RoomDatabase held in __db. Writes go through one
 * insertion adapter that binds a Property's four fields, in placeholder order, to an INSERT OR
 * REPLACE statement, and run inside a transaction. updateOrInsertProperties runs the parent's
 * logic inside its own transaction. Reads acquire a pooled RoomSQLiteQuery, bind the argument, run
 * it with DBUtil.query, and map columns by name onto new Property objects. The cursor is closed
 * and the statement released in finally, even when mapping throws.
 */
package il.co.quatevo.db.QuateVo.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import il.co.quatevo.old_lib.objects.Property;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PropertyDao_Impl extends PropertyDao {
  // Database that every query and transaction in this class runs against, supplied once in the
  // constructor.
  private final RoomDatabase __db;

  // Built once and reused for every insert; it compiles the statement from createQuery and calls
  // bind for each Property.
  private final EntityInsertionAdapter<Property> __insertionAdapterOfProperty;

  public PropertyDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfProperty = new EntityInsertionAdapter<Property>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an _id of 0 into NULL, so objects without a stored key are not all written
        // under key 0, where OR REPLACE would make each one overwrite the last. A nonzero _id that
        // matches a row replaces that row.
        return "INSERT OR REPLACE INTO `property` (`_id`,`pr_id`,`pr_name`,`ObjType`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Property value) {
        stmt.bindLong(1, value._id);
        stmt.bindLong(2, value.PrprtyId);
        // Null strings are bound as NULL explicitly, since bindString does not accept null.
        if (value.PrprtyName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.PrprtyName);
        }
        if (value.objType == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.objType);
        }
      }
    };
  }

  @Override
  void insertProperties(final List<Property> properties) {
    // Room check that throws if this blocking call is made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // The whole list is written in one transaction. If any row fails, endTransaction runs without
    // setTransactionSuccessful and rolls back every row of the batch.
    __db.beginTransaction();
    try {
      __insertionAdapterOfProperty.insert(properties);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateOrInsertProperties(final List<Property> properties) {
    __db.beginTransaction();
    try {
      // Whatever the parent method writes commits together only when it returns normally; an
      // exception skips setTransactionSuccessful and rolls everything back.
      super.updateOrInsertProperties(properties);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  Property getPropertyById(final int prId) {
    final String _sql = "select * from Property where pr_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, prId);
    __db.assertNotSuspendingTransaction();
    // false means the cursor is not copied into memory; null means no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfPrprtyId = CursorUtil.getColumnIndexOrThrow(_cursor, "pr_id");
      final int _cursorIndexOfPrprtyName = CursorUtil.getColumnIndexOrThrow(_cursor, "pr_name");
      final int _cursorIndexOfObjType = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjType");
      final Property _result;
      // Only the first matching row is mapped. If pr_id matches no row the method returns null, so
      // callers must check for it.
      if (_cursor.moveToFirst()) {
        _result = new Property();
        _result._id = _cursor.getInt(_cursorIndexOfId);
        _result.PrprtyId = _cursor.getInt(_cursorIndexOfPrprtyId);
        _result.PrprtyName = _cursor.getString(_cursorIndexOfPrprtyName);
        _result.objType = _cursor.getString(_cursorIndexOfObjType);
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
  public List<Property> getAllItemProperties(final String objType) {
    final String _sql = "select * from Property where ObjType = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null objType binds NULL, and ObjType = NULL is never true in SQL, so the result is an
    // empty list rather than the rows with no type.
    if (objType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, objType);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfPrprtyId = CursorUtil.getColumnIndexOrThrow(_cursor, "pr_id");
      final int _cursorIndexOfPrprtyName = CursorUtil.getColumnIndexOrThrow(_cursor, "pr_name");
      final int _cursorIndexOfObjType = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjType");
      // Sized to the row count up front; the list is empty, never null, when nothing matches.
      final List<Property> _result = new ArrayList<Property>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Property _item;
        _item = new Property();
        _item._id = _cursor.getInt(_cursorIndexOfId);
        _item.PrprtyId = _cursor.getInt(_cursorIndexOfPrprtyId);
        _item.PrprtyName = _cursor.getString(_cursorIndexOfPrprtyName);
        _item.objType = _cursor.getString(_cursorIndexOfObjType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Property> getAllBPProperties(final String objType) {
    // Same query and mapping as getAllItemProperties, so both return the same rows for the same
    // objType.
    final String _sql = "select * from Property where ObjType = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (objType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, objType);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfPrprtyId = CursorUtil.getColumnIndexOrThrow(_cursor, "pr_id");
      final int _cursorIndexOfPrprtyName = CursorUtil.getColumnIndexOrThrow(_cursor, "pr_name");
      final int _cursorIndexOfObjType = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjType");
      final List<Property> _result = new ArrayList<Property>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Property _item;
        _item = new Property();
        _item._id = _cursor.getInt(_cursorIndexOfId);
        _item.PrprtyId = _cursor.getInt(_cursorIndexOfPrprtyId);
        _item.PrprtyName = _cursor.getString(_cursorIndexOfPrprtyName);
        _item.objType = _cursor.getString(_cursorIndexOfObjType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
