/*
 * Saves and loads business-partner cards in the `Cards` table. Every write goes through one
 * insertion adapter, whose SQL column list and bind positions must match one for one. The two
 * update methods run the base class's own logic inside a database transaction. Each read borrows a
 * pooled query, copies cursor columns into `BPCard` fields by column name, and closes the cursor
 * and returns the query to the pool in `finally`. All methods share the `RoomDatabase` passed to
 * the constructor.
 */
package il.co.quatevo.db.QuateVo.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import il.co.quatevo.old_lib.objects.BPCard;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class BPDao_Impl extends BPDao {
  /**
   * Database that every method here uses for transactions and queries; it comes from the caller
   * and is never replaced.
   */
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused by both insert methods, so the insert SQL is prepared
   * against this database rather than rebuilt per call.
   */
  private final EntityInsertionAdapter<BPCard> __insertionAdapterOfBPCard;

  public BPDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBPCard = new EntityInsertionAdapter<BPCard>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE deletes any existing row that clashes on a unique or primary key and
        // writes the new one. `nullif(?, 0)` turns an `_id` of 0 into NULL, so a card with `_id` 0
        // is stored without a given id and the database supplies one. A card with `_id` 17 instead
        // targets row 17 and replaces it if it exists.
        return "INSERT OR REPLACE INTO `Cards` (`_id`,`card_code`,`card_name`,`card_type`,`Address`,`ZipCode`,`MailAddres`,`EMail`,`Phone1`,`Phone2`,`Fax`,`CntctPrsn`,`Notes`,`CreditLine`,`Discount`,`PriceListNum`,`bp_group`,`Free_Text`,`PaymentTermsGroupNum`,`AttachmentEntry`,`Picture`,`company_id`,`slp_code`,`Prprty`,`lastSync`,`valid_for`,`cellular`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BPCard value) {
        stmt.bindLong(1, value._id);
        // Each String field takes an explicit `bindNull` branch, because Android's `bindString`
        // rejects a null value instead of storing SQL NULL.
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
        // The numeric fields here and at positions 16, 17, 20 and 23 have no null branch, so their
        // value, 0 included, is always written as a number.
        stmt.bindDouble(14, value.CreditLimit);
        if (value.Discount == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.Discount);
        }
        stmt.bindLong(16, value.PriceListNum);
        stmt.bindLong(17, value.GroupCode);
        if (value.Free_Text == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.Free_Text);
        }
        if (value.PaymentTermsGroupNum == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.PaymentTermsGroupNum);
        }
        stmt.bindLong(20, value.AttachmentEntry);
        if (value.Picture == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.Picture);
        }
        if (value.Company_ID == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.Company_ID);
        }
        stmt.bindLong(23, value.SlpCode);
        if (value.Prprty == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.Prprty);
        }
        if (value.lastSync == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.lastSync);
        }
        if (value.ValidFor == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.ValidFor);
        }
        if (value.Cellular == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.Cellular);
        }
      }
    };
  }

  @Override
  public void insertSingleBP(BPCard bpCard) {
    // Room's guard that throws if this blocking call is made while a suspending transaction is
    // active, before any transaction is opened.
    __db.assertNotSuspendingTransaction();
    // `endTransaction` in `finally` commits only if `setTransactionSuccessful` was reached. If the
    // insert throws, the row change is rolled back and the exception still reaches the caller.
    __db.beginTransaction();
    try {
      __insertionAdapterOfBPCard.insert(bpCard);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertBPs(List<BPCard> bps) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The list is written with the one shared prepared statement inside a single transaction. If
      // one card fails part way, the cards before it are rolled back too, and an empty list
      // commits nothing.
      __insertionAdapterOfBPCard.insert(bps);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateOrInsertBps(List<BPCard> bps) {
    // The base class's `updateOrInsertBps` body runs wholly inside this transaction, so any reads
    // and inserts it makes commit or roll back as one unit. The inner insert methods open nested
    // transactions that join this one.
    __db.beginTransaction();
    try {
      super.updateOrInsertBps(bps);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public boolean updateSingleCard(BPCard card) {
    __db.beginTransaction();
    try {
      // The result is kept before marking success and returned only after `endTransaction` runs in
      // `finally`. A throw from the base method therefore rolls back and returns nothing.
      boolean _result = super.updateSingleCard(card);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public BPCard getBpByCode(String code) {
    final String _sql = "select * from Cards where card_code = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null code is bound as SQL NULL. Because `card_code = NULL` is never true in SQL, that case
    // matches no row and the method returns null.
    if (code == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, code);
    }
    __db.assertNotSuspendingTransaction();
    // The cursor is opened straight from the query with no cancellation signal. It stays open
    // until the `finally` block below.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are found by name, and a missing column throws at once. The column names
      // differ from some field names (`CreditLine` fills `CreditLimit`, `bp_group` fills
      // `GroupCode`), so a rename must update both sides.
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
      final int _cursorIndexOfGroupCode = CursorUtil.getColumnIndexOrThrow(_cursor, "bp_group");
      final int _cursorIndexOfFreeText = CursorUtil.getColumnIndexOrThrow(_cursor, "Free_Text");
      final int _cursorIndexOfPaymentTermsGroupNum = CursorUtil.getColumnIndexOrThrow(_cursor, "PaymentTermsGroupNum");
      final int _cursorIndexOfAttachmentEntry = CursorUtil.getColumnIndexOrThrow(_cursor, "AttachmentEntry");
      final int _cursorIndexOfPicture = CursorUtil.getColumnIndexOrThrow(_cursor, "Picture");
      final int _cursorIndexOfCompanyID = CursorUtil.getColumnIndexOrThrow(_cursor, "company_id");
      final int _cursorIndexOfSlpCode = CursorUtil.getColumnIndexOrThrow(_cursor, "slp_code");
      final int _cursorIndexOfProperty = CursorUtil.getColumnIndexOrThrow(_cursor, "Prprty");
      final int _cursorIndexOfLastSync = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSync");
      final int _cursorIndexOfValidFor = CursorUtil.getColumnIndexOrThrow(_cursor, "valid_for");
      final int _cursorIndexOfCellular = CursorUtil.getColumnIndexOrThrow(_cursor, "cellular");
      final BPCard _result;
      // Only the first matching row is read. If several cards share a code, the others are
      // ignored, and when no row matches the result is null rather than an empty card.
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
        _result.GroupCode = _cursor.getInt(_cursorIndexOfGroupCode);
        _result.Free_Text = _cursor.getString(_cursorIndexOfFreeText);
        _result.PaymentTermsGroupNum = _cursor.getString(_cursorIndexOfPaymentTermsGroupNum);
        _result.AttachmentEntry = _cursor.getInt(_cursorIndexOfAttachmentEntry);
        _result.Picture = _cursor.getString(_cursorIndexOfPicture);
        _result.Company_ID = _cursor.getString(_cursorIndexOfCompanyID);
        _result.SlpCode = _cursor.getInt(_cursorIndexOfSlpCode);
        _result.Prprty = _cursor.getString(_cursorIndexOfProperty);
        _result.lastSync = _cursor.getString(_cursorIndexOfLastSync);
        _result.ValidFor = _cursor.getString(_cursorIndexOfValidFor);
        _result.Cellular = _cursor.getString(_cursorIndexOfCellular);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the statement is released back to Room's query pool. Both
      // happen on success, on a null result and on any exception during mapping.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<BPCard> getAllBPCards() {
    final String _sql = "select * from Cards";
    // The query has no bound arguments, so the pooled statement is acquired with an argument count
    // of 0.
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
      final int _cursorIndexOfGroupCode = CursorUtil.getColumnIndexOrThrow(_cursor, "bp_group");
      final int _cursorIndexOfFreeText = CursorUtil.getColumnIndexOrThrow(_cursor, "Free_Text");
      final int _cursorIndexOfPaymentTermsGroupNum = CursorUtil.getColumnIndexOrThrow(_cursor, "PaymentTermsGroupNum");
      final int _cursorIndexOfAttachmentEntry = CursorUtil.getColumnIndexOrThrow(_cursor, "AttachmentEntry");
      final int _cursorIndexOfPicture = CursorUtil.getColumnIndexOrThrow(_cursor, "Picture");
      final int _cursorIndexOfCompanyID = CursorUtil.getColumnIndexOrThrow(_cursor, "company_id");
      final int _cursorIndexOfSlpCode = CursorUtil.getColumnIndexOrThrow(_cursor, "slp_code");
      final int _cursorIndexOfProperty = CursorUtil.getColumnIndexOrThrow(_cursor, "Prprty");
      final int _cursorIndexOfLastSync = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSync");
      final int _cursorIndexOfValidFor = CursorUtil.getColumnIndexOrThrow(_cursor, "valid_for");
      final int _cursorIndexOfCellular = CursorUtil.getColumnIndexOrThrow(_cursor, "cellular");
      // The list is presized to the row count. An empty table yields an empty list, never null.
      final List<BPCard> _result = new ArrayList<BPCard>(_cursor.getCount());
      // The cursor starts before the first row, so `moveToNext` visits every row exactly once, in
      // whatever order SQLite returns them.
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
        _item.GroupCode = _cursor.getInt(_cursorIndexOfGroupCode);
        _item.Free_Text = _cursor.getString(_cursorIndexOfFreeText);
        _item.PaymentTermsGroupNum = _cursor.getString(_cursorIndexOfPaymentTermsGroupNum);
        _item.AttachmentEntry = _cursor.getInt(_cursorIndexOfAttachmentEntry);
        _item.Picture = _cursor.getString(_cursorIndexOfPicture);
        _item.Company_ID = _cursor.getString(_cursorIndexOfCompanyID);
        _item.SlpCode = _cursor.getInt(_cursorIndexOfSlpCode);
        _item.Prprty = _cursor.getString(_cursorIndexOfProperty);
        _item.lastSync = _cursor.getString(_cursorIndexOfLastSync);
        _item.ValidFor = _cursor.getString(_cursorIndexOfValidFor);
        _item.Cellular = _cursor.getString(_cursorIndexOfCellular);
        // A fresh `BPCard` is added for each row, so callers get independent objects that share no
        // state with the cursor.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Integer> getPriceListListTableForAgentLocalCards() {
    // DISTINCT collapses repeated price-list numbers. For example, cards with 1, 1 and 2 give two
    // entries, 1 and 2, in no guaranteed order, since there is no ORDER BY.
    final String _sql = "select DISTINCT PriceListNum from Cards";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Integer _item;
        // The single selected column is read at index 0. A stored NULL becomes a null list element
        // instead of being read as 0.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getInt(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
