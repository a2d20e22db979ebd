/*
 * Implements the personal_view queries on a RoomDatabase: a batch insert with replace on conflict,
 * a table clear, a lookup of one row by fieldId, and a read of all rows. Each single write runs in
 * its own transaction. updateOrInsertObjectViewList wraps the clear and the insert in one outer
 * transaction, so either both take effect or neither does. Reads map each cursor row onto a new
 * ObjectView by column index, then close the cursor and release the pooled query in a finally
 * block.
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

import il.co.quatevo.old_lib.objects.ObjectView;

import java.util.ArrayList;
import java.util.List;

public final class ObjectViewDao_Impl extends ObjectViewDao {
  private final RoomDatabase __db;

  /**
   * Holds the eleven-column INSERT OR REPLACE text and binds each ObjectView field to its
   * placeholder.
   */
  private final EntityInsertionAdapter<ObjectView> __insertionAdapterOfObjectView;

  /**
   * Reusable compiled DELETE, handed out by acquire and handed back by release on every call.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearPersonalView;

  public ObjectViewDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfObjectView = new EntityInsertionAdapter<ObjectView>(__db) {
      @Override
      public String createQuery() {
        // nullif stores an _id of 0 as NULL and keeps any other value as given; OR REPLACE drops a
        // stored row whose unique key clashes before the new row goes in.
        return "INSERT OR REPLACE INTO `personal_view` (`_id`,`categoryName`,`defaultValue`,`description`,`fieldId`,`lineNum`,`name`,`tbl`,`type`,`vldType`,`vldVal`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ObjectView value) {
        // Placeholder order follows the column list above: _id first, then the strings and ints in
        // the order the columns are named.
        stmt.bindLong(1, value._id);
        if (value.CategoryName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.CategoryName);
        }
        if (value.DefaultValue == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.DefaultValue);
        }
        if (value.Description == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.Description);
        }
        // FieldID and LineNum are ints, so they are bound directly with no null check, and a value
        // of 0 is stored as 0.
        stmt.bindLong(5, value.FieldID);
        stmt.bindLong(6, value.LineNum);
        if (value.Name == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.Name);
        }
        if (value.Table == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.Table);
        }
        if (value.Type == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.Type);
        }
        if (value.ValidationType == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.ValidationType);
        }
        if (value.ValidateValue == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.ValidateValue);
        }
      }
    };
    this.__preparedStmtOfClearPersonalView = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from personal_view";
        return _query;
      }
    };
  }

  @Override
  public void insertPersonViewObjectList(List<ObjectView> objectViews) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes in under one transaction, so a row that throws rolls back the rows
      // written before it.
      __insertionAdapterOfObjectView.insert(objectViews);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateOrInsertObjectViewList(List<ObjectView> objectViews_list) {
    // Opens the outer transaction. The clear and insert calls inside open nested ones, and this
    // method reaches setTransactionSuccessful only if both return. A failure after the clear
    // therefore restores the previous rows instead of leaving the table empty.
    __db.beginTransaction();
    try {
      super.updateOrInsertObjectViewList(objectViews_list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void clearPersonalView() {
    __db.assertNotSuspendingTransaction();
    // Takes the shared statement for this call; it is given back in the finally block below.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearPersonalView.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after the transaction ends, even when the delete throws, so the statement is not
      // held.
      __preparedStmtOfClearPersonalView.release(_stmt);
    }
  }

  @Override
  ObjectView getObjectViewByFieldId(int fieldId) {
    final String _sql = "select * from personal_view where fieldId = ?";
    // Pooled query sized for one argument; fieldId is bound at index 1 to match the single
    // placeholder.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, fieldId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfCategoryName = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryName");
      final int _cursorIndexOfDefaultValue = CursorUtil.getColumnIndexOrThrow(_cursor, "defaultValue");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      // Column names differ from the Java fields in several places, such as tbl for Table and
      // vldType and vldVal for the validation fields, so the mapping below pairs them through
      // these indexes.
      final int _cursorIndexOfFieldID = CursorUtil.getColumnIndexOrThrow(_cursor, "fieldId");
      final int _cursorIndexOfLineNum = CursorUtil.getColumnIndexOrThrow(_cursor, "lineNum");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfTable = CursorUtil.getColumnIndexOrThrow(_cursor, "tbl");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfValidationType = CursorUtil.getColumnIndexOrThrow(_cursor, "vldType");
      final int _cursorIndexOfValidateValue = CursorUtil.getColumnIndexOrThrow(_cursor, "vldVal");
      final ObjectView _result;
      // Reads only the first row. With two rows holding fieldId 7, the one the cursor yields first
      // is returned; with no match the method returns null.
      if(_cursor.moveToFirst()) {
        _result = new ObjectView();
        _result._id = _cursor.getInt(_cursorIndexOfId);
        _result.CategoryName = _cursor.getString(_cursorIndexOfCategoryName);
        _result.DefaultValue = _cursor.getString(_cursorIndexOfDefaultValue);
        _result.Description = _cursor.getString(_cursorIndexOfDescription);
        _result.FieldID = _cursor.getInt(_cursorIndexOfFieldID);
        _result.LineNum = _cursor.getInt(_cursorIndexOfLineNum);
        _result.Name = _cursor.getString(_cursorIndexOfName);
        _result.Table = _cursor.getString(_cursorIndexOfTable);
        _result.Type = _cursor.getString(_cursorIndexOfType);
        _result.ValidationType = _cursor.getString(_cursorIndexOfValidationType);
        _result.ValidateValue = _cursor.getString(_cursorIndexOfValidateValue);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Returns the query object to the pool after the cursor is closed, on both the return and
      // the exception path.
      _statement.release();
    }
  }

  @Override
  public List<ObjectView> getAllObjectViewList() {
    final String _sql = "select * from personal_view";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfCategoryName = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryName");
      final int _cursorIndexOfDefaultValue = CursorUtil.getColumnIndexOrThrow(_cursor, "defaultValue");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfFieldID = CursorUtil.getColumnIndexOrThrow(_cursor, "fieldId");
      final int _cursorIndexOfLineNum = CursorUtil.getColumnIndexOrThrow(_cursor, "lineNum");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfTable = CursorUtil.getColumnIndexOrThrow(_cursor, "tbl");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfValidationType = CursorUtil.getColumnIndexOrThrow(_cursor, "vldType");
      final int _cursorIndexOfValidateValue = CursorUtil.getColumnIndexOrThrow(_cursor, "vldVal");
      // Presized from the cursor's row count; an empty table gives an empty list.
      final List<ObjectView> _result = new ArrayList<ObjectView>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ObjectView _item;
        _item = new ObjectView();
        _item._id = _cursor.getInt(_cursorIndexOfId);
        _item.CategoryName = _cursor.getString(_cursorIndexOfCategoryName);
        _item.DefaultValue = _cursor.getString(_cursorIndexOfDefaultValue);
        _item.Description = _cursor.getString(_cursorIndexOfDescription);
        _item.FieldID = _cursor.getInt(_cursorIndexOfFieldID);
        _item.LineNum = _cursor.getInt(_cursorIndexOfLineNum);
        _item.Name = _cursor.getString(_cursorIndexOfName);
        _item.Table = _cursor.getString(_cursorIndexOfTable);
        _item.Type = _cursor.getString(_cursorIndexOfType);
        _item.ValidationType = _cursor.getString(_cursorIndexOfValidationType);
        _item.ValidateValue = _cursor.getString(_cursorIndexOfValidateValue);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
