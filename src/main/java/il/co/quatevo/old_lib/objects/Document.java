/*
 * Holds one document being edited on the device and converts it to and from the JSON exchanged
 * with a server. The constructor reads settings, permissions and an API token from shared
 * preferences. The two builders, createDocumentJSON and createDocument_CopyTo_JSON, combine that
 * state with the header fields, item lines, serial and batch lists and UDF lists. The two load
 * methods fill the same fields from a server response. sendDocument refreshes the
 * preference-derived state, builds the JSON and passes it as a string to one of three background
 * tasks, chosen by the update and modify-draft flags. Both builders remove special lines from
 * itemList as a side effect, so the item list is different after a build.
 */
package il.co.quatevo.old_lib.objects;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import il.co.quatevo.old_lib.objects.udf.DocumentUDF;
import il.co.quatevo.old_lib.objects.udf.DocumentUDFLines;
import il.co.quatevo.old_lib.objects.udf.UDF1TableMain;
import il.co.quatevo.old_lib.tasks.Task_Create_Document;
import il.co.quatevo.old_lib.tasks.Task_Doc_Draft_Modify;
import il.co.quatevo.old_lib.tasks.Task_Update_Document;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Document {

    /**
     * Public and assigned directly by callers. Only createDocumentJSON sends these two codes; the
     * copy-to builder leaves them out.
     */
    public String BillToCode;
    public String ShipToCode;

    /**
     * PickRmrk and trnspCode are sent by both builders. loadDocumentCopyLineStatus refills
     * trnspCode from TrnspCode, using 0 when the key is absent.
     */
    public String PickRmrk;
    public int trnspCode;

    /**
     * Sent as OwnerId. loadDocumentCopyLineStatus reads it with optInt, so a missing value becomes
     * 0.
     */
    public int ownerId;

    /**
     * Sent as ProjectID. When it is null the key does not appear, because org.json's put with a
     * null value removes the mapping instead of storing it.
     */
    public String projectID;

    /**
     * When true and the send_no_zero_item_quantity setting is on (its default here is true),
     * createDocumentJSON leaves out lines whose quantity parses to 0.
     */
    private boolean is_from_special_price;
    private int ContactPersonCode;
    private String NumAtCard;
    private String Address;
    private String Address2;
    private String DatePosting;
    private String DateDelivery;
    private String DocCurrency;
    private String Comment;
    private double DiscountPrecent;
    /**
     * createDocumentJSON reads the card's fields directly, so this must be set before that method
     * is called. createDocument_CopyTo_JSON checks it first and returns null when it is null or
     * has no card code.
     */
    private BPCard BPCard;
    /**
     * When null, SalesPersonCode is left out of the JSON. The load methods replace it with a new
     * SalesMan that carries only the code.
     */
    private SalesMan slp;
    /**
     * Live list of lines. It holds regular items and special lines together until a build removes
     * the special ones.
     */
    private ArrayList<Item> itemList;
    /**
     * Sent as bach_list only when non-empty. Each entry keeps its own LineNum, which the builders
     * pass through unchanged.
     */
    private ArrayList<BatchNumber> batch_number_list;
    /**
     * Header-level UDFs. Null until set or loaded from udf_list, and the builders write udf_list
     * only when this is non-null and non-empty.
     */
    private ArrayList<DocumentUDF> udfObject;
    /**
     * Sent only when greater than 0. For 0 or a negative total the builder puts null, which
     * removes the docTotalVat key.
     */
    private double docTotalVat;
    /**
     * Null unless set, or unless the default_warehouse_id setting holds something other than its
     * "00" default.
     */
    private String DefaultWarehouse;
    /**
     * Both builders take the device ID, FCM token and location from this context. They do not use
     * the Activity passed to sendDocument or to the copy-to builder.
     */
    private Context mActivity;
    /**
     * Replaced by sendDocument and by the copy-to builder with the preferences of the Activity
     * they receive. It gates currency, bin and batch fields.
     */
    private SharedPreferences settingsPreferences;
    /**
     * Gates the pack-factor and free-text fields in createDocumentJSON. The chosen factor values
     * are read from here, not from the item.
     */
    private SharedPreferences permission_preferences;
    /**
     * Defaults to 2, is sent as-is, and is overwritten by either load method when the response has
     * DocumentType.
     */
    private int DocumentType = 2;
    /**
     * When true, every regular line gets its own Currency field in both builders.
     */
    private boolean support_foreign_currency = false;
    /**
     * API token sent as Token. A fixed default string is used when the Parameters preferences have
     * no TOKEN_API.
     */
    private String TOKEN;
    /**
     * Sent as sn_list only when non-empty. The copy-to builder may first overwrite each entry's
     * bin allocation from the matching item.
     */
    private ArrayList<ItemSerialDetails> serial_number_list;
    /**
     * Line UDFs filled by the load methods and exposed through getmUdfLines. The builders take
     * line UDFs from each Item's own UDF objects instead.
     */
    private ArrayList<DocumentUDFLines> mUdfLines;
    /**
     * Set only in sendDocument, from the isPurchaseDeliveyNote setting. The copy-to builder uses
     * it to decide whether to send bin allocations, so there it holds whatever the last
     * sendDocument call read, or false if sendDocument has not run on this object.
     */
    private boolean isPurchaseDeliveyNote = false;
    /**
     * When true, both builders add IsDraft true; otherwise no IsDraft key is written by this flag.
     */
    private boolean IsDraftDocument;
    /**
     * Routes sendDocument to the draft-modify task unless IsUpdateDocument is also set.
     * loadDocumentCopyLineStatus sets it from the response's IsDraft.
     */
    private boolean IsModifyDraft;
    /**
     * Takes precedence over IsModifyDraft in sendDocument, and makes createDocumentJSON add
     * DocumentNumber.
     */
    private boolean IsUpdateDocument;
    /**
     * Read by loadDocumentCopyLineStatus to drop lines whose Item reports isTargetDraft, so it
     * must be set before that method runs.
     */
    private boolean isTargetDraftDocument;
    /**
     * Sent as DocumentNumber for an update or a draft modification. loadDocumentCopyLineStatus
     * loads it from the response's DocumentNumber.
     */
    private int docNumToUpdate;
    /**
     * Filled by loadDocumentCopyLineStatus with optString, so it becomes an empty string, not
     * null, when the response lacks the key.
     */
    private String CurrentlyOpenDocument;
    private boolean IsCurrentlyOpenDocument;

    /**
     * Reads three preference files once. isPurchaseDeliveyNote is not read here, so it stays false
     * until sendDocument runs.
     */
    public Document(Context context) {
        mActivity = context;
        itemList = new ArrayList<>();
        serial_number_list = new ArrayList<>();
        batch_number_list = new ArrayList<>();
        settingsPreferences = mActivity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        permission_preferences = mActivity.getSharedPreferences("permissions_preferences",
                Context.MODE_PRIVATE);
        support_foreign_currency = settingsPreferences.getBoolean("enable_support_foreign_currency", false);
        // "00" is treated as no warehouse configured. For example, a stored value "05" becomes
        // DefaultWarehouse, while "00" or a missing key leaves the field null.
        String defaultWarehouse = settingsPreferences.getString("default_warehouse_id", "00");
        if (!defaultWarehouse.equals("00")) {
            DefaultWarehouse = defaultWarehouse;
        }
        // The token comes from a separate Parameters preference file. sendDocument reads it again
        // so a token changed after construction is picked up.
        TOKEN = context.getSharedPreferences("Parameters", Context.MODE_PRIVATE).getString("TOKEN_API", "easySale");

    }

    public String getDefaultWarehouse() {
        return DefaultWarehouse;
    }

    public void setDefaultWarehouse(String defaultWarehouse) {
        this.DefaultWarehouse = defaultWarehouse;
    }

    public SalesMan getSlp() {
        return slp;
    }

    public void setSlp(SalesMan slp) {
        this.slp = slp;
    }

    public int getDocumentType() {
        return DocumentType;
    }

    public void setDocumentType(int documentType) {
        DocumentType = documentType;
    }

    public int getContactPersonCode() {
        return ContactPersonCode;
    }

    public void setContactPersonCode(int contactPersonCode) {
        ContactPersonCode = contactPersonCode;
    }

    public String getNumAtCard() {
        return NumAtCard;
    }

    public void setNumAtCard(String numAtCard) {
        NumAtCard = numAtCard;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getAddress2() {
        return Address2;
    }

    public void setAddress2(String address2) {
        Address2 = address2;
    }

    public String getDatePosting() {
        return DatePosting;
    }

    public void setDatePosting(String datePosting) {
        DatePosting = datePosting;
    }

    public String getDateDelivery() {
        return DateDelivery;
    }

    public void setDateDelivery(String dateDelivery) {
        DateDelivery = dateDelivery;
    }

    public String getDocCurrency() {
        return DocCurrency;
    }

    public void setDocCurrency(String docCurrency) {
        DocCurrency = docCurrency;
    }

    public double getDiscountPrecent() {
        return DiscountPrecent;
    }

    public void setDiscountPrecent(double discountPrecent) {
        DiscountPrecent = discountPrecent;
    }

    public String getComment() {
        return Comment;
    }

    public void setComment(String comment) {
        Comment = comment;
    }

    public BPCard getBPCard() {
        return BPCard;
    }

    public void setBPCard(BPCard bPCard) {
        BPCard = bPCard;
    }

    /**
     * Returns the live list, not a copy. Building JSON removes special lines from it, so callers
     * holding this reference see them disappear.
     */
    public ArrayList<Item> getItemList() {
        return itemList;
    }

    /**
     * Stores the caller's list itself, so special lines removed during a build also vanish from
     * the caller's list.
     */
    public void setItemList(ArrayList<Item> itemList) {
        this.itemList = itemList;
    }

    /**
     * Index must be within 0 to size minus 1, or ArrayList throws IndexOutOfBoundsException.
     * Indices shift after a build removes special lines.
     */
    public Item getItem(int i) {
        return itemList.get(i);
    }

    /**
     * Appends rather than replaces. Adding the same item twice sends it as two lines with
     * different LineNum values.
     */
    public void setItem(Item item) {
        itemList.add(item);
    }

    public double getDocTotalVat() {
        return docTotalVat;
    }

    public void setDocTotalVat(double docTotalVat) {
        this.docTotalVat = docTotalVat;
    }

    public ArrayList<ItemSerialDetails> getSerial_number_list() {
        return serial_number_list;
    }

    public void setSerial_number_list(ArrayList<ItemSerialDetails> serial_number_list) {
        this.serial_number_list = serial_number_list;
    }

    public ArrayList<BatchNumber> getBatch_number_list() {
        return batch_number_list;
    }

    public void setBatch_number_list(ArrayList<BatchNumber> batch_number_list) {
        this.batch_number_list = batch_number_list;
    }

    public ArrayList<DocumentUDF> getUdfObject() {
        return udfObject;
    }

    public void setUdfObject(ArrayList<DocumentUDF> udfObject) {
        this.udfObject = udfObject;
    }

    /**
     * Null until a load method finds udf_item_list in the response.
     */
    public List<DocumentUDFLines> getmUdfLines() {
        return mUdfLines;
    }

    public void setmUdfLines(ArrayList<DocumentUDFLines> mUdfLines) {
        this.mUdfLines = mUdfLines;
    }

    public boolean isDraftDocument() {
        return IsDraftDocument;
    }

    public void setDraftDocument(boolean draftDocument) {
        IsDraftDocument = draftDocument;
    }

    public boolean isModifyDraft() {
        return IsModifyDraft;
    }

    public void setModifyDraft(boolean modifyDraft) {
        IsModifyDraft = modifyDraft;
    }

    public boolean isUpdateDocument() {
        return IsUpdateDocument;
    }

    public void setUpdateDocument(boolean updateDocument) {
        IsUpdateDocument = updateDocument;
    }

    public int getDocNumToUpdate() {
        return docNumToUpdate;
    }

    public void setDocNumToUpdate(int docNumToUpdate) {
        this.docNumToUpdate = docNumToUpdate;
    }

    public boolean isIs_from_special_price() {
        return is_from_special_price;
    }

    public void setIs_from_special_price(boolean is_from_special_price) {
        this.is_from_special_price = is_from_special_price;
    }

    public void setTargetDraftDocument(boolean targetDraft) {
        isTargetDraftDocument = targetDraft;
    }

    public boolean isTargetDraftDocument() {
        return isTargetDraftDocument;
    }

    public String getCurrentlyOpenDocument() {
        return CurrentlyOpenDocument;
    }

    /**
     * Overload taking a String; it sets the document name field, while the boolean overload below
     * sets the open flag.
     */
    public void setCurrentlyOpenDocument(String currentlyOpenDocument) {
        CurrentlyOpenDocument = currentlyOpenDocument;
    }

    public boolean isCurrentlyOpenDocument() {
        return IsCurrentlyOpenDocument;
    }

    public void setCurrentlyOpenDocument(boolean currentlyOpenDocument) {
        IsCurrentlyOpenDocument = currentlyOpenDocument;
    }

    /**
     * Re-reads preferences from the given activity and overwrites the values the constructor read.
     * It is the only place isPurchaseDeliveyNote is loaded.
     */
    public void sendDocument(Activity activity) {
        settingsPreferences = activity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        permission_preferences = activity.getSharedPreferences("permissions_preferences",
                Context.MODE_PRIVATE);
        support_foreign_currency = settingsPreferences.getBoolean("enable_support_foreign_currency", false);
        isPurchaseDeliveyNote = settingsPreferences.getBoolean("isPurchaseDeliveyNote", false);
        TOKEN = activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE).getString("TOKEN_API", "easySale");

        // Order of checks gives update precedence over draft modification, and create is the
        // fallback. The JSON is built on the calling thread before the task starts, so every side
        // effect of building has happened by the time the task runs. THREAD_POOL_EXECUTOR lets
        // tasks run in parallel rather than one after another.
        if (isUpdateDocument())
            new Task_Update_Document(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, createDocumentJSON().toString());
        else if (isModifyDraft())
            new Task_Doc_Draft_Modify(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, createDocumentJSON().toString());
        else
            new Task_Create_Document(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, createDocumentJSON().toString());

    }

    /**
     * Builds the full payload from current state. Besides returning JSON it removes special lines
     * from itemList, writes false to the isPurchaseDeliveyNote setting, and stamps line numbers
     * onto item UDF objects. If a JSONException occurs, the object built up to that point is
     * logged and returned.
     */
    public JSONObject createDocumentJSON() {
        JSONObject j_object = new JSONObject();
        JSONObject BPJObject = new JSONObject();
        JSONArray item_list = new JSONArray();
        JSONArray sn_list = new JSONArray();
        JSONArray bach_list = new JSONArray();
        JSONArray udf_item = new JSONArray();
        JSONArray SpecialLines = new JSONArray();

        try {
            // request identification fields
            j_object.put("Token", TOKEN);
            // Identification comes from the constructor's context, not from an Activity argument.
            j_object.put("DeviceId", AppUtils.getDeviceID(mActivity));
            j_object.put("FCM_Token", AppUtils.getFCMToken(mActivity));
            j_object.put("Location", AppUtils.getLocation(mActivity));
            BPJObject.put("CardCode", BPCard.getCardCode());
            BPJObject.put("CardName", BPCard.getCardName());
            BPJObject.put("CardType", BPCard.getCardType());
            BPJObject.put("Company_ID", BPCard.getCompany_ID());
            BPJObject.put("PriceListNum", BPCard.getPriceListNum());
            // The index i counts regular lines. Because each special line is removed and i is
            // stepped back, a regular line's LineNum always equals its final index in itemList.
            for (int i = 0; i < itemList.size(); i++) {
                JSONObject j_item = new JSONObject();
                if (!itemList.get(i).isSpecialLine) {
                    j_item.put("ItemCode", itemList.get(i).getItemCode());
                    j_item.put("ItemName", itemList.get(i).getItemName());
                    j_item.put("ItemPrice", Double.valueOf(itemList.get(i).getItemPrice()));
                    j_item.put("LineTotal", Double.valueOf(itemList.get(i).getLineTotal()));
                    // LineNum is assigned before the zero-quantity check, so skipped lines leave
                    // gaps. For example, quantities 2, 0 and 3 are sent with LineNum 0 and 2 only.
                    j_item.put("LineNum", i);
                    if (is_from_special_price && settingsPreferences.getBoolean("send_no_zero_item_quantity", true)){
                        // Quantity is parsed as a string. A non-numeric value throws
                        // NumberFormatException, which is not a JSONException and so leaves this
                        // method.
                        if (Double.parseDouble(itemList.get(i).getQuantity()) == 0)
                            continue;
                    }
                    j_item.put("Quantity", Double.valueOf(itemList.get(i).getQuantity()));
                    j_item.put("DiscountPercent", Double.valueOf(itemList.get(i).getDiscountPrecent()));
                    j_item.put("TaxCode", itemList.get(i).getTaxCode());
                    j_item.put("ItemBarCode", itemList.get(i).getItemBarCode());
                    if (support_foreign_currency) {
                        j_item.put("Currency", itemList.get(i).getCurrency());
                    }
                    // Pack-factor fields are added only when the permission is on and the item's
                    // factor exceeds 1.0. FactorNum and FactorNew come from permission
                    // preferences, so every such line gets the same chosen values, defaulting to
                    // 0.
                    if (permission_preferences.getBoolean("enable_support_pack_factor", false)) {
                        if (itemList.get(i).getPackFactor() > 1.0) {
                            j_item.put("FactorNum", permission_preferences.getInt("chosen_factor_num", 0));
                            if (permission_preferences.getBoolean("enable_change_pack_factor", false)) {
                                j_item.put("FactorNew", permission_preferences.getInt("chosen_factor_new", 0));
                                j_item.put("PackFactor", itemList.get(i).getPackFactor());
                            }
                        }
                    }
                    j_item.put("UMEntry", itemList.get(i).getUMEntry());
                    // FreeTxt is added only under this permission. Without it the line carries no
                    // free text even if the item has some.
                    if (permission_preferences.getBoolean("enable_add_free_text_to_item_in_document", false))
                        j_item.put("FreeTxt", itemList.get(i).getFreeTxt());
                    j_item.put("Wgt", itemList.get(i).Wgt);
                    j_item.put("WgtId", itemList.get(i).WgtId);
                    JSONArray BinAlloctionsIn = new JSONArray();
                    // Each bin entry receives the whole line quantity, not a share. For example,
                    // quantity 5 with two bins gives two entries of 5 each. The array is always
                    // written, empty when the item has no bin list.
                    if (itemList.get(i).getBinAllocationList() != null)
                        for (int k = 0; k < itemList.get(i).getBinAllocationList().size(); k++) {
                            JSONObject BinAllInJObject = new JSONObject();
                            BinAllInJObject.put("AbsEntry", itemList.get(i).getBinAllocationList().get(k).getAbsEntry());
                            BinAllInJObject.put("Quantity", Double.valueOf(itemList.get(i).getQuantity()));
                            BinAlloctionsIn.put(BinAllInJObject);
                        }
                    j_item.put("BinAlloctionsIn", BinAlloctionsIn);
                    // Clears the isPurchaseDeliveyNote setting once per regular line. After any
                    // build with at least one regular line, the next sendDocument reads false
                    // unless something sets it again.
                    settingsPreferences.edit().putBoolean("isPurchaseDeliveyNote", false).apply();
                    item_list.put(j_item);
                } else {
                    // special lines are sent separately and taken out of the item list
                    j_item.put("AftLineNum", i);
                    // AftLineNum is the index at that moment, which equals the LineNum the next
                    // regular line will get. For example, items A, S, B (S special) send A as 0, S
                    // with AftLineNum 1, and B as 1.
                    j_item.put("LineText", itemList.get(i).LineText);
                    j_item.put("LineType", itemList.get(i).LineType);
                    // Removing the line and decrementing i makes the next pass visit the element
                    // that slid into this slot. A second build of the same object finds no special
                    // lines left.
                    itemList.remove(i);
                    SpecialLines.put(j_item);
                    i--;
                }

            }
            // Header fields that are null, such as an unset NumAtCard or Address, are dropped from
            // the JSON by org.json's put rather than sent as null.
            j_object.put("ContactPersonCode", ContactPersonCode);
            j_object.put("NumAtCard", NumAtCard);
            j_object.put("Address", Address);
            j_object.put("Address2", Address2);
            j_object.put("BillToCode", BillToCode);
            j_object.put("ShipToCode", ShipToCode);
            j_object.put("DatePosting", DatePosting);
            j_object.put("DateDelivery", DateDelivery);
            j_object.put("DocCurrency", DocCurrency);
            j_object.put("DocumentType", DocumentType);
            j_object.put("OwnerId", ownerId);
            j_object.put("ProjectID", projectID);
            j_object.put("TrnspCode", trnspCode);
            j_object.put("PickRmrk", PickRmrk);
            // Null here removes the key, so SalesPersonCode is absent when no sales person was
            // set.
            j_object.put("SalesPersonCode", slp != null ? slp.getSlpCode() : null);
            j_object.put("Card", BPJObject);
            j_object.put("SpecialLines", SpecialLines);
            j_object.put("item_list", item_list);
            j_object.put("Comment", Comment);
            j_object.put("DiscountPercent", DiscountPrecent);
            j_object.put("DefaultWarehouse", DefaultWarehouse);
            // Example: a total of 0.0 yields no docTotalVat key, while 17.5 is sent as is.
            j_object.put("docTotalVat", docTotalVat > 0.0 ? docTotalVat : null);
            if (isUpdateDocument()) {
                j_object.put("DocumentNumber", docNumToUpdate);
            }
            // IsDraft is written only when true, so a non-draft document has no IsDraft key at
            // all.
            if (isDraftDocument())
                j_object.put("IsDraft", isDraftDocument());
            // A draft modification always carries IsDraft true and DocumentNumber. If the update
            // flag is also set, DocumentNumber is written twice with the same value.
            if (isModifyDraft()) {
                j_object.put("IsDraft", isModifyDraft());
                j_object.put("DocumentNumber", docNumToUpdate);
            }
            // Each serial entry is copied field by field, including its own LineNum. It is not
            // renumbered when special lines are removed or zero-quantity lines are skipped.
            if (serial_number_list.size() > 0) {
                for (int i = 0; i < serial_number_list.size(); i++) {
                    JSONObject object = new JSONObject();
                    object.put("ItemName", serial_number_list.get(i).getItemName());
                    object.put("ItemCode", serial_number_list.get(i).getItemCode());
                    object.put("BinAllocationAbs", serial_number_list.get(i).getBinAllocationAbs());
                    object.put("BinAllocationCode", serial_number_list.get(i).getBinAllocationCode());
                    object.put("ExpieryDate", serial_number_list.get(i).getExpieryDate());
                    object.put("GrnExpieryDate", serial_number_list.get(i).getGrnExpieryDate());
                    object.put("GrnStartDate", serial_number_list.get(i).getGrnStartDate());
                    object.put("Location", serial_number_list.get(i).getLocation());
                    object.put("LotNumber", serial_number_list.get(i).getLotNumber());
                    object.put("MnfDate", serial_number_list.get(i).getMnfDate());
                    object.put("MnfNum", serial_number_list.get(i).getMnfNum());
                    object.put("Notes", serial_number_list.get(i).getNotes());
                    object.put("OnHand", serial_number_list.get(i).isOnHand());
                    object.put("SerialNumber", serial_number_list.get(i).getSerialNumber());
                    object.put("SysNumber", serial_number_list.get(i).getSysNumber());
                    object.put("WhsCode", serial_number_list.get(i).getWhsCode());
                    object.put("LineNum", serial_number_list.get(i).getLineNum());
                    sn_list.put(object);
                }
                j_object.put("sn_list", sn_list);
            }
            // Bin fields go into each batch only when display_bin_locations_in_document is on.
            // SysNumber is converted to a string before sending.
            if (batch_number_list.size() > 0) {
                for (int k = 0; k < batch_number_list.size(); k++) {
                    JSONObject Obatch = new JSONObject();
                    Obatch.put("LineNum", batch_number_list.get(k).getLineNum());
                    Obatch.put("BatchNumber", batch_number_list.get(k).getBatchNumber());
                    if (settingsPreferences.getBoolean("display_bin_locations_in_document", false)) {
                        Obatch.put("BinAllocationAbs", batch_number_list.get(k).getAbsEntry());
                        Obatch.put("BinAllocationCode", batch_number_list.get(k).getBinCode());
                    }
                    Obatch.put("ItemCode", batch_number_list.get(k).getItemCode());
                    Obatch.put("Quantity", batch_number_list.get(k).getQuantity());
                    Obatch.put("SysNumber", String.valueOf(batch_number_list.get(k).getSysNumber()));
                    bach_list.put(Obatch);
                }
                j_object.put("bach_list", bach_list);
            }
            // Runs after special lines are removed, so l equals the LineNum sent for that item.
            // Lines skipped for zero quantity are still visited here.
            for (int l = 0; l < itemList.size(); l++) {
                if (itemList.get(l).getUdfObjects() != null && !itemList.get(l).getUdfObjects().isEmpty()) {
                    for (int k = 0; k < itemList.get(l).getUdfObjects().size(); k++) {
                        // UDFs with an empty default value are left out. getDefaultValue must not
                        // return null at this point.
                        if (itemList.get(l).getUdfObjects().get(k).getDefaultValue().isEmpty()) continue;

                        JSONObject object = new JSONObject();

                        //  fill KEY  value for table values
                        if (itemList.get(l).getUdfObjects().get(k).getTableMainArrayList().size() > 0) {
                            // The lookup only decides whether DefaultValue appears, since a
                            // matching row's FldValue equals the UDF's value anyway. For example,
                            // value X with no row matching X, the same FieldID and the same Table
                            // yields an object without DefaultValue.
                            for (UDF1TableMain tableMain : itemList.get(l).getUdfObjects().get(k).getTableMainArrayList()) {
                                if (itemList.get(l).getUdfObjects().get(k).getDefaultValue().equals(tableMain.getFldValue())) {
                                    if (itemList.get(l).getUdfObjects().get(k).getFieldID() == tableMain.getFieldID()) {
                                        if (itemList.get(l).getUdfObjects().get(k).getTable().equals(tableMain.getTable())) {
                                            object.put("DefaultValue", tableMain.getFldValue());
                                            break;
                                        }
                                    }
                                }
                            }
                        } else {
                            object.put("DefaultValue", itemList.get(l).getUdfObjects().get(k).getDefaultValue());
                        }

                        object.put("Description", itemList.get(l).getUdfObjects().get(k).getDescription());
                        object.put("FieldID", itemList.get(l).getUdfObjects().get(k).getFieldID());
                        object.put("Name", itemList.get(l).getUdfObjects().get(k).getName());
                        object.put("Table", itemList.get(l).getUdfObjects().get(k).getTable());
                        object.put("Type", itemList.get(l).getUdfObjects().get(k).getType());
                        // Writes the line index back into the item's UDF object, so the stored
                        // UDFs are changed by building.
                        itemList.get(l).getUdfObjects().get(k).setLineNum(l);
                        object.put("LineNum", itemList.get(l).getUdfObjects().get(k).getLineNum());
                        udf_item.put(object);
                    }
                }
                // Written on every pass with the same array, so udf_item_list is present only when
                // itemList has at least one entry after removals.
                j_object.put("udf_item_list", udf_item);
            }
            if (udfObject != null && udfObject.size() > 0) {
                JSONArray udfList = new JSONArray();
                for (int k = 0; k < udfObject.size(); k++) {
                    JSONObject udf_object = new JSONObject();

                    // Replaces a null default with an empty string in the stored UDF object. That
                    // keeps the equals call below from failing and changes the document's state.
                    if (udfObject.get(k).getDefaultValue() == null) {
                        udfObject.get(k).setDefaultValue("");
                    }


                    //fill KEY  value for table values
                    if (udfObject.get(k).getTableMainArrayList() != null && udfObject.get(k).getTableMainArrayList().size() > 0) {
                        // Same three-way match as for item UDFs. When no row matches, the header
                        // UDF is sent without DefaultValue.
                        for (UDF1TableMain tableMain : udfObject.get(k).getTableMainArrayList()) {
                            if (udfObject.get(k).getDefaultValue().equals(tableMain.getFldValue())) {
                                if (udfObject.get(k).getFieldID() == tableMain.getFieldID()) {
                                    if (udfObject.get(k).getTable().equals(tableMain.getTable())) {
                                        udf_object.put("DefaultValue", tableMain.getFldValue());
                                        break;
                                    }
                                }
                            }

                        }

                    } else {
                        udf_object.put("DefaultValue", udfObject.get(k).getDefaultValue());
                    }
                    udf_object.put("CategoryName", udfObject.get(k).getCategoryName());
                    udf_object.put("Description", udfObject.get(k).getDescription());
                    udf_object.put("FieldID", udfObject.get(k).getFieldID());
                    udf_object.put("Name", udfObject.get(k).getName());
                    udf_object.put("Table", udfObject.get(k).getTable());
                    udf_object.put("Type", udfObject.get(k).getType());

                    udfList.put(udf_object);
                }
                j_object.put("udf_list", udfList);

            }


            // Normal exit. The catch below returns the same object, possibly only partly filled.
            return j_object;
        } catch (JSONException e) {
            Log.e("SAPremum_Log_Tag", "Class Document Method createDocumentJSON 100 " + e.getMessage());
        }
        return j_object;
    }

    /**
     * Builds a payload whose lines point back to a source document via BaseEntry, BaseLine and
     * BaseType. Without a customer card it shows an alert and returns null, so callers must handle
     * null.
     */
    public JSONObject createDocument_CopyTo_JSON(Activity activity, int baseType, int BaseEntry) {
        if (BPCard == null || BPCard.getCardCode() == null) {
            AppUtils.showAlertDialog(activity, "לא נבחר לקוח");
            return null;
        }
        settingsPreferences = activity.getSharedPreferences("settings_preferences",
                Context.MODE_PRIVATE);
        // Same "00" rule as the constructor. A configured warehouse overwrites any value set
        // earlier through setDefaultWarehouse.
        String defaultWarehouse = settingsPreferences.getString("default_warehouse_id", "00");
        if (!defaultWarehouse.equals("00")) {
            DefaultWarehouse = defaultWarehouse;
        }
        // A local variable shadows the TOKEN field, so the field is left unchanged and this call
        // sends the activity's current token.
        String TOKEN = activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE).getString("TOKEN_API", "easySale");
        JSONObject j_object = new JSONObject();
        JSONObject BPJObject = new JSONObject();
        JSONArray item_list = new JSONArray();
        JSONArray sn_list = new JSONArray();
        JSONArray bach_list = new JSONArray();
        JSONArray udf_item = new JSONArray();
        JSONArray SpecialLines = new JSONArray();
        try {
            // request identification fields
            j_object.put("Token", TOKEN);
            j_object.put("DeviceId", AppUtils.getDeviceID(mActivity));
            j_object.put("FCM_Token", AppUtils.getFCMToken(mActivity));
            j_object.put("Location", AppUtils.getLocation(mActivity));
            BPJObject.put("CardCode", BPCard.getCardCode());
            BPJObject.put("CardName", BPCard.getCardName());
            BPJObject.put("CardType", BPCard.getCardType());
            BPJObject.put("Company_ID", BPCard.getCompany_ID());
            BPJObject.put("PriceListNum", BPCard.getPriceListNum());
            for (int i = 0; i < itemList.size(); i++) {
                JSONObject j_item = new JSONObject();
                if (!itemList.get(i).isSpecialLine) {
                    // Lines flagged isCopyTo get BaseEntry -1, and all others get the given
                    // BaseEntry. BaseLine is the item's own LineNum, as loaded from the source
                    // document.
                    j_item.put("BaseEntry", itemList.get(i).isCopyTo == true ? -1 : BaseEntry);
                    j_item.put("BaseLine", itemList.get(i).getLineNum());
                    j_item.put("BaseType", baseType);
                    j_item.put("LineNum", i);
                    j_item.put("ItemCode", itemList.get(i).getItemCode());
                    j_item.put("ItemName", itemList.get(i).getItemName());
                    j_item.put("ItemPrice", Double.valueOf(itemList.get(i).getItemPrice()));
                    j_item.put("LineTotal", Double.valueOf(itemList.get(i).getLineTotal()));
                    j_item.put("Quantity", Double.valueOf(itemList.get(i).getQuantity()));
                    // DiscountPercent is sent only when it is nonzero, unlike createDocumentJSON,
                    // which always sends it.
                    if (itemList.get(i).getDiscountPrecent() != 0.0)
                        j_item.put("DiscountPercent", Double.valueOf(itemList.get(i).getDiscountPrecent()));
                    j_item.put("TaxCode", itemList.get(i).getTaxCode());
                    j_item.put("ItemBarCode", itemList.get(i).getItemBarCode());
                    j_item.put("UMEntry", itemList.get(i).getUMEntry());
                    if (support_foreign_currency) {
                        j_item.put("Currency", itemList.get(i).getCurrency());
                    }
                    // The line is added before Wgt, WgtId and bins are set. The array holds the
                    // same JSONObject, so those later fields still appear in the output.
                    item_list.put(j_item);
                    j_item.put("Wgt", itemList.get(i).Wgt);
                    j_item.put("WgtId", itemList.get(i).WgtId);
                    // Bins are sent only under the purchase setting read by sendDocument or when
                    // baseType is 8. Unlike createDocumentJSON, BinAlloctionsIn is absent when the
                    // item has no bin list.
                    if (isPurchaseDeliveyNote || baseType == 8) {
                        JSONArray BinAlloctionsIn = new JSONArray();
                        if (itemList.get(i).getBinAllocationList() != null) {
                            for (int k = 0; k < itemList.get(i).getBinAllocationList().size(); k++) {
                                JSONObject BinAllInJObject = new JSONObject();
                                BinAllInJObject.put("AbsEntry", itemList.get(i).getBinAllocationList().get(k).getAbsEntry());
                                BinAllInJObject.put("Quantity", Double.valueOf(itemList.get(i).getQuantity()));
                                BinAlloctionsIn.put(BinAllInJObject);
                            }
                            j_item.put("BinAlloctionsIn", BinAlloctionsIn);
                        }
                    }
                } else {
                    // special lines are sent separately and taken out of the item list
                    j_item.put("AftLineNum", i);
                    j_item.put("LineText", itemList.get(i).LineText);
                    j_item.put("LineType", itemList.get(i).LineType);
                    itemList.remove(i);
                    SpecialLines.put(j_item);
                    i--;
                }

            }
            // Header subset: Address, Address2, BillToCode, ShipToCode, docTotalVat and
            // DocumentNumber are not sent by this builder.
            j_object.put("ContactPersonCode", ContactPersonCode);
            j_object.put("NumAtCard", NumAtCard);
            j_object.put("DatePosting", DatePosting);
            j_object.put("DateDelivery", DateDelivery);
            j_object.put("DocCurrency", DocCurrency);
            j_object.put("DocumentType", DocumentType);
            j_object.put("OwnerId", ownerId);
            j_object.put("ProjectID", projectID);
            j_object.put("TrnspCode", trnspCode);
            j_object.put("PickRmrk", PickRmrk);
            if (isDraftDocument())
                j_object.put("IsDraft", isDraftDocument());
            j_object.put("SalesPersonCode", slp != null ? slp.getSlpCode() : null);
            j_object.put("Card", BPJObject);
            j_object.put("item_list", item_list);
            j_object.put("SpecialLines", SpecialLines);
            j_object.put("Comment", Comment);
            j_object.put("DiscountPercent", DiscountPrecent);
            j_object.put("DefaultWarehouse", DefaultWarehouse);
            // With both settings on, each serial entry gets the first bin of the first item with
            // the same item code. That item must have a non-empty bin list, or get(0) throws.
            if (settingsPreferences.getBoolean("enable_support_serial_numbers", false) &&
                    settingsPreferences.getBoolean("display_bin_locations_in_document", false))
                for (int i = 0; i < serial_number_list.size(); i++) {

                    // Only the first matching item is used. Two lines with the same item code both
                    // give their serials the first line's bin.
                    for (int j = 0; j < itemList.size(); j++) {
                        if (serial_number_list.get(i).getItemCode().equals(itemList.get(j).getItemCode())) {
                            serial_number_list.get(i).setBinAllocationAbs(itemList.get(j).getBinAllocationList().get(0).getAbsEntry());
                            serial_number_list.get(i).setBinAllocationCode(itemList.get(j).getBinAllocationList().get(0).getBinCode());
                            break;
                        }
                    }
                }
            // Serial entries are serialized exactly as in createDocumentJSON, including any bin
            // values just copied in above.
            if (serial_number_list.size() > 0) {
                for (int i = 0; i < serial_number_list.size(); i++) {
                    JSONObject object = new JSONObject();
                    object.put("ItemName", serial_number_list.get(i).getItemName());
                    object.put("ItemCode", serial_number_list.get(i).getItemCode());
                    object.put("BinAllocationAbs", serial_number_list.get(i).getBinAllocationAbs());
                    object.put("BinAllocationCode", serial_number_list.get(i).getBinAllocationCode());
                    object.put("ExpieryDate", serial_number_list.get(i).getExpieryDate());
                    object.put("GrnExpieryDate", serial_number_list.get(i).getGrnExpieryDate());
                    object.put("GrnStartDate", serial_number_list.get(i).getGrnStartDate());
                    object.put("Location", serial_number_list.get(i).getLocation());
                    object.put("LotNumber", serial_number_list.get(i).getLotNumber());
                    object.put("MnfDate", serial_number_list.get(i).getMnfDate());
                    object.put("MnfNum", serial_number_list.get(i).getMnfNum());
                    object.put("Notes", serial_number_list.get(i).getNotes());
                    object.put("OnHand", serial_number_list.get(i).isOnHand());
                    object.put("SerialNumber", serial_number_list.get(i).getSerialNumber());
                    object.put("SysNumber", serial_number_list.get(i).getSysNumber());
                    object.put("WhsCode", serial_number_list.get(i).getWhsCode());
                    object.put("LineNum", serial_number_list.get(i).getLineNum());
                    sn_list.put(object);
                }
                j_object.put("sn_list", sn_list);
            }
            if (batch_number_list.size() > 0) {
                for (int k = 0; k < batch_number_list.size(); k++) {
                    JSONObject Obatch = new JSONObject();
                    Obatch.put("LineNum", batch_number_list.get(k).getLineNum());
                    Obatch.put("BatchNumber", batch_number_list.get(k).getBatchNumber());
                    if (settingsPreferences.getBoolean("display_bin_locations_in_document", false)) {
                        Obatch.put("BinAllocationAbs", batch_number_list.get(k).getAbsEntry());
                        Obatch.put("BinAllocationCode", batch_number_list.get(k).getBinCode());
                    }
                    Obatch.put("ItemCode", batch_number_list.get(k).getItemCode());
                    Obatch.put("Quantity", batch_number_list.get(k).getQuantity());
                    Obatch.put("SysNumber", String.valueOf(batch_number_list.get(k).getSysNumber()));
                    bach_list.put(Obatch);
                }
                j_object.put("bach_list", bach_list);
            }
            // Same item UDF handling as createDocumentJSON, including stamping each UDF's LineNum
            // with its final item index.
            for (int l = 0; l < itemList.size(); l++) {
                if (itemList.get(l).getUdfObjects() != null && !itemList.get(l).getUdfObjects().isEmpty()) {
                    for (int k = 0; k < itemList.get(l).getUdfObjects().size(); k++) {
                        if (itemList.get(l).getUdfObjects().get(k).getDefaultValue().isEmpty()) continue;

                        JSONObject object = new JSONObject();

                        //  fill KEY  value for table values
                        if (itemList.get(l).getUdfObjects().get(k).getTableMainArrayList().size() > 0) {
                            for (UDF1TableMain tableMain : itemList.get(l).getUdfObjects().get(k).getTableMainArrayList()) {
                                if (itemList.get(l).getUdfObjects().get(k).getDefaultValue().equals(tableMain.getFldValue())) {
                                    if (itemList.get(l).getUdfObjects().get(k).getFieldID() == tableMain.getFieldID()) {
                                        if (itemList.get(l).getUdfObjects().get(k).getTable().equals(tableMain.getTable())) {
                                            object.put("DefaultValue", tableMain.getFldValue());
                                            break;
                                        }
                                    }
                                }
                            }
                        } else {
                            object.put("DefaultValue", itemList.get(l).getUdfObjects().get(k).getDefaultValue());
                        }

                        object.put("Description", itemList.get(l).getUdfObjects().get(k).getDescription());
                        object.put("FieldID", itemList.get(l).getUdfObjects().get(k).getFieldID());
                        object.put("Name", itemList.get(l).getUdfObjects().get(k).getName());
                        object.put("Table", itemList.get(l).getUdfObjects().get(k).getTable());
                        object.put("Type", itemList.get(l).getUdfObjects().get(k).getType());
                        itemList.get(l).getUdfObjects().get(k).setLineNum(l);
                        object.put("LineNum", itemList.get(l).getUdfObjects().get(k).getLineNum());
                        udf_item.put(object);
                    }
                }
                j_object.put("udf_item_list", udf_item);
            }
            // Header UDFs use the same null-to-empty normalization and table match as in
            // createDocumentJSON.
            if (udfObject != null && udfObject.size() > 0) {
                JSONArray udfList = new JSONArray();
                for (int k = 0; k < udfObject.size(); k++) {
                    JSONObject udf_object = new JSONObject();

                    if (udfObject.get(k).getDefaultValue() == null) {
                        udfObject.get(k).setDefaultValue("");
                    }


                    //fill KEY  value for table values
                    if (udfObject.get(k).getTableMainArrayList() != null && udfObject.get(k).getTableMainArrayList().size() > 0) {
                        for (UDF1TableMain tableMain : udfObject.get(k).getTableMainArrayList()) {
                            if (udfObject.get(k).getDefaultValue().equals(tableMain.getFldValue())) {
                                if (udfObject.get(k).getFieldID() == tableMain.getFieldID()) {
                                    if (udfObject.get(k).getTable().equals(tableMain.getTable())) {
                                        udf_object.put("DefaultValue", tableMain.getFldValue());
                                        break;
                                    }
                                }
                            }

                        }

                    } else {
                        udf_object.put("DefaultValue", udfObject.get(k).getDefaultValue());
                    }
                    udf_object.put("CategoryName", udfObject.get(k).getCategoryName());
                    udf_object.put("Description", udfObject.get(k).getDescription());
                    udf_object.put("FieldID", udfObject.get(k).getFieldID());
                    udf_object.put("Name", udfObject.get(k).getName());
                    udf_object.put("Table", udfObject.get(k).getTable());
                    udf_object.put("Type", udfObject.get(k).getType());

                    udfList.put(udf_object);
                }
                j_object.put("udf_list", udfList);

            }


            return j_object;
        } catch (JSONException e) {
            // Uses the same tag and message as createDocumentJSON, so log lines from the two
            // builders look alike.
            Log.e("SAPremum_Log_Tag", "Class Document Method createDocumentJSON 100 " + e.getMessage());
        }
        return j_object;
    }

    /**
     * Returns true when Error.ErrorCode is 0, even if there is no doc. It returns false for a
     * nonzero code, and false for malformed JSON or a missing Error object, since getJSONObject
     * then throws. Fields set before an exception keep their new values.
     */
    public boolean loadDocumentCopy(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getJSONObject("Error").getInt("ErrorCode") == 0) {
                if (jsonObject.has("doc")) {
                    JSONObject jsonObjectDoc = jsonObject.getJSONObject("doc");
                    if (jsonObjectDoc.has("Card")) {
                        // Replaces any existing card with one parsed from the response.
                        BPCard = new BPCard();
                        BPCard.parcelJSONObject(jsonObjectDoc.getJSONObject("Card").toString());
                    }
                    if (jsonObjectDoc.has("item_list")) {
                        JSONArray jsonArray = jsonObjectDoc.getJSONArray("item_list");
                        // Loaded lines are appended to the current itemList, so loading into a
                        // non-empty document, or loading twice, duplicates lines.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Item orderItem = new Item();
                            orderItem.parcelJSONObjectFromDocumentCopy(jsonArray.getJSONObject(i).toString());
                            itemList.add(orderItem);
                        }
                    }
                    if (jsonObjectDoc.has("udf_item_list")) {
                        JSONArray udfList = jsonObjectDoc.optJSONArray("udf_item_list");
                        if (udfList != null) {
                            // Replaces mUdfLines. Entries whose parcelJSONObject returns false are
                            // dropped without error.
                            mUdfLines = new ArrayList<>();
                            for (int i = 0; i < udfList.length(); i++) {
                                DocumentUDFLines documentUDFLines = new DocumentUDFLines();
                                if (documentUDFLines.parcelJSONObject(udfList.getJSONObject(i).toString())) {
                                    mUdfLines.add(documentUDFLines);
                                }
                            }
                        }
                    }

                    // Each header field is overwritten only when its key is present. Absent keys
                    // keep their previous values.
                    if (jsonObjectDoc.has("Comment"))
                        Comment = jsonObjectDoc.getString("Comment");
                    if (jsonObjectDoc.has("ContactPersonCode"))
                        ContactPersonCode = jsonObjectDoc.getInt("ContactPersonCode");
                    if (jsonObjectDoc.has("DateDelivery"))
                        DateDelivery = jsonObjectDoc.getString("DateDelivery");
                    if (jsonObjectDoc.has("DatePosting"))
                        DatePosting = jsonObjectDoc.getString("DatePosting");
                    if (jsonObjectDoc.has("DiscountPercent"))
                        DiscountPrecent = jsonObjectDoc.getDouble("DiscountPercent");
                    if (jsonObjectDoc.has("DocCurrency"))
                        DocCurrency = jsonObjectDoc.getString("DocCurrency");
                    if (jsonObjectDoc.has("DocumentType"))
                        DocumentType = jsonObjectDoc.getInt("DocumentType");
                    if (jsonObjectDoc.has("NumAtCard"))
                        NumAtCard = jsonObjectDoc.getString("NumAtCard");
                    // The new SalesMan carries only the code; other sales person details are not
                    // filled.
                    if (jsonObjectDoc.has("SalesPersonCode")) {
                        slp = new SalesMan();
                        slp.setSlpCode(jsonObjectDoc.getInt("SalesPersonCode"));
                    }
                }
                return true;
            }
        } catch (JSONException e) {
            return false;
        }
        return false;
    }

    /**
     * Like loadDocumentCopy, but it also reads the open-document markers and keeps only open
     * lines. It also loads header UDFs, the draft flag, the document number, addresses, owner,
     * project and transport code. It returns the same true and false results.
     */
    public boolean loadDocumentCopyLineStatus(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getJSONObject("Error").getInt("ErrorCode") == 0) {


                // Read before the doc check, so they update even when the response has no doc.
                // Missing keys give an empty string and false.
                CurrentlyOpenDocument = jsonObject.optString("CurrentlyOpenDocument");
                IsCurrentlyOpenDocument = jsonObject.optBoolean("IsCurrentlyOpenDocument");

                if (jsonObject.has("doc")) {
                    JSONObject jsonObjectDoc = jsonObject.getJSONObject("doc");
                    if (jsonObjectDoc.has("Card")) {
                        BPCard = new BPCard();
                        BPCard.parcelJSONObject(jsonObjectDoc.getJSONObject("Card").toString());
                    }
                    if (jsonObjectDoc.has("item_list")) {
                        JSONArray jsonArray = jsonObjectDoc.getJSONArray("item_list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Item orderItem = new Item();
                            orderItem.parcelJSONObjectFromDocumentCopy(jsonArray.getJSONObject(i).toString());

                            // Lines flagged isTargetDraft are dropped only when this document
                            // targets a draft.
                            if (isTargetDraftDocument && orderItem.isTargetDraft())
                                continue;

                            if (orderItem.getLineStatus() == null)
                                continue;
                            // Only status "O" is kept. For example, lines with statuses O, C and
                            // null leave just the first in itemList.
                            if (orderItem.getLineStatus().equals("O"))
                                itemList.add(orderItem);
                        }
                    }
                    if (jsonObjectDoc.has("udf_item_list")) {
                        JSONArray udfList = jsonObjectDoc.optJSONArray("udf_item_list");
                        if (udfList != null) {
                            mUdfLines = new ArrayList<>();
                            for (int i = 0; i < udfList.length(); i++) {
                                DocumentUDFLines documentUDFLines = new DocumentUDFLines();
                                if (documentUDFLines.parcelJSONObject(udfList.getJSONObject(i).toString())) {
                                    mUdfLines.add(documentUDFLines);
                                }
                            }
                        }
                    }
                    // Replaces udfObject with the header UDFs that parse successfully; failed
                    // entries are skipped.
                    if (jsonObjectDoc.has("udf_list")) {
                        JSONArray udfList = jsonObjectDoc.optJSONArray("udf_list");
                        if (udfList != null) {
                            udfObject = new ArrayList<>();
                            for (int i = 0; i < udfList.length(); i++) {
                                DocumentUDF documentUDF = new DocumentUDF();
                                if (documentUDF.parcelJSONObject(udfList.getJSONObject(i).toString())) {
                                    udfObject.add(documentUDF);
                                }
                            }
                        }
                    }

                    if (jsonObjectDoc.has("Comment"))
                        Comment = jsonObjectDoc.getString("Comment");
                    if (jsonObjectDoc.has("ContactPersonCode"))
                        ContactPersonCode = jsonObjectDoc.getInt("ContactPersonCode");
                    if (jsonObjectDoc.has("DateDelivery"))
                        DateDelivery = jsonObjectDoc.getString("DateDelivery");
                    if (jsonObjectDoc.has("DatePosting"))
                        DatePosting = jsonObjectDoc.getString("DatePosting");
                    if (jsonObjectDoc.has("DiscountPercent"))
                        DiscountPrecent = jsonObjectDoc.getDouble("DiscountPercent");
                    if (jsonObjectDoc.has("DocCurrency"))
                        DocCurrency = jsonObjectDoc.getString("DocCurrency");
                    if (jsonObjectDoc.has("DocumentType"))
                        DocumentType = jsonObjectDoc.getInt("DocumentType");
                    if (jsonObjectDoc.has("NumAtCard"))
                        NumAtCard = jsonObjectDoc.getString("NumAtCard");
                    if (jsonObjectDoc.has("SalesPersonCode")) {
                        slp = new SalesMan();
                        slp.setSlpCode(jsonObjectDoc.getInt("SalesPersonCode"));
                    }
                    // A loaded draft sets IsModifyDraft, so a later sendDocument routes to the
                    // draft-modify task unless the update flag is set.
                    if (jsonObjectDoc.has("IsDraft")) {
                        IsModifyDraft = jsonObjectDoc.getBoolean("IsDraft");
                    }
                    // Stored so that createDocumentJSON can send it back as DocumentNumber for an
                    // update or draft modification.
                    if (jsonObjectDoc.has("DocumentNumber")) {
                        docNumToUpdate = jsonObjectDoc.getInt("DocumentNumber");
                    }

                    // isNull is true for both a missing key and JSON null, so in either case the
                    // address becomes an empty string rather than null.
                    Address = jsonObjectDoc.isNull("Address") ? "" : jsonObjectDoc.optString("Address");
                    Address2 = jsonObjectDoc.isNull("Address2") ? "" : jsonObjectDoc.optString("Address2");
                    // Unlike the fields above, these three are always overwritten: a missing
                    // OwnerId or TrnspCode gives 0, and a missing ProjectID gives null.
                    ownerId = jsonObjectDoc.optInt("OwnerId");
                    projectID = jsonObjectDoc.optString("ProjectID", null);
                    trnspCode = jsonObjectDoc.optInt("TrnspCode", 0);

                }
                // A zero error code returns true even if the response carried no doc, leaving the
                // document unchanged apart from the open-document markers.
                return true;
            }
        } catch (JSONException e) {
            return false;
        }
        return false;
    }


}
