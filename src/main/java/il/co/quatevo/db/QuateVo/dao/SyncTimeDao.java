/*
 * Declares a Room query that fetches the bp_last_sync row matching one card_code.
 */
package il.co.quatevo.db.QuateVo.dao;

import androidx.room.Dao;
import androidx.room.Query;

import il.co.quatevo.db.QuateVo.entities.bp_last_sync;

@Dao
public abstract class SyncTimeDao {

    @Query("select * from bp_last_sync where card_code = :code")
    public abstract bp_last_sync getConvertedBPLastSync(String code);
}
