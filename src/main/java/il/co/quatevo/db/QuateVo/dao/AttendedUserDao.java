/*
 * Merges lists of AttendedUsers into the attended_user table and reads rows back from it.
 * updateUsers and updateEmployees look up each entry by its own key, rewrite only the name on a
 * match and insert the entry otherwise. The two list queries return the rows whose respective name
 * column is set.
 */
package il.co.quatevo.db.QuateVo.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import il.co.quatevo.old_lib.objects.AttendedUsers;

import java.util.List;

@Dao
public abstract class AttendedUserDao {

    @Insert(onConflict = OnConflictStrategy.ABORT)
    abstract void insertAttended(AttendedUsers attendedUsers);

    @Update(onConflict = OnConflictStrategy.ABORT)
    abstract void updateAttended(AttendedUsers attendedUsers);

    /**
     * Runs as one transaction, so an ABORT conflict on any row undoes the whole batch. A null list
     * throws at size(), and an empty list does nothing. If a list holds id 5 twice, the first
     * entry is inserted; the second then finds that row and updates its name.
     */
    @Transaction
    public void updateUsers(List<AttendedUsers> attendedUsers){
        for (int i = 0; i < attendedUsers.size(); i++) {
            AttendedUsers checkIfUserExists = getUser(attendedUsers.get(i).AttendedUser_id);
            if(checkIfUserExists != null){
                checkIfUserExists.AttendedUser_name = attendedUsers.get(i).AttendedUser_name;
                updateAttended(checkIfUserExists);
            }else
                insertAttended(attendedUsers.get(i));
        }
    }

    @Transaction
    public void updateEmployees(List<AttendedUsers> employees){
        for (int i = 0; i < employees.size(); i++) {
            AttendedUsers checkIfEmployeeExists = getEmployee(employees.get(i).Employee_id);
            if(checkIfEmployeeExists != null){
                checkIfEmployeeExists.Employee_name = employees.get(i).Employee_name;
                updateAttended(checkIfEmployeeExists);
            }else
                insertAttended(employees.get(i));
        }
    }

    /**
     * Returns only the first row when several rows share the id, and null when none match.
     */
    @Query("select * from attended_user where attended_user_id = :id")
    abstract AttendedUsers getUser(int id);

    @Query("select * from attended_user where employee_user_id = :employee_id")
    abstract AttendedUsers getEmployee(int employee_id);

    @Query("select * from attended_user where attended_user_name is not null and employee_user_id <> ''")
    public abstract List<AttendedUsers> getAttendedUsersList();

    @Query("select * from attended_user where employee_user_name is not null and employee_user_id <> ''")
    public abstract List<AttendedUsers> getAttendedEmployeesList();
}
