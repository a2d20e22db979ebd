/*
 * Builds and migrates the app's local SQLite schema. SQLiteOpenHelper calls onCreate for a new
 * database file, and calls onUpgrade when the stored version is lower than the version given to
 * the constructor. onCreate uses only CREATE ... IF NOT EXISTS, so it can be run again on an
 * existing database and adds only the tables and views that are absent. onUpgrade depends on this:
 * each step alters, drops or adds objects and then calls onCreate to fill in the rest. Schema
 * errors are caught inside both methods and are not passed back to the caller, so the helper still
 * finishes its open and records the new version.
 */
package il.co.quatevo.old_lib.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds no state of its own; every call works only on the SQLiteDatabase that the framework passes
 * in.
 */
public class DB_QuateVo_Helper extends SQLiteOpenHelper {

    /**
     * Passes all arguments straight to SQLiteOpenHelper, and nothing is opened here. On the first
     * open, the version decides the path: a missing file leads to onCreate, and a stored version
     * lower than this one leads to onUpgrade with both numbers.
     */
    public DB_QuateVo_Helper(Context context, String name,
                            SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Runs on a fresh file, and onUpgrade also calls it again and again. Every statement must
     * therefore stay idempotent. A plain CREATE TABLE would throw on the second run and skip
     * everything after it.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // All statements share this one try. An SQLiteException from any of them ends the sequence
        // at that point, the later statements do not run, and the method returns normally.
        try {
            // _id INTEGER PRIMARY KEY is SQLite's rowid alias. Because itemCode is UNIQUE, a
            // second insert with the same code conflicts unless the caller picks a conflict rule.
            // Prices and quantities are TEXT, so SQL comparisons on them are string comparisons
            // unless the values are cast: '10' < '9' is true as text. Only weight and weight_id
            // have a default, '0', which matches the upgrade that adds them.
            db.execSQL("CREATE TABLE IF NOT EXISTS  Items" + "(_id INTEGER NOT NULL PRIMARY KEY,"
                    + "itemCode TEXT UNIQUE,itemName TEXT,itemBarCode TEXT,"
                    + "itemGroupId TEXT,itemImageLink TEXT,itemStoreNumber TEXT,"
                    + "taxCode TEXT,lineTotal TEXT,itemPrice TEXT,"
                    + "quantity TEXT,PriceListCode TEXT,attachmentEntry TEXT,pack_factor TEXT,qnt_per_package TEXT,"
                    + "item_type TEXT,property TEXT,sn TEXT,bc TEXT,item_f_name TEXT,weight TEXT DEFAULT '0',weight_id TEXT DEFAULT '0')");
            // card_code is UNIQUE, so there is at most one row per card. The Lids and Suppliers
            // tables further down repeat this column set, except that they have no lastSync and
            // place bp_group near the end. Code that copies rows between these tables must name
            // the columns rather than rely on their position.
            db.execSQL("CREATE TABLE IF NOT EXISTS  Cards" + "(_id INTEGER NOT NULL PRIMARY KEY,"
                    + "card_code TEXT UNIQUE,card_name TEXT,card_type TEXT,Address TEXT,"
                    + "ZipCode TEXT,MailAddres TEXT,"
                    + "EMail TEXT,Phone1 TEXT,Phone2 TEXT,Fax TEXT,"
                    + "CntctPrsn TEXT,Notes TEXT,CreditLine TEXT,"
                    + "Discount TEXT,PriceListNum TEXT,bp_group TEXT,Free_Text TEXT,"
                    + "PaymentTermsGroupNum TEXT,AttachmentEntry TEXT,"
                    + "Picture TEXT,company_id TEXT,slp_code TEXT,lastSync TEXT,valid_for TEXT )");
            // Has no uniqueness on item_code, so the same item can appear in several rows.
            db.execSQL("CREATE TABLE IF NOT EXISTS  CurrentDocument"
                    + "(_id INTEGER NOT NULL PRIMARY KEY," + "item_code TEXT,"
                    + "item_name TEXT )");
            // whsCode is UNIQUE. Databases upgraded from below version 41 get isBinAllocation with
            // an empty-string default instead of NULL.
            db.execSQL("CREATE TABLE IF NOT EXISTS  WarehouseList"
                    + "(_id INTEGER NOT NULL PRIMARY KEY,"
                    + "whsCode TEXT UNIQUE,whs_Name TEXT,isBinAllocation TEXT )");
            // Has no unique column, so each insert adds a new row. Callers that want only the
            // latest rate must clear the table or pick a row themselves, for example by TimeMili.
            db.execSQL("CREATE TABLE IF NOT EXISTS  Currency"
                    + "(_id INTEGER NOT NULL PRIMARY KEY," + "ExchangeRate TEXT,"
                    + "ISOCurrCod TEXT," + "Date TEXT," + "LocalCurrency TEXT,"
                    + "Rate TEXT," + "SystemCurrency TEXT,"
                    + "UpdateCurrent TEXT," + "ErrorCode TEXT,"
                    + "ErrorMessage TEXT," + "TimeMili TEXT" + " )");
            // isIncludeVat is NOT NULL with no default here, so every insert into a newly created
            // table must supply it. Upgraded databases get it with DEFAULT 0.
            db.execSQL("CREATE TABLE IF NOT EXISTS  PriceListList"
                    + "(_id INTEGER NOT NULL PRIMARY KEY," + "PriceListCode TEXT,"
                    + "PriceListName TEXT," + "update_date TEXT," + "update_time TEXT,"
                    + "isIncludeVat INTEGER NOT NULL )");
            // Has no constraint on the pair (PriceListCode, itemCode), so the table can hold
            // duplicate prices for one item in one list.
            db.execSQL("CREATE TABLE IF NOT EXISTS  PriceList"
                    + "(_id INTEGER NOT NULL PRIMARY KEY," + "PriceListCode TEXT,"
                    + "itemPrice TEXT," + "itemCode TEXT,"
                    + "currency TEXT )");
            // slpCode is an INTEGER that is NOT NULL and UNIQUE. Inserting a second row with an
            // existing code, or without a code, is rejected.
            db.execSQL("CREATE TABLE IF NOT EXISTS  SalesMan"
                    + "(_id INTEGER NOT NULL PRIMARY KEY,"
                    + "slpCode INTEGER NOT NULL UNIQUE,"
                    + "slpName TEXT,"
                    + "Locked TEXT,"
                    + "activeUser TEXT,"
                    + "password TEXT )");
            // extraDays and extraMonth are NOT NULL with no default, so inserts must give both.
            // paymentTermsGroupNum is the unique key.
            db.execSQL("CREATE TABLE IF NOT EXISTS  CreditLimit"
                    + "(_id INTEGER NOT NULL PRIMARY KEY,"
                    + "extraDays INTEGER NOT NULL,"
                    + "extraMonth INTEGER NOT NULL,"
                    + "payDuMonth TEXT,"
                    + "paymentTermsGroupName TEXT,"
                    + "paymentTermsGroupNum TEXT UNIQUE"
                    + ")");
            // groupe_code is NOT NULL and UNIQUE, which allows one row per group code.
            db.execSQL("CREATE TABLE IF NOT EXISTS  ItemGroups"
                    + "(_id INTEGER NOT NULL PRIMARY KEY,"
                    + "groupe_code INTEGER NOT NULL UNIQUE,"
                    + "group_name TEXT,"
                    + "Locked TEXT )");
            // DocDate is an INTEGER, unlike most date columns in this schema, so it sorts
            // numerically. There is no uniqueness, so repeated syncs can duplicate history rows
            // unless the caller clears them first.
            db.execSQL("CREATE TABLE IF NOT EXISTS  ItemHistory"
                    + "(_id INTEGER NOT NULL PRIMARY KEY,"
                    + "DocDate INTEGER NOT NULL,"
                    + "CardCode TEXT,"
                    + "ItemCode TEXT,"
                    + "Price TEXT,"
                    + "DocType TEXT,"
                    + "DocNum TEXT )");
            // Stores stock per item and warehouse, with no uniqueness on (ItemCode, WhsCode).
            db.execSQL("CREATE TABLE IF NOT EXISTS  whs_Inventory"
                    + "(_id INTEGER NOT NULL PRIMARY KEY,"
                    + "ItemCode TEXT,"
                    + "WhsCode TEXT,"
                    + "OnHand TEXT,"
                    + "IsCommitted TEXT,"
                    + "OnOrder TEXT"
                    + " )");
            // ItemCode is UNIQUE, so each item has at most one totals row. This is why the join in
            // Items_view below yields at most one row per item.
            db.execSQL("CREATE TABLE IF NOT EXISTS  Inventory"
                    + "(_id INTEGER NOT NULL PRIMARY KEY,"
                    + "ItemCode TEXT UNIQUE,"
                    + "OnHand TEXT,"
                    + "IsCommitted TEXT,"
                    + "OnOrder TEXT"
                    + " )");
            db.execSQL("CREATE TABLE IF NOT EXISTS  last_img_list"
                    + "(_id INTEGER NOT NULL PRIMARY KEY,"
                    + "item_code TEXT,image_name TEXT,file_length TEXT,create_date TEXT,"
                    + "extention TEXT" + " )");
            // Must come after Items and Inventory, which it reads. SQLite identifiers ignore case,
            // so tr3.itemCode matches the ItemCode column of Inventory. Items with no Inventory
            // row still appear, with OnHand and IsCommitted set to NULL. IF NOT EXISTS keeps an
            // existing view with its old column list, which is why the upgrades drop the view
            // before it is rebuilt here.
            db.execSQL("CREATE VIEW IF NOT EXISTS `Items_view` AS " +
                    "SELECT " +
                    "tr1._id , " +
                    "tr1.itemCode , " +
                    "tr1.itemName , " +
                    "tr1.itemBarCode , " +
                    "tr1.itemGroupId , " +
                    "tr1.itemImageLink , " +
                    "tr1.itemStoreNumber , " +
                    "tr1.taxCode , " +
                    "tr1.lineTotal ," +
                    " tr1.quantity , " +
                    "tr1.PriceListCode , " +
                    "tr3.OnHand , " +
                    "tr3.IsCommitted , " +
                    "tr1.pack_factor ," +
                    " tr1.qnt_per_package , " +
                    "tr1.item_type , " +
                    "tr1.property , " +
                    "tr1.sn , " +
                    "tr1.bc , " +
                    "tr1.item_f_name , " +
                    "tr1.weight , " +
                    "tr1.weight_id " +
                    "From " +
                    " Items tr1 " +
                    "left join " +
                    " Inventory tr3 on " +
                    "tr1.itemCode = tr3.itemCode");
            // ContactCode is UNIQUE. card_code links a contact to a card only by value, since no
            // foreign key is declared.
            db.execSQL("CREATE TABLE IF NOT EXISTS  contacts" + "(_id INTEGER NOT NULL PRIMARY KEY,"
                    + "ContactCode TEXT UNIQUE,card_code TEXT," + "cardName TEXT,Name TEXT,"
                    + "Position TEXT,Tel1 TEXT," + "Tel2 TEXT,Cellolar TEXT,E_mail TEXT,"
                    + "Fax TEXT,Address TEXT," + "Notes1 TEXT,Notes2 TEXT,"
                    + "CreateDate TEXT,UpdateDate TEXT" + " )");
            // Has no keys or uniqueness. The same field value for a row is told apart only by the
            // field_id, index_id and table_name columns.
            db.execSQL("CREATE TABLE IF NOT EXISTS  udf" + "(_id INTEGER NOT NULL PRIMARY KEY,"
                    + "descr TEXT,field_id TEXT," + "fld_value TEXT,index_id TEXT,"
                    + "table_name TEXT,fld_date TEXT"
                    + " )");

            // Has no uniqueness on card_code, so a card can have several rows.
            db.execSQL("CREATE TABLE IF NOT EXISTS  last_cnt"
                    + "(_id INTEGER NOT NULL PRIMARY KEY,"
                    + "card_code TEXT,"
                    + "email TEXT,"
                    + "email_bc TEXT,"
                    + "email_bcc TEXT,"
                    + "signend_name TEXT," + "signend_phone TEXT,"
                    + "signend_id TEXT," + "signend_note TEXT"
                    + " )");
            // country_code reaches databases upgraded straight to version 32 through the ALTER in
            // that branch.
            db.execSQL("CREATE TABLE IF NOT EXISTS  banks_list" + "(_id INTEGER NOT NULL PRIMARY KEY,"
                    + "bank_code TEXT ," + "bank_name TEXT,"
                    + "country_code TEXT )");
            // The version 21 upgrade drops this table and onCreate recreates it empty, so its rows
            // are not kept across that upgrade.
            db.execSQL("CREATE TABLE IF NOT EXISTS  attended_user" + "(_id INTEGER NOT NULL PRIMARY KEY,"
                    + "attended_user_name TEXT," + "attended_user_id TEXT,"
                    + "employee_user_name TEXT," + "employee_user_id TEXT )");

            // Has no uniqueness, so a card's addresses are told apart by address_id, AddressType
            // and line_num, all stored as TEXT.
            db.execSQL("CREATE TABLE IF NOT EXISTS  bp_address" + "(_id INTEGER NOT NULL PRIMARY KEY,"
                    + "address_id TEXT," + "AddressType TEXT,"
                    + "block TEXT," + "building TEXT,"
                    + "card_code TEXT," + "card_name TEXT,"
                    + "city TEXT," + "complex_address TEXT,"
                    + "country TEXT," + "county TEXT,"
                    + "line_num TEXT," + "street TEXT,"
                    + "street_no TEXT," + "zip_code TEXT," + "is_default TEXT"
                    + " )");

            // Has the same shape as Suppliers below. valid_for and bp_group were added to older
            // databases through ALTER statements in onUpgrade.
            db.execSQL("CREATE TABLE IF NOT EXISTS  Lids"
                    + "(_id INTEGER NOT NULL PRIMARY KEY,"
                    + "card_code TEXT UNIQUE,card_name TEXT,card_type TEXT,Address TEXT,"
                    + "ZipCode TEXT,MailAddres TEXT,"
                    + "EMail TEXT,Phone1 TEXT,Phone2 TEXT,Fax TEXT,"
                    + "CntctPrsn TEXT,Notes TEXT,CreditLine TEXT,"
                    + "Discount TEXT,PriceListNum TEXT,Free_Text TEXT,"
                    + "PaymentTermsGroupNum TEXT,AttachmentEntry TEXT,"
                    + "Picture TEXT,company_id TEXT,slp_code TEXT,bp_group TEXT,valid_for TEXT )");
            // group_id is UNIQUE, which allows one row per group.
            db.execSQL("CREATE TABLE IF NOT EXISTS  bp_group"
                    + "(_id INTEGER NOT NULL PRIMARY KEY,"
                    + "group_name TEXT,group_id TEXT UNIQUE)");
            // Holds unit-of-measure prices per item and price list, with no uniqueness. This means
            // an item can have several units in one list.
            db.execSQL("CREATE TABLE IF NOT EXISTS  Un_measure"
                    + "(_id INTEGER NOT NULL PRIMARY KEY,"
                    + "ItemCode TEXT,"
                    + "BaseQuntity TEXT,"
                    + "SpecialUnitDiscount TEXT,"
                    + "Price TEXT,"
                    + "PriceListCode TEXT,"
                    + "SpecialPriceForMsrUnit TEXT,"
                    + "UMCode TEXT,"
                    + "UMEntry TEXT,"
                    + "UMName TEXT,"
                    + "UnitsGroupName TEXT,"
                    + "pricePerBaseUnit TEXT )");

            // IsHistory is NOT NULL with no default, so inserts must supply it.
            db.execSQL("CREATE TABLE IF NOT EXISTS  ispl"
                    + "(_id INTEGER NOT NULL PRIMARY KEY,"
                    + "Currency TEXT,"
                    + "ItemCode TEXT,"
                    + "cardCode TEXT,"
                    + "ItemPrice TEXT,"
                    + "PriceListCode TEXT,"
                    + "CardGroupCodeDiscount TEXT,"
                    + "IsHistory INTEGER NOT NULL,"
                    + "LastPurPrc TEXT,"
                    + "specialDiscount TEXT,"
                    + "specialPrice TEXT )");

            // sale_quantity was added to older databases by the version 42 step.
            db.execSQL("CREATE TABLE IF NOT EXISTS  bp_history"
                    + "(_id INTEGER NOT NULL PRIMARY KEY,"
                    + "history TEXT,"
                    + "item_code TEXT,"
                    + "card_code TEXT,"
                    + "last_price TEXT,"
                    + "sale_quantity TEXT )");

            // Has no uniqueness on card_code and item_code, so a card and item pair can have more
            // than one special-price row.
            db.execSQL("CREATE TABLE IF NOT EXISTS  bp_item_special_prices"
                    + "(_id INTEGER NOT NULL PRIMARY KEY,"
                    + "currency TEXT,"
                    + "item_code TEXT,"
                    + "item_price TEXT,"
                    + "price_list_code TEXT,"
                    + "card_group_code_discount TEXT,"
                    + "last_pur_prc TEXT,"
                    + "card_code TEXT,"
                    + "special_discount TEXT,"
                    + "special_price TEXT )");

            // Must come after PriceList and Un_measure. A price row gets one output row for each
            // unit matching both itemCode and PriceListCode. For example, item A in list 1 with
            // two unit rows gives two rows, and with none it gives one row whose unit columns are
            // NULL. The view selects PriceListCode from both tables.
            db.execSQL("CREATE VIEW IF NOT EXISTS `prcListView` AS SELECT " +
                    "tr1._id, " +
                    "tr1.itemCode, " +
                    "tr1.PriceListCode, " +
                    "tr1.itemPrice, " +
                    "tr1.currency, " +
                    "tr3.BaseQuntity, " +
                    "tr3.SpecialUnitDiscount , " +
                    "tr3.Price, " +
                    "tr3.PriceListCode, " +
                    "tr3.SpecialPriceForMsrUnit, " +
                    "tr3.UMName, " +
                    "tr3.UnitsGroupName, " +
                    "tr3.pricePerBaseUnit," +
                    "tr3.UMEntry " +
                    "FROM PriceList tr1 " +
                    "LEFT JOIN Un_measure tr3 " +
                    "on tr1.itemCode = tr3.itemCode and tr1.PriceListCode = tr3.PriceListCode");

            // Links a business-partner code and an item code to a catalog number, with no
            // uniqueness.
            db.execSQL("CREATE TABLE IF NOT EXISTS  bp_catalog_num"
                    + "(_id INTEGER NOT NULL PRIMARY KEY,"
                    + "bp_code TEXT,"
                    + "item_code TEXT,"
                    + "catalog_num TEXT )");

            // bp_item_history and bp_special_price were added to older databases by the version 37
            // to 39 branches.
            db.execSQL("CREATE TABLE IF NOT EXISTS  bp_last_sync"
                    + "(_id INTEGER NOT NULL PRIMARY KEY,"
                    + "card_code TEXT,"
                    + "lastSync TEXT,"
                    + "bp_item_history TEXT,"
                    + "bp_special_price TEXT )");


            // Has no uniqueness on PriceListCode, so a list can have several sync rows.
            db.execSQL("CREATE TABLE IF NOT EXISTS  price_list_last_sync"
                    + "(_id INTEGER NOT NULL PRIMARY KEY,"
                    + "PriceListCode TEXT,"
                    + "update_date TEXT,"
                    + "update_time TEXT )");

            // Has the same shape as Lids above, with card_code UNIQUE.
            db.execSQL("CREATE TABLE IF NOT EXISTS  Suppliers"
                    + "(_id INTEGER NOT NULL PRIMARY KEY,"
                    + "card_code TEXT UNIQUE,card_name TEXT,card_type TEXT,Address TEXT,"
                    + "ZipCode TEXT,MailAddres TEXT,"
                    + "EMail TEXT,Phone1 TEXT,Phone2 TEXT,Fax TEXT,"
                    + "CntctPrsn TEXT,Notes TEXT,CreditLine TEXT,"
                    + "Discount TEXT,PriceListNum TEXT,Free_Text TEXT,"
                    + "PaymentTermsGroupNum TEXT,AttachmentEntry TEXT,"
                    + "Picture TEXT,company_id TEXT,slp_code TEXT,bp_group TEXT,valid_for TEXT )");

            // An append-only table with no uniqueness. date and time are stored as TEXT.
            db.execSQL("CREATE TABLE IF NOT EXISTS  logs"
                    + "(_id INTEGER NOT NULL PRIMARY KEY,"
                    + "data TEXT,"
                    + "time TEXT,"
                    + "date TEXT,"
                    + "url TEXT )");

            // pr_id is UNIQUE, which allows one name per property id.
            db.execSQL("CREATE TABLE IF NOT EXISTS  property"
                    + "(_id INTEGER NOT NULL PRIMARY KEY,"
                    + "pr_id TEXT UNIQUE,"
                    + "pr_name TEXT )");

            // Every value column is TEXT and none is constrained. amount compares as a string in
            // SQL unless it is cast.
            db.execSQL("CREATE TABLE IF NOT EXISTS  transactions"
                    + "(_id INTEGER NOT NULL PRIMARY KEY,"
                    + "date TEXT,"
                    + "time TEXT,"
                    + "type TEXT,"
                    + "amount TEXT,"
                    + "n_payment TEXT,"
                    + "last_digits TEXT,"
                    + "expired TEXT,"
                    + "cvv TEXT,"
                    + "id TEXT,"
                    + "status TEXT,"
                    + "voucher TEXT )");

            // itemCode is UNIQUE, so this table holds at most one barcode per item.
            db.execSQL("CREATE TABLE IF NOT EXISTS  barcodes"
                    + "(_id INTEGER NOT NULL PRIMARY KEY,"
                    + "itemCode TEXT UNIQUE,"
                    + "barcode TEXT )");

            // Has no uniqueness on code.
            db.execSQL("CREATE TABLE IF NOT EXISTS  pod_obox"
                    + "(_id INTEGER NOT NULL PRIMARY KEY,"
                    + "code TEXT,"
                    + "name TEXT,"
                    + "price TEXT,"
                    + "size TEXT,"
                    + "weight TEXT )");

            // territory_id is UNIQUE. parent refers to another territory only by value, since no
            // foreign key is declared.
            db.execSQL("CREATE TABLE IF NOT EXISTS  Territories"
                    + "(_id INTEGER NOT NULL PRIMARY KEY,"
                    + "description TEXT,"
                    + "parent TEXT,"
                    + "territory_id TEXT UNIQUE)");

            // fieldId and lineNum are NOT NULL with no default, so inserts must supply both.
            db.execSQL("CREATE TABLE IF NOT EXISTS personal_view"
                    + "(_id INTEGER NOT NULL PRIMARY KEY,"
                    + "categoryName TEXT,"
                    + "defaultValue TEXT,"
                    + "description TEXT ,"
                    + "fieldId INTEGER NOT NULL,"
                    + "lineNum INTEGER NOT NULL,"
                    + "name TEXT ,"
                    + "tbl TEXT,"
                    + "type TEXT )");


            // field_id, doc_type and line_num are NOT NULL with no default, so inserts must supply
            // all three.
            db.execSQL("CREATE TABLE IF NOT EXISTS Udf_Empty"
                    + "(_id INTEGER NOT NULL PRIMARY KEY,"
                    + "category_name TEXT,"
                    + "default_value TEXT,"
                    + "description TEXT,"
                    + "field_id INTEGER NOT NULL,"
                    + "name TEXT,"
                    + "table_name TEXT,"
                    + "type TEXT,"
                    + "doc_type INTEGER NOT NULL,"
                    + "line_num INTEGER NOT NULL )");


            // doc_type is NOT NULL with no default.
            db.execSQL("CREATE TABLE IF NOT EXISTS ItmRowTtl"
                    + "(_id INTEGER NOT NULL PRIMARY KEY,"
                    + "value TEXT ,"
                    + "key_name TEXT ,"
                    + "doc_type INTEGER NOT NULL)");


            // queryId is NOT NULL with no default.
            db.execSQL("CREATE TABLE IF NOT EXISTS Filter_queries"
                    + "(_id INTEGER NOT NULL PRIMARY KEY,"
                    + "queryId INTEGER NOT NULL,"
                    + "ObjType TEXT,"
                    + "queryName TEXT )");

            // item weight
            db.execSQL("CREATE TABLE IF NOT EXISTS Item_weight"
                    + "(unit_code INTEGER NOT NULL PRIMARY KEY,"
                    + "unit_display TEXT ,"
                    + "unit_name TEXT )");

            // item udf
            db.execSQL("CREATE TABLE IF NOT EXISTS itmUdf" + "(_id INTEGER NOT NULL PRIMARY KEY,"
                    + "item_code TEXT ,"
                    + "U_field1 TEXT ,"
                    + "U_field2 TEXT ,"
                    + "U_field3 TEXT ,"
                    + "U_field4 TEXT ,"
                    + "U_field5 TEXT ,"
                    + "U_field6 TEXT )");

            // item udf title
            db.execSQL("CREATE TABLE IF NOT EXISTS itmUdfTtl" + "(_id INTEGER NOT NULL PRIMARY KEY,"
                    + "u_key TEXT ,"
                    + "description TEXT ,"
                    + "name TEXT )");


        } catch (SQLiteException ex) {
            // The message is read and not used, so after a failure nothing is logged and onCreate
            // returns as if it had succeeded.
            ex.getMessage();
        }
    }

