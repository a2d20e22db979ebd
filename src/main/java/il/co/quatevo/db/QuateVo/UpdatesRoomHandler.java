/*
 * Writes lists of business objects into the app database and reads back a few lookup values. The
 * constructor takes one DAO per table from AppDatabase, and each public method passes its list or
 * query to a single call on one of those DAOs and returns that call's result. The class holds no
 * other state and opens no transactions of its own. Atomicity, conflict handling and the choice
 * between insert and update therefore come from the DAO that each method calls. Once the object is
 * built, its methods may be called in any order.
 */
package il.co.quatevo.db.QuateVo;

import android.app.Application;

import il.co.quatevo.db.QuateVo.dao.AttendedUserDao;
import il.co.quatevo.db.QuateVo.dao.BPDao;
import il.co.quatevo.db.QuateVo.dao.BPGroupDao;
import il.co.quatevo.db.QuateVo.dao.BankListDao;
import il.co.quatevo.db.QuateVo.dao.BarcodesDao;
import il.co.quatevo.db.QuateVo.dao.BpHistoryDao;
import il.co.quatevo.db.QuateVo.dao.ContactDao;
import il.co.quatevo.db.QuateVo.dao.CreditLimitDao;
import il.co.quatevo.db.QuateVo.dao.GeneralDao;
import il.co.quatevo.db.QuateVo.dao.InventoryDao;
import il.co.quatevo.db.QuateVo.dao.ItemGroupsDao;
import il.co.quatevo.db.QuateVo.dao.ItemsDao;
import il.co.quatevo.db.QuateVo.dao.LidsDao;
import il.co.quatevo.db.QuateVo.dao.PriceListDao;
import il.co.quatevo.db.QuateVo.dao.PropertyDao;
import il.co.quatevo.db.QuateVo.dao.SalesManDao;
import il.co.quatevo.db.QuateVo.dao.SpecialPricesDao;
import il.co.quatevo.db.QuateVo.dao.SuppliersDao;
import il.co.quatevo.db.QuateVo.dao.TerritoriesDao;
import il.co.quatevo.db.QuateVo.dao.UMDao;
import il.co.quatevo.db.QuateVo.dao.WarehouseListDao;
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
import il.co.quatevo.old_lib.objects.InventoryObject;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.objects.ItemGroup;
import il.co.quatevo.old_lib.objects.PriceListObject;
import il.co.quatevo.old_lib.objects.Property;
import il.co.quatevo.old_lib.objects.SalesMan;
import il.co.quatevo.old_lib.objects.Territories;
import il.co.quatevo.old_lib.objects.UnitsOfMeasurementList;
import il.co.quatevo.old_lib.objects.Warehouse;

import java.util.List;

public class UpdatesRoomHandler {

    /**
     * These 21 fields are set only in the constructor, all from the same AppDatabase. Every method
     * of one handler therefore goes through the database it was built with.
     */
    private ItemsDao itemsDao;
    private InventoryDao inventoryDao;
    private BPDao bpDao;
    private PriceListDao priceListDao;
    private ContactDao contactDao;
    private SpecialPricesDao specialPricesDao;
    private UMDao unMeasureDao;
    private ItemGroupsDao itemGroupsDao;
    private GeneralDao generalDao;
    private LidsDao lidsDao;
    private SuppliersDao suppliersDao;
    private PropertyDao propertyDao;
    private CreditLimitDao creditLimitDao;
    private TerritoriesDao territoriesDao;
    private SalesManDao salesManDao;
    private WarehouseListDao warehouseListDao;
    private BPGroupDao bpGroupDao;
    private BankListDao bankListDao;
    private BarcodesDao barcodesDao;
    private BpHistoryDao bpHistoryDao;
    private AttendedUserDao attendedUserDao;



    /**
     * The Application is handed to AppDatabase.getDatabase to obtain the database. Every DAO field
     * must be filled here because no method checks for null before delegating.
     */
    public UpdatesRoomHandler(Application application) {
        /*
        Initialize the ____dao objects to connect to the permanent room database
         */
        AppDatabase db = AppDatabase.getDatabase(application);
        itemsDao = db.itemsDao();
        inventoryDao = db.inventoryDao();
        bpDao = db.bpDao();
        priceListDao = db.priceListDao();
        contactDao = db.contactDao();
        specialPricesDao = db.specialPricesDao();
        unMeasureDao = db.unMeasureDao();
        itemGroupsDao = db.itemGroupsDao();
        generalDao = db.generalDao();
        lidsDao = db.lidsDao();
        suppliersDao = db.suppliersDao();
        propertyDao = db.propertyDao();
        creditLimitDao = db.creditLimitDao();
        territoriesDao = db.territoriesDao();
        salesManDao = db.salesManDao();
        warehouseListDao = db.warehouseListDao();
        bpGroupDao = db.bpGroupDao();
        bankListDao = db.bankListDao();
        barcodesDao = db.barcodesDao();
        bpHistoryDao = db.bpHistoryDao();
        attendedUserDao = db.attendedUserDao();
    }

