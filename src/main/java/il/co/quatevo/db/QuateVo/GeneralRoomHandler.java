/*
 * Gives the app one access point over its local Room database and two private preference files.
 * The constructor fetches each DAO once, and most methods pass a single call through to one of
 * them. The item-catalog readers do more: they build raw SQL with bound arguments, run it through
 * GeneralDao's custom query and map cursor columns by position into Item objects, skipping rows
 * according to preference flags. Some loaders parse a server JSON reply that carries an "Error"
 * object and store the decoded list only when ErrorCode is 0. The list getters that take an index
 * sort their results in memory.
 */
package il.co.quatevo.db.QuateVo;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import androidx.sqlite.db.SimpleSQLiteQuery;

import com.google.gson.Gson;

import il.co.quatevo.db.QuateVo.dao.AttendedUserDao;
import il.co.quatevo.db.QuateVo.dao.BPAddressDao;
import il.co.quatevo.db.QuateVo.dao.BPDao;
import il.co.quatevo.db.QuateVo.dao.BPGroupDao;
import il.co.quatevo.db.QuateVo.dao.BPLastSyncDao;
import il.co.quatevo.db.QuateVo.dao.BankListDao;
import il.co.quatevo.db.QuateVo.dao.BpCatalogNumDao;
import il.co.quatevo.db.QuateVo.dao.BpHistoryDao;
import il.co.quatevo.db.QuateVo.dao.ContactDao;
import il.co.quatevo.db.QuateVo.dao.CreditLimitDao;
import il.co.quatevo.db.QuateVo.dao.DocumentUDFLinesDao;
import il.co.quatevo.db.QuateVo.dao.GeneralDao;
import il.co.quatevo.db.QuateVo.dao.InventoryDao;
import il.co.quatevo.db.QuateVo.dao.ItemGroupsDao;
import il.co.quatevo.db.QuateVo.dao.ItemRowTitleDao;
import il.co.quatevo.db.QuateVo.dao.ItemUFieldsDetailsDao;
import il.co.quatevo.db.QuateVo.dao.ItemWeightDao;
import il.co.quatevo.db.QuateVo.dao.ItemsDao;
import il.co.quatevo.db.QuateVo.dao.ItemsQueriesDao;
import il.co.quatevo.db.QuateVo.dao.LastCntDao;
import il.co.quatevo.db.QuateVo.dao.LidsDao;
import il.co.quatevo.db.QuateVo.dao.LogsDao;
import il.co.quatevo.db.QuateVo.dao.ObjectViewDao;
import il.co.quatevo.db.QuateVo.dao.PodOboxDao;
import il.co.quatevo.db.QuateVo.dao.PriceListDao;
import il.co.quatevo.db.QuateVo.dao.PriceListLastSyncDao;
import il.co.quatevo.db.QuateVo.dao.PriceListListDao;
import il.co.quatevo.db.QuateVo.dao.PropertyDao;
import il.co.quatevo.db.QuateVo.dao.SalesManDao;
import il.co.quatevo.db.QuateVo.dao.SpecialPricesDao;
import il.co.quatevo.db.QuateVo.dao.SuppliersDao;
import il.co.quatevo.db.QuateVo.dao.SyncTimeDao;
import il.co.quatevo.db.QuateVo.dao.TerritoriesDao;
import il.co.quatevo.db.QuateVo.dao.TransactionDao;
import il.co.quatevo.db.QuateVo.dao.UDFDao;
import il.co.quatevo.db.QuateVo.dao.UMDao;
import il.co.quatevo.db.QuateVo.dao.WarehouseListDao;
import il.co.quatevo.db.QuateVo.entities.bp_last_sync;
import il.co.quatevo.db.QuateVo.entities.last_cnt;
import il.co.quatevo.db.QuateVo.entities.price_list_last_sync;
import il.co.quatevo.db.QuateVo.entities.transactions;
import il.co.quatevo.old_lib.objects.AttendedUsers;
import il.co.quatevo.old_lib.objects.BPAddresses;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.BPCardList;
import il.co.quatevo.old_lib.objects.BPCatalogNumber;
import il.co.quatevo.old_lib.objects.BPGroup;
import il.co.quatevo.old_lib.objects.BPHistoryItems;
import il.co.quatevo.old_lib.objects.BPItemSpecialPrices;
import il.co.quatevo.old_lib.objects.BankObject;
import il.co.quatevo.old_lib.objects.ContactPerson;
import il.co.quatevo.old_lib.objects.CreditLimit;
import il.co.quatevo.old_lib.objects.FilterQuery;
import il.co.quatevo.old_lib.objects.InventoryObject;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.objects.ItemGroup;
import il.co.quatevo.old_lib.objects.ItemRowTitle;
import il.co.quatevo.old_lib.objects.ItemWeight;
import il.co.quatevo.old_lib.objects.Logs;
import il.co.quatevo.old_lib.objects.ObjectView;
import il.co.quatevo.old_lib.objects.PriceListListObject;
import il.co.quatevo.old_lib.objects.PriceListObject;
import il.co.quatevo.old_lib.objects.Property;
import il.co.quatevo.old_lib.objects.SalesMan;
import il.co.quatevo.old_lib.objects.SyncTime;
import il.co.quatevo.old_lib.objects.Territories;
import il.co.quatevo.old_lib.objects.UnitsOfMeasurementList;
import il.co.quatevo.old_lib.objects.Warehouse;
import il.co.quatevo.old_lib.objects.supply_chain.pod.ESDObox;
import il.co.quatevo.old_lib.objects.udf.DocumentUDFLines;
import il.co.quatevo.old_lib.objects.udf.FieldsDetails;
import il.co.quatevo.old_lib.objects.udf.FieldsValues;
import il.co.quatevo.old_lib.objects.udf.UDF1TableMain;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Apart from the DAO and preference references set in the constructor, the handler keeps no
 * fields. Each call's result therefore depends only on its arguments, the database contents and
 * the stored flags.
 */
