/*
 * Declares the Room operations for the transactions table: read all rows ordered by _id, delete
 * them all, and insert or replace a single row.
 */
package il.co.quatevo.db.QuateVo.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import il.co.quatevo.db.QuateVo.entities.transactions;

import java.util.List;

import static androidx.room.OnConflictStrategy.REPLACE;

@Dao
abstract public class TransactionDao {

    @Query("select * from transactions order by _id")
    abstract public List<transactions> getAllTransactions();

    @Query("delete from transactions")
    public abstract void clearTransactions(); // removes every stored transaction row

    /**
     * REPLACE lets a row whose key already exists overwrite the stored one instead of failing.
     */
    @Insert(onConflict = REPLACE)
    abstract public void insertTransactionLog(transactions transactions);

}
