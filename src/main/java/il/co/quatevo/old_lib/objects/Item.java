/*
 * Holds one item or document line for an Android client: catalog data, pricing, quantities,
 * warehouse and bin data, promotion counters and user-defined fields. Most fields are plain state
 * set through accessors or public fields. The JSON methods map that state to and from differently
 * shaped payloads: a lowercase-keyed form, a tokened request, a send-later pair, a full parse and
 * a lenient copy parse. getContentValues writes a flat set of columns for the local database.
 * ItemJSONResponse is the Gson wrapper for lists of items returned by a server.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.udf.DocumentUDFLines;
import il.co.quatevo.old_lib.objects.udf.FieldsDetails;
import il.co.quatevo.old_lib.objects.udf.FieldsValues;
import il.co.quatevo.old_lib.saved_documents.SavedDocument;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable lets the whole line, with its nested objects, be passed or stored as one value, and
 * IContentValue lets saved-document code ask it for database columns.
 */
public class Item implements Serializable, SavedDocument.IContentValue {

    /**
     * Row kinds kept in rowType; rowType has no initializer, so getRowType returns null until
     * setRowType is called.
     */
    public enum ItemKind {
        ITEM,
        TEXT,
        SUM
    }


    /**
     * Set with ItemGroupId by the two-argument constructor, marking a row that stands for a group
     * heading rather than a sellable item.
     */
    public boolean isSection;
    private ItemKind rowType;
    public String ItemGroupId;
    public boolean isPODSelected;
    public boolean isCopyTo = false;
    private double discountPrecent;
    private double currencyRate;
    private double saleQuantity;
    /**
     * This field and the next two start as fresh objects, so their getters return non-null until a
     * setter replaces them.
     */
    private InventoryObject inventoryObj = new InventoryObject();
    private UnitsOfMeasurementList unitMeasure = new UnitsOfMeasurementList();
    private BPItemSpecialPrices specialPrice = new BPItemSpecialPrices();
    /**
     * Unlike binAllocationIn and binAllocationOut, this list and binAllocation start null, so
     * readers must check before iterating.
     */
    private List<DocumentUDFLines> udfObjects;
    private String currency;
    private double lastPrice;
    private boolean history;
    private int lineNum;
    private int getIdInPromote;
    private int usedInPromote;
    public double PackFactor;

    private String binLocation;
    private List<BinAllocation> binAllocation;
    public int AtcEntry;
    private FieldsValues fieldsValues;
    private FieldsDetails fieldsDetails;
    private String LineStatus;
    private int UMEntry;
    private String whsCode;
    private String promoteFromWhichItem;
    public List<BinAllocation.In> binAllocationIn = new ArrayList<>();
    public List<BinAllocation.Out> binAllocationOut = new ArrayList<>();

    public String Wgt;
    public int WgtId;

    /**
     * Starts as a fresh object like inventoryObj, so each Item created here gets its own
     * serial-details holder.
     */
    private ItemSerialDetails itemSerialDetails = new ItemSerialDetails();

    private String fromWhsCode;
    public String ItemName;
    public String ItemCode;
    /**
     * Prices, totals and quantity are kept as strings; getItemPrice and getLineTotal parse them
     * with Double.parseDouble, so a non-numeric value throws NumberFormatException there.
     */
    public String ItemPrice;
    public String ItemBarCode;
    public String ItemImageLink;
    public String itemStoreNumber;
    public String taxCode;
    public String LineTotal;
    public String Quantity;
    public String PriceListCode;
    public String SubTotal;
    public String LineType;
    public String LineText;
    public String ItemType;
    public String Prprty;
    public boolean SN;
    public boolean selected;
    public boolean BC;
    public String ItemFName;
    /**
     * parcelJSONObjectFromDocumentCopy fills this from the "ItemPrice" key, while ItemPrice itself
     * gets "PriceBefDi".
     */
    private String itemNetoPrice;
    private boolean newImage = false;
    public int AftLineNum;
    public int BaseEntry;
    public int BaseLine;
    public int BaseType;
    public boolean isSpecialLine = false;
    public long _id;
    private boolean IsTargetDraft;
    private String project;
    private String OcrCode;
    private List<ItemHistory> itemHistoryList;
    private List<MeasureUnit> measureUnitList;
    private Inventory allWarehousesInventory;
    public String mPODBoxCode;

    private String FreeTxt;

