/*
 * Holds one row of an item's document history: date, document type and number, price, quantity and
 * discount. It can also stand as a section header row through the Header/Section constructor.
 * parcelJSONObject fills the row from server JSON. createJSONObject and getContentValues both
 * write the same smaller set of six keys. toString renders the row as a line labelled by DocType.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemHistory extends ESObject {
    private String DocDate;
    private String CardCode;
    private String ItemCode;
    private double Price;
    private int DocType; // 1 = Quotation, 2 = Order, 3 = Delivery, 4 = Invoice, 5 = Return
    private int DocNum;
    private double Quantity;
    private String ItemName;
    private double Discount;
    private double PriceBefDi;
    private String status;

    /**
     * Header and Section are set only by the constructor and setters, never from JSON, so a parsed
     * row has a null Header and Section false.
     */
    private String Header;
    private boolean Section;


    public ItemHistory() {
    }

    public ItemHistory(String header, boolean section) {
        Header = header;
        Section = section;
    }

    public double getDiscount() {
        return Discount;
    }

    public void setDiscount(double discount) {
        Discount = discount;
    }


    public double getPriceBefDi() {
        return PriceBefDi;
    }

    public void setPriceBefDi(double priceBefDi) {
        PriceBefDi = priceBefDi;
    }

    /**
     * getDocNumber and getDocNum both return the same DocNum field.
     */
    public int getDocNumber() {
        return DocNum;
    }

    public String getDocDate() {
        return DocDate;
    }

    public void setDocDate(String docDate) {
        DocDate = docDate;
    }

    public String getCardCode() {
        return CardCode;
    }

    public void setCardCode(String cardCode) {
        CardCode = cardCode;
    }

    public String getItemCode() {
        return ItemCode;
    }

    public void setItemCode(String itemCode) {
        ItemCode = itemCode;
    }

    public double getPrice() {
        return Price;
    }

    public void setPrice(double price) {
        Price = price;
    }

    public int getDocType() {
        return DocType;
    }

    public void setDocType(int docType) {
        DocType = docType;
    }

    public double getQuantity() {
        return Quantity;
    }

    public void setQuantity(double quantity) {
        Quantity = quantity;
    }

    public String getItemName() {
        return ItemName;
    }

    public void setItemName(String itemName) {
        ItemName = itemName;
    }

    public int getDocNum() {
        return DocNum;
    }

    public void setDocNum(int docNum) {
        DocNum = docNum;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getHeader() {
        return Header;
    }

    public void setHeader(String Header) {
        this.Header = Header;
    }

    public boolean isSection() {
        return Section;
    }

    public void setSection(boolean section) {
        Section = section;
    }

    /**
     * Only six fields are written; Quantity, ItemName, Discount, PriceBefDi and status are left
     * out.
     */
    @Override
    public JSONObject createJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("DocDate", DocDate);
            json.put("CardCode", CardCode);
            json.put("ItemCode", ItemCode);
            json.put("Price", Price);
            json.put("DocType", DocType);
            json.put("DocNum", DocNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public boolean parcelJSONObject(String JSONString) {
        try {
            JSONObject root = new JSONObject(JSONString);

            // optDouble with no fallback gives NaN when the key is absent. DocDate, Price, DocType
            // and DocNum use get and are required: a missing one throws and the method returns
            // false, but fields assigned before it stay changed. For example, a missing Price
            // leaves Discount, DocDate, ItemName and ItemCode already set. CardCode is never read
            // here.
            Discount = root.optDouble("Discount");
            DocDate = root.getString("DocDate");
            ItemName = root.optString("ItemName");
            ItemCode = root.optString("ItemCode");
            Price = root.getDouble("Price");
            PriceBefDi = root.optDouble("PriceBefDi");
            DocType = root.getInt("DocType");
            DocNum = root.getInt("DocNum");
            Quantity = root.optDouble("Quantity");

            // The JSON key is "Status" with a capital S, while the field is lowercase.
            status = root.optString("Status", "");

            return true;
        } catch (JSONException je) {
            return false;
        }

    }

    @Override
    public ContentValues getContentValues() {
        // These keys match the ones createJSONObject writes, so the stored row and the JSON carry
        // the same six values.
        ContentValues cv = new ContentValues();

        cv.put("DocDate", DocDate);
        cv.put("CardCode", CardCode);
        cv.put("ItemCode", ItemCode);
        cv.put("Price", Price);
        cv.put("DocType", DocType);
        cv.put("DocNum", DocNum);

        return cv;
    }

    @Override
    public String toString() {
        // A value of -1 shows only the date, and values 1 to 5 follow the type list on the field.
        // Any other value, including the default 0, gives an empty string. For example, DocType 4,
        // DocNum 17 and Price 250.0 give DocDate, the invoice label, then "17 250.0".
        switch (DocType) {
            case -1:
                return DocDate;
            case 1:
                return DocDate + " הצעת מחיר מס' " + DocNum + " " + Price;
            case 2:
                return DocDate + " הזמנה מס' " + DocNum + " " + Price;
            case 3:
                return DocDate + " ת.משלוח מס' " + DocNum + " " + Price;
            case 4:
                return DocDate + " חשבונית מס' " + DocNum + " " + Price;
            case 5:
                return DocDate + " ת.החזרה מס' " + DocNum + " " + Price;
            default:
                return "";
        }
    }
}
