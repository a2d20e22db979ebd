package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A business partner's address: an entry of the server's "bpa_list" and a row of the bp_address
 * table (BPAddressDao_Impl reads and writes the public fields). The JSON keys are those that
 * objects.LocationAddress reads from the same list; that class keeps typed private fields and map
 * coordinates for the map screen, while Room needs these public text fields, so the two stay
 * apart.
 */
public class BPAddresses extends ESObject {

    public int _id;
    public String AddressId;
    public String AddressType;
    public String Block;
    public String Building;
    public String CardCode;
    public String CardName;
    public String City;
    @SerializedName("ComplexAddress")
    public String complexAddress;
    public String Country;
    @SerializedName("County")
    public String county;
    public String LineNum;
    public String Street;
    public String StreetNo;
    public String ZipCode;
    // "true" or "false"; the column is text.
    public String isDefault;

    public BPAddresses() {
    }

    /**
     * An entry that only carries a label, such as the headline of an address spinner.
     */
    public BPAddresses(String addressId) {
        AddressId = addressId;
    }

    public String getAddressId() {
        return AddressId;
    }

    public void setAddressId(String addressId) {
        AddressId = addressId;
    }

    public String getAddressType() {
        return AddressType;
    }

    public void setAddressType(String addressType) {
        AddressType = addressType;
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

    public String getCountry() {
        return Country;
    }

    public String getCounty() {
        return county;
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

    public String getZipCode() {
        return ZipCode;
    }

    public void setZipCode(String zipCode) {
        ZipCode = zipCode;
    }

    public boolean is_default() {
        return Boolean.parseBoolean(isDefault);
    }

    public void set_default(boolean isDefault) {
        this.isDefault = String.valueOf(isDefault);
    }

    /**
     * The body of BPAddressesAdd / BPAddressesUpdate ("Address").
     */
    @Override
    public JSONObject createJSONObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("AddressId", AddressId);
            object.put("AddressType", AddressType);
            object.put("Block", Block);
            object.put("Building", Building);
            object.put("CardCode", CardCode);
            object.put("CardName", CardName);
            object.put("City", City);
            object.put("Country", Country);
            object.put("County", county);
            object.put("Street", Street);
            object.put("StreetNo", StreetNo);
            object.put("ZipCode", ZipCode);
            object.put("isDefault", is_default());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * AddressId is required; other missing keys read as "" so the address lists can trim them.
     */
    @Override
    public boolean parcelJSONObject(String jsonStr) {
        try {
            JSONObject object = new JSONObject(jsonStr);
            AddressId = object.getString("AddressId");
            AddressType = object.optString("AddressType", "");
            Block = object.optString("Block", "");
            Building = object.optString("Building", "");
            CardCode = object.optString("CardCode", "");
            CardName = object.optString("CardName", "");
            City = object.optString("City", "");
            complexAddress = object.optString("ComplexAddress", "");
            Country = object.optString("Country", "");
            county = object.optString("County", "");
            LineNum = object.optString("LineNum", "");
            Street = object.optString("Street", "");
            StreetNo = object.optString("StreetNo", "");
            ZipCode = object.optString("ZipCode", "");
            isDefault = String.valueOf(object.optBoolean("isDefault", false));
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    @Override
    public ContentValues getContentValues() {
        return null;
    }

    @Override
    public String toString() {
        return AddressId;
    }
}
