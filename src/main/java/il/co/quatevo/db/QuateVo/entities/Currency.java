/*
 * Room table of currency rate records; apart from the generated id, every column, rates and dates
 * included, is stored as text.
 */
package il.co.quatevo.db.QuateVo.entities;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class Currency {

    @PrimaryKey(autoGenerate = true)
    public int _id;

    public String Date;
    public String ErrorCode;
    public String ErrorMessage;
    public String ExchangeRate;
    public String ISOCurrCod;
    public String LocalCurrency;
    public String LocalTimeMili;
    public String Rate;
    public String SystemCurrency;
    public String UpdateCurrent;
}
