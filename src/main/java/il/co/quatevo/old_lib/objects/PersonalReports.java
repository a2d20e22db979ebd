/*
 * Reads a personal report definition, a file name plus a list of named parameters, from a JSON
 * object. Parsing is lenient: optString yields an empty string for a missing key, and a missing or
 * non-array "Params" simply gives no parameters. Each array entry is parsed by an inner
 * PersonalReportsParameters, which needs an enclosing PersonalReports instance because it is a
 * non-static inner class. Neither type builds JSON or ContentValues; their create methods return
 * null.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalReports extends ESObject {
    private String FileName;
    /**
     * Filled only by parcelJSONObject, which appends to it. Parsing twice into the same object
     * therefore accumulates parameters from both inputs.
     */
    private ArrayList<PersonalReportsParameters> personalReportsArrayList = new ArrayList<>();

    public String getFileName() {
        return FileName;
    }

    public void setFileName(String fileName) {
        FileName = fileName;
    }

    public ArrayList<PersonalReportsParameters> getPersonalReportsArrayList() {
        return personalReportsArrayList;
    }

    public void setPersonalReportsArrayList(ArrayList<PersonalReportsParameters> personalReportsArrayList) {
        this.personalReportsArrayList = personalReportsArrayList;
    }

    @Override
    public JSONObject createJSONObject() {
        return null;
    }

    /**
     * Parses the JSONObject in order to get all of the parameters of this object.
     *
     * @param res - the JSONObject to be parsed.
     * @return true - if the parsing was good. False - otherwise.
     */
    @Override
    public boolean parcelJSONObject(String res) {
        // Returns false only when res is not JSON object text; every missing key is tolerated.
        try {
            JSONObject jsonObject = new JSONObject(res);
            FileName = jsonObject.optString("FileName");
            JSONArray param = jsonObject.optJSONArray("Params");
            // "Params" may be missing
            for (int i = 0; param != null && i < param.length(); i++) {
                PersonalReportsParameters personalReportsParameters = new PersonalReportsParameters();
                // An entry is added only if it parses as a JSON object. For example, a bare string
                // element in "Params" makes the inner parse throw, return false, and be skipped,
                // while the remaining entries are still read.
                if (personalReportsParameters.parcelJSONObject(param.get(i).toString())) {
                    this.personalReportsArrayList.add(personalReportsParameters);
                }
            }

            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public ContentValues getContentValues() {
        return null;
    }

    public PersonalReports() {
    }

    @Override
    public String toString() {
        // Returns the file name, which is null before any parse, or an empty string if "FileName"
        // was absent.
        return FileName;
    }

    public class PersonalReportsParameters extends ESObject {
        private String ParamName;
        private String ParamType;
        private String ParamValue;

        public PersonalReportsParameters() {
        }

        public PersonalReportsParameters(String paramName, String paramType, String paramValue) {
            ParamName = paramName;
            ParamType = paramType;
            ParamValue = paramValue;
        }

        public String getParamName() {
            return ParamName;
        }

        public void setParamName(String paramName) {
            ParamName = paramName;
        }

        public String getParamType() {
            return ParamType;
        }

        public void setParamType(String paramType) {
            ParamType = paramType;
        }

        public String getParamValue() {
            return ParamValue;
        }

        public void setParamValue(String paramValue) {
            ParamValue = paramValue;
        }

        @Override
        public JSONObject createJSONObject() {
            return null;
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
                // Each of the three keys defaults to an empty string when absent, so an empty
                // object {} still parses and yields three empty values.
                ParamName = jsonObject.optString("ParamName");
                ParamType = jsonObject.optString("ParamType");
                ParamValue = jsonObject.optString("ParamValue");

                return true;
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        public ContentValues getContentValues() {
            return null;
        }
    }
}
