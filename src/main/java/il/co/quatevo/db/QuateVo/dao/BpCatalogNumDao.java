/*
 * Replaces a business partner's catalog-number rows. insertBpCatalogNum first deletes every row
 * stored under the bp code of the list's first element, then inserts the whole list with a
 * replacing insert, all in one transaction.
 */
package il.co.quatevo.db.QuateVo.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import il.co.quatevo.old_lib.objects.BPCatalogNumber;

import java.util.List;

@Dao
public abstract class BpCatalogNumDao {

	@Insert(onConflict = OnConflictStrategy.REPLACE)
	abstract void insert(List<BPCatalogNumber> itemCatalogNumbers);

	@Query("delete from bp_catalog_num where bp_code = :bpCode")
	abstract void deleteByBpCode (String bpCode);

	@Transaction
	public void insertBpCatalogNum(List<BPCatalogNumber> itemCatalogNumbers){
		// The list must not be empty, since get(0) throws on an empty list. Only the first
		// element's bpCode decides which rows are deleted. Elements with other codes are inserted
		// without clearing their old rows.
		deleteByBpCode(itemCatalogNumbers.get(0).bpCode);
		insert(itemCatalogNumbers);
	}
}
