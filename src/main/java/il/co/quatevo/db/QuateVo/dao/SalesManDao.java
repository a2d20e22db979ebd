/*
 * Declares salesman storage looked up by slpCode, with a replace-on-conflict batch insert.
 */
package il.co.quatevo.db.QuateVo.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import il.co.quatevo.old_lib.objects.SalesMan;

import java.util.List;

@Dao
public abstract class SalesManDao {
    @Query("select * from SalesMan where slpCode = :code")
    public abstract SalesMan getSalesManByCode(int code);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertSalesMen(List<SalesMan> menList);

    @Query("select * from SalesMan")
    public abstract List<SalesMan> getAllSalesMan();


    @Transaction
    public void updateOrInsertSalesMan(List<SalesMan> items) {
        for (int i = 0; i < items.size(); i++) {
            // Copying a stored row's _id onto the incoming item with the same slpCode makes the
            // replacing insert overwrite that row instead of adding another; unmatched items keep
            // their own _id.
            SalesMan sman = getSalesManByCode(items.get(i).slpCode);
            if (sman != null) {
                items.get(i)._id = sman._id;
            }
        }
        insertSalesMen(items);
    }
}
