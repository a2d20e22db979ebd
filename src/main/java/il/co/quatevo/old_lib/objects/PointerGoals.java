/*
 * Reads a salesperson's goal figure and a list of per-document-type totals from JSON. The outer
 * parcelJSONObject requires Goal, SlpCode, SlpName and a "DashboardObjectList" array, then creates
 * one inner PointerGoalList per array element. The inner objects are tied to an enclosing
 * PointerGoals instance because the class is non-static. Neither class writes JSON or
 * ContentValues.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointerGoals extends ESObject {
    private int Goal;
    private int SlpCode;
    private String SlpName;
    /**
     * Null after the no-argument constructor. parcelJSONObject assigns a new list only once the
     * three scalar keys and the array have been read successfully.
     */
    private ArrayList<PointerGoalList> arrayListGoalLists;

    public PointerGoals() {
    }

    public PointerGoals(int goal, int slpCode, String slpName, ArrayList<PointerGoalList> arrayListGoalLists) {
        Goal = goal;
        SlpCode = slpCode;
        SlpName = slpName;
        this.arrayListGoalLists = arrayListGoalLists;
    }

    public int getGoal() {
        return Goal;
    }

    public void setGoal(int goal) {
        Goal = goal;
    }

    public int getSlpCode() {
        return SlpCode;
    }

    public void setSlpCode(int slpCode) {
        SlpCode = slpCode;
    }

    public String getSlpName() {
        return SlpName;
    }

    public void setSlpName(String slpName) {
        SlpName = slpName;
    }

    public ArrayList<PointerGoals.PointerGoalList> getArrayListGoalLists() {
        return arrayListGoalLists;
    }

    public void setArrayListGoalLists(ArrayList<PointerGoalList> arrayListGoalLists) {
        this.arrayListGoalLists = arrayListGoalLists;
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
            // Keys are required in this order. A missing one returns false, keeping any fields
            // already set and leaving arrayListGoalLists as it was.
            this.Goal = jsonObject.getInt("Goal");
            this.SlpCode = jsonObject.getInt("SlpCode");
            this.SlpName = jsonObject.getString("SlpName");
            JSONArray jsonArray = jsonObject.getJSONArray("DashboardObjectList");
            // A new list is created on every parse, so the entries replace earlier ones instead of
            // being appended.
            this.arrayListGoalLists = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                PointerGoalList pointerGoalList = new PointerGoalList();
                // The result is ignored. An element lacking DocumentType or Total is still added,
                // holding 0 or any value read before the failure.
                pointerGoalList.parcelJSONObject(jsonArray.get(i).toString());
                this.arrayListGoalLists.add(pointerGoalList);
            }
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

    public class PointerGoalList extends ESObject {
        private int DocumentType;

        private double Total;

        public PointerGoalList() {
        }

        public PointerGoalList(int documentType, double total) {
            DocumentType = documentType;
            Total = total;
        }

        public int getDocumentType() {
            return DocumentType;
        }

        public void setDocumentType(int documentType) {
            DocumentType = documentType;
        }

        public double getTotal() {
            return Total;
        }

        public void setTotal(double total) {
            Total = total;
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
                // Both keys are required. A missing Total after a valid DocumentType leaves
                // DocumentType set and returns false.
                this.DocumentType = jsonObject.getInt("DocumentType");
                this.Total = jsonObject.getDouble("Total");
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
}
