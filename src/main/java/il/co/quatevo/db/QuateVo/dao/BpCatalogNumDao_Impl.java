/*
 * Implements BpCatalogNumDao. It has a replacing insert adapter for lists and a reusable DELETE
 * statement keyed on bp_code. insertBpCatalogNum puts an outer transaction around the inherited
 * delete-then-insert, and the transactions in deleteByBpCode and insert nest inside it, so the old
 * rows are never removed unless the new ones are written too.
 */
package il.co.quatevo.db.QuateVo.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import il.co.quatevo.old_lib.objects.BPCatalogNumber;

import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BpCatalogNumDao_Impl extends BpCatalogNumDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<BPCatalogNumber> __insertionAdapterOfBPCatalogNumber;

  // A compiled DELETE kept for reuse. acquire and release hand it out so calls share one
  // statement.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByBpCode;

  public BpCatalogNumDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBPCatalogNumber = new EntityInsertionAdapter<BPCatalogNumber>(__db) {
      @Override
      public String createQuery() {
        // nullif stores an _id of 0 as NULL. OR REPLACE lets a key clash overwrite the existing
        // row.
        return "INSERT OR REPLACE INTO `bp_catalog_num` (`_id`,`bp_code`,`item_code`,`catalog_num`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BPCatalogNumber value) {
        stmt.bindLong(1, value._id);
        if (value.bpCode == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.bpCode);
        }
        if (value.itemCode == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.itemCode);
        }
        if (value.catalogNum == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.catalogNum);
        }
      }
    };
    // Built here but only compiled when first acquired.
    this.__preparedStmtOfDeleteByBpCode = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from bp_catalog_num where bp_code = ?";
        return _query;
      }
    };
  }

  @Override
  void insert(final List<BPCatalogNumber> itemCatalogNumbers) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfBPCatalogNumber.insert(itemCatalogNumbers);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertBpCatalogNum(final List<BPCatalogNumber> itemCatalogNumbers) {
    __db.beginTransaction();
    try {
      // If the insert throws after the delete, the outer transaction is never marked successful,
      // and the deleted rows come back on rollback.
      super.insertBpCatalogNum(itemCatalogNumbers);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void deleteByBpCode(final String bpCode) {
    __db.assertNotSuspendingTransaction();
    // Room's guard against a suspending transaction, checked before the shared statement is
    // acquired.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByBpCode.acquire();
    int _argIndex = 1;
    if (bpCode == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, bpCode);
    }
    // A null bpCode is bound as NULL and deletes nothing, since NULL never equals a stored value.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releases the statement only after the transaction ends, so the next caller gets it with no
      // bindings left in use.
      __preparedStmtOfDeleteByBpCode.release(_stmt);
    }
  }
}
