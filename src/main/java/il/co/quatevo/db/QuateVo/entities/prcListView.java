/*
 * Room table of price list rows per item, with price, currency, discount, base quantity and unit
 * of measure fields; every column but the generated id is text, so numeric use needs parsing.
 */
package il.co.quatevo.db.QuateVo.entities;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class prcListView {

    @PrimaryKey(autoGenerate = true)
    public int _id;

    public String itemCode;
    public String itemPrice;
    public String baseQuantity;
    public String price;
    public String currency;
    public String discount;
    public String objectCode;
    public String priceListCode;
    public String groupName;
    public String pricePerBaseUnit;
    public String specialPriceForMsrUnit;
    public String umName;
    public String umEntry;
}
