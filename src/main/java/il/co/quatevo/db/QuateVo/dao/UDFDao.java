/*
 * Declares one Room query that lists the udf rows for a given field id and table name.
 */
package il.co.quatevo.db.QuateVo.dao;

import androidx.room.Dao;
import androidx.room.Query;

import il.co.quatevo.old_lib.objects.udf.UDF1TableMain;

import java.util.List;

@Dao
public abstract class UDFDao {

    @Query("select * from udf where field_id = :fieldID and table_name = :table")
    abstract public List<UDF1TableMain> getUDF1TableMainSpinnerList(int fieldID, String table);


}
