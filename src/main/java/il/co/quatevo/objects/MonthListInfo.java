/*
 * Reads one month's document summary from JSON: a DocsList array, a MonthID and a TotalSum. The
 * outer parcelJSONObject builds a fresh list and hands each array element, as a string, to a new
 * inner DocsList. It keeps only the elements that parse. Both classes return null from
 * createJSONObject and getContentValues, so they are used only for parsing.
 */
package il.co.quatevo.objects;

import android.content.ContentValues;

import il.co.quatevo.old_lib.objects.ESObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonthListInfo extends ESObject {

    private List<DocsList> docsList;
    private int monthId;
    /**
     * Read with getInt, so a fractional month total is truncated: 1234.9 becomes 1234. Each
     * document's total keeps its fraction.
     */
    private int totalSum;


    public List<DocsList> getDocsList() {
        return docsList;
    }

    public void setDocsList(List<DocsList> docsList) {
        this.docsList = docsList;
    }

    public int getMonthId() {
        return monthId;
    }

    public void setMonthId(int monthId) {
        this.monthId = monthId;
    }

    public int getTotalSum() {
        return totalSum;
    }

    public void setTotalSum(int totalSum) {
        this.totalSum = totalSum;
    }




    /**
     * A non-static inner class, so each instance belongs to a MonthListInfo; the outer parse
     * creates them through its own instance.
     */
    public class DocsList extends ESObject {

        private String docDate;
        private String docDueDate;
        private int docEntry;
        private int docNum;
        private int docType;
        private double totalSum;

        public String getDocDate() {
            return docDate;
        }

        public void setDocDate(String docDate) {
            this.docDate = docDate;
        }

        public String getDocDueDate() {
            return docDueDate;
        }

        public void setDocDueDate(String docDueDate) {
            this.docDueDate = docDueDate;
        }

        public int getDocEntry() {
            return docEntry;
        }

        public void setDocEntry(int docEntry) {
            this.docEntry = docEntry;
        }

        public int getDocNum() {
            return docNum;
        }

        public void setDocNum(int docNum) {
            this.docNum = docNum;
        }

        public int getDocType() {
            return docType;
        }

        public void setDocType(int docType) {
            this.docType = docType;
        }

        public double getTotalSum() {
            return totalSum;
        }

        public void setTotalSum(double totalSum) {
            this.totalSum = totalSum;
        }

        @Override
        public JSONObject createJSONObject() {
            return null;
        }

        @Override
        public boolean parcelJSONObject(String jsonStr) {
            try{
                JSONObject object = new JSONObject(jsonStr);

                docDate = object.getString("DocDate");
                docDueDate  = object.getString("DocDueDate");
                docEntry = object.getInt("DocEntry");
                docNum = object.getInt("DocNum");
                docType = object.getInt("DocType");
                // All six keys are required. One missing or mistyped key makes this return false,
                // and the outer loop then drops this document.
                totalSum = object.getDouble("TotalSum");

                return true;

            }catch (JSONException ex) {

                return false;

            }    }

        @Override
        public ContentValues getContentValues() {
            return null;
        }
    }


    @Override
    public JSONObject createJSONObject() {
        return null;
    }

    @Override
    public boolean parcelJSONObject(String jsonStr) {
        try{
            JSONObject object = new JSONObject(jsonStr);



            // A missing DocsList array throws before docsList is replaced, leaving the old list in
            // place.
            JSONArray arr = object.getJSONArray("DocsList");
            docsList = new ArrayList<>();

            for (int i = 0; i < arr.length(); i++){
                DocsList docs = new DocsList();

                // Each element is written back to a JSON string and parsed again. An element that
                // fails is skipped silently, so the list can be shorter than the array: five
                // entries with one bad gives four.
                if (docs.parcelJSONObject(arr.get(i).toString())) {
                    docsList.add(docs);
                }
            }

            // Read after the list, so a missing MonthID or TotalSum returns false with docsList
            // already replaced by the new list.
            monthId = object.getInt("MonthID");
            totalSum = object.getInt("TotalSum");


            return true;

        }catch (JSONException ex) {

            // Returns false without logging; monthId and totalSum keep their earlier values if the
            // failure came before them.
            return false;

        }    }

    @Override
    public ContentValues getContentValues() {
        return null;
    }
}
