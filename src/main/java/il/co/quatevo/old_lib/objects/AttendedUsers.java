package il.co.quatevo.old_lib.objects;

import java.io.Serializable;

/**
 * A row of the attended_user table (AttendedUserDao_Impl, FullSyncDao_Impl). One table holds both
 * lists: an attended user fills the AttendedUser_ columns, an employee the Employee_ ones. Gson
 * fills it from the server's attended_user_list and employee_list entries by the field names.
 */
public class AttendedUsers implements Serializable {

    public int _id;
    public int AttendedUser_id;
    public String AttendedUser_name;
    public int Employee_id;
    public String Employee_name;

    public AttendedUsers() {
    }

    public AttendedUsers(String attendedUser_name, int attendedUser_id) {
        AttendedUser_name = attendedUser_name;
        AttendedUser_id = attendedUser_id;
    }

    public int getAttendedUser_id() {
        return AttendedUser_id;
    }

    public String getAttendedUser_name() {
        return AttendedUser_name;
    }

    public int getEmployee_id() {
        return Employee_id;
    }

    public String getEmployee_name() {
        return Employee_name;
    }

    /**
     * Spinners show the attended user's name.
     */
    @Override
    public String toString() {
        return AttendedUser_name;
    }
}
