/*
 * Defines and upgrades the SQLite schema for saved documents, kept in the file saved_documents.db
 * at schema version 9. onCreate builds ten tables in one pass. They are four header/line table
 * pairs (owtr/wtr1, sale/sale1 and their _clc copies), a standalone orct table, and a Send_later
 * table whose rows hold a document as JSON text with send and create date/time, a status and an
 * error. onUpgrade instead moves an existing database forward through cumulative steps keyed on
 * oldVersion, each behind a less-than test, so every step newer than the stored version runs,
 * oldest first. Several column names come from inherited fields such as docEntry and lineNum, so
 * every table built from them shares those names.
 */
package il.co.quatevo.old_lib.saved_documents.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.Objects;

/**
 * The inherited fields docEntry, docNum, docType, lineNum, targetType, targetEntry, baseRef,
 * baseType, baseEntry and baseLine supply column names for several tables. Renaming one in the
 * superclass renames that column for new databases only, because onUpgrade never renames existing
 * columns.
 */
public class SDDBHelper extends SDDBConstants {


    /**
     * Passes the database file name, a null cursor factory and schema version 9 to the superclass.
     * Raising the 9 requires a matching if (oldVersion < N) step in onUpgrade, or existing
     * installs keep the older layout.
     */
    public SDDBHelper(Context context) {
        // The null third argument selects the default cursor factory. The 9 must stay equal to the
        // highest version handled in onUpgrade, which is currently the oldVersion < 9 step.
        super(context, "saved_documents.db", null, 9);

    }

    /**
     * Factory that fails fast on a null context instead of deferring the failure to the
     * superclass. Each call returns a fresh helper, and nothing here caches or shares an instance.
     */
    public static SDDBHelper createInstance(Context context) {

        // Throws NullPointerException with this message when context is null, so no helper is
        // built.
        Objects.requireNonNull(context, "context must not be null!");
        return new SDDBHelper(context);
    }


