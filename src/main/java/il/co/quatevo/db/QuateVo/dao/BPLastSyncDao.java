/*
 * Keeps one bp_last_sync row per business-partner card code, holding when each of three sync kinds
 * last ran as the date number turned into text. updateOrInsertBPLastSync reads the row with
 * getLastBPLastSync, sets only the column named by its string argument, and writes the row back
 * through the replacing insert. The other two columns keep their stored values, or stay null on a
 * new row.
 */
package il.co.quatevo.db.QuateVo.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import il.co.quatevo.db.QuateVo.entities.bp_last_sync;
import il.co.quatevo.old_lib.objects.BPCard;

@Dao
public abstract class BPLastSyncDao {

	@Query("select * from  bp_last_sync where card_code = :cardCode")
	public abstract bp_last_sync getLastBPLastSync(String cardCode);

	@Insert(onConflict = OnConflictStrategy.REPLACE)
	public abstract void insertBpLastSync(bp_last_sync bpLastSync);

	/**
	 * The column must equal one of the three case labels exactly. Any other string matches no case
	 * and nothing is written, and a null column throws NullPointerException from the switch. A
	 * date of 42 is stored as the text "42".
	 */
	@Transaction
	public void updateOrInsertBPLastSync (BPCard BPCard, long date, String column){
		bp_last_sync lastBPSync  = getLastBPLastSync(BPCard.CardCode);
		if (lastBPSync != null){
			lastBPSync.cardCode = BPCard.CardCode;

			switch (column){
				case "lastSync":
					lastBPSync.lastSync = String.valueOf(date);
					insertBpLastSync(lastBPSync);
					break;

				case "bp_item_history":
					lastBPSync.bpItemHistory = String.valueOf(date);
					insertBpLastSync(lastBPSync);
					break;

				case "bp_special_price":
					lastBPSync.bpSpecialPrice = String.valueOf(date);
					insertBpLastSync(lastBPSync);
					break;
			}
		}
		else {
			// No row exists for this card code yet, so only the card code and the one chosen
			// column are set before inserting.
			bp_last_sync newBpLastSync = new bp_last_sync();
			newBpLastSync.cardCode = BPCard.CardCode;

			switch (column){
				case "lastSync":
					newBpLastSync.lastSync = String.valueOf(date);
					insertBpLastSync(newBpLastSync);
					break;

				case "bp_item_history":
					newBpLastSync.bpItemHistory = String.valueOf(date);
					insertBpLastSync(newBpLastSync);
					break;

				case "bp_special_price":
					newBpLastSync.bpSpecialPrice = String.valueOf(date);
					insertBpLastSync(newBpLastSync);
					break;
			}
		}
	}
}
