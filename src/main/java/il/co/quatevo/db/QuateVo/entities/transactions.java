package il.co.quatevo.db.QuateVo.entities;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class transactions {

    @PrimaryKey(autoGenerate = true)
    public int _id;

    public String amount;
    public String date;
    public String time;
    public String payments;
    public String transactionId;
    public String status;
    /**
     * Kept in memory only. The insert writes an empty value in its column in place of the code.
     */
    public String cvv;
    public String lastDigits;
    public String expired;
    public String type;
    public String voucher;
    /**
     * Room stores this boolean as an INTEGER column holding 0 or 1.
     */
    public boolean collapse;
}
