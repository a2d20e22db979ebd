/*
 * Room access to the WarehouseList table: bulk REPLACE insert, delete-all, lookup by code and full
 * listing. One transactional method matches incoming warehouses to stored rows by WhsCode before
 * inserting them.
 */
package il.co.quatevo.db.QuateVo.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import il.co.quatevo.old_lib.objects.Warehouse;

import java.util.List;

@Dao
public abstract class WarehouseListDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void  insertWareHouses(List<Warehouse> warehouseList);


    @Transaction
    public void updateOrInsertWarehouse(List<Warehouse> warehousesList) {
        // Mutates the caller's objects: an incoming WhsCode found with _id 7 is given _id 7, while
        // unmatched items keep their own _id.
        for (int i = 0; i < warehousesList.size(); i++) {
            // Reuse the stored row id so the REPLACE insert overwrites the existing warehouse
            Warehouse isWarehouseExist = getWarehouseByCode(warehousesList.get(i).WhsCode);
            if (isWarehouseExist != null)
                warehousesList.get(i)._id = isWarehouseExist._id;

        }
        insertWareHouses(warehousesList);
    }


    @Query("DELETE FROM WarehouseList")
    public abstract void deleteWhsList();

    @Query("select * from WarehouseList where whsCode = :whsCode")
    public abstract Warehouse getWarehouseByCode(String whsCode);

    @Query("select * from WarehouseList ")
    public abstract List<Warehouse> getAllWarehouses();

}
