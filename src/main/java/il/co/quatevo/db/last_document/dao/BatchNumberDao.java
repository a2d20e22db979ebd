/*
 * Declares Room access to the BatchNumber table: a replace-all write that deletes every row and
 * then inserts the given list inside one transaction, plus a read of all rows.
 */
package il.co.quatevo.db.last_document.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Transaction;

import il.co.quatevo.old_lib.objects.BatchNumber;

import java.util.List;

@Dao
public abstract class BatchNumberDao {

    @Insert
    abstract void insertBatchNumbers(List<BatchNumber> batchNumberList);

    @Transaction
    public void insertNewBatchNumbers(List<BatchNumber> list){
        clearBatchNumbers();
        insertBatchNumbers(list);
    }

    @Query("delete from BatchNumber")
    abstract void clearBatchNumbers();

    @Query("select * from BatchNumber")
    public abstract List<BatchNumber> getLastBatchNumbers();
}
