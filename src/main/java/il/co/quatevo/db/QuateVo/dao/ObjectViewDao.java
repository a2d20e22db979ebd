/*
 * Declares Room access to the personal_view table, where updateOrInsertObjectViewList replaces
 * every stored row with the given list by clearing first and then inserting, both inside one
 * transaction.
 */
package il.co.quatevo.db.QuateVo.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import il.co.quatevo.old_lib.objects.ObjectView;

import java.util.List;

@Dao
public abstract class ObjectViewDao {


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertPersonViewObjectList(List<ObjectView> objectViews);


    @Transaction
    public void updateOrInsertObjectViewList(List<ObjectView> objectViews_list) {
        clearPersonalView();
        insertPersonViewObjectList(objectViews_list);

    }


    @Query("delete from personal_view")
    abstract void clearPersonalView();

    /**
     * Maps to a single ObjectView, so when several rows share a fieldId only one comes back.
     */
    @Query("select * from personal_view where fieldId = :fieldId" )
    abstract ObjectView getObjectViewByFieldId(int fieldId);


    @Query("select * from personal_view")
    abstract public List<ObjectView> getAllObjectViewList();




}
