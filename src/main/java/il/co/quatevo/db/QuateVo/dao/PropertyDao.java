/*
 * Stores and reads Property rows. updateOrInsertProperties copies the _id of any stored row with
 * the same PrprtyId onto the incoming object, then hands the whole list to one insert.
 */
package il.co.quatevo.db.QuateVo.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import il.co.quatevo.old_lib.objects.Property;

import java.util.List;

@Dao
public abstract class PropertyDao {

    @Insert
    abstract void insertProperties(List<Property> Properties);

    /**
     * Runs one lookup per element and changes the caller's list objects in place; an empty list
     * still reaches insertProperties.
     */
    public void updateOrInsertProperties(List<Property> properties) {
        Property obj;
        for (int i = 0; i < properties.size(); i++) {
            obj = getPropertyById(properties.get(i).PrprtyId);
            if (obj != null) {
                properties.get(i)._id = obj._id;
            }
        }
        insertProperties(properties);
    }

    @Query("select * from property")
    public abstract List<Property> getAllBPProperties(String bpCode);

    @Query("select * from property")
    public abstract List<Property> getAllItemProperties(String bpCode);

    @Query("select * from property where PrprtyId = :_id")
    abstract Property getPropertyById(int _id);
}
