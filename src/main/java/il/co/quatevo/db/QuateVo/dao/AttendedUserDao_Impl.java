/*
 * Implements AttendedUserDao against a RoomDatabase. The constructor builds one insert adapter and
 * one update adapter, each bound to the entity's five columns. The single-row writes each run
 * their statement in their own transaction. The two batch methods wrap the abstract class's loop
 * in an outer transaction, so the nested per-row transactions commit or roll back with it. The
 * four queries bind their arguments to a pooled RoomSQLiteQuery, map cursor columns by name onto
 * new AttendedUsers objects, and close the cursor and release the statement in a finally block.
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

import il.co.quatevo.old_lib.objects.AttendedUsers;

import java.util.ArrayList;
import java.util.List;

public final class AttendedUserDao_Impl extends AttendedUserDao {
  /**
   * Every method shares this database. Writes made from inside updateUsers or updateEmployees nest
   * in that method's transaction.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AttendedUsers> __insertionAdapterOfAttendedUsers;

  private final EntityDeletionOrUpdateAdapter<AttendedUsers> __updateAdapterOfAttendedUsers;

  public AttendedUserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAttendedUsers = new EntityInsertionAdapter<AttendedUsers>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an _id of 0 into NULL, so an object that was never stored is inserted
        // without that key value. A nonzero _id is written as given, and under OR ABORT a
        // conflicting row makes the insert throw.
        return "INSERT OR ABORT INTO `attended_user` (`_id`,`attended_user_name`,`attended_user_id`,`employee_user_name`,`employee_user_id`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      // Parameter positions follow the query's column list: 1 is _id, 2 and 4 are the names, and 3
      // and 5 are the int ids. A name that is null is bound as SQL NULL.
      @Override
      public void bind(SupportSQLiteStatement supportSQLiteStatement, AttendedUsers value) {
        supportSQLiteStatement.bindLong(1, value._id);
        if (value.AttendedUser_name == null) {
          supportSQLiteStatement.bindNull(2);
        } else {
          supportSQLiteStatement.bindString(2, value.AttendedUser_name);
        }
        supportSQLiteStatement.bindLong(3, value.AttendedUser_id);
        if (value.Employee_name == null) {
          supportSQLiteStatement.bindNull(4);
        } else {
          supportSQLiteStatement.bindString(4, value.Employee_name);
        }
        supportSQLiteStatement.bindLong(5, value.Employee_id);
      }
    };
    this.__updateAdapterOfAttendedUsers = new EntityDeletionOrUpdateAdapter<AttendedUsers>(__db) {
      @Override
      public String createQuery() {
        // Every column is rewritten, including _id, and the row is chosen by the object's _id,
        // bound again at position 6. If that _id matches no row, nothing changes and no error is
        // raised.
        return "UPDATE OR ABORT `attended_user` SET `_id` = ?,`attended_user_name` = ?,`attended_user_id` = ?,`employee_user_name` = ?,`employee_user_id` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement supportSQLiteStatement, AttendedUsers value) {
        supportSQLiteStatement.bindLong(1, value._id);
        if (value.AttendedUser_name == null) {
          supportSQLiteStatement.bindNull(2);
        } else {
          supportSQLiteStatement.bindString(2, value.AttendedUser_name);
        }
        supportSQLiteStatement.bindLong(3, value.AttendedUser_id);
        if (value.Employee_name == null) {
          supportSQLiteStatement.bindNull(4);
        } else {
          supportSQLiteStatement.bindString(4, value.Employee_name);
        }
        supportSQLiteStatement.bindLong(5, value.Employee_id);
        supportSQLiteStatement.bindLong(6, value._id);
      }
    };
  }

  @Override
  void insertAttended(final AttendedUsers attendedUsers) {
    // Fails at once if called inside a transaction opened by a suspending call.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // When called from updateUsers or updateEmployees, this transaction nests inside theirs.
      // Marking it successful does not commit; the row is kept only if the outer transaction also
      // succeeds.
      __insertionAdapterOfAttendedUsers.insert(attendedUsers);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void updateAttended(final AttendedUsers attendedUsers) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Rows are matched by _id, so the object must carry the key of a stored row, as the object
      // read back in updateUsers does, for the update to reach a row.
      __updateAdapterOfAttendedUsers.handle(attendedUsers);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateUsers(List<AttendedUsers> attendedUsers) {
    // The loop's lookups, updates and inserts all share this one transaction. An exception from
    // super skips setTransactionSuccessful, and endTransaction then rolls back the whole batch.
    __db.beginTransaction();
    try {
      super.updateUsers(attendedUsers);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateEmployees(List<AttendedUsers> employees) {
    __db.beginTransaction();
    try {
      super.updateEmployees(employees);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  AttendedUsers getUser(final int id) {
    final String _sql = "select * from attended_user where attended_user_id = ?";
    // acquire takes a statement with one bind slot from Room's pool. The release in finally
    // returns it, so _statement must not be used after the method returns.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before any row is read. getColumnIndexOrThrow
      // throws if any of the five columns is absent.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfAttendedUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "attended_user_name");
      final int _cursorIndexOfAttendedUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "attended_user_id");
      final int _cursorIndexOfEmployeeName = CursorUtil.getColumnIndexOrThrow(_cursor, "employee_user_name");
      final int _cursorIndexOfEmployeeId = CursorUtil.getColumnIndexOrThrow(_cursor, "employee_user_id");
      final AttendedUsers _result;
      // Only the first matching row is read. With no row the method returns null, which
      // updateUsers treats as the signal to insert.
      if(_cursor.moveToFirst()) {
        _result = new AttendedUsers();
        _result._id = _cursor.getInt(_cursorIndexOfId);
        _result.AttendedUser_name = _cursor.getString(_cursorIndexOfAttendedUserName);
        _result.AttendedUser_id = _cursor.getInt(_cursorIndexOfAttendedUserId);
        _result.Employee_name = _cursor.getString(_cursorIndexOfEmployeeName);
        _result.Employee_id = _cursor.getInt(_cursorIndexOfEmployeeId);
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
  AttendedUsers getEmployee(final int employee_id) {
    // Filters on employee_user_id, so it can find a row that was inserted through updateUsers and
    // carries this Employee_id.
    final String _sql = "select * from attended_user where employee_user_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, employee_id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfAttendedUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "attended_user_name");
      final int _cursorIndexOfAttendedUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "attended_user_id");
      final int _cursorIndexOfEmployeeName = CursorUtil.getColumnIndexOrThrow(_cursor, "employee_user_name");
      final int _cursorIndexOfEmployeeId = CursorUtil.getColumnIndexOrThrow(_cursor, "employee_user_id");
      final AttendedUsers _result;
      // A null result here is what makes updateEmployees insert instead of update.
      if(_cursor.moveToFirst()) {
        _result = new AttendedUsers();
        _result._id = _cursor.getInt(_cursorIndexOfId);
        _result.AttendedUser_name = _cursor.getString(_cursorIndexOfAttendedUserName);
        _result.AttendedUser_id = _cursor.getInt(_cursorIndexOfAttendedUserId);
        _result.Employee_name = _cursor.getString(_cursorIndexOfEmployeeName);
        _result.Employee_id = _cursor.getInt(_cursorIndexOfEmployeeId);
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
  public List<AttendedUsers> getAttendedUsersList() {
    final String _sql = "select * from attended_user where attended_user_name is not null and employee_user_id <> ''";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfAttendedUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "attended_user_name");
      final int _cursorIndexOfAttendedUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "attended_user_id");
      final int _cursorIndexOfEmployeeName = CursorUtil.getColumnIndexOrThrow(_cursor, "employee_user_name");
      final int _cursorIndexOfEmployeeId = CursorUtil.getColumnIndexOrThrow(_cursor, "employee_user_id");
      // The list is presized to the cursor's row count and filled in cursor order. With no
      // matching rows it comes back empty, never null.
      final List<AttendedUsers> _result = new ArrayList<AttendedUsers>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AttendedUsers _item;
        _item = new AttendedUsers();
        _item._id = _cursor.getInt(_cursorIndexOfId);
        _item.AttendedUser_name = _cursor.getString(_cursorIndexOfAttendedUserName);
        _item.AttendedUser_id = _cursor.getInt(_cursorIndexOfAttendedUserId);
        _item.Employee_name = _cursor.getString(_cursorIndexOfEmployeeName);
        _item.Employee_id = _cursor.getInt(_cursorIndexOfEmployeeId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<AttendedUsers> getAttendedEmployeesList() {
    // Differs from getAttendedUsersList only in requiring employee_user_name, rather than
    // attended_user_name, to be non-null.
    final String _sql = "select * from attended_user where employee_user_name is not null and employee_user_id <> ''";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfAttendedUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "attended_user_name");
      final int _cursorIndexOfAttendedUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "attended_user_id");
      final int _cursorIndexOfEmployeeName = CursorUtil.getColumnIndexOrThrow(_cursor, "employee_user_name");
      final int _cursorIndexOfEmployeeId = CursorUtil.getColumnIndexOrThrow(_cursor, "employee_user_id");
      final List<AttendedUsers> _result = new ArrayList<AttendedUsers>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AttendedUsers _item;
        _item = new AttendedUsers();
        _item._id = _cursor.getInt(_cursorIndexOfId);
        _item.AttendedUser_name = _cursor.getString(_cursorIndexOfAttendedUserName);
        _item.AttendedUser_id = _cursor.getInt(_cursorIndexOfAttendedUserId);
        _item.Employee_name = _cursor.getString(_cursorIndexOfEmployeeName);
        _item.Employee_id = _cursor.getInt(_cursorIndexOfEmployeeId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
