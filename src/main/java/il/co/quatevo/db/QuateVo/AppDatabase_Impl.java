/*
 * Builds, checks, empties and serves the local SQLite store behind a Room database of 43 tables
 * and 2 views. createOpenHelper hands Room a delegate whose callbacks do the low-level work: they
 * create the schema on a new file, drop it for a destructive reset, check each table and view
 * against an expected layout, and register the live connection on open. createInvalidationTracker
 * lists every table and maps each view to the tables it reads, so observers of a view hear about
 * writes to those tables. Each DAO getter builds its implementation once, on first call, under a
 * lock on this database object, and every later call returns that same instance. The schema is
 * written out in several places: the CREATE statements, the validation maps, and the drop, delete
 * and tracker lists. A table or column change has to be made in all of them together.
 */
package il.co.quatevo.db.QuateVo;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.room.util.ViewInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import il.co.quatevo.db.QuateVo.dao.AttendedUserDao;
import il.co.quatevo.db.QuateVo.dao.AttendedUserDao_Impl;
import il.co.quatevo.db.QuateVo.dao.BPAddressDao;
import il.co.quatevo.db.QuateVo.dao.BPAddressDao_Impl;
import il.co.quatevo.db.QuateVo.dao.BPDao;
import il.co.quatevo.db.QuateVo.dao.BPDao_Impl;
import il.co.quatevo.db.QuateVo.dao.BPGroupDao;
import il.co.quatevo.db.QuateVo.dao.BPGroupDao_Impl;
import il.co.quatevo.db.QuateVo.dao.BPLastSyncDao;
import il.co.quatevo.db.QuateVo.dao.BPLastSyncDao_Impl;
import il.co.quatevo.db.QuateVo.dao.BankListDao;
import il.co.quatevo.db.QuateVo.dao.BankListDao_Impl;
import il.co.quatevo.db.QuateVo.dao.BarcodesDao;
import il.co.quatevo.db.QuateVo.dao.BarcodesDao_Impl;
import il.co.quatevo.db.QuateVo.dao.BpCatalogNumDao;
import il.co.quatevo.db.QuateVo.dao.BpCatalogNumDao_Impl;
import il.co.quatevo.db.QuateVo.dao.BpHistoryDao;
import il.co.quatevo.db.QuateVo.dao.BpHistoryDao_Impl;
import il.co.quatevo.db.QuateVo.dao.ContactDao;
import il.co.quatevo.db.QuateVo.dao.ContactDao_Impl;
import il.co.quatevo.db.QuateVo.dao.CreditLimitDao;
import il.co.quatevo.db.QuateVo.dao.CreditLimitDao_Impl;
import il.co.quatevo.db.QuateVo.dao.DocumentUDFLinesDao;
import il.co.quatevo.db.QuateVo.dao.DocumentUDFLinesDao_Impl;
import il.co.quatevo.db.QuateVo.dao.FullSyncDao;
import il.co.quatevo.db.QuateVo.dao.FullSyncDao_Impl;
import il.co.quatevo.db.QuateVo.dao.GeneralDao;
import il.co.quatevo.db.QuateVo.dao.GeneralDao_Impl;
import il.co.quatevo.db.QuateVo.dao.InventoryDao;
import il.co.quatevo.db.QuateVo.dao.InventoryDao_Impl;
import il.co.quatevo.db.QuateVo.dao.ItemGroupsDao;
import il.co.quatevo.db.QuateVo.dao.ItemGroupsDao_Impl;
import il.co.quatevo.db.QuateVo.dao.ItemRowTitleDao;
import il.co.quatevo.db.QuateVo.dao.ItemRowTitleDao_Impl;
import il.co.quatevo.db.QuateVo.dao.ItemUFieldsDetailsDao;
import il.co.quatevo.db.QuateVo.dao.ItemUFieldsDetailsDao_Impl;
import il.co.quatevo.db.QuateVo.dao.ItemWeightDao;
import il.co.quatevo.db.QuateVo.dao.ItemWeightDao_Impl;
import il.co.quatevo.db.QuateVo.dao.ItemsDao;
import il.co.quatevo.db.QuateVo.dao.ItemsDao_Impl;
import il.co.quatevo.db.QuateVo.dao.ItemsQueriesDao;
import il.co.quatevo.db.QuateVo.dao.ItemsQueriesDao_Impl;
import il.co.quatevo.db.QuateVo.dao.LastCntDao;
import il.co.quatevo.db.QuateVo.dao.LastCntDao_Impl;
import il.co.quatevo.db.QuateVo.dao.LidsDao;
import il.co.quatevo.db.QuateVo.dao.LidsDao_Impl;
import il.co.quatevo.db.QuateVo.dao.LogsDao;
import il.co.quatevo.db.QuateVo.dao.LogsDao_Impl;
import il.co.quatevo.db.QuateVo.dao.ObjectViewDao;
import il.co.quatevo.db.QuateVo.dao.ObjectViewDao_Impl;
import il.co.quatevo.db.QuateVo.dao.PodOboxDao;
import il.co.quatevo.db.QuateVo.dao.PodOboxDao_Impl;
import il.co.quatevo.db.QuateVo.dao.PriceListDao;
import il.co.quatevo.db.QuateVo.dao.PriceListDao_Impl;
import il.co.quatevo.db.QuateVo.dao.PriceListLastSyncDao;
import il.co.quatevo.db.QuateVo.dao.PriceListLastSyncDao_Impl;
import il.co.quatevo.db.QuateVo.dao.PriceListListDao;
import il.co.quatevo.db.QuateVo.dao.PriceListListDao_Impl;
import il.co.quatevo.db.QuateVo.dao.PropertyDao;
import il.co.quatevo.db.QuateVo.dao.PropertyDao_Impl;
import il.co.quatevo.db.QuateVo.dao.SalesManDao;
import il.co.quatevo.db.QuateVo.dao.SalesManDao_Impl;
import il.co.quatevo.db.QuateVo.dao.SpecialPricesDao;
import il.co.quatevo.db.QuateVo.dao.SpecialPricesDao_Impl;
import il.co.quatevo.db.QuateVo.dao.SuppliersDao;
import il.co.quatevo.db.QuateVo.dao.SuppliersDao_Impl;
import il.co.quatevo.db.QuateVo.dao.SyncTimeDao;
import il.co.quatevo.db.QuateVo.dao.SyncTimeDao_Impl;
import il.co.quatevo.db.QuateVo.dao.TerritoriesDao;
import il.co.quatevo.db.QuateVo.dao.TerritoriesDao_Impl;
import il.co.quatevo.db.QuateVo.dao.TransactionDao;
import il.co.quatevo.db.QuateVo.dao.TransactionDao_Impl;
import il.co.quatevo.db.QuateVo.dao.UDFDao;
import il.co.quatevo.db.QuateVo.dao.UDFDao_Impl;
import il.co.quatevo.db.QuateVo.dao.UMDao;
import il.co.quatevo.db.QuateVo.dao.UMDao_Impl;
import il.co.quatevo.db.QuateVo.dao.WarehouseListDao;
import il.co.quatevo.db.QuateVo.dao.WarehouseListDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Concrete database class. It supplies the open helper, the invalidation tracker, the
 * table-clearing routine and the DAO getters listed below. One instance is shared across threads,
 * so each cached DAO field is volatile and each getter creates its DAO under a lock on this
 * object.
 */
