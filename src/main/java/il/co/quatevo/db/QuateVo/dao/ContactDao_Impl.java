/*
 * Stores and reads ContactPerson rows in the contacts table through Room. Every write goes through
 * one insertion adapter, whose INSERT OR REPLACE statement is filled field by field from a
 * ContactPerson. insertContacts runs that adapter over a whole list inside a transaction, and
 * updateOrInsertContact wraps the superclass's logic in a further transaction. Each read method
 * acquires a pooled query, binds its argument, resolves the sixteen column indexes by name and
 * copies each row into a new ContactPerson. It then closes the cursor and releases the query.
 * Several SQL column names differ from the field names, such as card_code for CardCode and
 * cardName for CardName.
 */
package il.co.quatevo.db.QuateVo.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import il.co.quatevo.old_lib.objects.ContactPerson;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ContactDao_Impl extends ContactDao {
  // Database handle shared by the adapter and every query; all transactions and cursors in this
  // class are opened on it.
  private final RoomDatabase __db;

  // Built once in the constructor and reused for every insert; it holds the INSERT statement text
  // and the mapping of ContactPerson fields onto its sixteen placeholders.
  private final EntityInsertionAdapter<ContactPerson> __insertionAdapterOfContactPerson;

  // Only builds the insertion adapter against the given database; nothing is written until
  // insertContacts runs.
  public ContactDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The adapter calls createQuery for the statement text and bind once per entity, so bind must
    // fill every placeholder the query declares.
    this.__insertionAdapterOfContactPerson = new EntityInsertionAdapter<ContactPerson>(__db) {
      @Override
      public String createQuery() {
        // A zero _id is bound as NULL through nullif instead of 0, so only a non-zero _id can make
        // REPLACE overwrite an existing row with that _id; for example, an unsaved contact with
        // _id 0 is sent with a NULL key.
        return "INSERT OR REPLACE INTO `contacts` (`_id`,`ContactCode`,`card_code`,`cardName`,`Name`,`Position`,`Tel1`,`Tel2`,`Cellolar`,`E_mail`,`Fax`,`Address`,`Notes1`,`Notes2`,`CreateDate`,`UpdateDate`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContactPerson value) {
        // Placeholder numbers follow the column list in createQuery: 1 is _id, 2 is ContactCode, 3
        // is card_code and so on through 16 for UpdateDate, so adding or reordering a column means
        // renumbering every bind after it.
        stmt.bindLong(1, value._id);
        stmt.bindLong(2, value.ContactCode);
        // Each String field is bound as SQL NULL when it is null, because bindString rejects a
        // null value; the two int fields above need no such check.
        if (value.CardCode == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.CardCode);
        }
        if (value.CardName == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.CardName);
        }
        if (value.Name == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.Name);
        }
        if (value.Position == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.Position);
        }
        if (value.Tel1 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.Tel1);
        }
        if (value.Tel2 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.Tel2);
        }
        if (value.Cellolar == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.Cellolar);
        }
        if (value.E_mail == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.E_mail);
        }
        if (value.Fax == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.Fax);
        }
        if (value.Address == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.Address);
        }
        if (value.Notes1 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.Notes1);
        }
        if (value.Notes2 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.Notes2);
        }
        if (value.CreateDate == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.CreateDate);
        }
        if (value.UpdateDate == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.UpdateDate);
        }
      }
    };
  }

  @Override
  void insertContacts(final List<ContactPerson> contactPersonList) {
    __db.assertNotSuspendingTransaction();
    // The whole list is written in one transaction: if any row fails, endTransaction without
    // setTransactionSuccessful rolls back every row of the batch, and an empty list writes
    // nothing.
    __db.beginTransaction();
    try {
      // The adapter rebinds its one statement for each ContactPerson in list order, so a later
      // element that hits the same key replaces an earlier one.
      __insertionAdapterOfContactPerson.insert(contactPersonList);
      // Only reached if every insert succeeded; skipping it is what makes endTransaction roll
      // back.
      __db.setTransactionSuccessful();
    } finally {
      // Runs in finally so the transaction is closed even when an insert throws; the exception
      // still reaches the caller.
      __db.endTransaction();
    }
  }

  @Override
  public void updateOrInsertContact(final List<ContactPerson> receivedList) {
    // Runs the superclass body in one transaction so all its database work commits together or, if
    // it throws, rolls back together; transactions begun by calls it makes nest inside this one.
    __db.beginTransaction();
    try {
      super.updateOrInsertContact(receivedList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  ContactPerson getContactByCode(final int code) {
    // Matches on ContactCode, not on _id.
    final String _sql = "select * from contacts where ContactCode = ?";
    // The second argument is the placeholder count; the query object comes from a shared pool, so
    // it is released in finally once the cursor is done.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int code is widened to long for binding into the only placeholder, index 1.
    _statement.bindLong(_argIndex, code);
    __db.assertNotSuspendingTransaction();
    // false leaves the returned cursor uncopied, and null means no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are looked up by column name once per query, so the mapping stays right if the
      // table's column order changes; a missing column throws instead of filling the wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfContactCode = CursorUtil.getColumnIndexOrThrow(_cursor, "ContactCode");
      final int _cursorIndexOfCardCode = CursorUtil.getColumnIndexOrThrow(_cursor, "card_code");
      final int _cursorIndexOfCardName = CursorUtil.getColumnIndexOrThrow(_cursor, "cardName");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "Name");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "Position");
      final int _cursorIndexOfTel1 = CursorUtil.getColumnIndexOrThrow(_cursor, "Tel1");
      final int _cursorIndexOfTel2 = CursorUtil.getColumnIndexOrThrow(_cursor, "Tel2");
      final int _cursorIndexOfCellolar = CursorUtil.getColumnIndexOrThrow(_cursor, "Cellolar");
      final int _cursorIndexOfEMail = CursorUtil.getColumnIndexOrThrow(_cursor, "E_mail");
      final int _cursorIndexOfFax = CursorUtil.getColumnIndexOrThrow(_cursor, "Fax");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "Address");
      final int _cursorIndexOfNotes1 = CursorUtil.getColumnIndexOrThrow(_cursor, "Notes1");
      final int _cursorIndexOfNotes2 = CursorUtil.getColumnIndexOrThrow(_cursor, "Notes2");
      final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "CreateDate");
      final int _cursorIndexOfUpdateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "UpdateDate");
      final ContactPerson _result;
      // Only the first row is read: if several contacts share the code, the one returned depends
      // on SQLite's row order, since the query has no ORDER BY; an empty result gives null.
      if (_cursor.moveToFirst()) {
        _result = new ContactPerson();
        _result._id = _cursor.getInt(_cursorIndexOfId);
        _result.ContactCode = _cursor.getInt(_cursorIndexOfContactCode);
        _result.CardCode = _cursor.getString(_cursorIndexOfCardCode);
        _result.CardName = _cursor.getString(_cursorIndexOfCardName);
        _result.Name = _cursor.getString(_cursorIndexOfName);
        _result.Position = _cursor.getString(_cursorIndexOfPosition);
        _result.Tel1 = _cursor.getString(_cursorIndexOfTel1);
        _result.Tel2 = _cursor.getString(_cursorIndexOfTel2);
        _result.Cellolar = _cursor.getString(_cursorIndexOfCellolar);
        _result.E_mail = _cursor.getString(_cursorIndexOfEMail);
        _result.Fax = _cursor.getString(_cursorIndexOfFax);
        _result.Address = _cursor.getString(_cursorIndexOfAddress);
        _result.Notes1 = _cursor.getString(_cursorIndexOfNotes1);
        _result.Notes2 = _cursor.getString(_cursorIndexOfNotes2);
        _result.CreateDate = _cursor.getString(_cursorIndexOfCreateDate);
        _result.UpdateDate = _cursor.getString(_cursorIndexOfUpdateDate);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the statement goes back to the pool, both in finally, so they
      // happen even when a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ContactPerson> getAllContacts() {
    // Reads the whole table with no filter or ORDER BY, so the list follows SQLite's row order and
    // is empty, not null, when the table has no rows.
    final String _sql = "select * from contacts";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfContactCode = CursorUtil.getColumnIndexOrThrow(_cursor, "ContactCode");
      final int _cursorIndexOfCardCode = CursorUtil.getColumnIndexOrThrow(_cursor, "card_code");
      final int _cursorIndexOfCardName = CursorUtil.getColumnIndexOrThrow(_cursor, "cardName");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "Name");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "Position");
      final int _cursorIndexOfTel1 = CursorUtil.getColumnIndexOrThrow(_cursor, "Tel1");
      final int _cursorIndexOfTel2 = CursorUtil.getColumnIndexOrThrow(_cursor, "Tel2");
      final int _cursorIndexOfCellolar = CursorUtil.getColumnIndexOrThrow(_cursor, "Cellolar");
      final int _cursorIndexOfEMail = CursorUtil.getColumnIndexOrThrow(_cursor, "E_mail");
      final int _cursorIndexOfFax = CursorUtil.getColumnIndexOrThrow(_cursor, "Fax");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "Address");
      final int _cursorIndexOfNotes1 = CursorUtil.getColumnIndexOrThrow(_cursor, "Notes1");
      final int _cursorIndexOfNotes2 = CursorUtil.getColumnIndexOrThrow(_cursor, "Notes2");
      final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "CreateDate");
      final int _cursorIndexOfUpdateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "UpdateDate");
      // Sized from getCount so the list does not grow while rows are copied.
      final List<ContactPerson> _result = new ArrayList<ContactPerson>(_cursor.getCount());
      // The cursor starts before the first row, so the first moveToNext lands on row one and the
      // loop stops after the last row.
      while(_cursor.moveToNext()) {
        final ContactPerson _item;
        _item = new ContactPerson();
        _item._id = _cursor.getInt(_cursorIndexOfId);
        _item.ContactCode = _cursor.getInt(_cursorIndexOfContactCode);
        _item.CardCode = _cursor.getString(_cursorIndexOfCardCode);
        _item.CardName = _cursor.getString(_cursorIndexOfCardName);
        _item.Name = _cursor.getString(_cursorIndexOfName);
        _item.Position = _cursor.getString(_cursorIndexOfPosition);
        _item.Tel1 = _cursor.getString(_cursorIndexOfTel1);
        _item.Tel2 = _cursor.getString(_cursorIndexOfTel2);
        _item.Cellolar = _cursor.getString(_cursorIndexOfCellolar);
        _item.E_mail = _cursor.getString(_cursorIndexOfEMail);
        _item.Fax = _cursor.getString(_cursorIndexOfFax);
        _item.Address = _cursor.getString(_cursorIndexOfAddress);
        _item.Notes1 = _cursor.getString(_cursorIndexOfNotes1);
        _item.Notes2 = _cursor.getString(_cursorIndexOfNotes2);
        _item.CreateDate = _cursor.getString(_cursorIndexOfCreateDate);
        _item.UpdateDate = _cursor.getString(_cursorIndexOfUpdateDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ContactPerson> getContactsByCardCode(final String cardCode) {
    // Filters on card_code, so every contact under one card code comes back in SQLite's row order.
    final String _sql = "select * from contacts where card_code = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null cardCode is bound as NULL, and card_code = NULL is never true in SQL, so the result
    // is an empty list rather than the contacts that have no card code.
    if (cardCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cardCode);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfContactCode = CursorUtil.getColumnIndexOrThrow(_cursor, "ContactCode");
      final int _cursorIndexOfCardCode = CursorUtil.getColumnIndexOrThrow(_cursor, "card_code");
      final int _cursorIndexOfCardName = CursorUtil.getColumnIndexOrThrow(_cursor, "cardName");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "Name");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "Position");
      final int _cursorIndexOfTel1 = CursorUtil.getColumnIndexOrThrow(_cursor, "Tel1");
      final int _cursorIndexOfTel2 = CursorUtil.getColumnIndexOrThrow(_cursor, "Tel2");
      final int _cursorIndexOfCellolar = CursorUtil.getColumnIndexOrThrow(_cursor, "Cellolar");
      final int _cursorIndexOfEMail = CursorUtil.getColumnIndexOrThrow(_cursor, "E_mail");
      final int _cursorIndexOfFax = CursorUtil.getColumnIndexOrThrow(_cursor, "Fax");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "Address");
      final int _cursorIndexOfNotes1 = CursorUtil.getColumnIndexOrThrow(_cursor, "Notes1");
      final int _cursorIndexOfNotes2 = CursorUtil.getColumnIndexOrThrow(_cursor, "Notes2");
      final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "CreateDate");
      final int _cursorIndexOfUpdateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "UpdateDate");
      final List<ContactPerson> _result = new ArrayList<ContactPerson>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ContactPerson _item;
        _item = new ContactPerson();
        _item._id = _cursor.getInt(_cursorIndexOfId);
        _item.ContactCode = _cursor.getInt(_cursorIndexOfContactCode);
        _item.CardCode = _cursor.getString(_cursorIndexOfCardCode);
        _item.CardName = _cursor.getString(_cursorIndexOfCardName);
        _item.Name = _cursor.getString(_cursorIndexOfName);
        _item.Position = _cursor.getString(_cursorIndexOfPosition);
        _item.Tel1 = _cursor.getString(_cursorIndexOfTel1);
        _item.Tel2 = _cursor.getString(_cursorIndexOfTel2);
        _item.Cellolar = _cursor.getString(_cursorIndexOfCellolar);
        _item.E_mail = _cursor.getString(_cursorIndexOfEMail);
        _item.Fax = _cursor.getString(_cursorIndexOfFax);
        _item.Address = _cursor.getString(_cursorIndexOfAddress);
        _item.Notes1 = _cursor.getString(_cursorIndexOfNotes1);
        _item.Notes2 = _cursor.getString(_cursorIndexOfNotes2);
        _item.CreateDate = _cursor.getString(_cursorIndexOfCreateDate);
        _item.UpdateDate = _cursor.getString(_cursorIndexOfUpdateDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ContactPerson> getContactsEmailByCardCode(final String cardCode) {
    // Keeps only rows with a usable E_mail: NULL and the empty string are dropped, while a value
    // of only spaces such as ' ' still passes because it is not equal to ''.
    final String _sql = "select * from contacts where card_code = ? and E_mail is not null and E_mail <> '' ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The same null rule applies here: a null cardCode matches no row, whatever the E_mail values
    // are.
    if (cardCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cardCode);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfContactCode = CursorUtil.getColumnIndexOrThrow(_cursor, "ContactCode");
      final int _cursorIndexOfCardCode = CursorUtil.getColumnIndexOrThrow(_cursor, "card_code");
      final int _cursorIndexOfCardName = CursorUtil.getColumnIndexOrThrow(_cursor, "cardName");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "Name");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "Position");
      final int _cursorIndexOfTel1 = CursorUtil.getColumnIndexOrThrow(_cursor, "Tel1");
      final int _cursorIndexOfTel2 = CursorUtil.getColumnIndexOrThrow(_cursor, "Tel2");
      final int _cursorIndexOfCellolar = CursorUtil.getColumnIndexOrThrow(_cursor, "Cellolar");
      final int _cursorIndexOfEMail = CursorUtil.getColumnIndexOrThrow(_cursor, "E_mail");
      final int _cursorIndexOfFax = CursorUtil.getColumnIndexOrThrow(_cursor, "Fax");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "Address");
      final int _cursorIndexOfNotes1 = CursorUtil.getColumnIndexOrThrow(_cursor, "Notes1");
      final int _cursorIndexOfNotes2 = CursorUtil.getColumnIndexOrThrow(_cursor, "Notes2");
      final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "CreateDate");
      final int _cursorIndexOfUpdateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "UpdateDate");
      final List<ContactPerson> _result = new ArrayList<ContactPerson>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ContactPerson _item;
        _item = new ContactPerson();
        _item._id = _cursor.getInt(_cursorIndexOfId);
        _item.ContactCode = _cursor.getInt(_cursorIndexOfContactCode);
        _item.CardCode = _cursor.getString(_cursorIndexOfCardCode);
        _item.CardName = _cursor.getString(_cursorIndexOfCardName);
        _item.Name = _cursor.getString(_cursorIndexOfName);
        _item.Position = _cursor.getString(_cursorIndexOfPosition);
        _item.Tel1 = _cursor.getString(_cursorIndexOfTel1);
        _item.Tel2 = _cursor.getString(_cursorIndexOfTel2);
        _item.Cellolar = _cursor.getString(_cursorIndexOfCellolar);
        _item.E_mail = _cursor.getString(_cursorIndexOfEMail);
        _item.Fax = _cursor.getString(_cursorIndexOfFax);
        _item.Address = _cursor.getString(_cursorIndexOfAddress);
        _item.Notes1 = _cursor.getString(_cursorIndexOfNotes1);
        _item.Notes2 = _cursor.getString(_cursorIndexOfNotes2);
        _item.CreateDate = _cursor.getString(_cursorIndexOfCreateDate);
        _item.UpdateDate = _cursor.getString(_cursorIndexOfUpdateDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
