package il.co.quatevo.db.QuateVo.dao;

import androidx.room.Dao;
import androidx.room.Query;

import il.co.quatevo.old_lib.objects.udf.FieldsDetails;

import java.util.List;

@Dao
public abstract class ItemUFieldsDetailsDao {

    /**
     * Returns all itmUdfTtl rows with no filter or order; an empty table gives an empty list.
     */
    @Query("Select * from itmUdfTtl")
    public abstract List<FieldsDetails> getUFieldsDetails();
}
