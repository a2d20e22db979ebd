/*
 * Holds one employee's names, job title, number, id and department. parcelJSONObject fills them
 * from a JSON string and toString joins the two names for display. The class implements
 * ESObject.Interface instead of extending ESObject, so createJSONObject and getContentValues fall
 * back to the interface defaults and return null.
 */
package il.co.quatevo.old_lib.objects;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Employee implements Serializable, ESObject.Interface {

    private String firstName, lastName, jobTitle, EmployeeNumber;
    private int EmployeeID, Department;

    public Employee() {
    }

    public int getDepartment() {
        return Department;
    }

    public void setDepartment(int department) {
        Department = department;
    }

    public int getEmployeeID() {
        return EmployeeID;
    }

    public void setEmployeeID(int employeeID) {
        EmployeeID = employeeID;
    }

    public String getEmployeeNumber() {
        return EmployeeNumber;
    }

    public void setEmployeeNumber(String employeeNumber) {
        EmployeeNumber = employeeNumber;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * Reads all six keys with the throwing getters, so any missing or mistyped key makes it return
     * false. Fields assigned before the failing key keep their new values. For example, JSON
     * without "jobTitle" sets Department, EmployeeID, EmployeeNumber and firstName, then returns
     * false and leaves jobTitle and lastName as they were.
     */
    @Override
    public boolean parcelJSONObject(String jsonObject) {
        try {
            JSONObject json_obj = new JSONObject(jsonObject);
            this.Department = json_obj.getInt("Department");
            this.EmployeeID = json_obj.getInt("EmployeeID");
            this.EmployeeNumber = json_obj.getString("EmployeeNumber");
            this.firstName = json_obj.getString("firstName");
            this.jobTitle = json_obj.getString("jobTitle");
            this.lastName = json_obj.getString("lastName");
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Joins first and last name with one space; an unset name prints as "null", so firstName "A"
     * with no lastName gives "A null".
     */
    @Override
    public String toString() {
        return firstName + " " + lastName;
    }
}
