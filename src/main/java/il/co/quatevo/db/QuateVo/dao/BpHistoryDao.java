/*
 * Keeps per-card item sale history. updateBpHistoryList merges an incoming list: each pair of item
 * code and card code either updates the stored row's last price and sale quantity or inserts the
 * item. insertNewBpHistory instead clears old history and bulk-inserts. On a full sync it clears
 * all of the card's rows, otherwise only the rows for the incoming item codes. Both run as single
 * transactions.
 */
package il.co.quatevo.db.QuateVo.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import il.co.quatevo.old_lib.objects.BPHistoryItems;

import java.util.List;

@Dao
public abstract class BpHistoryDao {

	@Query("select * from bp_item_history where itemCode = :itemCode and cardCode = :cardCode")
	abstract BPHistoryItems getBpItemHistory(String itemCode, String cardCode);

	@Insert(onConflict = OnConflictStrategy.REPLACE)
	abstract void insertBpHistoryList(List<BPHistoryItems> bpHistoryItems);

	@Insert(onConflict = OnConflictStrategy.REPLACE)
	abstract void insertBpHistory(BPHistoryItems bpHistoryItem);

	@Update(onConflict = OnConflictStrategy.ABORT)
	abstract void updateBpHistory(BPHistoryItems item);

	@Query("delete from bp_item_history where itemCode = :itemCode and cardCode = :cardCode")
	abstract void deleteHistoryByItemCodeAndCardCode (String itemCode, String cardCode);

	@Query("delete from bp_item_history where cardCode = :cardCode")
	abstract void deleteHistoryByCardCode (String cardCode);

	@Transaction
	public void updateBpHistoryList (List<BPHistoryItems> bpHistoryItems){

		for (int i = 0; i < bpHistoryItems.size(); i++) {
			// A matched row keeps its own _id and other fields. Only the last price and sale
			// quantity are copied from the incoming item before the aborting update.
			BPHistoryItems item = getBpItemHistory(bpHistoryItems.get(i).ItemCode, bpHistoryItems.get(i).CardCode);
			if (item != null){
				item.LastPrice = bpHistoryItems.get(i).LastPrice;
				item.SaleQuantity = bpHistoryItems.get(i).SaleQuantity;
				updateBpHistory(item);
			}
			else {
				insertBpHistory(bpHistoryItems.get(i));
			}
		}
	}

	@Transaction
	public void insertNewBpHistory(String cardCode, List<BPHistoryItems> bpHistoryItems, boolean isFullSync) {
		if (isFullSync){
			deleteHistoryByCardCode(cardCode);
		}
		else {
			for (int i = 0; i < bpHistoryItems.size(); i++) {
				// For example, items A and B for card C delete only the C/A and C/B rows. Other
				// items of C stay, so a partial sync can only add or replace history for the items
				// it receives.
				deleteHistoryByItemCodeAndCardCode(bpHistoryItems.get(i).ItemCode, cardCode);
			}
		}

		// Runs after the deletes in the same transaction, so a failed insert restores the deleted
		// history.
		insertBpHistoryList(bpHistoryItems);
	}
}
