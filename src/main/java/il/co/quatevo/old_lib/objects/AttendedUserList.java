package il.co.quatevo.old_lib.objects;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Filled by Gson from the ActivityAtendedUsers reply: "attended_user_list", "employee_list" and
 * "Error".
 */
public class AttendedUserList {

    @SerializedName("attended_user_list")
    private List<AttendedUsers> attendedUsersList;

    @SerializedName("employee_list")
    private List<AttendedUsers> employeesList;

    @SerializedName("Error")
    private ErrorObject.Error error;

    public AttendedUserList() {
        attendedUsersList = new ArrayList<>();
        employeesList = new ArrayList<>();
    }

    /**
     * Attended users followed by employees, as one list for the attended_user table (the same
     * merge SyncronizeGeneral makes). A list missing from the reply counts as empty.
     */
    public List<AttendedUsers> getAttendedUsersList() {
        List<AttendedUsers> all = new ArrayList<>();
        if (attendedUsersList != null)
            all.addAll(attendedUsersList);
        if (employeesList != null)
            all.addAll(employeesList);
        return all;
    }

    public ErrorObject.Error getError() {
        return error;
    }
}
