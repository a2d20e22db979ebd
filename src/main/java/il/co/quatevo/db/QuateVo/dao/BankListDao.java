/*
 * Syncs a local bank table from an incoming list. Each incoming bank is matched on the pair of
 * bank code and country code. A matched row keeps its own _id and codes and only takes the new
 * bank name through an aborting update. An unmatched bank is inserted as given. getAllBanksList
 * returns every stored row.
 */
package il.co.quatevo.db.QuateVo.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import il.co.quatevo.old_lib.objects.BankObject;

import java.util.List;

@Dao
public abstract class BankListDao {
	@Query("select * from banks_list where bank_code = :bank_code and country_code = :country_code")
	abstract BankObject getBank(String bank_code, String country_code);

	@Insert(onConflict = OnConflictStrategy.REPLACE)
	abstract void insertBanks(BankObject BanksList);

	@Query("select * from banks_list")
	public abstract List<BankObject> getAllBanksList();

	@Update(onConflict = OnConflictStrategy.ABORT)
	abstract void updateBank(BankObject bankObject);

	/**
	 * The whole loop runs in one transaction, so a failure partway through undoes the updates
	 * already made. An empty list does nothing. For example, incoming ("12","IL","X") updates only
	 * the name of an existing 12/IL row, while ("13","IL","Y") with no stored match becomes a new
	 * row.
	 */
	@Transaction
	public void updateBankList(List<BankObject> banksList) {

		for (int i = 0; i < banksList.size(); i++) {
			BankObject bankObject = getBank(banksList.get(i).BankCode, banksList.get(i).CountryCode);
			if (bankObject != null) {
				bankObject.BankName = banksList.get(i).BankName;
				updateBank(bankObject);
			}
			else{
				insertBanks(banksList.get(i));
			}
		}

	}
}
