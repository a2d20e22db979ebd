package il.co.quatevo.db.QuateVo.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Transaction;

import il.co.quatevo.old_lib.objects.BPAddresses;

import java.util.List;

@Dao
public abstract class BPAddressDao {

    @Insert
    public abstract void insertBPAddress(List<BPAddresses> addresses);

    @Query("DELETE FROM bp_address")
    public abstract void clearBpAddressTable();

    /**
     * Before one bulk insert, each address whose cardCode, AddressId and AddressType already have a
     * row takes that row's _id; others keep their own. A null list throws at size().
     */
    @Transaction
    public void updateOrInsertBps(List<BPAddresses> addresses){
        for (int i = 0; i < addresses.size(); i++) {
                    BPAddresses BP = getBpByCode(addresses.get(i).getCardCode(), addresses.get(i).getAddressId(), addresses.get(i).getAddressType());
                    boolean checkUpdate = addresses != null & BP != null;
                    if(checkUpdate) {
                        addresses.get(i)._id = BP._id;
                    }
                }
                insertBPAddress(addresses);
    }

    @Query("SELECT * FROM bp_address WHERE cardCode = :cardCode AND AddressId IS :addressId AND AddressType IS :addressType")
    public abstract BPAddresses getBpByCode(String cardCode, String addressId, String addressType);



}
