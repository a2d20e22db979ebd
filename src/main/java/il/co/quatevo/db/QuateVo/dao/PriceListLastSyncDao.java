/*
 * Keeps one sync record per price list. updateOrInsertUnitMesureORPriceList looks the record up by
 * price-list code, refreshes the found object or builds a new one, and saves both through the
 * REPLACE insert, with the lookup and the write in one transaction.
 */
package il.co.quatevo.db.QuateVo.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import il.co.quatevo.db.QuateVo.entities.price_list_last_sync;

@Dao
public abstract class PriceListLastSyncDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertUnitMesure(price_list_last_sync priceListLastSync);

    @Transaction
    public void updateOrInsertUnitMesureORPriceList(String objectCode, String updateDate, String updateTime,
                                                    int priceListCode) {
        // A match keeps its stored _id, which is what lets the REPLACE write land on that same
        // row.
        price_list_last_sync obj = getLastDateSyncByPriceListLastSync(priceListCode);
        if (obj != null) {
            obj.objectCode = String.valueOf(priceListCode);
            obj.updateDate = updateDate;
            obj.updateTime = updateTime;
            // replaces the existing row, matched by its _id
            insertUnitMesure(obj);
        } else {
            obj = new price_list_last_sync();
            obj.objectCode = String.valueOf(priceListCode);
            obj.updateDate = updateDate;
            obj.updateTime = updateTime;
            insertUnitMesure(obj);
        }
    }

    /**
     * Returns the first matching row, or null when none exists.
     */
    @Query("select * from  price_list_last_sync where PriceListCode = :priceListCode")
    public abstract price_list_last_sync getLastDateSyncByPriceListLastSync(int priceListCode);
}
