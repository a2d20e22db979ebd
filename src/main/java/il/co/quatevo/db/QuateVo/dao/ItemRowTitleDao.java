/*
 * Reads every ItmRowTtl row, unfiltered and unordered; an empty table gives an empty list.
 */
package il.co.quatevo.db.QuateVo.dao;

import androidx.room.Dao;
import androidx.room.Query;

import il.co.quatevo.old_lib.objects.ItemRowTitle;

import java.util.List;

@Dao
public abstract class ItemRowTitleDao {

    @Query("select * from ItmRowTtl")
    public abstract List<ItemRowTitle> getAllItemRowTitleList();

}
