/*
 * Keeps special prices per card code and item code, with two write paths. updateSpecialPrices
 * updates matching rows or inserts new ones item by item, while insertNewSpecialPrices deletes a
 * card's old prices first and then batch-inserts. Each path runs inside one transaction.
 */
package il.co.quatevo.db.QuateVo.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import il.co.quatevo.old_lib.objects.BPItemSpecialPrices;

import java.util.List;

@Dao
public abstract class SpecialPricesDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertSpecialPrices(List<BPItemSpecialPrices> specialPrices);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertSpecialPrice(BPItemSpecialPrices specialPrices);

    @Query("DELETE FROM ItemSpecialPrices WHERE cardCode = :cardCode")
    abstract void deleteByCardCode(String cardCode);

    @Query("DELETE FROM ItemSpecialPrices WHERE cardCode = :cardCode AND ItemCode = :ItemCode")
    abstract void deleteByCardCodeAndItemCode(String cardCode, String ItemCode);

    /**
     * Arguments bind by name, so the parameter order (itemCode, cardCode) need not follow the
     * WHERE clause; callers pass the item code first.
     */
    @Query("SELECT * FROM ItemSpecialPrices WHERE cardCode = :cardCode AND ItemCode = :itemCode")
    abstract BPItemSpecialPrices getItemSpecialPrice(String itemCode, String cardCode);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    abstract void updateSpecialPriceForItem(BPItemSpecialPrices specialPrices);

    @Query("SELECT DISTINCT cardCode FROM ItemSpecialPrices")
    public abstract String[] BPsHaveSpecialPrices();


    @Transaction
    public void updateSpecialPrices(List<BPItemSpecialPrices> specialPrices) {
        for (int i = 0; i < specialPrices.size(); i++) {
            BPItemSpecialPrices item = getItemSpecialPrice(specialPrices.get(i).ItemCode, specialPrices.get(i).cardCode);
            if (item != null) {
                // The stored row's _id is copied onto the incoming item before updating it; items
                // with no stored match are inserted instead.
                specialPrices.get(i)._id = item._id;
                updateSpecialPriceForItem(specialPrices.get(i));
            } else {
                insertSpecialPrice(specialPrices.get(i));
            }
        }
    }

    @Transaction
    public void insertNewSpecialPrices(String cardCode, List<BPItemSpecialPrices> specialPrices, boolean deleteAll) {
        // true clears every price of cardCode; false deletes only the rows for item codes in the
        // list, so the card's other items keep their prices.
        if (deleteAll) {
            deleteByCardCode(cardCode);
        } else {
            for (int i = 0; i < specialPrices.size(); i++) {
                deleteByCardCodeAndItemCode(cardCode, specialPrices.get(i).ItemCode);
            }
        }
        insertSpecialPrices(specialPrices);
    }
}
