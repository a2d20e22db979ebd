/*
 * Saves credit-limit records so that each payment terms group keeps its stored row.
 * updateOrInsertCreditLimit looks up every received record by PaymentTermsGroupNum, then hands the
 * list to a replace-on-conflict insert.
 */
package il.co.quatevo.db.QuateVo.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import il.co.quatevo.old_lib.objects.CreditLimit;

import java.util.List;

@Dao
public abstract class CreditLimitDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertCreditLimits(List<CreditLimit> creditLimitList);

    @Transaction
    public void updateOrInsertCreditLimit(List<CreditLimit> receivedList) {
        for (int i = 0; i < receivedList.size(); i ++ ) {
            CreditLimit creditLimitInDB = getCreditLimitByCode(receivedList.get(i).PaymentTermsGroupNum);
            if (creditLimitInDB != null) {
                // Copying the stored _id onto the caller's object makes the REPLACE insert
                // overwrite that row; unmatched records keep their own _id.
                receivedList.get(i)._id = creditLimitInDB._id;
            }
        }

        insertCreditLimits(receivedList);
    }

    @Query("select * from CreditLimit where paymentTermsGroupNum = :code")
    public abstract CreditLimit getCreditLimitByCode(String code);
}
