/*
 * Provides Room reads and writes for the Territories table, plus an upsert that matches incoming
 * rows to stored ones by territory_id. The upsert copies each stored match's _id onto the incoming
 * object, then writes the whole list with replace-on-conflict inside one transaction.
 */
package il.co.quatevo.db.QuateVo.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Transaction;

import il.co.quatevo.old_lib.objects.Territories;

import java.util.List;

import static androidx.room.OnConflictStrategy.REPLACE;

@Dao
public abstract class TerritoriesDao {

    @Insert(onConflict = REPLACE)
    abstract void insertTerritories(List<Territories> territoriesList);

    @Query("select * from Territories where territory_id = :territoryId")
    abstract Territories getTerritoryByID(int territoryId);

    @Transaction
    public void updateOrInsertTerritories(List<Territories> territoriesList) {
        for (int i = 0; i < territoriesList.size(); i++) {
            Territories territories = getTerritoryByID(territoriesList.get(i).TerritoryID);
            if (territories != null) {
                // Reusing the stored key makes the replace overwrite that row instead of adding
                // one under a new key. The caller's objects are changed in place.
                territoriesList.get(i)._id = territories._id;
            }
        }
        insertTerritories(territoriesList);
    }

    @Query("select * from Territories")
    public abstract List<Territories> getAllTerritories();

    @Query("select * from Territories where parent != -1")
    public abstract List<Territories> getAllChildTerritories();
}
