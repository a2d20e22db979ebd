/*
 * Carries out PriceListLastSyncDao on a RoomDatabase. One REPLACE insertion adapter writes
 * price_list_last_sync rows, and a lookup maps the first row with a given code into an object. The
 * inherited update-or-insert logic runs inside an outer transaction. Each write begins and ends
 * its own transaction, which nests inside the outer one when called from it.
 */
package il.co.quatevo.db.QuateVo.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import il.co.quatevo.db.QuateVo.entities.price_list_last_sync;

public final class PriceListLastSyncDao_Impl extends PriceListLastSyncDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<price_list_last_sync> __insertionAdapterOfprice_list_last_sync;

  public PriceListLastSyncDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfprice_list_last_sync = new EntityInsertionAdapter<price_list_last_sync>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) sends NULL for an _id of 0 so the database assigns a key, while a stored
        // _id makes REPLACE overwrite that row in place.
        return "INSERT OR REPLACE INTO `price_list_last_sync` (`_id`,`PriceListCode`,`update_date`,`update_time`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, price_list_last_sync value) {
        // Placeholder order matches the column list; objectCode fills the PriceListCode column,
        // and null strings go through bindNull.
        stmt.bindLong(1, value._id);
        if (value.objectCode == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.objectCode);
        }
        if (value.updateDate == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.updateDate);
        }
        if (value.updateTime == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.updateTime);
        }
      }
    };
  }

  @Override
  public void insertUnitMesure(price_list_last_sync priceListLastSync) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfprice_list_last_sync.insert(priceListLastSync);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateOrInsertUnitMesureORPriceList(String date, String time, String day,
      int priceListCode) {
    __db.beginTransaction();
    try {
      // Arguments pass by position, so date, time and day arrive as the superclass's objectCode,
      // updateDate and updateTime. Its lookup and insert commit or roll back together, with
      // insertUnitMesure's own transaction nested inside this one.
      super.updateOrInsertUnitMesureORPriceList(date, time, day, priceListCode);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public price_list_last_sync getLastDateSyncByPriceListLastSync(int priceListCode) {
    final String _sql = "select * from  price_list_last_sync where PriceListCode = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int code is bound as a long.
    _statement.bindLong(_argIndex, priceListCode);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are found by name once; a column missing from the result throws before any
      // row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfObjectCode = CursorUtil.getColumnIndexOrThrow(_cursor, "PriceListCode");
      final int _cursorIndexOfUpdateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "update_date");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final price_list_last_sync _result;
      // Only the first row is mapped, or null is returned when no row matches.
      if(_cursor.moveToFirst()) {
        _result = new price_list_last_sync();
        _result._id = _cursor.getInt(_cursorIndexOfId);
        _result.objectCode = _cursor.getString(_cursorIndexOfObjectCode);
        _result.updateDate = _cursor.getString(_cursorIndexOfUpdateDate);
        _result.updateTime = _cursor.getString(_cursorIndexOfUpdateTime);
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
