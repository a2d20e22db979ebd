/*
 * Holds the decoded body of the sync server's incremental-change reply: a server timestamp, the
 * error fields inherited from ErrorObject, and one list per kind of changed record. SyncService
 * fills it with Gson from the response JSON. It saves DateTimeAtServer as the start point for the
 * next request and writes each non-null, non-empty list to the local database.
 */
package il.co.quatevo.sync_service.service;

import il.co.quatevo.db.QuateVo.entities.Lids;
import il.co.quatevo.db.QuateVo.entities.Suppliers;
import il.co.quatevo.old_lib.objects.AttendedUsers;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.BPGroup;
import il.co.quatevo.old_lib.objects.BPHistoryItems;
import il.co.quatevo.old_lib.objects.BPItemSpecialPrices;
import il.co.quatevo.old_lib.objects.BankObject;
import il.co.quatevo.old_lib.objects.BarcodeList;
import il.co.quatevo.old_lib.objects.ContactPerson;
import il.co.quatevo.old_lib.objects.CreditLimit;
import il.co.quatevo.old_lib.objects.ErrorObject;
import il.co.quatevo.old_lib.objects.InventoryObject;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.objects.ItemGroup;
import il.co.quatevo.old_lib.objects.ItemWeight;
import il.co.quatevo.old_lib.objects.PriceListObject;
import il.co.quatevo.old_lib.objects.Property;
import il.co.quatevo.old_lib.objects.SalesMan;
import il.co.quatevo.old_lib.objects.Territories;
import il.co.quatevo.old_lib.objects.UnitsOfMeasurementList;
import il.co.quatevo.old_lib.objects.Warehouse;

import java.util.List;

public class AllLastDataChangesResponse extends ErrorObject {
    /**
     * Server time of this reply. It is stored as the last-update stamp and later split on a space
     * into the date and time of the next request.
     */
    public String DateTimeAtServer;

    /**
     * Gson matches these fields to JSON keys by exact name, so renaming one leaves it null after
     * parsing; any list absent from the reply also stays null.
     */
    public List<Lids> LidList;
    public List<BPCard> BpList;
    public List<Item> ItemsList;
    public List<Suppliers> SupplierList;
    public List<InventoryObject> InventoryList;
    public List<PriceListObject> ItemsPriceList;
    public List<ContactPerson> ContactList;
    public List<BPItemSpecialPrices> SpecialPricesList;
    public List<UnitsOfMeasurementList> ItemsUomList;
    public List<ItemGroup> ItemsGroupList;
    public List<Property> propertyList;
    public List<CreditLimit> CreditLimitsList;
    public List<Territories> TerritoriesList;
    public List<SalesMan> SalesPersonList;
    public List<Warehouse> WarehouseList;
    public List<BPGroup> BPGroupList;
    public List<BankObject> BankList;
    public List<BarcodeList>ItemsBarcodeList;
    public List<BPHistoryItems> BPItemHistoryList;
    public List<ItemWeight> ItemWeightList;
    public AttendedUserList AttendedUserList;



    /**
     * Nested object carrying two lists of AttendedUsers. Its snake_case field names must match the
     * reply's keys.
     */
    public static class AttendedUserList{
        public List<AttendedUsers> attended_user_list;
        public List<AttendedUsers> employee_list;
    }
}
