/*
 * Reads the udf_empty rows for one document type into DocumentUDFLines objects, one object per
 * row. The query binds the type, looks up every column index once by name, then walks the cursor
 * and copies each column into the matching field. The cursor and the pooled statement are freed in
 * a finally block, whether the mapping finishes or throws.
 */
package il.co.quatevo.db.QuateVo.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import il.co.quatevo.old_lib.objects.udf.DocumentUDFLines;

import java.util.ArrayList;
import java.util.List;

public final class DocumentUDFLinesDao_Impl extends DocumentUDFLinesDao {
  private final RoomDatabase __db;

  public DocumentUDFLinesDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public List<DocumentUDFLines> getUdfEmptyForDocType(int docType) {
    final String _sql = "select * from udf_empty where doc_type = ?";
    // Takes a pooled statement with one argument slot; release() in the finally block returns it
    // to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, docType);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // getColumnIndexOrThrow throws if the result lacks any of these ten columns, so a change to
      // the udf_empty schema shows up here instead of as quietly missing data.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfCategoryName = CursorUtil.getColumnIndexOrThrow(_cursor, "category_name");
      final int _cursorIndexOfDefaultValue = CursorUtil.getColumnIndexOrThrow(_cursor, "default_value");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfFieldID = CursorUtil.getColumnIndexOrThrow(_cursor, "field_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfTable = CursorUtil.getColumnIndexOrThrow(_cursor, "table_name");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfDocType = CursorUtil.getColumnIndexOrThrow(_cursor, "doc_type");
      final int _cursorIndexOfLineNum = CursorUtil.getColumnIndexOrThrow(_cursor, "line_num");
      // The list is sized by the row count; a type with no rows gives an empty list, never null.
      final List<DocumentUDFLines> _result = new ArrayList<DocumentUDFLines>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DocumentUDFLines _item;
        _item = new DocumentUDFLines();
        _item._id = _cursor.getInt(_cursorIndexOfId);
        _item.CategoryName = _cursor.getString(_cursorIndexOfCategoryName);
        _item.DefaultValue = _cursor.getString(_cursorIndexOfDefaultValue);
        _item.Description = _cursor.getString(_cursorIndexOfDescription);
        // A NULL in an int column such as field_id or line_num reads back as 0 here.
        _item.FieldID = _cursor.getInt(_cursorIndexOfFieldID);
        _item.Name = _cursor.getString(_cursorIndexOfName);
        _item.Table = _cursor.getString(_cursorIndexOfTable);
        _item.Type = _cursor.getString(_cursorIndexOfType);
        _item.DocType = _cursor.getInt(_cursorIndexOfDocType);
        _item.LineNum = _cursor.getInt(_cursorIndexOfLineNum);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
