/*
 * Replaces local tables with freshly fetched lists during a sync. Each public wrapper first
 * empties its tables with Delete queries, then refills them with REPLACE inserts, and every clear
 * runs before any insert. Property is the one exception: only the rows for one account code are
 * deleted. For fully cleared tables, callers must pass complete lists, since whatever a list
 * leaves out is gone afterwards.
 */
package il.co.quatevo.db.QuateVo.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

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

@Dao
public abstract class FullSyncDao {

    //BP
    public void insertAllCardsTables(List<BPCard> cards, List<Suppliers> suppliers, List<Lids> leeds){
        // Clears BPCards, Suppliers and Leads first, then inserts cards, suppliers and leeds in
        // that order; an empty list leaves its table empty.
        clearBPCardTable();
        clearSuppliersTable();
        clearLeadsTable();
        insertAllCards(cards);
        insertSuppliers(suppliers);
        insertLeads(leeds);
    }

    /**
     * A Delete with no WHERE removes every row of BPCards; the same holds for each unfiltered
     * Delete query below.
     */
    @Query("Delete from BPCards")
    abstract void clearBPCardTable();

    @Query("Delete from Suppliers")
    abstract void clearSuppliersTable();

    @Query("Delete from Leads")
    abstract void clearLeadsTable();

    /**
     * On a key conflict the incoming row replaces the stored one, so rows sharing a key within one
     * list end with the last one kept. It is public, so callers can also add cards without
     * clearing first.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertAllCards(List<BPCard> itemGroup);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertSuppliers(List<Suppliers> itemGroup);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertLeads(List<Lids> itemGroup);

    //Contacts
    public void insertAllContacts(List<ContactPerson> contacts){
        // Full replacement of Contacts: every existing contact row is deleted before the new list
        // goes in.
        clearContactsTable();
        insertContacts(contacts);
    }

    @Query("Delete from Contacts")
    abstract void clearContactsTable();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertContacts(List<ContactPerson> itemGroup);

    //Items
    public void insertItemsTables(List<Item> items){
        // Items is emptied and refilled from the list; no existing keys are looked up or kept,
        // unlike the merge in InventoryDao.
        clearItemsTable();
        insertItems(items);
    }

    //Inventory
    public void insertInventory(List<InventoryObject> inventories){
        // Full replacement of Inventory. InventoryDao.updateOrInsertInventory, by contrast, keeps
        // rows that are absent from its list.
        clearInventoryTable();
        insertAllInventory(inventories);
    }

    @Query("Delete from Inventory")
    abstract void clearInventoryTable();

    /**
     * Public, so callers can add or replace inventory rows without the clear that insertInventory
     * runs first.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertAllInventory(List<InventoryObject> inventories);

    @Query("Delete from Items")
    abstract void clearItemsTable();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertItems(List<Item> itemGroup);

    //UFDP
    public void insertProperty(List<Property> accounts, String accNum){
        // Deletes only the Property rows whose AcctCodeOut equals accNum and leaves other
        // accounts' rows, then inserts the list with REPLACE. With a null accNum, AcctCodeOut =
        // NULL is never true, so nothing is deleted and the insert only adds or replaces rows.
        deleteByPropertyTable(accNum);
        insertProperties(accounts);
    }

    /**
     * Empties Property for every account, unlike deleteByPropertyTable below, which filters by
     * account code.
     */
    @Query("Delete from Property")
    abstract void clearPropertyTable();

    @Query("Delete from Property where AcctCodeOut = :accCode")
    abstract void deleteByPropertyTable(String accCode);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertProperties(List<Property> barcodes);

    //General
    public void insertAllGeneralTables(List<ItemGroup> itemGroups, List<BarcodeList> barcodes, List<BPGroup> bpGroups,
                                       List<CreditLimit> creditLimits, List<ItemWeight> itemsWeight,
                                       List<PriceListListObject> priceList, List<SalesMan> salesMan,
                                       List<Territories> territories, List<Warehouse> warehouses,
                                       List<BankObject> banks, List<ItemRowTitle> rowTitle,
                                       List<AttendedUsers> attUsers){
        // Fourteen tables are cleared before any of the twelve lists is inserted. BP_LastSync and
        // Price_LastSync are among the cleared tables but get no insert here, so after this call
        // they are empty.
        clearPriceLastSyncTable();
        clearBpLastSyncTable();
        clearItemGroupTable();
        clearBarcodesTable();
        clearBPGroupTable();
        clearCreditLimitTable();
        clearItemWeightTable();
        clearPriceListListTable();
        clearSalesManTable();
        clearTerritoriesTable();
        clearWarehouseListTable();
        clearBanksTable();
        clearItemRowTitleListTable();
        clearAttendedUsers();

        // The inserts follow the same table order as the clears above, skipping the two last-sync
        // tables.
        insertAllItemGroups(itemGroups);
        insertBarcodes(barcodes);
        insertBPGroups(bpGroups);
        insertCreditLimits(creditLimits);
        insertItemWeight(itemsWeight);
        insertPriceListList(priceList);
        insertSalesMen(salesMan);
        insertTerritories(territories);
        insertWareHouses(warehouses);
        insertBankList(banks);
        insertItemRowTitleList(rowTitle);
        insertAttendedUsers(attUsers);

    }