    public double QtyPerPackage;

    public ItemKind getRowType() {
        return rowType;
    }

    public void setRowType(ItemKind rowType) {
        this.rowType = rowType;
    }

    public Item(String itemCode){
        this.ItemCode = itemCode;
    }

    public Item(){
    }

    /**
     * Used for section rows: only the group id and the section flag are set, and every other field
     * keeps its default.
     */
    public Item(String itemGroupId, boolean isSection){
        ItemGroupId = itemGroupId;
        this.isSection = isSection;
    }


    public int getGetIdInPromote() {
        return getIdInPromote;
    }

    public void setGetIdInPromote(int getIdInPromote) {
        this.getIdInPromote = getIdInPromote;
    }

    public int getUsedInPromote() {
        return usedInPromote;
    }

    public void setUsedInPromote(int usedInPromote) {
        this.usedInPromote = usedInPromote;
    }

    public FieldsValues getFieldsValues() {
        return fieldsValues;
    }

    public void setFieldsValues(FieldsValues fieldsValues) {
        this.fieldsValues = fieldsValues;
    }

    public FieldsDetails getFieldsDetails() {
        return fieldsDetails;
    }

    public void setFieldsDetails(FieldsDetails fieldsDetails) {
        this.fieldsDetails = fieldsDetails;
    }

    public String getBinLocation() {
        return binLocation;
    }

    /**
     * Writes binLocation, the value getBinLocation returns, despite the differing names.
     */
    public void setBinCode(String binLocation) {
        this.binLocation = binLocation;
    }

    public List<BinAllocation> getBinAllocationList() {
        return binAllocation;
    }

    public void setBinAllocationList(List<BinAllocation> binAllocation) {
        this.binAllocation = binAllocation;
    }

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public BPItemSpecialPrices getSpecialPrice() {
        return specialPrice;
    }

    public void setSpecialPrice(BPItemSpecialPrices specialPrice) {
        this.specialPrice = specialPrice;
    }

    public boolean isHistory() {
        return history;
    }

    public void setHistory(boolean history) {
        this.history = history;
    }

    public double getLastPrice() {
        return lastPrice;
    }

    public void setLastPrice(double lastPrice) {
        this.lastPrice = lastPrice;
    }

    public double getSaleQuantity() {
        return saleQuantity;
    }

    public void setSaleQuantity(double saleQuantity) {
        this.saleQuantity = saleQuantity;
    }

    public UnitsOfMeasurementList getUnitMeasure() {
        return unitMeasure;
    }

