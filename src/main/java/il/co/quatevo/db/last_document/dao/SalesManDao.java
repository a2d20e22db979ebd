/*
 * Declares Room access to the sales_man table: insertSalesManPasswordRow deletes every row and
 * inserts one SalesMan in a single transaction, and two reads return all rows or the row with
 * sup_sales_emp = 'Y'.
 */
package il.co.quatevo.db.last_document.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Transaction;

import il.co.quatevo.old_lib.objects.SalesMan;

import java.util.List;

@Dao
public abstract class SalesManDao {

    @Insert
    abstract void insertSalesMan(SalesMan salesMan);

    @Transaction
    public void insertSalesManPasswordRow(SalesMan salesMan){
        clearSalesMan();
        insertSalesMan(salesMan);
    }

    @Query("delete from sales_man")
    abstract void clearSalesMan();

    //the table holds one sales man at a time, since insertSalesManPasswordRow clears it first
    @Query("select * from sales_man")
    public abstract List<SalesMan> getSalesManPasswordList();

    /**
     * Room returns the first matching row, or null when none matches.
     */
    @Query("select * from sales_man where sup_sales_emp = 'Y'")
    public abstract SalesMan getActiveSalesMan();
}
