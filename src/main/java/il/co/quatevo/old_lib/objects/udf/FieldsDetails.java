/*
 * Holds a field key, description and name and turns them into ContentValues for a database row,
 * storing Key under the column "u_key"; _id is not written.
 */
package il.co.quatevo.old_lib.objects.udf;

import android.content.ContentValues;

public class FieldsDetails {
    public int _id;
    public String Key;
    public String Description;
    public String Name;

    public ContentValues getContentValues() {

        ContentValues values = new ContentValues();
        values.put("u_key", Key);
        values.put("description", Description);
        values.put("name", Name);

        return values;
    }
}
