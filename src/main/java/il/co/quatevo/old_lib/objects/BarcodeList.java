/*
 * Links a barcode string to an item code. There are three ways to fill one: parcelJSONObject from
 * a JSON string, the Builder, or Gson through BarcodeJsonResponse. getContentValues writes the two
 * strings as a two-column row.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BarcodeList implements Serializable {
    public String Barcodes;
    public String ItemCode;
    public int _id;

    public BarcodeList() {
    }

    public BarcodeList(String barcodes, String itemCode) {
        Barcodes = barcodes;
        ItemCode = itemCode;
    }

    public String getBarcodes() {
        return Barcodes;
    }

    public void setBarcodes(String barcodes) {
        Barcodes = barcodes;
    }

    public String getItemCode() {
        return ItemCode;
    }

    public void setItemCode(String itemCode) {
        ItemCode = itemCode;
    }

    /**
     * optString turns a missing key into "" rather than null. Only malformed JSON throws; that is
     * printed and the method returns false. Otherwise it returns true.
     */
    public boolean parcelJSONObject(String jsonString){
        try
        {
            JSONObject jsonObj = new JSONObject(jsonString);
            Barcodes = jsonObj.optString("Barcodes");
            ItemCode = jsonObj.optString("ItemCode");
        }
        catch(JSONException e)
        {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        // The column names here, barcode and itemCode, differ from the JSON keys Barcodes and
        // ItemCode that parcelJSONObject reads.
        values.put("barcode",      Barcodes);
        values.put("itemCode",      ItemCode);
        return values;
    }

    public JSONObject createJSONObject(){
        return null;
    }

    /**
     * Has no constructor arguments or setters, so its fields are filled only by Gson reflection.
     * Gson maps BarcodesList and Error by the annotations, and fills each element's Barcodes and
     * ItemCode by their Java field names, since those fields carry no annotation.
     */
    public static class BarcodeJsonResponse {
        @SerializedName("BarcodesList")
        private List<BarcodeList> barcodeLists;
        @SerializedName("Error")
        private ErrorObject.Error error;

        public List<BarcodeList> getBarcodeLists() {
            return barcodeLists;
        }

        public ErrorObject.Error getError() {
            return error;
        }
    }

    /**
     * Each call writes into the single instance created by the constructor. build returns that
     * same instance, so calling barcode or itemCode after build still changes the object already
     * returned.
     */
    public static class Builder {
        private BarcodeList barcodeList;

        public Builder() {
            barcodeList = new BarcodeList();
        }

        public Builder barcode(String barcode) {
            barcodeList.Barcodes = barcode;
            return this;
        }

        public Builder itemCode(String itemCode) {
            barcodeList.ItemCode = itemCode;
            return this;
        }

        public BarcodeList build() {
            return barcodeList;
        }
    }
}
