/*
 * Room table of card records with contact, address, credit and price list fields, laid out exactly
 * like the Lids table; CreditLimit is a double, SlpCode, GroupCode, PriceListNum and
 * AttachmentEntry are integers, and the rest are text.
 */
package il.co.quatevo.db.QuateVo.entities;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class Suppliers {

    @PrimaryKey(autoGenerate = true)
    public int _id;

    public String CardCode;
    public String CardName;
    public String CardType;
    public String Address;
    public String ZipCode;
    public String MailAddres;
    public String Phone1;
    public String Phone2;
    public String Fax;
    public String ValidFor;
    public String Notes;
    public String Picture;
    public int SlpCode;
    public String EMail;
    public String Cellular;
    public double CreditLimit;
    public String Discount;
    public String PaymentTermsGroupNum;
    public int GroupCode;
    public int PriceListNum;
    public String CntctPrsn;
    public String Free_Text;
    public int AttachmentEntry;
    public String Company_ID;
}
