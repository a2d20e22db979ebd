/*
 * Outgoing stock transfer request. The nested Builder fills the private fields one call at a time,
 * and createJSONObject turns the header, its lines, the per-line user-defined field values, batch
 * numbers and serial numbers into one JSON object. build() hands back the same instance the
 * setters wrote into, so lines, batchNumbers and serialNumbers must all be non-null lists before
 * serialization. Fields that are never set stay null, zero or false.
 */
package il.co.quatevo.old_lib.objects.stock_transfer;

import android.content.ContentValues;

import il.co.quatevo.old_lib.objects.BatchNumber;
import il.co.quatevo.old_lib.objects.ESObject;
import il.co.quatevo.old_lib.objects.ItemSerialDetails;
import il.co.quatevo.old_lib.objects.udf.UDF1TableMain;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stock Transfer.java
 * <p/>
 * This Class represents the StockTransfer.
 */

public class StockTransfer extends ESObject {
    /**
     * The fields are private with no getters, so they are set only through Builder and read only
     * by createJSONObject.
     */
    private String DeviceId,FCM_Token,Location,Token,Address, CardCode, CardName,Comments,
            DocDate,DocDueDate,Filler,JrnlMemo,TaxDate,ToWhsCode;
    private int CntctCode,DocNum,DocType,SlpCode;
    private boolean IsDraft;
    private List<StockTransferLines> lines;
    private List<ItemSerialDetails> serialNumbers;
    private List<BatchNumber> batchNumbers;


