/*
 * Room table of item price history rows per card and document; DocDate is stored as an integer
 * while Price stays text.
 */
package il.co.quatevo.db.QuateVo.entities;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class ItemHistory {

    @PrimaryKey(autoGenerate = true)
    public int _id;

    public String CardCode;
    public String DocNum;
    public String Price;
    public int DocDate;
    public String DocType;
    public String ItemCode;
}