    /**
     * Each write method passes the whole list to one DAO call. Whether an existing record is
     * updated or duplicated, and what a null or empty list does, is decided by that DAO and not
     * here.
     */
    public void insertOrUpdateItem(List<Item> items){
        itemsDao.updateOrInsertItems(items);
    }

    public void insertOrUpdateInventory(List<InventoryObject> invList){
        inventoryDao.updateOrInsertInventory(invList);
    }

    public void insertOrUpdateBP(List<BPCard> bpCardList){
        bpDao.updateOrInsertBps(bpCardList);
    }

    public void insertOrUpdateLid(List<Lids> ls){
        lidsDao.updateOrInsertLids(ls);
    }

    public void insertOrUpdateSuppliers(List<Suppliers> supliers){
        suppliersDao.updateOrInsert(supliers);
    }

    /**
     * Returns the DAO's array unchanged; nothing here sorts it or guards against null.
     */
    public String[] getPriceListCodes(){
        return priceListDao.priceListCodes();
    }

    public void updateItemsPrices(List<PriceListObject> priceListObjects){
        priceListDao.updateItemsPrices(priceListObjects);
    }

    public void insertContacts(List<ContactPerson> contacts){
        contactDao.updateOrInsertContact(contacts);
    }

    /**
     * Unlike most writers here, this delegates to a DAO method named for updating only, so how it
     * treats new entries is up to SpecialPricesDao.
     */
    public void updateSpecialPrices(List<BPItemSpecialPrices> prices){
        specialPricesDao.updateSpecialPrices(prices);
    }

    public String[] getBPsHaveSpecialPrices(){
        return specialPricesDao.BPsHaveSpecialPrices();
    }

    public void updateUM(List<UnitsOfMeasurementList> UMs){
        unMeasureDao.insertOrUpdateUMs(UMs);
    }

    /**
     * The DAO result is turned into text with String.valueOf. A numeric result of 2, for example,
     * reaches the caller as "2", and the caller must parse it back if it needs a number.
     */
    public String getIfPriceListInUse(int ListID){
        return String.valueOf(unMeasureDao.priceListInUse(ListID));
    }

    public void insertOrUpdateItemGroups(List<ItemGroup> ItemGroups){
        itemGroupsDao.updateOrInsertItemGroup(ItemGroups);
    }

    public void insertOrUpdateProperties(List<Property> properties){
        propertyDao.updateOrInsertProperties(properties);
    }

    public void insertOrUpdateCreditLimits(List<CreditLimit> creditLimits){
        creditLimitDao.updateOrInsertCreditLimit(creditLimits);
    }

    public void insertOrUpdateTerritories(List<Territories> Territories){
        territoriesDao.updateOrInsertTerritories(Territories);
    }

    public void insertOrUpdateSalesMen(List<SalesMan> salesMen){
        salesManDao.updateOrInsertSalesMan(salesMen);
    }

    public void insertOrUpdateWareHouses(List<Warehouse> warehouses){
        warehouseListDao.updateOrInsertWarehouse(warehouses);
    }

    public void insertOrUpdateBPGroups(List<BPGroup> BPGroups){
        bpGroupDao.updateOrInsertBPGroups(BPGroups);
    }

    public void insertOrUpdateBankList(List<BankObject> banks){
        bankListDao.updateBankList(banks);
    }

    public void insertOrUpdateBarcodes(List<BarcodeList> barcodeLists){
        barcodesDao.updateOrInsert(barcodeLists);
    }

    public void insertOrUpdateBpHistory(List<BPHistoryItems> BPHistoryItemsList){
        bpHistoryDao.updateBpHistoryList(BPHistoryItemsList);
    }

    /**
     * Both attended-user methods use the same DAO and table but match existing rows by different
     * keys. This one matches by AttendedUser_id and copies only AttendedUser_name onto a matching
     * row.
     */
    public void insertOrUpdateAttendedUsers(List<AttendedUsers> users ){
        attendedUserDao.updateUsers(users);
    }

    /**
     * This one matches by Employee_id and copies only Employee_name. The same AttendedUsers list
     * can therefore change different rows depending on which of the two methods receives it.
     */
    public void insertOrUpdateEmployees(List<AttendedUsers> employees ){
        attendedUserDao.updateEmployees(employees);
    }
}
