/*
 * Implements TerritoriesDao against a RoomDatabase. One insertion adapter writes rows with INSERT
 * OR REPLACE, and each query binds its arguments, runs a pooled statement and maps cursor columns
 * by name onto new Territories objects. The upsert wraps the superclass logic in an outer
 * transaction, so its lookups and the nested transaction of insertTerritories commit or roll back
 * together. Every read closes its cursor and returns its statement to the pool in a finally block,
 * even when a column lookup throws.
 */
package il.co.quatevo.db.QuateVo.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import il.co.quatevo.old_lib.objects.Territories;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TerritoriesDao_Impl extends TerritoriesDao {
  private final RoomDatabase __db;

  // Built once in the constructor and reused by every insertTerritories call. It supplies the
  // statement text and binds each entity.
  private final EntityInsertionAdapter<Territories> __insertionAdapterOfTerritories;

  public TerritoriesDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTerritories = new EntityInsertionAdapter<Territories>(__db) {
      @Override
      public String createQuery() {
        // nullif binds NULL for an _id of 0, the default of an unset int, so only a nonzero _id
        // can match and replace an existing row.
        return "INSERT OR REPLACE INTO `Territories` (`_id`,`description`,`parent`,`territory_id`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Territories value) {
        // Placeholders are numbered from 1 in the column order of the statement. Descript is the
        // only nullable value and goes to the description column.
        stmt.bindLong(1, value._id);
        if (value.Descript == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.Descript);
        }
        stmt.bindLong(3, value.Parent);
        stmt.bindLong(4, value.TerritoryID);
      }
    };
  }

  @Override
  void insertTerritories(List<Territories> territoriesList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter runs its prepared statement once per list element. If any row fails,
      // setTransactionSuccessful is skipped and endTransaction rolls back the rows already
      // written.
      __insertionAdapterOfTerritories.insert(territoriesList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateOrInsertTerritories(List<Territories> territoriesList) {
    // Opening the transaction before the superclass lookups keeps the reads and the final insert
    // atomic. The commit is marked only if the superclass call returns without throwing.
    __db.beginTransaction();
    try {
      super.updateOrInsertTerritories(territoriesList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  Territories getTerritoryByID(int territoryId) {
    final String _sql = "select * from Territories where territory_id = ?";
    // acquire takes a pooled query sized for one argument. The finally block releases it after the
    // cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, territoryId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfDescript = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfParent = CursorUtil.getColumnIndexOrThrow(_cursor, "parent");
      final int _cursorIndexOfTerritoryID = CursorUtil.getColumnIndexOrThrow(_cursor, "territory_id");
      final Territories _result;
      // Only the first matching row is read. With no match the method returns null, which the
      // upsert treats as a new territory.
      if(_cursor.moveToFirst()) {
        _result = new Territories();
        _result._id = _cursor.getInt(_cursorIndexOfId);
        _result.Descript = _cursor.getString(_cursorIndexOfDescript);
        _result.Parent = _cursor.getInt(_cursorIndexOfParent);
        _result.TerritoryID = _cursor.getInt(_cursorIndexOfTerritoryID);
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
  public List<Territories> getAllTerritories() {
    final String _sql = "select * from Territories";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfDescript = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfParent = CursorUtil.getColumnIndexOrThrow(_cursor, "parent");
      final int _cursorIndexOfTerritoryID = CursorUtil.getColumnIndexOrThrow(_cursor, "territory_id");
      // The cursor's row count sizes the list up front. An empty table yields an empty list, never
      // null.
      final List<Territories> _result = new ArrayList<Territories>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Territories _item;
        _item = new Territories();
        _item._id = _cursor.getInt(_cursorIndexOfId);
        _item.Descript = _cursor.getString(_cursorIndexOfDescript);
        _item.Parent = _cursor.getInt(_cursorIndexOfParent);
        _item.TerritoryID = _cursor.getInt(_cursorIndexOfTerritoryID);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Territories> getAllChildTerritories() {
    // Rows whose parent is -1 are left out. Rows with a NULL parent would be left out too, since
    // SQL treats a comparison with NULL as unknown.
    final String _sql = "select * from Territories where parent != -1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfDescript = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfParent = CursorUtil.getColumnIndexOrThrow(_cursor, "parent");
      final int _cursorIndexOfTerritoryID = CursorUtil.getColumnIndexOrThrow(_cursor, "territory_id");
      final List<Territories> _result = new ArrayList<Territories>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Territories _item;
        _item = new Territories();
        _item._id = _cursor.getInt(_cursorIndexOfId);
        _item.Descript = _cursor.getString(_cursorIndexOfDescript);
        _item.Parent = _cursor.getInt(_cursorIndexOfParent);
        _item.TerritoryID = _cursor.getInt(_cursorIndexOfTerritoryID);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
