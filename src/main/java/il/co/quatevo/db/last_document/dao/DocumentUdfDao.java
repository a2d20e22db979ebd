/*
 * Declares Room access to the last_udf table holding DocumentUDF rows: insertNewUdf replaces the
 * whole table with the given list in one transaction, and getLastUdfTable reads every row back.
 */
package il.co.quatevo.db.last_document.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Transaction;

import il.co.quatevo.old_lib.objects.udf.DocumentUDF;

import java.util.List;

@Dao
public abstract class DocumentUdfDao {

    @Insert
    abstract void insertUdf(List<DocumentUDF> documentUDFList);

    @Transaction
    public void insertNewUdf(List<DocumentUDF> documentUDFList){
        clearLastUdfTable();
        insertUdf(documentUDFList);
    }

    @Query("delete from last_udf")
    abstract void clearLastUdfTable();

    @Query("select * from last_udf")
    public abstract List<DocumentUDF> getLastUdfTable();
}