    //Price-list list alone (a row of the older sync screen)
    public void insertPriceListListTable(List<PriceListListObject> priceLists){
        // Touches only PriceListList, so the other general tables and the two last-sync tables
        // keep their rows.
        clearPriceListListTable();
        insertPriceListList(priceLists);
    }

    @Query("Delete from AttUsers")
    abstract void clearAttendedUsers();

    @Query("Delete from ItmRowTtl")
    abstract void clearItemRowTitleListTable();

    @Query("Delete from Banks")
    abstract void clearBanksTable();

    /**
     * Called only from insertAllGeneralTables; no method in this class inserts into BP_LastSync.
     */
    @Query("Delete from BP_LastSync")
    abstract void clearBpLastSyncTable();

    @Query("Delete from Price_LastSync")
    abstract void clearPriceLastSyncTable();

    @Query("Delete from Barcodes")
    abstract void clearBarcodesTable();

    @Query("Delete from BPGroup")
    abstract void clearBPGroupTable();

    @Query("Delete from CreditLimit")
    abstract void clearCreditLimitTable();

    @Query("Delete from ItemWeight")
    abstract void clearItemWeightTable();

    @Query("Delete from ItemGroups")
    abstract void clearItemGroupTable();

    @Query("Delete from PriceListList")
    abstract void clearPriceListListTable();

    @Query("Delete from SalesMan")
    abstract void clearSalesManTable();

    @Query("Delete from Territories")
    abstract void clearTerritoriesTable();

    @Query("Delete from WarehouseList")
    abstract void clearWarehouseListTable();

    /**
     * Public like insertAllCards and insertAllInventory, so it can run without the matching clear;
     * stored rows with the same key are replaced and all others stay.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertAllItemGroups(List<ItemGroup> itemGroup);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertBarcodes(List<BarcodeList> barcodes);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertBPGroups(List<BPGroup> bpGroups);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertCreditLimits(List<CreditLimit> creditLimits);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertItemWeight(List<ItemWeight> itemWeights);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertPriceListList(List<PriceListListObject> priceLists);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertSalesMen(List<SalesMan> salesMen);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertTerritories(List<Territories> territories);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertWareHouses(List<Warehouse> warehouses);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertBankList(List<BankObject> banks);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertItemRowTitleList(List<ItemRowTitle> banks);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertAttendedUsers(List<AttendedUsers> users);

    //UDF
    public void insertAllUdfTables(List<UDF1TableMain> mainUdfList, List<DocumentUDFLines> emptyUdfList,
                                   ItemUDFAll itemUdfAll){
        // Clears the four UDF tables before inserting. itemUdfAll is dereferenced for its
        // FieldsValues and FieldsDetails lists, so a null itemUdfAll throws NullPointerException
        // after the clears have already run.
        clearMainUdfTable();
        clearEmptyUdfTable();
        clearItemUdfValuesTable();
        clearItemUdfTitleTable();

        insertMainUdfList(mainUdfList);
        insertEmptyUdfList(emptyUdfList);
        insertItemUdfValues(itemUdfAll.FieldsValues);
        insertItemUdfTitle(itemUdfAll.FieldsDetails);
    }

    //Main UDF rows alone, and item UDF titles and values alone (rows of the older sync screen)
    public void insertMainUdfTable(List<UDF1TableMain> mainUdfList){
        // Replaces udf_main alone; udf_empty, which DocumentUDFLinesDao reads by doc_type, is left
        // as it is.
        clearMainUdfTable();
        insertMainUdfList(mainUdfList);
    }

    public void insertItemUdfTables(ItemUDFAll itemUdfAll){
        // Same item-UDF steps as insertAllUdfTables, without touching udf_main or udf_empty.
        clearItemUdfValuesTable();
        clearItemUdfTitleTable();
        insertItemUdfValues(itemUdfAll.FieldsValues);
        insertItemUdfTitle(itemUdfAll.FieldsDetails);
    }

    @Query("Delete from udf_main")
    abstract void clearMainUdfTable();

    @Query("Delete from udf_empty")
    abstract void clearEmptyUdfTable();

    @Query("Delete from ItemUDfValues")
    abstract void clearItemUdfValuesTable();

    @Query("Delete from ItemUDfTitle")
    abstract void clearItemUdfTitleTable();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertMainUdfList(List<UDF1TableMain> mainUdfList);

    /**
     * Fills udf_empty, the table that DocumentUDFLinesDao_Impl queries for each document type.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertEmptyUdfList(List<DocumentUDFLines> emptyUdfList);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertItemUdfValues(List<FieldsValues> fieldsValues);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertItemUdfTitle(List<FieldsDetails> fieldsDetails);

}
