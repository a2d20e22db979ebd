/*
 * Reads one chart point from JSON: a date/time text and three sums named with _x and _y suffixes.
 * Only the goal value is optional; the other three keys are required. This type does not write
 * JSON or ContentValues.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

public class PointsList extends ESObject {
    private double Goal_y3;

    private double CompareSum_y2;

    private double CurrentSum_y1;

    private String DateTime_x;

    public double getGoal_y3() {
        return Goal_y3;
    }

    public void setGoal_y3(double goal_y3) {
        Goal_y3 = goal_y3;
    }

    public double getCompareSum_y2() {
        return CompareSum_y2;
    }

    public void setCompareSum_y2(double compareSum_y2) {
        CompareSum_y2 = compareSum_y2;
    }

    public double getCurrentSum_y1() {
        return CurrentSum_y1;
    }

    public void setCurrentSum_y1(double currentSum_y1) {
        CurrentSum_y1 = currentSum_y1;
    }

    public String getDateTime_x() {
        return DateTime_x;
    }

    public void setDateTime_x(String dateTime_x) {
        DateTime_x = dateTime_x;
    }

    /**
     * Parses the JSONObject in order to get all of the parameters of this object.
     *
     * @param res - the JSONObject to be parsed.
     * @return true - if the parsing was good. False - otherwise.
     */
    @Override
    public boolean parcelJSONObject(String res) {
        try {
            JSONObject jsonObject = new JSONObject(res);
            // optDouble with a default of 0 makes Goal_y3 optional. For example,
            // {"CompareSum_y2":5,"CurrentSum_y1":7,"DateTime_x":"t"} parses with Goal_y3 = 0,
            // CompareSum_y2 = 5 and CurrentSum_y1 = 7.
            this.Goal_y3 = jsonObject.optDouble("Goal_y3",0);
            // Unlike Goal_y3, a missing key here throws and returns false, with Goal_y3 already
            // overwritten.
            this.CompareSum_y2 = jsonObject.getDouble("CompareSum_y2");
            this.CurrentSum_y1 = jsonObject.getDouble("CurrentSum_y1");
            this.DateTime_x = jsonObject.getString("DateTime_x");
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public JSONObject createJSONObject() {
        return null;
    }

    @Override
    public ContentValues getContentValues() {
        return null;
    }
}
