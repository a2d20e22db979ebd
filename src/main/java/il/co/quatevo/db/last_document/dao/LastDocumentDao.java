/*
 * Declares Room access to the current_document table of LastDocument lines: an insert-or-replace
 * returning the row id, deletion by _id, deletion of all rows, and a read of every row.
 */
package il.co.quatevo.db.last_document.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import il.co.quatevo.objects.LastDocument;

import java.util.List;

@Dao
public abstract class LastDocumentDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract long insertItemRow(LastDocument lastDocument);

    @Query("delete from current_document where _id = :id")
    public abstract void deleteItemRow(long id);

    @Query("delete from current_document")
    public abstract void clearLastDocumentTable();

    @Query("select * from current_document")
    public abstract List<LastDocument> lastDocumentItemList();
}
