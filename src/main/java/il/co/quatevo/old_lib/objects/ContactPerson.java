/*
 * Holds one contact person of a business card as public fields and converts it three ways:
 * createJSONObject(token) builds an outgoing JSON body, parcelJSONObject fills the fields from a
 * JSON string, and getContentValues produces a row for an Android ContentValues-based insert or
 * update. The JSON side and the ContentValues side spell the card keys differently, so the two
 * formats aren't interchangeable. Fields are public and also exposed through getters and setters,
 * so callers may write them either way. No method validates or copies them.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactPerson {

    /**
     * ContactCode is the only int field that reaches JSON and ContentValues; _id below is not
     * written or read by any method here.
     */
    public int ContactCode;
    public int _id;
    public String CardName;
    public String CardCode;
    public String Name;
    public String Position;
    public String Tel1;
    public String Tel2;
    public String Cellolar;
    public String E_mail;
    public String Fax;
    public String Address;
    public String Notes1;
    public String Notes2;
    public String CreateDate;
    public String UpdateDate;

    /**
     * Leaves every field at its default (0 or null); parcelJSONObject is expected to fill it
     * afterwards, as ContactPersonList does for each array element.
     */
    public ContactPerson() {
    }

    public ContactPerson(String cardName) {
        CardName = cardName;
    }

    /**
     * Takes every field but _id; cardCode comes before cardName in the parameter list, the reverse
     * of the field order, so positional calls must follow this order.
     */
    public ContactPerson(int contactCode, String cardCode, String cardName, String name, String position, String tel1, String tel2, String cellolar, String e_mail, String fax, String address, String notes1, String notes2, String createDate, String updateDate) {
        ContactCode = contactCode;
        CardCode = cardCode;
        CardName = cardName;
        Name = name;
        Position = position;
        Tel1 = tel1;
        Tel2 = tel2;
        Cellolar = cellolar;
        E_mail = e_mail;
        Fax = fax;
        Address = address;
        Notes1 = notes1;
        Notes2 = notes2;
        CreateDate = createDate;
        UpdateDate = updateDate;
    }

    public String getCardName() {
        return CardName;
    }

    public void setCardName(String cardName) {
        CardName = cardName;
    }

    public String getCardCode() {
        return CardCode;
    }

    public void setCardCode(String cardCode) {
        CardCode = cardCode;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public int getContactCode() {
        return ContactCode;
    }

    public void setContactCode(int contactCode) {
        ContactCode = contactCode;
    }

    public String getPosition() {
        return Position;
    }

    public void setPosition(String position) {
        Position = position;
    }

    public String getTel1() {
        return Tel1;
    }

    public void setTel1(String tel1) {
        Tel1 = tel1;
    }

    public String getTel2() {
        return Tel2;
    }

    public void setTel2(String tel2) {
        Tel2 = tel2;
    }

    public String getCellolar() {
        return Cellolar;
    }

    public void setCellolar(String cellolar) {
        Cellolar = cellolar;
    }

    public String getE_mail() {
        return E_mail;
    }

    public void setE_mail(String e_mail) {
        E_mail = e_mail;
    }

    public String getFax() {
        return Fax;
    }

    public void setFax(String fax) {
        Fax = fax;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getNotes1() {
        return Notes1;
    }

    public void setNotes1(String notes1) {
        Notes1 = notes1;
    }

    public String getNotes2() {
        return Notes2;
    }

    public void setNotes2(String notes2) {
        Notes2 = notes2;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(String createDate) {
        CreateDate = createDate;
    }

    public String getUpdateDate() {
        return UpdateDate;
    }

    public void setUpdateDate(String updateDate) {
        UpdateDate = updateDate;
    }

    /**
     * Builds the outgoing body with the caller's token under "Token" plus every field except _id.
     * Android's JSONObject.put removes the key when the value is null, so unset string fields are
     * omitted rather than sent as null. The catch only prints the trace, so after an exception the
     * object is returned with whatever keys were already added.
     */
    public JSONObject createJSONObject(String token) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Token", token);
            jsonObject.put("CardCode", CardCode);
            jsonObject.put("Name", Name);
            jsonObject.put("ContactCode", ContactCode);
            jsonObject.put("CardName", CardName);
            jsonObject.put("Position", Position);
            jsonObject.put("Tel1", Tel1);
            jsonObject.put("Tel2", Tel2);
            jsonObject.put("Cellolar", Cellolar);
            jsonObject.put("E_mail", E_mail);
            jsonObject.put("Fax", Fax);
            jsonObject.put("Address", Address);
            jsonObject.put("Notes1", Notes1);
            jsonObject.put("Notes2", Notes2);
            jsonObject.put("CreateDate", CreateDate);
            jsonObject.put("UpdateDate", UpdateDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Parses cnt_obj and overwrites the fields in this order; every key read must be present,
     * since getString and getInt throw JSONException on a missing key, which makes the method
     * return false. Fields assigned before the failing key keep their new values, so a false
     * result can leave the object half updated: input missing only "Tel2" sets CardCode through
     * Tel1 and then returns false.
     */
    public boolean parcelJSONObject(String cnt_obj) {

        JSONObject jsonContact;
        try {
            jsonContact = new JSONObject(cnt_obj);

            CardCode = jsonContact.getString("CardCode");
            Name = jsonContact.getString("Name");
            ContactCode = jsonContact.getInt("ContactCode");
            CardName = jsonContact.getString("CardName");
            Position = jsonContact.getString("Position");
            Tel1 = jsonContact.getString("Tel1");
            Tel2 = jsonContact.getString("Tel2");
            Cellolar = jsonContact.getString("Cellolar");
            E_mail = jsonContact.getString("E_mail");
            Fax = jsonContact.getString("Fax");
            Address = jsonContact.getString("Address");
            Fax = jsonContact.getString("Fax");
            Notes1 = jsonContact.getString("Notes1");
            Notes2 = jsonContact.getString("Notes2");
            CreateDate = jsonContact.getString("CreateDate");
            UpdateDate = jsonContact.getString("UpdateDate");

        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    /**
     * Two row keys differ from the JSON keys: CardCode is stored as "card_code" and CardName as
     * "cardName"; the rest match the JSON names. _id is not included, so no _id column is set from
     * this object.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("ContactCode", ContactCode);
        cv.put("card_code", CardCode);
        cv.put("cardName", CardName);
        cv.put("Name", Name);
        cv.put("Position", Position);
        cv.put("Tel1", Tel1);
        cv.put("Tel2", Tel2);
        cv.put("Cellolar", Cellolar);
        cv.put("E_mail", E_mail);
        cv.put("Fax", Fax);
        cv.put("Address", Address);
        cv.put("Notes1", Notes1);
        cv.put("Notes2", Notes2);
        cv.put("CreateDate", CreateDate);
        cv.put("UpdateDate", UpdateDate);
        return cv;
    }

    public JSONObject createJSONObject() {
        return null;
    }

    /**
     * Returns Name as is, so a contact with no Name gives null here.
     */
    @Override
    public String toString() {
        return Name;
    }
}