public class GeneralRoomHandler {
    private final ItemsDao itemsDao;
    private final BPDao bpDao;
    private final SuppliersDao suppliersDao;
    private final LidsDao lidsDao;
    private final WarehouseListDao warehouseListDao;
    private final ObjectViewDao objectViewDao;
    private final BankListDao bankListDao;
    private final BPGroupDao bpGroupDao;
    private final ContactDao contactDao;
    private final CreditLimitDao creditLimitDao;
    private final InventoryDao inventoryDao;
    private final PropertyDao propertyDao;
    private final SalesManDao salesManDao;
    private final PriceListListDao priceListListDao;
    private final TerritoriesDao territoriesDao;
    private final AttendedUserDao attendedUserDao;
    private final ItemGroupsDao itemGroupsDao;
    private final ItemRowTitleDao itemRowTitleDao;
    private final ItemsQueriesDao itemsQueriesDao;
    private final LastCntDao lastCntDao;
    private final ItemUFieldsDetailsDao uFieldsDetailsDao;
    private final LogsDao logsDao;
    private final TransactionDao transactionDao;
    private final DocumentUDFLinesDao documentUDFLinesDao;
    private final ItemWeightDao itemWeightDao;
    private final SyncTimeDao syncTimeDao;
    private final PriceListLastSyncDao priceListLastSyncDao;
    /**
     * Runs the raw SimpleSQLiteQuery strings built by the item readers and hands back a Cursor,
     * which the caller must close.
     */
    private GeneralDao generalDao;
    private final UDFDao udfDao;
    private final PriceListDao priceListDao;
    private final BpHistoryDao bpHistoryDao;
    private final SpecialPricesDao specialPricesDao;
    private final UMDao umDao;
    private final BpCatalogNumDao bpCatalogNumDao;
    private final BPAddressDao bpAddressDao;
    private final BPLastSyncDao bpLastSyncDao;
    private final PodOboxDao podOboxDao;
    /**
     * Feature flags read by the item readers, such as the catalog-number, multiple-barcode and
     * item-UDF switches. Each is read with a default of false, so a key that was never written
     * counts as off.
     */
    private final SharedPreferences mPermissionPreferences;
    /**
     * List-filter flags applied while reading item rows: stock-only, available-only and
     * hide-without-price. Each defaults to false.
     */
    private final SharedPreferences mLayoutPreferences;

