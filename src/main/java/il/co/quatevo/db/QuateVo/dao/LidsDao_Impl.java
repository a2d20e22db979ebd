/*
 * Stores and reads lead records in the Lids table of a Room database. Writes go through one
 * insertion adapter. The constructor builds it once, and it maps each Lids object's 25 fields onto
 * an INSERT OR REPLACE statement, which insertLids runs inside a transaction. Reads run a SELECT,
 * look up every column index once, then copy each row field by field into either a Lids entity or
 * a BPCard object. All three readers share this column-to-field mapping, and every method uses the
 * one database handle given to the constructor.
 */
package il.co.quatevo.db.QuateVo.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import il.co.quatevo.db.QuateVo.entities.Lids;
import il.co.quatevo.old_lib.objects.BPCard;

import java.util.ArrayList;
import java.util.List;

/**
 * Concrete DAO for the abstract LidsDao. Every query method closes its cursor and releases its
 * pooled statement in a finally block, so an exception while mapping a row still frees both.
 */
@SuppressWarnings("unchecked")
public final class LidsDao_Impl extends LidsDao {
  /**
   * Database handle shared by the insertion adapter, the transactions and every query; it is final
   * and set only in the constructor.
   */
  private final RoomDatabase __db;

  /**
   * Built once per DAO and reused for every insert, so the INSERT text below is prepared for reuse
   * rather than rebuilt per call.
   */
  private final EntityInsertionAdapter<Lids> __insertionAdapterOfLids;

