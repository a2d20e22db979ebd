/*
 * Room DAO for last_cnt rows, looked up by card_code, with an upsert that reuses existing row ids.
 */
package il.co.quatevo.db.QuateVo.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import il.co.quatevo.db.QuateVo.entities.last_cnt;

import java.util.List;

@Dao
public abstract class LastCntDao {

    @Query("select * from last_cnt")
    public abstract List<last_cnt> getLastContactAndSignature();

    @Query("select * from last_cnt where card_code = :cardCodeSended")
    abstract last_cnt getLastCnt(String cardCodeSended);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertLastContactAndSignature(List<last_cnt> lst);

    /**
     * Copies the stored _id of each entry whose card_code already exists, so the REPLACE insert
     * overwrites that row. For example, an entry with _id 0 whose stored match has _id 5 is
     * rewritten as row 5. Entries are changed in place.
     */
    @Transaction
    public void insertOrUpdateLastCntList(List<last_cnt> lst){
        for (int i = 0; i < lst.size();i++){
            last_cnt tempForId = getLastCnt(lst.get(i).cardCode);
            if (lst != null & tempForId != null)
                lst.get(i)._id = tempForId._id;
        }
        insertLastContactAndSignature(lst);
    }
}
