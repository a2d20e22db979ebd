/*
 * Gives the full-synchronisation code a single entry point for bulk inserts into the local
 * database, each method passing its lists straight to FullSyncDao. The DAO is fetched once in the
 * constructor from the shared AppDatabase singleton, so every handler instance writes to the same
 * database. No method adds threading or error handling, so each insert runs synchronously on the
 * caller's thread and any exception from the DAO reaches the caller.
 */
package il.co.quatevo.db.QuateVo;

import android.app.Application;

import il.co.quatevo.db.QuateVo.dao.FullSyncDao;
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
import il.co.quatevo.old_lib.objects.udf.ItemUDFAll;
import il.co.quatevo.old_lib.objects.udf.UDF1TableMain;

import java.util.List;

public class FullSyncRoomHandler
{
    /**
     * Obtained once and kept for the handler's lifetime; all methods depend on it being set by the
     * constructor.
     */
    private FullSyncDao fullSyncDao;

    /**
     * Building the handler may create the database on first use, including running pending
     * migrations.
     */
    public FullSyncRoomHandler(Application application)
    {
        fullSyncDao = AppDatabase.getDatabase(application).fullSyncDao();
    }

    /**
     * Business partner cards, suppliers and leads are handed over together in one call.
     */
    public void insertAllCardsTables(List<BPCard> BpCardList, List<Suppliers> suppliersList, List<Lids> lidsList){
        fullSyncDao.insertAllCardsTables(BpCardList,suppliersList,lidsList);
    }

    public void insertItemsTables(List<Item> ItemsList){
        fullSyncDao.insertItemsTables(ItemsList);
    }

    /**
     * ObjType is forwarded unchanged with the list, matching the ObjType column of the property
     * table.
     */
    public void insertProperty(List<Property> propertyList, String ObjType){
        fullSyncDao.insertProperty(propertyList,ObjType);
    }

    public void insertInventory(List<InventoryObject> inventoryObjects){
        fullSyncDao.insertInventory(inventoryObjects);
    }

    /**
     * Twelve reference lists are passed in one call, in the same order the DAO method declares
     * them; swapping two arguments of the same list type is not caught by the compiler.
     */
    public void insertAllGeneralTables(List<ItemGroup> itemGroupList, List<BarcodeList> barcodeList,
                                          List<BPGroup> bpGroupList, List<CreditLimit> creditLimits,
                                          List<ItemWeight> itemWeightList, List<PriceListListObject> priceListList,
                                          List<SalesMan> salesManList, List<Territories> territoriesList,
                                          List<Warehouse> warehouseList, List<BankObject> banksList,
                                          List<ItemRowTitle> itemRowTitleList, List<AttendedUsers> attendedUsersList){
        fullSyncDao.insertAllGeneralTables(itemGroupList,barcodeList,bpGroupList,creditLimits,itemWeightList,priceListList,
                salesManList,territoriesList,warehouseList,banksList,itemRowTitleList,attendedUsersList);
    }

    /**
     * Combines the main UDF table, document UDF lines and the item UDF bundle; the last argument
     * is a single object, not a list.
     */
    public void insertAllUdfTables(List<UDF1TableMain> udf1TableMainList, List<DocumentUDFLines> documentUDFLineList, ItemUDFAll itemUDFAll){
        fullSyncDao.insertAllUdfTables(udf1TableMainList,documentUDFLineList,itemUDFAll);
    }

    public void insertPriceListListTable(List<PriceListListObject> priceListList){
        fullSyncDao.insertPriceListListTable(priceListList);
    }

    /**
     * Covers only the main UDF table, for callers that do not need the lines or item data written
     * by insertAllUdfTables.
     */
    public void insertMainUdfTable(List<UDF1TableMain> udf1TableMainList){
        fullSyncDao.insertMainUdfTable(udf1TableMainList);
    }

    /**
     * Writes only the item UDF bundle, a subset of what insertAllUdfTables handles.
     */
    public void insertItemUdfTables(ItemUDFAll itemUDFAll){
        fullSyncDao.insertItemUdfTables(itemUDFAll);
    }

    /**
     * Contact persons are inserted separately from the cards they belong to, after or apart from
     * insertAllCardsTables.
     */
    public void insertAllContacts(List<ContactPerson> ContactPersons){
        fullSyncDao.insertAllContacts(ContactPersons);
    }

}
