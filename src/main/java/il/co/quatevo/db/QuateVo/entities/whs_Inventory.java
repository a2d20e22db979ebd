/*
 * Room table of per-warehouse stock rows for an item, with on-hand, on-order and committed
 * quantities kept as text.
 */
package il.co.quatevo.db.QuateVo.entities;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class whs_Inventory {

    @PrimaryKey(autoGenerate = true)
    public int _id;

    public String itemCode;
    public String whsCode;
    public String onHand;
    public String onOrder;
    public String isCommitted;
}
