/*
 * Room table of per-card signer details and email addresses, including the BC and BCC lists, all
 * stored as text.
 */
package il.co.quatevo.db.QuateVo.entities;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class last_cnt {

    @PrimaryKey(autoGenerate = true)
    public int _id;

    public String cardCode;
    public String signedID;
    public String signedName;
    public String signedPhone;
    public String signedNote;
    public String emailBC;
    public String emailBCC;
    public String email;
}
