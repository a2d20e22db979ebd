/*
 * Reads and writes rows of the Suppliers table through one RoomDatabase. A single insertion
 * adapter turns each Suppliers object into an INSERT OR REPLACE statement, and three query methods
 * read rows back as either Suppliers or BPCard objects. Writes run inside explicit transactions
 * that commit only when every step succeeds. Each read binds its argument into a pooled
 * RoomSQLiteQuery, walks a Cursor, and closes the cursor and releases the statement in a finally
 * block. The column list, the bind positions and the cursor-to-field mapping name columns by
 * string, so a change to one must be matched in the others.
 */
package il.co.quatevo.db.QuateVo.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import il.co.quatevo.db.QuateVo.entities.Suppliers;
import il.co.quatevo.old_lib.objects.BPCard;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the abstract SuppliersDao on top of one RoomDatabase. Its only state is the two final
 * fields set in the constructor.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SuppliersDao_Impl extends SuppliersDao {
  // Every transaction and query in this class runs on this database.
  private final RoomDatabase __db;

  // Built once in the constructor and reused by insertSuppliers for each batch, so the INSERT text
  // and the binding rules are defined in one place.
  private final EntityInsertionAdapter<Suppliers> __insertionAdapterOfSuppliers;

  // The adapter is created against the same database that is passed in, so its inserts take part
  // in the transactions this class opens on __db.
  public SuppliersDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The adapter supplies the SQL once through createQuery and fills the prepared statement for
    // each entity through bind; insert runs bind and executes the statement for each element of
    // the list in turn.
    this.__insertionAdapterOfSuppliers = new EntityInsertionAdapter<Suppliers>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an _id of 0 into NULL, so an object whose _id is 0 puts NULL into
        // that slot instead of 0. An id such as 7 is written as 7, and with OR REPLACE any
        // existing row that conflicts on a unique column is replaced. The 25 columns listed here
        // fix the parameter positions that bind uses.
        return "INSERT OR REPLACE INTO `Suppliers` (`_id`,`card_code`,`card_name`,`card_type`,`Address`,`ZipCode`,`MailAddres`,`EMail`,`Phone1`,`Phone2`,`Fax`,`CntctPrsn`,`Notes`,`CreditLine`,`Discount`,`PriceListNum`,`Free_Text`,`PaymentTermsGroupNum`,`AttachmentEntry`,`Picture`,`company_id`,`slp_code`,`bp_group`,`valid_for`,`cellular`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Called once per entity, and all 25 positions are bound on every call, so no value can
      // carry over from the previous row.
      @Override
      public void bind(SupportSQLiteStatement stmt, Suppliers value) {
        // Position 1 feeds the nullif above. Every later position matches the column at the same
        // place in the INSERT list, so reordering one side without the other shifts values into
        // the wrong columns.
        stmt.bindLong(1, value._id);
        // Null object fields are bound as SQL NULL through bindNull and are never passed to
        // bindString. The same two-branch pattern repeats for every String column below.
        if (value.CardCode == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.CardCode);
        }
        if (value.CardName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.CardName);
        }
        if (value.CardType == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.CardType);
        }
        if (value.Address == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.Address);
        }
        if (value.ZipCode == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.ZipCode);
        }
        if (value.MailAddres == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.MailAddres);
        }
        if (value.EMail == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.EMail);
        }
        if (value.Phone1 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.Phone1);
        }
        if (value.Phone2 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.Phone2);
        }
        if (value.Fax == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.Fax);
        }
        if (value.CntctPrsn == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.CntctPrsn);
        }
        if (value.Notes == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.Notes);
        }
        // Field CreditLimit goes to column CreditLine at position 14. Numeric values such as this
        // one are bound directly, with no null branch.
        stmt.bindDouble(14, value.CreditLimit);
        if (value.Discount == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.Discount);
        }
        // PriceListNum, AttachmentEntry, SlpCode and GroupCode are bound with bindLong and have no
        // null branch, so this adapter always writes a number into those columns.
        stmt.bindLong(16, value.PriceListNum);
        if (value.Free_Text == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.Free_Text);
        }
        if (value.PaymentTermsGroupNum == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.PaymentTermsGroupNum);
        }
        stmt.bindLong(19, value.AttachmentEntry);
        if (value.Picture == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.Picture);
        }
        // Company_ID is written to column company_id at position 21, the name the queries below
        // read it back from.
        if (value.Company_ID == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.Company_ID);
        }
        stmt.bindLong(22, value.SlpCode);
        // GroupCode is stored in column bp_group at position 23, and the queries map bp_group back
        // to GroupCode.
        stmt.bindLong(23, value.GroupCode);
        if (value.ValidFor == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.ValidFor);
        }
        if (value.Cellular == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.Cellular);
        }
      }
    };
  }

  // Inserts the whole list as one unit. If any row throws, setTransactionSuccessful is skipped and
  // endTransaction in the finally block rolls back every row already written by this call. An
  // empty list commits an empty transaction.
  @Override
  void insertSuppliers(List<Suppliers> suppliers) {
    // Room's guard against running this blocking call while a suspending transaction is open. It
    // runs before beginTransaction, so nothing is left open when it throws.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSuppliers.insert(suppliers);
      // Success is marked only after the last row is inserted, and endTransaction then commits.
      __db.setTransactionSuccessful();
    } finally {
      // Runs on both success and failure, so the transaction is always ended.
      __db.endTransaction();
    }
  }

  // Wraps the superclass's updateOrInsert in one transaction, so all its database work commits
  // together or is rolled back together if it throws.
  @Override
  public void updateOrInsert(List<Suppliers> suppliers) {
    __db.beginTransaction();
    try {
      // The work itself comes from SuppliersDao; this override only adds the transaction boundary
      // around it.
      super.updateOrInsert(suppliers);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns the first row whose card_code equals code, mapped to a Suppliers entity, or null when
  // nothing matches. A null code is bound as SQL NULL, and card_code = NULL is never true in SQL,
  // so a null code always gives null. With several matches only the first row the cursor yields is
  // used, and the query has no ORDER BY to fix which row that is.
  @Override
  public Suppliers getSupplierByCode(String code) {
    final String _sql = "select * from Suppliers where card_code = ?";
    // Takes a pooled statement sized for one argument. It must go back through release after the
    // cursor is closed, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (code == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, code);
    }
    __db.assertNotSuspendingTransaction();
    // false asks DBUtil not to copy the result into a detached cursor, and null passes no
    // cancellation signal, so the cursor stays tied to the database until it is closed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column position is looked up by name once, before any row is read. A lookup throws if
      // its column is missing, so a renamed table column fails here instead of filling a wrong
      // field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfCardCode = CursorUtil.getColumnIndexOrThrow(_cursor, "card_code");
      final int _cursorIndexOfCardName = CursorUtil.getColumnIndexOrThrow(_cursor, "card_name");
      final int _cursorIndexOfCardType = CursorUtil.getColumnIndexOrThrow(_cursor, "card_type");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "Address");
      final int _cursorIndexOfZipCode = CursorUtil.getColumnIndexOrThrow(_cursor, "ZipCode");
      final int _cursorIndexOfMailAddres = CursorUtil.getColumnIndexOrThrow(_cursor, "MailAddres");
      final int _cursorIndexOfEMail = CursorUtil.getColumnIndexOrThrow(_cursor, "EMail");
      final int _cursorIndexOfPhone1 = CursorUtil.getColumnIndexOrThrow(_cursor, "Phone1");
      final int _cursorIndexOfPhone2 = CursorUtil.getColumnIndexOrThrow(_cursor, "Phone2");
      final int _cursorIndexOfFax = CursorUtil.getColumnIndexOrThrow(_cursor, "Fax");
      final int _cursorIndexOfCntctPrsn = CursorUtil.getColumnIndexOrThrow(_cursor, "CntctPrsn");
      final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "Notes");
      // Column CreditLine fills field CreditLimit, mirroring position 14 of the insert.
      final int _cursorIndexOfCreditLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "CreditLine");
      final int _cursorIndexOfDiscount = CursorUtil.getColumnIndexOrThrow(_cursor, "Discount");
      final int _cursorIndexOfPriceListNum = CursorUtil.getColumnIndexOrThrow(_cursor, "PriceListNum");
      final int _cursorIndexOfFreeText = CursorUtil.getColumnIndexOrThrow(_cursor, "Free_Text");
      final int _cursorIndexOfPaymentTermsGroupNum = CursorUtil.getColumnIndexOrThrow(_cursor, "PaymentTermsGroupNum");
      final int _cursorIndexOfAttachmentEntry = CursorUtil.getColumnIndexOrThrow(_cursor, "AttachmentEntry");
      final int _cursorIndexOfPicture = CursorUtil.getColumnIndexOrThrow(_cursor, "Picture");
      final int _cursorIndexOfCompanyID = CursorUtil.getColumnIndexOrThrow(_cursor, "company_id");
      final int _cursorIndexOfSlpCode = CursorUtil.getColumnIndexOrThrow(_cursor, "slp_code");
      final int _cursorIndexOfGroupCode = CursorUtil.getColumnIndexOrThrow(_cursor, "bp_group");
      final int _cursorIndexOfValidFor = CursorUtil.getColumnIndexOrThrow(_cursor, "valid_for");
      final int _cursorIndexOfCellular = CursorUtil.getColumnIndexOrThrow(_cursor, "cellular");
      final Suppliers _result;
      // moveToFirst returns false on an empty result, which leads to the null return.
      if(_cursor.moveToFirst()) {
        _result = new Suppliers();
        _result._id = _cursor.getInt(_cursorIndexOfId);
        _result.CardCode = _cursor.getString(_cursorIndexOfCardCode);
        _result.CardName = _cursor.getString(_cursorIndexOfCardName);
        _result.CardType = _cursor.getString(_cursorIndexOfCardType);
        _result.Address = _cursor.getString(_cursorIndexOfAddress);
        _result.ZipCode = _cursor.getString(_cursorIndexOfZipCode);
        _result.MailAddres = _cursor.getString(_cursorIndexOfMailAddres);
        _result.EMail = _cursor.getString(_cursorIndexOfEMail);
        _result.Phone1 = _cursor.getString(_cursorIndexOfPhone1);
        _result.Phone2 = _cursor.getString(_cursorIndexOfPhone2);
        _result.Fax = _cursor.getString(_cursorIndexOfFax);
        _result.CntctPrsn = _cursor.getString(_cursorIndexOfCntctPrsn);
        _result.Notes = _cursor.getString(_cursorIndexOfNotes);
        _result.CreditLimit = _cursor.getDouble(_cursorIndexOfCreditLimit);
        _result.Discount = _cursor.getString(_cursorIndexOfDiscount);
        _result.PriceListNum = _cursor.getInt(_cursorIndexOfPriceListNum);
        _result.Free_Text = _cursor.getString(_cursorIndexOfFreeText);
        _result.PaymentTermsGroupNum = _cursor.getString(_cursorIndexOfPaymentTermsGroupNum);
        _result.AttachmentEntry = _cursor.getInt(_cursorIndexOfAttachmentEntry);
        _result.Picture = _cursor.getString(_cursorIndexOfPicture);
        _result.Company_ID = _cursor.getString(_cursorIndexOfCompanyID);
        _result.SlpCode = _cursor.getInt(_cursorIndexOfSlpCode);
        _result.GroupCode = _cursor.getInt(_cursorIndexOfGroupCode);
        _result.ValidFor = _cursor.getString(_cursorIndexOfValidFor);
        _result.Cellular = _cursor.getString(_cursorIndexOfCellular);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the statement returns to the pool. This happens on every exit,
      // including exceptions thrown by the column lookups.
      _cursor.close();
      _statement.release();
    }
  }

  // Reads every Suppliers row into BPCard objects, not Suppliers, filling the same 25 fields from
  // the same column names. An empty table gives an empty list, never null. Row order is whatever
  // SQLite returns, since the query has no ORDER BY.
  @Override
  public List<BPCard> getAllSuppliers() {
    final String _sql = "select * from Suppliers";
    // The query has no arguments, so the pooled statement is acquired with an argument count of 0.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // These lookups also run on an empty result, so a missing column throws even when the table
      // has no rows.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfCardCode = CursorUtil.getColumnIndexOrThrow(_cursor, "card_code");
      final int _cursorIndexOfCardName = CursorUtil.getColumnIndexOrThrow(_cursor, "card_name");
      final int _cursorIndexOfCardType = CursorUtil.getColumnIndexOrThrow(_cursor, "card_type");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "Address");
      final int _cursorIndexOfZipCode = CursorUtil.getColumnIndexOrThrow(_cursor, "ZipCode");
      final int _cursorIndexOfMailAddres = CursorUtil.getColumnIndexOrThrow(_cursor, "MailAddres");
      final int _cursorIndexOfEMail = CursorUtil.getColumnIndexOrThrow(_cursor, "EMail");
      final int _cursorIndexOfPhone1 = CursorUtil.getColumnIndexOrThrow(_cursor, "Phone1");
      final int _cursorIndexOfPhone2 = CursorUtil.getColumnIndexOrThrow(_cursor, "Phone2");
      final int _cursorIndexOfFax = CursorUtil.getColumnIndexOrThrow(_cursor, "Fax");
      final int _cursorIndexOfCntctPrsn = CursorUtil.getColumnIndexOrThrow(_cursor, "CntctPrsn");
      final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "Notes");
      final int _cursorIndexOfCreditLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "CreditLine");
      final int _cursorIndexOfDiscount = CursorUtil.getColumnIndexOrThrow(_cursor, "Discount");
      final int _cursorIndexOfPriceListNum = CursorUtil.getColumnIndexOrThrow(_cursor, "PriceListNum");
      final int _cursorIndexOfFreeText = CursorUtil.getColumnIndexOrThrow(_cursor, "Free_Text");
      final int _cursorIndexOfPaymentTermsGroupNum = CursorUtil.getColumnIndexOrThrow(_cursor, "PaymentTermsGroupNum");
      final int _cursorIndexOfAttachmentEntry = CursorUtil.getColumnIndexOrThrow(_cursor, "AttachmentEntry");
      final int _cursorIndexOfPicture = CursorUtil.getColumnIndexOrThrow(_cursor, "Picture");
      final int _cursorIndexOfCompanyID = CursorUtil.getColumnIndexOrThrow(_cursor, "company_id");
      final int _cursorIndexOfSlpCode = CursorUtil.getColumnIndexOrThrow(_cursor, "slp_code");
      final int _cursorIndexOfGroupCode = CursorUtil.getColumnIndexOrThrow(_cursor, "bp_group");
      final int _cursorIndexOfValidFor = CursorUtil.getColumnIndexOrThrow(_cursor, "valid_for");
      final int _cursorIndexOfCellular = CursorUtil.getColumnIndexOrThrow(_cursor, "cellular");
      // Capacity is set to the row count so the list never grows while it fills; 40 rows, for
      // example, reserve room for exactly 40 items.
      final List<BPCard> _result = new ArrayList<BPCard>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row once and the loop
      // body never runs when there are no rows.
      while(_cursor.moveToNext()) {
        final BPCard _item;
        _item = new BPCard();
        _item._id = _cursor.getInt(_cursorIndexOfId);
        _item.CardCode = _cursor.getString(_cursorIndexOfCardCode);
        _item.CardName = _cursor.getString(_cursorIndexOfCardName);
        _item.CardType = _cursor.getString(_cursorIndexOfCardType);
        _item.Address = _cursor.getString(_cursorIndexOfAddress);
        _item.ZipCode = _cursor.getString(_cursorIndexOfZipCode);
        _item.MailAddres = _cursor.getString(_cursorIndexOfMailAddres);
        _item.EMail = _cursor.getString(_cursorIndexOfEMail);
        _item.Phone1 = _cursor.getString(_cursorIndexOfPhone1);
        _item.Phone2 = _cursor.getString(_cursorIndexOfPhone2);
        _item.Fax = _cursor.getString(_cursorIndexOfFax);
        _item.CntctPrsn = _cursor.getString(_cursorIndexOfCntctPrsn);
        _item.Notes = _cursor.getString(_cursorIndexOfNotes);
        _item.CreditLimit = _cursor.getDouble(_cursorIndexOfCreditLimit);
        _item.Discount = _cursor.getString(_cursorIndexOfDiscount);
        _item.PriceListNum = _cursor.getInt(_cursorIndexOfPriceListNum);
        _item.Free_Text = _cursor.getString(_cursorIndexOfFreeText);
        _item.PaymentTermsGroupNum = _cursor.getString(_cursorIndexOfPaymentTermsGroupNum);
        _item.AttachmentEntry = _cursor.getInt(_cursorIndexOfAttachmentEntry);
        _item.Picture = _cursor.getString(_cursorIndexOfPicture);
        _item.Company_ID = _cursor.getString(_cursorIndexOfCompanyID);
        _item.SlpCode = _cursor.getInt(_cursorIndexOfSlpCode);
        _item.GroupCode = _cursor.getInt(_cursorIndexOfGroupCode);
        _item.ValidFor = _cursor.getString(_cursorIndexOfValidFor);
        _item.Cellular = _cursor.getString(_cursorIndexOfCellular);
        // Each row becomes a new BPCard object, so the returned items share no state with one
        // another.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // The same lookup as getSupplierByCode, with the same SQL and the same null handling, but it
  // builds a BPCard from the first matching row, so callers that work with BPCard need no
  // conversion from Suppliers.
  @Override
  public BPCard getBPCardFromSuppliers(String card_code) {
    final String _sql = "select * from Suppliers where card_code = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (card_code == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, card_code);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfCardCode = CursorUtil.getColumnIndexOrThrow(_cursor, "card_code");
      final int _cursorIndexOfCardName = CursorUtil.getColumnIndexOrThrow(_cursor, "card_name");
      final int _cursorIndexOfCardType = CursorUtil.getColumnIndexOrThrow(_cursor, "card_type");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "Address");
      final int _cursorIndexOfZipCode = CursorUtil.getColumnIndexOrThrow(_cursor, "ZipCode");
      final int _cursorIndexOfMailAddres = CursorUtil.getColumnIndexOrThrow(_cursor, "MailAddres");
      final int _cursorIndexOfEMail = CursorUtil.getColumnIndexOrThrow(_cursor, "EMail");
      final int _cursorIndexOfPhone1 = CursorUtil.getColumnIndexOrThrow(_cursor, "Phone1");
      final int _cursorIndexOfPhone2 = CursorUtil.getColumnIndexOrThrow(_cursor, "Phone2");
      final int _cursorIndexOfFax = CursorUtil.getColumnIndexOrThrow(_cursor, "Fax");
      final int _cursorIndexOfCntctPrsn = CursorUtil.getColumnIndexOrThrow(_cursor, "CntctPrsn");
      final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "Notes");
      final int _cursorIndexOfCreditLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "CreditLine");
      final int _cursorIndexOfDiscount = CursorUtil.getColumnIndexOrThrow(_cursor, "Discount");
      final int _cursorIndexOfPriceListNum = CursorUtil.getColumnIndexOrThrow(_cursor, "PriceListNum");
      final int _cursorIndexOfFreeText = CursorUtil.getColumnIndexOrThrow(_cursor, "Free_Text");
      final int _cursorIndexOfPaymentTermsGroupNum = CursorUtil.getColumnIndexOrThrow(_cursor, "PaymentTermsGroupNum");
      final int _cursorIndexOfAttachmentEntry = CursorUtil.getColumnIndexOrThrow(_cursor, "AttachmentEntry");
      final int _cursorIndexOfPicture = CursorUtil.getColumnIndexOrThrow(_cursor, "Picture");
      final int _cursorIndexOfCompanyID = CursorUtil.getColumnIndexOrThrow(_cursor, "company_id");
      final int _cursorIndexOfSlpCode = CursorUtil.getColumnIndexOrThrow(_cursor, "slp_code");
      final int _cursorIndexOfGroupCode = CursorUtil.getColumnIndexOrThrow(_cursor, "bp_group");
      final int _cursorIndexOfValidFor = CursorUtil.getColumnIndexOrThrow(_cursor, "valid_for");
      final int _cursorIndexOfCellular = CursorUtil.getColumnIndexOrThrow(_cursor, "cellular");
      final BPCard _result;
      // Only the first matching row is mapped; an empty result returns null.
      if(_cursor.moveToFirst()) {
        _result = new BPCard();
        _result._id = _cursor.getInt(_cursorIndexOfId);
        _result.CardCode = _cursor.getString(_cursorIndexOfCardCode);
        _result.CardName = _cursor.getString(_cursorIndexOfCardName);
        _result.CardType = _cursor.getString(_cursorIndexOfCardType);
        _result.Address = _cursor.getString(_cursorIndexOfAddress);
        _result.ZipCode = _cursor.getString(_cursorIndexOfZipCode);
        _result.MailAddres = _cursor.getString(_cursorIndexOfMailAddres);
        _result.EMail = _cursor.getString(_cursorIndexOfEMail);
        _result.Phone1 = _cursor.getString(_cursorIndexOfPhone1);
        _result.Phone2 = _cursor.getString(_cursorIndexOfPhone2);
        _result.Fax = _cursor.getString(_cursorIndexOfFax);
        _result.CntctPrsn = _cursor.getString(_cursorIndexOfCntctPrsn);
        _result.Notes = _cursor.getString(_cursorIndexOfNotes);
        _result.CreditLimit = _cursor.getDouble(_cursorIndexOfCreditLimit);
        _result.Discount = _cursor.getString(_cursorIndexOfDiscount);
        _result.PriceListNum = _cursor.getInt(_cursorIndexOfPriceListNum);
        _result.Free_Text = _cursor.getString(_cursorIndexOfFreeText);
        _result.PaymentTermsGroupNum = _cursor.getString(_cursorIndexOfPaymentTermsGroupNum);
        _result.AttachmentEntry = _cursor.getInt(_cursorIndexOfAttachmentEntry);
        _result.Picture = _cursor.getString(_cursorIndexOfPicture);
        _result.Company_ID = _cursor.getString(_cursorIndexOfCompanyID);
        _result.SlpCode = _cursor.getInt(_cursorIndexOfSlpCode);
        _result.GroupCode = _cursor.getInt(_cursorIndexOfGroupCode);
        _result.ValidFor = _cursor.getString(_cursorIndexOfValidFor);
        _result.Cellular = _cursor.getString(_cursorIndexOfCellular);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Same cleanup order as the other queries: close the cursor, then release the pooled
      // statement.
      _cursor.close();
      _statement.release();
    }
  }
}
