package il.co.quatevo.db.QuateVo.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import il.co.quatevo.old_lib.objects.BPGroup;

import java.util.List;

/**
 * Room DAO for bp_group. Rows are matched by group_id, while _id is the local row id.
 */
@Dao
public abstract class BPGroupDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertBPGroups(List<BPGroup> bpGroups);

    /**
     * Runs as one transaction and changes _id on the objects passed in.
     */
    @Transaction
    public void updateOrInsertBPGroups(List<BPGroup> bpGroups){


        // Reuse the local row id of existing groups so the insert replaces them
        for( int i = 0 ; i< bpGroups.size() ; i++){

            // This is one query per group. A group with no local match keeps its own _id.
            BPGroup bg = getGroupByID(bpGroups.get(i).GroupCode);
            if(bg != null)
                bpGroups.get(i)._id = bg._id;
        }

        insertBPGroups(bpGroups);
    }




    @Query("select * from bp_group where group_id = :groupID")
    public abstract BPGroup getGroupByID(int groupID);

    /**
     * Function to get the BPGroup table from the DB
     *
     * @return all rows of the bp_group table
     */
    @Query("select * from bp_group")
    public abstract List<BPGroup> getBPGroupTable();


}
