/*
 * Declares Room access to the pod_obox table, where insertNewOboxList swaps the stored box list
 * for a new one by clearing the table and then inserting the list, both in one transaction.
 */
package il.co.quatevo.db.QuateVo.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import il.co.quatevo.old_lib.objects.supply_chain.pod.ESDObox;

import java.util.List;

@Dao
public abstract class PodOboxDao {

    @Query("delete from pod_obox")
    abstract void clearPodObox();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertOboxList(List<ESDObox.List> oboxList);

    @Transaction
    public void insertNewOboxList(List<ESDObox.List> oboxList) {
        clearPodObox();
        insertOboxList(oboxList);
    }

    @Query("select * from pod_obox")
    public abstract List<ESDObox.List> podGetOboxList();
}
