/*
 * Room DAO for Lids rows: lookups by CardCode, a join with Filter_LeadsItems that orders leads,
 * and an upsert keyed on CardCode.
 */
package il.co.quatevo.db.QuateVo.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import il.co.quatevo.db.QuateVo.entities.Lids;
import il.co.quatevo.old_lib.objects.BPCard;

import java.util.List;

@Dao
public abstract class LidsDao {

    @Query("select * from Lids where CardCode = :lidCode")
    public abstract Lids getLidByCode(String lidCode);

    /**
     * A lead whose Status is null is paired with the Filter_LeadsItems row whose Order is 1. Every
     * other lead is paired by matching status, and rows are sorted by Order ascending.
     */
    @Query("SELECT * FROM Lids inner join Filter_LeadsItems where Lids.Status = Filter_LeadsItems.StatusCode " +
            "or(Lids.Status isnull and Filter_LeadsItems.[Order] = 1) order by [Order] asc")
    public abstract List<BPCard> getAllCardsLids();

    @Query("select * from Lids where CardCode = :code")
    public abstract BPCard getBPLeadByCode(String code);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertLids(List<Lids> lidsList);

    /**
     * Like the last_cnt upsert, copies existing _id values into the list by CardCode before the
     * REPLACE insert.
     */
    @Transaction
    public void updateOrInsertLids(List<Lids> lidsList){
        for (int i = 0; i < lidsList.size();i++){
            Lids tmpItem = getLidByCode(lidsList.get(i).CardCode);
            if (tmpItem != null){
                lidsList.get(i)._id = tmpItem._id;
            }
        }
        insertLids(lidsList);
    }
}