    /**
     * Every DAO is fetched here once and held for the handler's lifetime. Both preference files
     * are opened by fixed name in MODE_PRIVATE, so other readers of the same names see the same
     * flags.
     */
    public GeneralRoomHandler(Application application) {
        AppDatabase db = AppDatabase.getDatabase(application);
        itemsDao = db.itemsDao();
        bpDao = db.bpDao();
        suppliersDao = db.suppliersDao();
        lidsDao = db.lidsDao();
        warehouseListDao = db.warehouseListDao();
        objectViewDao = db.objectViewDao();
        bankListDao = db.bankListDao();
        bpGroupDao = db.bpGroupDao();
        contactDao = db.contactDao();
        creditLimitDao = db.creditLimitDao();
        inventoryDao = db.inventoryDao();
        propertyDao = db.propertyDao();
        salesManDao = db.salesManDao();
        priceListListDao = db.priceListListDao();
        territoriesDao = db.territoriesDao();
        attendedUserDao = db.attendedUserDao();
        itemGroupsDao = db.itemGroupsDao();
        itemRowTitleDao = db.itemRowTitleDao();
        itemsQueriesDao = db.itemsQueriesDao();
        lastCntDao = db.lastCnt();
        uFieldsDetailsDao = db.itemUFieldsDetails();
        logsDao = db.logsDao();
        transactionDao = db.transactionDao();
        documentUDFLinesDao = db.documentUDFLinesDao();
        itemWeightDao = db.itemWeightDao();
        syncTimeDao = db.syncTimeDao();
        priceListLastSyncDao = db.priceListLastSyncDao();
        generalDao = db.generalDao();
        udfDao = db.udfDao();
        priceListDao = db.priceListDao();
        bpHistoryDao = db.bpHistoryDao();
        specialPricesDao = db.specialPricesDao();
        umDao = db.unMeasureDao();
        bpCatalogNumDao = db.bpCatalogNumDao();
        bpAddressDao = db.bpAddressDao();
        bpLastSyncDao = db.bpLastSyncDao();
        podOboxDao = db.podOboxDao();
        mPermissionPreferences = application.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);
        mLayoutPreferences = application.getSharedPreferences("layout_preferences", Context.MODE_PRIVATE);
    }

    public int getItemCount() {
        return itemsDao.countItems();
    }

    /**
     * Builds the customer-specific item list for one price list. Each item row is joined to the
     * price view, the customer's purchase history and the customer's special prices. Barcode and
     * UDF joins are added when their flags are on. Cursor columns are then read by fixed position,
     * so any change to the select list must keep the index map written above the select. A null
     * card falls back to the plain price-list reader, which has no customer data.
     */
    public List<Item> getAllItemsInnerJoinPrices_ISPL_MU_History(BPCard bpCard, String priceListCode) {

        if (bpCard == null) {
            return getAllItemsInnerJoinPrices_OLD(priceListCode);
        }
        // Starts empty so that a card without a code still supplies a non-null value for every
        // card_code bind argument.
        String tempCardCode = "";
        boolean isBPCatalogNum = mPermissionPreferences.getBoolean("enable_bp_item_catalog_num", false);
        boolean isMultipleBarcodes = mPermissionPreferences.getBoolean("enable_multiple_barcodes", false);
        String joinBarcodes = "";
        String barcodeStr = "vr1.itemBarCode";
        // With several barcodes per item, the left join yields one row per matching barcode, so an
        // item can appear more than once. ifnull falls back to the item's own barcode when no
        // barcode row exists. The alias keeps the column named itemBarCode and at position 3.
        if (isMultipleBarcodes) {
            barcodeStr = "ifnull (barcodes.barcode, vr1.itemBarCode) as itemBarCode";
            joinBarcodes = " left join barcodes on barcodes.itemCode = vr1.itemCode ";
        }
        String udf = "";
        String udfField = "";
        // The six UDF columns are appended last, at positions 39 to 44. The reader must read them
        // only when this same flag is true.
        if (mPermissionPreferences.getBoolean("item_udf_to_display_in_views", false)) {
            udf = " left join ( select item_code, U_field1, U_field2, U_field3, U_field4, U_field5, U_field6 from itmUdf) tr3 on vr1.itemCode = tr3.item_code ";
            udfField = " , tr3.U_field1, tr3.U_field2, tr3.U_field3, tr3.U_field4, tr3.U_field5, tr3.U_field6 ";
        }
        if (bpCard.getCardCode() != null)
            tempCardCode = bpCard.getCardCode();
        // Column positions used by the reader: 1 itemCode, 2 itemName, 3 barcode, 4 to 8 group,
        // image, store number, tax code and line total, 10 OnHand, 11 IsCommitted, 12 and 13 pack
        // factor and quantity per package, 14 to 16 type, property and foreign name, 17 sn, 18 bc,
        // 19 to 21 list code, currency and price, 22 to 28 unit-of-measure fields, 29 to 31
        // history, 32 to 35 special prices, 36 Price, 37 and 38 weight, then the optional UDFs.
        String buildSelect = "select vr1._id , vr1.itemCode , vr1.itemName ," + barcodeStr + ", vr1.itemGroupId , vr1.itemImageLink , vr1.itemStoreNumber , " +
                "vr1.taxCode , vr1.lineTotal , vr1.quantity  , vr1.OnHand , vr1.IsCommitted , vr1.pack_factor , vr1.qnt_per_package, vr1.item_type, vr1.property, vr1.item_f_name," +
                " vr1.sn, vr1.bc," +
                " vr2.PriceListCode , vr2.currency, vr2.itemPrice , vr2.BaseQuntity , vr2.SpecialUnitDiscount , vr2.SpecialPriceForMsrUnit , vr2.UMName , vr2.UnitsGroupName ," +
                " vr2.pricePerBaseUnit , vr2.UMEntry, tr1.history, tr1.last_price, tr1.sale_quantity, tr2.item_price, tr2.special_discount, tr2.special_price, tr2.card_group_code_discount, vr2.Price, vr1.weight, vr1.weight_id" +
                udfField +
                " from items_view vr1";

        String buildAndOnString;
        Object[] bindArgs;
        // Catalog branch, taken only when the permission is on and the card has catalog numbers.
        // The inner join on bp_catalog_num keeps only items that have a catalog row for this
        // customer. The bind order is bp_code, the history card_code, the CASE list code, the
        // special-price card_code and the final PriceListCode, which gives five values.
        if (isBPCatalogNum && !bpCard.isBPCatalogNumEmpty()) {
            buildAndOnString = buildSelect
                    + " inner join (select * from bp_catalog_num where bp_code = ?) tr4 on vr1.itemCode = tr4.item_code" +
                    " left join prclistview vr2 on vr1.itemCode = vr2.itemCode" +
                    " left join (select history, last_price, item_code, sale_quantity from bp_history where card_code = ?) tr1 on vr1.itemCode = tr1.item_code" +
                    " left join (select item_price, special_discount, special_price, item_code, case price_list_code when ? then card_group_code_discount else 0 end card_group_code_discount from bp_item_special_prices where card_code = ?) tr2 on vr1.itemCode = tr2.item_code" + joinBarcodes + udf + " where vr2.PriceListCode = ?";
            // The array order must follow the order of the ? marks in the SQL string. Moving a
            // join without reordering this array silently binds the wrong values.
            bindArgs = new Object[]{tempCardCode, tempCardCode, priceListCode, tempCardCode, priceListCode};
        } else {
            // Same joins without the catalog restriction, so it takes four binds. Because the
            // WHERE tests vr2.PriceListCode, items with no row for this list in prclistview drop
            // out despite the left join. The CASE keeps card_group_code_discount only when the
            // special-price row belongs to the requested list; otherwise it reads 0.
            buildAndOnString = buildSelect
                    + " left join prclistview vr2 on vr1.itemCode = vr2.itemCode" +
                    " left join (select history, last_price, item_code, sale_quantity from bp_history where card_code = ?) tr1 on vr1.itemCode = tr1.item_code" +
                    " left join (select item_price, special_discount, special_price, item_code, case price_list_code when ? then card_group_code_discount else 0 end card_group_code_discount from bp_item_special_prices where card_code = ?) tr2 on vr1.itemCode = tr2.item_code" + joinBarcodes + udf + " where vr2.PriceListCode = ?";
            bindArgs = new Object[]{tempCardCode, priceListCode, tempCardCode, priceListCode};
        }

        SimpleSQLiteQuery query = new SimpleSQLiteQuery(buildAndOnString, bindArgs);
        Cursor c = generalDao.customQuery(query);
        ArrayList<Item> generalItemsList = new ArrayList<>();
        // Filter flags are read once per call, so a change to them affects the next load only.
        boolean itemsExistInInventory = mLayoutPreferences.getBoolean("with_items_exist_in_inventory", false);
        boolean itemsExistOnlyAvailable = mLayoutPreferences.getBoolean("with_items_exist_only_available", false);
        boolean hideItems_WithoutPrice = mLayoutPreferences.getBoolean("hide_items_without_price", false);
        double itemPrice;
        boolean isItemHistory;
        // A null cursor or an empty result both give an empty list, never null.
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    Item itemObject = new Item();
                    itemObject.setItemCode(c.getString(1));

                    if (c.getString(2) == null) {
                        itemObject.setItemName("");
                    } else {
                        itemObject.setItemName(c.getString(2));
                    }
                    itemObject.setItemBarCode(c.getString(3));
                    itemObject.setItemGroupId(c.getString(4));
                    itemObject.setItemImageLink(c.getString(5));
                    itemObject.setItemStoreNumber(c.getString(6));
                    itemObject.setTaxCode(c.getString(7));
                    itemObject.setLineTotal(c.getString(8));
                    // Quantity always starts at "0" for a new selection, and column 9 is not read.
                    itemObject.setQuantity("0");
                    InventoryObject inventoryObject = new InventoryObject();
                    inventoryObject.setOnHand(c.getDouble(10));
                    // Inside a do-while, continue jumps to the moveToNext() test, so a skipped row
                    // still advances the cursor and the loop cannot repeat a row.
                    if (itemsExistInInventory && inventoryObject.getOnHand() <= 0) {
                        continue;
                    }
                    inventoryObject.setIsCommitted(c.getDouble(11));
                    itemObject.setInventoryObj(inventoryObject);
                    // Available stock is OnHand minus IsCommitted. With 5 on hand and 5 committed
                    // the result is 0, so the item is skipped when the available-only flag is on.
                    if (itemsExistOnlyAvailable && (inventoryObject.getOnHand() - inventoryObject.getIsCommitted()) <= 0)
                        continue;
                    itemObject.setPackFactor(c.getDouble(12));
                    itemObject.setQtyPerPackage(c.getDouble(13));
                    itemObject.setItemType(c.getString(14));
                    itemObject.setPrprty(c.getString(15));
                    itemObject.setItemFName(c.getString(16));
                    itemObject.setSN(c.getInt(17) > 0);
                    itemObject.setBC(c.getInt(18) > 0);
                    itemObject.setPriceListCode(c.getString(19));
                    itemObject.setCurrency(c.getString(20));
                    // The raw list price is kept in a local because the hide-without-price test
                    // and the derived special price below both use it. A NULL price reads back
                    // from an Android SQLite cursor as 0.
                    itemPrice = c.getDouble(21);
                    if (hideItems_WithoutPrice && itemPrice <= 0)
                        continue;
                    itemObject.setItemPrice(String.valueOf(c.getDouble(21)));
                    UnitsOfMeasurementList ummObj = new UnitsOfMeasurementList();
                    // The unit price comes from column 36, which the select places after the
                    // special-price columns, not beside the other unit fields.
                    ummObj.setPrice(c.getDouble(36));
                    ummObj.setBaseQuntity(c.getDouble(22));
                    ummObj.setSpecialUnitDiscount(c.getDouble(23));
                    ummObj.setSpecialPriceForMsrUnit(c.getDouble(24));
                    ummObj.setUMName(c.getString(25));
                    ummObj.setUnitsGroupName(c.getString(26));
                    ummObj.setPricePerBaseUnit(c.getDouble(27));
                    ummObj.setUMEntry(c.getInt(28));
                    itemObject.setUnitMeasure(ummObj);
                    // Only a stored value of exactly 1 marks the item as previously bought. NULL,
                    // from items with no history row, reads as 0 and gives false.
                    isItemHistory = c.getInt(29) == 1;
                    itemObject.setHistory(isItemHistory);
                    itemObject.setLastPrice(c.getDouble(30));
                    itemObject.setSaleQuantity(c.getDouble(31));
                    BPItemSpecialPrices bpItemSpecialPrices = new BPItemSpecialPrices();
                    // A missing special-price row yields NULLs here, which read as 0. The
                    // derivation below therefore treats "no row" and "zero special price" alike.
                    bpItemSpecialPrices.setItemPrice(c.getDouble(32));
                    bpItemSpecialPrices.setSpecialDiscount(c.getDouble(33));
                    bpItemSpecialPrices.setSpecialPrice(c.getDouble(34));
                    bpItemSpecialPrices.setCardGroupCodeDiscount(c.getDouble(35));
                    // no special price: derive it from the card group discount
                    if (bpItemSpecialPrices.getCardGroupCodeDiscount() != 0 && bpItemSpecialPrices.getSpecialPrice() == 0) {
                        // Example: a list price of 80 with a group discount of 25 gives a special
                        // price of 80 × (100 − 25) / 100 = 60, a special discount of 25 and an
                        // item price of 80. A stored non-zero special price is never overwritten.
                        bpItemSpecialPrices.setItemPrice(itemPrice);
                        bpItemSpecialPrices.setSpecialDiscount(bpItemSpecialPrices.getCardGroupCodeDiscount());
                        bpItemSpecialPrices.setSpecialPrice(itemPrice * (100 - bpItemSpecialPrices.getCardGroupCodeDiscount()) / 100.0);
                    }
                    itemObject.setSpecialPrice(bpItemSpecialPrices);
                    // Weight is read as text at position 37, and its unit id, at 38, is read as an
                    // int.
                    itemObject.Wgt = c.getString(37);
                    itemObject.WgtId = c.getInt(38);

                    // Re-reads the flag that added columns 39 to 44 to the query. Both reads must
                    // agree for those indexes to exist in the cursor.
                    if (mPermissionPreferences.getBoolean("item_udf_to_display_in_views", false)) {
                        FieldsValues itemFieldValues = new FieldsValues();
                        itemFieldValues.U_Field1 = c.getString(39);
                        itemFieldValues.U_Field2 = c.getString(40);
                        itemFieldValues.U_Field3 = c.getString(41);
                        itemFieldValues.U_Field4 = c.getString(42);
                        itemFieldValues.U_Field5 = c.getString(43);
                        itemFieldValues.U_Field6 = c.getString(44);
                        itemObject.setFieldsValues(itemFieldValues);
                    }
                    generalItemsList.add(itemObject);
                } while (c.moveToNext());
            }
            // Closed only after the loop finishes, because rows skipped with continue still go
            // through the loop's exit path.
            c.close();
        }
        return generalItemsList;
    }


    /**
     * Reads all items against one price list with no customer data. The price-list filter sits
     * inside the subquery, so every item is kept, and an item without a price in that list gets
     * NULL price columns. The column map differs from the customer reader: 12 PriceListCode, 13
     * itemPrice, 14 currency, 15 to 19 pack, type, property and foreign name, 20 and 21 weight, 22
     * bc, 23 sn, 24 to 29 UDFs.
     */
    private List<Item> getAllItemsInnerJoinPrices_OLD(String priceListCode) {
        String udf = "";
        String udfField = "";
        if (mPermissionPreferences.getBoolean("item_udf_to_display_in_views", false)) {
            udf = " left join ( select item_code, U_field1, U_field2, U_field3, U_field4, U_field5, U_field6 from itmUdf) tr3 on vr1.itemCode = tr3.item_code ";
            udfField = " , tr3.U_field1, tr3.U_field2, tr3.U_field3, tr3.U_field4, tr3.U_field5, tr3.U_field6 ";
        }
        String s = "vr1._id , vr1.itemCode , vr1.itemName , vr1.itemBarCode , vr1.itemGroupId , vr1.itemImageLink , vr1.itemStoreNumber , " +
                "vr1.taxCode , vr1.lineTotal , vr1.quantity  , vr1.OnHand , vr1.IsCommitted , tr1.PriceListCode , " +
                "tr1.itemPrice, tr1.currency ,vr1.pack_factor, vr1.qnt_per_package, vr1.item_type, vr1.property, vr1.item_f_name, vr1.weight, vr1.weight_id, vr1.bc, vr1.sn" +
                udfField;
        String buildAndOnString = "select " + s + " from Items_view vr1 left join " +
                " (select * from PriceList Where  PriceListCode = ?)  " +
                " tr1 on vr1.itemCode  = tr1.itemCode" + udf;
        SimpleSQLiteQuery query = new SimpleSQLiteQuery(buildAndOnString, new Object[]{priceListCode});
        Cursor c = generalDao.customQuery(query);
        ArrayList<Item> generalItemsList = new ArrayList<>();
        boolean itemsExistInInventory = mLayoutPreferences.getBoolean("with_items_exist_in_inventory", false);
        boolean itemsExistOnlyAvailable = mLayoutPreferences.getBoolean("with_items_exist_only_available", false);
        boolean hideItems_WithoutPrice = mLayoutPreferences.getBoolean("hide_items_without_price", false);
        double itemPrice;
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    Item itemObject = new Item();
                    itemObject.setItemCode(c.getString(1));

                    if (c.getString(2) == null) {
                        itemObject.setItemName("");
                    } else {
                        itemObject.setItemName(c.getString(2));
                    }

                    itemObject.setItemBarCode(c.getString(3));
                    itemObject.setItemGroupId(c.getString(4));
                    itemObject.setItemImageLink(c.getString(5));
                    itemObject.setItemStoreNumber(c.getString(6));
                    itemObject.setTaxCode(c.getString(7));
                    itemObject.setLineTotal(c.getString(8));
                    itemObject.setQuantity(c.getString(9));
                    itemObject.setQuantity("0");
                    InventoryObject inventoryObject = new InventoryObject();
                    inventoryObject.setOnHand(c.getDouble(10));
                    if (itemsExistInInventory && inventoryObject.getOnHand() <= 0) {
                        continue;
                    }
                    inventoryObject.setIsCommitted(c.getDouble(11));
                    itemObject.setInventoryObj(inventoryObject);
                    if (itemsExistOnlyAvailable && (inventoryObject.getOnHand() - inventoryObject.getIsCommitted()) <= 0)
                        continue;
                    // The list code is taken from the argument rather than from column 12, so it
                    // is set even when the item has no price row.
                    itemObject.setPriceListCode(priceListCode);
                    itemPrice = 0;
                    // The price column is parsed from text. A NULL price, from an item missing in
                    // the list, or non-numeric text throws inside parseDouble. The exception is
                    // caught, the price stays 0, and the item is then skipped when the
                    // hide-without-price flag is on.
                    try {
                        itemPrice = Double.parseDouble(c.getString(13));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (hideItems_WithoutPrice && itemPrice <= 0)
                        continue;
                    // The raw string is stored, not the parsed number, so an item without a price
                    // row keeps a null price string here.
                    itemObject.setItemPrice(c.getString(13));
                    itemObject.setCurrency(c.getString(14));
                    itemObject.setPackFactor(c.getDouble(15));
                    itemObject.setQtyPerPackage(c.getDouble(16));
                    itemObject.setItemType(c.getString(17));
                    itemObject.setPrprty(c.getString(18));
                    itemObject.setItemFName(c.getString(19));
                    itemObject.Wgt = c.getString(20);
                    itemObject.WgtId = c.getInt(21);
                    // Unlike the customer reader, this select lists bc before sn, so index 22 is
                    // BC and 23 is SN.
                    itemObject.setBC(c.getInt(22) > 0);
                    itemObject.setSN(c.getInt(23) > 0);

                    if (mPermissionPreferences.getBoolean("item_udf_to_display_in_views", false)) {
                        FieldsValues itemFieldValues = new FieldsValues();
                        itemFieldValues.U_Field1 = c.getString(24);
                        itemFieldValues.U_Field2 = c.getString(25);
                        itemFieldValues.U_Field3 = c.getString(26);
                        itemFieldValues.U_Field4 = c.getString(27);
                        itemFieldValues.U_Field5 = c.getString(28);
                        itemFieldValues.U_Field6 = c.getString(29);
                        itemObject.setFieldsValues(itemFieldValues);
                    }
                    generalItemsList.add(itemObject);
                } while (c.moveToNext());
            }
            c.close();
        }
        return generalItemsList;
    }

    /**
     * Maps the DAO's item cursor by column name rather than by position, so column order does not
     * matter, but every name read here must exist in the cursor. Price is fixed at "0" because no
     * price list is joined. The U_field columns are read only when the UDF flag is on, and in that
     * case the cursor must supply them.
     */
    public List<Item> getAllItems() {
        Cursor c = itemsDao.getAllItems();
        ArrayList<Item> generalItemsList = new ArrayList<>();
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    Item itemObject = new Item();
                    itemObject.setItemCode(c.getString(c.getColumnIndex("itemCode")));
                    itemObject.setItemName(c.getString(c.getColumnIndex("itemName")));
                    itemObject.setItemBarCode(c.getString(c.getColumnIndex("itemBarCode")));
                    itemObject.setItemGroupId(c.getString(c.getColumnIndex("itemGroupId")));
                    itemObject.setItemImageLink(c.getString(c.getColumnIndex("itemImageLink")));
                    itemObject.setItemStoreNumber(c.getString(c.getColumnIndex("itemStoreNumber")));
                    itemObject.setTaxCode(c.getString(c.getColumnIndex("taxCode")));
                    itemObject.setLineTotal(c.getString(c.getColumnIndex("lineTotal")));
                    itemObject.setItemPrice("0");
                    itemObject.setQuantity(c.getString(c.getColumnIndex("quantity")));
                    itemObject.setPriceListCode(c.getString(c.getColumnIndex("PriceListCode")));
                    itemObject.setPackFactor(c.getDouble(c.getColumnIndex("pack_factor")));
                    itemObject.setQtyPerPackage(c.getDouble(c.getColumnIndex("qnt_per_package")));
                    itemObject.setItemType(c.getString(c.getColumnIndex("item_type")));
                    itemObject.setPrprty(c.getString(c.getColumnIndex("property")));
                    itemObject.setSN(c.getInt(c.getColumnIndex("sn")) > 0);
                    itemObject.setBC(c.getInt(c.getColumnIndex("bc")) > 0);
                    itemObject.setItemFName(c.getString(c.getColumnIndex("item_f_name")));
                    itemObject.Wgt = c.getString(c.getColumnIndex("weight"));
                    itemObject.WgtId = c.getInt(c.getColumnIndex("weight_id"));
                    if (mPermissionPreferences.getBoolean("item_udf_to_display_in_views", false)) {
                        FieldsValues itemFieldValues = new FieldsValues();
                        itemFieldValues.U_Field1 = c.getString(c.getColumnIndex("U_field1"));
                        itemFieldValues.U_Field2 = c.getString(c.getColumnIndex("U_field2"));
                        itemFieldValues.U_Field3 = c.getString(c.getColumnIndex("U_field3"));
                        itemFieldValues.U_Field4 = c.getString(c.getColumnIndex("U_field4"));
                        itemFieldValues.U_Field5 = c.getString(c.getColumnIndex("U_field5"));
                        itemFieldValues.U_Field6 = c.getString(c.getColumnIndex("U_field6"));
                        itemObject.setFieldsValues(itemFieldValues);
                    }
                    generalItemsList.add(itemObject);
                } while (c.moveToNext());
            }
            c.close();
        }
        return generalItemsList;
    }

    /**
     * Sorts in memory after loading: 0 by card name, 1 by card code, 2 by address, and any other
     * value by name. compareTo is case-sensitive and is called on the first card's field, so the
     * chosen key must be non-null on every card. The cast needs the DAO's list to be an ArrayList
     * at runtime.
     */
    public List<BPCard> getAllCards(final int sortBy) {
        BPCardList bpCardList = new BPCardList();
        bpCardList.setBp_list((ArrayList<BPCard>) bpDao.getAllBPCards());
        Collections.sort(bpCardList.getBp_list(), (o1, o2) -> {
            switch (sortBy) {
                case 0:
                    return o1.getCardName().compareTo(o2.getCardName());
                case 1:
                    return o1.getCardCode().compareTo(o2.getCardCode());
                case 2:
                    return o1.getAddress().compareTo(o2.getAddress());
                default:
                    return o1.getCardName().compareTo(o2.getCardName());
            }
        });

        return bpCardList.getBp_list();
    }

    public List<BPCard> getAllSuppliers(final int sortBy) {
        BPCardList bpCardList = new BPCardList();
        bpCardList.setBp_list((ArrayList<BPCard>) suppliersDao.getAllSuppliers());
        // Every loaded card is marked as a supplier before sorting, so callers can tell these
        // cards from customer cards using the same BPCard type.
        for (int i = 0; i < bpCardList.getBp_list().size(); i++) {
            bpCardList.getBp_list().get(i).setSupplier(true);
        }
        Collections.sort(bpCardList.getBp_list(), (o1, o2) -> {
            switch (sortBy) {
                case 0:
                    return o1.getCardName().compareTo(o2.getCardName());
                case 1:
                    return o1.getCardCode().compareTo(o2.getCardCode());
                case 2:
                    return o1.getAddress().compareTo(o2.getAddress());
                default:
                    return o1.getCardName().compareTo(o2.getCardName());
            }
        });

        return bpCardList.getBp_list();
    }

    /**
     * The list from the DAO is sorted in place and returned, using the same key choice as
     * getAllCards.
     */
    public List<BPCard> getAllCardsLids(final int sortBy) {

        List<BPCard> bpCardList = lidsDao.getAllCardsLids();
        Collections.sort(bpCardList, (o1, o2) -> {
            switch (sortBy) {
                case 0:
                    return o1.getCardName().compareTo(o2.getCardName());
                case 1:
                    return o1.getCardCode().compareTo(o2.getCardCode());
                case 2:
                    return o1.getAddress().compareTo(o2.getAddress());
                default:
                    return o1.getCardName().compareTo(o2.getCardName());
            }
        });

        return bpCardList;
    }

    public void insertBPAddresses(List<BPAddresses> bpCardList) {
        bpAddressDao.updateOrInsertBps(bpCardList);
    }

    public BPCard getBPLead(String cardCode) {
        return lidsDao.getBPLeadByCode(cardCode);
    }

    public BPCard getBPCard(String cardCode) {
        return bpDao.getBpByCode(cardCode);
    }

    /**
     * Always reports true, since the DAO call returns nothing to check. Callers cannot use the
     * result to detect a failed write.
     */
    public boolean insertFilterQueries(List<FilterQuery> filterQueriesList) {
        itemsQueriesDao.updateOrInsertItemQueries(filterQueriesList);
        return true;
    }

    public BPCard getBPCardFromSuppliers(String cardCode) {
        return suppliersDao.getBPCardFromSuppliers(cardCode);
    }

    public Warehouse getWarehouse(String wasCode) {
        return warehouseListDao.getWarehouseByCode(wasCode);
    }

    public List<Warehouse> getAllWarehouses() {
        return warehouseListDao.getAllWarehouses();
    }

    public void insertWarehouseList(List<Warehouse> warehouseList) {
        warehouseListDao.updateOrInsertWarehouse(warehouseList);
    }

    public void deleteWhs() {
        warehouseListDao.deleteWhsList();
    }

    public List<ObjectView> getAllObjectViewList() {
        return objectViewDao.getAllObjectViewList();
    }

    /**
     * Expects a top-level "Error" object. When its ErrorCode is 0, each element of
     * "ObjectViewList" is decoded with Gson. Any other code, a missing key or malformed JSON
     * returns false before anything is written. The whole array is decoded before the single DAO
     * call, so a JSONException midway stores none of it.
     */
    public boolean insertPersonViewObjectList(String responseResult) {
        List<ObjectView> objectViewList = new ArrayList<>();
        JSONObject mainObj;
        JSONObject errorObj;
        JSONArray objectsObjList;

        try {
            mainObj = new JSONObject(responseResult);
            errorObj = mainObj.getJSONObject("Error");
            if (errorObj.getInt("ErrorCode") == 0) {
                objectsObjList = mainObj.getJSONArray("ObjectViewList");
                for (int i = 0; i < objectsObjList.length(); i++) {
                    Gson gson = new Gson();
                    ObjectView objectView = gson.fromJson(objectsObjList.get(i).toString(), ObjectView.class);
                    objectViewList.add(objectView);
                }
            } else {
                return false;
            }
        } catch (JSONException ex) {
            return false;
        }

        objectViewDao.updateOrInsertObjectViewList(objectViewList);

        return true;
    }

    public List<BankObject> getAllBanksList() {
        return bankListDao.getAllBanksList();
    }

    /**
     * Same reply shape as the object-view loader but with the array under "bnkList". Failures
     * return silently with nothing stored, so callers cannot tell a failure from success.
     */
    public void insertBanksList(String responseResult) {
        List<BankObject> bankList = new ArrayList<>();
        JSONObject mainObj;
        JSONObject errorObj;
        JSONArray bankArray;

        try {
            mainObj = new JSONObject(responseResult);
            errorObj = mainObj.getJSONObject("Error");
            if (errorObj.getInt("ErrorCode") == 0) {
                bankArray = mainObj.getJSONArray("bnkList");
                for (int i = 0; i < bankArray.length(); i++) {
                    Gson gson = new Gson();
                    BankObject bankObject = gson.fromJson(bankArray.get(i).toString(), BankObject.class);
                    bankList.add(bankObject);
                }
            } else {
                return;
            }
        } catch (JSONException ex) {
            return;
        }

        bankListDao.updateBankList(bankList);
    }

    public List<BPGroup> getBPGroupTable() {
        return bpGroupDao.getBPGroupTable();
    }

    public BPGroup getGroupByID(int id) {
        return bpGroupDao.getGroupByID(id);
    }

    /**
     * The empty list created first is replaced by the DAO result. Sort keys are 0 name, 1 card
     * code, 2 address, and name for any other index, so each contact needs a non-null value in the
     * chosen field.
     */
    public List<ContactPerson> getAllContacts(final int orderByIndex) {

        List<ContactPerson> contactsList = new ArrayList<>();

        contactsList = contactDao.getAllContacts();
        Collections.sort(contactsList, (o1, o2) -> {
            switch (orderByIndex) {
                case 0:
                    return o1.getName().compareTo(o2.getName());
                case 1:
                    return o1.getCardCode().compareTo(o2.getCardCode());
                case 2:
                    return o1.getAddress().compareTo(o2.getAddress());
                default:
                    return o1.getName().compareTo(o2.getName());
            }
        });
        return contactsList;
    }

    /**
     * Same in-memory ordering as getAllContacts, applied only to the contacts the DAO returns for
     * one card code.
     */
    public List<ContactPerson> getContactsByCardCode(final int orderByIndex, String cardCode) {

        List<ContactPerson> contactsList = new ArrayList<>();

        contactsList = contactDao.getContactsByCardCode(cardCode);
        Collections.sort(contactsList, (o1, o2) -> {
            switch (orderByIndex) {
                case 0:
                    return o1.getName().compareTo(o2.getName());
                case 1:
                    return o1.getCardCode().compareTo(o2.getCardCode());
                case 2:
                    return o1.getAddress().compareTo(o2.getAddress());
                default:
                    return o1.getName().compareTo(o2.getName());
            }
        });
        return contactsList;
    }

    /**
     * Same ordering again, over the DAO's email-contact query for one card code.
     */
    public List<ContactPerson> getContactsEmailByCardCode(final int orderByIndex, String cardCode) {

        List<ContactPerson> contactsList = new ArrayList<>();

        contactsList = contactDao.getContactsEmailByCardCode(cardCode);
        Collections.sort(contactsList, (o1, o2) -> {
            switch (orderByIndex) {
                case 0:
                    return o1.getName().compareTo(o2.getName());
                case 1:
                    return o1.getCardCode().compareTo(o2.getCardCode());
                case 2:
                    return o1.getAddress().compareTo(o2.getAddress());
                default:
                    return o1.getName().compareTo(o2.getName());
            }
        });
        return contactsList;
    }

    /**
     * Wraps the single contact in a one-element list to reuse the list-based DAO method. It always
     * returns true.
     */
    public boolean insertOrUpdateContactsPerson(ContactPerson contactPerson) {

        List<ContactPerson> contactPersonList = new ArrayList<>();
        contactPersonList.add(contactPerson);

        contactDao.updateOrInsertContact(contactPersonList);

        return true;
    }

    public CreditLimit getCreditLimitDetails(String cardCode) {
        return creditLimitDao.getCreditLimitByCode(cardCode);
    }

    public InventoryObject getItemInventoryObjectByCode(String itemCode) {
        return inventoryDao.getInventoryByItemCode(itemCode);
    }

    public Item getItemByCode(String itemCode) {
        return itemsDao.getItemByItemCode(itemCode);
    }

    /**
     * The DAO receives a fixed object-code string. The BP variant below passes a different one to
     * a different DAO method.
     */
    public List<Property> getAllItemProperties() {
        return propertyDao.getAllItemProperties("OITM");
    }

    public List<Property> getAllBpProperties() {
        return propertyDao.getAllBPProperties("OCRD");
    }

    public SalesMan getSalesManBySaleManCode(int salesManCode) {
        return salesManDao.getSalesManByCode(salesManCode);
    }

    public List<SalesMan> getAllSalesMan() {
        return salesManDao.getAllSalesMan();
    }

    /**
     * Each "slpList" element fills a SalesMan through its own parcelJSONObject parser. The return
     * value is the number of entries decoded and handed to the DAO. It is 0 for a non-zero
     * ErrorCode, for malformed JSON and for an empty list alike, and in the first two cases
     * nothing is written.
     */
    public int insertSalesManList(String responseResult) {
        List<SalesMan> salesManList = new ArrayList<>();
        JSONObject mainObj;
        JSONObject errorObj;
        JSONArray slpListArray;
        int count = 0;

        try {
            mainObj = new JSONObject(responseResult);
            errorObj = mainObj.getJSONObject("Error");
            if (errorObj.getInt("ErrorCode") == 0) {
                slpListArray = mainObj.getJSONArray("slpList");
                for (int i = 0; i < slpListArray.length(); i++) {
                    SalesMan salesMan = new SalesMan();
                    salesMan.parcelJSONObject(slpListArray.getJSONObject(i).toString());

                    salesManList.add(salesMan);
                    count += 1;
                }
            } else {
                return 0;
            }
        } catch (JSONException ex) {
            return 0;
        }

        salesManDao.updateOrInsertSalesMan(salesManList);
        return count;
    }

    public PriceListListObject getPriceListName(String mKeyValue) {
        return priceListListDao.getPriceListName(mKeyValue);
    }

    /**
     * Every row returned is marked checked before it goes back. A null result from the DAO is
     * returned unchanged.
     */
    public List<PriceListListObject> getPriceListListTable() {
        List<PriceListListObject> priceListListObjects = priceListListDao.getPriceListListTable();
        if (priceListListObjects != null) {
            for (int i = 0; i < priceListListObjects.size(); i++) {
                priceListListObjects.get(i).setChecked(true);
            }
        }
        return priceListListObjects;
    }

    public List<Integer> getPriceListListTableForAgentLocalCards() {
        return bpDao.getPriceListListTableForAgentLocalCards();
    }

    public List<Territories> getAllTerritories() {
        return territoriesDao.getAllTerritories();
    }

    public List<Territories> getAllChildTerritories() {
        return territoriesDao.getAllChildTerritories();
    }

    public List<AttendedUsers> getAttendedUsersList() {
        return attendedUserDao.getAttendedUsersList();
    }

    public List<AttendedUsers> getAttendedEmployeesList() {
        return attendedUserDao.getAttendedEmployeesList();
    }

    public ItemGroup getItemGroupObject(int id) {
        return itemGroupsDao.getGroupByCode(id);
    }

    public List<ItemGroup> selectItemGroupsList() {
        return itemGroupsDao.selectItemGroupsList();
    }

    public List<ItemRowTitle> getAllItemRowTitleList() {
        return itemRowTitleDao.getAllItemRowTitleList();
    }

    public List<FilterQuery> getAllFiltersQueries() {
        return itemsQueriesDao.getAllFilterQueries();
    }

    public List<FilterQuery> getAllItemsQueries() {
        return itemsQueriesDao.getItemQueries("OITM");
    }

    public List<FilterQuery> getAllBPQueries() {
        return itemsQueriesDao.getBPQueries("OCRD");
    }

    public void deleteFilterQueries() {
        itemsQueriesDao.deleteFilterQueries();
    }

    public List<last_cnt> getLastContactAndSignature() {
        return lastCntDao.getLastContactAndSignature();
    }

    /**
     * Wraps the single record in a list for the list-based insert-or-update DAO call.
     */
    public void insert_last_contact_and_signature(last_cnt lastCnt) {
        List<last_cnt> lastCnts = new ArrayList<>();
        lastCnts.add(lastCnt);
        lastCntDao.insertOrUpdateLastCntList(lastCnts);
    }

    public List<FieldsDetails> getUFieldsDetails() {
        return uFieldsDetailsDao.getUFieldsDetails();
    }

    public List<Logs> getLogs() {
        return logsDao.getLogs();
    }

    /**
     * Synchronized on this handler instance, so concurrent insertLogs calls through the same
     * handler run one at a time. The other methods have no such lock.
     */
    synchronized public void insertLogs(Logs log) {
        logsDao.insertLogs(log);
    }

    public void deleteLogs() {
        logsDao.deleteAllLogs();
    }

    public List<transactions> getAllTransactions() {
        return transactionDao.getAllTransactions();
    }

    public void clearTransactions() {
        transactionDao.clearTransactions();
    }

    public void insertTransactionLogs(transactions transactions) {
        transactionDao.insertTransactionLog(transactions);
    }

    public List<DocumentUDFLines> getUdfEmptyForDocType(int objectType) {
        return documentUDFLinesDao.getUdfEmptyForDocType(objectType);
    }

    public ItemWeight getWeightUnit(int weightId) {
        return itemWeightDao.getWeightUnit(weightId);
    }

    /**
     * The history and special arguments act only as selectors, and their text is never used. A
     * non-null history picks the stored item-history timestamp; otherwise a non-null special picks
     * the special-price one. With neither, or with no row for the card, the result is an empty
     * SyncTime.
     */
    public SyncTime getConvertedBPLastSync(String cardCode, String history, String special) {
        bp_last_sync localDate = syncTimeDao.getConvertedBPLastSync(cardCode);
        SyncTime syncTimeObj = new SyncTime();
        String updateDate = "";
        if (localDate != null) {
            if (history != null) {
                updateDate = localDate.bpItemHistory;
            } else if (special != null) {
                updateDate = localDate.bpSpecialPrice;
            }
        }

        // The null check lets a null stored value go on to parseLong, which throws
        // NumberFormatException. That exception is caught below, and an empty SyncTime is
        // returned.
        if (updateDate != null && updateDate.equals("")) return syncTimeObj;

        try {
            // The stored text is read as epoch milliseconds and formatted as day/month/year and
            // hour:minute in the device's default locale and time zone. Zero, for example, prints
            // as 01/01/1970 and 0:00 when the zone is UTC.
            long millisecond = Long.parseLong(updateDate);
            Date date = new Date();
            date.setTime(millisecond);
            String formattedDate = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(date);
            String formattedTime = new SimpleDateFormat("H:mm", Locale.getDefault()).format(date);
            syncTimeObj.setDate(formattedDate);
            syncTimeObj.setTime(formattedTime);
            return syncTimeObj;
        } catch (NumberFormatException e) {
            e.getStackTrace();
        }
        return syncTimeObj;
    }

    /**
     * Returns the stored date and time strings as saved, with no conversion. When no row exists
     * for the list, both stay unset in a new SyncTime.
     */
    public SyncTime getLastDateSyncByPriceListList(int priceList) {
        price_list_last_sync localDate = priceListLastSyncDao.getLastDateSyncByPriceListLastSync(priceList);
        SyncTime syncTimeObj = new SyncTime();
        if (localDate != null) {
            syncTimeObj.setDate(localDate.updateDate);
            syncTimeObj.setTime(localDate.updateTime);
        }
        return syncTimeObj;
    }

    /**
     * Runs the same DAO lookup and mapping as getLastDateSyncByPriceListList, so the two return
     * equal results for the same list.
     */
    public SyncTime getLastDateSyncByPriceListLastSync(int priceList) {
        price_list_last_sync localDate = priceListLastSyncDao.getLastDateSyncByPriceListLastSync(priceList);
        SyncTime syncTimeObj = new SyncTime();
        if (localDate != null) {
            syncTimeObj.setDate(localDate.updateDate);
            syncTimeObj.setTime(localDate.updateTime);
        }
        return syncTimeObj;
    }

    public void updateOrInsertUnitMesureORPriceList(String priceList, String updateTime, String updateDate, int group) {
        priceListLastSyncDao.updateOrInsertUnitMesureORPriceList(priceList, updateTime, updateDate, group);
    }

    /**
     * The sync moment is passed as a raw long, and column names which timestamp the DAO records
     * for the card.
     */
    public void insertBpLastSync(BPCard currentCard, long time, String column) {
        bpLastSyncDao.updateOrInsertBPLastSync(currentCard, time, column);
    }


    public List<UDF1TableMain> getUDF1TableMainSpinnerList(int objectCode, String field) {
        return udfDao.getUDF1TableMainSpinnerList(objectCode, field);
    }

    /**
     * The old list code, the new rows and the delete flag all go to the DAO in one call, which
     * decides how replacement is carried out.
     */
    public void insertNewPrices(String oldPriceListCode, List<PriceListObject> priceLists, boolean deleteOldPriceList) {
        priceListDao.insertNewPrices(oldPriceListCode, priceLists, deleteOldPriceList);
    }

    /**
     * The same single-call pattern as insertNewPrices, keyed by the old card code for purchase
     * history.
     */
    public void insertNewBpHistory(String oldCardCode, List<BPHistoryItems> bpHistoryItems, boolean deleteOldHistory) {
        bpHistoryDao.insertNewBpHistory(oldCardCode, bpHistoryItems, deleteOldHistory);
    }

    /**
     * The same single-call pattern, keyed by the old BP code for per-customer special prices.
     */
    public void insertNewSpecialPrices(String oldBpCode, List<BPItemSpecialPrices> specialPricesItems, boolean deleteOldPrices) {
        specialPricesDao.insertNewSpecialPrices(oldBpCode, specialPricesItems, deleteOldPrices);
    }

    /**
     * Unit-of-measure entries are keyed by an int entry number rather than by a string code.
     */
    public void insertNewUMs(int oldUmEnt, List<UnitsOfMeasurementList> unitsMsrmntList, boolean deleteOldUnits) {
        umDao.insertNewUMs(oldUmEnt, unitsMsrmntList, deleteOldUnits);
    }

    public void insertInventory(List<InventoryObject> inventoryList) {
        inventoryDao.updateOrInsertInventory(inventoryList);
    }

    public void insertBpCatalogNum(List<BPCatalogNumber> bpCatalogNumbers) {
        bpCatalogNumDao.insertBpCatalogNum(bpCatalogNumbers);
    }

    public void insertSingleBpCard(BPCard card) {
        bpDao.insertSingleBP(card);
    }

    /**
     * Returns whatever success flag the DAO's update reports, unlike insertSingleItem, which
     * always answers true.
     */
    public boolean updateSingleBPCard(BPCard card) {
        return bpDao.updateSingleCard(card);
    }

    /**
     * Always returns true, since the DAO insert returns nothing to check.
     */
    public boolean insertSingleItem(Item item) {
        itemsDao.insertSingleItem(item);
        return true;
    }

    public String getImageLink(String itemCode) {
        return itemsDao.getImageLink(itemCode);
    }

    public void updateOrInsertSingleItem(Item item) {
        itemsDao.updateOrInsertSingleItem(item);
    }

    /**
     * Passes the DAO's int straight through for the given item code.
     */
    public int getItemAttachmentEntry(String itemCode) {
        return itemsDao.getItemAttachmentEntry(itemCode);
    }

    public void clearBpAddressTable() {
        bpAddressDao.clearBpAddressTable();
    }

    public void updateItemImageLink(String imagePath, String itemCode) {
        itemsDao.updateItemImageLink(imagePath, itemCode);
    }

    /**
     * Items of ESDObox.List go to the DAO unchanged, and podGetOboxList reads the same table back.
     */
    public void insertOboxList(List<ESDObox.List> oboxList) {
        podOboxDao.insertNewOboxList(oboxList);
    }

    public List<ESDObox.List> podGetOboxList() {
        return podOboxDao.podGetOboxList();
    }
}
