/*
 * Implements ItemsQueriesDao against the Filter_queries table through a RoomDatabase. FilterQuery
 * objects are written with one INSERT OR REPLACE statement, cleared with a shared DELETE, and read
 * back by queryId, by ObjType, or all at once. Each write runs in its own database transaction.
 * updateOrInsertItemQueries wraps the inherited logic in one outer transaction, so the calls it
 * makes to the other methods commit together. Every read binds its argument, opens a cursor and
 * maps the four columns onto new FilterQuery objects. It then closes the cursor and releases the
 * pooled query in a finally block.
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

import il.co.quatevo.old_lib.objects.FilterQuery;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ItemsQueriesDao_Impl extends ItemsQueriesDao {
  // Database handle used by every method; all transactions and queries go through it.
  private final RoomDatabase __db;

  // Reusable insert statement for FilterQuery rows, built once in the constructor.
  private final EntityInsertionAdapter<FilterQuery> __insertionAdapterOfFilterQuery;

  // Compiled DELETE kept for reuse; each use must acquire it and then release it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteFilterQueries;

  public ItemsQueriesDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFilterQuery = new EntityInsertionAdapter<FilterQuery>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an _id of 0 into NULL, so SQLite assigns a fresh row id. A
        // FilterQuery with _id 0 becomes a new row, while one with _id 12 replaces the existing
        // row 12.
        return "INSERT OR REPLACE INTO `Filter_queries` (`_id`,`queryId`,`queryName`,`ObjType`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FilterQuery value) {
        // Positions 1 to 4 follow the column order in createQuery. A null string is bound as SQL
        // NULL instead of being passed to bindString.
        stmt.bindLong(1, value._id);
        if (value.QueryId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.QueryId);
        }
        if (value.QueryName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.QueryName);
        }
        if (value.ObjType == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.ObjType);
        }
      }
    };
    this.__preparedStmtOfDeleteFilterQueries = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Filter_queries";
        return _query;
      }
    };
  }

  @Override
  public void insertFilterQueries(List<FilterQuery> QueryList) {
    // The whole list is inserted in one transaction, so an exception on any element leaves none of
    // the list written.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfFilterQuery.insert(QueryList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateOrInsertItemQueries(List<FilterQuery> QueryList) {
    // Beginning a transaction here lets the inherited method's reads and inserts, which open their
    // own transactions, nest inside this one and commit or roll back as a unit.
    __db.beginTransaction();
    try {
      super.updateOrInsertItemQueries(QueryList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteFilterQueries() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released only after endTransaction.
    // This returns the shared statement to reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFilterQueries.acquire();
    __db.beginTransaction();
    try {
      // Removes every row in Filter_queries, since there is no WHERE clause.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteFilterQueries.release(_stmt);
    }
  }

  @Override
  FilterQuery getQueryById(String idQuery) {
    final String _sql = "select * from Filter_queries where queryId = ?";
    // Pooled query with one argument slot; it must be released, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null idQuery is bound as NULL. Because queryId = NULL is never true in SQL, the method
    // then returns null.
    if (idQuery == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, idQuery);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfQueryId = CursorUtil.getColumnIndexOrThrow(_cursor, "queryId");
      final int _cursorIndexOfQueryName = CursorUtil.getColumnIndexOrThrow(_cursor, "queryName");
      final int _cursorIndexOfObjType = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjType");
      final FilterQuery _result;
      // Only the first matching row is read. Further rows with the same queryId are ignored, and
      // no match yields null.
      if(_cursor.moveToFirst()) {
        _result = new FilterQuery();
        _result._id = _cursor.getInt(_cursorIndexOfId);
        _result.QueryId = _cursor.getString(_cursorIndexOfQueryId);
        _result.QueryName = _cursor.getString(_cursorIndexOfQueryName);
        _result.ObjType = _cursor.getString(_cursorIndexOfObjType);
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
  public List<FilterQuery> getItemQueries(String objType) {
    final String _sql = "select * from Filter_queries where ObjType = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // As with getQueryById, a null objType matches no rows, so the result is an empty list rather
    // than null.
    if (objType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, objType);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfQueryId = CursorUtil.getColumnIndexOrThrow(_cursor, "queryId");
      final int _cursorIndexOfQueryName = CursorUtil.getColumnIndexOrThrow(_cursor, "queryName");
      final int _cursorIndexOfObjType = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjType");
      // Sizing the list by the cursor's row count means it is filled without resizing.
      final List<FilterQuery> _result = new ArrayList<FilterQuery>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FilterQuery _item;
        _item = new FilterQuery();
        _item._id = _cursor.getInt(_cursorIndexOfId);
        _item.QueryId = _cursor.getString(_cursorIndexOfQueryId);
        _item.QueryName = _cursor.getString(_cursorIndexOfQueryName);
        _item.ObjType = _cursor.getString(_cursorIndexOfObjType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FilterQuery> getBPQueries(String objType) {
    // Runs the same ObjType filter as getItemQueries and maps rows the same way.
    final String _sql = "select * from Filter_queries where ObjType = ?";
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
      final int _cursorIndexOfQueryId = CursorUtil.getColumnIndexOrThrow(_cursor, "queryId");
      final int _cursorIndexOfQueryName = CursorUtil.getColumnIndexOrThrow(_cursor, "queryName");
      final int _cursorIndexOfObjType = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjType");
      final List<FilterQuery> _result = new ArrayList<FilterQuery>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FilterQuery _item;
        _item = new FilterQuery();
        _item._id = _cursor.getInt(_cursorIndexOfId);
        _item.QueryId = _cursor.getString(_cursorIndexOfQueryId);
        _item.QueryName = _cursor.getString(_cursorIndexOfQueryName);
        _item.ObjType = _cursor.getString(_cursorIndexOfObjType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FilterQuery> getAllFilterQueries() {
    final String _sql = "select * from Filter_queries";
    // Zero argument slots, since the query takes no parameters. The result holds every stored
    // FilterQuery, or is empty when the table is.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfQueryId = CursorUtil.getColumnIndexOrThrow(_cursor, "queryId");
      final int _cursorIndexOfQueryName = CursorUtil.getColumnIndexOrThrow(_cursor, "queryName");
      final int _cursorIndexOfObjType = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjType");
      final List<FilterQuery> _result = new ArrayList<FilterQuery>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FilterQuery _item;
        _item = new FilterQuery();
        _item._id = _cursor.getInt(_cursorIndexOfId);
        _item.QueryId = _cursor.getString(_cursorIndexOfQueryId);
        _item.QueryName = _cursor.getString(_cursorIndexOfQueryName);
        _item.ObjType = _cursor.getString(_cursorIndexOfObjType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
