/*
 * Merges item groups keyed by groupe_code. Before the REPLACE insert, each incoming group takes
 * the _id of the stored group with the same ItmsGrpCod, so it overwrites that row. Groups missing
 * from the list stay, and the class can also read one group by code or all groups.
 */
package il.co.quatevo.db.QuateVo.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import il.co.quatevo.old_lib.objects.ItemGroup;

import java.util.List;

@Dao
public abstract class ItemGroupsDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertItemGroup(List<ItemGroup> itemGroup);

    public void updateOrInsertItemGroup(List<ItemGroup> groups){
        for (int i = 0; i < groups.size(); i++) {
            ItemGroup group = getGroupByCode(groups.get(i).ItmsGrpCod);
            if (group != null) {
                groups.get(i)._id = group._id;
            }
        }
        insertItemGroup(groups);
    }

    @Query("select * from ItemGroups where groupe_code = :code")
    public abstract ItemGroup getGroupByCode(int code);

    @Query("select * from ItemGroups")
    public abstract List<ItemGroup> selectItemGroupsList();
}
