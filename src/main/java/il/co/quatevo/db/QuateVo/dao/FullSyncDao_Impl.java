/*
 * Loads and empties the tables of a Room database in bulk. Each single-table insert method pushes
 * a whole list through an INSERT OR REPLACE adapter inside its own transaction. Each clear method
 * runs one DELETE through a reusable shared statement, also inside its own transaction. The
 * constructor builds every adapter and statement once against the same RoomDatabase, and every
 * method ends its transaction in a finally block, so a thrown exception rolls back that call. The
 * public multi-table methods open an outer transaction and delegate to the base class, so
 * transactions begun on this database inside that call nest and commit only when the outer one is
 * marked successful.
 */
package il.co.quatevo.db.QuateVo.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import il.co.quatevo.db.QuateVo.entities.Lids;
import il.co.quatevo.db.QuateVo.entities.Suppliers;
import il.co.quatevo.old_lib.objects.AttendedUsers;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.BPGroup;
import il.co.quatevo.old_lib.objects.BankObject;
import il.co.quatevo.old_lib.objects.BarcodeList;
import il.co.quatevo.old_lib.objects.ContactPerson;
import il.co.quatevo.old_lib.objects.CreditLimit;
import il.co.quatevo.old_lib.objects.InventoryObject;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.objects.ItemGroup;
import il.co.quatevo.old_lib.objects.ItemRowTitle;
import il.co.quatevo.old_lib.objects.ItemWeight;
import il.co.quatevo.old_lib.objects.PriceListListObject;
import il.co.quatevo.old_lib.objects.Property;
import il.co.quatevo.old_lib.objects.SalesMan;
import il.co.quatevo.old_lib.objects.Territories;
import il.co.quatevo.old_lib.objects.Warehouse;
import il.co.quatevo.old_lib.objects.udf.DocumentUDFLines;
import il.co.quatevo.old_lib.objects.udf.FieldsDetails;
import il.co.quatevo.old_lib.objects.udf.FieldsValues;
import il.co.quatevo.old_lib.objects.udf.ItemUDFAll;
import il.co.quatevo.old_lib.objects.udf.UDF1TableMain;

import java.util.List;

/**
 * Subclass of FullSyncDao that supplies the single-table insert and clear operations and wraps the
 * base class's multi-table methods in one transaction each.
 */
public final class FullSyncDao_Impl extends FullSyncDao {
  /**
   * Database that owns all the adapters and statements below; every transaction in this class
   * begins and ends on it, so a call made while a caller's transaction is open on the same thread
   * nests inside that transaction instead of committing alone.
   */
  private final RoomDatabase __db;

  /**
   * Insert adapters, one per entity type: each pairs an INSERT OR REPLACE query with a bind
   * method, and each is kept for the life of this DAO so its compiled statement can be reused
   * across calls.
   */
  private final EntityInsertionAdapter<BPCard> __insertionAdapterOfBPCard;

  private final EntityInsertionAdapter<Suppliers> __insertionAdapterOfSuppliers;

  private final EntityInsertionAdapter<Lids> __insertionAdapterOfLids;

  private final EntityInsertionAdapter<ContactPerson> __insertionAdapterOfContactPerson;

  private final EntityInsertionAdapter<Item> __insertionAdapterOfItem;

  private final EntityInsertionAdapter<Property> __insertionAdapterOfProperty;

  private final EntityInsertionAdapter<InventoryObject> __insertionAdapterOfInventoryObject;

  private final EntityInsertionAdapter<ItemGroup> __insertionAdapterOfItemGroup;

  private final EntityInsertionAdapter<BarcodeList> __insertionAdapterOfBarcodeList;

  private final EntityInsertionAdapter<BPGroup> __insertionAdapterOfBPGroup;

  private final EntityInsertionAdapter<CreditLimit> __insertionAdapterOfCreditLimit;

  private final EntityInsertionAdapter<ItemWeight> __insertionAdapterOfItemWeight;

  private final EntityInsertionAdapter<PriceListListObject> __insertionAdapterOfPriceListListObject;

  private final EntityInsertionAdapter<SalesMan> __insertionAdapterOfSalesMan;

  private final EntityInsertionAdapter<Territories> __insertionAdapterOfTerritories;

  private final EntityInsertionAdapter<Warehouse> __insertionAdapterOfWarehouse;

  private final EntityInsertionAdapter<BankObject> __insertionAdapterOfBankObject;

  private final EntityInsertionAdapter<ItemRowTitle> __insertionAdapterOfItemRowTitle;

  private final EntityInsertionAdapter<AttendedUsers> __insertionAdapterOfAttendedUsers;

  private final EntityInsertionAdapter<UDF1TableMain> __insertionAdapterOfUDF1TableMain;

  private final EntityInsertionAdapter<DocumentUDFLines> __insertionAdapterOfDocumentUDFLines;

  private final EntityInsertionAdapter<FieldsValues> __insertionAdapterOfFieldsValues;

  private final EntityInsertionAdapter<FieldsDetails> __insertionAdapterOfFieldsDetails;

