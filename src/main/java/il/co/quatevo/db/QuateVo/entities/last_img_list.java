/*
 * Room table listing image files per item code, with name, extension, creation date and size as
 * text.
 */
package il.co.quatevo.db.QuateVo.entities;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class last_img_list {

    @PrimaryKey(autoGenerate = true)
    public int _id;

    public String itemCode;
    public String name;
    public String extention;
    public String createDate;
    public String size;

}
