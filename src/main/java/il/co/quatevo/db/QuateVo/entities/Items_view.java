/*
 * Room table of item rows with codes, names, stock and packing figures; quantities and totals are
 * text, while packFactor, qtyPerPackage, onHand and isCommitted are doubles.
 */
package il.co.quatevo.db.QuateVo.entities;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class Items_view {

    /**
     * An _id of 0 on insert lets SQLite assign the next id.
     */
    @PrimaryKey(autoGenerate = true)
    public int _id;

    public String itemCode;
    public String itemBarCode;
    public String itemName;
    public String itemGroupID;
    public String itemImageLink;
    public String quantity;
    public String lineTotal;
    public String itemStoreNumber;
    public double packFactor;
    public double qtyPerPackage;
    public String Wgt;
    public String type;
    public int serialNumber;
    public int batchNumber;
    public String itemFname;
    public String pricelistlistObjectCode;
    public String taxCode;
    public String property;
    public double isCommitted;
    public double onHand;
    public int WgtId;
}
