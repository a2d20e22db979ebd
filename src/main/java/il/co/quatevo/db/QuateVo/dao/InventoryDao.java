/*
 * Merges inventory rows keyed by ItemCode. Each incoming object takes the _id of the stored row
 * with the same code, so the REPLACE insert overwrites that row instead of adding a second one.
 * Stored rows missing from the list are kept.
 */
package il.co.quatevo.db.QuateVo.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import il.co.quatevo.old_lib.objects.InventoryObject;

import java.util.List;

@Dao
public abstract class InventoryDao {

    public void updateOrInsertInventory(List<InventoryObject> objects){
        for (int i = 0; i < objects.size(); i++) {
            // This runs one lookup query per object; when there is no match, the object's own _id
            // stays as it was.
            InventoryObject object = getInventoryByItemCode(objects.get(i).ItemCode);
            if (object != null) {
                objects.get(i)._id = object._id;
            }
        }
        insertInventories(objects);
    }

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertInventories(List<InventoryObject> objects);

    @Query("Select * from Inventory where ItemCode = :code")
    public abstract InventoryObject getInventoryByItemCode(String code);
}