    @Override
    public JSONObject createJSONObject() {

        // A JSONException is caught below, and the partly filled object is still returned. A
        // NullPointerException from an unset list is not caught and reaches the caller.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("DeviceId", DeviceId);
            jsonObject.put("FCM_Token", FCM_Token);
            jsonObject.put("Location", Location);
            jsonObject.put("Token", Token);

            jsonObject.put("Address", Address);
            jsonObject.put("CardCode", CardCode);
            jsonObject.put("CardName", CardName);
            jsonObject.put("CntctCode", CntctCode);
            jsonObject.put("Comments", Comments);
            jsonObject.put("DocDate", DocDate);
            jsonObject.put("DocDueDate", DocDueDate);
            jsonObject.put("DocNum", DocNum);
            jsonObject.put("DocType", DocType);
            jsonObject.put("Filler", Filler);
            jsonObject.put("IsDraft", IsDraft);
            jsonObject.put("JrnlMemo", JrnlMemo);
            jsonObject.put("SlpCode", SlpCode);
            jsonObject.put("TaxDate", TaxDate);
            jsonObject.put("ToWhsCode", ToWhsCode);


            // Adds one JSON object per transfer line, in list order, each from the line's own
            // createJSONObject.
            JSONArray linesArray = new JSONArray();
            for (int i = 0; i < lines.size(); ++i) {
                linesArray.put(lines.get(i).createJSONObject());
            }
            jsonObject.put("Lines", linesArray);

            // Flattens the user-defined fields of all lines into one array. Only entries with a
            // non-empty default value are sent, and each is tagged with the index of its line.
            JSONArray udfArray = new JSONArray();
            for (int i = 0; i < lines.size(); ++i) {

                // Lines with a null or empty UDF list add nothing.
                if (lines.get(i).udfObjects != null && !lines.get(i).udfObjects.isEmpty()) {

                    for (int j = 0; j < lines.get(i).udfObjects.size(); j++) {

                        // getDefaultValue() must not be null here, because isEmpty() is called on
                        // it directly.
                        if (!lines.get(i).udfObjects.get(j).getDefaultValue().isEmpty()) {

                            JSONObject object = new JSONObject();
                            // with a value table, only a matching table value is sent
                            if (lines.get(i).udfObjects.get(j).getTableMainArrayList().size() > 0) {
                                for (UDF1TableMain tableMain : lines.get(i).udfObjects.get(j).getTableMainArrayList()) {
                                    // A table entry matches only when the value, the field id and
                                    // the table name all agree. The first match wins, and if none
                                    // matches, the object is sent without a DefaultValue key.
                                    if (lines.get(i).udfObjects.get(j).getDefaultValue().equals(tableMain.getFldValue())
                                            && lines.get(i).udfObjects.get(j).getFieldID() == tableMain.getFieldID()
                                            && lines.get(i).udfObjects.get(j).getTable().equals(tableMain.getTable())) {
                                        object.put("DefaultValue", tableMain.getFldValue());
                                        break;
                                    }
                                }
                            } else {
                                object.put("DefaultValue", lines.get(i).udfObjects.get(j).getDefaultValue());
                            }
                            object.put("Description", lines.get(i).udfObjects.get(j).getDescription());
                            object.put("FieldID", lines.get(i).udfObjects.get(j).getFieldID());
                            object.put("Name", lines.get(i).udfObjects.get(j).getName());
                            object.put("Table", lines.get(i).udfObjects.get(j).getTable());
                            object.put("Type", lines.get(i).udfObjects.get(j).getType());
                            // Stamps the UDF with the line's position in the list, not with the
                            // line's LineNum field; with three lines, a UDF on the third line gets
                            // LineNum 2. The UDF object itself is changed, so the stamp remains
                            // after serialization.
                            lines.get(i).udfObjects.get(j).setLineNum(i);
                            object.put("LineNum", lines.get(i).udfObjects.get(j).getLineNum());
                            udfArray.put(object);

                        }

                    }


                }
                // Written on every pass of the outer loop with the same growing array, so the
                // final value holds the UDFs of all lines. With an empty lines list, the key is
                // never written.
                jsonObject.put("udf_item_list", udfArray);

            }

            // The batch and serial arrays are built from the whole lists, not per line, and the
            // batch array goes under the key "bach_list".
            JSONArray batchArray = new JSONArray();
            for (int i = 0; i < batchNumbers.size(); ++i) {
                batchArray.put(batchNumbers.get(i).createJSONObject());
            }
            jsonObject.put("bach_list", batchArray);

            JSONArray snArray = new JSONArray();
            for (int i = 0; i < serialNumbers.size(); ++i) {
                snArray.put(serialNumbers.get(i).createJSONObject());
            }
            jsonObject.put("sn_list", snArray);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    @Override
    public boolean parcelJSONObject(String jsonObject) {
        return false;
    }

    @Override
    public ContentValues getContentValues() {
        return null;
    }

    /**
     * Fluent setter chain: each method assigns one field of the StockTransfer created in the
     * constructor and returns this, so calls can be chained.
     */
    public static class Builder {

        private StockTransfer stockTransfer;

        public Builder() {
            stockTransfer = new StockTransfer();
        }

        public Builder DeviceId(String deviceId) {
            stockTransfer.DeviceId = deviceId;
            return this;
        }

        public Builder FCM_Token(String token) {
            stockTransfer.FCM_Token = token;
            return this;
        }

        public Builder Location(String location) {
            stockTransfer.Location = location;
            return this;
        }

        public Builder Token(String token) {
            stockTransfer.Token = token;
            return this;
        }

        public Builder Address(String address) {
            stockTransfer.Address = address;
            return this;
        }

        public Builder CardCode(String code) {
            stockTransfer.CardCode = code;
            return this;
        }

        public Builder CardName(String name) {
            stockTransfer.CardName = name;
            return this;
        }

        public Builder CntctCode(int code) {
            stockTransfer.CntctCode = code;
            return this;
        }

        public Builder Comments(String comments) {
            stockTransfer.Comments = comments;
            return this;
        }

        public Builder DocDate(String DocDate) {
            stockTransfer.DocDate = DocDate;
            return this;
        }

        public Builder DocDueDate(String DocDueDate) {
            stockTransfer.DocDueDate = DocDueDate;
            return this;
        }

        public Builder DocNum(int num) {
            stockTransfer.DocNum = num;
            return this;
        }

        public Builder DocType(int type) {
            stockTransfer.DocType = type;
            return this;
        }

        public Builder Filler(String filler) {
            stockTransfer.Filler = filler;
            return this;
        }

        public Builder IsDraft(boolean isDraft) {
            stockTransfer.IsDraft = isDraft;
            return this;
        }

        public Builder JrnlMemo(String memo) {
            stockTransfer.JrnlMemo = memo;
            return this;
        }

        public Builder SlpCode(int code) {
            stockTransfer.SlpCode = code;
            return this;
        }

        public Builder TaxDate(String TaxDate) {
            stockTransfer.TaxDate = TaxDate;
            return this;
        }

        public Builder ToWhsCode(String code) {
            stockTransfer.ToWhsCode = code;
            return this;
        }

        /**
         * Stores the caller's list reference, so changes the caller makes to that list before
         * serialization show up in the JSON.
         */
        public Builder lines(List<StockTransferLines> lines) {
            stockTransfer.lines = lines;
            return this;
        }

        public Builder serialNumber(List<ItemSerialDetails> serialNumbers) {
            stockTransfer.serialNumbers = serialNumbers;
            return this;
        }

        public Builder batchNumbers(List<BatchNumber> batchNumbers) {
            stockTransfer.batchNumbers = batchNumbers;
            return this;
        }

        /**
         * Returns the same instance every time, not a copy, so setter calls made after build()
         * still change the object already handed out.
         */
        public StockTransfer build() {
            return stockTransfer;
        }
    }
}
