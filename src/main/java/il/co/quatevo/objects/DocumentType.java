/*
 * Maps integer document type codes to display names read from string resources, and answers
 * per-user checks on whether each type may be created. One lazily created instance from
 * getInstance owns a map from code to DocumentType entries; each entry is itself a DocumentType
 * built with the public constructor, carrying just a name and a code. Draft types use the negated
 * code of their base type. getDocumentsList and getDocumentName look codes up in that map, while
 * hasDocPermission reads flags from a preferences file.
 */
package il.co.quatevo.objects;

import android.content.Context;
import android.content.SharedPreferences;

import il.co.quatevo.ApplicationLoader;
import il.co.quatevo.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Document types and their display names.
 */

public class DocumentType implements Serializable {

    /**
     * This field is written once under the class lock in getInstance; volatile makes the fully
     * built instance visible to threads that read it without the lock.
     */
    static private volatile DocumentType sInstance;

    public static final int QUOTATIONS = 1;
    public static final int ORDERS = 2;
    public static final int DELIVERY_NOTES = 3;
    /**
     * A draft is its base code negated, so this is -3, the same value as the map key
     * -DELIVERY_NOTES.
     */
    public static final int DELIVERY_NOTES_DRAFT = Document.draft(DELIVERY_NOTES);

    public static final int INVOICES = 4;
    public static final int RETURNS = 5;
    public static final int RETURN_REQUEST = 234000031;
    public static final int RESERVE_INVOICE = 41;
    public static final int A_R_CREDIT = 6;
    public static final int RECEIPT = 7;

    public static final int GOODS_ISSUE = 60;
    public static final int GOODS_RECEIPT = 59;

    public static final int STOCK_TRANSFER = 67;
    /**
     * Negated in the same way, this gives -67, matching the -STOCK_TRANSFER map key.
     */
    public static final int STOCK_TRANSFER_DRAFT = Document.draft(STOCK_TRANSFER);
    public static final int STOCK_TRANSFER_REQUEST = 1250000001;

    public static final int SERVICE_CALL = 191;

    public static final int PURCHASE_REQUEST = 1470000113;
    public static final int PURCHASE_QUOTATIONS = 10;
    public static final int PURCHASE_ORDER = 8;
    public static final int PURCHASE_GOODS_RECEIPT = 9;

    public static final int DELIVERY_NOTES_AND_RETURNS = 35;
    public static final int COPY_FROM = 11;
    public static final int COLLECTION = 5000000;
    public static final int BILLING_DOCUMENTS = 46;

    /**
     * NONE is the default for documentType and the fallback code in getDocumentName(String); no
     * map entry uses it, so a lookup on it gives null.
     */
    private static final int NONE = 0;

    /**
     * Only the private constructor fills this map. Entries built with the public constructor get
     * their own empty map, so calling getDocumentName on an entry rather than on the singleton
     * returns null.
     */
    private Map<Integer, DocumentType> hashMap = new HashMap<>();

