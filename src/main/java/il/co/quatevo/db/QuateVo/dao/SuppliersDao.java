/*
 * Reads and writes the suppliers table: lookups by card code return either a full supplier row or
 * a card-code and name pair, and updateOrInsert reuses the ids of existing rows so that its
 * REPLACE insert overwrites matching suppliers.
 */
package il.co.quatevo.db.QuateVo.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import il.co.quatevo.db.QuateVo.entities.Suppliers;
import il.co.quatevo.old_lib.objects.BPCard;

import java.util.List;

@Dao
public abstract class SuppliersDao {

    public void updateOrInsert(List<Suppliers> suppliers) {
        for (int i = 0; i < suppliers.size(); i++){
            // Each match's _id is copied onto the incoming object, which changes the caller's
            // objects; suppliers with no match keep their own _id, and all of them are written in
            // one batch afterwards.
            Suppliers suppliers1 = getSupplierByCode(suppliers.get(i).CardCode);
            if (suppliers1 != null) {
                suppliers.get(i)._id = suppliers1._id;
            }
        }

        insertSuppliers(suppliers);
    }

    @Query("Select * from suppliers where card_code = :CardCode limit 1")
    public abstract Suppliers getSupplierByCode(String CardCode);

    @Query("Select Card_Code, Card_Name from suppliers")
    public abstract List<BPCard> getAllSuppliers();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertSuppliers(List<Suppliers> suppliers);

    @Query("SELECT Card_Code, Card_Name FROM suppliers WHERE card_code = :CardCode")
    public abstract BPCard getBPCardFromSuppliers(String CardCode);

}
