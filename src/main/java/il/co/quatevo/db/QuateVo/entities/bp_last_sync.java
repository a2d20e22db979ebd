/*
 * Room table of per-card sync markers: cardCode with text values for bpSpecialPrice, bpItemHistory
 * and lastSync.
 */
package il.co.quatevo.db.QuateVo.entities;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class bp_last_sync {

    @PrimaryKey(autoGenerate = true)
    public int _id;

    public String bpSpecialPrice;
    public String bpItemHistory;
    public String cardCode;
    public String lastSync;
}
