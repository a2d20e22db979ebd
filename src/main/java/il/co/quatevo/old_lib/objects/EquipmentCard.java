/*
 * Carries an equipment card's scalar fields (item, serial and manufacturer numbers, card code and
 * name, address, status, replacement links, technician, territory), its user-defined fields and a
 * list of service calls. createJSONObject writes the scalars plus the user-defined fields
 * flattened by getUDF. parcelJSONObject reads the same scalars back and also fills
 * bpServiceCallsLists from a BPServiceCallsList array. The two directions do not mirror each
 * other: user-defined fields are written but never read, and service calls are read but never
 * written.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import il.co.quatevo.old_lib.objects.udf.DocumentUDF;
import il.co.quatevo.old_lib.objects.udf.UDF1TableMain;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EquipmentCard extends ESObject implements Serializable {

    private int InsId;

    private String ItemCode;

    private String ItemName;

    private String SerialNumber;

    private String MnfNumber;

    private int CntctCode;

    private String Status;

    private String CardName;

    private String CardCode;

    private String City;

    private String Country;

    private String State;

    private String Street;

    private String StreetNo;

    private String Zip;

    private String Block;

    private String Building;
    private String County;

    private int Territory;
    private int ReplaceIns;
    private int ReplacedByIns;
    private int TechnitianId;

    /**
     * Serialised only by getUDF; parcelJSONObject never sets it, so it stays null until
     * setDocumentUDF is called. getUDF treats null like an empty list.
     */
    private ArrayList<DocumentUDF> documentUDF;

    /**
     * Single-letter status codes exposed as constants; nothing in this class compares them with
     * Status.
     */
    public static final String ACTIVE = "A";
    public static final String LOANED = "L";
    public static final String IN_LAB = "I";
    public static final String RETURNED = "R";
    public static final String TERMINATED = "T";

    public ArrayList<DocumentUDF> getDocumentUDF() {
        return documentUDF;
    }

    public void setDocumentUDF(ArrayList<DocumentUDF> documentUDF) {
        this.documentUDF = documentUDF;
    }

    public String getBlock() {
        return Block;
    }

    public void setBlock(String block) {
        Block = block;
    }

    public String getBuilding() {
        return Building;
    }

    public void setBuilding(String building) {
        Building = building;
    }

    public String getCardCode() {
        return CardCode;
    }

    public void setCardCode(String cardCode) {
        CardCode = cardCode;
    }

    public String getCardName() {
        return CardName;
    }

    public void setCardName(String cardName) {
        CardName = cardName;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        City = city;
    }

    public int getCntctCode() {
        return CntctCode;
    }

    public void setCntctCode(int cntctCode) {
        CntctCode = cntctCode;
    }

    public String getCountry() {
        return Country;
    }

    public void setCountry(String country) {
        Country = country;
    }

    public String getCounty() {
        return County;
    }

    public void setCounty(String county) {
        County = county;
    }

    public int getInsId() {
        return InsId;
    }

    public void setInsId(int insId) {
        InsId = insId;
    }

    public String getItemCode() {
        return ItemCode;
    }

    public void setItemCode(String itemCode) {
        ItemCode = itemCode;
    }

    public String getItemName() {
        return ItemName;
    }

    public void setItemName(String itemName) {
        ItemName = itemName;
    }

    public String getMnfNumber() {
        return MnfNumber;
    }

    public void setMnfNumber(String mnfNumber) {
        MnfNumber = mnfNumber;
    }

    public int getReplaceIns() {
        return ReplaceIns;
    }

    public void setReplaceIns(int replaceIns) {
        ReplaceIns = replaceIns;
    }

    public int getReplacedByIns() {
        return ReplacedByIns;
    }

    public void setReplacedByIns(int replacedByIns) {
        ReplacedByIns = replacedByIns;
    }

    public String getSerialNumber() {
        return SerialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        SerialNumber = serialNumber;
    }

    public String getState() {
        return State;
    }

    public void setState(String state) {
        State = state;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getStreet() {
        return Street;
    }

    public void setStreet(String street) {
        Street = street;
    }

    public String getStreetNo() {
        return StreetNo;
    }

    public void setStreetNo(String streetNo) {
        StreetNo = streetNo;
    }

    public int getTechnitianId() {
        return TechnitianId;
    }

    public void setTechnitianId(int technitianId) {
        TechnitianId = technitianId;
    }

    public int getTerritory() {
        return Territory;
    }

    public void setTerritory(int territory) {
        Territory = territory;
    }

    public String getZip() {
        return Zip;
    }

    public void setZip(String zip) {
        Zip = zip;
    }

    public ArrayList<BPServiceCallsList> getBpServiceCallsLists() {
        return bpServiceCallsLists;
    }

    public void setBpServiceCallsLists(ArrayList<BPServiceCallsList> bpServiceCallsLists) {
        this.bpServiceCallsLists = bpServiceCallsLists;
    }

    /**
     * Initialised when the object is created, even though it is declared after the accessors, so
     * parcelJSONObject can append to it at once. It is never cleared: parsing twice into one
     * object keeps the first parse's calls and adds the second's after them.
     */
    private ArrayList<BPServiceCallsList> bpServiceCallsLists = new ArrayList<>();

    /**
     * Android's JSONObject.put drops the key when the value is null, so unset String fields are
     * absent from the output, while unset ints appear as 0. A JSONException is only printed, and
     * the object built so far is returned.
     */
    @Override
    public JSONObject createJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Block", Block);
            jsonObject.put("Building", Building);
            jsonObject.put("CardCode", CardCode);
            jsonObject.put("CardName", CardName);
            jsonObject.put("City", City);
            jsonObject.put("CntctCode", CntctCode);
            jsonObject.put("Country", Country);
            jsonObject.put("County", County);
            jsonObject.put("InsId", InsId);
            jsonObject.put("ItemCode", ItemCode);
            jsonObject.put("ItemName", ItemName);
            jsonObject.put("MnfNumber", MnfNumber);
            jsonObject.put("ReplaceIns", ReplaceIns);
            jsonObject.put("ReplacedByIns", ReplacedByIns);
            jsonObject.put("SerialNumber", SerialNumber);
            jsonObject.put("State", State);
            jsonObject.put("Status", Status);
            jsonObject.put("Street", Street);
            jsonObject.put("StreetNo", StreetNo);
            jsonObject.put("TechnitianId", TechnitianId);
            jsonObject.put("Territory", Territory);
            jsonObject.put("Zip", Zip);
            // Written under the key EquipmentCardUdf; parcelJSONObject reads no such key.
            jsonObject.put("EquipmentCardUdf", getUDF());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Every scalar key is required. The first missing or mistyped one throws, and the method
     * returns false with earlier fields already overwritten and no service calls added. The
     * service-call array is optional, but inside it each of the eight keys is required per
     * element.
     */
    @Override
    public boolean parcelJSONObject(String jsonObject) {
        try {
            JSONObject json_obj = new JSONObject(jsonObject);
            this.Block = json_obj.getString("Block");
            this.Building = json_obj.getString("Building");
            this.CardCode = json_obj.getString("CardCode");
            this.CardName = json_obj.getString("CardName");
            this.City = json_obj.getString("City");
            this.CntctCode = json_obj.getInt("CntctCode");
            this.Country = json_obj.getString("Country");
            this.County = json_obj.getString("County");
            this.InsId = json_obj.getInt("InsId");
            this.ItemCode = json_obj.getString("ItemCode");
            this.ItemName = json_obj.getString("ItemName");
            this.MnfNumber = json_obj.getString("MnfNumber");
            this.ReplaceIns = json_obj.getInt("ReplaceIns");
            this.ReplacedByIns = json_obj.getInt("ReplacedByIns");
            this.SerialNumber = json_obj.getString("SerialNumber");
            this.State = json_obj.getString("State");
            this.Status = json_obj.getString("Status");
            this.Street = json_obj.getString("Street");
            this.StreetNo = json_obj.getString("StreetNo");
            this.TechnitianId = json_obj.getInt("TechnitianId");
            this.Territory = json_obj.getInt("Territory");
            this.Zip = json_obj.getString("Zip");

            // optJSONArray returns null when the key is missing or is not an array, so a card
            // without service calls still parses successfully.
            JSONArray json_arr = json_obj.optJSONArray("BPServiceCallsList");
            if (json_arr != null) {
                if (json_arr.length() > 0) {
                    for (int i = 0; i < json_arr.length(); i++) {
                        // BPServiceCallsList is an inner class, not a static one, so each new
                        // entry is tied to this card. Its fields are copied one by one, with no
                        // parse method of its own.
                        BPServiceCallsList serviceCallsList = new BPServiceCallsList();
                        serviceCallsList.CardCode = json_arr.getJSONObject(i).getString("CardCode");
                        serviceCallsList.StatusID = json_arr.getJSONObject(i).getInt("StatusID");
                        serviceCallsList.callID = json_arr.getJSONObject(i).getInt("callID");
                        serviceCallsList.createDate = json_arr.getJSONObject(i).getString("createDate");
                        serviceCallsList.custmrName = json_arr.getJSONObject(i).getString("custmrName");
                        serviceCallsList.itemCode = json_arr.getJSONObject(i).getString("itemCode");
                        serviceCallsList.itemName = json_arr.getJSONObject(i).getString("itemName");
                        serviceCallsList.subject = json_arr.getJSONObject(i).getString("subject");
                        // An exception on a later element leaves the earlier elements already
                        // appended.
                        bpServiceCallsLists.add(serviceCallsList);
                    }
                }
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Flattens each user-defined field into one JSON object holding its DefaultValue,
     * CategoryName, Description, FieldID, Name, Table and Type. The objects are collected in list
     * order; a null or empty list gives an empty array.
     */
    private JSONArray getUDF() {
        JSONArray jsonArray = new JSONArray();
        try {
            if ((documentUDF == null || documentUDF.isEmpty())) {
                return jsonArray;
            }
            for (int i = 0; i < documentUDF.size(); i++) {
                JSONObject udf = new JSONObject();
                // When the field has table entries, DefaultValue is written only if some entry has
                // the same value, field id and table. Example: default "B" with entries FldValue
                // "A" and "B" for the same field and table writes "B". If no entry matches, the
                // key is left out. The value written always equals the default, so the entries
                // only decide whether the key is present.
                if (documentUDF.get(i).getTableMainArrayList().size() > 0) {
                    // Use the table entry that matches the default value, field and table
                    for (UDF1TableMain udf1TableMain : documentUDF.get(i).getTableMainArrayList()) {
                        if (documentUDF.get(i).getDefaultValue().equals(udf1TableMain.getFldValue())) {
                            if (documentUDF.get(i).getFieldID() == udf1TableMain.getFieldID() &&
                                    documentUDF.get(i).getTable().equals(udf1TableMain.getTable())) {
                                udf.put("DefaultValue", udf1TableMain.getFldValue());
                                break;
                            }
                        }
                    }
                } else {
                    // Without table entries, the default value is written unchecked.
                    udf.put("DefaultValue", documentUDF.get(i).getDefaultValue());
                }
                udf.put("CategoryName", documentUDF.get(i).getCategoryName());
                udf.put("Description", documentUDF.get(i).getDescription());
                udf.put("FieldID", documentUDF.get(i).getFieldID());
                udf.put("Name", documentUDF.get(i).getName());
                udf.put("Table", documentUDF.get(i).getTable());
                udf.put("Type", documentUDF.get(i).getType());
                jsonArray.put(udf);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * ContentValues are not produced for equipment cards; the method returns null.
     */
    @Override
    public ContentValues getContentValues() {
        return null;
    }

    /**
     * One service call as read from the BPServiceCallsList array, with public fields filled
     * directly by parcelJSONObject.
     */
    public class BPServiceCallsList implements Serializable {
        public String CardCode;
        public int StatusID;
        public int callID;
        public String createDate;
        public String custmrName;
        public String itemCode;
        public String itemName;
        public String subject;
    }

    /**
     * Pairs a status name with its code. toString returns only the name, so rendering the object
     * as text shows the name and not the code.
     */
    public static class StatusCard implements Serializable {
        public String statusName;
        public String statusCode;

        public StatusCard(String statusName, String statusCode) {
            this.statusName = statusName;
            this.statusCode = statusCode;
        }

        @Override
        public String toString() {
            return statusName;
        }
    }
}
