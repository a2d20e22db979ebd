/*
 * Room table holding, per objectCode, an update date and an update time as separate text values.
 */
package il.co.quatevo.db.QuateVo.entities;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class price_list_last_sync {

    @PrimaryKey(autoGenerate = true)
    public int _id;

    public String objectCode;
    public String updateDate;
    public String updateTime;
}
