/*
 * Declares Room access to the pricelist table, keyed in its queries by a price list code and an
 * item code. insertNewPrices loads a batch either by replacing a whole price list or by replacing
 * only the items it carries. updateItemsPrices merges incoming prices into stored rows one item at
 * a time.
 */
package il.co.quatevo.db.QuateVo.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import il.co.quatevo.old_lib.objects.PriceListObject;

import java.util.List;

@Dao
public abstract class PriceListDao {


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertPriceList(PriceListObject priceList);

    /**
     * ABORT makes the insert throw on a conflicting row, which is why insertNewPrices deletes the
     * matching rows before calling it.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    abstract void insertPriceLists(List<PriceListObject> priceList);

    @Query("select * from pricelist where PriceListCode = :priceListCode AND ItemCode = :itemCode")
    abstract PriceListObject getPriceListEntity(String priceListCode, String itemCode);

    @Update
    abstract void updateItemPriceList(PriceListObject priceList);

    @Query("delete from pricelist where PriceListCode = :priceListCode AND ItemCode = :itemCode")
    abstract void deletePriceByPriceListAndItemCode(String priceListCode, String itemCode);

    @Query("delete from pricelist where PriceListCode = :priceListCode")
    abstract void deletePriceByPriceList(String priceListCode);

    @Query("select DISTINCT(PriceListCode) from pricelist")
    public abstract String[]  priceListCodes();

    @Transaction
    public void insertNewPrices(String priceListCode, List<PriceListObject> priceList, boolean isFullSync){
        // A full sync drops every row of the list first. Otherwise only the incoming items are
        // cleared: for three items that means three single deletes, then one batch insert.
        if(isFullSync){
            deletePriceByPriceList(priceListCode);
        }
        else{
            for (int i = 0;i<priceList.size();i++){
                deletePriceByPriceListAndItemCode(priceListCode, priceList.get(i).ItemCode);
            }
        }
        insertPriceLists(priceList);
    }

    @Transaction

    public void updateItemsPrices(List<PriceListObject> list) {

        for (int i = 0; i < list.size(); i++) {

            // Looks up the stored row by the incoming item's list code and item code.
            PriceListObject pricelistObject = getPriceListEntity(list.get(i).PriceListCode,list.get(i).ItemCode);

            if(pricelistObject != null) {

                // Copies only ItemPrice and Currency onto the stored row, so its other stored
                // fields are kept by the update.
                pricelistObject.ItemPrice = list.get(i).ItemPrice;
                pricelistObject.Currency = list.get(i).Currency;

                updateItemPriceList(pricelistObject);
            }
            else{
                // With no stored row, the incoming object is inserted as it is.
                insertPriceList(list.get(i));
            }
        }
    }
}
