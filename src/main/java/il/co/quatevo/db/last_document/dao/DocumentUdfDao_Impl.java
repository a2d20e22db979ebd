/*
 * Runs the DocumentUDF queries declared in DocumentUdfDao against the last_udf table. Inserts bind
 * seven fields per entity into one compiled statement, a shared DELETE empties the table, and
 * reads build a new DocumentUDF per row through its setters. insertNewUdf puts an outer
 * transaction around the inherited clear-then-insert, so a failed insert also rolls back the
 * delete.
 */
package il.co.quatevo.db.last_document.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import il.co.quatevo.old_lib.objects.udf.DocumentUDF;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DocumentUdfDao_Impl extends DocumentUdfDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DocumentUDF> __insertionAdapterOfDocumentUDF;

  private final SharedSQLiteStatement __preparedStmtOfClearLastUdfTable;

  public DocumentUdfDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDocumentUDF = new EntityInsertionAdapter<DocumentUDF>(__db) {
      @Override
      public String createQuery() {
        // The table field is stored in column table_db; nullif(?, 0) lets an _id of 0 become a new
        // SQLite row id, while a repeated nonzero _id makes OR ABORT throw.
        return "INSERT OR ABORT INTO `last_udf` (`_id`,`default_value`,`description`,`field_id`,`name`,`table_db`,`type`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DocumentUDF value) {
        // Binding index order must match the column list above; nullable strings need bindNull
        // since bindString rejects null.
        stmt.bindLong(1, value._id);
        if (value.getDefaultValue() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDefaultValue());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDescription());
        }
        // getFieldID is bound without a null check, so field_id is always stored as a number.
        stmt.bindLong(4, value.getFieldID());
        if (value.getName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getName());
        }
        if (value.getTable() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTable());
        }
        if (value.getType() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getType());
        }
      }
    };
    this.__preparedStmtOfClearLastUdfTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from last_udf";
        return _query;
      }
    };
  }

  @Override
  void insertUdf(List<DocumentUDF> documentUDFList) {
    // Throws if a suspending Room transaction is active on this thread.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // One failing element throws before setTransactionSuccessful, so endTransaction rolls back
      // every row this call inserted.
      __insertionAdapterOfDocumentUDF.insert(documentUDFList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertNewUdf(final List<DocumentUDF> documentUDFList) {
    // The outer transaction makes the nested ones in clearLastUdfTable and insertUdf join it; for
    // example, if the third of five UDFs clashes, the table keeps its previous contents.
    __db.beginTransaction();
    try {
      super.insertNewUdf(documentUDFList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void clearLastUdfTable() {
    __db.assertNotSuspendingTransaction();
    // The shared DELETE is acquired per call and released after endTransaction in the finally
    // block, even when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearLastUdfTable.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearLastUdfTable.release(_stmt);
    }
  }

  @Override
  public List<DocumentUDF> getLastUdfTable() {
    final String _sql = "select * from last_udf";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Read without copying and without a cancellation signal; the finally block closes the cursor
    // and releases the pooled query.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfDefaultValue = CursorUtil.getColumnIndexOrThrow(_cursor, "default_value");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfFieldID = CursorUtil.getColumnIndexOrThrow(_cursor, "field_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      // The property passed to setTable comes from column table_db, not from a column named table.
      final int _cursorIndexOfTable = CursorUtil.getColumnIndexOrThrow(_cursor, "table_db");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      // An empty table gives an empty list, never null.
      final List<DocumentUDF> _result = new ArrayList<DocumentUDF>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DocumentUDF _item;
        _item = new DocumentUDF();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item._id = _tmpId;
        final String _tmpDefaultValue;
        _tmpDefaultValue = _cursor.getString(_cursorIndexOfDefaultValue);
        _item.setDefaultValue(_tmpDefaultValue);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        _item.setDescription(_tmpDescription);
        final int _tmpFieldID;
        _tmpFieldID = _cursor.getInt(_cursorIndexOfFieldID);
        _item.setFieldID(_tmpFieldID);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpTable;
        _tmpTable = _cursor.getString(_cursorIndexOfTable);
        _item.setTable(_tmpTable);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _item.setType(_tmpType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
