/*
 * Stores barcode rows keyed by item code. updateOrInsert looks up each incoming item. When a
 * stored row exists, it copies that row's _id onto the incoming object, so the later replacing
 * batch insert overwrites that row instead of adding another. Items with no match keep whatever
 * _id they carried.
 */
package il.co.quatevo.db.QuateVo.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import il.co.quatevo.old_lib.objects.BarcodeList;

import java.util.List;

@Dao
public abstract class BarcodesDao {
	@Query("select * from barcodes where itemCode = :itemCode")
	abstract BarcodeList getBarcodesByItemCode(String itemCode);

	@Insert(onConflict = OnConflictStrategy.REPLACE)
	abstract void insertBarcodes(List<BarcodeList> barcodeList);

	@Transaction
	public void updateOrInsert(List<BarcodeList> barcodeList) {

		for (int i = 0; i < barcodeList.size(); i++) {
			BarcodeList item = getBarcodesByItemCode(barcodeList.get(i).ItemCode);
			if (item != null){
				// This changes the caller's list objects in place, so after the call they carry
				// the stored ids.
				barcodeList.get(i)._id = item._id;
			}
		}
		// One batch insert runs after every lookup is done, inside the same transaction.
		insertBarcodes(barcodeList);
	}

}