  public LidsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLids = new EntityInsertionAdapter<Lids>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the bind positions below: position 1 is _id and position 25
        // is cellular. nullif(?, 0) turns an _id of 0 into NULL, so _id 0 binds NULL for the key
        // while _id 7 writes 7. OR REPLACE deletes any existing row that clashes on a key or
        // unique column and writes this one in its place.
        return "INSERT OR REPLACE INTO `Lids` (`_id`,`card_code`,`card_name`,`card_type`,`Address`,`ZipCode`,`MailAddres`,`EMail`,`Phone1`,`Phone2`,`Fax`,`CntctPrsn`,`Notes`,`CreditLine`,`Discount`,`PriceListNum`,`Free_Text`,`PaymentTermsGroupNum`,`AttachmentEntry`,`Picture`,`company_id`,`slp_code`,`bp_group`,`valid_for`,`cellular`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Lids value) {
        // Each nullable text field is bound as SQL NULL when null, because bindString does not
        // accept null. Every position number must stay in step with the column list above, or
        // values land in the wrong columns.
        stmt.bindLong(1, value._id);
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
        // The field CreditLimit is written to the column named CreditLine. Numeric fields like
        // this one, PriceListNum, AttachmentEntry, SlpCode and GroupCode are bound directly with
        // no null branch.
        stmt.bindDouble(14, value.CreditLimit);
        if (value.Discount == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.Discount);
        }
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
        if (value.Company_ID == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.Company_ID);
        }
        // SlpCode is stored in slp_code and GroupCode in bp_group, column names that differ from
        // the field names; the readers below use the same pairing.
        stmt.bindLong(22, value.SlpCode);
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

  /**
   * Inserts the whole list in one transaction: the adapter binds and executes the statement once
   * per element. If any insert throws, setTransactionSuccessful is skipped, so endTransaction
   * rolls back every row of the batch. An empty list commits an empty transaction.
   */
  @Override
  void insertLids(List<Lids> lid) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfLids.insert(lid);
      // Reached only after every element was inserted without an exception; this marks the
      // transaction for commit.
      __db.setTransactionSuccessful();
    } finally {
      // Commits if marked successful and otherwise rolls back; it runs on both the normal and the
      // exceptional path.
      __db.endTransaction();
    }
  }

  /**
   * Wraps the inherited LidsDao logic in one transaction, so any database work it does on this
   * handle commits together or, if it throws, rolls back together.
   */
  @Override
  public void updateOrInsertLids(List<Lids> lid) {
    __db.beginTransaction();
    try {
      super.updateOrInsertLids(lid);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Looks up a lead by card code and returns it as a Lids entity, or null when no row matches.
   * Only the first row is read if several share the code. A null code binds SQL NULL, and
   * card_code = NULL is never true in SQL, so null input always returns null.
   */
  @Override
  public Lids getLidByCode(String lidCardCode) {
    final String _sql = "select * from Lids where card_code = ?";
    // Takes a pooled query object with room for one argument; it must be released after use, which
    // the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (lidCardCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, lidCardCode);
    }
    __db.assertNotSuspendingTransaction();
    // Runs the query on this database without copying the cursor and with no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Resolves each column index once, by name; a column missing from the result throws here
      // instead of silently reading the wrong data.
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
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "company_id");
      final int _cursorIndexOfSlpCode = CursorUtil.getColumnIndexOrThrow(_cursor, "slp_code");
      final int _cursorIndexOfGroupCode = CursorUtil.getColumnIndexOrThrow(_cursor, "bp_group");
      final int _cursorIndexOfValidFor = CursorUtil.getColumnIndexOrThrow(_cursor, "valid_for");
      final int _cursorIndexOfCellular = CursorUtil.getColumnIndexOrThrow(_cursor, "cellular");
      final Lids _result;
      // moveToFirst is false on an empty result, which yields null rather than an object with
      // default fields.
      if(_cursor.moveToFirst()) {
        _result = new Lids();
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
        // Reads the CreditLine column back into CreditLimit, the reverse of the mapping used when
        // binding.
        _result.CreditLimit = _cursor.getDouble(_cursorIndexOfCreditLimit);
        _result.Discount = _cursor.getString(_cursorIndexOfDiscount);
        _result.PriceListNum = _cursor.getInt(_cursorIndexOfPriceListNum);
        _result.Free_Text = _cursor.getString(_cursorIndexOfFreeText);
        _result.PaymentTermsGroupNum = _cursor.getString(_cursorIndexOfPaymentTermsGroupNum);
        _result.AttachmentEntry = _cursor.getInt(_cursorIndexOfAttachmentEntry);
        _result.Picture = _cursor.getString(_cursorIndexOfPicture);
        _result.Company_ID = _cursor.getString(_cursorIndexOfCompanyId);
        _result.SlpCode = _cursor.getInt(_cursorIndexOfSlpCode);
        _result.GroupCode = _cursor.getInt(_cursorIndexOfGroupCode);
        _result.ValidFor = _cursor.getString(_cursorIndexOfValidFor);
        _result.Cellular = _cursor.getString(_cursorIndexOfCellular);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Both steps run even when mapping throws, so no cursor is left open and the statement goes
      // back to the pool.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reads every row of the table into BPCard objects rather than Lids entities, using the same
   * column-to-field mapping. The lowercase name lids still matches the Lids table because SQLite
   * table names are case-insensitive. With no rows it returns an empty list, never null, and row
   * order is whatever SQLite returns, since there is no ORDER BY.
   */
  @Override
  public List<BPCard> getAllCardsLids() {
    final String _sql = "select * from lids";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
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
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "company_id");
      final int _cursorIndexOfSlpCode = CursorUtil.getColumnIndexOrThrow(_cursor, "slp_code");
      final int _cursorIndexOfGroupCode = CursorUtil.getColumnIndexOrThrow(_cursor, "bp_group");
      final int _cursorIndexOfValidFor = CursorUtil.getColumnIndexOrThrow(_cursor, "valid_for");
      final int _cursorIndexOfCellular = CursorUtil.getColumnIndexOrThrow(_cursor, "cellular");
      // Sized to the row count up front, so for 40 rows the capacity is 40 and adding never has to
      // grow the list.
      final List<BPCard> _result = new ArrayList<BPCard>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row exactly once and
      // returns false after the last.
      while(_cursor.moveToNext()) {
        final BPCard _item;
        // A fresh BPCard is created per row; no object is shared between list entries.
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
        _item.Company_ID = _cursor.getString(_cursorIndexOfCompanyId);
        _item.SlpCode = _cursor.getInt(_cursorIndexOfSlpCode);
        _item.GroupCode = _cursor.getInt(_cursorIndexOfGroupCode);
        _item.ValidFor = _cursor.getString(_cursorIndexOfValidFor);
        _item.Cellular = _cursor.getString(_cursorIndexOfCellular);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same lookup as getLidByCode but builds a BPCard instead of a Lids entity. It returns the first
   * match or null, and a null code also returns null because card_code = NULL never matches.
   */
  @Override
  public BPCard getBPLeadByCode(String lidCardCode) {
    final String _sql = "select * from lids where card_code = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (lidCardCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, lidCardCode);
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
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "company_id");
      final int _cursorIndexOfSlpCode = CursorUtil.getColumnIndexOrThrow(_cursor, "slp_code");
      final int _cursorIndexOfGroupCode = CursorUtil.getColumnIndexOrThrow(_cursor, "bp_group");
      final int _cursorIndexOfValidFor = CursorUtil.getColumnIndexOrThrow(_cursor, "valid_for");
      final int _cursorIndexOfCellular = CursorUtil.getColumnIndexOrThrow(_cursor, "cellular");
      final BPCard _result;
      // Only the first matching row is mapped; any further rows with the same code are ignored.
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
        _result.Company_ID = _cursor.getString(_cursorIndexOfCompanyId);
        _result.SlpCode = _cursor.getInt(_cursorIndexOfSlpCode);
        _result.GroupCode = _cursor.getInt(_cursorIndexOfGroupCode);
        _result.ValidFor = _cursor.getString(_cursorIndexOfValidFor);
        _result.Cellular = _cursor.getString(_cursorIndexOfCellular);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
