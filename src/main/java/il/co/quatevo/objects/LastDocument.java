/*
 * Keeps the sales document currently being built: header values such as document type, price list,
 * card, comments and discount, plus its item lines, where each line is itself a LastDocument.
 * Header setters mirror their values into the "current_document" preferences, and init reads them
 * back together with the lines and document UDFs that LastDocumentHandler returns. addItem and
 * updateItem copy an Item into this object's line fields and then pass the object to the handler,
 * which can read the row through getContentValues. createJsonObject turns header, lines and
 * document UDFs into a JSON string, and loadJsonObjectFromSavedDocument reads that same shape back
 * into this object. Only the Activity constructor sets the preferences, handler and lists, so work
 * that touches them needs an object built that way.
 */
package il.co.quatevo.objects;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import il.co.quatevo.db.last_document.LastDocumentHandler;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.BatchNumber;
import il.co.quatevo.old_lib.objects.InventoryObject;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.objects.udf.DocumentUDF;
import il.co.quatevo.old_lib.objects.udf.DocumentUDFLines;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LastDocument {

    /**
     * Public row key, read and written directly rather than through accessors.
     */
    public int _id;

    /**
     * Null only on objects from the no-arg constructor. Most setters then skip persisting.
     * isRestorable and two of the readers open it on demand through activity.
     */
    private SharedPreferences pref;
    private Activity activity;
    private LastDocumentHandler lastDocumentHandler;
    /**
     * Written into each line's JSON entry as "db_id". loadJsonObjectFromSavedDocument does not
     * read it back.
     */
    private int db_id;
    private String itemCode;
    private String itemName;
    private String itemBarCode;
    private double itemPriceBruto;
    private double itemPriceNeto;
    private double quantity;
    private double itemDiscount;
    private double lineTotal;
    private String itemGroupId;
    private String itemImageLink;
    private String currency;
    private int documentType;
    private int priceListCode;
    private String priceListName;
    private String CardCode;
    private String CardName;
    private String CardImageLink;
    private String comments;
    private double documentDiscount;
    private String date;
    private InventoryObject inventoryObject;
    private double PackFactor;
    private String FreeTxt;
    /**
     * JSON text of the line UDFs. It is filled only when the "item_udf_in_reciept" setting is on,
     * and getContentValues does not include it.
     */
    private String udfObjectsString;
    private List<DocumentUDFLines> udfObjects;
    /**
     * Id of the saved-document row this snapshot came from. loadJsonObjectFromSavedDocument sets
     * it, and createJsonObject writes it out again.
     */
    private int saved_document_db_id;
    private int lineNum;

    public List<DocumentUDFLines> getUdfObjects() {
        return udfObjects;
    }

    public void setUdfObjects(List<DocumentUDFLines> udfObjects) {
        this.udfObjects = udfObjects;
    }

    public LastDocument() {}

    /**
     * Header values come from this object's fields and the line entries from list, so list must be
     * filled first, by init or by a load. Scalars are stored as strings.
     */
    public String createJsonObject() {

        JSONObject last_document = new JSONObject();
        try {
            Calendar calendar = Calendar.getInstance();
            // Calendar.MONTH counts from zero, hence the +1. Day and month are not zero-padded,
            // giving day/month/year text.
            String currentDate = calendar.get(Calendar.DATE) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR);
            last_document.put("saved_document_db_id", String.valueOf(saved_document_db_id));
            last_document.put("date", currentDate);
            // list must not be null here, which rules out an object built with the no-arg
            // constructor and never loaded.
            last_document.put("num_of_items", String.valueOf(list.size()));
            // String.valueOf on a null String gives the text "null". That text is what a later
            // load reads back, not a null.
            last_document.put("itemCode", String.valueOf(itemCode));
            last_document.put("itemName", String.valueOf(itemName));
            last_document.put("itemBarCode", String.valueOf(itemBarCode));
            last_document.put("itemPriceBruto", String.valueOf(itemPriceBruto));
            last_document.put("itemPriceNeto", String.valueOf(itemPriceNeto));
            last_document.put("quantity", String.valueOf(quantity));
            // The header discount uses the key "discount", while each line uses "item_discount".
            // The load method reads each under its own key.
            last_document.put("discount", String.valueOf(itemDiscount));
            last_document.put("lineTotal", String.valueOf(lineTotal));
            last_document.put("itemGroupId", String.valueOf(itemGroupId));
            last_document.put("itemImageLink", String.valueOf(itemImageLink));
            last_document.put("documentType", String.valueOf(documentType));
            last_document.put("priceListCode", String.valueOf(priceListCode));
            last_document.put("priceListName", String.valueOf(priceListName));
            last_document.put("CardCode", String.valueOf(CardCode));
            last_document.put("CardName", String.valueOf(CardName));
            last_document.put("CardImageLink", String.valueOf(CardImageLink));
            last_document.put("comments", String.valueOf(comments));
            // Each element of list becomes one entry, built from that line object's own fields
            // rather than from the header.
            JSONArray list_json = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                JSONObject item_json = new JSONObject();
                item_json.put("db_id", String.valueOf(list.get(i).getDb_id()));
                item_json.put("itemCode", String.valueOf(list.get(i).getItemCode()));
                item_json.put("itemName", String.valueOf(list.get(i).getItemName()));
                item_json.put("itemBarCode", String.valueOf(list.get(i).getItemBarCode()));
                // Put without String.valueOf, so a null currency leaves the key out instead of
                // storing the text "null".
                item_json.put("currency", list.get(i).getCurrency());
                item_json.put("itemPriceBruto", String.valueOf(list.get(i).getItemPriceBruto()));
                item_json.put("itemPriceNeto", String.valueOf(list.get(i).getItemPriceNeto()));
                item_json.put("quantity", String.valueOf(list.get(i).getQuantity()));
                item_json.put("item_discount", String.valueOf(list.get(i).getItemDiscount()));
                item_json.put("lineTotal", String.valueOf(list.get(i).getLineTotal()));
                item_json.put("itemGroupId", String.valueOf(list.get(i).getItemGroupId()));
                item_json.put("itemImageLink", String.valueOf(list.get(i).getItemImageLink()));
                item_json.put("priceListCode", String.valueOf(list.get(i).getPriceListCode()));
                item_json.put("priceListName", String.valueOf(list.get(i).getPriceListName()));
                item_json.put("CardCode", String.valueOf(list.get(i).getCardCode()));
                item_json.put("CardName", String.valueOf(list.get(i).getCardName()));
                item_json.put("CardImageLink", String.valueOf(list.get(i).getCardImageLink()));
                item_json.put("comments", String.valueOf(list.get(i).getComments()));
                // A line without UDFs gets no "udf_item_list" key, and the load method checks for
                // that key with has. Keys here are capitalised, matching get_item_udf.
                if (list.get(i).getUdfObjects() != null) {
                    JSONArray item_udf_list = new JSONArray();
                    for (int j = 0; j < list.get(i).getUdfObjects().size(); j++) {
                        JSONObject item_udf = new JSONObject();

                        item_udf.put("DefaultValue", list.get(i).getUdfObjects().get(j).getDefaultValue());
                        item_udf.put("Description", list.get(i).getUdfObjects().get(j).getDescription());
                        item_udf.put("FieldID", list.get(i).getUdfObjects().get(j).getFieldID());
                        item_udf.put("Name", list.get(i).getUdfObjects().get(j).getName());
                        item_udf.put("Table", list.get(i).getUdfObjects().get(j).getTable());
                        item_udf.put("Type", list.get(i).getUdfObjects().get(j).getType());
                        item_udf.put("LineNum", list.get(i).getUdfObjects().get(j).getLineNum());
                        item_udf_list.put(item_udf);
                    }
                    item_json.put("udf_item_list", item_udf_list);
                }
                list_json.put(item_json);
            }
            last_document.put("Item_list", list_json);

            // Document-level UDFs use snake_case keys and are left out when the list is empty. The
            // load method reads the array with optJSONArray, so its absence simply means none.
            if (udf_list != null && !udf_list.isEmpty()) {
                JSONArray udf_list_json = new JSONArray();
                for (int i = 0; i < udf_list.size(); i++) {
                    JSONObject udf_json = new JSONObject();

                    udf_json.put("default_value", udf_list.get(i).getDefaultValue());
                    udf_json.put("description", udf_list.get(i).getDescription());
                    udf_json.put("field_id", udf_list.get(i).getFieldID());
                    udf_json.put("name", udf_list.get(i).getName());
                    udf_json.put("table_db", udf_list.get(i).getTable());
                    udf_json.put("type", udf_list.get(i).getType());

                    udf_list_json.put(udf_json);
                }
                last_document.put("Udf_list", udf_list_json);
            }

        } catch (JSONException e) {

        }
        // A JSONException cuts the building short, and whatever was put so far is still returned
        // as the string.
        return last_document.toString();
    }

    /**
     * Expects a wrapper whose "saved_document" value is the string made by createJsonObject. Lines
     * and UDFs are appended to list and udf_list, not swapped in, so both must exist already. A
     * JSONException returns false, and fields or lines set before it stay set. A number that fails
     * to parse throws NumberFormatException, which is not caught here.
     */
    public boolean loadJsonObjectFromSavedDocument(JSONObject saved_document, int db_id) {
        try {
            String saved_document_as_string = saved_document.getString("saved_document");
            JSONObject saved_document_as_json = new JSONObject(saved_document_as_string);
            saved_document_as_json.put("saved_document_db_id", db_id);
            saved_document_db_id = db_id;

            // The stored date is kept as is, not replaced with today's date.
            date = saved_document_as_json.getString("date");
            itemCode = saved_document_as_json.getString("itemCode");
            itemName = saved_document_as_json.getString("itemName");
            itemBarCode = saved_document_as_json.getString("itemBarCode");
            itemPriceBruto = Double.parseDouble(saved_document_as_json.getString("itemPriceBruto"));
            itemPriceNeto = Double.parseDouble(saved_document_as_json.getString("itemPriceNeto"));
            quantity = Double.parseDouble(saved_document_as_json.getString("quantity"));
            itemDiscount = Double.parseDouble(saved_document_as_json.getString("discount"));
            lineTotal = Double.parseDouble(saved_document_as_json.getString("lineTotal"));
            itemGroupId = saved_document_as_json.getString("itemGroupId");
            itemImageLink = saved_document_as_json.getString("itemImageLink");
            documentType = Integer.parseInt(saved_document_as_json.getString("documentType"));
            // setDocumentType writes "document_type" through activity, so this path needs an
            // object built with the Activity constructor.
            setDocumentType(documentType);
            priceListCode = Integer.parseInt(saved_document_as_json.getString("priceListCode"));
            priceListName = saved_document_as_json.getString("priceListName");
            CardCode = saved_document_as_json.getString("CardCode");
            CardName = saved_document_as_json.getString("CardName");
            CardImageLink = saved_document_as_json.getString("CardImageLink");
            comments = saved_document_as_json.getString("comments");
            JSONArray list_json = saved_document_as_json.getJSONArray("Item_list");
            JSONArray Udf_list_json = saved_document_as_json.optJSONArray("Udf_list");
            JSONArray udf_item_list_json = saved_document_as_json.optJSONArray("udf_item_list");
            for (int i = 0; i < list_json.length(); i++) {

                JSONObject item = list_json.getJSONObject(i);
                // Each line is made with the no-arg constructor, so its pref is null. Its setters
                // for price list, card and comments therefore change only that line and leave the
                // header preferences alone.
                LastDocument last_document = new LastDocument();
                last_document.setItemCode(item.getString("itemCode"));
                last_document.setItemName(item.getString("itemName"));
                last_document.setItemBarCode(item.getString("itemBarCode"));
                last_document.setCurrency(item.getString("currency"));
                last_document.setItemPriceBruto(Double.parseDouble(item.getString("itemPriceBruto")));
                last_document.setItemPriceNeto(Double.parseDouble(item.getString("itemPriceNeto")));
                last_document.setQuantity(Double.parseDouble(item.getString("quantity")));
                last_document.setItemDiscount(Double.parseDouble(item.getString("item_discount")));
                // setLineTotal rounds through Const_Lib.roundDouble, so a reloaded line total may
                // differ from the stored text.
                last_document.setLineTotal(Double.parseDouble(item.getString("lineTotal")));
                last_document.setItemGroupId(item.getString("itemGroupId"));
                last_document.setItemImageLink(item.getString("itemImageLink"));
                last_document.setPriceListCode(Integer.parseInt(item.getString("priceListCode")));
                last_document.setPriceListName(item.getString("priceListName"));
                last_document.setCardCode(item.getString("CardCode"));
                last_document.setCardName(item.getString("CardName"));
                last_document.setCardImageLink(item.getString("CardImageLink"));
                last_document.setComments(item.getString("comments"));

                // Each element's JSON text goes to DocumentUDFLines.parcelJSONObject, which
                // receives the capitalised keys that createJsonObject wrote.
                if (item.has("udf_item_list")) {
                    JSONArray udf_item_list = item.getJSONArray("udf_item_list");
                    udfObjects = new ArrayList<>();

                    for (int j = 0; j < udf_item_list.length(); j++) {
                        DocumentUDFLines docUdfLines = new DocumentUDFLines();
                        docUdfLines.parcelJSONObject(udf_item_list.get(j).toString());
                        udfObjects.add(docUdfLines);
                        last_document.setUdfObjects(udfObjects);
                    }
                }
                list.add(last_document);
            }

            // field_id is read with getInt. The JSON library converts a numeric string here, but
            // non-numeric text throws and makes the method return false.
            if (Udf_list_json != null) {
                for (int i = 0; i < Udf_list_json.length(); i++) {
                    JSONObject udf_json = Udf_list_json.getJSONObject(i);
                    DocumentUDF uDfobject = new DocumentUDF();

                    uDfobject.setDefaultValue(udf_json.getString("default_value"));
                    uDfobject.setDescription(udf_json.getString("description"));
                    uDfobject.setFieldID(udf_json.getInt("field_id"));
                    uDfobject.setName(udf_json.getString("name"));
                    uDfobject.setTable(udf_json.getString("table_db"));
                    uDfobject.setType(udf_json.getString("type"));

                    udf_list.add(uDfobject);
                }
            }
            return true;
        } catch (JSONException e) {

        }
        return false;
    }

    public double getDocumentDiscount() {
        return documentDiscount;
    }

    /**
     * Stored as text under "document_discount". init parses it back with Double.parseDouble,
     * defaulting to "0".
     */
    public void setDocumentDiscount(double documentDiscount) {
        this.documentDiscount = documentDiscount;
        if (pref != null) {
            SharedPreferences.Editor preferencesEditor = pref.edit();
            preferencesEditor.putString("document_discount", String.valueOf(documentDiscount));
            preferencesEditor.apply();
        }
    }

    /**
     * Defaults to false when the flag was never written or was removed by clearLastDocument. If
     * pref is null, activity must be set.
     */
    public boolean isRestorable() {
        if (pref == null) {
            pref = this.activity.getSharedPreferences("current_document", Context.MODE_PRIVATE);
        }
        return pref.getBoolean("restorable", false);
    }

    /**
     * Does nothing on an object without preferences, such as a line made by the no-arg
     * constructor.
     */
    public void setRestorable(boolean restorable) {
        if (pref != null) {
            SharedPreferences.Editor preferencesEditor = pref.edit();
            preferencesEditor.putBoolean("restorable", restorable);
            preferencesEditor.apply();
        }
    }

    public int getLineNum() {
        return lineNum;
    }

    public void setLineNum(int lineNum) {
        this.lineNum = lineNum;
    }

    /**
     * Opens the same "current_document" preferences that every header setter and reader uses, and
     * creates empty lists so createJsonObject and the load method work before init runs.
     */
    public LastDocument(Activity activity) {
        this.activity = activity;
        pref = this.activity.getSharedPreferences("current_document", Context.MODE_PRIVATE);
        lastDocumentHandler = new LastDocumentHandler(this.activity);
        list = new ArrayList<>();
        udf_list = new ArrayList<>();
    }

    public int getSaved_document_db_id() {
        return saved_document_db_id;
    }

    public void setSaved_document_db_id(int saved_document_db_id) {
        this.saved_document_db_id = saved_document_db_id;
    }

    public int getDb_id() {
        return db_id;
    }

    public void setDb_id(int db_id) {
        this.db_id = db_id;
    }

    public String getItemCode() {
        return itemCode;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemBarCode() {
        return itemBarCode;
    }

    public void setItemBarCode(String itemBarCode) {
        this.itemBarCode = itemBarCode;
    }

    public String getItemImageLink() {
        return itemImageLink;
    }

    public void setItemImageLink(String itemImageLink) {
        this.itemImageLink = itemImageLink;
    }

    public double getItemPriceBruto() {
        return itemPriceBruto;
    }

    public void setItemPriceBruto(double itemPriceBruto) {
        this.itemPriceBruto = itemPriceBruto;
    }

    public double getItemPriceNeto() {
        return itemPriceNeto;
    }

    public void setItemPriceNeto(double itemPriceNeto) {
        this.itemPriceNeto = itemPriceNeto;
    }

    public double getQuantity() {
        return quantity;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public double getItemDiscount() {
        return itemDiscount;
    }

    public double getPackFactor() {
        return PackFactor;
    }

    public void setPackFactor(double packFactor) {
        PackFactor = packFactor;
    }

    public String getFreeTxt() {
        return FreeTxt;
    }

    public void setFreeTxt(String freeTxt) {
        FreeTxt = freeTxt;
    }

    public void setItemDiscount(double itemDiscount) {
        this.itemDiscount = itemDiscount;
    }

    public double getLineTotal() {
        return lineTotal;
    }

    /**
     * Every line total passes through this rounding, whether it comes from addItem, updateItem or
     * a load.
     */
    public void setLineTotal(double lineTotal) {
        this.lineTotal = Const_Lib.roundDouble(lineTotal);
    }

    public int getDocumentType() {
        return documentType;
    }

    /**
     * Unlike the other setters, this always reopens the preferences through activity. It also
     * assigns pref, so later setters on this object persist. It throws on an object with no
     * activity.
     */
    public void setDocumentType(int documentType) {
        this.documentType = documentType;
        pref = activity.getSharedPreferences("current_document", Context.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = pref.edit();
        preferencesEditor.putInt("document_type", documentType);
        preferencesEditor.apply();
    }

    public int getPriceListCode() {
        return priceListCode;
    }

    /**
     * Stored as text, so getPriceListCode_FromPrefrences returns a string that init parses with
     * Integer.parseInt.
     */
    public void setPriceListCode(int priceListCode) {
        this.priceListCode = priceListCode;
        if (pref != null) {
            SharedPreferences.Editor preferencesEditor = pref.edit();
            preferencesEditor.putString("bp_price_list_code", String.valueOf(priceListCode));
            preferencesEditor.apply();
        }

    }

    public String getPriceListName() {
        return priceListName;
    }

    public void setPriceListName(String priceListName) {
        this.priceListName = priceListName;
        if (pref != null) {
            SharedPreferences.Editor preferencesEditor = pref.edit();
            preferencesEditor.putString("bp_price_list_name", priceListName);
            preferencesEditor.apply();
        }
    }

    public String getCardCode() {
        return CardCode;
    }

    /**
     * Saved under "bp_card_code". clearLastDocument removes this key together with the other card
     * keys.
     */
    public void setCardCode(String cardCode) {
        CardCode = cardCode;
        if (pref != null) {
            SharedPreferences.Editor preferencesEditor = pref.edit();
            preferencesEditor.putString("bp_card_code", CardCode);
            preferencesEditor.apply();
        }
    }

    public String getCardName() {
        return CardName;
    }

    public void setCardName(String cardName) {
        CardName = cardName;
        if (pref != null) {
            SharedPreferences.Editor preferencesEditor = pref.edit();
            preferencesEditor.putString("bp_name", CardName);
            preferencesEditor.apply();
        }
    }

    public String getCardImageLink() {
        return CardImageLink;
    }

    /**
     * The key here is "BP_Image_link", whose case differs from the other bp_ keys. The matching
     * reader and clearLastDocument use the same spelling.
     */
    public void setCardImageLink(String cardImageLink) {
        CardImageLink = cardImageLink;
        if (pref != null) {
            SharedPreferences.Editor preferencesEditor = pref.edit();
            preferencesEditor.putString("BP_Image_link", CardImageLink);
            preferencesEditor.apply();
        }
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getComments() {
        return comments;
    }

    public String getUdfObjectsString() {
        return udfObjectsString;
    }

    public void setUdfObjectsString(String udfObjectsString) {
        this.udfObjectsString = udfObjectsString;
    }

    public void setComments(String comments) {
        this.comments = comments;
        if (pref != null) {
            SharedPreferences.Editor preferencesEditor = pref.edit();
            preferencesEditor.putString("comments", comments);
            preferencesEditor.apply();
        }
    }

    /**
     * Writes an empty string rather than removing the key, so getcomments_FromPrefrences then
     * returns "" and not null.
     */
    public void clearComments_FromPrefrences() {
        if (pref != null) {
            SharedPreferences.Editor preferencesEditor = pref.edit();
            preferencesEditor.putString("comments", "");
            preferencesEditor.apply();
        }
    }

    /**
     * Always goes through activity, whatever pref holds, and returns 0 when no type was stored.
     * clearLastDocument does not remove this key.
     */
    public int getDocumentType_FromPrefrences() {
        SharedPreferences preferences = activity.getSharedPreferences("current_document", Context.MODE_PRIVATE);// Document preferences
        return preferences.getInt("document_type", 0);
    }

    /**
     * Returns "1" when no code was stored. init passes the value to Integer.parseInt, so a stored
     * value must be numeric.
     */
    public String getPriceListCode_FromPrefrences() {
        if (pref == null) {
            pref = this.activity.getSharedPreferences("current_document", Context.MODE_PRIVATE);
        }
        return pref.getString("bp_price_list_code", "1");
    }

    public String getDocumentDiscount_FromPrefrences() {
        if (pref == null) {
            pref = this.activity.getSharedPreferences("current_document", Context.MODE_PRIVATE);
        }
        return pref.getString("document_discount", "0");
    }

    /**
     * Returns null both when pref is missing and when the key is absent, so callers cannot tell
     * these cases apart.
     */
    public String getPriceListName_FromPrefrences() {
        if (pref != null) {
            return pref.getString("bp_price_list_name", null);
        }
        return null;
    }

    public String getCardCode_FromPrefrences() {
        if (pref != null) {
            return pref.getString("bp_card_code", null);
        }
        return null;
    }

    public String getCardName_FromPrefrences() {
        if (pref != null) {
            return pref.getString("bp_name", null);
        }
        return null;
    }

    public String getCardImageLink_FromPrefrences() {
        if (pref != null) {
            return pref.getString("BP_Image_link", null);
        }
        return null;
    }

    public String getcomments_FromPrefrences() {
        if (pref != null) {
            return pref.getString("comments", null);
        }
        return null;
    }

    public String getItemGroupId() {
        return itemGroupId;
    }

    public void setItemGroupId(String itemGroupId) {
        this.itemGroupId = itemGroupId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public InventoryObject getInventoryObject() {
        return inventoryObject;
    }

    public void setInventoryObject(InventoryObject inventoryObject) {
        this.inventoryObject = inventoryObject;
    }

    /**
     * Reads the header back from preferences and replaces list and udf_list with what the handler
     * returns. The casts need the handler to return ArrayList instances. A non-numeric stored
     * price list code or discount throws NumberFormatException.
     */
    public void init() {
        documentType = getDocumentType_FromPrefrences();

        priceListCode = Integer.parseInt(getPriceListCode_FromPrefrences());
        priceListName = getPriceListName_FromPrefrences();

        CardCode = getCardCode_FromPrefrences();
        CardName = getCardName_FromPrefrences();
        CardImageLink = getCardImageLink_FromPrefrences();
        comments = getcomments_FromPrefrences();
        documentDiscount = Double.parseDouble(getDocumentDiscount_FromPrefrences());
        list = (ArrayList<LastDocument>) lastDocumentHandler.getLastDocumentItems();
        udf_list = (ArrayList<DocumentUDF>) lastDocumentHandler.getLastUdfTable();
    }

    /**
     * Each setter called here persists its value when pref is set. The price list name comes from
     * the caller, not from the card.
     */
    public void setBpCard(BPCard card, String price_list_name) {
        setPriceListCode(card.getPriceListNum());

        setPriceListName(price_list_name);

        setCardCode(card.getCardCode());

        setCardName(card.getCardName());

        setCardImageLink(card.getPicture());
    }

    /**
     * init runs first, so header fields are refreshed from preferences before the line fields are
     * set. This object is then passed to insertItemRow as the new row. When a value fails to copy
     * (a price, quantity or line total that is not a number), no row is inserted and -1 is
     * returned, as for an insert that fails. Otherwise returns the handler's insert result.
     */
    public long addItem(Item item, String item_total_discount, String itemPriceNeto) {
        this.init();
        // A new row: the key that updateItem left here would make the insert replace that line.
        _id = 0;
        try {
            setLineNum(item.getLineNum());
            setItemCode(item.getItemCode());
            setItemName(item.getItemName());
            setItemBarCode(item.getItemBarCode());
            // The default currency is written back into the caller's Item, not only into this
            // line. "ILS" is used when the setting is absent.
            if (item.getCurrency() == null || item.getCurrency().isEmpty()) {
                item.setCurrency(activity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE).getString("local_currency", "ILS"));
            }
            final String item_neto_price;
            // An empty or null net price falls back to the item price. For example, "" with item
            // price "10.5" gives 10.5 for both gross and net.
            if (itemPriceNeto == null || itemPriceNeto.equals("")) {
                item_neto_price = item.getItemPrice();
            } else {
                item_neto_price = itemPriceNeto;
            }
            setCurrency(item.getCurrency());
            setItemPriceBruto(Double.parseDouble(item.getItemPrice()));
            setItemPriceNeto(Double.parseDouble(item_neto_price));
            // A null or empty quantity becomes 0. Any other non-numeric text throws, and the catch
            // returns -1.
            setQuantity((item.getQuantity() != null && !item.getQuantity().isEmpty()) ? Double.parseDouble(item.getQuantity()) : 0);
            setItemDiscount(Double.parseDouble((item_total_discount == null || item_total_discount.isEmpty()) ? "0" : item_total_discount));
            // Only a null line total falls back to the item price. An empty string fails to parse
            // and leads to the -1 return.
            setLineTotal(Double.valueOf(item.getLineTotal() != null ? item.getLineTotal() : item.getItemPrice()));
            setItemGroupId(item.getItemGroupId());
            setItemImageLink(item.getItemImageLink());
            setPackFactor(item.getPackFactor());
            setFreeTxt(item.getFreeTxt());
            setUdfObjects(item.getUdfObjects());
            // The item's price list code replaces the header value and, since pref is set here, is
            // also saved to preferences.
            if (item.getPriceListCode() != null) {
                setPriceListCode(Integer.parseInt(item.getPriceListCode()));
            }

            // When the setting is off, udfObjectsString is not touched and keeps whatever an
            // earlier call left on this object.
            boolean is_udf_in_reciept = activity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE).getBoolean("item_udf_in_reciept", false);
            if (is_udf_in_reciept) {
                setUdfObjectsString(get_item_udf());
            }
        } catch (Exception exception) {
            return -1;
        }
        // The line fields stay on this object after the insert, and the next addItem or updateItem
        // overwrites them.
        return lastDocumentHandler.insertItemRow(this);
    }

    public void deleteItem(Item item) {
        // The row is chosen by the Item's own id, not by _id or db_id of this object.
        lastDocumentHandler.deleteItemRow(item.get_id());
    }

    /**
     * Clears the header keys and the stored lines, but leaves "document_type". pref must be
     * non-null, which holds for objects from the Activity constructor.
     */
    public void clearLastDocument() {
        SharedPreferences.Editor preferencesEditor = pref.edit();
        preferencesEditor.remove("restorable");
        preferencesEditor.remove("BP_Image_link");
        preferencesEditor.remove("bp_name");
        preferencesEditor.remove("bp_card_code");
        preferencesEditor.remove("bp_price_list_name");
        preferencesEditor.remove("bp_price_list_code");
        preferencesEditor.remove("comments");
        preferencesEditor.remove("document_discount");
        preferencesEditor.apply();
        lastDocumentHandler.clearLastDocumentTable();
    }

    /**
     * Unlike addItem, this does not run init and does not catch parse errors. The net price,
     * quantity and line total must all be numeric text, with no fallback. Group id and price list
     * code are not copied, so the row keeps whatever this object held from earlier calls.
     */
    public void updateItem(Item item, String item_discount, String itemPriceNeto) {
        setLineNum(item.getLineNum());
        setItemCode(item.getItemCode());
        setItemName(item.getItemName());
        setItemBarCode(item.getItemBarCode());
        if (item.getCurrency() == null || item.getCurrency().isEmpty()) {
            item.setCurrency(activity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE).getString("local_currency", "ILS"));
        }
        setCurrency(item.getCurrency());
        setItemPriceBruto(Double.parseDouble(item.getItemPrice()));
        setItemPriceNeto(Double.parseDouble(itemPriceNeto));
        setQuantity(Double.parseDouble(item.getQuantity()));
        setItemDiscount(Double.parseDouble((item_discount == null || item_discount.isEmpty()) ? "0" : item_discount));
        setLineTotal(Double.parseDouble(item.getLineTotal()));
        setUdfObjects(item.getUdfObjects());
        setPackFactor(item.getPackFactor());
        setFreeTxt(item.getFreeTxt());
        setItemImageLink(item.getItemImageLink());
        boolean is_udf_in_reciept = activity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE).getBoolean("item_udf_in_reciept", false);
        if (is_udf_in_reciept) {
            setUdfObjectsString(get_item_udf());
        }
        // The row is chosen by item.get_id(), and the new values come from this object through the
        // handler.
        lastDocumentHandler.updateItemRow(item.get_id(), this);
    }

    // UDF
    private ArrayList<DocumentUDF> udf_list;
    /**
     * Line objects of the document, filled by init from the handler or appended by
     * loadJsonObjectFromSavedDocument.
     */
    private ArrayList<LastDocument> list;

    public ArrayList<LastDocument> getList() {
        return list;
    }

    public ArrayList<DocumentUDF> get_udf_list() {
        return udf_list;
    }

    /**
     * Only line-level columns are written. Of the header values only the price list is written, as
     * price_list_id. "item_udf" is added only when the line has a UDF list.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("lineNum", lineNum);
        values.put("item_code", itemCode);
        values.put("item_name", itemName);
        values.put("bar_code", itemBarCode);
        values.put("currency", currency);
        values.put("item_price_bruto", itemPriceBruto);
        values.put("item_price_neto", itemPriceNeto);
        values.put("item_quantity", quantity);
        values.put("item_discount", itemDiscount);
        values.put("item_line_total", lineTotal);
        values.put("group_id", itemGroupId);
        values.put("item_image", itemImageLink);
        values.put("price_list_id", priceListCode);
        values.put("pack_factor", getPackFactor());
        values.put("free_text", getFreeTxt());
        if (udfObjects != null) {
            values.put("item_udf", get_item_udf());
        }
        return values;
    }

    /**
     * Returns "[]" when there are no UDF lines. If a put throws, the partly filled entry is still
     * appended, so the array length always matches udfObjects.
     */
    private String get_item_udf() {
        JSONArray jsonArray = new JSONArray();
        if (udfObjects != null) {
            for (int i = 0; i < udfObjects.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("DefaultValue", udfObjects.get(i).getDefaultValue());
                    jsonObject.put("Description", udfObjects.get(i).getDescription());
                    jsonObject.put("FieldID", udfObjects.get(i).getFieldID());
                    jsonObject.put("Name", udfObjects.get(i).getName());
                    jsonObject.put("Table", udfObjects.get(i).getTable());
                    jsonObject.put("Type", udfObjects.get(i).getType());
                    jsonObject.put("LineNum", udfObjects.get(i).getLineNum());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsonArray.put(jsonObject);
            }
        }
        return jsonArray.toString();
    }

    /**
     * The whole snapshot from createJsonObject goes into a single "data_array" column, so list
     * must be filled before this is called.
     */
    public ContentValues getContentValuesForSavedDocument() {
        ContentValues values = new ContentValues();
        values.put("data_array", createJsonObject());
        return values;
    }

    /**
     * The list passed in is handed to the handler, separately from this object's own udf_list
     * field.
     */
    public void save_udf_to_last_document(ArrayList<DocumentUDF> udf_list) {
        lastDocumentHandler.insertNewUdf(udf_list);
    }

    public void save_batch_num_to_last_document(ArrayList<BatchNumber> batchNumbers) {
        lastDocumentHandler.insertNewBatchNumbers(batchNumbers);
    }
}