    public void setUnitMeasure(UnitsOfMeasurementList unitMeasure) {
        this.unitMeasure = unitMeasure;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public List<DocumentUDFLines> getUdfObjects() {
        return udfObjects;
    }

    public void setUdfObjects(List<DocumentUDFLines> udfObjects) {
        this.udfObjects = udfObjects;
    }

    public int getLineNum() {
        return lineNum;
    }

    public void setLineNum(int lineNum) {
        this.lineNum = lineNum;
    }


    public InventoryObject getInventoryObj() {
        return inventoryObj;
    }

    public void setInventoryObj(InventoryObject inventoryObj) {
        this.inventoryObj = inventoryObj;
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

    /**
     * Substitutes "" only in the returned value; the field stays null, so the JSON and
     * ContentValues methods still see null.
     */
    public String getItemBarCode() {
        if (ItemBarCode == null)
            return "";
        return ItemBarCode;
    }

    public void setItemBarCode(String itemBarCode) {
        ItemBarCode = itemBarCode;
    }

    public String getItemGroupId() {
        return ItemGroupId;
    }

    public void setItemGroupId(String itemGroupId) {
        ItemGroupId = itemGroupId;
    }

    public String getItemImageLink() {
        return ItemImageLink;
    }

    public void setItemImageLink(String itemImageLink) {
        ItemImageLink = itemImageLink;
    }

    public String getItemStoreNumber() {
        return itemStoreNumber;
    }

    public void setItemStoreNumber(String itemStoreNumber) {
        this.itemStoreNumber = itemStoreNumber;
    }

    public String getTaxCode() {
        return taxCode;
    }

    public void setTaxCode(String taxCode) {
        this.taxCode = taxCode;
    }

    /**
     * Writes "0" back into LineTotal when it is null or empty, then parses and rounds through
     * Const_Lib.roundDouble. Example: after LineTotal is "", the field itself becomes "0", so a
     * later createJSONObject sends "0" rather than dropping the key.
     */
    public String getLineTotal() {
        if (LineTotal == null || LineTotal.isEmpty()) {
            LineTotal = "0";
        }
        return String.valueOf(Const_Lib.roundDouble(Double.parseDouble(LineTotal)));
    }

    public void setLineTotal(String lineTotal) {
        LineTotal = lineTotal;
    }

    public String getItemNetoPrice() {
        return itemNetoPrice;
    }

    public void setItemNetoPrice(String itemNetoPrice) {
        this.itemNetoPrice = itemNetoPrice;
    }

    /**
     * Only null is replaced by "0" here; an empty string reaches Double.parseDouble and throws
     * NumberFormatException, unlike getLineTotal, which handles both.
     */
    public String getItemPrice() {
        if (ItemPrice == null)
            ItemPrice = "0";

        return String.valueOf(Const_Lib.roundDouble(Double.parseDouble(ItemPrice)));
    }


    public void setItemPrice(String itemPrice) {
        ItemPrice = itemPrice;
    }

    /**
     * Returns the raw string without parsing or rounding, so it may be null.
     */
    public String getQuantity() {
        return Quantity;
    }

    public void setQuantity(String quantity) {
        Quantity = quantity;
    }

    public String getPriceListCode() {
        return PriceListCode;
    }

    public void setPriceListCode(String priceListCode) {
        PriceListCode = priceListCode;
    }

    public double getDiscountPrecent() {
        return discountPrecent;
    }

    public void setDiscountPrecent(double discountPrecent) {
        this.discountPrecent = discountPrecent;
    }

    public double getCurrencyRate() {
        return currencyRate;
    }

    public void setCurrencyRate(double currencyRate) {
        this.currencyRate = currencyRate;
    }

    public int getAtcEntry() {
        return AtcEntry;
    }

    public void setAtcEntry(int atcEntry) {
        AtcEntry = atcEntry;
    }

    public String getLineStatus() {
        return LineStatus;
    }

    public void setLineStatus(String lineStatus) {
        LineStatus = lineStatus;
    }

    public double getPackFactor() {
        return PackFactor;
    }

    public void setPackFactor(double packFactor) {
        PackFactor = packFactor;
    }

    public double getQtyPerPackage() {
        return QtyPerPackage;
    }

    public void setQtyPerPackage(double qtyPerPackage) {
        QtyPerPackage = qtyPerPackage;
    }


    public int getUMEntry() {
        return UMEntry;
    }

    public void setUMEntry(int UMEntry) {
        this.UMEntry = UMEntry;
    }

    public String getItemType() {
        return ItemType;
    }

    public void setItemType(String itemType) {
        ItemType = itemType;
    }

    public String getPrprty() {
        return Prprty;
    }

    public void setPrprty(String prprty) {
        Prprty = prprty;
    }

    public String getFreeTxt() {
        return FreeTxt;
    }

    public void setFreeTxt(String freeTxt) {
        FreeTxt = freeTxt;
    }

    public boolean isSN() {
        return SN;
    }

    public void setSN(boolean SN) {
        this.SN = SN;
    }

    public boolean isBC() {
        return BC;
    }

    public void setBC(boolean BC) {
        this.BC = BC;
    }

    public boolean isNewImage() {
        return newImage;
    }

    public void setNewImage(boolean newImage) {
        this.newImage = newImage;
    }

    public String getFromWhsCode() {
        return fromWhsCode;
    }

    public void setFromWhsCode(String fromWhsCode) {
        this.fromWhsCode = fromWhsCode;
    }

    public String getWhsCode() {
        return whsCode;
    }

    public void setWhsCode(String whsCode) {
        this.whsCode = whsCode;
    }

    public boolean isTargetDraft() {
        return IsTargetDraft;
    }

    public void setTargetDraft(boolean isTargetDraft) {
        IsTargetDraft = isTargetDraft;
    }

    public String getItemFName() {
        return ItemFName;
    }

    public void setItemFName(String itemFName) {
        ItemFName = itemFName;
    }

    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public String getOcrCode() {
        return OcrCode;
    }

    public void setOcrCode(String ocrCode) {
        OcrCode = ocrCode;
    }

    public List<ItemHistory> getItemHistoryList() {
        return itemHistoryList;
    }

    public void setItemHistoryList(List<ItemHistory> itemHistoryList) {
        this.itemHistoryList = itemHistoryList;
    }

    public List<MeasureUnit> getMeasureUnitList() {
        return measureUnitList;
    }

    public void setMeasureUnitList(List<MeasureUnit> measureUnitList) {
        this.measureUnitList = measureUnitList;
    }

    public Inventory getAllWarehousesInventory() {
        return allWarehousesInventory;
    }

    public void setAllWarehousesInventory(Inventory allWarehousesInventory) {
        this.allWarehousesInventory = allWarehousesInventory;
    }

    public String getPromoteFromWhichItem() {
        return promoteFromWhichItem;
    }

    public void setPromoteFromWhichItem(String promoteFromWhichItem) {
        this.promoteFromWhichItem = promoteFromWhichItem;
    }

    public ItemSerialDetails getItemSerialDetails() {
        return itemSerialDetails;
    }

    public void setItemSerialDetails(ItemSerialDetails itemSerialDetails) {
        this.itemSerialDetails = itemSerialDetails;
    }


    /**
     * Uses lowercase keys matching the names in getContentValues. On org.json, put with a null
     * value removes the key, so null fields are simply absent. JSONObject rejects NaN or infinite
     * doubles, so such a discountPrecent makes this return null.
     */
    public JSONObject createJSONObject() {
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("itemCode", ItemCode);
            jsonObject.put("itemName", ItemName);
            jsonObject.put("itemBarCode", ItemBarCode);
            jsonObject.put("itemGroupId", ItemGroupId);
            jsonObject.put("itemImageLink", ItemImageLink);
            jsonObject.put("itemStoreNumber", itemStoreNumber);
            jsonObject.put("taxCode", taxCode);
            jsonObject.put("lineTotal", LineTotal);
            jsonObject.put("itemPrice", ItemPrice);
            jsonObject.put("quantity", Quantity);
            jsonObject.put("quantity", Quantity);
            jsonObject.put("priceListCode", PriceListCode);
            jsonObject.put("AtcEntry", AtcEntry);
            jsonObject.put("discountPrecent", discountPrecent);

            return jsonObject;

        } catch (JSONException e) {
            return null;
        }

    }


    /**
     * Request body with the caller's token first. It omits quantity, line total and tax, and null
     * fields leave their keys out as in createJSONObject.
     */
    public JSONObject createRequestJSONObject(String token) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Token", token);

            jsonObject.put("ItemCode", ItemCode);
            jsonObject.put("ItemName", ItemName);
            jsonObject.put("ItemBarCode", ItemBarCode);
            jsonObject.put("ItemGroupId", ItemGroupId);
            jsonObject.put("ItemImageLink", ItemImageLink);
            jsonObject.put("ItemPrice", ItemPrice);
            jsonObject.put("PriceListCode", PriceListCode);
            jsonObject.put("AtcEntry", AtcEntry);
            jsonObject.put("discountPrecent", discountPrecent);


            return jsonObject;

        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Every getString, getDouble or getInt key is required. A missing or mistyped one throws, and
     * the method returns false. Fields assigned before the failing key keep their new values.
     * Example: a payload lacking only "WgtId" still overwrites currency through Wgt. The opt calls
     * fall back instead, with QtyPerPackage becoming 0.0 and SN, BC and IsTargetDraft becoming
     * false when absent.
     */
    public boolean parcelJSONObject(String jItem) {
        try {
            JSONObject json = new JSONObject(jItem);

            this.currency = json.getString("Currency");
            this.discountPrecent = json.getDouble("DiscountPercent");
            this.ItemCode = json.getString("ItemCode");
            this.ItemPrice = json.getString("ItemPrice");
            this.ItemName = json.getString("ItemName");
            this.ItemBarCode = json.getString("ItemBarCode");
            this.ItemGroupId = json.getString("ItemGroupId");
            this.ItemImageLink = json.getString("ItemImageLink");
            this.LineTotal = json.getString("LineTotal");
            this.Quantity = json.getString("Quantity");
            this.AtcEntry = json.getInt("AtcEntry");
            this.PriceListCode = json.getString("PriceListCode");
            this.PackFactor = json.getDouble("PackFactor");
            this.QtyPerPackage = json.optDouble("QtyPerPackage", 0.0);
            this.ItemType = json.optString("ItemType", null);
            this.Prprty = json.optString("Prprty", null);
            this.SN = json.optBoolean("SN");
            this.BC = json.optBoolean("BC");
            this.IsTargetDraft = json.optBoolean("IsTargetDraft");
            // isNull is true both for a missing key and an explicit JSON null, and either case
            // yields "" rather than null.
            this.ItemFName = !json.isNull("ItemFName") ? json.optString("ItemFName") : "";
            this.Wgt = json.getString("Wgt");
            this.WgtId = json.getInt("WgtId");

            return true;

        } catch (JSONException e) {
            return false;
        }

    }
    /**
     * Reads back the keys written by createRequestJSONObjectForSendLater, all of them required. A
     * field that was null when written had its key dropped by put, so reading that payload makes
     * getString throw and this return false. Fields before the failure stay overwritten.
     */
    public boolean parceJSONForSendLater(String jItem) {
        try {
            JSONObject json = new JSONObject(jItem);

            this.ItemCode = json.getString("ItemCode");
            this.ItemName = json.getString("ItemName");
            this.ItemPrice = json.getString("ItemPrice");
            this.LineTotal = json.getString("LineTotal");
            this.Quantity = json.getString("Quantity");
            this.discountPrecent = json.getDouble("DiscountPercent");
            this.ItemBarCode = json.getString("ItemBarCode");
            this.UMEntry = json.getInt("UMEntry");


            return true;

        } catch (JSONException e) {
            return false;
        }

    }

    /**
     * Writes the send-later form. The keys read back by parceJSONForSendLater use the same
     * spelling, including "DiscountPercent", which differs from "discountPrecent" in the other two
     * writers.
     */
    public JSONObject createRequestJSONObjectForSendLater() {
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("ItemCode", ItemCode);
            jsonObject.put("ItemName", ItemName);
            jsonObject.put("ItemBarCode", ItemBarCode);
            jsonObject.put("ItemGroupId", ItemGroupId);
            jsonObject.put("ItemImageLink", ItemImageLink);
            jsonObject.put("ItemPrice", ItemPrice);
            jsonObject.put("PriceListCode", PriceListCode);
            jsonObject.put("AtcEntry", AtcEntry);
            jsonObject.put("DiscountPercent", discountPrecent);
            jsonObject.put("LineTotal", LineTotal);
            jsonObject.put("Quantity", Quantity);
            jsonObject.put("UMEntry", UMEntry);


            return jsonObject;

        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Lenient parse for copying lines from another document. Each key is applied only if present,
     * so absent keys keep the item's current values. A present key of the wrong type still throws
     * and returns false, leaving the earlier assignments in place.
     */
    public boolean parcelJSONObjectFromDocumentCopy(String jItem) {
        try {
            JSONObject json = new JSONObject(jItem);

            if (json.has("ItemCode"))
                this.ItemCode = json.getString("ItemCode");

            if (json.has("ItemName"))
                this.ItemName = json.getString("ItemName");

            if (json.has("ItemBarCode"))
                this.ItemBarCode = json.getString("ItemBarCode");

            if (json.has("ItemGroupId"))
                this.ItemGroupId = json.getString("ItemGroupId");

            if (json.has("ItemImageLink"))
                this.ItemImageLink = json.getString("ItemImageLink");

            if (json.has("TaxCode"))
                this.taxCode = json.getString("TaxCode");

            if (json.has("LineTotal"))
                this.LineTotal = json.getString("LineTotal");

            // The copy source gives the price before discount as PriceBefDi, stored as ItemPrice,
            // while its ItemPrice goes to itemNetoPrice.
            if (json.has("PriceBefDi"))
                this.ItemPrice = json.getString("PriceBefDi");

            if (json.has("Quantity"))
                this.Quantity = json.getString("Quantity");

            if (json.has("AtcEntry"))
                this.AtcEntry = json.getInt("AtcEntry");

            if (json.has("PriceListCode"))
                this.PriceListCode = json.getString("PriceListCode");

            if (json.has("Currency"))
                this.currency = json.getString("Currency");

            if (json.has("DiscountPercent"))
                this.discountPrecent = json.getDouble("DiscountPercent");

            if (json.has("ItemPrice"))
                this.itemNetoPrice = json.getString("ItemPrice");

            if (json.has("Rate"))
                this.currencyRate = json.getDouble("Rate");

            if (json.has("LineNum"))
                this.lineNum = json.getInt("LineNum");

            if (json.has("LineStatus"))
                this.LineStatus = json.getString("LineStatus");

            if (json.has("PackFactor"))
                this.PackFactor = json.getDouble("PackFactor");

            if (json.has("FreeTxt"))
                this.FreeTxt = json.getString("FreeTxt");

            // The only unconditional assignment here: a missing key resets IsTargetDraft to false
            // instead of keeping the previous value.
            this.IsTargetDraft = json.optBoolean("IsTargetDraft");


            return true;

        } catch (JSONException e) {
            return false;
        }

    }

    /**
     * Flattens the item into the column names the local table uses. AtcEntry is stored under
     * "attachmentEntry", and SN and BC go in as Boolean values. Discount, currency, line number
     * and price-list details beyond PriceListCode are not written, so rows read back lack them.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("itemCode", ItemCode);
        values.put("itemName", ItemName);
        values.put("itemBarCode", ItemBarCode);
        values.put("itemGroupId", ItemGroupId);
        values.put("itemImageLink", ItemImageLink);
        values.put("itemStoreNumber", itemStoreNumber);
        values.put("taxCode", taxCode);
        values.put("lineTotal", LineTotal);
        values.put("itemPrice", ItemPrice);
        values.put("quantity", Quantity);
        values.put("attachmentEntry", AtcEntry);
        values.put("PriceListCode", PriceListCode);
        values.put("pack_factor", PackFactor);
        values.put("qnt_per_package", QtyPerPackage);
        values.put("item_type", ItemType);
        values.put("property", Prprty);
        values.put("sn", SN);
        values.put("bc", BC);
        values.put("item_f_name", ItemFName);
        // A null weight becomes "0" so the column never receives null from this method.
        values.put("weight", Wgt != null ? Wgt : "0");
        values.put("weight_id", WgtId);


        return values;
    }

    /**
     * Builds a new Item holding a subset of fields: codes, names, totals, prices, quantity, price
     * list, discount, attachment entry and line number. Strings are copied only when non-null, so
     * the copy keeps its own defaults otherwise. Currency, rate, pack data, weight and bins are
     * not copied, and the copy gets fresh default nested objects from the field initializers. Any
     * exception is swallowed and the partly filled copy is still returned.
     */
    public Item createCopy() {
        Item item = new Item();
        try {
            if (ItemCode != null)
                item.setItemCode(ItemCode);
            if (ItemName != null)
                item.setItemName(ItemName);
            if (ItemBarCode != null)
                item.setItemBarCode(ItemBarCode);
            if (ItemGroupId != null)
                item.setItemGroupId(ItemGroupId);
            if (ItemImageLink != null)
                item.setItemImageLink(ItemImageLink);
            if (itemStoreNumber != null)
                item.setItemStoreNumber(itemStoreNumber);
            if (taxCode != null)
                item.setTaxCode(taxCode);
            if (LineTotal != null)
                item.setLineTotal(LineTotal);
            item.setLineNum(lineNum);
            if (ItemPrice != null)
                item.setItemPrice(ItemPrice);
            if (itemNetoPrice != null)
                item.setItemNetoPrice(itemNetoPrice);
            if (Quantity != null)
                item.setQuantity(Quantity);
            if (PriceListCode != null)
                item.setPriceListCode(PriceListCode);
            item.setDiscountPrecent(discountPrecent);
            item.setAtcEntry(AtcEntry);
        } catch (Exception e) {
        }
        return item;
    }

    /**
     * Gson maps the three top-level keys named in the annotations, and any key absent from the
     * response leaves its getter returning null. Item elements are mapped by field name, so server
     * keys must match spellings such as ItemCode or Prprty exactly.
     */
    public static class ItemJSONResponse implements Serializable {

        @SerializedName("ItemsList")
        private List<Item> items;
        @SerializedName("PrprtysList")
        private List<Property> propertyList;
        @SerializedName("Error")
        private ErrorObject.Error error;

        public List<Item> getItemList() {
            return items;
        }

        public List<Property> getPropertyList() {
            return propertyList;
        }

        public ErrorObject.Error getError() {
            return error;
        }

    }

    /**
     * Name on the first line and code on the second; a null field prints as the text "null".
     */
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append(ItemName);
        b.append("\n");
        b.append(ItemCode);
        return b.toString();
    }
}
