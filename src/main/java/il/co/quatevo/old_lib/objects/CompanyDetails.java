/*
 * Company header data: name, address, tax id, phone and fax. It is copied to and from JSON under
 * the same five keys. Output from createJSONObject fed back into parcelJSONObject restores the
 * fields only when all five were non-null, because a null value leaves its key out and parsing
 * requires every key.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyDetails extends ESObject {

    //region Members
    private String CompnyName;
    private String CompnyAddr;
    private String TaxIdNum;
    private String Phone1;
    private String Fax;

    public String getCompnyName() {
        return CompnyName;
    }

    public void setCompnyName(String compnyName) {
        CompnyName = compnyName;
    }

    public String getCompnyAddr() {
        return CompnyAddr;
    }

    public void setCompnyAddr(String compnyAddr) {
        CompnyAddr = compnyAddr;
    }

    public String getTaxIdNum() {
        return TaxIdNum;
    }

    public void setTaxIdNum(String taxIdNum) {
        TaxIdNum = taxIdNum;
    }

    public String getPhone1() {
        return Phone1;
    }

    public void setPhone1(String phone1) {
        Phone1 = phone1;
    }

    public String getFax() {
        return Fax;
    }

    public void setFax(String fax) {
        Fax = fax;
    }
    //endregion

    @Override
    public JSONObject createJSONObject() {
        // A null field leaves its key out of the object. If put throws, the method returns null
        // instead of a partial object.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("CompnyName",  CompnyName);
            jsonObject.put("CompnyAddr",  CompnyAddr);
            jsonObject.put("TaxIdNum",    TaxIdNum);
            jsonObject.put("Phone1",      Phone1);
            jsonObject.put("Fax",         Fax);
            return jsonObject;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public boolean parcelJSONObject(String jsonString) {
        // All five keys are required, and true is returned only after every one is read. A failure
        // returns false without a trace and keeps the fields read before it. For example, a
        // missing Fax leaves the first four fields already replaced.
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            CompnyName = jsonObject.getString("CompnyName");
            CompnyAddr = jsonObject.getString("CompnyAddr");
            TaxIdNum   = jsonObject.getString("TaxIdNum");
            Phone1     = jsonObject.getString("Phone1");
            Fax        = jsonObject.getString("Fax");
        } catch (JSONException e) {
            return false;
        }
        return  true;
    }

    @Override
    public ContentValues getContentValues() {
        return null;
    }
}
