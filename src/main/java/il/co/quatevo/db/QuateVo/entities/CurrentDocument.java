/*
 * Room table holding a document number and a card name per row, under a generated id.
 */
package il.co.quatevo.db.QuateVo.entities;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class CurrentDocument {

    @PrimaryKey(autoGenerate = true)
    public int _id;

    public String DocNumber;

    public String CardName;
}
