/*
 * Provides Room access to the unit_of_mesur table, where rows are matched by item code and price
 * list code. insertOrUpdateUMs looks up each incoming row by that pair, then updates the stored
 * row under its _id or inserts a new one. insertNewUMs first deletes either the whole price list
 * or only the listed items, then inserts the list in one transaction.
 */
package il.co.quatevo.db.QuateVo.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import il.co.quatevo.old_lib.objects.UnitsOfMeasurementList;

import java.util.List;

import static androidx.room.OnConflictStrategy.REPLACE;

@Dao
public abstract class UMDao {

    @Insert(onConflict = REPLACE)
    abstract void insertUMs(List<UnitsOfMeasurementList> list);

    @Insert(onConflict = REPLACE)
    abstract void insertUM(UnitsOfMeasurementList units);

    @Update(entity = UnitsOfMeasurementList.class)
    abstract void updateUM(UnitsOfMeasurementList units);

    @Query("select * from unit_of_mesur where ItemCode = :itemCode and PriceListCode = :priceListCode")
    abstract UnitsOfMeasurementList getUM(String itemCode, int priceListCode);

    public void insertOrUpdateUMs(List<UnitsOfMeasurementList> unitsOfMeasurementLists) {
        for (int i = 0; i < unitsOfMeasurementLists.size(); i++) {
            // getUM returns a single row, so if the pair matches several rows only one is used.
            UnitsOfMeasurementList um = getUM(unitsOfMeasurementLists.get(i).ItemCode, unitsOfMeasurementLists.get(i).PriceListCode);
            if (um != null) {
                // Copying the stored _id points the update at the existing row. The caller's
                // object is modified in place.
                unitsOfMeasurementLists.get(i)._id = um._id;
                updateUM(unitsOfMeasurementLists.get(i));
            } else {
                insertUM(unitsOfMeasurementLists.get(i));
            }
        }
    }

    @Query("Delete from unit_of_mesur where PriceListCode = :priceListCode")
    abstract void deleteByPriceListCode(int priceListCode);

    @Query("Delete from unit_of_mesur where PriceListCode = :priceListCode and ItemCode = :itemCode")
    abstract void deleteByPriceListCodeAndItemCode(int priceListCode, String itemCode);


    @Transaction
    public void insertNewUMs(int priceListCode, List<UnitsOfMeasurementList> UMs, boolean overWrite) {//if over write I will delete all the UMs with this price list code
        if (overWrite) {
            deleteByPriceListCode(priceListCode);
        } else {
            for (int i = 0; i < UMs.size(); i++) {
                // Each listed item's old rows for this price list are removed, so a duplicate item
                // in UMs only repeats the delete.
                deleteByPriceListCodeAndItemCode(priceListCode, UMs.get(i).ItemCode);
            }
        }
        insertUMs(UMs);
    }

    /**
     * Counts rows with a non-null ItemCode for the price list. Zero means no units are stored
     * under that code.
     */
    @Query("select count(ItemCode) from unit_of_mesur where PriceListCode = :priceListCode")
    public abstract int priceListInUse(int priceListCode);
}