    /**
     * This runs once, from getInstance, and needs ApplicationLoader.context set beforehand because
     * every name is read from resources here.
     */
    private DocumentType() {

        /**
         * For populate {@link #documentName} from standard String.xml files. We need use
         * this context because of {@link DocumentType} is not activity or fragment.
         */
        Context context = ApplicationLoader.context;

        hashMap.put(COPY_FROM, new DocumentType
                (context.getString(R.string.document_html_doc_type_name_copy_from), COPY_FROM));

        hashMap.put(QUOTATIONS, new DocumentType(
                context.getString(R.string.document_html_doc_type_name_Quotations), QUOTATIONS
        ));
        hashMap.put(ORDERS, new DocumentType(
                context.getString(R.string.document_html_doc_type_name_Orders), ORDERS
        ));
        hashMap.put(DELIVERY_NOTES, new DocumentType(
                context.getString(R.string.document_html_doc_type_name_DeliveryNotes), DELIVERY_NOTES
        ));

        // The key -DELIVERY_NOTES equals DELIVERY_NOTES_DRAFT, so a lookup by the draft constant
        // finds this entry.
        hashMap.put(-DELIVERY_NOTES, new DocumentType(
                context.getString(R.string.document_html_doc_type_name_DeliveryNotes_draft), DELIVERY_NOTES_DRAFT
        ));

        hashMap.put(INVOICES, new DocumentType(
                context.getString(R.string.document_html_doc_type_name_Invoices), INVOICES
        ));

        hashMap.put(RETURNS, new DocumentType(
                context.getString(R.string.document_html_doc_type_name_Returns), RETURNS
        ));

        hashMap.put(A_R_CREDIT, new DocumentType(
                context.getString(R.string.document_html_doc_type_name_A_R_Credit), A_R_CREDIT
        ));

        hashMap.put(RECEIPT, new DocumentType(
                context.getString(R.string.document_html_doc_type_name_Receipt), RECEIPT
        ));

        hashMap.put(PURCHASE_ORDER, new DocumentType(
                context.getString(R.string.document_html_doc_type_name_Purchase_order), PURCHASE_ORDER
        ));

        hashMap.put(PURCHASE_GOODS_RECEIPT, new DocumentType(
                context.getString(R.string.document_html_doc_type_name_Purchase_goods_receipt),
                PURCHASE_GOODS_RECEIPT
        ));

        hashMap.put(PURCHASE_QUOTATIONS, new DocumentType(
                context.getString(R.string.document_html_doc_type_name_Purchase_quotations), PURCHASE_QUOTATIONS
        ));

        hashMap.put(DELIVERY_NOTES_AND_RETURNS, new DocumentType(
                context.getString(R.string.document_html_doc_type_name_delivery_notes_and_returns),
                DELIVERY_NOTES_AND_RETURNS
        ));

        hashMap.put(RESERVE_INVOICE, new DocumentType(
                context.getString(R.string.document_html_doc_type_name_Reserve),
                RESERVE_INVOICE
        ));

        hashMap.put(RETURN_REQUEST, new DocumentType(
                context.getString(R.string.document_html_doc_type_name_return_request),
                RETURN_REQUEST
        ));

        hashMap.put(BILLING_DOCUMENTS, new DocumentType(
                context.getString(R.string.document_html_doc_type_name_billing_documents),
                BILLING_DOCUMENTS
        ));

        hashMap.put(GOODS_RECEIPT, new DocumentType(
                context.getString(R.string.navigation_DRAWER_ITEM_NAME_GOODS_RECEIPT),
                GOODS_RECEIPT
        ));

        hashMap.put(GOODS_ISSUE, new DocumentType(
                context.getString(R.string.navigation_DRAWER_ITEM_NAME_GOODS_ISSUE),
                GOODS_ISSUE
        ));

        hashMap.put(STOCK_TRANSFER, new DocumentType(
                context.getString(R.string.navigation_DRAWER_ITEM_NAME_STOCK_TRANSFER),
                STOCK_TRANSFER
        ));

        hashMap.put(-STOCK_TRANSFER, new DocumentType(
                context.getString(R.string.navigation_DRAWER_ITEM_NAME_STOCK_TRANSFER_DRAFT),
                STOCK_TRANSFER_DRAFT
        ));

        hashMap.put(SERVICE_CALL, new DocumentType(
                context.getString(R.string.navigation_DRAWER_ITEM_NAME_Service_Call),
                SERVICE_CALL
        ));

        hashMap.put(STOCK_TRANSFER_REQUEST, new DocumentType(
                context.getString(R.string.navigation_DRAWER_ITEM_NAME_STOCK_TRANSFER_REQUEST),
                STOCK_TRANSFER_REQUEST
        ));

        hashMap.put(PURCHASE_REQUEST, new DocumentType(
                context.getString(R.string.navigation_DRAWER_ITEM_NAME_Purchases_request),
                PURCHASE_REQUEST
        ));

        hashMap.put(COLLECTION, new DocumentType(
                context.getString(R.string.navigation_DRAWER_ITEM_NAME_COLLECTION),
                COLLECTION
        ));
    }

    /**
     * Double-checked locking: the second null test inside the lock stops two threads that both saw
     * null from each building an instance.
     */
    public static DocumentType getInstance() {
        if (sInstance == null) {
            synchronized (DocumentType.class) {
                if (sInstance == null) {
                    sInstance = new DocumentType();
                }
            }
        }
        return sInstance;
    }

    private static class Document {
        /**
         * @param documentType - the document type value.
         * @return the negative code used for the draft of the given document type.
         */
        private static int draft(int documentType) {
            return -documentType;
        }
    }