    /**
     * There are two kinds of branches. A branch testing newVersion == N runs only when the target
     * version is exactly N, so it takes effect only for installs upgraded straight to that
     * version. A branch testing oldVersion < N runs on every upgrade from below N, and these
     * stack. For example, going from 40 to 55 runs the < 41 to < 44 blocks, then the < 53, < 54
     * and < 55 blocks in that order, and none of the newVersion branches. Nearly every branch ends
     * with onCreate to add tables
     * that are new in that version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Drops contacts and recreates it empty through onCreate. DROP TABLE without IF EXISTS
        // throws when the table is missing, and then onCreate in this try is skipped.
        if (newVersion == 13) {
            try {
                db.execSQL("DROP TABLE contacts");
                this.onCreate(db);
            } catch (SQLiteException ex) {
                // The returned cause is not used, so the failure is absorbed and the next branch
                // is still evaluated.
                ex.getCause();
            }
        }

        // If Cards already has company_id, the ALTER throws and the onCreate call in the same try
        // does not run.
        if (newVersion == 17) {
            try {
                // An existing Cards row gets an empty string in the new column, not NULL.
                db.execSQL("ALTER TABLE Cards ADD COLUMN company_id TEXT DEFAULT ''");
                this.onCreate(db);
            } catch (SQLiteException ex) {
                ex.getCause();
            }
        }
        // Has no changes of its own. onCreate only adds the tables that are absent.
        if (newVersion == 18) {
            try {
                this.onCreate(db);
            } catch (SQLiteException ex) {
                ex.getCause();
            }
        }
        if (newVersion == 19) {
            try {
                this.onCreate(db);
            } catch (SQLiteException ex) {
                ex.getCause();
            }
        }
        if (newVersion == 20) {
            try {
                this.onCreate(db);
            } catch (SQLiteException ex) {
                ex.getCause();
            }
        }
        // DROP removes every row of attended_user. onCreate then rebuilds it with the current
        // column set.
        if (newVersion == 21) {
            try {
                db.execSQL("DROP TABLE attended_user");
                this.onCreate(db);
            } catch (SQLiteException ex) {
                ex.getCause();
            }
        }
        // The ALTER and onCreate share a try, so a slp_code that already exists skips onCreate.
        if (newVersion == 22) {
            try {
                db.execSQL("ALTER TABLE Cards ADD COLUMN slp_code TEXT DEFAULT ''");
                this.onCreate(db);
            } catch (SQLiteException ex) {
                ex.getCause();
            }
        }

        if (newVersion == 23) {
            try {
                this.onCreate(db);
            } catch (SQLiteException ex) {
                ex.getCause();
            }
        }
        if (newVersion == 24) {
            try {
                this.onCreate(db);
            } catch (SQLiteException ex) {
                ex.getCause();
            }
        }

        // The view is dropped so that onCreate can recreate it. The ALTERs run in order in one
        // try, so a failure on Items stops the Cards ALTER and onCreate.
        if (newVersion == 25) {
            try {
                db.execSQL("DROP VIEW IF EXISTS Items_view");
                db.execSQL("ALTER TABLE Items ADD COLUMN pack_factor TEXT DEFAULT ''");
                db.execSQL("ALTER TABLE Cards ADD COLUMN bp_group TEXT DEFAULT ''");
                this.onCreate(db);
            } catch (SQLiteException ex) {
                ex.getCause();
            }
        }
        // Adds bp_group to Lids. If the column already exists, onCreate is skipped.
        if (newVersion == 26) {
            try {
                db.execSQL("ALTER TABLE Lids ADD COLUMN bp_group TEXT DEFAULT ''");
                this.onCreate(db);
            } catch (SQLiteException ex) {
                ex.getCause();
            }
        }

        if (newVersion == 27) {
            try {
                this.onCreate(db);
            } catch (SQLiteException ex) {
                ex.getCause();
            }
        }

        if (newVersion == 28) {
            try {
                this.onCreate(db);
            } catch (SQLiteException ex) {
                ex.getCause();
            }
        }
        // Drops both tables with all their rows, and onCreate recreates them empty with the
        // current column lists. DROP without IF EXISTS throws if Cards is missing, which leaves
        // Items in place.
        if (newVersion == 29) {
            try {
                db.execSQL("DROP TABLE Cards");
                db.execSQL("DROP TABLE Items");
                this.onCreate(db);
            } catch (SQLiteException ex) {
                ex.getCause();
            }
        }

        // Has no changes of its own. onCreate only adds the tables that are absent.
        if (newVersion == 30) {
            try {
                this.onCreate(db);
            } catch (SQLiteException ex) {
                ex.getCause();
            }
        }


        if (newVersion == 31) {
            try {
                this.onCreate(db);
            } catch (SQLiteException ex) {
                ex.getCause();
            }
        }


        // The view drop comes first, so a failure in either ALTER still leaves the view dropped
        // and onCreate not run.
        if (newVersion == 32) {
            try {
                db.execSQL("DROP VIEW IF EXISTS Items_view");
                db.execSQL("ALTER TABLE Items ADD COLUMN qnt_per_package TEXT DEFAULT ''");
                db.execSQL("ALTER TABLE banks_list ADD COLUMN country_code TEXT DEFAULT ''");
                this.onCreate(db);
            } catch (SQLiteException ex) {
                ex.getCause();
            }
        }

        // Same pattern as version 32 for item_type. The view is dropped first so that onCreate can
        // rebuild it.
        if (newVersion == 33) {
            try {
                db.execSQL("DROP VIEW IF EXISTS Items_view");
                db.execSQL("ALTER TABLE Items ADD COLUMN item_type TEXT DEFAULT ''");
                this.onCreate(db);
            } catch (SQLiteException ex) {
                ex.getCause();
            }
        }


        // Same pattern for property.
        if (newVersion == 34) {
            try {
                db.execSQL("DROP VIEW IF EXISTS Items_view");
                db.execSQL("ALTER TABLE Items ADD COLUMN property TEXT DEFAULT ''");
                this.onCreate(db);
            } catch (SQLiteException ex) {
                ex.getCause();
            }
        }
        // Both ALTERs and onCreate share one try. If update_date already exists, update_time and
        // onCreate are both skipped.
        if (newVersion == 35) {
            try {
                db.execSQL("ALTER TABLE PriceListList ADD COLUMN update_date TEXT DEFAULT ''");
                db.execSQL("ALTER TABLE PriceListList ADD COLUMN update_time TEXT DEFAULT ''");
                this.onCreate(db);
            } catch (SQLiteException ex) {
                ex.getCause();
            }
        }
        // Same ALTERs as version 35, but onCreate has its own try here, so it runs even when the
        // columns already exist.
        if (newVersion == 36) {
            try {
                db.execSQL("ALTER TABLE PriceListList ADD COLUMN update_date TEXT DEFAULT ''");
                db.execSQL("ALTER TABLE PriceListList ADD COLUMN update_time TEXT DEFAULT ''");
            } catch (SQLiteException ex) {
                ex.getCause();
            }
            try {
                this.onCreate(db);
            } catch (SQLiteException ex) {
                ex.getCause();
            }

        }

        // onCreate has its own try, so it still runs when one of the columns already exists. A
        // failure on the first ALTER still skips the second.
        if (newVersion == 37) {
            try {
                db.execSQL("ALTER TABLE bp_last_sync ADD COLUMN bp_item_history TEXT DEFAULT ''");
                db.execSQL("ALTER TABLE bp_last_sync ADD COLUMN bp_special_price TEXT DEFAULT ''");
            } catch (SQLiteException ex) {
                ex.getCause();
            }
            try {
                this.onCreate(db);
            } catch (SQLiteException ex) {
                ex.getCause();
            }

        }


        // Each ALTER has its own try, so each column is added on its own when missing. The order
        // is the reverse of version 37 and does not change the result.
        if (newVersion == 38) {
            try {
                db.execSQL("ALTER TABLE bp_last_sync ADD COLUMN bp_special_price TEXT DEFAULT ''");
            } catch (SQLiteException ex) {
                ex.getCause();
            }
            try {
                db.execSQL("ALTER TABLE bp_last_sync ADD COLUMN bp_item_history TEXT DEFAULT ''");
            } catch (SQLiteException ex) {
                ex.getCause();
            }
            try {
                this.onCreate(db);
            } catch (SQLiteException ex) {
                ex.getCause();
            }

        }
        // Also drops prcListView, so that the onCreate call below recreates it from the current
        // definition.
        if (newVersion == 39) {
            try {
                db.execSQL("ALTER TABLE bp_last_sync ADD COLUMN bp_special_price TEXT DEFAULT ''");
            } catch (SQLiteException ex) {
                ex.getCause();
            }
            try {
                db.execSQL("ALTER TABLE bp_last_sync ADD COLUMN bp_item_history TEXT DEFAULT ''");
            } catch (SQLiteException ex) {
                ex.getCause();
            }
            try {
                db.execSQL("DROP VIEW IF EXISTS prcListView");
            } catch (SQLiteException ex) {
                ex.getCause();
            }
            try {
                this.onCreate(db);
            } catch (SQLiteException ex) {
                ex.getCause();
            }

        }
        // Runs for every install below 40, whatever the target, and the blocks after it stack.
        // Each step has its own try, so a column that already exists does not block the others.
        // SQLException is the parent of SQLiteException, and the onCreate try catches any
        // Exception.
        if (oldVersion < 40) {

            try {
                db.execSQL("DROP VIEW IF EXISTS Items_view");
            } catch (SQLException e) {
                e.printStackTrace();
            }

            try {
                // Existing rows get an empty string in sn, and in bc on the next statement.
                db.execSQL("ALTER TABLE Items ADD COLUMN sn TEXT DEFAULT ''");
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {
                db.execSQL("ALTER TABLE Items ADD COLUMN bc TEXT DEFAULT ''");
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {
                this.onCreate(db);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Existing warehouses get an empty isBinAllocation. onCreate follows in its own try.
        if (oldVersion < 41) {

            try {
                db.execSQL("ALTER TABLE WarehouseList ADD COLUMN isBinAllocation TEXT DEFAULT ''");
            } catch (SQLException e) {
                e.printStackTrace();
            }

            try {
                this.onCreate(db);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Existing history rows get an empty sale_quantity.
        if (oldVersion < 42) {
            try {
                db.execSQL("ALTER TABLE bp_history ADD COLUMN sale_quantity TEXT DEFAULT ''");
            } catch (SQLException e) {
                e.printStackTrace();
            }

            try {
                this.onCreate(db);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The view drop and the ALTER share a try. An existing item_f_name throws there, but the
        // view is already dropped by then, and onCreate in its own try rebuilds it.
        if (oldVersion < 43) {
            try {
                db.execSQL("DROP VIEW IF EXISTS Items_view");
                db.execSQL("ALTER TABLE Items ADD COLUMN item_f_name TEXT DEFAULT ''");
            } catch (SQLException e) {
                e.printStackTrace();
            }

            try {
                this.onCreate(db);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Each table is altered in its own try, so a table that already has valid_for, or one that
        // is missing, does not stop the others.
        if (oldVersion < 44) {
            try {
                db.execSQL("ALTER TABLE Cards ADD COLUMN valid_for TEXT DEFAULT ''");
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {
                db.execSQL("ALTER TABLE Lids ADD COLUMN valid_for TEXT DEFAULT ''");
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {
                db.execSQL("ALTER TABLE Suppliers ADD COLUMN valid_for TEXT DEFAULT ''");
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {
                this.onCreate(db);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Unlike the newVersion branches above, these test oldVersion and run for every install
        // older than 53, whatever the target version. The SQL repeats onCreate's definitions for
        // the view and these tables. Each Items column addition fails on its own when the column
        // already exists; one try covers the view rebuild, the CREATE TABLEs and onCreate.
        if (oldVersion < 53) {
            // The columns are added before the view is rebuilt, so every column the view selects
            // from Items exists by then. Each call swallows its own failure. For example, on a
            // version 45 install pack_factor already exists, so the first call fails and the next
            // ones still run.
            addColumn(db, "ALTER TABLE Items ADD COLUMN pack_factor TEXT DEFAULT ''");
            addColumn(db, "ALTER TABLE Items ADD COLUMN qnt_per_package TEXT DEFAULT ''");
            addColumn(db, "ALTER TABLE Items ADD COLUMN item_type TEXT DEFAULT ''");
            addColumn(db, "ALTER TABLE Items ADD COLUMN property TEXT DEFAULT ''");
            addColumn(db, "ALTER TABLE Items ADD COLUMN sn TEXT DEFAULT ''");
            addColumn(db, "ALTER TABLE Items ADD COLUMN bc TEXT DEFAULT ''");
            addColumn(db, "ALTER TABLE Items ADD COLUMN item_f_name TEXT DEFAULT ''");
            // The '0' default matches onCreate, so rows that existed before get '0' rather than an
            // empty string.
            addColumn(db, "ALTER TABLE Items ADD COLUMN weight TEXT DEFAULT '0'");
            addColumn(db, "ALTER TABLE Items ADD COLUMN weight_id TEXT DEFAULT '0'");
            try {
                // An existing view keeps its old column list because of IF NOT EXISTS, so it is
                // dropped first and then recreated with the weight columns.
                db.execSQL("DROP VIEW IF EXISTS Items_view");
                db.execSQL("CREATE VIEW IF NOT EXISTS `Items_view` AS " +
                        "SELECT " +
                        "tr1._id , " +
                        "tr1.itemCode , " +
                        "tr1.itemName , " +
                        "tr1.itemBarCode , " +
                        "tr1.itemGroupId , " +
                        "tr1.itemImageLink , " +
                        "tr1.itemStoreNumber , " +
                        "tr1.taxCode , " +
                        "tr1.lineTotal ," +
                        " tr1.quantity , " +
                        "tr1.PriceListCode , " +
                        "tr3.OnHand , " +
                        "tr3.IsCommitted , " +
                        "tr1.pack_factor ," +
                        " tr1.qnt_per_package , " +
                        "tr1.item_type , " +
                        "tr1.property , " +
                        "tr1.sn , " +
                        "tr1.bc , " +
                        "tr1.item_f_name , " +
                        "tr1.weight , " +
                        "tr1.weight_id " +
                        "From " +
                        " Items tr1 " +
                        "left join " +
                        " Inventory tr3 on " +
                        "tr1.itemCode = tr3.itemCode");
                // Item_weight uses unit_code as its key instead of _id.
                db.execSQL("CREATE TABLE IF NOT EXISTS Item_weight" + "(unit_code INTEGER NOT NULL PRIMARY KEY," + "unit_display TEXT ," + "unit_name TEXT )");
                // Each of these creates is a no-op when the table exists, but any throw here skips
                // the later ones and onCreate.
                db.execSQL("CREATE TABLE IF NOT EXISTS Udf_Empty"
                        + "(_id INTEGER NOT NULL PRIMARY KEY,"
                        + "category_name TEXT,"
                        + "default_value TEXT,"
                        + "description TEXT,"
                        + "field_id INTEGER NOT NULL,"
                        + "name TEXT,"
                        + "table_name TEXT,"
                        + "type TEXT,"
                        + "doc_type INTEGER NOT NULL,"
                        + "line_num INTEGER NOT NULL )");

                db.execSQL("CREATE TABLE IF NOT EXISTS ItmRowTtl"
                        + "(_id INTEGER NOT NULL PRIMARY KEY,"
                        + "value TEXT ,"
                        + "key_name TEXT ,"
                        + "doc_type INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS Filter_queries"
                        + "(_id INTEGER NOT NULL PRIMARY KEY,"
                        + "queryId INTEGER NOT NULL,"
                        + "ObjType TEXT,"
                        + "queryName TEXT )");
                // With Items_view in place, onCreate now reaches the tables after it.
                this.onCreate(db);
            } catch (Exception e) {
                // Only the stack trace is printed. The version 54 and 55 blocks below still run.
                e.printStackTrace();
            }

        }

        // SQLite allows adding a NOT NULL column only with a non-null default. DEFAULT 0 fills
        // existing rows with 0, which means VAT is not included. onCreate is not called in this
        // block.
        if (oldVersion < 54) {
            try {
                db.execSQL("ALTER TABLE PriceListList ADD COLUMN isIncludeVat INTEGER NOT NULL DEFAULT 0");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Creates only the two item UDF tables, using the same definitions as onCreate, without
        // calling onCreate.
        if (oldVersion < 55) {
            try {
                db.execSQL("CREATE TABLE IF NOT EXISTS itmUdf" + "(_id INTEGER NOT NULL PRIMARY KEY,"
                        + "item_code TEXT ,"
                        + "U_field1 TEXT ,"
                        + "U_field2 TEXT ,"
                        + "U_field3 TEXT ,"
                        + "U_field4 TEXT ,"
                        + "U_field5 TEXT ,"
                        + "U_field6 TEXT )");
                db.execSQL("CREATE TABLE IF NOT EXISTS itmUdfTtl" + "(_id INTEGER NOT NULL PRIMARY KEY,"
                        + "u_key TEXT ,"
                        + "description TEXT ,"
                        + "name TEXT )");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Runs one statement and prints any failure. This lets a series of ALTERs keep going past a
     * column that already exists, without a try around each call site.
     */
    private void addColumn(SQLiteDatabase db, String sql) {
        try {
            db.execSQL(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
