/*
 * Declares a lookup of one Item_weight row by its numeric unit_code.
 */
package il.co.quatevo.db.QuateVo.dao;

import androidx.room.Dao;
import androidx.room.Query;

import il.co.quatevo.old_lib.objects.ItemWeight;

@Dao
public abstract class ItemWeightDao {
    @Query("select * from Item_weight where unit_code = :unitCode")
    public abstract ItemWeight getWeightUnit(int unitCode);
}