    /**
     * Builds the current layout in one go, and its statements already contain every table and
     * column that the onUpgrade steps add. These include Send_later, the _clc tables, weight and
     * weight_id in wtr1, and weight_id, promote_item, selected and is_copy_to in sale1. A new
     * column therefore has to be added both here and in a new upgrade step.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {


        // Transfer header table. Every column except _id is TEXT, so dates, codes and flags are
        // stored and compared as strings. _id is INTEGER PRIMARY KEY, which SQLite uses as the
        // rowid and fills in automatically when an insert omits it.
        String owtr = "CREATE TABLE IF NOT EXISTS owtr("
                + "_id INTEGER PRIMARY KEY,"
                + "state TEXT,"
                + "createdDate TEXT,"
                + "createdTime TEXT,"

                + docEntry + " TEXT,"
                + docNum + " TEXT,"
                + docType + " TEXT,"
                + "address TEXT,"
                + "cardCode TEXT,"
                + "cardName TEXT,"
                + "cntctCode TEXT,"
                + "comments TEXT,"
                + "docDate TEXT,"
                + "docDueDate TEXT,"
                + "docStatus TEXT,"
                + "filler TEXT,"
                + "isDraft TEXT,"
                + "jrnlMemo TEXT,"
                + "slpCode TEXT,"
                + "taxDate TEXT,"
                + "toWhsCode TEXT,"
                + "udf TEXT,"
                + "favorite TEXT )";


        // Line table paired with owtr. Both carry the docEntry column, while lines add lineNum
        // plus target and base reference columns. weight_id is the only INTEGER column besides
        // _id.
        String wtr1 = "CREATE TABLE IF NOT EXISTS wtr1("
                + "_id INTEGER PRIMARY KEY,"

                + docEntry + " TEXT,"
                + lineNum + " TEXT,"
                + targetType + " TEXT,"
                + targetEntry + " TEXT,"
                + baseRef + " TEXT,"
                + baseType + " TEXT,"
                + baseEntry + " TEXT,"
                + baseLine + " TEXT,"
                + "dscription TEXT,"
                + "fromWhsCod TEXT,"
                + "isTargetDraft TEXT,"
                + "itemCode TEXT,"
                + "price TEXT,"
                + "lineTotal TEXT,"
                + "quantity TEXT,"
                + "uomCode TEXT,"
                + "whsCode TEXT,"
                + "unitMsr TEXT,"
                + "udf TEXT,"

                + "weight TEXT,"
                + "weight_id INTEGER )";




        // Sales header table. The c_ prefixed columns hold a card's details inline in each row.
        // bach_list, sn_list and udf_list are single TEXT columns, so each list must be serialised
        // into one string per row.
        String sale = "CREATE TABLE IF NOT EXISTS sale("
                + "_id INTEGER PRIMARY KEY,"

                + "state TEXT,"
                + "createdDate TEXT,"
                + "createdTime TEXT,"

                + docEntry + " TEXT,"
                + docNum + " TEXT,"
                + docType + " TEXT,"
                + "Address TEXT,"
                + "Address2 TEXT,"
                + "billToCode TEXT,"
                + "comment TEXT,"
                + "contactPersonCode TEXT,"
                + "dateDelivery TEXT,"
                + "datePosting TEXT,"
                + "defaultWarehouse TEXT,"
                + "discountPercent TEXT,"
                + "docCurrency TEXT,"
                + "groupNum TEXT,"
                + "isCashRegister TEXT,"
                + "isConfirmed TEXT,"
                + "isDefaultCardSlp TEXT,"
                + "isDraft TEXT,"
                + "isFirstPrinted TEXT,"
                + "isReserveInvoice TEXT,"
                + "numAtCard TEXT,"
                + "ownerId TEXT,"
                + "projectID TEXT,"
                + "ref2 TEXT,"
                + "salesPersonCode TEXT,"
                + "shipToCode TEXT,"
                + "targetDraftDocument TEXT,"
                + "trnspCode TEXT,"
                + "c_address TEXT,"
                + "c_attachmentEntry TEXT,"
                + "c_cardCode TEXT,"
                + "c_cardName TEXT,"
                + "c_cardType TEXT,"
                + "c_city TEXT,"
                + "c_cntctPrsn TEXT,"
                + "c_company_ID TEXT,"
                + "c_creditLimit TEXT,"
                + "c_discount TEXT,"
                + "c_eMail TEXT,"
                + "c_fax TEXT,"
                + "c_free_Text TEXT,"
                + "c_groupCode TEXT,"
                + "c_mailAddres TEXT,"
                + "c_notes TEXT,"
                + "c_paymentTermsGroupNum TEXT,"
                + "c_phone1 TEXT,"
                + "c_phone2 TEXT,"
                + "c_picture TEXT,"
                + "c_priceListNum TEXT,"
                + "c_series TEXT,"
                + "c_slpCode TEXT,"
                + "c_street TEXT,"
                + "c_zipCode TEXT,"
                + "c_isNewCard TEXT,"


                + "bach_list TEXT,"
                + "sn_list TEXT,"
                + "udf_list TEXT,"
                + "favorite TEXT )";



        // Sales line table paired with sale through docEntry. The INTEGER columns are _id,
        // is_copy_to, selected and weight_id, and everything else, including prices and
        // quantities, is TEXT. Numeric sorting or summing therefore needs an explicit cast in
        // queries.
        String sale1 = "CREATE TABLE IF NOT EXISTS sale1("
                + "_id INTEGER PRIMARY KEY,"

                + docEntry + " TEXT,"
                + lineNum + " TEXT,"
                + targetType + " TEXT,"
                + targetEntry + " TEXT,"
                + baseRef + " TEXT,"
                + baseType + " TEXT,"
                + baseEntry + " TEXT,"
                + baseLine + " TEXT,"
                + "atcEntry TEXT,"
                + "bc TEXT,"
                + "currency TEXT,"
                + "discountPercent TEXT,"
                + "factorNum TEXT,"
                + "itemBarCode TEXT,"
                + "itemCode TEXT,"
                + "itemFName TEXT,"
                + "itemGroupId TEXT,"
                + "itemImageLink TEXT,"
                + "itemName TEXT,"
                + "itemPrice TEXT,"
                + "itemType TEXT,"
                + "lineStatus TEXT,"
                + "lineTotal TEXT,"
                + "packFactor TEXT,"
                + "priceBefDi TEXT,"
                + "priceListCode TEXT,"
                + "prprty TEXT,"
                + "qtyPerPackage TEXT,"
                + "quantity TEXT,"
                + "rate TEXT,"
                + "sn TEXT,"
                + "uMEntry TEXT,"
                + "uMName TEXT,"
                + "useBaseUnits TEXT,"
                + "weight TEXT,"
                + "factorNew TEXT,"
                + "freeTxt TEXT,"
                + "isTargetDraft TEXT,"
                + "noOfPacks TEXT,"
                + "pQTReqDate TEXT,"
                + "pQTReqQty TEXT,"
                + "shipDate TEXT,"
                + "udf_item_list TEXT,"

                + "binAlloctionsOut TEXT,"

                + "isSpecialLine TEXT,"
                + "AftLineNum TEXT,"
                + "LineText TEXT,"
                + "LineType TEXT,"
                + "subtotal TEXT,"
                + "promote_item TEXT,"
                + "is_copy_to INTEGER,"

                + "selected INTEGER,"
                + "weight_id INTEGER)";




        // Standalone table with no line table; its cash, bankTransfer, checkList and creditCard
        // columns each hold one TEXT value per row.
        String orct = "CREATE TABLE IF NOT EXISTS orct("
                + "_id INTEGER PRIMARY KEY,"

                + "state TEXT,"
                + "createdDate TEXT,"
                + "createdTime TEXT,"

                + docEntry + " TEXT,"
                + docNum + " TEXT,"
                + docType + " TEXT,"
                + "cardCode TEXT,"
                + "cardName TEXT,"
                + "docDate TEXT,"
                + "docDueDate TEXT,"
                + "docTotal TEXT,"
                + "paymentMethod TEXT,"
                + "ref2 TEXT,"
                + "cardAddress TEXT,"
                + "journalRemarks TEXT,"
                + "cash TEXT,"
                + "bankTransfer TEXT,"
                + "checkList TEXT,"
                + "creditCard TEXT,"
                + "favorite TEXT " + ")";


        // The only table with NOT NULL constraints. Inserts must supply send_type, doc_type and
        // doc_num or SQLite rejects the row. The whole document travels as JSON text in
        // document_json, with status and error alongside it.
        String send_later = "CREATE TABLE IF NOT EXISTS  Send_later("
                + "_id INTEGER NOT NULL PRIMARY KEY,"
                + "send_type INTEGER NOT NULL,"
                + "doc_type INTEGER NOT NULL,"
                + "document_json TEXT,"
                + "send_date TEXT,"
                + "send_time TEXT,"
                + "create_date TEXT,"
                + "create_time TEXT,"
                + "doc_num INTEGER NOT NULL,"
                + "status TEXT,"
                + "error TEXT" + " )";


        // Same columns as sale, in the same order, so rows can be copied between the two tables
        // column for column.
        String sale_clc = "CREATE TABLE IF NOT EXISTS sale_clc("
                + "_id INTEGER PRIMARY KEY,"

                + "state TEXT,"
                + "createdDate TEXT,"
                + "createdTime TEXT,"

                + docEntry + " TEXT,"
                + docNum + " TEXT,"
                + docType + " TEXT,"
                + "Address TEXT,"
                + "Address2 TEXT,"
                + "billToCode TEXT,"
                + "comment TEXT,"
                + "contactPersonCode TEXT,"
                + "dateDelivery TEXT,"
                + "datePosting TEXT,"
                + "defaultWarehouse TEXT,"
                + "discountPercent TEXT,"
                + "docCurrency TEXT,"
                + "groupNum TEXT,"
                + "isCashRegister TEXT,"
                + "isConfirmed TEXT,"
                + "isDefaultCardSlp TEXT,"
                + "isDraft TEXT,"
                + "isFirstPrinted TEXT,"
                + "isReserveInvoice TEXT,"
                + "numAtCard TEXT,"
                + "ownerId TEXT,"
                + "projectID TEXT,"
                + "ref2 TEXT,"
                + "salesPersonCode TEXT,"
                + "shipToCode TEXT,"
                + "targetDraftDocument TEXT,"
                + "trnspCode TEXT,"
                + "c_address TEXT,"
                + "c_attachmentEntry TEXT,"
                + "c_cardCode TEXT,"
                + "c_cardName TEXT,"
                + "c_cardType TEXT,"
                + "c_city TEXT,"
                + "c_cntctPrsn TEXT,"
                + "c_company_ID TEXT,"
                + "c_creditLimit TEXT,"
                + "c_discount TEXT,"
                + "c_eMail TEXT,"
                + "c_fax TEXT,"
                + "c_free_Text TEXT,"
                + "c_groupCode TEXT,"
                + "c_mailAddres TEXT,"
                + "c_notes TEXT,"
                + "c_paymentTermsGroupNum TEXT,"
                + "c_phone1 TEXT,"
                + "c_phone2 TEXT,"
                + "c_picture TEXT,"
                + "c_priceListNum TEXT,"
                + "c_series TEXT,"
                + "c_slpCode TEXT,"
                + "c_street TEXT,"
                + "c_zipCode TEXT,"
                + "c_isNewCard TEXT,"


                + "bach_list TEXT,"
                + "sn_list TEXT,"
                + "udf_list TEXT,"
                + "favorite TEXT" + " )";


        // Mirrors sale1 except that it has no promote_item column, and it lists selected before
        // is_copy_to. A column-by-column copy from sale1 has to leave promote_item out.
        String sale_clc1 = "CREATE TABLE IF NOT EXISTS sale_clc1("
                + "_id INTEGER PRIMARY KEY,"

                + docEntry + " TEXT,"
                + lineNum + " TEXT,"
                + targetType + " TEXT,"
                + targetEntry + " TEXT,"
                + baseRef + " TEXT,"
                + baseType + " TEXT,"
                + baseEntry + " TEXT,"
                + baseLine + " TEXT,"
                + "atcEntry TEXT,"
                + "bc TEXT,"
                + "currency TEXT,"
                + "discountPercent TEXT,"
                + "factorNum TEXT,"
                + "itemBarCode TEXT,"
                + "itemCode TEXT,"
                + "itemFName TEXT,"
                + "itemGroupId TEXT,"
                + "itemImageLink TEXT,"
                + "itemName TEXT,"
                + "itemPrice TEXT,"
                + "itemType TEXT,"
                + "lineStatus TEXT,"
                + "lineTotal TEXT,"
                + "packFactor TEXT,"
                + "priceBefDi TEXT,"
                + "priceListCode TEXT,"
                + "prprty TEXT,"
                + "qtyPerPackage TEXT,"
                + "quantity TEXT,"
                + "rate TEXT,"
                + "sn TEXT,"
                + "uMEntry TEXT,"
                + "uMName TEXT,"
                + "useBaseUnits TEXT,"
                + "weight TEXT,"
                + "factorNew TEXT,"
                + "freeTxt TEXT,"
                + "isTargetDraft TEXT,"
                + "noOfPacks TEXT,"
                + "pQTReqDate TEXT,"
                + "pQTReqQty TEXT,"
                + "shipDate TEXT,"
                + "udf_item_list TEXT,"

                + "binAlloctionsOut TEXT,"

                + "isSpecialLine TEXT,"
                + "AftLineNum TEXT,"
                + "LineText TEXT,"
                + "LineType TEXT,"
                + "subtotal TEXT,"


                + "selected INTEGER,"
                + "is_copy_to INTEGER,"
                + "weight_id INTEGER)";

        // Same column list as owtr.
        String owtr_clc = "CREATE TABLE IF NOT EXISTS owtr_clc("
                + "_id INTEGER PRIMARY KEY,"
                + "state TEXT,"
                + "createdDate TEXT,"
                + "createdTime TEXT,"

                + docEntry + " TEXT,"
                + docNum + " TEXT,"
                + docType + " TEXT,"
                + "address TEXT,"
                + "cardCode TEXT,"
                + "cardName TEXT,"
                + "cntctCode TEXT,"
                + "comments TEXT,"
                + "docDate TEXT,"
                + "docDueDate TEXT,"
                + "docStatus TEXT,"
                + "filler TEXT,"
                + "isDraft TEXT,"
                + "jrnlMemo TEXT,"
                + "slpCode TEXT,"
                + "taxDate TEXT,"
                + "toWhsCode TEXT,"
                + "udf TEXT,"
                + "favorite TEXT )";


        // Mirrors wtr1 plus a selected INTEGER column that wtr1 does not have.
        String wtrclc1 = "CREATE TABLE IF NOT EXISTS wtrclc1("
                + "_id INTEGER PRIMARY KEY,"

                + docEntry + " TEXT,"
                + lineNum + " TEXT,"
                + targetType + " TEXT,"
                + targetEntry + " TEXT,"
                + baseRef + " TEXT,"
                + baseType + " TEXT,"
                + baseEntry + " TEXT,"
                + baseLine + " TEXT,"
                + "dscription TEXT,"
                + "fromWhsCod TEXT,"
                + "isTargetDraft TEXT,"
                + "itemCode TEXT,"
                + "price TEXT,"
                + "lineTotal TEXT,"
                + "quantity TEXT,"
                + "uomCode TEXT,"
                + "whsCode TEXT,"
                + "unitMsr TEXT,"
                + "selected INTEGER,"
                + "udf TEXT,"
                + "weight TEXT,"
                + "weight_id INTEGER )";




        // Statements run in this order inside one try. If any statement throws, the ones after it
        // are skipped and the exception is only printed. For example, a failure on sale leaves
        // sale1 and every later table uncreated.
        try {
            db.execSQL(owtr);
            db.execSQL(wtr1);

            db.execSQL(sale);
            db.execSQL(sale1);

            db.execSQL(orct);
            db.execSQL(send_later);

            db.execSQL(sale_clc);
            db.execSQL(sale_clc1);

            db.execSQL(owtr_clc);
            db.execSQL(wtrclc1);


        } catch (SQLException e) {
            // Prints the stack trace and swallows the exception, so onCreate returns normally even
            // when some tables were not created.
            e.printStackTrace();
        }
    }

    // Each step brings a database from an older schema version up to the current one
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {



        // Steps are independent ifs, not else-ifs, so an old database runs every later step in
        // turn. A database at version 4 runs all five blocks, while one at version 7 runs only the
        // <8 and <9 blocks.
        if (oldVersion<5)
        {
            // This try catches only SQLiteException around creating Send_later. A failure is
            // swallowed and the upgrade continues with the oldVersion < 6 step.
            try  {
                String send_later = "CREATE TABLE IF NOT EXISTS  Send_later("
                        + "_id INTEGER NOT NULL PRIMARY KEY,"
                        + "send_type INTEGER NOT NULL,"
                        + "doc_type INTEGER NOT NULL,"
                        + "document_json TEXT,"
                        + "send_date TEXT,"
                        + "send_time TEXT,"
                        + "create_date TEXT,"
                        + "create_time TEXT,"
                        + "doc_num INTEGER NOT NULL,"
                        + "status TEXT,"
                        + "error TEXT" + " )";

                // IF NOT EXISTS makes this a no-op when Send_later already exists, so the
                // statement can run again without error.
                db.execSQL(send_later);

            }
            catch (SQLiteException sqlEx){
                sqlEx.getMessage();
            }
        }


        // This step and the <7 and <9 steps have no try. A failing statement propagates out of
        // onUpgrade, and the steps after it do not run.
        if (oldVersion<6)
        {
            // Overwrites weight with the string '0' on every existing sale1 row. The statement has
            // no WHERE clause, so no earlier value survives.
            db.execSQL("UPDATE sale1 SET " +"weight"+" = '0';");
            // ADD COLUMN with DEFAULT 0 gives every existing row weight_id = 0. SQLite raises an
            // error if the column is already present.
            db.execSQL("ALTER TABLE sale1 ADD COLUMN " +"weight_id"+" INTEGER DEFAULT 0");

            // Adds weight to wtr1 as TEXT defaulting to the string '0', matching the text value
            // written into sale1 just above.
            db.execSQL("ALTER TABLE wtr1 ADD COLUMN " +"weight"+" TEXT DEFAULT '0'");
            db.execSQL("ALTER TABLE wtr1 ADD COLUMN " +"weight_id"+" INTEGER DEFAULT 0");
        }

        // Applies only to databases stored at version 6 or lower.
        if (oldVersion<7)
        {
            // Sets sn_list to '0' on every sale row, replacing whatever list text it held.
            // sale_clc is not touched here.
            db.execSQL("UPDATE sale SET " +"sn_list"+" = '0';");
        }


        // Recreates the four _clc tables with the same definitions as onCreate. IF NOT EXISTS
        // leaves any existing table unchanged, including its columns.
        if (oldVersion<8)
        {
            String sale_clc = "CREATE TABLE IF NOT EXISTS sale_clc("
                    + "_id INTEGER PRIMARY KEY,"

                    + "state TEXT,"
                    + "createdDate TEXT,"
                    + "createdTime TEXT,"

                    + docEntry + " TEXT,"
                    + docNum + " TEXT,"
                    + docType + " TEXT,"
                    + "Address TEXT,"
                    + "Address2 TEXT,"
                    + "billToCode TEXT,"
                    + "comment TEXT,"
                    + "contactPersonCode TEXT,"
                    + "dateDelivery TEXT,"
                    + "datePosting TEXT,"
                    + "defaultWarehouse TEXT,"
                    + "discountPercent TEXT,"
                    + "docCurrency TEXT,"
                    + "groupNum TEXT,"
                    + "isCashRegister TEXT,"
                    + "isConfirmed TEXT,"
                    + "isDefaultCardSlp TEXT,"
                    + "isDraft TEXT,"
                    + "isFirstPrinted TEXT,"
                    + "isReserveInvoice TEXT,"
                    + "numAtCard TEXT,"
                    + "ownerId TEXT,"
                    + "projectID TEXT,"
                    + "ref2 TEXT,"
                    + "salesPersonCode TEXT,"
                    + "shipToCode TEXT,"
                    + "targetDraftDocument TEXT,"
                    + "trnspCode TEXT,"
                    + "c_address TEXT,"
                    + "c_attachmentEntry TEXT,"
                    + "c_cardCode TEXT,"
                    + "c_cardName TEXT,"
                    + "c_cardType TEXT,"
                    + "c_city TEXT,"
                    + "c_cntctPrsn TEXT,"
                    + "c_company_ID TEXT,"
                    + "c_creditLimit TEXT,"
                    + "c_discount TEXT,"
                    + "c_eMail TEXT,"
                    + "c_fax TEXT,"
                    + "c_free_Text TEXT,"
                    + "c_groupCode TEXT,"
                    + "c_mailAddres TEXT,"
                    + "c_notes TEXT,"
                    + "c_paymentTermsGroupNum TEXT,"
                    + "c_phone1 TEXT,"
                    + "c_phone2 TEXT,"
                    + "c_picture TEXT,"
                    + "c_priceListNum TEXT,"
                    + "c_series TEXT,"
                    + "c_slpCode TEXT,"
                    + "c_street TEXT,"
                    + "c_zipCode TEXT,"
                    + "c_isNewCard TEXT,"


                    + "bach_list TEXT,"
                    + "sn_list TEXT,"
                    + "udf_list TEXT,"
                    + "favorite TEXT" + " )";


            String sale_clc1 = "CREATE TABLE IF NOT EXISTS sale_clc1("
                    + "_id INTEGER PRIMARY KEY,"

                    + docEntry + " TEXT,"
                    + lineNum + " TEXT,"
                    + targetType + " TEXT,"
                    + targetEntry + " TEXT,"
                    + baseRef + " TEXT,"
                    + baseType + " TEXT,"
                    + baseEntry + " TEXT,"
                    + baseLine + " TEXT,"
                    + "atcEntry TEXT,"
                    + "bc TEXT,"
                    + "currency TEXT,"
                    + "discountPercent TEXT,"
                    + "factorNum TEXT,"
                    + "itemBarCode TEXT,"
                    + "itemCode TEXT,"
                    + "itemFName TEXT,"
                    + "itemGroupId TEXT,"
                    + "itemImageLink TEXT,"
                    + "itemName TEXT,"
                    + "itemPrice TEXT,"
                    + "itemType TEXT,"
                    + "lineStatus TEXT,"
                    + "lineTotal TEXT,"
                    + "packFactor TEXT,"
                    + "priceBefDi TEXT,"
                    + "priceListCode TEXT,"
                    + "prprty TEXT,"
                    + "qtyPerPackage TEXT,"
                    + "quantity TEXT,"
                    + "rate TEXT,"
                    + "sn TEXT,"
                    + "uMEntry TEXT,"
                    + "uMName TEXT,"
                    + "useBaseUnits TEXT,"
                    + "weight TEXT,"
                    + "factorNew TEXT,"
                    + "freeTxt TEXT,"
                    + "isTargetDraft TEXT,"
                    + "noOfPacks TEXT,"
                    + "pQTReqDate TEXT,"
                    + "pQTReqQty TEXT,"
                    + "shipDate TEXT,"
                    + "udf_item_list TEXT,"

                    + "binAlloctionsOut TEXT,"

                    + "isSpecialLine TEXT,"
                    + "AftLineNum TEXT,"
                    + "LineText TEXT,"
                    + "LineType TEXT,"
                    + "subtotal TEXT,"


                    + "selected INTEGER,"
                    + "is_copy_to INTEGER,"
                    + "weight_id INTEGER)";

            String owtr_clc = "CREATE TABLE IF NOT EXISTS owtr_clc("
                    + "_id INTEGER PRIMARY KEY,"
                    + "state TEXT,"
                    + "createdDate TEXT,"
                    + "createdTime TEXT,"

                    + docEntry + " TEXT,"
                    + docNum + " TEXT,"
                    + docType + " TEXT,"
                    + "address TEXT,"
                    + "cardCode TEXT,"
                    + "cardName TEXT,"
                    + "cntctCode TEXT,"
                    + "comments TEXT,"
                    + "docDate TEXT,"
                    + "docDueDate TEXT,"
                    + "docStatus TEXT,"
                    + "filler TEXT,"
                    + "isDraft TEXT,"
                    + "jrnlMemo TEXT,"
                    + "slpCode TEXT,"
                    + "taxDate TEXT,"
                    + "toWhsCode TEXT,"
                    + "udf TEXT,"
                    + "favorite TEXT )";


            String wtrclc1 = "CREATE TABLE IF NOT EXISTS wtrclc1("
                    + "_id INTEGER PRIMARY KEY,"

                    + docEntry + " TEXT,"
                    + lineNum + " TEXT,"
                    + targetType + " TEXT,"
                    + targetEntry + " TEXT,"
                    + baseRef + " TEXT,"
                    + baseType + " TEXT,"
                    + baseEntry + " TEXT,"
                    + baseLine + " TEXT,"
                    + "dscription TEXT,"
                    + "fromWhsCod TEXT,"
                    + "isTargetDraft TEXT,"
                    + "itemCode TEXT,"
                    + "price TEXT,"
                    + "lineTotal TEXT,"
                    + "quantity TEXT,"
                    + "uomCode TEXT,"
                    + "whsCode TEXT,"
                    + "unitMsr TEXT,"
                    + "selected INTEGER,"
                    + "udf TEXT,"
                    + "weight TEXT,"
                    + "weight_id INTEGER )";

            // As in onCreate, the statements run in sequence and a failure skips the rest. Here
            // the SQLiteException is swallowed, and the upgrade continues to the oldVersion < 9
            // step.
            try {
                db.execSQL(sale_clc);
                db.execSQL(sale_clc1);

                db.execSQL(owtr_clc);
                db.execSQL(wtrclc1);


            } catch (SQLiteException sqlEx){
                sqlEx.getMessage();
            }
        }



        // Brings sale1 up to the columns onCreate defines for it. Databases created fresh at
        // version 9 never reach this block, because their sale1 already has these columns.
        if (oldVersion <9){

            // No DEFAULT is given for any of these three columns, so existing sale1 rows get NULL
            // for promote_item, selected and is_copy_to. Code reading them must therefore handle
            // NULL as well as stored values.
            db.execSQL("ALTER TABLE sale1 ADD COLUMN promote_item TEXT ");
            db.execSQL("ALTER TABLE sale1 ADD COLUMN selected INTEGER ");
            db.execSQL("ALTER TABLE sale1 ADD COLUMN is_copy_to INTEGER ");
        }


    }



}
