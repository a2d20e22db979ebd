/*
 * Room table of item prices per list and card, where special-price rows and history rows share one
 * table and are told apart by isHistory.
 */
package il.co.quatevo.db.QuateVo.entities;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class ispl {

    @PrimaryKey(autoGenerate = true)
    public int _id;


    public String listCode;
    public String itemCode;
    public String itemPrice;
    public String specialPrice;
    public String lastPurPrc;
    public String specialDiscount;
    public String cardCode;
    public String cardGroupCodeDiscount;
    public String currentcy;
    public int isHistory; //0 - isSpecial Price, 1 - isHistory

}
