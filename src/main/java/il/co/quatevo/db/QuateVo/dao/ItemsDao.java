/*
 * Declares the item reads and writes and builds two upsert helpers on them. Each helper looks up
 * the stored row with the same item code and copies its _id onto the incoming item, then inserts
 * with REPLACE, so an item already present keeps its stored id.
 */
package il.co.quatevo.db.QuateVo.dao;

import android.database.Cursor;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import il.co.quatevo.old_lib.objects.Item;

import java.util.List;

@Dao
public abstract class ItemsDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertItems(List<Item> items);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertSingleItem(Item item);

    @Transaction
    public void updateOrInsertItems(List<Item> Items) {
        // An item whose code is null or not yet stored keeps its own _id; with an _id of 0 the
        // insert leaves the id for the database to choose.
        for (int i = 0; i < Items.size(); i++) {
            Item myItem = getItemByItemCode(Items.get(i).ItemCode);
            if (myItem != null)
                Items.get(i)._id = myItem._id;
        }
        insertItems(Items);
    }

    @Transaction
    public void updateOrInsertSingleItem(Item item) {
        Item myItem = getItemByItemCode(item.ItemCode);
        if (myItem != null)
            item._id = myItem._id;
        insertSingleItem(item);
        // The price is also written to the matching PriceList row; if that list has no row for the
        // item, the update changes nothing and no price row is added.
        updatePriceForSingleItem(item.ItemPrice, item.PriceListCode, item.ItemCode);
    }

    @Query("Select * from Items where itemCode = :itemCode")
    public abstract Item getItemByItemCode(String itemCode);

    @Query("select itemImageLink from Items where itemCode = :itemCode")
    public abstract String getImageLink(String itemCode);

    @Query("update PriceList set itemPrice = :itemPrice where PriceListCode = :priceListCode and itemCode = :itemCode")
    abstract void updatePriceForSingleItem(String itemPrice, String priceListCode, String itemCode);

    @Query("select count(*) from Items")
    public abstract int countItems();

    @Query("select * from Items_view")
    public abstract Cursor getAllItems();

    @Query("update Items set itemImageLink = :imageLink where itemCode = :itemCode")
    public abstract void updateItemImageLink(String itemCode, String imageLink);

    @Query("select attachmentEntry from Items where itemCode = :itemCode")
    public abstract int getItemAttachmentEntry(String itemCode);
}
