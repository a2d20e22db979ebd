/*
 * Read-only queries on the PriceListList table: a lookup by code given as a String, one given as
 * an int, and a read of every row. The lookups return null when nothing matches.
 */
package il.co.quatevo.db.QuateVo.dao;

import androidx.room.Dao;
import androidx.room.Query;

import il.co.quatevo.old_lib.objects.PriceListListObject;

import java.util.List;

@Dao
public abstract class PriceListListDao {
    @Query("select * from PriceListList where PriceListCode = :priceListCode")
    public abstract PriceListListObject getPriceListName(String priceListCode);

    @Query("select * from PriceListList")
    public abstract List<PriceListListObject> getPriceListListTable();

    @Query("select * from  PriceListList where PriceListCode = :priceListCode")
    public abstract PriceListListObject getLastDateSyncByPriceListList(int priceListCode);
}