@SuppressWarnings("unchecked")
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Cached DAO, null until generalDao() first runs. Because the field is volatile, an instance
   * assigned inside the synchronized block is fully visible to threads that read the field without
   * the lock, so they never see a half-built object. The same rule holds for every DAO field down
   * to _fullSyncDao. No code in this class sets any of these fields back to null.
   */
  private volatile GeneralDao _generalDao;

  private volatile ItemsDao _itemsDao;

  private volatile InventoryDao _inventoryDao;

  /**
   * Keeps the capital P of the BPDao type in its name, while its getter is spelled bpDao().
   */
  private volatile BPDao _bPDao;

  private volatile PriceListDao _priceListDao;

  private volatile ContactDao _contactDao;

  private volatile SpecialPricesDao _specialPricesDao;

  /**
   * Backs unMeasureDao(). The getter is named after the Un_measure table rather than the UMDao
   * type, so search by type when tracing where it is used.
   */
  private volatile UMDao _uMDao;

  private volatile ItemGroupsDao _itemGroupsDao;

  private volatile LidsDao _lidsDao;

  private volatile SuppliersDao _suppliersDao;

  private volatile PropertyDao _propertyDao;

  private volatile CreditLimitDao _creditLimitDao;

  private volatile TerritoriesDao _territoriesDao;

  private volatile SalesManDao _salesManDao;

  private volatile WarehouseListDao _warehouseListDao;

  private volatile BPGroupDao _bPGroupDao;

  private volatile BankListDao _bankListDao;

  private volatile BarcodesDao _barcodesDao;

  private volatile BpHistoryDao _bpHistoryDao;

  private volatile AttendedUserDao _attendedUserDao;

  private volatile ObjectViewDao _objectViewDao;

  private volatile PriceListListDao _priceListListDao;

  private volatile ItemRowTitleDao _itemRowTitleDao;

  private volatile ItemsQueriesDao _itemsQueriesDao;

  /**
   * Backs lastCnt(), a getter whose name has no Dao suffix, unlike most others here.
   */
  private volatile LastCntDao _lastCntDao;

  /**
   * Backs itemUFieldsDetails(), also named without the Dao suffix.
   */
  private volatile ItemUFieldsDetailsDao _itemUFieldsDetailsDao;

  private volatile LogsDao _logsDao;

  private volatile TransactionDao _transactionDao;

  private volatile DocumentUDFLinesDao _documentUDFLinesDao;

  private volatile ItemWeightDao _itemWeightDao;

  /**
   * No table in createAllTables is named after this DAO. Which tables it reads is decided inside
   * SyncTimeDao_Impl, not here.
   */
  private volatile SyncTimeDao _syncTimeDao;

  private volatile PriceListLastSyncDao _priceListLastSyncDao;

  private volatile UDFDao _uDFDao;

  private volatile BpCatalogNumDao _bpCatalogNumDao;

  private volatile BPAddressDao _bPAddressDao;

  private volatile BPLastSyncDao _bPLastSyncDao;

  private volatile PodOboxDao _podOboxDao;

  /**
   * Last cached DAO field. Like the others it is filled lazily and kept for the life of this
   * database object.
   */
  private volatile FullSyncDao _fullSyncDao;

  /**
   * Room calls this while it builds the database and uses the helper it returns to open the file.
   * Schema creation, destructive reset, validation and open-time setup are all carried by the
   * delegate passed to RoomOpenHelper. That RoomOpenHelper then becomes the SQLite open callback,
   * so every open, create and upgrade goes through the methods below.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 59 is the schema version given to Room. When the version on disk differs, Room runs the
    // registered migrations or, where destructive fallback is allowed, calls dropAllTables and
    // then createAllTables. Any change to the tables below must come with a new version number, a
    // new identity hash and matching validation maps.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(59) {
      // Runs on a brand-new file, and again after dropAllTables during a destructive reset. The
      // tables use IF NOT EXISTS, but the two CREATE VIEW statements do not. They therefore
      // succeed only when the views are absent, which holds on a new file and after dropAllTables,
      // since dropAllTables drops both views.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // 22 columns with an auto-assigned _id. itemCode has no UNIQUE constraint, so several rows
        // may share a code. Prices, totals and quantities are nullable TEXT. pack_factor and
        // qnt_per_package are REAL NOT NULL, and attachmentEntry, sn, bc and weight_id are INTEGER
        // NOT NULL. None of these has a default, so an insert that leaves one of them NULL is
        // rejected by SQLite.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Items` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `itemCode` TEXT, `itemName` TEXT, `itemBarCode` TEXT, `itemGroupId` TEXT, `itemImageLink` TEXT, `itemStoreNumber` TEXT, `taxCode` TEXT, `lineTotal` TEXT, `itemPrice` TEXT, `quantity` TEXT, `PriceListCode` TEXT, `attachmentEntry` INTEGER NOT NULL, `pack_factor` REAL NOT NULL, `qnt_per_package` REAL NOT NULL, `item_type` TEXT, `property` TEXT, `sn` INTEGER NOT NULL, `bc` INTEGER NOT NULL, `item_f_name` TEXT, `weight` TEXT, `weight_id` INTEGER NOT NULL)");
        // Stock figures per item, stored as REAL NOT NULL. Items_view joins this table on item
        // code. The capital-I spelling ItemCode still matches tr1.itemCode because SQLite column
        // names are case-insensitive.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Inventory` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ItemCode` TEXT, `OnHand` REAL NOT NULL, `IsCommitted` REAL NOT NULL, `OnOrder` REAL NOT NULL)");
        // 27 columns, the widest table. Cards, Lids and Suppliers share most column names, but
        // only Cards has Prprty and lastSync. CreditLine, PriceListNum, bp_group, AttachmentEntry
        // and slp_code are NOT NULL numbers, while Discount and PaymentTermsGroupNum are TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Cards` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `card_code` TEXT, `card_name` TEXT, `card_type` TEXT, `Address` TEXT, `ZipCode` TEXT, `MailAddres` TEXT, `EMail` TEXT, `Phone1` TEXT, `Phone2` TEXT, `Fax` TEXT, `CntctPrsn` TEXT, `Notes` TEXT, `CreditLine` REAL NOT NULL, `Discount` TEXT, `PriceListNum` INTEGER NOT NULL, `bp_group` INTEGER NOT NULL, `Free_Text` TEXT, `PaymentTermsGroupNum` TEXT, `AttachmentEntry` INTEGER NOT NULL, `Picture` TEXT, `company_id` TEXT, `slp_code` INTEGER NOT NULL, `Prprty` TEXT, `lastSync` TEXT, `valid_for` TEXT, `cellular` TEXT)");
        // One row per item price in a price list. PriceListCode is TEXT here but INTEGER in
        // Un_measure, and prcListView joins the two tables on it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PriceList` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `PriceListCode` TEXT, `itemPrice` TEXT, `itemCode` TEXT, `currency` TEXT)");
        // The table name is lower case. ContactCode is the only non-key NOT NULL column. card_code
        // links a contact to a card only by value; there is no foreign key, so deleting a card
        // leaves its contacts in place.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `contacts` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ContactCode` INTEGER NOT NULL, `card_code` TEXT, `cardName` TEXT, `Name` TEXT, `Position` TEXT, `Tel1` TEXT, `Tel2` TEXT, `Cellolar` TEXT, `E_mail` TEXT, `Fax` TEXT, `Address` TEXT, `Notes1` TEXT, `Notes2` TEXT, `CreateDate` TEXT, `UpdateDate` TEXT)");
        // 25 columns. Compared with Cards it lacks Prprty and lastSync, and it puts bp_group after
        // slp_code. Column order has no effect on validation, because the expected layout is a map
        // keyed by column name.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Lids` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `card_code` TEXT, `card_name` TEXT, `card_type` TEXT, `Address` TEXT, `ZipCode` TEXT, `MailAddres` TEXT, `EMail` TEXT, `Phone1` TEXT, `Phone2` TEXT, `Fax` TEXT, `CntctPrsn` TEXT, `Notes` TEXT, `CreditLine` REAL NOT NULL, `Discount` TEXT, `PriceListNum` INTEGER NOT NULL, `Free_Text` TEXT, `PaymentTermsGroupNum` TEXT, `AttachmentEntry` INTEGER NOT NULL, `Picture` TEXT, `company_id` TEXT, `slp_code` INTEGER NOT NULL, `bp_group` INTEGER NOT NULL, `valid_for` TEXT, `cellular` TEXT)");
        // The same column list as Lids, in the same order. The two tables are defined and
        // validated separately, so a column added to one is not added to the other.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Suppliers` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `card_code` TEXT, `card_name` TEXT, `card_type` TEXT, `Address` TEXT, `ZipCode` TEXT, `MailAddres` TEXT, `EMail` TEXT, `Phone1` TEXT, `Phone2` TEXT, `Fax` TEXT, `CntctPrsn` TEXT, `Notes` TEXT, `CreditLine` REAL NOT NULL, `Discount` TEXT, `PriceListNum` INTEGER NOT NULL, `Free_Text` TEXT, `PaymentTermsGroupNum` TEXT, `AttachmentEntry` INTEGER NOT NULL, `Picture` TEXT, `company_id` TEXT, `slp_code` INTEGER NOT NULL, `bp_group` INTEGER NOT NULL, `valid_for` TEXT, `cellular` TEXT)");
        // Only item code and item name besides _id, both nullable.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CurrentDocument` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `item_code` TEXT, `item_name` TEXT)");
        // isBinAllocation is INTEGER NOT NULL, so it must always be written as a number and never
        // left NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `WarehouseList` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `whsCode` TEXT, `whs_Name` TEXT, `isBinAllocation` INTEGER NOT NULL)");
        // Every column except _id is nullable TEXT, including ExchangeRate, Rate and TimeMili. Any
        // arithmetic on them needs the reader to parse the strings first.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Currency` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ExchangeRate` TEXT, `ISOCurrCod` TEXT, `Date` TEXT, `LocalCurrency` TEXT, `Rate` TEXT, `SystemCurrency` TEXT, `UpdateCurrent` TEXT, `ErrorCode` TEXT, `ErrorMessage` TEXT, `TimeMili` TEXT)");
        // isIncludeVat is the one NOT NULL INTEGER. update_date and update_time are separate TEXT
        // columns with the same names as in price_list_last_sync.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PriceListList` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `PriceListCode` TEXT, `PriceListName` TEXT, `update_date` TEXT, `update_time` TEXT, `isIncludeVat` INTEGER NOT NULL)");
        // groupe_code is INTEGER NOT NULL and keeps that spelling in the validation map too.
        // Renaming it in only one of the two places makes validation fail.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ItemGroups` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `groupe_code` INTEGER NOT NULL, `group_name` TEXT, `Locked` TEXT)");
        // DocDate is INTEGER NOT NULL, unlike the TEXT date columns in most other tables. Price,
        // DocType and DocNum are nullable TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ItemHistory` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `DocDate` INTEGER NOT NULL, `CardCode` TEXT, `ItemCode` TEXT, `Price` TEXT, `DocType` TEXT, `DocNum` TEXT)");
        // slpCode and activeUser are the NOT NULL integers. Cards, Lids and Suppliers each carry
        // an INTEGER slp_code column of the same type.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SalesMan` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `slpCode` INTEGER NOT NULL, `slpName` TEXT, `Locked` TEXT, `activeUser` INTEGER NOT NULL, `password` TEXT)");
        // extraDays, extraMonth and db_id are INTEGER NOT NULL. paymentTermsGroupNum is TEXT, the
        // same type as PaymentTermsGroupNum in Cards.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CreditLimit` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `extraDays` INTEGER NOT NULL, `extraMonth` INTEGER NOT NULL, `payDuMonth` TEXT, `paymentTermsGroupName` TEXT, `paymentTermsGroupNum` TEXT, `token` TEXT, `db_id` INTEGER NOT NULL)");
        // Stock per item and warehouse, held as nullable TEXT, while Inventory keeps its stock
        // columns as REAL NOT NULL. Values from the two tables need converting before they can be
        // compared. Neither view reads this table.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `whs_Inventory` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ItemCode` TEXT, `WhsCode` TEXT, `OnHand` TEXT, `IsCommitted` TEXT, `OnOrder` TEXT)");
        // All columns besides _id are nullable TEXT, file_length included. The column is spelled
        // extention.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `last_img_list` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `item_code` TEXT, `image_name` TEXT, `file_length` TEXT, `create_date` TEXT, `extention` TEXT)");
        // field_id and index_id are INTEGER NOT NULL. The value and its date are stored as TEXT in
        // fld_value and fld_date.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `udf` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `descr` TEXT, `field_id` INTEGER NOT NULL, `fld_value` TEXT, `index_id` INTEGER NOT NULL, `table_name` TEXT, `fld_date` TEXT)");
        // Keyed only by _id. card_code has no UNIQUE constraint, so one card can have several
        // rows; the signend_ columns keep that spelling.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `last_cnt` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `card_code` TEXT, `email` TEXT, `email_bc` TEXT, `email_bcc` TEXT, `signend_name` TEXT, `signend_phone` TEXT, `signend_id` TEXT, `signend_note` TEXT)");
        // Three nullable TEXT columns after the key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `banks_list` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `bank_code` TEXT, `bank_name` TEXT, `country_code` TEXT)");
        // Both ids are INTEGER NOT NULL; both names are nullable TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `attended_user` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `attended_user_name` TEXT, `attended_user_id` INTEGER NOT NULL, `employee_user_name` TEXT, `employee_user_id` INTEGER NOT NULL)");
        // 16 columns, all nullable TEXT apart from _id, including line_num and is_default.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `bp_address` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `address_id` TEXT, `AddressType` TEXT, `block` TEXT, `building` TEXT, `card_code` TEXT, `card_name` TEXT, `city` TEXT, `complex_address` TEXT, `country` TEXT, `county` TEXT, `line_num` TEXT, `street` TEXT, `street_no` TEXT, `zip_code` TEXT, `is_default` TEXT)");
        // group_id is INTEGER NOT NULL, the same type as the bp_group column in Cards, Lids and
        // Suppliers.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `bp_group` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `group_id` INTEGER NOT NULL, `group_name` TEXT)");
        // Every numeric column is NOT NULL, and PriceListCode is INTEGER. prcListView joins this
        // table to PriceList on both item code and price list code.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Un_measure` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ItemCode` TEXT, `BaseQuntity` REAL NOT NULL, `SpecialUnitDiscount` REAL NOT NULL, `Price` REAL NOT NULL, `PriceListCode` INTEGER NOT NULL, `SpecialPriceForMsrUnit` REAL NOT NULL, `UMCode` TEXT, `UMEntry` INTEGER NOT NULL, `UMName` TEXT, `UnitsGroupName` TEXT, `pricePerBaseUnit` REAL NOT NULL)");
        // IsHistory is the only non-key NOT NULL column. All price and discount figures are TEXT
        // here, while bp_item_special_prices keeps similarly named figures as REAL NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ispl` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `Currency` TEXT, `ItemCode` TEXT, `cardCode` TEXT, `ItemPrice` TEXT, `PriceListCode` TEXT, `CardGroupCodeDiscount` TEXT, `IsHistory` INTEGER NOT NULL, `LastPurPrc` TEXT, `specialDiscount` TEXT, `specialPrice` TEXT)");
        // history is INTEGER NOT NULL; last_price and sale_quantity are REAL NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `bp_history` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `history` INTEGER NOT NULL, `item_code` TEXT, `card_code` TEXT, `last_price` REAL NOT NULL, `sale_quantity` REAL NOT NULL)");
        // price_list_code is INTEGER and the five money and discount figures are REAL, all NOT
        // NULL. currency, item_code and card_code stay nullable TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `bp_item_special_prices` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `currency` TEXT, `item_code` TEXT, `item_price` REAL NOT NULL, `price_list_code` INTEGER NOT NULL, `card_group_code_discount` REAL NOT NULL, `last_pur_prc` REAL NOT NULL, `card_code` TEXT, `special_discount` REAL NOT NULL, `special_price` REAL NOT NULL)");
        // The partner code is stored in bp_code here, not card_code as in most other tables.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `bp_catalog_num` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `bp_code` TEXT, `item_code` TEXT, `catalog_num` TEXT)");
        // All columns after the key are nullable TEXT. lastSync is camel case, while the other two
        // names use underscores.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `bp_last_sync` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `card_code` TEXT, `lastSync` TEXT, `bp_item_history` TEXT, `bp_special_price` TEXT)");
        // Same column names as the code and update columns of PriceListList, without the name or
        // VAT flag.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `price_list_last_sync` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `PriceListCode` TEXT, `update_date` TEXT, `update_time` TEXT)");
        // Four nullable TEXT columns after the key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `logs` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `data` TEXT, `time` TEXT, `date` TEXT, `url` TEXT)");
        // pr_id is INTEGER NOT NULL. ObjType is nullable TEXT, spelled the same as in
        // Filter_queries.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `property` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `pr_id` INTEGER NOT NULL, `pr_name` TEXT, `ObjType` TEXT)");
        // Kept apart from Items.itemBarCode. Neither column is unique, so one item code can have
        // several barcodes and one barcode can appear under several codes.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `barcodes` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `itemCode` TEXT, `barcode` TEXT)");
        // Every column except _id is nullable TEXT, amount included. The id column is an ordinary
        // TEXT column, separate from the _id key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `transactions` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date` TEXT, `time` TEXT, `type` TEXT, `amount` TEXT, `n_payment` TEXT, `last_digits` TEXT, `expired` TEXT, `cvv` TEXT, `id` TEXT, `status` TEXT, `voucher` TEXT)");
        // price and weight are REAL NOT NULL; code, name and size are nullable TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `pod_obox` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `code` TEXT, `name` TEXT, `price` REAL NOT NULL, `size` TEXT, `weight` REAL NOT NULL)");
        // parent and territory_id are both INTEGER NOT NULL, so every row must carry numbers in
        // both.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Territories` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `description` TEXT, `parent` INTEGER NOT NULL, `territory_id` INTEGER NOT NULL)");
        // field_id, doc_type and line_num are INTEGER NOT NULL; the rest are nullable TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Udf_Empty` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `category_name` TEXT, `default_value` TEXT, `description` TEXT, `field_id` INTEGER NOT NULL, `name` TEXT, `table_name` TEXT, `type` TEXT, `doc_type` INTEGER NOT NULL, `line_num` INTEGER NOT NULL)");
        // doc_type is INTEGER NOT NULL, the same type as in Udf_Empty.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ItmRowTtl` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `value` TEXT, `key_name` TEXT, `doc_type` INTEGER NOT NULL)");
        // The only table whose key is a supplied value and that has no _id. unit_code is INTEGER
        // PRIMARY KEY without AUTOINCREMENT, so an insert with an existing unit_code fails unless
        // it uses a conflict strategy such as REPLACE.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Item_weight` (`unit_code` INTEGER NOT NULL, `unit_display` TEXT, `unit_name` TEXT, PRIMARY KEY(`unit_code`))");
        // queryId is TEXT, not INTEGER, so identifiers are matched as strings.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Filter_queries` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `queryId` TEXT, `queryName` TEXT, `ObjType` TEXT)");
        // A table despite its name. fieldId and lineNum are INTEGER NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `personal_view` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `categoryName` TEXT, `defaultValue` TEXT, `description` TEXT, `fieldId` INTEGER NOT NULL, `lineNum` INTEGER NOT NULL, `name` TEXT, `tbl` TEXT, `type` TEXT, `vldType` TEXT, `vldVal` TEXT)");
        // Three nullable TEXT columns after the key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `itmUdfTtl` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `u_key` TEXT, `description` TEXT, `name` TEXT)");
        // Six fixed value slots per item code. A seventh slot would mean a schema change in every
        // place this table appears.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `itmUdf` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `item_code` TEXT, `U_field1` TEXT, `U_field2` TEXT, `U_field3` TEXT, `U_field4` TEXT, `U_field5` TEXT, `U_field6` TEXT)");
        // Each item joined with its Inventory row. LEFT JOIN keeps items that have no stock row,
        // giving NULL in OnHand and IsCommitted. An item with two Inventory rows appears twice:
        // item A with rows 5 and 7 yields two view rows, and item B with none yields one row with
        // NULL stock. The view leaves out itemPrice, attachmentEntry and OnOrder.
        _db.execSQL("CREATE VIEW `Items_view` AS SELECT tr1._id , tr1.itemCode , tr1.itemName , tr1.itemBarCode , tr1.itemGroupId , tr1.itemImageLink , tr1.itemStoreNumber , tr1.taxCode , tr1.lineTotal , tr1.quantity , tr1.PriceListCode , tr3.OnHand , tr3.IsCommitted , tr1.pack_factor , tr1.qnt_per_package , tr1.item_type , tr1.property , tr1.sn , tr1.bc , tr1.item_f_name , tr1.weight , tr1.weight_id From  Items tr1 left join  Inventory tr3 on tr1.itemCode = tr3.itemCode");
        // Each price row joined with the units of measure for the same item and list.
        // PriceListCode is TEXT in PriceList but INTEGER in Un_measure. SQLite gives the text side
        // numeric affinity before comparing, so '3' in PriceList matches 3 in Un_measure. A price
        // with three matching unit rows produces three view rows; a price with none produces one
        // row with NULL unit fields.
        _db.execSQL("CREATE VIEW `prcListView` AS SELECT tr1._id, tr1.itemCode, tr1.PriceListCode, tr1.itemPrice, tr1.currency, tr3.BaseQuntity, tr3.SpecialUnitDiscount , tr3.Price, tr3.PriceListCode, tr3.SpecialPriceForMsrUnit, tr3.UMName, tr3.UnitsGroupName, tr3.pricePerBaseUnit,tr3.UMEntry FROM PriceList tr1 LEFT JOIN Un_measure tr3 on tr1.itemCode = tr3.itemCode and tr1.PriceListCode = tr3.PriceListCode");
        // Room's own bookkeeping table, which holds the schema identity hash checked when the file
        // is opened.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id 42 together with INSERT OR REPLACE keeps exactly one identity row. The hash
        // written here must equal the first hash passed to RoomOpenHelper below, or Room refuses
        // to open the file.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '244287d46ac7afc388aaec8a2878d361')");
      }

      // Used when Room resets the file instead of migrating it. It drops every table created
      // above, then both views; IF EXISTS lets it run on a partly built file. Registered callbacks
      // then get onDestructiveMigration before createAllTables rebuilds the schema.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `Items`");
        _db.execSQL("DROP TABLE IF EXISTS `Inventory`");
        _db.execSQL("DROP TABLE IF EXISTS `Cards`");
        _db.execSQL("DROP TABLE IF EXISTS `PriceList`");
        _db.execSQL("DROP TABLE IF EXISTS `contacts`");
        _db.execSQL("DROP TABLE IF EXISTS `Lids`");
        _db.execSQL("DROP TABLE IF EXISTS `Suppliers`");
        _db.execSQL("DROP TABLE IF EXISTS `CurrentDocument`");
        _db.execSQL("DROP TABLE IF EXISTS `WarehouseList`");
        _db.execSQL("DROP TABLE IF EXISTS `Currency`");
        _db.execSQL("DROP TABLE IF EXISTS `PriceListList`");
        _db.execSQL("DROP TABLE IF EXISTS `ItemGroups`");
        _db.execSQL("DROP TABLE IF EXISTS `ItemHistory`");
        _db.execSQL("DROP TABLE IF EXISTS `SalesMan`");
        _db.execSQL("DROP TABLE IF EXISTS `CreditLimit`");
        _db.execSQL("DROP TABLE IF EXISTS `whs_Inventory`");
        _db.execSQL("DROP TABLE IF EXISTS `last_img_list`");
        _db.execSQL("DROP TABLE IF EXISTS `udf`");
        _db.execSQL("DROP TABLE IF EXISTS `last_cnt`");
        _db.execSQL("DROP TABLE IF EXISTS `banks_list`");
        _db.execSQL("DROP TABLE IF EXISTS `attended_user`");
        _db.execSQL("DROP TABLE IF EXISTS `bp_address`");
        _db.execSQL("DROP TABLE IF EXISTS `bp_group`");
        _db.execSQL("DROP TABLE IF EXISTS `Un_measure`");
        _db.execSQL("DROP TABLE IF EXISTS `ispl`");
        _db.execSQL("DROP TABLE IF EXISTS `bp_history`");
        _db.execSQL("DROP TABLE IF EXISTS `bp_item_special_prices`");
        _db.execSQL("DROP TABLE IF EXISTS `bp_catalog_num`");
        _db.execSQL("DROP TABLE IF EXISTS `bp_last_sync`");
        _db.execSQL("DROP TABLE IF EXISTS `price_list_last_sync`");
        _db.execSQL("DROP TABLE IF EXISTS `logs`");
        _db.execSQL("DROP TABLE IF EXISTS `property`");
        _db.execSQL("DROP TABLE IF EXISTS `barcodes`");
        _db.execSQL("DROP TABLE IF EXISTS `transactions`");
        _db.execSQL("DROP TABLE IF EXISTS `pod_obox`");
        _db.execSQL("DROP TABLE IF EXISTS `Territories`");
        _db.execSQL("DROP TABLE IF EXISTS `Udf_Empty`");
        _db.execSQL("DROP TABLE IF EXISTS `ItmRowTtl`");
        _db.execSQL("DROP TABLE IF EXISTS `Item_weight`");
        _db.execSQL("DROP TABLE IF EXISTS `Filter_queries`");
        _db.execSQL("DROP TABLE IF EXISTS `personal_view`");
        _db.execSQL("DROP TABLE IF EXISTS `itmUdfTtl`");
        _db.execSQL("DROP TABLE IF EXISTS `itmUdf`");
        // Dropping the views here is what lets the CREATE VIEW statements in createAllTables,
        // which lack IF NOT EXISTS, succeed on the rebuild.
        _db.execSQL("DROP VIEW IF EXISTS `Items_view`");
        _db.execSQL("DROP VIEW IF EXISTS `prcListView`");
        // mCallbacks is inherited from RoomDatabase and is null when the builder registered no
        // callbacks. The list size is read once before the loop runs.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after createAllTables on a new file. It only passes the event to registered
      // callbacks, in the order they were registered.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs each time the file is opened, after Room has checked the identity hash.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open connection is stored in the inherited field first, so code reached from the
        // callbacks below finds the database already set.
        mDatabase = _db;
        // Prepares the invalidation tracker on this connection before user callbacks run, so
        // writes made from those callbacks are tracked.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Part of Room's migration sequence and runs before any migration step. It removes the
      // triggers Room keeps for full-text tables; the shadow-table map in
      // createInvalidationTracker is empty here.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Nothing to do after a migration. Room checks the resulting layout through
      // onValidateSchema.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Checks the 43 tables and then both views, in a fixed order, and stops at the first
      // mismatch, so a failure names only one table even if several differ. For each table it
      // builds the expected layout from literal column definitions and compares it with what
      // TableInfo.read finds in the file. A false result makes RoomOpenHelper throw, so a file
      // whose layout differs from these maps is not opened. For example, a file whose Items table
      // lacks weight_id reads back 21 columns and fails at the first block.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Capacity 22 matches the Items column count. Each TableInfo.Column gives the name,
        // declared type, NOT NULL flag, position in the primary key (1 for the key column, 0
        // otherwise), default value (none here) and where the definition came from.
        final HashMap<String, TableInfo.Column> _columnsItems = new HashMap<String, TableInfo.Column>(22);
        // notNull true and key position 1, matching INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL in
        // createAllTables. Every other column uses position 0.
        _columnsItems.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItems.put("itemCode", new TableInfo.Column("itemCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItems.put("itemName", new TableInfo.Column("itemName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItems.put("itemBarCode", new TableInfo.Column("itemBarCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItems.put("itemGroupId", new TableInfo.Column("itemGroupId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItems.put("itemImageLink", new TableInfo.Column("itemImageLink", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItems.put("itemStoreNumber", new TableInfo.Column("itemStoreNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItems.put("taxCode", new TableInfo.Column("taxCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItems.put("lineTotal", new TableInfo.Column("lineTotal", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItems.put("itemPrice", new TableInfo.Column("itemPrice", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItems.put("quantity", new TableInfo.Column("quantity", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItems.put("PriceListCode", new TableInfo.Column("PriceListCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItems.put("attachmentEntry", new TableInfo.Column("attachmentEntry", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItems.put("pack_factor", new TableInfo.Column("pack_factor", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItems.put("qnt_per_package", new TableInfo.Column("qnt_per_package", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItems.put("item_type", new TableInfo.Column("item_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItems.put("property", new TableInfo.Column("property", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItems.put("sn", new TableInfo.Column("sn", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItems.put("bc", new TableInfo.Column("bc", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItems.put("item_f_name", new TableInfo.Column("item_f_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItems.put("weight", new TableInfo.Column("weight", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItems.put("weight_id", new TableInfo.Column("weight_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty sets mean Items is expected to have no foreign keys and no indices.
        final HashSet<TableInfo.ForeignKey> _foreignKeysItems = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesItems = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoItems = new TableInfo("Items", _columnsItems, _foreignKeysItems, _indicesItems);
        // Reads the live layout from the open file. If Items does not exist, no columns come back
        // and the comparison below fails.
        final TableInfo _existingItems = TableInfo.read(_db, "Items");
        // Equality covers the table name, the column map, foreign keys and indices. A changed
        // type, NOT NULL flag or key position in any one column is enough to fail.
        if (!_infoItems.equals(_existingItems)) {
          // The message gives the table name and its mapped class, then prints the expected and
          // found layouts in full, so a failure log shows the difference column by column.
          return new RoomOpenHelper.ValidationResult(false, "Items(il.co.quatevo.old_lib.objects.Item).\n"
                  + " Expected:\n" + _infoItems + "\n"
                  + " Found:\n" + _existingItems);
        }
        // Five columns. The three stock figures are REAL with notNull true, matching their REAL
        // NOT NULL declarations.
        final HashMap<String, TableInfo.Column> _columnsInventory = new HashMap<String, TableInfo.Column>(5);
        _columnsInventory.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInventory.put("ItemCode", new TableInfo.Column("ItemCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInventory.put("OnHand", new TableInfo.Column("OnHand", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInventory.put("IsCommitted", new TableInfo.Column("IsCommitted", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInventory.put("OnOrder", new TableInfo.Column("OnOrder", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysInventory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesInventory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoInventory = new TableInfo("Inventory", _columnsInventory, _foreignKeysInventory, _indicesInventory);
        final TableInfo _existingInventory = TableInfo.read(_db, "Inventory");
        if (!_infoInventory.equals(_existingInventory)) {
          return new RoomOpenHelper.ValidationResult(false, "Inventory(il.co.quatevo.old_lib.objects.InventoryObject).\n"
                  + " Expected:\n" + _infoInventory + "\n"
                  + " Found:\n" + _existingInventory);
        }
        // 27 entries, the widest map. Prprty and lastSync appear only in this block and not in the
        // Lids or Suppliers blocks; moving a column between these tables means changing the CREATE
        // statement as well.
        final HashMap<String, TableInfo.Column> _columnsCards = new HashMap<String, TableInfo.Column>(27);
        _columnsCards.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCards.put("card_code", new TableInfo.Column("card_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCards.put("card_name", new TableInfo.Column("card_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCards.put("card_type", new TableInfo.Column("card_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCards.put("Address", new TableInfo.Column("Address", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCards.put("ZipCode", new TableInfo.Column("ZipCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCards.put("MailAddres", new TableInfo.Column("MailAddres", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCards.put("EMail", new TableInfo.Column("EMail", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCards.put("Phone1", new TableInfo.Column("Phone1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCards.put("Phone2", new TableInfo.Column("Phone2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCards.put("Fax", new TableInfo.Column("Fax", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCards.put("CntctPrsn", new TableInfo.Column("CntctPrsn", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCards.put("Notes", new TableInfo.Column("Notes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCards.put("CreditLine", new TableInfo.Column("CreditLine", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCards.put("Discount", new TableInfo.Column("Discount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCards.put("PriceListNum", new TableInfo.Column("PriceListNum", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCards.put("bp_group", new TableInfo.Column("bp_group", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCards.put("Free_Text", new TableInfo.Column("Free_Text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCards.put("PaymentTermsGroupNum", new TableInfo.Column("PaymentTermsGroupNum", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCards.put("AttachmentEntry", new TableInfo.Column("AttachmentEntry", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCards.put("Picture", new TableInfo.Column("Picture", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCards.put("company_id", new TableInfo.Column("company_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCards.put("slp_code", new TableInfo.Column("slp_code", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCards.put("Prprty", new TableInfo.Column("Prprty", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCards.put("lastSync", new TableInfo.Column("lastSync", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCards.put("valid_for", new TableInfo.Column("valid_for", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCards.put("cellular", new TableInfo.Column("cellular", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCards = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCards = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCards = new TableInfo("Cards", _columnsCards, _foreignKeysCards, _indicesCards);
        final TableInfo _existingCards = TableInfo.read(_db, "Cards");
        if (!_infoCards.equals(_existingCards)) {
          return new RoomOpenHelper.ValidationResult(false, "Cards(il.co.quatevo.old_lib.objects.BPCard).\n"
                  + " Expected:\n" + _infoCards + "\n"
                  + " Found:\n" + _existingCards);
        }
        // PriceListCode and itemPrice are expected as TEXT. The Un_measure block expects
        // PriceListCode as INTEGER, and prcListView relies on SQLite to bridge the two types.
        final HashMap<String, TableInfo.Column> _columnsPriceList = new HashMap<String, TableInfo.Column>(5);
        _columnsPriceList.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPriceList.put("PriceListCode", new TableInfo.Column("PriceListCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPriceList.put("itemPrice", new TableInfo.Column("itemPrice", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPriceList.put("itemCode", new TableInfo.Column("itemCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPriceList.put("currency", new TableInfo.Column("currency", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPriceList = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPriceList = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPriceList = new TableInfo("PriceList", _columnsPriceList, _foreignKeysPriceList, _indicesPriceList);
        final TableInfo _existingPriceList = TableInfo.read(_db, "PriceList");
        if (!_infoPriceList.equals(_existingPriceList)) {
          return new RoomOpenHelper.ValidationResult(false, "PriceList(il.co.quatevo.old_lib.objects.PriceListObject).\n"
                  + " Expected:\n" + _infoPriceList + "\n"
                  + " Found:\n" + _existingPriceList);
        }
        // The table name is matched as written, in lower case, as in createAllTables. ContactCode
        // is the only non-key column expected NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsContacts = new HashMap<String, TableInfo.Column>(16);
        _columnsContacts.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("ContactCode", new TableInfo.Column("ContactCode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("card_code", new TableInfo.Column("card_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("cardName", new TableInfo.Column("cardName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("Name", new TableInfo.Column("Name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("Position", new TableInfo.Column("Position", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("Tel1", new TableInfo.Column("Tel1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("Tel2", new TableInfo.Column("Tel2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("Cellolar", new TableInfo.Column("Cellolar", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("E_mail", new TableInfo.Column("E_mail", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("Fax", new TableInfo.Column("Fax", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("Address", new TableInfo.Column("Address", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("Notes1", new TableInfo.Column("Notes1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("Notes2", new TableInfo.Column("Notes2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("CreateDate", new TableInfo.Column("CreateDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("UpdateDate", new TableInfo.Column("UpdateDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysContacts = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesContacts = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoContacts = new TableInfo("contacts", _columnsContacts, _foreignKeysContacts, _indicesContacts);
        final TableInfo _existingContacts = TableInfo.read(_db, "contacts");
        if (!_infoContacts.equals(_existingContacts)) {
          return new RoomOpenHelper.ValidationResult(false, "contacts(il.co.quatevo.old_lib.objects.ContactPerson).\n"
                  + " Expected:\n" + _infoContacts + "\n"
                  + " Found:\n" + _existingContacts);
        }
        // 25 columns, with bp_group placed after slp_code. The map is keyed by name, so that
        // placement does not matter to validation.
        final HashMap<String, TableInfo.Column> _columnsLids = new HashMap<String, TableInfo.Column>(25);
        _columnsLids.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLids.put("card_code", new TableInfo.Column("card_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLids.put("card_name", new TableInfo.Column("card_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLids.put("card_type", new TableInfo.Column("card_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLids.put("Address", new TableInfo.Column("Address", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLids.put("ZipCode", new TableInfo.Column("ZipCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLids.put("MailAddres", new TableInfo.Column("MailAddres", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLids.put("EMail", new TableInfo.Column("EMail", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLids.put("Phone1", new TableInfo.Column("Phone1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLids.put("Phone2", new TableInfo.Column("Phone2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLids.put("Fax", new TableInfo.Column("Fax", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLids.put("CntctPrsn", new TableInfo.Column("CntctPrsn", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLids.put("Notes", new TableInfo.Column("Notes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLids.put("CreditLine", new TableInfo.Column("CreditLine", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLids.put("Discount", new TableInfo.Column("Discount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLids.put("PriceListNum", new TableInfo.Column("PriceListNum", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLids.put("Free_Text", new TableInfo.Column("Free_Text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLids.put("PaymentTermsGroupNum", new TableInfo.Column("PaymentTermsGroupNum", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLids.put("AttachmentEntry", new TableInfo.Column("AttachmentEntry", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLids.put("Picture", new TableInfo.Column("Picture", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLids.put("company_id", new TableInfo.Column("company_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLids.put("slp_code", new TableInfo.Column("slp_code", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLids.put("bp_group", new TableInfo.Column("bp_group", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLids.put("valid_for", new TableInfo.Column("valid_for", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLids.put("cellular", new TableInfo.Column("cellular", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLids = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLids = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLids = new TableInfo("Lids", _columnsLids, _foreignKeysLids, _indicesLids);
        final TableInfo _existingLids = TableInfo.read(_db, "Lids");
        if (!_infoLids.equals(_existingLids)) {
          return new RoomOpenHelper.ValidationResult(false, "Lids(il.co.quatevo.db.QuateVo.entities.Lids).\n"
                  + " Expected:\n" + _infoLids + "\n"
                  + " Found:\n" + _existingLids);
        }
        // Expects exactly the Lids column set under its own table name. The two blocks must be
        // edited separately.
        final HashMap<String, TableInfo.Column> _columnsSuppliers = new HashMap<String, TableInfo.Column>(25);
        _columnsSuppliers.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSuppliers.put("card_code", new TableInfo.Column("card_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSuppliers.put("card_name", new TableInfo.Column("card_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSuppliers.put("card_type", new TableInfo.Column("card_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSuppliers.put("Address", new TableInfo.Column("Address", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSuppliers.put("ZipCode", new TableInfo.Column("ZipCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSuppliers.put("MailAddres", new TableInfo.Column("MailAddres", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSuppliers.put("EMail", new TableInfo.Column("EMail", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSuppliers.put("Phone1", new TableInfo.Column("Phone1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSuppliers.put("Phone2", new TableInfo.Column("Phone2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSuppliers.put("Fax", new TableInfo.Column("Fax", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSuppliers.put("CntctPrsn", new TableInfo.Column("CntctPrsn", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSuppliers.put("Notes", new TableInfo.Column("Notes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSuppliers.put("CreditLine", new TableInfo.Column("CreditLine", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSuppliers.put("Discount", new TableInfo.Column("Discount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSuppliers.put("PriceListNum", new TableInfo.Column("PriceListNum", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSuppliers.put("Free_Text", new TableInfo.Column("Free_Text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSuppliers.put("PaymentTermsGroupNum", new TableInfo.Column("PaymentTermsGroupNum", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSuppliers.put("AttachmentEntry", new TableInfo.Column("AttachmentEntry", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSuppliers.put("Picture", new TableInfo.Column("Picture", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSuppliers.put("company_id", new TableInfo.Column("company_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSuppliers.put("slp_code", new TableInfo.Column("slp_code", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSuppliers.put("bp_group", new TableInfo.Column("bp_group", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSuppliers.put("valid_for", new TableInfo.Column("valid_for", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSuppliers.put("cellular", new TableInfo.Column("cellular", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSuppliers = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSuppliers = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSuppliers = new TableInfo("Suppliers", _columnsSuppliers, _foreignKeysSuppliers, _indicesSuppliers);
        final TableInfo _existingSuppliers = TableInfo.read(_db, "Suppliers");
        if (!_infoSuppliers.equals(_existingSuppliers)) {
          return new RoomOpenHelper.ValidationResult(false, "Suppliers(il.co.quatevo.db.QuateVo.entities.Suppliers).\n"
                  + " Expected:\n" + _infoSuppliers + "\n"
                  + " Found:\n" + _existingSuppliers);
        }
        // The smallest map apart from barcodes and bp_group: _id plus two nullable TEXT columns,
        // so capacity 3.
        final HashMap<String, TableInfo.Column> _columnsCurrentDocument = new HashMap<String, TableInfo.Column>(3);
        _columnsCurrentDocument.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCurrentDocument.put("item_code", new TableInfo.Column("item_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCurrentDocument.put("item_name", new TableInfo.Column("item_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCurrentDocument = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCurrentDocument = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCurrentDocument = new TableInfo("CurrentDocument", _columnsCurrentDocument, _foreignKeysCurrentDocument, _indicesCurrentDocument);
        final TableInfo _existingCurrentDocument = TableInfo.read(_db, "CurrentDocument");
        if (!_infoCurrentDocument.equals(_existingCurrentDocument)) {
          return new RoomOpenHelper.ValidationResult(false, "CurrentDocument(il.co.quatevo.db.QuateVo.entities.CurrentDocument).\n"
                  + " Expected:\n" + _infoCurrentDocument + "\n"
                  + " Found:\n" + _existingCurrentDocument);
        }
        // isBinAllocation must read back as INTEGER NOT NULL. whsCode and whs_Name mix camel case
        // and underscores and must be spelled exactly that way.
        final HashMap<String, TableInfo.Column> _columnsWarehouseList = new HashMap<String, TableInfo.Column>(4);
        _columnsWarehouseList.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWarehouseList.put("whsCode", new TableInfo.Column("whsCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWarehouseList.put("whs_Name", new TableInfo.Column("whs_Name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWarehouseList.put("isBinAllocation", new TableInfo.Column("isBinAllocation", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWarehouseList = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWarehouseList = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWarehouseList = new TableInfo("WarehouseList", _columnsWarehouseList, _foreignKeysWarehouseList, _indicesWarehouseList);
        final TableInfo _existingWarehouseList = TableInfo.read(_db, "WarehouseList");
        if (!_infoWarehouseList.equals(_existingWarehouseList)) {
          return new RoomOpenHelper.ValidationResult(false, "WarehouseList(il.co.quatevo.old_lib.objects.Warehouse).\n"
                  + " Expected:\n" + _infoWarehouseList + "\n"
                  + " Found:\n" + _existingWarehouseList);
        }
        // Eleven columns, all nullable TEXT apart from the key. Only a renamed, retyped or missing
        // column can fail this block.
        final HashMap<String, TableInfo.Column> _columnsCurrency = new HashMap<String, TableInfo.Column>(11);
        _columnsCurrency.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCurrency.put("ExchangeRate", new TableInfo.Column("ExchangeRate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCurrency.put("ISOCurrCod", new TableInfo.Column("ISOCurrCod", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCurrency.put("Date", new TableInfo.Column("Date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCurrency.put("LocalCurrency", new TableInfo.Column("LocalCurrency", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCurrency.put("Rate", new TableInfo.Column("Rate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCurrency.put("SystemCurrency", new TableInfo.Column("SystemCurrency", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCurrency.put("UpdateCurrent", new TableInfo.Column("UpdateCurrent", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCurrency.put("ErrorCode", new TableInfo.Column("ErrorCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCurrency.put("ErrorMessage", new TableInfo.Column("ErrorMessage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCurrency.put("TimeMili", new TableInfo.Column("TimeMili", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCurrency = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCurrency = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCurrency = new TableInfo("Currency", _columnsCurrency, _foreignKeysCurrency, _indicesCurrency);
        final TableInfo _existingCurrency = TableInfo.read(_db, "Currency");
        if (!_infoCurrency.equals(_existingCurrency)) {
          return new RoomOpenHelper.ValidationResult(false, "Currency(il.co.quatevo.db.QuateVo.entities.Currency).\n"
                  + " Expected:\n" + _infoCurrency + "\n"
                  + " Found:\n" + _existingCurrency);
        }
        // Six columns. Changing isIncludeVat's type or NOT NULL flag fails here even if the stored
        // data would still fit.
        final HashMap<String, TableInfo.Column> _columnsPriceListList = new HashMap<String, TableInfo.Column>(6);
        _columnsPriceListList.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPriceListList.put("PriceListCode", new TableInfo.Column("PriceListCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPriceListList.put("PriceListName", new TableInfo.Column("PriceListName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPriceListList.put("update_date", new TableInfo.Column("update_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPriceListList.put("update_time", new TableInfo.Column("update_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPriceListList.put("isIncludeVat", new TableInfo.Column("isIncludeVat", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPriceListList = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPriceListList = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPriceListList = new TableInfo("PriceListList", _columnsPriceListList, _foreignKeysPriceListList, _indicesPriceListList);
        final TableInfo _existingPriceListList = TableInfo.read(_db, "PriceListList");
        if (!_infoPriceListList.equals(_existingPriceListList)) {
          return new RoomOpenHelper.ValidationResult(false, "PriceListList(il.co.quatevo.old_lib.objects.PriceListListObject).\n"
                  + " Expected:\n" + _infoPriceListList + "\n"
                  + " Found:\n" + _existingPriceListList);
        }
        // groupe_code is expected as INTEGER NOT NULL. Locked is nullable TEXT, the same as the
        // Locked column of SalesMan.
        final HashMap<String, TableInfo.Column> _columnsItemGroups = new HashMap<String, TableInfo.Column>(4);
        _columnsItemGroups.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemGroups.put("groupe_code", new TableInfo.Column("groupe_code", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemGroups.put("group_name", new TableInfo.Column("group_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemGroups.put("Locked", new TableInfo.Column("Locked", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysItemGroups = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesItemGroups = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoItemGroups = new TableInfo("ItemGroups", _columnsItemGroups, _foreignKeysItemGroups, _indicesItemGroups);
        final TableInfo _existingItemGroups = TableInfo.read(_db, "ItemGroups");
        if (!_infoItemGroups.equals(_existingItemGroups)) {
          return new RoomOpenHelper.ValidationResult(false, "ItemGroups(il.co.quatevo.old_lib.objects.ItemGroup).\n"
                  + " Expected:\n" + _infoItemGroups + "\n"
                  + " Found:\n" + _existingItemGroups);
        }
        // DocDate is expected as INTEGER NOT NULL; the other history fields, price included, are
        // nullable TEXT.
        final HashMap<String, TableInfo.Column> _columnsItemHistory = new HashMap<String, TableInfo.Column>(7);
        _columnsItemHistory.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemHistory.put("DocDate", new TableInfo.Column("DocDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemHistory.put("CardCode", new TableInfo.Column("CardCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemHistory.put("ItemCode", new TableInfo.Column("ItemCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemHistory.put("Price", new TableInfo.Column("Price", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemHistory.put("DocType", new TableInfo.Column("DocType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemHistory.put("DocNum", new TableInfo.Column("DocNum", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysItemHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesItemHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoItemHistory = new TableInfo("ItemHistory", _columnsItemHistory, _foreignKeysItemHistory, _indicesItemHistory);
        final TableInfo _existingItemHistory = TableInfo.read(_db, "ItemHistory");
        if (!_infoItemHistory.equals(_existingItemHistory)) {
          return new RoomOpenHelper.ValidationResult(false, "ItemHistory(il.co.quatevo.db.QuateVo.entities.ItemHistory).\n"
                  + " Expected:\n" + _infoItemHistory + "\n"
                  + " Found:\n" + _existingItemHistory);
        }
        // slpCode and activeUser are INTEGER NOT NULL; the remaining three columns are nullable
        // TEXT.
        final HashMap<String, TableInfo.Column> _columnsSalesMan = new HashMap<String, TableInfo.Column>(6);
        _columnsSalesMan.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesMan.put("slpCode", new TableInfo.Column("slpCode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesMan.put("slpName", new TableInfo.Column("slpName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesMan.put("Locked", new TableInfo.Column("Locked", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesMan.put("activeUser", new TableInfo.Column("activeUser", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesMan.put("password", new TableInfo.Column("password", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSalesMan = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSalesMan = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSalesMan = new TableInfo("SalesMan", _columnsSalesMan, _foreignKeysSalesMan, _indicesSalesMan);
        final TableInfo _existingSalesMan = TableInfo.read(_db, "SalesMan");
        if (!_infoSalesMan.equals(_existingSalesMan)) {
          return new RoomOpenHelper.ValidationResult(false, "SalesMan(il.co.quatevo.old_lib.objects.SalesMan).\n"
                  + " Expected:\n" + _infoSalesMan + "\n"
                  + " Found:\n" + _existingSalesMan);
        }
        // Eight columns, three of them INTEGER NOT NULL: extraDays, extraMonth and db_id.
        final HashMap<String, TableInfo.Column> _columnsCreditLimit = new HashMap<String, TableInfo.Column>(8);
        _columnsCreditLimit.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCreditLimit.put("extraDays", new TableInfo.Column("extraDays", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCreditLimit.put("extraMonth", new TableInfo.Column("extraMonth", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCreditLimit.put("payDuMonth", new TableInfo.Column("payDuMonth", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCreditLimit.put("paymentTermsGroupName", new TableInfo.Column("paymentTermsGroupName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCreditLimit.put("paymentTermsGroupNum", new TableInfo.Column("paymentTermsGroupNum", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCreditLimit.put("token", new TableInfo.Column("token", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCreditLimit.put("db_id", new TableInfo.Column("db_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCreditLimit = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCreditLimit = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCreditLimit = new TableInfo("CreditLimit", _columnsCreditLimit, _foreignKeysCreditLimit, _indicesCreditLimit);
        final TableInfo _existingCreditLimit = TableInfo.read(_db, "CreditLimit");
        if (!_infoCreditLimit.equals(_existingCreditLimit)) {
          return new RoomOpenHelper.ValidationResult(false, "CreditLimit(il.co.quatevo.old_lib.objects.CreditLimit).\n"
                  + " Expected:\n" + _infoCreditLimit + "\n"
                  + " Found:\n" + _existingCreditLimit);
        }
        // The local variable is named _columnsWhsInventory, but the table name passed to
        // TableInfo.read keeps its underscore and capital I, and that is the spelling that must
        // exist in the file. All stock figures are expected as TEXT.
        final HashMap<String, TableInfo.Column> _columnsWhsInventory = new HashMap<String, TableInfo.Column>(6);
        _columnsWhsInventory.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWhsInventory.put("ItemCode", new TableInfo.Column("ItemCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWhsInventory.put("WhsCode", new TableInfo.Column("WhsCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWhsInventory.put("OnHand", new TableInfo.Column("OnHand", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWhsInventory.put("IsCommitted", new TableInfo.Column("IsCommitted", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWhsInventory.put("OnOrder", new TableInfo.Column("OnOrder", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWhsInventory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWhsInventory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWhsInventory = new TableInfo("whs_Inventory", _columnsWhsInventory, _foreignKeysWhsInventory, _indicesWhsInventory);
        final TableInfo _existingWhsInventory = TableInfo.read(_db, "whs_Inventory");
        if (!_infoWhsInventory.equals(_existingWhsInventory)) {
          return new RoomOpenHelper.ValidationResult(false, "whs_Inventory(il.co.quatevo.db.QuateVo.entities.whs_Inventory).\n"
                  + " Expected:\n" + _infoWhsInventory + "\n"
                  + " Found:\n" + _existingWhsInventory);
        }
        // Six columns, all nullable TEXT besides _id. The extention spelling must match the CREATE
        // statement.
        final HashMap<String, TableInfo.Column> _columnsLastImgList = new HashMap<String, TableInfo.Column>(6);
        _columnsLastImgList.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastImgList.put("item_code", new TableInfo.Column("item_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastImgList.put("image_name", new TableInfo.Column("image_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastImgList.put("file_length", new TableInfo.Column("file_length", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastImgList.put("create_date", new TableInfo.Column("create_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastImgList.put("extention", new TableInfo.Column("extention", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLastImgList = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLastImgList = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLastImgList = new TableInfo("last_img_list", _columnsLastImgList, _foreignKeysLastImgList, _indicesLastImgList);
        final TableInfo _existingLastImgList = TableInfo.read(_db, "last_img_list");
        if (!_infoLastImgList.equals(_existingLastImgList)) {
          return new RoomOpenHelper.ValidationResult(false, "last_img_list(il.co.quatevo.db.QuateVo.entities.last_img_list).\n"
                  + " Expected:\n" + _infoLastImgList + "\n"
                  + " Found:\n" + _existingLastImgList);
        }
        // Seven columns, with field_id and index_id INTEGER NOT NULL. The Udf_Empty block has a
        // field_id of the same type.
        final HashMap<String, TableInfo.Column> _columnsUdf = new HashMap<String, TableInfo.Column>(7);
        _columnsUdf.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUdf.put("descr", new TableInfo.Column("descr", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUdf.put("field_id", new TableInfo.Column("field_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUdf.put("fld_value", new TableInfo.Column("fld_value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUdf.put("index_id", new TableInfo.Column("index_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUdf.put("table_name", new TableInfo.Column("table_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUdf.put("fld_date", new TableInfo.Column("fld_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUdf = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUdf = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUdf = new TableInfo("udf", _columnsUdf, _foreignKeysUdf, _indicesUdf);
        final TableInfo _existingUdf = TableInfo.read(_db, "udf");
        if (!_infoUdf.equals(_existingUdf)) {
          return new RoomOpenHelper.ValidationResult(false, "udf(il.co.quatevo.old_lib.objects.udf.UDF1TableMain).\n"
                  + " Expected:\n" + _infoUdf + "\n"
                  + " Found:\n" + _existingUdf);
        }
        // Nine columns, all TEXT except the key, including the four signend_ fields.
        final HashMap<String, TableInfo.Column> _columnsLastCnt = new HashMap<String, TableInfo.Column>(9);
        _columnsLastCnt.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastCnt.put("card_code", new TableInfo.Column("card_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastCnt.put("email", new TableInfo.Column("email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastCnt.put("email_bc", new TableInfo.Column("email_bc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastCnt.put("email_bcc", new TableInfo.Column("email_bcc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastCnt.put("signend_name", new TableInfo.Column("signend_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastCnt.put("signend_phone", new TableInfo.Column("signend_phone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastCnt.put("signend_id", new TableInfo.Column("signend_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastCnt.put("signend_note", new TableInfo.Column("signend_note", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLastCnt = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLastCnt = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLastCnt = new TableInfo("last_cnt", _columnsLastCnt, _foreignKeysLastCnt, _indicesLastCnt);
        final TableInfo _existingLastCnt = TableInfo.read(_db, "last_cnt");
        if (!_infoLastCnt.equals(_existingLastCnt)) {
          return new RoomOpenHelper.ValidationResult(false, "last_cnt(il.co.quatevo.db.QuateVo.entities.last_cnt).\n"
                  + " Expected:\n" + _infoLastCnt + "\n"
                  + " Found:\n" + _existingLastCnt);
        }
        // Three nullable TEXT columns after _id.
        final HashMap<String, TableInfo.Column> _columnsBanksList = new HashMap<String, TableInfo.Column>(4);
        _columnsBanksList.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBanksList.put("bank_code", new TableInfo.Column("bank_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBanksList.put("bank_name", new TableInfo.Column("bank_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBanksList.put("country_code", new TableInfo.Column("country_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBanksList = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBanksList = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBanksList = new TableInfo("banks_list", _columnsBanksList, _foreignKeysBanksList, _indicesBanksList);
        final TableInfo _existingBanksList = TableInfo.read(_db, "banks_list");
        if (!_infoBanksList.equals(_existingBanksList)) {
          return new RoomOpenHelper.ValidationResult(false, "banks_list(il.co.quatevo.old_lib.objects.BankObject).\n"
                  + " Expected:\n" + _infoBanksList + "\n"
                  + " Found:\n" + _existingBanksList);
        }
        // Two NOT NULL integer ids and two nullable names.
        final HashMap<String, TableInfo.Column> _columnsAttendedUser = new HashMap<String, TableInfo.Column>(5);
        _columnsAttendedUser.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAttendedUser.put("attended_user_name", new TableInfo.Column("attended_user_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAttendedUser.put("attended_user_id", new TableInfo.Column("attended_user_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAttendedUser.put("employee_user_name", new TableInfo.Column("employee_user_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAttendedUser.put("employee_user_id", new TableInfo.Column("employee_user_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAttendedUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAttendedUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAttendedUser = new TableInfo("attended_user", _columnsAttendedUser, _foreignKeysAttendedUser, _indicesAttendedUser);
        final TableInfo _existingAttendedUser = TableInfo.read(_db, "attended_user");
        if (!_infoAttendedUser.equals(_existingAttendedUser)) {
          return new RoomOpenHelper.ValidationResult(false, "attended_user(il.co.quatevo.old_lib.objects.AttendedUsers).\n"
                  + " Expected:\n" + _infoAttendedUser + "\n"
                  + " Found:\n" + _existingAttendedUser);
        }
        // 16 columns, and only _id is NOT NULL. line_num and is_default are expected as TEXT.
        final HashMap<String, TableInfo.Column> _columnsBpAddress = new HashMap<String, TableInfo.Column>(16);
        _columnsBpAddress.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBpAddress.put("address_id", new TableInfo.Column("address_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBpAddress.put("AddressType", new TableInfo.Column("AddressType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBpAddress.put("block", new TableInfo.Column("block", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBpAddress.put("building", new TableInfo.Column("building", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBpAddress.put("card_code", new TableInfo.Column("card_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBpAddress.put("card_name", new TableInfo.Column("card_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBpAddress.put("city", new TableInfo.Column("city", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBpAddress.put("complex_address", new TableInfo.Column("complex_address", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBpAddress.put("country", new TableInfo.Column("country", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBpAddress.put("county", new TableInfo.Column("county", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBpAddress.put("line_num", new TableInfo.Column("line_num", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBpAddress.put("street", new TableInfo.Column("street", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBpAddress.put("street_no", new TableInfo.Column("street_no", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBpAddress.put("zip_code", new TableInfo.Column("zip_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBpAddress.put("is_default", new TableInfo.Column("is_default", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBpAddress = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBpAddress = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBpAddress = new TableInfo("bp_address", _columnsBpAddress, _foreignKeysBpAddress, _indicesBpAddress);
        final TableInfo _existingBpAddress = TableInfo.read(_db, "bp_address");
        if (!_infoBpAddress.equals(_existingBpAddress)) {
          return new RoomOpenHelper.ValidationResult(false, "bp_address(il.co.quatevo.old_lib.objects.BPAddresses).\n"
                  + " Expected:\n" + _infoBpAddress + "\n"
                  + " Found:\n" + _existingBpAddress);
        }
        // Three columns, with group_id INTEGER NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsBpGroup = new HashMap<String, TableInfo.Column>(3);
        _columnsBpGroup.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBpGroup.put("group_id", new TableInfo.Column("group_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBpGroup.put("group_name", new TableInfo.Column("group_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBpGroup = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBpGroup = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBpGroup = new TableInfo("bp_group", _columnsBpGroup, _foreignKeysBpGroup, _indicesBpGroup);
        final TableInfo _existingBpGroup = TableInfo.read(_db, "bp_group");
        if (!_infoBpGroup.equals(_existingBpGroup)) {
          return new RoomOpenHelper.ValidationResult(false, "bp_group(il.co.quatevo.old_lib.objects.BPGroup).\n"
                  + " Expected:\n" + _infoBpGroup + "\n"
                  + " Found:\n" + _existingBpGroup);
        }
        // Twelve columns. Every numeric one, PriceListCode and UMEntry included, is NOT NULL,
        // while ItemCode, UMCode, UMName and UnitsGroupName are nullable TEXT.
        final HashMap<String, TableInfo.Column> _columnsUnMeasure = new HashMap<String, TableInfo.Column>(12);
        _columnsUnMeasure.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUnMeasure.put("ItemCode", new TableInfo.Column("ItemCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUnMeasure.put("BaseQuntity", new TableInfo.Column("BaseQuntity", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUnMeasure.put("SpecialUnitDiscount", new TableInfo.Column("SpecialUnitDiscount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUnMeasure.put("Price", new TableInfo.Column("Price", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUnMeasure.put("PriceListCode", new TableInfo.Column("PriceListCode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUnMeasure.put("SpecialPriceForMsrUnit", new TableInfo.Column("SpecialPriceForMsrUnit", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUnMeasure.put("UMCode", new TableInfo.Column("UMCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUnMeasure.put("UMEntry", new TableInfo.Column("UMEntry", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUnMeasure.put("UMName", new TableInfo.Column("UMName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUnMeasure.put("UnitsGroupName", new TableInfo.Column("UnitsGroupName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUnMeasure.put("pricePerBaseUnit", new TableInfo.Column("pricePerBaseUnit", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUnMeasure = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUnMeasure = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUnMeasure = new TableInfo("Un_measure", _columnsUnMeasure, _foreignKeysUnMeasure, _indicesUnMeasure);
        final TableInfo _existingUnMeasure = TableInfo.read(_db, "Un_measure");
        if (!_infoUnMeasure.equals(_existingUnMeasure)) {
          return new RoomOpenHelper.ValidationResult(false, "Un_measure(il.co.quatevo.old_lib.objects.UnitsOfMeasurementList).\n"
                  + " Expected:\n" + _infoUnMeasure + "\n"
                  + " Found:\n" + _existingUnMeasure);
        }
        // Eleven columns. IsHistory is the only non-key NOT NULL column, and every price or
        // discount figure is expected as TEXT.
        final HashMap<String, TableInfo.Column> _columnsIspl = new HashMap<String, TableInfo.Column>(11);
        _columnsIspl.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIspl.put("Currency", new TableInfo.Column("Currency", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIspl.put("ItemCode", new TableInfo.Column("ItemCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIspl.put("cardCode", new TableInfo.Column("cardCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIspl.put("ItemPrice", new TableInfo.Column("ItemPrice", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIspl.put("PriceListCode", new TableInfo.Column("PriceListCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIspl.put("CardGroupCodeDiscount", new TableInfo.Column("CardGroupCodeDiscount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIspl.put("IsHistory", new TableInfo.Column("IsHistory", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIspl.put("LastPurPrc", new TableInfo.Column("LastPurPrc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIspl.put("specialDiscount", new TableInfo.Column("specialDiscount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIspl.put("specialPrice", new TableInfo.Column("specialPrice", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysIspl = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesIspl = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoIspl = new TableInfo("ispl", _columnsIspl, _foreignKeysIspl, _indicesIspl);
        final TableInfo _existingIspl = TableInfo.read(_db, "ispl");
        if (!_infoIspl.equals(_existingIspl)) {
          return new RoomOpenHelper.ValidationResult(false, "ispl(il.co.quatevo.db.QuateVo.entities.ispl).\n"
                  + " Expected:\n" + _infoIspl + "\n"
                  + " Found:\n" + _existingIspl);
        }
        // Six columns. history is INTEGER NOT NULL and the two figures are REAL NOT NULL, so every
        // row carries numbers for all three.
        final HashMap<String, TableInfo.Column> _columnsBpHistory = new HashMap<String, TableInfo.Column>(6);
        _columnsBpHistory.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBpHistory.put("history", new TableInfo.Column("history", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBpHistory.put("item_code", new TableInfo.Column("item_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBpHistory.put("card_code", new TableInfo.Column("card_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBpHistory.put("last_price", new TableInfo.Column("last_price", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBpHistory.put("sale_quantity", new TableInfo.Column("sale_quantity", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBpHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBpHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBpHistory = new TableInfo("bp_history", _columnsBpHistory, _foreignKeysBpHistory, _indicesBpHistory);
        final TableInfo _existingBpHistory = TableInfo.read(_db, "bp_history");
        if (!_infoBpHistory.equals(_existingBpHistory)) {
          return new RoomOpenHelper.ValidationResult(false, "bp_history(il.co.quatevo.old_lib.objects.BPHistoryItems).\n"
                  + " Expected:\n" + _infoBpHistory + "\n"
                  + " Found:\n" + _existingBpHistory);
        }
        // Ten columns. price_list_code is INTEGER and the five money and discount figures are
        // REAL, all NOT NULL, unlike the TEXT figures in the ispl block.
        final HashMap<String, TableInfo.Column> _columnsBpItemSpecialPrices = new HashMap<String, TableInfo.Column>(10);
        _columnsBpItemSpecialPrices.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBpItemSpecialPrices.put("currency", new TableInfo.Column("currency", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBpItemSpecialPrices.put("item_code", new TableInfo.Column("item_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBpItemSpecialPrices.put("item_price", new TableInfo.Column("item_price", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBpItemSpecialPrices.put("price_list_code", new TableInfo.Column("price_list_code", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBpItemSpecialPrices.put("card_group_code_discount", new TableInfo.Column("card_group_code_discount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBpItemSpecialPrices.put("last_pur_prc", new TableInfo.Column("last_pur_prc", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBpItemSpecialPrices.put("card_code", new TableInfo.Column("card_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBpItemSpecialPrices.put("special_discount", new TableInfo.Column("special_discount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBpItemSpecialPrices.put("special_price", new TableInfo.Column("special_price", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBpItemSpecialPrices = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBpItemSpecialPrices = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBpItemSpecialPrices = new TableInfo("bp_item_special_prices", _columnsBpItemSpecialPrices, _foreignKeysBpItemSpecialPrices, _indicesBpItemSpecialPrices);
        final TableInfo _existingBpItemSpecialPrices = TableInfo.read(_db, "bp_item_special_prices");
        if (!_infoBpItemSpecialPrices.equals(_existingBpItemSpecialPrices)) {
          return new RoomOpenHelper.ValidationResult(false, "bp_item_special_prices(il.co.quatevo.old_lib.objects.BPItemSpecialPrices).\n"
                  + " Expected:\n" + _infoBpItemSpecialPrices + "\n"
                  + " Found:\n" + _existingBpItemSpecialPrices);
        }
        // Four columns. bp_code, not card_code, names the partner here.
        final HashMap<String, TableInfo.Column> _columnsBpCatalogNum = new HashMap<String, TableInfo.Column>(4);
        _columnsBpCatalogNum.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBpCatalogNum.put("bp_code", new TableInfo.Column("bp_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBpCatalogNum.put("item_code", new TableInfo.Column("item_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBpCatalogNum.put("catalog_num", new TableInfo.Column("catalog_num", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBpCatalogNum = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBpCatalogNum = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBpCatalogNum = new TableInfo("bp_catalog_num", _columnsBpCatalogNum, _foreignKeysBpCatalogNum, _indicesBpCatalogNum);
        final TableInfo _existingBpCatalogNum = TableInfo.read(_db, "bp_catalog_num");
        if (!_infoBpCatalogNum.equals(_existingBpCatalogNum)) {
          return new RoomOpenHelper.ValidationResult(false, "bp_catalog_num(il.co.quatevo.old_lib.objects.BPCatalogNumber).\n"
                  + " Expected:\n" + _infoBpCatalogNum + "\n"
                  + " Found:\n" + _existingBpCatalogNum);
        }
        // Five columns, all nullable TEXT after the key.
        final HashMap<String, TableInfo.Column> _columnsBpLastSync = new HashMap<String, TableInfo.Column>(5);
        _columnsBpLastSync.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBpLastSync.put("card_code", new TableInfo.Column("card_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBpLastSync.put("lastSync", new TableInfo.Column("lastSync", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBpLastSync.put("bp_item_history", new TableInfo.Column("bp_item_history", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBpLastSync.put("bp_special_price", new TableInfo.Column("bp_special_price", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBpLastSync = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBpLastSync = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBpLastSync = new TableInfo("bp_last_sync", _columnsBpLastSync, _foreignKeysBpLastSync, _indicesBpLastSync);
        final TableInfo _existingBpLastSync = TableInfo.read(_db, "bp_last_sync");
        if (!_infoBpLastSync.equals(_existingBpLastSync)) {
          return new RoomOpenHelper.ValidationResult(false, "bp_last_sync(il.co.quatevo.db.QuateVo.entities.bp_last_sync).\n"
                  + " Expected:\n" + _infoBpLastSync + "\n"
                  + " Found:\n" + _existingBpLastSync);
        }
        // Four columns, all TEXT except _id, using the same names as the matching PriceListList
        // columns.
        final HashMap<String, TableInfo.Column> _columnsPriceListLastSync = new HashMap<String, TableInfo.Column>(4);
        _columnsPriceListLastSync.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPriceListLastSync.put("PriceListCode", new TableInfo.Column("PriceListCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPriceListLastSync.put("update_date", new TableInfo.Column("update_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPriceListLastSync.put("update_time", new TableInfo.Column("update_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPriceListLastSync = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPriceListLastSync = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPriceListLastSync = new TableInfo("price_list_last_sync", _columnsPriceListLastSync, _foreignKeysPriceListLastSync, _indicesPriceListLastSync);
        final TableInfo _existingPriceListLastSync = TableInfo.read(_db, "price_list_last_sync");
        if (!_infoPriceListLastSync.equals(_existingPriceListLastSync)) {
          return new RoomOpenHelper.ValidationResult(false, "price_list_last_sync(il.co.quatevo.db.QuateVo.entities.price_list_last_sync).\n"
                  + " Expected:\n" + _infoPriceListLastSync + "\n"
                  + " Found:\n" + _existingPriceListLastSync);
        }
        // Five columns; data, time, date and url are nullable TEXT.
        final HashMap<String, TableInfo.Column> _columnsLogs = new HashMap<String, TableInfo.Column>(5);
        _columnsLogs.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLogs.put("data", new TableInfo.Column("data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLogs.put("time", new TableInfo.Column("time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLogs.put("date", new TableInfo.Column("date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLogs.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLogs = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLogs = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLogs = new TableInfo("logs", _columnsLogs, _foreignKeysLogs, _indicesLogs);
        final TableInfo _existingLogs = TableInfo.read(_db, "logs");
        if (!_infoLogs.equals(_existingLogs)) {
          return new RoomOpenHelper.ValidationResult(false, "logs(il.co.quatevo.old_lib.objects.Logs).\n"
                  + " Expected:\n" + _infoLogs + "\n"
                  + " Found:\n" + _existingLogs);
        }
        // pr_id is INTEGER NOT NULL. ObjType is nullable TEXT, as in Filter_queries.
        final HashMap<String, TableInfo.Column> _columnsProperty = new HashMap<String, TableInfo.Column>(4);
        _columnsProperty.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProperty.put("pr_id", new TableInfo.Column("pr_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProperty.put("pr_name", new TableInfo.Column("pr_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProperty.put("ObjType", new TableInfo.Column("ObjType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProperty = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProperty = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProperty = new TableInfo("property", _columnsProperty, _foreignKeysProperty, _indicesProperty);
        final TableInfo _existingProperty = TableInfo.read(_db, "property");
        if (!_infoProperty.equals(_existingProperty)) {
          return new RoomOpenHelper.ValidationResult(false, "property(il.co.quatevo.old_lib.objects.Property).\n"
                  + " Expected:\n" + _infoProperty + "\n"
                  + " Found:\n" + _existingProperty);
        }
        // Three columns and an empty index set, so no index on barcode or itemCode is expected.
        final HashMap<String, TableInfo.Column> _columnsBarcodes = new HashMap<String, TableInfo.Column>(3);
        _columnsBarcodes.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBarcodes.put("itemCode", new TableInfo.Column("itemCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBarcodes.put("barcode", new TableInfo.Column("barcode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBarcodes = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBarcodes = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBarcodes = new TableInfo("barcodes", _columnsBarcodes, _foreignKeysBarcodes, _indicesBarcodes);
        final TableInfo _existingBarcodes = TableInfo.read(_db, "barcodes");
        if (!_infoBarcodes.equals(_existingBarcodes)) {
          return new RoomOpenHelper.ValidationResult(false, "barcodes(il.co.quatevo.old_lib.objects.BarcodeList).\n"
                  + " Expected:\n" + _infoBarcodes + "\n"
                  + " Found:\n" + _existingBarcodes);
        }
        // Twelve columns, all nullable TEXT apart from the key. id is checked as its own TEXT
        // column, separate from _id.
        final HashMap<String, TableInfo.Column> _columnsTransactions = new HashMap<String, TableInfo.Column>(12);
        _columnsTransactions.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("date", new TableInfo.Column("date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("time", new TableInfo.Column("time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("amount", new TableInfo.Column("amount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("n_payment", new TableInfo.Column("n_payment", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("last_digits", new TableInfo.Column("last_digits", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("expired", new TableInfo.Column("expired", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("cvv", new TableInfo.Column("cvv", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("id", new TableInfo.Column("id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("voucher", new TableInfo.Column("voucher", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTransactions = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTransactions = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTransactions = new TableInfo("transactions", _columnsTransactions, _foreignKeysTransactions, _indicesTransactions);
        final TableInfo _existingTransactions = TableInfo.read(_db, "transactions");
        if (!_infoTransactions.equals(_existingTransactions)) {
          return new RoomOpenHelper.ValidationResult(false, "transactions(il.co.quatevo.db.QuateVo.entities.transactions).\n"
                  + " Expected:\n" + _infoTransactions + "\n"
                  + " Found:\n" + _existingTransactions);
        }
        // Six columns: price and weight are REAL NOT NULL, and size is TEXT.
        final HashMap<String, TableInfo.Column> _columnsPodObox = new HashMap<String, TableInfo.Column>(6);
        _columnsPodObox.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPodObox.put("code", new TableInfo.Column("code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPodObox.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPodObox.put("price", new TableInfo.Column("price", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPodObox.put("size", new TableInfo.Column("size", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPodObox.put("weight", new TableInfo.Column("weight", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPodObox = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPodObox = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPodObox = new TableInfo("pod_obox", _columnsPodObox, _foreignKeysPodObox, _indicesPodObox);
        final TableInfo _existingPodObox = TableInfo.read(_db, "pod_obox");
        if (!_infoPodObox.equals(_existingPodObox)) {
          return new RoomOpenHelper.ValidationResult(false, "pod_obox(il.co.quatevo.old_lib.objects.supply_chain.pod.ESDObox.List).\n"
                  + " Expected:\n" + _infoPodObox + "\n"
                  + " Found:\n" + _existingPodObox);
        }
        // Four columns; parent and territory_id are INTEGER NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsTerritories = new HashMap<String, TableInfo.Column>(4);
        _columnsTerritories.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTerritories.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTerritories.put("parent", new TableInfo.Column("parent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTerritories.put("territory_id", new TableInfo.Column("territory_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTerritories = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTerritories = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTerritories = new TableInfo("Territories", _columnsTerritories, _foreignKeysTerritories, _indicesTerritories);
        final TableInfo _existingTerritories = TableInfo.read(_db, "Territories");
        if (!_infoTerritories.equals(_existingTerritories)) {
          return new RoomOpenHelper.ValidationResult(false, "Territories(il.co.quatevo.old_lib.objects.Territories).\n"
                  + " Expected:\n" + _infoTerritories + "\n"
                  + " Found:\n" + _existingTerritories);
        }
        // Ten columns. field_id, doc_type and line_num are INTEGER NOT NULL; the rest are nullable
        // TEXT.
        final HashMap<String, TableInfo.Column> _columnsUdfEmpty = new HashMap<String, TableInfo.Column>(10);
        _columnsUdfEmpty.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUdfEmpty.put("category_name", new TableInfo.Column("category_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUdfEmpty.put("default_value", new TableInfo.Column("default_value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUdfEmpty.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUdfEmpty.put("field_id", new TableInfo.Column("field_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUdfEmpty.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUdfEmpty.put("table_name", new TableInfo.Column("table_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUdfEmpty.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUdfEmpty.put("doc_type", new TableInfo.Column("doc_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUdfEmpty.put("line_num", new TableInfo.Column("line_num", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUdfEmpty = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUdfEmpty = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUdfEmpty = new TableInfo("Udf_Empty", _columnsUdfEmpty, _foreignKeysUdfEmpty, _indicesUdfEmpty);
        final TableInfo _existingUdfEmpty = TableInfo.read(_db, "Udf_Empty");
        if (!_infoUdfEmpty.equals(_existingUdfEmpty)) {
          return new RoomOpenHelper.ValidationResult(false, "Udf_Empty(il.co.quatevo.old_lib.objects.udf.DocumentUDFLines).\n"
                  + " Expected:\n" + _infoUdfEmpty + "\n"
                  + " Found:\n" + _existingUdfEmpty);
        }
        // Four columns, with doc_type INTEGER NOT NULL, the same type as in Udf_Empty.
        final HashMap<String, TableInfo.Column> _columnsItmRowTtl = new HashMap<String, TableInfo.Column>(4);
        _columnsItmRowTtl.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItmRowTtl.put("value", new TableInfo.Column("value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItmRowTtl.put("key_name", new TableInfo.Column("key_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItmRowTtl.put("doc_type", new TableInfo.Column("doc_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysItmRowTtl = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesItmRowTtl = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoItmRowTtl = new TableInfo("ItmRowTtl", _columnsItmRowTtl, _foreignKeysItmRowTtl, _indicesItmRowTtl);
        final TableInfo _existingItmRowTtl = TableInfo.read(_db, "ItmRowTtl");
        if (!_infoItmRowTtl.equals(_existingItmRowTtl)) {
          return new RoomOpenHelper.ValidationResult(false, "ItmRowTtl(il.co.quatevo.old_lib.objects.ItemRowTitle).\n"
                  + " Expected:\n" + _infoItmRowTtl + "\n"
                  + " Found:\n" + _existingItmRowTtl);
        }
        // There is no _id entry. unit_code is the key, at position 1 and notNull, which sets this
        // block apart from every other table check.
        final HashMap<String, TableInfo.Column> _columnsItemWeight = new HashMap<String, TableInfo.Column>(3);
        _columnsItemWeight.put("unit_code", new TableInfo.Column("unit_code", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemWeight.put("unit_display", new TableInfo.Column("unit_display", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemWeight.put("unit_name", new TableInfo.Column("unit_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysItemWeight = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesItemWeight = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoItemWeight = new TableInfo("Item_weight", _columnsItemWeight, _foreignKeysItemWeight, _indicesItemWeight);
        final TableInfo _existingItemWeight = TableInfo.read(_db, "Item_weight");
        if (!_infoItemWeight.equals(_existingItemWeight)) {
          return new RoomOpenHelper.ValidationResult(false, "Item_weight(il.co.quatevo.old_lib.objects.ItemWeight).\n"
                  + " Expected:\n" + _infoItemWeight + "\n"
                  + " Found:\n" + _existingItemWeight);
        }
        // Four columns. queryId is expected as TEXT, not INTEGER.
        final HashMap<String, TableInfo.Column> _columnsFilterQueries = new HashMap<String, TableInfo.Column>(4);
        _columnsFilterQueries.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFilterQueries.put("queryId", new TableInfo.Column("queryId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFilterQueries.put("queryName", new TableInfo.Column("queryName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFilterQueries.put("ObjType", new TableInfo.Column("ObjType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFilterQueries = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFilterQueries = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFilterQueries = new TableInfo("Filter_queries", _columnsFilterQueries, _foreignKeysFilterQueries, _indicesFilterQueries);
        final TableInfo _existingFilterQueries = TableInfo.read(_db, "Filter_queries");
        if (!_infoFilterQueries.equals(_existingFilterQueries)) {
          return new RoomOpenHelper.ValidationResult(false, "Filter_queries(il.co.quatevo.old_lib.objects.FilterQuery).\n"
                  + " Expected:\n" + _infoFilterQueries + "\n"
                  + " Found:\n" + _existingFilterQueries);
        }
        // Eleven columns. fieldId and lineNum are INTEGER NOT NULL, while tbl, vldType and vldVal
        // are nullable TEXT.
        final HashMap<String, TableInfo.Column> _columnsPersonalView = new HashMap<String, TableInfo.Column>(11);
        _columnsPersonalView.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPersonalView.put("categoryName", new TableInfo.Column("categoryName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPersonalView.put("defaultValue", new TableInfo.Column("defaultValue", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPersonalView.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPersonalView.put("fieldId", new TableInfo.Column("fieldId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPersonalView.put("lineNum", new TableInfo.Column("lineNum", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPersonalView.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPersonalView.put("tbl", new TableInfo.Column("tbl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPersonalView.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPersonalView.put("vldType", new TableInfo.Column("vldType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPersonalView.put("vldVal", new TableInfo.Column("vldVal", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPersonalView = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPersonalView = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPersonalView = new TableInfo("personal_view", _columnsPersonalView, _foreignKeysPersonalView, _indicesPersonalView);
        final TableInfo _existingPersonalView = TableInfo.read(_db, "personal_view");
        if (!_infoPersonalView.equals(_existingPersonalView)) {
          return new RoomOpenHelper.ValidationResult(false, "personal_view(il.co.quatevo.old_lib.objects.ObjectView).\n"
                  + " Expected:\n" + _infoPersonalView + "\n"
                  + " Found:\n" + _existingPersonalView);
        }
        // Four columns; u_key, description and name are nullable TEXT.
        final HashMap<String, TableInfo.Column> _columnsItmUdfTtl = new HashMap<String, TableInfo.Column>(4);
        _columnsItmUdfTtl.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItmUdfTtl.put("u_key", new TableInfo.Column("u_key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItmUdfTtl.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItmUdfTtl.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysItmUdfTtl = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesItmUdfTtl = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoItmUdfTtl = new TableInfo("itmUdfTtl", _columnsItmUdfTtl, _foreignKeysItmUdfTtl, _indicesItmUdfTtl);
        final TableInfo _existingItmUdfTtl = TableInfo.read(_db, "itmUdfTtl");
        if (!_infoItmUdfTtl.equals(_existingItmUdfTtl)) {
          return new RoomOpenHelper.ValidationResult(false, "itmUdfTtl(il.co.quatevo.old_lib.objects.udf.FieldsDetails).\n"
                  + " Expected:\n" + _infoItmUdfTtl + "\n"
                  + " Found:\n" + _existingItmUdfTtl);
        }
        // Eight columns: the key, item_code and six TEXT value slots. This is the last table
        // checked before the views.
        final HashMap<String, TableInfo.Column> _columnsItmUdf = new HashMap<String, TableInfo.Column>(8);
        _columnsItmUdf.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItmUdf.put("item_code", new TableInfo.Column("item_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItmUdf.put("U_field1", new TableInfo.Column("U_field1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItmUdf.put("U_field2", new TableInfo.Column("U_field2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItmUdf.put("U_field3", new TableInfo.Column("U_field3", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItmUdf.put("U_field4", new TableInfo.Column("U_field4", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItmUdf.put("U_field5", new TableInfo.Column("U_field5", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItmUdf.put("U_field6", new TableInfo.Column("U_field6", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysItmUdf = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesItmUdf = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoItmUdf = new TableInfo("itmUdf", _columnsItmUdf, _foreignKeysItmUdf, _indicesItmUdf);
        final TableInfo _existingItmUdf = TableInfo.read(_db, "itmUdf");
        if (!_infoItmUdf.equals(_existingItmUdf)) {
          return new RoomOpenHelper.ValidationResult(false, "itmUdf(il.co.quatevo.old_lib.objects.udf.FieldsValues).\n"
                  + " Expected:\n" + _infoItmUdf + "\n"
                  + " Found:\n" + _existingItmUdf);
        }
        // Views are compared by name and SQL text, not by their columns. This string must match
        // the CREATE VIEW in createAllTables character for character, including the double spaces
        // before Items and Inventory. Editing only one copy makes every existing file fail
        // validation.
        final ViewInfo _infoItems_view = new ViewInfo("Items_view", "CREATE VIEW `Items_view` AS SELECT tr1._id , tr1.itemCode , tr1.itemName , tr1.itemBarCode , tr1.itemGroupId , tr1.itemImageLink , tr1.itemStoreNumber , tr1.taxCode , tr1.lineTotal , tr1.quantity , tr1.PriceListCode , tr3.OnHand , tr3.IsCommitted , tr1.pack_factor , tr1.qnt_per_package , tr1.item_type , tr1.property , tr1.sn , tr1.bc , tr1.item_f_name , tr1.weight , tr1.weight_id From  Items tr1 left join  Inventory tr3 on tr1.itemCode = tr3.itemCode");
        // Reads the SQL that SQLite stored for the view. A missing view yields no SQL and fails
        // the comparison.
        final ViewInfo _existingItems_view = ViewInfo.read(_db, "Items_view");
        if (!_infoItems_view.equals(_existingItems_view)) {
          return new RoomOpenHelper.ValidationResult(false, "Items_view(il.co.quatevo.db.QuateVo.entities.Items_view).\n"
                  + " Expected:\n" + _infoItems_view + "\n"
                  + " Found:\n" + _existingItems_view);
        }
        // The same rule applies to prcListView, whose SQL has no space before tr3.UMEntry; that
        // spacing is part of the compared text.
        final ViewInfo _infoPrcListView = new ViewInfo("prcListView", "CREATE VIEW `prcListView` AS SELECT tr1._id, tr1.itemCode, tr1.PriceListCode, tr1.itemPrice, tr1.currency, tr3.BaseQuntity, tr3.SpecialUnitDiscount , tr3.Price, tr3.PriceListCode, tr3.SpecialPriceForMsrUnit, tr3.UMName, tr3.UnitsGroupName, tr3.pricePerBaseUnit,tr3.UMEntry FROM PriceList tr1 LEFT JOIN Un_measure tr3 on tr1.itemCode = tr3.itemCode and tr1.PriceListCode = tr3.PriceListCode");
        final ViewInfo _existingPrcListView = ViewInfo.read(_db, "prcListView");
        if (!_infoPrcListView.equals(_existingPrcListView)) {
          return new RoomOpenHelper.ValidationResult(false, "prcListView(il.co.quatevo.db.QuateVo.entities.prcListView).\n"
                  + " Expected:\n" + _infoPrcListView + "\n"
                  + " Found:\n" + _existingPrcListView);
        }
        // Reached only when all 43 tables and both views matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "244287d46ac7afc388aaec8a2878d361", "f8db7bdbe9e918e1738b6f8a9dcb74ff");
    // Builds the SQLite helper configuration from Room's: context and file name come from it, and
    // the callback is the RoomOpenHelper above. A null name gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory is whatever the Room builder was given, the framework SQLite helper by default,
    // so this method does not fix which SQLite implementation is used.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Creates the tracker that tells observers which tables changed after each write transaction.
   * Room uses the table list and view map returned here to resolve what an observer watches.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No full-text shadow tables, so the map is empty.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    // Maps each view to the tables it reads, so an observer of a view is notified when one of
    // those tables changes.
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(2);
    // The keys are lower case because the tracker looks up view names after lower-casing them. The
    // table names in the sets keep their real case.
    _viewTables.put("items_view", new HashSet<String>(2));
    _viewTables.get("items_view").add("Items");
    _viewTables.get("items_view").add("Inventory");
    _viewTables.put("prclistview", new HashSet<String>(2));
    _viewTables.get("prclistview").add("PriceList");
    _viewTables.get("prclistview").add("Un_measure");
    // Lists the 43 tables the tracker watches, in the same order as createAllTables. A new table
    // must be added here, or observing it fails; views are not listed here and are resolved
    // through the map above.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Items","Inventory","Cards","PriceList","contacts","Lids","Suppliers","CurrentDocument","WarehouseList","Currency","PriceListList","ItemGroups","ItemHistory","SalesMan","CreditLimit","whs_Inventory","last_img_list","udf","last_cnt","banks_list","attended_user","bp_address","bp_group","Un_measure","ispl","bp_history","bp_item_special_prices","bp_catalog_num","bp_last_sync","price_list_last_sync","logs","property","barcodes","transactions","pod_obox","Territories","Udf_Empty","ItmRowTtl","Item_weight","Filter_queries","personal_view","itmUdfTtl","itmUdf");
  }

  /**
   * Empties every table while keeping the schema, then compacts the file. The assertion throws on
   * the main thread unless main-thread queries were allowed in the builder.
   */
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    // Gets the writable connection, which first creates or migrates the file if this is its first
    // use.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Uses the inherited beginTransaction rather than calling _db directly, so Room prepares its
      // change tracking before the deletes.
      super.beginTransaction();
      // Plain DELETE with no WHERE. The AUTOINCREMENT counters in sqlite_sequence survive it, so
      // if Items last used _id 120, the next insert after clearing gets 121, not 1.
      _db.execSQL("DELETE FROM `Items`");
      _db.execSQL("DELETE FROM `Inventory`");
      _db.execSQL("DELETE FROM `Cards`");
      _db.execSQL("DELETE FROM `PriceList`");
      _db.execSQL("DELETE FROM `contacts`");
      _db.execSQL("DELETE FROM `Lids`");
      _db.execSQL("DELETE FROM `Suppliers`");
      _db.execSQL("DELETE FROM `CurrentDocument`");
      _db.execSQL("DELETE FROM `WarehouseList`");
      _db.execSQL("DELETE FROM `Currency`");
      _db.execSQL("DELETE FROM `PriceListList`");
      _db.execSQL("DELETE FROM `ItemGroups`");
      _db.execSQL("DELETE FROM `ItemHistory`");
      _db.execSQL("DELETE FROM `SalesMan`");
      _db.execSQL("DELETE FROM `CreditLimit`");
      _db.execSQL("DELETE FROM `whs_Inventory`");
      _db.execSQL("DELETE FROM `last_img_list`");
      _db.execSQL("DELETE FROM `udf`");
      _db.execSQL("DELETE FROM `last_cnt`");
      _db.execSQL("DELETE FROM `banks_list`");
      _db.execSQL("DELETE FROM `attended_user`");
      _db.execSQL("DELETE FROM `bp_address`");
      _db.execSQL("DELETE FROM `bp_group`");
      _db.execSQL("DELETE FROM `Un_measure`");
      _db.execSQL("DELETE FROM `ispl`");
      _db.execSQL("DELETE FROM `bp_history`");
      _db.execSQL("DELETE FROM `bp_item_special_prices`");
      _db.execSQL("DELETE FROM `bp_catalog_num`");
      _db.execSQL("DELETE FROM `bp_last_sync`");
      _db.execSQL("DELETE FROM `price_list_last_sync`");
      _db.execSQL("DELETE FROM `logs`");
      _db.execSQL("DELETE FROM `property`");
      _db.execSQL("DELETE FROM `barcodes`");
      _db.execSQL("DELETE FROM `transactions`");
      _db.execSQL("DELETE FROM `pod_obox`");
      _db.execSQL("DELETE FROM `Territories`");
      _db.execSQL("DELETE FROM `Udf_Empty`");
      _db.execSQL("DELETE FROM `ItmRowTtl`");
      _db.execSQL("DELETE FROM `Item_weight`");
      _db.execSQL("DELETE FROM `Filter_queries`");
      _db.execSQL("DELETE FROM `personal_view`");
      _db.execSQL("DELETE FROM `itmUdfTtl`");
      _db.execSQL("DELETE FROM `itmUdf`");
      // Marks the deletes for commit. If any DELETE throws, this line is skipped and
      // endTransaction rolls them all back.
      super.setTransactionSuccessful();
    } finally {
      // Ends the transaction whether or not the deletes succeeded. Going through the parent also
      // lets Room tell observers that the tables changed.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while the connection is still in
      // one, for example when this method was called inside an outer transaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Double-checked lazy creation. Later calls take the unlocked path and return the cached
   * instance. On the first call, the lock on this database is taken, the field is tested again,
   * and only then is the implementation built with this database. Every getter below follows this
   * pattern and locks the same monitor, so two different DAOs created at the same moment wait for
   * each other.
   */
  @Override
  public GeneralDao generalDao() {
    // The fast path reads the field twice, once to test it and once to return it. Since the field
    // only ever goes from null to an instance, both reads see the same object.
    if (_generalDao != null) {
      return _generalDao;
    } else {
      // Locks on this database object, the monitor shared by every DAO getter in the class.
      synchronized(this) {
        // Second check inside the lock. Without it, two threads that both saw null would each
        // build an instance, and one caller would keep an object that is no longer cached.
        if(_generalDao == null) {
          // If this constructor throws, the field stays null and the next call tries again.
          _generalDao = new GeneralDao_Impl(this);
        }
        // Returns from inside the lock, so the caller gets the instance that was set while the
        // lock was held.
        return _generalDao;
      }
    }
  }

  /**
   * Same lazy pattern. ItemsDao_Impl receives this database object, as every implementation built
   * by these getters does.
   */
  @Override
  public ItemsDao itemsDao() {
    if (_itemsDao != null) {
      return _itemsDao;
    } else {
      synchronized(this) {
        if(_itemsDao == null) {
          _itemsDao = new ItemsDao_Impl(this);
        }
        return _itemsDao;
      }
    }
  }

  /**
   * The lock is held while InventoryDao_Impl is constructed, so a slow constructor delays the
   * first call of every other getter.
   */
  @Override
  public InventoryDao inventoryDao() {
    if (_inventoryDao != null) {
      return _inventoryDao;
    } else {
      synchronized(this) {
        if(_inventoryDao == null) {
          _inventoryDao = new InventoryDao_Impl(this);
        }
        return _inventoryDao;
      }
    }
  }

  /**
   * The getter is spelled bpDao while the field keeps the bP of the type name; both refer to the
   * same cached instance.
   */
  @Override
  public BPDao bpDao() {
    if (_bPDao != null) {
      return _bPDao;
    } else {
      synchronized(this) {
        if(_bPDao == null) {
          _bPDao = new BPDao_Impl(this);
        }
        return _bPDao;
      }
    }
  }

  /**
   * clearAllTables empties the tables but leaves this cached DAO in place, so callers may keep
   * using it after a clear.
   */
  @Override
  public PriceListDao priceListDao() {
    if (_priceListDao != null) {
      return _priceListDao;
    } else {
      synchronized(this) {
        if(_priceListDao == null) {
          _priceListDao = new PriceListDao_Impl(this);
        }
        return _priceListDao;
      }
    }
  }

  /**
   * Returns the same ContactDao object for the life of this database; callers may hold the
   * reference instead of calling again.
   */
  @Override
  public ContactDao contactDao() {
    if (_contactDao != null) {
      return _contactDao;
    } else {
      synchronized(this) {
        if(_contactDao == null) {
          _contactDao = new ContactDao_Impl(this);
        }
        return _contactDao;
      }
    }
  }

  /**
   * First use builds SpecialPricesDao_Impl; its tables are decided inside that class, not here.
   */
  @Override
  public SpecialPricesDao specialPricesDao() {
    if (_specialPricesDao != null) {
      return _specialPricesDao;
    } else {
      synchronized(this) {
        if(_specialPricesDao == null) {
          _specialPricesDao = new SpecialPricesDao_Impl(this);
        }
        return _specialPricesDao;
      }
    }
  }

  /**
   * Named after the Un_measure table but returns UMDao, cached in _uMDao.
   */
  @Override
  public UMDao unMeasureDao() {
    if (_uMDao != null) {
      return _uMDao;
    } else {
      synchronized(this) {
        if(_uMDao == null) {
          _uMDao = new UMDao_Impl(this);
        }
        return _uMDao;
      }
    }
  }

  /**
   * Created once per database object. A second database object gets its own ItemGroupsDao
   * instance.
   */
  @Override
  public ItemGroupsDao itemGroupsDao() {
    if (_itemGroupsDao != null) {
      return _itemGroupsDao;
    } else {
      synchronized(this) {
        if(_itemGroupsDao == null) {
          _itemGroupsDao = new ItemGroupsDao_Impl(this);
        }
        return _itemGroupsDao;
      }
    }
  }

  /**
   * Lazily built like the others; LidsDao_Impl is handed this database on construction.
   */
  @Override
  public LidsDao lidsDao() {
    if (_lidsDao != null) {
      return _lidsDao;
    } else {
      synchronized(this) {
        if(_lidsDao == null) {
          _lidsDao = new LidsDao_Impl(this);
        }
        return _lidsDao;
      }
    }
  }

  /**
   * A Suppliers DAO is kept separate from the Lids one even though the two tables have the same
   * columns.
   */
  @Override
  public SuppliersDao suppliersDao() {
    if (_suppliersDao != null) {
      return _suppliersDao;
    } else {
      synchronized(this) {
        if(_suppliersDao == null) {
          _suppliersDao = new SuppliersDao_Impl(this);
        }
        return _suppliersDao;
      }
    }
  }

  /**
   * Same double-checked creation, guarded by this database's monitor.
   */
  @Override
  public PropertyDao propertyDao() {
    if (_propertyDao != null) {
      return _propertyDao;
    } else {
      synchronized(this) {
        if(_propertyDao == null) {
          _propertyDao = new PropertyDao_Impl(this);
        }
        return _propertyDao;
      }
    }
  }

  /**
   * Built on first call and reused afterwards; no code in this class resets it.
   */
  @Override
  public CreditLimitDao creditLimitDao() {
    if (_creditLimitDao != null) {
      return _creditLimitDao;
    } else {
      synchronized(this) {
        if(_creditLimitDao == null) {
          _creditLimitDao = new CreditLimitDao_Impl(this);
        }
        return _creditLimitDao;
      }
    }
  }

  /**
   * A thread that finds the field already set never takes the lock.
   */
  @Override
  public TerritoriesDao territoriesDao() {
    if (_territoriesDao != null) {
      return _territoriesDao;
    } else {
      synchronized(this) {
        if(_territoriesDao == null) {
          _territoriesDao = new TerritoriesDao_Impl(this);
        }
        return _territoriesDao;
      }
    }
  }

  /**
   * Same pattern; the instance outlives any clearAllTables call.
   */
  @Override
  public SalesManDao salesManDao() {
    if (_salesManDao != null) {
      return _salesManDao;
    } else {
      synchronized(this) {
        if(_salesManDao == null) {
          _salesManDao = new SalesManDao_Impl(this);
        }
        return _salesManDao;
      }
    }
  }

  /**
   * Caches a WarehouseListDao built with this database.
   */
  @Override
  public WarehouseListDao warehouseListDao() {
    if (_warehouseListDao != null) {
      return _warehouseListDao;
    } else {
      synchronized(this) {
        if(_warehouseListDao == null) {
          _warehouseListDao = new WarehouseListDao_Impl(this);
        }
        return _warehouseListDao;
      }
    }
  }

  /**
   * The getter uses bp while the field and type use BP.
   */
  @Override
  public BPGroupDao bpGroupDao() {
    if (_bPGroupDao != null) {
      return _bPGroupDao;
    } else {
      synchronized(this) {
        if(_bPGroupDao == null) {
          _bPGroupDao = new BPGroupDao_Impl(this);
        }
        return _bPGroupDao;
      }
    }
  }

  /**
   * Lazily created; later calls return the cached BankListDao.
   */
  @Override
  public BankListDao bankListDao() {
    if (_bankListDao != null) {
      return _bankListDao;
    } else {
      synchronized(this) {
        if(_bankListDao == null) {
          _bankListDao = new BankListDao_Impl(this);
        }
        return _bankListDao;
      }
    }
  }

  /**
   * First call pays for construction under the shared lock; later calls only read the volatile
   * field.
   */
  @Override
  public BarcodesDao barcodesDao() {
    if (_barcodesDao != null) {
      return _barcodesDao;
    } else {
      synchronized(this) {
        if(_barcodesDao == null) {
          _barcodesDao = new BarcodesDao_Impl(this);
        }
        return _barcodesDao;
      }
    }
  }

  /**
   * Spelled Bp in both the getter and the type, unlike the BP spelling of bpGroupDao.
   */
  @Override
  public BpHistoryDao bpHistoryDao() {
    if (_bpHistoryDao != null) {
      return _bpHistoryDao;
    } else {
      synchronized(this) {
        if(_bpHistoryDao == null) {
          _bpHistoryDao = new BpHistoryDao_Impl(this);
        }
        return _bpHistoryDao;
      }
    }
  }

  /**
   * Same pattern, building AttendedUserDao_Impl with this database.
   */
  @Override
  public AttendedUserDao attendedUserDao() {
    if (_attendedUserDao != null) {
      return _attendedUserDao;
    } else {
      synchronized(this) {
        if(_attendedUserDao == null) {
          _attendedUserDao = new AttendedUserDao_Impl(this);
        }
        return _attendedUserDao;
      }
    }
  }

  /**
   * The getter name matches the ObjectView type, not the personal_view table name.
   */
  @Override
  public ObjectViewDao objectViewDao() {
    if (_objectViewDao != null) {
      return _objectViewDao;
    } else {
      synchronized(this) {
        if(_objectViewDao == null) {
          _objectViewDao = new ObjectViewDao_Impl(this);
        }
        return _objectViewDao;
      }
    }
  }

  /**
   * Caches the PriceListListDao after its first creation.
   */
  @Override
  public PriceListListDao priceListListDao() {
    if (_priceListListDao != null) {
      return _priceListListDao;
    } else {
      synchronized(this) {
        if(_priceListListDao == null) {
          _priceListListDao = new PriceListListDao_Impl(this);
        }
        return _priceListListDao;
      }
    }
  }

  /**
   * Same double-checked creation for ItemRowTitleDao.
   */
  @Override
  public ItemRowTitleDao itemRowTitleDao() {
    if (_itemRowTitleDao != null) {
      return _itemRowTitleDao;
    } else {
      synchronized(this) {
        if(_itemRowTitleDao == null) {
          _itemRowTitleDao = new ItemRowTitleDao_Impl(this);
        }
        return _itemRowTitleDao;
      }
    }
  }

  /**
   * No table here is named after this DAO.
   */
  @Override
  public ItemsQueriesDao itemsQueriesDao() {
    if (_itemsQueriesDao != null) {
      return _itemsQueriesDao;
    } else {
      synchronized(this) {
        if(_itemsQueriesDao == null) {
          _itemsQueriesDao = new ItemsQueriesDao_Impl(this);
        }
        return _itemsQueriesDao;
      }
    }
  }

  /**
   * The getter drops the Dao suffix but caches a LastCntDao like the others.
   */
  @Override
  public LastCntDao lastCnt() {
    if (_lastCntDao != null) {
      return _lastCntDao;
    } else {
      synchronized(this) {
        if(_lastCntDao == null) {
          _lastCntDao = new LastCntDao_Impl(this);
        }
        return _lastCntDao;
      }
    }
  }

  /**
   * Named without the Dao suffix; it returns an ItemUFieldsDetailsDao cached in
   * _itemUFieldsDetailsDao.
   */
  @Override
  public ItemUFieldsDetailsDao itemUFieldsDetails() {
    if (_itemUFieldsDetailsDao != null) {
      return _itemUFieldsDetailsDao;
    } else {
      synchronized(this) {
        if(_itemUFieldsDetailsDao == null) {
          _itemUFieldsDetailsDao = new ItemUFieldsDetailsDao_Impl(this);
        }
        return _itemUFieldsDetailsDao;
      }
    }
  }

  /**
   * Caches the LogsDao built with this database.
   */
  @Override
  public LogsDao logsDao() {
    if (_logsDao != null) {
      return _logsDao;
    } else {
      synchronized(this) {
        if(_logsDao == null) {
          _logsDao = new LogsDao_Impl(this);
        }
        return _logsDao;
      }
    }
  }

  /**
   * Same lazy pattern for TransactionDao.
   */
  @Override
  public TransactionDao transactionDao() {
    if (_transactionDao != null) {
      return _transactionDao;
    } else {
      synchronized(this) {
        if(_transactionDao == null) {
          _transactionDao = new TransactionDao_Impl(this);
        }
        return _transactionDao;
      }
    }
  }

  /**
   * The getter is named after its type, DocumentUDFLinesDao, not after the Udf_Empty table.
   */
  @Override
  public DocumentUDFLinesDao documentUDFLinesDao() {
    if (_documentUDFLinesDao != null) {
      return _documentUDFLinesDao;
    } else {
      synchronized(this) {
        if(_documentUDFLinesDao == null) {
          _documentUDFLinesDao = new DocumentUDFLinesDao_Impl(this);
        }
        return _documentUDFLinesDao;
      }
    }
  }

  /**
   * Caches an ItemWeightDao. Its table is the only one keyed by unit_code rather than _id.
   */
  @Override
  public ItemWeightDao itemWeightDao() {
    if (_itemWeightDao != null) {
      return _itemWeightDao;
    } else {
      synchronized(this) {
        if(_itemWeightDao == null) {
          _itemWeightDao = new ItemWeightDao_Impl(this);
        }
        return _itemWeightDao;
      }
    }
  }

  /**
   * No table is named after this DAO; it is still created lazily under the shared lock.
   */
  @Override
  public SyncTimeDao syncTimeDao() {
    if (_syncTimeDao != null) {
      return _syncTimeDao;
    } else {
      synchronized(this) {
        if(_syncTimeDao == null) {
          _syncTimeDao = new SyncTimeDao_Impl(this);
        }
        return _syncTimeDao;
      }
    }
  }

  /**
   * Caches the PriceListLastSyncDao on first call.
   */
  @Override
  public PriceListLastSyncDao priceListLastSyncDao() {
    if (_priceListLastSyncDao != null) {
      return _priceListLastSyncDao;
    } else {
      synchronized(this) {
        if(_priceListLastSyncDao == null) {
          _priceListLastSyncDao = new PriceListLastSyncDao_Impl(this);
        }
        return _priceListLastSyncDao;
      }
    }
  }

  /**
   * Returns UDFDao from the field named _uDFDao.
   */
  @Override
  public UDFDao udfDao() {
    if (_uDFDao != null) {
      return _uDFDao;
    } else {
      synchronized(this) {
        if(_uDFDao == null) {
          _uDFDao = new UDFDao_Impl(this);
        }
        return _uDFDao;
      }
    }
  }

  /**
   * Same double-checked creation for BpCatalogNumDao.
   */
  @Override
  public BpCatalogNumDao bpCatalogNumDao() {
    if (_bpCatalogNumDao != null) {
      return _bpCatalogNumDao;
    } else {
      synchronized(this) {
        if(_bpCatalogNumDao == null) {
          _bpCatalogNumDao = new BpCatalogNumDao_Impl(this);
        }
        return _bpCatalogNumDao;
      }
    }
  }

  /**
   * The getter uses bp while the field _bPAddressDao keeps the BP type spelling.
   */
  @Override
  public BPAddressDao bpAddressDao() {
    if (_bPAddressDao != null) {
      return _bPAddressDao;
    } else {
      synchronized(this) {
        if(_bPAddressDao == null) {
          _bPAddressDao = new BPAddressDao_Impl(this);
        }
        return _bPAddressDao;
      }
    }
  }

  /**
   * Caches a BPLastSyncDao built with this database.
   */
  @Override
  public BPLastSyncDao bpLastSyncDao() {
    if (_bPLastSyncDao != null) {
      return _bPLastSyncDao;
    } else {
      synchronized(this) {
        if(_bPLastSyncDao == null) {
          _bPLastSyncDao = new BPLastSyncDao_Impl(this);
        }
        return _bPLastSyncDao;
      }
    }
  }

  /**
   * Same pattern, building PodOboxDao_Impl on first use.
   */
  @Override
  public PodOboxDao podOboxDao() {
    if (_podOboxDao != null) {
      return _podOboxDao;
    } else {
      synchronized(this) {
        if(_podOboxDao == null) {
          _podOboxDao = new PodOboxDao_Impl(this);
        }
        return _podOboxDao;
      }
    }
  }

  /**
   * Last getter. Like the rest, it never builds more than one FullSyncDao per database object,
   * because creation happens only under the lock after a second null check.
   */
  @Override
  public FullSyncDao fullSyncDao() {
    if (_fullSyncDao != null) {
      return _fullSyncDao;
    } else {
      synchronized(this) {
        if(_fullSyncDao == null) {
          _fullSyncDao = new FullSyncDao_Impl(this);
        }
        return _fullSyncDao;
      }
    }
  }
}
