/*
 * Collects the database file name, the schema version and each table and column name for the
 * saved-documents store as strings, with one nested class per table holding its TABLE_NAME. The
 * class extends SQLiteOpenHelper but is abstract and defines neither onCreate nor onUpgrade, so a
 * concrete subclass must create and migrate the tables from these names. Tables come in pairs
 * whose names differ by a clc part: sale and sale_clc, sale1 and sale_clc1, owtr and owtr_clc, and
 * wtr1 and wtrclc1. The two tables in a pair share nearly all their columns. The State enum lists
 * four document states.
 */
package il.co.quatevo.old_lib.saved_documents.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class SDDBConstants extends SQLiteOpenHelper {

    /**
     * Protected so subclasses can hand it to the constructor. SQLiteOpenHelper compares the
     * version it receives with the one stored in the file: a higher number runs onUpgrade on the
     * next open, while a lower one reaches onDowngrade, whose default implementation throws. This
     * value may therefore only grow, and each increase needs a matching upgrade step.
     */
    protected static final int DATABASE_VERSION = 9;
    /**
     * A bare file name, which SQLiteOpenHelper resolves inside the app's private databases
     * directory; changing it opens a new, empty database instead of renaming the old file.
     */
    public static final String DATABASE_NAME = "saved_documents.db";
    /**
     * Column names not tied to any nested table class; any table may use them, and being final
     * compile-time constants they are inlined into calling code.
     */
    public static final String CREATE_DATE = "createdDate";
    public static final String CREATE_TIME = "createdTime";
    public static final String FAVORITE = "favorite";

    /**
     * Android's CursorAdapter needs a column named exactly "_id", so a table meant to back a list
     * adapter must use this name; SEND_LATER.Global_id holds the same string.
     */
    public static final String COLUMN_ID = "_id";
    /**
     * Distinct from the longer "udf_item_list" and "udf_list" columns below; each of the three
     * names its own column.
     */
    public static final String UDF = "udf";
    public static final String STATE = "state";

    /**
     * Unlike the constants above, these fields are neither final nor compile-time constants, so
     * any assignment changes the column name for every later reader, and they cannot be used as
     * switch case labels.
     */
    public static String baseRef = "baseRef";
    public static String baseLine = "baseLine";
    public static String baseEntry = "baseEntry";
    public static String baseType = "baseType";
    public static String lineNum = "lineNum";
    /**
     * These values are camelCase, so docNum is "docNum": it matches ORCT.DOC_NUM but not
     * SEND_LATER.Doc_num, which is "doc_num"; docType behaves the same way.
     */
    public static String docNum = "docNum";
    public static String docType = "docType";
    public static String docEntry = "docEntry";
    public static String targetType = "targetType";
    public static String targetEntry = "targetEntry";

    /**
     * Get the Constants of the tables and the columns in the tables the constants are the names
     * of the columns
     * @param context The context
     * @param name The database name
     * @param factory The cursor factory
     * @param version The version
     */
    SDDBConstants(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // The constructor is package-private, so subclasses must live in this package.
        // SQLiteOpenHelper only stores these arguments here and creates, opens or upgrades the
        // file on the first getReadableDatabase or getWritableDatabase call.
        super(context, name, factory, version);
    }

    /**
     * Names here are snake_case, with separate date and time columns for both creation and
     * sending; Global_id equals COLUMN_ID, so this id column carries the "_id" name that cursor
     * adapters look for.
     */
    public static class SEND_LATER {
        public static final String TABLE_NAME = "Send_later";

        public static final String Global_id = "_id";
        public static final String Doc_num = "doc_num";
        public static final String Doc_type = "doc_type";
        public static final String Create_date = "create_date";
        public static final String Create_time = "create_time";
        public static final String Send_date = "send_date";
        public static final String Send_time = "send_time";
        public static final String Send_type = "send_type";
        public static final String Status = "status";
        public static final String Error = "error";
        public static final String Document_json = "document_json";

    }

    /**
     * DOC_NUM and DOC_TYPE hold the same strings as the top-level docNum and docType fields, so
     * either constant names the same column in this table.
     */
    public static class ORCT {
        public static final String TABLE_NAME = "orct";

        public static final String BANK_TRANSFER = "bankTransfer";
        public static final String CASH = "cash";
        public static final String CARD_ADDRESS = "cardAddress";
        public static final String CARD_CODE = "cardCode";
        public static final String CARD_NAME = "cardName";
        public static final String CHECK_LIST = "checkList";
        /**
         * The constant's name ends in LIST, but the column it names is "creditCard"; a cursor
         * lookup for any other spelling finds no column.
         */
        public static final String CREDIT_CARD_LIST = "creditCard";
        public static final String DOC_DATE = "docDate";
        public static final String DOC_DUE_DATE = "docDueDate";
        public static final String DOC_NUM = "docNum";
        public static final String DOC_TOTAL = "docTotal";
        public static final String DOC_TYPE = "docType";
        public static final String JOURNAL_REMARKS = "journalRemarks";
        public static final String PAYMENT_METHOD = "paymentMethod";
        public static final String REF2 = "ref2";
    }

    /**
     * Same column names as SALE1, except that only this table has ISCOPYTO and SELECTED and only
     * SALE1 has PROMOTE_ITEM. Code that moves a line between the two must add or drop those three
     * keys, because SQLite rejects an insert naming a column the target table lacks.
     */
    public static class SALECLC1 {
        public static final String TABLE_NAME = "sale_clc1";

        public static final String SN = "sn";
        public static final String QUANTITY = "quantity";
        public static final String PRICE_BEF_DI = "priceBefDi";
        public static final String DISCOUNT_PERCENT = "discountPercent";
        public static final String CURRENCY = "currency";
        public static final String FACTOR_NUM = "factorNum";
        public static final String FACTOR_NEW = "factorNew";
        public static final String PACK_FACTOR = "packFactor";
        /**
         * The value "isTargetDraft" is the same in SALECLC1, SALE1, WTRCLC1 and WTR1.
         */
        public static final String IS_TARGET_DRAFT = "isTargetDraft";
        public static final String RATE = "rate";
        public static final String LINE_TOTAL = "lineTotal";
        public static final String SUBTOTAL = "subtotal";
        public static final String USE_BASE_UNITS = "useBaseUnits";
        public static final String QTY_PER_PACKAGE = "qtyPerPackage";
        public static final String NO_OF_PACKS = "noOfPacks";
        public static final String UM_NAME = "uMName";
        public static final String UM_ENTRY = "uMEntry";
        /**
         * This value is capitalized, as are AFTER_LINE_NUM and LINE_TEXT below, while most columns
         * are camelCase; SQLite matches column names without regard to case, so "LineType" and
         * "linetype" name the same column in SQL.
         */
        public static final String LINE_TYPE = "LineType";
        public static final String FREE_TXT = "freeTxt";
        /**
         * Each value is the column name in existing database files, so even a change of spelling
         * needs a table migration and a DATABASE_VERSION increase.
         */
        public static final String BIN_ALLOCTIONS_OUT = "binAlloctionsOut";
        public static final String ATC_ENTRY = "atcEntry";
        public static final String SHIP_DATE = "shipDate";
        public static final String IS_SPECIAL_LINE = "isSpecialLine";
        public static final String WEIGHT = "weight";
        public static final String PQT_REQ_QTY = "pQTReqQty";
        public static final String PQT_REQ_DATE = "pQTReqDate";
        public static final String PRICE_LIST_CODE = "priceListCode";
        public static final String LINE_STATUS = "lineStatus";
        public static final String ITEM_TYPE = "itemType";
        public static final String BC = "bc";
        public static final String PRPRTY = "prprty";
        public static final String ITEM_GROUP_ID = "itemGroupId";
        public static final String ITEM_NAME = "itemName";
        public static final String ITEM_F_NAME = "itemFName";
        public static final String ITEM_PRICE = "itemPrice";
        public static final String ITEM_CODE = "itemCode";
        /**
         * One of the few snake_case values; WEIGHT_ID in SALE1, WTRCLC1 and WTR1 uses the same
         * "weight_id".
         */
        public static final String WEIGHT_ID = "weight_id";
        public static final String ITEM_BARCODE = "itemBarCode";
        /**
         * Present only in this table of the pair; SALE1 has no matching column.
         */
        public static final String ISCOPYTO = "is_copy_to";
        public static final String UDF_ITEM_LIST = "udf_item_list";
        public static final String ITEM_IMAGE_LINK = "itemImageLink";
        public static final String AFTER_LINE_NUM = "AftLineNum";
        /**
         * WTRCLC1 is the only other table with a SELECTED column; neither SALE1 nor WTR1 has one.
         */
        public static final String SELECTED = "selected";
        public static final String LINE_TEXT = "LineText";
    }

    public static class SALE1 {
        public static final String TABLE_NAME = "sale1";

        public static final String SN = "sn";
        public static final String QUANTITY = "quantity";
        public static final String PRICE_BEF_DI = "priceBefDi";
        public static final String DISCOUNT_PERCENT = "discountPercent";
        public static final String CURRENCY = "currency";
        public static final String FACTOR_NUM = "factorNum";
        public static final String FACTOR_NEW = "factorNew";
        public static final String PACK_FACTOR = "packFactor";
        public static final String IS_TARGET_DRAFT = "isTargetDraft";
        public static final String RATE = "rate";
        public static final String LINE_TOTAL = "lineTotal";
        public static final String SUBTOTAL = "subtotal";
        public static final String USE_BASE_UNITS = "useBaseUnits";
        public static final String QTY_PER_PACKAGE = "qtyPerPackage";
        public static final String NO_OF_PACKS = "noOfPacks";
        public static final String UM_NAME = "uMName";
        public static final String UM_ENTRY = "uMEntry";
        public static final String LINE_TYPE = "LineType";
        public static final String FREE_TXT = "freeTxt";
        public static final String BIN_ALLOCTIONS_OUT = "binAlloctionsOut";
        public static final String ATC_ENTRY = "atcEntry";
        public static final String SHIP_DATE = "shipDate";
        public static final String IS_SPECIAL_LINE = "isSpecialLine";
        public static final String WEIGHT = "weight";
        public static final String PQT_REQ_QTY = "pQTReqQty";
        public static final String PQT_REQ_DATE = "pQTReqDate";
        public static final String PRICE_LIST_CODE = "priceListCode";
        public static final String LINE_STATUS = "lineStatus";
        public static final String ITEM_TYPE = "itemType";
        public static final String BC = "bc";
        public static final String PRPRTY = "prprty";
        public static final String ITEM_GROUP_ID = "itemGroupId";
        public static final String ITEM_NAME = "itemName";
        public static final String ITEM_F_NAME = "itemFName";
        public static final String ITEM_PRICE = "itemPrice";
        public static final String ITEM_CODE = "itemCode";
        public static final String WEIGHT_ID = "weight_id";
        public static final String ITEM_BARCODE = "itemBarCode";
        public static final String UDF_ITEM_LIST = "udf_item_list";
        public static final String ITEM_IMAGE_LINK = "itemImageLink";
        public static final String AFTER_LINE_NUM = "AftLineNum";
        /**
         * Present only in SALE1; SALECLC1 has no column of this name.
         */
        public static final String PROMOTE_ITEM = "promote_item";
        public static final String LINE_TEXT = "LineText";
    }

    /**
     * Same columns as WTR1 plus SELECTED, which WTR1 lacks.
     */
    public static class WTRCLC1 {
        public static final String TABLE_NAME = "wtrclc1";

        public static final String DSCRIPTION = "dscription";
        public static final String FROM_WHS_COD = "fromWhsCod";
        public static final String ITEM_CODE = "itemCode";
        public static final String LINE_TOTAL = "lineTotal";
        public static final String PRICE = "price";
        public static final String QUANTITY = "quantity";
        public static final String UNIT_MSR = "unitMsr";
        public static final String UOM_CODE = "uomCode";
        public static final String WHS_CODE = "whsCode";
        public static final String WEIGHT = "weight";
        public static final String WEIGHT_ID = "weight_id";
        public static final String IS_TARGET_DRAFT = "isTargetDraft";
        public static final String SELECTED = "selected";
    }

    public static class WTR1 {
        public static final String TABLE_NAME = "wtr1";

        public static final String DSCRIPTION = "dscription";
        public static final String FROM_WHS_COD = "fromWhsCod";
        public static final String ITEM_CODE = "itemCode";
        public static final String LINE_TOTAL = "lineTotal";
        public static final String PRICE = "price";
        public static final String QUANTITY = "quantity";
        public static final String UNIT_MSR = "unitMsr";
        public static final String UOM_CODE = "uomCode";
        public static final String WHS_CODE = "whsCode";
        public static final String WEIGHT = "weight";
        public static final String WEIGHT_ID = "weight_id";
        public static final String IS_TARGET_DRAFT = "isTargetDraft";
    }

    /**
     * Same column names as OWTR, with only TABLE_NAME differing, so a ContentValues built from
     * these constants fits either table unchanged.
     */
    public static class OWTRCLC {
        public static final String TABLE_NAME = "owtr_clc";

        public static final String ADDRESS = "address";
        public static final String CARD_CODE = "cardCode";
        public static final String CARD_NAME = "cardName";
        public static final String CNTCT_CODE = "cntctCode";
        public static final String COMMENTS = "comments";
        public static final String DOC_DATE = "docDate";
        public static final String DOC_DUE_DATE = "docDueDate";
        public static final String DOC_STATUS = "docStatus";
        public static final String FILLER = "filler";
        public static final String IS_DRAFT = "isDraft";
        public static final String JRNL_MEMO = "jrnlMemo";
        public static final String SLP_CODE = "slpCode";
        public static final String TAX_DATE = "taxDate";
        public static final String TO_WHS_CODE = "toWhsCode";
    }

    public static class OWTR {
        public static final String TABLE_NAME = "owtr";

        /**
         * Here the value is lowercase "address", while SALE.ADDRESS and SALECLC.ADDRESS are
         * "Address". The Java strings differ, but SQLite treats both spellings as one column name.
         */
        public static final String ADDRESS = "address";
        public static final String CARD_CODE = "cardCode";
        public static final String CARD_NAME = "cardName";
        public static final String CNTCT_CODE = "cntctCode";
        public static final String COMMENTS = "comments";
        public static final String DOC_DATE = "docDate";
        public static final String DOC_DUE_DATE = "docDueDate";
        public static final String DOC_STATUS = "docStatus";
        public static final String FILLER = "filler";
        public static final String IS_DRAFT = "isDraft";
        public static final String JRNL_MEMO = "jrnlMemo";
        public static final String SLP_CODE = "slpCode";
        public static final String TAX_DATE = "taxDate";
        public static final String TO_WHS_CODE = "toWhsCode";
    }

    /**
     * Same column names as SALE, the nested CARD included, with only TABLE_NAME differing.
     */
    public static class SALECLC {
        public static final String TABLE_NAME = "sale_clc";

        public static final String BILL_TO_CODE = "billToCode";
        public static final String SHIP_TO_CODE = "shipToCode";
        public static final String DATE_DELIVERY = "dateDelivery";
        public static final String COMMENT = "comment";
        public static final String NUM_AT_CARD = "numAtCard";
        /**
         * "Address" and "Address2" start with a capital letter, unlike most header columns;
         * CARD.ADDRESS is a separate column named "c_address".
         */
        public static final String ADDRESS = "Address";
        public static final String ADDRESS2 = "Address2";
        public static final String DOC_CURRENCY = "docCurrency";
        public static final String DATE_POSTING = "datePosting";
        public static final String CONTACT_PERSON_CODE = "contactPersonCode";
        public static final String SALES_PERSON_CODE = "salesPersonCode";
        public static final String DEFAULT_WAREHOUSE = "defaultWarehouse";
        public static final String TARGET_DRAFT_DOCUMENT = "targetDraftDocument";
        /**
         * "bach_list", "sn_list" and "udf_list" are snake_case, while their neighbours are
         * camelCase; lookups must use the exact strings.
         */
        public static final String BACH_LIST = "bach_list";
        public static final String SN_LIST = "sn_list";
        public static final String UDF_LIST = "udf_list";
        public static final String PROJECT_ID = "projectID";
        public static final String OWNER_ID = "ownerId";
        public static final String DISCOUNT_PERCENT = "discountPercent";
        public static final String TRNSP_CODE = "trnspCode";
        public static final String GROUP_NUM = "groupNum";
        public static final String IS_DRAFT = "isDraft";
        public static final String IS_DEFAULT_CARD_SLP = "isDefaultCardSlp";
        public static final String IS_CONFIRMED = "isConfirmed";
        public static final String IS_FIRST_PRINTED = "isFirstPrinted";
        public static final String IS_CASH_REGISTER = "isCashRegister";
        public static final String IS_RESERVE_INVOICE = "isReserveInvoice";

        public static final String REF2 = "ref2";

        /**
         * Every value carries a "c_" prefix so it cannot clash with a column declared in the outer
         * class. Without the prefix, "address" here would be the same column as the outer
         * "Address", because SQLite ignores case in column names.
         */
        public static class CARD {
            public static final String ADDRESS = "c_address";
            public static final String COMPANY_ID = "c_company_ID";
            public static final String CARD_CODE = "c_cardCode";
            public static final String CARD_NAME = "c_cardName";
            public static final String CARD_TYPE = "c_cardType";
            public static final String CITY = "c_city";
            public static final String CNTCT_PRSN = "c_cntctPrsn";
            public static final String CREDIT_LIMIT = "c_creditLimit";
            public static final String DISCOUNT = "c_discount";
            public static final String ATTACHMENT_ENTRY = "c_attachmentEntry";
            public static final String EMAIL = "c_eMail";
            public static final String FAX = "c_fax";
            public static final String FREE_TEXT = "c_free_Text";
            public static final String GROUP_CODE = "c_groupCode";
            public static final String MAIL_ADDRES = "c_mailAddres";
            public static final String NOTES = "c_notes";
            public static final String PAYMENT_TERMS_GROUP_NUM = "c_paymentTermsGroupNum";
            public static final String PICTURE = "c_picture";
            public static final String PHONE1 = "c_phone1";
            public static final String PHONE2 = "c_phone2";
            public static final String SERIES = "c_series";
            public static final String SLP_CODE = "c_slpCode";
            public static final String STREET = "c_street";
            public static final String ZIP_CODE = "c_zipCode";
            public static final String PRICE_LIST_NUM = "c_priceListNum";
            public static final String IS_NEW_CARD = "c_isNewCard";

        }
    }

    public static class SALE {
        public static final String TABLE_NAME = "sale";

        public static final String BILL_TO_CODE = "billToCode";
        public static final String SHIP_TO_CODE = "shipToCode";
        public static final String DATE_DELIVERY = "dateDelivery";
        public static final String COMMENT = "comment";
        public static final String NUM_AT_CARD = "numAtCard";
        public static final String ADDRESS = "Address";
        public static final String ADDRESS2 = "Address2";
        public static final String DOC_CURRENCY = "docCurrency";
        public static final String DATE_POSTING = "datePosting";
        public static final String CONTACT_PERSON_CODE = "contactPersonCode";
        public static final String SALES_PERSON_CODE = "salesPersonCode";
        public static final String DEFAULT_WAREHOUSE = "defaultWarehouse";
        public static final String TARGET_DRAFT_DOCUMENT = "targetDraftDocument";
        public static final String BACH_LIST = "bach_list";
        public static final String SN_LIST = "sn_list";
        public static final String UDF_LIST = "udf_list";
        public static final String PROJECT_ID = "projectID";
        public static final String OWNER_ID = "ownerId";
        public static final String DISCOUNT_PERCENT = "discountPercent";
        public static final String TRNSP_CODE = "trnspCode";
        public static final String GROUP_NUM = "groupNum";
        public static final String IS_DRAFT = "isDraft";
        public static final String IS_DEFAULT_CARD_SLP = "isDefaultCardSlp";
        public static final String IS_CONFIRMED = "isConfirmed";
        public static final String IS_FIRST_PRINTED = "isFirstPrinted";
        public static final String IS_CASH_REGISTER = "isCashRegister";
        public static final String IS_RESERVE_INVOICE = "isReserveInvoice";

        /**
         * ORCT.REF2 has the same "ref2" value.
         */
        public static final String REF2 = "ref2";

        /**
         * Holds the same strings as SALECLC.CARD, so either nested class names the same columns.
         */
        public static class CARD {
            public static final String ADDRESS = "c_address";
            public static final String COMPANY_ID = "c_company_ID";
            public static final String CARD_CODE = "c_cardCode";
            public static final String CARD_NAME = "c_cardName";
            public static final String CARD_TYPE = "c_cardType";
            public static final String CITY = "c_city";
            public static final String CNTCT_PRSN = "c_cntctPrsn";
            public static final String CREDIT_LIMIT = "c_creditLimit";
            public static final String DISCOUNT = "c_discount";
            public static final String ATTACHMENT_ENTRY = "c_attachmentEntry";
            public static final String EMAIL = "c_eMail";
            public static final String FAX = "c_fax";
            public static final String FREE_TEXT = "c_free_Text";
            public static final String GROUP_CODE = "c_groupCode";
            public static final String MAIL_ADDRES = "c_mailAddres";
            public static final String NOTES = "c_notes";
            public static final String PAYMENT_TERMS_GROUP_NUM = "c_paymentTermsGroupNum";
            public static final String PICTURE = "c_picture";
            public static final String PHONE1 = "c_phone1";
            public static final String PHONE2 = "c_phone2";
            public static final String SERIES = "c_series";
            public static final String SLP_CODE = "c_slpCode";
            public static final String STREET = "c_street";
            public static final String ZIP_CODE = "c_zipCode";
            public static final String PRICE_LIST_NUM = "c_priceListNum";
            public static final String IS_NEW_CARD = "c_isNewCard";

        }
    }

    /**
     * Nothing in this class stores these values. If a caller saves ordinal(), reordering the
     * constants changes what saved numbers mean; if it saves name(), renaming does. Appending a
     * new constant at the end changes neither.
     */
    public enum State {
        NEW,
        EDIT,
        COPY_TO,
        CREATED,
    }
}
