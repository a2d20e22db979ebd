/*
 * Holds one address of a business partner together with its map coordinates; it fills itself from
 * JSON and turns itself into ContentValues for a database row. parcelJSONObject sets every text
 * and flag field but never the coordinates. latLng therefore has to come from the full constructor
 * or setLatLng before getContentValues is called. createJSONObject always returns null, so this
 * type is read from JSON but never written to it.
 */
package il.co.quatevo.objects;

import android.content.ContentValues;

import com.google.android.gms.maps.model.LatLng;

import il.co.quatevo.old_lib.objects.ESObject;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationAddress extends ESObject {

    private String AddressId;
    private String AddressType;
    private String Block;
    private String Building;
    private String CardCode;
    private String CardName;
    private String City;
    private String ComplexAddress;
    private String Country;
    private String County;
    private int LineNum;
    private String Street;
    private String StreetNo;
    private String ZipCode;
    private boolean isDefault;

    /**
     * Filled only by the full constructor or setLatLng; getContentValues reads latitude and
     * longitude from it without a null check.
     */
    private LatLng latLng;


    /**
     * Leaves every field empty, for use with parcelJSONObject or the setters.
     */
    public LocationAddress() {
    }

    public LocationAddress(String addressId, String addressType, String block, String building, String cardCode, String cardName, String city, String complexAddress, String country, String county, int lineNum, String street, String streetNo, String zipCode, boolean isDefault, LatLng latLng) {
        AddressId = addressId;
        AddressType = addressType;
        Block = block;
        Building = building;
        CardCode = cardCode;
        CardName = cardName;
        City = city;
        ComplexAddress = complexAddress;
        Country = country;
        County = county;
        LineNum = lineNum;
        Street = street;
        StreetNo = streetNo;
        ZipCode = zipCode;
        this.isDefault = isDefault;

        this.latLng = latLng;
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

    public String getComplexAddress() {
        return ComplexAddress;
    }

    public void setComplexAddress(String complexAddress) {
        ComplexAddress = complexAddress;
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

    public int getLineNum() {
        return LineNum;
    }

    public void setLineNum(int lineNum) {
        LineNum = lineNum;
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

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    /**
     * Always returns null, so an address cannot be serialized through this method.
     */
    @Override
    public JSONObject createJSONObject() {
        return null;
    }

    @Override
    public boolean parcelJSONObject(String jsonStr) {
        try{
            JSONObject object = new JSONObject(jsonStr);

            // Every key is required: getString throws JSONException on a missing key, and the
            // method returns false. Fields assigned before that point keep their new values.
            // Android's getString also turns numbers into strings, so a numeric AddressId is
            // accepted.
            AddressId = object.getString("AddressId");
            AddressType = object.getString("AddressType");
            Block = object.getString("Block");
            Building = object.getString("Building");
            CardCode = object.getString("CardCode");
            CardName = object.getString("CardName");
            City = object.getString("City");
            ComplexAddress = object.getString("ComplexAddress");
            Country = object.getString("Country");
            County = object.getString("County");
            // getInt accepts a number or a numeric string; a non-numeric value throws and the
            // parse fails.
            LineNum = object.getInt("LineNum");
            Street = object.getString("Street");
            StreetNo = object.getString("StreetNo");
            ZipCode = object.getString("ZipCode");
            // getBoolean accepts true or false, or those words given as strings; anything else
            // fails the parse.
            isDefault = object.getBoolean("isDefault");

            return true;

        }catch (JSONException ex) {

            // Returns false without logging, so the caller learns only that parsing failed.
            return false;

        }
    }

    @Override
    public ContentValues getContentValues() {

        // Column names mix camel case and underscores and differ from the JSON keys: JSON StreetNo
        // goes to street_no and ComplexAddress to complexAddress. They must match the table
        // exactly as written.
        ContentValues addressCV = new ContentValues();
        // A null latLng throws NullPointerException here, since parsing never sets it.
        addressCV.put("latitude", latLng.latitude);
        addressCV.put("longitude", latLng.longitude);
        addressCV.put("address_id", AddressId);
        addressCV.put("address_type", AddressType);
        addressCV.put("block", Block);
        addressCV.put("building", Building);
        addressCV.put("card_code", CardCode);
        addressCV.put("card_name", CardName);
        addressCV.put("city", City);
        addressCV.put("complexAddress", ComplexAddress);
        addressCV.put("country", Country);
        addressCV.put("county", County);
        addressCV.put("lineNum", LineNum);
        addressCV.put("street", Street);
        addressCV.put("street_no", StreetNo);
        addressCV.put("zip_code", ZipCode);
        addressCV.put("isDefault", isDefault);

        return addressCV;
    }
}