    /**
     * @param documentTypes - the array of document types.
     * @return The list of {@link DocumentType} object with parameters.
     */
    public List<DocumentType> getDocumentsList(Integer... documentTypes) {
        // Keeps the caller's order, skips codes with no entry and repeats duplicates:
        // getDocumentsList(4, 999, 4) gives the invoices entry twice and nothing for 999. A null
        // element is skipped, because the map has no null key.
        List<DocumentType> documentTypeList = new ArrayList<>();

        for (int i = 0; i < documentTypes.length; i++) {
            if (hashMap.containsKey(documentTypes[i]))
                documentTypeList.add(hashMap.get(documentTypes[i]));
        }

        return documentTypeList;
    }

    /**
     * Document name that populated from String.xml file.
     */
    public String documentName;

    /**
     * The document type value.
     */
    public int documentType = NONE;

    /**
     * Is activated/Visible document.
     */
    public boolean checked;

    /**
     * @param documentType - the document type value.
     * @return the String value of document name by the document type param.
     */
    public String getDocumentName(int documentType) {
        // requireNonNull covers a key mapped to null; that case is caught, printed, and falls
        // through to return null like an unknown code.
        if (hashMap != null && hashMap.containsKey(documentType)) {
            try {
                return Objects.requireNonNull(hashMap.get(documentType)).documentName;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * @param documentType - the document type value.
     * @return the String value of document name by the document type param.
     */
    public String getDocumentName(String documentType) {
        // A null or non-numeric string falls back to NONE and so yields null. "-67" parses to the
        // stock transfer draft name, while "abc" prints the NumberFormatException and returns
        // null.
        int docType = NONE;

        if (documentType != null) {
            try {
                docType = Integer.parseInt(documentType);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return getDocumentName(docType);
    }

    /**
     * @param documentName - the document name.
     * @param docTypeValue - the document type value.
     */
    public DocumentType(String documentName, int docTypeValue) {
        // The private constructor calls this for each map entry; documentType replaces the NONE
        // default, and checked keeps its default of false.
        this.documentName = documentName;
        this.documentType = docTypeValue;
    }

    /**
     * Return true if the user have permission to create the document type by the documentType parameter.
     *
     * @param documentType - the document type value. See on {@link #QUOTATIONS}, {@link #ORDERS}, ect.
     */
    public boolean hasDocPermission(int documentType) {
        // The preferences file is fetched on every call; nothing is cached in this object.
        SharedPreferences sp = ApplicationLoader.context.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);

        switch (documentType) {
            case DocumentType.QUOTATIONS:
                return sp.getBoolean("enable_creating_quotations", true);
            case DocumentType.ORDERS:
                return sp.getBoolean("enable_creating_orders", true);
            case DocumentType.DELIVERY_NOTES:
                return sp.getBoolean("enable_delivery_notes", true);
            case DocumentType.INVOICES:
                return sp.getBoolean("enable_creating_invoices", true);
            case DocumentType.RETURNS:
                return sp.getBoolean("enable_creating_returns", true);
            case DocumentType.A_R_CREDIT:
                return sp.getBoolean("enable_creating_ar_credit", true);
            case DocumentType.RECEIPT:
                return sp.getBoolean("enable_creating_receipts", true);
            case DocumentType.PURCHASE_QUOTATIONS:
                return sp.getBoolean("enable_purchase_quotations", true);
            case DocumentType.PURCHASE_ORDER:
                return sp.getBoolean("enable_purchases_module_purchase_order", true);
            case DocumentType.PURCHASE_GOODS_RECEIPT:
                return sp.getBoolean("enable_module_goods_receipt_po", true);
            case DocumentType.PURCHASE_REQUEST:
                return sp.getBoolean("enable_module_request_purchase", true);
            case DocumentType.STOCK_TRANSFER_REQUEST:
                return sp.getBoolean("enable_stock_transfer_request", true);
            case DocumentType.STOCK_TRANSFER:
                return sp.getBoolean("enable_stock_transfer", true);
            // Return requests and reserve invoices are the only listed types whose default is
            // false, so they stay off until their key is stored as true.
            case DocumentType.RETURN_REQUEST:
                return sp.getBoolean("enable_creating_return_request", false);
            case DocumentType.RESERVE_INVOICE:
                return sp.getBoolean("enable_creating_reserve_invoices", false);
            // A code without a case is always allowed, including the draft codes, GOODS_ISSUE,
            // GOODS_RECEIPT, SERVICE_CALL and COLLECTION.
            default:
                return true;
        }
    }

    @Override
    public String toString() {
        // Map entries return their resource name here, but the singleton never sets documentName,
        // so its own toString returns null.
        return documentName;
    }

}
