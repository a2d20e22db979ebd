/*
 * Reads and writes rows of the bp_history table through Room. Each write opens a transaction, runs
 * a prepared insert, update or delete statement with the entity's fields bound by position, marks
 * the transaction successful, and ends it in a finally block, so a thrown exception rolls the
 * write back. Single inserts abort on a conflict, list inserts replace the conflicting row, and
 * updates match on _id. updateBpHistoryList and insertNewBpHistory run the parent class's own
 * logic inside one transaction. getBpItemHistory maps the first matching row back into a
 * BPHistoryItems.
 */
package il.co.quatevo.db.QuateVo.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import il.co.quatevo.old_lib.objects.BPHistoryItems;

import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BpHistoryDao_Impl extends BpHistoryDao {
    // Database that every adapter and statement below is bound to; it also supplies the
    // transaction calls.
    private final RoomDatabase __db;

    // Used by insertBpHistory. ABORT makes a conflicting row, such as a repeated _id, fail with an
    // exception instead of overwriting the stored row.
    private final EntityInsertionAdapter<BPHistoryItems> __insertionAdapterOfBPHistoryItems;

    // Used by insertBpHistoryList. REPLACE deletes any stored row that clashes on a unique key and
    // writes the new one, so a list can overwrite existing history.
    private final EntityInsertionAdapter<BPHistoryItems> __insertionAdapterOfBPHistoryItems_1;

    private final EntityDeletionOrUpdateAdapter<BPHistoryItems> __updateAdapterOfBPHistoryItems;

    // Shared statements compile once and are reused; each acquire must be matched by a release.
    private final SharedSQLiteStatement __preparedStmtOfDeleteHistoryByItemCodeAndCardCode;

    private final SharedSQLiteStatement __preparedStmtOfDeleteHistoryByCardCode;

    public BpHistoryDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfBPHistoryItems = new EntityInsertionAdapter<BPHistoryItems>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an _id of 0 into NULL so SQLite assigns a new id. For
                // example, _id 0 inserts as a fresh row, while _id 12 targets row 12.
                return "INSERT OR ABORT INTO `bp_history` (`_id`,`history`,`item_code`,`card_code`,`last_price`,`sale_quantity`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BPHistoryItems value) {
                stmt.bindLong(1, value._id);
                final int _tmp;
                // SQLite has no boolean type, so the flag is stored as 1 or 0; getBpItemHistory
                // reads any nonzero value back as true.
                _tmp = value.IsHistory ? 1 : 0;
                stmt.bindLong(2, _tmp);
                // A null string is bound as NULL explicitly, so the column stores NULL rather than
                // text.
                if (value.ItemCode == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.ItemCode);
                }
                if (value.CardCode == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.CardCode);
                }
                stmt.bindDouble(5, value.LastPrice);
                stmt.bindDouble(6, value.SaleQuantity);
            }
        };
        this.__insertionAdapterOfBPHistoryItems_1 = new EntityInsertionAdapter<BPHistoryItems>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `bp_history` (`_id`,`history`,`item_code`,`card_code`,`last_price`,`sale_quantity`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BPHistoryItems value) {
                stmt.bindLong(1, value._id);
                final int _tmp;
                _tmp = value.IsHistory ? 1 : 0;
                stmt.bindLong(2, _tmp);
                if (value.ItemCode == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.ItemCode);
                }
                if (value.CardCode == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.CardCode);
                }
                stmt.bindDouble(5, value.LastPrice);
                stmt.bindDouble(6, value.SaleQuantity);
            }
        };
        this.__updateAdapterOfBPHistoryItems = new EntityDeletionOrUpdateAdapter<BPHistoryItems>(__db) {
            @Override
            public String createQuery() {
                // The row is found by the old _id in parameter 7, and _id is set to that same
                // value, so the key does not change. If no row has that _id, nothing is updated
                // and no error is raised.
                return "UPDATE OR ABORT `bp_history` SET `_id` = ?,`history` = ?,`item_code` = ?,`card_code` = ?,`last_price` = ?,`sale_quantity` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BPHistoryItems value) {
                stmt.bindLong(1, value._id);
                final int _tmp;
                _tmp = value.IsHistory ? 1 : 0;
                stmt.bindLong(2, _tmp);
                if (value.ItemCode == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.ItemCode);
                }
                if (value.CardCode == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.CardCode);
                }
                stmt.bindDouble(5, value.LastPrice);
                stmt.bindDouble(6, value.SaleQuantity);
                // This binds the WHERE parameter and must remain the seventh binding to match the
                // last placeholder.
                stmt.bindLong(7, value._id);
            }
        };
        this.__preparedStmtOfDeleteHistoryByItemCodeAndCardCode = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "delete from bp_history where item_code = ? and card_code = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteHistoryByCardCode = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "delete from bp_history where card_code = ?";
                return _query;
            }
        };
    }

    @Override
    void insertBpHistory(final BPHistoryItems history) {
        // Throws if called from inside a suspending (coroutine) transaction, where a blocking DAO
        // call is not allowed.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfBPHistoryItems.insert(history);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    void insertBpHistoryList(final List<BPHistoryItems> listHistory) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Inserting a list runs the REPLACE statement once per element inside this single
            // transaction. An empty list commits nothing, and a failure partway through rolls back
            // the rows already written.
            __insertionAdapterOfBPHistoryItems_1.insert(listHistory);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    void updateBpHistory(final BPHistoryItems history) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle returns the number of changed rows, which is discarded here.
            __updateAdapterOfBPHistoryItems.handle(history);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateBpHistoryList(final List<BPHistoryItems> listHistory) {
        // The parent's method runs inside this transaction, so everything it writes commits only
        // if it returns normally.
        __db.beginTransaction();
        try {
            super.updateBpHistoryList(listHistory);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertNewBpHistory(final String cardCode, final List<BPHistoryItems> listHistory, final boolean isHistory) {
        __db.beginTransaction();
        try {
            // As in updateBpHistoryList, the parent's work commits or rolls back as one unit.
            super.insertNewBpHistory(cardCode, listHistory, isHistory);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    void deleteHistoryByItemCodeAndCardCode(final String itemCode, final String cardCode) {
        __db.assertNotSuspendingTransaction();
        // The shared compiled statement is acquired here and released in the finally block so
        // later calls can reuse it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteHistoryByItemCodeAndCardCode.acquire();
        int _argIndex = 1;
        // A null code binds NULL. Because "= NULL" never matches in SQL, such a call deletes
        // nothing.
        if (itemCode == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, itemCode);
        }
        _argIndex = 2;
        if (cardCode == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, cardCode);
        }
        // Arguments are bound before the transaction opens; only the execution runs inside it.
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Release comes after endTransaction so the statement is returned even when
            // executeUpdateDelete throws.
            __preparedStmtOfDeleteHistoryByItemCodeAndCardCode.release(_stmt);
        }
    }

    @Override
    void deleteHistoryByCardCode(final String cardCode) {
        __db.assertNotSuspendingTransaction();
        // Same acquire, bind, execute and release sequence as the delete above; a null cardCode
        // deletes nothing.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteHistoryByCardCode.acquire();
        int _argIndex = 1;
        if (cardCode == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, cardCode);
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteHistoryByCardCode.release(_stmt);
        }
    }

    @Override
    BPHistoryItems getBpItemHistory(final String ItemCode, final String CardCode) {
        final String _sql = "select * from bp_history where item_code = ? and card_code = ?";
        // Pooled query object sized for two arguments; it is returned to the pool in the finally
        // block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (ItemCode == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, ItemCode);
        }
        _argIndex = 2;
        if (CardCode == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, CardCode);
        }
        __db.assertNotSuspendingTransaction();
        // false skips copying the cursor into memory, and no cancellation signal is passed.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Columns are located by name, so a missing column throws IllegalArgumentException
            // instead of reading the wrong field.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfIsHistory = CursorUtil.getColumnIndexOrThrow(_cursor, "history");
            final int _cursorIndexOfItemCode = CursorUtil.getColumnIndexOrThrow(_cursor, "item_code");
            final int _cursorIndexOfCardCode = CursorUtil.getColumnIndexOrThrow(_cursor, "card_code");
            final int _cursorIndexOfLastPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "last_price");
            final int _cursorIndexOfSaleQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "sale_quantity");
            final BPHistoryItems _result;
            // Only the first row is read, and any further rows with the same item and card code
            // are ignored. When nothing matches, the method returns null.
            if (_cursor.moveToFirst()) {
                _result = new BPHistoryItems();
                _result._id = _cursor.getInt(_cursorIndexOfId);
                final boolean _tmpIsHistory;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsHistory);
                _tmpIsHistory = _tmp != 0;
                _result.IsHistory = _tmpIsHistory;
                // A NULL column comes back as a null string, which mirrors the null binding on
                // insert.
                _result.ItemCode = _cursor.getString(_cursorIndexOfItemCode);
                _result.CardCode = _cursor.getString(_cursorIndexOfCardCode);
                _result.LastPrice = _cursor.getDouble(_cursorIndexOfLastPrice);
                _result.SaleQuantity = _cursor.getDouble(_cursorIndexOfSaleQuantity);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Both the cursor and the pooled query are released even if mapping throws.
            _cursor.close();
            _statement.release();
        }
    }
}