  /**
   * Shared DELETE statements, one per query; each is acquired before use and released afterwards,
   * so the compiled statement is reused rather than compiled again on every clear.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearBPCardTable;

  private final SharedSQLiteStatement __preparedStmtOfClearSuppliersTable;

  private final SharedSQLiteStatement __preparedStmtOfClearLeadsTable;

  private final SharedSQLiteStatement __preparedStmtOfClearContactsTable;

  private final SharedSQLiteStatement __preparedStmtOfClearItemsTable;

  private final SharedSQLiteStatement __preparedStmtOfClearPropertyTable;

  private final SharedSQLiteStatement __preparedStmtOfClearInventoryTable;

  /**
   * The only shared statement that takes a parameter; the caller's object type is bound to its
   * single placeholder before every run.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByPropertyTable;

  private final SharedSQLiteStatement __preparedStmtOfClearItemGroupTable;

  /**
   * Targets price_list_last_sync; no insert adapter in this class writes that table, so this class
   * only empties it.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearPriceLastSyncTable;

  /**
   * Likewise for bp_last_sync: this class can clear the table but holds no adapter that fills it.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearBpLastSyncTable;

  private final SharedSQLiteStatement __preparedStmtOfClearBarcodesTable;

  private final SharedSQLiteStatement __preparedStmtOfClearBPGroupTable;

  private final SharedSQLiteStatement __preparedStmtOfClearCreditLimitTable;

  private final SharedSQLiteStatement __preparedStmtOfClearItemWeightTable;

  private final SharedSQLiteStatement __preparedStmtOfClearPriceListListTable;

  private final SharedSQLiteStatement __preparedStmtOfClearSalesManTable;

  private final SharedSQLiteStatement __preparedStmtOfClearTerritoriesTable;

  private final SharedSQLiteStatement __preparedStmtOfClearWarehouseListTable;

  private final SharedSQLiteStatement __preparedStmtOfClearBanksTable;

  private final SharedSQLiteStatement __preparedStmtOfClearItemRowTitleListTable;

  private final SharedSQLiteStatement __preparedStmtOfClearAttendedUsers;

  private final SharedSQLiteStatement __preparedStmtOfClearMainUdfTable;

  private final SharedSQLiteStatement __preparedStmtOfClearEmptyUdfTable;

  private final SharedSQLiteStatement __preparedStmtOfClearItemUdfValuesTable;

  private final SharedSQLiteStatement __preparedStmtOfClearItemUdfTitleTable;

  /**
   * Only wires up objects and runs no SQL; each adapter or statement hands its query text over
   * through createQuery when Room compiles it for use.
   */
  public FullSyncDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBPCard = new EntityInsertionAdapter<BPCard>(__db) {
      @Override
      public String createQuery() {
        // Through nullif, an _id of 0 is written as NULL, and SQLite assigns a fresh row id when
        // _id is an INTEGER PRIMARY KEY. Any other _id, for example 42, conflicts with the stored
        // row 42, and OR REPLACE deletes that row before inserting the new one.
        return "INSERT OR REPLACE INTO `Cards` (`_id`,`card_code`,`card_name`,`card_type`,`Address`,`ZipCode`,`MailAddres`,`EMail`,`Phone1`,`Phone2`,`Fax`,`CntctPrsn`,`Notes`,`CreditLine`,`Discount`,`PriceListNum`,`bp_group`,`Free_Text`,`PaymentTermsGroupNum`,`AttachmentEntry`,`Picture`,`company_id`,`slp_code`,`Prprty`,`lastSync`,`valid_for`,`cellular`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BPCard value) {
        // Indexes follow the column list above: 27 placeholders, each bound once. Every nullable
        // string goes in as SQL NULL when the field is null, so a missing value never turns into
        // text.
        stmt.bindLong(1, value._id);
        if (value.CardCode == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.CardCode);
        }
        if (value.CardName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.CardName);
        }
        if (value.CardType == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.CardType);
        }
        if (value.Address == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.Address);
        }
        if (value.ZipCode == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.ZipCode);
        }
        if (value.MailAddres == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.MailAddres);
        }
        if (value.EMail == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.EMail);
        }
        if (value.Phone1 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.Phone1);
        }
        if (value.Phone2 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.Phone2);
        }
        if (value.Fax == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.Fax);
        }
        if (value.CntctPrsn == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.CntctPrsn);
        }
        if (value.Notes == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.Notes);
        }
        // The entity's CreditLimit field lands in the CreditLine column at position 14; it is a
        // primitive double, so it needs no null check.
        stmt.bindDouble(14, value.CreditLimit);
        if (value.Discount == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.Discount);
        }
        stmt.bindLong(16, value.PriceListNum);
        // GroupCode fills bp_group at position 17 in this table, while the Suppliers and Lids
        // adapters put bp_group at 23, so the index has to be checked per table whenever a column
        // is added or moved.
        stmt.bindLong(17, value.GroupCode);
        if (value.Free_Text == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.Free_Text);
        }
        if (value.PaymentTermsGroupNum == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.PaymentTermsGroupNum);
        }
        stmt.bindLong(20, value.AttachmentEntry);
        if (value.Picture == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.Picture);
        }
        if (value.Company_ID == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.Company_ID);
        }
        // Positions 24 and 25, Prprty and lastSync, exist only in the Cards column list, which is
        // why this table takes 27 placeholders against 25 for Suppliers and Lids.
        stmt.bindLong(23, value.SlpCode);
        if (value.Prprty == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.Prprty);
        }
        if (value.lastSync == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.lastSync);
        }
        if (value.ValidFor == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.ValidFor);
        }
        if (value.Cellular == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.Cellular);
        }
      }
    };
    this.__insertionAdapterOfSuppliers = new EntityInsertionAdapter<Suppliers>(__db) {
      @Override
      public String createQuery() {
        // Same nullif and OR REPLACE rule as Cards, but with 25 columns: Prprty and lastSync are
        // absent, and bp_group moves near the end, just before valid_for and cellular.
        return "INSERT OR REPLACE INTO `Suppliers` (`_id`,`card_code`,`card_name`,`card_type`,`Address`,`ZipCode`,`MailAddres`,`EMail`,`Phone1`,`Phone2`,`Fax`,`CntctPrsn`,`Notes`,`CreditLine`,`Discount`,`PriceListNum`,`Free_Text`,`PaymentTermsGroupNum`,`AttachmentEntry`,`Picture`,`company_id`,`slp_code`,`bp_group`,`valid_for`,`cellular`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Suppliers value) {
        // Binding matches the Cards adapter up to PriceListNum at 16. From there each index is one
        // lower than in Cards, for example Free_Text at 17 instead of 18, down to slp_code at 22,
        // and then GroupCode follows at 23.
        stmt.bindLong(1, value._id);
        if (value.CardCode == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.CardCode);
        }
        if (value.CardName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.CardName);
        }
        if (value.CardType == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.CardType);
        }
        if (value.Address == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.Address);
        }
        if (value.ZipCode == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.ZipCode);
        }
        if (value.MailAddres == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.MailAddres);
        }
        if (value.EMail == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.EMail);
        }
        if (value.Phone1 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.Phone1);
        }
        if (value.Phone2 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.Phone2);
        }
        if (value.Fax == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.Fax);
        }
        if (value.CntctPrsn == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.CntctPrsn);
        }
        if (value.Notes == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.Notes);
        }
        stmt.bindDouble(14, value.CreditLimit);
        if (value.Discount == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.Discount);
        }
        stmt.bindLong(16, value.PriceListNum);
        if (value.Free_Text == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.Free_Text);
        }
        if (value.PaymentTermsGroupNum == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.PaymentTermsGroupNum);
        }
        stmt.bindLong(19, value.AttachmentEntry);
        if (value.Picture == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.Picture);
        }
        if (value.Company_ID == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.Company_ID);
        }
        stmt.bindLong(22, value.SlpCode);
        // bp_group sits at 23 here, after slp_code, which matches its place in this table's column
        // list.
        stmt.bindLong(23, value.GroupCode);
        if (value.ValidFor == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.ValidFor);
        }
        if (value.Cellular == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.Cellular);
        }
      }
    };
    this.__insertionAdapterOfLids = new EntityInsertionAdapter<Lids>(__db) {
      @Override
      public String createQuery() {
        // Lids uses exactly the Suppliers column layout, so the two bind methods must stay index
        // for index the same.
        return "INSERT OR REPLACE INTO `Lids` (`_id`,`card_code`,`card_name`,`card_type`,`Address`,`ZipCode`,`MailAddres`,`EMail`,`Phone1`,`Phone2`,`Fax`,`CntctPrsn`,`Notes`,`CreditLine`,`Discount`,`PriceListNum`,`Free_Text`,`PaymentTermsGroupNum`,`AttachmentEntry`,`Picture`,`company_id`,`slp_code`,`bp_group`,`valid_for`,`cellular`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Lids value) {
        // Positions 1 to 25 match the Suppliers bind method column for column, including GroupCode
        // at 23.
        stmt.bindLong(1, value._id);
        if (value.CardCode == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.CardCode);
        }
        if (value.CardName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.CardName);
        }
        if (value.CardType == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.CardType);
        }
        if (value.Address == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.Address);
        }
        if (value.ZipCode == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.ZipCode);
        }
        if (value.MailAddres == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.MailAddres);
        }
        if (value.EMail == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.EMail);
        }
        if (value.Phone1 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.Phone1);
        }
        if (value.Phone2 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.Phone2);
        }
        if (value.Fax == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.Fax);
        }
        if (value.CntctPrsn == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.CntctPrsn);
        }
        if (value.Notes == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.Notes);
        }
        stmt.bindDouble(14, value.CreditLimit);
        if (value.Discount == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.Discount);
        }
        stmt.bindLong(16, value.PriceListNum);
        if (value.Free_Text == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.Free_Text);
        }
        if (value.PaymentTermsGroupNum == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.PaymentTermsGroupNum);
        }
        stmt.bindLong(19, value.AttachmentEntry);
        if (value.Picture == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.Picture);
        }
        if (value.Company_ID == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.Company_ID);
        }
        stmt.bindLong(22, value.SlpCode);
        stmt.bindLong(23, value.GroupCode);
        if (value.ValidFor == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.ValidFor);
        }
        if (value.Cellular == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.Cellular);
        }
      }
    };
    this.__insertionAdapterOfContactPerson = new EntityInsertionAdapter<ContactPerson>(__db) {
      @Override
      public String createQuery() {
        // 16 columns. ContactCode is a primitive bound as a long at 2, and the date columns at 15
        // and 16 store whatever text the entity holds.
        return "INSERT OR REPLACE INTO `contacts` (`_id`,`ContactCode`,`card_code`,`cardName`,`Name`,`Position`,`Tel1`,`Tel2`,`Cellolar`,`E_mail`,`Fax`,`Address`,`Notes1`,`Notes2`,`CreateDate`,`UpdateDate`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContactPerson value) {
        stmt.bindLong(1, value._id);
        // ContactCode comes before card_code in the column list, so the card code's index is 3
        // here rather than the 2 used by the card tables.
        stmt.bindLong(2, value.ContactCode);
        if (value.CardCode == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.CardCode);
        }
        if (value.CardName == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.CardName);
        }
        if (value.Name == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.Name);
        }
        if (value.Position == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.Position);
        }
        if (value.Tel1 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.Tel1);
        }
        if (value.Tel2 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.Tel2);
        }
        if (value.Cellolar == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.Cellolar);
        }
        if (value.E_mail == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.E_mail);
        }
        if (value.Fax == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.Fax);
        }
        if (value.Address == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.Address);
        }
        if (value.Notes1 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.Notes1);
        }
        if (value.Notes2 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.Notes2);
        }
        // The create and update dates are stored as text, not parsed, so their format is whatever
        // the source supplied.
        if (value.CreateDate == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.CreateDate);
        }
        if (value.UpdateDate == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.UpdateDate);
        }
      }
    };
    this.__insertionAdapterOfItem = new EntityInsertionAdapter<Item>(__db) {
      @Override
      public String createQuery() {
        // 22 columns. Totals, prices and quantities arrive as strings on the entity and are stored
        // as text, not as numbers.
        return "INSERT OR REPLACE INTO `Items` (`_id`,`itemCode`,`itemName`,`itemBarCode`,`itemGroupId`,`itemImageLink`,`itemStoreNumber`,`taxCode`,`lineTotal`,`itemPrice`,`quantity`,`PriceListCode`,`attachmentEntry`,`pack_factor`,`qnt_per_package`,`item_type`,`property`,`sn`,`bc`,`item_f_name`,`weight`,`weight_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Item value) {
        // The statement expects exactly 22 bindings in this order; dropping or reordering one
        // would shift every later value into the wrong column.
        stmt.bindLong(1, value._id);
        if (value.ItemCode == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.ItemCode);
        }
        if (value.ItemName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.ItemName);
        }
        if (value.ItemBarCode == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.ItemBarCode);
        }
        if (value.ItemGroupId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.ItemGroupId);
        }
        if (value.ItemImageLink == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.ItemImageLink);
        }
        if (value.itemStoreNumber == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.itemStoreNumber);
        }
        if (value.taxCode == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.taxCode);
        }
        // LineTotal, ItemPrice and Quantity are bound with bindString, so a price such as 12.50 is
        // stored as the text 12.50, and any numeric comparison on these columns depends on
        // SQLite's type affinity for them.
        if (value.LineTotal == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.LineTotal);
        }
        if (value.ItemPrice == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.ItemPrice);
        }
        if (value.Quantity == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.Quantity);
        }
        if (value.PriceListCode == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.PriceListCode);
        }
        // AtcEntry fills attachmentEntry at 13. The pack factor and quantity per package at 14 and
        // 15 go in as doubles, so a pack factor of 0.5 stays fractional.
        stmt.bindLong(13, value.AtcEntry);
        stmt.bindDouble(14, value.PackFactor);
        stmt.bindDouble(15, value.QtyPerPackage);
        if (value.ItemType == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.ItemType);
        }
        if (value.Prprty == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.Prprty);
        }
        // SQLite has no boolean type, so a true SN flag is stored as 1 and false as 0 at position
        // 18; BC follows the same rule at 19.
        final int _tmp;
        _tmp = value.SN ? 1 : 0;
        stmt.bindLong(18, _tmp);
        final int _tmp_1;
        _tmp_1 = value.BC ? 1 : 0;
        stmt.bindLong(19, _tmp_1);
        if (value.ItemFName == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.ItemFName);
        }
        if (value.Wgt == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.Wgt);
        }
        // WgtId is a primitive bound as a long, while Wgt at 21 is text, so the weight value and
        // its unit id occupy separate columns.
        stmt.bindLong(22, value.WgtId);
      }
    };
    this.__insertionAdapterOfProperty = new EntityInsertionAdapter<Property>(__db) {
      @Override
      public String createQuery() {
        // The ObjType written here is the column that deleteByPropertyTable filters on, so
        // properties inserted with one objType can later be removed as a group.
        return "INSERT OR REPLACE INTO `property` (`_id`,`pr_id`,`pr_name`,`ObjType`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Property value) {
        stmt.bindLong(1, value._id);
        // PrprtyId is a primitive, so pr_id always gets a value, 0 when it was never set; only the
        // name and object type can be NULL.
        stmt.bindLong(2, value.PrprtyId);
        if (value.PrprtyName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.PrprtyName);
        }
        if (value.objType == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.objType);
        }
      }
    };
    this.__insertionAdapterOfInventoryObject = new EntityInsertionAdapter<InventoryObject>(__db) {
      @Override
      public String createQuery() {
        // Five columns. The three stock quantities at 3 to 5 are doubles, so fractional stock such
        // as 2.5 is kept.
        return "INSERT OR REPLACE INTO `Inventory` (`_id`,`ItemCode`,`OnHand`,`IsCommitted`,`OnOrder`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, InventoryObject value) {
        stmt.bindLong(1, value._id);
        if (value.ItemCode == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.ItemCode);
        }
        // OnHand, IsCommitted and OnOrder are primitives and need no null check; only ItemCode at
        // 2 can be NULL.
        stmt.bindDouble(3, value.OnHand);
        stmt.bindDouble(4, value.IsCommitted);
        stmt.bindDouble(5, value.OnOrder);
      }
    };
    this.__insertionAdapterOfItemGroup = new EntityInsertionAdapter<ItemGroup>(__db) {
      @Override
      public String createQuery() {
        // The group code at 2 is an integer, while Locked at 4 is kept as text rather than as a
        // 1/0 flag.
        return "INSERT OR REPLACE INTO `ItemGroups` (`_id`,`groupe_code`,`group_name`,`Locked`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ItemGroup value) {
        stmt.bindLong(1, value._id);
        stmt.bindLong(2, value.ItmsGrpCod);
        if (value.ItmsGrpNam == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.ItmsGrpNam);
        }
        if (value.Locked == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.Locked);
        }
      }
    };
    this.__insertionAdapterOfBarcodeList = new EntityInsertionAdapter<BarcodeList>(__db) {
      @Override
      public String createQuery() {
        // Each row pairs one item code with one barcode string, so an item with several barcodes
        // takes several rows, each with its own _id.
        return "INSERT OR REPLACE INTO `barcodes` (`_id`,`itemCode`,`barcode`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BarcodeList value) {
        stmt.bindLong(1, value._id);
        if (value.ItemCode == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.ItemCode);
        }
        if (value.Barcodes == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.Barcodes);
        }
      }
    };
    this.__insertionAdapterOfBPGroup = new EntityInsertionAdapter<BPGroup>(__db) {
      @Override
      public String createQuery() {
        // The group id at 2 is a primitive long; only the group name at 3 can be NULL.
        return "INSERT OR REPLACE INTO `bp_group` (`_id`,`group_id`,`group_name`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BPGroup value) {
        stmt.bindLong(1, value._id);
        stmt.bindLong(2, value.GroupCode);
        if (value.GroupName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.GroupName);
        }
      }
    };
    this.__insertionAdapterOfCreditLimit = new EntityInsertionAdapter<CreditLimit>(__db) {
      @Override
      public String createQuery() {
        // Eight columns. ExtraDays and ExtraMonth are primitives, while the payment-terms number
        // at 6 is text here even though its name suggests a number.
        return "INSERT OR REPLACE INTO `CreditLimit` (`_id`,`extraDays`,`extraMonth`,`payDuMonth`,`paymentTermsGroupName`,`paymentTermsGroupNum`,`token`,`db_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CreditLimit value) {
        stmt.bindLong(1, value._id);
        stmt.bindLong(2, value.ExtraDays);
        stmt.bindLong(3, value.ExtraMonth);
        if (value.PayDuMonth == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.PayDuMonth);
        }
        if (value.PaymentTermsGroupName == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.PaymentTermsGroupName);
        }
        if (value.PaymentTermsGroupNum == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.PaymentTermsGroupNum);
        }
        // Token and db_id are read through getters rather than public fields like the other six
        // values; db_id is a primitive bound as a long at 8.
        if (value.getToken() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getToken());
        }
        stmt.bindLong(8, value.getDb_id());
      }
    };
    this.__insertionAdapterOfItemWeight = new EntityInsertionAdapter<ItemWeight>(__db) {
      @Override
      public String createQuery() {
        // Unlike every other adapter here, Item_weight has no _id column and no nullif, so
        // UnitCode goes in as given. A UnitCode of 0 is stored as 0, and a later row with the same
        // UnitCode replaces the earlier one only if unit_code carries a unique or primary key
        // constraint.
        return "INSERT OR REPLACE INTO `Item_weight` (`unit_code`,`unit_display`,`unit_name`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ItemWeight value) {
        // UnitCode is bound first because it is the first column in this table's list; there is no
        // _id before it.
        stmt.bindLong(1, value.UnitCode);
        if (value.UnitDisply == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.UnitDisply);
        }
        if (value.UnitName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.UnitName);
        }
      }
    };
    this.__insertionAdapterOfPriceListListObject = new EntityInsertionAdapter<PriceListListObject>(__db) {
      @Override
      public String createQuery() {
        // The update date and time are kept as two separate text columns, and isIncludeVat is
        // bound as a long at position 6.
        return "INSERT OR REPLACE INTO `PriceListList` (`_id`,`PriceListCode`,`PriceListName`,`update_date`,`update_time`,`isIncludeVat`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PriceListListObject value) {
        stmt.bindLong(1, value._id);
        if (value.PriceListCode == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.PriceListCode);
        }
        if (value.PriceListName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.PriceListName);
        }
        if (value.update_date == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.update_date);
        }
        if (value.update_time == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.update_time);
        }
        // isIncludeVat is already an integer on the entity, so it is bound directly without the
        // true/false conversion the boolean fields need.
        stmt.bindLong(6, value.isIncludeVat);
      }
    };
    this.__insertionAdapterOfSalesMan = new EntityInsertionAdapter<SalesMan>(__db) {
      @Override
      public String createQuery() {
        // Six columns. slpCode at 2 is a primitive, activeUser becomes 1 or 0 at 5, and password
        // is stored as the entity's string or NULL.
        return "INSERT OR REPLACE INTO `SalesMan` (`_id`,`slpCode`,`slpName`,`Locked`,`activeUser`,`password`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SalesMan value) {
        stmt.bindLong(1, value._id);
        stmt.bindLong(2, value.slpCode);
        if (value.slpName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.slpName);
        }
        if (value.Locked == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.Locked);
        }
        // activeUser is converted the same way as the boolean flags in Items: true becomes 1 and
        // false becomes 0.
        final int _tmp;
        _tmp = value.activeUser ? 1 : 0;
        stmt.bindLong(5, _tmp);
        if (value.password == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.password);
        }
      }
    };
    this.__insertionAdapterOfTerritories = new EntityInsertionAdapter<Territories>(__db) {
      @Override
      public String createQuery() {
        // The entity field Descript feeds the description column; Parent and TerritoryID are
        // primitives, so they never bind NULL.
        return "INSERT OR REPLACE INTO `Territories` (`_id`,`description`,`parent`,`territory_id`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Territories value) {
        stmt.bindLong(1, value._id);
        if (value.Descript == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.Descript);
        }
        // Parent and TerritoryID are both bound as longs, so a value left unset on the entity is
        // stored as 0, not NULL.
        stmt.bindLong(3, value.Parent);
        stmt.bindLong(4, value.TerritoryID);
      }
    };
    this.__insertionAdapterOfWarehouse = new EntityInsertionAdapter<Warehouse>(__db) {
      @Override
      public String createQuery() {
        // Four columns, with the bin-allocation flag converted to 1 or 0 at position 4.
        return "INSERT OR REPLACE INTO `WarehouseList` (`_id`,`whsCode`,`whs_Name`,`isBinAllocation`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Warehouse value) {
        stmt.bindLong(1, value._id);
        if (value.WhsCode == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.WhsCode);
        }
        if (value.WhsName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.WhsName);
        }
        // IsBinAllocation is a primitive boolean, so this column always gets 0 or 1 and never
        // NULL.
        final int _tmp;
        _tmp = value.IsBinAllocation ? 1 : 0;
        stmt.bindLong(4, _tmp);
      }
    };
    this.__insertionAdapterOfBankObject = new EntityInsertionAdapter<BankObject>(__db) {
      @Override
      public String createQuery() {
        // All three data columns are text; bank and country codes are stored as strings even when
        // they look numeric.
        return "INSERT OR REPLACE INTO `banks_list` (`_id`,`bank_code`,`bank_name`,`country_code`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BankObject value) {
        stmt.bindLong(1, value._id);
        if (value.BankCode == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.BankCode);
        }
        if (value.BankName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.BankName);
        }
        if (value.CountryCode == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.CountryCode);
        }
      }
    };
    this.__insertionAdapterOfItemRowTitle = new EntityInsertionAdapter<ItemRowTitle>(__db) {
      @Override
      public String createQuery() {
        // Values come through getters. key_name is at 3 and doc_type, a primitive, at 4.
        return "INSERT OR REPLACE INTO `ItmRowTtl` (`_id`,`value`,`key_name`,`doc_type`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ItemRowTitle value) {
        stmt.bindLong(1, value._id);
        // The getter is called twice, once for the null check and once to bind, so it must return
        // the same value both times.
        if (value.getValue() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getValue());
        }
        if (value.getKey() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getKey());
        }
        stmt.bindLong(4, value.getDocType());
      }
    };
    this.__insertionAdapterOfAttendedUsers = new EntityInsertionAdapter<AttendedUsers>(__db) {
      @Override
      public String createQuery() {
        // Names at 2 and 4 may be NULL; the ids at 3 and 5 are primitives and are always bound.
        return "INSERT OR REPLACE INTO `attended_user` (`_id`,`attended_user_name`,`attended_user_id`,`employee_user_name`,`employee_user_id`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AttendedUsers value) {
        stmt.bindLong(1, value._id);
        if (value.AttendedUser_name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.AttendedUser_name);
        }
        // The attended user's id sits between the two names, matching the column order above.
        stmt.bindLong(3, value.AttendedUser_id);
        if (value.Employee_name == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.Employee_name);
        }
        stmt.bindLong(5, value.Employee_id);
      }
    };
    this.__insertionAdapterOfUDF1TableMain = new EntityInsertionAdapter<UDF1TableMain>(__db) {
      @Override
      public String createQuery() {
        // Seven columns. FieldID and IndexID are longs, and fld_date is text, so a date is stored
        // in whatever string form the entity holds.
        return "INSERT OR REPLACE INTO `udf` (`_id`,`descr`,`field_id`,`fld_value`,`index_id`,`table_name`,`fld_date`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UDF1TableMain value) {
        stmt.bindLong(1, value._id);
        if (value.Descr == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.Descr);
        }
        // FieldID at 3 and IndexID at 5 are primitives and take 0 when unset; the field value at 4
        // between them can be NULL.
        stmt.bindLong(3, value.FieldID);
        if (value.FldValue == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.FldValue);
        }
        stmt.bindLong(5, value.IndexID);
        if (value.Table == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.Table);
        }
        if (value.fldDate == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.fldDate);
        }
      }
    };
    this.__insertionAdapterOfDocumentUDFLines = new EntityInsertionAdapter<DocumentUDFLines>(__db) {
      @Override
      public String createQuery() {
        // Ten columns. The entity field Table fills table_name, and Type fills type as text.
        return "INSERT OR REPLACE INTO `Udf_Empty` (`_id`,`category_name`,`default_value`,`description`,`field_id`,`name`,`table_name`,`type`,`doc_type`,`line_num`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DocumentUDFLines value) {
        stmt.bindLong(1, value._id);
        if (value.CategoryName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.CategoryName);
        }
        if (value.DefaultValue == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.DefaultValue);
        }
        if (value.Description == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.Description);
        }
        stmt.bindLong(5, value.FieldID);
        if (value.Name == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.Name);
        }
        if (value.Table == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.Table);
        }
        if (value.Type == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.Type);
        }
        // doc_type and line_num at 9 and 10 are primitives bound as longs, so they never bind
        // NULL.
        stmt.bindLong(9, value.DocType);
        stmt.bindLong(10, value.LineNum);
      }
    };
    this.__insertionAdapterOfFieldsValues = new EntityInsertionAdapter<FieldsValues>(__db) {
      @Override
      public String createQuery() {
        // Six value columns, U_field1 to U_field6, per item code; a null field is stored as NULL
        // rather than as an empty string.
        return "INSERT OR REPLACE INTO `itmUdf` (`_id`,`item_code`,`U_field1`,`U_field2`,`U_field3`,`U_field4`,`U_field5`,`U_field6`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FieldsValues value) {
        stmt.bindLong(1, value._id);
        if (value.ItemCode == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.ItemCode);
        }
        if (value.U_Field1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.U_Field1);
        }
        if (value.U_Field2 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.U_Field2);
        }
        if (value.U_Field3 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.U_Field3);
        }
        if (value.U_Field4 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.U_Field4);
        }
        if (value.U_Field5 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.U_Field5);
        }
        if (value.U_Field6 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.U_Field6);
        }
      }
    };
    this.__insertionAdapterOfFieldsDetails = new EntityInsertionAdapter<FieldsDetails>(__db) {
      @Override
      public String createQuery() {
        // The entity field Key fills u_key; Description and Name follow at 3 and 4, and any of the
        // three may be NULL.
        return "INSERT OR REPLACE INTO `itmUdfTtl` (`_id`,`u_key`,`description`,`name`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FieldsDetails value) {
        stmt.bindLong(1, value._id);
        if (value.Key == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.Key);
        }
        if (value.Description == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.Description);
        }
        if (value.Name == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.Name);
        }
      }
    };
    this.__preparedStmtOfClearBPCardTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every row of Cards is removed on each run.
        final String _query = "delete from Cards";
        return _query;
      }
    };
    this.__preparedStmtOfClearSuppliersTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from Suppliers";
        return _query;
      }
    };
    this.__preparedStmtOfClearLeadsTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Empties Lids, the table the Lids adapter writes and the one clearLeadsTable refers to.
        final String _query = "delete from Lids";
        return _query;
      }
    };
    this.__preparedStmtOfClearContactsTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from contacts";
        return _query;
      }
    };
    this.__preparedStmtOfClearItemsTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from Items";
        return _query;
      }
    };
    this.__preparedStmtOfClearPropertyTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // SQLite table names are case-insensitive, so Property here is the same table as the
        // property table the Property adapter writes.
        final String _query = "delete from Property";
        return _query;
      }
    };
    this.__preparedStmtOfClearInventoryTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from Inventory";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByPropertyTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The placeholder is filled per call; with a NULL argument, ObjType = ? is never true in
        // SQL, so nothing is deleted.
        final String _query = "DELETE FROM property WHERE ObjType = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearItemGroupTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from ItemGroups";
        return _query;
      }
    };
    this.__preparedStmtOfClearPriceLastSyncTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Empties price_list_last_sync, which no adapter in this class writes.
        final String _query = "delete from price_list_last_sync";
        return _query;
      }
    };
    this.__preparedStmtOfClearBpLastSyncTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Empties bp_last_sync, which no adapter in this class writes.
        final String _query = "delete from bp_last_sync";
        return _query;
      }
    };
    this.__preparedStmtOfClearBarcodesTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from barcodes";
        return _query;
      }
    };
    this.__preparedStmtOfClearBPGroupTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from bp_group";
        return _query;
      }
    };
    this.__preparedStmtOfClearCreditLimitTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from CreditLimit";
        return _query;
      }
    };
    this.__preparedStmtOfClearItemWeightTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Empties Item_weight, the one table here written without an _id column.
        final String _query = "delete from Item_weight";
        return _query;
      }
    };
    this.__preparedStmtOfClearPriceListListTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from PriceListList";
        return _query;
      }
    };
    this.__preparedStmtOfClearSalesManTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from SalesMan";
        return _query;
      }
    };
    this.__preparedStmtOfClearTerritoriesTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from Territories";
        return _query;
      }
    };
    this.__preparedStmtOfClearWarehouseListTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from WarehouseList";
        return _query;
      }
    };
    this.__preparedStmtOfClearBanksTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from banks_list";
        return _query;
      }
    };
    this.__preparedStmtOfClearItemRowTitleListTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from ItmRowTtl";
        return _query;
      }
    };
    this.__preparedStmtOfClearAttendedUsers = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from attended_user";
        return _query;
      }
    };
    this.__preparedStmtOfClearMainUdfTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Empties udf, the table fed by the UDF1TableMain adapter.
        final String _query = "delete from udf";
        return _query;
      }
    };
    this.__preparedStmtOfClearEmptyUdfTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Empties Udf_Empty, the table fed by the DocumentUDFLines adapter.
        final String _query = "delete from Udf_Empty";
        return _query;
      }
    };
    this.__preparedStmtOfClearItemUdfValuesTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Empties itmUdf, the per-item value table fed by the FieldsValues adapter.
        final String _query = "delete from itmUdf";
        return _query;
      }
    };
    this.__preparedStmtOfClearItemUdfTitleTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Empties itmUdfTtl, the table fed by the FieldsDetails adapter.
        final String _query = "delete from itmUdfTtl";
        return _query;
      }
    };
  }

  /**
   * The adapter binds and executes its statement once per list element, all inside one
   * transaction. If any row throws, endTransaction runs without the success mark and every row
   * from this call is rolled back; an empty list commits an empty transaction and changes nothing.
   */
  @Override
  public void insertAllCards(final List<BPCard> bpCards) {
    // Room's guard against running this blocking call from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfBPCard.insert(bpCards);
      // This success mark is what lets endTransaction commit. When insert throws, this line is
      // skipped and endTransaction rolls back instead.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void insertSuppliers(final List<Suppliers> suppliers) {
    // Same single-transaction pattern as insertAllCards, but for Suppliers. When called inside an
    // outer transaction it only joins that transaction, so its rows commit only when the outer one
    // does.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSuppliers.insert(suppliers);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void insertLeads(final List<Lids> leads) {
    // Writes Lids rows; an element whose _id matches an existing row replaces it, and an _id of 0
    // gets a new row.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfLids.insert(leads);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void insertContacts(final List<ContactPerson> contacts) {
    // Writes contacts; rows from one list commit together or not at all.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfContactPerson.insert(contacts);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void insertItems(final List<Item> items) {
    // Writes Items; the boolean flags of each element are converted to 1 or 0 by the adapter
    // during this loop.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfItem.insert(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void insertProperties(final List<Property> properties) {
    // Writes property rows; rows added here can later be removed per object type by
    // deleteByPropertyTable or all at once by clearPropertyTable.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfProperty.insert(properties);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAllInventory(final List<InventoryObject> inventoryList) {
    // Writes Inventory rows in one transaction, so a failure part way through leaves none of this
    // list stored.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfInventoryObject.insert(inventoryList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAllItemGroups(final List<ItemGroup> itemGroups) {
    // Writes ItemGroups; replacing by _id means resending a group with the same _id overwrites it
    // rather than duplicating it.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfItemGroup.insert(itemGroups);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void insertBarcodes(final List<BarcodeList> barcodes) {
    // Writes barcodes, one row per element, all inside one transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfBarcodeList.insert(barcodes);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void insertBPGroups(final List<BPGroup> bpGroups) {
    // Writes bp_group rows inside a single transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfBPGroup.insert(bpGroups);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void insertCreditLimits(final List<CreditLimit> creditLimits) {
    // Writes CreditLimit rows; the adapter reads token and db_id from each element through
    // getters.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCreditLimit.insert(creditLimits);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void insertItemWeight(final List<ItemWeight> itemWeightList) {
    // Writes Item_weight; because that adapter has no nullif, each UnitCode is stored exactly as
    // given, 0 included.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfItemWeight.insert(itemWeightList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void insertPriceListList(final List<PriceListListObject> priceListListObjectList) {
    // Writes PriceListList rows in one transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPriceListListObject.insert(priceListListObjectList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void insertSalesMen(final List<SalesMan> salesManList) {
    // Writes SalesMan rows; activeUser becomes 1 or 0 for each element.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSalesMan.insert(salesManList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void insertTerritories(final List<Territories> territories) {
    // Writes Territories rows in one transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTerritories.insert(territories);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void insertWareHouses(final List<Warehouse> warehouseList) {
    // Writes WarehouseList rows; IsBinAllocation becomes 1 or 0 for each element.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfWarehouse.insert(warehouseList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void insertBankList(final List<BankObject> bankObjectList) {
    // Writes banks_list rows in one transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfBankObject.insert(bankObjectList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void insertItemRowTitleList(final List<ItemRowTitle> itemRowTitles) {
    // Writes ItmRowTtl rows; values come from the entity getters inside the adapter's bind.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfItemRowTitle.insert(itemRowTitles);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void insertAttendedUsers(final List<AttendedUsers> attendedUsers) {
    // Writes attended_user rows in one transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAttendedUsers.insert(attendedUsers);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void insertMainUdfList(final List<UDF1TableMain> udf1TableMain) {
    // Writes udf rows in one transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfUDF1TableMain.insert(udf1TableMain);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void insertEmptyUdfList(final List<DocumentUDFLines> documentUDFLines) {
    // Writes Udf_Empty rows in one transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfDocumentUDFLines.insert(documentUDFLines);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void insertItemUdfValues(final List<FieldsValues> itemUDFUValues) {
    // Writes itmUdf value rows, six value columns per item, in one transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfFieldsValues.insert(itemUDFUValues);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void insertItemUdfTitle(final List<FieldsDetails> fieldsDetails) {
    // Writes itmUdfTtl rows, the key, description and name for each element, in one transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfFieldsDetails.insert(fieldsDetails);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Opens one outer transaction around the base implementation. Any transaction begun on this
   * database inside it, such as one opened by this class's insert or clear methods, nests, and an
   * inner transaction ended without success makes the outer end roll back as well.
   */
  @Override
  public void insertAllCardsTables(final List<BPCard> cards, final List<Suppliers> suppliers,
      final List<Lids> leads) {
    __db.beginTransaction();
    try {
      // If the base method throws, the success mark below is skipped and the finally block rolls
      // back whatever it wrote through this database in this transaction.
      super.insertAllCardsTables(cards,suppliers,leads);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAllContacts(final List<ContactPerson> contacts) {
    // Same outer-transaction wrapping as insertAllCardsTables, here around the base contacts load.
    __db.beginTransaction();
    try {
      super.insertAllContacts(contacts);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertItemsTables(final List<Item> items) {
    // The base items load runs inside this one transaction, so its work commits together or not at
    // all.
    __db.beginTransaction();
    try {
      super.insertItemsTables(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertInventory(final List<InventoryObject> inventoryList) {
    // The base inventory load runs inside this transaction and commits only if it returns
    // normally.
    __db.beginTransaction();
    try {
      super.insertInventory(inventoryList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAllGeneralTables(final List<ItemGroup> itemGroups,
      final List<BarcodeList> barcodes, final List<BPGroup> bpGroups,
      final List<CreditLimit> creditLimits, final List<ItemWeight> itemWeightList,
      final List<PriceListListObject> priceListListObjectList, final List<SalesMan> salesManList,
      final List<Territories> territories, final List<Warehouse> warehouseList,
      final List<BankObject> bankObjectList, final List<ItemRowTitle> itemRowTitles,
      final List<AttendedUsers> attendedUsers) {
    // All twelve lists are handed to the base method inside one transaction, so a failure on any
    // of them rolls back the work done for the others in this call.
    __db.beginTransaction();
    try {
      super.insertAllGeneralTables(itemGroups,barcodes,bpGroups,creditLimits,itemWeightList,priceListListObjectList,salesManList,territories,warehouseList,bankObjectList,itemRowTitles,attendedUsers);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAllUdfTables(final List<UDF1TableMain> udf1TableMain,
      final List<DocumentUDFLines> documentUDFLines, final ItemUDFAll udf) {
    // The two UDF lists and the ItemUDFAll object are handed to the base method inside one
    // transaction, so the UDF tables change together or not at all.
    __db.beginTransaction();
    try {
      super.insertAllUdfTables(udf1TableMain,documentUDFLines,udf);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Takes the shared DELETE, compiled on first use, runs it in its own transaction and hands it
   * back in finally so the next clear reuses it; executeUpdateDelete returns the deleted row
   * count, which is ignored here.
   */
  @Override
  void clearBPCardTable() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction begins and released only after it ends, so
    // the shared object is never handed back mid-run.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearBPCardTable.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release sits after endTransaction inside finally, so the statement is returned even when
      // the delete throws.
      __preparedStmtOfClearBPCardTable.release(_stmt);
    }
  }

  @Override
  void clearSuppliersTable() {
    // Same acquire, delete, release sequence as clearBPCardTable, aimed at Suppliers.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearSuppliersTable.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearSuppliersTable.release(_stmt);
    }
  }

  @Override
  void clearLeadsTable() {
    // Clears Lids with the same acquire, run and release sequence.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearLeadsTable.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearLeadsTable.release(_stmt);
    }
  }

  @Override
  void clearContactsTable() {
    // Clears contacts; the statement is released after the transaction ends.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearContactsTable.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearContactsTable.release(_stmt);
    }
  }

  @Override
  void clearItemsTable() {
    // Clears Items with the shared statement in its own transaction.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearItemsTable.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearItemsTable.release(_stmt);
    }
  }

  @Override
  void clearPropertyTable() {
    // Removes every property row regardless of ObjType, unlike deleteByPropertyTable, which
    // removes one object type only.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearPropertyTable.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearPropertyTable.release(_stmt);
    }
  }

  @Override
  void clearInventoryTable() {
    // Clears Inventory with the shared statement in its own transaction.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearInventoryTable.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearInventoryTable.release(_stmt);
    }
  }

  @Override
  void deleteByPropertyTable(final String objType) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByPropertyTable.acquire();
    // Binding happens before the transaction begins. A null objType is bound as NULL, which
    // deletes nothing; objType A removes only rows whose ObjType is the text A.
    int _argIndex = 1;
    if (objType == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, objType);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByPropertyTable.release(_stmt);
    }
  }

  @Override
  void clearItemGroupTable() {
    // Clears ItemGroups with the shared statement in its own transaction.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearItemGroupTable.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearItemGroupTable.release(_stmt);
    }
  }

  @Override
  void clearPriceLastSyncTable() {
    // Empties price_list_last_sync; because this class never writes that table, the rows it
    // removes come from elsewhere in the program.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearPriceLastSyncTable.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearPriceLastSyncTable.release(_stmt);
    }
  }

  @Override
  void clearBpLastSyncTable() {
    // Empties bp_last_sync by the same sequence; this class never fills that table either.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearBpLastSyncTable.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearBpLastSyncTable.release(_stmt);
    }
  }

  @Override
  void clearBarcodesTable() {
    // Clears barcodes with the shared statement in its own transaction.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearBarcodesTable.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearBarcodesTable.release(_stmt);
    }
  }

  @Override
  void clearBPGroupTable() {
    // Clears bp_group with the shared statement in its own transaction.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearBPGroupTable.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearBPGroupTable.release(_stmt);
    }
  }

  @Override
  void clearCreditLimitTable() {
    // Clears CreditLimit with the shared statement in its own transaction.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearCreditLimitTable.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearCreditLimitTable.release(_stmt);
    }
  }

  @Override
  void clearItemWeightTable() {
    // Clears Item_weight with the shared statement in its own transaction.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearItemWeightTable.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearItemWeightTable.release(_stmt);
    }
  }

  @Override
  void clearPriceListListTable() {
    // Clears PriceListList with the shared statement in its own transaction.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearPriceListListTable.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearPriceListListTable.release(_stmt);
    }
  }

  @Override
  void clearSalesManTable() {
    // Clears SalesMan with the shared statement in its own transaction.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearSalesManTable.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearSalesManTable.release(_stmt);
    }
  }

  @Override
  void clearTerritoriesTable() {
    // Clears Territories with the shared statement in its own transaction.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearTerritoriesTable.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearTerritoriesTable.release(_stmt);
    }
  }

  @Override
  void clearWarehouseListTable() {
    // Clears WarehouseList with the shared statement in its own transaction.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearWarehouseListTable.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearWarehouseListTable.release(_stmt);
    }
  }

  @Override
  void clearBanksTable() {
    // Clears banks_list with the shared statement in its own transaction.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearBanksTable.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearBanksTable.release(_stmt);
    }
  }

  @Override
  void clearItemRowTitleListTable() {
    // Clears ItmRowTtl with the shared statement in its own transaction.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearItemRowTitleListTable.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearItemRowTitleListTable.release(_stmt);
    }
  }

  @Override
  void clearAttendedUsers() {
    // Clears attended_user with the shared statement in its own transaction.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearAttendedUsers.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearAttendedUsers.release(_stmt);
    }
  }

  @Override
  void clearMainUdfTable() {
    // Clears udf, the table insertMainUdfList fills.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearMainUdfTable.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearMainUdfTable.release(_stmt);
    }
  }

  @Override
  void clearEmptyUdfTable() {
    // Clears Udf_Empty, the table insertEmptyUdfList fills.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearEmptyUdfTable.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearEmptyUdfTable.release(_stmt);
    }
  }

  @Override
  void clearItemUdfValuesTable() {
    // Clears itmUdf, the table insertItemUdfValues fills.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearItemUdfValuesTable.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearItemUdfValuesTable.release(_stmt);
    }
  }

  @Override
  void clearItemUdfTitleTable() {
    // Clears itmUdfTtl, the table insertItemUdfTitle fills; as with every clear here, the deleted
    // row count is ignored.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearItemUdfTitleTable.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearItemUdfTitleTable.release(_stmt);
    }
  }
}
